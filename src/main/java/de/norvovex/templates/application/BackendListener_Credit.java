package de.norvovex.templates.application;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentImpl;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.modules.datev.DatevUtils;
import de.norvovex.pmkernel.InvoiceStatus;
import de.norvovex.projectile.ConfigDocument;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

public class
        BackendListener_Credit
        implements
        ExtendedActionListener {

    public void actionPerformed(
            ActionEvent e )
            throws
            Exception {

        Document document = (Document) e.getSource();

        if ( e.getActionCommand().equals(
                "AfterCreate" ) ) {
            Application application = document.getApplication();
            Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );

            ConfigDocument config = projectile.getConfig();

            if ( config != null ) {

                String country = config.getCountry();
                if ( country != null ) {

                    DocumentLink tax = projectile.getTax( country, application.now(), document );
                    if ( tax != null ) {
                        document.setValue( "ValueAddedTax", tax );
                    }
                }
            }

            DateTime today = application.now();
            // ReceiptDate is set to today in every case, and the DATEV branch sets it again only
            // if the field exists.
            document.setValue( "ReceiptDate", new Value( today, (byte) 4 ) );
            if ( DatevUtils.useDatev( projectile ) ) {
                Document datevConfig = projectile.getCustomization( "Datev" );
                if ( datevConfig != null ) {
                    if ( document.hasValue( "ReceiptDate" ) ) {
                        document.setValue( "ReceiptDate", new Value( today, (byte) 4 ) );
                    }
                    if ( document.hasValue( "Status" ) ) {
                        // With DATEV active and a DATEV customization present, a new credit starts
                        // with status Not Included.
                        document.setValue( "Status", new Value( "Not Included" ) );
                    }
                }
            }
        } else if ( e.getActionCommand().equals( "ValidityChecking" ) ) {
            valid( document );
        } else if ( e.getActionCommand().equals( "AcceptChange" ) ) {
            acceptChange( document );
        } else if ( e.getActionCommand().equals( "AfterInsert" )
                || e.getActionCommand().equals( "BeforeDelete" ) ) {
        }
    }

    protected boolean valid( Document document ) {

        Application application = document.getApplication();
        DocumentValidator documentValidator = new DocumentValidator();

        DocumentValidity documentValidity = documentValidator.validate( document );

        double amountNet = document.doubleValue( "CreditAmount" );
        double amountGross = document.doubleValue( "AmountTotal" );
        double vatPercentage = 0.0;
        Value vatOld = document.getValue( "ValueAddedTax" );

        Value vatOriginal = document.getValue( "ValueAddedTax" );
        try {
            Document vat = application.getDocument( document.documentLinkValue( "ValueAddedTax" ) );
            if ( vat != null ) {
                vatPercentage = vat.doubleValue( "TaxAmount" );
            }
        } catch ( Exception ex ) {
            application.handleException( ex );
        }

        double amountNetOld = amountNet;
        double amountGrossOld = amountGross;

        try {
            // For a stored document, the old amounts and tax are reloaded from the datastore for
            // comparison; a new document compares against zero, so any entered amount counts as
            // changed.
            if ( document.getState() != 0 ) {
                Document olddocument = new DocumentImpl( document );
                olddocument.cloneFrom( document, true, false, false );
                olddocument.reload();
                amountNetOld = olddocument.doubleValue( "CreditAmount" );
                amountGrossOld = olddocument.doubleValue( "AmountTotal" );
                vatOriginal = olddocument.getValue( "ValueAddedTax" );
            } else {
                amountNetOld = 0.0;
                amountGrossOld = 0.0;
            }

        } catch ( DatastoreException ex ) {
            application.log( ex );
        }

        boolean ChangeAmountNet = amountNet != amountNetOld;
        boolean ChangeAmountGross = amountGross != amountGrossOld;

        // ChangeVAT compares the stored tax against the current one, so only a changed tax link
        // triggers a recalculation.
        boolean ChangeVAT = !vatOriginal.compareTo( (byte) 0, vatOld );

        // A changed net amount or tax rebuilds the gross from the net, e.g. 100 at 19% gives 119.
        // Otherwise a changed gross rebuilds the net, e.g. 119 at 19% gives 100. Both are rounded
        // to 6 places.
        if ( ( ChangeAmountNet || ChangeVAT ) && amountNet > 0.0 ) {
            // Net wins when both net and gross changed and the net is positive.
            document.setValue( "AmountTotal", Value.round( amountNet * ( 100.0 + vatPercentage ) / 100.0, 6 ) );
        } else if ( ChangeAmountGross || ChangeVAT ) {
            document.setValue( "CreditAmount", Value.round( amountGross * 100.0 / ( 100.0 + vatPercentage ), 6 ) );
        }
        double amountCreditTotal = 0;
        double amountBilledTotal = 0;
        if ( document.getValue( "AmountTotal" ).isNull() == false ) {
            amountCreditTotal = document.doubleValue( "AmountTotal" );
        }

        // Warn if the credit total exceeds the sum of the totals
        // of all billed invoices of the credit's project

        Query billedInvoiceQuery = new Query();
        billedInvoiceQuery.setDocumentType( "InvoiceHeader" );
        billedInvoiceQuery.addQueryExpression(
                new QueryExpression( "InvoiceStatus",
                        (byte) 0,
                        new Value( InvoiceStatus.BILLED.toString() ) ) );
        billedInvoiceQuery.addQueryExpression(
                new QueryExpression( "Project",
                        (byte) 0,
                        document.getValue( "Project" ) ) );
        CollectionDocument invoices = application.performQuery( billedInvoiceQuery );
        // Invoices with an empty InvoiceTotal are skipped, not counted as zero.
        for ( int i = 0; i < invoices.getDocumentCount(); i++ ) {
            Document invoice = invoices.getDocument( i );
            if ( !invoice.getValue( "InvoiceTotal" ).isNull() ) {
                amountBilledTotal += invoice.doubleValue( "InvoiceTotal" );
            }
        }
        // This is a warning at level 1, and it is only raised when the validator found nothing.
        // Credits for a project with no billed invoices warn as soon as the total is positive.
        if ( amountBilledTotal < amountCreditTotal && documentValidity == null ) {

            documentValidity = new DocumentValidity( document, (byte) 1, null );
            documentValidity.invalidateField( "AmountTotal", (byte) 1,
                    "The amount of the credit exceeds the total amount of all billed invoices to its project" );

        }

        acceptChange( document );
        if ( documentValidity == null ) {
            documentValidity = document.getValidity();
        } else {
            documentValidity.add( document.getValidity() );
        }

        // The warning alone still makes valid return false.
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
