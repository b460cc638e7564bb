package de.norvovex.pmkernel;

import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;

/**
 * One ProjectPlanning record: the hours (Time) a job is planned for an employee on a day (Date).
 */
public class ProjectPlanning {

	private final Document document;

	public ProjectPlanning( Document document ) {
		this.document = document;
	}

	public Document getDocument() {
		return document;
	}

	/** Deletes the record; one never stored is only dropped. */
	public void remove() throws DatastoreException {
		if( document.getId() != null ) {
			document.delete();
		}
	}
}
