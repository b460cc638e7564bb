/*
 * Tests the rule that a workshop referee names exactly one of a contact and an employee, once
 * through failing and passing saves and once through the listener's check called directly.
 */
package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.projectile.TestServer;

import java.awt.event.ActionEvent;
import java.util.Set;

import org.junit.jupiter.api.Test;

class WorkshopRefereeTest {

	/** A referee is a contact or an employee: exactly one of the two must be filled. */
	@Test
	void exactlyOneOfContactOrEmployee() throws Exception {
		Application application = TestServer.application();
		Document contact = application.createDocument( "Contact" );
		application.getDefaultDatastore().store( contact );
		Document employee = application.createDocument( "Employee" );
		application.getDefaultDatastore().store( employee );
		Document referee = application.createDocument( "WorkshopReferee" );
		// An empty referee fails to save, with both fields marked invalid.
		assertThrows( DatastoreException.class, referee::save );
		assertEquals( Set.of( "Contact", "Employee" ), referee.getValidity().getInvalidFields().keySet() );
		referee.setValue( "Contact", contact.createDocumentLink() );
		referee.setValue( "Employee", employee.createDocumentLink() );
		// Both filled fails as well, and the message is put on Employee.
		assertThrows( DatastoreException.class, referee::save );
		assertEquals( "Only Contact or Employee have to be filled", referee.getValidity().getInvalidFields().get( "Employee" ) );
		// Clearing Employee with an empty Value leaves only Contact, and the save goes through.
		referee.setValue( "Employee", new Value() );
		referee.save();
		assertEquals( contact.createDocumentLink(), application.getDocument( referee.createDocumentLink() ).documentLinkValue( "Contact" ) );
	}

	/** A referee with neither Contact nor Employee is answered invalid by the check itself. */
	@Test
	void validityCheckingAnswersFalseWhenNeitherIsFilled() throws Exception {
		Application application = TestServer.application();
		Document referee = application.createDocument( "WorkshopReferee" );
		// The check gets an event whose source is the referee and answers false without any save.
		assertFalse( new BackendListener_WorkshopReferee().validityChecking( new ActionEvent( referee, 0, "ValidityChecking" ), referee ) );
	}
}
