package de.norvovex.templates.application;

import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import java.awt.event.ActionEvent;

/**
 * Keeps the parent travel application's TravelBegin in step with its details after each insert,
 * update and delete.
 */
public class BackendListener_TravelDetail extends
		DefaultTemplateActionListener {

	public BackendListener_TravelDetail() {
		super();
	}

	@Override
	public void actionPerformed( ActionEvent actionEvent ) throws Exception {
		super.actionPerformed( actionEvent );
	}

	public void afterInsert( ActionEvent actionEvent, Document document )
			throws Exception {
		setTravelBegin( document );
	}

	public void afterUpdate( ActionEvent actionEvent, Document document )
			throws Exception {
		setTravelBegin( document );
	}

	public void afterDelete( ActionEvent actionEvent, Document document )
			throws Exception {
		setTravelBegin( document );
	}

	public void onChange_Timespan( final ActionEvent actionEvent,
			Document document ) throws Exception {
		if ( !document.getValue( "TimeBegin" ).isNull()
				&& !document.getValue( "TimeEnd" ).isNull() ) {

			DateTime begin = new DateTime( document.getValue( "TimeBegin" )
					.dateTimeValue() );
			DateTime end = new DateTime( document.getValue( "TimeEnd" )
					.dateTimeValue() );
			// Number receives the day count from begin to end. It is set only when both times are
			// present and the template has the field.
			if ( document.hasValue( "Number" ) ) {
				document.setValue( "Number", begin.daysTill( end ) );
			}
		}
	}

	/**
	 * @param document
	 *            Document
	 * @return False if the document has been invalidated
	 */
	private boolean acceptChange( Document document ) {

		DocumentValidity validity = null;

		if ( validity != null ) {
			document.setValidity( validity );
			return false;
		}

		return true;

	}

	@Override
	public boolean validityChecking( ActionEvent actionEvent,
			Document document ) {
		DocumentValidator validator = new DocumentValidator();

		DocumentValidity validity = validator.validate( document );

		//
		// Date of travel begin must be before Date of travel end
		//

		DateTime begin = null;
		if ( !document.getValue( "TimeBegin" ).isNull() ) {
			begin = document.dateTimeValue( "TimeBegin" );
		}

		DateTime end = null;
		// The end compared here is TimeEnd2, not TimeEnd; equal values pass.
		if ( !document.getValue( "TimeEnd2" ).isNull() ) {
			end = document.dateTimeValue( "TimeEnd2" );
		}

		if ( begin != null && end != null && begin.compare( end ) > 0 ) {
			if ( validity == null ) {
				validity = new DocumentValidity( document,
						( byte ) 2, null );
			} else {
				validity.add( document.getValidity() );
			}
			validity
					.invalidateField( "TimeEnd2", ( byte ) 2,
							"Dates of begin and end of travel in wrong order" );
		}

		//
		// Document is valid in principle. Do domain specific checks.
		//
		acceptChange( document );

		if ( validity == null )
			validity = document.getValidity();
		else
			validity.add( document.getValidity() );

		if ( validity != null ) {
			document.setValidity( validity );

			return false;
		}

		return true;
	}

	/**
	 * Does nothing when the detail has no parent link or no begin time. Otherwise it writes the
	 * earliest begin among the parent's details that have a begin time to the parent's TravelBegin
	 * and saves the parent.
	 */
	private void setTravelBegin( Document detail ) {
		Application application = detail.getApplication();

		try {
			if ( !detail.getValue( "TravelApplication" ).isNull()
					&& !detail.getValue( "TimeBegin" ).isNull() ) {

				final Document travelApplication = detail.followLink(
						"TravelApplication", false );

				if ( travelApplication != null ) {
					// Datastore actions are switched off while the parent is saved and switched
					// back on afterwards.
					application.getDatastore( "Default" ).activateActions(
							false );
					try {
					final Query query = Query.create( false, "TravelDetail" );
					query.add( "TimeBegin", "!=", new Value(
							( byte ) 5 ) );
					query.add( "TravelApplication", "=", new Value(
							travelApplication.createDocumentLink() ) );
					query.sort( "TimeBegin", true );
					CollectionDocument details = application
							.performQuery( query );

					if ( details.getDocumentCount() > 0 ) {
						Document firstDetail = details.getDocument( 0 );

						if ( travelApplication.hasValue( "TravelBegin" ) ) {
							travelApplication.getValue( "TravelBegin" )
									.setValue(
											firstDetail.getValue( "TimeBegin" ) );

							travelApplication.save( true, false );
						}

					} else {
						// No detail with a begin time found
						if ( travelApplication.hasValue( "TravelBegin" ) ) {
							travelApplication
									.getValue( "TravelBegin" )
									.setValue(
											new Value(
													( byte ) 5 ) );

							travelApplication.save( true, false );
						}
					}
					} finally {
					application.getDatastore( "Default" ).activateActions(
							true );
					}
				}
			}
		} catch ( Exception ex ) {
			application.log( ex );
		}
	}
}
