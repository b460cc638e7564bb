package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;

/**
 * An order to a supplier; its lines are the "OrderLines".
 */
public class OrderHeader extends DirectProjectDependant implements Header {

    public OrderHeader(Document bobData) {
        super(bobData);
    }

    @Override
    public CollectionDocument getLines() {
        return linesOf(this, "OrderLines");
    }

    /**
     * The lines in the order of the header's field, read without access control; a line that
     * cannot be read is handed to the application and stands as null.
     */
    static CollectionDocument linesOf(BusinessObjectImpl header, String field) {
        CollectionDocument lines = new CollectionDocument(header.application, "lines");
        for (Value value : header.bobData.collectionValue(field)) {
            DocumentLink link = value.documentLinkValue();
            // Each line is fetched with access control off, whatever the user's rights on it.
            link.setAccessControl(false);
            Document line = null;
            try {
                line = header.application.getDocument(link);
            } catch (AccessException | DataNotFoundException ex) {
                header.application.handleException(ex);
            }
            // An unreadable line is still added as null, so the collection keeps the field's count
            // and order; callers must allow null entries.
            lines.addDocument(line);
        }
        return lines;
    }

}
