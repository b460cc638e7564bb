package de.norvovex.charts.employeeCharts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.chart.ChartResult;
import com.infodesire.v20.chart.base.DocumentBasedChartParameters;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.DocumentType;
import de.norvovex.projectile.TestServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class ReportDailyTrackedTimeTopProjectTest {

	/** The employee's timesheet of the period holds the hours tracked on the project's job that day; time outside the period is left out. */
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
		parameters.setValue( "Employee", new Value( new ValueList() ) );
		parameters.collectionValue( "Employee" ).add( employee.createDocumentLink() );
		parameters.setValue( "Start", new Value( new DateTime( 2026, 3, 1 ) ) );
		parameters.setValue( "End", new Value( new DateTime( 2026, 3, 31 ) ) );
		ChartResult result = new Report_DailyTrackedTimeTopProject( application )
			.execute( new DocumentBasedChartParameters( parameters ), false );

		assertTrue( result.getValid(), String.valueOf( result.getErrorMessage() ) );
		assertEquals( 1, result.getFiles().size() );
		String sheet = Files.readString( new File( result.getFiles().get( 0 ) ).toPath() );
		new File( result.getFiles().get( 0 ) ).delete();
		assertTrue( sheet.contains( "10.03.2026\tTuesday\t0.0\t3.25\t" ), sheet );
		assertTrue( sheet.contains( "Tracked time [h];3.25" ), sheet );
		assertTrue( !sheet.contains( "7.75" ), sheet );
	}
}
