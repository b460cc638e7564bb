package de.norvovex.projectPlanning.config;

import de.norvovex.projectPlanning.FieldColumn;

/**
 * The column of the employee doing a job; its header switches to the suitable employees and their
 * work loads.
 */
public class EmployeeColumn extends FieldColumn {

	public EmployeeColumn() {
		// Apart from the Employee field, everything is FieldColumn's behaviour.
		super( "Employee" );
	}
}
