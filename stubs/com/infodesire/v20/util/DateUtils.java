// Stand-in for the host framework (com.infodesire), which can't be had: helpers on dates.
package com.infodesire.v20.util;

import com.infodesire.v20.common.constants.TimeInterval;

import java.util.Date;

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
}
