package de.norvovex.tracking_2;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.util.DateTime;

/**
 * Answers the time restrictions which jobs the employee may track on: the access to a job, whether
 * it exists and whether it is closed on a day. The time tracker answers from its job list; the
 * absence dialog answers that no jobs exist.
 */
public interface JobAccessProvider {

	int getJobAccess( String jobNumber );

	/**
	 * Takes the index getJobIndexInternal answers for a job number.
	 */
	Document getJobInternal( int jobIndex );

	int getJobIndexInternal( String jobNumber );

	boolean isJobClosed( String jobNumber, DateTime day );

	boolean jobExists( String jobNumber, String message );
}
