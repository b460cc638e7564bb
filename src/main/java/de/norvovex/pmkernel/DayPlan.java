package de.norvovex.pmkernel;

import de.norvovex.pmkernel.cache.ComputationCache;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * Shares one employee's free hours of a day among the jobs that may run on it, as the planning
 * strategy says: jobs that can start earlier come first (going backward: those that can end
 * later), with MORE_ADVANCED_FIRST the ones whose estimate is used up further; at most
 * MaxJobsPerDay jobs get hours, none gets less than MinHoursPerJob unless that finishes it, and
 * each job takes all it can (GREEDY).
 */
public class DayPlan {

	/**
	 * Static, so switching it on logs every DayPlan's shares.
	 */
	private static boolean devMode = false;
	private static Logger logger = Logger.getLogger( "bsm.application.Application" );

	private ProjectPlanningStrategy strategy;

	/**
	 * The hours of each job on the day, in the order they are planned. Jobs without remaining
	 * time take 0 hours; jobs that get no hours are left out.
	 */
	public SortedMap<Job, Double> plan( Map<Job, Double> remainingTimes, Map<Job, Double> startTimes,
			double available, ComputationCache computationCache, boolean forward, double workingDayHours ) {
		List<Job> jobs = new ArrayList<Job>( remainingTimes.keySet() );
		jobs.sort( order( remainingTimes, startTimes, forward ) );
		List<Job> planned = new ArrayList<Job>();
		List<Double> hours = new ArrayList<Double>();
		// Without a strategy, 0 means no job limit and no minimum hours.
		int maxJobs = strategy == null ? 0 : strategy.getMaxJobsPerDay();
		double minHours = strategy == null ? 0 : strategy.getMinHoursPerJob();
		int withHours = 0;
		for( Job job : jobs ) {
			double remaining = remainingTimes.get( job ).doubleValue();
			// Finished jobs stay in the result with 0 hours and don't count toward the job limit.
			if( remaining <= 0 ) {
				planned.add( job );
				hours.add( 0.0 );
				continue;
			}
			if( maxJobs > 0 && withHours >= maxJobs ) {
				continue;
			}
			// The job's own start point leaves only part of the working day to it
			double start = startTimes.get( job ).doubleValue();
			// Start 0.25 in an 8-hour day leaves 6 hours going forward, 2 going backward.
			double dayLeft = ( forward ? 1 - start : start ) * workingDayHours;
			double time = Math.min( remaining, Math.min( available, dayLeft ) );
			// With a 2h minimum, 1.5h that finishes a job is planned, 1.5h of 4h left is not.
			if( time <= 0 || ( time < minHours && time < remaining ) ) {
				continue;
			}
			planned.add( job );
			hours.add( time );
			available -= time;
			withHours++;
			if( devMode ) {
				logger.fatal( "DayPlan: " + job + " -> " + time + "h" );
			}
		}
		// Every key is in planned, so the ordering by position never meets -1.
		SortedMap<Job, Double> result = new TreeMap<Job, Double>( Comparator.comparingInt( planned::indexOf ) );
		for( int i = 0; i < planned.size(); i++ ) {
			result.put( planned.get( i ), hours.get( i ) );
		}
		return result;
	}

	private Comparator<Job> order( Map<Job, Double> remainingTimes, Map<Job, Double> startTimes, boolean forward ) {
		Comparator<Job> result = Comparator.comparingDouble( job -> startTimes.get( job ).doubleValue() );
		if( !forward ) {
			result = result.reversed();
		}
		if( strategy != null && strategy.getPriorityModes() != null && strategy.getPriorityModes().contains( PriorityMode.MORE_ADVANCED_FIRST ) ) {
			result = result.thenComparingDouble( job -> share( job, remainingTimes ) );
		}
		// Ties are broken by id, so equal jobs get a fixed order.
		return result.thenComparing( Job::getId );
	}

	/** The share of the estimate still open, 1 without an estimate. */
	private static double share( Job job, Map<Job, Double> remainingTimes ) {
		double estimated = job.getEstimatedTime();
		// 3h open of 12h estimated gives 0.25, planned before a job at 0.5.
		return estimated > 0 ? remainingTimes.get( job ).doubleValue() / estimated : 1;
	}

	public static void setDevMode( boolean mode ) {
		devMode = mode;
	}

	public void setStrategy( ProjectPlanningStrategy strategy ) {
		this.strategy = strategy;
	}
}
