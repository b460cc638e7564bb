package de.norvovex.templates.application;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.CreditNoteStatus;
import de.norvovex.project.CreditNote;
import de.norvovex.project.CreditNoteLine;
import de.norvovex.project.Project;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

public class
        BackendListener_CreditNote
        implements
        ExtendedActionListener {

    public void actionPerformed(
            ActionEvent e )
            throws
            Exception {

        Document document = (Document) e.getSource();

        if ( e.getActionCommand().equals( "AfterCreate" ) ) {
            Application application = document.getApplication();
            Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );

            DateTime today = application.now();
            // A new credit note is dated today, assigned to the current user if one exists, and
            // starts as Not Included when that status field exists.
            document.setValue( "Date", new Value( today, (byte) 4 ) );

            Document user = projectile.getUser();
            if ( user != null ) {
                document.setValue( "Employee", new DocumentLink( user ) );
            }

            if ( document.hasValue( "CreditNoteStatus" ) ) {
                document.setValue( "CreditNoteStatus", CreditNoteStatus.NOT_INCLUDED.toString() );
            }

        } else if ( e.getActionCommand().equals( "BeforeInsert" ) ||
                e.getActionCommand().equals( "BeforeUpdate" ) ) {

            Application application = document.getApplication();
            Document invoice = CreditNote.getInvoice( document );
            if ( invoice != null ) {

                if ( e.getActionCommand().equals( "BeforeInsert" ) ) {
                    // The credit note is linked into the invoice's CreditNotes only on insert;
                    // updates keep the existing entry.
                    if ( invoice.hasValue( "CreditNotes" ) ) {
                        invoice.collectionValue( "CreditNotes" ).add( new Value( document.createDocumentLink() ) );
                    }
                }

                // switch off listeners
                application.getDatastore( "Default" ).activateActions( false );

                // Listeners are off while the invoice is adjusted and saved, so saving the invoice
                // does not fire its own listeners. If alterPayment or save throws, actions are
                // still switched on again.
                try {
                    CreditNote.alterPayment( document );
                    invoice.save( true );
                } finally {
                    // switch on listeners
                    application.getDatastore( "Default" ).activateActions( true );
                }

            }

            // update the rights of the credit note and its lines
            if ( e.getActionCommand().equals( "BeforeUpdate" ) ) {
                // The credit note's own rights are only recreated when its invoice has a project;
                // a missing project is swallowed and other datastore errors are only logged.
                if ( invoice != null && invoice.get( "Project" ).documentLinkValue() != null ) {

                    try {
                        CreditNote credUtil = new CreditNote( document );

                        credUtil.createRights( false );

                    } catch ( DataNotFoundException ex ) {
                        // happens whenever no project is set; ignored
                    } catch ( DatastoreException ex ) {
                        application.log( ex );
                    }
                }

                // changes of the rights at header level must be passed on to the lines
                CreditNote credUtil = new CreditNote( document );
                CollectionDocument invoiceLines = credUtil.getLines();
                for ( int i = 0; i < invoiceLines.getDocumentCount(); ++i ) {
                    new CreditNoteLine( invoiceLines.getDocument( i ) ).adoptHeaderRights( true );
                    new CreditNoteLine( invoiceLines.getDocument( i ) ).createRights( true );
                }
            }

        } else if ( e.getActionCommand().equals( "BeforeDelete" ) ) {
            Application application = document.getApplication();
            Document invoice = CreditNote.getInvoice( document );
            if ( invoice != null ) {

                if ( invoice.hasValue( "CreditNotes" ) ) {
                    // On delete the link is taken out of the invoice, and the payment is
                    // recalculated under the same listener switch-off as on insert.
                    invoice.collectionValue( "CreditNotes" ).remove( new Value( document.createDocumentLink() ) );
                }

                // switch off listeners
                application.getDatastore( "Default" ).activateActions( false );

                try {
                    CreditNote.alterPayment( document );
                    invoice.save( true );
                } finally {
                    // switch on listeners
                    application.getDatastore( "Default" ).activateActions( true );
                }

            }

        } else if ( e.getActionCommand().equals( "AfterInsert" )
                || e.getActionCommand().equals( "AfterUpdate" )
                || e.getActionCommand().equals( "AfterDelete" )
                ) {
            // update the assessment data of the invoice's project
            Document invoice = CreditNote.getInvoice( document );
            // The project's assessment data is refreshed after every insert, update or delete, but
            // only when the credit note resolves to an invoice.
            if ( invoice != null ) {
                Project.updateAssessmentData( invoice.documentLinkValue( "Project" ),
                        document.getApplication() );
            }
        } else if ( e.getActionCommand().equals( "ValidityChecking" ) ) {
            valid( document );
        } else if ( e.getActionCommand().equals( "AcceptChange" ) ) {
            acceptChange( document );
        }
    }

    protected boolean valid( Document document ) {

        DocumentValidator documentValidator = new DocumentValidator();
        DocumentValidity documentValidity = documentValidator.validate( document );

        acceptChange( document );

        if ( documentValidity == null ) {
            documentValidity = document.getValidity();
        } else {
            documentValidity.add( document.getValidity() );
        }

        if ( documentValidity != null ) {
            document.setValidity( documentValidity );

            return false;
        }

        return true;
    }

    /**
     * Always returns true; the local validity is always null.
     */
    protected boolean acceptChange(
            Document document ) {

        DocumentValidity documentValidity = null;

        if ( documentValidity != null ) {
            document.setValidity( documentValidity );

            return false;
        }

        return true;
    }

}
