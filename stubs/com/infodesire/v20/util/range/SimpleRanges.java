// Stand-in for the host framework (com.infodesire), which can't be had: ranges kept in the order
// added, with their lowest and highest values and the gaps between them.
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

	public void addAll( Ranges<T> other ) {
		for( Range<T> range : other ) {
			ranges.add( range );
		}
	}

	/** The highest upper end of the ranges; null without ranges or when one is open. */
	public T getHighValue() {
		T high = null;
		for( Range<T> range : ranges ) {
			if( range.getHighValue() == null ) {
				return null;
			}
			if( high == null || range.getHighValue().compareTo( high ) > 0 ) {
				high = range.getHighValue();
			}
		}
		return high;
	}

	/** The lowest lower end of the ranges; null without ranges or when one is open. */
	public T getLowValue() {
		T low = null;
		for( Range<T> range : ranges ) {
			if( range.getLowValue() == null ) {
				return null;
			}
			if( low == null || range.getLowValue().compareTo( low ) < 0 ) {
				low = range.getLowValue();
			}
		}
		return low;
	}

	/**
	 * The gaps from low to high that none of the ranges covers, in ascending order; a gap ends
	 * short of a range that includes its end, and touching ranges leave no gap.
	 */
	public Ranges<T> invert( SimpleRangeEnd<T> low, SimpleRangeEnd<T> high ) {
		List<Range<T>> sorted = new ArrayList<>( ranges );
		sorted.sort( Comparator.comparing( Range::getLowValue ) );
		SimpleRanges<T> gaps = new SimpleRanges<>();
		T from = low.getValue();
		boolean fromIncluded = low.isIncluded();
		for( Range<T> range : sorted ) {
			if( from == null || from.compareTo( range.getLowValue() ) < 0 ) {
				gaps.add( new SimpleRange<T>( from, fromIncluded, range.getLowValue(), !range.contains( range.getLowValue() ) ) );
			}
			if( from == null || from.compareTo( range.getHighValue() ) < 0 ) {
				from = range.getHighValue();
				fromIncluded = !range.contains( from );
			}
		}
		if( high.getValue() == null || from.compareTo( high.getValue() ) < 0 ) {
			gaps.add( new SimpleRange<T>( from, fromIncluded, high.getValue(), high.isIncluded() ) );
		}
		return gaps;
	}

	@Override
	public Iterator<Range<T>> iterator() {
		return ranges.iterator();
	}

	@Override
	public int size() {
		return ranges.size();
	}
}
