// Stand-in for the host framework (com.infodesire), which can't be had: a period of time from start
// to end.
package com.infodesire.v20.util;

public class TimePeriod {

	private final DateTime start;
	private final DateTime end;

	public TimePeriod( DateTime start, DateTime end ) {
		this.start = start;
		this.end = end;
	}

	public DateTime getEnd() {
		return end;
	}

	/** The hours from start to end. */
	public double getHours() {
		return ( end.getTime().getTime() - start.getTime().getTime() ) / 3600000.0;
	}

	public DateTime getStart() {
		return start;
	}

	/** Whether the time lies from start to end, both included; an open (null) side holds all. */
	public boolean isInside( DateTime time ) {
		return ( start == null || !time.before( start ) ) && ( end == null || !time.after( end ) );
	}
}
