package de.norvovex.pmkernel.util;

import com.infodesire.v20.document.Document;

/**
 * Changes of a job's planned figures.
 */
public class JobUtils {

	private JobUtils() {
	}

	/**
	 * Takes the job's estimated time over as its target time and stores the job.
	 */
	public static void copyEstimatedTimeToTargetTime( Document job ) throws Exception {
		job.setValue( "TargetTime", job.getValue( "EstimatedTime" ) );
		job.save();
	}
}
