package de.norvovex.project;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class BudgetTest {

	/**
	 * Parses "day.month.year" text.
	 */
	static DateTime day( String day ) {
		return new DateTime( day, true );
	}

	/** The share of a budget's days that lies in a shown period: bounded, open-ended, outside. */
	@Test
	void overlapIsTheShareOfDaysInThePeriod() throws Exception {
		Application application = TestServer.application();
		Document budget = application.createDocument( "Budget" );
		budget.setValue( "DateBegin", new Value( day( "1.1.2026" ) ) );
		budget.setValue( "DateEnd", new Value( day( "31.1.2026" ) ) );
		budget.save();
		Document stored = application.getDocument( budget.createDocumentLink() );
		// Days are counted as differences: the budget has 31 − 1 = 30 days and the overlap up to
		// the 10th has 10 − 1 = 9, giving 9/30.
		assertEquals( 9.0 / 30, Budget.getOverlap( stored, day( "1.12.2025" ), day( "10.1.2026" ) ), 1e-9 );
		// An open end runs to the budget's end: 31 − 21 = 10 days, so 10/30.
		assertEquals( 10.0 / 30, Budget.getOverlap( stored, day( "21.1.2026" ), null ), 1e-9 );
		assertEquals( 0.0, Budget.getOverlap( stored, day( "1.2.2026" ), day( "28.2.2026" ) ), 1e-9 );
		// With neither bound the whole budget counts, so 1.0.
		assertEquals( 1.0, Budget.getOverlap( stored, null, null ), 1e-9 );
	}

	/** A budget of a single day inside the shown period counts in full. */
	@Test
	void aOneDayBudgetInThePeriodCountsInFull() throws Exception {
		Application application = TestServer.application();
		Document budget = application.createDocument( "Budget" );
		budget.setValue( "DateBegin", new Value( day( "15.1.2026" ) ) );
		budget.setValue( "DateEnd", new Value( day( "15.1.2026" ) ) );
		budget.save();
		Document stored = application.getDocument( budget.createDocumentLink() );
		// By that count a one-day budget has zero days; it must give 1.0 rather than divide by
		// zero.
		assertEquals( 1.0, Budget.getOverlap( stored, day( "1.1.2026" ), day( "31.1.2026" ) ), 1e-9 );
	}

	/** Moving keeps the budget's length and stores the new period. */
	@Test
	void moveShiftsBothDatesAndSaves() throws Exception {
		Application application = TestServer.application();
		Document budget = application.createDocument( "Budget" );
		budget.setValue( "DateBegin", new Value( day( "1.1.2026" ) ) );
		budget.setValue( "DateEnd", new Value( day( "31.1.2026" ) ) );
		budget.save();
		// Both dates move by 7 days, so the end goes from the 31st of January to the 7th of
		// February and the length stays 30 days.
		new Budget( budget ).move( java.util.Calendar.DATE, 7 );
		// Read again from the store, so move must save the budget itself.
		Document stored = application.getDocument( budget.createDocumentLink() );
		assertEquals( day( "8.1.2026" ), stored.dateTimeValue( "DateBegin" ) );
		assertEquals( day( "7.2.2026" ), stored.dateTimeValue( "DateEnd" ) );
	}
}
