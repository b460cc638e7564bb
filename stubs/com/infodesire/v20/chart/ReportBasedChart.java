// Stand-in for the host framework (com.infodesire), which can't be had: a chart that renders itself
// as a report, whose layout may be designed on sample documents.
package com.infodesire.v20.chart;

import com.infodesire.v20.chart.base.DocumentBasedChartParameters;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.report.selection.ReportSelection;
import com.infodesire.v20.util.BaseException;

public interface ReportBasedChart<P extends DocumentBasedChartParameters> extends Chart {

	DocumentTemplate[] createReportSamples();

	void doChart( DocumentBasedChartParameters parameters, View view ) throws BaseException;

	ReportSelection getReportSelection( P parameters );

	/** The report layout chosen in the chart's parameter document. */
	@SuppressWarnings( "unchecked" )
	default ReportSelection getReportSelection( Document parameters ) {
		return getReportSelection( (P) new DocumentBasedChartParameters( parameters ) );
	}

	boolean isDesigneableReport();
}
