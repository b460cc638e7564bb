package de.norvovex.pmkernel;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateList;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DateUtils;
import com.infodesire.v20.util.range.Range;
import com.infodesire.v20.util.range.Ranges;
import com.infodesire.v20.util.range.SimpleRange;
import com.infodesire.v20.util.range.SimpleRanges;
import com.infodesire.v20.util.time.PersonDayTime;
import com.infodesire.v20.util.time.PureDate;

import de.norvovex.consolidator.LastEstimation;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.cache.EntityCache;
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

	/** The process the job was pointed at by setProcess, else the one built on first use. */
	private JobPlannings jobPlannings;
	private Process process;
	private ProjectPlannings projectPlannings;

	/**
	 * The getters read the document on every call. Only the plannings and the process are kept on
	 * this object.
	 */
	public Job( Document document ) {
		this.document = document;
	}

	/** Whether jobs are planned by JobPlanning records; read once from the configuration. */
	public static boolean getUseJobPlannings( Application application ) {
		// The setting is static, so every application in the JVM shares it: the first application
		// asked decides until resetUseJobPlannings is called.
		if( useJobPlannings == null ) {
			Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
			useJobPlannings = projectile.getSettings().getUseJobPlannings();
		}
		return useJobPlannings;
	}

	/** As getUseJobPlannings( Application ), in the job's application. */
	public boolean getUseJobPlannings() {
		return getUseJobPlannings( document.getApplication() );
	}

	/** Forgets the read setting, so the next getUseJobPlannings reads the configuration again. */
	public static void resetUseJobPlannings() {
		useJobPlannings = null;
	}

	public DocumentLink createLink() {
		return document.createDocumentLink();
	}

	/** The first day the job is planned for; null when unset. */
	/** Equal to the job of the same stored document. */
	@Override
	public boolean equals( Object other ) {
		// A job whose document has no id yet is equal only to itself. This matches hashCode, which
		// falls back to the identity hash in that case.
		return this == other || other instanceof Job && document.getId() != null
			&& document.getId().equals( ( (Job) other ).document.getId() );
	}

	/** The day of the job's first time bit; null without time bits. */
	public Date findFirstTracking() {
		Date first = null;
		// Always reads without a cache, whatever cache the other methods are given.
		for( Document timeBit : TimeTrackingCache.NO_CACHE.getTimeBits( document ) ) {
			Date day = timeBit.dateTimeValue( "Date" ).getTime();
			// Keeps the earliest time bit. Its date is returned as stored, not cut to the day.
			first = first == null || day.before( first ) ? day : first;
		}
		return first;
	}

	/** The job's latest estimation dated on or before the date (its day, TimeToCompletion); null if none. */
	public LastEstimation findLastEstimation( Date date, TimeTrackingCache cache ) {
		Document last = lastEstimation( date, cache );
		// Unlike findProgress, an unset TimeToCompletion is not checked here; it is read as
		// doubleValue gives it.
		return last == null ? null : new LastEstimation( last.dateTimeValue( "Date" ).getTime(), last.doubleValue( "TimeToCompletion" ) );
	}

	/** The day of the job's last time bit; null without time bits. */
	public Date findLastTracking() {
		Date last = null;
		for( Document timeBit : TimeTrackingCache.NO_CACHE.getTimeBits( document ) ) {
			Date day = timeBit.dateTimeValue( "Date" ).getTime();
			last = last == null || day.after( last ) ? day : last;
		}
		return last;
	}

	/**
	 * The job's progress on the date, from its latest estimation dated on or before it: the State
	 * (stored in percent) as share done and the TimeToCompletion; each null where not given.
	 */
	public Progress findProgress( Date date, TimeTrackingCache cache ) {
		Document last = lastEstimation( date, cache );
		if( last == null ) {
			return new ProgressImpl( null, null );
		}
		// State is stored in percent, so 40 becomes 0.4.
		return new ProgressImpl( last.getValue( "State" ).isNull() ? null : last.doubleValue( "State" ) / 100,
			last.getValue( "TimeToCompletion" ).isNull() ? null : last.doubleValue( "TimeToCompletion" ) );
	}

	/**
	 * The hours still to do on the job at the start of the date: the time to completion of the
	 * latest estimation before the date less the hours tracked after it, else the estimated time
	 * less the hours tracked before the date; never below 0.
	 */
	public double findRemainingTime( Date date, TimeTrackingCache cache ) {
		// Estimations and tracking count only up to the day before, so hours tracked on the date
		// itself don't lower the result.
		Date dayBefore = shift( new PureDate( date ).getTime(), -1 );
		LastEstimation estimation = findLastEstimation( dayBefore, cache );
		// Without an estimation, the estimated time less all hours tracked up to the day before (a
		// null start means from the first time bit).
		double remaining = estimation == null ? getEstimatedTime() - findTrackedTime( null, dayBefore, cache )
			: estimation.getTimeToCompletion() - findTrackedTime( shift( estimation.getDate(), 1 ), dayBefore, cache );
		// Tracking beyond the estimate gives 0, not a negative remainder.
		return Math.max( 0, remaining );
	}

	/** All hours tracked on the job (its time bits' Time). */
	public double findTrackedTime() {
		double time = 0;
		for( Document timeBit : TimeTrackingCache.NO_CACHE.getTimeBits( document ) ) {
			time += timeBit.doubleValue( "Time" );
		}
		return time;
	}

	/** The hours tracked on the job (its time bits' Time) on the days from start (null: the first) to end, both included. */
	public double findTrackedTime( Date start, Date end, TimeTrackingCache cache ) {
		// Both bounds and the time bits are compared by day, so their times of day don't matter.
		PureDate from = start == null ? null : new PureDate( start );
		PureDate to = new PureDate( end );
		double time = 0;
		for( Document timeBit : cache.getTimeBits( document ) ) {
			PureDate day = new PureDate( timeBit.dateTimeValue( "Date" ) );
			if( ( from == null || day.compareTo( from ) >= 0 ) && day.compareTo( to ) <= 0 ) {
				time += timeBit.doubleValue( "Time" );
			}
		}
		return time;
	}

	public double getActualTime() {
		return document.doubleValue( "ActualTime" );
	}

	public Application getApplication() {
		return document.getApplication();
	}

	public Date getBeginDatePlanning() {
		return day( "BeginDatePlanning" );
	}

	/** The share of the first day passed when the job starts. */
	public double getBeginTime() {
		return document.doubleValue( "BeginTime" );
	}

	/** Whether the job's times are released for the time tracker without a manual release. */
	public boolean getAutomatedReleaseForTimeTracker() {
		return document.booleanValue( "AutomatedReleaseForTimeTracker" );
	}

	/** When the job was closed; null while open. */
	public Date getClosed() {
		DateTime closed = document.dateValue( "Closed" );
		return closed == null ? null : closed.getTime();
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
		Document employee = linkedDocument( "Employee" );
		return employee == null ? null : new EmployeeDocument( employee );
	}

	@Override
	public EntityType getEntityType() {
		return EntityType.JOB;
	}

	/** The last day the job is planned for; null when unset. */
	public Date getEndDatePlanning() {
		return day( "EndDatePlanning" );
	}

	/** The share of the last day passed when the job ends. */
	public double getEndTime() {
		return document.doubleValue( "EndTime" );
	}

	/** Where the job ends: its last planned day and the share of it passed then; null when unset. */
	public PersonDayTime getEndTimepoint() {
		Date end = getEndDatePlanning();
		// An unset end time means the job ends at the close of its last day (share 1).
		return end == null ? null : new PersonDayTime( end, getIsNull_EndTime() ? 1 : getEndTime() );
	}

	/** As getEndTimepoint(), with tracked the end of its last tracked day if that is later. */
	public PersonDayTime getEndTimepoint( boolean tracked ) {
		PersonDayTime end = getEndTimepoint();
		Date last = tracked ? findLastTracking() : null;
		// The planned end is replaced only when the tracking reaches past it. Tracking on the
		// planned last day moves the end to that day's close.
		if( last != null && ( end == null || end.compareTo( new PersonDayTime( last, 1 ) ) < 0 ) ) {
			end = new PersonDayTime( last, 1 );
		}
		return end;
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

	public boolean getFixed() {
		return document.booleanValue( "Fixed" );
	}

	public boolean getHasCustomerApproved() {
		// True whenever CustomerApproved is set, whether to true or to false.
		return !document.getValue( "CustomerApproved" ).isNull();
	}

	public boolean getHasResponsible() {
		return !document.getValue( "Responsible" ).isNull();
	}

	public boolean getHasSapCommissionNumber() {
		return !document.getValue( "SapCommissionNumber" ).isNull();
	}

	/** The job's day by day plannings: those set, else the stored ones, read once. */
	public JobPlannings getJobPlannings() {
		if( jobPlannings == null ) {
			// The flag true loads the stored records. The plannings are built once and kept until
			// reload.
			jobPlannings = new JobPlannings( this, true );
		}
		return jobPlannings;
	}

	/** Whether no end time is set, so the job ends with its last day. */
	public boolean getIsNull_EndTime() {
		return document.getValue( "EndTime" ).isNull();
	}

	/**
	 * The period the job is planned in, from its start to its end timepoint, as one range; none
	 * while either is unset.
	 */
	public Ranges<PersonDayTime> getNonBreaks() {
		SimpleRanges<PersonDayTime> ranges = new SimpleRanges<PersonDayTime>();
		Date begin = getBeginDatePlanning();
		Date end = getEndDatePlanning();
		if( begin != null && end != null ) {
			// BeginTime is taken as read, with no fallback for an unset value, unlike the end,
			// which falls back to 1.
			ranges.add( new SimpleRange<PersonDayTime>( new PersonDayTime( begin, getBeginTime() ), true,
				new PersonDayTime( end, getIsNull_EndTime() ? 1 : getEndTime() ), true ) );
		}
		return ranges;
	}

	/**
	 * The span of the job's plannings (its JobPlannings, or its ProjectPlannings while those are
	 * not used): from the start of the first planned day to the end of the last; both ends null
	 * without plannings.
	 */
	public Range<PersonDayTime> getMaxPlanningPeriod() {
		// Which kind of planning record counts follows the static UseJobPlannings setting.
		DayPlannings plannings = getUseJobPlannings() ? getJobPlannings() : getProjectPlannings();
		Date first = null;
		Date last = null;
		// from( null ) gives all plannings.
		for( Document planning : plannings.from( null ) ) {
			DateTime day = planning.dateValue( "Date" );
			// Plannings without a Date are skipped.
			if( day != null ) {
				first = DateUtils.getMin( first, new PureDate( day ).getTime() );
				last = DateUtils.getMax( last, new PureDate( day ).getTime() );
			}
		}
		// Whole days: from the start (0) of the first day to the close (1) of the last.
		return new SimpleRange<PersonDayTime>( first == null ? null : new PersonDayTime( first, 0 ), true,
			last == null ? null : new PersonDayTime( last, 1 ), true );
	}

	public String getNumber() {
		return document.stringValue( "Number" );
	}

	/** The occupation the job is done as; null when none is set or it can't be read. */
	public Occupation getOccupation() {
		Document occupation = linkedDocument( "Occupation" );
		return occupation == null ? null : new OccupationDocument( occupation );
	}

	public double getPlannedTime() {
		return document.doubleValue( "PlannedTime" );
	}

	/**
	 * The part of EstimatedTime planned between from and to. Each day from begin to end gets a
	 * weight: the employee's planned working hours, or else 1. The result is EstimatedTime times
	 * the weight inside the period over the total weight. from and to must not be null.
	 */
	public double getPlannedTime( Projectile projectile, PersonDayTime from, PersonDayTime to,
			ComputationCache computationCache, boolean applyEmployeeRestrictions ) {
		Date begin = getBeginDatePlanning();
		Date end = getEndDatePlanning();
		// Without both planned days, nothing is planned.
		if( begin == null || end == null ) {
			return 0;
		}
		// Restrictions apply only when they are asked for and an employee is set; otherwise every
		// day weighs 1.
		Employee employee = applyEmployeeRestrictions ? getEmployee() : null;
		DateList<Double> workingTimes = employee == null ? null
			: employee.findPlannedWorkingTimes( projectile, begin, end, computationCache, Employee.FindContract.ONLY_SUITABLE );
		double total = 0;
		double part = 0;
		for( Date date : DateUtils.dates( begin, end ) ) {
			double weight = 1;
			if( workingTimes != null ) {
				Double hours = workingTimes.get( date );
				// A day missing from the working times weighs 0.
				weight = hours == null ? 0 : hours;
			}
			total += weight;
			PureDate day = new PureDate( date );
			int toStart = day.compareTo( from.getDate() );
			int toEnd = day.compareTo( to.getDate() );
			if( toStart >= 0 && toEnd <= 0 ) {
				// Boundary days count only their share inside the period. A from at 0.25 on its
				// day gives 0.75 of that day's weight; a period within one day gives to minus
				// from.
				part += weight * ( ( toEnd == 0 ? to.getTime() : 1 ) - ( toStart == 0 ? from.getTime() : 0 ) );
			}
		}
		// Example: 10 h over 4 days of weight 1, with the period covering 2 whole days: 10 * 2 / 4
		// = 5 h. When all weights are 0 the result is 0, which avoids dividing by zero.
		return total <= 0 ? 0 : document.doubleValue( "EstimatedTime" ) * part / total;
	}

	/**
	 * As above, from the start of the first day to the end of the last; the last flag (false in
	 * every call) takes no part.
	 */
	public double getPlannedTime( Projectile projectile, Date from, Date to, ComputationCache computationCache,
			boolean applyEmployeeRestrictions, boolean flag ) {
		// Whole days: from the start of from to the close of to.
		return getPlannedTime( projectile, new PersonDayTime( from, 0 ), new PersonDayTime( to, 1 ), computationCache, applyEmployeeRestrictions );
	}

	public String getPriority() {
		return document.stringValue( "Priority" );
	}

	/** The process of the job (the jobs sharing its ProcessId); null without a ProcessId. */
	public Process getProcess() {
		return getProcess( null );
	}

	/** As getProcess(), a process built anew kept in the cache, so jobs of one process share it. */
	public Process getProcess( EntityCache cache ) {
		String processId = getProcessId();
		// The process is built once and kept, even if ProcessId changes later through
		// setProcessId. An empty id counts as none.
		if( process == null && processId != null && !processId.isEmpty() ) {
			// The cache is looked up first, so jobs of one process share the same instance.
			Entity cached = cache == null ? null : cache.get( new EntityAddress( EntityType.PROCESS, processId ) );
			process = cached != null ? (Process) cached : new Process( document.getDatastore(), processId );
			if( cache != null ) {
				cache.put( process );
			}
		}
		return process;
	}

	public String getProcessId() {
		return document.stringValue( "ProcessId" );
	}

	public String getProcessNumber() {
		return document.stringValue( "ProcessNumber" );
	}

	/** The job's ProjectPlanning records: those set, else the stored ones, read once. */
	public ProjectPlannings getProjectPlannings() {
		if( projectPlannings == null ) {
			projectPlannings = new ProjectPlannings( this, true );
		}
		return projectPlannings;
	}

	/** The project the job belongs to; null when none is set or it can't be read. */
	public Project getProject() {
		Document project = linkedDocument( "Project" );
		return project == null ? null : new ProjectDocument( project );
	}

	/** The employee responsible for the job; null when none is set or it can't be read. */
	public Employee getResponsible() {
		Document employee = linkedDocument( "Responsible" );
		return employee == null ? null : new EmployeeDocument( employee );
	}

	public String getSapCommissionNumber() {
		return document.stringValue( "SapCommissionNumber" );
	}

	/** The job's standby mode, stored by name; NONE when not set. */
	public StandbyMode getStandbyMode() {
		String mode = document.stringValue( "StandbyMode" );
		// The stored name must match a StandbyMode constant exactly; valueOf throws for any other
		// name.
		return mode == null || mode.isEmpty() ? StandbyMode.NONE : StandbyMode.valueOf( mode );
	}

	/** Where the job starts: its first planned day and the share of it passed then; null when unset. */
	public PersonDayTime getStartTimepoint() {
		Date begin = getBeginDatePlanning();
		return begin == null ? null : new PersonDayTime( begin, getBeginTime() );
	}

	/**
	 * The job's status at the date: closed once closed, planned before its first day, overdue after
	 * its last day, else running.
	 */
	public JobStatus getStatus( Date date ) {
		Date closed = getClosed();
		Date begin = getBeginDatePlanning();
		Date end = getEndDatePlanning();
		PureDate day = new PureDate( date );
		// Closed wins over the dates. A job without planned days is running unless it is closed.
		if( closed != null ) {
			return JobStatus.CLOSED;
		}
		if( begin != null && day.compareTo( new PureDate( begin ) ) < 0 ) {
			return JobStatus.PLANNED;
		}
		if( end != null && day.compareTo( new PureDate( end ) ) > 0 ) {
			return JobStatus.OVERDUE;
		}
		return JobStatus.RUNNING;
	}

	/** As getStartTimepoint(), with tracked the start of its first tracked day if that is earlier. */
	public PersonDayTime getStartTimepoint( boolean tracked ) {
		PersonDayTime start = getStartTimepoint();
		Date first = tracked ? findFirstTracking() : null;
		// Tracking on the planned first day moves the start to that day's beginning.
		if( first != null && ( start == null || start.compareTo( new PersonDayTime( first, 0 ) ) > 0 ) ) {
			start = new PersonDayTime( first, 0 );
		}
		return start;
	}

	public double getTargetTime() {
		return document.doubleValue( "TargetTime" );
	}

	public double getTimeToCompletion() {
		return document.doubleValue( "TimeToCompletion" );
	}

	@Override
	public int hashCode() {
		// The identity hash is used while there is no id, so equals and hashCode agree. If the
		// document's id is set later, the hash changes, so a hash set holding the job would no
		// longer find it.
		return document.getId() == null ? System.identityHashCode( this ) : document.getId().hashCode();
	}

	/** Whether the job is closed. */
	public boolean isClosed() {
		return getClosed() != null;
	}

	/** Reads the job's stored values anew; its plannings are read anew when next asked for. */
	public void reload() throws DatastoreException {
		document.reload();
		// Dropped so they are read again; unsaved changes to them are lost.
		jobPlannings = null;
		projectPlannings = null;
	}

	/** Deletes the job's estimation of the date's day. */
	public void removeProgress( Date date ) throws DatastoreException {
		// A null state and time to completion make updateEstimation delete the estimation. The
		// date is cut to its day.
		TimeTracking.updateEstimation( document.getApplication(), new DateTime( new PureDate( date ).getTime() ), document.createDocumentLink(), null, null );
	}

	public void save() throws DatastoreException {
		// The document is saved before the plannings. Plannings never read or set on this job are
		// left untouched.
		document.save( true, false );
		if( jobPlannings != null ) {
			jobPlannings.save();
		}
		if( projectPlannings != null ) {
			projectPlannings.save( document.getApplication() );
		}
	}

	/**
	 * Stores the progress as the job's estimation of the date's day: the state (share done) in
	 * percent and the time to completion; without either the estimation is deleted.
	 */
	public void saveProgress( Progress progress, Date date ) throws DatastoreException {
		// State is stored in percent, so 0.4 becomes 40.
		Value state = progress.getState() == null ? null : new Value( progress.getState() * 100 );
		Value timeToCompletion = progress.getTimeToCompletion() == null ? null : new Value( progress.getTimeToCompletion() );
		TimeTracking.updateEstimation( document.getApplication(), new DateTime( new PureDate( date ).getTime() ), document.createDocumentLink(), state, timeToCompletion );
	}

	/** Sets the first planned day; null clears it. */
	public void setBeginDatePlanning( Date day ) {
		setDate( "BeginDatePlanning", day );
	}

	public void setAutomatedReleaseForTimeTracker( Boolean automatedRelease ) {
		// An empty BOOLEAN value clears the field rather than storing false.
		document.setValue( "AutomatedReleaseForTimeTracker", automatedRelease == null ? new Value( Value.BOOLEAN ) : new Value( automatedRelease ) );
	}

	public void setBeginTime( double beginTime ) {
		document.setValue( "BeginTime", beginTime );
	}

	/** Sets when the job was closed; null opens it. */
	public void setClosed( Date closed ) {
		setDate( "Closed", closed );
	}

	public void setDescription( String description ) {
		document.setValue( "Description", description );
	}

	/** Sets the last planned day; null clears it. */
	public void setEndDatePlanning( Date day ) {
		setDate( "EndDatePlanning", day );
	}

	/** Links the employee who does the job; null removes the link. */
	public void setEmployee( Employee employee ) {
		document.setValue( "Employee", employee == null ? new Value( Value.DOCUMENT_LINK ) : new Value( employee.createLink() ) );
	}

	public void setEndTime( double endTime ) {
		document.setValue( "EndTime", endTime );
	}

	/** Sets the last planned day and the share of it passed when the job ends; null clears both. */
	public void setEndTimepoint( PersonDayTime end ) {
		setEndDatePlanning( end == null ? null : end.getDate().getTime() );
		// Set as a Value rather than through setEndTime, so that null can clear it.
		document.setValue( "EndTime", end == null ? new Value( Value.NUMBER ) : new Value( end.getTime() ) );
	}

	public void setEstimatedTime( double estimatedTime ) {
		document.setValue( "EstimatedTime", estimatedTime );
	}

	/** Whether the job is done externally; null clears it. */
	public void setExternal( Boolean external ) {
		document.setValue( "External", external == null ? new Value( Value.BOOLEAN ) : new Value( external ) );
	}

	/** The price of the external job; null clears it. */
	public void setExternalPrice( Double externalPrice ) {
		document.setValue( "ExternalPrice", externalPrice == null ? new Value( Value.NUMBER ) : new Value( externalPrice ) );
	}

	public void setFixed( boolean fixed ) {
		document.setValue( "Fixed", fixed );
	}

	public void setId( String id ) {
		document.setValue( "Job", id );
	}

	/** The day by day plannings stored with the job when it is saved. */
	public void setJobPlannings( JobPlannings jobPlannings ) {
		this.jobPlannings = jobPlannings;
	}

	public void setNumber( String number ) {
		document.setValue( "Number", number );
	}

	/** Links the occupation the job is done as; null removes the link. */
	public void setOccupation( Occupation occupation ) {
		document.setValue( "Occupation", occupation == null ? new Value( Value.DOCUMENT_LINK )
			: new Value( ( (OccupationDocument) occupation ).getDocument().createDocumentLink() ) );
	}

	public void setPlannedTime( double time ) {
		document.setValue( "PlannedTime", time );
	}

	/** As setPlannedTime( double ); the flag (false in every call) takes no part. */
	public void setPlannedTime( double time, boolean flag ) {
		setPlannedTime( time );
	}

	/**
	 * Scales the estimated time so that the part of it planned from start to end (see
	 * getPlannedTime) comes to the given hours; with none of it planned in the period, nothing
	 * changes.
	 */
	public void setPlannedTime( Projectile projectile, PersonDayTime start, PersonDayTime end, double time,
			ComputationCache computationCache, boolean applyEmployeeRestrictions ) {
		double planned = getPlannedTime( projectile, start, end, computationCache, applyEmployeeRestrictions );
		// Example: 10 h estimated, 5 h of it in the period, 8 h wanted: EstimatedTime becomes 10 *
		// 8 / 5 = 16 h. Every day's share is scaled alike.
		if( planned > 0 ) {
			document.setValue( "EstimatedTime", getEstimatedTime() * time / planned );
		}
	}

	public void setPriority( String priority ) {
		document.setValue( "Priority", priority );
	}

	/** Points the job at its process, taking over the process id. */
	public void setProcess( Process process ) {
		this.process = process;
		// The process must not be null.
		setProcessId( process.getId() );
	}

	public void setProcessId( String processId ) {
		document.setValue( "ProcessId", processId );
	}

	public void setProcessNumber( String processNumber ) {
		document.setValue( "ProcessNumber", processNumber );
	}

	/** Links the project the job belongs to; null removes the link. */
	public void setProject( Project project ) {
		// Only a Project that is a DocumentBasedEntity can be linked; any other throws
		// ClassCastException.
		document.setValue( "Project", project == null ? new Value( Value.DOCUMENT_LINK ) : new Value( ( (DocumentBasedEntity) project ).getDocument().createDocumentLink() ) );
	}

	/** The ProjectPlanning records the job holds from now on. */
	public void setProjectPlannings( ProjectPlannings projectPlannings ) {
		this.projectPlannings = projectPlannings;
	}

	public void setSapCommissionNumber( String sapCommissionNumber ) {
		document.setValue( "SapCommissionNumber", sapCommissionNumber );
	}

	/** Sets the first planned day and the share of it passed when the job starts; null clears both. */
	public void setStartTimepoint( PersonDayTime start ) {
		setBeginDatePlanning( start == null ? null : start.getDate().getTime() );
		document.setValue( "BeginTime", start == null ? new Value( Value.NUMBER ) : new Value( start.getTime() ) );
	}

	/** The day of the date field, at its start; null when unset. */
	private Date day( String field ) {
		DateTime date = document.dateValue( field );
		// Cut to the start of the day, so stored times of day are dropped.
		return date == null ? null : new PureDate( date ).getTime();
	}

	/** The job's estimation of the latest day on or before the date's; null if none. */
	private Document lastEstimation( Date date, TimeTrackingCache cache ) {
		PureDate until = new PureDate( date );
		Document last = null;
		for( Document estimation : cache.getEstimations( document ) ) {
			DateTime day = estimation.dateTimeValue( "Date" );
			// Candidates are compared with the limit by day, but with each other by full
			// date-time, so of two estimations on the same day the later one wins.
			if( new PureDate( day ).compareTo( until ) <= 0 && ( last == null || day.after( last.dateTimeValue( "Date" ) ) ) ) {
				last = estimation;
			}
		}
		return last;
	}

	/** Sets the date field; null clears it. */
	private void setDate( String field, Date date ) {
		document.setValue( field, date == null ? new Value( Value.DATE ) : new Value( new DateTime( date ) ) );
	}

	/** The date the days later (earlier for a negative count). */
	private static Date shift( Date date, int days ) {
		// Calendar in the default time zone: adding days keeps the time of day across daylight
		// saving changes, rather than adding multiples of 24 hours.
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		calendar.setTime( date );
		calendar.add( java.util.Calendar.DATE, days );
		return calendar.getTime();
	}
}
