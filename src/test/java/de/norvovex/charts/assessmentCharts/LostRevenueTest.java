package de.norvovex.charts.assessmentCharts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.chart.ChartRegistry;
import com.infodesire.v20.chart.ChartResult;
import com.infodesire.v20.chart.base.DocumentBasedChartParameters;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Checks the lost revenue chart's CSV output for unstaffed employees and for jobs with lost days.
 */
class LostRevenueTest {

	/**
	 * An active employee without a job in the week (Monday to Friday) is one unstaffed line of five
	 * working days, written as CSV; without a period there is no data.
	 */
	@Test
	void anEmployeeWithoutJobIsUnstaffed() throws Exception {
		Application application = TestServer.application();
		Document calendar = application.createDocument( "Calendar" );
		// The employee's branch needs a calendar; with 8 h days the week of 1 to 5 June has five
		// working days.
		calendar.setValue( "Filiale", new Value( "LostRevenue" ) );
		calendar.setValue( "WorkingHoursDay", new Value( 8.0 ) );
		calendar.save();
		Document employee = application.createDocument( "Employee" );
		employee.setValue( "Filiale", new Value( "LostRevenue" ) );
		employee.setValue( "JobLevel", new Value( "Consultant" ) );
		employee.setValue( "Active", new Value( true ) );
		// stored behind the employee listener's licence check
		application.getDefaultDatastore().store( employee );
		Document parameters = application.createDocument( "AssessmentChart" );
		parameters.setValue( "Inputdata", new Value( new ValueList() ) );
		parameters.collectionValue( "Inputdata" ).add( employee.createDocumentLink() );
		parameters.setValue( "Display", new Value( "CSV" ) );
		LostRevenue chart = new LostRevenue( application );

		// Without Start and End the chart gives an invalid result and no data.
		ChartResult empty = chart.execute( new DocumentBasedChartParameters( parameters ), false );
		assertFalse( empty.getValid() );

		parameters.setValue( "Start", new Value( new DateTime( 2026, 6, 1 ) ) );
		parameters.setValue( "End", new Value( new DateTime( 2026, 6, 5 ) ) );
		ChartResult result = chart.execute( new DocumentBasedChartParameters( parameters ), false );
		assertTrue( result.getValid() );
		File file = new File( result.getFiles().get( 0 ) );
		try {
			List<String> lines = Files.readAllLines( file.toPath() );
			// Columns are looked up by their header names, so the checks do not depend on the
			// column order.
			List<String> fields = List.of( lines.get( 0 ).split( ";" ) );
			// The limit -1 keeps trailing empty fields, so indices taken from the header still fit
			// a line whose last columns are empty.
			String[] line = lines.get( 1 ).split( ";", -1 );
			assertEquals( "Unstaffed", line[fields.indexOf( "TypeLostRevenue" )] );
			assertEquals( 5.0, Double.parseDouble( line[fields.indexOf( "DaysWithoutProject" )] ), 1e-9 );
		} finally {
			file.delete();
			// The directory goes after its file, since delete removes only an empty directory.
			file.getParentFile().delete();
		}
	}

	/** Two unstaffed employees and one job with lost days: one page, holding the columns of both kinds of line. */
	@Test
	void oneJobAndTwoUnstaffedShareOnePage() throws Exception {
		Application application = TestServer.application();
		Document parameters = application.createDocument( "AssessmentChart" );
		parameters.setValue( "Inputdata", new Value( new ValueList() ) );
		Document staffed = null;
		// Three employees of one branch; the first, "Staffed", gets the job, the other two stay
		// unstaffed.
		for( String name : List.of( "Staffed", "Idle", "Free" ) ) {
			Document employee = TestServer.branchEmployee( application, "LostRevenuePage" );
			employee.setValue( "Name", new Value( name ) );
			employee.setValue( "Active", new Value( true ) );
			application.getDefaultDatastore().store( employee );
			parameters.collectionValue( "Inputdata" ).add( employee.createDocumentLink() );
			// Keeps the first employee of the loop.
			staffed = staffed == null ? employee : staffed;
		}
		Document project = new Document( application, "Project" );
		application.getDefaultDatastore().store( project );
		Document occupation = new Document( application, "Occupation" );
		// The daily rate sits on the occupation the job refers to.
		occupation.setValue( "ExternalDailyRate", new Value( 1000.0 ) );
		application.getDefaultDatastore().store( occupation );
		Document job = application.createDocument( "Job" );
		job.setValue( "Project", project.createDocumentLink() );
		job.setValue( "Occupation", occupation.createDocumentLink() );
		job.setValue( "Employee", staffed.createDocumentLink() );
		job.setValue( "BeginDatePlanning", new Value( new DateTime( 2026, 6, 1 ) ) );
		job.setValue( "EndDatePlanning", new Value( new DateTime( 2026, 6, 5 ) ) );
		application.getDefaultDatastore().store( job );
		parameters.setValue( "Display", new Value( "CSV" ) );
		parameters.setValue( "Start", new Value( new DateTime( 2026, 6, 1 ) ) );
		parameters.setValue( "End", new Value( new DateTime( 2026, 6, 5 ) ) );

		// Made through the registry by view type and action, as the view would make it.
		LostRevenue chart = (LostRevenue) ChartRegistry.createChart( application, "AssessmentChart", "PerformLostRevenue" );
		ChartResult result = chart.execute( new DocumentBasedChartParameters( parameters ), false );
		// Job lines and unstaffed lines share one file holding the columns of both.
		assertEquals( 1, result.getFiles().size() );
		File file = new File( result.getFiles().get( 0 ) );
		try {
			List<String> lines = Files.readAllLines( file.toPath() );
			List<String> fields = List.of( lines.get( 0 ).split( ";" ) );
			// The job line comes first, with all five planned days lost.
			assertEquals( 5.0, Double.parseDouble( lines.get( 1 ).split( ";", -1 )[fields.indexOf( "LostDaysOnJob" )] ), 1e-9 );
			for( String line : lines.subList( 2, 4 ) ) {
				assertEquals( 5.0, Double.parseDouble( line.split( ";", -1 )[fields.indexOf( "DaysWithoutProject" )] ), 1e-9 );
				assertEquals( 9500.0, Double.parseDouble( line.split( ";", -1 )[fields.indexOf( "LostRevenueUnstaffed" )] ), 1e-9 );
			}
		} finally {
			file.delete();
			file.getParentFile().delete();
		}
	}
}
