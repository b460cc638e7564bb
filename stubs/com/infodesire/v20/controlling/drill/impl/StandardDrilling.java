// Stand-in for the host framework (com.infodesire), which can't be had: a drill-down's state. A copy
// starts with the state of the drill-down it copies.
package com.infodesire.v20.controlling.drill.impl;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.common.constants.TimeInterval;
import com.infodesire.v20.controlling.drill.DrillDimension;
import com.infodesire.v20.controlling.drill.Drilling;
import com.infodesire.v20.figures.FigureAgeDefinition;

import java.util.Date;

public class StandardDrilling implements Drilling {

	private final Application application;
	private final TimeInterval interval;
	private final Date start;
	private final Date end;
	private final Date first;
	private final Date last;
	private final FigureAgeDefinition figureAge;
	private final DrillDimension currentDimension;
	private TimePeriods timePeriods;

	/** A drill-down over start..end (either open); first and last are the bounds of the data. */
	public StandardDrilling( Application application, TimeInterval interval, Date start, Date end, Date first, Date last,
		FigureAgeDefinition figureAge, DrillDimension currentDimension ) {
		this.application = application;
		this.interval = interval;
		this.start = start;
		this.end = end;
		this.first = first;
		this.last = last;
		this.figureAge = figureAge;
		this.currentDimension = currentDimension;
	}

	public StandardDrilling( Drilling other ) {
		this( other.getApplication(), other.getTimeInterval(), other.getStart(), other.getEnd(), other.findFirst(),
			other.findLast(), other.getFigureAge(), other.getCurrentDimension() );
	}

	@Override
	public Date findFirst() {
		return first;
	}

	@Override
	public Date findLast() {
		return last;
	}

	@Override
	public Application getApplication() {
		return application;
	}

	@Override
	public DrillDimension getCurrentDimension() {
		return currentDimension;
	}

	@Override
	public Date getEnd() {
		return end;
	}

	@Override
	public FigureAgeDefinition getFigureAge() {
		return figureAge;
	}

	@Override
	public Date getStart() {
		return start;
	}

	@Override
	public TimeInterval getTimeInterval() {
		return interval;
	}

	@Override
	public void setTimePeriods( TimePeriods timePeriods ) {
		this.timePeriods = timePeriods;
	}
}
