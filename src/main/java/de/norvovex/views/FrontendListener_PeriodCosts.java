package de.norvovex.views;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.archive.ArchiveManagerContainer;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;

import de.norvovex.modules.datev.DatevException;
import de.norvovex.modules.datev.DatevExport;
import de.norvovex.modules.datev.DatevUtils;
import de.norvovex.pmkernel.ExportedDocumentStatus;
import de.norvovex.project.PeriodicCost;
import de.norvovex.projectile.Projectile;
import de.norvovex.util.SplitPeriodCostView;

import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Handles the period-cost view's action commands; each branch checks the document's state or
 * "Status" first and returns after showing a dialog when a rule is not met.
 */
public class FrontendListener_PeriodCosts implements ExtendedActionListener {

	@Override
	public void actionPerformed( ActionEvent e ) throws Exception {

		View view = (View)e.getSource();
		Application application = view.getApplication();

		Document periodCost = view.getDocument();

		// The status read here is never used afterwards; every branch below reads "Status" again
		// itself.
		if ( periodCost.hasValue( "Status" ) ) {
			String status = "";
			status = periodCost.stringValue( "Status" );
			if ( status == null ) {
				status = ExportedDocumentStatus.NOT_INCLUDED.toString();
			}
		}

		/** automatic percentage distribution */
		if ( e.getActionCommand().equals( "AutomaticDistributionPercentage" ) ) {
			// State 0 is treated as unsaved; the split view needs a stored document to work on.
			if ( periodCost.getState() == 0 ) {
				view.showDialog( new ViewDialog( (byte) 1, application.getCaption( "System", "Please save the Document before performing Actions with it" ), null ) );
				return;
			}
			else if ( ! periodCost.stringValue( "Status" ).equals( ExportedDocumentStatus.NOT_INCLUDED.toString() ) ) {
				String message = application.getCaption( "Warning", "Included or cancelled documents may not be modified" );
				view.showDialog( new ViewDialog ( (byte) 1, message, null ) );
				return;
			}
			application.showView( new SplitPeriodCostView(application, periodCost ) );
			view.redisplay();
		}
		
		/** new period costs document as copy of this*/
		if ( e.getActionCommand().equals( "NewPeriodCost" ) ) {
			// Unlike the other branches this requires state exactly 1, so any state other than 1
			// blocks copying, not only state 0.
			if ( periodCost.getState() != 1 ) {
				view.showDialog( new ViewDialog( (byte) 1, application.getCaption( "System", "Please save the Document before performing Actions with it" ), null ) );
				return;
			}

			Document newPeriodCost = application.createDocument( "PeriodCosts" );

			// Optional fields are copied only when set, so the new document keeps its own defaults
			// for empty Supplier, tax, period, dates and account.
			try {
				newPeriodCost.setValue( "Description", periodCost.getValue( "Description" ) );
				if ( ! periodCost.getValue( "Supplier" ).isNull() ) {
					newPeriodCost.setValue( "Supplier", periodCost.getValue( "Supplier" ) );
				}
				newPeriodCost.setValue( "Amount", periodCost.getValue( "Amount" ) );
				if ( ! periodCost.getValue( "ValueAddedTax" ).isNull() ) {
					newPeriodCost.setValue( "ValueAddedTax", periodCost.getValue( "ValueAddedTax" ) );
				}
				newPeriodCost.setValue("AmountTotal", periodCost.getValue("AmountTotal") );
				if ( ! periodCost.getValue( "Period" ).isNull() ) {
					newPeriodCost.setValue( "Period", periodCost.getValue( "Period" ) );
				}
				if ( ! periodCost.getValue( "DateBegin" ).isNull() ) {
					newPeriodCost.setValue( "DateBegin", periodCost.getValue( "DateBegin" ) );
				}
				if ( ! periodCost.getValue( "DateEnd" ).isNull() ) {
					newPeriodCost.setValue( "DateEnd", periodCost.getValue( "DateEnd" ) );
				}
				newPeriodCost.setValue("Total", periodCost.getValue("Total") );
				if ( ! periodCost.getValue("CounterAccount").isNull() ) {
					newPeriodCost.setValue("CounterAccount", periodCost.getValue("CounterAccount") );
				}
				newPeriodCost.setValue("Note", periodCost.getValue("Note") );

				// The header is saved before the positions are created so each copied position can
				// link to it.
				newPeriodCost.save( true );
			}
			catch( DataNotFoundException ex ) {
				// ignored
			}
			catch( DatastoreException ex ) {
				application.handleException( ex );
			}

			// Each position is copied as a new document pointing at the new header; the originals
			// stay attached to the source.
			ValueList positions = periodCost.collectionValue( "PeriodCostPositions" );

			for ( int i = 0; i < positions.size(); i++ ) {

				Document newPeriodCostPosition = application.createDocument( "PeriodCostPosition" );

				Value oldLineKey = new Value( positions.get( i ).documentLinkValue() );
				DocumentLink link = oldLineKey.documentLinkValue();
				// Access control is switched off on this link so positions load even when the user
				// could not open them directly.
				link.setAccessControl( false );
				Document oldLineDoc = null;
				try {
					oldLineDoc = application.getDocument( link );
				}
				catch( DatastoreException ex ) {
					application.handleException( ex );
				}
				catch ( AccessException ex ) {
					application.handleException( ex );
				}

				// A position that failed to load is skipped, so the copy may hold fewer positions
				// than the source.
				if ( oldLineDoc != null ) {
					newPeriodCostPosition.setValue( "PeriodCost", new Value( new DocumentLink(newPeriodCost) ) );
					newPeriodCostPosition.setValue( "Description", new Value( oldLineDoc.getValue( "Description" ) ) );
					newPeriodCostPosition.setValue( "PercentPart", new Value( oldLineDoc.getValue( "PercentPart" ) ) );
					newPeriodCostPosition.setValue( "AmountPart", new Value( oldLineDoc.getValue( "AmountPart" ) ) );
					newPeriodCostPosition.setValue( "ValueAddedTax", new Value( oldLineDoc.getValue( "ValueAddedTax" ) ) );
					newPeriodCostPosition.setValue( "AmountPartTotal", new Value( oldLineDoc.getValue( "AmountPartTotal" ) ) );
					newPeriodCostPosition.setValue( "Cost", new Value( oldLineDoc.getValue( "Cost" ) ) );
					newPeriodCostPosition.setValue( "CostCenter", new Value( oldLineDoc.getValue( "CostCenter" ) ) );
					newPeriodCostPosition.setValue( "Note", new Value( oldLineDoc.getValue( "Note" ) ) );

					try {
						newPeriodCostPosition.save( true );
					}
					catch( DataNotFoundException ex ) {
						// ignored
					}
					catch( DatastoreException ex ) {
						application.handleException( ex );
					}

					newPeriodCostPosition.reload();
				}
			}

			// Reloading picks up the positions saved above before the header is saved again and
			// shown.
			newPeriodCost.reload();
			newPeriodCost.save( true );
			application.showDocument( newPeriodCost );
		}
		else if ( e.getActionCommand().equals( "BookToDatev" ) ) {

			Projectile projectile = (Projectile)application.getComponentOfType( Projectile.class );
		
			// Booking is a no-op unless DATEV use is enabled.
			if ( DatevUtils.useDatev( projectile ) ) {

				if ( periodCost.getState() == 0 ) {
					view.showDialog( new ViewDialog( (byte) 1, application.getCaption( "System", "Please save the Document before performing Actions with it" ), null ) );
					return;
				}
				else if ( periodCost.hasValue("Status" ) ) {
					double percentage = 100.0;
					double sumDifference = 0.0;

					// percentage and sumDifference keep 100 and 0 when there are no positions, so
					// those checks pass for a cost without positions.
					if ( periodCost.hasValue( "PeriodCostPositions" ) ) {
						PeriodicCost util = new PeriodicCost( periodCost );
						double[] checkResults = util.checkPeriodCostPositions();

						percentage = checkResults[0];
						sumDifference = checkResults[1];
						// The amount difference is rounded to two places so a residue such as
						// 0.004 counts as 0 and does not block export.
						Value roundedSum = new Value( sumDifference );
						roundedSum.round(2);
						sumDifference = roundedSum.doubleValue();
					}

					if ( ! periodCost.stringValue("Status").equals( ExportedDocumentStatus.NOT_INCLUDED.toString() ) ) {
						String message = application.getCaption( "Warning", "Included or cancelled documents may not be modified" );
						view.showDialog( new ViewDialog ( (byte) 1, message, null ) );
						return;
					}
					else if ( periodCost.getValue("AmountTotal").isNull() || periodCost.doubleValue( "AmountTotal" ) <= 0 ) {
						if ( ! periodCost.hasValue( "PeriodCostPositions" ) ) {
							String message = application.getCaption( "Error", "Export of period costs without any amount not possible" );
							view.showDialog( new ViewDialog( (byte) 2, message, null ) );
							return;
						}
						else {
							String message = application.getCaption( "Error", "Amounts have to be distributed over cost centers first" );
							message +=  " " + application.getCaption( "Error", "Please perform automatic distribution of percentages" );
							view.showDialog( new ViewDialog( (byte) 2, message, null ) );
							return;
						}
					}
					else if ( percentage != 100 ) {
						String message = application.getCaption( "Error", "The sum of percentages of all positions must equal 100% before export to Datev is possible." );
						message +=  " " + application.getCaption( "Error", "Please perform automatic distribution of percentages" );
						view.showDialog( new ViewDialog( (byte) 2, message, null ) );
						return;
					}
					else if ( sumDifference != 0 ) {
						String message = application.getCaption( "Error", "The sum of amounts of all positions must equal to overall amount before export to Datev is possible." );
						message +=  " " + application.getCaption( "Error", "Please perform automatic distribution of percentages" );
						view.showDialog( new ViewDialog( (byte) 2, message, null ) );
						return;
					}

					Document datevConfig = projectile.getCustomization( "Datev" );
					String message = "";

					// Exactly one of supplier and counter account must be set; both empty and both
					// set are rejected with the same message.
					if ( periodCost.getValue( "CounterAccount" ).isNull() && periodCost.getValue( "Supplier" ).isNull() ) {
						message = application.getCaption( "Error", "Either supplier or counter account have to be set" );
						view.showDialog( new ViewDialog( (byte) 2, application.getCaption( "Error", message ), null ) );
						return;
					}
					else if ( !periodCost.getValue( "CounterAccount" ).isNull() && !periodCost.getValue( "Supplier" ).isNull() ) {
						message = application.getCaption( "Error", "Either supplier or counter account have to be set" );
						view.showDialog( new ViewDialog( (byte) 2, application.getCaption( "Error", message ), null ) );
						return;
					}

					// Without a DATEV customization nothing is exported, yet the message stays
					// empty and the status below still becomes INCLUDED.
					if ( datevConfig != null ) {

						if ( ! periodCost.hasValue( "PeriodCostPositions" ) ) {
							try {
								DatevExport.dokumentBuchen( periodCost, false, true );
							}
							catch ( DatevException ex ) {
								message = ex.toString( application );
							}
						}
						else {

							// Positions are merged by cost account and pre-tax, so one booking is
							// made per group rather than per position.
							Vector positions = groupedPositions( application, periodCost );

							if ( positions.size() == 0 ) {
								message = application.getCaption( "Error", "Period cost doesn't have any positions to export");
								view.showDialog( new ViewDialog( (byte) 2, application.getCaption( "Error", message ), null ) );
								return;
							}
							else {
								for( int i = 0; i < positions.size(); i++ ) {
									Document position = (Document)positions.elementAt( i );
									try {
										DatevExport.dokumentBuchen( position, false, true );
									}
									catch ( DatevException ex ) {
										// Only the last failure message survives; earlier groups
										// may already be booked when an error is shown.
										message = ex.toString( application );
									}
								}
							}
						}
					}

					if ( ! message.equals( "" ) ) {
						view.showDialog( new ViewDialog ( (byte) 2, application.getCaption( "Error", message ), null ) );
					}
					else {
						// The status changes only if every booking succeeded; rightsChanged
						// follows so the new status can take effect on the view's rights.
						periodCost.setValue( "Status", new Value( ExportedDocumentStatus.INCLUDED.toString() ) );
						periodCost.save( true );
						periodCost.rightsChanged();
					}
				}
			}

		}
		else if ( e.getActionCommand().equals( "CancelToDatev" ) ) {
			Projectile projectile = (Projectile)application.getComponentOfType( Projectile.class );

			if ( DatevUtils.useDatev( projectile ) ) {

				if ( periodCost.getState() == 0 ) {
					view.showDialog( new ViewDialog( (byte) 1, application.getCaption( "System", "Please save the Document before performing Actions with it" ), null ) );
					return;
				}
				else if ( periodCost.hasValue( "Status" ) ) {
					// Only INCLUDED documents reach the cancel booking; NOT_INCLUDED and CANCELLED
					// are refused with a warning.
					if ( periodCost.stringValue( "Status" ).equals( ExportedDocumentStatus.NOT_INCLUDED.toString() ) ) {
						String message = application.getCaption( "Warning", "Only Included documents may be cancelled" );
						view.showDialog( new ViewDialog ((byte) 1, message, null ) );
					}
					else if ( periodCost.stringValue( "Status" ).equals( ExportedDocumentStatus.CANCELLED.toString() ) ) {
						String message = application.getCaption( "Warning", "Document has already been cancelled" );
						view.showDialog( new ViewDialog ((byte) 1, message, null ) );
					}
					else {
						Document datevConfig = projectile.getCustomization( "Datev" );

						if ( datevConfig != null ) {
							if ( ! periodCost.hasValue( "PeriodCostPositions" ) ) {
								// The second argument true books a cancellation; any
								// DatevException here is not caught and leaves the status
								// unchanged.
								DatevExport.dokumentBuchen( periodCost, true, true );
							}
							else {
								Vector positions = groupedPositions( application, periodCost );
								for( int i = 0; i < positions.size(); i++ ) {
									Document position = (Document)positions.elementAt( i );
									DatevExport.dokumentBuchen( position, true, true );
								}
							}
						}

						periodCost.setValue( "Status", new Value( ExportedDocumentStatus.CANCELLED.toString() ) );
						periodCost.save( true );
					}
				}
			}
		}
		else if ( e.getActionCommand().equals( "ResetDatevState" ) ) {
			if ( periodCost.getState() == 0 ) {
				view.showDialog( new ViewDialog( (byte) 1, application.getCaption( "System", "Please save the Document before performing Actions with it" ), null ) );
				return;
			}
			else if ( periodCost.hasValue( "Status" ) ) {
				// Only CANCELLED documents may return to NOT_INCLUDED, allowing them to be edited
				// and booked again.
				if ( ! periodCost.stringValue( "Status" ).equals( ExportedDocumentStatus.CANCELLED.toString() ) ) {
					String message = application.getCaption( "Warning", "Only cancelled documents may be resetted" );
					view.showDialog( new ViewDialog( (byte) 1, message, null ) );
				}
				else {
					periodCost.setValue( "Status", ExportedDocumentStatus.NOT_INCLUDED.toString() );
					periodCost.save( true );
					periodCost.rightsChanged();
				}
			}
		}
		else if ( e.getActionCommand().equals( "DeleteDocument" ) ) {
			if ( periodCost.getState() == 0 ) {
				view.showDialog( new ViewDialog( (byte) 1, application.getCaption( "System", "Please save the Document before performing Actions with it" ), null ) );
				return;
			}
			else if ( periodCost.stringValue( "Status" ).equals( ExportedDocumentStatus.INCLUDED.toString() ) ) {
				String message = application.getCaption( "Warning", "Included documents may not be deleted" );
				view.showDialog( new ViewDialog( (byte) 1, message, null ) );
			}
			else {
				view.showDialog( new ViewDialog( (byte) 4, application.getCaption( "Application", "Really delete the document" ), "actionEvent:DeleteDocument", ViewDialog.yesNoOptions(), ViewDialog.yesNoCaptions( application ) ) );
			}
		}
		else if ( e.getActionCommand().equals( "DeletePeriodCosts" ) ) {
			if ( periodCost.getState() == 0 ) {
				view.showDialog( new ViewDialog( (byte) 1, application.getCaption( "System", "Please save the Document before performing Actions with it" ), null ) );
				return;
			}
			// This command asks for confirmation without any status check.
			view.showDialog( new ViewDialog( (byte) 4, application.getCaption( "Application", "Really delete the document" ), "actionEvent:DeleteDocument", ViewDialog.yesNoOptions(), ViewDialog.yesNoCaptions( application ) ) );
		}
		else if ( e.getActionCommand().equals( "DeleteDocumentYes" ) ) {
			if ( periodCost.getState() == 0 ) {
				view.showDialog( new ViewDialog( (byte) 1, application.getCaption( "System", "Please save the Document before performing Actions with it" ), null ) );
				return;
			}

			try {
				/** temporarily reset status if set to export before deleting */
				periodCost.setValue( "Status", ExportedDocumentStatus.NOT_INCLUDED.toString() );
				periodCost.save( true );
				periodCost.rightsChanged();

				periodCost.delete( true, true, ArchiveManagerContainer.DEFAULT );
				// The view is closed only after a successful delete; on an exception it stays
				// open.
				application.close( view );
			}
			catch( DatastoreException ex ) {
				application.handleException( ex );
			}
			catch( AccessException ex ) {
				application.handleException( ex );
			}
		}
	}

	/**
	 * Loads every position document of the period cost in list order; positions that fail to load
	 * are left out after the exception is reported.
	 */
	protected Vector getPositions( Application application,  Document periodCost ) {
		Vector result = new Vector();
		ValueList positionsColl = periodCost.collectionValue( "PeriodCostPositions" );

		for ( int i = 0; i < positionsColl.size(); i++ ) {
			Value lineKey = new Value( positionsColl.get( i ).documentLinkValue() );

			DocumentLink link = lineKey.documentLinkValue();
			Document positionDoc = null;

			try {
				positionDoc = application.getDocument( link );
			}
			catch( DatastoreException ex ) {
				application.handleException( ex );
			}
			catch ( AccessException ex ) {
				application.handleException( ex );
			}

			if ( positionDoc != null ) {
				result.addElement( positionDoc );
			}
		}

		return result;
	}

	/** groups the positions by DATEV cost account and pre-tax, summing up AmountPartTotal */
	protected Vector groupedPositions( Application application,  Document periodCost ) {

		Hashtable groupedPositions = new Hashtable();
		Vector result = new Vector();

		ValueList positionsColl = periodCost.collectionValue( "PeriodCostPositions" );
		
		for ( int i = 0; i < positionsColl.size(); i++ ) {
			Value lineKey = new Value( positionsColl.get( i ).documentLinkValue() );

			DocumentLink link = lineKey.documentLinkValue();
			Document positionDoc = null;

			try {
				positionDoc = application.getDocument( link );
			}
			catch( DatastoreException ex ) {
				application.handleException( ex );
			}
			catch ( AccessException ex ) {
				application.handleException( ex );
			}

			if ( positionDoc != null ) {

				// Starts empty, not null, so the null check below always passes and every loaded
				// position is grouped.
				String costAccount = "";
				if ( ! positionDoc.getValue( "Cost" ).isNull() ) {
					DocumentLink costLink = positionDoc.documentLinkValue( "Cost" );
					costLink.setAccessControl( false );
					Document costDoc = null;
					
					try {
						costDoc = application.getDocument( costLink );
					}
					catch( DataNotFoundException ex ) {
						application.handleException( ex );
					}
					catch( AccessException ex ) {
						application.handleException( ex );
					}

					if ( costDoc != null && ! costDoc.getValue( "DatevCostAccount" ).isNull() ) {
						costAccount = costDoc.stringValue( "DatevCostAccount" );
					}
				}

				String vatID = "";
				if ( ! positionDoc.getValue( "ValueAddedTax" ).isNull() ) {
					DocumentLink vatLink = positionDoc.documentLinkValue( "ValueAddedTax" );
					vatLink.setAccessControl( false );
					Document vatDoc = null;

					try {
						vatDoc = application.getDocument( vatLink );
					}
					catch( DataNotFoundException ex ) {
						application.handleException( ex );
					}
					catch( AccessException ex ) {
						application.handleException( ex );
					}

					if ( vatDoc != null && ! vatDoc.getValue( "PreTax" ).isNull() ) {
						vatID = vatDoc.stringValue( "PreTax" );
					}
				}

				// Only AmountPartTotal is summed into a group; PercentPart, AmountPart and other
				// fields keep the first position's values.
				if ( costAccount != null && vatID != null ) {
					String key = costAccount + "-" + vatID;

					if ( ! groupedPositions.containsKey( key ) ) {
						// The group document is built in memory and never saved here; it carries
						// the first position's fields and the original header link.
						Document newPeriodCostPosition = application.createDocument( "PeriodCostPosition" );
						newPeriodCostPosition.setValue( "PeriodCost", positionDoc.getValue( "PeriodCost" ) );
						// Notification is turned off after the header link is set, so the later
						// field writes and sums do not trigger recalculation.
						newPeriodCostPosition.setNotifyOn( false );
						newPeriodCostPosition.setValue( "Description", new Value( positionDoc.getValue( "Description" ) ) );
						newPeriodCostPosition.setValue( "PercentPart", new Value( positionDoc.getValue( "PercentPart" ) ) );
						newPeriodCostPosition.setValue( "AmountPart", new Value( positionDoc.getValue( "AmountPart" ) ) );
						newPeriodCostPosition.setValue( "ValueAddedTax", new Value( positionDoc.getValue( "ValueAddedTax" ) ) );
						newPeriodCostPosition.setValue( "AmountPartTotal", new Value( positionDoc.getValue( "AmountPartTotal" ) ) );
						newPeriodCostPosition.setValue( "Cost", new Value( positionDoc.getValue( "Cost" ) ) );
						newPeriodCostPosition.setValue( "CostCenter", new Value( positionDoc.getValue( "CostCenter" ) ) );
						newPeriodCostPosition.setValue( "Note", new Value( positionDoc.getValue( "Note" ) ) );
						groupedPositions.put( key, newPeriodCostPosition );
					}
					else {
						Document groupedPosition = (Document)groupedPositions.get( key );
						// E.g. totals 100.00 and 50.50 under the same key give one group with
						// 150.50.
						double sum = groupedPosition.doubleValue( "AmountPartTotal" );
						sum += positionDoc.doubleValue( "AmountPartTotal" );
						groupedPosition.setValue( "AmountPartTotal", new Value( sum ) );
					}
				}
			}
		}

		// Hashtable key order is unspecified, so groups are returned, and booked, in no fixed
		// order.
		Enumeration keys = groupedPositions.keys();

		while ( keys.hasMoreElements() ) {
			String key = (String)keys.nextElement();
			if ( groupedPositions.containsKey( key ) ) {
				Document doc = (Document)groupedPositions.get( key );
				result.addElement( doc );
			}
		}

		return result;
	}
}
