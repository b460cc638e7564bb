// Stand-in for the host framework (com.infodesire), which can't be had: values kept by date, in
// date order, over a range of dates.
package com.infodesire.v20.util;

import java.util.Date;
import java.util.TreeMap;

public class DateListImpl<T> extends TreeMap<Date, T> implements DateList<T> {

	private final Date start;
	private final Date end;

	/** An open range. */
	public DateListImpl() {
		this( null, null );
	}

	public DateListImpl( Date start, Date end ) {
		this.start = start;
		this.end = end;
	}

	@Override
	public Date getEnd() {
		return end;
	}

	@Override
	public Date getStart() {
		return start;
	}
}
