package de.norvovex.pmkernel.document;

import com.infodesire.v20.document.Document;

import de.norvovex.pmkernel.Entity;

/**
 * Wraps stored documents into the document based entity of their template.
 */
public class DocumentEntityFactory {

    /**
     * Throws IllegalArgumentException for a template without an entity.
     */
    public static Entity create(Document document) {
        switch(document.getType()) {
            case "Job":
                return new JobDocument(document);
            case "Project":
                return new ProjectDocument(document);
            default:
                throw new IllegalArgumentException("No entity for documents of " + document.getType());
        }
    }
}
