package de.norvovex.project;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.link.Links;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DateTimeBase;
import com.infodesire.v20.util.range.SimpleRange;
import com.infodesire.v20.util.range.SimpleRanges;
import com.infodesire.v20.util.time.PersonDayTime;

import de.norvovex.calendar.Calendar;
import de.norvovex.projectile.Projectile;
import de.norvovex.util.InvalidDateException;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.Vector;

/**
 * Helpers for employee documents.
 */
public class Employee {

	/** Switches off keeping the employees' users of the rights store up to date; they are kept. */
	public static final boolean DISABLE_EMPLOYEE_RIGHTS = false;

	private final Document employee;

	public Employee( Document employee ) {
		this.employee = employee;
	}

	/**
	 * Books the employee's flexible time account up to the day: the changes since the last
	 * booking (see calculateFlexibleTime) are stored and added to FlexibleTime, and the day
	 * becomes DateEntryFlexibleTime.
	 */
	public void calculateAndSetTimes( DateTime date ) throws InvalidDateException, DatastoreException, ApplicationException {
		// FlexibleTime holds the balance up to DateEntryFlexibleTime, so only changes after it are
		// added; a second run for the same day adds nothing, since the booking day then equals the
		// day.
		double flexibleTime = employee.doubleValue( "FlexibleTime" );
		for( Document change : calculateFlexibleTime( date, false ) ) {
			flexibleTime += change.doubleValue( "Amount" );
		}
		employee.setValue( "FlexibleTime", new Value( flexibleTime ) );
		// The day becomes the new start of the next calculation.
		employee.setValue( "DateEntryFlexibleTime", new Value( date ) );
		employee.save( true );
	}

	/**
	 * The changes of the flexible time account ("EmployeeTimeAccountChange": Employee, BookingDate,
	 * EmployeeTimeAccountChangeType "Flexible Time", Amount, ExcessTime) from the last booking (DateEntryFlexibleTime, else the calculation begin)
	 * up to the day, stored unless onlyCalculate: the hours of the employee's working times (presences and
	 * absences) less the hours planned, one change a month. Throws InvalidDateException for a day
	 * before the calculation begin or none.
	 */
	public Vector<Document> calculateFlexibleTime( DateTime date, boolean onlyCalculate ) throws InvalidDateException, DatastoreException {
		// Without a booking, DateEntry is used, else the begin of the first contract.
		DateTime begin = employee.dateTimeValue( "DateEntryFlexibleTime" );
		if( begin == null ) {
			begin = getCalculationBegin( "", true );
		}
		// A day equal to the begin is allowed and gives no changes.
		if( begin == null || date.before( begin ) ) {
			throw new InvalidDateException( "No flexible time before " + begin + ": " + date );
		}
		Application application = employee.getApplication();
		Vector<Document> changes = new Vector<>();
		DateTime monthBegin = new DateTime( begin );
		// Steps a month at a time: begin 10 Mar and day 20 May give 10 Mar–1 Apr, 1 Apr–1 May and
		// 1 May–20 May; each end is the next begin and is itself left out.
		while( monthBegin.before( date ) ) {
			DateTime monthEnd = monthEnd( monthBegin, date );
			double worked = worked( monthBegin, monthEnd );
			Document change = application.createDocument( "EmployeeTimeAccountChange" );
			change.setValue( "Employee", new Value( employee.createDocumentLink() ) );
			change.setValue( "BookingDate", new Value( new DateTime( monthEnd ) ) );
			// Both the hours worked and the planned hours leave out the end day, so a boundary day
			// counts in one month only.
			change.setValue( "Amount", new Value( worked - getEstimatedWorkingTime( monthBegin, monthEnd, null, null ) ) );
			change.setValue( "EmployeeTimeAccountChangeType", new Value( "Flexible Time" ) );
			change.setValue( "ExcessTime", new Value( false ) );
			if( !onlyCalculate ) {
				change.save( true );
			}
			changes.add( change );
			monthBegin = monthEnd;
		}
		return changes;
	}

	/** As calculateFlexibleTime( date, onlyCalculate ), the changes marked as excess time (ExcessTime) as asked. */
	public Vector<Document> calculateFlexibleTime( DateTime date, boolean onlyCalculate, boolean excessTime ) throws InvalidDateException, DatastoreException {
		// Calculated without storing first, so each change is saved only once, with its ExcessTime
		// already set.
		Vector<Document> changes = calculateFlexibleTime( date, true );
		for( Document change : changes ) {
			change.setValue( "ExcessTime", new Value( excessTime ) );
			if( !onlyCalculate ) {
				change.save( true );
			}
		}
		return changes;
	}

	/**
	 * The changes of the vacation account ("EmployeeTimeAccountChange": Employee, BookingDate,
	 * EmployeeTimeAccountChangeType "Vacation", Amount in days) from the last booking (DateEntryHoliday, else the calculation
	 * begin) up to the day, one a month: the days of vacation due (see getYearlyVacation) less the
	 * days of vacation taken; stored unless onlyCalculate. Throws InvalidDateException for a day
	 * before the last booking or without one.
	 */
	public Vector<Document> calculateHoliday( DateTime date, boolean onlyCalculate ) throws InvalidDateException, DatastoreException {
		// Without a booking, DateEntry is used, else the begin of the first contract.
		DateTime begin = employee.dateTimeValue( "DateEntryHoliday" );
		if( begin == null ) {
			begin = getCalculationBegin( "", true );
		}
		if( begin == null || date.before( begin ) ) {
			throw new InvalidDateException( "No vacation account before " + begin + ": " + date );
		}
		Application application = employee.getApplication();
		de.norvovex.pmkernel.Employee entity = new de.norvovex.pmkernel.document.EmployeeDocument( employee );
		Vector<Document> changes = new Vector<>();
		for( DateTime monthBegin = new DateTime( begin ); monthBegin.before( date ); ) {
			DateTime monthEnd = monthEnd( monthBegin, date );
			// Taken days and days due count both ends, so the last day is the one before the next
			// month begin: 1 Mar–1 Apr gives 1–31 Mar.
			DateTime lastDay = new DateTime( monthEnd );
			lastDay.add( java.util.Calendar.DAY_OF_MONTH, -1 );
			double taken = entity.sumWorkingTimesInDays( application.getComponentOfType( Projectile.class ), monthBegin.getTime(),
				lastDay.getTime(), de.norvovex.pmkernel.WorkingTimeType.HOLIDAY.toString() );
			Document change = application.createDocument( "EmployeeTimeAccountChange" );
			change.setValue( "Employee", new Value( employee.createDocumentLink() ) );
			change.setValue( "BookingDate", new Value( new DateTime( monthEnd ) ) );
			change.setValue( "EmployeeTimeAccountChangeType", new Value( "Vacation" ) );
			// For example YearlyVacation 30 over 31 days gives 30 / 365 × 31 ≈ 2.55 days due, less
			// the days taken.
			change.setValue( "Amount", new Value( getYearlyVacation( monthBegin, lastDay, application ) - taken ) );
			if( !onlyCalculate ) {
				change.save( true );
			}
			changes.add( change );
			monthBegin = monthEnd;
		}
		return changes;
	}

	/**
	 * The changes of the overtime account (EmployeeTimeAccountChangeType "Overtime") from its last booking
	 * (DateEntryOvertime, else the calculation begin) up to the day, one a month: the hours worked
	 * (the working times' Duration) beyond the planned hours, day by day; stored unless
	 * onlyCalculate. Throws InvalidDateException for a day before the begin or without one.
	 */
	public Vector<Document> calculateOvertime( DateTime date, boolean onlyCalculate ) throws InvalidDateException, DatastoreException {
		// Negative days are dropped, so a short day does not lessen the overtime of a long one.
		return accountChanges( date, onlyCalculate, "Overtime", ( worked, planned ) -> Math.max( 0, worked - planned ) );
	}

	/**
	 * The changes of the special time account (EmployeeTimeAccountChangeType "SpecialTime") from its last booking
	 * (DateEntrySpecialTime, else the calculation begin) up to the day, one a month: the hours
	 * worked on days without planned hours (week ends, holidays); stored unless onlyCalculate.
	 * Throws InvalidDateException for a day before the begin or without one.
	 */
	public Vector<Document> calculateSpecialTime( DateTime date, boolean onlyCalculate ) throws InvalidDateException, DatastoreException {
		// Any planned hours make a day ordinary; on a day without any, all hours worked count.
		return accountChanges( date, onlyCalculate, "SpecialTime", ( worked, planned ) -> planned > 0 ? 0 : worked );
	}

	/**
	 * Whether the employee's contracts cover every day of the year up to the booking day (the day
	 * before it included); an employee without contracts is booked by its own figures and counts
	 * as covered.
	 */
	public boolean checkYearContracts( Application application, Document employee, DateTime bookingDate ) {
		Employee contracted = new Employee( employee );
		if( !contracted.useContracts() ) {
			return true;
		}
		java.util.List<Document> contracts = contracted.contracts();
		// From 1 January of the booking day's year; a single day without contract gives false.
		DateTime day = new DateTime( bookingDate ).dateOnly();
		day.set( java.util.Calendar.DAY_OF_YEAR, 1 );
		for( ; day.before( bookingDate ); day.add( java.util.Calendar.DAY_OF_MONTH, 1 ) ) {
			if( contractOn( contracts, day ) == null ) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A booking of the amount on the employee's account ("EmployeeTimeAccountChange": Employee,
	 * BookingDate, EmployeeTimeAccountChangeType, Amount, Description, Note, ExcessTime), not stored.
	 */
	public Document createTimeAccountChange( DateTime date, double amount, String account, String description, String note,
			boolean excessTime ) throws DatastoreException {
		Document change = employee.getApplication().createDocument( "EmployeeTimeAccountChange" );
		change.setValue( "Employee", new Value( employee.createDocumentLink() ) );
		change.setValue( "BookingDate", new Value( date ) );
		change.setValue( "EmployeeTimeAccountChangeType", new Value( account ) );
		change.setValue( "Amount", new Value( amount ) );
		change.setValue( "Description", new Value( description ) );
		change.setValue( "Note", new Value( note ) );
		change.setValue( "ExcessTime", new Value( excessTime ) );
		return change;
	}

	/**
	 * The day the employee's time accounts are calculated from: the account's entry date
	 * ("DateEntry" and the account's name) when set, else, with firstContract, the begin of the
	 * employee's first contract; null if none.
	 */
	public DateTime getCalculationBegin( String account, boolean firstContract ) {
		// The account name completes the field: "" reads "DateEntry", "Overtime" reads
		// "DateEntryOvertime".
		DateTime entry = employee.dateTimeValue( "DateEntry" + account );
		if( entry != null || !firstContract ) {
			return entry;
		}
		DateTime first = null;
		for( Document contract : contracts() ) {
			DateTime begin = contract.dateTimeValue( "ContractBegin" );
			// The earliest ContractBegin; contracts without one are ignored.
			if( begin != null && ( first == null || begin.before( first ) ) ) {
				first = begin;
			}
		}
		return first;
	}

	/**
	 * The hours of the employee's working times from begin to end (both days included): absences
	 * with withAbsences, presences (Present, PresentPlanned) with withPresences; applied for and
	 * denied ones never count.
	 */
	public double findWorkingTimes( DateTime begin, DateTime end, boolean withAbsences, boolean withPresences, Application application ) {
		Query query = Query.create( false, "WorkingTime" );
		query.add( Query.exp( "Employee", "=", new Value( employee.createDocumentLink() ) ) );
		// Both bounds are cut to the date, so the whole first and last day are included.
		query.add( Query.exp( "Date", ">=", new Value( begin.dateOnly() ) ) );
		query.add( Query.exp( "Date", "<=", new Value( end.dateOnly() ) ) );
		double hours = 0;
		for( Document workingTime : application.performQuery( query ) ) {
			String presence = workingTime.stringValue( "Presence" );
			// Only Present and PresentPlanned are presences; every other Presence, null included,
			// counts as an absence.
			boolean present = de.norvovex.pmkernel.WorkingTimeType.PRESENT.getName().equals( presence )
				|| de.norvovex.pmkernel.WorkingTimeType.PRESENT_PLANNED.getName().equals( presence );
			// Working times applied for or denied are left out whichever kind they are.
			boolean pending = presence != null && ( presence.startsWith( "AppliedFor" ) || presence.startsWith( "Denied" ) );
			if( !pending && ( present ? withPresences : withAbsences ) ) {
				hours += workingTime.doubleValue( "Duration" );
			}
		}
		return hours;
	}

	/** The calendar of the employee's branch, else the standard one; null when there is none. */
	public Calendar getCalendar() {
		return employee.getApplication().getComponentOfType( Projectile.class ).getCalendar( getFiliale() );
	}

	/** The employee's contract ("Contracts") valid on the day: begun by then and not ended before; null if none or no day. */
	public Document getContract( DateTime date ) {
		return contractOn( contracts(), date );
	}

	/**
	 * How much of the employee's planned working hours from begin to end (both days included) the
	 * planned time of the employee's jobs takes, in percent; the job given is left out. With
	 * applyEmployeeRestrictions a job's time is spread by the employee's working days.
	 */
	public double getCapacity( DateTime begin, DateTime end, boolean applyEmployeeRestrictions, Document job ) throws DatastoreException {
		// One day is added because getEstimatedWorkingTime leaves out its end day.
		DateTime after = new DateTime( end );
		after.add( java.util.Calendar.DAY_OF_MONTH, 1 );
		double working = getEstimatedWorkingTime( begin, after, null, null );
		// No planned hours in the period gives 0 instead of dividing by zero.
		if( working <= 0 ) {
			return 0;
		}
		Application application = employee.getApplication();
		de.norvovex.pmkernel.cache.ComputationCache cache = de.norvovex.pmkernel.cache.ComputationCache.getInstance( application );
		double planned = 0;
		for( de.norvovex.pmkernel.Job each : new de.norvovex.pmkernel.document.EmployeeDocument( employee ).getJobs() ) {
			// Compared by link, so only the given job is left out; without a job, none is.
			if( job == null || !job.createDocumentLink().equals( each.getDocument().createDocumentLink() ) ) {
				planned += each.getPlannedTime( application.getComponentOfType( Projectile.class ), new PersonDayTime( begin.getTime(), 0 ),
					new PersonDayTime( end.getTime(), 1 ), cache, applyEmployeeRestrictions );
			}
		}
		// For example 16 planned hours of 40 working hours give 40.
		return planned / working * 100;
	}

	/** The employee's contracts ("Contracts"). */
	public CollectionDocument getContracts() {
		CollectionDocument contracts = new CollectionDocument( employee.getApplication() );
		for( Document contract : contracts() ) {
			contracts.addDocument( contract );
		}
		return contracts;
	}

	/** Of the employee's contracts begun after the day, the one beginning first; null if none or no day. */
	public Document getContractAfter( DateTime date ) {
		Document first = null;
		if( date != null ) {
			for( Document contract : contracts() ) {
				DateTime begin = contract.dateTimeValue( "ContractBegin" );
				// Strictly after: a contract beginning on the day does not count. With equal
				// begins the first one found is kept.
				if( begin != null && begin.after( date ) && ( first == null || begin.before( first.dateTimeValue( "ContractBegin" ) ) ) ) {
					first = contract;
				}
			}
		}
		return first;
	}

	/** Of the employee's contracts ended before the day, the one ending last; null if none or no day. */
	public Document getContractBefore( DateTime date ) {
		Document last = null;
		if( date != null ) {
			for( Document contract : contracts() ) {
				DateTime end = contract.dateTimeValue( "ContractEnd" );
				// Strictly before: a contract ending on the day does not count. With equal ends
				// the first one found is kept.
				if( end != null && end.before( date ) && ( last == null || end.after( last.dateTimeValue( "ContractEnd" ) ) ) ) {
					last = contract;
				}
			}
		}
		return last;
	}

	public Document getDocument() {
		return employee;
	}

	/**
	 * As getCapacity, but by the estimated time of the employee's jobs (EstimatedTime), each
	 * counted by the share of its planning days (BeginDatePlanning to EndDatePlanning) that falls
	 * from begin to end; the job given is left out, a job without planning days counts whole.
	 */
	public double getEstimatedCapacity( DateTime begin, DateTime end, Document job ) throws DatastoreException {
		DateTime after = new DateTime( end );
		after.add( java.util.Calendar.DAY_OF_MONTH, 1 );
		double working = getEstimatedWorkingTime( begin, after, null, null );
		if( working <= 0 ) {
			return 0;
		}
		Query query = Query.create( false, "Job" );
		query.add( Query.exp( "Employee", "=", new Value( employee.createDocumentLink() ) ) );
		double estimated = 0;
		for( Document each : employee.getApplication().performQuery( query ) ) {
			if( job != null && job.createDocumentLink().equals( each.createDocumentLink() ) ) {
				continue;
			}
			DateTime from = each.dateTimeValue( "BeginDatePlanning" );
			DateTime to = each.dateTimeValue( "EndDatePlanning" );
			double share = 1;
			if( from != null && to != null ) {
				// Planning days count both ends: 1 Mar to 10 Mar is 10 days; with a period of 6–31
				// Mar the overlap is 5 days and the share 0.5.
				long days = ( to.getTime().getTime() - from.getTime().getTime() ) / 86400000L + 1;
				long overlap = ( Math.min( to.getTime().getTime(), end.getTime().getTime() ) - Math.max( from.getTime().getTime(), begin.getTime().getTime() ) ) / 86400000L + 1;
				// A share is never below 0 for a job outside the period, and dividing by at least
				// 1 keeps a planning end before its begin from dividing by zero.
				share = Math.max( 0, Math.min( days, overlap ) ) / (double) Math.max( 1, days );
			}
			estimated += each.doubleValue( "EstimatedTime" ) * share;
		}
		return estimated / working * 100;
	}

	/**
	 * The balance of the employee's flexible time account at the (start of the) day: FlexibleTime
	 * as of its last booking (DateEntryFlexibleTime), the changes worked since (see
	 * calculateFlexibleTime) and the amounts transferred from or to it from the booking day on
	 * (see transferTimes).
	 */
	public static double getFlexTime( Employee employee, DateTime date ) throws DatastoreException {
		Document document = employee.employee;
		double flexTime = document.doubleValue( "FlexibleTime" );
		try {
			// Calculated only, never stored, so asking for the balance books nothing.
			for( Document change : employee.calculateFlexibleTime( date, true ) ) {
				flexTime += change.doubleValue( "Amount" );
			}
		} catch( InvalidDateException ex ) {
			// nothing worked since the last booking
		}
		Query query = Query.create( false, "EmployeeTimeAccountChange" );
		query.add( Query.exp( "Employee", "=", new Value( document.createDocumentLink() ) ) );
		query.add( Query.exp( "EmployeeTimeAccountChangeType", "=", new Value( "Flexible Time" ) ) );
		query.add( Query.exp( "Transfer", "=", new Value( true ) ) );
		DateTime booked = document.dateTimeValue( "DateEntryFlexibleTime" );
		for( Document transfer : document.getApplication().performQuery( query ) ) {
			DateTime day = transfer.dateTimeValue( "BookingDate" );
			// Transfers count from the booking day on and before the day; without a booking, all
			// before the day count.
			if( day.before( date ) && ( booked == null || !day.before( booked ) ) ) {
				flexTime += transfer.doubleValue( "Amount" );
			}
		}
		return flexTime;
	}

	/** The hours the employee is planned to work on the day, by contract or the calendar's working day. */
	public double getEstimatedWorkingTime( DateTime date ) throws DatastoreException {
		Application application = employee.getApplication();
		return new de.norvovex.pmkernel.document.EmployeeDocument( employee ).findPlannedWorkingTime(
			application.getComponentOfType( Projectile.class ), date.getTime(),
			de.norvovex.pmkernel.cache.ComputationCache.getInstance( application ),
			de.norvovex.pmkernel.Employee.FindContract.ONLY_SUITABLE, null );
	}

	/** The hours the employee is planned to work on the day; the caches are not needed by the planned times. */
	public double getEstimatedWorkingTime( DateTime date, EmployeeContractCache contractsCache, SortedMap projectsCache ) throws DatastoreException {
		// The caches are ignored, so either overload gives the same hours.
		return getEstimatedWorkingTime( date );
	}

	/** The hours the employee is planned to work on the days from begin up to (not including) end. */
	public double getEstimatedWorkingTime( DateTime begin, DateTime end, EmployeeContractCache contractsCache, SortedMap projectsCache ) throws DatastoreException {
		double hours = 0;
		// The end day is left out: begin 1 Mar and end 3 Mar give the hours of 1 and 2 March.
		for( DateTime day = new DateTime( begin ); day.before( end ); day.add( java.util.Calendar.DAY_OF_MONTH, 1 ) ) {
			hours += getEstimatedWorkingTime( day );
		}
		return hours;
	}

	/**
	 * The days from begin to end (each included as asked) that no contract of the employee covers,
	 * consecutive ones joined into one range from its first to its last day.
	 */
	public SimpleRanges<DateTimeBase> getInactiveTimeInPeriod( DateTime begin, boolean includeBegin, DateTime end, boolean includeEnd ) {
		SimpleRanges<DateTimeBase> gaps = new SimpleRanges<DateTimeBase>();
		java.util.List<Document> contracts = contracts();
		DateTime gapStart = null;
		DateTime last = null;
		DateTime day = begin.dateOnly();
		// Without includeBegin the period starts the day after begin.
		if( !includeBegin ) {
			day.add( java.util.Calendar.DAY_OF_MONTH, 1 );
		}
		// A new DateTime each step, since gapStart and last keep references to earlier days;
		// adding to the same object would move them too.
		for( ; day.before( end ) || includeEnd && !day.after( end ); day = new DateTime( day ), day.add( java.util.Calendar.DAY_OF_MONTH, 1 ) ) {
			if( contractOn( contracts, day ) == null ) {
				gapStart = gapStart == null ? day : gapStart;
				last = day;
			} else if( gapStart != null ) {
				// A covered day closes the gap at the last uncovered day before it.
				gaps.add( new SimpleRange<DateTimeBase>( gapStart, true, last, true ) );
				gapStart = null;
			}
		}
		// A gap that runs to the end of the period is closed here.
		if( gapStart != null ) {
			gaps.add( new SimpleRange<DateTimeBase>( gapStart, true, last, true ) );
		}
		return gaps;
	}

	public String getFiliale() {
		return employee.stringValue( "Filiale" );
	}

	/**
	 * The most the employee may be planned, in percent: the MaxCapability of the contract valid on
	 * the day, else the employee's own, else 100.
	 */
	public double getMaxCapacity( DateTime date ) throws DatastoreException {
		Document contract = getContract( date );
		// The contract's value wins even when it is 0; the employee's own counts only when the
		// contract has none.
		if( contract != null && !contract.getValue( "MaxCapability" ).isNull() ) {
			return contract.doubleValue( "MaxCapability" );
		}
		return employee.getValue( "MaxCapability" ).isNull() ? 100 : employee.doubleValue( "MaxCapability" );
	}

	/** The employee's first name and name, as a list shows them. */
	public String getName() {
		String firstName = employee.stringValue( "FirstName" );
		// Without a first name only Name is shown, with no leading blank.
		return ( firstName == null || firstName.isEmpty() ? "" : firstName + " " ) + employee.stringValue( "Name" );
	}

	/**
	 * The employees (links) of the units the employee manages (UnitManagers), their members and
	 * managers, and so of their subunits, each once.
	 */
	public static ValueList getUnitSubordinates( Document employee, Application application ) {
		ValueList subordinates = new ValueList( application );
		if( employee != null ) {
			Query query = Query.create( false, "Unit" );
			query.add( Query.exp( "UnitManagers", "=", new Value( employee.createDocumentLink() ) ) );
			for( Document unit : application.performQuery( query ) ) {
				// Each managed unit gets a new seen set, so a unit below two of them is walked
				// twice; the contains check still keeps each employee once.
				addUnit( application, unit, subordinates, new java.util.HashSet<>() );
			}
		}
		return subordinates;
	}

	/** The time of day the employee starts work (WorkBegin); null if not set. */
	public DateTime getWorkBegin() {
		return employee.dateTimeValue( "WorkBegin" );
	}

	/**
	 * The days of vacation due from begin to end (both days included): for each day a 365th of
	 * the YearlyVacation of the contract valid that day, or of the employee's own without contracts.
	 */
	public double getYearlyVacation( DateTime begin, DateTime end, Application application ) throws DatastoreException {
		double days = 0;
		java.util.List<Document> contracts = useContracts() ? contracts() : null;
		for( DateTime day = new DateTime( begin ); !day.after( end ); day.add( java.util.Calendar.DAY_OF_MONTH, 1 ) ) {
			// Without contracts the employee's own figure counts; with contracts a day no contract
			// covers adds nothing.
			Document source = contracts != null ? contractOn( contracts, day ) : employee;
			// Every day adds a 365th, so a full leap year gives 366/365 of YearlyVacation.
			days += source == null ? 0 : source.doubleValue( "YearlyVacation" ) / 365;
		}
		return days;
	}


	/** Whether the account is kept in days (the vacation account), not in hours. */
	public static boolean isDayAccount( String account ) {
		return "Vacation".equals( account );
	}

	/** Whether the employee's contract valid on the day is under a union agreement (not NoUnionContract); false without one. */
	public boolean isUnionContract( DateTime date ) throws DatastoreException {
		Document contract = getContract( date );
		return contract != null && !contract.booleanValue( "NoUnionContract" );
	}

	private static void addUnit( Application application, Document unit, ValueList employees, java.util.Set<String> seen ) {
		// A unit already walked is skipped, so a cycle of subunits ends.
		if( !seen.add( unit.getId() ) ) {
			return;
		}
		for( String field : new String[] { "UnitMembers", "UnitManagers" } ) {
			for( Value member : unit.collectionValue( field ) ) {
				if( !employees.contains( member ) ) {
					employees.add( member );
				}
			}
		}
		for( Value sub : unit.collectionValue( "Subunits" ) ) {
			Document subunit = application.getDocument( sub.documentLinkValue() );
			if( subunit != null ) {
				addUnit( application, subunit, employees, seen );
			}
		}
	}

	/**
	 * One change a month of the account from its last booking (DateEntry and the account's name,
	 * else the calculation begin) up to the day: the amount of each day from its hours worked and
	 * planned, summed; stored unless onlyCalculate.
	 */
	private Vector<Document> accountChanges( DateTime date, boolean onlyCalculate, String account,
			java.util.function.DoubleBinaryOperator dayAmount ) throws InvalidDateException, DatastoreException {
		DateTime begin = getCalculationBegin( account, true );
		if( begin == null || date.before( begin ) ) {
			throw new InvalidDateException( "No " + account + " account before " + begin + ": " + date );
		}
		Application application = employee.getApplication();
		Vector<Document> changes = new Vector<>();
		DateTime monthBegin = new DateTime( begin );
		while( monthBegin.before( date ) ) {
			DateTime monthEnd = monthEnd( monthBegin, date );
			double amount = 0;
			// The amount is worked out day by day and then summed, so days do not offset each
			// other: with overtime, 2 hours over on Monday and 2 under on Tuesday still give 2.
			for( DateTime day = new DateTime( monthBegin ); day.before( monthEnd ); day.add( java.util.Calendar.DAY_OF_MONTH, 1 ) ) {
				DateTime next = new DateTime( day );
				next.add( java.util.Calendar.DAY_OF_MONTH, 1 );
				amount += dayAmount.applyAsDouble( worked( day, next ), getEstimatedWorkingTime( day, next, null, null ) );
			}
			// The account's name also serves as the description; the note stays empty.
			Document change = createTimeAccountChange( new DateTime( monthEnd ), amount, account, account, "", false );
			if( !onlyCalculate ) {
				change.save( true );
			}
			changes.add( change );
			monthBegin = monthEnd;
		}
		return changes;
	}

	/** The first of the month after the month begin, at most the day. */
	private static DateTime monthEnd( DateTime monthBegin, DateTime date ) {
		DateTime monthEnd = new DateTime( monthBegin );
		// Setting the 1st before adding the month always lands on the first of the next month: 10
		// Mar gives 1 Apr, and with a day of 20 Mar, 20 Mar.
		monthEnd.set( java.util.Calendar.DAY_OF_MONTH, 1 );
		monthEnd.add( java.util.Calendar.MONTH, 1 );
		return monthEnd.after( date ) ? new DateTime( date ) : monthEnd;
	}

	/** The hours of the employee's working times from the day on up to (without) the other. */
	private double worked( DateTime from, DateTime to ) throws DatastoreException {
		Query query = Query.create( false, "WorkingTime" );
		query.add( Query.exp( "Employee", "=", new Value( employee.createDocumentLink() ) ) );
		query.add( Query.exp( "Date", ">=", new Value( from ) ) );
		// The end is left out, so consecutive periods do not count their common day twice.
		query.add( Query.exp( "Date", "<", new Value( to ) ) );
		double worked = 0;
		for( Document workingTime : employee.getApplication().performQuery( query ) ) {
			String presence = workingTime.stringValue( "Presence" );
			// A working time without Presence counts.
			if( presence == null || !( presence.startsWith( "AppliedFor" ) || presence.startsWith( "Denied" ) ) ) {
				worked += workingTime.doubleValue( "Duration" );
			}
		}
		return worked;
	}

	/** Of the contracts, the one valid on the day: begun by then and not ended before; null if none or no day. */
	private static Document contractOn( java.util.List<Document> contracts, DateTime date ) {
		if( date != null ) {
			for( Document contract : contracts ) {
				DateTime begin = contract.dateTimeValue( "ContractBegin" );
				DateTime end = contract.dateTimeValue( "ContractEnd" );
				// Both ends are included and a missing date is open on that side; with overlapping
				// contracts the first in the list wins.
				if( ( begin == null || !begin.after( date ) ) && ( end == null || !end.before( date ) ) ) {
					return contract;
				}
			}
		}
		return null;
	}

	private java.util.List<Document> contracts() {
		java.util.List<Document> contracts = new java.util.ArrayList<>();
		ValueList links = employee.collectionValue( "Contracts" );
		for( int i = 0; i < links.size(); i++ ) {
			Document contract = null;
			try {
				// A contract deleted since is left out; other errors go to the caller.
				contract = employee.getApplication().getDocument( links.get( i ).documentLinkValue() );
			} catch( com.infodesire.v20.datastore.DataNotFoundException ex ) {
				// a contract deleted since is none of the employee's any more
			}
			if( contract != null ) {
				contracts.add( contract );
			}
		}
		return contracts;
	}

	/**
	 * Offers in the "Project" field of the view's document the projects of the jobs of its
	 * "Employee", each once, as the collection "Projects_" and the employee's id.
	 */
	public static void loadProjects( View view ) throws DatastoreException {
		Document document = view.getDocument();
		Application application = view.getApplication();
		ValueList projects = new ValueList( application );
		Query query = Query.create( false, "Job" );
		query.add( Query.exp( "Employee", "=", document.getValue( "Employee" ) ) );
		for( Document job : application.performQuery( query ) ) {
			Value project = job.getValue( "Project" );
			// Each project once, jobs without a project left out.
			if( !project.isNull() && !projects.contains( project ) ) {
				projects.add( project );
			}
		}
		// The document needs an Employee; the collection is named per employee.
		String name = "Projects_" + document.getValue( "Employee" ).documentLinkValue().getId();
		application.getCollectionManager().setCollection( name, projects );
		document.setProperty( "Project", "Collection", new Value( name ) );
	}

	/** Deletes the stored preferences ("UserPref" of its UserId) of the employee's users, so a new employee starts with none. */
	public static void removeUserPrefs( Document employee ) throws DatastoreException {
		Application application = employee.getApplication();
		for( Document user : users( employee ) ) {
			Query query = Query.create( false, "UserPref" );
			// Preferences are found by the user's Id.
			query.add( Query.exp( "UserId", "=", user.getValue( "Id" ) ) );
			for( Document pref : application.performQuery( query ) ) {
				pref.delete();
			}
		}
	}

	/**
	 * Stores the booking; with updateAccount its amount is added to the employee's field of the
	 * account (its name without blanks, such as "FlexibleTime"), which is stored too.
	 */
	public void saveTimeAccountChange( Document change, boolean updateAccount ) throws DatastoreException, ApplicationException {
		// The booking is stored before the account is updated.
		change.save( true );
		if( updateAccount ) {
			// Blanks are removed to name the field: "Flexible Time" becomes "FlexibleTime".
			String field = change.stringValue( "EmployeeTimeAccountChangeType" ).replace( " ", "" );
			employee.setValue( field, new Value( employee.doubleValue( field ) + change.doubleValue( "Amount" ) ) );
			employee.save( true );
		}
	}

	/**
	 * Moves the hours from one time account of the employee to another (none: paid out or
	 * dropped) on the day: an EmployeeTimeAccountChange (Transfer) taking them from the one and one
	 * adding them to the other, with the comment as their note.
	 */
	public static void transferTimes( String from, String to, double amount, String comment, DateTime date, Employee employee )
			throws DatastoreException {
		Application application = employee.employee.getApplication();
		// Index 0 is the account taken from: moving 5 hours gives -5 there and +5 on the other; a
		// null account gets no booking.
		String[] accounts = { from, to };
		for( int i = 0; i < accounts.length; i++ ) {
			String account = accounts[i];
			if( account != null ) {
				Document change = application.createDocument( "EmployeeTimeAccountChange" );
				change.setValue( "Employee", new Value( employee.employee.createDocumentLink() ) );
				change.setValue( "BookingDate", new Value( date ) );
				change.setValue( "EmployeeTimeAccountChangeType", new Value( account ) );
				change.setValue( "Amount", new Value( i == 0 ? -amount : amount ) );
				change.setValue( "Transfer", new Value( true ) );
				change.setValue( "Note", new Value( comment ) );
				change.save( true );
			}
		}
	}

	/** Gives the employee's users of the rights store the groups of its units: "Groups", the names of the units. */
	public static void updateGroups( Application application, ValueList units, Document employee ) throws Exception {
		ValueList groups = new ValueList( application );
		for( int i = 0; i < units.size(); i++ ) {
			// Each group is named by the unit's first key, in the order of the units.
			groups.add( new Value( Links.getFirstKey( application, units.get( i ).documentLinkValue() ) ) );
		}
		for( Document user : users( employee ) ) {
			// Every user of the employee gets the same groups, replacing those it had.
			user.setValue( "Groups", groups );
			user.save();
		}
	}

	/**
	 * Brings the employee's user of the rights store (a "User" document: Login, Name, Employee,
	 * DescriptiveName) up to date with the employee: login, short name and first and last name.
	 * A user is created only with force; without it an employee without a user is left so.
	 */
	public static void updateRightsUser( Document employee, boolean force ) throws DatastoreException {
		Application application = employee.getApplication();
		Query query = Query.create( false, "User" );
		query.add( Query.exp( "Employee", "=", new Value( employee.createDocumentLink() ) ) );
		CollectionDocument users = application.performQuery( query );
		Document user;
		// Only the first user found is updated; any others stay as they are.
		if( users.getDocumentCount() > 0 ) {
			user = users.getDocument( 0 );
		} else if( force ) {
			user = new Document( application, "User" );
			user.setValue( "Employee", new Value( employee.createDocumentLink() ) );
		} else {
			return;
		}
		user.setValue( "Login", employee.getValue( "Login" ) );
		// The user's Name is taken from the employee's "Employee" field.
		user.setValue( "Name", employee.getValue( "Employee" ) );
		// Trimmed so a missing part leaves no blank at either end.
		user.setValue( "DescriptiveName", new Value( ( employee.stringValue( "FirstName" ) + " " + employee.stringValue( "Name" ) ).trim() ) );
		user.save();
	}

	/** Whether the employee works under contracts (has any in "Contracts"); else the employee's own figures count. */
	public boolean useContracts() {
		ValueList links = employee.collectionValue( "Contracts" );
		// A missing or empty list means the employee's own figures count.
		return links != null && links.size() > 0;
	}

	/** The employee's users of the rights store ("User" of the Employee). */
	private static CollectionDocument users( Document employee ) {
		Query query = Query.create( false, "User" );
		query.add( Query.exp( "Employee", "=", new Value( employee.createDocumentLink() ) ) );
		return employee.getApplication().performQuery( query );
	}
}
