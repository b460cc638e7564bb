package de.norvovex.pmkernel.document;

import com.infodesire.v20.document.Document;

import de.norvovex.pmkernel.Unit;

/**
 * Document based unit.
 */
public class UnitDocument implements Unit, DocumentBasedEntity {

    private final Document document;

    public UnitDocument(Document document) {
        this.document = document;
    }

    @Override
    public Document getDocument() {
        return document;
    }
}
