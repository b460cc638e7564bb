package de.norvovex.pmkernel.document;

import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;

import de.norvovex.pmkernel.Job;

/**
 * Document based job.
 */
public class JobDocument implements Job, DocumentBasedEntity {

    private final Document document;

    public JobDocument(Document document) {
        this.document = document;
    }

    @Override
    public Document getDocument() {
        return document;
    }

    @Override
    public String getProcessId() {
        return document.stringValue("ProcessId");
    }

    @Override
    public String getProcessNumber() {
        return document.stringValue("ProcessNumber");
    }

    @Override
    public void save() throws DatastoreException {
        document.save(true, false);
    }

    @Override
    public void setProcessId(String processId) {
        document.setValue("ProcessId", processId);
    }
}
