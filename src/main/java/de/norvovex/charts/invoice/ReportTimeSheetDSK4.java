package de.norvovex.charts.invoice;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.chart.ChartRegistry;

/**
 * The DSK time sheet report in English, closing with the tracked time: the rows of ReportTimeSheet
 * captioned in English, each invoice closing with the sum of its hours.
 */
public class ReportTimeSheetDSK4 extends ReportTimeSheet {

	public ReportTimeSheetDSK4( Application application ) {
		// English captions, each invoice closing with its hour sum.
		super( application, true, true );
	}

	/**
	 * Registered for the project chart view under its own key.
	 */
	public void registerChart() {
		ChartRegistry.registerChart( "ProjectChart", "PerformReportDSKTimeSheet4", getClass() );
	}
}
