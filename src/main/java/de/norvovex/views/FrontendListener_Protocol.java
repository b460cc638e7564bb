package de.norvovex.views;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;

import java.awt.event.ActionEvent;

/**
 * Action handlers for protocol views.
 */
public class FrontendListener_Protocol extends AbstractFrontendListener {

    
    /**
     * Copies meeting data from the linked time entry into this protocol; existing values are
     * overwritten.
     */
    public void takeoverFromTimeEntry( ActionEvent ev, View v ) 
            throws Exception {        
        Document d = v.getDocument();
        Application app = v.getApplication();
                
        // Without a "TimeEntry" field, or when the link is empty, nothing changes.
        if ( d.hasValue ( "TimeEntry" ) ) {
            try {
                Document timeEntry = d.followLink( "TimeEntry", false );
                
                if ( timeEntry != null ) {
                    d.setValue( "Name", timeEntry.getValue( "Name" ) );
                    d.setValue( "Date", timeEntry.dateValue( "Date" ) );
                    d.setValue( "DateEnd", timeEntry.dateValue( "DateEnd" ) );
                    d.setValue( "Location", timeEntry.getValue( "Location" ) );
                    d.setValue( "Inviter", timeEntry.getValue( "Inviter" ) );
                    // Some field names differ: Users becomes Attendants, Text1 becomes Goals,
                    // ProjectIssues becomes RelatedIssues.
                    d.setValue( "Attendants", timeEntry.getValue( "Users" ) );
                    d.setValue( "Goals", timeEntry.getValue( "Text1" ) );
                    d.setValue( "Entries", timeEntry.getValue( "Entries" ) );
                    d.setValue( "Projects", timeEntry.getValue( "Projects" ) );
                    d.setValue( "Units", timeEntry.getValue( "Units" ) );
                    d.setValue( "RelatedIssues", timeEntry.getValue( "ProjectIssues" ) );
                    d.setValue( "Todos", timeEntry.getValue( "Todos" ) );
                    d.setValue( "Programs", timeEntry.getValue( "Programs" ) ); 
                    d.setValue( "Portfolios", timeEntry.getValue( "Portfolios" ) );
                    d.setValue( "Customers", timeEntry.getValue( "Customers" ) );
                }
            } catch ( DatastoreException e ) {
                app.log( e );
            } catch ( AccessException e2 ) {
                app.log( e2 );
            }
        }
    }
    
}
