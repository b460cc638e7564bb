package de.norvovex.projectPlanning.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Brings the plannings of the jobs over from ProjectPlanning records to JobPlanning records, the
 * way jobs are planned once UseJobPlannings is on. Both hold the same fields (Job, Employee, Date,
 * DateEnd, Time), as JobUtils.addPlanToInterval writes either.
 */
public class ProjectPlanningMigration {

	private static final String[] FIELDS = { "Job", "Employee", "Date", "DateEnd", "Time" };

	private final Application application;

	public ProjectPlanningMigration( Application application ) {
		this.application = application;
	}

	/**
	 * The JobPlannings of each job with ProjectPlannings are replaced by copies of these; whether
	 * every job was migrated. A job that fails is logged and the others go on.
	 */
	public boolean migrate() {
		// Groups the plannings by job. The LinkedHashMap keeps jobs in the order their first
		// planning was read, so jobs are migrated in that order.
		Map<DocumentLink, List<Document>> plannings = new LinkedHashMap<>();
		for( Document planning : application.performQuery( Query.create( false, "ProjectPlanning" ) ) ) {
			DocumentLink job = planning.documentLinkValue( "Job" );
			// A planning without a Job has no JobPlannings to replace, so it is left out of the
			// migration.
			if( job != null ) {
				plannings.computeIfAbsent( job, link -> new ArrayList<>() ).add( planning );
			}
		}
		boolean success = true;
		for( Map.Entry<DocumentLink, List<Document>> job : plannings.entrySet() ) {
			try {
				Query query = Query.create( false, "JobPlanning" );
				query.add( Query.exp( "Job", "=", new Value( job.getKey() ) ) );
				// The job's existing JobPlannings are deleted first, so a second run replaces the
				// copies rather than doubling them.
				for( Document old : application.performQuery( query ) ) {
					old.delete();
				}
				for( Document planning : job.getValue() ) {
					Document jobPlanning = application.createDocument( "JobPlanning" );
					for( String field : FIELDS ) {
						jobPlanning.setValue( field, planning.getValue( field ) );
					}
					jobPlanning.save( true );
				}
			} catch( Exception ex ) {
				// Deletes and copies already done for this job stay as they are. The loop goes on
				// with the next job, and the result turns false.
				application.log( ex );
				success = false;
			}
		}
		return success;
	}
}
