package de.norvovex.tracking_2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.common.constants.LogLevel;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.TimePeriod;
import com.infodesire.v20.util.TimePeriods;

import de.norvovex.pmkernel.OldTimeBit;
import de.norvovex.projectile.TestServer;
import de.norvovex.tracking_2.breaks.BreaksManager;
import de.norvovex.tracking_2.breaks.DayManager;
import de.norvovex.tracking_2.breaks.impl.BreaksManagerImpl;
import de.norvovex.tracking_2.breaks.impl.StandardBreaksConfig;
import de.norvovex.tracking_2.config.TTConfigAdapter;

import java.util.Calendar;

import org.junit.jupiter.api.Test;

/** The rules the time tracker's entries are checked by: closed days, access to jobs and presences, breaks, normalized time. */
class TimeRulesTest {

	/** Jobs "open" and "closed" exist, "closed" is closed on every day; access to jobs is 9 (write) only for "open". */
	private static final JobAccessProvider JOBS = new JobAccessProvider() {
		// 9 is write access and 8 is read access. Every job other than "open" gets only read
		// access.
		public int getJobAccess( String job ) {
			return "open".equals( job ) ? 9 : 8;
		}

		public Document getJobInternal( int index ) {
			return null;
		}

		public int getJobIndexInternal( String job ) {
			return -1;
		}

		public boolean isJobClosed( String job, DateTime day ) {
			return "closed".equals( job );
		}

		public boolean jobExists( String job, String message ) {
			return "open".equals( job ) || "closed".equals( job );
		}
	};

	/** Presences may be tracked but for "Holiday"; presence access is read only (8). */
	private static final PresenceAccessProvider PRESENCES = new PresenceAccessProvider() {
		public boolean checkAllowTrackingOfPresence( String presence ) {
			return !"Holiday".equals( presence );
		}

		public int getPresenceAccess() {
			return 8;
		}
	};

	/**
	 * The entry starts at midnight daysAgo days back, lasts 1.0, and leaves every other field
	 * null, 0 or false.
	 */
	private static DependentTimePeriod entry( TTType type, String name, int daysAgo ) {
		DateTime day = new DateTime();
		day.setMidnight( false );
		day.add( Calendar.DAY_OF_MONTH, -daysAgo );
		return new DependentTimePeriod( day, null, null, 1.0, type, name, null, null, null, null, null, null, null, null,
				null, null, null, null, null, null, null, null, null, (byte) 0, null, null, false, null );
	}

	@Test
	void entriesAreCheckedForClosedDaysJobsAndAccess() throws Exception {
		Application application = TestServer.application();
		Document employee = application.createDocument( "Employee" );
		DateTime closedUntil = new DateTime();
		closedUntil.setMidnight( false );
		// Tracking is closed up to and including three days ago.
		closedUntil.add( Calendar.DAY_OF_MONTH, -3 );
		employee.setValue( "TrackingRestriction", closedUntil );
		TimeRestrictions restrictions = new TimeRestrictions( application, employee, JOBS, PRESENCES,
				new TimeTrackerScriptConfigurator( application ) );

		// Return code 0 means the entry is allowed.
		assertEquals( 0, restrictions.isAddAble( entry( TTType.JOB, "open", 0 ) ) );
		// An entry on the TrackingRestriction day itself is refused, so the closed range includes
		// that day.
		assertEquals( 2, restrictions.isAddAble( entry( TTType.JOB, "open", 3 ) ) );
		// A job that jobExists rejects gives 6. A job closed on the day gives 9 when adding and 4
		// when deleting.
		assertEquals( 6, restrictions.isAddAble( entry( TTType.JOB, "unknown", 0 ) ) );
		assertEquals( 9, restrictions.isAddAble( entry( TTType.JOB, "closed", 0 ) ) );
		// Code 5 is given both for a presence that may not be tracked ("Holiday") and for changing
		// a presence while presence access is 8.
		assertEquals( 5, restrictions.isAddAble( entry( TTType.PRESENCE, "Holiday", 0 ) ) );
		assertEquals( 0, restrictions.isDeleteAble( entry( TTType.JOB, "open", 0 ) ) );
		assertEquals( 4, restrictions.isDeleteAble( entry( TTType.JOB, "closed", 0 ) ) );
		assertEquals( 5, restrictions.isModifyAble( entry( TTType.PRESENCE, "Present", 0 ) ) );

		// Ignoring time restrictions lets the entry on the closed day through.
		restrictions.setIgnoreTimeRestrictions( true );
		assertEquals( 0, restrictions.isAddAble( entry( TTType.JOB, "open", 3 ) ) );
	}

	/** After 6 hours worked a break of 30 minutes is due; a strict check refuses the day without it. */
	@Test
	void breaksDueAfterTheHoursWorked() throws Exception {
		Application application = TestServer.application();
		Document config = application.createDocument( "TimeTrackerConfig" );
		config.setValue( "Name", "Default" );
		// Each rule is hours=minutes of break. The same rules are set for every weekday, so the
		// test date's weekday does not matter.
		for( String day : new String[] { "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday" } ) {
			config.setValue( "Breaks" + day, "6=30;9=45" );
		}
		config.setValue( "StrictBreaksCheck", true );
		config.saveQuietly();
		try {
			BreaksManager breaks = new BreaksManagerImpl( new StandardBreaksConfig( new TTConfigAdapter( application ).getConfig() ), application );
			DateTime day = new DateTime( 2026, 3, 2 );
			// 8 to 15 is 7 hours with no break, so the 30 minutes due after 6 hours are missing.
			assertFalse( breaks.validate( day, presences( day, 8, 15 ), application, null, true, false ) );
			// 4 + 2.5 = 6.5 hours, split by a 30 minute gap, meets the 6=30 rule.
			assertTrue( breaks.validate( day, presences( day, 8, 12, 12.5, 15 ), application, null, true, false ) );
			// 5 hours is below 6, so no break is due.
			assertTrue( breaks.validate( day, presences( day, 8, 13 ), application, null, true, false ) );
			// 5 + 4.5 = 9.5 hours passes the 9 hour rule, so 45 minutes are due but only 30 are
			// taken.
			assertFalse( breaks.validate( day, presences( day, 7, 12, 12.5, 17 ), application, null, true, false ) );
		} finally {
			config.delete( true, true, null );
		}
	}

	/** A rule of six and a half hours, written with a decimal comma, asks for no break after six hours. */
	@Test
	void breakRuleHoursTakeADecimalComma() throws Exception {
		Application application = TestServer.application();
		Document config = application.createDocument( "TimeTrackerConfig" );
		config.setValue( "Name", "Default" );
		for( String day : new String[] { "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday" } ) {
			// "6,5" stands for 6.5 hours.
			config.setValue( "Breaks" + day, "6,5=30" );
		}
		config.setValue( "StrictBreaksCheck", true );
		config.saveQuietly();
		try {
			BreaksManager breaks = new BreaksManagerImpl( new StandardBreaksConfig( new TTConfigAdapter( application ).getConfig() ), application );
			DateTime day = new DateTime( 2026, 3, 2 );
			// 6 hours is below the 6.5 hour threshold, so no break is due.
			assertTrue( breaks.validate( day, presences( day, 8, 14 ), application, null, true, false ) );
			// 7 hours passes 6.5 hours, so the missing 30 minutes fail the strict check.
			assertFalse( breaks.validate( day, presences( day, 8, 15 ), application, null, true, false ) );
		} finally {
			config.delete( true, true, null );
		}
	}

	/** A day whose presences run between the given hours (from, to, from, to, ...). */
	private static DayManager presences( DateTime day, double... hours ) {
		TimePeriods periods = new TimePeriods();
		// Hours are read in pairs. An odd count throws ArrayIndexOutOfBoundsException at hours[i +
		// 1].
		for( int i = 0; i < hours.length; i += 2 ) {
			// Hours are offsets from the day's time, so fractions work: 12.5 * 3600000 = 45000000
			// ms, which is 12:30.
			DateTime start = new DateTime( day.getTime().getTime() + (long) ( hours[i] * 3600000 ) );
			DateTime end = new DateTime( day.getTime().getTime() + (long) ( hours[i + 1] * 3600000 ) );
			periods.add( new TimePeriod( start, end ) );
		}
		return new DayManager() {
			public void addMessage( DateTime date, LogLevel type, LocalizedString message ) {
			}

			// Every type gets the same periods.
			public TimePeriods getPeriods( TTType type ) {
				return periods;
			}
		};
	}

	@Test
	void timeOverTheDaysHoursIsNormalizedDownToThem() {
		AssessableTimeRestrictions restrictions = new AssessableTimeRestrictions();
		restrictions.setMaxHours( 8 );
		restrictions.setMode( (byte) 2 );
		OldTimeBit first = new OldTimeBit( null );
		first.setId( "0" );
		OldTimeBit second = new OldTimeBit( null );
		second.setId( "1" );
		restrictions.add( first, 6 );
		// 6 + 4 = 10 hours is more than the maximum of 8.
		restrictions.add( second, 4 );
		// Mode 2 scales each entry by 8 / 10 = 0.8, giving 6 → 4.8 and 4 → 3.2.
		restrictions.calculate();
		assertEquals( 4.8, restrictions.getAssessableTime( first ), 0.001 );
		assertEquals( 3.2, restrictions.getAssessableTime( second ), 0.001 );

		// calculate must run again after the mode changes. Mode 0 leaves the 6 hours as they are.
		restrictions.setMode( (byte) 0 );
		restrictions.calculate();
		assertEquals( 6, restrictions.getAssessableTime( first ), 0.001 );
	}
}
