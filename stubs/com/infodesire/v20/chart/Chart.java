// Stand-in for the host framework (com.infodesire), which can't be had: a chart drawn from the
// parameters of a chart configuration document.
package com.infodesire.v20.chart;

import com.infodesire.v20.chart.base.DocumentBasedChartParameters;
import com.infodesire.v20.util.BaseException;

public interface Chart {

	/** Draws the chart; interactive when a user waits for it. */
	ChartResult execute( DocumentBasedChartParameters parameters, boolean interactive ) throws BaseException;

	/** The sheet the chart computed its values into; none for charts drawn otherwise. */
	default SpreadSheet getSpreadSheet() {
		return null;
	}

	/** Where the chart is run from; the stand-in's charts run alike from everywhere. */
	default void setPerformingSource( String source ) {
	}
}
