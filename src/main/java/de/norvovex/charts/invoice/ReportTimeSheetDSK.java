package de.norvovex.charts.invoice;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.chart.ChartRegistry;

/**
 * The DSK time sheet report: the rows of ReportTimeSheet.
 */
public class ReportTimeSheetDSK extends ReportTimeSheet {

	public ReportTimeSheetDSK( Application application ) {
		// German captions and no closing sum, as in the one-argument ReportTimeSheet constructor.
		super( application );
	}

	/**
	 * Registered for the project chart view under its own key.
	 */
	public void registerChart() {
		ChartRegistry.registerChart( "ProjectChart", "PerformReportDSKTimeSheet", getClass() );
	}
}
