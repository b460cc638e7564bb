// Stand-in for the host framework (com.infodesire), which can't be had: helpers on dates.
package com.infodesire.v20.util;

import com.infodesire.v20.common.constants.TimeInterval;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class DateUtils {

	private static final long DAY = 24L * 60 * 60 * 1000;

	private DateUtils() {
	}

	/** The interval a period from start to end spans: a day, a week, a month, ... a year. */
	public static TimeInterval findInterval( Date start, Date end ) {
		long days = ( end.getTime() - start.getTime() ) / DAY + 1;
		return days <= 1 ? TimeInterval.DAILY : days <= 7 ? TimeInterval.WEEKLY : days <= 31 ? TimeInterval.MONTHLY
			: days <= 92 ? TimeInterval.QUARTERLY : days <= 184 ? TimeInterval.HALFYEARLY : TimeInterval.YEARLY;
	}

	/** The days from start to end: start, then a day later each, up to end. */
	public static Iterator<Date> iterator( Date start, Date end ) {
		List<Date> days = new ArrayList<>();
		Calendar day = Calendar.getInstance();
		day.setTime( start );
		while( !day.getTime().after( end ) ) {
			days.add( day.getTime() );
			day.add( Calendar.DATE, 1 );
		}
		return days.iterator();
	}
}
