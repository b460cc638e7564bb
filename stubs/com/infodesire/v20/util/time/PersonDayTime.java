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

	public PersonDayTime( com.infodesire.v20.util.DateTime date, double time ) {
		this( date.getTime(), time );
	}

	/** The same point in time. */
	public PersonDayTime( PersonDayTime other ) {
		this.date = other.date;
		this.time = other.time;
	}

	/** Whether this point comes after the other. */
	public boolean after( PersonDayTime other ) {
		return compareTo( other ) > 0;
	}

	/** Whether this point comes before the other. */
	public boolean before( PersonDayTime other ) {
		return compareTo( other ) < 0;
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

	/** The start of the day. */
	public Date getDay() {
		return date.getTime();
	}

	/** The later of the two; a null one is passed over. */
	public static PersonDayTime getMax( PersonDayTime a, PersonDayTime b ) {
		return com.infodesire.v20.util.ComparableUtils.getMax( a, b );
	}

	/** The earlier of the two; a null one is passed over. */
	public static PersonDayTime getMin( PersonDayTime a, PersonDayTime b ) {
		return com.infodesire.v20.util.ComparableUtils.getMin( a, b );
	}

	/** The share of the day's working time passed. */
	public double getPersonTime() {
		return time;
	}

	public double getTime() {
		return time;
	}

	@Override
	public int hashCode() {
		return date.hashCode() * 31 + Double.hashCode( time );
	}
}
