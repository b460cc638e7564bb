// Stand-in for the host framework (com.infodesire), which can't be had: ranges kept in the order they
// were added.
package com.infodesire.v20.util.range;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class SimpleRanges<T extends Comparable<T>> implements Ranges<T> {

	private final List<Range<T>> ranges = new ArrayList<>();

	public void add( Range<T> range ) {
		ranges.add( range );
	}

	public void addAll( Ranges<T> others ) {
		others.forEach( ranges::add );
	}

	/** The highest upper end; null when there is none or one is open. */
	public T getHighValue() {
		T high = null;
		for( Range<T> range : ranges ) {
			if( range.getHighValue() == null ) {
				return null;
			}
			high = high == null || range.getHighValue().compareTo( high ) > 0 ? range.getHighValue() : high;
		}
		return high;
	}

	/** The lowest lower end; null when there is none or one is open. */
	public T getLowValue() {
		T low = null;
		for( Range<T> range : ranges ) {
			if( range.getLowValue() == null ) {
				return null;
			}
			low = low == null || range.getLowValue().compareTo( low ) < 0 ? range.getLowValue() : low;
		}
		return low;
	}

	/** The gaps from low to high that none of the ranges covers, in order. */
	public Ranges<T> invert( SimpleRangeEnd<T> low, SimpleRangeEnd<T> high ) {
		List<Range<T>> sorted = new ArrayList<>( ranges );
		sorted.sort( Comparator.comparing( Range::getLowValue, Comparator.nullsFirst( Comparator.naturalOrder() ) ) );
		SimpleRanges<T> gaps = new SimpleRanges<>();
		T from = low.getValue();
		for( Range<T> range : sorted ) {
			if( range.getLowValue() != null && ( from == null || from.compareTo( range.getLowValue() ) < 0 ) ) {
				gaps.add( new SimpleRange<>( from, true, range.getLowValue(), true ) );
			}
			if( range.getHighValue() == null ) {
				return gaps;
			}
			from = from == null || range.getHighValue().compareTo( from ) > 0 ? range.getHighValue() : from;
		}
		if( high.getValue() == null || from == null || from.compareTo( high.getValue() ) < 0 ) {
			gaps.add( new SimpleRange<>( from, true, high.getValue(), true ) );
		}
		return gaps;
	}

	@Override
	public Iterator<Range<T>> iterator() {
		return ranges.iterator();
	}

	public int size() {
		return ranges.size();
	}
}
