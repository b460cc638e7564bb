package de.norvovex.templates.application;

import static de.norvovex.templates.application.BackendListener_DriveTest.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.access.AccessManager;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

class BackendListener_ContactTest {

	/** A new contact takes its customer's address and phone; a customer has one responsible contact; a linked contact isn't deleted. */
	@Test
	void contactFollowsItsCustomer() throws Exception {
		Application application = TestServer.application();
		Document customer = stored( application, "Customer", "Address", "Main St 1", "City", "Hamburg", "PhoneNumber", "040 1" );
		Document contact = application.createDocument( "Contact" );
		contact.setValue( "City", new Value( "Kiel" ) );
		// Address and phone come from the customer; City, entered before, stays Kiel.
		contact.edit( "Customer", new Value( customer.createDocumentLink() ) );
		assertEquals( "Main St 1", contact.stringValue( "Address" ) );
		assertEquals( "Kiel", contact.stringValue( "City" ) );
		assertEquals( "040 1", contact.stringValue( "PhoneNumber" ) );
		contact.setValue( "Responsible", new Value( true ) );
		contact.save();

		// The customer already has a responsible contact, so a second one is refused and marked on
		// Responsible.
		Document second = application.createDocument( "Contact" );
		second.setValue( "Customer", new Value( customer.createDocumentLink() ) );
		second.setValue( "Responsible", new Value( true ) );
		assertThrows( Exception.class, second::save );
		assertTrue( second.getValidity().getInvalidFields().containsKey( "Responsible" ) );

		// With an action linked, the delete is refused and the contact stays stored.
		contact.collectionValue( "Actions" ).add( stored( application, "Action" ).createDocumentLink() );
		contact.save();
		assertThrows( Exception.class, contact::delete );
		assertTrue( application.getDefaultDatastore().contains( contact.createDocumentLink() ) );
	}

	/** A blocked contact needs a reason; a private one is owned by its creator's user; with the Notes export a new contact is handed over. */
	@Test
	void blockingOwnerAndNotesExport( @TempDir Path folder ) throws Exception {
		Application application = TestServer.application();
		Document contact = application.createDocument( "Contact" );
		contact.setValue( "ContactStatus", new Value( "Active" ) );
		contact.setValue( "Blocked", new Value( true ) );
		// Blocking needs a reason; the refused save also resets Blocked to false.
		assertThrows( Exception.class, contact::save );
		assertTrue( contact.getValidity().getInvalidFields().containsKey( "ReasonForBlocking" ) );
		assertFalse( contact.booleanValue( "Blocked" ) );

		Document employee = stored( application, "Employee" );
		Document user = stored( application, "User", "Employee", employee );
		// The owner of a private contact is the user whose employee is CreateUser.
		contact.setValue( "CreateUser", new Value( employee.createDocumentLink() ) );
		contact.edit( "Private", new Value( true ) );
		assertEquals( Integer.valueOf( user.getId() ), AccessManager.getRights( contact, false ).getOwner() );
		contact.edit( "Private", new Value( false ) );
		// No longer private, the contact has owner 0.
		assertEquals( 0, AccessManager.getRights( contact, false ).getOwner() );

		Projectile projectile = application.getComponentOfType( Projectile.class );
		projectile.getCustomization( "Notes" ).setValue( "ExportDirectory", new Value( folder.toString() ) );
		projectile.getSettings().setUseNotesExport( true );
		// The finally block switches the export off and clears the folder so later tests don't
		// export.
		try {
			contact.setValue( "ContactName", new Value( "Bauer" ) );
			contact.setValue( "Customer", new Value( stored( application, "Customer" ).createDocumentLink() ) );
			contact.save();
		} finally {
			projectile.getSettings().setUseNotesExport( false );
			projectile.getCustomization( "Notes" ).setValue( "ExportDirectory", new Value() );
		}
		// The file is read after the settings were restored, so it was written by the save above.
		assertTrue( Files.readString( folder.resolve( "Notes_Contacts.csv" ) ).startsWith( "1;" ) );
		assertTrue( Files.readString( folder.resolve( "Notes_Contacts.csv" ) ).contains( ";Bauer;" ) );
	}
}
