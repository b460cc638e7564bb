package de.norvovex.pmkernel;

/**
 * An organisational unit employees belong to.
 */
public interface Unit extends Entity {

	/** Whether the employee is among the unit's managers. */
	boolean isManager( Employee employee );

	/** Whether the employee is among the unit's members. */
	boolean isMember( Employee employee );
}
