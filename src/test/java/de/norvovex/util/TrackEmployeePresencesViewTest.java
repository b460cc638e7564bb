package de.norvovex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.WorkingTimeType;
import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class TrackEmployeePresencesViewTest {

	/** Started from its parameters, the view opens a grid with a cell per selected employee and day (an end before the begin is refused); an absence put in a cell is saved as the employee's working time of that day. */
	@Test
	void parametersOpenTheGridOfEmployeesAndDays() throws Exception {
		Application application = TestServer.application();
		Document employee = TestServer.branchEmployee( application, "Grid" );
		employee.setValue( "WorkTime", new Value( 100.0 ) );
		for( String field : new String[] { "Name", "Employee", "Login" } ) {
			employee.setValue( field, new Value( "grid.employee" ) );
		}
		application.getDefaultDatastore().store( employee );
		Document login = new Document( application, "User" );
		login.setValue( "Login", new Value( "grid.employee" ) );
		View parameters = new View( application );
		// The parameters are installed as a user whose login equals the employee's Login field.
		new Application( application, new User( login ) ).handle(
			() -> TrackEmployeePresencesView.installParameters( parameters, false, TrackEmployeePresencesView.TrackingMode.ALL ) );
		ValueList selected = new ValueList();
		selected.add( new Value( employee.createDocumentLink() ) );
		parameters.getDocument().setValue( "Employees", new Value( selected ) );
		parameters.getDocument().setValue( "Begin", new Value( new DateTime( "4.3.2026", true ) ) );
		// End lies before Begin, which must be refused.
		parameters.getDocument().setValue( "End", new Value( new DateTime( "2.3.2026", true ) ) );

		parameters.fireAction( "Start" );
		// The refusal shows one dialog and opens no grid.
		assertEquals( 1, parameters.getDialogs().size() );

		parameters.getDocument().setValue( "Begin", new Value( new DateTime( "2.3.2026", true ) ) );
		parameters.getDocument().setValue( "End", new Value( new DateTime( "4.3.2026", true ) ) );
		parameters.fireAction( "Start" );
		View grid = application.getCurrentView();
		assertTrue( grid instanceof TrackEmployeePresencesView );
		// Fields are named Data_<employee>_<day>, so one employee over 2.–4.3.2026 gives three
		// cells.
		assertEquals( java.util.List.of( "Data_0_0", "Data_0_1", "Data_0_2" ), grid.getDocument().getFieldNames() );

		// Data_0_1 is the second day, 3.3.2026, which the saved Date must match.
		grid.getDocument().setValue( "Data_0_1", new Value( "Holyday" ) );
		grid.fireAction( "Save" );
		Query query = Query.create( false, "WorkingTime" );
		query.add( Query.exp( "Employee", "=", new Value( employee.createDocumentLink() ) ) );
		CollectionDocument saved = application.performQuery( query );
		assertEquals( 1, saved.getDocumentCount() );
		assertEquals( "Holyday", saved.getDocument( 0 ).stringValue( "Presence" ) );
		assertEquals( new DateTime( "3.3.2026", true ), saved.getDocument( 0 ).dateValue( "Date" ) );
		// A full absence day is saved as the 8 hours of a day at WorkTime 100.
		assertEquals( 8.0, saved.getDocument( 0 ).doubleValue( "Duration" ) );
	}
	/** A half vacation put in the cell of Monday 2.3.2026 (8-hour days) is saved as 4 hours, half the working day. */
	@Test
	void halfVacationIsSavedAsHalfTheWorkingDay() throws Exception {
		Application application = TestServer.application();
		Document employee = TestServer.branchEmployee( application, "HalfGrid" );
		employee.setValue( "WorkTime", new Value( 100.0 ) );
		for( String field : new String[] { "Name", "Employee", "Login" } ) {
			employee.setValue( field, new Value( "half.employee" ) );
		}
		application.getDefaultDatastore().store( employee );
		Document login = new Document( application, "User" );
		login.setValue( "Login", new Value( "half.employee" ) );
		View parameters = new View( application );
		new Application( application, new User( login ) ).handle(
			() -> TrackEmployeePresencesView.installParameters( parameters, false, TrackEmployeePresencesView.TrackingMode.ALL ) );
		parameters.getDocument().setValue( "Employees", new Value( TestServer.links( employee ) ) );
		parameters.getDocument().setValue( "Begin", new Value( new DateTime( "2.3.2026", true ) ) );
		// Begin and End on the same day give a single cell, Data_0_0.
		parameters.getDocument().setValue( "End", new Value( new DateTime( "2.3.2026", true ) ) );
		parameters.fireAction( "Start" );
		View grid = application.getCurrentView();
		grid.getDocument().setValue( "Data_0_0", new Value( WorkingTimeType.HALF_VACATION.toString() ) );
		grid.fireAction( "Save" );
		Query query = Query.create( false, "WorkingTime" );
		query.add( Query.exp( "Employee", "=", new Value( employee.createDocumentLink() ) ) );
		// 4.0 is half of the 8-hour working day.
		assertEquals( 4.0, application.performQuery( query ).getDocument( 0 ).doubleValue( "Duration" ) );
	}
}
