package de.norvovex.views;

import static de.norvovex.views.ViewTests.act;
import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.chart.Chart;
import com.infodesire.v20.chart.ChartRegistry;
import com.infodesire.v20.chart.ChartResult;
import com.infodesire.v20.chart.base.DocumentBasedChartParameters;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

import java.time.LocalDate;
import java.util.List;

/** The chart configuration views: the base listener and the account, earned value and effort charts on it. */
class ChartListenerTest {

	/** Draws its parameters into a view; with Fail set it reports that as its error. */
	public static class ParameterChart implements Chart {

		public ParameterChart( Application application ) {
		}

		@Override
		public ChartResult execute( DocumentBasedChartParameters parameters, boolean interactive ) {
			Document document = parameters.getDocument();
			// A set Fail field makes the result carry that text, which the view shows as a dialog.
			if( document.hasValue( "Fail" ) ) {
				return new ChartResult( document.stringValue( "Fail" ) );
			}
			View view = new View( document.getApplication() );
			// The view holds the configuration document itself, which drawn() checks for.
			view.setDocument( document );
			return new ChartResult( view );
		}
	}

	private static Document configuration( Application application, String type ) throws Exception {
		// With ChartAction set to Draw, the chart actions of this type run ParameterChart.
		ChartRegistry.registerChart( type, "Draw", ParameterChart.class );
		Document document = application.createDocument( type );
		document.setValue( "ChartAction", new Value( "Draw" ) );
		return document;
	}

	private static boolean drawn( Application application, Document document ) {
		View current = application.getCurrentView();
		// This is an identity check, so only the very configuration document counts as drawn.
		return current != null && current.getDocument() == document;
	}

	@Test
	void aChartOfTheAccountIsDrawnForDatesInOrder() throws Exception {
		Application application = TestServer.application();
		Document chart = configuration( application, "AccountChart" );
		chart.setValue( "Start", new Value( new DateTime( 2026, 2, 1 ) ) );
		// End lies before Start, which PerformChart must refuse.
		chart.setValue( "End", new Value( new DateTime( 2026, 1, 1 ) ) );
		View refused = act( chart, "PerformChart" );
		assertEquals( "Input start and end date in wrong order", refused.getDialogs().get( 0 ).getMessage() );

		chart.setValue( "End", new Value( new DateTime( 2026, 3, 1 ) ) );
		act( chart, "PerformChart" );
		assertTrue( drawn( application, chart ) );

		Document undated = configuration( application, "AccountChart" );
		// PerformChart2 with neither date gives its own message.
		assertEquals( "Please enter the start and end date.", act( undated, "PerformChart2" ).getDialogs().get( 0 ).getMessage() );
	}

	@Test
	void aChartsErrorIsShownInTheView() throws Exception {
		Application application = TestServer.application();
		Document chart = configuration( application, "AccountChart" );
		chart.setValue( "Fail", new Value( "No transactions" ) );

		View view = act( chart, "PerformTransactionPositionChart" );

		assertEquals( "No transactions", view.getDialogs().get( 0 ).getMessage() );
	}

	@Test
	void earnedValueNeedsOneProjectAndItsOptions() throws Exception {
		Application application = TestServer.application();
		Document project = saved( application, "Project", "Name", "Tower" );
		Document chart = configuration( application, "EarnedValue" );
		// Inputdata is still empty here.
		assertEquals( "No project selected", act( chart, "EVA" ).getDialogs().get( 0 ).getMessage() );

		chart.collectionValue( "Inputdata" ).add( project.createDocumentLink() );
		chart.setValue( "Intervals", new Value( "MONTH" ) );
		chart.setValue( "Grouping", new Value( "GROUP_JOBS" ) );
		chart.setValue( "ProgressCalculation", new Value( "PLANNED" ) );
		chart.setValue( "ShowTarget", new Value( true ) );
		// ShowTarget together with GROUP_JOBS is refused.
		assertEquals( "When target times shall be displayed the grouping must be set to GROUP_SUB_PROJECTS",
			act( chart, "EVA" ).getDialogs().get( 0 ).getMessage() );

		chart.setValue( "Grouping", new Value( "GROUP_SUB_PROJECTS" ) );
		act( chart, "EVA" );
		assertTrue( drawn( application, chart ) );
	}

	/** A project of June 2026 with two jobs: Design (16 h, half done) in its first week, Build (8 h) in its second. */
	private static Document projectOfTwoJobs( Application application ) throws Exception {
		Document project = TestServer.stored( application, "Project", "Name", "Bridge", "ProjectBeginDatePlanning", new DateTime( 2026, 6, 1 ),
			"ProjectEndDatePlanning", new DateTime( 2026, 6, 30 ) );
		TestServer.stored( application, "Job", "Description", "Design", "Project", project, "EstimatedTime", 16.0, "State", 50.0,
			"BeginDatePlanning", new DateTime( 2026, 6, 1 ), "EndDatePlanning", new DateTime( 2026, 6, 5 ) );
		TestServer.stored( application, "Job", "Description", "Build", "Project", project, "EstimatedTime", 8.0,
			"BeginDatePlanning", new DateTime( 2026, 6, 8 ), "EndDatePlanning", new DateTime( 2026, 6, 12 ) );
		return project;
	}

	/** A stored chart document of the type on the project in June 2026. */
	private static Document chartOf( Application application, String type, Document project ) {
		return TestServer.stored( application, type, "Inputdata", TestServer.links( project ), "Start", new DateTime( 2026, 6, 1 ),
			"End", new DateTime( 2026, 6, 30 ) );
	}

	/** At the end of June 8 h of the 24 h planned are earned, as the chart registered at the start for EVA draws it. */
	@Test
	void earnedValueIsDrawnByTheChartOfItsAction() throws Exception {
		Application application = TestServer.application();
		Document chart = chartOf( application, "EarnedValue", projectOfTwoJobs( application ) );
		TestServer.setValues( chart, "ChartAction", "EVA", "Intervals", "MONTH", "Grouping", "GROUP_JOBS", "ProgressCalculation", "PLANNED",
			"IncludeParentProject", true );

		act( chart, "EVA" );

		List<String> page = TestServer.chartPage( application, "EarnedValue_" + chart.getId() + ".txt" );
		// 24.00 is 16 + 8 planned, 8.00 is half of Design's 16 h, -16.00 is 8 minus 24, and 0.33
		// is 8 over 24.
		assertTrue( page.contains( "2026-06-30\t24.00\t8.00\t0.00\t-16.00\t8.00\t0.33\t" ), page.toString() );
	}

	/** The project chart view draws the structure, completion, overview and delta charts registered at the start for their actions. */
	@Test
	void theProjectChartsAreDrawnByTheChartsOfTheirActions() throws Exception {
		Application application = TestServer.application();
		Document chart = chartOf( application, "ProjectChart", projectOfTwoJobs( application ) );
		String page = "ProjectChart_" + chart.getId() + ".txt";

		chart.setValue( "ChartAction", new Value( "PerformProjectStructureChart" ) );
		act( chart, "PerformProjectStructureChart" );
		// Build has no State, so it is 0.0 % done.
		assertTrue( TestServer.chartPage( application, page ).contains( "  Build\t2026-06-08\t2026-06-12\t8.00\t0.0 %" ) );

		chart.setValue( "ChartAction", new Value( "PerformCompletionChart" ) );
		act( chart, "PerformCompletionChart" );
		// 24 h are estimated, 0 h tracked, and 33.33 is 8 over 24 as a percentage.
		assertTrue( TestServer.chartPage( application, page ).contains( "Bridge\t24.00\t0.00\t33.33\t8.00" ) );

		chart.setValue( "ChartAction", new Value( "PerformProjectOverview" ) );
		act( chart, "PerformProjectOverview" );
		// 16 + 8 h are estimated and no working time is stored.
		assertTrue( application.getCurrentView().getDocument().collectionValue( "Lines" ).get( 0 ).stringValue().endsWith( "24.0 h estimated, 0.0 h tracked" ) );

		chart.setValue( "ChartAction", new Value( "PerformProjectDelta" ) );
		act( chart, "PerformProjectDelta" );
		// 0 h tracked minus 24 h estimated gives -24.0.
		assertTrue( application.getCurrentView().getDocument().collectionValue( "Lines" ).get( 0 ).stringValue().endsWith( "-24.0 h delta" ) );
	}

	/**
	 * Two jobs of the project of 3.–28.3.2031, each in a process of its own and of an employee of its
	 * own: the chart registered for the critical path plans the project itself, without Start and End
	 * over the project's planned days; Design (24 h) ends earliest on the project's third day and is
	 * critical, Build (8 h) is not.
	 */
	@Test
	void theCriticalPathIsPlannedByTheChartOfItsAction() throws Exception {
		Application application = TestServer.application();
		TestServer.standardCalendar( application );
		DateTime start = new DateTime( 2031, 3, 3 );
		DateTime end = new DateTime( 2031, 3, 28 );
		Document project = TestServer.stored( application, "Project", "Name", "Lock", "ProjectBeginDatePlanning", start, "ProjectEndDatePlanning", end );
		for( Object[] job : new Object[][] { { "Design", 24.0 }, { "Build", 8.0 } } ) {
			Document employee = TestServer.branchEmployee( application, "Critical" );
			// The employee name and the job's ProcessId share this value and carry the project id,
			// so repeated runs do not collide.
			TestServer.setValues( employee, "Employee", job[0] + project.getId(), "WorkTime", 100.0, "Active", true, "MaxCapability", 100.0 );
			employee.saveQuietly();
			TestServer.stored( application, "Job", "Description", job[0], "Project", project, "ProcessId", job[0] + project.getId(), "Employee",
				employee, "EstimatedTime", job[1], "BeginDatePlanning", start, "EndDatePlanning", start );
		}
		Document chart = TestServer.stored( application, "ProjectChart", "Inputdata", TestServer.links( project ), "ChartAction",
			"PerformCriticalPathPlanning" );

		act( chart, "PerformCriticalPathPlanning" );

		List<String> page = TestServer.chartPage( application, "ProjectChart_" + chart.getId() + ".txt" );
		// 24 h at 8 h a day spans Monday 3.3 to Wednesday 5.3.2031, and Design is marked critical.
		assertTrue( page.stream().anyMatch( line -> line.startsWith( " Design\t03.03.2031\t05.03.2031\t" ) && line.endsWith( "\tyes" ) ), page.toString() );
		// The limit of -1 keeps the trailing empty field, so build[6] exists.
		String[] build = page.stream().filter( line -> line.startsWith( " Build\t" ) ).findFirst().orElseThrow().split( "\t", -1 );
		// Build has a positive sixth field and an empty critical marker.
		assertTrue( Double.parseDouble( build[5] ) > 0 && build[6].isEmpty(), page.toString() );
		TestServer.setValues( chart, "Start", start, "End", end );
		act( chart, "PerformCriticalPathPlanning" );
		// With Start and End set to the project's days, the first seven lines match the run
		// without them.
		assertEquals( page.subList( 0, 7 ), TestServer.chartPage( application, "ProjectChart_" + chart.getId() + ".txt" ).subList( 0, 7 ) );
	}

	@Test
	void anEffortReportWithoutItsChartIsLoggedAndShowsNothing() throws Exception {
		Application application = TestServer.application();
		Document chart = application.createDocument( "EffortChart" );
		chart.setValue( "ChartAction", new Value( "Unknown" ) );
		int logged = application.getLogged().size();
		// Counts are taken first, so only the change caused by this action is checked.
		int shown = application.getShownViews().size();

		act( chart, "PerformCustomerEffortReport" );

		// An action without a registered chart adds one log entry and shows no view.
		assertEquals( logged + 1, application.getLogged().size() );
		assertEquals( shown, application.getShownViews().size() );
		// configuration() registers Draw for EffortChart, so the monthly report can be drawn.
		Document drawnChart = configuration( application, "EffortChart" );
		act( drawnChart, "PerformMonthlyEffortReport" );
		assertTrue( drawn( application, drawnChart ) );
	}

	@Test
	void aPeriodSetsStartAndEnd() throws Exception {
		Application application = TestServer.application();
		Document chart = application.createDocument( "AccountChart" );
		chart.setValue( "ChartPeriod", new Value( "ThisMonth" ) );

		act( chart, "OnConfirm_ChartPeriod" );

		LocalDate first = LocalDate.now().withDayOfMonth( 1 );
		assertEquals( new DateTime( first.getYear(), first.getMonthValue(), 1 ), chart.dateTimeValue( "Start" ) );
		LocalDate last = first.plusMonths( 1 ).minusDays( 1 );
		assertEquals( new DateTime( last.getYear(), last.getMonthValue(), last.getDayOfMonth() ), chart.dateTimeValue( "End" ) );
	}

	@Test
	void addingDocumentsTakesTheFreeTextMatchesOnce() throws Exception {
		Application application = TestServer.application();
		Document match = saved( application, "Project", "Name", "Harbour wall" );
		saved( application, "Project", "Name", "Garden" );
		Document chart = application.createDocument( "AccountChart" );
		// Upper-case text still matches "Harbour wall" but not "Garden".
		chart.setValue( "Freetext", new Value( "HARBOUR" ) );
		chart.setValue( "DocumentType", new Value( "Project" ) );

		act( chart, "AddDocuments" );
		// The second run must not add the match again.
		act( chart, "AddDocuments" );

		assertEquals( 1, chart.collectionValue( "Inputdata" ).size() );
		assertEquals( match.createDocumentLink(), chart.collectionValue( "Inputdata" ).get( 0 ).documentLinkValue() );
	}

	@Test
	void aPlannedExecutionIsOpenedOrCreatedForTheChart() throws Exception {
		Application application = TestServer.application();
		Document unsaved = configuration( application, "AccountChart" );
		// A configuration that has never been saved is refused with a dialog.
		assertEquals( 1, act( unsaved, "TimedAction" ).getDialogs().size() );

		Document chart = configuration( application, "AccountChart" );
		TestServer.save( chart );
		act( chart, "TimedAction" );
		Document planned = application.getCurrentView().getDocument();
		assertEquals( "TimedAction", planned.getType() );
		assertEquals( chart.createDocumentLink(), planned.documentLinkValue( "Configuration" ) );
		// A planned execution that was just created has no id until it is saved.
		assertNull( planned.getId() );

		TestServer.save( planned );
		act( chart, "TimedAction" );
		// Once one is saved, the stored one is opened instead of a new one being created.
		assertEquals( planned.getId(), application.getCurrentView().getDocument().getId() );
	}
}
