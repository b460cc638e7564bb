package de.norvovex.projectPlanning;

import static de.norvovex.projectile.TestServer.links;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.document.template.TemplateFactory;
import com.infodesire.v20.document.template.Templates;
import com.infodesire.v20.document.template.impl.DocumentBasedTemplate;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.cgi.ServletApplication;
import com.infodesire.v20.util.DateTime;

import de.norvovex.figures.FigureTests;
import de.norvovex.projectPlanning.column.PlanningColumns;
import de.norvovex.projectPlanning.grid.ProjectTable;
import de.norvovex.projectPlanning.gui5.Gui5ProjectPlanning;
import de.norvovex.projectPlanning.gui5.Gui5ProjectPlanningAction;
import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.TestServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The charts of the planning views, each run as its view runs it, on one project of four weeks ahead:
 * its first job (Design, 16 h, half done) is planned in the first week, the second (Build, 8 h) in
 * the second, both of its manager (8 h a day, sick on the project's Wednesday), who tracked 6 h on
 * Design and 2 h on Build; a milestone lies in the fourth week; the project's reference baseline, a
 * plan of 20 h, planned its end four days earlier.
 */
class PlanningChartsTest {

	/** The project's first day, the Monday after next: the plans lie ahead, as the planning charts look ahead. */
	private static final LocalDate MONDAY = LocalDate.now().with( TemporalAdjusters.next( DayOfWeek.MONDAY ) ).plusWeeks( 1 );

	private static Application application;
	/** The manager's session, in which the gui5 planning view is opened. */
	private static Application session;
	private static Document project;

	/**
	 * A calendar date without a time or zone, unlike the midnight instants MainViewTest compares.
	 */
	private static DateTime date( int days ) {
		LocalDate date = MONDAY.plusDays( days );
		return new DateTime( date.getYear(), date.getMonthValue(), date.getDayOfMonth() );
	}

	/** A document stored as is, without its template's listener; a document value is stored as its link. */
	private static Document stored( String type, Object... values ) throws Exception {
		Document document = FigureTests.create( application, type, values );
		application.getDefaultDatastore().store( document );
		return document;
	}

	@BeforeAll
	static void project() throws Exception {
		application = TestServer.application();
		// A calendar of 8 h a day and 5 days a week is stored only when the server has none. The
		// charts' figures rest on 8 h days: 20 days less the sick one are 152 h.
		if( application.getComponentOfType( Projectile.class ).getStandardCalendar() == null ) {
			stored( "Calendar", "WorkingHoursDay", 8.0, "WorkingDaysWeek", 5.0 );
		}
		String login = "charts.manager";
		Document manager = TestServer.branchEmployee( application, "Charts" );
		// Name, Employee and Login all hold the login. The charts list the manager as
		// charts.manager, and the session's user matches by Login.
		for( String field : new String[] { "Name", "Employee", "Login" } ) {
			manager.setValue( field, new Value( login ) );
		}
		// The capacities the charts compute, such as 40 h in the first calendar week, rest on
		// these values and the calendar.
		manager.setValue( "WorkTime", new Value( 100.0 ) );
		manager.setValue( "Active", new Value( true ) );
		manager.setValue( "MaxCapability", new Value( 100.0 ) );
		application.getDefaultDatastore().store( manager );
		Document user = new Document( application, "User" );
		user.setValue( "Login", new Value( login ) );
		session = new ServletApplication( application, new User( user ) );

		// Stored first so jobs and processes can link it. It is stored again below once its links
		// are set.
		project = stored( "Project", "Name", "Charted", "Description", "Charted", "ProjectBeginDatePlanning", date( 0 ),
			"ProjectEndDatePlanning", date( 25 ) );
		project.setValue( "ProjectManagers", links( manager ) );
		project.setValue( "ProjectTeam", links( manager ) );
		Document process = stored( "Process", "Project", project, "BeginDatePlanning", date( 0 ), "EndDatePlanning", date( 11 ) );
		// The process's id exists only once it is stored, so the ProcessId is set afterwards and
		// saved with the process below.
		process.setValue( "ProcessId", new Value( process.getId() ) );
		// 16 h at 50 % done with 4 h to do. This gives 8 h earned and, with 6 h tracked, a delta
		// of -6 h.
		Document design = stored( "Job", "Description", "Design", "Project", project, "Process", process, "ProcessId", process.getId(),
			"Employee", manager, "EstimatedTime", 16.0, "State", 50.0, "TimeToCompletion", 4.0, "BeginDatePlanning", date( 0 ),
			"EndDatePlanning", date( 4 ) );
		// Monday to Friday of the second week.
		Document build = stored( "Job", "Description", "Build", "Project", project, "Process", process, "ProcessId", process.getId(),
			"Employee", manager, "EstimatedTime", 8.0, "BeginDatePlanning", date( 7 ), "EndDatePlanning", date( 11 ) );
		process.setValue( "Jobs", links( design, build ) );
		application.getDefaultDatastore().store( process );
		// Date 23 is the fourth week's Wednesday. It was defined two weeks before the project
		// begins.
		Document milestone = stored( "Milestone", "Description", "Review", "Project", project, "Employee", manager,
			"DefinitionDate", date( -14 ), "Date", date( 23 ) );
		project.setValue( "Processes", links( process ) );
		project.setValue( "Milestones", links( milestone ) );
		application.getDefaultDatastore().store( project );
		stored( "TimeBit", "Job", design, "Employee", manager, "Date", date( 1 ), "Time", 6.0 );
		stored( "TimeBit", "Job", build, "Employee", manager, "Date", date( 8 ), "Time", 2.0 );
		// The sick day is the project's Wednesday, date 2. It takes 8 h from the manager's 160 h
		// in four weeks.
		stored( "WorkingTime", "Employee", manager, "Presence", "Sickness", "Date", date( 2 ), "Duration", 8.0 );
		Document baseline = stored( "Baseline", "Date", date( -7 ) );
		// The plan begins with the project but ends on day 21, four days before its day 25, which
		// gives "(0 / +4 days)".
		Document planProject = stored( "PlanProject", "Name", "Offer plan", "BaselineSource", project, "Baseline", baseline,
			"ValidRefPlanProject", true, "ProjectBeginDatePlanning", date( 0 ), "ProjectEndDatePlanning", date( 21 ) );
		stored( "PlanJob", "Project", planProject, "EstimatedTime", 20.0, "BeginDatePlanning", date( 0 ), "EndDatePlanning", date( 9 ) );
	}

	/** Runs the chart of the gui5 planning view's chart menu on the project, as the manager; the view the chart shows. */
	private static View gui5Chart( int id ) {
		// Opened and run inside the session's handling, with the chart id as the action's only
		// argument.
		session.handle( () -> {
			Gui5ProjectPlanning view = (Gui5ProjectPlanning) Gui5ProjectPlanningAction.createView( session, project );
			session.show( view );
			Map<String, Value> arguments = new HashMap<>();
			arguments.put( "id", new Value( id ) );
			view.performAction( session, "chart", view.getRef(), null, arguments, session.getCurrentTransaction() );
		} );
		return session.getCurrentView();
	}

	/** Runs the chart of the planning table's chart selection on the project, as the host makes it for the project's view. */
	private static View tableChart( int id ) throws Exception {
		// Runs in the host application, not the manager's session.
		View view = new View( application.getDocument( project.createDocumentLink() ) );
		application.showView( view );
		ProjectTable table = new ProjectTable( view.getDocument(), 1L );
		table.create( false );
		table.performChart( id );
		return application.getCurrentView();
	}

	/** Runs the chart chosen in the evaluation field of the planning view on the project, by the OK of its period dialog. */
	private static View mainViewChart( int id ) throws Exception {
		MainView view = new MainView( session, project.createDocumentLink(), session.getComponentOfType( PlanningColumns.class ) );
		session.showView( view );
		view.getDocument().setValue( "ProjectPlanningEvaluationAction", id );
		view.fireAction( "TriggerEvaluation" );
		session.getCurrentView().fireAction( "StartChart_" + id );
		return session.getCurrentView();
	}

	/** The lines of the page the chart of the view wrote; the page is removed. */
	private static List<String> page( View chart ) throws Exception {
		return TestServer.chartPage( application, chart.getDocument().getType() + "_" + chart.getDocument().getId() + ".txt" );
	}

	/** The lines of the chart's view (charts listing lines). */
	private static List<String> lines( View chart ) {
		List<String> lines = new ArrayList<>();
		for( Value line : chart.getDocument().collectionValue( "Lines" ) ) {
			lines.add( line.stringValue() );
		}
		return lines;
	}

	/** The cells of the page's row whose first cells are the texts given. */
	private static List<String> row( List<String> page, String... first ) {
		// The trailing tab keeps a first cell from matching a longer text. Split with -1 keeps
		// trailing empty cells, so column indexes hold.
		String start = String.join( "\t", first ) + "\t";
		for( String line : page ) {
			if( line.startsWith( start ) ) {
				return List.of( line.split( "\t", -1 ) );
			}
		}
		throw new AssertionError( "no row " + start + " in " + page );
	}

	/** Planned 16 + 8 h of the manager's 152 working hours (20 days less a sick one) are 15.79 %. */
	@Test
	void producingTimes() throws Exception {
		// 24 / 152 = 0.1579, shown as 15.79.
		assertEquals( "15.79", row( page( tableChart( 3 ) ), "charts.manager" ).get( 4 ) );
	}

	/** The manager's sick day is marked on the project's Wednesday. */
	@Test
	void calendarOverview() throws Exception {
		assertEquals( "Sickness", row( page( tableChart( 5 ) ), "charts.manager" ).get( 3 ) );
	}

	/** Design is planned in the week of the project's start, Build in the next one. */
	@Test
	void ganttTable() throws Exception {
		// The page's fourth line; its dates are ISO dates, as LocalDate prints them.
		assertEquals( "Build;" + MONDAY.plusDays( 7 ) + ";" + MONDAY.plusDays( 11 ) + ";;X;;", page( tableChart( 6 ) ).get( 3 ) );
	}

	/** At the project's end 8 h are earned (Design, 16 h, half done), a third of the 24 h planned by then. */
	@Test
	void earnedValue() throws Exception {
		// 8 h earned of 24 h planned is 0.33.
		assertEquals( "0.33", row( page( tableChart( 7 ) ), MONDAY.plusDays( 25 ).toString() ).get( 6 ) );
	}

	/** The project begins as its baseline planned and ends four days later. */
	@Test
	void projectDelta() throws Exception {
		String line = lines( gui5Chart( 12 ) ).get( 0 );
		assertEquals( "(0 / +4 days)", line.substring( line.indexOf( '(' ), line.indexOf( ')' ) + 1 ) );
	}

	/** With job details, Design comes out 6 h under its estimate: 6 h tracked and 4 h to do of 16. */
	@Test
	void jobDelta() throws Exception {
		assertEquals( "Charted / Design: 16.0 h estimated, 6.0 h tracked, 4.0 h to do, -6.0 h delta", lines( gui5Chart( 13 ) ).get( 0 ) );
	}

	/** The milestone lies 23 days after the chart's start, the project's first day. */
	@Test
	void milestoneTrend() throws Exception {
		// The milestone's name is indented by two spaces on the page.
		assertEquals( "23.00", row( page( gui5Chart( 14 ) ), "  Review" ).get( 3 ) );
	}

	/** Half of Design's 16 h are earned, a third of the project's 24 h. */
	@Test
	void completion() throws Exception {
		assertEquals( "33.33", row( page( tableChart( 15 ) ), "Charted" ).get( 3 ) );
	}

	/** Design's 16 h over its four working days (the sick day left out) load the manager 50 % of a day. */
	@Test
	void utilization() throws Exception {
		assertEquals( "50.00", row( page( tableChart( 17 ) ), "", "Design" ).get( 2 ) );
	}

	/** The time sheet of the project lists the hours tracked on its jobs and, with the tracked time, closes with their sum. */
	@Test
	void timeSheetWithTrackedTime() throws Exception {
		// The chart view's caption is the path of the written sheet, so the sheet is deleted in
		// finally.
		Path sheet = Path.of( mainViewChart( 19 ).getCaption() );
		try {
			assertEquals( "Stundennachweis Charted\n" + date( 1 ).getDateString() + " Design\t6.00\n" + date( 8 ).getDateString()
				+ " Build\t2.00\nErfasste Zeit\t8.00\n", Files.readString( sheet ) );
		} finally {
			Files.delete( sheet );
		}
	}

	/** On the project's first day the manager works 50 % of the day for it (Design's 16 h over four working days). */
	@Test
	void projectUtilization() throws Exception {
		assertEquals( "50.00", row( page( mainViewChart( 22 ) ), "", "Charted" ).get( 2 ) );
	}

	/** The baseline's plan job of 20 h is all planned at the project's end. */
	@Test
	void earnedValueAgainstTheBaseline() throws Exception {
		// the installation's plan projects can be marked as the reference baseline, which the chart compares with
		Templates.addFactory( new TemplateFactory( "Baselines" ) {
			@Override
			public Collection<DocumentTemplate> create() {
				Document prototype = new Document( application, "PlanProject" );
				prototype.setValue( "ValidRefPlanProject", new Value( false ) );
				// New plan projects default to no reference. The stored plan project is marked
				// explicitly, so the chart compares with it.
				return List.of( new DocumentBasedTemplate( prototype, "Default", false ) );
			}
		} );
		// The added factory takes effect only on this reload.
		Templates.load();
		String line = lines( gui5Chart( 25 ) ).get( 1 );
		assertEquals( "Offer plan (Baseline): PV 20.0 h", line.substring( 0, line.indexOf( ", " ) ) );
	}

	/** Design's 16 h are 40 % of the manager's 40 h in the first calendar week. */
	@Test
	void detailedCapacity() throws Exception {
		// 16 h of 40 h is 40 %.
		assertEquals( "40.00", row( page( gui5Chart( 28 ) ), "charts.manager" ).get( 2 ) );
	}
}
