package de.norvovex.pmkernel;

import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.DocumentValidity;

/**
 * An object of the planning kernel: project, job, employee and the like.
 */
public interface Entity {

	/** The entity checked anew by its template's rules; null when it is valid. */
	DocumentValidity checkValid();

	/** The name the entity is shown by, with includeType its kind before it. */
	String getCaption( boolean includeType );

	/** The entity's type and id, telling it apart from all others. */
	EntityAddress getEntityAddress();

	/**
	 * Together with getId it forms the entity's address.
	 */
	EntityType getEntityType();

	/**
	 * Unique only together with the entity type.
	 */
	String getId();

	/** Reads the entity's stored values anew. */
	void reload() throws DatastoreException;

	/** Deletes the stored entity. */
	void remove() throws ApplicationException, DatastoreException;

	/** Stores the entity. */
	void save() throws ApplicationException, DatastoreException;
}
