package de.norvovex.pmkernel.document;

import com.infodesire.v20.document.Document;

import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.CostCenter;

/**
 * Document based cost center.
 */
public class CostCenterDocument implements CostCenter, DocumentBasedEntity {

    private final Document document;

    public CostCenterDocument(Document document) {
        this.document = document;
    }

    @Override
    public Document getDocument() {
        return document;
    }

    @Override
    public EntityType getEntityType() {
        return EntityType.COST_CENTER;
    }
}
