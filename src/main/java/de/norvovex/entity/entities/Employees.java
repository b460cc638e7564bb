package de.norvovex.entity.entities;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;

import de.norvovex.entity.adapter.snapshot.EmployeeSnapshotImpl;
import de.norvovex.pmkernel.document.EmployeeDocument;

import java.util.ArrayList;
import java.util.List;

/**
 * Rules on employee documents as a whole. The flag of findAll is taken for the access control of
 * its query, a guess (its one caller passes true and names it nowhere).
 */
public final class Employees {

	/** Employee statuses the code names. */
	public enum Status {
		/**
		 * isAbstract tests the status string by prefix, not against these constants.
		 */
		Abstract, Resource
	}

	private Employees() {
	}

	/**
	 * The employee's units (its Unit field), the unit whose RepresentingEmployee it is and its
	 * contracts (its Contracts field), as they are now.
	 */
	public static EmployeeSnapshot createSnapshot( EmployeeDocument employee ) {
		return new EmployeeSnapshotImpl( employee );
	}

	/** Snapshots of all employees, as they are now, read with or without access control. */
	public static List<EmployeeSnapshot> findAll( Application application, boolean accessControl ) {
		List<EmployeeSnapshot> employees = new ArrayList<EmployeeSnapshot>();
		// Results keep the query's order; no employee is filtered out here.
		for( Document employee : application.performQuery( Query.create( accessControl, "Employee" ) ) ) {
			employees.add( createSnapshot( new EmployeeDocument( employee ) ) );
		}
		return employees;
	}

	/** Whether the employee status is an abstract one ("Abstract", "AbstractExternal"): a role planned with, not a person. */
	public static boolean isAbstract( String status ) {
		// A prefix test: every status beginning with "Abstract" counts, and null never does.
		return status != null && status.startsWith( "Abstract" );
	}
}
