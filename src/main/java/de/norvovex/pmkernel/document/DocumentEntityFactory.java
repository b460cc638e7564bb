package de.norvovex.pmkernel.document;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.Datastore;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityAddress;
import de.norvovex.pmkernel.EntityFactory;
import de.norvovex.pmkernel.EntityFinder;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.exceptions.BrokenLinkException;

/**
 * Wraps stored documents into the document based entity of their template.
 */
public class DocumentEntityFactory implements EntityFactory, EntityFinder {

    private final Datastore datastore;

    /**
     * A factory finding the entities stored in the datastore.
     */
    public DocumentEntityFactory(Datastore datastore) {
        this.datastore = datastore;
    }

    /**
     * Throws IllegalArgumentException for a template without an entity.
     */
    public static Entity create(Document document) {
        // Keyed by template name. Budget, Customer, Deadline and Calendar documents are not among
        // these and throw.
        switch(document.getType()) {
            case "CostCenter":
                return new CostCenterDocument(document);
            case "Employee":
                return new EmployeeDocument(document);
            case "EmployeeContract":
                return new EmployeeContractDocument(document);
            case "Job":
                return new JobDocument(document);
            case "Milestone":
                return new MilestoneDocument(document);
            case "Project":
                return new ProjectDocument(document);
            case "ProjectTiming":
                return new ProjectTimingDocument(document);
            case "Unit":
                return new UnitDocument(document);
            case "WorkingTime":
                return new WorkingTimeDocument(document);
            default:
                throw new IllegalArgumentException("No entity for documents of " + document.getType());
        }
    }

    /**
     * A new entity of the type on a new document of its template, numbered as a new document (a
     * job gets its own ProcessId), not stored yet; a timing gets its document once its source and
     * target are set (the one stored between them, if any). Throws IllegalArgumentException for a
     * type without an entity.
     */
    @Override
    public Entity create(EntityType type) {
        // A timing gets no document of its own until source and target are known, so none is made
        // here.
        if (type == EntityType.PROJECT_TIMING) {
            return new ProjectTimingDocument(null, null, datastore);
        }
        Document document = new Document(datastore.getApplication(), template(type));
        document.autoNumbersAfterCreate(false);
        return create(document);
    }

    /**
     * The entity of the address's type (its template: JOB a "Job", COST_CENTER a "CostCenter")
     * stored under its id (the document's key); null if there is none.
     */
    @Override
    public Entity find(EntityAddress address) {
        try {
            return create(datastore.load(new DocumentLink(template(address.getType()), address.getId())));
        } catch (DataNotFoundException ex) {
            return null;
        }
    }

    /**
     * The entity the document's link field points to; null for an empty link.
     */
    public static Entity load(Document document, String field) throws BrokenLinkException {
        return load(document, document.documentLinkValue(field), field);
    }

    /**
     * The entity the index'th link of the document's collection field points to; null for an
     * empty link.
     */
    public static Entity load(Document document, String field, int index) throws BrokenLinkException {
        return load(document, document.collectionValue(field).getDocumentLink(index), field);
    }

    /** The template of the type's entities: JOB a "Job", COST_CENTER a "CostCenter". */
    private static String template(EntityType type) {
        // Example: EMPLOYEE_CONTRACT splits into EMPLOYEE and CONTRACT and becomes
        // "EmployeeContract". Each word needs at least one letter for charAt(0).
        StringBuilder template = new StringBuilder();
        for (String word : type.name().split("_")) {
            template.append(word.charAt(0)).append(word.substring(1).toLowerCase());
        }
        return template.toString();
    }

    private static Entity load(Document document, DocumentLink link, String field) throws BrokenLinkException {
        // An empty link is not an error. Only a link to a missing or unreadable document is.
        if (link == null) {
            return null;
        }
        try {
            return create(document.getApplication().getDocument(link));
        } catch (DataNotFoundException | AccessException ex) {
            // The message names the field, template and id so that the link can be found in the
            // data; the cause is kept.
            throw new BrokenLinkException("Broken link in " + field + " of " + document.getType() + " " + document.getId(), ex);
        }
    }
}
