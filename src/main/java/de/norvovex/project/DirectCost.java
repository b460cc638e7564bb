package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;

/**
 * A direct cost booked on a project; its "Amount" is the net amount.
 */
public class DirectCost extends DirectProjectDependant {

    public DirectCost(Document bobData) {
        super(bobData);
    }

    /** The cost type linked in "Cost", or null when none is set or it cannot be read. */
    public Document getCost() {
        try {
            // An empty field gives null without following a link; a link that cannot be followed
            // is handed to handleException and also gives null.
            return bobData.getValue("Cost").isNull() ? null : bobData.followLink("Cost", false);
        } catch (AccessException | DataNotFoundException ex) {
            application.handleException(ex);
            return null;
        }
    }

    public double getAmountNetto() {
        // "Amount" is taken as it stands, as the net amount.
        return bobData.doubleValue("Amount");
    }

}
