package de.norvovex.views;

import static de.norvovex.views.ViewTests.act;
import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.chart.ChartRegistry;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;
class FrontendListener_EmployeeChartTest {

	/**
	 * Registers ParameterChart under EmployeeChart for this action before the chart is created, so
	 * that firing the action finds a chart class.
	 */
	private static Document chart( Application application, String action ) throws Exception {
		ChartRegistry.registerChart( "EmployeeChart", action, ChartListenerTest.ParameterChart.class );
		Document chart = application.createDocument( "EmployeeChart" );
		chart.setValue( "ChartAction", new Value( action ) );
		return chart;
	}

	/**
	 * Books the amount on the given account on the first day of the month in 2026.
	 */
	private static void booking( Application application, Document employee, String account, double amount, int month )
		throws Exception {
		saved( application, "EmployeeTimeAccountChange", "Employee", employee, "EmployeeTimeAccountChangeType", account,
			"Amount", amount, "BookingDate", new Value( new DateTime( 2026, month, 1 ) ) );
	}

	/** The employee's units field holding the unit. */
	private static Value units( Document unit ) {
		ValueList units = new ValueList();
		units.add( unit.createDocumentLink() );
		return new Value( units );
	}

	@Test
	void theTimeAccountsOfAUnitsActiveEmployeesAreSummedUpToTheEnd() throws Exception {
		Application application = TestServer.application();
		Document unit = saved( application, "Unit", "Name", "Design" );
		Document ann = saved( application, "Employee", "Name", "Ann", "Employee", "ann.chart", "FirstName", "ann.chart", "Login", "ann.chart", "Unit", units( unit ) );
		ann.setValue( "Active", new Value( true ) );
		application.getDefaultDatastore().store( ann );
		// Gone is inactive and must not appear in the overview, although it belongs to the same
		// unit.
		saved( application, "Employee", "Name", "Gone", "Employee", "gone.chart", "FirstName", "gone.chart", "Login", "gone.chart", "Unit", units( unit ), "Active", false );
		booking( application, ann, "Overtime", 5.5, 1 );
		booking( application, ann, "Overtime", 2.0, 2 );
		booking( application, ann, "Vacation", 3.0, 2 );
		// This September booking lies after End, 30.6.2026, so it is left out. Overtime is 5.5 +
		// 2.0 = 7.5.
		booking( application, ann, "Overtime", 100.0, 9 );
		Document chart = application.createDocument( "EmployeeChart" );
		chart.collectionValue( "Inputdata" ).add( unit.createDocumentLink() );
		chart.setValue( "End", new Value( new DateTime( 2026, 6, 30 ) ) );

		act( chart, "PerformTimeAccountsOverview" );

		Document overview = application.getCurrentView().getDocument();
		// Only the active employee gets a line.
		assertEquals( 1, overview.collectionValue( "Lines" ).size() );
		assertEquals( "Ann: Overtime 7.5, Vacation 3.0", overview.collectionValue( "Lines" ).get( 0 ).stringValue() );
	}

	@Test
	void theWorkingTimeChartNeedsAnEmployee() throws Exception {
		Application application = TestServer.application();
		Document chart = chart( application, "PerformReport_WorkingTimeChart" );
		chart.setValue( "Start", new Value( new DateTime( 2026, 1, 1 ) ) );
		chart.setValue( "End", new Value( new DateTime( 2026, 1, 31 ) ) );
		// Without any Inputdata the action refuses with this message.
		assertEquals( "At least one employee must be selected",
			act( chart, "PerformReport_WorkingTimeChart" ).getDialogs().get( 0 ).getMessage() );

		chart.collectionValue( "Inputdata" ).add( saved( application, "Employee", "Name", "Bo", "Employee", "bo.chart", "FirstName", "bo.chart", "Login", "bo.chart" ).createDocumentLink() );
		View view = act( chart, "PerformReport_WorkingTimeChart" );

		assertTrue( view.getDialogs().isEmpty() );
		// With one employee selected no dialog appears, and the chart stays the current view's
		// document.
		assertEquals( chart, application.getCurrentView().getDocument() );
	}

	@Test
	void utilizationTakesOnlyWholeMonths() throws Exception {
		Application application = TestServer.application();
		Document chart = chart( application, "PerformReportUtilizationAndCoverage" );
		chart.setValue( "Start", new Value( new DateTime( 2026, 1, 2 ) ) );
		chart.setValue( "End", new Value( new DateTime( 2026, 3, 31 ) ) );
		// A Start of 2 January is not the first of a month, so the action is refused with a dialog
		// of type 2.
		View refused = act( chart, "PerformReportUtilizationAndCoverage" );
		assertEquals( 2, refused.getDialogs().get( 0 ).getType() );

		// From 1.1 to 31.3 covers whole months, so the action goes through.
		chart.setValue( "Start", new Value( new DateTime( 2026, 1, 1 ) ) );
		act( chart, "PerformReportUtilizationAndCoverage" );
		assertEquals( chart, application.getCurrentView().getDocument() );
	}

	/** The working time in the producing chart's row of its one employee. */
	private static double workingTime( Application application, Document chart ) throws Exception {
		act( chart, "PerformProducingChartWithTimes" );
		return Double.parseDouble( TestServer.chartPage( application, "EmployeeChart_" + chart.getId() + ".txt" ).get( 2 ).split( "\t" )[1] );
	}

	/** The producing chart from now counts End's own day: to Monday 31.3.2031 an 8-hour employee works 8 h more than to Sunday 30.3. */
	@Test
	void theProducingChartCountsTheWorkingTimeOfEndsDay() throws Exception {
		Application application = TestServer.application();
		Document employee = TestServer.branchEmployee( application, "Producing" );
		TestServer.setValues( employee, "Employee", "Cy", "WorkTime", 100.0, "Active", true );
		employee.saveQuietly();
		Document chart = TestServer.stored( application, "EmployeeChart", "Inputdata", TestServer.links( employee ), "ChartAction",
			"PerformProducingChartWithTimes", "End", new DateTime( 2031, 3, 31 ) );
		// End on Monday 31.3.2031 includes that Monday's working time.
		double monday = workingTime( application, chart );

		// One day earlier is a Sunday, so the two runs differ only by Monday's hours.
		chart.setValue( "End", new Value( new DateTime( 2031, 3, 30 ) ) );

		assertEquals( 8.0, monday - workingTime( application, chart ), 1e-9 );
	}

	/** The producing chart from now counts the time tracked today with that of tomorrow: 3 h and 2 h are 5 h Tracked. */
	@Test
	void theProducingChartCountsTheTimeTrackedToday() throws Exception {
		Application application = TestServer.application();
		Document employee = TestServer.branchEmployee( application, "Producing" );
		TestServer.setValues( employee, "Employee", "Di", "Active", true );
		employee.saveQuietly();
		// dateOnly drops the time of day, so the bit falls on today's date.
		DateTime today = new DateTime().dateOnly();
		TestServer.stored( application, "TimeBit", "Employee", employee, "Date", today, "Time", 3.0 );
		// Copies today, so adding a day does not move today itself.
		DateTime tomorrow = new DateTime( today );
		tomorrow.add( java.util.Calendar.DATE, 1 );
		TestServer.stored( application, "TimeBit", "Employee", employee, "Date", tomorrow, "Time", 2.0 );
		// End lies years ahead, so both today's and tomorrow's bits are inside the range.
		Document chart = TestServer.stored( application, "EmployeeChart", "Inputdata", TestServer.links( employee ), "ChartAction",
			"PerformProducingChartWithTimes", "End", new DateTime( 2031, 3, 31 ) );

		act( chart, "PerformProducingChartWithTimes" );

		// Tab column 3 of the employee's row is Tracked, with two decimals: 3.0 + 2.0 gives
		// "5.00".
		assertEquals( "5.00", TestServer.chartPage( application, "EmployeeChart_" + chart.getId() + ".txt" ).get( 2 ).split( "\t" )[3] );
	}
}
