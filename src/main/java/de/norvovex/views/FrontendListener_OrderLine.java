package de.norvovex.views;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.action.listener.DefaultViewActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.CollectionManager;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.ChangeState;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.view.FieldComponent;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.StringUtils;

import de.norvovex.modules.receiptOfGoods.ReceiptOfGoodsModule;
import de.norvovex.pmkernel.OrderStatus;
import de.norvovex.project.InvoiceLine;
import de.norvovex.project.Item;
import de.norvovex.project.Project;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * Frontend actions for order lines: budget lookups, item prices and the remaining hours of a job.
 */
public class FrontendListener_OrderLine extends DefaultViewActionListener
{

    public FrontendListener_OrderLine()
    {
    }

    /**
     * A saved line whose access rights are turned off gets them turned back on before the view is
     * built.
     */
    public void beforeViewCreation(ActionEvent e, View view)
    {
        Document doc = view.getDocument();
        if(doc.getChangeState() == ChangeState.Saved && doc.getProperty("UseAccessRights") != null && !doc.getProperty("UseAccessRights").booleanValue())
        {
            doc.setProperty("UseAccessRights", true);
            doc.rightsChanged();
        }
    }

    public void afterViewCreation(ActionEvent e, View view)
        throws Exception
    {
        loadBudgets(view);
        updateRemainingHours(view);
        view.redisplay();
    }

    public void onConfirm_Supplier(ActionEvent e, View view)
        throws Exception
    {
    }

    public void afterToolbarAction(ActionEvent e, View view)
        throws Exception
    {
        updateRemainingHours(view);
    }

    public void onConfirm_Item(ActionEvent e, View view)
        throws Exception
    {
        onConfirm_NumberItem(e, view);
    }

    /**
     * Choosing a budget copies its item, amount, internal amount and description; if the budget is
     * cleared, the line falls back to item pricing.
     */
    public void onConfirm_Budget(ActionEvent e, View view)
        throws Exception
    {
        Document orderLine = view.getDocument();
        Application application = orderLine.getApplication();
        Document budget = null;
        if(!orderLine.getValue("Budget").isNull())
        {
            DocumentLink link = orderLine.documentLinkValue("Budget");
            // Access control is turned off so that a budget the user may not open still fills in
            // the line.
            link.setAccessControl(false);
            try
            {
                budget = application.getDocument(link);
            }
            catch(DatastoreException ex)
            {
                application.handleException(ex);
            }
            catch(AccessException ex)
            {
                application.handleException(ex);
            }
            // If loading the budget failed, the budget is still null here after the exception has
            // been handled.
            if(budget == null)
                return;
            orderLine.setValue("Item", budget.getValue("Item"));
            orderLine.setValue("NumberItemDbl", budget.getValue("Amount"));
            orderLine.setValue("AmountInternal", budget.doubleValue("BudgetIntern"));
            String description = budget.stringValue("Description");
            if(!StringUtils.isEmpty(description))
                orderLine.setValue("Description", budget.stringValue("Description"));
        } else
        {
            onConfirm_Item(e, view);
        }
    }

    /**
     * Prices the line from its item, unless a receipt of goods budget is in use, because the
     * budget sets the values then.
     */
    public void onConfirm_NumberItem(ActionEvent e, View view)
        throws Exception
    {
        Application application = view.getApplication();
        Document orderLine = view.getDocument();
        if(!application.hasModule(ReceiptOfGoodsModule.MODULE_NAME) || orderLine.getValue("Budget") == null || orderLine.getValue("Budget").isNull())
        {
            Document item = null;
            double numberItem = 1D;
            // use the integer field when the decimal one is hidden
            String fieldName = "NumberItemDbl";
            Value val = orderLine.getProperty("NumberItemDbl", "Visible");
            if(val != null && !val.booleanValue())
                fieldName = "NumberItem";
            // An empty quantity is set to 1, so the price below is for a single unit.
            if(orderLine.getValue(fieldName).isNull())
                orderLine.setValue(fieldName, new Value(numberItem));
            else
            if(!orderLine.getValue(fieldName).isNull())
                numberItem = orderLine.doubleValue(fieldName);
            if(!orderLine.getValue("Item").isNull())
            {
                DocumentLink link = orderLine.documentLinkValue("Item");
                link.setAccessControl(false);
                try
                {
                    item = application.getDocument(link);
                }
                catch(DatastoreException ex)
                {
                    application.handleException(ex);
                }
                catch(AccessException ex)
                {
                    application.handleException(ex);
                }
                if(item == null)
                    return;
                // price is taken at the order date, or today if there is none
                DateTime when = application.getLocalTime().now();
                if(!orderLine.getValue("Order").isNull())
                {
                    Document order = orderLine.followLink("Order", false);
                    if(order != null && !order.getValue("OrderDate").isNull())
                        when = order.dateValue("OrderDate");
                }
                Item.ItemPriceUtil ipu = Item.getItemPrice(item, when);
                // For example, 3 units at a purchase price of 12.5 give an internal amount of
                // 37.5.
                orderLine.setValue("AmountInternal", numberItem * ipu.getPurchasePrice());
                String description = item.stringValue("Description");
                if(!StringUtils.isEmpty(description))
                    orderLine.setValue("Description", item.stringValue("Description"));
            } else
            if(application.hasModule(ReceiptOfGoodsModule.MODULE_NAME))
            {
                orderLine.setValue("AmountInternal", new Value(0D));
                orderLine.setValue("AmountExternal", new Value(0D));
            }
        }
    }

    /**
     * Fills the budget choice list with the supplier's budgets for this project that are free or
     * already tied to this line.
     */
    private void loadBudgets(View view)
        throws Exception
    {
        Document orderLine = view.getDocument();
        Application application = orderLine.getApplication();
        Document order = orderLine.followLink("Order");
        Document projectDoc = orderLine.followLink("Project");
        DocumentLink supplier = order != null ? order.getValue("Supplier").documentLinkValue() : null;
        if(view.get("Budget") != null)
        {
            FieldComponent budget = (FieldComponent)view.get("Budget");
            if(supplier != null && projectDoc != null)
            {
                // budgets of the supplier that are unassigned or belong to this order line
                String collection = "Budgets_Of_" + supplier.toString();
                Project project = new Project(projectDoc);
                budget.setQuery(null);
                budget.setCollection(collection);
                List queryList = new ArrayList();
                QueryExpression qe = new QueryExpression("Supplier", (byte)0, new Value(supplier));
                queryList.add(qe);
                queryList.add(Query.or(new QueryExpression("OrderPosition", (byte)0, new Value(orderLine.createDocumentLink())), new QueryExpression("OrderPosition", (byte)0, new Value((byte)8))));
                CollectionDocument budgets = project.getActualOfType(true, false, "Budget", new ArrayList(), queryList);
                application.getCollectionManager().setCollection(collection, budgets.getCollection());
            } else
            {
                // Without a supplier or project, the list is emptied and the budget is cleared.
                CollectionManager collectionManager = application.getCollectionManager();
                ValueList coll = collectionManager.getCollection("Empty");
                coll.clear();
                budget.setQuery(null);
                budget.setCollection("Empty");
                orderLine.setValue("Budget", new Value((byte)8));
            }
        }
    }

    /**
     * Remaining hours equal the job's estimated time minus the hours of this line and of all other
     * non-cancelled lines for the job. For example, 40 estimated minus 10 here and 25 elsewhere
     * leaves 5.
     */
    private void updateRemainingHours(View view)
        throws DataNotFoundException, AccessException
    {
        Document orderLine = view.getDocument();
        Application app = orderLine.getApplication();
        Value job = orderLine.getValue("Job");
        if(app.hasModule(ReceiptOfGoodsModule.MODULE_NAME) && job != null && !job.isNull())
        {
            // all other non-cancelled order lines for the same job
            Query q = new Query();
            q.setDocumentType("OrderLine");
            q.setAccessControl(false);
            q.add(Query.exp("Job", "=", new Value(job)));
            q.add(Query.exp("OrderLine.Order", "->", "OrderHeader"));
            q.add(Query.exp("OrderHeader.OrderStatus", "!=", new Value(OrderStatus.CANCELLED.toString())));
            // This line is left out of the query, whether it is on another order or at another
            // position of the same order, because its hours are already counted at the start.
            q.add(Query.or(Query.exp("Order", "!=", orderLine.getValue("Order")), Query.and(Query.exp("Order", "=", orderLine.getValue("Order")), Query.exp("Position", "!=", orderLine.getValue("Position")))));
            CollectionDocument orderLines = app.performQuery(q);
            Document jobDoc = orderLine.followLink("Job");
            double estimatedTimeJob = jobDoc.doubleValue("EstimatedTime");
            double orderedHours = orderLine.doubleValue("Hours");
            for(int o = 0; o < orderLines.getDocumentCount(); o++)
            {
                Document doc = orderLines.getDocument(o);
                orderedHours += doc.doubleValue("Hours");
            }
            orderLine.setValue("RemainingHours", new Value(estimatedTimeJob - orderedHours));
        }
    }

    public void changeAmountExternalOriginal(ActionEvent actionEvent, View view)
        throws DatastoreException, ApplicationException
    {
        Document orderLine = view.getDocument();
        InvoiceLine.changeAmountExternalOriginal(orderLine);
    }
}
