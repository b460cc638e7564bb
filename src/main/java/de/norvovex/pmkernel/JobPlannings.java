package de.norvovex.pmkernel;

import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;

import java.util.Date;
import java.util.List;

/**
 * The hours a job is planned for day by day, as JobPlanning records (Job, Employee, Date, Time).
 */
public class JobPlannings extends DayPlannings {

	/** The job's stored plannings. */
	public JobPlannings( Job job ) {
		this( job, true );
	}

	/** With load the job's stored plannings, else none yet. */
	public JobPlannings( Job job, boolean load ) {
		// JobPlanning is the record type the base class reads and writes for this job.
		super( job, "JobPlanning", load );
	}

	/** The plannings on the day and after; all with no day. */
	public List<Document> getCurrentPlannings( Date from ) {
		return from( from );
	}

	/** Deletes the job's stored plannings and drops these. */
	public void remove() throws DatastoreException {
		// The stored records are deleted first. A failing delete throws before the in-memory
		// plannings are cleared.
		for( Document stored : stored() ) {
			stored.delete();
		}
		plannings.clear();
	}

	/** Replaces the job's stored plannings by these. */
	public void save() throws DatastoreException {
		replaceStored();
	}
}
