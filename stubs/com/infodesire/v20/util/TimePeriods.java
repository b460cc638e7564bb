// Stand-in for the host framework (com.infodesire), which can't be had: a stretch of time made of
// periods that do not overlap, kept in order; added periods are joined with those they overlap.
package com.infodesire.v20.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TimePeriods implements Iterable<TimePeriod> {

	private final List<TimePeriod> periods = new ArrayList<>();

	public TimePeriods() {
	}

	/** A copy of the other. */
	public TimePeriods( TimePeriods other ) {
		add( other );
	}

	/** Adds the period's time, joined with the periods it overlaps or touches. */
	public void add( TimePeriod period ) {
		DateTime start = period.getStart();
		DateTime end = period.getEnd();
		int index = 0;
		boolean alone = true;
		for( Iterator<TimePeriod> all = periods.iterator(); all.hasNext(); ) {
			TimePeriod present = all.next();
			if( present.getEnd().before( start ) ) {
				index++;
			} else if( !end.before( present.getStart() ) ) {
				start = DateUtils.getMin( start, present.getStart() );
				end = DateUtils.getMax( end, present.getEnd() );
				all.remove();
				alone = false;
			}
		}
		periods.add( index, new TimePeriod( new DateTime( start ), new DateTime( end ), alone ? period.getIndustrialHours() : null ) );
	}

	/** Adds all the other's time. */
	public void add( TimePeriods other ) {
		for( TimePeriod period : other.periods ) {
			add( period );
		}
	}

	/** Takes the other's time out of this; answers this. */
	public TimePeriods cutOut( TimePeriods other ) {
		for( TimePeriod period : other.periods ) {
			free( period );
		}
		return this;
	}

	/** Takes the period's time out of this, cutting the periods it overlaps. */
	public void free( TimePeriod period ) {
		List<TimePeriod> left = new ArrayList<>();
		for( TimePeriod present : periods ) {
			if( !present.trueOverlap( period ) ) {
				left.add( present );
				continue;
			}
			if( present.getStart().before( period.getStart() ) ) {
				left.add( new TimePeriod( present.getStart(), period.getStart() ) );
			}
			if( period.getEnd().before( present.getEnd() ) ) {
				left.add( new TimePeriod( period.getEnd(), present.getEnd() ) );
			}
		}
		periods.clear();
		periods.addAll( left );
	}

	/** As getPeriod( index ). */
	public TimePeriod get( int index ) {
		return getPeriod( index );
	}

	public TimePeriod getPeriod( int index ) {
		return periods.get( index );
	}

	/** The hours of all periods. */
	public double getTimeInHours() {
		double hours = 0;
		for( TimePeriod period : periods ) {
			hours += period.getHours();
		}
		return hours;
	}

	/** The hours of all periods; with industrial a period added alone counts its booked (industrial) hours where it has them. */
	public double getTimeInHours( boolean industrial ) {
		double hours = 0;
		for( TimePeriod period : periods ) {
			hours += industrial && period.getIndustrialHours() != null ? period.getIndustrialHours() : period.getHours();
		}
		return hours;
	}

	@Override
	public Iterator<TimePeriod> iterator() {
		return periods.iterator();
	}

	public int periodCount() {
		return periods.size();
	}

	public void remove( int index ) {
		periods.remove( index );
	}

	/** As periodCount(). */
	public int size() {
		return periods.size();
	}

	@Override
	public String toString() {
		return periods.toString();
	}
}
