package de.norvovex.gantt.dialog;

import de.norvovex.pmkernel.Employee;

/**
 * What a gantt dialog shows: the rows of an employee.
 */
public interface GanttDialogModel {

	/** The employee whose rows are shown. */
	Employee getEmployee();
}
