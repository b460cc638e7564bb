package de.norvovex.area.project;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.ServerComponent;

import de.norvovex.charts.DetailedEmployeeCapacityChart;
import de.norvovex.charts.EmployeeChart_TimeAccounts;
import de.norvovex.charts.assessmentCharts.LostRevenue;

/**
 * The charts of the project area, registered at the start: each chart registers itself for the
 * document type and action it is shown for.
 */
public class ProjectAreaCharts implements ServerComponent {

	public ProjectAreaCharts( Application application ) {
		new DetailedEmployeeCapacityChart( application ).registerChart();
		new EmployeeChart_TimeAccounts( application ).registerChart();
		new LostRevenue( application ).registerChart();
	}
}
