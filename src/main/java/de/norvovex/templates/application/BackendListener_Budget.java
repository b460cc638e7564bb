package de.norvovex.templates.application;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.DataNotFoundException;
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
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;

import de.norvovex.modules.multiCurrency2.MultiCurrencyUtils;
import de.norvovex.pmkernel.budget.BudgetUtils;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.project.Budget;
import de.norvovex.project.Item;
import de.norvovex.project.Job;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

/**
 * Plugin class: Actions related to budget operations.
 */
public class BackendListener_Budget implements ExtendedActionListener {

    /**
     * When performing actions on documents, the application will call this
     * method.
     * <p>
     * @param e  the action event.
     */
    @Override
    public void actionPerformed( ActionEvent e ) throws Exception {
        // extract necessary objects from the event
        Document document = (Document) e.getSource();
        Application application = document.getApplication();

        // also extract the Projectile component
        Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );

        // reference the project cache to use it make project computations faster
        ComputationCache recalculateCache = projectile.getComputationCache();

        //
        // Project on change // set startdate and enddate
        //
        if ( e.getActionCommand().equals( "OnChange_Project" ) ) {

            if ( document.getValue( "Project" ).documentLinkValue() != null ) {
                // proposition of the start or end date relative to the project
                try {
                    // If the project cannot be loaded, the dates are left unchanged.
                    Document project = application
                            .load( document.getValue( "Project" ).documentLinkValue() );
                    Value begin = project.getValue( "ProjectBeginDatePlanning" );
                    Value end = project.getValue( "ProjectEndDatePlanning" );

                    document.setValue( "DateBegin", begin );
                    document.setValue( "DateEnd", end );
                } catch (DataNotFoundException ex) {
                }

                // Rights are created here only for documents whose state is not 0; for a new
                // document they are created in BeforeInsert.
                if ( document.getState() != 0 ) // create all document rights by default : existing documents
                {
                    new Budget( document ).createRights( false );
                }
            }

        } //
        // Before validity checking
        //
        else if ( e.getActionCommand().equals( "ValidityChecking" ) ) {
            valid( document );
        } //
        // Accept change
        //
        else if ( e.getActionCommand().equals( "AcceptChange" ) ) {
            acceptChange( document );
        } //
        // Before inserting a new document
        //
        else if ( e.getActionCommand().equals( "BeforeInsert" ) ) {

            if ( document.getValue( "Project" ).documentLinkValue() != null ) // create all document rights by default : existing documents
            {
                new Budget( document ).createRights( false );
            }
            // check that the current modifier is entered in the home team
            BudgetUtils.checkModifier( projectile, document );

            // check confirmed item
            BudgetUtils.confirmProduct( document, false );

            // calculate price
            calculatePrice( document, null );

            // this is the unrounded difference between budgetExtern and budgetIntern
            document.setValue( "BudgetDifference",
                    document.doubleValue( "BudgetExtern" ) - document.doubleValue( "BudgetIntern" ) );

        } //
        // Before updating an existing document
        //
        else if ( e.getActionCommand().equals( "BeforeUpdate" ) ) {
            // check that the current modifier is entered in the home team
            BudgetUtils.checkModifier( projectile, document );

            // Load existing Budget document before any modifications
            Document oldBudget = new DocumentImpl( document, true, false );
            oldBudget.setNotifyOn( false );
            try {
                oldBudget.reload();
            } catch (DatastoreException ex) {
                application.log( ex );
                return;
            }

            // if the project was changed, assign access rights to users being on the new project, if necessary
            DocumentLink parent = document.documentLinkValue( "Project" );
            // The state before this save is read back from the datastore with notifications off,
            // so reloading it does not fire these listeners again; if it cannot be read, the
            // update handler stops here and skips the rights, price and difference steps.
            DocumentLink oldParent = oldBudget.documentLinkValue( "Project" );
            if ( parent != null || oldParent != null ) {
                // Reached only when at least one of the two links is set. If parent is null, the
                // first clause holds, so parent.equals is called only on a non-null parent. A
                // change from no project to a project, from a project to none, or between two
                // projects all enter the block.
                if ( ( parent == null && oldParent != null )
                        || !parent.equals( oldParent ) ) {
                    try {
                        if ( parent != null ) {
                            // Rights are created for the new project first; the old project value
                            // is then passed to putData. A failure in either step is logged and
                            // does not stop the update.
                            new Budget( document ).createRights( false );
                        }
                        if ( oldParent != null ) {
                            application.putData( document, oldBudget.getValue( "Project" ) );
                        }
                    } catch (Exception ex) {
                        application.log( ex );
                    }
                }
            }

            // check confirmed item
            BudgetUtils.confirmProduct( document, false );

            // calculate Price
            calculatePrice( document, oldBudget );

            // this is the unrounded difference between budgetExtern and budgetIntern
            document.setValue( "BudgetDifference",
                    document.doubleValue( "BudgetExtern" ) - document.doubleValue( "BudgetIntern" ) );

        } //
        // Before deleting an existing document
        //
        else if ( e.getActionCommand().equals( "BeforeDelete" ) ) {
            // A budget whose job already has tracked time must not be deleted; throwing here stops
            // the delete.
            if ( document.hasValue( "Job" ) && !document.getValue( "Job" ).isNull() ) {
                Document job = application.load( document.documentLinkValue( "Job" ) );
                if ( Job.hasTrackedTime( job ) ) {
                    throw new ApplicationException(
                            new LocalizedString( "Error", "There have already been job times entered for this job, it must not be deleted" ) );
                }
            }
        } //
        // After creating a new document successfully
        //
        else if ( e.getActionCommand().equals( "AfterInsert" ) ) {

            try {
                // After a successful insert, update or delete, project values are recalculated
                // through the shared computation cache. A datastore failure is logged, and the
                // change that was already saved stays in place.
                Budget budgetUtil = new Budget( document );
                budgetUtil.hasChanged( recalculateCache );
            } catch (DatastoreException ex) {
                application.log( ex );
            }

        } //
        // After updating an existing document successfully
        //
        else if ( e.getActionCommand().equals( "AfterUpdate" ) ) {

            try {
                Budget budgetUtil = new Budget( document );
                budgetUtil.hasChanged( recalculateCache );
            } catch (DatastoreException ex) {
                application.log( ex );
            }
        } //
        // After deleting an existing document successfully
        //
        else if ( e.getActionCommand().equals( "AfterDelete" ) ) {

            try {
                Budget budgetUtil = new Budget( document );
                budgetUtil.hasChanged( recalculateCache );
            } catch (DatastoreException ex) {
                application.log( ex );
            }
        } //
        // On changing an item of the item document link
        //		
        else if ( e.getActionCommand().equals( "OnChange_Item" ) || e.getActionCommand().equals( "OnChange_Amount" ) ) {
            // This branch needs an item and a positive amount. Without an item, a positive amount
            // only rescales BudgetExtern by the stored selling price, and no currency conversion
            // is applied.
            if ( !document.getValue( "Item" ).isNull() && document.doubleValue( "Amount" ) > 0 ) {

                // get amount and more amount
                double amount = document.doubleValue( "Amount" );
                double amount2 = 1;
                double amount3 = 1;
                if ( document.isVisible( document.getIndex( "Amount2" ), false, false )
                        && !document.getValue( "Amount2" ).isNull() ) {
                    amount2 = document.doubleValue( "Amount2" );
                }
                if ( document.isVisible( document.getIndex( "Amount3" ), false, false )
                        && !document.getValue( "Amount3" ).isNull() ) {
                    amount3 = document.doubleValue( "Amount3" );
                }

                // get linked item
                DocumentLink itemLink = document.documentLinkValue( "Item" );
                Document item = application.getDocument( itemLink );

                // The item price is looked up for the budget's start date, or for the current
                // local time when no start date is set.
                DateTime date = application.getLocalTime().now();
                if ( !document.getValue( "DateBegin" ).isNull() ) {
                    date = document.dateValue( "DateBegin" );
                }
                Item.ItemPriceUtil ipu = Item.getItemPrice( item, date );

                // if MultiCurrency2 module is active, get conversion rate of project to convert into the project currency
                // (= the one used for the budget positions
                boolean multiCurrency2 = application.hasModule( "MultiCurrency2" );
                double conversionRate = 1.0;
                if ( multiCurrency2 ) {
                    // get project
                    Document project = null;
                    try {
                        project = document.followLink( "Project", false );
                    } catch (Exception ex) {
                        application.log( ex );
                    }
                    if ( project != null ) {
                        conversionRate = MultiCurrencyUtils.getConversionRate( project, item, date, false );
                    }
                }

                // Each amount that is hidden or empty counts as 1. For example, Amount 3, with
                // Amount2 and Amount3 hidden, purchase price 40 and rate 1.0 gives BudgetIntern 3
                // * 1 * 1 * 40 * 1.0 = 120.
                document.setValue( "BudgetIntern", amount * amount2 * amount3 * ipu.getPurchasePrice() * conversionRate );
                document.setValue( "BudgetExtern", amount * amount2 * amount3 * ipu.getSellingPrice() * conversionRate );
                if ( multiCurrency2 ) {
                    // With MultiCurrency2 active, an empty SellingPrice is filled here, so the branch
                    // below that keeps or replaces a manual selling price is the one taken.
                    if ( !document.hasValue( "SellingPrice" ) || document.getValue( "SellingPrice" ).isNull() ) {
                        document.setValue( "SellingPrice", ipu.getSellingPrice() * conversionRate );
                    }
                }

                // calculate new value for budgetExtern: check selling price
                if ( !document.hasValue( "SellingPrice" ) || document.getValue( "SellingPrice" ).isNull() ) {
                    document.setValue( "BudgetExtern", amount * amount2 * amount3 * ipu.getSellingPrice() * conversionRate );
                } else {
                    // Selling price has been modified - if the item was changed, then the selling price associated with should apply

                    // Load existing Budget document before any modifications
                    Document oldBudget = new DocumentImpl( document, true, false );
                    // Notifications are off so that reloading the copy does not fire this listener
                    // on it. If it cannot be read, the handler returns before confirmItem and
                    // before the project recalculation below.
                    oldBudget.setNotifyOn( false );
                    try {
                        oldBudget.reload();
                    } catch (DatastoreException ex) {
                        application.log( ex );
                        return;
                    }

                    // Comparing the stored item with the current one tells whether only the amount
                    // changed or the item itself changed. With the same item, a selling price
                    // entered by hand is kept and the external budget follows it. With a new item,
                    // the item's own selling price replaces it.
                    if ( oldBudget.getValue( "Item" ).compareTo( (byte) 0, document.getValue( "Item" ) ) ) {
                        // manually set a selling price
                        document.setValue( "BudgetExtern", amount * amount2 * amount3 * document.doubleValue( "SellingPrice" ) );
                        document.setValue( "BudgetDifference", document.doubleValue( "BudgetExtern" ) - document.doubleValue( "BudgetIntern" ) );
                    } else {
                        // update budget and selling price with the converted item selling price
                        document.setValue( "BudgetExtern", amount * amount2 * amount3 * item.doubleValue( "SellingPrice" ) * conversionRate );
                        document.setValue( "SellingPrice", item.doubleValue( "SellingPrice" ) * conversionRate );
                    }
                }

                if ( e.getActionCommand().equals( "OnChange_Item" ) ) {
                    BudgetUtils.confirmItem( document );
                }
            } else if ( document.doubleValue( "Amount" ) > 0 ) {
                // keep the position, map the updated amount to the external budget

                // get amount and more amount
                double amount = document.doubleValue( "Amount" );
                double amount2 = 1;
                double amount3 = 1;
                if ( document.isVisible( document.getIndex( "Amount2" ), false, false )
                        && !document.getValue( "Amount2" ).isNull() ) {
                    amount2 = document.doubleValue( "Amount2" );
                }
                if ( document.isVisible( document.getIndex( "Amount3" ), false, false )
                        && !document.getValue( "Amount3" ).isNull() ) {
                    amount3 = document.doubleValue( "Amount3" );
                }

                if ( document.hasValue( "SellingPrice" ) && !document.getValue( "SellingPrice" ).isNull() ) {
                    document.setValue( "BudgetExtern", amount * amount2 * amount3 * document.doubleValue( "SellingPrice" ) );
                }
            }

            // Project values have to change after updating or deleting a budget
            if ( document.getState() != 0 ) {
                try {
                    Budget budgetUtil = new Budget( document );
                    budgetUtil.hasChanged( recalculateCache );
                } catch (DatastoreException ex) {
                    application.log( ex );
                }
            }
        } //
        // When the selected module head is changed (and then also budget intern)
        //
        else if ( e.getActionCommand().equals( "OnChange_ModuleHead" )
                || e.getActionCommand().equals( "OnChange_AmountModuleHead" ) ) {
            // Without a module head the current budgets are left as they are.
            if ( !document.hasValue( "ModuleHead" ) || document.getValue( "ModuleHead" ).isNull() ) {
                return;
            }
            try {
                Document moduleHead = document.followLink( "ModuleHead", false );
                if ( moduleHead != null ) {
                    // get amount and more amount
                    double amount = document.doubleValue( "Amount" );
                    double amount2 = 1;
                    double amount3 = 1;
                    if ( document.isVisible( document.getIndex( "Amount2" ), false, false )
                            && !document.getValue( "Amount2" ).isNull() ) {
                        amount2 = document.doubleValue( "Amount2" );
                    }
                    if ( document.isVisible( document.getIndex( "Amount3" ), false, false )
                            && !document.getValue( "Amount3" ).isNull() ) {
                        amount3 = document.doubleValue( "Amount3" );
                    }

                    // If the module head has no ModulePrice, both budgets are set to 0 rather than
                    // left unchanged.
                    double totalPrice = 0.0;
                    if ( moduleHead.hasValue( "ModulePrice" ) ) {
                        totalPrice = moduleHead.doubleValue( "ModulePrice" ) * amount * amount2 * amount3;
                    }
                    // Both budgets get the same module total, so their difference is 0.
                    document.setValue( "BudgetExtern", totalPrice );
                    document.setValue( "BudgetIntern", totalPrice );

                    // A cost that is already set is not overwritten by the module head's cost.
                    if ( document.getValue( "Cost" ).isNull() ) {
                        document.setValue( "Cost", moduleHead.getValue( "Cost" ) );
                    }
                }
            } catch (Exception ex) {
                application.log( ex );
            }
        } //
        // When the order position or order is changed
        //
        else if ( e.getActionCommand().equals( "OnChange_NumberOrder" )
                || e.getActionCommand().equals( "OnChange_OrderPosition" ) ) {
            BudgetUtils.recalculateBudget( document );

            // Project values have to change after updating or deleting a budget
            if ( document.getState() != 0 ) {
                try {
                    Budget budgetUtil = new Budget( document );
                    budgetUtil.hasChanged( recalculateCache );
                } catch (DatastoreException ex) {
                    application.log( ex );
                }
            }
        } //
        // On changing the product document link
        //
        else if ( e.getActionCommand().equals( "OnChange_Product" ) ) {

            BudgetUtils.confirmProduct( document, true );

        } //
        // On changing the amount (already handled together with the item above)
        //
        else if ( e.getActionCommand().equals( "OnChange_Amount" ) ) {

            // This branch is never reached, because OnChange_Amount is already matched by the item
            // branch above.
            BudgetUtils.confirmProduct( document, false );

        } //
        // On changing the selling price
        //		
        else if ( e.getActionCommand().equals( "OnChange_SellingPrice" ) ) {
            if ( !document.getValue( "SellingPrice" ).isNull() ) {

                // get amount and more amount
                double amount = document.doubleValue( "Amount" );
                double amount2 = 1;
                double amount3 = 1;
                if ( document.isVisible( document.getIndex( "Amount2" ), false, false )
                        && !document.getValue( "Amount2" ).isNull() ) {
                    amount2 = document.doubleValue( "Amount2" );
                }
                if ( document.isVisible( document.getIndex( "Amount3" ), false, false )
                        && !document.getValue( "Amount3" ).isNull() ) {
                    amount3 = document.doubleValue( "Amount3" );
                }

                document.setValue( "BudgetExtern", amount * amount2 * amount3 * document.doubleValue( "SellingPrice" ) );
                document.setValue( "BudgetDifference", document.doubleValue( "BudgetExtern" ) - document.doubleValue( "BudgetIntern" ) );
            }
        } //
        // User wants to recalculate the difference between BudgetExtern and BudgetIntern
        //		
        else if ( e.getActionCommand().equals( "calculateBudgetDifference" ) ) {
            // Empty budget fields count as 0, so the difference is never computed from a null
            // value.
            double budgetIntern = 0.0;
            double budgetExtern = 0.0;

            if ( document.hasValue( "BudgetIntern" ) && !document.getValue( "BudgetIntern" ).isNull() ) {
                budgetIntern = document.doubleValue( "BudgetIntern" );
            }
            if ( document.hasValue( "BudgetExtern" ) && !document.getValue( "BudgetExtern" ).isNull() ) {
                budgetExtern = document.doubleValue( "BudgetExtern" );
            }
            document.setValue( "BudgetDifference", budgetExtern - budgetIntern );
        }
    }

    /**
     * Perform consistency checks on the document.
     */
    protected boolean valid( Document document ) {
        Application application = document.getApplication();

        DocumentValidator validator = new DocumentValidator();
        DocumentValidity validity = validator.validate( document );

        // The result of acceptChange is not used here. Its own validity, if any, reaches the
        // document and is then merged below through getValidity.
        acceptChange( document );

        if ( validity == null ) {
            validity = document.getValidity();
        } else {
            validity.add( document.getValidity() );
        }

        // A validity object always exists from here on. The method therefore always sets it on the
        // document and returns false, even when no check has failed.
        if ( validity == null ) {
            validity = new DocumentValidity( document, (byte) 0, "" );
        }

        // ------------------------------------------------------------------------------------
        // check, that the fields "Item" and "Amount" are both set or both not set
        // ------------------------------------------------------------------------------------
        if ( document.hasValue( "Amount" ) && document.hasValue( "Item" ) && !document.hasValue( "SellingPrice" ) ) {
            // XOR is true when exactly one of the two fields is empty. The check runs only when
            // the document has no SellingPrice field.
            if ( document.getValue( "Amount" ).isNull() ^ document.getValue( "Item" ).isNull() ) {
                validity.invalidateField( "Amount",
                        (byte) 2, "Amount and Item have to be both set or both unset" );
            }
        }

        // ------------------------------------------------------------------------------------
        // check, that the fields "NumberOrder" and "OrderPosition" are both set or both not set
        // ------------------------------------------------------------------------------------
        if ( document.hasValue( "NumberOrder" ) && document.hasValue( "OrderPosition" ) ) {
            if ( document.getValue( "NumberOrder" ).isNull() ^ document.getValue( "OrderPosition" ).isNull() ) {
                // The error is shown on the Number field, not on NumberOrder or OrderPosition.
                validity.invalidateField( "Number",
                        (byte) 2, "Both number and order position have to be set or none of them" );
            }
        }

        // ------------------------------------------------------------------------------------
        // The "Begin" must be not be after "End"
        // ------------------------------------------------------------------------------------
        if ( !document.getValue( "DateBegin" ).isNull() && !document.getValue( "DateEnd" ).isNull() ) {
            if ( document.dateTimeValue( "DateBegin" ).compare( document.dateTimeValue( "DateEnd" ) ) > 0 ) {
                validity.invalidateField( "DateBegin", (byte) 2, "Begin and End in wrong order" );
            }
        }

        // ------------------------------------------------------------------------------------
        // Check that the number is unique
        // ------------------------------------------------------------------------------------
        if ( document.hasValue( "Number" ) && !document.getValue( "Number" ).isNull() ) {
            Query query = new Query();
            // Access control is off, so budgets the user cannot see also count as duplicates.
            query.setAccessControl( false );
            query.setDocumentType( "Budget" );
            query.addQueryExpression(
                    new QueryExpression( "Number", (byte) 0, document.getValue( "Number" ) ) );
            // The second expression leaves out this budget itself, so that a budget being saved
            // again does not collide with its own number.
            query.addQueryExpression(
                    new QueryExpression( "Budget", (byte) 1, document.getValue( "Budget" ) ) );
            if ( application.getDefaultDatastore().hasResult( query ) ) {
                if ( validity == null ) {
                    validity = new DocumentValidity( document, (byte) 0, null );
                }
                validity.invalidateField( "Number", (byte) 2,
                        application.getCaption( "Validity", "The number chosen for this budget is already being used by another budget" ) );
            }
        }

        // ------------------------------------------------------------------------------------
        // automatic extension and item
        // ------------------------------------------------------------------------------------
        if ( document.hasValue( "Project" ) && !document.getValue( "Project" ).isNull() 
                && document.hasValue( "Item" ) && !document.getValue( "Item" ).isNull() ) {
            try {
                // When both links are set, the item's AutomaticExtension has to match that of
                // every other budget on the same project.
                Document project = document.followLink( "Project", false );
                Document item = document.followLink( "Item", false );
                
                if ( project.hasValue( "AutomaticExtension" )
                        && item.hasValue( "AutomaticExtension" ) && !item.getValue( "AutomaticExtension" ).isNull() ) {
                    
                    // ------------------------------------------------------------------------------------
                    // project of this budget
                    // check if this project has already another budget with an item not fitting to me
                    // ------------------------------------------------------------------------------------
                    Query query = new Query();
                    query.setAccessControl( false );
                    query.setDocumentType( "Budget" );

                    // add query expression
                    query.addQueryExpression(
                            new QueryExpression( "Project", (byte) 0, document.getValue( "Project" ) ) );

                    // perform query
                    CollectionDocument budgets = application.perform( query );
                    boolean equal = true;
                    for ( Document budget : budgets ) {
                        // The current budget is skipped by its Budget value. Other budgets without
                        // an item, or whose item lacks the field, do not count against the match.
                        if ( budget.getValue( "Budget" ).equals( document.getValue( "Budget" ) ) ) {
                            // cant compare myself to myself
                            continue;
                        }
                        
                        Document budgetItem = budget.followLink( "Item", false );
                        
                        // get AutomaticExtension
                        if ( budgetItem != null && budgetItem.hasValue( "AutomaticExtension" ) ) {
                            if ( !item.getValue( "AutomaticExtension" ).equals( budgetItem.getValue( "AutomaticExtension" ) ) ) {
                                equal = false;
                                break;
                            }
                        }
                    }
                    
                    // if falsen invalidate document
                    if ( !equal ) {
                        if ( validity == null ) {
                            validity = new DocumentValidity( document, (byte) 2, null );
                        } else {
                            validity.add( document.getValidity() );
                        }
                        validity.invalidateField( "AutomaticExtension",
                                (byte) 2, "budget item values are inconsistent" );
                    } else {
                        // if everything works fine, insert AutomaticExtension in running project
                        if ( project.getValue( "AutomaticExtension" ).isNull() 
                                || !project.getValue( "AutomaticExtension" ).equals( item.getValue( "AutomaticExtension" ) ) ) {
                            project.setValue( "AutomaticExtension", item.getValue( "AutomaticExtension" ) );
                            project.save( true );
                        }
                    }
                }
            } catch (DataNotFoundException ex) {
                application.log( ex );
            } catch (AccessException ex) {
                application.log( ex );
            } catch (DatastoreException ex) {
                application.log( ex );
            } catch (ApplicationException ex) {
                application.log( ex );
            }
        }

        // ------------------------------------------------------------------------------------
        // set the validity
        // ------------------------------------------------------------------------------------
        if ( validity != null ) {
            document.setValidity( validity );
            return false;
        } else {
            return true;
        }
    }

    /**
     * Hook for checks when accepting changes; currently always accepts.
     */
    protected boolean acceptChange( Document document ) {

        DocumentValidity validity = null;

        // validity is always null here, so this method always returns true and sets nothing.
        if ( validity != null ) {
            document.setValidity( validity );
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * Calculates the internal budget from number of hours and hourly rate when both are set
     *
     * @param document          target document
     * @param oldBudget         Reference to the Budget already stored in the backend
     */
    protected void calculatePrice(Document document, Document oldBudget) {
        if(document.hasValue("NumberHours") && document.hasValue("HourlyRate")) {
            boolean calculate = false;
            // if no old document is given, calculate price
            if (oldBudget == null) {
                calculate = true;
                // to calculate the price, external budget must equal old external budget
            } else if (document.doubleValue("BudgetExtern") == oldBudget.doubleValue("BudgetExtern")) {
                calculate = true;
            }
            
            if (calculate && !document.getValue("NumberHours").isNull() && !document.getValue("HourlyRate").isNull()) {
                // For example, 12 hours at an hourly rate of 80 gives BudgetIntern 960.
                double price = document.doubleValue("NumberHours") * document.doubleValue("HourlyRate");
                document.setValue("BudgetIntern", price);
            }
        }
    }
}
