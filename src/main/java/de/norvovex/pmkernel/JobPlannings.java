package de.norvovex.pmkernel;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.time.PureDate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The hours a job is planned for day by day, as JobPlanning records (Job, Employee, Date, Time).
 */
public class JobPlannings {

	private final Job job;
	private final List<Document> plannings = new ArrayList<Document>();

	/** The job's stored plannings. */
	public JobPlannings( Job job ) {
		this( job, true );
	}

	/** With load the job's stored plannings, else none yet. */
	public JobPlannings( Job job, boolean load ) {
		this.job = job;
		if( load ) {
			plannings.addAll( find( job ) );
		}
	}

	/**
	 * Adds the hours on the day to the plannings, not stored before save; for the employee, or
	 * with null for the job's employee.
	 */
	public void addOnly( DateTime day, double time, Employee employee ) {
		Application application = job.getApplication();
		Document planning = new Document( application, "JobPlanning" );
		planning.setValue( "Job", new Value( job.getDocument().createDocumentLink() ) );
		planning.setValue( "Employee", employee == null ? job.getDocument().getValue( "Employee" ) : new Value( employee.createLink() ) );
		planning.setValue( "Date", new Value( day ) );
		planning.setValue( "Time", new Value( time ) );
		plannings.add( planning );
	}

	/** The plannings on the day and after; all with no day. */
	public List<Document> getCurrentPlannings( Date from ) {
		List<Document> result = new ArrayList<Document>();
		for( Document planning : plannings ) {
			DateTime day = planning.dateValue( "Date" );
			if( from == null || day != null && new PureDate( day ).compareTo( new PureDate( from ) ) >= 0 ) {
				result.add( planning );
			}
		}
		return result;
	}

	/** Deletes the job's stored plannings and drops these. */
	public void remove() throws DatastoreException {
		for( Document stored : find( job ) ) {
			stored.delete();
		}
		plannings.clear();
	}

	/** Replaces the job's stored plannings by these. */
	public void save() throws DatastoreException {
		for( Document stored : find( job ) ) {
			if( !plannings.contains( stored ) ) {
				stored.delete();
			}
		}
		for( Document planning : plannings ) {
			planning.save();
		}
	}

	private static List<Document> find( Job job ) {
		Query query = Query.create( false, "JobPlanning" );
		query.add( "Job", "=", new Value( job.getDocument().createDocumentLink() ) );
		List<Document> result = new ArrayList<Document>();
		for( Document planning : job.getApplication().perform( query ) ) {
			result.add( planning );
		}
		return result;
	}
}
