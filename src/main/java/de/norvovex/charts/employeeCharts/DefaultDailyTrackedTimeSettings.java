package de.norvovex.charts.employeeCharts;

import com.infodesire.v20.application.components.ServerComponent;

/**
 * Default settings of the daily tracked time chart.
 */
public class DefaultDailyTrackedTimeSettings implements ServerComponent {
}
