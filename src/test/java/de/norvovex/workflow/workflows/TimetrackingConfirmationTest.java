package de.norvovex.workflow.workflows;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Action;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.chart.ChartResult;
import com.infodesire.v20.chart.base.DocumentBasedChartParameters;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.workflow.ContextData;
import com.infodesire.v20.workflow.user.BsmWorkflowUser;

import de.norvovex.charts.employeeCharts.Report_DailyTrackedTime_Incl_TravelCost;
import de.norvovex.modules.moveTimeTrackings.MoveTimeTrackingViewJobs;
import de.norvovex.projectile.TestServer;
import de.norvovex.tracking_2.gui5.Gui5TimeTrackerView;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** The extra actions of a ballot confirming an employee's tracked time, on the initiator's employee. */
class TimetrackingConfirmationTest {

	/**
	 * This counter makes job and employee names unique across the tests of the class.
	 */
	private static int count;

	private static Document job( Application application, Document employee ) throws Exception {
		Document job = application.createDocument( "Job" );
		job.setValue( "Job", "TCJob" + ++count );
		job.setValue( "Employee", new DocumentLink( employee ) );
		TestServer.save( job );
		return job;
	}

	private static Document timeBit( Application application, Document job, double hours ) throws Exception {
		Document timeBit = application.createDocument( "TimeBit" );
		timeBit.setValue( "Job", new DocumentLink( job ) );
		// All time bits fall on 2 November 2026, so bits of the same employee add up in one day
		// line.
		timeBit.setValue( "Date", new DateTime( 2026, 11, 2 ) );
		timeBit.setValue( "Time", hours );
		timeBit.saveQuietly();
		return timeBit;
	}

	/** The ballot of the employee tracking November 2026. */
	private static ContextData ballot( Application application, Document employee ) throws Exception {
		// The user only names the initiator's employee.
		Document user = application.createDocument( "User" );
		user.setValue( "Employee", new DocumentLink( employee ) );
		ContextData context = new ContextData( application, Map.of(), new BsmWorkflowUser( new User( user ) ) );
		context.persist( "begin", new Value( new DateTime( 2026, 11, 1 ), (byte) 4 ) );
		context.persist( "end", new Value( new DateTime( 2026, 11, 30 ), (byte) 4 ) );
		return context;
	}

	private static Document employee( Application application ) throws Exception {
		Document employee = application.createDocument( "Employee" );
		employee.setValue( "Employee", "tc-" + ++count );
		employee.saveQuietly();
		return employee;
	}

	@Test
	void chartShowsTheHoursTrackedDayByDay() throws Exception {
		Application application = TestServer.application();
		Document employee = employee( application );
		Document job = job( application, employee );
		// 3.5 + 1.5 hours on the same day show as a single line of 5.0 h.
		timeBit( application, job, 3.5 );
		timeBit( application, job, 1.5 );
		application.showView( new View( application ) );
		TimetrackingConfirmation workflow = new TimetrackingConfirmation( application );
		// The first action of the workflow is its chart.
		ChartResult result = workflow.performChart( workflow.getActions().get( 0 ), null, ballot( application, employee ) );
		assertTrue( result.getValid() );
		assertEquals( "[" + application.getCaption( new DocumentLink( employee ), false ) + " 2026-11-02: 5.0 h]",
				result.getView().getDocument().collectionValue( "Lines" ).toString() );
	}

	@Test
	void moveInTheTimeTrackerOpensTheEmployeesTrackerOverThePeriod() throws Exception {
		Application application = TestServer.application();
		Document employee = employee( application );
		timeBit( application, job( application, employee ), 2.5 );
		// This is the action the moving check below gets through the action name
		// "MoveTimeTrackings2".
		TimetrackingConfirmation.extraAction( new Action( "MoveTimeTrackings", new LocalizedString( "Action", "MoveTimeTrackingsTT" ),
				null, true, true, null, null, null, null, null, null, (byte) 5 ), null, ballot( application, employee ), true );
		Gui5TimeTrackerView view = (Gui5TimeTrackerView) application.getCurrentView();
		// The single time bit gives the tracker one day in the ballot's period.
		assertEquals( 1, view.getDocument().collectionValue( "DayList" ).size() );
	}

	@Test
	void travelCostChartAddsTheTravelsCostsOnTheDayTheyEnded() throws Exception {
		Application application = TestServer.application();
		Document employee = employee( application );
		timeBit( application, job( application, employee ), 4.0 );
		Document travel = application.createDocument( "Travel" );
		travel.setValue( "Employee", new DocumentLink( employee ) );
		// The travel has only an end date, 3 November. Its costs show on that day, on a line after
		// the hours of 2 November.
		travel.setValue( "TimeEnd", new DateTime( 2026, 11, 3 ) );
		travel.setValue( "CateringExpenses", 24.0 );
		travel.saveQuietly();
		Document parameters = application.createDocument( "EmployeeChart" );
		parameters.setValue( "Start", new DateTime( 2026, 11, 1 ) );
		parameters.setValue( "End", new DateTime( 2026, 11, 30 ) );
		parameters.collectionValue( "Inputdata" ).add( new Value( employee.createDocumentLink() ) );
		ChartResult result = new Report_DailyTrackedTime_Incl_TravelCost( application )
				.execute( new DocumentBasedChartParameters( parameters ), true );
		String name = application.getCaption( new DocumentLink( employee ), false );
		assertEquals( "[" + name + " 2026-11-02: 4.0 h, " + name + " 2026-11-03: travel costs 24.0]",
				result.getView().getDocument().collectionValue( "Lines" ).toString() );
	}

	@Test
	void movingTrackedTimePutsTheTimeBitOnItsNewJob() throws Exception {
		Application application = TestServer.application();
		Document employee = employee( application );
		Document timeBit = timeBit( application, job( application, employee ), 2.0 );
		// The target is a second job of the same employee.
		Document target = job( application, employee );
		TimetrackingConfirmation.extraAction( new Action( "MoveTimeTrackings2", new LocalizedString( "Action", "MoveTimeTrackings2" ),
				null, true, true, null, null, null, null, null, null, (byte) 5 ), null, ballot( application, employee ), true );
		MoveTimeTrackingViewJobs view = (MoveTimeTrackingViewJobs) application.getCurrentView();
		// The time bit is the employee's only one in the period, so it is the first line.
		Document line = application.getDocument( view.getDocument().collectionValue( "Lines" ).get( 0 ).documentLinkValue() );
		line.setValue( "NewJob", new DocumentLink( target ) );
		view.fireAction( "Move" );
		assertEquals( new DocumentLink( target ), application.getDocument( timeBit.createDocumentLink() ).documentLinkValue( "Job" ) );
	}
}
