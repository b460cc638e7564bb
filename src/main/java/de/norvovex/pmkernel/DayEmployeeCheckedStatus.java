package de.norvovex.pmkernel;

/**
 * How the check of an employee's tracked days ended: the manager approved or rejected them.
 */
public enum DayEmployeeCheckedStatus {

	/** The days' times are confirmed. */
	APPROVED,

	/** The days' times are sent back to be tracked anew. */
	REJECTED
}
