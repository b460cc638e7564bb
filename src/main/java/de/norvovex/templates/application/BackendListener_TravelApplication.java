package de.norvovex.templates.application;

import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.util.TravelUtils;

import java.awt.event.ActionEvent;

/**
 * Keeps a travel application's begin date, project and validity consistent with its travel
 * details.
 */
public class BackendListener_TravelApplication extends
		DefaultTemplateActionListener {

	public BackendListener_TravelApplication() {
		super();
	}

	@Override
	public void actionPerformed( ActionEvent actionEvent ) throws Exception {
		super.actionPerformed( actionEvent );
	}

	public void afterCreate( ActionEvent actionEvent, Document document )
			throws Exception {
		// Only a missing status is filled in, so a value already set during creation is kept.
		if ( document.getValue( "TravelApplicationChecked" ).isNull() ) {
			document.setValue( "TravelApplicationChecked", "unchecked" );
		}
	}

	public void beforeUpdate( ActionEvent actionEvent, Document document )
			throws Exception {

		if ( document.hasValue( "TravelBegin" ) ) {
			final Application application = document.getApplication();
			// Details without a begin time are excluded and the rest are sorted ascending, so
			// element 0 holds the earliest begin. When no such detail exists, TravelBegin is
			// reset.
			final Query query = Query.create( false, "TravelDetail" );
			query.add( "TimeBegin", "!=", new Value( ( byte ) 5 ) );
			query.add( "TravelApplication", "=", new Value( document
					.createDocumentLink() ) );
			query.sort( "TimeBegin", true );
			CollectionDocument details = application.performQuery( query );

			if ( details.getDocumentCount() > 0 ) {
				Document firstDetail = details.getDocument( 0 );

				if ( document.hasValue( "TravelBegin" ) ) {
					document.getValue( "TravelBegin" ).setValue(
							firstDetail.getValue( "TimeBegin" ) );
				}
			} else {
				// No detail with a begin time found
				if ( document.hasValue( "TravelBegin" ) ) {
					document.getValue( "TravelBegin" ).setValue(
							new Value( ( byte ) 5 ) );
				}
			}
		}

	}

	/**
	 * Copies this application's Project onto every linked detail that has a Project field and
	 * saves each of those details.
	 */
	public void onChange_Project( final ActionEvent actionEvent,
			Document document ) throws Exception {
		Application application = document.getApplication();

		if ( document.hasValue( "TravelDetails" ) ) {
			ValueList details = document.collectionValue( "TravelDetails" );

			for ( int i = 0; i < details.size(); i++ ) {
				DocumentLink dl = details.get( i ).documentLinkValue();
				// Access control is switched off on the link so the detail can be loaded whatever
				// the current user's rights are.
				dl.setAccessControl( false );

				// A failure on one detail is swallowed so the remaining details are still updated.
				try {
					Document detail = application.getDocument( dl );

					if ( detail != null && detail.hasValue( "Project" ) ) {
						detail.setValue( "Project", document
								.getValue( "Project" ) );
						detail.save( true, false );
					}
				} catch ( Exception ex ) {
					// details that cannot be loaded or saved are skipped
				}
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
		// Every check below adds to the same validity, which is created on first need. The
		// document is marked invalid only if that validity is non-null at the end.
		DocumentValidator validator = new DocumentValidator();

		DocumentValidity validity = validator.validate( document );

		//
		// Date of travel begin must be before Date of travel end
		//

		DateTime begin = null;
		if ( document.hasValue( "From" )
				&& !document.getValue( "From" ).isNull() ) {
			begin = new DateTime( document.getValue( "From" ).dateTimeValue() );
		}

		DateTime end = null;
		if ( document.hasValue( "To" ) && !document.getValue( "To" ).isNull() ) {
			end = new DateTime( document.getValue( "To" ).dateTimeValue() );
		}

		// Equal begin and end pass; only a begin strictly after the end invalidates To.
		if ( begin != null && end != null && begin.compare( end ) > 0 ) {

			if ( validity == null ) {
				validity = new DocumentValidity( document,
						( byte ) 2, null );
			} else {
				validity.add( document.getValidity() );
			}
			validity
					.invalidateField( "To", ( byte ) 2,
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

		if ( document.hasValue( "CostCenterDistributions" ) ) {
			Application application = document.getApplication();
			final double total = TravelUtils.getSumOfCostCenterDistributions(
					document, application );
			// A sum of exactly 100 percent is accepted. For example, parts of 60 and 40 pass,
			// while 60 and 50 fail.
			if ( total > 100.0 ) {
				if ( validity == null ) {
					validity = new DocumentValidity( document,
							( byte ) 2, null );
				}

				validity
						.invalidateField(
								"CostCenterDistributions",
								( byte ) 2,
								new LocalizedString( "Error",
										"The sum of percentages for the travel parts may not exceed 100%" ) );
			}

			boolean haveDuplicate = TravelUtils.haveDoubleCostCenters(
					document, application );
			if ( haveDuplicate ) {
				if ( validity == null ) {
					validity = new DocumentValidity( document,
							( byte ) 2, null );
				}

				validity
						.invalidateField(
								"CostCenterDistributions",
								( byte ) 2,
								new LocalizedString( "Error",
										"More than one document with the same cost center is not allowed" ) );
			}
		}

		//
		// Warning that the clearing workflow has to be started
		//
		if ( !document.getPropertyString( "WorkflowWarning", "noWarning" )
				.equalsIgnoreCase( "noWarning" ) ) {

			// Runs only when the property WorkflowWarning is set to something other than
			// "noWarning" (case ignored). An empty status counts as unchecked and produces a
			// warning-level entry.
			if ( document.hasValue( "TravelApplicationChecked" ) ) {

				String status = "unchecked";
				if ( !document.getValue( "TravelApplicationChecked" ).isNull() ) {
					status = document.stringValue( "TravelApplicationChecked" );
				}

				if ( status.equalsIgnoreCase( "unchecked" ) ) {
					if ( validity == null ) {
						validity = new DocumentValidity( document,
								( byte ) 1, null );
					} else {
						validity.add( document.getValidity() );
					}
					validity
							.invalidateField(
									"TravelApplicationChecked",
									( byte ) 1,
									new LocalizedString(
											"Warning",
											"Please start the clearing workflow before closing the document." ) );
				}
			}
		}

		//
		// Exactly one of the fields NewTransaction, ChangeTransaction,
		// CancelTransaction has to be true
		//

		if ( document.hasValue( "NewTransaction" )
				&& document.hasValue( "ChangeTransaction" )
				&& document.hasValue( "CancelTransaction" ) ) {
			int counter = 0;

			if ( document.booleanValue( "NewTransaction" ) ) {
				counter++;
			}

			if ( document.booleanValue( "ChangeTransaction" ) ) {
				counter++;
			}

			if ( document.booleanValue( "CancelTransaction" ) ) {
				counter++;
			}

			// Zero flags and several flags both fail. For example, New and Cancel both true give a
			// counter of 2.
			if ( counter != 1 ) {
				if ( validity == null ) {
					validity = new DocumentValidity( document,
							( byte ) 2, null );
				} else {
					validity.add( document.getValidity() );
				}
				validity.invalidateField( "NewTransaction",
						( byte ) 2, new LocalizedString(
								"Validity", "One of the flags has to be set" ) );
			}
		}

		if ( validity != null ) {
			document.setValidity( validity );

			return false;
		}

		return true;
	}
}
