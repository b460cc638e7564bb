// Stand-in for the host framework (com.infodesire), which can't be had: one end of a range: its value
// and whether the value belongs to the range; an end that is not bounded is open.
package com.infodesire.v20.util.range;

public class SimpleRangeEnd<T extends Comparable<T>> {

	private final T value;
	private final boolean included;
	private final boolean bounded;

	public SimpleRangeEnd( T value, boolean included, boolean bounded ) {
		this.value = value;
		this.included = included;
		this.bounded = bounded;
	}

	/** The value; null for an end that is not bounded. */
	public T getValue() {
		return bounded ? value : null;
	}
}
