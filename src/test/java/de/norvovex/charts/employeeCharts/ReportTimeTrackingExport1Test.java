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
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Checks the time tracking export's CSV reports for one employee with one tracked time in the
 * period.
 */
class ReportTimeTrackingExport1Test {

	/**
	 * 2.5 hours tracked in the period on a project of another cost center are written as CSV: the
	 * first report keeps the project's cost center and prices the hours at the contract's salary;
	 * time outside the period is left out.
	 */
	@Test
	void trackedTimesOfThePeriodAreWrittenAsCsv() throws Exception {
		Application application = TestServer.application();
		Document unit = application.createDocument( "Unit" );
		// Documents are stored quietly, without their listeners' checks.
		unit.saveQuietly();
		Document contract = application.createDocument( "EmployeeContract" );
		contract.setValue( "CostCenter", new Value( "4105" ) );
		contract.setValue( "Salary", new Value( 50.0 ) );
		contract.saveQuietly();
		Document employee = application.createDocument( "Employee" );
		employee.setValue( "Unit", new Value( new ValueList() ) );
		employee.collectionValue( "Unit" ).add( unit.createDocumentLink() );
		employee.setValue( "Contracts", new Value( new ValueList() ) );
		employee.collectionValue( "Contracts" ).add( contract.createDocumentLink() );
		employee.setValue( "PersonalNumber", new Value( "P7" ) );
		application.getDefaultDatastore().store( employee );
		Document project = TestServer.topProject( application );
		// The project's cost center 520 differs from the contract's 4105, so the report shows
		// which one it keeps.
		project.setValue( "CostCenter", new Value( "520" ) );
		project.setValue( "Number", new Value( "0081-17" ) );
		project.setValue( "Unit", new Value( unit.createDocumentLink() ) );
		project.saveQuietly();
		Document job = application.createDocument( "Job" );
		job.setValue( "Employee", new Value( employee.createDocumentLink() ) );
		job.setValue( "Project", new Value( project.createDocumentLink() ) );
		job.saveQuietly();
		Document mapping = application.createDocument( "ValueBasedFormat" );
		mapping.setId( "CostCenterMapping" );
		// Maps cost center 520 to X; the fourth report uses this mapping.
		mapping.setValue( "Formats", new Value( "520=X" ) );
		mapping.saveQuietly();
		// 10 March lies in the period, 10 April after it.
		for( DateTime date : new DateTime[] { new DateTime( 2026, 3, 10 ), new DateTime( 2026, 4, 10 ) } ) {
			Document timeBit = application.createDocument( DocumentType.TIME_TRACKING_DONE );
			timeBit.setValue( "Job", new Value( job.createDocumentLink() ) );
			timeBit.setValue( "Date", new Value( date ) );
			timeBit.setValue( "Time", new Value( 2.5 ) );
			timeBit.saveQuietly();
		}
		Document parameters = application.createDocument( "EmployeeChart" );
		parameters.setValue( "Employee", new Value( new ValueList() ) );
		parameters.collectionValue( "Employee" ).add( employee.createDocumentLink() );
		parameters.setValue( "Start", new Value( new DateTime( 2026, 3, 1 ) ) );
		parameters.setValue( "End", new Value( new DateTime( 2026, 3, 31 ) ) );
		// A directory of its own, so the report files can be found by name and all removed
		// afterwards.
		File path = Files.createTempDirectory( "export" ).toFile();

		ChartResult result = new ReportTimeTrackingExport1( application, path.getPath(), "Export" )
			.execute( new DocumentBasedChartParameters( parameters ), false );

		assertTrue( result.getValid() );
		File[] first = path.listFiles( ( dir, name ) -> name.startsWith( "1_Export_" ) && name.endsWith( ".csv" ) );
		assertEquals( 1, first.length );
		List<String> lines = Files.readAllLines( first[0].toPath() );
		List<String> fields = List.of( lines.get( 0 ).split( ";" ) );
		// A header and a single line: the April time is left out.
		assertEquals( 2, lines.size() );
		String[] line = lines.get( 1 ).split( ";", -1 );
		assertEquals( "520", line[fields.indexOf( "CostCenter" )] );
		// 2.5 h at a salary of 50 gives 125.
		assertEquals( 125.0, Double.parseDouble( line[fields.indexOf( "AmountItem" )] ), 1e-9 );
		assertEquals( "P7", line[fields.indexOf( "PersonalNumber" )] );
		// the fourth report maps the cost center by the settings, after the project number's digits
		File[] fourth = path.listFiles( ( dir, name ) -> name.startsWith( "4_Export_" ) );
		assertTrue( Files.readString( fourth[0].toPath() ).contains( ";81X;" ) );
		for( File file : path.listFiles() ) {
			file.delete();
		}
		// Also removes the files the result names, wherever they were written.
		for( String file : result.getFiles() ) {
			new File( file ).delete();
		}
		// Deleted last, once empty.
		path.delete();
	}
}
