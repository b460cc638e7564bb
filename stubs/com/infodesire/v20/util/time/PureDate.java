// Stand-in for the host framework (com.infodesire), which can't be had: a calendar day without a
// time of day.
package com.infodesire.v20.util.time;

import com.infodesire.v20.util.DateTime;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

public class PureDate implements Comparable<PureDate> {

	private final LocalDate day;

	public PureDate( Date date ) {
		this.day = date.toInstant().atZone( ZoneId.systemDefault() ).toLocalDate();
	}

	public PureDate( DateTime date ) {
		this( date.getTime() );
	}

	/** Whether this day comes later than the other. */
	public boolean after( PureDate other ) {
		return day.isAfter( other.day );
	}

	/** Whether this day comes earlier than the other. */
	public boolean before( PureDate other ) {
		return day.isBefore( other.day );
	}

	@Override
	public int compareTo( PureDate other ) {
		return day.compareTo( other.day );
	}

	@Override
	public boolean equals( Object other ) {
		return other instanceof PureDate && day.equals( ( (PureDate) other ).day );
	}

	/** The start of the day. */
	public Date getTime() {
		return Date.from( day.atStartOfDay( ZoneId.systemDefault() ).toInstant() );
	}

	@Override
	public int hashCode() {
		return day.hashCode();
	}

	@Override
	public String toString() {
		return day.toString();
	}
}
