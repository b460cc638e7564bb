package de.norvovex.pmkernel;

/**
 * The kinds of entities of the planning kernel; with an id they address one entity.
 */
public enum EntityType {

	/**
	 * Constant names appear in addresses written by EntityAddress.format, e.g. JOB:17.
	 */
	BUDGET, COST_CENTER, CUSTOMER, DEADLINE, EMPLOYEE, EMPLOYEE_CONTRACT, JOB, MILESTONE, OCCUPATION, PROCESS, PROJECT, PROJECT_TIMING, STATE, UNIT, WORKING_TIME
}
