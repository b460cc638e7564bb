package de.norvovex.modules.adjustAssessableTime;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.pmkernel.DocumentType;

import java.util.ArrayList;
import java.util.List;

/**
 * Adjusts the assessable (billable) time of the time bits of a job, or of the jobs of a process,
 * to whether the work is external: external work is assessable as tracked, internal work not.
 */
public class AdjustUtils {

	/** The application data under which the link of the document being adjusted is kept meanwhile. */
	public static final String ADJUST_ASSESSABLE_TIME_DOC = "AdjustAssessableTimeDoc";

	/**
	 * Sets the AssessableTime of the time bits to their Time when the document is External, else to
	 * 0. Billed time bits (with an InvoiceLine) keep theirs; so do, unless forced, those whose
	 * assessable time was entered by hand (neither 0 nor their Time). A message names what was
	 * left unchanged; null when all were adjusted.
	 */
	public static String adjustDocumentTimes( Document document, boolean force ) throws DatastoreException {
		Application application = document.getApplication();
		// One flag for all jobs: a process's own External decides, not each job's.
		boolean external = document.getValue( "External" ).booleanValue();
		int billed = 0;
		int byHand = 0;
		for( Document job : jobs( document ) ) {
			Query query = Query.create( false, DocumentType.TIME_BIT );
			query.add( "Job", "=", new Value( job.createDocumentLink() ) );
			for( Document timeBit : application.performQuery( query ) ) {
				double time = timeBit.doubleValue( "Time" );
				double assessable = timeBit.doubleValue( "AssessableTime" );
				double adjusted = external ? time : 0;
				// Bits already at the target are neither changed nor counted in the message.
				if( assessable == adjusted ) {
					continue;
				}
				// The billed check comes first, so force never touches billed time bits.
				if( !timeBit.getValue( "InvoiceLine" ).isNull() ) {
					billed++;
				} else if( !force && assessable != 0 && assessable != time ) {
					byHand++;
				} else {
					timeBit.setValue( "AssessableTime", adjusted );
					timeBit.save();
				}
			}
		}
		if( billed == 0 && byHand == 0 ) {
			return null;
		}
		return "Assessable times left unchanged: " + billed + " billed, " + byHand + " entered by hand";
	}

	/** The job itself, or the jobs of the process; one that can't be loaded is logged and left out. */
	private static List<Document> jobs( Document document ) {
		List<Document> jobs = new ArrayList<>();
		// A Job is its own list; anything else is read through its Jobs links.
		if( "Job".equals( document.getType() ) ) {
			jobs.add( document );
			return jobs;
		}
		Application application = document.getApplication();
		for( Value link : document.collectionValue( "Jobs" ) ) {
			try {
				jobs.add( application.getDocument( link.documentLinkValue() ) );
			} catch( DatastoreException | AccessException ex ) {
				application.log( ex );
			}
		}
		return jobs;
	}
}
