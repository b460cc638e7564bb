package de.norvovex.pmkernel;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Datastore;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;

import de.norvovex.pmkernel.cache.ComputationCache;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The hours a job is planned for day by day as ProjectPlanning records (Job, Employee, Date, Time),
 * the way jobs are planned while UseJobPlannings is off. Changes are kept until save.
 */
public class ProjectPlannings extends DayPlannings {

	/** With load the job's stored plannings, else none yet. */
	public ProjectPlannings( Job job, boolean load ) {
		// ProjectPlanning is the document type loaded here and replaced on save.
		super( job, "ProjectPlanning", load );
	}

	/**
	 * The job's stored plannings in the datastore, read with or without access control; the cache
	 * takes no part.
	 */
	public static List<ProjectPlanning> fetchPlannings( Datastore datastore, Job job, ComputationCache cache, boolean accessControl ) {
		List<ProjectPlanning> result = new ArrayList<ProjectPlanning>();
		// Reads the datastore and does not see the unsaved changes held in plannings.
		for( Document planning : find( datastore, "ProjectPlanning", job, accessControl ) ) {
			result.add( new ProjectPlanning( planning ) );
		}
		return result;
	}

	/** The plannings on the day and after; all with no day. The application takes no part. */
	public List<ProjectPlanning> getPlannings( Date from, Application application ) {
		List<ProjectPlanning> result = new ArrayList<ProjectPlanning>();
		for( Document planning : from( from ) ) {
			result.add( new ProjectPlanning( planning ) );
		}
		return result;
	}

	/** Reads the job's stored plannings anew, dropping changes not saved. */
	public void reload() {
		// Clearing first drops unsaved additions along with changes; stored() reads what the
		// datastore holds.
		plannings.clear();
		plannings.addAll( stored() );
	}

	/** Drops all plannings; the stored ones are deleted on save. The application takes no part. */
	public void removeAll( Application application ) {
		// Only the list held here is emptied; the datastore is untouched until save.
		plannings.clear();
	}

	/** Replaces the job's stored plannings by these. The application takes no part. */
	public void save( Application application ) throws DatastoreException {
		// Stored plannings not in the list are deleted, so an empty list deletes them all.
		replaceStored();
	}
}
