package de.norvovex.templates.application;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.util.DateTime;

import de.norvovex.project.Item;
import de.norvovex.project.LinkProjectDependant;

import java.awt.event.ActionEvent;

/**
 * This class calculates the amounts of a contract position from the
 * prices of its item
 *
 */
public class BackendListener_ContractPosition implements ExtendedActionListener {

    /**
     *
     * Calculates the amounts of the contract position from the
     * prices of its item
     */
    public void actionPerformed( ActionEvent e )
            throws Exception {
        Document document = (Document) e.getSource();
        Application application = document.getApplication();

        if ( e.getActionCommand().equals( "OnChange_Amount" )
                || e.getActionCommand().equals( "OnChange_Item" ) ) {

            if ( !document.getValue( "Item" ).isNull() ) {
                // Zero or negative amounts leave the computed amounts and description untouched.
                if ( document.doubleValue( "Amount" ) > 0 ) {
                    double amount = document.doubleValue( "Amount" );


                    DocumentLink itemLink = document.documentLinkValue( "Item" );
                    Document item = application.getDocument( itemLink );
                    // The current local time is only the fallback; a linked contract with a
                    // DateBegin decides which item price applies.
                    DateTime date = application.getLocalTime().now();
                    if ( document.getValue( "Contract" ).isNull() == false ) {
                        Document contract = document.followLink( "Contract", false );
                        if ( contract != null && contract.getValue( "DateBegin" ).isNull() == false ) {
                            date = contract.dateValue( "DateBegin" );
                        }
                    }

                    Item.ItemPriceUtil ipu = Item.getItemPrice( item, date );

                    // Both amounts scale the item's unit prices by the quantity, e.g. quantity 3
                    // at selling price 20.0 gives AmountExternal 60.0.
                    document.setValue( "AmountExternal", amount * ipu.getSellingPrice() );
                    document.setValue( "AmountInternal", amount * ipu.getPurchasePrice() );
                    document.setValue( "Description", item.stringValue( "Description" ) );
                }

            }
        } else if ( e.getActionCommand().equals( "ValidityChecking" ) ) {
            valid( document );
        } else if ( e.getActionCommand().equals( "AcceptChange" ) ) {
            acceptChange( document );
        } else if ( e.getActionCommand().equals( "AfterInsert" )
                || e.getActionCommand().equals( "AfterUpdate" )
                || e.getActionCommand().equals( "BeforeDelete" ) ) {
        } else {
            // Insert and update both recompute AmountExternal from SingleAmountNetto before the
            // rights are derived from the linked contract.
            if ( e.getActionCommand().equals( "BeforeUpdate" ) ) {
                updateAmountExternal( document );
                LinkProjectDependant projectDependantInfrastructure = new LinkProjectDependant( document, "Contract" );
                projectDependantInfrastructure.createRights( true );
            } else if ( e.getActionCommand().equals( "BeforeInsert" ) ) {
                updateAmountExternal( document );

                LinkProjectDependant projectDependantInfrastructure = new LinkProjectDependant( document, "Contract" );
                projectDependantInfrastructure.createRights( true );
            }
        }
    }

    protected boolean valid( Document invoiceLine ) {

        Application application = invoiceLine.getApplication();
        DocumentValidator documentValidator = new DocumentValidator();

        DocumentValidity documentValidity = documentValidator.validate( invoiceLine );

        acceptChange( invoiceLine );

        // Validator findings come first and the document's own validity is merged in, so neither
        // source is lost.
        if ( documentValidity == null ) {
            documentValidity = invoiceLine.getValidity();
        } else {
            documentValidity.add( invoiceLine.getValidity() );
        }
        Document original = null;

        // Any non-null validity, even one holding only warnings, makes this method return false.
        if ( documentValidity != null ) {
            invoiceLine.setValidity( documentValidity );

            return false;
        }

        return true;
    }

    /**
     * AmountExternal is only overwritten when SingleAmountNetto is set; Amount is read as a double
     * here, so a fractional quantity is kept.
     */
    public void updateAmountExternal( Document contract ) {
        if ( contract.hasValue( "SingleAmountNetto" ) ) {
            double amount = contract.doubleValue( "Amount" );
            double singlePrice = contract.doubleValue( "SingleAmountNetto" );
            contract.setValue( "AmountExternal", amount * singlePrice );
        }
    }

    /**
     * Always returns true without touching the document, because the validity it checks is always
     * null.
     */
    protected boolean acceptChange( Document invoiceLine ) {
        DocumentValidity documentValidity = null;
        if ( documentValidity != null ) {
            invoiceLine.setValidity( documentValidity );

            return false;
        }

        return true;
    }

}
