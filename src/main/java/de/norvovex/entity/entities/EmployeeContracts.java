package de.norvovex.entity.entities;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Rules on employee contracts as a whole.
 */
public final class EmployeeContracts {

	/** The contract's settings its employee holds too. */
	private static final String[] EMPLOYEE_FIELDS = { "WorkTime", "MaxCapability", "YearlyVacation", "InternalPrice", "ExternalPrice",
		"CostCenter" };

	private EmployeeContracts() {
	}

	/**
	 * Gives the employee the settings (EMPLOYEE_FIELDS) of the contract when it is the employee's
	 * latest, none of its other contracts beginning later, and stores the employee if one changed.
	 */
	public static void copyContractToEmployee( Application application, EmployeeContractSnapshot contract ) {
		// Without an employee link, or without its document, there is nothing to copy to, so the
		// call ends without saving.
		Document employee = contract.employee == null ? null : application.getDocument( contract.employee );
		if ( employee == null ) {
			return;
		}
		// Contracts that can't be read are already left out here, so they never block the copy.
		for ( Document other : contracts( employee ) ) {
			DateTime begin = other.dateTimeValue( "ContractBegin" );
			// Another contract blocks only if it has a begin and that begin is after this one's,
			// or this one has none. Equal begins and other contracts without a begin never block.
			if ( !other.createDocumentLink().equals( contract.contract ) && begin != null
				&& ( contract.begin == null || begin.after( contract.begin ) ) ) {
				return;
			}
		}
		// A save happens only on a real difference, so copying the same values twice stores
		// nothing.
		boolean changed = false;
		// A field the contract lacks isn't in values, so the employee keeps its own value for it
		// and nothing is ever cleared.
		for ( Map.Entry<String, Value> value : contract.values.entrySet() ) {
			if ( !value.getValue().equals( employee.getValue( value.getKey() ) ) ) {
				employee.setValue( value.getKey(), new Value( value.getValue() ) );
				changed = true;
			}
		}
		if ( changed ) {
			employee.saveQuietly();
		}
	}

	/** The contract's employee, begin and settings its employee holds too (EMPLOYEE_FIELDS) as they are now. */
	public static EmployeeContractSnapshot createSnapshot( Document contract ) {
		// LinkedHashMap keeps the EMPLOYEE_FIELDS order, so fields are later compared and set in
		// that order.
		Map<String, Value> values = new LinkedHashMap<>();
		for ( String field : EMPLOYEE_FIELDS ) {
			if ( contract.hasValue( field ) ) {
				values.put( field, new Value( contract.getValue( field ) ) );
			}
		}
		return new EmployeeContractSnapshot( contract.createDocumentLink(), contract.documentLinkValue( "Employee" ),
			contract.dateTimeValue( "ContractBegin" ), values );
	}

	/** The employee's contracts ("Contracts") that can be read; one that can't is left out. */
	static java.util.List<Document> contracts( Document employee ) {
		java.util.List<Document> contracts = new java.util.ArrayList<>();
		for ( Value link : employee.collectionValue( "Contracts" ) ) {
			try {
				// Keeps the order of the Contracts field. A contract that can't be found is logged
				// and skipped, so the list can be shorter than the field.
				contracts.add( employee.getApplication().load( link.documentLinkValue() ) );
			} catch ( DataNotFoundException ex ) {
				employee.getApplication().log( ex );
			}
		}
		return contracts;
	}
}
