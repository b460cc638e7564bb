package de.norvovex.pmkernel.calculation;

import de.norvovex.pmkernel.Job;

import java.util.HashMap;
import java.util.Map;

/**
 * The hours of each job on one day of a plan.
 */
public class Day {

	/**
	 * One entry per job; getTime gives null for a job without hours on this day.
	 */
	private final Map<Job, Time> times = new HashMap<Job, Time>();

	public Time getTime( Job job ) {
		return times.get( job );
	}

	/** Sets the job's hours of the day; a later put replaces the earlier one. */
	public void put( Job job, double hours, PlanType type ) {
		times.put( job, new Time( hours, type ) );
	}
}
