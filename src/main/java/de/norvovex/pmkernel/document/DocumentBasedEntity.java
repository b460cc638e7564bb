package de.norvovex.pmkernel.document;

import com.infodesire.v20.document.Document;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityType;

/**
 * An entity whose data is a stored document.
 */
public interface DocumentBasedEntity extends Entity {

    Document getDocument();

    /**
     * The entity type named like the document's template (a Job is a JOB); null for a template of
     * no entity type.
     */
    @Override
    default EntityType getEntityType() {
        for (EntityType type : EntityType.values()) {
            if (type.name().equalsIgnoreCase(getDocument().getType())) {
                return type;
            }
        }
        return null;
    }
}
