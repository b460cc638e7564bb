package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

/**
 * Tests of the account listener's rules on creation, save and refusal.
 */
class BackendListener_AccountTest {

	/**
	 * A new, unsaved account with the number.
	 */
	private static Document account( Application application, String number ) throws Exception {
		Document account = application.createDocument( "Account" );
		account.setValue( "Account", new Value( number ) );
		return account;
	}

	/** A new sub account is dated, takes its parent's bank and is listed among the parent's sub accounts. */
	@Test
	void subAccountJoinsItsParent() throws Exception {
		Application application = TestServer.application();
		Document parent = account( application, "1000" );
		parent.setValue( "Bank", new Value( "Northbank" ) );
		parent.save();
		Document sub = account( application, "1001" );
		// Created is filled when the account is created, before any save.
		assertNotNull( sub.dateTimeValue( "Created" ) );
		// edit, not setValue, so the listener reacts to the parent change and copies the bank at
		// once.
		sub.edit( "ParentAccount", new Value( parent.createDocumentLink() ) );
		assertEquals( "Northbank", sub.stringValue( "Bank" ) );
		sub.save();
		assertTrue( application.getDocument( parent.createDocumentLink() ).collectionValue( "SubAccount" )
			.contains( new Value( sub.createDocumentLink() ) ) );
	}

	/** Only one account is the system account, and account numbers hold no letters. */
	@Test
	void systemAccountIsUniqueAndNumbersHaveNoLetters() throws Exception {
		Application application = TestServer.application();
		Document first = account( application, "1200" );
		first.setValue( "SystemAccount", new Value( true ) );
		first.save();
		Document second = account( application, "1201" );
		second.setValue( "SystemAccount", new Value( true ) );
		// Saving a second system account takes the flag from the first.
		second.save();
		assertFalse( application.getDocument( first.createDocumentLink() ).booleanValue( "SystemAccount" ) );

		Document lettered = account( application, "12A" );
		// A number with a letter is refused on save, and the Account field is marked invalid.
		assertThrows( DatastoreException.class, lettered::save );
		assertTrue( lettered.getValidity().getInvalidFields().containsKey( "Account" ) );
	}

	/** A refused account marked as system account leaves the system account as it was. */
	@Test
	void refusedSystemAccountKeepsTheOld() throws Exception {
		Application application = TestServer.application();
		Document first = account( application, "1300" );
		first.setValue( "SystemAccount", new Value( true ) );
		first.save();
		Document lettered = account( application, "13B" );
		lettered.setValue( "SystemAccount", new Value( true ) );
		// The refusal comes before the old system account loses its flag.
		assertThrows( DatastoreException.class, lettered::save );
		assertTrue( application.getDocument( first.createDocumentLink() ).booleanValue( "SystemAccount" ) );
	}
}
