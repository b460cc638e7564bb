package de.norvovex.projectPlanning.util;

import com.infodesire.v20.util.time.PersonDayTime;

import java.util.Calendar;
import java.util.Date;

/**
 * Helpers of the project planning.
 */
public class ProjectPlanningUtils {

	private ProjectPlanningUtils() {
	}

	/** An end at the start of a day (share 0) moved to the end of the day before (share 1). */
	public static PersonDayTime normalizeEnd( PersonDayTime end ) {
		// For example, day 5 at share 0 becomes day 4 at share 1. A null end, or any other share,
		// is answered unchanged.
		return end != null && end.getTime() <= 0 ? new PersonDayTime( day( end, -1 ), 1 ) : end;
	}

	/** A start at the end of a day (share 1) moved to the start of the next day (share 0). */
	public static PersonDayTime normalizeStart( PersonDayTime start ) {
		return start != null && start.getTime() >= 1 ? new PersonDayTime( day( start, 1 ), 0 ) : start;
	}

	private static Date day( PersonDayTime time, int days ) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime( time.getDate().getTime() );
		// Calendar.add rolls over month and year ends, so 31 January plus one day gives 1
		// February.
		calendar.add( Calendar.DAY_OF_MONTH, days );
		return calendar.getTime();
	}
}
