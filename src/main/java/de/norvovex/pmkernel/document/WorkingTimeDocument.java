package de.norvovex.pmkernel.document;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.WorkingTime;
import de.norvovex.pmkernel.WorkingTimeMode;

import java.util.Date;

/**
 * Document based working time record.
 */
public class WorkingTimeDocument implements WorkingTime, DocumentBasedEntity {

    private final Document document;

    public WorkingTimeDocument(Document document) {
        this.document = document;
    }

    @Override
    public String getCaption(boolean includeType) {
        return document.getDisplayName(includeType);
    }

    @Override
    public Date getDate() {
        DateTime date = document.dateValue("Date");
        // An unset Date gives null.
        return date == null ? null : date.getTime();
    }

    @Override
    public Document getDocument() {
        return document;
    }

    @Override
    public EntityType getEntityType() {
        return EntityType.WORKING_TIME;
    }

    @Override
    public double getDuration() {
        return document.doubleValue("Duration");
    }

    @Override
    public WorkingTimeMode getMode() {
        return WorkingTimeMode.fromInt(document.intValue("Mode"));
    }

    @Override
    public String getNote() {
        // The note is read through the project WorkingTime wrapper over the same document, not
        // from a field here.
        return new de.norvovex.project.WorkingTime(document).getNote();
    }

    @Override
    public String getPresence() {
        return document.stringValue("Presence");
    }

    /**
     * The WorkflowId the workflow left on the record.
     */
    @Override
    public String getWorkflowId() {
        // An unset WorkflowId gives null rather than what stringValue would return for it.
        return document.getValue("WorkflowId").isNull() ? null : document.stringValue("WorkflowId");
    }
}
