// Stand-in for the host framework (com.infodesire), which can't be had: a point in a person's
// working time, a day and the share of that day's working time passed (0 at its start, 1 at its end).
package com.infodesire.v20.util.time;

import java.util.Date;

public class PersonDayTime implements Comparable<PersonDayTime> {

	private final PureDate date;
	private final double time;

	public PersonDayTime( Date date, double time ) {
		this.date = new PureDate( date );
		this.time = time;
	}

	/** Earlier days first, on one day the smaller share. */
	@Override
	public int compareTo( PersonDayTime other ) {
		int days = date.compareTo( other.date );
		return days != 0 ? days : Double.compare( time, other.time );
	}

	@Override
	public boolean equals( Object other ) {
		return other instanceof PersonDayTime && compareTo( (PersonDayTime) other ) == 0;
	}

	public PureDate getDate() {
		return date;
	}

	public double getTime() {
		return time;
	}

	@Override
	public int hashCode() {
		return date.hashCode() * 31 + Double.hashCode( time );
	}
}
