package de.norvovex.views;

import static de.norvovex.views.ViewTests.act;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.util.DateTime;

import de.norvovex.project.Employee;
import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class FrontendListener_EmployeeTest {

	/** A new password breaking the password rules is refused with the rules it breaks; one keeping them is set. */
	@Test
	void newPasswordMustKeepTheRules() throws Exception {
		Application application = TestServer.application();
		// Turns on quality checking with at least one digit. The finally removes both settings
		// again so later tests see the shared config document without them.
		Document config = ConfigDatastore.readConfigDocument( "Password", "Default" );
		config.setValue( "CheckPasswordQuality", new Value( true ) );
		config.setValue( "PWMinDigits", new Value( 1 ) );
		try {
			Document employee = application.createDocument( "Employee" );
			employee.setValue( "Employee", new Value( "kim" ) );
			employee.saveQuietly();
			Document user = application.createDocument( "User" );
			user.setValue( "Login", new Value( "kim" ) );
			// The user is linked to the employee, so the password set on the employee lands in
			// this user's Password.
			user.setValue( "Employee", new Value( employee.createDocumentLink() ) );
			user.saveQuietly();

			View view = act( employee, "setPassword" );
			// "letters" has no digit. It is refused with TOO_FEW_DIGITS, and the user's Password
			// stays null.
			view.getDialog().getValue().setValue( new Value( "letters" ) );
			view.fireAction( "newPassword" );
			assertTrue( view.getDialog().getMessage().contains( "TOO_FEW_DIGITS" ) );
			assertTrue( application.getDocument( user.createDocumentLink() ).getValue( "Password" ).isNull() );

			view = act( employee, "setPassword" );
			// One digit is enough to keep the rule, so this password is stored.
			view.getDialog().getValue().setValue( new Value( "letters7" ) );
			view.fireAction( "newPassword" );
			assertEquals( "letters7", application.getDocument( user.createDocumentLink() ).stringValue( "Password" ) );
		} finally {
			config.removeValue( "CheckPasswordQuality" );
			config.removeValue( "PWMinDigits" );
		}
	}

	/** AddContract shows a new contract of the employee: an EmployeeContract linking to it. */
	@Test
	void addContractShowsANewEmployeeContract() throws Exception {
		Application application = TestServer.application();
		Document employee = TestServer.branchEmployee( application, "Contracts" );
		// Contracts starts as an empty list, so only the new contract can be found in it
		// afterwards.
		employee.setValue( "Contracts", new Value( new ValueList() ) );
		employee.saveQuietly();

		Document contract = act( employee, "addContract" ).getApplication().getCurrentView().getDocument();

		assertEquals( "EmployeeContract", contract.getType() );
		assertEquals( employee.createDocumentLink(), contract.documentLinkValue( "Employee" ) );
		// Only the contract is saved, yet the reloaded employee lists it, so saving the contract
		// adds it to the employee's Contracts.
		contract.saveQuietly();
		assertTrue( TestServer.reloaded( application, employee ).collectionValue( "Contracts" ).contains( new Value( contract.createDocumentLink() ) ) );
	}

	/** Overtime counts the hours worked beyond the planned ones, special time those worked on days without plan. */
	@Test
	void overtimeAndSpecialTimeFromTheWorkedHours() throws Exception {
		Application application = TestServer.application();
		Document contract = application.createDocument( "EmployeeContract" );
		contract.setValue( "ContractBegin", new Value( new DateTime( 2026, 1, 1 ) ) );
		contract.setValue( "WorkTime", new Value( 100.0 ) );
		contract.saveQuietly();
		ValueList contracts = new ValueList();
		contracts.add( new Value( contract.createDocumentLink() ) );
		Document employee = TestServer.branchEmployee( application, "Accounts" );
		employee.setValue( "Contracts", new Value( contracts ) );
		employee.setValue( "WorkTime", new Value( 100.0 ) );
		// Both entry dates are 2.3.2026, the first worked day, so counting starts there.
		employee.setValue( "DateEntryOvertime", new Value( new DateTime( 2026, 3, 2 ) ) );
		employee.setValue( "DateEntrySpecialTime", new Value( new DateTime( 2026, 3, 2 ) ) );
		employee.saveQuietly();
		// Worked: 10 h on Monday 2 March, 7 h on Tuesday 3 March, and 3 h on Saturday 7 March.
		for( Object[] worked : new Object[][] { { 2, 10.0 }, { 3, 7.0 }, { 7, 3.0 } } ) {
			Document time = application.createDocument( "WorkingTime" );
			time.setValue( "Employee", new Value( employee.createDocumentLink() ) );
			time.setValue( "Date", new Value( new DateTime( 2026, 3, (Integer) worked[0] ) ) );
			time.setValue( "Duration", new Value( (Double) worked[1] ) );
			time.saveQuietly();
		}

		Employee account = new Employee( employee );
		// End 9.3.2026 covers all three worked days.
		DateTime end = new DateTime( 2026, 3, 9 );
		assertEquals( 2.0 + 3.0, account.calculateOvertime( end, true ).get( 0 ).doubleValue( "Amount" ), 0.001 );
		// The 3 h of Saturday 7 March, a day without plan, are the special time.
		assertEquals( 3.0, account.calculateSpecialTime( end, true ).get( 0 ).doubleValue( "Amount" ), 0.001 );
	}

	/** A booking Flexible Time to Overtime and the monthly recalculation store the type and date the bookings are read by. */
	@Test
	void bookingsAreStoredByTypeAndBookingDate() throws Exception {
		Application application = TestServer.application();
		Document employee = TestServer.branchEmployee( application, "Bookings" );
		// Flexible Time is counted from 1.1.2026, so the January recalculation includes the
		// booking.
		TestServer.setValues( employee, "Name", "booker", "Employee", "booker", "Login", "booker", "DateEntryFlexibleTime", new DateTime( 2026, 1, 1 ) );
		employee.saveQuietly();
		act( employee, "CreateBooking" );
		View booking = application.getCurrentView();
		// Moves 2 h from Flexible Time to Overtime on 15.1.2026, which stores one booking for each
		// account on that date.
		TestServer.setValues( booking.getDocument(), "From-Account", "Flexible Time", "To-Account", "Overtime", "AmountTime", 2.0,
			"BookingDate", new DateTime( 2026, 1, 15 ) );
		booking.fireAction( "OK" );
		act( employee, "RecalculateTimes" );
		View recalculate = application.getCurrentView();
		// Recalculating up to 31.1 stores a further Flexible Time booking dated 1.2, the day
		// after.
		recalculate.getDocument().setValue( "Date", new Value( new DateTime( 2026, 1, 31 ) ) );
		recalculate.fireAction( "Recalculate" );

		// Each type and date pair must match exactly one booking: the two transfer bookings on
		// 15.1 and the recalculation on 1.2.
		for( Object[] expected : new Object[][] { { "Overtime", 1, 15 }, { "Flexible Time", 1, 15 }, { "Flexible Time", 2, 1 } } ) {
			Query query = Query.create( false, "EmployeeTimeAccountChange" );
			query.add( Query.exp( "Employee", "=", new Value( employee.createDocumentLink() ) ) );
			query.add( Query.exp( "EmployeeTimeAccountChangeType", "=", new Value( (String) expected[0] ) ) );
			query.add( Query.exp( "BookingDate", "=", new Value( new DateTime( 2026, (Integer) expected[1], (Integer) expected[2] ) ) ) );
			assertEquals( 1, application.performQuery( query ).getDocumentCount() );
		}
		act( employee, "ShowBookings" );
		// ShowBookings lists exactly those three bookings.
		assertEquals( 3, ( (CollectionDocument) application.getCurrentView().getDocument() ).getDocumentCount() );
	}
}
