package de.norvovex.pmkernel.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.cache.TimeTrackingCache;
import de.norvovex.pmkernel.model.Container;

import java.util.Date;

/**
 * Changes of a job's planned figures.
 */
public class JobUtils {

	private JobUtils() {
	}

	/**
	 * The state (share done, 0.6 for 60 %) of the jobs of the container (a process) on the date
	 * from its time to completion: the hours its jobs tracked up to the date over those plus the
	 * time to completion; 0 without either.
	 */
	public static double calculateStateFromTimeToCompletion( Container container, Date date, double timeToCompletion, TimeTrackingCache cache ) {
		double tracked = 0;
		for( Job job : container.getJobs() ) {
			tracked += job.findTrackedTime( null, date, cache );
		}
		return tracked + timeToCompletion > 0 ? tracked / ( tracked + timeToCompletion ) : 0;
	}

	/**
	 * The time to completion of the job on the date from its state (share done): the hours
	 * tracked up to the date make that share, the rest is what is left; with nothing done yet,
	 * the estimated time not yet tracked.
	 */
	public static double calculateTimeToCompletionFromState( Job job, Date date, double state, TimeTrackingCache cache ) {
		double tracked = job.findTrackedTime( null, date, cache );
		if( state <= 0 || tracked <= 0 ) {
			return Math.max( job.getEstimatedTime() - tracked, 0 );
		}
		return Math.max( tracked / state - tracked, 0 );
	}

	/**
	 * Takes the job's estimated time over as its target time and stores the job.
	 */
	public static void copyEstimatedTimeToTargetTime( Document job ) throws Exception {
		job.setValue( "TargetTime", job.getValue( "EstimatedTime" ) );
		job.save();
	}

	/**
	 * Whether the job must be kept because an offer line names it as its Source; such a job is
	 * not deleted.
	 */
	public static boolean keepJobOffered( Application application, Document job ) {
		Query query = Query.create( false, "OfferLine" );
		query.add( "Source", "=", new Value( job.createDocumentLink() ) );
		return application.getDefaultDatastore().hasResult( query );
	}
}
