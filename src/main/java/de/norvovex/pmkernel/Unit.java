package de.norvovex.pmkernel;

/**
 * An organisational unit employees belong to.
 */
public interface Unit extends Entity {

	/** Whether the employee manages the unit. */
	boolean isManager( Employee employee );

	/** Whether the employee is a member of the unit. */
	boolean isMember( Employee employee );
}
