// Stand-in for the host framework (com.infodesire), which can't be had: values kept by date, in
// date order, over a range of dates.
package com.infodesire.v20.util;

import java.util.Date;
import java.util.SortedMap;

public interface DateList<T> extends SortedMap<Date, T> {

	/** The last day of the range; null when open. */
	Date getEnd();

	/** The first day of the range; null when open. */
	Date getStart();
}
