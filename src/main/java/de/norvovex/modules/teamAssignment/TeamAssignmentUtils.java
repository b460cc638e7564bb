package de.norvovex.modules.teamAssignment;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;

import java.util.Set;

/**
 * Team assignments ("TeamAssignment": Employee, AbstractEmployee, Capacity in percent) give an
 * employee's capacity to an abstract employee.
 */
public final class TeamAssignmentUtils {

	private TeamAssignmentUtils() {
	}

	/**
	 * Sums again the capacity (MaxCapability) of the abstract employees the document feeds: of a
	 * team assignment its abstract employee, of an employee those it is assigned to. An abstract
	 * employee's capacity is the sum over its assignments of the assigned employee's capacity
	 * times the assignment's Capacity percent; a changed one passes it on to the abstract
	 * employees it is assigned to in turn. The set holds the abstract employees summed so far.
	 */
	@SuppressWarnings( "unchecked" )
	public static void sumCapacity( Application application, Document document, Set<?> summed ) throws Exception {
		Query query = Query.create( false, "TeamAssignment" );
		// For a team assignment, only its own abstract employee is summed again. Otherwise every
		// abstract employee the document is assigned to as Employee is summed again.
		if( "TeamAssignment".equals( document.getType() ) ) {
			query.add( "AbstractEmployee", "=", document.getValue( "AbstractEmployee" ) );
		} else {
			query.add( "Employee", "=", new Value( document.createDocumentLink() ) );
		}
		for( Document assignment : application.performQuery( query ) ) {
			DocumentLink abstractLink = assignment.documentLinkValue( "AbstractEmployee" );
			// The set keys on the link's string, so each abstract employee is summed at most once
			// per run, which also stops cycles. The set must accept any object.
			if( abstractLink == null || !( (Set<Object>) summed ).add( abstractLink.toString() ) ) {
				continue;
			}
			Query feeding = Query.create( false, "TeamAssignment" );
			feeding.add( "AbstractEmployee", "=", new Value( abstractLink ) );
			double capacity = 0;
			for( Document feed : application.performQuery( feeding ) ) {
				Document employee = feed.followLink( "Employee", false );
				if( employee != null ) {
					// For example, an employee with MaxCapability 40 at Capacity 50 adds 40 * 50 /
					// 100 = 20.
					capacity += employee.doubleValue( "MaxCapability" ) * feed.doubleValue( "Capacity" ) / 100;
				}
			}
			Document abstractEmployee = application.getDocument( abstractLink );
			abstractEmployee.setValue( "MaxCapability", capacity );
			// This is saved before recursing, so assignments that follow the link to this employee
			// read the new capacity.
			abstractEmployee.save( true, false );
			// The change is passed on, because this abstract employee may itself be the Employee
			// of further assignments.
			sumCapacity( application, abstractEmployee, summed );
		}
	}
}
