// Stand-in for the host framework (com.infodesire), which can't be had: the report layouts; the
// designer's selection view shows the sample data a layout is designed on.
package com.infodesire.v20.report;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.report.selection.ReportSelection;

public class ReportManager {

	private final Application application;

	public ReportManager( Application application ) {
		this.application = application;
	}

	public View createReportSelectionView( ReportSelection selection, CollectionDocument data ) {
		View view = new View( application );
		view.setDocument( data );
		return view;
	}
}
