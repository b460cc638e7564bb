// Stand-in for the host framework (com.infodesire), which can't be had: a restriction to a set of
// documents.
package com.infodesire.v20.controlling.drill;

import com.infodesire.v20.datastore.DataNotFoundException;

public interface EntityRestriction extends Restriction {

	/** The documents the restriction lets through. */
	DrillInstances resolve() throws DataNotFoundException;
}
