package de.norvovex.views;

import com.infodesire.v20.BSM;
import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.action.listener.DefaultViewActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.application.Fullname;
import com.infodesire.v20.application.WebBasedApplication;
import com.infodesire.v20.archive.ArchiveManagerContainer;
import com.infodesire.v20.background.task.PresentResultAction;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.link.Links;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.flyer2.LockException;
import com.infodesire.v20.gui.SimpleInputDialog;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.editlist.EditListView;
import com.infodesire.v20.gui.view.ParentComponent;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.locale.Phrase;
import com.infodesire.v20.openoffice.OOFilters;
import com.infodesire.v20.openoffice.gui.TemplateDesigning;
import com.infodesire.v20.openoffice.gui.TemplateSelectedCallback;
import com.infodesire.v20.openoffice.pool.OOConnectionPool;
import com.infodesire.v20.openoffice.templating.TemplateProcessor;
import com.infodesire.v20.queue.Execution;
import com.infodesire.v20.queue.QueueUtils;
import com.infodesire.v20.queue.SimplePresentResultAction;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DownloadableFileset;
import com.infodesire.v20.util.FileUtils;
import com.infodesire.v20.util.FilesetView;
import com.infodesire.v20.util.StringList;
import com.infodesire.v20.util.StringUtils;
import com.infodesire.v20.util.TemplateReplacer;
import com.infodesire.v20.util.file.EasyFile;

import de.norvovex.calendar.Calendar;
import de.norvovex.modules.receiptOfGoods.ReceiptOfGoodsModule;
import de.norvovex.modules.warehouseManagement.WarehouseManagementModule;
import de.norvovex.modules.warehouseManagement.WarehouseManagementUtils;
import de.norvovex.modules.warehouseManagement.createChangeInStock.CreateChangeInStockView;
import de.norvovex.pmkernel.InvoiceStatus;
import de.norvovex.pmkernel.OrderStatus;
import de.norvovex.pmkernel.ReceiptOfGoodsStatus;
import de.norvovex.pmkernel.util.AllIncludeablesDialog;
import de.norvovex.pmkernel.util.BillingUtils;
import de.norvovex.pmkernel2.constants.ForeignInvoiceStatus;
import de.norvovex.project.Customer;
import de.norvovex.project.InvoiceHeader;
import de.norvovex.project.Job;
import de.norvovex.project.OrderHeader;
import de.norvovex.project.Project;
import de.norvovex.project.printing.PrintOutUtils;
import de.norvovex.project.printing.PrintTask;
import de.norvovex.project.printing.PrintingContext;
import de.norvovex.project.printing.PrintingSettings;
import de.norvovex.projectile.ConfigDocument;
import de.norvovex.projectile.CostManager;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Toolbar and dialog actions for an order header view. Each public method takes the (ActionEvent,
 * View) pair the action framework dispatches to. Status-changing actions go through setState,
 * which saves the order and refreshes the rights of its lines.
 */
public class FrontendListener_OrderHeader extends DefaultViewActionListener {
    
    /**
     * This text is added immediately after creating a new change in stock view
     * It identifies the execution of the original action
     **/
    public static final String INCLUDE = "includeAfterCISCreation";
    /**
     * Callback name, passed to CreateChangeInStockView, for the variant that also creates a
     * foreign invoice once the order has been included.
     */
    public static final String INCLUDE_GENERATE_FI = "includeAndGenerateFIAfterCISCreation";
    /**
     * Callback name, passed to CreateChangeInStockView, for cancelling an order after the change
     * in stock view.
     */
    public static final String CANCEL = "cancelAfterCISCreation";
    
    
    /**
     * Adds a trade discount position and leaves the tax untouched. The order must be saved first.
     * addPosition rejects orders that are not OPEN.
     */
    public void addTradeDiscountPosition( ActionEvent e, View view ) {
        if( checkSaved( view ) ) {
            addPosition( true, view );
        }
    }
    
    
    
    /**
     * Applies the trade discount to every position of an unsaved-free, OPEN order. Included or
     * cancelled orders only get a warning.
     */
    public void addTradeDiscountToAllPositions( ActionEvent e, View view ) {
        if( checkSaved( view ) ) {
            Application app = view.getApplication();
            Document orderHeader = view.getDocument();
            // This assumes OrderStatus is never null here, unlike includeOrder, which defaults a
            // null status to OPEN.
            String status = orderHeader.getValue( "OrderStatus" ).stringValue();
            if( !status.equals( OrderStatus.OPEN.toString() ) ) {
                String txt = app.getCaption( "Warning", "Included or cancelled orders may not be modified" );
                view.showDialog( new ViewDialog( (byte) 1, txt, null ) );
            }
            else {
                InvoiceHeader.addTradeDiscoutToAllPositions( orderHeader );
            }
        }
    }
    
    
    
    /**
     * Creates a trade discount position. With taxUntouched the simple variant is used. Otherwise
     * the sign of the TradeDiscount field decides between discount and surcharge.
     */
    private void addPosition( boolean taxUntouched, View view ) {
        Application app = view.getApplication();
        Document orderHeader = view.getDocument();
        String status = orderHeader.getValue( "OrderStatus" ).stringValue();
        if( !status.equals( OrderStatus.OPEN.toString() ) ) {
            String txt = app.getCaption( "Warning", "Included or cancelled orders may not be modified" );
            view.showDialog( new ViewDialog( (byte) 1, txt, null ) );
            return;
        }
        
        if( taxUntouched ) {
            InvoiceHeader.createTradeDiscountPosition( orderHeader, true );
        }
        else {
            String feldRP = "TradeDiscount";
            if( orderHeader.hasValue( feldRP ) ) {
                boolean discount = true;
                double discountValue = orderHeader.doubleValue( feldRP );
                // A zero discount creates no position at all.
                if( discountValue != 0.0 ) {
                    // A positive value is passed as discount=false, so it becomes a surcharge. A
                    // negative value stays a discount. For example, -5 gives a discount and 5
                    // gives a surcharge.
                    if( discountValue > 0.0 ) {
                        discount = false;
                    }
                    InvoiceHeader.createTradeDiscountPosition( orderHeader, discount, true, feldRP );
                }
            }
        }
    }
    
    
    
    /**
     * Contacts are loaded after creation so that the contact selection is filled before the first
     * display.
     */
    public void afterViewCreation( ActionEvent e, View view ) throws Exception {
        Customer.loadContacts( view );
        view.redisplay();
    }
    
    
    
    /**
     * Callback for any action
     */
    public void afterToolbarAction( ActionEvent e, View view ) throws Exception {
        // Contacts are reloaded after every toolbar action, because the action may have changed
        // the supplier.
        Customer.loadContacts( view );
        view.redisplay();
    }
    
    
    
    /**
     * The plain include action. INCLUDE as the callback means no foreign invoice is created
     * afterwards.
     */
    public void includeOrder( ActionEvent e, View view ) throws Exception {
        includeOrder( e, view, INCLUDE );
    }
    
    
    
    /**
     * Includes the order. The callback names the follow-up action, either INCLUDE or
     * INCLUDE_GENERATE_FI. Only OPEN orders (or orders with a null status) can be included.
     * Included and cancelled orders only get an error dialog.
     */
    public void includeOrder( ActionEvent e, View view, String callback ) throws Exception {
        if( !checkSaved( view ) ) {
            return;
        }
        Document orderHeader = view.getDocument();
        Application app = view.getApplication();
        
        // get order status
        String status = OrderStatus.OPEN.toString();
        // A null OrderStatus is treated as OPEN.
        if( !orderHeader.getValue( "OrderStatus" ).isNull() ) {
            status = orderHeader.stringValue( "OrderStatus" );
        }
        
        if( status.equals( OrderStatus.INCLUDED.toString() ) ) {
            view.showDialog( new ViewDialog( (byte) 2, app.getCaption( "Error", "Order has already been included" ), null ) );
        }
        else if( status.equals( OrderStatus.CANCELLED.toString() ) ) {
            view.showDialog( new ViewDialog( (byte) 2, app.getCaption( "Error", "Order has already been cancelled" ), null ) );
        }
        // check if warehouse management module has been set but not the receipt of goods module
        else if( app.hasModule( WarehouseManagementModule.MODULE_NAME ) && !app.hasModule( ReceiptOfGoodsModule.MODULE_NAME ) ) {
            // open the change in stock view if the warehouse management module has been set
            new CreateChangeInStockView( app, orderHeader, callback, true ).show();
        }
        else {
            // check if there are order lines
            ValueList orderLines = orderHeader.collectionValue( "OrderLines" );
            // An order without lines is never set to INCLUDED.
            if( orderLines.size() < 1 ) {
                LocalizedString locMessage = new LocalizedString( "Error", "Orders without lines cannot be included" );
                String txt = locMessage.toString( app.getLanguage() );
                view.showDialog( new ViewDialog( (byte) 2, txt, null ) );
            }
            else {
                // setState saves the order before the foreign invoice is created. This matters
                // because createForeignInvoice checks for the INCLUDED status.
                setState( view, OrderStatus.INCLUDED.toString() );
                
                // callback create a foreign invoice
                if( callback.equals( INCLUDE_GENERATE_FI ) ) {
                    createForeignInvoice( app, orderHeader );
                }
            }
        }
    }



    /**
     * Runs after the change in stock view has been handled. The order becomes INCLUDED only when
     * no affected positions remain, so the order stays OPEN while stock changes are still pending.
     */
    public void includeAfterCISCreation( ActionEvent e, View view ) throws Exception {
        if( !checkSaved( view ) ) {
            return;
        }
        Document orderHeader = view.getDocument();

        // The second argument true selects the positions relevant for inclusion.
        // cancelAfterCISCreation passes false.
        if( WarehouseManagementUtils.getAffectedPositions( orderHeader, true ).size() <= 0 )
            setState( view, OrderStatus.INCLUDED.toString() );
    }



    /**
     * Same as includeAfterCISCreation, but after a successful include it also creates the foreign
     * invoice.
     */
    public void includeAndGenerateFIAfterCISCreation( ActionEvent e, View view ) throws Exception {
        if( !checkSaved( view ) ) {
            return;
        }
        Document orderHeader = view.getDocument();

        // If positions remain, neither the status nor the invoice is changed.
        if( WarehouseManagementUtils.getAffectedPositions( orderHeader, true ).size() <= 0 ) {
            Application app = view.getApplication();

            setState( view, OrderStatus.INCLUDED.toString() );

            createForeignInvoice( app, orderHeader );
        }
    }



    /**
     * Runs after the change in stock view for a cancellation. The order is cancelled only if no
     * affected positions remain.
     */
    public void cancelAfterCISCreation( ActionEvent e, View view ) throws Exception {
        if( !checkSaved( view ) ) {
            return;
        }
        Document orderHeader = view.getDocument();

        if( WarehouseManagementUtils.getAffectedPositions( orderHeader, false ).size() <= 0 )
            setState( view, OrderStatus.CANCELLED.toString() );
    }

    
    
    /**
     * Cancels an order. Only INCLUDED orders can be cancelled, so OPEN (or null) and CANCELLED
     * orders are rejected with an error.
     */
    public void cancelOrder( ActionEvent e, View view ) throws Exception {
        if( !checkSaved( view ) ) {
            return;
        }
        Document orderHeader = view.getDocument();
        Application app = view.getApplication();

        // get order status
        String status = OrderStatus.OPEN.toString();
        if( !orderHeader.getValue( "OrderStatus" ).isNull() ) {
            status = orderHeader.stringValue( "OrderStatus" );
        }
        
        // An open order must be included before it can be cancelled.
        if( status.equals( OrderStatus.OPEN.toString() ) ) {
            view.showDialog( new ViewDialog( (byte) 2, app.getCaption( "Error", "Order has not yet been included" ), null ) );
        }
        else if( status.equals( OrderStatus.CANCELLED.toString() ) ) {
            view.showDialog( new ViewDialog( (byte) 2, app.getCaption( "Error", "Order has already been cancelled" ), null ) );
        }
        // check if warehouse management module has been set but not the receipt of goods module
        else if( app.hasModule( WarehouseManagementModule.MODULE_NAME ) && !app.hasModule( ReceiptOfGoodsModule.MODULE_NAME ) ) {
            // open the change in stock view if the warehouse management module has been set
            new CreateChangeInStockView( app, orderHeader, CANCEL, false ).show();
        }
        else {
            // Without the warehouse management module, or when the receipt of goods module is also
            // present, the order is cancelled directly with no stock handling.
            setState( view, OrderStatus.CANCELLED.toString() );
        }
    }
    
    
    
    /*
     * Sets the order status, saves the order and refreshes the rights of its lines
     */
    private void setState( View view, String newStatus ) {
        // The view must not be null: view.getApplication is called before the null check further
        // down, so that check never protects anything.
        Application app = view.getApplication();
        Document doc = view.getDocument();

        // set the status
        doc.setValue( "OrderStatus", newStatus );
        
        // save the document
        try {
            // The order is saved before the rights are refreshed, because the rights depend on the
            // stored status.
            doc.save( true, false );
            doc.rightsChanged();
            
            boolean error = false;
            // Any mismatch in the view's structure, such as a missing OrderLines component, a
            // non-list subview or an empty list, only sets error and skips the refresh of the line
            // rights. The order itself is already saved at that point.
            if( view != null ) {
                ViewComponent viewComp = view.get( "OrderLines" );
                if( viewComp == null )
                    error = true;
                else if( viewComp instanceof ParentComponent ) {
                    View sub = ((ParentComponent)viewComp).getSubView();
                    if( !(sub instanceof EditListView) )
                        error = true;
                    else {
                        EditListView listView = (EditListView)sub;
                        if( listView.size() < 1 ) {
                            error = true;
                        }
                        if( !error ) {
                            // refresh the rights of the order lines
                            for( int pos=0; pos<listView.size(); pos++ ) {
                                // A failure on one line is logged, and the loop continues with the
                                // remaining lines.
                                try {
                                    Document posDoc = ((EditListView)sub).getDocument( pos );
                                    posDoc.rightsChanged();
                                }
                                catch( DatastoreException ex ) {
                                    app.log( ex );
                                }
                                catch( AccessException ex ) {
                                    app.log( ex );
                                }
                            }
                        }
                    }
                }
            }
        }
        catch( DatastoreException ex ) {
            app.log( ex );
        }
        catch( ApplicationException ex ) {
            app.log( ex );
        }
        
        // The view is redisplayed even when saving failed, so the status shown may not be the
        // stored one.
        view.redisplay();
    }
    


    /*
     * Creates the corresponding foreign invoice
     * Includes the order first if it has not been included yet
     */
    public void createForeignInvoice( ActionEvent e, View view ) throws Exception {
        // Creates a foreign invoice from this order. An INCLUDED order is used as it is. Any other
        // status first runs the include flow with INCLUDE_GENERATE_FI, which may go through the
        // change in stock view.
        Application app = view.getApplication();
        Document orderHeader = view.getDocument();

        if( !checkSaved( view ) ) {
            return;
        }
        
        // check if order has lines
        ValueList orderLines = orderHeader.collectionValue( "OrderLines" );
        if( orderLines.size() < 1 ) {
            view.showDialog( new ViewDialog( (byte) 1, app.getCaption( "Error", "Orders without any positions cannot be turned into foreing invoices." ), null ) );
            return;
        }
        
        // Unlike the include path, a null OrderStatus is not defaulted here.
        if( orderHeader.stringValue( "OrderStatus" ).equals( OrderStatus.INCLUDED.toString() ) ) {
            createForeignInvoice( app, orderHeader );
        }
        else {
            // For cancelled orders, includeOrder shows an error, so no invoice is created.
            includeOrder( e, view, INCLUDE_GENERATE_FI );
        }
    }



    /**
     * Clears the link to the original order and saves. There is no status check and no checkSaved,
     * so other unsaved changes are saved along with it.
     */
    public void removeLinkToOriginalOrder( ActionEvent e, View view ) throws Exception {
        Document doc = view.getDocument();

        // (byte) 8 is passed as the type code of the new Value. No other data is set on it.
        doc.setValue( "OriginalOrder", new Value( (byte) 8 ) );
        
        doc.save( true, false );
    }
    
    
    
    /**
     * Asks for confirmation before deleting. Only OPEN (or null) and CANCELLED orders may be
     * deleted. The Yes button triggers the DeleteOrderYes action.
     */
    public void deleteOrder( ActionEvent e, View view ) throws Exception {
        Document document = view.getDocument();
        Application application = view.getApplication();

        if( !checkSaved( view ) ) {
            return;
        }
        
        String status = OrderStatus.OPEN.toString();
        if( !document.getValue( "OrderStatus" ).isNull() ) {
            status = document.stringValue( "OrderStatus" );
        }

        if( status.equals( OrderStatus.CANCELLED.toString() ) || status.equals( OrderStatus.OPEN.toString() ) ) {
            // check user confirmation using a dialog
            view.showDialog( new ViewDialog( 
                (byte) 4, application.getCaption( "Really delete the order" ), null, 
                new String[]{ "actionEvent:DeleteOrderYes", "" }, ViewDialog.yesNoCaptions( application ) ) );
        }
        else {
            String txt = application.getCaption( "Warning", "Only cancelled orders may be deleted" );
            view.showDialog( new ViewDialog( (byte) 1, txt, null ) );
        }
    }



    /**
     * Carries out the confirmed delete.
     */
    public void deleteOrderYes( ActionEvent e, View view ) throws Exception {
        Document document = view.getDocument();
        Application application = view.getApplication();

        try {
            // reset the order status to open
            document.setValue( "OrderStatus", new Value( OrderStatus.OPEN.toString() ) );
            document.save( true );
            document.rightsChanged();

            // reset view
            document.setUnchanged();
            // The view is marked unchanged and unsaved-data warnings are turned off, so closing it
            // raises no prompt.
            view.setWarnUnsavedData( false );
            
            // delete document using default archive manager
            document.delete( true, true, ArchiveManagerContainer.DEFAULT );
            
            // Closing is skipped when the delete throws, because the exception jumps straight to
            // the handler.
            application.close( view );
        }
        catch (DatastoreException ex) {
            application.handleException( ex );
        }
        catch (AccessException ex) {
            application.handleException( ex );
        }
    }



    /**
     * Creates a new order from a CANCELLED order. Header fields and lines are copied, the new
     * order links back through OriginalOrder, and it is then opened with status OPEN. Other
     * statuses do nothing.
     */
    public void newFromCancelledOrder( ActionEvent e, View view ) throws Exception {
        Application app = view.getApplication();
        Document orderHeader = view.getDocument();
        // The customization is read before checkSaved, so it is fetched even when the action
        // aborts.
        Projectile prj = (Projectile)app.getComponentOfType( Projectile.class );
        Document projectileDoc = prj.getCustomization( "Projectile" );

        if( !checkSaved( view ) ) {
            return;
        }

        // get order status
        String status = OrderStatus.OPEN.toString();
        if( !orderHeader.getValue( "OrderStatus" ).isNull() ) {
            status = orderHeader.stringValue( "OrderStatus" );
        }

        if( status.equals( OrderStatus.CANCELLED.toString() ) ) {
            // check if order has lines
            ValueList orderLines = orderHeader.collectionValue( "OrderLines" );
            // The error text refers to foreign invoices, even though this action creates an order.
            if( orderLines.size() < 1 ) {
                view.showDialog( new ViewDialog( (byte) 1, app.getCaption( "Error", "Orders without any positions cannot be turned into foreing invoices." ), null ) );
                return;
            }

            // create a new order corresponding to the cancelled order
            Document newOrder = app.createDocument( "OrderHeader" );
            try {
                // copy order header values
                newOrder.setValue( "Description", orderHeader.getValue( "Description" ) );
                newOrder.setValue( "Supplier", orderHeader.getValue( "Supplier" ) );
                newOrder.setValue( "DateBegin", orderHeader.getValue( "DateBegin" ) );
                newOrder.setValue( "DateEnd", orderHeader.getValue( "DateEnd" ) );
                newOrder.setValue( "OrderAmount", orderHeader.getValue( "OrderAmount" ) );
                newOrder.setValue( "OrderTotal", orderHeader.getValue( "OrderTotal" ) );
                newOrder.setValue( "OriginalOrder", new Value( new DocumentLink( orderHeader ) ) );
                newOrder.setValue( "Employee", orderHeader.getValue( "Employee" ) );
                newOrder.setValue( "OrderDate", orderHeader.getValue( "OrderDate" ) );
                newOrder.setValue( "Note", orderHeader.getValue( "Note" ) );
                
                // The project is copied only when the customization flag
                // PresetProjectInNewFromCancelledOrder is present and true.
                if( orderHeader.hasValue( "Project" ) && projectileDoc.hasValue( "PresetProjectInNewFromCancelledOrder" ) &&
                    projectileDoc.booleanValue( "PresetProjectInNewFromCancelledOrder" ) ) {
                    newOrder.setValue( "Project", orderHeader.getValue( "Project" ) );
                }
                
                // If saving fails, execution continues: the lines are still created and linked to
                // the unsaved order. A DataNotFoundException is swallowed silently.
                newOrder.save( true );
            }
            catch( DataNotFoundException ex ) {
            }
            catch (DatastoreException ex) {
                app.handleException( ex );
            }

            // copy order lines
            for( int i=0; i<orderLines.size(); i++ ) {
                // A line document is created for every entry, but it is only filled and saved when
                // the old line can be loaded.
                Document newLines = app.createDocument( "OrderLine" );
                
                Value oldLineKey = new Value( orderLines.get( i ).documentLinkValue() );
                DocumentLink link = oldLineKey.documentLinkValue();
                
                Document oldLine = null;
                try {
                    oldLine = app.getDocument(link);
                }
                catch (DatastoreException ex) {
                    app.handleException( ex );
                }
                catch (AccessException ex) {
                    app.handleException( ex );
                }
                
                // The new order is reloaded for every line, so that each link points to the header
                // as it is currently stored.
                if( oldLine != null ) {
                    // reload document after linking
                    newOrder.reload();
                    
                    newLines.setValue( "Order", new Value( new DocumentLink( newOrder ) ) );
                    newLines.setValue( "Description", new Value( oldLine.getValue( "Description" ) ) );
                    newLines.setValue( "Project", new Value( oldLine.getValue( "Project" ) ) );
                    // Optional fields are copied only when the target type has them. NumberItemDbl
                    // and Item are additionally skipped when the source value is null.
                    if( newLines.hasValue( "NumberItemDbl" ) && !oldLine.getValue( "NumberItemDbl" ).isNull() )
                        newLines.setValue( "NumberItemDbl", oldLine.getValue( "NumberItemDbl" ) );
                    if( newLines.hasValue( "Item" ) && !oldLine.getValue( "Item" ).isNull() )
                        newLines.setValue( "Item", oldLine.getValue( "Item" ) );
                    if( newLines.hasValue( "Hours" ) )
                        newLines.setValue( "Hours", oldLine.getValue( "Hours" ) );
                    if( newLines.hasValue( "Price" ) )
                        newLines.setValue( "Price", oldLine.getValue( "Price" ) );
                    if( newLines.hasValue( "Employee" ) )
                        newLines.setValue( "Employee", oldLine.getValue( "Employee" ) );
                    // Jobs and Job are copied only if the field is visible on the new line. A
                    // missing Visible property counts as visible.
                    if( newLines.hasValue( "Jobs" ) ) {
                        Value visible = newLines.getProperty( "Jobs", "Visible" );
                        if( visible == null || visible.booleanValue()) {
                            newLines.setValue( "Jobs", new Value( oldLine.getValue( "Jobs" ) ) );
                        }
                    }
                    if( newLines.hasValue( "Job" ) ) {
                        Value visible = newLines.getProperty( "Job", "Visible" );
                        if( visible == null || visible.booleanValue()) {
                            newLines.setValue( "Job", new Value( oldLine.getValue( "Job" ) ) );
                        }
                    }
                    newLines.setValue( "AmountExternal", new Value( oldLine.getValue( "AmountExternal" ) ) );
                    newLines.setValue( "ValueAddedTax", new Value( oldLine.getValue( "ValueAddedTax" ) ) );
                    newLines.setValue( "AmountInternal", new Value( oldLine.getValue( "AmountInternal" ) ) );
                    newLines.setValue( "Cost", new Value( oldLine.getValue( "Cost" ) ) );
                    newLines.setValue( "Note", new Value( oldLine.getValue( "Note" ) ) );
                    try {
                        newLines.save(true);
                    }
                    catch( DataNotFoundException ex ) {
                    }
                    catch (DatastoreException ex) {
                        app.handleException( ex );
                    }
                }
            }

            // reload new order header
            try {
                // After the reload, the header has the lines that were created, so that saving
                // recalculates the totals.
                newOrder.reload();
                newOrder.save(true );
                
                app.showDocument( newOrder );
                
                // set status of the new order to open
                setState( app.getCurrentView(), OrderStatus.OPEN.toString() );
            }
            catch( DataNotFoundException ex ) {
            }
            catch (DatastoreException ex) {
                app.handleException( ex );
            }
        }
    }
    
    
    
    
    /**
     * Prints the current order into a file and then shows a file set
     * containing that file. If there are several office templates, the
     * user selects one first.
     */
    public void printOrder( ActionEvent e, View view ) throws Exception {
        // The order only has to be stored once. Unsaved changes are not checked, but
        // printOrderImpl reloads the order from storage, so only stored values get printed.
        if( !checkNotNew( view ) ) {
            return;
        }

        final String actionCommand = e.getActionCommand();
        Application application = view.getApplication();
        Document orderHeader = view.getDocument();
        Projectile prj = (Projectile)application.getComponentOfType( Projectile.class );
        PrintingSettings settings = prj.getPrintingSettings();
        // actionCommand is passed on to printOrderImpl, which does not use it.
        PrintAction printAction = new PrintAction( view, application, prj, settings, orderHeader, actionCommand );
        boolean ooPrint = settings.getEnableOpenOffice();
        List<File> templates = Collections.emptyList();
        String templateName = settings.getOOOrderTemplate();
        // Without an OrderTemplate setting, the RTF template is used even when OpenOffice is
        // enabled.
        if( templateName == null )
            ooPrint = false;
        
        if( ooPrint ) {
            templates = PrintOutUtils.findTemplates( new File( Fullname.fullname( settings.getOOTemplateDir() ) ), templateName, orderHeader );
        }	
        
        // With several matching office templates, the user chooses one and printAction runs from
        // the selection callback. With one template it prints directly. With none, officeTemplate
        // stays null and RTF printing is used.
        if (templates.size() > 1) {
            PrintOutUtils.selectOfficeTemplate( view, templates, printAction );
        }
        else {
            File officeTemplate = null;
            if (templates.size() > 0) {
                officeTemplate = templates.iterator().next();
            }
            printAction.call( officeTemplate );
        }
    }
    
    
    
    /**
     * Fills the order template and writes the file. A null officeTemplate selects the RTF template
     * named by the OrderTemplate system property. Otherwise the OpenOffice template is used,
     * either through the print queue or synchronously.
     */
    private void printOrderImpl( View view, Application application, Projectile prj, PrintingSettings settings, 
            Document orderHeader, String actionCommand, File officeTemplate ) throws LockException {
        try {
            // The order is reloaded from storage, so the printout shows the saved state and not
            // the values being edited in the view.
            orderHeader = application.load(new DocumentLink( orderHeader ));
        }
        catch (DataNotFoundException e) {
            throw new RuntimeException( e );
        }
        
        // thor is the working hours per day from the branch calendar. It falls back to 8 when
        // there is no calendar or the value is 0 or negative, because it is used as a divisor
        // later on.
        double thor = 8.0;
        ConfigDocument config = prj.getConfig();
        String filiale = config.getFiliale();
        Calendar calendar = prj.getCalendar( filiale );
        if( calendar != null) {
            thor = calendar.getWorkingHoursDay();
        }
        if( thor <= 0.0 ) {
            thor = 8.0;
        }
        
        int printPrecisionMoney = prj.getDefaultCurrency().getPrecision();
        DecimalFormat pf = settings.createDecimalFormat();

        boolean ooPrint = officeTemplate != null;

        // The line break differs by output: the RTF paragraph tag for RTF, and a newline for
        // OpenOffice.
        String lb = "\\par ";		// used in RTF File
        if( ooPrint ) {
            lb = "\n";
        }
        
        String templateName = Fullname.fullname( "." ) + File.separatorChar + application.getSystemProperty( "OrderTemplate" ).stringValue();
        TemplateReplacer template = null;
        if( ooPrint ) {
            template = new TemplateReplacer( orderHeader );
        }
        else {
            template = new TemplateReplacer( templateName );
        }
        
        // Read values from database
        String supplier = "";
        String supplierNumber = "";
        String yourNumber = "";
        String yourNumberCust = "";
        String contact = "";
        
        String angebotsNummer = "";
        String angebotsDatum = "";
        String dateBegin = "";
        String dateEnd = "";
        
        String strasse = "";
        String plz = "";
        String ort = "";
        
        String printOrderNumber = "";
        String orderDate = "";
        String mitarterbeiterName = "";
        String telefon = "";
        
        // get supplier document values
        Document supplierDoc = null;
        if( !orderHeader.getValue( "Supplier" ).isNull() ) {
            DocumentLink supplierLink = orderHeader.documentLinkValue( "Supplier" );
            // Access control is turned off so the supplier's address is printed even when the user
            // cannot open the supplier.
            supplierLink.setAccessControl( false );
            
            try {
                supplierDoc = application.getDocument( supplierLink );
            }
            catch( DatastoreException ex ) {
                application.handleException( ex );
            }
            catch( AccessException ex ) {
                application.handleException( ex );
            }
        }
        // If the supplier cannot be loaded, all supplier fields stay empty strings.
        if( supplierDoc != null ) {
            supplierNumber = supplierDoc.stringValue( "ContactNumber" );
            if( !supplierDoc.getValue( "Customer1" ).isNull() ) {
                // The customer name lines are joined with lb. A null Customer1 with a set
                // Customer2 makes the result start with a line break.
                supplier = supplierDoc.stringValue( "Customer1" );
            }
            if( !supplierDoc.getValue( "Customer2" ).isNull() ) {
                supplier += lb + supplierDoc.stringValue( "Customer2" );
            }
            if( !supplierDoc.getValue( "Customer3" ).isNull() ) {
                supplier += lb + supplierDoc.stringValue( "Customer3" );
            }
            if( !supplierDoc.getValue( "Address" ).isNull() ) {
                strasse = supplierDoc.stringValue( "Address" );
            }
            if( !supplierDoc.getValue( "City" ).isNull() ) {
                ort = supplierDoc.stringValue( "City" );
            }
            if( !supplierDoc.getValue( "PostalCode" ).isNull() ) {
                plz = supplierDoc.stringValue( "PostalCode" );
            }
            if( !supplierDoc.getValue( "OwnSupplierNumber" ).isNull() ) {
                yourNumber = supplierDoc.stringValue( "OwnSupplierNumber" );
            }
            if( !supplierDoc.getValue( "CustomerNumber" ).isNull() ) {
                yourNumberCust = supplierDoc.stringValue( "CustomerNumber" );
            }
        }
        
        // This assumes Order is set, because its value is read without a null check.
        printOrderNumber = orderHeader.stringValue( "Order" );
        if( !orderHeader.getValue( "OrderDate" ).isNull() ) {
            orderDate = orderHeader.stringValue( "OrderDate" );
        }
        
        // values allowed to be null
        if( orderHeader.hasValue( "OfferNumber" ) && !orderHeader.getValue( "OfferNumber" ).isNull() )
            angebotsNummer = orderHeader.stringValue( "OfferNumber" );
        if( orderHeader.hasValue( "OfferDate" ) && !orderHeader.getValue( "OfferDate" ).isNull() )
            angebotsDatum = orderHeader.dateValue( "OfferDate" ).getDateString();
        if( orderHeader.hasValue( "DateBegin" ) && !orderHeader.getValue( "DateBegin" ).isNull() )
            dateBegin = orderHeader.dateValue( "DateBegin" ).getDateString();
        if( orderHeader.hasValue( "DateEnd" ) && !orderHeader.getValue( "DateEnd" ).isNull() )
            dateEnd = orderHeader.dateValue( "DateEnd" ).getDateString();
        
        // add contact data
        if( orderHeader.hasValue( "Contact" ) && !orderHeader.getValue( "Contact" ).isNull() ) {
            Document contactDoc;
            try {
                contactDoc = orderHeader.followLink( "Contact", false );
                
                // get contact
                if( !contactDoc.getValue( "Gender" ).isNull() && !J.equal( contactDoc.stringValue( "Gender" ), "None" ) ) {
                    contact += application.getCaption( "Value.Gender", contactDoc.stringValue( "Gender" ) ) + " ";
                }
                if( contactDoc.hasValue( "ContactFirstName" ) && !contactDoc.get( "ContactFirstName" ).isNull() )
                    contact += contactDoc.stringValue( "ContactFirstName" );
                if( contactDoc.hasValue( "ContactName" ) && !contactDoc.get( "ContactName" ).isNull() )
                    contact += " " + contactDoc.stringValue( "ContactName" );
            } catch (DatastoreException ex) {
                application.log( ex );
            } catch (AccessException ex) {
            }
        }
        
        // get employee document values
        Document mitarbeiter = prj.getUser();
        if( mitarbeiter != null ) {
            if( !mitarbeiter.getValue( "FirstName" ).isNull() ) {
                mitarterbeiterName = mitarbeiter.stringValue( "FirstName" ) + " ";
            }
            if( !mitarbeiter.getValue( "Name" ).isNull() ) {
                mitarterbeiterName += mitarbeiter.stringValue( "Name" );
            }
            if( !mitarbeiter.getValue( "WorkPhone" ).isNull() ) {
                telefon = mitarbeiter.stringValue( "WorkPhone" );
            }
        }
        
        // insert supplier data
        template.replace( "Datum", new DateTime().getDateString() );
        template.replace( "Kunde", supplier );
        template.replace( "Strasse", strasse );		
        template.replace( "Ort", ort );
        template.replace( "PLZ", plz );
        template.replace( "LieferantenNummer", supplierNumber );
        template.replace( "BestellNummer", printOrderNumber );
        template.replace( "BestellDatum", orderDate );
        template.replace( "UnsereLiefernatenNummer", yourNumber );
        template.replace( "UnsereKundenNummer", yourNumberCust );
        template.replace( "Mitarbeiter", mitarterbeiterName );
        template.replace( "Telefon", telefon );
        template.replace( "Name", contact );
        template.replace( "AngebotsNummer", angebotsNummer );
        template.replace( "AngebotsDatum", angebotsDatum );
        template.replace( "BestBeginn", dateBegin );
        template.replace( "BestEnde", dateEnd );
        
        // insert order summaries
        String nettobetrag = "";
        String mehrwertsteueraufschlag = "";
        String bruttobetrag = "";
        
        // Net comes from OrderAmount and gross from OrderTotal. The tax line is their difference.
        // For example, a net of 100.00 and a gross of 119.00 print a tax of 19.00.
        double netto = orderHeader.doubleValue( "OrderAmount" );
        nettobetrag = StringUtils.printPrecision( netto, printPrecisionMoney, pf );
        
        double brutto = orderHeader.doubleValue( "OrderTotal" );
        
        bruttobetrag = StringUtils.printPrecision( brutto, printPrecisionMoney, pf );
        double diff = brutto - netto;
        
        mehrwertsteueraufschlag = StringUtils.printPrecision( diff, printPrecisionMoney, pf );
        
        template.replace( "Nettobetrag", nettobetrag );
        template.replace( "Mehrwertsteueraufschlag", mehrwertsteueraufschlag );
        template.replace( "Bruttobetrag", bruttobetrag );
        
        // handled on position level
        String mwSt = "";
        // mwStWert holds the tax link of the first line. mwStEinheitlich stays true only while
        // every later line has an equal value.
        Value mwStWert = new Value( "" );
        boolean mwStEinheitlich = true;
        
        String projektNummer = "";
        // projektWert starts as a type 8 Value, the same kind of empty value used to reset it
        // below. It is replaced by the project of line 0 and reset as soon as any line differs.
        Value projektWert = new Value( (byte) 8 );

        // Order lines
        ValueList orderLines = orderHeader.collectionValue( "OrderLines" );
        for( int i=0; i<orderLines.size(); ++i ) 
        {
            Value lineKey = orderLines.get( i );
            DocumentLink link = lineKey.documentLinkValue();
            Document oldLine = null;
            try {
                oldLine = application.getDocument(link);
            }
            catch (DatastoreException ex) {
                application.handleException( ex );
            }
            catch (AccessException ex) {
                application.handleException( ex );
            }
                
            // Lines that cannot be loaded are skipped, but the position numbers still count them,
            // because posNr uses i + 1.
            if( oldLine != null ) {
                
                String artNummer = "";
                if( !oldLine.getValue( "Item" ).isNull() ) {
                    // Get value of primary key of document referenced by document link 
                    DocumentLink itemLink = oldLine.documentLinkValue( "Item" );
                    try {
                        artNummer = Links.getFirstKey( application, itemLink );
                    }
                    catch( DataNotFoundException ex ) {
                        application.log( ex );
                    }
                }
                
                String bezeichnung = "";
                if( !oldLine.getValue( "Description" ).isNull() ) {
                    bezeichnung = oldLine.stringValue( "Description" );
                }
                
                // handle mwSt and project
                if( i == 0 ) {
                    mwStWert = oldLine.getValue( "ValueAddedTax" );
                    projektWert = oldLine.getValue( "Project" );
                }
                else {
                    // check if mwSt is consistent
                    Value mwStWertNeu = oldLine.getValue( "ValueAddedTax" );
                    // Once mwStEinheitlich is false it never returns to true. A later matching
                    // line does not restore it.
                    if( !mwStWertNeu.compareTo( (byte) 0, mwStWert ) ) {
                        mwStEinheitlich = false;
                    }
                    
                    // check if project is consistent
                    Value projektWertNeu = oldLine.getValue( "Project" );
                    if( !projektWertNeu.compareTo( (byte) 0, projektWert ) ) {
                        // reset to document link
                        projektWert = new Value( (byte) 8 );
                    }
                }
                
                // get number of item
                double amount = 1.0;
                if( oldLine.hasValue( "NumberItemDbl" ) && oldLine.getField( "NumberItemDbl" ).isVisible() 
                        && !oldLine.getValue( "NumberItemDbl" ).isNull() ) {
                    amount = oldLine.doubleValue( "NumberItemDbl" );
                    if( amount < 1.0 )
                        amount = 1.0;
                }
                else if( oldLine.hasValue( "Hours" ) && oldLine.getField( "Hours" ).isVisible() 
                        && !oldLine.getValue( "Hours" ).isNull() ) {
                    amount = oldLine.doubleValue( "Hours" );
                    if( amount < 1.0 )
                        amount = 1.0;
                }

                // calculate sum from the internal amount
                double sum = 0.0;
                String positionsBet = "";
                if( !oldLine.getValue( "AmountInternal" ).isNull() ) {
                    sum = oldLine.doubleValue( "AmountInternal" );
                    positionsBet = StringUtils.printPrecision( 
                        sum, printPrecisionMoney, pf );
                }

                // The unit price is derived from the line total. For example, an AmountInternal of
                // 250 with 4 items gives a price of 62.50. PreisPT scales this to a day rate,
                // 62.50 × 8 = 500 with thor = 8.
                double preis = sum / amount;
                String positionsPreis = StringUtils.printPrecision( preis, printPrecisionMoney, pf );
                String positionsPreisPT = StringUtils.printPrecision( preis * thor, printPrecisionMoney, pf );
                
                String strPrecision = "###.##";
                String strPrecisionPT = "###.###";
                // Position numbers are written with two digits, for example 01, 02 and so on.
                String posNr = StringUtils.writeDigits( i + 1, 2 );
                String strAmount = new java.text.DecimalFormat( strPrecision ).format( amount );	
                // MengePT converts hours to days. For example, 12 hours with thor = 8 gives 1.5.
                String strAmountPT = new java.text.DecimalFormat( strPrecisionPT ).format( amount / thor );
                	
                template.replacePosition( "Positionen", "Position", posNr );			
                template.replacePosition( "Positionen", "ArtNummer", artNummer );
                template.replacePosition( "Positionen", "Bezeichnung", bezeichnung );	
                template.replacePosition( "Positionen", "Menge", strAmount );
                template.replacePosition( "Positionen", "MengePT", strAmountPT );
                template.replacePosition( "Positionen", "Preis", positionsPreis );
                template.replacePosition( "Positionen", "PreisPT", positionsPreisPT );
                template.replacePosition( "Positionen", "PositionSumme", positionsBet );
            }
        }

        // check if the mwSt level is unequal
        if( orderLines.size() < 1 )
            mwStEinheitlich = false;
        // set the mwSt value if it is consistent
        if( mwStEinheitlich ) {
            // 16.0 is used only if the tax document cannot be loaded.
            double mwStWertDbl = 16.0;
            
            // get tax amount
            DocumentLink mwStLink = mwStWert.documentLinkValue();
            // Access control is turned off only for this lookup and turned back on afterwards. An
            // exception in getDocument is caught, so the reset always runs.
            mwStLink.setAccessControl( false );
            Document mwSt2 = null;
            try {
                mwSt2 = application.getDocument(mwStLink);
            }
            catch (DatastoreException ex) {
                application.handleException( ex );
            }
            catch (AccessException ex) {
                application.handleException( ex );
            }
            
            if( mwSt2 != null ) {
                Value tax = mwSt2.getValue( "TaxAmount" );
                mwStWertDbl = tax.doubleValue();
            }
            mwStLink.setAccessControl( true );
            // set tax values
            mwStWert = new Value( mwStWertDbl );
            mwSt = mwStWert.stringValue();
        }
        
        // check if the project is set for all positions
        try {
            // Any failure, including the reset value that does not link to a project, leaves
            // ProjektNummer empty.
            Document projektDoc = application.getDocument(projektWert.documentLinkValue());
            if( projektDoc != null ) {
                projektNummer = " - " + projektDoc.stringValue( "Number" );
            }
        }
        catch( Exception ex ) {
        }
        
        // insert tax and project number
        template.replace( "MwSt", mwSt );
        template.replace( "ProjektNummer", projektNummer );
        
        // With no lines, the position placeholders are filled with blanks so that no unreplaced
        // tags are printed.
        if( orderLines.size() < 1) {
            template.replacePosition( "Positionen", "Position", " " );			
            template.replacePosition( "Positionen", "ArtNummer", " " );
            template.replacePosition( "Positionen", "Bezeichnung", " " );
            template.replacePosition( "Positionen", "Menge", " " );
            template.replacePosition( "Positionen", "MengePT", " " );
            template.replacePosition( "Positionen", "Preis", " " );		
            template.replacePosition( "Positionen", "PreisPT", " " );
            template.replacePosition( "Positionen", "PositionSumme", " " );
        }
        
        // Print file (OpenOffice) and create file list
        String outputName = application.getCaption( "Document", "OrderHeader" );
        String pattern = null;
        PrintingContext.Type printingType = PrintingContext.Type.Order;
        // The output file name follows the order file pattern only when OpenOffice is enabled and
        // the pattern is not empty. Otherwise the localized document caption is used.
        if( settings.getEnableOpenOffice() ) {
            pattern = settings.getFilePatternOrder();
            if( StringUtils.isNotEmpty( pattern ) ) {
                PrintingContext printingContext = new PrintingContext(application, printingType, orderHeader );
                outputName = PrintOutUtils.getFileName( pattern, printingContext );
            }
        }
        String fileServlet = FileUtils.getUrlBase( application, true );
        // The file is created in the invoice directory with the extension rtf. OpenOffice output
        // changes the extension to match the chosen format.
        EasyFile printFile = new EasyFile( new File( prj.getInvoicePath() ), outputName, "rtf" );
        PrintOutUtils.replaceFromScript( orderHeader, template, null );
        
        if( ooPrint ) {
            OOFilters.Format outputFormat;
            if( settings.getOutputFormatOrder() != null )
                outputFormat = settings.getOutputFormatOrder();
            else
                outputFormat = settings.getOutputFormat();
            printFile.setExtension( OOFilters.getExtension( outputFormat ) );
            // When the system property bsm.openoffice.queue is true, printing runs as a queued
            // task and the result is shown later by PresentPrintResult.
            if( Value.toBoolean( System.getProperty( "bsm.openoffice.queue" , "false" ) ) ) {
                String language = application.getLanguage();
                String defaultLanguage = (String) application.getData( "DefaultLanguage" );
                // The language is switched to DefaultLanguage before the task is built. The
                // language captured earlier is the one handed to the task, and the application
                // language is restored once the task has been queued.
                if( defaultLanguage != null ) {
                    application.setLanguage( defaultLanguage );
                }
                class PresentPrintResult extends SimplePresentResultAction {
                    
                    private static final long serialVersionUID = 1L;
                    
                    private String fileName;
                    
                    
                    public PresentPrintResult( String fileName ) {
                        super( 
                            Loc.untranslated( "Print OrderHeader" )
                        );
                        this.fileName = fileName;
                    }
                    
                    
                    /**
                     * The queued path calls printFinished with finalize false and no template,
                     * because the task owns the template.
                     */
                    public void perform( Application application ) {
                        printFinished( application, null, fileName, false );
                    }
                }
                PresentResultAction presentResultAction = new PresentPrintResult( printFile.getFileName() );
                PrintTask printTask = new PrintTask(
                    application.getClientId(), application.getUserId(), 
                    null, 
                    presentResultAction,
                    template, 
                    officeTemplate, 
                    printFile, 
                    outputFormat,
                    language,
                    true
                );
                try {
                    QueueUtils.performTask( (WebBasedApplication)application, printTask, new Execution() );
                }
                catch( Exception ex ) {
                    application.show( ex );
                }
                if( defaultLanguage != null ) {
                    application.setLanguage( language );
                }
            }
            else {
                // get the office connection pool
                OOConnectionPool pool = (OOConnectionPool)application.getComponentOfType( OOConnectionPool.class );
                TemplateProcessor ooTemplate = new TemplateProcessor();
                ooTemplate.replace( application, pool, template, officeTemplate, printFile, outputFormat );
                printFinished( application, template, printFile.getFileName(), true );
            }
        }
        else {
            template.print( 
                printFile.getFile().getAbsolutePath(), 
                fileServlet + "?f=" + "$invoices/" + outputName 
            );
            printFinished( application, template, printFile.getFileName(), true );
        }
    }
    
    
    
    /**
     * Shows the printed file for download. finalize must be false when template is null, otherwise
     * template.finalize throws.
     */
    private void printFinished( Application application, TemplateReplacer template, String fileName, boolean finalize ) {
        if( finalize ) {
            template.finalize();
        }
        // The file name is resolved against the $invoices/ virtual folder, which matches the
        // invoice path the file was written to.
        DownloadableFileset set = new DownloadableFileset( "$invoices/", application, false );
        set.add( fileName );
        FilesetView filesetView = new FilesetView( 
            application, 
            application.getCaption( "Document", "Order" ), 
            set, "_new" 
        );
        
        application.show( filesetView );
    }
    

    
    /**
     * Print using an office template 
     */
    class PrintAction implements TemplateSelectedCallback {

        
        private View view;
        private Application application;
        private Projectile prj;
        private PrintingSettings settings;
        private Document document;
        private String actionCommand;
        
        
        
        public PrintAction( View view, Application application, Projectile prj, 
                PrintingSettings settings, Document document, String actionCommand) {
            super();
            this.view = view;
            this.application = application;
            this.prj = prj;
            this.settings = settings;
            this.document = document;
            this.actionCommand = actionCommand;
        }

        
        
        @Override
        public void call(File selectedTemplate) throws LockException {
            printOrderImpl( view, application, prj, settings, document, actionCommand, selectedTemplate );
        }
    }
    
    
    /**
     * Opens the template designer for the order's office template. With several templates the user
     * picks one first. With no templates nothing happens.
     */
    public void designTemplate( ActionEvent e, View view ) throws Exception {
        Document document = view.getDocument();
        Application application = view.getApplication();
        Projectile prj = (Projectile)application.getComponentOfType( Projectile.class );
        PrintingSettings settings = prj.getPrintingSettings();
        List<File> templates = Collections.emptyList();
        String templateName = settings.getOOOrderTemplate();
        templates = PrintOutUtils.findTemplates( new File( Fullname.fullname( settings.getOOTemplateDir() ) ), templateName, document );
        
        // The print action is passed along so that the designer can print with the template after
        // it has been edited.
        PrintAction printAction = new PrintAction( view, application, prj, settings, document, "Print" );
        DesignAction designTemplate = new DesignAction( 
            application, view, printAction, templateName );
        if( templates.size() == 1 ) {
            designTemplate.call( templates.get( 0 ) );
        }
        else if( templates.size() > 1 ) {
            PrintOutUtils.selectOfficeTemplate( view, templates, designTemplate );
        }
    }
    
    
    
    /**
     * Opens the dialog for adding jobs and budgets of the order's project as lines. The dialog
     * starts with nothing selected.
     */
    public void addAllOrderLines( ActionEvent e, View view ) throws Exception {
        if( !checkSaved( view ) ) {
            return;
        }
        Application app = view.getApplication();
        Document doc = view.getDocument();
        
        showIncludeDialog( app, doc, false );
    }
    
    
    
    /**
     * Creates a receipt of goods from this order, one line per order line, with the remaining
     * quantity or amount not yet received. It then sets the order to INCLUDED and opens the
     * receipt. There is no status check, so cancelled orders are processed as well.
     */
    public void createReceiptOfGoods( ActionEvent e, View view ) throws Exception {
        Application app = view.getApplication();
        Document orderHeader = view.getDocument();
        
        if( !checkSaved( view ) ) {
            return;
        }
        
        // check if order has lines
        ValueList orderLines = orderHeader.collectionValue( "OrderLines" );
        if( orderLines.size() < 1 ) {
            view.showDialog( new ViewDialog( (byte) 1, app.getCaption( "Error", "Orders without any positions cannot be turned into receipts of goods." ), null ) );
            return;
        }
        
        // create a new receipt of goods corresponding to the order
        Document rogDoc = app.createDocument( "ReceiptOfGoodsHeader" );
        try {
            // copy order header values
            rogDoc.setValue( "Description", orderHeader.getValue( "Description" ) );
            rogDoc.setValue( "Supplier", orderHeader.getValue( "Supplier" ) );
            if( orderHeader.hasValue( "Project" ) ) {
                rogDoc.setValue( "Project", orderHeader.getValue( "Project" ) );
            }
            rogDoc.setValue( "DateBegin", orderHeader.getValue( "DateBegin" ) );
            rogDoc.setValue( "DateEnd", orderHeader.getValue( "DateEnd" ) );
            rogDoc.setValue( "Amount", orderHeader.getValue( "OrderAmount" ) );
            rogDoc.setValue( "Total", orderHeader.getValue( "OrderTotal" ) );
            rogDoc.setValue( "OriginalOrder", new Value( new DocumentLink( orderHeader ) ) );
            rogDoc.setValue( "Employee", orderHeader.getValue( "Employee" ) );
            rogDoc.setValue( "Date", orderHeader.getValue( "OrderDate" ) );
            rogDoc.setValue( "Note", orderHeader.getValue( "Note" ) );
            // If saving fails, the lines are still created and linked to the unsaved receipt.
            rogDoc.save( true );
        }
        catch( DataNotFoundException ex ) {
        }
        catch (DatastoreException ex) {
            app.handleException( ex );
        }

        // copy order lines
        for( int i=0; i<orderLines.size(); i++ ) {
            Document rogLine = app.createDocument( "ReceiptOfGoodsLine" );
            
            Value orderLineKey = new Value( orderLines.get( i ).documentLinkValue() );
            DocumentLink link = orderLineKey.documentLinkValue();
            
            Document orderLineDoc = null;
            try {
                orderLineDoc = app.getDocument(link);
            }
            catch (DatastoreException ex) {
                app.handleException( ex );
            }
            catch (AccessException ex) {
                app.handleException( ex );
            }
            
            if( orderLineDoc != null ) {
                // reload document after linking
                rogDoc.reload();
                
                rogLine.setValue( "ReceiptOfGoods", new Value( new DocumentLink( rogDoc ) ) );
                rogLine.setValue( "Description", new Value( orderLineDoc.getValue( "Description" ) ) );
                rogLine.setValue( "Project", new Value( orderLineDoc.getValue( "Project" ) ) );
                if( rogLine.hasValue( "NumberItemDbl" ) && !orderLineDoc.getValue( "NumberItemDbl" ).isNull() )
                    rogLine.setValue( "NumberItemDbl", orderLineDoc.getValue( "NumberItemDbl" ) );
                if( rogLine.hasValue( "Item" ) && !orderLineDoc.getValue( "Item" ).isNull() )
                    rogLine.setValue( "Item", orderLineDoc.getValue( "Item" ) );
                rogLine.setValue( "ValueAddedTax", new Value( orderLineDoc.getValue( "ValueAddedTax" ) ) );
                rogLine.setValue( "Cost", new Value( orderLineDoc.getValue( "Cost" ) ) );
                rogLine.setValue( "Note", new Value( orderLineDoc.getValue( "Note" ) ) );
                
                if( rogLine.hasValue( "Employee" ) ) {
                    rogLine.setValue( "Employee", new Value( orderLineDoc.getValue( "Employee" ) ) );
                }
                if( rogLine.hasValue( "Job" ) ) {
                    Value visible = orderLineDoc.getProperty( "Job", "Visible" );
                    if( visible == null || visible.booleanValue() ) {
                        rogLine.setValue( "Job", new Value( orderLineDoc.getValue( "Job" ) ) );
                    }
                }
                // Hours are taken from the assessable time of the linked job, not from the order
                // line. This relies on Job being set just above, and the null check skips lines
                // without one.
                if( rogLine.hasValue( "Hours" ) && !rogLine.getValue( "Job" ).isNull() ) {
                    Job job = new Job( rogLine.followLink( "Job" ) );
                    rogLine.setValue( "Hours", new Value( job.getAssessableTime() ) );
                }
                if( rogLine.hasValue( "AssignedHours" ) ) {
                    rogLine.setValue( "AssignedHours", new Value( orderLineDoc.getValue( "AssignedHours" ) ) );
                }
                if( rogLine.hasValue( "DiffHours" ) ) {
                    rogLine.setValue( "DiffHours", new Value( orderLineDoc.getValue( "DiffHours" ) ) );
                }
                if( rogLine.hasValue( "OrderLine" ) ) {
                    rogLine.setValue( "OrderLine", new Value( orderLineDoc.createDocumentLink() ) );
                }
                if( rogLine.hasValue( "Price" ) ) {
                    rogLine.setValue( "Price", new Value( orderLineDoc.getValue( "Price" ) ) );
                }
                
                // set number of items (in order - in already bounded receipts of goods) if possible
                rogDoc.setNotifyOn( false );
                
                // calculate amount if budget has been set
                if( !orderLineDoc.getValue( "Budget" ).isNull() ) {
                    // set budget
                    rogLine.setValue( "Budget", new Value( orderLineDoc.getValue( "Budget" ) ) );
                    
                    // first, set difference
                    double amountOld = calculateExistingValues( rogLine, "AmountInternal" );
                    if( !orderLineDoc.getValue( "AmountInternal" ).isNull() ) {
                        double orderAmount = orderLineDoc.getValue( "AmountInternal" ).doubleValue();
                        double amount = orderAmount - amountOld;
                        if( amount < 0.0 )
                            amount = 0.0;
                        rogLine.setValue( "AmountInternal", new Value( amount ) );
                        
                        // second, calculate percentage completed
                        if( orderAmount > 0.0 ) {
                            rogLine.setValue( "PercentCompleted", new Value( amount * 100.0 / orderAmount ) );
                        }
                    }
                }
                // calculate amount if an item has been set
                else if( !orderLineDoc.getValue( "Item" ).isNull() ) {
                    // Item lines receive the ordered quantity minus the quantity already received,
                    // with a minimum of 0. The item change action then recalculates the prices.
                    double amountOld = calculateExistingValues( rogLine, "NumberItemDbl" );
                    if( !orderLineDoc.getValue( "NumberItemDbl" ).isNull() ) {
                        double amount = orderLineDoc.getValue( "NumberItemDbl" ).doubleValue() - amountOld;
                        if( amount < 0.0 )
                            amount = 0.0;
                        rogLine.setValue( "NumberItemDbl", new Value( amount ) );
                        app.performDocumentAction( rogLine, "actionEvent:OnChange_Item" );
                    }
                }
                // otherwise, copy relevant document values
                else {
                    rogLine.setValue( "AmountExternal", new Value( orderLineDoc.getValue( "AmountExternal" ) ) );
                    rogLine.setValue( "AmountInternal", new Value( orderLineDoc.getValue( "AmountInternal" ) ) );
                }

                // notifications are turned on again after entering amount
                rogDoc.setNotifyOn( true );
                
                try {
                    // The first open foreign invoice line of the order line is linked before
                    // saving.
                    assingOpenForeignInvoiceLines( orderLineDoc, rogLine );
                    rogLine.save(true);
                }
                catch( DataNotFoundException ex ) {
                }
                catch (DatastoreException ex) {
                    app.handleException( ex );
                }
            }
        }

        // reload receipt of goods and set order state
        try {
            rogDoc.reload();
            rogDoc.save(true);
            // The order becomes INCLUDED only after the receipt has been saved again. This happens
            // even if earlier line saves failed.
            setState( view, OrderStatus.INCLUDED.toString() );
        }
        catch( DataNotFoundException ex ) {
        }
        catch (DatastoreException ex) {
            app.handleException( ex );
        }
        
        app.showDocument( rogDoc );
    }
    
    
    
    /**
     * Design an office template
     */
    class DesignAction implements TemplateSelectedCallback {

        
        private Application application;
        private View view;
        private TemplateSelectedCallback printAction;
        private String baseTemplateName;
        
        
        
        public DesignAction( Application application, View view, 
                TemplateSelectedCallback printAction, String baseTemplateName ) {
            super();
            this.application = application;
            this.view = view;
            this.printAction = printAction;
            this.baseTemplateName = baseTemplateName;
        }

        
        
        @Override
        public void call(File selectedTemplate) throws Exception {
            application.show( new TemplateDesigning( application, view, 
                "actionEvent:Print", selectedTemplate, printAction, baseTemplateName ) );
        }
    }
    
    
    
    /**
     * Select all positions available from the project page
     **/
    public void selectAllPositions( ActionEvent e, View view ) throws Exception {
        selectAllPositions( view, true );
    }
    
    
    
    /**
     * Reopen the include dialog without selecting the positions
     **/
    public void refreshAllPositions( ActionEvent e, View view ) throws Exception {
        selectAllPositions( view, false );
    }
    
    
    
    /**
     * Include all positions available from the project page
     **/
    public void includeAllPositions( ActionEvent e, View view ) throws Exception {
        // Creates order lines for the jobs and budgets selected in the dialog, then saves the
        // order. The dialog stays open when some items were skipped as duplicates, so that it can
        // show them.
        Application app = view.getApplication();
        Document dialog = view.getDocument();
        StringList errorMsg = new StringList( "\n" );
        Document orderHeader = dialog.followLink( "HeaderDocument", false );

        // add positions corresponding to current selected project
        ValueList includeables = dialog.collectionValue("Jobs");
        addPositions( includeables, orderHeader, "Job", errorMsg );
        includeables = dialog.collectionValue("Budgets");
        addPositions( includeables, orderHeader, "Budget", errorMsg );

        // The order is reloaded so that it has the lines addPositions just created before it is
        // shown and saved.
        orderHeader.reload();
        app.show( orderHeader );
        app.show( view );
        orderHeader.save( true );
        
        if( errorMsg.size() > 0 ) {
            view.showDialog( 
                new ViewDialog( (byte) 1, errorMsg.toString(), "" ) );
        }
        else {
            app.close( view );
        }
    }

    
    
    /*
     * Closes the dialog and reopens the include dialog of the header document
     */
    private void selectAllPositions( View view, boolean selectMode ) throws Exception {
        // The dialog is closed first and the include dialog rebuilt, so that the lists are queried
        // again from storage.
        Application app = view.getApplication();
        Document doc = view.getDocument();
        
        app.close( view );

        if( doc.hasValue( "HeaderDocument") && !doc.getValue( "HeaderDocument" ).isNull() ) {
            showIncludeDialog( app, doc.followLink( "HeaderDocument" ), selectMode );
        }
    }
    
   
    
    /*
     * Shows the include dialog
     */
    private void showIncludeDialog( Application app, Document orderHeader, boolean selectMode ) throws Exception {
        // create transient document for selected items
        Document container = new Document( app );
        // The transient container links back to the order. Dialog actions find the order through
        // HeaderDocument.
        container.addValue( "HeaderDocument", new Value( orderHeader.createDocumentLink() ), false );
        
        // get project of the order (if there is one)
        Document project = null;
        if( orderHeader.hasValue( "Project" ) ) {
            project = orderHeader.followLink( "Project" );
        }
        
        // Without a project there is nothing to offer, and the user is told that Project must not
        // be empty.
        if( project != null ) {
            Project projectUtils = new Project( project );
            
            Set<String> screens = new HashSet<String>();
            
            // handle jobs
            CollectionDocument jobs;
            // The return value is not used.
            projectUtils.getJobsForInvoice( true );
            
            // Only jobs of external staff are offered: freelancers, externals and abstract
            // externals in the project and all its subprojects.
            Query query = new Query();
            // Access control is off, so jobs are listed regardless of the user's read rights.
            query.setAccessControl( false );
            query.setType( "Job" );
            query.add( Query.exp( "Job.Employee", "->", "Employee" ) );
            query.add( 
                Query.or( 
                    Query.exp( "Employee.Status", "=", new Value( "Freelancer" ) ),
                    Query.exp( "Employee.Status", "=", new Value( "External" ) ),
                    Query.exp( "Employee.Status", "=", new Value( "AbstractExternal" ) )
                ) 
            );
            Projectile prj = (Projectile)app.getComponentOfType( Projectile.class );
            CollectionDocument projects = projectUtils.getSubprojects( true );
            List<DocumentLink> links = new ArrayList<DocumentLink>();
            for( int i = 0; i < projects.getDocumentCount(); i++ )
                links.add( projects.getDocumentLink( i ) );
            links.add( new DocumentLink( project ) );
            jobs = prj.bulkLoad( query, 
                prj.getQueryPackages( "Project", "=", links ) );
            container.addValue( "Jobs", new Value( jobs.getCollection() ), false );
            formatCollection( container, orderHeader, "Jobs", "Job", selectMode );
            screens.add( "SHOW_LIST_Jobs" );
            
            // handle budgets
            CollectionDocument budgets;
            List<QueryExpression> expressions = new ArrayList<QueryExpression>();
            // Budgets are filtered by the order's supplier when one is set. Only budgets not yet
            // bound to an order position are offered.
            if( !orderHeader.getValue( "Supplier" ).isNull() ) {
                expressions.add( new QueryExpression( "Budget.Supplier", (byte) 0, orderHeader.getValue( "Supplier" ) ) );
            }
            expressions.add( new QueryExpression( "OrderPosition", (byte) 0, new Value( (byte) 8 ) ) );
            budgets = projectUtils.getActualOfType( 
                true, false, "Budget", new ArrayList(), expressions );
            container.addValue( "Budgets", new Value( budgets.getCollection() ), false );
            formatCollection( container, orderHeader, "Budgets", "Budget", selectMode );
            screens.add( "SHOW_LIST_Budgets" );
            
            // create the dialog
            AllIncludeablesDialog dialog = 
                new AllIncludeablesDialog( 
                    app, container, this,
                    new EasyFile( new File( app.fullname( "config/views/AllIncludeablesDialog.rav" ) ) ), 
                    screens );
            dialog.runRav();
            app.show( dialog );
        }
        else {
            app.showMessage( Phrase.mustNotBeEmpty( Loc.name( "Project" ) ) );
        }
    }
    
    
    
    /**
     * Formats a collection document field
     */
    private void formatCollection( Document dialog, Document rrephDoc, String selectedFieldName, String optionsFieldName, boolean selectMode ) {
        // Default parameters
        dialog.setProperty( selectedFieldName, "Action_Include" + selectedFieldName, new Value( "actionEvent:Include" + selectedFieldName ) );
        dialog.setProperty( selectedFieldName, "ShowQuickSearch", new Value( false ) );
        dialog.setProperty( selectedFieldName, "ShowListTag", new Value( true ) );
        dialog.setProperty( selectedFieldName, "ShowFind", new Value( false ) );
        dialog.setProperty( selectedFieldName, "ShowPaste", new Value( false ) );
        dialog.setProperty( selectedFieldName, "ShowCut", new Value( false ) );
        dialog.setProperty( selectedFieldName, "ShowNew", new Value( false ) );
        
        // Column configuration
        Value columnConfig = rrephDoc.getProperty( "ColumnConfig_Include" + selectedFieldName );
        // AllowedDocumentType and ColumnConfig are set only if the order defines a column config
        // for this list.
        if( columnConfig != null ) {
            dialog.setProperty( selectedFieldName, "AllowedDocumentType", new Value( optionsFieldName ) );
            dialog.setProperty( selectedFieldName, "ColumnConfig", columnConfig );
        }
        
        // set all to selected
        if( selectMode ) {
            dialog.collectionValue( selectedFieldName ).selectAll( true );
        }
    }

    
    
    /**
     * Adds order lines for all selected jobs and budgets
     * that are not yet used by a line of the order
     **/
    private void addPositions( ValueList includeables, Document rephDoc, String type, StringList errorMsg ) throws Exception {
        // Adds one order line for each selected job or budget that no existing line already uses.
        // Duplicates are only reported in errorMsg. The type argument is not read, because the
        // line type is taken from the source document.
        Application application = rephDoc.getApplication();
        // build jobs and budgets hash table for faster lookup
        ValueList lines = rephDoc.collectionValue( "OrderLines" );
        // includedLines holds the string form of every Job and Budget link already used by a line.
        // Selections are compared against it through Value.toString.
        Set includedLines = new HashSet();
        for( int i=0; i<lines.size(); i++ ) {
            DocumentLink oldLineLink = lines.get( i ).documentLinkValue();
            // Access control is turned off so that existing lines count as duplicates even when
            // the user cannot read them.
            oldLineLink.setAccessControl( false );
            try {
                Document oldLine = application.getDocument(oldLineLink);
                // Job and budget
                Value oldSource = oldLine.getValue( "Job" );
                if( !oldSource.isNull() ) {
                    includedLines.add( oldSource.stringValue() );
                }
                oldSource = oldLine.getValue( "Budget" );
                if( !oldSource.isNull() ) {
                    includedLines.add( oldSource.stringValue() );
                }
            }
            catch (Exception ex) {
                application.handleException( ex );
            }
        }
        
        // for each selected job (budgets), create a new line in the order
        for( int i = 0; i < includeables.size(); i++ ) {
            if( includeables.isSelected( i ) ) {
                Value selectedValue = includeables.get( i );

                // check there are no double entries
                if( !checkExistingLines( selectedValue, rephDoc, errorMsg, includedLines ) ) {
                    Document sourceDoc = application.getDocument( selectedValue.documentLinkValue() );
                    if( sourceDoc != null) {
                        Document newLines = application.createDocument( "OrderLine" );

                        // copy common fields
                        newLines.setValue( "Order", new Value( new DocumentLink( rephDoc ) ) );
                        newLines.setValue( "Description", new Value( sourceDoc.getValue( "Description" ) ) );
                        newLines.setValue( "Project", new Value( sourceDoc.getValue( "Project" ) ) );

                        // set fields linking to selected document
                        if( sourceDoc.getType().equals( "Job" ) ) {
                            // Job lines use the general project cost, not a cost from the job
                            // itself.
                            newLines.setValue( "Cost", new Value( CostManager.getInstance().getProjectCost( application ) ) );
                            newLines.setValue( "Job", selectedValue.documentLinkValue() );
                            newLines.setValue( "Employee", sourceDoc.getValue( "Employee" ) );
                        }
                        else if( sourceDoc.getType().equals( "Budget" ) ) {
                            newLines.setValue( "Cost", new Value( sourceDoc.getValue( "Cost" ) ) );
                            newLines.setValue( "Budget", selectedValue.documentLinkValue() );
                        }

                        // finally save
                        try {
                            // If saving fails, the line is still added to the order's collection.
                            newLines.save(true);
                        }
                        catch( DataNotFoundException ex ) {
                        }
                        catch (DatastoreException ex) {
                            application.handleException( ex );
                        }

                        // add line to the order
                        rephDoc.collectionValue( "OrderLines" ).add( 
                            new Value( newLines.createDocumentLink() ) );
                    }
                }
            }
        }
    }
    
    
    
    /**
     * Returns true and adds a message when the selection is already used by a line of the order.
     */
    private boolean checkExistingLines( Value selectedValue, Document rephDoc, StringList errorMsg, Set includedLines ) {
        boolean res = false;
        Application app = rephDoc.getApplication();
        
        // check whether the source is already used by a line
        if( includedLines.contains( selectedValue.toString() ) ) {
            errorMsg.add( new String( 
                app.getCaption( "An InvoiceLine with this source already exists" ) + ": " + 
                app.getCaption( selectedValue.documentLinkValue() ) ) );
            return true;
        }

        return res;
    }
    
    
    
    /**
     * Links every receipt of goods line of this order line that has no foreign invoice line yet
     * and whose receipt is not cancelled. This replaces any value already in ReceiptOfGoodsLines.
     */
    private void assignUnboundedReceiptOfGoods( Document orderLine, Document invoiceLine ) {
        Application app = invoiceLine.getApplication();
        Query query = new Query();
        query.setDocumentType( "ReceiptOfGoodsLine" );
        query.add( Query.exp( "OrderLine", "=", new Value( new DocumentLink( orderLine ) ) ) );
        query.add( Query.exp( "ForeignInvoiceLine", "=", new Value( (byte) 8 ) ) );
        query.add( Query.exp( "ReceiptOfGoods", "->", "ReceiptOfGoodsHeader" ) );
        query.add( Query.exp( "ReceiptOfGoodsHeader.ReceiptOfGoodsStatus", "!=", new Value( ReceiptOfGoodsStatus.CANCELLED.toString() ) ) );
        
        // find receipts of goods lines not yet bound to a foreign invoice line
        CollectionDocument res = app.perform( query );
        invoiceLine.setValue( "ReceiptOfGoodsLines", res.getCollection() );
    }
    
    
   
    /**
     * Assigns an open foreign invoice line to a receipt of goods line
     * @param orderLine
     * @param rogLine
     **/
    private void assingOpenForeignInvoiceLines( Document orderLine, Document rogLine ) {
        // Links the receipt line to the first matching foreign invoice line, meaning one that is
        // OPEN, belongs to this order line, and is not on a cancelled invoice. With no match,
        // nothing is changed.
        Application app = rogLine.getApplication();
        Query query = new Query();

        query.setDocumentType( "ForeignInvoiceLine" );
        query.add( Query.exp( "OrderLine", "=", new Value( new DocumentLink( orderLine ) ) ) );
        query.add( Query.exp( "ForeignInvoiceStatus", "=", new Value( ForeignInvoiceStatus.OPEN.toString() ) ) );
        query.add( Query.exp( "Invoice", "->", "ForeignInvoice" ) );
        query.add( Query.exp( "ForeignInvoice.InvoiceStatus", "!=", new Value( InvoiceStatus.CANCELLED.toString() ) ) );

        CollectionDocument res = app.perform( query );
        if( res.getDocumentCount() > 0) {
            Document line = res.getDocument(0);
            if( line != null) {
                rogLine.setValue( "ForeignInvoiceLine", new Value( line.createDocumentLink() ) );
            }
        }
    }
    
    
    
    /*
     * Calculates the values that have already been set
     * from existing receipts of goods positions
     */
    private double calculateExistingValues( Document rogLineDoc, String fieldName ) {
        // Sums fieldName over receipt of goods lines for the same order line in other receipts.
        // Lines with the same Position are excluded too. Access control is off so that all
        // receipts are counted. An empty result gives 0.
        Application app = rogLineDoc.getApplication();

        // build query and perform
        Query query = new Query();
        query.setDocumentType( "ReceiptOfGoodsLine" );
        query.setAccessControl( false );
        
        // receipts of goods line's order line must be the same
        query.add( Query.exp( "OrderLine", "=", rogLineDoc.getValue( "OrderLine" ) ) );
        query.add( Query.exp( "ReceiptOfGoods", "!=", rogLineDoc.getValue( "ReceiptOfGoods" ) ) );
        query.add( Query.exp( "Position", "!=", rogLineDoc.getValue( "Position" ) ) );
        
        // traverse hits and calculate sum
        double sumAmount = 0.0;
        CollectionDocument rogLines = app.performQuery( query );
        for( int i = 0; i < rogLines.getDocumentCount(); i++ ) {
            Document doc = rogLines.getDocument( i );
            sumAmount += doc.doubleValue( fieldName );
        }
        
        return sumAmount;
    }
    
    
    /*
     * Creates the corresponding foreign invoice
     */
    private void createForeignInvoice( Application app, Document orderHeader ) throws Exception {
        // check if order head is included
        if( orderHeader.stringValue( "OrderStatus" ).equals( OrderStatus.INCLUDED.toString() ) ) {
            // An order that is not INCLUDED is silently ignored.
            ValueList orderLines = orderHeader.collectionValue( "OrderLines" );
            
            // create new foreign invoice corresponding to the order
            Document newInvoice = app.createDocument( "ForeignInvoice" );
            try {
                Projectile projectile = (Projectile)app.getComponentOfType( Projectile.class );
                
                // The new invoice's Employee is the current user, or the order's employee when
                // there is no user.
                newInvoice.setValue( "OriginalOrder", new Value( orderHeader ) );
                
                // preset current user in invoice, else the employee of the order
                Document user = projectile.getUser();
                if( user == null ) {
                    newInvoice.setValue( "Employee", orderHeader.getValue( "Employee" ) );
                }
                else {
                    newInvoice.setValue( "Employee", user.createDocumentLink() );
                }
                
                newInvoice.save(true);
            }
            catch( DataNotFoundException ex ) {
            }
            catch (DatastoreException ex) {
                app.handleException( ex );
            }

            // copy order lines
            for( int i=0; i<orderLines.size(); ++i ) {
                Document newInvoiceLine = app.createDocument( "ForeignInvoiceLine" );
                
                Value orderLineKey = new Value( orderLines.get( i ).documentLinkValue() );
                DocumentLink link = orderLineKey.documentLinkValue();
                
                Document orderLineDoc = null;
                try {
                    orderLineDoc = app.getDocument(link);
                }
                catch (DatastoreException ex) {
                    app.handleException( ex );
                }
                catch (AccessException ex) {
                    app.handleException( ex );
                }
                
                if( orderLineDoc != null ) {
                    // reload document after linking
                    newInvoice.reload();

                    // copy order line values
                    newInvoiceLine.setValue( "Invoice", new Value( new DocumentLink( newInvoice ) ) );
                    newInvoiceLine.setValue( "Description", new Value( orderLineDoc.getValue( "Description" ) ) );
                    newInvoiceLine.setValue( "Project", new Value( orderLineDoc.getValue( "Project" ) ) );
                    if( newInvoiceLine.hasValue( "NumberItemDbl" ) && !orderLineDoc.getValue( "NumberItemDbl" ).isNull() ) 
                        newInvoiceLine.setValue( "NumberItemDbl", orderLineDoc.getValue( "NumberItemDbl" ) );
                    if( newInvoiceLine.hasValue( "Item" ) && !orderLineDoc.getValue( "Item" ).isNull() ) 
                        newInvoiceLine.setValue( "Item", orderLineDoc.getValue( "Item" ) );
                    if( newInvoiceLine.hasValue( "Budget" ) && orderLineDoc.hasValue( "Budget" ) && !orderLineDoc.getValue( "Budget" ).isNull() ) 
                        newInvoiceLine.setValue( "Budget", orderLineDoc.getValue( "Budget" ) );
                    newInvoiceLine.setValue( "AmountExternal", new Value( orderLineDoc.getValue( "AmountExternal" ) ) );
                    newInvoiceLine.setValue( "ValueAddedTax", new Value( orderLineDoc.getValue( "ValueAddedTax" ) ) );
                    newInvoiceLine.setValue( "AmountInternal", new Value( orderLineDoc.getValue( "AmountInternal" ) ) );
                    newInvoiceLine.setValue( "Cost", new Value( orderLineDoc.getValue( "Cost" ) ) );
                    newInvoiceLine.setValue( "Note", new Value( orderLineDoc.getValue( "Note" ) ) );
                    
                    if( newInvoiceLine.hasValue( "Employee" ) ) {
                        newInvoiceLine.setValue( "Employee", new Value( orderLineDoc.getValue( "Employee" ) ) );
                    }
                    if( newInvoiceLine.hasValue( "Jobs" ) ) {
                        Value visible = orderLineDoc.getProperty( "Jobs", "Visible" );
                        if( visible == null || visible.booleanValue() ) {
                            newInvoiceLine.setValue( "Jobs", new Value( orderLineDoc.getValue( "Jobs" ) ) );
                        }
                    }
                    if( newInvoiceLine.hasValue( "Job" ) ) {
                        Value visible = orderLineDoc.getProperty( "Job", "Visible" );
                        if( visible == null || visible.booleanValue() ) {
                            newInvoiceLine.setValue( "Job", new Value( orderLineDoc.getValue( "Job" ) ) );
                        }
                    }
                    if( newInvoiceLine.hasValue( "Hours" ) ) {
                        newInvoiceLine.setValue( "Hours", new Value( orderLineDoc.getValue( "Hours" ) ) );
                    }
                    if( newInvoiceLine.hasValue( "AssignedHours" ) ) {
                        newInvoiceLine.setValue( "AssignedHours", new Value( orderLineDoc.getValue( "AssignedHours" ) ) );
                    }
                    if( newInvoiceLine.hasValue( "DiffHours" ) ) {
                        newInvoiceLine.setValue( "DiffHours", new Value( orderLineDoc.getValue( "DiffHours" ) ) );
                    }
                    if( newInvoiceLine.hasValue( "OrderLine" ) ) {
                        newInvoiceLine.setValue( "OrderLine", new Value( orderLineDoc.createDocumentLink() ) );
                    }
                    if( newInvoiceLine.hasValue( "Price" ) ) {
                        newInvoiceLine.setValue( "Price", new Value( orderLineDoc.getValue( "Price" ) ) );
                    }
                    if( newInvoiceLine.hasValue( "CostCenter" ) && !orderLineDoc.getValue( "CostCenter" ).isNull() ) 
                        newInvoiceLine.setValue( "CostCenter", new Value( orderLineDoc.getValue( "CostCenter" ) ) );                
                    
                    // invoke item change action if the new line has an item
                    try {
                        // The item change action can overwrite the copied amounts. This is why
                        // they are set again after the first save.
                        if( newInvoiceLine.hasValue( "Item" ) && !orderLineDoc.getValue( "Item" ).isNull() ) {
                            app.performDocumentAction( newInvoiceLine, "actionEvent:OnChange_Item" );
                        }
                        
                        // assign receipts of goods lines that are not already bound to foreign invoices
                        if( app.hasModule( ReceiptOfGoodsModule.MODULE_NAME ) ) {
                            assignUnboundedReceiptOfGoods( orderLineDoc, newInvoiceLine );
                        }
                        
                        // save a first time to trigger calculations
                        newInvoiceLine.save(true);

                        // set amount fields correctly
                        newInvoiceLine.setValue( "AmountExternal", new Value( orderLineDoc.getValue( "AmountExternal" ) ) );
                        newInvoiceLine.setValue( "AmountInternal", new Value( orderLineDoc.getValue( "AmountInternal" ) ) );

                        // save again
                        newInvoiceLine.save(true);
                    }
                    catch( DataNotFoundException ex ) {
                    }
                    catch (DatastoreException ex) {
                        app.handleException( ex );
                    }
                }
            }

            // reload invoice
            try {
                newInvoice.reload();
                newInvoice.save(true);
            }
            catch( DataNotFoundException ex ) {
            }
            catch (DatastoreException ex) {
                app.handleException( ex );
            }

            // The invoice is shown even if saving failed.
            app.showDocument( newInvoice );
        }
    }
    
    
    
    /**
     * Lets the user select projects and their budgets and creates order lines
     * for the items of the budgets that have not been ordered yet
     * @param e action event
     * @param view view
     */
    public void includeBudgetsIntoOrder( ActionEvent e, View view ) {
        // Two-step dialog. First the user picks projects that have budgets. Then the user picks
        // from those projects' item budgets that still have an unordered quantity, and one order
        // line is created for each selected budget.
        if( checkSaved( view ) ) {
            final Document orderHeader = view.getDocument();
            final Application application = view.getApplication();
            
            // The project query comes from the Query property of OrderLine.Project.
            // NonClosedProjects is the default.
            String queryName = "NonClosedProjects";
            DocumentTemplate orderLineTemplate = application.getTemplate( "OrderLine" );
            if ( orderLineTemplate != null ) {
                Value queryProperty = orderLineTemplate.getField( "Project" ).getProperty( "Query" );
                if ( J.notNull( queryProperty ) ) {
                    queryName = queryProperty.stringValue();
                }
            }
            
            Query query = application.getQueryManager().getQuery( application.getClientId(), queryName );
            // Projects whose Budgets collection is empty are left out. (byte) 7 is passed as the
            // type code of the new Value.
            query.add( Query.exp( "Budgets", "!=", new Value( (byte) 7 ) ) );
            CollectionDocument projects = application.perform( query );
            
            if( projects.getDocumentCount() > 0 ) {
                Document projectData = new Document( application );
                try {
                    projectData.addValue( "Projects", new Value( (byte) 7 ), false );
                    projectData.setProperty( "Projects", "Type", "COLLECTION" );
                    projectData.setProperty( "Projects", "ShowListTag", "1" );
                    projectData.setValue( "Projects", projects.getCollection() );
                } catch ( DuplicateValueException dve ) {
                }
                String dialog = null;
                application.show( new SimpleInputDialog( dialog, projectData, new ExtendedActionListener() {

                    @Override
                    public void actionPerformed( ActionEvent event ) throws Exception {
                        View view = (View) event.getSource();
                        Application application = view.getApplication();
                        
                        if ( event.getActionCommand().equals( "OK" ) ) {
                            Document dialogData = view.getDocument();
                            ValueList selectedProjects = dialogData
                                    .collectionValue( "Projects" ).getSelected();
                            if ( selectedProjects.size() > 0 ) {
                                application.close( view );
                                Query budgetQuery = Query.create( false, "Budget" );
                                // Only budgets with an Item are offered.
                                budgetQuery.add( Query.exp( "Item", "!=", new Value( (byte) 8 ) ) );
                                QueryExpression[] budgetExp = new QueryExpression[selectedProjects.size()];
                                for ( int i = 0; i < selectedProjects.size(); i++ ) {
                                    budgetExp[i] = Query.exp( "Project", "=", selectedProjects.get( i ) );
                                }
                                // The expressions are joined with false, which is the same
                                // combination Query.or produces for a per-project filter.
                                budgetQuery.add( new QueryExpression( false, budgetExp ) );
                                CollectionDocument budgetsOfSelectedProjects = application.perform( budgetQuery );
                                
                                Map<DocumentLink,Double> numberItemsRest = new HashMap<DocumentLink,Double>();
                                
                                for ( int budgetIndex = 0; budgetIndex < budgetsOfSelectedProjects.getDocumentCount(); budgetIndex++ ) {
                                    Document budgetDoc = budgetsOfSelectedProjects.getDocument( budgetIndex );
                                    DocumentLink budgetLink = budgetDoc.createDocumentLink();
                                    
                                    // The budgeted quantity is Amount times Amount2 and Amount3
                                    // when those are set. For example, 10 × 2 × 3 gives 60, and
                                    // order lines with 45 items leave a rest of 15.
                                    double budgetAmountRest = budgetDoc.doubleValue( "Amount" );
                                    if ( !budgetDoc.getValue( "Amount2" ).isNull() ) {
                                        budgetAmountRest *= budgetDoc.doubleValue( "Amount2" );
                                    }
                                    if ( !budgetDoc.getValue( "Amount3" ).isNull() ) {
                                        budgetAmountRest *= budgetDoc.doubleValue( "Amount3" );
                                    }
                                    
                                    // subtract the items already ordered for this budget
                                    Query orderLineQuery = Query.create( false, "OrderLine" );
                                    orderLineQuery.add( Query.exp( "Source", "=", new Value( budgetLink ) ) );
                                    CollectionDocument orderLineCollection = application.perform( orderLineQuery );
                                    for ( Document orderLineDoc : orderLineCollection ) {
                                        budgetAmountRest -= orderLineDoc.doubleValue( "NumberItemDbl" );
                                    }
                                    
                                    // Fully ordered budgets are removed. The index is decremented
                                    // so that the document moving into this slot is not skipped.
                                    if ( budgetAmountRest <= 0.0 ) {
                                        budgetsOfSelectedProjects.removeDocument( budgetDoc );
                                        budgetIndex--;
                                    }
                                    else {
                                        // The rest is stored by budget link and used later as
                                        // NumberItemDbl. Lookup relies on DocumentLink equality
                                        // for a freshly created link.
                                        numberItemsRest.put( budgetLink, new Double( budgetAmountRest ) );
                                    }
                                }
                                
                                if ( budgetsOfSelectedProjects.getDocumentCount() > 0 ) {
                                    Document budgetData = new Document( application );
                                    try {
                                        budgetData.addValue( "Budgets", new Value( (byte) 7 ), false );
                                        budgetData.setProperty( "Budgets", "Type", "COLLECTION" );
                                        budgetData.setProperty( "Budgets", "ShowListTag", "1" );
                                        budgetData.setValue( "Budgets", budgetsOfSelectedProjects.getCollection() );
                                    } catch ( DuplicateValueException dve ) {
                                    }
                                    String dialog = null;
                                    application.show( new SimpleInputDialog( dialog, budgetData, new ExtendedActionListener() {

                                        @Override
                                        public void actionPerformed( ActionEvent event ) throws Exception {
                                            View view = (View) event.getSource();
                                            Application application = view.getApplication();
                                            if ( event.getActionCommand().equals( "OK" ) ) {
                                                Document dialogData = view.getDocument();
                                                ValueList selectedBudgets = dialogData
                                                        .collectionValue( "Budgets" ).getSelected();
                                                if ( selectedBudgets.size() > 0 ) {
                                                    for ( Value budgetValue : selectedBudgets ) {
                                                        Document budgetDoc = application.load( budgetValue.documentLinkValue() );
                                                        Document newOrderLine = application.create( "OrderLine" );
                                                        newOrderLine.setValue( "Order", orderHeader.createDocumentLink() );
                                                        newOrderLine.setValue( "Source", budgetValue );
                                                        newOrderLine.setValue( "Project", budgetDoc.getValue( "Project" ) );
                                                        newOrderLine.setValue( "Cost", budgetDoc.getValue( "Cost" ) );
                                                        // This assumes the item link can be followed.
                                                        // Budgets without an Item were excluded by the
                                                        // query.
                                                        Document itemDoc = budgetDoc.followLink( "Item", false );
                                                        if ( !itemDoc.getValue( "ValueAddedTax" ).isNull() ) {
                                                            newOrderLine.setValue( "ValueAddedTax", itemDoc.getValue( "ValueAddedTax" ));
                                                        }
                                                        String description = "";
                                                        if ( !StringUtils.isEmpty( itemDoc.stringValue( "Description" ) ) ) {
                                                            description = itemDoc.stringValue( "Description" );
                                                        }
                                                        else {
                                                            description = itemDoc.getDisplayName();
                                                        }
                                                        if ( !budgetDoc.getValue( "Description" ).isNull() ) {
                                                            description = budgetDoc.stringValue( "Description" );
                                                        }
                                                        newOrderLine.setValue( "NumberItemDbl", numberItemsRest.get( budgetDoc.createDocumentLink() ).doubleValue() );
                                                        newOrderLine.setValue( "Item", budgetDoc.getValue( "Item" ) );
                                                        // The line is saved once before Description and
                                                        // AmountInternal are set, so that the calculations
                                                        // on save cannot overwrite them.
                                                        newOrderLine.save(true);
                                                        newOrderLine.setValue( "Description", description );
                                                        newOrderLine.setValue( "AmountInternal", budgetDoc.getValue( "BudgetIntern" ) );
                                                        newOrderLine.save(true);
                                                    }
                                                }
                                                else {
                                                    view.showWarning( Phrase.pleaseSelect( BSM.name( "Budget" ) ) );
                                                }
                                                application.close( view );
                                            }
                                            else {
                                                application.close( view );
                                            }
                                        }
                                    } ) );
                                }
                                else {
                                    application.getCurrentView().showWarning( Phrase.notFound( BSM.name( "Budgets" ) ) );
                                }
                            }
                            else {
                                view.showWarning( Phrase.pleaseSelect( BSM.name( "Project" ) ) );
                            }
                        }
                        else {
                            application.close( view );
                        }
                    }
                } ) );
            }
            else {
                view.showWarning( Phrase.notFound( BSM.name( "Projects" ) ) );
            }
        }
    }

    
    /**
     * Resets an INCLUDED order to OPEN, marks it and its lines as HasBeenIncluded, and updates the
     * assessment data of each line's project. Any other status only gets a warning.
     */
    public void adjustOrder( ActionEvent e, View view ) {
        if( checkSaved( view ) ) {
            // get order status
            String status = "";

            Document orderHeader = view.getDocument();
            Application app = view.getApplication();

            // If the template has no OrderStatus field, nothing happens and no message is shown.
            if( orderHeader.hasValue( "OrderStatus" ) ) {
                if( !orderHeader.getValue( "OrderStatus" ).isNull() ) {
                    status = orderHeader.stringValue( "OrderStatus" );
                }

                if( !status.equals( OrderStatus.INCLUDED.toString() ) ) {
                    String txt = app.getCaption( "Warning", "Only included order headers may be reset." );
                    view.showDialog( new ViewDialog( (byte) 1, txt, null ) );
                } else {

                    try {
                        orderHeader.setValue( "OrderStatus", new Value( OrderStatus.OPEN.toString() ) );
                        if( orderHeader.hasValue( "HasBeenIncluded" ) ) {
                            orderHeader.setValue( "HasBeenIncluded", true );
                        }

                        orderHeader.save( true );
                        orderHeader.rightsChanged();

                        OrderHeader orderUtils = new OrderHeader( orderHeader );
                        CollectionDocument lines = orderUtils.getLines();

                        for( int l = 0; l < lines.getDocumentCount(); l++ ) {
                            Document line = lines.getDocument( l );
                            if( line.hasValue( "HasBeenIncluded" ) ) {
                                line.setValue( "HasBeenIncluded", true );
                                // Line saves are made with the second argument false, like the
                                // save in setState.
                                line.save( true, false );
                                Project.updateAssessmentData( line.documentLinkValue( "Project" ), app );
                            }
                        }

                        app.close( view );
                        app.show( orderHeader );
                    }
                    catch( Exception ex ) {
                        app.log( ex );
                    }

                    // The rights of the positions are refreshed even after a failure.
                    BillingUtils.rightsChangePositions( view, "OrderLines" );
                }
            }
        }
    }

}
