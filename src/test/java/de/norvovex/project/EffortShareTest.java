package de.norvovex.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EffortShareTest {

	Application application;

	/**
	 * The same pair helper as in DriveTest, which also takes a DateTime as a date value.
	 */
	Document document( String type, Object... fields ) throws Exception {
		Document document = application.createDocument( type );
		for( int i = 0; i < fields.length; i += 2 ) {
			Object value = fields[i + 1];
			document.setValue( (String) fields[i], value instanceof Document ? new Value( ( (Document) value ).createDocumentLink() )
				: value instanceof DateTime ? new Value( (DateTime) value )
				: value instanceof String ? new Value( (String) value ) : new Value( ( (Number) value ).doubleValue() ) );
		}
		TestServer.save( document );
		return document;
	}

	static DateTime day( String day ) {
		return new DateTime( day, true );
	}

	@BeforeEach
	void boot() throws Exception {
		application = TestServer.application();
	}

	/** A detail sums the hours booked in the share's period on the project's jobs of its cost center, and their salary. */
	@Test
	void amountsAreTheBookedHoursAndTheirSalary() throws Exception {
		document( "Calendar", "WorkingHoursDay", 8, "WorkingDaysWeek", 5 );
		Document project = document( "Project" );
		Document employee = document( "Employee", "CostCenter", "CC-Effort", "Salary", 40, "Employee", "effort", "Login", "effort", "Name", "effort" );
		Document other = document( "Employee", "CostCenter", "CC-Other", "Salary", 90, "Employee", "effort-other", "Login", "effort-other", "Name", "effort-other" );
		Document occupation = document( "Occupation", "HourlyPriceInternal", 25 );
		Document job = document( "Job", "Project", project, "Employee", employee, "Occupation", occupation,
			"BeginDatePlanning", day( "1.6.2026" ), "EndDatePlanning", day( "30.6.2026" ) );
		Document otherJob = document( "Job", "Project", project, "Employee", other, "Occupation", occupation,
			"BeginDatePlanning", day( "1.6.2026" ), "EndDatePlanning", day( "30.6.2026" ) );
		// The two June bookings, 5 and 2 hours; the end day of the period counts.
		document( "TimeBit", "Job", job, "Date", day( "3.6.2026" ), "Time", 5 );
		document( "TimeBit", "Job", job, "Date", day( "30.6.2026" ), "Time", 2 );
		// Falls after the period and must be left out.
		document( "TimeBit", "Job", job, "Date", day( "1.7.2026" ), "Time", 8 );
		// Booked by an employee of another cost center on the same project, so it must be left
		// out.
		document( "TimeBit", "Job", otherJob, "Date", day( "3.6.2026" ), "Time", 4 );
		Document share = document( "EffortShare", "Project", project, "StartTime", day( "1.6.2026" ), "EndTime", day( "30.6.2026" ) );
		Document detail = document( "EffortShareDetail", "Project", project, "EffortShare", share, "CostCenter", "CC-Effort" );
		EffortShare.calculateAmounts( detail );
		assertEquals( 7.0, detail.doubleValue( "BookedHours" ), 1e-9 );
		// 7 hours at the employee's "Salary" of 40 = 280; the occupation's hourly price of 25
		// plays no part.
		assertEquals( 7 * 40.0, detail.doubleValue( "LabourCosts" ), 1e-9 );
	}

	/** A period counts only from the first to the last day of months; a share of the same project inside it overlaps. */
	@Test
	void periodsAreWholeMonthsAndMustNotOverlap() throws Exception {
		Document project = document( "Project" );
		Document june = document( "EffortShare", "EffortShare", "June", "Project", project, "StartTime", day( "1.6.2026" ), "EndTime", day( "30.6.2026" ) );
		assertTrue( EffortShare.checkDates( june ) );
		// The end is not the last day of its month, so the period is rejected; this share has no
		// project.
		assertFalse( EffortShare.checkDates( document( "EffortShare", "StartTime", day( "1.6.2026" ), "EndTime", day( "29.6.2026" ) ) ) );
		Document summer = document( "EffortShare", "EffortShare", "Summer", "Project", project, "StartTime", day( "1.5.2026" ), "EndTime", day( "31.8.2026" ) );
		// May to August contains June of the same project, so June is reported first.
		assertEquals( june.getId(), EffortShare.checkForOverlap( summer )[0].getId() );
		Document autumn = document( "EffortShare", "EffortShare", "Autumn", "Project", project, "StartTime", day( "1.9.2026" ), "EndTime", day( "30.11.2026" ) );
		// September starts right after the end of August, so adjacent periods don't overlap; the
		// array has a null first entry rather than being empty.
		assertNull( EffortShare.checkForOverlap( autumn )[0] );
	}
}
