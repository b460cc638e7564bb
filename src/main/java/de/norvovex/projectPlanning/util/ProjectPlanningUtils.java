package de.norvovex.projectPlanning.util;

import com.infodesire.v20.util.time.PersonDayTime;

import java.util.Calendar;
import java.util.Date;

/**
 * Time points of the project planning, a day and the part of it gone by (0 its start, 1 its end).
 */
public class ProjectPlanningUtils {

	/** A period ending at the start of a day ends with the day before. */
	public static PersonDayTime normalizeEnd( PersonDayTime end ) {
		return end.getTime() <= 0 ? new PersonDayTime( shift( end.getDate().getTime(), -1 ), 1 ) : end;
	}

	/** A period starting at the end of a day starts with the next day. */
	public static PersonDayTime normalizeStart( PersonDayTime start ) {
		return start.getTime() >= 1 ? new PersonDayTime( shift( start.getDate().getTime(), 1 ), 0 ) : start;
	}

	private static Date shift( Date day, int days ) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime( day );
		calendar.add( Calendar.DAY_OF_MONTH, days );
		return calendar.getTime();
	}
}
