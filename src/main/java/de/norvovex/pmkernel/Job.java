package de.norvovex.pmkernel;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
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
import de.norvovex.pmkernel.document.OccupationDocument;
import de.norvovex.pmkernel.document.ProjectDocument;
import de.norvovex.pmkernel.info.ProgressImpl;
import de.norvovex.project.TimeTracking;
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

	/** The job's document checked; null when it may be saved as it is. */
	public DocumentValidity checkValid() {
		document.validate();
		DocumentValidity validity = document.getValidity();
		return validity == null || validity.isSaveable() ? null : validity;
	}

	/** The first day the job is planned for; null when unset. */
	/** Equal to the job of the same stored document. */
	@Override
	public boolean equals( Object other ) {
		return this == other || other instanceof Job && document.getId() != null
			&& document.getId().equals( ( (Job) other ).document.getId() );
	}

	/** The day of the job's first time bit; null without one. */
	public Date findFirstTracking() {
		return trackingDay( true );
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

	/** The day of the job's last time bit; null without one. */
	public Date findLastTracking() {
		return trackingDay( false );
	}

	/** The job's progress on the day: state and time to completion of its latest estimation up to then; both unknown without one. */
	public Progress findProgress( Date date, TimeTrackingCache cache ) {
		Document last = null;
		for( Document estimation : cache.getEstimations( document ) ) {
			DateTime day = estimation.dateTimeValue( "Date" );
			if( new PureDate( day ).compareTo( new PureDate( date ) ) <= 0 && ( last == null || day.after( last.dateTimeValue( "Date" ) ) ) ) {
				last = estimation;
			}
		}
		return last == null ? new ProgressImpl( null, null ) : new ProgressImpl( number( last, "State" ), number( last, "TimeToCompletion" ) );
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

	/** The hours tracked on the job (ActualTime). */
	public double getActualTime() {
		return document.doubleValue( "ActualTime" );
	}

	public Application getApplication() {
		return document.getApplication();
	}

	public Date getBeginDatePlanning() {
		return day( "BeginDatePlanning" );
	}

	/** The part of the first planned day the job begins at (0 its start, 1 its end). */
	public double getBeginTime() {
		return document.doubleValue( "BeginTime" );
	}

	/** The day the job was closed; null while it is open. */
	public Date getClosed() {
		return day( "Closed" );
	}

	public boolean getCustomerApproved() {
		return document.booleanValue( "CustomerApproved" );
	}

	public String getDescription() {
		return document.stringValue( "Description" );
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

	@Override
	public EntityType getEntityType() {
		return EntityType.JOB;
	}

	/** The part of the last planned day the job ends at (0 its start, 1 its end). */
	public double getEndTime() {
		return document.doubleValue( "EndTime" );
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

	/** Whether the job's planned dates are fixed. */
	public boolean getFixed() {
		return document.booleanValue( "Fixed" );
	}

	/** Whether the job's template holds the customer's approval. */
	public boolean getHasCustomerApproved() {
		return document.has( "CustomerApproved" );
	}

	/** Whether the job's template holds a responsible employee. */
	public boolean getHasResponsible() {
		return document.has( "Responsible" );
	}

	/** Whether the job's template holds a commission number. */
	public boolean getHasSapCommissionNumber() {
		return document.has( "SapCommissionNumber" );
	}

	/** Whether no end time of day is set (the job then ends with its last day). */
	public boolean getIsNull_EndTime() {
		return document.getValue( "EndTime" ).isNull();
	}

	/** The occupation the job is done in; null without one. */
	public Occupation getOccupation() {
		Document occupation = follow( "Occupation" );
		return occupation == null ? null : new OccupationDocument( occupation );
	}

	/** All of the job's planned hours (EstimatedTime). */
	public double getPlannedTime() {
		return getEstimatedTime();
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

	/** The employee responsible for the job; null without one. */
	public Employee getResponsible() {
		Document responsible = follow( "Responsible" );
		return responsible == null ? null : new EmployeeDocument( responsible );
	}

	public String getSapCommissionNumber() {
		return document.stringValue( "SapCommissionNumber" );
	}

	/** The job's standby mode, stored by name; NONE when not set. */
	public StandbyMode getStandbyMode() {
		String mode = document.stringValue( "StandbyMode" );
		return mode == null || mode.isEmpty() ? StandbyMode.NONE : StandbyMode.valueOf( mode );
	}

	/** The hours the job is meant to take (TargetTime). */
	public double getTargetTime() {
		return document.doubleValue( "TargetTime" );
	}

	/** The hours the job still needs (TimeToCompletion). */
	public double getTimeToCompletion() {
		return document.doubleValue( "TimeToCompletion" );
	}

	@Override
	public int hashCode() {
		return document.getId() == null ? System.identityHashCode( this ) : document.getId().hashCode();
	}

	public void reload() throws DatastoreException {
		document.reload();
	}

	public void remove() throws DatastoreException {
		document.delete();
	}

	/** Deletes the job's estimation of the day. */
	public void removeProgress( Date date ) throws DatastoreException {
		TimeTracking.updateEstimation( document.getApplication(), new DateTime( date ).dateOnly(), document.createDocumentLink(), null, null );
	}

	public void save() throws DatastoreException {
		document.save( true, false );
	}

	/** Stores the progress as the job's estimation of the day. */
	public void saveProgress( Progress progress, Date date ) throws DatastoreException {
		TimeTracking.updateEstimation( document.getApplication(), new DateTime( date ).dateOnly(), document.createDocumentLink(),
			progress.getState() == null ? null : new Value( progress.getState() ),
			progress.getTimeToCompletion() == null ? null : new Value( progress.getTimeToCompletion() ) );
	}

	public void setBeginDatePlanning( Date date ) {
		document.setValue( "BeginDatePlanning", date == null ? new Value( (byte) 2 ) : new Value( new DateTime( date ) ) );
	}

	public void setBeginTime( double beginTime ) {
		document.setValue( "BeginTime", beginTime );
	}

	public void setClosed( Date closed ) {
		document.setValue( "Closed", closed == null ? new Value( (byte) 2 ) : new Value( new DateTime( closed ) ) );
	}

	public void setDescription( String description ) {
		document.setValue( "Description", description );
	}

	public void setEndDatePlanning( Date date ) {
		document.setValue( "EndDatePlanning", date == null ? new Value( (byte) 2 ) : new Value( new DateTime( date ) ) );
	}

	public void setEndTime( double endTime ) {
		document.setValue( "EndTime", endTime );
	}

	/** The job ends at the time point: its last planned day and the part of it. */
	public void setEndTimepoint( PersonDayTime end ) {
		setEndDatePlanning( end.getDate().getTime() );
		setEndTime( end.getTime() );
	}

	public void setFixed( boolean fixed ) {
		document.setValue( "Fixed", fixed );
	}

	public void setId( String id ) {
		document.setValue( "Job", id );
	}

	public void setNumber( String number ) {
		document.setValue( "Number", number );
	}

	public void setOccupation( Occupation occupation ) {
		document.setValue( "Occupation", occupation == null ? new Value( (byte) 2 ) : new Value( ( (OccupationDocument) occupation ).getDocument().createDocumentLink() ) );
	}

	/** All of the job's planned hours become the time given. */
	public void setPlannedTime( double time ) {
		document.setValue( "EstimatedTime", time );
	}

	/** The job's planned hours between the time points (see getPlannedTime) become the time given, the rest stays. */
	public void setPlannedTime( Projectile projectile, PersonDayTime from, PersonDayTime to, double time,
			ComputationCache computationCache, boolean applyEmployeeRestrictions ) {
		setPlannedTime( getEstimatedTime() + time - getPlannedTime( projectile, from, to, computationCache, applyEmployeeRestrictions ) );
	}

	public void setProcessId( String processId ) {
		document.setValue( "ProcessId", processId );
	}

	public void setProcessNumber( String processNumber ) {
		document.setValue( "ProcessNumber", processNumber );
	}

	/** The job belongs to the project. */
	public void setProject( Project project ) {
		document.setValue( "Project", project == null ? new Value( (byte) 2 ) : new Value( ( (DocumentBasedEntity) project ).getDocument().createDocumentLink() ) );
	}

	public void setSapCommissionNumber( String sapCommissionNumber ) {
		document.setValue( "SapCommissionNumber", sapCommissionNumber );
	}

	/** The job starts at the time point: its first planned day and the part of it. */
	public void setStartTimepoint( PersonDayTime start ) {
		setBeginDatePlanning( start.getDate().getTime() );
		setBeginTime( start.getTime() );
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

	private static Double number( Document document, String field ) {
		return document.getValue( field ).isNull() ? null : document.doubleValue( field );
	}

	/** The first (else the last) day a time bit of the job is dated. */
	private Date trackingDay( boolean first ) {
		DateTime found = null;
		for( Document timeBit : TimeTrackingCache.NO_CACHE.getTimeBits( document ) ) {
			DateTime day = timeBit.dateTimeValue( "Date" );
			if( day != null && ( found == null || ( first ? day.before( found ) : day.after( found ) ) ) ) {
				found = day;
			}
		}
		return found == null ? null : found.dateOnly().getTime();
	}
}
