package de.norvovex.pmkernel;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.util.DateList;
import com.infodesire.v20.util.DateListImpl;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DateUtils;
import com.infodesire.v20.util.time.PureDate;

import de.norvovex.projectile.Projectile;

import java.util.Date;

/**
 * The working calendar of a branch, kept in a Calendar document.
 */
public class Calendar {

	private final Document document;

	public Calendar( Document document ) {
		this.document = document;
	}

	/**
	 * How the day counts: a holiday of the calendar's branch (Filiale) a whole holiday, or half
	 * of one with Mode 2; else a working day.
	 */
	public DayMode getDayMode( Projectile projectile, Date day ) {
		de.norvovex.calendar.Holiday holiday = projectile.getHoliday( document.stringValue( "Filiale" ), new PureDate( day ) );
		if( holiday == null ) {
			return DayMode.WORKING_DAY;
		}
		// Mode 2 alone marks a half holiday; any other mode counts as a whole holiday.
		return holiday.getMode() == 2 ? DayMode.HALF_HOLIDAY : DayMode.HOLIDAY;
	}

	/**
	 * Per day from start to end, the hours worked by the calendar: a full working day from Monday
	 * to Friday, none on Saturday and Sunday, less the branch's holidays (half on a half holiday).
	 */
	public DateList<Double> findPlannedWorkingTimes( Projectile projectile, Date start, Date end ) {
		DateList<Double> result = new DateListImpl<Double>( start, end );
		for( Date date : DateUtils.dates( start, end ) ) {
			int dayOfWeek = new DateTime( date ).get( java.util.Calendar.DAY_OF_WEEK );
			boolean weekend = dayOfWeek == java.util.Calendar.SATURDAY || dayOfWeek == java.util.Calendar.SUNDAY;
			// With WorkingHoursDay 8, a weekday gives 8, a half holiday 4 and a holiday 0.
			// Saturday and Sunday give 0 whether or not they are holidays.
			result.put( date, weekend ? 0 : getWorkingHoursDay() * getWorkingShare( projectile, date ) );
		}
		return result;
	}

	public Document getDocument() {
		return document;
	}

	/** The percentage by which a job's estimated time may exceed the working time (MaxTimeExceeding). */
	public double getMaxTimeExceeding() {
		return document.doubleValue( "MaxTimeExceeding" );
	}

	/**
	 * The days a year the special vacation may take: the number in the calendar's field named
	 * after the absence type; null when the calendar sets none (no limit).
	 */
	public Double getVacationLimit( WorkingTimeType absenceType ) {
		String field = absenceType.getName();
		// A value of 0 allows no days, unlike an unset field, which sets no limit.
		return !document.has( field ) || document.getValue( field ).isNull() ? null : document.doubleValue( field );
	}

	/** The share of the day worked: 1 on a working day, 0.5 on a half holiday, 0 on a holiday. */
	public double getWorkingShare( Projectile projectile, Date day ) {
		// A day with no holiday of the branch counts fully.
		switch( getDayMode( projectile, day ) ) {
			case HOLIDAY:
				return 0;
			case HALF_HOLIDAY:
				return 0.5;
			default:
				return 1;
		}
	}

	/** The hours of a full working day. */
	public double getWorkingHoursDay() {
		return document.doubleValue( "WorkingHoursDay" );
	}
}
