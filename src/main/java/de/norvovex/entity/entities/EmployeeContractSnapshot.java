package de.norvovex.entity.entities;

import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import java.util.Map;

/**
 * The values of an employee contract at one moment, apart from the document.
 */
public class EmployeeContractSnapshot {

	/**
	 * Read directly by EmployeeContracts; copyContractToEmployee allows employee and begin to be
	 * null.
	 */
	final DocumentLink contract;
	final DocumentLink employee;
	final DateTime begin;
	/**
	 * Holds only the EMPLOYEE_FIELDS the contract has, in the order of that array.
	 */
	final Map<String, Value> values;

	EmployeeContractSnapshot( DocumentLink contract, DocumentLink employee, DateTime begin, Map<String, Value> values ) {
		this.contract = contract;
		this.employee = employee;
		this.begin = begin;
		this.values = values;
	}
}
