// Stand-in for the host framework (com.infodesire), which can't be had: the periods of one interval
// (day, week, month, ...) from a start to an end date, or those chosen in a drill-down.
package com.infodesire.v20.controlling.drill.impl;

import com.infodesire.v20.common.constants.TimeInterval;
import com.infodesire.v20.controlling.drill.DrillDimension;
import com.infodesire.v20.controlling.drill.DrillInstances;
import com.infodesire.v20.util.DateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class TimePeriods implements DrillInstances {

	private static final int[] FIELDS = { Calendar.DATE, Calendar.WEEK_OF_YEAR, Calendar.MONTH, Calendar.MONTH,
		Calendar.MONTH, Calendar.YEAR };
	private static final int[] AMOUNTS = { 1, 1, 1, 3, 6, 1 };

	private final List<TimePeriod> periods = new ArrayList<>();

	/** The periods of the interval from start up to end, the last one cut at end. */
	public TimePeriods( TimeInterval interval, Date start, Date end ) {
		Calendar from = Calendar.getInstance();
		from.setTime( start );
		while( !from.getTime().after( end ) ) {
			Calendar to = (Calendar) from.clone();
			to.add( FIELDS[interval.ordinal()], AMOUNTS[interval.ordinal()] );
			long last = Math.min( to.getTimeInMillis() - 1, end.getTime() );
			periods.add( new TimePeriod( interval, new com.infodesire.v20.util.TimePeriod( new DateTime( from.getTimeInMillis() ),
				new DateTime( last ) ) ) );
			from = to;
		}
	}

	/** The chosen periods. */
	public TimePeriods( TimeInterval interval, Collection values ) {
		for( Object value : values ) {
			periods.add( (TimePeriod) value );
		}
	}

	@Override
	public DrillDimension getDimension() {
		return TimePeriodDimension.TIME_PERIOD;
	}

	@Override
	public Collection getInstances() {
		return periods;
	}
}
