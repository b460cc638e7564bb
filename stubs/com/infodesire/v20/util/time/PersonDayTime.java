// Stand-in for the host framework (com.infodesire), which can't be had: a point in a person's
// working time, a day and the share of that day's working time passed (0 at its start, 1 at its end).
package com.infodesire.v20.util.time;

import java.util.Date;

public class PersonDayTime {

	private final PureDate date;
	private final double time;

	public PersonDayTime( Date date, double time ) {
		this.date = new PureDate( date );
		this.time = time;
	}

	public PureDate getDate() {
		return date;
	}

	public double getTime() {
		return time;
	}
}
