/*
 * Tests the time tracker against the datastore: a TimeTrackerBase holds the days of one employee,
 * takes periods through addPeriod, saves them as time bits and loads them back when built again,
 * while the views drive it by named actions. Helpers create a calendar, employees and jobs with
 * keys kept unique by one shared counter, build trackers over today and sum the stored hours of a
 * job. Tests that need a configuration store a Default one before building the tracker and delete
 * it afterwards, most of them in a finally block, and tests that act as the employee run in a
 * session of the employee's user.
 */
package de.norvovex.tracking_2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.TimePeriod;
import com.infodesire.v20.util.TimePeriods;
import com.infodesire.v20.workflow.ContextData;
import com.infodesire.v20.workflow.WorkflowStarting;

import de.norvovex.pmkernel.DocumentType;
import de.norvovex.pmkernel.WorkingTimeType;
import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.TestServer;
import de.norvovex.tracking_2.config.TTConfigAdapter;
import de.norvovex.tracking_2.gui5.DayListRow;
import de.norvovex.tracking_2.gui5.Gui5TimeTrackerView;
import de.norvovex.workflow.workflows.TimetrackingConfirmation;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.Test;

/** The time tracker on the datastore: entries of a day added, saved as time bits and loaded again. */
class TimeTrackerTest {

	/**
	 * Shared counter for employee and job keys; it is 0 only before the first call of either
	 * helper, which is when the calendar is created.
	 */
	private static int count;

	private static Document employee( Application application ) throws Exception {
		// The calendar for the Filiale time-tracker is stored once, on the first call, and serves
		// every employee made afterwards.
		if( count == 0 ) {
			Document calendar = application.createDocument( "Calendar" );
			calendar.setValue( "Filiale", new Value( "time-tracker" ) );
			calendar.setValue( "WorkingHoursDay", new Value( 8.0 ) );
			calendar.save();
		}
		Document employee = application.createDocument( "Employee" );
		employee.setValue( "Filiale", new Value( "time-tracker" ) );
		// The pre-increment gives keys time-tracker-1, time-tracker-2 and so on; jobs draw from
		// the same counter, so no number repeats.
		employee.setValue( "Employee", "time-tracker-" + ++count );
		employee.saveQuietly();
		return employee;
	}

	private static String job( Application application, Document employee ) throws Exception {
		String key = "TTJob" + ++count;
		Document job = application.createDocument( "Job" );
		// Id and Job field both get the key, so the links by key in timeBits and in the occupation
		// test find the job.
		job.setId( key );
		job.setValue( "Job", key );
		job.setValue( "Employee", new DocumentLink( employee ) );
		TestServer.save( job );
		return key;
	}

	/** A stored time tracker configuration "Default" with the collections the view reads, jobs shown by their keys; the test deletes it. */
	private static Document configuration( Application application ) throws Exception {
		Document config = application.createDocument( "TimeTrackerConfig" );
		config.setValue( "Name", "Default" );
		config.setValue( "JobDescriptionConfig", "Job" );
		config.setValue( "Charts", new ValueListImpl( application ) );
		config.setValue( "ExcludePresenceFromTracking", new ValueListImpl( application ) );
		config.saveQuietly();
		return config;
	}

	/**
	 * Builds a tracker over today alone, so its day 0 is today; the configuration is fetched here,
	 * which is why tests store theirs first.
	 */
	private static TimeTrackerBase tracker( Application application, Document employee ) {
		return new TimeTrackerBase( application, employee, today(), today(), false,
				new TTConfigAdapter( application ).getConfig(), application.getComponentOfType( Projectile.class ) );
	}

	/**
	 * The current day after setMidnight(false); hours() sets only the hour on it, and the
	 * 09:00-11:00 of the copy test shows the minutes are then zero.
	 */
	private static DateTime today() {
		DateTime today = new DateTime();
		today.setMidnight( false );
		return today;
	}

	private static TimePeriod hours( int from, int to ) {
		DateTime start = today();
		start.set( Calendar.HOUR_OF_DAY, from );
		DateTime end = today();
		end.set( Calendar.HOUR_OF_DAY, to );
		return new TimePeriod( start, end );
	}

	/**
	 * Adds a job period on day 0; the saving test takes an answer of 0 as an accepted period.
	 */
	private static byte add( TimeTrackerBase tracker, String job, TimePeriod period ) {
		return add( tracker, TTType.JOB, job, period );
	}

	private static byte add( TimeTrackerBase tracker, TTType type, String name, TimePeriod period ) {
		// Every optional argument is null, the hours among them, so the period alone gives the
		// time.
		return tracker.addPeriod( 0, type, name, null, null, null, null, period, null, null, null, null, null, null,
				null, (byte) 0, true, null, null, null, null, null, null, null, null, null, false );
	}

	/**
	 * Reads every time bit linked to the job by its key, with access control switched off.
	 */
	private static CollectionDocument timeBits( Application application, String job ) {
		Query query = new Query();
		query.setAccessControl( false );
		query.setDocumentType( DocumentType.TIME_BIT );
		query.add( Query.exp( "Job", "=", new Value( new DocumentLink( "Default", "Job", new Value( job ) ) ) ) );
		return application.performQuery( query );
	}

	/**
	 * Sums the Time of those bits; a job without bits gives 0.
	 */
	private static double stored( Application application, String job ) {
		double hours = 0;
		for( Document timeBit : timeBits( application, job ) ) {
			hours += timeBit.doubleValue( "Time" );
		}
		return hours;
	}

	@Test
	void periodOnAJobIsSavedAsTimeBit() throws Exception {
		Application application = TestServer.application();
		Document employee = employee( application );
		String job = job( application, employee );
		TimeTrackerBase tracker = tracker( application, employee );
		// 0 answers the accepted period.
		assertEquals( 0, add( tracker, job, hours( 9, 11 ) ) );
		tracker.save( false );
		assertEquals( 2.0, stored( application, job ), 0.001 );
		// A fresh tracker loads the day from the datastore, so the start at 9 shows the saved bit
		// came back.
		TimePeriods loaded = tracker( application, employee ).getDay( 0 ).getPeriods( TTType.JOB, job );
		assertEquals( 9, loaded.getPeriod( 0 ).getStart().get( Calendar.HOUR_OF_DAY ) );
	}

	@Test
	void laterPeriodTakesOverTheTimeItOverlaps() throws Exception {
		Application application = TestServer.application();
		Document employee = employee( application );
		String job = job( application, employee );
		TimeTrackerBase tracker = tracker( application, employee );
		add( tracker, job, hours( 9, 11 ) );
		// The second period overlaps the first by an hour; the job then covers 9 to 12, which is 3
		// hours.
		add( tracker, job, hours( 10, 12 ) );
		assertEquals( 3.0, tracker.getDay( 0 ).getPeriods( TTType.JOB, job ).getTimeInHours(), 0.001 );
	}

	@Test
	void hoursOnlyEntriesUniteTheirIndustrialHours() throws Exception {
		Application application = TestServer.application();
		Document employee = employee( application );
		String job = job( application, employee );
		TimeTrackerBase tracker = tracker( application, employee );
		// Entries with hours but no period: this one gives 2 hours and no industrial hours.
		tracker.addPeriod( 0, TTType.JOB, job, null, null, null, null, null, 2.0, null, null, null, null, null, null, (byte) 0, true,
				null, null, null, null, null, null, null, null, null, false );
		// This one gives 3 hours and 4 industrial hours.
		tracker.addPeriod( 0, TTType.JOB, job, null, null, null, null, null, 3.0, null, null, null, null, null, null, (byte) 0, true,
				4.0, null, null, null, null, null, null, null, null, false );
		tracker.save( false );
		CollectionDocument timeBits = timeBits( application, job );
		// Both entries are united in one bit: 2 plus 3 make 5 hours, and 2 plus 4 make 6
		// industrial hours, the first entry's industrial hours taken from its hours.
		assertEquals( 1, timeBits.getDocumentCount() );
		assertEquals( 5.0, timeBits.getDocument( 0 ).doubleValue( "Time" ), 0.001 );
		assertEquals( 2.0 + 4.0, timeBits.getDocument( 0 ).doubleValue( "IndustrialHours" ), 0.001 );
	}

	@Test
	void comeAndLeaveInTheViewTrackThePresence() throws Exception {
		Application application = TestServer.application();
		Document employee = employee( application );
		employee.setValue( "Login", employee.getValue( "Employee" ) );
		employee.saveQuietly();
		Application user = new Application( application, new User( employee ) );
		// One-element arrays carry the results out of the lambda, so the asserts run after the
		// session's work is done.
		boolean[] running = new boolean[1];
		boolean[] sameDay = new boolean[1];
		user.handle( () -> {
			try {
				TimeTrackerBase tracker = tracker( user, employee );
				TimeTrackerView view = new TimeTrackerView( tracker, false );
				// Come starts a present period that keeps running until Leave.
				view.fireAction( "Come" );
				running[0] = tracker.getDay( 0 ).isRunning( TTType.PRESENCE, WorkingTimeType.PRESENT.toString() );
				view.fireAction( "Leave" );
				// on the day the view was opened its model stays: no change of day
				sameDay[0] = view.getBase() == tracker;
			} catch( Exception ex ) {
				throw new IllegalStateException( ex );
			}
		} );
		assertTrue( running[0] );
		assertTrue( sameDay[0] );
		Query query = Query.create( false, "WorkingTime" );
		query.add( Query.exp( "Employee", "=", new Value( new DocumentLink( employee ) ) ) );
		// The presence was stored as a WorkingTime of the employee.
		Document presence = application.performQuery( query ).getDocument( 0 );
		assertEquals( WorkingTimeType.PRESENT.toString(), presence.stringValue( "Presence" ) );
		// A fresh tracker loads the presence as ended.
		assertFalse( tracker( application, employee ).getDay( 0 ).isRunning( TTType.PRESENCE, WorkingTimeType.PRESENT.toString() ) );
	}

	/** Runs the work on a new time tracker view of the employee, in the employee's session; answers the view. */
	private static TimeTrackerView inView( Application application, Document employee, TimeTrackerBase tracker, ViewWork work ) throws Exception {
		employee.setValue( "Login", employee.getValue( "Employee" ) );
		employee.saveQuietly();
		return TestServer.asUser( application, employee.stringValue( "Login" ), () -> {
			TimeTrackerView view = new TimeTrackerView( tracker == null ? tracker( application, employee ) : tracker, false );
			work.run( view );
			return view;
		} );
	}

	/**
	 * Lets the work throw checked exceptions, which Runnable and Consumer don't.
	 */
	private interface ViewWork {
		void run( TimeTrackerView view ) throws Exception;
	}

	@Test
	void comeAndGoRecordsThePresencesTheJobsCover() throws Exception {
		Application application = TestServer.application();
		Document employee = employee( application );
		String a = job( application, employee ), b = job( application, employee );
		TimeTrackerBase tracker = tracker( application, employee );
		add( tracker, a, hours( 9, 11 ) );
		add( tracker, b, hours( 13, 16 ) );
		tracker.save( false );
		// ComeAndGo on a fresh view builds the presence from the saved job periods.
		inView( application, employee, null, view -> view.fireAction( "ComeAndGo" ) );
		TimePeriods present = tracker( application, employee ).getDay( 0 ).getPeriods( TTType.PRESENCE, WorkingTimeType.PRESENT.toString() );
		// One presence for each job period, 9 to 11 and 13 to 16, with the gap between them left
		// open.
		assertEquals( 2, present.periodCount() );
		assertEquals( hours( 9, 11 ).toString(), present.getPeriod( 0 ).toString() );
		assertEquals( hours( 13, 16 ).toString(), present.getPeriod( 1 ).toString() );
	}

	@Test
	void comeAfterMidnightStartsThePresenceToday() throws Exception {
		Application application = TestServer.application();
		Document employee = employee( application );
		DateTime yesterday = today();
		yesterday.add( Calendar.DAY_OF_MONTH, -1 );
		TimeTrackerBase opened = new TimeTrackerBase( application, employee, yesterday, yesterday, false,
				new TTConfigAdapter( application ).getConfig(), application.getComponentOfType( Projectile.class ) );
		TimeTrackerView view = inView( application, employee, opened, tracker -> {
			// Setting the view's today to yesterday acts as if the view had been opened before
			// midnight.
			tracker.today = yesterday;
			tracker.fireAction( "Come" );
		} );
		assertTrue( view.getBase().isRunning( TTType.PRESENCE, WorkingTimeType.PRESENT.toString() ) );
		Query query = Query.create( false, "WorkingTime" );
		query.add( Query.exp( "Employee", "=", new Value( new DocumentLink( employee ) ) ) );
		// The presence is dated today, not on the day the tracker was opened for.
		assertEquals( today(), application.performQuery( query ).getDocument( 0 ).dateValue( "Date" ) );
	}

	@Test
	void entryTypedIntoTheDayListIsSaved() throws Exception {
		Application application = TestServer.application();
		Document config = configuration( application );
		// One field for new entries gives the row whose fields end in _0_0.
		config.setValue( "NewFieldCount", 1 );
		config.saveQuietly();
		Document employee = employee( application );
		employee.setValue( "Login", employee.getValue( "Employee" ) );
		employee.saveQuietly();
		String job = job( application, employee );
		Application user = new Application( application, new User( employee ) );
		user.handle( () -> {
			try {
				TimeTrackerView view = new TimeTrackerView( tracker( user, employee ), false );
				Document list = view.dayListView.getDocument();
				list.setValue( "Field_NewWhat_0_0", view.dayListView.getJobCaption( job ) );
				list.setValue( "Field_NewFrom_0_0", "09:00" );
				list.setValue( "Field_NewTo_0_0", "11:30" );
				view.fireAction( "Save" );
			} catch( Exception ex ) {
				throw new IllegalStateException( ex );
			}
		} );
		config.delete( true, true, null );
		// Worked: 9:00 to 11:30 gives 2.5 hours.
		assertEquals( 2.5, stored( application, job ), 0.001 );
	}

	@Test
	void overwriteIsAskedBeforeSaving() throws Exception {
		Application application = TestServer.application();
		Document config = configuration( application );
		// With Overlapping on, a save that overlaps stored time asks before it overwrites.
		config.setValue( "Overlapping", true );
		config.saveQuietly();
		Document employee = employee( application );
		String a = job( application, employee ), b = job( application, employee );
		try {
			TimeTrackerBase tracker = tracker( application, employee );
			add( tracker, a, hours( 9, 12 ) );
			tracker.save( false );
			inView( application, employee, null, view -> {
				Document list = view.dayListView.getDocument();
				list.setValue( "Field_NewWhat_0_0", view.dayListView.getJobCaption( b ) );
				// The new entry for b overlaps a's stored 9 to 12 by an hour.
				list.setValue( "Field_NewFrom_0_0", "11:00" );
				list.setValue( "Field_NewTo_0_0", "13:00" );
				view.fireAction( "Save" );
				assertTrue( view.getDialogs().stream().anyMatch( dialog -> "actionEvent:ForceOverwrite".equals( dialog.getAction() ) ) );
				// Until the question is answered nothing is saved: a keeps 3 hours and b has none.
				assertEquals( 3.0, stored( application, a ), 0.001 );
				assertEquals( 0.0, stored( application, b ), 0.001 );
				view.fireAction( "ForceOverwriteYes" );
			} );
		} finally {
			config.delete( true, true, null );
		}
		// After ForceOverwriteYes b takes 11 to 13 and a is cut to 9 to 11, 2 hours each.
		assertEquals( 2.0, stored( application, a ), 0.001 );
		assertEquals( 2.0, stored( application, b ), 0.001 );
	}

	@Test
	void deleteButtonOfARowRemovesItsEntry() throws Exception {
		Application application = TestServer.application();
		Document config = configuration( application );
		Document employee = employee( application );
		String a = job( application, employee ), b = job( application, employee );
		TimeTrackerBase tracker = tracker( application, employee );
		add( tracker, a, hours( 9, 11 ) );
		add( tracker, b, hours( 13, 14 ) );
		tracker.save( false );
		try {
			inView( application, employee, null, view -> {
				// Row 0 of day 0 is a's entry at 9 to 11, which is deleted; only Save stores the
				// removal.
				view.dayListView.fireAction( "RequestDelete_0_0" );
				view.fireAction( "Save" );
			} );
		} finally {
			config.delete( true, true, null );
		}
		assertEquals( 0.0, stored( application, a ), 0.001 );
		// b's hour from 13 to 14 stays.
		assertEquals( 1.0, stored( application, b ), 0.001 );
	}

	@Test
	void copyDayCopiesItsEntriesToTheActiveDay() throws Exception {
		Application application = TestServer.application();
		Document employee = employee( application );
		String a = job( application, employee );
		DateTime yesterday = today();
		yesterday.add( Calendar.DAY_OF_MONTH, -1 );
		// Tracker over two days: day 0 is yesterday, day 1 today, and the job period goes to day
		// 0.
		TimeTrackerBase tracker = new TimeTrackerBase( application, employee, yesterday, today(), false,
				new TTConfigAdapter( application ).getConfig(), application.getComponentOfType( Projectile.class ) );
		add( tracker, a, hours( 9, 11 ) );
		inView( application, employee, tracker, view -> {
			// Makes day 1 the active day, then copies day 0 into it.
			view.dayListView.fireAction( "CurrentDay_1" );
			view.dayListView.fireAction( "CopyDay_0" );
		} );
		assertEquals( "09:00-11:00", tracker.getDay( 1 ).getPeriods( TTType.JOB, a ).getPeriod( 0 ).toString() );
	}

	@Test
	void checkDayRecordsTheDayAsChecked() throws Exception {
		Application application = TestServer.application();
		Document employee = employee( application );
		Document checked = new Document( application, "DayEmployeeChecked" );
		// The record given to withTemplates has an empty Status; after CheckDay_0 the stored
		// record of the employee holds APPROVED.
		TestServer.setValues( checked, "Employee", employee, "Date", today(), "Status", "" );
		TestServer.withTemplates( () -> inView( application, employee, null, view -> view.dayListView.fireAction( "CheckDay_0" ) ), checked );
		CollectionDocument records = TestServer.linking( application, "DayEmployeeChecked", "Employee", employee );
		assertEquals( today(), records.getDocument( 0 ).dateValue( "Date" ) );
		assertEquals( "APPROVED", records.getDocument( 0 ).stringValue( "Status" ) );
	}

	@Test
	void changedJobShowsItsOccupation() throws Exception {
		Application application = TestServer.application();
		Document config = configuration( application );
		TestServer.setValues( config, "Occupations", true, "StartupOccupationExpanded", true, "UpdateOccupation", true );
		config.saveQuietly();
		Document employee = employee( application );
		String a = job( application, employee ), c = job( application, employee );
		Document occupation = TestServer.stored( application, "Occupation" );
		Document jobC = application.getDocument( new DocumentLink( "Default", "Job", new Value( c ) ) );
		// Only job c has an occupation, so the row's occupation after the change can come only
		// from c.
		TestServer.setValues( jobC, "Occupation", occupation );
		jobC.save();
		TimeTrackerBase tracker = tracker( application, employee );
		add( tracker, a, hours( 9, 11 ) );
		try {
			inView( application, employee, tracker, view -> {
				// Row keys join day index, type, job key, start and end, with colons written as
				// underscores; the What field of a's row is set to c's caption.
				view.dayListView.getDocument().setValue( "Field_What_0_JOB," + a + ",09_00,11_00", view.dayListView.getJobCaption( c ) );
				view.dayListView.fireAction( "OnConfirm_0_JOB," + a + ",09_00,11_00" );
				// After confirming, the row is keyed by c and its Occupation holds c's occupation.
				assertEquals( new DocumentLink( occupation ), view.dayListView.getDocument().documentLinkValue( "Field_Occupation_0_JOB," + c + ",09_00,11_00" ) );
			} );
		} finally {
			config.delete( true, true, null );
		}
	}

	@Test
	void restrictionKeepsOnlyTheAllowedTimeOfDay() throws Exception {
		Application application = TestServer.application();
		Document employee = employee( application );
		String job = job( application, employee );
		Document time = application.createDocument( "TimeTrackerTime" );
		time.setValue( "Begin", "08:00" );
		time.setValue( "End", "12:00" );
		time.saveQuietly();
		Document day = application.createDocument( "TimeTrackerDay" );
		day.setValue( "Type", "ANY_DAY" );
		day.collectionValue( "Periods" ).add( new Value( new DocumentLink( time ) ) );
		day.saveQuietly();
		Document restriction = application.createDocument( "TimeTrackerRestriction" );
		restriction.setValue( "Type", "JOB" );
		restriction.setValue( "Item", job );
		restriction.collectionValue( "Allow" ).add( new Value( new DocumentLink( day ) ) );
		// The restriction allows entries on the job only from 8:00 to 12:00 on any day.
		restriction.saveQuietly();
		Document config = configuration( application );
		config.collectionValue( "Restrictions" ).add( new Value( new DocumentLink( restriction ) ) );
		config.saveQuietly();
		try {
			TimeTrackerBase tracker = tracker( application, employee );
			add( tracker, job, hours( 11, 13 ) );
			// Worked: of 11 to 13 only 11 to 12 lies in the allowed time, so 1 hour is kept.
			assertEquals( 1.0, tracker.getDay( 0 ).getPeriods( TTType.JOB, job ).getTimeInHours(), 0.001 );
		} finally {
			config.delete( true, true, null );
		}
	}

	@Test
	void presenceWithoutTheBreakItsHoursRequireIsRefused() throws Exception {
		Application application = TestServer.application();
		Document config = configuration( application );
		for( String day : new String[] { "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday" } ) {
			// The same break rule for every weekday, so the result doesn't depend on the day the
			// test runs.
			config.setValue( "Breaks" + day, "6=30" );
		}
		config.setValue( "StrictBreaksCheck", true );
		config.saveQuietly();
		try {
			Document employee = employee( application );
			TimeTrackerBase tracker = tracker( application, employee );
			add( tracker, TTType.PRESENCE, WorkingTimeType.PRESENT.toString(), hours( 8, 15 ) );
			// A 7-hour presence from 8 to 15 without a break is refused while StrictBreaksCheck is
			// on.
			assertFalse( tracker.plausibilityCheck() );
			tracker.getMessages();
			add( tracker, TTType.CUSTOM, "Break", hours( 12, 13 ) );
			// With an hour's break from 12 to 13 the same day passes.
			assertTrue( tracker.plausibilityCheck() );
		} finally {
			config.delete( true, true, null );
		}
	}

	@Test
	void colorDefinitionPaintsThePartOfAPeriodInItsTime() throws Exception {
		Application application = TestServer.application();
		Document color = application.createDocument( "TimeTrackerColor" );
		color.setValue( "Type", "JOB" );
		// Only the part of a job period from 18:00 on is painted red.
		color.setValue( "Begin", "18:00" );
		color.setValue( "BGColor", "red" );
		color.saveQuietly();
		Document config = configuration( application );
		config.collectionValue( "Colors" ).add( new Value( new DocumentLink( color ) ) );
		config.saveQuietly();
		try {
			Document employee = employee( application );
			String job = job( application, employee );
			TimeTrackerBase tracker = tracker( application, employee );
			add( tracker, job, hours( 17, 19 ) );
			List<DependentTimePeriod> periods = tracker.getDay( 0 ).getPeriods( true, true, true );
			// 17 to 19 is split at 18: the first hour has no background, the second is red.
			assertEquals( 2, periods.size() );
			assertNull( periods.get( 0 ).getBGColor() );
			assertEquals( "red", periods.get( 1 ).getBGColor() );
		} finally {
			config.delete( true, true, null );
		}
	}

	@Test
	void jobListStartsAndStopsItsJobs() throws Exception {
		Application application = TestServer.application();
		Document employee = employee( application );
		String job = job( application, employee );
		TimeTrackerBase tracker = tracker( application, employee );
		JobListView jobs = new JobListView( tracker );
		// Row 0 of the job list is the employee's only job.
		jobs.fireAction( "Start_0" );
		assertTrue( jobs.getDocument().booleanValue( "Running_0" ) );
		jobs.fireAction( "Stop_0" );
		assertFalse( tracker.getDay( 0 ).isRunning( TTType.JOB, job ) );
	}

	@Test
	void webViewShowsTheEntriesAsRowsThatOfferTheJobs() throws Exception {
		Application application = TestServer.application();
		Document employee = employee( application );
		String job = job( application, employee );
		TimeTrackerBase tracker = tracker( application, employee );
		add( tracker, job, hours( 9, 11 ) );
		Gui5TimeTrackerView view = new Gui5TimeTrackerView( application, tracker );
		// The one period gives one row in the day list.
		assertEquals( 1, view.getDocument().collectionValue( "DayList" ).size() );
		Document row = new Document( application );
		row.setValue( "Date", today() );
		DayListRow entry = new DayListRow( row, view );
		// A new row offers the job among its What options; choosing it puts the row in the JOB sum
		// group.
		assertTrue( entry.getDropDownOptions( "What" ).getOptions().contains( new Value( job ) ) );
		entry.setFieldValue( "What", new Value( job ) );
		assertEquals( "JOB", row.stringValue( "SumGroup" ) );
		// The day's caption sums the 2 hours from 9 to 11.
		assertEquals( today().getDateString() + ": 2.0 h", view.getDocument().stringValue( "Caption_" + today().getDateString() ) );
	}

	@Test
	void closedTrackingRefusesNewEntries() throws Exception {
		Application application = TestServer.application();
		Document employee = employee( application );
		// Tracking is closed up to today.
		employee.setValue( "TrackingRestriction", today() );
		employee.saveQuietly();
		String job = job( application, employee );
		TimeTrackerBase tracker = tracker( application, employee );
		// The period on the closed day is refused: an error message is kept and no hours are
		// added.
		add( tracker, job, hours( 9, 11 ) );
		assertTrue( tracker.hasErrorMessages() );
		assertEquals( 0.0, tracker.getDay( 0 ).getPeriods( TTType.JOB, job ).getTimeInHours(), 0.001 );
	}
	@Test
	void chartsFromTheTrackerShowTheMonthsTrackedTimesOrAMessage() throws Exception {
		Application application = TestServer.application();
		Document employee = employee( application );
		String job = job( application, employee );
		TimeTrackerBase tracker = tracker( application, employee );
		add( tracker, job, hours( 9, 11 ) );
		tracker.save( false );
		TimeTrackerView view = new TimeTrackerView( tracker, false );
		view.fireAction( "Chart_employeeCharts.Report_DailyTrackedTime" );
		// The first action opens the chart's dialog, which becomes the current view, and the chart
		// is started from there.
		application.getCurrentView().fireAction( "StartChart_employeeCharts.Report_DailyTrackedTime" );
		// The report holds one line: the employee's caption, today as year-month-day and the 2
		// hours tracked.
		assertEquals( "[" + application.getCaption( new DocumentLink( employee ), false ) + String.format( " %1$tY-%1$tm-%1$td: 2.0 h]", today().getTime() ),
				application.getCurrentView().getDocument().collectionValue( "Lines" ).toString() );
		view.fireAction( "Chart_OccupationChart" );
		View dialog = application.getCurrentView();
		dialog.fireAction( "StartChart_OccupationChart" );
		// The occupation chart answers with a dialog message naming the chart.
		assertTrue( dialog.getDialog().getMessage().contains( "OccupationChart" ) );
	}
	@Test
	void confirmationChoiceIsOfferedAndAsksAsTheMonthButton() throws Exception {
		Application application = TestServer.application();
		TimeTrackerView view = new TimeTrackerView( tracker( application, employee( application ) ), false );
		Document document = view.getDocument();
		// The choice offers exactly these two actions, in this order.
		assertEquals( "[LastCalendarMonth, ActualMonth]", application.getCollectionManager()
				.getCollection( document.getProperty( "TimeTrackerConfirmationAction", "Collection" ).stringValue() ).toString() );
		document.setValue( "TimeTrackerConfirmationAction", "ActualMonth" );
		view.fireAction( "TriggerConfirmation" );
		// Triggering with ActualMonth ends in a dialog whose action is ContinueWorkflow.
		assertEquals( "actionEvent:ContinueWorkflow", view.getDialog().getAction() );
	}
	/**
	 * Runs the work in a request of the employee's user (linked to it; the employee's key its Login and
	 * its Name, unique as the employee's listener asks); throws what it threw.
	 */
	private static void asEmployee( Application application, Document employee, Callable<?> work ) throws Exception {
		// Login and Name both get the employee's key.
		for( String field : new String[] { "Login", "Name" } ) {
			employee.setValue( field, employee.getValue( "Employee" ) );
		}
		employee.saveQuietly();
		Document user = new Document( application, "User" );
		user.setValue( "Login", employee.getValue( "Employee" ) );
		user.setValue( "Employee", new DocumentLink( employee ) );
		// handle takes work that can't throw checked exceptions, so the exception is kept here and
		// rethrown afterwards, letting a failed assert inside fail the test.
		Exception[] thrown = new Exception[1];
		new Application( application, new User( user ) ).handle( () -> {
			try {
				work.call();
			} catch( Exception ex ) {
				thrown[0] = ex;
			}
		} );
		if( thrown[0] != null ) {
			throw thrown[0];
		}
	}

	private static WorkflowStarting.Start lastStart( Application application ) {
		List<WorkflowStarting.Start> started = application.getComponentOfType( WorkflowStarting.class ).getStarted();
		// The latest started workflow; with none started the list's get throws.
		return started.get( started.size() - 1 );
	}

	@Test
	void yesOnLastMonthStartsTheConfirmationRestrictingTrackingToTheMonthsEnd() throws Exception {
		Application application = TestServer.application();
		Document employee = employee( application );
		asEmployee( application, employee, () -> {
			TimeTrackerView view = new TimeTrackerView( tracker( application, employee ), false );
			view.fireAction( "LastCalendarMonth" );
			// Yes confirms the month, and the workflow started must be the timetracking
			// confirmation.
			view.answer( "Yes" );
			WorkflowStarting.Start start = lastStart( application );
			assertEquals( "TimetrackingConfirmation", start.getConfig().getName() );
			// Runs the started workflow's initActions with its start arguments; the assert below
			// checks what they stored.
			new TimetrackingConfirmation( application ).initActions( new ContextData( application, start.getArguments() ), 1 );
			return null;
		} );
		// Worked: day 1 of this month minus one day is the last day of last month, where tracking
		// must now end.
		DateTime end = today();
		end.set( Calendar.DAY_OF_MONTH, 1 );
		end.add( Calendar.DAY_OF_MONTH, -1 );
		assertEquals( end.getDateString(), TestServer.reloaded( application, employee ).dateTimeValue( "TrackingRestriction" ).getDateString() );
	}

	@Test
	void okInTheHoursDialogStoresTheEmployeesConfirmationAndStartsTheWorkflow() throws Exception {
		Application application = TestServer.application();
		// A contract that transfers and pays out hours, linked to the employee below.
		Document contract = TestServer.stored( application, "EmployeeContract", "ContractBegin", new DateTime( 2020, 1, 1 ),
				"TransferHours", true, "PayOutHours", true );
		Document employee = employee( application );
		employee.setValue( "Contracts", TestServer.links( contract ) );
		asEmployee( application, employee, () -> {
			new TimeTrackerView( tracker( application, employee ), false ).fireAction( "LastCalendarMonth" );
			// The month button opens the hours dialog, and ConfirmHours is its OK.
			application.getCurrentView().fireAction( "ConfirmHours" );
			return null;
		} );
		// One confirmation of the employee is stored, and the workflow is started with
		// LastCalendarMonth as the period to restrict.
		assertEquals( 1, TestServer.linking( application, "TimeTrackingConfirmation", "Employee", employee ).getDocumentCount() );
		assertEquals( "TimetrackingConfirmation", lastStart( application ).getConfig().getName() );
		assertEquals( "LastCalendarMonth", lastStart( application ).getArguments().get( TimetrackingConfirmation.RESTRICT_PERIOD ) );
	}
}
