// Stand-in for the host framework (com.infodesire), which can't be had: the state of a drill-down:
// its application, range of dates, interval, figure age and current dimension.
package com.infodesire.v20.controlling.drill;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.common.constants.TimeInterval;
import com.infodesire.v20.controlling.drill.impl.TimePeriods;
import com.infodesire.v20.figures.FigureAgeDefinition;

import java.util.Date;

public interface Drilling {

	/** The first date with data, for an open start. */
	Date findFirst();

	/** The last date with data, for an open end. */
	Date findLast();

	Application getApplication();

	DrillDimension getCurrentDimension();

	Date getEnd();

	FigureAgeDefinition getFigureAge();

	Date getStart();

	TimeInterval getTimeInterval();

	void setTimePeriods( TimePeriods timePeriods );
}
