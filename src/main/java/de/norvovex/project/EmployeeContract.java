package de.norvovex.project;

import com.infodesire.v20.access.AccessManager;
import com.infodesire.v20.access.model.IndividualAccessRights;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

/**
 * Rules of employee contract documents.
 */
public final class EmployeeContract {

	/** The state of a contract that has ended and can't be changed any more. */
	public static final String LOCKED = "Locked";

	/** The state of a contract that is running or still to come. */
	public static final String OPEN = "Open";

	/** The planned hours fields of the weekdays, Monday first. */
	private static final String[] PLANNED_TIMES = { "PlannedTimeMonday", "PlannedTimeTuesday", "PlannedTimeWednesday",
		"PlannedTimeThursday", "PlannedTimeFriday", "PlannedTimeSaturday", "PlannedTimeSunday" };

	private Document contract;

	private EmployeeContract() {
	}

	public EmployeeContract( Document contract ) {
		this.contract = contract;
	}

	/**
	 * The contract is seen and changed by whom its employee is: it takes the relatives and friends
	 * of the employee's rights. A contract without employee keeps its rights.
	 */
	public static void createRights( Document contract ) {
		// With no Employee value the link isn't followed, and the contract's rights stay as they
		// are.
		Document employee = contract.getValue( "Employee" ).isNull() ? null : contract.followLink( "Employee", false );
		if ( employee != null ) {
			IndividualAccessRights employeeRights = AccessManager.getRights( employee, true );
			// Starts from a copy of the contract's own rights, so only relatives and friends are
			// replaced.
			IndividualAccessRights rights = new IndividualAccessRights( AccessManager.getRights( contract, true ) );
			rights.setRelatives( employeeRights.getRelatives() );
			rights.setFriends( employeeRights.getFriends() );
			contract.setAccessRights( rights );
		}
	}

	/**
	 * Locks the employee's contracts that have ended before today ("EmployeeContractState"
	 * Locked) and opens the others; a contract whose state changes is stored.
	 */
	public static void lockUnlockEmployeeContracts( Application application, Document employee ) {
		DateTime today = new DateTime().today();
		for ( Document contract : new Employee( employee ).getContracts() ) {
			DateTime end = contract.dateTimeValue( "ContractEnd" );
			// A contract ending today, or with no end date, stays open; only an end before today
			// locks it.
			String state = end != null && end.before( today ) ? LOCKED : OPEN;
			// Only a changed state is written, so unchanged contracts are not saved again.
			if ( !state.equals( contract.stringValue( "EmployeeContractState" ) ) ) {
				contract.setValue( "EmployeeContractState", new Value( state ) );
				contract.saveQuietly();
			}
		}
	}

	/** The contract's planned hours of each weekday, Monday first; 0 for a day not set. */
	public double[] plannedTimesForWeekDays() {
		double[] times = new double[PLANNED_TIMES.length];
		for ( int i = 0; i < times.length; i++ ) {
			times[i] = contract.doubleValue( PLANNED_TIMES[i] );
		}
		return times;
	}

	/** A locked contract's fields can't be edited (property "Enabled" 0); an open contract's can. */
	public static void setFieldEnabled( Document contract ) {
		// Any state other than Locked, including none, leaves the fields editable.
		boolean locked = LOCKED.equals( contract.stringValue( "EmployeeContractState" ) );
		for ( int i = 0; i < contract.size(); i++ ) {
			if ( locked ) {
				contract.setProperty( i, "Enabled", new Value( "0" ) );
			} else {
				// The property is removed rather than set, so an open contract's fields carry no
				// Enabled entry.
				contract.removeProperty( i, "Enabled" );
			}
		}
	}
}
