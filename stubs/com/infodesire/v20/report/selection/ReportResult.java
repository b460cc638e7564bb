// Stand-in for the host framework (com.infodesire), which can't be had: a made report, with the view
// that shows it or offers its file.
package com.infodesire.v20.report.selection;

import com.infodesire.v20.gui.View;

public class ReportResult {

	private final View view;

	public ReportResult( View view ) {
		this.view = view;
	}

	public View getView() {
		return view;
	}
}
