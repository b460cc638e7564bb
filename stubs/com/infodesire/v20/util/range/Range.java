// Stand-in for the host framework (com.infodesire), which can't be had: a range of comparable values,
// each end open (null) or bounded, inclusive or not.
package com.infodesire.v20.util.range;

public interface Range<T extends Comparable<T>> {

	boolean contains( T value );

	/** The upper end; null when open. */
	T getHighValue();

	/** The lower end; null when open. */
	T getLowValue();
}
