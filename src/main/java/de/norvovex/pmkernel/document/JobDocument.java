package de.norvovex.pmkernel.document;

import com.infodesire.v20.document.Document;

import de.norvovex.pmkernel.Job;

/**
 * Document based job.
 */
public class JobDocument extends Job {

    /**
     * All behaviour lives in Job. DocumentEntityFactory creates this for "Job" documents.
     */
    public JobDocument(Document document) {
        super(document);
    }
}
