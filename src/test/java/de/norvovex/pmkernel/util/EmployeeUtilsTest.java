package de.norvovex.pmkernel.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;

import de.norvovex.projectile.TestServer;

import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.Test;

class EmployeeUtilsTest {

	/** A unit counts for an employee who manages or is member of it, and a manager also belongs to the parent unit. */
	@Test
	void unitsAreFoundByManagementAndMembership() throws Exception {
		Application application = TestServer.application();
		Document employee = application.createDocument( "Employee" );
		// Saved first so that its link can be put in "UnitManagers".
		employee.saveQuietly();
		Document parent = application.createDocument( "Unit" );
		parent.saveQuietly();
		Document unit = application.createDocument( "Unit" );
		ValueList managers = new ValueList();
		managers.add( new Value( employee.createDocumentLink() ) );
		unit.setValue( "UnitManagers", new Value( managers ) );
		unit.setValue( "ParentUnit", new Value( parent.createDocumentLink() ) );
		unit.saveQuietly();
		ValueList units = new ValueList();
		units.add( new Value( unit.createDocumentLink() ) );
		// The employee is not saved again, so findUnits must read the membership from the document
		// passed in.
		employee.setValue( "Unit", new Value( units ) );

		// Only the first flag: the unit from the employee's "Unit" list.
		assertEquals( List.of( unit.getId() ), ids( EmployeeUtils.findUnits( employee, true, false, false ) ) );
		// Only the second flag: nothing, although the employee manages the unit.
		assertEquals( List.of(), ids( EmployeeUtils.findUnits( employee, false, true, false ) ) );
		// Second and third flag: the managed unit's parent, not the unit itself.
		assertEquals( List.of( parent.getId() ), ids( EmployeeUtils.findUnits( employee, false, true, true ) ) );
	}

	/**
	 * Keeps the collection's order, so comparing with List.of also checks the order.
	 */
	private static List<String> ids( Collection<Document> documents ) {
		return documents.stream().map( Document::getId ).toList();
	}

	/** A new random password is given to the employee's user, to be changed at login, and mailed to the employee. */
	@Test
	void newPasswordIsSetAndMailed() throws Exception {
		Application application = TestServer.application();
		// The values are only set on this document and never saved; the finally block removes them
		// so later tests see the configuration unchanged.
		Document config = ConfigDatastore.readConfigDocument( "Password", "Default" );
		config.setValue( "ChangePasswordAtFirstLogin", new Value( true ) );
		config.setValue( "MailSubject", new Value( "Access" ) );
		config.setValue( "MailMessage", new Value( "Login $login with $password" ) );
		try {
			Document employee = application.createDocument( "Employee" );
			employee.setValue( "Email", new Value( "ann@example.org" ) );
			employee.setValue( "Login", new Value( "ann" ) );
			employee.saveQuietly();
			Document user = application.createDocument( "User" );
			user.setValue( "Employee", new Value( employee.createDocumentLink() ) );
			user.setValue( "Password", new Value( "old" ) );
			user.saveQuietly();

			EmployeeUtils.newRandomPasswordAndMail( application, employee, true );

			// Read again from the store so that the saved password is checked, not the one in
			// memory.
			Document stored = application.getDocument( user.createDocumentLink() );
			String password = stored.stringValue( "Password" );
			// The password is random, so only its length and that it differs from the old one can
			// be checked.
			assertTrue( password.length() >= 8 && !password.equals( "old" ) );
			// With "ChangePasswordAtFirstLogin" set, "PasswordChanged" stays empty.
			assertTrue( stored.getValue( "PasswordChanged" ).isNull() );
			Query query = Query.create( false, "Mail" );
			query.add( Query.exp( "Subject", "=", new Value( "Access" ) ) );
			CollectionDocument mails = application.performQuery( query );
			// $login is replaced by the employee's "Login" and $password by the new password.
			assertEquals( "Login ann with " + password, mails.getDocument( 0 ).stringValue( "Text" ) );
		} finally {
			config.removeValue( "ChangePasswordAtFirstLogin" );
			config.removeValue( "MailSubject" );
			config.removeValue( "MailMessage" );
		}
	}
}
