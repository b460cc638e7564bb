package de.norvovex.pmkernel;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.util.DateList;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DateUtils;
import com.infodesire.v20.util.time.PersonDayTime;
import com.infodesire.v20.util.time.PureDate;

import de.norvovex.consolidator.LastEstimation;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.cache.TimeTrackingCache;
import de.norvovex.pmkernel.document.DocumentBasedEntity;
import de.norvovex.pmkernel.document.EmployeeDocument;
import de.norvovex.pmkernel.document.ProjectDocument;
import de.norvovex.projectile.Projectile;

import java.util.Date;

/**
 * A job of the planning kernel, kept in a Job document. Jobs sharing a process id form one process.
 */
public class Job implements DocumentBasedEntity {

	/** The "UseJobPlannings" setting, read once; null until read or after a reset. */
	private static Boolean useJobPlannings;

	private final Document document;

	public Job( Document document ) {
		this.document = document;
	}

	/** Whether jobs are planned by JobPlanning records; read once from the configuration. */
	public static boolean getUseJobPlannings( Application application ) {
		if( useJobPlannings == null ) {
			Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
			useJobPlannings = projectile.getSettings().getUseJobPlannings();
		}
		return useJobPlannings;
	}

	/** Forgets the read setting, so the next getUseJobPlannings reads the configuration again. */
	public static void resetUseJobPlannings() {
		useJobPlannings = null;
	}

	/** The first day the job is planned for; null when unset. */
	/** Equal to the job of the same stored document. */
	@Override
	public boolean equals( Object other ) {
		return this == other || other instanceof Job && document.getId() != null
			&& document.getId().equals( ( (Job) other ).document.getId() );
	}

	/** The job's latest estimation dated on or before the date (its day, TimeToCompletion); null if none. */
	public LastEstimation findLastEstimation( Date date, TimeTrackingCache cache ) {
		PureDate until = new PureDate( date );
		Document last = null;
		for( Document estimation : cache.getEstimations( document ) ) {
			DateTime day = estimation.dateTimeValue( "Date" );
			if( new PureDate( day ).compareTo( until ) <= 0 && ( last == null || day.after( last.dateTimeValue( "Date" ) ) ) ) {
				last = estimation;
			}
		}
		return last == null ? null : new LastEstimation( last.dateTimeValue( "Date" ).getTime(), last.doubleValue( "TimeToCompletion" ) );
	}

	/** The hours tracked on the job (its time bits' Time) on the days from start to end, both included. */
	public double findTrackedTime( Date start, Date end, TimeTrackingCache cache ) {
		PureDate from = new PureDate( start );
		PureDate to = new PureDate( end );
		double time = 0;
		for( Document timeBit : cache.getTimeBits( document ) ) {
			PureDate day = new PureDate( timeBit.dateTimeValue( "Date" ) );
			if( day.compareTo( from ) >= 0 && day.compareTo( to ) <= 0 ) {
				time += timeBit.doubleValue( "Time" );
			}
		}
		return time;
	}

	public Date getBeginDatePlanning() {
		return day( "BeginDatePlanning" );
	}

	@Override
	public Document getDocument() {
		return document;
	}

	/** The employee the job is planned for; null when none is set or it can't be read. */
	public Employee getEmployee() {
		Document employee = follow( "Employee" );
		return employee == null ? null : new EmployeeDocument( employee );
	}

	/** The last day the job is planned for; null when unset. */
	public Date getEndDatePlanning() {
		return day( "EndDatePlanning" );
	}

	/**
	 * The hours of the job's estimated time planned from one point to the other. The estimated time
	 * is spread over the days from BeginDatePlanning to EndDatePlanning: with employee restrictions
	 * in the measure of the employee's planned working time on each day (none on days off), else
	 * evenly; a day counts with the share of it between the two points.
	 */
	public double getEstimatedTime() {
		return document.doubleValue( "EstimatedTime" );
	}

	public boolean getExternal() {
		return document.booleanValue( "External" );
	}

	public double getPlannedTime( Projectile projectile, PersonDayTime from, PersonDayTime to,
			ComputationCache computationCache, boolean applyEmployeeRestrictions ) {
		Date begin = getBeginDatePlanning();
		Date end = getEndDatePlanning();
		if( begin == null || end == null ) {
			return 0;
		}
		Employee employee = applyEmployeeRestrictions ? getEmployee() : null;
		DateList<Double> workingTimes = employee == null ? null
			: employee.findPlannedWorkingTimes( projectile, begin, end, computationCache, Employee.FindContract.ONLY_SUITABLE );
		double total = 0;
		double part = 0;
		for( Date date : DateUtils.dates( begin, end ) ) {
			double weight = 1;
			if( workingTimes != null ) {
				Double hours = workingTimes.get( date );
				weight = hours == null ? 0 : hours;
			}
			total += weight;
			PureDate day = new PureDate( date );
			int toStart = day.compareTo( from.getDate() );
			int toEnd = day.compareTo( to.getDate() );
			if( toStart >= 0 && toEnd <= 0 ) {
				part += weight * ( ( toEnd == 0 ? to.getTime() : 1 ) - ( toStart == 0 ? from.getTime() : 0 ) );
			}
		}
		return total <= 0 ? 0 : document.doubleValue( "EstimatedTime" ) * part / total;
	}

	public String getProcessId() {
		return document.stringValue( "ProcessId" );
	}

	public String getProcessNumber() {
		return document.stringValue( "ProcessNumber" );
	}

	/** The project the job belongs to; null when none is set or it can't be read. */
	public Project getProject() {
		Document project = follow( "Project" );
		return project == null ? null : new ProjectDocument( project );
	}

	/** The job's standby mode, stored by name; NONE when not set. */
	public StandbyMode getStandbyMode() {
		String mode = document.stringValue( "StandbyMode" );
		return mode == null || mode.isEmpty() ? StandbyMode.NONE : StandbyMode.valueOf( mode );
	}

	@Override
	public int hashCode() {
		return document.getId() == null ? System.identityHashCode( this ) : document.getId().hashCode();
	}

	public void save() throws DatastoreException {
		document.save( true, false );
	}

	public void setDescription( String description ) {
		document.setValue( "Description", description );
	}

	public void setId( String id ) {
		document.setValue( "Job", id );
	}

	public void setNumber( String number ) {
		document.setValue( "Number", number );
	}

	public void setProcessId( String processId ) {
		document.setValue( "ProcessId", processId );
	}

	public void setProcessNumber( String processNumber ) {
		document.setValue( "ProcessNumber", processNumber );
	}

	/** The day of the date field, at its start; null when unset. */
	private Date day( String field ) {
		DateTime date = document.dateValue( field );
		return date == null ? null : new PureDate( date ).getTime();
	}

	/** The document the link field points to; null when unset or unreadable (logged). */
	private Document follow( String field ) {
		try {
			return document.followLink( field );
		} catch( DatastoreException | AccessException ex ) {
			document.getApplication().log( ex );
			return null;
		}
	}
}
