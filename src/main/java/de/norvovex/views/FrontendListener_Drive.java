package de.norvovex.views;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.action.SimpleCallback;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.application.NoExchangeRateException;
import com.infodesire.v20.archive.ArchiveManagerContainer;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.view.FieldComponent;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.locale.Phrase;
import com.infodesire.v20.util.BaseException;

import de.norvovex.modules.datev.DatevException;
import de.norvovex.modules.datev.DatevExport;
import de.norvovex.modules.datev.DatevUtils;
import de.norvovex.modules.multiCurrency.MultiCurrency;
import de.norvovex.pmkernel.ExportedDocumentStatus;
import de.norvovex.project.Cost;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

/**
 * Listener for drive views
 */
public class FrontendListener_Drive implements ExtendedActionListener {

    /**
     * Dispatches on the action command string; each branch reads the view's document, checks its
     * state and shows a dialog instead of throwing when a precondition fails.
     */
    @Override
    public void actionPerformed( final ActionEvent e ) throws Exception {
        View view = (View) e.getSource();
        Application application = view.getApplication();
        // Vehicle list is loaded before the recalculation check, so the vehicle field is filled
        // even if the user later cancels the recalculate dialog.
        if ( e.getActionCommand().equals( "AfterViewCreation" ) ) {
            loadVehicles( view );

            Document drive = view.getDocument();

            final MultiCurrency multiCurrency = MultiCurrency.getInstance( application );

            // Drives marked as fixed are never offered a currency recalculation.
            if ( !multiCurrency.isDriveFixed( drive ) ) {
                // The two-argument recalculate call only decides whether a recalculation is
                // needed; the real one runs in the callback once the user confirms.
                if ( multiCurrency.recalculate( drive, true ) ) {
                    SimpleCallback recalculate = new SimpleCallback() {

                        @Override
                        public void callback( String value ) {
                            try {
                                // Runs only when the user picks "Recalculate"; errors are shown in
                                // the view rather than passed to the caller.
                                multiCurrency.recalculate( drive );
                            } catch ( BaseException ex ) {
                                view.show( ex );
                            } catch ( NoExchangeRateException ex ) {
                                view.showError( ex.getMessage() );
                            }
                        }

                    };

                    view.showDialog( ViewDialog.pleaseConfirm(
                            application.getCaption( "System",
                                    "Due to changes in exchange rates or dates values this document can be recalculated to get current results." ),
                            application.getCaption( "System", "Recalculate" ),
                            application.getCaption( "System", "Cancel" ),
                            recalculate, null ) );

                }
            }

        } else if ( e.getActionCommand().equals( "BookToDatev" ) ) {
            Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);

            if ( DatevUtils.useDatev( projectile ) ) {

                Document drive = view.getDocument();

                // Only documents in state 1 may be booked; any other state asks the user to save
                // first and stops.
                if ( drive.getState() != 1 ) {
                    view.showDialog( new ViewDialog( (byte) 1, application.getCaption(
                            "System",
                            "Please save the Document before performing Actions with it" ),
                            null ) );
                    return;
                }

                // Without a Status value the action silently does nothing.
                if ( drive.hasValue( "Status" ) ) {
                    // Only documents still NOT_INCLUDED may be booked, so a drive is never booked
                    // twice.
                    if ( !drive.stringValue( "Status" ).equals( ExportedDocumentStatus.NOT_INCLUDED.toString() ) ) {
                        final String message = application.getCaption(
                                "Warning",
                                "Included or cancelled documents may not be modified" );
                        view.showDialog( new ViewDialog( (byte) 1, message, null ) );
                    }

                    else {
                        // A null or non-positive amount is rejected before any export, so
                        // zero-value bookings never reach the export.
                        if (drive.getValue( "Amount" ).isNull() || drive.doubleValue("Amount") <= 0d) {
                            view.showDialog( new ViewDialog( (byte) 2,  
                            		application.getCaption(
                                         "Error",
                                         "Export of drives without any amount not possible" ), 
                                    null ) );
                        	return;
                        }
                        Document datevConfig = projectile.getCustomization("Datev");
                        // An empty message means success; a caught DatevException fills it and
                        // stops the status change below.
                        String message="";
                        // Without a "Datev" customization nothing is exported, yet the drive is
                        // still marked INCLUDED.
                        if (datevConfig != null){
                        	try {
                        		DatevExport.dokumentBuchen(drive, false, true);
							} catch (DatevException ex) {
								message = ex.toString(application);
							}
                        }
                        if ( !message.equals( "" ) ) {
                            view.showDialog( new ViewDialog( (byte) 2, application.getCaption("Error", message ), null ) );
                            return;
                        }
                        // Status is set only after a successful export, so a failed export leaves
                        // the drive NOT_INCLUDED and bookable again.
                        drive.setValue( "Status", new Value( ExportedDocumentStatus.INCLUDED.toString() ) );
                        drive.save( true );
                        // Rights are refreshed because the INCLUDED status changes what may be
                        // edited.
                        drive.rightsChanged();
                    }
                }
            }
        } else if ( e.getActionCommand().equals( "CancelToDatev" ) ) {
            Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);

            if ( DatevUtils.useDatev( projectile ) ) {
                Document drive = view.getDocument();

                if ( drive.getState() != 1 ) {
                    view.showDialog( new ViewDialog( (byte) 1, application.getCaption(
                            "System",
                            "Please save the Document before performing Actions with it" ),
                            null ) );
                    return;
                }

                if ( drive.hasValue( "Status" ) ) {
                    // Cancelling requires INCLUDED; NOT_INCLUDED and CANCELLED are each refused
                    // with their own message.
                    if ( drive.stringValue( "Status" ).equals( ExportedDocumentStatus.NOT_INCLUDED.toString() ) ) {
                        final String message = application.getCaption(
                                "Warning",
                                "Only Included documents may be cancelled" );
                        view.showDialog( new ViewDialog( (byte) 1, message, null ) );
                    } else if ( drive.stringValue( "Status" ).equals( ExportedDocumentStatus.CANCELLED.toString() ) ) {
                        final String message = application.getCaption(
                                "Warning",
                                "Document has already been cancelled" );
                        view.showDialog( new ViewDialog( (byte) 1, message, null ) );
                    } else {
                        Document datevConfig = projectile.getCustomization("Datev");
                        if (datevConfig != null){
                    		// A DatevException here is not caught, so it leaves this method and
                    		// the status below stays unchanged.
                    		DatevExport.dokumentBuchen(drive, true, true);
                        }
                        drive.setValue( "Status", new Value( ExportedDocumentStatus.CANCELLED.toString() ) );
                        drive.save( true );
                    }
                }
            }
        } else if ( e.getActionCommand().equals( "ResetDatevState" ) ) {
            Document drive = view.getDocument();

            if ( drive.getState() != 1 ) {
                view.showDialog( new ViewDialog( (byte) 1, application.getCaption(
                        "System",
                        "Please save the Document before performing Actions with it" ),
                        null ) );
                return;
            }

            if ( drive.hasValue( "Status" ) ) {
                // Only CANCELLED documents can go back to NOT_INCLUDED, which makes them bookable
                // again.
                if ( !drive.stringValue( "Status" ).equals( ExportedDocumentStatus.CANCELLED.toString() ) ) {
                    final String message = application.getCaption(
                            "Warning",
                            "Only cancelled documents may be resetted" );
                    view.showDialog( new ViewDialog( (byte) 1, message, null ) );
                } else {
                    drive.setValue( "Status", ExportedDocumentStatus.NOT_INCLUDED.toString() );
                    drive.save( true );
                    drive.rightsChanged();
                }
            }
        } else if ( e.getActionCommand().equals( "DeleteDocument" ) ) {
            Document drive = view.getDocument();

            if ( drive.getState() != 1 ) {
                view.showDialog( new ViewDialog( (byte) 1, application.getCaption(
                        "System",
                        "Please save the Document before performing Actions with it" ),
                        null ) );
                return;
            }

            // A missing status counts as NOT_INCLUDED, so such drives may be deleted.
            String driveStatus = ExportedDocumentStatus.NOT_INCLUDED.toString();

            if ( !drive.getValue( "Status" ).isNull() ) {
                driveStatus = drive.stringValue( "Status" );
            }

            if ( driveStatus.equals( ExportedDocumentStatus.INCLUDED.toString() ) ) {
                final String message = application.getCaption(
                        "Warning",
                        "Included documents may not be deleted" );
                view.showDialog( new ViewDialog( (byte) 1, message, null ) );

            } else {
                // Asks for confirmation; answering yes comes back as the "DeleteDocumentYes"
                // command.
                view.showDialog( new ViewDialog(
                        (byte) 4,
                        application.getCaption( "Application",
                                "Really delete the document"),
                        "actionEvent:" + "DeleteDocument",
                        ViewDialog.yesNoOptions(),
                        ViewDialog.yesNoCaptions( application ) ) );

            }
        } else if ( e.getActionCommand().equals( "DeleteDrive" ) ) {
            Document drive = view.getDocument();

            if ( drive.getState() != 1 ) {
                view.showDialog( new ViewDialog( (byte) 1, application.getCaption(
                        "System",
                        "Please save the Document before performing Actions with it" ),
                        null ) );
                return;
            }

            // Like "DeleteDocument", this path refuses INCLUDED drives before asking for
            // confirmation.
            if ( !drive.getValue( "Status" ).isNull()
                    && drive.stringValue( "Status" ).equals( ExportedDocumentStatus.INCLUDED.toString() ) ) {
                view.showDialog( new ViewDialog( (byte) 1, application.getCaption(
                        "Warning",
                        "Included documents may not be deleted" ), null ) );
                return;
            }
            view.showDialog( new ViewDialog(
                    (byte) 4,
                    application.getCaption( "Application",
                            "Really delete the document"),
                    "actionEvent:" + "DeleteDocument",
                    ViewDialog.yesNoOptions(),
                    ViewDialog.yesNoCaptions( application ) ) );
        }

        else if ( e.getActionCommand().equals( "DeleteDocumentYes" ) ) {
            Document drive = view.getDocument();

            // Here only state 0 is refused, a weaker test than the state 1 check used elsewhere.
            if ( drive.getState() == 0 ) {
                view.showDialog( new ViewDialog( (byte) 1, application.getCaption(
                        "System",
                        "Please save the Document before performing Actions with it" ),
                        null ) );
                return;
            }

            try {
                drive.delete( true, true, ArchiveManagerContainer.DEFAULT );
                // The view is closed only after a successful delete; on failure it stays open and
                // the exception is handled.
                application.close( view );

            } catch ( DatastoreException ex ) {
                application.handleException( ex );
            } catch ( AccessException ex ) {
                application.handleException( ex );
            }
        }

        else if ( e.getActionCommand().equals( "OnConfirm_Employee" ) ) {
            view.redisplay();
        }

        else if ( e.getActionCommand().equals( "OnConfirm_Cost" ) ) {
            Document drive = view.getDocument();
            Cost.loadAccounts( drive, view );
        }

        else if ( e.getActionCommand().equals( "NegatePaidOffState" ) ) {

            Document drive = view.getDocument();

            if ( drive.getState() != 1 ) {
                view.showDialog( new ViewDialog( (byte) 1, application.getCaption(
                        "System",
                        "Please save the Document before performing Actions with it" ),
                        null ) );
                return;
            }

            // Flips the flag only when it has a value, so an unset flag never becomes true here.
            if ( drive.hasValue( "PayedOffDrive" )) {

                drive.setValue( "PayedOffDrive", !drive.booleanValue( "PayedOffDrive" ) );
                try {
                    drive.save( true );
                } catch ( Exception ex ) {
                    application.show( ex );
                }
                view.redisplay();
            }

        }

        else if ( e.getActionCommand().equals( "NegateChargedState" ) ) {

            Document drive = view.getDocument();

            if ( drive.getState() != 1 ) {
                view.showDialog( new ViewDialog( (byte) 1, application.getCaption(
                        "System",
                        "Please save the Document before performing Actions with it" ),
                        null ) );
                return;
            }

            if ( drive.hasValue( "Charged" )) {

                drive.setValue( "Charged", !drive.booleanValue( "Charged" ) );
                try {
                    drive.save( true );
                } catch ( Exception ex ) {
                    application.show( ex );
                }
                view.redisplay();
            }

        }
        
        // This is a separate if, not part of the else-if chain, so it is tested after every
        // command.
        if ( e.getActionCommand().equals( "ChangeToBeBilled" ) ) {
        	Document drive = view.getDocument();
            // Drives already linked to an invoice header keep their ToBeBilled flag.
            if (drive.getValue("InvoiceHeader").isNull()){
                drive.setValue("ToBeBilled", !drive.booleanValue("ToBeBilled"));
                drive.save( true, false );
            }
            else{
                view.showError( Phrase.cannotChangeReason( Loc.name( "ToBeBilled" ),
                        Phrase.belongsTo( Loc.name( "Drive" ), Loc.name( "InvoiceHeader" ) ) ));
            }
        }

    }

    /**
     * Loads the vehicles of this drive into the field
     */
    private static void loadVehicles(View view) {
        // declarations
        Application application = view.getApplication();
        Document drive = view.getDocument();
        Document travel = null;
        // Collection name is per drive, e.g. drive "D7" gives "Vehicles_Of_D7", so views of
        // different drives do not share a list.
        String collectionName = "Vehicles_Of_" + drive.stringValue("Drive");
        // retrieve travel
        try {
            DocumentLink travelLink = drive.getValue("Travel").documentLinkValue();
            if (travelLink != null) {
                // Access control is turned off so the linked travel can still be read for
                // filtering even without read rights.
                travelLink.setAccessControl(false);
                travel = application.getDocument(travelLink);
            }
        } catch (DatastoreException ex) {
            // A failed lookup leaves travel null, which falls back to the full vehicle list.
            application.log(ex);
        } catch (AccessException ex) {
            // won´t happen
        }
        // load with all vehicles if no travel exists
        ((FieldComponent)view.get( "CarCharacteristic" )).setQuery(null);
        ((FieldComponent)view.get( "CarCharacteristic" )).setCollection(collectionName);

        if (travel == null) {
            Query query= new Query();
            query.setDocumentType("Vehicle");
            CollectionDocument vehicles = application.performQuery(query);
            ValueList collection = vehicles.getCollection();
            application.getCollectionManager().setCollection(collectionName, collection);
            drive.setProperty( "CarCharacteristic", "Collection", new Value( collectionName ) );
        } else {
            Query query = new Query();
            query.setDocumentType("Vehicle");
            // A travel without TravelType still gets all vehicles, the same as having no travel.
            if (!travel.getValue("TravelType").isNull()) {
                query.add(Query.exp("TravelType","=",travel.getValue("TravelType")));
            }
            CollectionDocument vehicles = application.performQuery(query);
            ValueList collection = vehicles.getCollection();
            application.getCollectionManager().setCollection(collectionName, collection);
            drive.setProperty( "CarCharacteristic", "Collection", new Value( collectionName ) );
        }
        view.redisplay();
    }
}
