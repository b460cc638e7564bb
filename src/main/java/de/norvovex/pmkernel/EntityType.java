package de.norvovex.pmkernel;

/**
 * The kinds of entities of the planning kernel; with an id they address one entity.
 */
public enum EntityType {

	COST_CENTER, CUSTOMER, EMPLOYEE, EMPLOYEE_CONTRACT, JOB, MILESTONE, OCCUPATION, PROCESS, PROJECT, UNIT, WORKING_TIME
}
