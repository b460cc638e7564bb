package de.norvovex.charts.employeeCharts;

import com.infodesire.v20.application.components.ServerComponent;

/**
 * Default settings of the daily tracked time chart: employees' names in the titles, the user's
 * rights in force, changes by their date, no report of manual changes, all projects in the
 * chart of a confirmation workflow.
 */
public class DefaultDailyTrackedTimeSettings implements ServerComponent, DailyTrackedTimeSettings {

	@Override
	public boolean getAddEmployeeNames() {
		// By default the summed jobs carry the employee's name.
		return true;
	}

	@Override
	public boolean getConsiderCreationDateETAC() {
		return false;
	}

	@Override
	public boolean getFilterProjectsForWorkflowChart() {
		return false;
	}

	@Override
	public boolean getFilterProjectsForWorkflowChartDeep() {
		return false;
	}

	@Override
	public boolean getIgnoreRightsInChart() {
		// By default the user's and the voter's rights stay in force in both charts.
		return false;
	}

	@Override
	public boolean getIgnoreRightsInWorkflowChart() {
		return false;
	}

	@Override
	public boolean getShowManualTimeAccountChangesInReportSelection() {
		return false;
	}
}
