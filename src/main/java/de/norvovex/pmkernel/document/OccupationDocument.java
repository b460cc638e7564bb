package de.norvovex.pmkernel.document;

import com.infodesire.v20.document.Document;

import de.norvovex.pmkernel.Occupation;

/**
 * Document based occupation.
 */
public class OccupationDocument implements Occupation {

    private final Document document;

    public OccupationDocument(Document document) {
        this.document = document;
    }

    public Document getDocument() {
        return document;
    }
}
