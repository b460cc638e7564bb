package de.norvovex.tracking.absence.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.WebBasedApplication;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.workflow.ContextData;
import com.infodesire.v20.workflow.WorkflowStarting;

import de.norvovex.pmkernel.WorkingTimeType;
import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.TestServer;
import de.norvovex.tracking_2.TimeTrackerBase;
import de.norvovex.tracking_2.TimeTrackerView;
import de.norvovex.tracking_2.config.TTConfigAdapter;
import de.norvovex.workflow.workflows.AbsenceApplication;
import de.norvovex.workflow.workflows.AbsenceRemovalApplication;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.Test;

class AbsenceApplicationViewTest {

	/**
	 * Numbers the employees so their names and logins differ across tests.
	 */
	private static int count;

	/** What a test does on the view in the user's session. */
	interface ViewWork {
		/**
		 * May throw, so the work can fire actions without catching.
		 */
		void on( View view ) throws Exception;
	}

	/** A new employee working the share of the branch's 8 hour days, keyed by its Employee as the host keys it. */
	private static Document employee( Application application, double workTime ) throws Exception {
		Document employee = TestServer.branchEmployee( application, "absence-view" + ++count );
		TestServer.setValues( employee, "Employee", "absence-view-" + count, "Login", "absence-view-" + count, "WorkTime", workTime,
			"TrackingRestriction", new DateTime( 2020, 1, 1 ), "DateEntryHoliday", new DateTime( 2020, 1, 1 ) );
		// Keyed by its Employee value, as the host keys employees.
		employee.setId( employee.stringValue( "Employee" ) );
		employee.saveQuietly();
		return employee;
	}

	/** Opens the absence application from the employee's time tracker in the employee's session and runs the work on it there; answers the view. */
	private static View open( Application application, Document employee, ViewWork work ) throws Exception {
		// The employee's own session; the time tracker and the view below live in it.
		Application user = new WebBasedApplication( application, new User( employee ) );
		View[] view = new View[1];
		// The work runs inside the session's handling; checked exceptions leave it wrapped in
		// IllegalStateException.
		user.handle( () -> {
			try {
				DateTime today = new DateTime();
				today.setMidnight( false );
				new TimeTrackerView( new TimeTrackerBase( user, employee, today, today, false, new TTConfigAdapter( user ).getConfig(),
					user.getComponentOfType( Projectile.class ) ), false ).fireAction( "AbsenceApplication" );
				// The action leaves the absence application as the session's current view.
				view[0] = user.getCurrentView();
				work.on( view[0] );
			} catch( Exception ex ) {
				throw new IllegalStateException( ex );
			}
		} );
		return view[0];
	}

	/**
	 * Opens the absence application, applies for the absence from one day to the other and answers a
	 * confirmation asked for with yes; answers the view the user applied in.
	 */
	private static View apply( Application application, Document employee, String absence, DateTime from, DateTime to ) throws Exception {
		return open( application, employee, view -> {
			TestServer.setValues( view.getDocument(), "ChoiceOfAbsence", absence, "ApplyFrom", from, "ApplyTo", to );
			view.fireAction( "applyForAbsence" );
			// Only a dialog with an action is answered Yes; a plain message, as on a refusal,
			// stays for the test to read.
			if( !view.getDialogs().isEmpty() && view.getDialog().getAction() != null ) {
				view.answer( "Yes" );
			}
		} );
	}

	/** Applies as apply; the workflow started runs its first step in the applicant's session, as the engine does. Answers its data. */
	private static ContextData applied( Application application, Document employee, String absence, DateTime from, DateTime to ) throws Exception {
		apply( application, employee, absence, from, to );
		ContextData context = new ContextData( application, lastStart( application ) );
		TestServer.asUser( application, employee.stringValue( "Login" ), () -> {
			// Step 1 runs under the applicant's login, as the engine runs it.
			application.getComponentOfType( AbsenceApplication.class ).initActions( context, 1 );
			return null;
		} );
		return context;
	}

	/** The arguments of the workflow started last. */
	private static Map<String, Object> lastStart( Application application ) {
		List<WorkflowStarting.Start> started = application.getComponentOfType( WorkflowStarting.class ).getStarted();
		// With nothing started, get( -1 ) throws IndexOutOfBoundsException.
		return started.get( started.size() - 1 ).getArguments();
	}

	/** Runs the step in the manager's session, as the engine does on the manager's vote. */
	private static void asManager( Application application, Callable<?> step ) throws Exception {
		// The step runs as the user logged in as manager.
		TestServer.asUser( application, "manager", step );
	}

	/** The day so many days after the first Monday of March next year. */
	private static DateTime nextMarch( int days ) {
		// If the first Monday is 2 March, nextMarch( 0 ) is that Monday and nextMarch( 4 ) is
		// Friday 6 March.
		LocalDate day = LocalDate.now().plusYears( 1 ).withMonth( 3 ).with( TemporalAdjusters.firstInMonth( DayOfWeek.MONDAY ) ).plusDays( days );
		return new DateTime( day.getYear(), day.getMonthValue(), day.getDayOfMonth() );
	}

	/** The presences of the employee's working times (half days marked), in the order recorded. */
	private static List<String> presences( Application application, Document employee ) {
		List<String> presences = new ArrayList<>();
		for( Document workingTime : TestServer.linking( application, "WorkingTime", "Employee", employee ) ) {
			// Mode 2 is recorded as a half day.
			presences.add( workingTime.stringValue( "Presence" ) + ( workingTime.intValue( "Mode" ) == 2 ? " half" : "" ) );
		}
		return presences;
	}

	/** A holiday of two days applied for in the view is confirmed and starts the absence application workflow. */
	@Test
	void holidayAppliedForStartsTheWorkflow() throws Exception {
		Application application = TestServer.application();
		List<WorkflowStarting.Start> before = application.getComponentOfType( WorkflowStarting.class ).getStarted();
		Document employee = employee( application, 100.0 );
		View view = apply( application, employee, "Holyday", new DateTime( 2031, 3, 3 ), new DateTime( 2031, 3, 4 ) );
		List<WorkflowStarting.Start> started = application.getComponentOfType( WorkflowStarting.class ).getStarted();
		assertEquals( before.size() + 1, started.size() );
		Map<String, Object> arguments = started.get( started.size() - 1 ).getArguments();
		assertEquals( employee.createDocumentLink(), arguments.get( "employeeLink" ) );
		// Begin and end are handed on as milliseconds.
		assertEquals( new DateTime( 2031, 3, 3 ).getTime(), arguments.get( "begin" ) );
		assertEquals( new DateTime( 2031, 3, 4 ).getTime(), arguments.get( "end" ) );
		assertEquals( "AbsenceApplication", started.get( started.size() - 1 ).getConfig().getName() );
		assertEquals( WorkingTimeType.HOLIDAY.getName(), arguments.get( "absenceType" ) );
		// A confirmed application closes the view.
		assertTrue( view.isClosed() );
	}

	/** An employee with no working time in the period is refused with the view's message, and nothing starts. */
	@Test
	void employeeWithoutWorkingTimeIsRefused() throws Exception {
		Application application = TestServer.application();
		int before = application.getComponentOfType( WorkflowStarting.class ).getStarted().size();
		View view = apply( application, employee( application, 0.0 ), "Holyday", new DateTime( 2031, 3, 3 ), new DateTime( 2031, 3, 4 ) );
		assertEquals( before, application.getComponentOfType( WorkflowStarting.class ).getStarted().size() );
		// The refusal is a plain message, so apply left it unanswered for this check.
		assertEquals( 2, view.getDialog().getType() );
		assertTrue( view.getDialog().getMessage().contains( "no longer working" ) );
	}

	/**
	 * Holidays on the year's last day (on that day the day before, so never today) and in March next year without
	 * entitlement: this year leaves -1 (its day once), the next year -2.
	 */
	@Test
	void remainingHolidaysCountEachDayOnce() throws Exception {
		Application application = TestServer.application();
		Document employee = employee( application, 100.0 );
		// dateOnly lets the comparison with 31 December hold at any time of day.
		DateTime today = new DateTime().dateOnly(), last = new DateTime( today.get( Calendar.YEAR ), 12, 31 );
		// On 31 December the holiday moves to the 30th, so it is never today.
		last.add( Calendar.DAY_OF_MONTH, last.equals( today ) ? -1 : 0 );
		for( DateTime day : new DateTime[] { last, nextMarch( 0 ) } ) {
			TestServer.stored( application, "WorkingTime", "Employee", employee, "Date", day, "Presence", WorkingTimeType.HOLIDAY.getName(),
				"Mode", 1, "Duration", 8.0 );
		}
		Document view = open( application, employee, v -> {} ).getDocument();
		// Without entitlement, -1 counts this year's day once; the -2 for next year takes in its
		// March day as well.
		assertEquals( -1.0, view.doubleValue( "RemainingHolidays" ), 1e-9 );
		assertEquals( -2.0, view.doubleValue( "RemainingHolidaysNextYear" ), 1e-9 );
	}

	/** Removing the holiday of 3.-5.3.2031 in the view deletes its two Holyday days and the day still applied for. */
	@Test
	void removingAnAbsenceDeletesItsOpenApplication() throws Exception {
		Application application = TestServer.application();
		Document employee = employee( application, 100.0 );
		// Two days taken and one still applied for; the removal must delete all three.
		String[] presences = { WorkingTimeType.HOLIDAY.getName(), WorkingTimeType.HOLIDAY.getName(), WorkingTimeType.APPLIED_FOR_HOLIDAY.getName() };
		for( int day = 0; day < 3; day++ ) {
			TestServer.stored( application, "WorkingTime", "Employee", employee, "Date", new DateTime( 2031, 3, 3 + day ), "Presence", presences[day],
				"Mode", 1, "Duration", 8.0 );
		}
		open( application, employee, view -> {
			TestServer.setValues( view.getDocument(), "RemoveFrom", new DateTime( 2031, 3, 3 ), "RemoveTo", new DateTime( 2031, 3, 5 ) );
			view.fireAction( "removeAbsence" );
			// Confirms the removal.
			view.answer( "Yes" );
		} );
		assertEquals( 0, TestServer.linking( application, "WorkingTime", "Employee", employee ).getDocumentCount() );
	}

	/**
	 * Holyday in a week of March next year applied for: the first step records five days applied for, which the view counts and which
	 * keep the application pending; the manager's approval makes them Holyday.
	 */
	@Test
	void holidayAppliedForIsRecordedAndApproved() throws Exception {
		Application application = TestServer.application();
		Document employee = employee( application, 100.0 );
		AbsenceApplication workflow = application.getComponentOfType( AbsenceApplication.class );
		// Monday to Friday gives five working days applied for.
		ContextData context = applied( application, employee, "Holyday", nextMarch( 0 ), nextMarch( 4 ) );
		assertEquals( Collections.nCopies( 5, "AppliedForHoliday" ), presences( application, employee ) );
		assertEquals( 5.0, open( application, employee, view -> {} ).getDocument().doubleValue( "AppliedForHolidaysNextYear" ), 1e-9 );
		// Days still applied for keep the workflow pending until the manager approves.
		assertTrue( workflow.hasStarted( application, context.getTransientVars() ) );
		asManager( application, () -> {
			workflow.approvalActions( context );
			return null;
		} );
		assertEquals( Collections.nCopies( 5, "Holyday" ), presences( application, employee ) );
		assertFalse( workflow.hasStarted( application, context.getTransientVars() ) );
	}

	/** An application of 3.-5.3.2031 the manager refuses leaves its days denied. */
	@Test
	void refusedApplicationLeavesDeniedDays() throws Exception {
		Application application = TestServer.application();
		Document employee = employee( application, 100.0 );
		// 3 March 2031 is a Monday, so all three days are working days.
		ContextData context = applied( application, employee, "Holyday", new DateTime( 2031, 3, 3 ), new DateTime( 2031, 3, 5 ) );
		asManager( application, () -> {
			application.getComponentOfType( AbsenceApplication.class ).rejectionActions( context );
			return null;
		} );
		assertEquals( Collections.nCopies( 3, "DeniedHoliday" ), presences( application, employee ) );
	}

	/** While 3.-4.3.2031 is applied for, an application of 4.-5.3.2031 is refused and starts nothing. */
	@Test
	void applicationOverAPendingOneIsRefused() throws Exception {
		Application application = TestServer.application();
		Document employee = employee( application, 100.0 );
		applied( application, employee, "Holyday", new DateTime( 2031, 3, 3 ), new DateTime( 2031, 3, 4 ) );
		// Counted after the first application has started its workflow.
		int started = application.getComponentOfType( WorkflowStarting.class ).getStarted().size();
		// 4 March overlaps the pending 3.-4.3.
		View view = apply( application, employee, "Holyday", new DateTime( 2031, 3, 4 ), new DateTime( 2031, 3, 5 ) );
		assertEquals( started, application.getComponentOfType( WorkflowStarting.class ).getStarted().size() );
		// The message is passed as the failure text.
		assertTrue( view.getDialog().getMessage().contains( "Another workflow has already been started" ), view.getDialog().getMessage() );
	}

	/** A half vacation of 4.3.2031 applied for is recorded as a half day applied for. */
	@Test
	void halfVacationIsRecordedAsHalfDay() throws Exception {
		Application application = TestServer.application();
		Document employee = employee( application, 100.0 );
		// From and to the same day gives a single half day.
		applied( application, employee, "HalfVacation", new DateTime( 2031, 3, 4 ), new DateTime( 2031, 3, 4 ) );
		assertEquals( List.of( "AppliedForHoliday half" ), presences( application, employee ) );
	}

	/** The removal workflow started from the view removes Holyday 3.3.2031 on the manager's approval. */
	@Test
	void removalApprovedRemovesTheHoliday() throws Exception {
		Application application = TestServer.application();
		Document employee = employee( application, 100.0 );
		TestServer.stored( application, "WorkingTime", "Employee", employee, "Date", new DateTime( 2031, 3, 3 ), "Presence", "Holyday", "Mode", 1,
			"Duration", 8.0 );
		open( application, employee, view -> {
			TestServer.setValues( view.getDocument(), "RemoveFrom", new DateTime( 2031, 3, 3 ), "RemoveTo", new DateTime( 2031, 3, 3 ) );
			// Fires the confirmed action directly, so no dialog is answered.
			view.fireAction( "removalAbsenceWorkflowYes" );
		} );
		AbsenceRemovalApplication workflow = application.getComponentOfType( AbsenceRemovalApplication.class );
		ContextData context = new ContextData( application, lastStart( application ) );
		// The first step leaves the holiday in place until the manager approves.
		workflow.initActions( context, 1 );
		assertEquals( List.of( "Holyday" ), presences( application, employee ) );
		asManager( application, () -> {
			workflow.approvalActions( context );
			return null;
		} );
		assertEquals( List.of(), presences( application, employee ) );
	}
}
