package de.norvovex.charts.employeeCharts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.DocumentType;
import de.norvovex.projectile.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ReportDailyTrackedTimeTopProjectTest {

	/** The employee's timesheet of the period, drawn from the employee chart view, holds the hours tracked on the project's job that day; time outside the period is left out. */
	@Test
	void timesheetShowsTrackedHoursOfThePeriod() throws Exception {
		Application application = TestServer.application();
		Document employee = TestServer.branchEmployee( application, "Sheet" );
		employee.setValue( "Name", new Value( "Sheet" ) );
		employee.setValue( "Active", new Value( true ) );
		application.getDefaultDatastore().store( employee );
		Document project = TestServer.topProject( application );
		Document job = application.createDocument( "Job" );
		job.setValue( "Employee", new Value( employee.createDocumentLink() ) );
		job.setValue( "Project", new Value( project.createDocumentLink() ) );
		job.setValue( "Name", new Value( "Sheet job" ) );
		job.saveQuietly();
		for( DateTime date : new DateTime[] { new DateTime( 2026, 3, 10 ), new DateTime( 2026, 4, 10 ) } ) {
			Document timeBit = application.createDocument( DocumentType.TIME_TRACKING_DONE );
			timeBit.setValue( "Job", new Value( job.createDocumentLink() ) );
			timeBit.setValue( "Employee", new Value( employee.createDocumentLink() ) );
			timeBit.setValue( "Date", new Value( date ) );
			timeBit.setValue( "Time", new Value( date.get( java.util.Calendar.MONTH ) == 2 ? 3.25 : 7.75 ) );
			timeBit.saveQuietly();
		}
		Document parameters = application.createDocument( "EmployeeChart" );
		parameters.setValue( "ChartAction", new Value( "PerformReport_DailyTrackedTimeTopProject" ) );
		parameters.setValue( "Employee", new Value( new ValueList() ) );
		parameters.collectionValue( "Employee" ).add( employee.createDocumentLink() );
		parameters.setValue( "Start", new Value( new DateTime( 2026, 3, 1 ) ) );
		parameters.setValue( "End", new Value( new DateTime( 2026, 3, 31 ) ) );
		File charts = new File( application.getDownloadableDirectories( "./charts", "$charts", true )[0] );
		List<File> before = List.of( charts.listFiles() );

		// the employee chart view draws it by the chart registered at the start for its action
		View view = new View( application );
		view.setDocument( parameters );
		view.fireAction( "PerformReport_DailyTrackedTimeTopProject" );

		List<File> written = new ArrayList<>( List.of( charts.listFiles() ) );
		written.removeAll( before );
		assertEquals( 1, written.size(), String.valueOf( view.getDialogs() ) );
		String sheet = Files.readString( written.get( 0 ).toPath() );
		written.get( 0 ).delete();
		assertTrue( sheet.contains( "10.03.2026\tTuesday\t0.0\t3.25\t" ), sheet );
		assertTrue( sheet.contains( "Tracked time [h];3.25" ), sheet );
		assertTrue( !sheet.contains( "7.75" ), sheet );
	}
}
