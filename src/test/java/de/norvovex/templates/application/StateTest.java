package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.ProjectActivity;
import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class StateTest {

	/** A state joins its project's list; the project's level follows its newest state; deleting takes it out. */
	@Test
	void projectFollowsItsStates() throws Exception {
		Application application = TestServer.application();
		Document project = project( application );
		Document first = state( application, project, 2026, 1, 20.0 );
		TestServer.save( first );
		Document second = state( application, project, 2026, 2, 45.0 );
		TestServer.save( second );
		// Saved a second time, so the count of 2 below shows a state is listed once however often
		// it is saved.
		TestServer.save( second );
		Document stored = application.getDocument( project.createDocumentLink() );
		assertEquals( 2, stored.collectionValue( "States" ).size() );
		// The February state is newest by report date, so its 45 becomes the project's level.
		assertEquals( 45.0, stored.doubleValue( "PerformanceLevel" ) );

		second.delete();
		stored = application.getDocument( project.createDocumentLink() );
		assertFalse( stored.collectionValue( "States" ).contains( new Value( second.createDocumentLink() ) ) );
		// With February deleted, the January state is newest again, and the level falls back to
		// 20.
		assertEquals( 20.0, stored.doubleValue( "PerformanceLevel" ) );
	}

	/** A state without a report date listed first gives way to a dated one as the newest. */
	@Test
	void aDatedStateFollowsOneWithoutDate() throws Exception {
		Application application = TestServer.application();
		Document project = project( application );
		Document undated = state( application, project, 2026, 1, 20.0 );
		// An empty Value clears the report date the helper set.
		undated.setValue( "ReportDate", new Value() );
		TestServer.save( undated );
		Document dated = state( application, project, 2026, 2, 45.0 );
		TestServer.save( dated );
		// The dated state is saved twice, as in the test above. The level must still come from it,
		// although the undated state is listed first.
		TestServer.save( dated );
		assertEquals( 45.0, application.getDocument( project.createDocumentLink() ).doubleValue( "PerformanceLevel" ) );
	}

	/** The completion follows from the time booked on the project's jobs before the report date and the time still needed. */
	@Test
	void completionFromBookedAndRemainingTime() throws Exception {
		Application application = TestServer.application();
		Document project = project( application );
		Document job = application.createDocument( "Job" );
		job.setValue( "Project", project.createDocumentLink() );
		application.getDefaultDatastore().store( job );
		timeBit( application, job, new DateTime( 2026, 3, 2 ), 30.0 );
		// This booking on 05-02 lies after the report date 04-01, so it does not count.
		timeBit( application, job, new DateTime( 2026, 5, 2 ), 50.0 );

		Document state = application.createDocument( "State" );
		state.setValue( "Project", project.createDocumentLink() );
		state.setValue( "ReportDate", new DateTime( 2026, 4, 1 ) );
		state.setValue( "TimeToCompletion", 70.0 );
		TestServer.save( state );
		// Booked before 04-01 is 30, and 70 are still needed: 30 / (30 + 70) = 30 %.
		assertEquals( 30.0, application.getDocument( state.createDocumentLink() ).doubleValue( "State" ), 1e-9 );
	}

	/** Passive projects get no states. */
	@Test
	void noStatesForPassiveProjects() throws Exception {
		Application application = TestServer.application();
		Document project = project( application );
		project.setValue( "Active", ProjectActivity.PASSIVE.toString() );
		application.getDefaultDatastore().store( project );
		Document state = state( application, project, 2026, 3, 30.0 );
		assertThrows( DatastoreException.class, state::save );
		// The refusal is marked on the Project field.
		assertEquals( "Project", state.getValidity().getInvalidFields().keySet().iterator().next() );
	}

	/**
	 * Marked active and placed under the top project. Saved states need an active project.
	 */
	private static Document project( Application application ) throws Exception {
		Document project = application.createDocument( "Project" );
		project.setValue( "Active", ProjectActivity.ACTIVE.toString() );
		project.setValue( "ParentProject", TestServer.topProject( application ).createDocumentLink() );
		application.getDefaultDatastore().store( project );
		return project;
	}

	/**
	 * Report dates fall on the first of a month, so the month decides which state is newest. The
	 * state is not saved here.
	 */
	private static Document state( Application application, Document project, int year, int month, double level ) throws Exception {
		Document state = application.createDocument( "State" );
		state.setValue( "Project", project.createDocumentLink() );
		state.setValue( "ReportDate", new DateTime( year, month, 1 ) );
		state.setValue( "State", level );
		return state;
	}

	private static void timeBit( Application application, Document job, DateTime date, double time ) {
		Document timeBit = new Document( application, "TimeBit" );
		timeBit.setValue( "Job", job.createDocumentLink() );
		timeBit.setValue( "Date", date );
		timeBit.setValue( "Time", time );
		application.getDefaultDatastore().store( timeBit );
	}
}
