package de.norvovex.project;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.TimePeriod;
import com.infodesire.v20.util.time.PersonDayTime;

import de.norvovex.calendar.Calendar;
import de.norvovex.pmkernel.CapacityDisplayMode;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.cache.TimeTrackingCache;
import de.norvovex.pmkernel.util.EmployeeUtils;
import de.norvovex.projectile.Projectile;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The load of an employee in each of a row of periods: the hours planned on the employee's jobs
 * (spread over the jobs' planning days by the employee's working days), by project and by top
 * project, and the hours of the employee's absences; shown as hours, person days or a share of the
 * hours the employee is planned to work in the period.
 */
public class PeriodicEmployeeCapacity {

	private final Document employee;
	private final Vector<TimePeriod> periods;
	/** The planned hours of each period by project; the key null holds the jobs without project. */
	private final Map<DocumentLink, double[]> projects = new LinkedHashMap<>();
	/** The planned hours of each period by top project (TopProject, else the project itself). */
	private final Map<DocumentLink, double[]> topProjects = new LinkedHashMap<>();
	private final double[] absences;
	/** The hours the employee is planned to work in each period. */
	private final double[] working;
	private final double hoursPerDay;

	/**
	 * Computes the load of the employee's jobs (all of them planned from start to end when null)
	 * whose project is in one of the relevant activities (all with none given); with the project
	 * probability a job counts by its project's Probability in percent. Absences are counted only
	 * withAbsences.
	 */
	public PeriodicEmployeeCapacity( Document employee, DateTime start, DateTime end, ValueList relevantProjectActivities,
		ComputationCache cache, CollectionDocument jobs, Vector<TimePeriod> periods, TimeTrackingCache timeCache,
		boolean useProjectProbability, boolean withAbsences, EmployeeContractCache contractsCache ) {
		this.employee = employee;
		this.periods = periods;
		Application application = employee.getApplication();
		Projectile projectile = application.getComponentOfType( Projectile.class );
		Employee worker = new Employee( employee );
		Calendar calendar = worker.getCalendar();
		// Falls back to 8 hours without calendar or with a non-positive day, so person days never
		// divide by zero; 20 hours then give 2.5 days.
		hoursPerDay = calendar == null || calendar.getWorkingHoursDay() <= 0 ? 8.0 : calendar.getWorkingHoursDay();
		absences = new double[periods.size()];
		working = new double[periods.size()];
		for( int i = 0; i < periods.size(); i++ ) {
			TimePeriod period = periods.get( i );
			// The working time is asked up to the day after the period's end, so the period's last
			// day is included.
			DateTime after = new DateTime( period.getEnd() );
			after.add( java.util.Calendar.DAY_OF_MONTH, 1 );
			try {
				working[i] = worker.getEstimatedWorkingTime( period.getStart(), after, contractsCache, null );
			} catch( DatastoreException ex ) {
				// A failed read leaves the period at 0 working hours, which shows as a share of 0.
				application.log( ex );
			}
			if( withAbsences ) {
				// Without withAbsences the absences stay 0 and add nothing to the total.
				absences[i] = EmployeeUtils.getAbsentTimes( employee, period.getStart(), period.getEnd() );
			}
		}
		for( Document job : jobs == null ? getAllJobsForEmployee( employee, start, end ) : jobs ) {
			Document project = job.getValue( "Project" ).isNull() ? null : job.followLink( "Project", false );
			// Jobs without project are never filtered out by the activities.
			if( project != null && relevantProjectActivities != null && relevantProjectActivities.size() > 0
				&& !relevantProjectActivities.contains( project.getValue( "Active" ) ) ) {
				continue;
			}
			double share = 1;
			if( useProjectProbability && project != null && !project.getValue( "Probability" ).isNull() ) {
				// Probability is in percent: 40 counts the job's hours at 0.4; an empty
				// Probability counts them in full.
				share = project.doubleValue( "Probability" ) / 100;
			}
			DocumentLink projectLink = project == null ? null : project.createDocumentLink();
			// A project without TopProject is its own top; jobs without project fall under the key
			// null in both maps.
			DocumentLink topLink = project == null ? null
				: project.getValue( "TopProject" ).isNull() ? projectLink : project.documentLinkValue( "TopProject" );
			// Every job's hours go into both maps, so each map alone holds all planned hours.
			double[] byProject = projects.computeIfAbsent( projectLink, key -> new double[periods.size()] );
			double[] byTopProject = topProjects.computeIfAbsent( topLink, key -> new double[periods.size()] );
			Job planned = new Job( job );
			for( int i = 0; i < periods.size(); i++ ) {
				TimePeriod period = periods.get( i );
				double hours = share * planned.getPlannedTime( projectile, new PersonDayTime( period.getStart().getTime(), 0 ),
					new PersonDayTime( period.getEnd().getTime(), 1 ), cache, true );
				byProject[i] += hours;
				byTopProject[i] += hours;
			}
		}
	}

	/** The employee's absences in each period, in the mode. */
	public double[] getAbsenceCapacity( CapacityDisplayMode mode ) {
		return convert( absences, mode );
	}

	/** The employee's jobs whose planning (BeginDatePlanning to EndDatePlanning) meets start to end. */
	public static CollectionDocument getAllJobsForEmployee( Document employee, DateTime start, DateTime end ) {
		Query query = Query.create( false, "Job" );
		query.add( Query.exp( "Employee", "=", new Value( employee.createDocumentLink() ) ) );
		query.add( Query.exp( "BeginDatePlanning", "<=", new Value( end ) ) );
		query.add( Query.exp( "EndDatePlanning", ">=", new Value( start ) ) );
		return employee.getApplication().performQuery( query );
	}

	/**
	 * The load of the project (of the top project, topProjectsOnly) in each period, in the mode;
	 * null for the jobs without project. Nothing planned is 0 in every period.
	 */
	public double[] getCapacity( DocumentLink project, boolean topProjectsOnly, CapacityDisplayMode mode ) {
		double[] hours = ( topProjectsOnly ? topProjects : projects ).get( project );
		// An unknown project gives a fresh row of zeros, one per period.
		return convert( hours == null ? new double[periods.size()] : hours, mode );
	}

	public Document getEmployee() {
		return employee;
	}

	public TimePeriod getPeriodInterval( int index ) {
		return periods.get( index );
	}

	/** The projects (allProjects) or top projects the employee's jobs are planned on. */
	public ValueList getProjects( boolean allProjects ) {
		ValueList links = new ValueList( employee.getApplication() );
		// Projects come in the order their first job was met.
		for( DocumentLink link : ( allProjects ? projects : topProjects ).keySet() ) {
			// The key null, which holds the jobs without project, is not a project and is left
			// out.
			if( link != null ) {
				links.add( new Value( link ) );
			}
		}
		return links;
	}

	/** The whole load of each period, all projects, the jobs without project and the absences, in the mode. */
	public double[] getTotalCapacity( CapacityDisplayMode mode ) {
		// Only the project map is summed, since the top project map holds the same hours again;
		// the clone leaves the absences unchanged.
		double[] total = absences.clone();
		for( double[] hours : projects.values() ) {
			for( int i = 0; i < total.length; i++ ) {
				total[i] += hours[i];
			}
		}
		return convert( total, mode );
	}

	/** The hours as the mode shows them: as they are, in person days, or as a share of the working hours (0 without any). */
	private double[] convert( double[] hours, CapacityDisplayMode mode ) {
		double[] values = new double[hours.length];
		for( int i = 0; i < hours.length; i++ ) {
			if( mode == CapacityDisplayMode.HOURS ) {
				values[i] = hours[i];
			} else if( mode == CapacityDisplayMode.PERSON_DAYS ) {
				values[i] = hours[i] / hoursPerDay;
			} else {
				// Share of the working hours: 30 planned of 40 working gives 0.75.
				values[i] = working[i] <= 0 ? 0 : hours[i] / working[i];
			}
		}
		return values;
	}
}
