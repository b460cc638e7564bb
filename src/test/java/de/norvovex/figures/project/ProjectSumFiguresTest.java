package de.norvovex.figures.project;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.constants.FigureRange;
import com.infodesire.v20.util.DateTime;

import de.norvovex.figures.FigureTests;
import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ProjectSumFiguresTest {

	static Application application;
	static Document project;

	static Document save( String type, Object... values ) throws Exception {
		return FigureTests.save( application, type, values );
	}

	@BeforeAll
	static void project() throws Exception {
		application = TestServer.application();
		project = save( "Project", "Name", "Depot" );
		Document subproject = save( "Project", "Name", "Depot gate", "ParentProject", project );
		Document job = save( "Job", "Project", project, "EstimatedTime", 59.0,
			"BeginDatePlanning", new DateTime( 2026, 1, 1 ), "EndDatePlanning", new DateTime( 2026, 3, 1 ) );
		// TimeToCompletion is set after the first save and saved again.
		job.setValue( "TimeToCompletion", 5.0 );
		TestServer.save( job );
		Document gate = save( "Job", "Project", subproject, "EstimatedTime", 10.0, "ExternalPrice", 100.0 );
		// Tracked 8 + 2 + 6 + the subproject's 4 = 20; checked 8 + 4 = 12.
		save( "TimeBit", "Job", job, "Date", new DateTime( 2026, 1, 12 ), "Time", 8.0, "Checked", true );
		save( "TimeBit", "Job", job, "Date", new DateTime( 2026, 1, 12 ), "Time", 2.0 );
		save( "TimeBit", "Job", job, "Date", new DateTime( 2026, 2, 3 ), "Time", 6.0 );
		save( "TimeBit", "Job", gate, "Date", new DateTime( 2026, 1, 9 ), "Time", 4.0, "Checked", true );
		// The 800 of the "No Invoice" header stays out; only the billed one counts.
		for( String status : new String[] { "Billed", "No Invoice" } ) {
			Document invoice = save( "InvoiceHeader", "Project", project, "InvoiceStatus", status, "InvoiceDate", new DateTime( 2026, 1, 31 ) );
			invoice.collectionValue( "InvoiceLines" ).add( save( "InvoiceLine", "AmountExternal", 800.0 ).createDocumentLink() );
			TestServer.save( invoice );
		}
	}

	private static Value figure( FigureId id, FigureRange range, int month, boolean flat ) {
		return FigureTests.figure( id, project, range, month, flat );
	}

	private static double number( FigureId id, FigureRange range, int month, boolean flat ) {
		return figure( id, range, month, flat ).doubleValue();
	}

	/** The project figures sum the time booked, planned and estimated on the jobs, its turnover and the invoices of the project. */
	@Test
	void projectFiguresSumTheProjectsDocuments() {
		assertEquals( 20.0, number( TimeTrackedProject.ID, FigureRange.TOTAL, 0, false ) );
		assertEquals( 12.0, number( TimeCheckedProject.ID, FigureRange.TOTAL, 0, false ) );
		// Planned 59 + 10 = 69; forecast: 20 tracked + 5 to completion = 25.
		assertEquals( 69.0, number( TimePlannedProject.ID, FigureRange.TOTAL, 0, false ) );
		assertEquals( 25.0, number( TimeForecastProject.ID, FigureRange.TOTAL, 0, false ) );
		// The subproject's January 9 booking is the earliest; flat it is January 12.
		assertEquals( new DateTime( 2026, 1, 9 ), figure( StartTrackedProject.ID, FigureRange.TOTAL, 0, false ).dateValue() );
		// Bookings fall on three distinct days: January 9, January 12 and February 3.
		assertEquals( 3.0, number( WorkingDaysTrackedProject.ID, FigureRange.TOTAL, 0, false ) );
		assertEquals( 800.0, number( TurnoverTrackedInvoiceProject.ID, FigureRange.TOTAL, 0, false ) );
		// Only the subproject's job has a price: 4 h × 100 = 400 tracked, 10 h × 100 = 1000
		// planned.
		assertEquals( 400.0, number( TurnoverTrackedProject.ID, FigureRange.TOTAL, 0, false ) );
		assertEquals( 1000.0, number( TurnoverPlannedProject.ID, FigureRange.TOTAL, 0, false ) );
	}

	@Test
	void flatLeavesOutTheSubprojects() {
		assertEquals( 16.0, number( TimeTrackedProject.ID, FigureRange.TOTAL, 0, true ) );
		assertEquals( new DateTime( 2026, 1, 12 ), figure( StartTrackedProject.ID, FigureRange.TOTAL, 0, true ).dateValue() );
	}

	/**
	 * A period counts the bookings in it and the part of the planned time whose planning days lie in it (the
	 * target time of a job without one); the remaining time is that left at the period's end.
	 */
	@Test
	void aPeriodTakesItsBookingsAndItsShareOfThePlanning() {
		assertEquals( 6.0, number( TimeTrackedProject.ID, FigureRange.PERIOD, 2, true ) );
		// 59 h over the 59 days from January 1 to March 1 is 1 h a day, so the 28 days of February
		// give 28.
		assertEquals( 28.0, number( TimePlanned2Project.ID, FigureRange.PERIOD, 2, true ), 1e-6 );
		assertEquals( 28.0, number( TimeTarget2Project.ID, FigureRange.PERIOD, 2, true ), 1e-6 );
		// 59 planned less 16 tracked up to the end of February = 43.
		assertEquals( 43.0, number( RemainingTimeCalculatedProject.ID, FigureRange.PERIOD, 2, true ) );
		// February of 2026 has 20 weekdays.
		assertEquals( 20.0, number( WorkingDaysPlannedProject.ID, FigureRange.PERIOD, 2, true ) );
		assertEquals( 16.0, number( TimeTrackedProject.ID, FigureRange.ACCUMULATED, 2, true ) );
	}
}
