package de.norvovex.pmkernel.document;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateList;

import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.WorkingTime;
import de.norvovex.pmkernel.WorkingTimeType;
import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.TestServer;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

class EmployeeDocumentTest {

	private static Date day( int dayOfMonth ) {
		// June 2026: the 1st is a Monday, the 6th a Saturday
		return Date.from( LocalDate.of( 2026, 6, dayOfMonth ).atStartOfDay( ZoneId.systemDefault() ).toInstant() );
	}

	/**
	 * Counts up across the tests so that each employee gets its own name and login.
	 */
	private static int employees;

	/**
	 * Each employee gets a branch of its own with an 8 h calendar day, so records of other tests
	 * don't mix in.
	 */
	private static Document employee( Application application, String filiale ) throws Exception {
		Document calendar = application.createDocument( "Calendar" );
		calendar.setValue( "Filiale", new Value( filiale ) );
		calendar.setValue( "WorkingHoursDay", new Value( 8.0 ) );
		calendar.save();
		Document employee = application.createDocument( "Employee" );
		employee.setValue( "Filiale", new Value( filiale ) );
		employee.setValue( "WorkTime", new Value( 100.0 ) );
		employee.setValue( "Employee", new Value( "employee-document-" + ++employees ) );
		employee.setValue( "Login", employee.getValue( "Employee" ) );
		employee.setValue( "Name", employee.getValue( "Employee" ) );
		employee.save();
		return employee;
	}

	private static void record( Application application, Document employee, int day, WorkingTimeType presence, int mode,
			double duration ) throws Exception {
		Document record = application.createDocument( "WorkingTime" );
		record.setValue( "Employee", new Value( employee.createDocumentLink() ) );
		record.setValue( "Date", new Value( day( day ) ) );
		record.setValue( "Presence", new Value( presence.toString() ) );
		record.setValue( "Mode", new Value( mode ) );
		record.setValue( "Duration", new Value( duration ) );
		record.save();
	}

	/** Records of a presence count as full or half days; booked hours are rounded against the planned day. */
	@Test
	void workingTimesInDays() throws Exception {
		Application application = TestServer.application();
		Document employee = employee( application, "Days" );
		// Mode 1 is a full day, mode 2 a half day, and mode 0 books the hours given in Duration.
		record( application, employee, 1, WorkingTimeType.HOLIDAY, 1, 0 );
		record( application, employee, 2, WorkingTimeType.HOLIDAY, 2, 0 );
		record( application, employee, 3, WorkingTimeType.HOLIDAY, 0, 6 );
		record( application, employee, 4, WorkingTimeType.HOLIDAY, 0, 2 );
		// A sickness on the 5th is of another presence and must not count.
		record( application, employee, 5, WorkingTimeType.SICKNESS, 1, 0 );
		// The same day booked for another employee must not show up either.
		record( application, employee( application, "Other" ), 5, WorkingTimeType.HOLIDAY, 1, 0 );

		Projectile projectile = application.getComponentOfType( Projectile.class );
		DateList<Double> days = new EmployeeDocument( employee ).findWorkingTimesInDays( projectile, day( 1 ), day( 30 ),
				WorkingTimeType.HOLIDAY.toString() );
		// 6 of 8 h round to 1.0 and 2 of 8 h to 0.5, so booked hours come out as whole or half
		// days.
		assertEquals( List.of( 1.0, 0.5, 1.0, 0.5 ), List.copyOf( days.values() ) );
	}

	/** Absences leave out presences and applied-for absences, and keep to the range. */
	@Test
	void absencesLeaveOutPresencesAndApplications() throws Exception {
		Application application = TestServer.application();
		Document employee = employee( application, "Absences" );
		// A presence is no absence.
		record( application, employee, 1, WorkingTimeType.PRESENT, 0, 8 );
		record( application, employee, 2, WorkingTimeType.SICKNESS, 1, 0 );
		// An absence that has only been applied for is left out.
		record( application, employee, 3, WorkingTimeType.APPLIED_FOR_HOLIDAY, 1, 0 );
		// The 20th lies past the end of the range, the 10th.
		record( application, employee, 20, WorkingTimeType.HOLIDAY, 1, 0 );

		DateList<WorkingTime> absences = new EmployeeDocument( employee ).findAbsences( day( 1 ), day( 10 ) );
		assertEquals( List.of( day( 2 ) ), List.copyOf( absences.keySet() ) );
		assertEquals( WorkingTimeType.SICKNESS.toString(),
				( (WorkingTimeDocument) absences.get( day( 2 ) ) ).getDocument().stringValue( "Presence" ) );
	}

	/**
	 * With a contract, its weekday hours or the calendar's day on weekdays count, times its share; none outside it.
	 * A contract link that can't be read is skipped.
	 */
	@Test
	void plannedTimeFollowsTheContract() throws Exception {
		Application application = TestServer.application();
		Document employee = employee( application, "Contract" );
		Document gone = application.createDocument( "EmployeeContract" );
		// Saved now and deleted once linked, so the Contracts list ends up with a link that can't
		// be read.
		gone.saveQuietly();
		Document contract = application.createDocument( "EmployeeContract" );
		contract.setValue( "ContractBegin", new Value( day( 1 ) ) );
		contract.setValue( "ContractEnd", new Value( day( 14 ) ) );
		contract.setValue( "WorkTime", new Value( 50.0 ) );
		contract.setValue( "Employee", new Value( employee.createDocumentLink() ) );
		contract.save();
		employee.setValue( "Contracts", new Value( new com.infodesire.v20.document.ValueList() ) );
		employee.collectionValue( "Contracts" ).add( gone.createDocumentLink() );
		employee.collectionValue( "Contracts" ).add( contract.createDocumentLink() );
		employee.save();
		// Deleted only after the employee is saved, so the link stays in its list.
		gone.delete();

		Projectile projectile = application.getComponentOfType( Projectile.class );
		EmployeeDocument entity = new EmployeeDocument( employee );
		// The 1st is a Monday: the calendar's 8 h times the contract's 50 % gives 4.
		assertEquals( 4.0, entity.findPlannedWorkingTime( projectile, day( 1 ), null, Employee.FindContract.ONLY_SUITABLE, null ) );
		// The 6th is a Saturday, so no time is planned.
		assertEquals( 0.0, entity.findPlannedWorkingTime( projectile, day( 6 ), null, Employee.FindContract.ONLY_SUITABLE, null ) );
		// The 15th is past ContractEnd, the 14th, so no time is planned.
		assertEquals( 0.0, entity.findPlannedWorkingTime( projectile, day( 15 ), null, Employee.FindContract.ONLY_SUITABLE, null ) );

		// The contract's Monday hours replace the calendar's day: 6 * 50 % = 3 on Monday the 8th.
		contract.setValue( "PlannedTimeMonday", new Value( 6.0 ) );
		contract.save();
		assertEquals( 3.0, new EmployeeDocument( employee ).findPlannedWorkingTime( projectile, day( 8 ), null,
				Employee.FindContract.ONLY_SUITABLE, null ) );
	}
}
