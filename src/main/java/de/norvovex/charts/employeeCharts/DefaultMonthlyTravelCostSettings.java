package de.norvovex.charts.employeeCharts;

import com.infodesire.v20.application.components.ServerComponent;

/**
 * Default settings of the monthly travel cost chart.
 */
public class DefaultMonthlyTravelCostSettings implements ServerComponent {
}
