// Stand-in for the host framework (com.infodesire), which can't be had: a time of day.
package com.infodesire.v20.util.time;

public class Time {

	private final long milliSinceMidnight;

	public Time( int hour, int minute, int second, int millisecond ) {
		this.milliSinceMidnight = ( ( hour * 60L + minute ) * 60 + second ) * 1000 + millisecond;
	}

	public long getMilliSinceMidnight() {
		return milliSinceMidnight;
	}
}
