// Stand-in for the host framework (com.infodesire), which can't be had: one figure to compute in
// bulk, for a range and interval.
package com.infodesire.v20.figures;

import com.infodesire.v20.common.constants.TimeInterval;
import com.infodesire.v20.figures.constants.FigureRange;

public class BulkKey {

	final FigureId figureId;
	final FigureRange range;
	final TimeInterval interval;
	final boolean flat;

	public BulkKey( FigureId figureId, FigureRange range, TimeInterval interval, boolean flat ) {
		this.figureId = figureId;
		this.range = range;
		this.interval = interval;
		this.flat = flat;
	}
}
