package de.norvovex.pmkernel;

import com.infodesire.v20.datastore.Datastore;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.time.PureDate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The hours a job is planned for day by day as records of one template (Job, Employee, Date,
 * Time): JobPlanning or ProjectPlanning. Changes are kept until save.
 */
abstract class DayPlannings {

	final Job job;
	/**
	 * Stored records as loaded plus new ones from addOnly. replaceStored writes exactly this list.
	 */
	final List<Document> plannings = new ArrayList<Document>();
	private final String template;

	/** With load the job's stored records, else none yet. */
	DayPlannings( Job job, String template, boolean load ) {
		this.job = job;
		this.template = template;
		if( load ) {
			plannings.addAll( stored() );
		}
	}

	/**
	 * Adds the hours on the day to the plannings, not stored before save; for the employee, or
	 * with null for the job's employee.
	 */
	public void addOnly( DateTime day, double time, Employee employee ) {
		Document planning = new Document( job.getApplication(), template );
		planning.setValue( "Job", new Value( job.getDocument().createDocumentLink() ) );
		// Without an employee, the job's own Employee value is set.
		planning.setValue( "Employee", employee == null ? job.getDocument().getValue( "Employee" ) : new Value( employee.createLink() ) );
		planning.setValue( "Date", new Value( day ) );
		planning.setValue( "Time", new Value( time ) );
		plannings.add( planning );
	}

	/** The job's stored records of the template in the datastore, read with or without access control. */
	static CollectionDocument find( Datastore datastore, String template, Job job, boolean accessControl ) {
		Query query = Query.create( accessControl, template );
		query.add( Query.exp( "Job", "=", new Value( job.getDocument().createDocumentLink() ) ) );
		return datastore.perform( query );
	}

	/** The plannings on the day and after; all with no day. */
	List<Document> from( Date from ) {
		List<Document> result = new ArrayList<Document>();
		for( Document planning : plannings ) {
			DateTime day = planning.dateValue( "Date" );
			// Compares dates only, not times. A planning without a date is kept only when from is
			// null.
			if( from == null || day != null && new PureDate( day ).compareTo( new PureDate( from ) ) >= 0 ) {
				result.add( planning );
			}
		}
		return result;
	}

	/** Replaces the job's stored records by these. */
	void replaceStored() throws DatastoreException {
		// Stored records missing from the list are deleted first; then every listed one is saved,
		// unchanged ones too.
		for( Document stored : stored() ) {
			if( !plannings.contains( stored ) ) {
				stored.delete();
			}
		}
		for( Document planning : plannings ) {
			planning.save();
		}
	}

	/** The job's stored records. */
	List<Document> stored() {
		List<Document> result = new ArrayList<Document>();
		// Read without access control, so records the current user can't see are still replaced.
		for( Document planning : find( job.getDocument().getDatastore(), template, job, false ) ) {
			result.add( planning );
		}
		return result;
	}
}
