// Stand-in for the host framework (com.infodesire), which can't be had: the base of an entity that
// keeps a snapshot of another entity's values.
package com.infodesire.v20.entity.base;

import com.infodesire.v20.access.model.IndividualAccessRights;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.UpdateHints;
import com.infodesire.v20.entity.Entity;
import com.infodesire.v20.gui.View;

public abstract class AbstractSnapshotEntity implements Entity {

	public abstract View createView( Application application );

	public abstract IndividualAccessRights getIndividualAccessRights();

	/** Whether the snapshot holds the field. */
	public abstract boolean has( String field );

	public abstract boolean rightsHaveChanged();

	public abstract void save( UpdateHints updateHints ) throws ApplicationException, DatastoreException;

	public abstract void setIndividualAccessRights( IndividualAccessRights individualAccessRights );
}
