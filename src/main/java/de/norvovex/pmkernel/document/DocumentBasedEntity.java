package de.norvovex.pmkernel.document;

import com.infodesire.v20.document.Document;

import de.norvovex.pmkernel.Entity;

/**
 * An entity whose data is a stored document.
 */
public interface DocumentBasedEntity extends Entity {

    Document getDocument();
}
