package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class BackendListener_EmployeeContractTest {

	private static Document contract( Application application, Document employee, DateTime begin ) throws Exception {
		Document contract = application.createDocument( "EmployeeContract" );
		// The contract key is derived from its begin date, so each helper contract gets its own
		// key.
		contract.setValue( "EmployeeContract", new Value( "C-" + begin ) );
		contract.setValue( "Employee", new Value( employee.createDocumentLink() ) );
		contract.setValue( "ContractBegin", new Value( begin ) );
		return contract;
	}

	/** A saved contract derives its salaries and planned week, and its employee takes the latest contract's settings. */
	@Test
	void savedContractDerivesSalaryAndUpdatesTheEmployee() throws Exception {
		Application application = TestServer.application();
		Document employee = application.createDocument( "Employee" );
		employee.setValue( "WorkTime", new Value( 100.0 ) );
		employee.saveQuietly();
		Document contract = contract( application, employee, new DateTime( 2026, 1, 1 ) );
		contract.setValue( "YearlySalary", new Value( 60000.0 ) );
		// The monthly salary and planned sum start at 0, so the values checked below come from the
		// save.
		contract.setValue( "MonthlySalary", new Value( 0.0 ) );
		contract.setValue( "NumberYearlySalaries", new Value( 12.0 ) );
		contract.setValue( "PlannedTimeSum", new Value( 0.0 ) );
		contract.setValue( "PlannedTimeMonday", new Value( 8.0 ) );
		contract.setValue( "PlannedTimeFriday", new Value( 4.0 ) );
		contract.setValue( "WorkTime", new Value( 60.0 ) );
		contract.save();

		// 60000 / 12 salaries = 5000.
		assertEquals( 5000.0, contract.doubleValue( "MonthlySalary" ), 0.001 );
		// Only Monday and Friday are planned: 8 + 4 = 12.
		assertEquals( 12.0, contract.doubleValue( "PlannedTimeSum" ), 0.001 );
		// The employee's 100 is replaced by the contract's 60.
		assertEquals( 60.0, application.getDocument( employee.createDocumentLink() ).doubleValue( "WorkTime" ), 0.001 );
	}

	/** A new contract must be the employee's last, and revenue is stated yearly or monthly, not both. */
	@Test
	void newContractMustBeLastAndRevenueOneWay() throws Exception {
		Application application = TestServer.application();
		Document employee = application.createDocument( "Employee" );
		employee.saveQuietly();
		contract( application, employee, new DateTime( 2026, 6, 1 ) ).save();

		// March begins before the stored June contract, so it would not be the employee's last;
		// refused on EmployeeContract.
		Document earlier = contract( application, employee, new DateTime( 2026, 3, 1 ) );
		assertThrows( DatastoreException.class, earlier::save );
		assertTrue( earlier.getValidity().getInvalidFields().containsKey( "EmployeeContract" ) );

		// September follows June, so only the revenue rule can fail here.
		Document both = contract( application, employee, new DateTime( 2026, 9, 1 ) );
		both.setValue( "AmountYear", new Value( 1200.0 ) );
		// All twelve months are cleared first, so March alone stands beside the yearly amount.
		for( int month = 1; month <= 12; month++ ) {
			both.setValue( "AmountMonth" + month, new Value() );
		}
		both.setValue( "AmountMonth3", new Value( 100.0 ) );
		assertThrows( DatastoreException.class, both::save );
		assertTrue( both.getValidity().getInvalidFields().containsKey( "AmountYear" ) );
	}
}
