package de.norvovex.pmkernel;

import com.infodesire.v20.datastore.DatastoreException;

/**
 * A budget of a project.
 */
public interface Budget extends Entity {

	/** Sets the budget's period to its project's planned begin and end, and stores it. */
	void applyProjectDates() throws DatastoreException;
}
