package de.norvovex.templates.application;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;

import java.awt.event.ActionEvent;

/**
 * Routes document lifecycle events by action command; the event source is always cast to Document,
 * so it must be one.
 */
public class BackendListener_CollectiveInvoice implements ExtendedActionListener{



    @Override
    public void actionPerformed(ActionEvent e) throws Exception {		
        Document document = (Document) e.getSource();
        if (e.getActionCommand().equals("AfterCreate")){
        } else if (e.getActionCommand().equals("ValidityChecking")){
            valid(document);
        } else if (e.getActionCommand().equals("AcceptChange")){
            acceptChange(document);
        } else if (e.getActionCommand().equals("AfterInsert")){
        } else if (e.getActionCommand().equals("BeforeDelete")){
            // On delete, detaches every linked sub invoice before the collective invoice goes
            // away.
            Application application = document.getApplication();
            ValueList subInvoices = null;
            // Checks both a missing value and a null value so an empty Invoices field leaves
            // subInvoices null and skips the loop.
            if (document.getValue( "Invoices" ) != null && !document.getValue( "Invoices" ).isNull() ) 
                subInvoices = document.collectionValue( "Invoices" );
            
            
            //---------------------
            // reset the CollectiveInvoice field of each sub invoice
            if (subInvoices != null && subInvoices.size() > 0) {
                // we have sub invoices 
                for (int invoiceIndex = 0; invoiceIndex < subInvoices.size(); invoiceIndex++ ) {
                    Value invoiceValue = subInvoices.get( invoiceIndex );
                    DocumentLink link = invoiceValue.documentLinkValue();
                    // Access control is switched off on the link so sub invoices the current user
                    // cannot see are still reset.
                    link.setAccessControl( false );
                    
                    Document invoiceDoc = null;
                    try {
                        invoiceDoc = application.getDocument( link, true );
                        if (invoiceDoc != null && invoiceDoc.hasValue( "CollectiveInvoice" ) ) {
                            // Overwrites CollectiveInvoice with a byte-typed value of 8 rather
                            // than clearing the field.
                            invoiceDoc.setValue( "CollectiveInvoice", new Value( (byte) 8 ) );
                            
                            // Datastore actions are suspended so saving the sub invoice does not
                            // fire its own listeners; they are switched back on right after the
                            // save.
                            application.getDatastore( "Default" ).activateActions( false );
                            try {
                                invoiceDoc.save( true );
                            } finally {
                                application.getDatastore( "Default" ).activateActions( true );
                            }
                        }
                    } catch (DatastoreException e1) {
                        // A failing sub invoice is reported and the loop moves on to the next one,
                        // so one bad link does not stop the others.
                        application.handleException(e1);
                    } catch (AccessException e1) {
                        application.handleException(e1);
                    }
                        
                }
            }
            
            
        }
    }

    

    protected boolean valid(Document document){
        DocumentValidator validator = new DocumentValidator();
        // Combines the validator's result with any validity already on the document; only a null
        // result from both counts as valid.
        DocumentValidity validity = validator.validate(document);
        acceptChange(document);
        if(validity == null)
            validity = document.getValidity();
        else
            validity.add(document.getValidity());
        if(validity != null){
            document.setValidity(validity);
            return false;
        }
        return true;
    }

    /**
     * Always returns true and never sets a validity, since the local validity is fixed at null.
     */
    protected boolean acceptChange(Document document){
        DocumentValidity validity = null;
        if(validity != null){
            document.setValidity(validity);
            return false;
        }
        return true;
    }
}
