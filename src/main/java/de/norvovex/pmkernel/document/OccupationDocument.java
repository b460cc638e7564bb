package de.norvovex.pmkernel.document;

import com.infodesire.v20.document.Document;

import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.Occupation;

/**
 * Document based occupation.
 */
public class OccupationDocument implements Occupation, DocumentBasedEntity {

    private final Document document;

    public OccupationDocument(Document document) {
        this.document = document;
    }

    /**
     * Equal to the occupation of the same stored document.
     */
    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof OccupationDocument && document.getId() != null
                && document.getId().equals(((OccupationDocument) other).document.getId());
    }

    @Override
    public Document getDocument() {
        return document;
    }

    @Override
    public EntityType getEntityType() {
        return EntityType.OCCUPATION;
    }

    @Override
    public int hashCode() {
        return document.getId() == null ? System.identityHashCode(this) : document.getId().hashCode();
    }
}
