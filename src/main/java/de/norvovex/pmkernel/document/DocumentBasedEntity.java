package de.norvovex.pmkernel.document;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidity;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityAddress;

/**
 * An entity whose data is a stored document.
 */
public interface DocumentBasedEntity extends Entity {

    /**
     * The document checked anew by its template's listener.
     */
    @Override
    default DocumentValidity checkValid() {
        // validate runs first so that getValidity reports the current values, not an earlier
        // result.
        getDocument().validate();
        return getDocument().getValidity();
    }

    /**
     * The display name of the document.
     */
    @Override
    default String getCaption(boolean includeType) {
        return getDocument().getDisplayName(includeType);
    }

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

    /**
     * The document the field links; null when it links none, or when the link can't be followed,
     * which is logged.
     */
    default Document linkedDocument(String field) {
        // Only datastore and access errors are caught. Callers can't tell an empty link from a
        // broken one, since both give null.
        try {
            return getDocument().followLink(field);
        } catch (DatastoreException | AccessException ex) {
            getDocument().getApplication().log(ex);
            return null;
        }
    }

    @Override
    default void reload() throws DatastoreException {
        getDocument().reload();
    }

    /**
     * Deletes the document.
     */
    @Override
    default void remove() throws DatastoreException {
        getDocument().delete();
    }

    /**
     * Stores the document, calling its template's listeners.
     */
    @Override
    default void save() throws DatastoreException {
        getDocument().save(true, false);
    }
}
