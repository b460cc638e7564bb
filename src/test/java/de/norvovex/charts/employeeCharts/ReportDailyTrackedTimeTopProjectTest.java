package de.norvovex.charts.employeeCharts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.DocumentType;
import de.norvovex.projectile.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Runs the daily tracked time report per top project from the employee chart view and reads the
 * written sheet.
 */
class ReportDailyTrackedTimeTopProjectTest {

	/** An active employee of the branch with the hours tracked on a job of the project, by day of March 2031. */
	private static Document employee( Application application, Document project, String name, double... hoursByDay ) throws Exception {
		Document employee = TestServer.branchEmployee( application, "Sheet" );
		TestServer.setValues( employee, "Name", name, "Active", true );
		application.getDefaultDatastore().store( employee );
		Document job = TestServer.stored( application, "Job", "Employee", employee, "Project", project, "Name", name + " job" );
		for( int i = 0; i < hoursByDay.length; i += 2 ) {
			TestServer.stored( application, DocumentType.TIME_TRACKING_DONE, "Job", job, "Employee", employee,
				"Date", new DateTime( 2031, 3, (int) hoursByDay[i] ), "Time", hoursByDay[i + 1] );
		}
		return employee;
	}

	/** The employees' timesheets of March, drawn from the employee chart view, are shown with their view and hold each one's tracked hours; no dates are refused. */
	@Test
	void timesheetsOfThePeriodAreShown() throws Exception {
		Application application = TestServer.application();
		Document project = TestServer.topProject( application );
		// Ann tracks 4 + 6 + 2.5 = 12.5 h, Bob 3 h.
		Document ann = employee( application, project, "ann", 4, 4.0, 5, 6.0, 17, 2.5 );
		Document bob = employee( application, project, "bob", 11, 3.0 );
		Document parameters = application.createDocument( "EmployeeChart" );
		TestServer.setValues( parameters, "ChartAction", "PerformReport_DailyTrackedTimeTopProject", "Employee", TestServer.links( ann, bob ) );
		View view = new View( application );
		view.setDocument( parameters );
		view.fireAction( "PerformReport_DailyTrackedTimeTopProject" );
		// Without a period the action only answers with a dialog.
		assertEquals( "Start and End must be set", view.getDialogs().get( 0 ).getMessage() );

		TestServer.setValues( parameters, "Start", new DateTime( 2031, 3, 1 ), "End", new DateTime( 2031, 3, 31 ) );
		File charts = new File( application.getDownloadableDirectories( "./charts", "$charts", true )[0] );
		// Files already in the charts directory are noted first, so this run's sheet is found as
		// the one new file.
		List<File> before = List.of( charts.listFiles() );
		view.fireAction( "PerformReport_DailyTrackedTimeTopProject" );

		assertSame( parameters, application.getCurrentView().getDocument() );
		List<File> written = new ArrayList<>( List.of( charts.listFiles() ) );
		written.removeAll( before );
		assertEquals( 1, written.size() );
		String sheet = Files.readString( written.get( 0 ).toPath() );
		// Deleted right after reading, before the checks can fail.
		written.get( 0 ).delete();
		assertTrue( sheet.contains( "Tracked time [h];12.50" ) && sheet.contains( "Tracked time [h];3.00" ), sheet );
	}
}
