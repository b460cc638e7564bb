// Stand-in for the host framework (com.infodesire), which can't be had: one period of a drill-down
// by time, ordered by its start.
package com.infodesire.v20.controlling.drill.impl;

import com.infodesire.v20.common.constants.TimeInterval;
import com.infodesire.v20.controlling.drill.DrillDimension;
import com.infodesire.v20.controlling.drill.DrillInstance;

public class TimePeriod implements DrillInstance, Comparable<TimePeriod> {

	private final TimeInterval interval;
	private final com.infodesire.v20.util.TimePeriod period;

	public TimePeriod( TimeInterval interval, com.infodesire.v20.util.TimePeriod period ) {
		this.interval = interval;
		this.period = period;
	}

	@Override
	public int compareTo( TimePeriod other ) {
		return period.getStart().compareTo( other.period.getStart() );
	}

	@Override
	public DrillDimension getDimension() {
		return TimePeriodDimension.TIME_PERIOD;
	}

	public TimeInterval getInterval() {
		return interval;
	}

	public com.infodesire.v20.util.TimePeriod getPeriod() {
		return period;
	}

	@Override
	public Object getValue() {
		return this;
	}

	@Override
	public String toString() {
		return period.getStart() + " - " + period.getEnd();
	}
}
