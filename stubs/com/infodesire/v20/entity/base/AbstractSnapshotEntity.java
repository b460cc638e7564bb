// Stand-in for the host framework (com.infodesire), which can't be had: the base of an entity that
// keeps a snapshot of another entity's values.
package com.infodesire.v20.entity.base;

import com.infodesire.v20.entity.Entity;

public abstract class AbstractSnapshotEntity implements Entity {

	/** Whether the snapshot holds the field. */
	public abstract boolean has( String field );
}
