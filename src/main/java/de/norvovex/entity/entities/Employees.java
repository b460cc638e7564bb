package de.norvovex.entity.entities;

/**
 * Rules on employee documents as a whole.
 */
public final class Employees {

	private Employees() {
	}

	/** Whether the employee status is an abstract one ("Abstract", "AbstractExternal"): a role planned with, not a person. */
	public static boolean isAbstract( String status ) {
		return status != null && status.startsWith( "Abstract" );
	}
}
