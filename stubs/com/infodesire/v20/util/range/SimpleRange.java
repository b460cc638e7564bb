// Stand-in for the host framework (com.infodesire), which can't be had: a range from start to end; a
// null end is open.
package com.infodesire.v20.util.range;

import java.util.Objects;

public class SimpleRange<T extends Comparable<T>> implements Range<T> {

	private final T start;
	private final boolean startIncluded;
	private final T end;
	private final boolean endIncluded;

	public SimpleRange( T start, boolean startIncluded, T end, boolean endIncluded ) {
		this.start = start;
		this.startIncluded = startIncluded;
		this.end = end;
		this.endIncluded = endIncluded;
	}

	@Override
	public boolean contains( T value ) {
		if( value == null ) {
			return false;
		}
		int fromStart = start == null ? 1 : value.compareTo( start );
		int toEnd = end == null ? -1 : value.compareTo( end );
		return ( fromStart > 0 || fromStart == 0 && startIncluded ) && ( toEnd < 0 || toEnd == 0 && endIncluded );
	}

	@Override
	public boolean equals( Object other ) {
		if( !( other instanceof SimpleRange ) ) {
			return false;
		}
		SimpleRange<?> that = (SimpleRange<?>) other;
		return Objects.equals( start, that.start ) && Objects.equals( end, that.end ) && startIncluded == that.startIncluded
			&& endIncluded == that.endIncluded;
	}

	@Override
	public T getHighValue() {
		return end;
	}

	@Override
	public T getLowValue() {
		return start;
	}

	@Override
	public int hashCode() {
		return Objects.hash( start, end, startIncluded, endIncluded );
	}
}
