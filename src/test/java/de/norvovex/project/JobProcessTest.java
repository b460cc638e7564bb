package de.norvovex.project;

import static de.norvovex.project.ProjectDependantTest.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.pmkernel.DocumentType;
import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class JobProcessTest {

	/** A job gets a process of its own; a second job of it adds to the process's estimated time. */
	@Test
	void processIsCreatedAndSumsItsJobs() throws Exception {
		Application application = TestServer.application();
		Document job = application.createDocument( "Job" );
		job.setValue( "ProcessNumber", new Value( "P1" ) );
		job.setValue( "EstimatedTime", new Value( 8.0 ) );
		// Saving a job with a process number gives it a process of its own, which the next line
		// fetches.
		job.save();
		Document process = Job.fetchProcessForJob( job );
		assertEquals( "P1", process.stringValue( "ProcessNumber" ) );
		Document other = application.createDocument( "Job" );
		other.setValue( "EstimatedTime", new Value( 4.0 ) );
		other.setValue( "Process", new Value( process.createDocumentLink() ) );
		other.save();
		// Linked both ways: the job points to the process and the process lists the job.
		process.collectionValue( "Jobs" ).add( other.createDocumentLink() );
		process.save();

		// Recalculating from either job sums all jobs of the process: 8 + 4 = 12.
		Job.calculateProcess( other );
		// Read through the reloaded first job, so the stored process is checked, not this
		// instance.
		assertEquals( 12.0, Job.fetchProcessForJob( application.getDocument( job.createDocumentLink() ) ).doubleValue( "EstimatedTime" ), 1e-9 );
		assertEquals( 2, Job.fetchJobsForProcess( process ).getDocumentCount() );
	}

	/** Only a time bit with time above 0 counts as tracked time on the job. */
	@Test
	void trackedTimeNeedsATimeBitWithTime() throws Exception {
		Application application = TestServer.application();
		Document job = saved( application, "Job", null, null );
		Document bit = application.createDocument( DocumentType.TIME_BIT );
		bit.setValue( "Job", new Value( job.createDocumentLink() ) );
		// A time bit with 0 hours exists but does not count as tracked time.
		bit.setValue( "Time", new Value( 0.0 ) );
		application.getDefaultDatastore().store( bit );
		assertFalse( Job.hasTrackedTime( job ) );
		bit.setValue( "Time", new Value( 1.5 ) );
		application.getDefaultDatastore().store( bit );
		assertTrue( Job.hasTrackedTime( job ) );
	}
}
