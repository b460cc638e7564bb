package de.norvovex.project;

import com.infodesire.v20.document.Document;

/**
 * An asset change: a document that holds its project directly in its "Project" field.
 */
public class AssetChange extends DirectProjectDependant {

    /**
     * Adds nothing to DirectProjectDependant; the document is handed on to it.
     */
    public AssetChange(Document document) {
        super(document);
    }

}
