package de.norvovex.pmkernel;

import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.time.PersonDayTime;

import de.norvovex.projectile.Projectile;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The critical path of a project in a period. The project is planned twice by the project planner:
 * forward from the begin, which gives each process and milestone its earliest dates, and backward
 * from the end, which gives its latest ones; the timings between them (project order and minimum
 * buffer), the jobs' estimates and the employees' capacities count as in every planning. The slack
 * of an activity is the time in days from its earliest to its latest start. The planned activities
 * with the least slack form the critical path: a delay of one of them delays the project's end.
 * Processes of fixed or closed jobs only and fixed milestones are not moved by the planner, so
 * they take no part in the path. The project is left with its latest dates.
 */
public class CriticalPathPlan {

	/** A process or milestone of the project with its earliest and latest dates. */
	public static class Activity {

		private final Linkable entity;
		/**
		 * Whether the planner may move it; only planned activities can be critical.
		 */
		private final boolean planned;
		private PersonDayTime earliestStart;
		private PersonDayTime earliestEnd;
		private PersonDayTime latestStart;
		private PersonDayTime latestEnd;
		private boolean critical;

		Activity( Linkable entity, boolean planned ) {
			this.entity = entity;
			this.planned = planned;
		}

		public PersonDayTime getEarliestEnd() {
			return earliestEnd;
		}

		public PersonDayTime getEarliestStart() {
			return earliestStart;
		}

		/** The process or milestone. */
		public Linkable getEntity() {
			return entity;
		}

		public PersonDayTime getLatestEnd() {
			return latestEnd;
		}

		public PersonDayTime getLatestStart() {
			return latestStart;
		}

		/** The days from the earliest to the latest start; null while one of them is missing. */
		public Double getSlack() {
			if( earliestStart == null || latestStart == null ) {
				return null;
			}
			// Whole days between the start days plus the difference of the day parts. For example,
			// day 3 at 0.5 to day 5 at 0.25 gives 2 + 0.25 - 0.5 = 1.75.
			return new DateTime( earliestStart.getDay() ).daysUntil( new DateTime( latestStart.getDay() ) )
				+ latestStart.getTime() - earliestStart.getTime();
		}

		/** Whether the activity lies on the critical path. */
		public boolean isCritical() {
			return critical;
		}
	}

	/** Slacks closer than this count as equal. */
	private static final double EPSILON = 1.e-6;

	/**
	 * Keyed by address, so the forward and the backward pass fill the same activity. Insertion
	 * order follows the first pass.
	 */
	private final Map<EntityAddress, Activity> activities = new LinkedHashMap<EntityAddress, Activity>();

	/**
	 * Plans the project (a copy that may be changed) forward from the begin and backward from the
	 * end with the strategy and the options of a planning, and marks the critical path.
	 */
	public void calculate( Projectile projectile, Project project, Date begin, Date end, ProjectPlanningStrategy strategy,
			boolean usePassiveEmployees, boolean addOnlyActiveJobs, boolean removeClosedJobs, double workingDayHours ) {
		// Without this, activities from an earlier call would mix with this project's.
		activities.clear();
		// The planned starts count, not the stored ones a planning keeps by its FixJobStartsInThePast.
		ProjectPlanningStrategy planning = (ProjectPlanningStrategy) Proxy.newProxyInstance( ProjectPlanningStrategy.class.getClassLoader(),
			new Class<?>[] { ProjectPlanningStrategy.class },
			( proxy, method, arguments ) -> method.getName().equals( "getFixJobStartsInThePast" ) ? Boolean.FALSE : method.invoke( strategy, arguments ) );
		// The forward pass must come first: its dates are recorded as the earliest ones.
		project.calculate( projectile, begin, planning, true, null, usePassiveEmployees, addOnlyActiveJobs, removeClosedJobs,
				workingDayHours );
		record( project, true );
		// The backward pass runs last, so the project keeps these latest dates.
		project.calculate( projectile, end, planning, false, null, usePassiveEmployees, addOnlyActiveJobs, removeClosedJobs,
				workingDayHours );
		record( project, false );

		// Only planned activities count; stays null when none has both starts.
		Double leastSlack = null;
		for( Activity activity : activities.values() ) {
			Double slack = activity.getSlack();
			if( activity.planned && slack != null && ( leastSlack == null || slack < leastSlack ) ) {
				leastSlack = slack;
			}
		}
		for( Activity activity : activities.values() ) {
			Double slack = activity.getSlack();
			// A null leastSlack means no planned activity has a slack, so the check stops before
			// unboxing it. Slacks 0, 0.0000005 and 2 mark the first two critical.
			activity.critical = activity.planned && slack != null && slack <= leastSlack + EPSILON;
		}
	}

	/** The processes and milestones of the project and its subprojects, by earliest start; those without one last. */
	public List<Activity> getActivities() {
		List<Activity> result = new ArrayList<Activity>( activities.values() );
		// Activities without an earliest start go last instead of failing the sort.
		Collections.sort( result, Comparator.comparing( Activity::getEarliestStart, Comparator.nullsLast( Comparator.naturalOrder() ) ) );
		return result;
	}

	/** The earliest end of the project: the latest of its activities' earliest ends; null without any. */
	public PersonDayTime getEarliestEnd() {
		PersonDayTime result = null;
		for( Activity activity : activities.values() ) {
			result = PersonDayTime.getMax( result, activity.earliestEnd );
		}
		return result;
	}

	/** Keeps the dates the project's processes and milestones were planned to, as earliest or latest ones. */
	private void record( Project project, boolean earliest ) {
		for( Process process : project.findAllProcesses() ) {
			// A process is planned if any job is neither fixed nor closed; a process without jobs
			// is not.
			boolean planned = false;
			for( Job job : process.getJobs() ) {
				planned |= !job.getFixed() && job.getClosed() == null;
			}
			set( activity( process, planned ), earliest, process.getStartTimepoint(), process.getEndTimepoint() );
		}
		for( Milestone milestone : project.findAllMilestones() ) {
			set( activity( milestone, !milestone.getFixed() ), earliest, milestone.getTimepoint(), milestone.getTimepoint() );
		}
	}

	private Activity activity( Linkable entity, boolean planned ) {
		// The first pass creates the activity and fixes its planned flag; the second only adds
		// dates.
		Activity activity = activities.get( entity.getEntityAddress() );
		if( activity == null ) {
			activity = new Activity( entity, planned );
			activities.put( entity.getEntityAddress(), activity );
		}
		return activity;
	}

	private static void set( Activity activity, boolean earliest, PersonDayTime start, PersonDayTime end ) {
		if( earliest ) {
			activity.earliestStart = start;
			activity.earliestEnd = end;
		} else {
			activity.latestStart = start;
			activity.latestEnd = end;
		}
	}
}
