package de.norvovex.projectPlanning;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.cgi.ServletApplication;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectPlanning.column.PlanningColumns;
import de.norvovex.projectile.TestServer;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * The project planning view, opened by a user on a top project as the host opens it (with the
 * server's planning columns) and run through its buttons and grid.
 */
class MainViewTest {

	/** The Monday after next; the plans lie ahead, where the calculation plans. */
	private static final LocalDate MONDAY = LocalDate.now().with( TemporalAdjusters.next( DayOfWeek.MONDAY ) ).plusWeeks( 1 );

	private static DateTime day( int days ) {
		return new DateTime( Date.from( MONDAY.plusDays( days ).atStartOfDay( ZoneId.systemDefault() ).toInstant() ) );
	}

	/** A user's web application on the server. */
	private static Application user() throws Exception {
		Application server = TestServer.application();
		return new ServletApplication( server, new User( new Document( server, "User" ) ) );
	}

	/** A top project of four weeks from the Monday, stored. */
	private static Document project( Application application ) throws Exception {
		Document project = application.createDocument( "Project" );
		project.setValue( "ProjectBeginDatePlanning", day( 0 ) );
		project.setValue( "ProjectEndDatePlanning", day( 25 ) );
		project.saveQuietly();
		return project;
	}

	/** A job of the project in a process of its own, of an employee of its own, planned in the first week; stored. */
	private static Document job( Application application, Document project, String description, double estimated ) throws Exception {
		Document employee = TestServer.branchEmployee( application, "Planning" );
		application.getDefaultDatastore().store( employee );
		Document job = application.createDocument( "Job" );
		job.setValue( "Project", new Value( project.createDocumentLink() ) );
		job.setValue( "ProcessId", description + project.getId() );
		job.setValue( "Description", description );
		job.setValue( "Employee", new Value( employee.createDocumentLink() ) );
		job.setValue( "EstimatedTime", estimated );
		job.setValue( "BeginDatePlanning", day( 0 ) );
		job.setValue( "EndDatePlanning", day( 4 ) );
		application.getDefaultDatastore().store( job );
		return job;
	}

	/** The planning view of the project, shown to the user. */
	private static MainView open( Application application, Document project ) throws Exception {
		MainView view = new MainView( application, project.createDocumentLink(), application.getComponentOfType( PlanningColumns.class ) );
		application.showView( view );
		return view;
	}

	private static CollectionDocument timings( Application application, Document source ) {
		Query query = Query.create( false, "ProjectTiming" );
		query.add( "JobA", "=", new Value( source.createDocumentLink() ) );
		return application.performQuery( query );
	}

	/** The rows show the top project, then its processes with their jobs' values. */
	@Test
	void rowsShowTheProjectAndItsJobs() throws Exception {
		Application application = user();
		Document project = project( application );
		job( application, project, "Design", 24 );
		job( application, project, "Build", 8 );

		Document rows = open( application, project ).getDocument();

		assertEquals( day( 25 ), rows.dateValue( "Row_0_EndDatePlanning" ) );
		assertEquals( "Design", rows.stringValue( "Row_1_Description" ) );
		assertEquals( 24.0, rows.doubleValue( "Row_1_EstimatedTime" ), 1e-9 );
		assertEquals( "Build", rows.stringValue( "Row_2_Description" ) );
	}

	/** A value changed in a job's row (job mode) is written to the job when the view saves. */
	@Test
	void aGridEditIsSavedToTheJob() throws Exception {
		Application application = user();
		Document project = project( application );
		Document design = job( application, project, "Design", 24 );
		MainView view = open( application, project );
		view.fireAction( "Maximize" );

		view.getDocument().setValue( "Row_1_EstimatedTime", 32.0 );
		view.fireAction( "Save" );

		assertEquals( 32.0, application.getDocument( design.createDocumentLink() ).doubleValue( "EstimatedTime" ), 1e-9 );
	}

	/**
	 * The forward calculation, run in the background, plans the jobs from the project's begin, a
	 * successor after its predecessor (8 h on the day after the 24 h of its predecessor); saving
	 * the view stores the planned ends.
	 */
	@Test
	void forwardCalculationMovesThePlannedDates() throws Exception {
		Application application = user();
		Document project = project( application );
		Document design = job( application, project, "Design", 24 );
		Document build = job( application, project, "Build", 8 );
		Document timing = application.createDocument( "ProjectTiming" );
		timing.setValue( "JobA", new Value( design.createDocumentLink() ) );
		timing.setValue( "JobB", new Value( build.createDocumentLink() ) );
		timing.setValue( "ProjectOrder", "EndStart" );
		application.getDefaultDatastore().store( timing );
		MainView view = open( application, project );

		view.fireAction( "CalculateForward" );
		assertTrue( view.getDialog().getMessage().endsWith( "is finished" ), view.getDialog().getMessage() );
		view.fireAction( "Save" );

		assertEquals( day( 2 ), application.getDocument( design.createDocumentLink() ).dateValue( "EndDatePlanning" ) );
		assertEquals( day( 3 ), application.getDocument( build.createDocumentLink() ).dateValue( "EndDatePlanning" ) );
	}
}
