package de.norvovex.charts.employeeCharts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;

import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.document.EmployeeDocument;
import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.TestServer;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Checks the job based utilization chart model: daily loads, absences and the placeholder for an
 * employee without jobs.
 */
class UtilizationChartModelTest {

	private static Date day( int dayOfMonth ) {
		// June 2026: the 1st is a Monday, the 6th a Saturday
		return Date.from( LocalDate.of( 2026, 6, dayOfMonth ).atStartOfDay( ZoneId.systemDefault() ).toInstant() );
	}

	/**
	 * Makes an employee of a branch of its own, with an 8 h calendar and a full-time contract for
	 * June; the branch name also serves as employee key, login and name.
	 */
	private static Employee employee( Application application, String filiale ) throws Exception {
		Document calendar = application.createDocument( "Calendar" );
		calendar.setValue( "Filiale", new Value( filiale ) );
		calendar.setValue( "WorkingHoursDay", new Value( 8.0 ) );
		calendar.save();
		Document contract = application.createDocument( "EmployeeContract" );
		contract.setValue( "ContractBegin", new Value( day( 1 ) ) );
		contract.setValue( "ContractEnd", new Value( day( 30 ) ) );
		contract.setValue( "WorkTime", new Value( 100.0 ) );
		// stored behind the contract listener, which would find this employee-less contract overlapping others
		contract.saveQuietly();
		Document employee = application.createDocument( "Employee" );
		employee.setValue( "Filiale", new Value( filiale ) );
		employee.setValue( "Employee", new Value( filiale ) );
		employee.setValue( "Login", new Value( filiale ) );
		employee.setValue( "Name", new Value( filiale ) );
		employee.setValue( "Contracts", new Value( new ValueList() ) );
		employee.collectionValue( "Contracts" ).add( contract.createDocumentLink() );
		// stored behind the employee listener's licence check
		application.getDefaultDatastore().store( employee );
		return new EmployeeDocument( employee );
	}

	/**
	 * A job of 20 h over the week (Monday to Friday, 8 h days) loads each working day by half;
	 * the weekend days, planned with 0 h, are the absences. An employee without jobs gets a
	 * placeholder job with zero loads when asked for.
	 */
	@Test
	void jobLoadsAndAbsences() throws Exception {
		Application application = TestServer.application();
		Projectile projectile = application.getComponentOfType( Projectile.class );
		ComputationCache cache = ComputationCache.getInstance( application );
		Employee employee = employee( application, "JobLoads" );
		Document jobDocument = application.createDocument( "Job" );
		jobDocument.setValue( "Employee", new Value( ( (EmployeeDocument) employee ).getDocument() ) );
		jobDocument.setValue( "EstimatedTime", new Value( 20.0 ) );
		jobDocument.setValue( "BeginDatePlanning", new Value( day( 1 ) ) );
		// The planning runs to Sunday the 7th, but only the five working days take the 20 h: 4 h
		// of 8 h is 0.5 a day.
		jobDocument.setValue( "EndDatePlanning", new Value( day( 7 ) ) );
		jobDocument.save();
		Job job = new Job( jobDocument );

		UtilizationChartModel model = new UtilizationChartModel( day( 1 ), day( 7 ) );
		// The last argument asks for a placeholder job when the employee has none.
		model.addEmployee( projectile, employee, Set.of( job ), null, cache, true );
		assertEquals( Set.of( job ), model.getDisplayedJobs( employee ) );
		assertEquals( 0.5, model.getLoad( employee, job, day( 5 ) ), 1e-9 );
		// A weekend day has no load at all, rather than a load of 0.
		assertNull( model.getLoad( employee, job, day( 6 ) ) );
		// Saturday and Sunday are the absences, in day order.
		assertEquals( List.of( day( 6 ), day( 7 ) ), model.getAbsences( employee ) );

		Employee idle = employee( application, "Idle" );
		model.addEmployee( projectile, idle, Set.of(), null, cache, true );
		// The only job shown is the placeholder, whose Job value is empty.
		Job placeholder = model.getDisplayedJobs( idle ).iterator().next();
		assertEquals( "", placeholder.getDocument().stringValue( "Job" ) );
		assertEquals( 0.0, model.getLoad( idle, day( 3 ) ), 1e-9 );
	}
}
