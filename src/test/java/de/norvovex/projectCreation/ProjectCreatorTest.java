package de.norvovex.projectCreation;

import static de.norvovex.projectile.TestServer.stored;
import static de.norvovex.projectile.TestServer.linking;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.TestServer;

import java.util.concurrent.Callable;

import org.junit.jupiter.api.Test;

class ProjectCreatorTest {

	/** Runs the work for a planner, a user who is an employee, as a request of the planner. */
	private static <T> T asPlanner( Application application, Callable<T> work ) throws Exception {
		Document employee = stored( application, "Employee" );
		// The login matches the user the work runs as, which makes the planner an employee.
		employee.setValue( "Login", "pc.planner" );
		employee.saveQuietly();
		return TestServer.asUser( application, "pc.planner", work );
	}

	/** A project under a top project stored directly, behind the licence check, to create projects in. */
	private static Document site( Application application ) throws Exception {
		Document top = TestServer.topProject( application );
		// With Priority:3 the creation saves; the failure test sets Priority:1 on the site to make
		// the save throw.
		top.setValue( "Priority", "Priority:3" );
		top.saveQuietly();
		Document site = stored( application, "Project" );
		site.setValue( "ParentProject", top.createDocumentLink() );
		site.setValue( "Priority", "Priority:3" );
		site.saveQuietly();
		return site;
	}

	/** The jobs stored in the project. */
	private static CollectionDocument jobs( Application application, Document project ) {
		return linking( application, "Job", "Project", project );
	}

	/**
	 * Creates the project "House" in the parent with the job "Walls" of the estimate for two employees, planned
	 * Monday to Friday on a calendar of 8-hour days, the milestone "Handover" and the job's todo "Order bricks", and
	 * answers the creator.
	 */
	private static ProjectCreator house( Application application, Document parent, double estimate ) throws Exception {
		Document calendar = stored( application, "Calendar" );
		// 8-hour days: 5 planned days × 8 hours × 2 employees = 80 hours, which an estimate of 12
		// fits and one of 81 does not.
		calendar.setValue( "WorkingHoursDay", 8.0 );
		calendar.saveQuietly();
		return asPlanner( application, () -> {
			ProjectCreator made = new ProjectCreator( application, application.getDatastore( "Default" ), null, null );
			Document house = made.getProject( null, "House" ).getDocument();
			house.setValue( "Description", "House" );
			house.setValue( "ParentProject", parent.createDocumentLink() );
			JobLet walls = made.getJob( "House", "Walls" );
			walls.getDocument().setValue( "Occupation", stored( application, "Occupation" ).createDocumentLink() );
			walls.getDocument().setValue( "EstimatedTime", estimate );
			walls.getDocument().setValue( "BeginDatePlanning", new DateTime( 2026, 3, 2 ) );
			walls.getDocument().setValue( "EndDatePlanning", new DateTime( 2026, 3, 6 ) );
			// Each employee gets a job copy of their own, and the estimate is split between them.
			walls.addEmployee( stored( application, "Employee" ).createDocumentLink() );
			walls.addEmployee( stored( application, "Employee" ).createDocumentLink() );
			made.getMilestone( "House", "Handover" );
			made.getTodo( "Walls", "Order bricks" );
			made.formDataCompleted( false );
			made.save();
			return made;
		} );
	}

	/**
	 * A structure of a project, a milestone and a job for two employees with a todo is stored as the project with its
	 * milestone and one job copy each, the time split, each copy with its own todo.
	 */
	@Test
	void createsTheProjectWithAJobForEachEmployee() throws Exception {
		Application application = TestServer.application();
		Document project = house( application, site( application ), 12.0 ).getTopProject().getDocument();

		CollectionDocument jobs = jobs( application, project );
		assertEquals( 2, jobs.getDocumentCount() );
		// 12 hours split over two employees gives 6 each.
		assertEquals( 6.0, jobs.getDocument( 0 ).doubleValue( "EstimatedTime" ) );
		// The copy's Description is the project's "House", not the job's name "Walls".
		assertEquals( "House", jobs.getDocument( 0 ).stringValue( "Description" ) );
		// The project's Jobs collection lists both copies.
		assertEquals( 2, application.getDocument( project.createDocumentLink() ).collectionValue( "Jobs" ).size() );
		assertEquals( 1, linking( application, "Milestone", "Project", project ).getDocumentCount() );
		assertEquals( 1, linking( application, "Todo", "Job", jobs.getDocument( 1 ) ).getDocumentCount() );
	}

	/** A job whose estimate exceeds what its employees can work in its plan (5 days of 8 hours for 2) is not created. */
	@Test
	void aJobBeyondThePlannedWorkingTimeIsNotCreated() throws Exception {
		Application application = TestServer.application();
		// 81 exceeds the 80 plannable hours by one, so no job is stored.
		Document project = house( application, site( application ), 81.0 ).getTopProject().getDocument();

		assertEquals( 0, jobs( application, project ).getDocumentCount() );
	}

	/** When the structure can't be saved, what was already stored of it is deleted again. */
	@Test
	void aFailedSaveDeletesWhatWasStored() throws Exception {
		Application application = TestServer.application();
		Document site = site( application );
		// Priority:1 on the parent makes the save throw a DatastoreException.
		site.setValue( "Priority", "Priority:1" );
		site.saveQuietly();

		assertThrows( DatastoreException.class, () -> house( application, site, 12.0 ) );
		Query query = Query.create( false, "Project" );
		query.add( Query.exp( "ParentProject", "=", new Value( site.createDocumentLink() ) ) );
		// No project remains under the site, so what was stored before the failure was deleted.
		assertEquals( 0, application.performQuery( query ).getDocumentCount() );
	}

	/** A job naming a project the structure lacks makes the structure invalid. */
	@Test
	void aJobWithoutItsProjectIsInvalid() throws Exception {
		Application application = TestServer.application();
		ProjectCreator creator = asPlanner( application, () -> {
			ProjectCreator made = new ProjectCreator( application, application.getDatastore( "Default" ), null, null );
			made.getProject( null, "House" );
			// Garage is not a project of the structure, so the validity is 2.
			made.getJob( "Garage", "Walls" );
			return made;
		} );

		assertEquals( 2, creator.__getValidity() );
	}
}
