package de.norvovex.pmkernel;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Datastore;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.time.PureDate;

import de.norvovex.pmkernel.cache.ComputationCache;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The hours a job is planned for day by day as ProjectPlanning records (Job, Employee, Date, Time),
 * the way jobs are planned while UseJobPlannings is off. Changes are kept until save.
 */
public class ProjectPlannings {

	private final Job job;
	private final List<ProjectPlanning> plannings = new ArrayList<ProjectPlanning>();

	/** With load the job's stored plannings, else none yet. */
	public ProjectPlannings( Job job, boolean load ) {
		this.job = job;
		if( load ) {
			plannings.addAll( fetchPlannings( job.getDocument().getDatastore(), job, null, false ) );
		}
	}

	/**
	 * Adds the hours on the day to the plannings, not stored before save; for the employee, or
	 * with null for the job's employee.
	 */
	public void addOnly( DateTime day, double time, Employee employee ) {
		Document planning = new Document( job.getApplication(), "ProjectPlanning" );
		planning.setValue( "Job", new Value( job.getDocument().createDocumentLink() ) );
		planning.setValue( "Employee", employee == null ? job.getDocument().getValue( "Employee" ) : new Value( employee.createLink() ) );
		planning.setValue( "Date", new Value( day ) );
		planning.setValue( "Time", new Value( time ) );
		plannings.add( new ProjectPlanning( planning ) );
	}

	/**
	 * The job's stored plannings in the datastore, read with or without access control; the cache
	 * takes no part.
	 */
	public static List<ProjectPlanning> fetchPlannings( Datastore datastore, Job job, ComputationCache cache, boolean accessControl ) {
		Query query = Query.create( accessControl, "ProjectPlanning" );
		query.add( Query.exp( "Job", "=", new Value( job.getDocument().createDocumentLink() ) ) );
		List<ProjectPlanning> result = new ArrayList<ProjectPlanning>();
		for( Document planning : datastore.perform( query ) ) {
			result.add( new ProjectPlanning( planning ) );
		}
		return result;
	}

	/** The plannings on the day and after; all with no day. The application takes no part. */
	public List<ProjectPlanning> getPlannings( Date from, Application application ) {
		List<ProjectPlanning> result = new ArrayList<ProjectPlanning>();
		for( ProjectPlanning planning : plannings ) {
			DateTime day = planning.getBobData().dateValue( "Date" );
			if( from == null || day != null && new PureDate( day ).compareTo( new PureDate( from ) ) >= 0 ) {
				result.add( planning );
			}
		}
		return result;
	}

	/** Reads the job's stored plannings anew, dropping changes not saved. */
	public void reload() {
		plannings.clear();
		plannings.addAll( fetchPlannings( job.getDocument().getDatastore(), job, null, false ) );
	}

	/** Drops all plannings; the stored ones are deleted on save. The application takes no part. */
	public void removeAll( Application application ) {
		plannings.clear();
	}

	/** Replaces the job's stored plannings by these. The application takes no part. */
	public void save( Application application ) throws DatastoreException {
		List<Document> kept = new ArrayList<Document>();
		for( ProjectPlanning planning : plannings ) {
			kept.add( planning.getBobData() );
		}
		for( ProjectPlanning stored : fetchPlannings( job.getDocument().getDatastore(), job, null, false ) ) {
			if( !kept.contains( stored.getBobData() ) ) {
				stored.remove();
			}
		}
		for( Document planning : kept ) {
			planning.save();
		}
	}
}
