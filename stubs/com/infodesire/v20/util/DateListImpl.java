// Stand-in for the host framework (com.infodesire), which can't be had: values kept by date, in
// date order, over a range of dates.
package com.infodesire.v20.util;

import java.util.Date;
import java.util.TreeMap;

public class DateListImpl<T> extends TreeMap<Date, T> implements DateList<T> {

	private Date start;
	private Date end;

	/** An open range. */
	public DateListImpl() {
		this( null, null );
	}

	public DateListImpl( Date start, Date end ) {
		this.start = start;
		this.end = end;
	}

	@Override
	public void addAll( DateList<T> other ) {
		putAll( other );
		start = start == null || other.getStart() == null ? null : DateUtils.getMin( start, other.getStart() );
		end = end == null || other.getEnd() == null ? null : DateUtils.getMax( end, other.getEnd() );
	}

	@Override
	public Date getEnd() {
		return end;
	}

	@Override
	public Date getStart() {
		return start;
	}

	@Override
	public boolean includes( Date day ) {
		return ( start == null || !day.before( start ) ) && ( end == null || !day.after( end ) );
	}
}
