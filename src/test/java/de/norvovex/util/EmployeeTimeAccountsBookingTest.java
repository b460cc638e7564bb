package de.norvovex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class EmployeeTimeAccountsBookingTest {

	/** Booking the selected employees up to the end day adds their hours worked beyond the planned ones, and closes the view. */
	@Test
	void bookingViewBooksSelectedEmployees() throws Exception {
		Application application = TestServer.application();
		Document contract = application.createDocument( "EmployeeContract" );
		// The contract begins before the flex time entry date, so it covers the booked day.
		contract.setValue( "ContractBegin", new Value( new DateTime( "1.1.2026", true ) ) );
		contract.setValue( "WorkTime", new Value( 100.0 ) );
		application.getDefaultDatastore().store( contract );
		Document employee = TestServer.branchEmployee( application, "Book" );
		for( String field : new String[] { "Name", "Employee", "FirstName", "Login" } ) {
			employee.setValue( field, new Value( "booked.employee" ) );
		}
		employee.setValue( "WorkTime", new Value( 100.0 ) );
		// Flex time is booked from this day; with End on the same day exactly one day is booked.
		employee.setValue( "DateEntryFlexibleTime", new Value( new DateTime( "2.3.2026", true ) ) );
		ValueList contracts = new ValueList();
		contracts.add( new Value( contract.createDocumentLink() ) );
		employee.setValue( "Contracts", new Value( contracts ) );
		application.getDefaultDatastore().store( employee );
		Document worked = application.createDocument( "WorkingTime" );
		worked.setValue( "Employee", new Value( employee.createDocumentLink() ) );
		worked.setValue( "Date", new Value( new DateTime( "2.3.2026", true ) ) );
		worked.setValue( "Duration", new Value( 10.0 ) );
		application.getDefaultDatastore().store( worked );

		new EmployeeTimeAccounts_BookingViewStarter().perform( application, null );
		View view = application.getCurrentView();
		view.getDocument().setValue( "End", new Value( new DateTime( "2.3.2026", true ) ) );
		ValueList selected = new ValueList();
		selected.add( new Value( employee.createDocumentLink() ) );
		view.getDocument().setValue( "Employees", new Value( selected ) );
		view.fireAction( "perform" );

		Document stored = application.getDocument( employee.createDocumentLink() );
		// 10 h worked against the 8 h planned for a full-time day leaves 2.0 h of flexible time.
		assertEquals( 2.0, stored.doubleValue( "FlexibleTime" ), 1e-9 );
		// The entry date moves to the day after the booked end day.
		assertEquals( new DateTime( "3.3.2026", true ), stored.dateTimeValue( "DateEntryFlexibleTime" ) );
		assertTrue( view.isClosed() );
	}

	/** Without an end day the view books nothing and says so. */
	@Test
	void bookingWithoutEndIsRefused() throws Exception {
		Application application = TestServer.application();
		new EmployeeTimeAccounts_BookingViewStarter().perform( application, null );
		View view = application.getCurrentView();
		// An empty Value clears End.
		view.getDocument().setValue( "End", new Value() );
		view.fireAction( "perform" );
		// Refusal keeps the view open and shows exactly one dialog.
		assertEquals( false, view.isClosed() );
		assertEquals( 1, view.getDialogs().size() );
	}
}
