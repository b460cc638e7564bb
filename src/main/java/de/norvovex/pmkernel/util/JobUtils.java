package de.norvovex.pmkernel.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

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
