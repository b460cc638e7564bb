package de.norvovex.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.TestServer;
import de.norvovex.util.InvalidDateException;

import org.junit.jupiter.api.Test;

class EmployeeTimesTest {

	/** Booking the flexible time adds the hours worked beyond the planned ones since the last booking, and moves the booking day. */
	@Test
	void bookingAddsWorkedLessPlannedHours() throws Exception {
		// Planned hours are 8 a day at a WorkTime of 100. flexTimeBalanceTakesTransfers shows the
		// same rate: its 9.0 worked on 2.3 adds 1.0.
		Application application = TestServer.application();
		Document employee = TestServer.branchEmployee( application, "Flex" );
		for( String field : new String[] { "Name", "Employee", "FirstName", "Login" } ) {
			employee.setValue( field, new Value( "flex.time" ) );
		}
		employee.setValue( "WorkTime", new Value( 100.0 ) );
		employee.setValue( "FlexibleTime", new Value( 1.0 ) );
		employee.setValue( "DateEntryFlexibleTime", new Value( new DateTime( "2.3.2026", true ) ) );
		application.getDefaultDatastore().store( employee );
		// 2.3 to 4.3.2026 is Monday to Wednesday, so each day is a planned working day worth 1.5
		// hours over plan.
		for( String day : new String[] { "2.3.2026", "3.3.2026", "4.3.2026" } ) {
			Document worked = application.createDocument( "WorkingTime" );
			worked.setValue( "Employee", new Value( employee.createDocumentLink() ) );
			worked.setValue( "Date", new Value( new DateTime( day, true ) ) );
			worked.setValue( "Duration", new Value( 9.5 ) );
			application.getDefaultDatastore().store( worked );
		}
		Employee flex = new Employee( employee );
		// The booking counts only the days before the booking day: 1.0 + 2 × (9.5 − 8) = 4.0. The
		// 9.5 on 4.3 itself is not added.
		flex.calculateAndSetTimes( new DateTime( "4.3.2026", true ) );
		Document stored = application.getDocument( employee.createDocumentLink() );
		assertEquals( 4.0, stored.doubleValue( "FlexibleTime" ), 1e-9 );
		assertEquals( new DateTime( "4.3.2026", true ), stored.dateTimeValue( "DateEntryFlexibleTime" ) );
		// Each booking leaves one account change record for the employee.
		Query changes = Query.create( false, "EmployeeTimeAccountChange" );
		changes.add( Query.exp( "Employee", "=", new Value( employee.createDocumentLink() ) ) );
		assertEquals( 1, application.performQuery( changes ).getDocumentCount() );
		// Once 4.3 is booked, a date before it is refused rather than booked backwards.
		assertThrows( InvalidDateException.class, () -> new Employee( stored ).calculateFlexibleTime( new DateTime( "1.3.2026", true ), true ) );
	}

	/** The share of the working hours of a period the employee's jobs are planned for, another job than the one asked about. */
	@Test
	void capacityIsPlannedJobTimeOverWorkingHours() throws Exception {
		Application application = TestServer.application();
		Document employee = TestServer.branchEmployee( application, "Load" );
		employee.setValue( "WorkTime", new Value( 100.0 ) );
		application.getDefaultDatastore().store( employee );
		// After the loop this holds the last job, the 8-hour one.
		Document job = null;
		// 2.3 to 6.3.2026 is Monday to Friday, which gives 5 × 8 = 40 working hours at a WorkTime
		// of 100.
		for( double hours : new double[] { 20.0, 8.0 } ) {
			job = application.createDocument( "Job" );
			job.setValue( "Employee", new Value( employee.createDocumentLink() ) );
			job.setValue( "BeginDatePlanning", new Value( new DateTime( "2.3.2026", true ) ) );
			job.setValue( "EndDatePlanning", new Value( new DateTime( "6.3.2026", true ) ) );
			job.setValue( "EstimatedTime", new Value( hours ) );
			application.getDefaultDatastore().store( job );
		}
		Employee load = new Employee( employee );
		// Leaving out the passed 8-hour job leaves 20 of 40 hours, which is 50 percent.
		assertEquals( 50.0, load.getCapacity( new DateTime( "2.3.2026", true ), new DateTime( "6.3.2026", true ), false, job ), 1e-9 );
		// With no job left out, both jobs count: 28 of 40 hours, which is 70 percent.
		assertEquals( 70.0, load.getCapacity( new DateTime( "2.3.2026", true ), new DateTime( "6.3.2026", true ), false, null ), 1e-9 );
	}

	/** The flexible time balance: the booked one, the hours worked beyond the planned ones since, and the hours transferred, paid off or forfeited from it. */
	@Test
	void flexTimeBalanceTakesTransfers() throws Exception {
		Application application = TestServer.application();
		Document employee = TestServer.branchEmployee( application, "FlexMove" );
		employee.setValue( "WorkTime", new Value( 100.0 ) );
		employee.setValue( "FlexibleTime", new Value( 10.0 ) );
		employee.setValue( "DateEntryFlexibleTime", new Value( new DateTime( "2.3.2026", true ) ) );
		application.getDefaultDatastore().store( employee );
		Document worked = application.createDocument( "WorkingTime" );
		worked.setValue( "Employee", new Value( employee.createDocumentLink() ) );
		worked.setValue( "Date", new Value( new DateTime( "2.3.2026", true ) ) );
		worked.setValue( "Duration", new Value( 9.0 ) );
		application.getDefaultDatastore().store( worked );
		Employee flex = new Employee( employee );
		// Moving 1.5 hours from the flexible time account to overtime takes them off the flex
		// balance.
		Employee.transferTimes( "Flexible Time", "OverTime", 1.5, "limit", new DateTime( "2.3.2026", true ), flex );
		// 10.0 booked, plus 9.0 − 8 for 2.3, minus the 1.5 moved.
		assertEquals( 10.0 + 1.0 - 1.5, Employee.getFlexTime( flex, new DateTime( "3.3.2026", true ) ), 1e-9 );
		Document supplement = application.createDocument( "Supplement" );
		// Both amounts come off the flex balance, so it falls by 2.0 + 0.5 = 2.5.
		de.norvovex.pmkernel.util.SupplementUtils.bookTimes( application, employee, supplement, 2.0, 0.5, new DateTime( "2.3.2026", true ), false );
		assertEquals( 10.0 + 1.0 - 1.5 - 2.5, Employee.getFlexTime( flex, new DateTime( "3.3.2026", true ) ), 1e-9 );
	}

	/** Booking the time accounts asks first when the contracts leave days of the year before the booking day uncovered. */
	@Test
	void yearCoveredByContracts() throws Exception {
		Application application = TestServer.application();
		Document contract = application.createDocument( "EmployeeContract" );
		contract.setValue( "ContractBegin", new Value( new DateTime( "1.2.2026", true ) ) );
		application.getDefaultDatastore().store( contract );
		Document employee = application.createDocument( "Employee" );
		com.infodesire.v20.document.ValueList contracts = new com.infodesire.v20.document.ValueList( application );
		contracts.add( new Value( contract.createDocumentLink() ) );
		employee.setValue( "Contracts", new Value( contracts ) );
		application.getDefaultDatastore().store( employee );
		Employee employeeUtil = new Employee( employee );
		// The only contract begins 1.2, so January before the booking day 1.4 is uncovered.
		assertEquals( false, employeeUtil.checkYearContracts( application, employee, new DateTime( "1.4.2026", true ) ) );
		contract.setValue( "ContractBegin", new Value( new DateTime( "1.1.2026", true ) ) );
		application.getDefaultDatastore().store( contract );
		// Moving the begin to 1.1 covers every day of the year up to the booking day.
		assertEquals( true, employeeUtil.checkYearContracts( application, employee, new DateTime( "1.4.2026", true ) ) );
	}
}
