package de.norvovex.entity.entities;

/**
 * Rules on employee documents as a whole.
 */
public final class Employees {

	/** Employee statuses the code names. */
	public enum Status {
		Abstract, Resource
	}

	private Employees() {
	}

	/** Whether the employee status is an abstract one ("Abstract", "AbstractExternal"): a role planned with, not a person. */
	public static boolean isAbstract( String status ) {
		return status != null && status.startsWith( "Abstract" );
	}
}
