package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

import java.util.Set;

class BackendListener_EmployeeTest {

	/** An employee whose key, login and name are the given key; inactive. */
	static Document employee( Application application, String key ) throws Exception {
		Document employee = application.createDocument( "Employee" );
		employee.setValue( "Employee", new Value( key ) );
		employee.setValue( "Login", new Value( key ) );
		employee.setValue( "Name", new Value( key ) );
		employee.setValue( "Active", new Value( false ) );
		return employee;
	}

	/** The licence (1 user) holds: beyond it an active employee isn't saved and is switched off; an inactive one is saved. */
	@Test
	void activeEmployeesStayWithinTheLicence() throws Exception {
		Application application = TestServer.application();
		Document first = employee( application, "lic1" );
		first.setValue( "Active", new Value( true ) );
		// Stored directly, this employee takes the one licensed active user.
		application.getDefaultDatastore().store( first );

		try {
			Document second = employee( application, "lic2" );
			second.setValue( "Active", new Value( true ) );
			// A second active employee passes the one-user licence.
			assertThrows( DatastoreException.class, second::save );
			assertTrue( second.getValidity().getInvalidFields().containsKey( "Employee" ) );
			// The refused save also switches Active off, so the retry below saves an inactive
			// employee.
			assertFalse( second.booleanValue( "Active" ) );
			second.save();
			assertTrue( application.getDefaultDatastore().contains( second.createDocumentLink() ) );
		} finally {
			// Deactivated in finally so the licence place is free again for other tests on the
			// same application.
			first.setValue( "Active", new Value( false ) );
			application.getDefaultDatastore().store( first );
		}
	}

	/** A new employee starts as "Fixed" and joins its units and main unit as member; leaving a unit takes it out again. */
	@Test
	void employeeFollowsItsUnits() throws Exception {
		Application application = TestServer.application();
		Document unit = new Document( application, "Unit" );
		unit.collectionValue( "UnitMembers" );
		unit.collectionValue( "UnitManagers" );
		application.getDefaultDatastore().store( unit );
		Document main = new Document( application, "Unit" );
		main.collectionValue( "UnitMembers" );
		// The main unit already has another manager, and the employee still joins it as member.
		main.collectionValue( "UnitManagers" ).add( new Value( "other" ) );
		application.getDefaultDatastore().store( main );

		Document employee = employee( application, "units1" );
		// A new employee's Status is Fixed before any save.
		assertEquals( "Fixed", employee.stringValue( "Status" ) );
		employee.collectionValue( "Unit" ).add( unit.createDocumentLink() );
		employee.setValue( "MainUnit", main.createDocumentLink() );
		employee.save();
		Value link = new Value( employee.createDocumentLink() );
		assertTrue( application.getDocument( unit.createDocumentLink() ).collectionValue( "UnitMembers" ).contains( link ) );
		assertTrue( application.getDocument( main.createDocumentLink() ).collectionValue( "UnitMembers" ).contains( link ) );

		// Only the unit is left; the main unit keeps the employee, and only the unit's members are
		// checked.
		employee.collectionValue( "Unit" ).remove( new Value( unit.createDocumentLink() ) );
		employee.save();
		assertFalse( application.getDocument( unit.createDocumentLink() ).collectionValue( "UnitMembers" ).contains( link ) );
	}

	/** A changed capacity of an employee reaches the abstract employee it is assigned to, by the assignment's share. */
	@Test
	void capacityReachesTheAbstractEmployee() throws Exception {
		Application application = TestServer.application();
		Document role = employee( application, "abstract1" );
		// The role an assignment can point to as its abstract employee.
		role.setValue( "Status", new Value( "Abstract" ) );
		role.save();
		Document employee = employee( application, "capacity1" );
		employee.setValue( "MaxCapability", new Value( 100.0 ) );
		employee.save();
		Document assignment = new Document( application, "TeamAssignment" );
		assignment.setValue( "Employee", employee.createDocumentLink() );
		assignment.setValue( "AbstractEmployee", role.createDocumentLink() );
		// The assignment gives 50 % of the employee's capacity to the role.
		assignment.setValue( "Capacity", new Value( 50.0 ) );
		application.getDefaultDatastore().store( assignment );

		employee.setValue( "MaxCapability", new Value( 80.0 ) );
		employee.save();
		// The changed 80 reaches the role at the assignment's share: 80 × 50 % = 40.
		assertEquals( 40.0, application.getDocument( role.createDocumentLink() ).doubleValue( "MaxCapability" ), 1e-9 );
	}

	/** Logins are stored in lower case and used once; a login in use, an address without "@", over 100 holidays and mail import without the mailer's default server are refused. */
	@Test
	void employeeFieldRules() throws Exception {
		Application application = TestServer.application();
		Document employee = employee( application, "rules1" );
		// Stored in lower case as rules1.
		employee.setValue( "Login", new Value( "Rules1" ) );
		employee.save();
		assertEquals( "rules1", application.getDocument( employee.createDocumentLink() ).stringValue( "Login" ) );

		Document other = employee( application, "rules2" );
		// RULES1 lowers to rules1, which the first employee already holds.
		other.setValue( "Login", new Value( "RULES1" ) );
		// The address has no "@".
		other.setValue( "Email", new Value( "rules2.example" ) );
		// 120 is over the 100 holidays allowed.
		other.setValue( "Holiday", new Value( 120 ) );
		other.setValue( "Pop3Username", new Value( "rules2" ) );
		// Mail import on the default server is refused, as the mailer has none.
		other.setValue( "ImportUseDefault", new Value( true ) );
		assertThrows( DatastoreException.class, other::save );
		// Exactly these four fields fail; Pop3Username itself is not marked.
		assertEquals( Set.of( "Login", "Email", "Holiday", "ImportUseDefault" ), other.getValidity().getInvalidFields().keySet() );
	}
}
