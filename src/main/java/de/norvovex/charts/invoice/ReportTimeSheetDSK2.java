package de.norvovex.charts.invoice;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.chart.ChartRegistry;

/**
 * The DSK time sheet report closing with the tracked time: the rows of ReportTimeSheet, each
 * invoice closing with the sum of its hours.
 */
public class ReportTimeSheetDSK2 extends ReportTimeSheet {

	public ReportTimeSheetDSK2( Application application ) {
		// German captions, each invoice closing with its hour sum.
		super( application, false, true );
	}

	/**
	 * Registered for the project chart view under its own key.
	 */
	public void registerChart() {
		ChartRegistry.registerChart( "ProjectChart", "PerformReportDSKTimeSheet2", getClass() );
	}
}
