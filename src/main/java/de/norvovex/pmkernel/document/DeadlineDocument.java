package de.norvovex.pmkernel.document;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.Deadline;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.Milestone;

import java.util.Date;

/**
 * Document based deadline: the Deadline document recorded when its milestone was reached.
 */
public class DeadlineDocument implements Deadline, DocumentBasedEntity {

    private final Document document;
    /**
     * Given by the caller rather than read from the document; MilestoneDocument passes itself.
     */
    private final Milestone milestone;

    /** The deadline of the milestone. */
    public DeadlineDocument(Document document, Milestone milestone) {
        this.document = document;
        this.milestone = milestone;
    }

    @Override
    public Document getDocument() {
        return document;
    }

    @Override
    public EntityType getEntityType() {
        return EntityType.DEADLINE;
    }

    @Override
    public Milestone getMilestone() {
        return milestone;
    }

    /** MilestoneDate, the day the milestone was reached. */
    @Override
    public Date getMilestoneDate() {
        // An unset MilestoneDate gives null, not an error.
        DateTime date = document.dateTimeValue("MilestoneDate");
        return date == null ? null : date.getTime();
    }
}
