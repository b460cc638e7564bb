// Stand-in for the host framework (com.infodesire), which can't be had: an entity of a realm, with
// an id, a caption and its own persistence.
package com.infodesire.v20.entity;

import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.DocumentValidity;

public interface Entity {

	DocumentValidity checkValid();

	String getCaption( boolean includeType );

	EntityType getEntityType();

	String getId();

	boolean getReadAllowed();

	EntityRealm getRealm();

	boolean getRemoveAllowed();

	boolean getUpdateAllowed();

	/** Whether the entity's data holds the field. */
	boolean has( String field );

	void reload() throws DatastoreException;

	void remove() throws ApplicationException, DatastoreException;

	void save() throws ApplicationException, DatastoreException;
}
