package de.norvovex.views;

import com.infodesire.v20.action.listener.DefaultViewActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.SimpleInputDialog;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.dialog.Message;
import com.infodesire.v20.locale.Language;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.log.Log;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.log.base.SimpleMemoryLog;

import de.norvovex.pmkernel.util.TicketUtils;
import de.norvovex.project.RequirementList;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Set;

/**
 * Frontend actions on a requirement list view: creating jobs for its tickets and setting one
 * status on all of its tickets.
 */
public class FrontendListener_RequirementList extends DefaultViewActionListener
{
    
    /**
     * Creates Jobs for selected tickets
     */
    public void createJobs( ActionEvent e, View sourceView ) throws Exception
    {
        Application app = sourceView.getApplication();
        Document requirementList = sourceView.getDocument();
        ValueList tickets = requirementList.collectionValue( "Tickets" );
        // The log view is cleared first so only warnings from this run are shown.
        if( sourceView.getLogView() != null )
        {
            sourceView.getLogView().clear();
        }
        MemoryLog log = new SimpleMemoryLog( app );
        // A datastore failure on one ticket is logged and the loop goes on with the next ticket.
        for( int idx = 0; idx < tickets.size(); idx++ )
        {
            try
            {
                DocumentLink ticketLink = tickets.get( idx ).documentLinkValue();
                // Access control is switched off on the link before loading, so tickets outside
                // the user's rights are still read here.
                ticketLink.setAccessControl( false );
                Document ticket = app.getDocument( ticketLink );
                // A link that yields no document is skipped without any message.
                if( ticket != null )
                {
                    ValueList jobs = ticket.collectionValue( "Jobs" );
                    if( jobs.size() > 0 )
                    {
                        LocalizedString message = new LocalizedString( "Warning", "Job has already been created for ticket $0",
                            ticket.getDisplayName() );
                        log.log( Log.WARNING, message );
                        // The log is shown again after every warning, so the view holds all
                        // warnings collected so far in this run.
                        sourceView.showLog( log, false, false );
                    }
                    else
                    {
                        TicketUtils.createJob( ticket, sourceView );
                    }
                }
            }
            catch( DatastoreException ex )
            {
                app.log( ex );
            }
        }
    }
    
    @Override
    public void actionPerformed(ActionEvent e) throws Exception 
    {
        View sourceView = (View)e.getSource();
        Application app = sourceView.getApplication();
        Document requirementList = sourceView.getDocument();
                
        // "SetState" is handled here; any other command goes to the method of its name.
        if( e.getActionCommand().equals( "SetState" ))
        {
            // A throwaway document backs the dialog; its "Status" field draws its choices from the
            // "ProductManagement_Ticket_State" collection.
            Document dataDocument = new Document( app );
            dataDocument.addValue( "Status", "" );
            dataDocument.setProperty( "Status", "Collection", "ProductManagement_Ticket_State" );
            String dialogName = null;
            // Runs when the status dialog is closed; the requirement list is passed in explicitly
            // because this class also defines its own "sourceView" and "app".
            class TicketStateListener implements ExtendedActionListener 
            {
           
                private Document requirementList;
                public TicketStateListener( Document requirementList )
                {
                    this.requirementList = requirementList;
                }
                
                @Override
                public void actionPerformed( ActionEvent e ) 
                {
                    View dialog = (View)e.getSource();
                    Application app = dialog.getApplication();
                    String message = "";
                    if( e.getActionCommand().equals( "OK" ))
                    {
                        Document data = dialog.getDocument();
                        String status = data.stringValue( "Status" );
                        // Bearbeite alle Tickets
                        RequirementList reqListUtil = new RequirementList( requirementList );
                        CollectionDocument tickets = reqListUtil.getTickets();
                        for( Iterator it = tickets.iterator(); it.hasNext(); )
                        {
                            Document ticket = (Document) it.next();
                            // A ticket changes only if it already has a non-null status that
                            // differs from the chosen one, ignoring case; tickets with no status
                            // are left alone.
                            if( ticket.hasValue( "Status" ) && !ticket.getValue( "Status" ).isNull() && 
                                !ticket.stringValue( "Status" ).equalsIgnoreCase( status ))
                            {
                                ticket.setValue( "Status", status );
                                try 
                                {
                                    // A failed save is logged and the remaining tickets are still
                                    // processed.
                                    ticket.save( false, true );
                                    DocumentValidity dv = ticket.getValidity();
                                    // For a ticket whose validity is set after the save, its
                                    // comment and the comment of each invalid field are added to
                                    // one message shown after the loop.
                                    if( dv != null )
                                    {
                                        if( message.length() > 0 )
                                        {
                                            // Entries for different tickets are separated by an
                                            // extra line break.
                                            message += "\n\r";
                                        }
                                        message += dv.getComment( app.getLanguage() ) + ":"+" \n\r";
                                        Iterator<String>  itFields = dv.invalidFields();
                                        for( Iterator itFieldIterator = itFields; itFieldIterator.hasNext(); )
                                        {
                                            String fieldName = (String) itFieldIterator.next();
                                            String locFieldName = ticket.getCaption( fieldName );
                                            message += locFieldName +": "+ dv.getComment( fieldName,  " ", 
                                                                                          new Language( app.getLanguage() ))+":"+" \n\r";
                                        }   
                                    }
                                }
                                catch( ApplicationException ex ) 
                                {
                                    app.log( ex );
                                }
                                catch( DatastoreException ex ) 
                                {
                                   app.log( ex );
                                }
                            }
                        }
                        // The dialog is closed before the message is shown and the list view is
                        // redisplayed.
                        app.close( dialog );
                        // Of the views open on the requirement list, only the first one found gets
                        // the message and the redisplay; with none open, both are skipped.
                        Set views = app.getViewManager().getViewsForDocument( requirementList.createDocumentLink() );
                        if( !views.isEmpty())
                        {
                            View sourceView = (View) views.iterator().next();
                            if( message.length() > 0 )
                            {
                                sourceView.show( new Message( message ));
                            }
                            sourceView.redisplay();
                        }
                        
                    }
                    else
                    {
                        // Any command other than "OK" just closes the dialog without changing
                        // anything.
                        app.close( dialog );
                    }
                    
                }
            }
            app.show( new SimpleInputDialog( dialogName, dataDocument, new TicketStateListener( requirementList )));
        }
        else
            super.actionPerformed( e );
    }
    
}
