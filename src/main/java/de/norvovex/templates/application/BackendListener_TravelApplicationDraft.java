package de.norvovex.templates.application;

import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.locale.Phrase;
import com.infodesire.v20.util.DateTime;

import de.norvovex.project.Travel;

import java.awt.event.ActionEvent;
import java.util.Calendar;

public class BackendListener_TravelApplicationDraft extends
		DefaultTemplateActionListener {

	public BackendListener_TravelApplicationDraft() {
		super();
	}

	@Override
	public void actionPerformed( ActionEvent actionEvent ) throws Exception {
		super.actionPerformed( actionEvent );
	}

	@Override
	public boolean validityChecking( ActionEvent actionEvent,
			Document document ) {
		// The superclass result is not used. The return value comes from document.isValid(), so
		// both markError and setValidity below affect it.
		super.validityChecking( actionEvent, document );

		Application application = document.getApplication();

		DateTime begin = null, end = null;

		if ( !document.getValue( "TimeBegin" ).isNull() ) {
			begin = document.dateTimeValue( "TimeBegin" );
		}
		if ( !document.getValue( "TimeEnd" ).isNull() ) {
			end = document.dateTimeValue( "TimeEnd" );
		}

		if ( begin != null && end != null ) {
			if ( begin.compare( end ) > 0 ) {
				document.markError( "TimeEnd", Phrase.wrongDateSpanOrder(
						document.getTypeCaption() ) );
			}

			boolean newRegulation = Travel.newRegulationApplies( document,
					false );
			if ( newRegulation ) {
				DateTime dateNewRegulation = Travel
						.getDateNewRegulation( application );
				// Both comparisons are strict, so a draft that begins or ends exactly on the
				// regulation date passes. One that starts before the date and ends after it is
				// rejected, with that date's year filled into $0.
				if ( begin.compareTo( dateNewRegulation ) < 0
						&& dateNewRegulation.compareTo( end ) < 0 ) {
					final DocumentValidator validator = new DocumentValidator();
					DocumentValidity validity = validator.validate( document );
					final String message = new LocalizedString(
							"Validity",
							"Travel application must not span the change of year to $0. New travel cost regulation is in place",
							"" + dateNewRegulation.get( Calendar.YEAR ) )
							.toString( application );

					if ( validity == null ) {
						validity = new DocumentValidity( document,
								( byte ) 2, null );
					} else {
						validity.add( document.getValidity() );
					}

					validity.invalidateField( "TimeBegin",
							( byte ) 2, message );

					if ( validity != null ) {
						document.setValidity( validity );
					}
				}
			}

		}
		return document.isValid();
	}
}
