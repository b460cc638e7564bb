package de.norvovex.templates.application;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.Log;

import de.norvovex.pmkernel.util.TravelUtils;
import de.norvovex.pmkernel2.constants.TravelStatus;
import de.norvovex.project.Travel;

import java.awt.event.ActionEvent;
import java.util.Calendar;

public class BackendListener_TravelHeader extends
		DefaultTemplateActionListener {

	public BackendListener_TravelHeader() {
		super();
	}

	@Override
	public void actionPerformed( ActionEvent actionEvent ) throws Exception {
		super.actionPerformed( actionEvent );
	}

	public void afterCreate( ActionEvent actionEvent, Document document )
			throws Exception {

		if ( document.hasValue( "TravelChecked" ) ) {
			// Default value in field TravelChecked.
			document.setValue( "TravelChecked", TravelStatus.UNCHECKED.getName() );
		}
	}

	public void afterUpdate( ActionEvent actionEvent, Document document )
			throws Exception {

		// Spreads DailyAllowancesTotal over the linked travels in proportion to their duration.
		// Example: a 48.0 h header with a 12.0 h travel and an allowance of 100 gives 100 * 12 /
		// 48 = 25.00 for that travel.
		if ( document.hasValue( "DailyAllowancesTotal" )
				&& document.hasValue( "Total" )
				&& !document.getValue( "TimeBegin" ).isNull()
				&& !document.getValue( "TimeEnd" ).isNull() ) {
			final DateTime totalBegin = document.dateTimeValue( "TimeBegin" );
			final DateTime totalEnd = document.dateTimeValue( "TimeEnd" );

			long msecs = totalEnd.getTime().getTime()
					- totalBegin.getTime().getTime();

			// Hours are rounded to one decimal (5,400,000 ms gives 1.5 h) and shares to two
			// decimals, so the parts may not add up. Three 8 h travels out of 24 h with an
			// allowance of 100 get 33.33 each, 99.99 in total.
			double totalHours = msecs / 3600000.0;

			totalHours = Value.round( totalHours, 1 );

			// Guards the division below; a zero or negative span skips both the distribution and
			// the recalculation.
			if ( totalHours > 0 ) {
				double totalAllowances = document.doubleValue( "DailyAllowancesTotal" );

				if ( totalAllowances > 0 ) {
					Application application = document.getApplication();
					ValueList travels = document.collectionValue( "Travels" );

					for ( int t = 0; t < travels.size(); t++ ) {
						try {
							DocumentLink travelLink = travels.get( t )
									.documentLinkValue();
							travelLink.setAccessControl( false );
							Document travelDoc = application
									.getDocument( travelLink );

							if ( travelDoc != null ) {
								DateTime currentBegin = travelDoc
										.dateTimeValue( "TimeBegin" );
								DateTime currentlEnd = travelDoc
										.dateTimeValue( "TimeEnd" );

								msecs = currentlEnd.getTime().getTime()
										- currentBegin.getTime().getTime();

								double currentHours = msecs / 3600000.0;

								currentHours = Value.round( currentHours, 1 );

								double currentAllowance = totalAllowances
										* ( currentHours / totalHours );

								currentAllowance = Value.round( currentAllowance,
										2 );

								// CateringExpenses is saved before travelCost runs on the travel
								// document. Index 1 of the returned array is written as SumGros.
								travelDoc.getDatastore().activateActions( false );
								try {
								travelDoc.setValue( "CateringExpenses",
										currentAllowance );
								travelDoc.save( true, false );

								double[] travelCost = TravelUtils.travelCost(
										travelDoc, false );

								double sumGros = travelCost[1];

								travelDoc.setValue( "SumGros", new Value(
										sumGros ) );
								travelDoc.save( true, false );

								} finally {
									travelDoc.getDatastore().activateActions( true );
								}
							}

						} catch ( DatastoreException ex ) {
							application.log( ex );
						} catch ( AccessException ex ) {
							// Should never occur, because access control is set
							// to
							// "false"
						}
					}
				}

				// Recalculation of the header runs whenever the hours are positive, even when no
				// allowance was distributed.
				document.getDatastore().activateActions( false );
				TravelUtils.recalculate( document );
				document.getDatastore().activateActions( true );
			}
		}

	}

	/**
	 * @param document
	 *            Document
	 * @return False if the document has been invalidated
	 */
	private boolean acceptChange( final Document document ) {
		final DocumentValidity validity = null;
		if ( validity != null ) {
			document.setValidity( validity );
			return false;
		}
		return true;
	}

	/**
	 * The document is marked as invalid if the method returns false.
	 * 
	 * @param actionEvent
	 *            The action.
	 * @param document
	 *            The current document.
	 * @return false = document is invalid.
	 */
	@Override
	public boolean validityChecking( final ActionEvent actionEvent,
			final Document document ) {

		// Recalculates first so the validator and the period checks see current totals.
		TravelUtils.recalculate( document );

		Application application = document.getApplication();

		final DocumentValidator validator = new DocumentValidator();

		DocumentValidity validity = validator.validate( document );

		acceptChange( document );

		if ( validity == null )
			validity = document.getValidity();
		else
			validity.add( document.getValidity() );

		Log messages = TravelUtils.checkTravelPeriods( document, null );

		if ( messages != null && messages.size() > 0 ) {
			// The log is shown only when a GUI exists, but every message still becomes an error on
			// Travels.
			if ( application.hasGui() ) {
				application.getCurrentView().showLog( messages, false );
			}

			if ( validity == null ) {
				validity = new DocumentValidity( document,
						( byte ) 2, null );
			} else {
				validity.add( document.getValidity() );
			}

			for ( int i = 0; i < messages.size(); i++ ) {
				validity.invalidateField( "Travels", ( byte ) 2,
						messages.get( i ).getMessage() );
			}
		}

		boolean newRegulation = Travel.newRegulationApplies( document, false );
		if ( newRegulation ) {

			DateTime dateNewRegulation = Travel
					.getDateNewRegulation( application );

			if ( !document.getValue( "TimeBegin" ).isNull()
					&& !document.getValue( "TimeEnd" ).isNull() ) {
				DateTime begin = document.dateTimeValue( "TimeBegin" );
				DateTime end = document.dateTimeValue( "TimeEnd" );

				// Strict on both sides, as in the draft check: a header that starts or ends
				// exactly on the regulation date passes.
				if ( begin.compareTo( dateNewRegulation ) < 0
						&& dateNewRegulation.compareTo( end ) < 0 ) {
					final String message = new LocalizedString(
							"Validity",
							"Travel header must not span the change of year to $0. New travel cost regulation is in place",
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
				}
			}
		}

		if ( validity != null ) {
			document.setValidity( validity );
			return false;
		}

		return true;
	}
}
