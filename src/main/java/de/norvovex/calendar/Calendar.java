package de.norvovex.calendar;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.time.PureDate;

import de.norvovex.projectile.Projectile;

/**
 * The working calendar of a branch (Calendar document: Filiale, WorkingHoursDay, WorkingDaysWeek),
 * with the branch's holidays.
 */
public class Calendar extends de.norvovex.pmkernel.Calendar {

	public Calendar( Document document ) {
		super( document );
	}

	/** The holiday of the calendar's branch on the day; null when the day is none. */
	public DocumentLink findHoliday( DateTime day ) {
		// Asks the central component for the branch's holiday; the time of day is dropped.
		Holiday holiday = getDocument().getApplication().getComponentOfType( Projectile.class ).getHoliday( getFiliale(), new PureDate( day ) );
		return holiday == null ? null : holiday.createLink();
	}

	/** The branch the calendar is of; empty for the standard calendar. */
	public String getFiliale() {
		return getDocument().stringValue( "Filiale" );
	}

	/** The hours of flexible time a week the branch asks of its employees (FlexibleTimeRequirement); empty when none. */
	public Value getFlexibleTimeRequirement() {
		return getDocument().getValue( "FlexibleTimeRequirement" );
	}

	/** The most flexible working hours an employee of the branch may gather (MaxFlexibleWorkingHours); empty when not limited. */
	public Value getMaxFlexibleWorkingHours() {
		return getDocument().getValue( "MaxFlexibleWorkingHours" );
	}

	/** The most hours a miscellaneous short absence may take (MaxMiscShortAbsenceDuration); null when not limited. */
	public Double getMaxMiscShortAbsenceDuration() {
		// Checked for isNull first, so an unset field gives null and not a number.
		return getDocument().getValue( "MaxMiscShortAbsenceDuration" ).isNull() ? null : getDocument().doubleValue( "MaxMiscShortAbsenceDuration" );
	}

	/** The most special time (MaxSpecialTime) an employee of the branch may gather; empty when not limited. */
	public Value getMaxSpecialTime() {
		return getDocument().getValue( "MaxSpecialTime" );
	}

	/** The least flexible working hours (MinFlexibleWorkingHours), the most negative balance; empty when not limited. */
	public Value getMinFlexibleWorkingHours() {
		return getDocument().getValue( "MinFlexibleWorkingHours" );
	}

	/** The least special time (MinSpecialTime); empty when not limited. */
	public Value getMinSpecialTime() {
		return getDocument().getValue( "MinSpecialTime" );
	}

	/** The period the time accounts are settled by (Period, such as "Monthly"); empty when not set. */
	public Value getPeriod() {
		return getDocument().getValue( "Period" );
	}

	/**
	 * The working days from begin up to the exclusive end: the first WorkingDaysWeek days of each
	 * week from Monday on (5 when not set), less the holidays of the calendar's branch. The one
	 * caller passes no employee, so only the calendar's own week counts.
	 */
	public double getWorkingDays( Projectile projectile, Document employee, DateTime begin, DateTime end ) {
		// A missing or non-positive WorkingDaysWeek means 5; a value of 7 or more makes every day
		// of the week a working day.
		int daysWeek = getDocument().intValue( "WorkingDaysWeek" );
		if( daysWeek <= 0 ) {
			daysWeek = 5;
		}
		String filiale = getDocument().stringValue( "Filiale" );
		// Steps through the days in the default time zone.
		java.util.Calendar day = java.util.Calendar.getInstance();
		// PureDate drops the time of day, so begin's day counts whole.
		day.setTime( new PureDate( begin ).getTime() );
		double days = 0;
		// End is exclusive: end on begin's day gives 0 days, end on the next day checks just one
		// day.
		while( day.getTime().before( new PureDate( end ).getTime() ) ) {
			// DAY_OF_WEEK runs from Sunday 1 to Saturday 7; adding 5 modulo 7 gives Monday 0
			// through Sunday 6, so with 5 days Monday to Friday count.
			int weekday = ( day.get( java.util.Calendar.DAY_OF_WEEK ) + 5 ) % 7; // Monday 0
			if( weekday < daysWeek && projectile.getHoliday( filiale, new PureDate( day.getTime() ) ) == null ) {
				days++;
			}
			day.add( java.util.Calendar.DATE, 1 );
		}
		return days;
	}

	/** The working days of a week (WorkingDaysWeek); empty when not set. */
	public Value getWorkingDaysWeek() {
		return getDocument().getValue( "WorkingDaysWeek" );
	}

	/** The hours of a working week of the branch (WorkingHoursWeek). */
	public double getWorkingHoursWeek() {
		return getDocument().doubleValue( "WorkingHoursWeek" );
	}

	/** Whether the branch asks a flexible time of its employees (FlexibleTimeRequirement set). */
	public boolean hasFlexibleTimeRequirement() {
		return !getDocument().getValue( "FlexibleTimeRequirement" ).isNull();
	}

	/** 0 when the day is a working day of the calendar for the employee (see getWorkingDays), else 2, as Projectile.isWorkingDay answers. */
	public int isWorkingDay( Projectile projectile, Document employee, DateTime day ) {
		// A copy, so the caller's day is not moved.
		DateTime next = new DateTime( day );
		next.add( java.util.Calendar.DAY_OF_MONTH, 1 );
		// Answers only 0 or 2.
		return getWorkingDays( projectile, employee, day, next ) > 0 ? 0 : 2;
	}

	/**
	 * Whether the day is a working day: one of the first WorkingDaysWeek days of its week from
	 * Monday on (5 when not set) and no holiday of the calendar's branch.
	 */
	public boolean isWorkDay( DateTime day ) {
		DateTime next = new DateTime( day );
		next.add( java.util.Calendar.DAY_OF_MONTH, 1 );
		// No employee is passed, so only the calendar's own week and holidays count.
		return getWorkingDays( getDocument().getApplication().getComponentOfType( Projectile.class ), null, day, next ) > 0;
	}
}
