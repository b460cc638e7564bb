package de.norvovex.charts.capacityCharts;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.chart.ChartRegistry;
import com.infodesire.v20.chart.ReportBasedChart;
import com.infodesire.v20.chart.base.DocumentBasedChartParameters;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.report.selection.ReportSelection;

import de.norvovex.charts.DetailedEmployeeCapacityChart;

/**
 * The detailed capacity of the employees as a report: the rows of the DetailedEmployeeCapacityChart
 * (with its RelevantProjectActivities, DisplayCapacity and Period), whose layout may be designed on
 * a sample employee.
 */
public class ReportDetailedEmployeeCapacity extends DetailedEmployeeCapacityChart
	implements ReportBasedChart<DocumentBasedChartParameters> {

	public ReportDetailedEmployeeCapacity( Application application ) {
		super( application );
	}

	@Override
	public DocumentTemplate[] createReportSamples() {
		// The Employee template is the only sample, so the layout is designed on one employee.
		return new DocumentTemplate[] { application.getTemplate( "Employee" ) };
	}

	@Override
	public ReportSelection getReportSelection( DocumentBasedChartParameters parameters ) {
		// The selection is built without arguments, whatever the parameters hold.
		return new ReportSelection();
	}

	@Override
	public boolean isDesigneableReport() {
		// The report may be designed, using the sample from createReportSamples.
		return true;
	}

	/** Offers the report to the capacity chart views as PerformReportDetailedCapacity. */
	@Override
	public void registerChart() {
		ChartRegistry.registerChart( "CapacityChart", "PerformReportDetailedCapacity", getClass() );
	}
}
