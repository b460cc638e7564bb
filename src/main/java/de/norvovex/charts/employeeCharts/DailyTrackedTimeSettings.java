package de.norvovex.charts.employeeCharts;

/**
 * Settings of the daily tracked time chart, fetched from the application as a component.
 */
public interface DailyTrackedTimeSettings {

	/** Whether the summed jobs of an employee are titled with the employee's name. */
	boolean getAddEmployeeNames();

	/** Whether manual time account changes are chosen by the day they were made rather than their date. */
	boolean getConsiderCreationDateETAC();

	/** Whether the chart of a confirmation workflow covers the projects of the employee's jobs only. */
	boolean getFilterProjectsForWorkflowChart();

	/** Whether, covering projects only, the chart of a confirmation workflow takes their subprojects too. */
	boolean getFilterProjectsForWorkflowChartDeep();

	/** Whether the chart reads all documents, whatever the user's rights. */
	boolean getIgnoreRightsInChart();

	/** Whether the chart of a confirmation workflow reads all documents, whatever the voter's rights. */
	boolean getIgnoreRightsInWorkflowChart();

	/** Whether the report of manual time account changes is offered for selection. */
	boolean getShowManualTimeAccountChangesInReportSelection();
}
