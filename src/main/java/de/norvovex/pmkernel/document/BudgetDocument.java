package de.norvovex.pmkernel.document;

import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;

import de.norvovex.pmkernel.Budget;
import de.norvovex.pmkernel.EntityType;

/**
 * Document based budget: a Budget document of a project, whose DateBegin and DateEnd bound it.
 */
public class BudgetDocument implements Budget, DocumentBasedEntity {

    private final Document document;
    /**
     * The project's dates are read when applyProjectDates runs, not when the budget is built.
     */
    private final Document project;

    /** The budget of the project, whose planned dates may be newer than the stored ones. */
    public BudgetDocument(Document document, Document project) {
        this.document = document;
        this.project = project;
    }

    /**
     * DateBegin and DateEnd become the project's ProjectBeginDatePlanning and ProjectEndDatePlanning,
     * as when the budget's project is chosen; the budget is stored then.
     */
    @Override
    public void applyProjectDates() throws DatastoreException {
        // Empty project dates are copied as they are. If save throws, the document still holds the
        // new values in memory.
        document.setValue("DateBegin", project.getValue("ProjectBeginDatePlanning"));
        document.setValue("DateEnd", project.getValue("ProjectEndDatePlanning"));
        save();
    }

    @Override
    public Document getDocument() {
        return document;
    }

    @Override
    public EntityType getEntityType() {
        return EntityType.BUDGET;
    }
}
