package de.norvovex.area.project;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.ServerComponent;

import de.norvovex.charts.CalendarOverviewChart_CombinedAbsences;
import de.norvovex.charts.Chart_MTA;
import de.norvovex.charts.DetailedEmployeeCapacityChart;
import de.norvovex.charts.EmployeeChart_TimeAccounts;
import de.norvovex.charts.JobDelta;
import de.norvovex.charts.ProducingChartWithTimes;
import de.norvovex.charts.ProjectCompletionChart;
import de.norvovex.charts.ProjectStructureChart;
import de.norvovex.charts.assessmentCharts.LostRevenue;
import de.norvovex.charts.capacityCharts.ProjectUtilizationChart;
import de.norvovex.charts.capacityCharts.ReportDetailedEmployeeCapacity;
import de.norvovex.charts.earnedValue.EarnedValueChart;
import de.norvovex.charts.earnedValue.ReportEarnedValue;
import de.norvovex.charts.employeeCharts.EmployeeOccupation;
import de.norvovex.charts.employeeCharts.ReportMonthlyTimes;
import de.norvovex.charts.employeeCharts.ReportTimeTrackingExport1;
import de.norvovex.charts.employeeCharts.Report_DailyTrackedTime;
import de.norvovex.charts.employeeCharts.Report_DailyTrackedTimeTopProject;
import de.norvovex.charts.employeeCharts.Report_DailyTrackedTime_Incl_TravelCost;
import de.norvovex.charts.employeeCharts.UtilizationChart;
import de.norvovex.charts.ganttCharts.GanttTable;
import de.norvovex.charts.invoice.ReportTimeSheetDSK;
import de.norvovex.charts.invoice.ReportTimeSheetDSK2;
import de.norvovex.charts.invoice.ReportTimeSheetDSK3;
import de.norvovex.charts.invoice.ReportTimeSheetDSK4;
import de.norvovex.charts.projectCharts.CriticalPathPlanning;
import de.norvovex.charts.projectCharts.ProjectDelta;
import de.norvovex.charts.projectCharts.ProjectOverview;
import de.norvovex.charts.projectCharts.ReportProjectMonthlyEfforts;

/**
 * The charts of the project area, registered at the start: each chart registers itself for the
 * document type and action it is shown for.
 */
public class ProjectAreaCharts implements ServerComponent {

	/**
	 * Each chart is built and registered once, when this component is created; a chart of the
	 * project area is added here to be offered at all.
	 */
	public ProjectAreaCharts( Application application ) {
		// registerChart ties the chart to the document type and action it is shown for.
		new DetailedEmployeeCapacityChart( application ).registerChart();
		new EmployeeChart_TimeAccounts( application ).registerChart();
		new LostRevenue( application ).registerChart();
		new CalendarOverviewChart_CombinedAbsences( application ).registerChart();
		new Chart_MTA( application ).registerChart();
		new CriticalPathPlanning( application ).registerChart();
		new EarnedValueChart( application ).registerChart();
		new EmployeeOccupation( application ).registerChart();
		new GanttTable( application ).registerChart();
		new JobDelta( application ).registerChart();
		new ProducingChartWithTimes( application ).registerChart();
		new ProjectCompletionChart( application ).registerChart();
		new ProjectDelta( application ).registerChart();
		new ProjectOverview( application ).registerChart();
		new ProjectStructureChart( application ).registerChart();
		new ProjectUtilizationChart( application ).registerChart();
		new ReportDetailedEmployeeCapacity( application ).registerChart();
		new ReportEarnedValue( application ).registerChart();
		new ReportMonthlyTimes( application ).registerChart();
		new ReportProjectMonthlyEfforts( application ).registerChart();
		new ReportTimeSheetDSK( application ).registerChart();
		new ReportTimeSheetDSK2( application ).registerChart();
		new ReportTimeSheetDSK3( application ).registerChart();
		new ReportTimeSheetDSK4( application ).registerChart();
		new ReportTimeTrackingExport1( application ).registerChart();
		new Report_DailyTrackedTime( application ).registerChart();
		new Report_DailyTrackedTime_Incl_TravelCost( application ).registerChart();
		new Report_DailyTrackedTimeTopProject( application ).registerChart();
		new UtilizationChart( application ).registerChart();
	}
}
