package de.norvovex.projectPlanning.gui5;

import com.infodesire.v20.ajax.json.JSONException;
import com.infodesire.v20.ajax.json.JSONObject;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DateUtils;
import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.JobPlannings;
import de.norvovex.pmkernel.ProjectPlanning;
import de.norvovex.pmkernel.ProjectPlannings;
import de.norvovex.pmkernel.cache.ComputationCache;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The row of a job in the project planning tree. Besides its dates and estimated time a job has a
 * detail plan: the hours planned for it day by day (JobPlanning or ProjectPlanning records), shown
 * by period in the periodic display and summed up as its planned time.
 */
public class JobEntry extends Entry {

	/** The hours planned by day; null until read. */
	private SortedMap<DateTime, Double> plannings;

	public JobEntry( Document document, Gui5ProjectPlanning planning ) {
		super( document, planning );
	}

	/**
	 * Plans the estimated time of the job anew, day by day over its interval, in proportion to the
	 * working time of its employee. With tracked time the days up to the end given take the hours
	 * tracked, and the rest of the estimated time is planned on the days after it; tracked time
	 * outside the interval of the job widens the interval. A job with booked time is left as it
	 * is. Whether the interval was changed.
	 */
	public boolean createPlan( ComputationCache cache, SortedMap<DateTime, Document> projectsCache,
			TrackingCollector.Trackings trackings, DateTime end ) {
		String jobId = getDocument().stringValue( "Job" );
		if ( trackings != null && trackings.isBooked( jobId ) ) {
			// Returns before anything is changed; the plan stays as read.
			return false;
		}
		Job job = (Job) entity;
		SortedMap<DateTime, Double> plan = new TreeMap<>();
		// Tracked hours above the estimate make this negative, and then nothing more is planned.
		double remaining = job.getEstimatedTime();
		DateTime from = getFieldValue( "start" ).dateTimeValue().dateOnly();
		boolean changed = false;

		if ( trackings != null ) {
			SortedMap<DateTime, Double> tracked = trackings.getTrackedTimes( jobId );
			for ( Map.Entry<DateTime, Double> day : tracked.entrySet() ) {
				plan.put( day.getKey(), day.getValue() );
				remaining -= day.getValue();
			}
			if ( !tracked.isEmpty() ) {
				// The start may move without the end following, as the interval is only widened.
				setAutoMove( false );
				if ( tracked.firstKey().before( from ) ) {
					setFieldValue( "start", new Value( tracked.firstKey() ) );
					changed = true;
				}
				if ( tracked.lastKey().after( getFieldValue( "end" ).dateTimeValue().dateOnly() ) ) {
					setFieldValue( "end", new Value( tracked.lastKey() ) );
					changed = true;
				}
				setAutoMove( true );
			}
			if ( end != null ) {
				DateTime next = end.dateOnly();
				next.add( Calendar.DATE, 1 );
				// With an end, the rest of the time goes to the days after it, but never before
				// the start, e.g. start 1st and end 4th plan from the 5th.
				from = next.after( from ) ? next : from;
			}
		}

		if ( remaining > 0 ) {
			Employee employee = job.getEmployee();
			// Empty when from lies past the end; the remaining time then stays unplanned.
			List<DateTime> days = days( new Value( from ), getFieldValue( "end" ) );
			Map<DateTime, Double> weights = new TreeMap<>();
			double total = 0;
			for ( DateTime day : days ) {
				// Without an employee, weekdays weigh 1 and weekends 0.
				double weight = employee == null ? ( DateUtils.isWeekend( day ) ? 0 : 1 )
						: employee.findPlannedWorkingTime( planning.getProjectile(), day.getTime(), cache,
								Employee.FindContract.ONLY_SUITABLE, projectsCache );
				weights.put( day, weight );
				total += weight;
			}
			// Without any working time in the interval the time is spread evenly over its days.
			for ( DateTime day : days ) {
				// E.g. weights 8, 8 and 4 (total 20) with 10 hours remaining give 4, 4 and 2. With
				// total 0 over 4 days, each day gets a quarter.
				double share = total > 0 ? weights.get( day ) / total : 1d / days.size();
				if ( share > 0 ) {
					Double before = plan.get( day );
					// Added to any tracked hours of that day and rounded to 4 places.
					plan.put( day, Value.round( ( before == null ? 0 : before ) + remaining * share, 4 ) );
				}
			}
		}

		// Replaces the whole plan, tracked days included.
		setPlannings( plan );
		return changed;
	}

	@Override
	public String getEndField() {
		return "EndDatePlanning";
	}

	/** Reads the detail plan anew and shows it. */
	@Override
	public void getPlannings() {
		plannings = readPlannings();
		showPlannings();
	}

	@Override
	public String getStartField() {
		return "BeginDatePlanning";
	}

	/**
	 * With a new start the detail plan moves by the same days; when it then reaches beyond the
	 * end, the end moves to its last day, which is returned. Else null.
	 */
	@Override
	public Value moveWithPlannings( String field, Value oldDate, Value newDate ) {
		// Only a new start moves the plan; a new end or a first start leaves it.
		if ( !"start".equals( field ) || oldDate.isNull() ) {
			return null;
		}
		SortedMap<DateTime, Double> current = getPlanningsRead();
		if ( current.isEmpty() ) {
			return null;
		}
		// E.g. Monday to Wednesday shifts every planned day by +2.
		int offset = (int) oldDate.dateTimeValue().daysUntil( newDate.dateTimeValue() );
		SortedMap<DateTime, Double> moved = new TreeMap<>();
		for ( Map.Entry<DateTime, Double> day : current.entrySet() ) {
			// Copied because add changes the DateTime it is called on, which would alter the keys
			// of the current plan.
			DateTime date = new DateTime( day.getKey() );
			date.add( Calendar.DATE, offset );
			moved.put( date, day.getValue() );
		}
		setPlannings( moved );
		Value end = getFieldValue( "end" );
		// The end is only pushed out, never pulled in.
		if ( !end.isNull() && moved.lastKey().after( end.dateTimeValue() ) ) {
			Value newEnd = new Value( moved.lastKey() );
			setAutoMove( false );
			setFieldValue( "end", newEnd );
			setAutoMove( true );
			return newEnd;
		}
		return null;
	}

	/** Shows the planned time by period of the job in its value "periods" (periodic display). */
	@Override
	public void sendPeriods() {
		if ( planning.isPeriodicMode() ) {
			set( "periods", new Value( createPeriods( planning, (Job) entity, getFieldValue( "start" ),
					getFieldValue( "end" ) ) ) );
		}
	}

	/** Sets the end so that the job lasts the working days given, counted from its start. */
	public void setDuration( Value duration ) {
		Value start = getFieldValue( "start" );
		// A null, zero or negative duration, or no start, leaves the end as it is.
		if ( duration.isNull() || duration.intValue() <= 0 || start.isNull() ) {
			return;
		}
		Calendar day = start.dateTimeValue().dateOnly().getCalendar();
		// A start on a weekend is not counted. E.g. a Friday start with 3 days ends on Tuesday,
		// and a Saturday start with 1 day ends on Monday.
		int days = DateUtils.isWeekend( day.getTime() ) ? 0 : 1;
		while ( days < duration.intValue() ) {
			day.add( Calendar.DATE, 1 );
			if ( !DateUtils.isWeekend( day.getTime() ) ) {
				days++;
			}
		}
		setFieldValue( "end", new Value( new DateTime( day.getTime() ) ) );
	}

	/** The caption of the job. */
	@Override
	public String toString() {
		return getDocument().getCaption( false );
	}

	/**
	 * Sums the detail plan up as the planned time; from the entity reads the plan the entity holds
	 * (e.g. after a calculation) first. A planned time not changed by the user is set as it is.
	 */
	@Override
	public void updatePlanned( boolean fromEntity, boolean changed ) {
		if ( fromEntity ) {
			getPlannings();
		}
		Value planned = new Value( sum( getPlanningsRead() ) );
		// The planning hears of the sum like any change.
		setFieldValue( "planned", planned );
		if ( !changed ) {
			// Without changed, the sum counts as the stored state rather than an edit.
			getNonPersistentDocument().getValue( "planned" ).setUnchanged();
		}
	}

	/**
	 * Marks the planned time in the colour of plan differences when it differs from the estimated
	 * time; clear removes the mark.
	 */
	@Override
	public void updatePlannedColor( boolean clear ) {
		Value color = planning.getPlanDiffColor();
		double planned = getFieldValue( "planned" ).doubleValue();
		double estimated = getFieldValue( "EstimatedTime" ).doubleValue();
		// The tolerance matches the rounding to 4 places.
		boolean differs = Math.abs( planned - estimated ) >= 0.0001;
		getNonPersistentDocument().setProperty( "planned", "BackgroundColor",
				!clear && differs && !color.isNull() ? color : new Value( Value.STRING ) );
	}

	@Override
	protected Entity createEntity( Document document ) {
		// Drops the plan of the previous entity so it is read anew on demand; this also runs from
		// the superclass constructor.
		plannings = null;
		return new Job( document );
	}

	/** Reads the detail plan and sums it up as the planned time, as it is stored. */
	@Override
	protected void loadPlanned() {
		set( "planned", new Value( sum( getPlanningsRead() ) ) );
	}

	/**
	 * The planned time of the job by period, as JSON: for each day from start to end (as
	 * "yyyy-MM-dd") the period of its employee: value planned, workload and time available.
	 */
	static String createPeriods( Gui5ProjectPlanning planning, Job job, Value start, Value end ) {
		JSONObject json = new JSONObject();
		Employee employee = job.getEmployee();
		if ( employee == null ) {
			// A job without an employee gives an empty JSON object.
			return json.toString();
		}
		SimpleDateFormat format = new SimpleDateFormat( "yyyy-MM-dd" );
		try {
			for ( DateTime day : days( start, end ) ) {
				json.put( format.format( day.getTime() ),
						new JSONObject( planning.getPeriod( employee, day ).toJSON( job.getId() ) ) );
			}
		}
		catch ( JSONException ex ) {
			// Logged; the days converted so far are still returned.
			planning.getApplication().log( ex );
		}
		return json.toString();
	}

	/** The days from start to end, both included, at midnight. */
	private static List<DateTime> days( Value start, Value end ) {
		List<DateTime> days = new ArrayList<>();
		if ( start.isNull() || end.isNull() ) {
			return days;
		}
		DateTime day = start.dateTimeValue().dateOnly();
		DateTime last = end.dateTimeValue().dateOnly();
		while ( !day.after( last ) ) {
			days.add( day );
			// A fresh DateTime for each day, since add changes the one it is called on and the
			// list holds the previous one.
			day = new DateTime( day );
			day.add( Calendar.DATE, 1 );
		}
		return days;
	}

	private static double sum( Map<DateTime, Double> plannings ) {
		double sum = 0;
		for ( double time : plannings.values() ) {
			sum += time;
		}
		// Rounded to 4 places like the planned days.
		return Value.round( sum, 4 );
	}

	private SortedMap<DateTime, Double> getPlanningsRead() {
		if ( plannings == null ) {
			plannings = readPlannings();
		}
		return plannings;
	}

	/**
	 * The detail plan of the job by day: the plannings the job holds, its JobPlanning records, or
	 * its ProjectPlanning records when jobs are not planned by JobPlanning records.
	 */
	private SortedMap<DateTime, Double> readPlannings() {
		SortedMap<DateTime, Double> read = new TreeMap<>();
		Job job = (Job) entity;
		// An unsaved job has no records to read.
		if ( getDocument().getId() == null ) {
			return read;
		}
		List<Document> records = new ArrayList<>();
		if ( job.getUseJobPlannings() ) {
			records.addAll( job.getJobPlannings().getCurrentPlannings( null ) );
		}
		else {
			for ( ProjectPlanning planning : job.getProjectPlannings().getPlannings( null, getApplication() ) ) {
				records.add( planning.getBobData() );
			}
		}
		for ( Document record : records ) {
			DateTime day = record.dateTimeValue( "Date" ).dateOnly();
			Double before = read.get( day );
			// Several records on one day are summed.
			read.put( day, ( before == null ? 0 : before ) + record.doubleValue( "Time" ) );
		}
		return read;
	}

	/**
	 * Takes the plan as the detail plan of the job: the entity holds it as its JobPlannings (or
	 * ProjectPlannings, when jobs are not planned by JobPlanning records), to be stored with the
	 * planning; the planned time and the periods show it.
	 */
	private void setPlannings( SortedMap<DateTime, Double> plan ) {
		Job job = (Job) entity;
		if ( job.getUseJobPlannings() ) {
			JobPlannings jobPlannings = new JobPlannings( job, false );
			for ( Map.Entry<DateTime, Double> day : plan.entrySet() ) {
				jobPlannings.addOnly( day.getKey(), day.getValue(), null );
			}
			job.setJobPlannings( jobPlannings );
		}
		else {
			ProjectPlannings projectPlannings = new ProjectPlannings( job, false );
			for ( Map.Entry<DateTime, Double> day : plan.entrySet() ) {
				projectPlannings.addOnly( day.getKey(), day.getValue(), null );
			}
			job.setProjectPlannings( projectPlannings );
		}
		// The days planned before leave the periods, the plan shows anew.
		Employee employee = job.getEmployee();
		if ( plannings != null && employee != null && planning.isPeriodicMode() ) {
			for ( DateTime day : plannings.keySet() ) {
				planning.getPeriod( employee, day ).setPlanning( job.getId(), null );
			}
		}
		// Assigned before showPlannings, which reads this field.
		plannings = plan;
		showPlannings();
		// Set as a change, so the planning hears of the new sum.
		setFieldValue( "planned", new Value( sum( plan ) ) );
	}

	/** Puts the detail plan into the periods of the employee of the job and shows them. */
	private void showPlannings() {
		Job job = (Job) entity;
		Employee employee = job.getEmployee();
		if ( employee != null && planning.isPeriodicMode() ) {
			// Needs plannings set; both callers assign it first.
			for ( Map.Entry<DateTime, Double> day : plannings.entrySet() ) {
				planning.getPeriod( employee, day.getKey() ).setPlanning( job.getId(), day.getValue() );
			}
		}
		sendPeriods();
	}
}
