package de.norvovex.charts.invoice;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.chart.ChartRegistry;

/**
 * The DSK time sheet report in English: the rows of ReportTimeSheet captioned in English.
 */
public class ReportTimeSheetDSK3 extends ReportTimeSheet {

	public ReportTimeSheetDSK3( Application application ) {
		// English captions and no closing sum.
		super( application, true, false );
	}

	/**
	 * Registered for the project chart view under its own key.
	 */
	public void registerChart() {
		ChartRegistry.registerChart( "ProjectChart", "PerformReportDSKTimeSheet3", getClass() );
	}
}
