// Stand-in for the host framework (com.infodesire), which can't be had: one end of a range, a value
// included or not; an unbounded end stands for no limit.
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

	/** The value of the end; null when unbounded. */
	public T getValue() {
		return bounded ? value : null;
	}

	public boolean isIncluded() {
		return included;
	}
}
