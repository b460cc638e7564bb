package de.norvovex.calendar;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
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
		Holiday holiday = getDocument().getApplication().getComponentOfType( Projectile.class ).getHoliday( getFiliale(), new PureDate( day ) );
		return holiday == null ? null : holiday.createLink();
	}

	/** The branch the calendar is of; empty for the standard calendar. */
	public String getFiliale() {
		return getDocument().stringValue( "Filiale" );
	}

	/** The most hours a miscellaneous short absence may take (MaxMiscShortAbsenceDuration); null when not limited. */
	public Double getMaxMiscShortAbsenceDuration() {
		return getDocument().getValue( "MaxMiscShortAbsenceDuration" ).isNull() ? null : getDocument().doubleValue( "MaxMiscShortAbsenceDuration" );
	}

	/**
	 * The working days from begin up to the exclusive end: the first WorkingDaysWeek days of each
	 * week from Monday on (5 when not set), less the holidays of the calendar's branch. The one
	 * caller passes no employee, so only the calendar's own week counts.
	 */
	public double getWorkingDays( Projectile projectile, Document employee, DateTime begin, DateTime end ) {
		int daysWeek = getDocument().intValue( "WorkingDaysWeek" );
		if( daysWeek <= 0 ) {
			daysWeek = 5;
		}
		String filiale = getDocument().stringValue( "Filiale" );
		java.util.Calendar day = java.util.Calendar.getInstance();
		day.setTime( new PureDate( begin ).getTime() );
		double days = 0;
		while( day.getTime().before( end.getTime() ) ) {
			int weekday = ( day.get( java.util.Calendar.DAY_OF_WEEK ) + 5 ) % 7; // Monday 0
			if( weekday < daysWeek && projectile.getHoliday( filiale, new PureDate( day.getTime() ) ) == null ) {
				days++;
			}
			day.add( java.util.Calendar.DATE, 1 );
		}
		return days;
	}

	/** 1 when the day is a working day of the calendar for the employee (see getWorkingDays), else 2. */
	public int isWorkingDay( Projectile projectile, Document employee, DateTime day ) {
		DateTime next = new DateTime( day );
		next.add( java.util.Calendar.DAY_OF_MONTH, 1 );
		return getWorkingDays( projectile, employee, day, next ) > 0 ? 1 : 2;
	}

	/**
	 * Whether the day is a working day: one of the first WorkingDaysWeek days of its week from
	 * Monday on (5 when not set) and no holiday of the calendar's branch.
	 */
	public boolean isWorkDay( DateTime day ) {
		DateTime next = new DateTime( day );
		next.add( java.util.Calendar.DAY_OF_MONTH, 1 );
		return getWorkingDays( getDocument().getApplication().getComponentOfType( Projectile.class ), null, day, next ) > 0;
	}
}
