package de.norvovex.charts.assessmentCharts;

import com.infodesire.v20.application.Application;

import de.norvovex.charts.EmployeeChartFilter;

/**
 * Input data of the lost revenue chart: a unit stands for its employees (only the active ones when
 * asked), any other document for itself.
 */
public class LostRevenueFilter extends EmployeeChartFilter {

	/**
	 * Adds nothing to EmployeeChartFilter; onlyActive is passed on unchanged.
	 */
	public LostRevenueFilter( Application application, boolean onlyActive ) {
		super( application, onlyActive );
	}
}
