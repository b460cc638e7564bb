package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class MessageTest {

	/** A message a user writes has the user's employee as sender/recipient. */
	@Test
	void newMessageNamesItsWriter() throws Exception {
		// The bare test application has no user working; the second application below runs as the
		// user.
		Application application = TestServer.application();
		Document employee = new Document( application, "Employee" );
		employee.setValue( "Login", "anna" );
		application.getDefaultDatastore().store( employee );
		Document login = new Document( application, "User" );
		login.setValue( "Login", "anna" );
		// The employee is matched through the login the user document carries; that user document
		// is never stored, only wrapped for the nested application.
		Application anna = new Application( application, new User( login ) );
		Document[] message = new Document[1];
		// Only work inside handle runs as that user; the array carries the message out of the
		// lambda, and the checked exception is rethrown unchecked.
		anna.handle( () -> {
			try {
				message[0] = anna.createDocument( "Message" );
			} catch( DatastoreException ex ) {
				throw new IllegalStateException( ex );
			}
		} );
		assertEquals( employee.createDocumentLink(), message[0].documentLinkValue( "SenderRecipient" ) );
	}

	/** A new message is dated now; an updated one makes the newest message of its issue the actual one. */
	@Test
	void newestMessageBecomesTheIssuesActualOne() throws Exception {
		Application application = TestServer.application();
		long before = System.currentTimeMillis();
		Document old = application.createDocument( "Message" );
		// Only a lower bound is checked, because the creation time is not known in advance.
		assertTrue( old.dateTimeValue( "Date" ).getDate().getTime() >= before );
		Document issue = new Document( application, "Issue" );
		old.setValue( "Date", new DateTime( 2026, 1, 1 ) );
		old.setValue( "Issue", issue.createDocumentLink() );
		old.save();
		Document newest = application.createDocument( "Message" );
		newest.setValue( "Date", new DateTime( 2026, 3, 1 ) );
		newest.setValue( "Issue", issue.createDocumentLink() );
		newest.save();
		issue.collectionValue( "Messages" ).add( newest.createDocumentLink() );
		issue.collectionValue( "Messages" ).add( old.createDocumentLink() );
		// The issue starts pointing at the older message, so the assert below can only pass if the
		// next save moves it.
		issue.setValue( "ActualMessage", old.createDocumentLink() );
		application.getDefaultDatastore().store( issue );

		// Saving the older message again still picks the newer one by date, not the message just
		// saved.
		old.save();
		assertEquals( newest.createDocumentLink(), application.getDocument( issue.createDocumentLink() ).documentLinkValue( "ActualMessage" ) );
	}
}
