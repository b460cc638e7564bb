package de.norvovex.pmkernel.document;

import com.infodesire.v20.document.Document;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityAddress;

/**
 * An entity whose data is a stored document.
 */
public interface DocumentBasedEntity extends Entity {

    Document getDocument();

    @Override
    default EntityAddress getEntityAddress() {
        return new EntityAddress(this);
    }

    /**
     * The id of the document.
     */
    @Override
    default String getId() {
        return getDocument().getId();
    }
}
