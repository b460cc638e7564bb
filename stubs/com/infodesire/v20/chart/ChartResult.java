// Stand-in for the host framework (com.infodesire), which can't be had: what a chart run gives, the
// view showing the chart or the error that stopped it.
package com.infodesire.v20.chart;

import com.infodesire.v20.gui.View;

public class ChartResult {

	private final View view;
	private final String errorMessage;

	public ChartResult( View view ) {
		this.view = view;
		this.errorMessage = null;
	}

	public ChartResult( String errorMessage ) {
		this.view = null;
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public boolean getValid() {
		return errorMessage == null;
	}

	public View getView() {
		return view;
	}
}
