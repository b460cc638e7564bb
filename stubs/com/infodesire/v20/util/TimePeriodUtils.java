// Stand-in for the host framework (com.infodesire), which can't be had: helpers for periods of time.
package com.infodesire.v20.util;

public final class TimePeriodUtils {

	private TimePeriodUtils() {
	}

	/** The periods that last longer than no time. */
	public static TimePeriods noNullLengthPeriods( TimePeriods periods ) {
		TimePeriods result = new TimePeriods();
		for( TimePeriod period : periods ) {
			if( period.getStart().before( period.getEnd() ) ) {
				result.add( period );
			}
		}
		return result;
	}
}
