package de.norvovex.project;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;

/**
 * An order confirmation of a project; its lines are the "ConfirmationLines".
 */
public class ConfirmationHeader extends DirectProjectDependant implements Header {

    public ConfirmationHeader(Document bobData) {
        super(bobData);
    }

    /** The budgets of the confirmation's project to include, as for an offer of that project. */
    public static CollectionDocument findBudgets(Document confirmationHeader, Application application) {
        // Shares the offer's rules, so a change to OfferHeader.findBudgets changes both.
        return OfferHeader.findBudgets(confirmationHeader, application);
    }

    /** The project's contracts to include, as for an offer of that project. */
    public static CollectionDocument findContracts(Document confirmationHeader, Application application) {
        return OfferHeader.findContracts(confirmationHeader, application);
    }

    /** All items to include, each valued at its selling price of today for one unit. */
    public static CollectionDocument findItems(Application application) {
        CollectionDocument selection = new CollectionDocument(application, application.getCaption("Document", "AddConfirmationItems"), false);
        selection.add(application.performQuery(Query.create("Item")), false);
        // Sorted before pricing; the loop keeps this order.
        selection.sort(application.getDescriptiveSorting());
        for (Document item : selection) {
            // Each item is priced for one unit on today's date of the application's local time.
            item.setValue("CurrentAssessableCost", Item.getItemPrice(item, application.getLocalTime().today()).getSellingPrice());
            // Marked unchanged so the price filled in here does not count as an edit of the item.
            item.getValue("CurrentAssessableCost").setUnchanged();
        }
        return selection;
    }

    /** The jobs of the confirmation's project to include, as for an offer of that project. */
    public static CollectionDocument findJobs(Document confirmationHeader, Application application) {
        // Same jobs as for an offer of the project.
        return OfferHeader.findJobs(confirmationHeader, application);
    }

    /** The lines in the order of "ConfirmationLines", read as an order's are. */
    @Override
    public CollectionDocument getLines() {
        // Lines come from "ConfirmationLines" by the rules OrderHeader uses for an order.
        return OrderHeader.linesOf(this, "ConfirmationLines");
    }

}
