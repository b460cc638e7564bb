// Stand-in for the host framework (com.infodesire), which can't be had: values kept by date, in
// date order, over a range of dates.
package com.infodesire.v20.util;

import java.util.Date;
import java.util.SortedMap;

public interface DateList<T> extends SortedMap<Date, T> {

	/** Adds the values of the other list and widens the range to take in its range too. */
	void addAll( DateList<T> other );

	/** The last day of the range; null when open. */
	Date getEnd();

	/** The first day of the range; null when open. */
	Date getStart();

	/** Whether the date lies in the range, both ends included. */
	boolean includes( Date date );
}
