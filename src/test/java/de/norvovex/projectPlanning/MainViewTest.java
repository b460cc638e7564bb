package de.norvovex.projectPlanning;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.cgi.ServletApplication;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectPlanning.column.PlanningColumns;
import de.norvovex.projectPlanning.column.PlanningColumnsImpl;
import de.norvovex.projectile.TestServer;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The project planning view, opened by a user on a top project as the host opens it (with the
 * server's planning columns) and run through its buttons and grid.
 */
class MainViewTest {

	/** The Monday after next; the plans lie ahead, where the calculation plans. */
	private static final LocalDate MONDAY = LocalDate.now().with( TemporalAdjusters.next( DayOfWeek.MONDAY ) ).plusWeeks( 1 );

	/**
	 * Midnight in the system zone of MONDAY plus the given days. day(0) is the project's first
	 * Monday, day(4) its Friday, and day(25) the Friday of its fourth week.
	 */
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
		// Each job gets a new employee. The employee is stored first so the job's link to it can
		// be followed.
		Document employee = TestServer.branchEmployee( application, "Planning" );
		application.getDefaultDatastore().store( employee );
		Document job = application.createDocument( "Job" );
		job.setValue( "Project", new Value( project.createDocumentLink() ) );
		// The ProcessId is the description plus the project's id, so each job lies in a process of
		// its own. Two jobs with one description in one project would share it.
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
		return TestServer.linking( application, "ProjectTiming", "JobA", source );
	}

	private static CollectionDocument plannings( Application application, Document job ) {
		return TestServer.linking( application, "ProjectPlanning", "Job", job );
	}

	/** The rows show the top project, then its processes with their jobs' values. */
	@Test
	void rowsShowTheProjectAndItsJobs() throws Exception {
		Application application = user();
		Document project = project( application );
		job( application, project, "Design", 24 );
		job( application, project, "Build", 8 );

		Document rows = open( application, project ).getDocument();

		// Row 0 is the top project, whose end is day 25. The jobs follow in the order they were
		// created.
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
		// Maximize switches the grid to job mode. Only then is Row_1 the Design job's own row, so
		// an edit there is written to the job.
		view.fireAction( "Maximize" );

		view.getDocument().setValue( "Row_1_EstimatedTime", 32.0 );
		view.fireAction( "Save" );

		assertEquals( 32.0, application.getDocument( design.createDocumentLink() ).doubleValue( "EstimatedTime" ), 1e-9 );
	}

	/** A new job row is stored as a job with a ProcessId of its own, shown after Save, and Maximize still works. */
	@Test
	void aNewJobRowIsShownAfterSave() throws Exception {
		Application application = user();
		Document project = project( application );
		Document design = job( application, project, "Design", 24 );
		MainView view = open( application, project );

		// No EntityType is given, and the query below finds the row stored as a job. The Employee
		// is copied from Design, so the new job has an employee of the project.
		TestServer.setValues( view.getDocument(), "NewRow_0_Description", "Paint", "NewRow_0_EstimatedTime", 8, "NewRow_0_Employee", design.getValue( "Employee" ),
			"NewRow_0_BeginDatePlanning", day( 5 ), "NewRow_0_EndDatePlanning", day( 9 ) );
		view.fireAction( "Save" );
		// Maximize runs on rows that include the job just saved. In job mode it follows Design as
		// Row_2.
		view.fireAction( "Maximize" );

		Query query = Query.create( false, "Job" );
		query.add( "Description", "=", new Value( "Paint" ) );
		assertFalse( application.performQuery( query ).getDocument( 0 ).getValue( "ProcessId" ).isNull() );
		assertEquals( "Paint", view.getDocument().stringValue( "Row_2_Description" ) );
	}

	/** A milestone's row and its row in the Gantt dialog show its date. */
	@Test
	void aMilestonesRowsShowItsDate() throws Exception {
		Application application = user();
		Document project = project( application );
		TestServer.stored( application, "Milestone", "Project", project, "Description", "M", "Date", day( 8 ) );
		MainView view = open( application, project );

		// A milestone's Date is shown as its row's begin.
		assertEquals( day( 8 ), view.getDocument().dateValue( "Row_1_BeginDatePlanning" ) );
		view.fireAction( "ShowGantt" );
		assertEquals( day( 8 ), application.getCurrentView().getDocument().dateValue( "Row_1_Begin" ) );
	}

	/** A new milestone row is stored with its date. */
	@Test
	void aNewMilestoneRowIsStoredWithItsDate() throws Exception {
		Application application = user();
		Document project = project( application );
		MainView view = open( application, project );

		// A milestone row needs only a begin; Save stores it as the milestone's Date.
		TestServer.setValues( view.getDocument(), "NewRow_0_EntityType", "MILESTONE", "NewRow_0_Description", "Review",
			"NewRow_0_BeginDatePlanning", day( 10 ) );
		view.fireAction( "Save" );

		assertEquals( day( 10 ), TestServer.linking( application, "Milestone", "Project", project ).getDocument( 0 ).dateValue( "Date" ) );
	}

	/** The date SetProjectBeginEnd gives a milestone (the project's new begin) is stored by Save. */
	@Test
	void setProjectBeginEndMovesTheMilestone() throws Exception {
		Application application = user();
		Document project = project( application );
		Document milestone = TestServer.stored( application, "Milestone", "Project", project, "Description", "M", "Date", day( 8 ) );
		MainView view = open( application, project );

		// Moves the project to day 1 through day 20. The milestone on day 8 takes the new begin,
		// day 1, rather than keeping its offset, which would give day 9.
		TestServer.setValues( view.getDocument(), "Begin", day( 1 ), "End", day( 20 ) );
		view.fireAction( "SetProjectBeginEnd" );
		// SetProjectBeginEnd changes only the view's documents. Without Save, the reload below
		// would still read day 8.
		view.fireAction( "Save" );

		assertEquals( day( 1 ), TestServer.reloaded( application, milestone ).dateValue( "Date" ) );
	}

	/** A new project row is stored as a subproject of the planned project, with its Priority, and shown. */
	@Test
	void aNewProjectRowBecomesASubproject() throws Exception {
		Application application = user();
		Document project = project( application );
		Document manager = TestServer.branchEmployee( application, "Planning" );
		manager.saveQuietly();
		// The subproject must take this Priority, as asserted below.
		TestServer.setValues( project, "Priority", "Priority:2", "ProjectManagers", TestServer.links( manager ) );
		project.saveQuietly();
		MainView view = open( application, project );

		TestServer.setValues( view.getDocument(), "NewRow_0_EntityType", "PROJECT", "NewRow_0_Description", "Sub",
			"NewRow_0_BeginDatePlanning", day( 2 ), "NewRow_0_EndDatePlanning", day( 12 ) );
		view.fireAction( "Save" );

		Document sub = TestServer.linking( application, "Project", "ParentProject", project ).getDocument( 0 );
		assertEquals( "Priority:2", sub.stringValue( "Priority" ) );
		// The project has no jobs, so the subproject is the first row after it.
		assertEquals( "Sub", view.getDocument().stringValue( "Row_1_Description" ) );
	}

	/** With Process documents, Save stores the project, the process and its job as SetProjectBeginEnd moved them. */
	@Test
	void setProjectBeginEndMovesAProcessDocument() throws Exception {
		Application application = user();
		Document project = project( application );
		Document design = job( application, project, "Design", 24 );
		// The project gets a stored parent spanning the same four weeks, and the job's employee
		// becomes its manager.
		TestServer.setValues( project, "ParentProject", TestServer.stored( application, "Project", "Priority", project.getValue( "Priority" ),
			"ProjectBeginDatePlanning", day( 0 ), "ProjectEndDatePlanning", day( 25 ) ),
			"ProjectManagers", TestServer.links( design.followLink( "Employee" ) ) );
		project.saveQuietly();
		// The process carries the job's ProcessId and links the job; the job links the process
		// back below. Both directions are set before the view is opened.
		Document process = TestServer.stored( application, "Process", "Project", project, "ProcessId", design.getValue( "ProcessId" ),
			"BeginDatePlanning", day( 0 ), "EndDatePlanning", day( 4 ), "Jobs", TestServer.links( design ) );
		TestServer.setValues( design, "Process", process );
		application.getDefaultDatastore().store( design );
		MainView view = open( application, project );

		TestServer.setValues( view.getDocument(), "Begin", day( 1 ), "End", day( 20 ) );
		view.fireAction( "SetProjectBeginEnd" );
		view.fireAction( "Save" );

		for( Document stored : new Document[] { project, process, design } ) {
			Document moved = TestServer.reloaded( application, stored );
			// The project keeps its dates in Project* fields, the process and job in plain ones.
			// All three must read day 1 to day 20 after the move. Here == compares the array's own
			// instances.
			assertEquals( List.of( day( 1 ), day( 20 ) ), List.of( moved.dateValue( stored == project ? "ProjectBeginDatePlanning" : "BeginDatePlanning" ),
				moved.dateValue( stored == project ? "ProjectEndDatePlanning" : "EndDatePlanning" ) ) );
		}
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

		// The calculation plans Design's 24 h from day 0 at 8 h a day, ending on day 2. Build's 8
		// h follow, by the EndStart timing, on day 3.
		view.fireAction( "CalculateForward" );
		// The message is also the failure text, so a calculation that did not finish shows what it
		// reported instead.
		assertTrue( view.getDialog().getMessage().endsWith( "is finished" ), view.getDialog().getMessage() );
		view.fireAction( "Save" );

		// Read before the try, so the finally block can still run if the query fails.
		CollectionDocument plannings = plannings( application, build );
		try {
			assertEquals( day( 2 ), application.getDocument( design.createDocumentLink() ).dateValue( "EndDatePlanning" ) );
			assertEquals( day( 3 ), application.getDocument( build.createDocumentLink() ).dateValue( "EndDatePlanning" ) );
			assertEquals( 1, plannings.getDocumentCount() );
			assertEquals( day( 3 ), plannings.getDocument( 0 ).dateValue( "Date" ) );
			assertEquals( 8.0, plannings.getDocument( 0 ).doubleValue( "Time" ), 1e-9 );
		} finally {
			// the stand-in keeps one datastore: the jobs' planning records would read as the clients' planning configurations
			for( Document job : new Document[] { design, build } ) {
				for( Document planning : plannings( application, job ) ) {
					application.getDefaultDatastore().delete( planning );
				}
			}
		}
	}

	/**
	 * The critical path, chosen in the evaluation field, asks for its period with the project's
	 * planned dates; its OK plans the project and writes the chart: the job's process starts
	 * earliest on the project's first day and ends on its third.
	 */
	@Test
	void theCriticalPathChartRuns() throws Exception {
		Application application = user();
		Document project = project( application );
		job( application, project, "Design", 24 );
		MainView view = open( application, project );

		// 2 chooses the critical path in the evaluation field. TriggerEvaluation then shows the
		// period dialog as the current view.
		view.getDocument().setValue( "ProjectPlanningEvaluationAction", 2 );
		view.fireAction( "TriggerEvaluation" );
		View period = application.getCurrentView();
		// The dialog's End is prefilled with the project's planned end, day 25.
		assertEquals( day( 25 ), period.getDocument().dateValue( "End" ) );
		period.fireAction( "StartChart_2" );

		// A chart line starts with a space, the job, then tab-separated earliest start (day 0) and
		// earliest end (day 2): 24 h at 8 h a day.
		String earliest = " Design\t" + day( 0 ).getDateString() + "\t" + day( 2 ).getDateString() + "\t";
		assertTrue( TestServer.chartPage( application, "ProjectChart_null.txt" ).stream().anyMatch( line -> line.startsWith( earliest ) ) );
	}

	/**
	 * A predecessor typed into a row as the other row's number with the ends it links ("1SS",
	 * start to start) becomes, on saving, the timing of that order from the predecessor.
	 */
	@Test
	void aTypedPredecessorBecomesATimingOfItsOrder() throws Exception {
		Application application = user();
		Document project = project( application );
		Document design = job( application, project, "Design", 24 );
		Document build = job( application, project, "Build", 8 );
		MainView view = open( application, project );

		// Row 2 is Build; "1SS" names row 1 (Design) as its predecessor, start to start.
		view.getDocument().setValue( "Row_2_TimingRelated", "1SS" );
		view.fireAction( "Save" );

		// The timing is found by JobA, the predecessor. JobB must be Build and the order
		// StartStart.
		CollectionDocument timings = timings( application, design );
		assertEquals( 1, timings.getDocumentCount() );
		assertEquals( build.createDocumentLink(), timings.getDocument( 0 ).documentLinkValue( "JobB" ) );
		assertEquals( "StartStart", timings.getDocument( 0 ).stringValue( "ProjectOrder" ) );
	}

	/** A predecessor that is no row number is shown as an error and links nothing. */
	@Test
	void aPredecessorThatIsNoRowNumberIsAnError() throws Exception {
		Application application = user();
		Document project = project( application );
		Document design = job( application, project, "Design", 24 );
		job( application, project, "Build", 8 );
		MainView view = open( application, project );

		view.getDocument().setValue( "Row_2_TimingRelated", "first" );
		view.fireAction( "Save" );

		// The error is the first dialog. Save stores no timing for it, as the next line checks.
		assertEquals( "Invalid input for Predecessor: first", view.getDialogs().get( 0 ).getMessage() );
		assertEquals( 0, timings( application, design ).getDocumentCount() );
	}

	/**
	 * A field the server's planning columns describe as not editable for jobs is not written from
	 * a job's row.
	 */
	@Test
	void aColumnNotEditableForJobsIsNotWritten() throws Exception {
		Application application = user();
		Document project = project( application );
		Document design = job( application, project, "Design", 24 );
		// The column lives in the Clients datastore, which the planning columns read only on
		// reload. That is why reload follows both the store and the delete.
		Document column = application.createDocument( application.getDatastore( "Clients" ), "ProjectPlanningColumn" );
		column.setValue( "Field", "Description" );
		column.setValue( "VisibleJob", true );
		column.setValue( "EditableJob", false );
		application.getDatastore( "Clients" ).store( column );
		PlanningColumns columns = application.getComponentOfType( PlanningColumns.class );
		( (PlanningColumnsImpl) columns ).reload();
		try {
			MainView view = open( application, project );
			view.fireAction( "Maximize" );

			view.getDocument().setValue( "Row_1_Description", "Design and plan" );
			view.fireAction( "Save" );
		} finally {
			// Removed in finally so the column does not make Description uneditable for the tests
			// that follow.
			application.getDatastore( "Clients" ).delete( column );
			( (PlanningColumnsImpl) columns ).reload();
		}

		// Read from the datastore after the column is gone, so only the Save above can have
		// changed it.
		assertEquals( "Design", application.getDocument( design.createDocumentLink() ).stringValue( "Description" ) );
	}

	/**
	 * A project's External changed while the view is shown asks whether to hand it down; the view's
	 * answer Yes hands it to the subproject and the job and forgets the changed project.
	 */
	@Test
	void subprojectsInheritTheChangedExternal() throws Exception {
		Application application = user();
		Document project = TestServer.topProject( application );
		Document sub = TestServer.stored( application, "Project", "ParentProject", project );
		Document design = job( application, project, "Design", 24 );
		TestServer.setValues( project, "Subprojects", TestServer.links( sub ), "Jobs", TestServer.links( design ),
			"ProjectManagers", TestServer.links( design.followLink( "Employee" ) ), "ParentProject", TestServer.topProject( application ) );
		project.saveQuietly();
		MainView view = open( application, project );

		// A full save, unlike the saveQuietly calls before. The view is opened first so the change
		// happens while it is shown.
		project.setValue( "External", true );
		project.save();
		view.fireAction( "SubprojectsInheritExternal" );

		assertTrue( TestServer.reloaded( application, sub ).booleanValue( "External" ) );
		assertTrue( TestServer.reloaded( application, design ).booleanValue( "External" ) );
		// The answer also drops the changed project held as application data.
		assertEquals( null, application.getData( "ProjectChangedExternal" ) );
	}

	/**
	 * In time mode, each date range offered (1 to 21) gives a period; the view's first choice, 14, spans this month and the
	 * next two, a job's row showing a month each.
	 */
	@Test
	void theDateRangeChoiceSetsTheRange() throws Exception {
		Application application = user();
		Document project = project( application );
		job( application, project, "Design", 24 );
		MainView view = open( application, project );
		// Mode 1 is time mode, in which the date range choice applies.
		view.getDocument().setValue( "ProjectPlanningViewMode", 1 );
		view.fireAction( "ConfirmViewMode" );
		// 21 codes, then a 22nd pass choosing 14 again, so the assertions after the loop see 14's
		// period. Every range must begin no later than it ends.
		for( int code = 1; code <= 22; code++ ) {
			view.getDocument().setValue( "DateRangeSelection", code <= 21 ? code : 14 );
			view.fireAction( "ConfirmDateRangeSelection" );
			assertTrue( !view.getDateRangeStart().after( view.getDateRangeEnd() ) );
		}

		// Choice 14 runs from the first of this month to the last day of the month after next.
		// Opened in March, that is 1 March to 31 May.
		LocalDate first = LocalDate.now().withDayOfMonth( 1 );
		assertEquals( Date.from( first.atStartOfDay( ZoneId.systemDefault() ).toInstant() ), view.getDateRangeStart() );
		assertEquals( Date.from( first.plusMonths( 3 ).minusDays( 1 ).atStartOfDay( ZoneId.systemDefault() ).toInstant() ), view.getDateRangeEnd() );
		// Three months give the job's row month cells 0 to 2, and no fourth.
		assertTrue( view.getDocument().has( "Row_1_2_Time" ) && !view.getDocument().has( "Row_1_3_Time" ) );
	}

	/** Confirming the occupations in mode 3 gives a new row with an occupation and its employee cleared the occupation's abstract employee. */
	@Test
	void aConfirmedOccupationPresetsItsAbstractEmployee() throws Exception {
		Application application = user();
		// The view is opened before the occupation and the abstract employee exist. The
		// confirmation must find them in the datastore.
		MainView view = open( application, project( application ) );
		Document occupation = TestServer.stored( application, "Occupation" );
		Document employee = TestServer.stored( application, "Employee", "Status", "Abstract", "Skills", TestServer.links( occupation ) );

		view.getDocument().setValue( "NewRow_0_Occupation", occupation.createDocumentLink() );
		// An empty link rather than no value, so the confirmation sees a cleared employee to fill
		// in.
		view.getDocument().setValue( "NewRow_0_Employee", new Value( Value.DOCUMENT_LINK ) );
		view.fireAction( "ConfirmOccupation_3" );

		assertEquals( employee.createDocumentLink(), view.getDocument().documentLinkValue( "NewRow_0_Employee" ) );
	}
}
