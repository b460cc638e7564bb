// Stand-in for the host framework (com.infodesire), which can't be had: values kept by date, in
// date order, over a range of dates.
package com.infodesire.v20.util;

import java.util.Date;
import java.util.SortedMap;

public interface DateList<T> extends SortedMap<Date, T> {

	/** Adds the other's values and widens the range to hold the other's too. */
	void addAll( DateList<T> other );

	/** The last day of the range; null when open. */
	Date getEnd();

	/** The first day of the range; null when open. */
	Date getStart();

	/** Whether the range holds the day; an open side holds all. */
	boolean includes( Date day );
}
