package de.norvovex.charts.capacityCharts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;

import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.document.EmployeeDocument;
import de.norvovex.pmkernel.document.ProjectDocument;
import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.TestServer;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Checks the per project loads of the employee and project utilization chart models.
 */
class UtilizationChartModelsTest {

	private static Date day( int dayOfMonth ) {
		// June 2026: the 1st is a Monday, the 6th a Saturday
		return Date.from( LocalDate.of( 2026, 6, dayOfMonth ).atStartOfDay( ZoneId.systemDefault() ).toInstant() );
	}

	/**
	 * Values come as name and value pairs; only Document, Date, Double, Boolean and String are
	 * wrapped, and any other type fails on the String cast.
	 */
	private static Document save( Application application, String type, Object... fieldsAndValues ) throws Exception {
		Document document = application.createDocument( type );
		for( int i = 0; i < fieldsAndValues.length; i += 2 ) {
			Object value = fieldsAndValues[i + 1];
			document.setValue( (String) fieldsAndValues[i], value instanceof Document ? new Value( (Document) value )
				: value instanceof Date ? new Value( (Date) value ) : value instanceof Double ? new Value( (Double) value )
				: value instanceof Boolean ? new Value( (Boolean) value ) : new Value( (String) value ) );
		}
		TestServer.save( document );
		return document;
	}

	/**
	 * A full-time employee on an 8 h day with two jobs in one subproject from the 1st: 20 h over
	 * the week and 8 h over two days. The employee chart adds them up per project; the project
	 * chart in top project mode shows them under the top project; passive states count, closed don't.
	 */
	@Test
	void projectLoadsAreSharesOfThePlannedWorkingDay() throws Exception {
		Application application = TestServer.application();
		Projectile projectile = application.getComponentOfType( Projectile.class );
		save( application, "Calendar", "Filiale", "Utilization", "WorkingHoursDay", 8.0 );
		Document contract = save( application, "EmployeeContract", "ContractBegin", day( 1 ), "ContractEnd", day( 30 ),
			"WorkTime", 100.0 );
		Document employee = application.createDocument( "Employee" );
		employee.setValue( "Filiale", new Value( "Utilization" ) );
		employee.setValue( "WorkTime", new Value( 100.0 ) );
		employee.setValue( "Active", new Value( true ) );
		employee.setValue( "Contracts", new Value( new ValueList() ) );
		employee.collectionValue( "Contracts" ).add( contract.createDocumentLink() );
		// stored behind the employee listener's licence check
		application.getDefaultDatastore().store( employee );
		Document top = save( application, "Project", "Active", "Active" );
		// The subproject is Passive and hangs under the Active top project; passive projects are
		// counted.
		Document sub = save( application, "Project", "Active", "Passive", "ParentProject", top );
		// Jobs on this closed project must not count at all.
		Document closed = save( application, "Project", "Active", "ClosedLive" );
		Set<Job> jobs = new HashSet<>();
		// Each row holds the project, the estimated hours and the last planned day, counting from
		// the 1st.
		for( Object[] job : new Object[][] { { sub, 20.0, 5 }, { sub, 8.0, 2 }, { closed, 8.0, 5 } } ) {
			jobs.add( new Job( save( application, "Job", "Project", job[0], "Employee", employee, "EstimatedTime", job[1],
				"BeginDatePlanning", day( 1 ), "EndDatePlanning", day( (Integer) job[2] ) ) ) );
		}
		Employee entity = new EmployeeDocument( employee );
		ComputationCache cache = ComputationCache.getInstance( application );

		EmployeeUtilizationChartModel byEmployee = new EmployeeUtilizationChartModel( day( 1 ), day( 7 ) );
		byEmployee.addEmployee( projectile, entity, jobs, null, cache, false );
		Project subProject = new ProjectDocument( sub );
		assertEquals( Set.of( subProject ), byEmployee.getDisplayedProjects( entity ) );
		// On the 1st both subproject jobs run: 20 h over 5 days and 8 h over 2 days are 4 h each,
		// so 8 h of an 8 h day gives 1.0.
		assertEquals( 1.0, byEmployee.getLoad( entity, subProject, day( 1 ) ), 1e-9 );
		// On the 3rd only the 20 h job runs, 4 h of 8; the closed project's 8 h over 5 days would
		// add 0.2.
		assertEquals( 0.5, byEmployee.getLoad( entity, day( 3 ) ), 1e-9 );
		// Saturday gets no load.
		assertEquals( 0.0, byEmployee.getLoad( entity, day( 6 ) ), 1e-9 );

		// The last argument sets top project mode.
		ProjectUtilizationChartModel byTopProject = new ProjectUtilizationChartModel( day( 1 ), day( 7 ), true );
		byTopProject.addEmployee( projectile, entity, jobs, null, cache, false );
		Project topProject = new ProjectDocument( top );
		assertTrue( byTopProject.getDisplayedProjects( entity ).contains( topProject ) );
		// On the 2nd both jobs still run, 0.5 + 0.5, and the load shows under the top project.
		assertEquals( 1.0, byTopProject.getLoad( entity, topProject, day( 2 ) ), 1e-9 );
	}
}
