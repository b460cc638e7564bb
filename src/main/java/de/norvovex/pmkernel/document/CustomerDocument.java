package de.norvovex.pmkernel.document;

import com.infodesire.v20.document.Document;

import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.Customer;

/**
 * Document based customer.
 */
public class CustomerDocument implements Customer, DocumentBasedEntity {

    private final Document document;

    public CustomerDocument(Document document) {
        this.document = document;
    }

    /**
     * Equal to the customer of the same stored document.
     */
    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof CustomerDocument && document.getId() != null
                && document.getId().equals(((CustomerDocument) other).document.getId());
    }

    @Override
    public Document getDocument() {
        return document;
    }

    @Override
    public EntityType getEntityType() {
        return EntityType.CUSTOMER;
    }

    @Override
    public int hashCode() {
        return document.getId() == null ? System.identityHashCode(this) : document.getId().hashCode();
    }
}
