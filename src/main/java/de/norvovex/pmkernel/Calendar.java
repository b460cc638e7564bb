package de.norvovex.pmkernel;

import com.infodesire.v20.document.Document;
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
		return holiday.getMode() == 2 ? DayMode.HALF_HOLIDAY : DayMode.HOLIDAY;
	}

	public Document getDocument() {
		return document;
	}

	/**
	 * The days a year the special vacation may take: the number in the calendar's field named
	 * after the absence type; null when the calendar sets none (no limit).
	 */
	public Double getVacationLimit( WorkingTimeType absenceType ) {
		String field = absenceType.getName();
		return !document.has( field ) || document.getValue( field ).isNull() ? null : document.doubleValue( field );
	}

	/** The hours of a full working day. */
	public double getWorkingHoursDay() {
		return document.doubleValue( "WorkingHoursDay" );
	}
}
