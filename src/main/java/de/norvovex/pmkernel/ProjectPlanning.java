package de.norvovex.pmkernel;

import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;

/**
 * One ProjectPlanning record of the planning kernel: the hours (Time) a job is planned for an
 * employee on a day (Date); the record as the project's business object, with its project.
 */
public class ProjectPlanning extends de.norvovex.project.ProjectPlanning {

	public ProjectPlanning( Document document ) {
		super( document );
	}

	/** Deletes the record; one never stored is only dropped. */
	public void remove() throws DatastoreException {
		// Without an id the record was never stored, so there is nothing in the datastore to
		// delete.
		if( bobData.getId() != null ) {
			bobData.delete();
		}
	}
}
