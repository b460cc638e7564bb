// Stand-in for the host framework (com.infodesire), which can't be had: the time period dimension.
package com.infodesire.v20.controlling.drill.impl;

import com.infodesire.v20.controlling.drill.DrillDimension;

public final class TimePeriodDimension implements DrillDimension {

	public static final TimePeriodDimension TIME_PERIOD = new TimePeriodDimension();

	private TimePeriodDimension() {
	}

	@Override
	public String getName() {
		return "TimePeriod";
	}
}
