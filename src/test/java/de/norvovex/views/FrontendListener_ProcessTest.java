package de.norvovex.views;

import static de.norvovex.views.ViewTests.act;
import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;

import de.norvovex.projectile.TestServer;
import de.norvovex.views.job.SplitJob;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class FrontendListener_ProcessTest {

	/** A process with the jobs, saved with them, so that it gets no automatic empty job. */
	private static Document process( Application application, Document... jobs ) throws Exception {
		Document process = application.createDocument( "Process" );
		// Sets the name from a plain string, not a Value.
		process.setValue( "Name", "process" );
		for( Document job : jobs ) {
			process.collectionValue( "Jobs" ).add( job.createDocumentLink() );
		}
		// Saving with the jobs already listed keeps the process from getting an automatic empty
		// job.
		process.save();
		return process;
	}

	/**
	 * Copies the Jobs collection into a List so that it can be compared with List.of by equality.
	 */
	private static List<Value> jobs( Document process ) {
		List<Value> jobs = new ArrayList<>();
		process.collectionValue( "Jobs" ).forEach( jobs::add );
		return jobs;
	}

	/** Closing a process closes each of its jobs: no time left, fully done, not free. */
	@Test
	void closingClosesAllJobs() throws Exception {
		Application application = TestServer.application();
		// The first job is free and 20% done, and the second has 8 hours left, so each field the
		// close resets starts off its closed value.
		Document first = saved( application, "Job", "Name", "a", "Free", true, "State", 20.0 );
		Document second = saved( application, "Job", "Name", "b", "TimeToCompletion", 8.0 );

		act( process( application, first, second ), "close" );

		for( Document job : new Document[] { first, second } ) {
			// Reads the stored copy, so an unsaved close would fail here.
			Document stored = application.getDocument( job.createDocumentLink() );
			assertEquals( 100.0, stored.doubleValue( "State" ) );
			assertEquals( 0.0, stored.doubleValue( "TimeToCompletion" ) );
			assertFalse( stored.booleanValue( "Free" ) );
			assertFalse( stored.getValue( "Closed" ).isNull() );
		}
	}

	/** The estimated time of every job becomes its target time. */
	@Test
	void estimatedTimeBecomesTargetTime() throws Exception {
		Application application = TestServer.application();
		Document job = saved( application, "Job", "Name", "a", "EstimatedTime", 12.0 );

		act( process( application, job ), "CopyEstimatedTimeToTargetTime" );

		assertEquals( 12.0, application.getDocument( job.createDocumentLink() ).doubleValue( "TargetTime" ) );
	}

	/** The split view opens on the first job; closing it shows the process anew. */
	@Test
	void splitViewOpensOnFirstJobAndRefreshesTheProcess() throws Exception {
		Application application = TestServer.application();
		Document job = saved( application, "Job", "Name", "a" );
		// The returned view is the process view; the split view becomes the current one.
		View view = act( process( application, job ), "EditProcess_NoCapacity" );

		View split = application.getCurrentView();
		assertTrue( split instanceof SplitJob );
		assertTrue( job.equalKeys( split.getDocument() ) );
		// Closing the split view must redisplay the process view exactly once.
		int before = view.getRedisplays();
		split.close();
		assertEquals( before + 1, view.getRedisplays() );
	}

	/** A job made by createJob, once saved, is in its process's Jobs, once. */
	@Test
	void aCreatedJobOnceSavedIsInItsProcess() throws Exception {
		Application application = TestServer.application();
		Document process = process( application, saved( application, "Job", "Name", "a" ) );

		act( process, "createJob" );
		Document job = application.getCurrentView().getDocument();
		job.save();

		ValueList jobs = TestServer.reloaded( application, process ).collectionValue( "Jobs" );
		// The one existing job plus the created one make 2; a job added twice would make 3.
		assertEquals( 2, jobs.size() );
		assertEquals( new Value( job.createDocumentLink() ), jobs.get( 1 ) );
	}

	/** A job made by CreateJob in the open process and saved is in the process's Jobs, as every part sees it, and in its sums. */
	@Test
	void aJobSavedWhileItsProcessIsOpenIsListedAndSummed() throws Exception {
		Application application = TestServer.application();
		Document studs = saved( application, "Job", "Name", "Studs", "ExternalPrice", 70.0, "EstimatedTime", 8.0 );
		Document frame = process( application, studs );
		frame.setValue( "ProcessId", "PR-1" );
		frame.setValue( "ProcessNumber", 3.0 );
		frame.save();
		// The process is shown so that CreateJob is fired from its own open view.
		application.show( frame );

		application.getCurrentView().fireAction( "CreateJob" );
		Document plates = application.getCurrentView().getDocument();
		plates.setValue( "Name", "Plates" );
		plates.setValue( "EstimatedTime", 4.0 );
		plates.save();

		List<Value> both = List.of( new Value( studs.createDocumentLink() ), new Value( plates.createDocumentLink() ) );
		// The in-memory document and a direct datastore load must both list both jobs in order.
		assertEquals( both, jobs( application.getDocument( frame.createDocumentLink() ) ) );
		assertEquals( both, jobs( application.getDefaultDatastore().load( frame.createDocumentLink() ) ) );
		// The estimated times sum to 8 + 4 = 12.
		assertEquals( 12.0, application.getDefaultDatastore().load( frame.createDocumentLink() ).doubleValue( "EstimatedTime" ) );
	}
}
