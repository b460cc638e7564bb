package de.norvovex.charts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.util.DateTime;

import de.norvovex.figures.FigureTests;
import de.norvovex.projectile.TestServer;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Runs the detailed capacity chart from the employee chart view for one employee over 1 to 5 June
 * 2026 and reads the written text page.
 */
class DetailedEmployeeCapacityChartTest {

	private static Document stored( Application application, String type, Object... values ) throws Exception {
		Document document = FigureTests.create( application, type, values );
		// stored behind the listeners' checks (licence, manager)
		application.getDefaultDatastore().store( document );
		return document;
	}

	/**
	 * The chart's page for an employee working full time Monday to Friday with a job of 20 hours
	 * planned from Monday to Friday, 1 to 5 June 2026 on a project of the state, run from the
	 * employee chart view for projects in the state Active.
	 */
	private static List<String> chartOfAWeek( Application application, Value displayCapacity, String projectState, boolean sick,
		Object... parameters ) throws Exception {
		// The employee's branch needs a calendar with an 8 h working day; with the 100 % contract
		// that gives 40 h from Monday to Friday.
		stored( application, "Calendar", "Filiale", new Value( "Capacity" ), "WorkingHoursDay", new Value( 8.0 ) );
		Document employee = stored( application, "Employee", "Name", new Value( "Ann" ), "Filiale", new Value( "Capacity" ),
			"Active", new Value( true ), "MaxCapability", new Value( 100.0 ) );
		Document contract = stored( application, "EmployeeContract", "Employee", employee, "ContractBegin", new Value( new DateTime( 2026, 1, 1 ) ),
			"WorkTime", new Value( 100.0 ), "MaxCapability", new Value( 100.0 ) );
		employee.collectionValue( "Contracts" ).add( contract.createDocumentLink() );
		// Stored again so the contract link added to the already stored employee is kept.
		application.getDefaultDatastore().store( employee );
		Document project = stored( application, "Project", "Active", new Value( projectState ) );
		stored( application, "Job", "Employee", employee, "Project", project, "EstimatedTime", new Value( 20.0 ),
			"BeginDatePlanning", new Value( new DateTime( 2026, 6, 1 ) ), "EndDatePlanning", new Value( new DateTime( 2026, 6, 5 ) ) );
		if( sick ) {
			// One full 8 h day of sickness on Wednesday 3 June, counted as an absence.
			stored( application, "WorkingTime", "Employee", employee, "Presence", new Value( "Sickness" ),
				"Date", new Value( new DateTime( 2026, 6, 3 ) ), "Duration", new Value( 8.0 ) );
		}
		Document chart = application.createDocument( "EmployeeChart" );
		chart.setValue( "ChartAction", new Value( "PerformDetailedCapacityChart" ) );
		chart.collectionValue( "Inputdata" ).add( employee.createDocumentLink() );
		// Only projects in the state Active count, so a project in another state gives no load.
		chart.collectionValue( "RelevantProjectActivities" ).add( new Value( "Active" ) );
		chart.setValue( "Start", new Value( new DateTime( 2026, 6, 1 ) ) );
		chart.setValue( "End", new Value( new DateTime( 2026, 6, 5 ) ) );
		chart.setValue( "Period", new Value( "Weekly" ) );
		chart.setValue( "DisplayCapacity", displayCapacity );
		// Further chart values come as name and value pairs; an odd count or an entry that is not
		// a Value fails.
		for( int i = 0; i < parameters.length; i += 2 ) {
			chart.setValue( (String) parameters[i], (Value) parameters[i + 1] );
		}
		application.getDefaultDatastore().store( chart );

		View view = new View( application );
		view.setDocument( chart );
		view.fireAction( "PerformDetailedCapacityChart" );

		// The page is found by the chart document's id, so each run reads its own output.
		return TestServer.chartPage( application, "EmployeeChart_" + chart.getId() + ".txt" );
	}

	/** 20 hours planned of the 40 the employee works in the week load her 50 % on the project, also drawn as a bar. */
	@Test
	void anEmployeesPlannedJobsAreHerLoadOfTheWeek() throws Exception {
		List<String> page = chartOfAWeek( TestServer.application(), new Value( "%" ), "Active", false,
			"WithImage", new Value( true ), "Width", new Value( 600 ), "LineHeight", new Value( 16 ) );

		// Monday 1 June 2026 falls in calendar week 23.
		assertEquals( "Employee\tProject\tCW 23/2026", page.get( 4 ) );
		assertEquals( "50.00", page.get( 6 ).split( "\t" )[2] );
		assertEquals( "\tTotal\t50.00", page.get( 7 ) );
		// The last line names the drawn image as "[image path]"; the delete must succeed, which
		// proves the image was written, and the run leaves no file behind.
		String line = page.get( page.size() - 1 );
		File image = new File( line.substring( "[image ".length(), line.length() - 1 ) );
		assertTrue( image.delete() );
	}

	/** In hours, a day of sickness gets a row of its own and adds to the hours planned in the total. */
	@Test
	void absencesAreShownAndCountIntoTheTotal() throws Exception {
		List<String> page = chartOfAWeek( TestServer.application(), new Value( "h" ), "Active", true );

		assertEquals( "20.00", page.get( 6 ).split( "\t" )[2] );
		assertEquals( "\tAbsences\t8.00", page.get( 7 ) );
		// 20 h planned plus 8 h of sickness gives 28 h.
		assertEquals( "\tTotal\t28.00", page.get( 8 ) );
	}

	/** The jobs of a project in a state not asked for are no load. */
	@Test
	void projectsOfOtherStatesAreLeftOut() throws Exception {
		List<String> page = chartOfAWeek( TestServer.application(), new Value( "h" ), "Passive", false );

		// With no load there is no project row, so the employee's name goes on the total row.
		assertEquals( "Ann\tTotal\t0.00", page.get( 6 ) );
	}
}
