package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;

/**
 * This class represents an anticipated invoice of a project.
 *
 */
public class AnticipatedInvoice extends DirectProjectDependant {

    /**
     * Constructor
     */
    public AnticipatedInvoice(Document bobData) {
        super(bobData);
    }

    /**
     * @return incurred cost document linked to this anticipated invoice, or null if none is set.
     */
    public Document getCost() {
        // A missing or null "Cost" value returns null; a failed lookup is passed to the
        // application's handler and also returns null.
        Document cost;
        Value value = bobData.getValue("Cost");
        if (value == null || value.isNull()) {
            cost = null;
        } else {
            DocumentLink documentLink = value.documentLinkValue();
            cost = null;
            Application application = bobData.getApplication();
            try {
                cost = application.getDocument(documentLink);
            } catch (AccessException ex) {
                application.handleException(ex);
            } catch (DataNotFoundException ex) {
                application.handleException(ex);
            }
        }
        return cost;
    }

    /**
     * @return net amount of this anticipated invoice.
     */
    public double getAmountNetto() {
        return bobData.doubleValue("Amount");
    }

    /**
     * @return {@link Project} this anticipated invoice belongs to.
     */
    @Override
    public Project getProject() {
        Project project;
        try {
            // Without access to the project, null is returned, while a dangling link raises a
            // RuntimeException instead.
            Document projectDocument = bobData.followLink("Project", false);
            project = projectDocument != null ? new Project(projectDocument) : null;
        } catch (AccessException ex) {
            project = null;
        } catch (DataNotFoundException ex) {
            throw new RuntimeException("Broken link from '" + bobData + "' via" + " Project " + bobData.getValue("Project"));
        }

        return project;
    }

    /**
     * Marks if this specific {@link AnticipatedInvoice} has been collected or not.
     * @return true if this specific {@link AnticipatedInvoice} has already been collected, false otherwise.
     */
    public boolean isCashUp() {
        Value cashUpSet = bobData.getValue("CashUp");
        boolean cashUp = false;
        // A missing "CashUp" value counts as not collected.
        if (cashUpSet != null) {
            cashUp = cashUpSet.booleanValue();
        }
        return cashUp;
    }
}
