package de.norvovex.projectPlanning.gui5;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;
import de.norvovex.pmkernel.DocumentType;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Collects the time tracked on jobs (their time bits) day by day, so that a detail plan can be
 * made from it. Time that is booked already (billed) is kept apart: a job with booked time is not
 * planned anew.
 */
public class TrackingCollector {

	/**
	 * The tracked time of the collected jobs, per job id and day.
	 */
	public static class Trackings {

		/**
		 * Keys are job ids in a TreeMap, so they are kept in sorted id order; days within a job
		 * are sorted by date.
		 */
		private final Map<String, SortedMap<DateTime, Double>> tracked = new TreeMap<>();

		private final Map<String, SortedMap<DateTime, Double>> booked = new TreeMap<>();

		/** The ids of the jobs with booked time, in the order they were collected. */
		public Set<String> getBookedJobs() {
			// A copy, so callers cannot change the keys of booked.
			return new LinkedHashSet<>( booked.keySet() );
		}

		/** The booked hours of the job by day; empty when none is booked. */
		public Map<DateTime, Double> getBookedTimes( String jobId ) {
			SortedMap<DateTime, Double> times = booked.get( jobId );
			// A job without booked time gets a new empty map each time, so writes to it are not
			// kept; a found map is the stored one.
			return times == null ? new TreeMap<DateTime, Double>() : times;
		}

		/** The tracked hours of the job by day, booked time included; empty when none is tracked. */
		public SortedMap<DateTime, Double> getTrackedTimes( String jobId ) {
			SortedMap<DateTime, Double> times = tracked.get( jobId );
			return times == null ? new TreeMap<DateTime, Double>() : times;
		}

		/** Whether time is booked on the job. */
		public boolean isBooked( String jobId ) {
			return booked.containsKey( jobId );
		}

		private void add( Map<String, SortedMap<DateTime, Double>> map, String jobId, DateTime day, double time ) {
			SortedMap<DateTime, Double> times = map.get( jobId );
			if ( times == null ) {
				times = new TreeMap<>();
				map.put( jobId, times );
			}
			Double sum = times.get( day );
			// Bits on the same day add up, e.g. 2.5 and 1.5 give 4.0.
			times.put( day, ( sum == null ? 0 : sum ) + time );
		}
	}

	/**
	 * The time tracked on the jobs of the ids on the days from start to end, both included; a null
	 * start means from the first day, a null end up to the last.
	 */
	public Trackings collect( List<String> jobIds, DateTime start, DateTime end, Application application ) {
		Trackings trackings = new Trackings();
		// Bounds are cut to the day so that a time of day in start or end does not drop bits of
		// the first or last day.
		DateTime from = start == null ? null : start.dateOnly();
		DateTime to = end == null ? null : end.dateOnly();
		for ( String jobId : jobIds ) {
			// One query per job id; an empty list gives empty trackings.
			Query query = Query.create( false, DocumentType.TIME_BIT );
			query.add( "Job", "=", new Value( new DocumentLink( "Default", "Job", new Value( jobId ) ) ) );
			for ( Document timeBit : application.performQuery( query ) ) {
				DateTime date = timeBit.dateTimeValue( "Date" );
				// A time bit without a date cannot be placed on a day and is skipped.
				if ( date == null ) {
					continue;
				}
				DateTime day = date.dateOnly();
				// Both bounds are inclusive: a bit on the end day itself is kept.
				if ( ( from != null && day.before( from ) ) || ( to != null && day.after( to ) ) ) {
					continue;
				}
				double time = timeBit.doubleValue( "Time" );
				// Booked time is counted in tracked as well, so tracked minus booked is the
				// unbilled part.
				trackings.add( trackings.tracked, jobId, day, time );
				// A bit without a Billed field counts as not booked.
				if ( timeBit.has( "Billed" ) && timeBit.booleanValue( "Billed" ) ) {
					trackings.add( trackings.booked, jobId, day, time );
				}
			}
		}
		return trackings;
	}
}
