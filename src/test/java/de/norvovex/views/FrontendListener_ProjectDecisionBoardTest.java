package de.norvovex.views;

import static de.norvovex.views.ViewTests.act;
import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.view.FieldComponent;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class FrontendListener_ProjectDecisionBoardTest {

	/** The contact field offers the project customer's unblocked contacts by name; a blocked contact is cleared. */
	@Test
	void theContactsAreTheCustomersUnblockedOnes() throws Exception {
		Application application = TestServer.application();
		Document zoe = saved( application, "Contact", "Name", "Zoe" );
		// Bob is blocked, so he must not be offered; because he is also the board's contact, the
		// contact has to be cleared.
		Document blocked = saved( application, "Contact", "Name", "Bob", "Blocked", true );
		Document anna = saved( application, "Contact", "Name", "Anna" );
		// Contacts are added as Zoe, Bob, Anna, but the offer comes back as Anna, Zoe, so it is
		// sorted by name and not by the order they were added.
		Document customer = application.createDocument( "Customer" );
		customer.collectionValue( "Contacts" ).add( zoe.createDocumentLink() );
		customer.collectionValue( "Contacts" ).add( blocked.createDocumentLink() );
		customer.collectionValue( "Contacts" ).add( anna.createDocumentLink() );
		TestServer.save( customer );
		Document project = saved( application, "Project", "Customer", customer );
		Document board = saved( application, "ProjectDecisionBoard", "Project", project, "Contact", blocked );

		// AfterViewCreation fills the field's collection; the test reads that collection's name
		// from the field and looks it up.
		View view = act( board, "AfterViewCreation" );

		String collection = ( (FieldComponent) view.get( "Contact" ) ).getCollection();
		ValueList offered = application.getCollectionManager().getCollection( collection );
		assertEquals( 2, offered.size() );
		assertEquals( anna.createDocumentLink(), offered.get( 0 ).documentLinkValue() );
		assertEquals( zoe.createDocumentLink(), offered.get( 1 ).documentLinkValue() );
		assertTrue( board.getValue( "Contact" ).isNull() );
	}

	/** Without a customer the field offers no contacts and the contact is cleared. */
	@Test
	void withoutACustomerNoContactIsOffered() throws Exception {
		Application application = TestServer.application();
		Document contact = saved( application, "Contact", "Name", "Zoe" );
		Document project = saved( application, "Project", "Name", "Tower" );
		// The project has no customer, so there are no contacts to offer.
		Document board = saved( application, "ProjectDecisionBoard", "Project", project, "Contact", contact );

		// AfterToolbarAction does the same work; without a customer the field gets the fixed,
		// empty collection EmptyCustomer.
		View view = act( board, "AfterToolbarAction" );

		assertEquals( "EmptyCustomer", ( (FieldComponent) view.get( "Contact" ) ).getCollection() );
		assertEquals( 0, application.getCollectionManager().getCollection( "EmptyCustomer" ).size() );
		assertTrue( board.getValue( "Contact" ).isNull() );
	}
}
