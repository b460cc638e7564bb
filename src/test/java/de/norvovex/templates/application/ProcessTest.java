package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class ProcessTest {

	/** A new process without jobs gets an empty job; its planned period must lie within its project's. */
	@Test
	void newProcessGetsAJobWithinItsProject() throws Exception {
		Application application = TestServer.application();
		Document project = application.createDocument( "Project" );
		project.setValue( "ProjectBeginDatePlanning", new DateTime( 2026, 1, 1 ) );
		project.setValue( "ProjectEndDatePlanning", new DateTime( 2026, 12, 31 ) );
		application.getDefaultDatastore().store( project );

		Document process = application.createDocument( "Process" );
		process.setValue( "Project", project.createDocumentLink() );
		// Begins a month before the project does, so the begin is flagged.
		process.setValue( "BeginDatePlanning", new DateTime( 2025, 12, 1 ) );
		process.setValue( "EndDatePlanning", new DateTime( 2026, 3, 1 ) );
		assertThrows( DatastoreException.class, process::save );
		assertTrue( process.getValidity().getInvalidFields().containsKey( "BeginDatePlanning" ) );

		process.setValue( "BeginDatePlanning", new DateTime( 2026, 2, 1 ) );
		// Saving a process without jobs creates exactly one job for it.
		process.save();
		Query query = Query.create( false, "Job" );
		query.add( "Job.Process", "=", new Value( process.createDocumentLink() ) );
		assertEquals( 1, application.performQuery( query ).getDocumentCount() );
	}

	/** A process sums its jobs' estimated times, and can't be deleted once time was tracked on them. */
	@Test
	void processOfItsJobs() throws Exception {
		Application application = TestServer.application();
		Document process = application.createDocument( "Process" );
		process.collectionValue( "Jobs" ).add( job( application, 3.0 ).createDocumentLink() );
		Document job = job( application, 5.0 );
		process.collectionValue( "Jobs" ).add( job.createDocumentLink() );
		process.save();
		// Saving twice still gives 3 + 5 = 8, not a doubled sum.
		process.save();
		assertEquals( 8.0, application.getDocument( process.createDocumentLink() ).doubleValue( "EstimatedTime" ) );

		// Stored directly; a tracked time on any of the process's jobs blocks the delete.
		Document timeBit = new Document( application, "TimeBit" );
		timeBit.setValue( "Job", job.createDocumentLink() );
		timeBit.setValue( "Time", 1.5 );
		application.getDefaultDatastore().store( timeBit );
		assertThrows( DatastoreException.class, process::delete );
		// The refused delete leaves the process stored.
		assertTrue( application.getDefaultDatastore().contains( process.createDocumentLink() ) );
	}

	/**
	 * Stores a job directly, without its save events; the process links it only through its own
	 * list.
	 */
	private static Document job( Application application, double estimated ) throws Exception {
		Document job = application.createDocument( "Job" );
		job.setValue( "EstimatedTime", estimated );
		application.getDefaultDatastore().store( job );
		return job;
	}
}
