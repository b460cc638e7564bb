package de.norvovex.pmkernel.document;

import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;

/**
 * Document based module head (a product module whose versions tickets are fixed in).
 */
public class ModuleHeadDocument {

    private ModuleHeadDocument() {
    }

    /**
     * Adds to the list the links to the module head's versions, each once: those listed in its
     * "Versions" and the "ModuleVersion" documents whose ModuleHead is the module head.
     */
    public static void addVersionDocuments(Document moduleHead, ValueList versions) {
        versions.add(moduleHead.collectionValue("Versions"), true, (byte) 1);
        Query query = Query.create(false, "ModuleVersion");
        query.add(Query.exp("ModuleHead", "=", new Value(moduleHead.createDocumentLink())));
        // The Versions list comes first, then the queried versions in the query's order.
        for (Document version : moduleHead.getApplication().performQuery(query)) {
            Value link = new Value(version.createDocumentLink());
            // contains checks the whole list, so a version already in the caller's list or in
            // Versions is not added a second time.
            if (!versions.contains(link)) {
                versions.add(link);
            }
        }
    }
}
