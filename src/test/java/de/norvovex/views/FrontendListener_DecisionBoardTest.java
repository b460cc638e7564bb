package de.norvovex.views;

import static de.norvovex.views.ViewTests.act;
import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.view.FieldComponent;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class FrontendListener_DecisionBoardTest {

	/**
	 * Main has Anna and the blocked Bob, and Sub has Carl. Sub also links back to Main, which
	 * closes a cycle. The expected list of two, Anna and Carl, shows that Bob is left out and that
	 * nothing is repeated around the cycle.
	 */
	private static Document customerWithContacts( Application application ) throws Exception {
		Document anna = saved( application, "Contact", "Name", "Anna" );
		Document blocked = saved( application, "Contact", "Name", "Bob", "Blocked", true );
		Document carl = saved( application, "Contact", "Name", "Carl" );
		Document sub = saved( application, "Customer", "Name", "Sub" );
		sub.collectionValue( "Contacts" ).add( carl.createDocumentLink() );
		sub.save();
		Document customer = saved( application, "Customer", "Name", "Main" );
		customer.collectionValue( "Contacts" ).add( anna.createDocumentLink() );
		customer.collectionValue( "Contacts" ).add( blocked.createDocumentLink() );
		customer.collectionValue( "SubCustomers" ).add( sub.createDocumentLink() );
		customer.save();
		// a sub-customer pointing back up the hierarchy
		sub.collectionValue( "SubCustomers" ).add( customer.createDocumentLink() );
		sub.save();
		return customer;
	}

	/**
	 * The collection name is read from the view's Contact field, so the test follows whatever name
	 * the listener chose.
	 */
	private static ValueList offered( Application application, View view ) {
		String name = ( (FieldComponent) view.get( "Contact" ) ).getCollection();
		return application.getCollectionManager().getCollection( name );
	}

	@Test
	void choosingACustomerOffersTheContactsOfItsHierarchy() throws Exception {
		Application application = TestServer.application();
		Document customer = customerWithContacts( application );
		Document board = application.createDocument( "DecisionBoard" );
		board.setValue( "Customer", new Value( customer.createDocumentLink() ) );
		// Contact starts as an empty link value.
		board.setValue( "Contact", new Value( Value.DOCUMENT_LINK ) );

		ValueList contacts = offered( application, act( board, "OnConfirm_Customer" ) );

		// The customer's own contacts come before those of its sub-customers.
		assertEquals( 2, contacts.size() );
		assertEquals( "Anna", contacts.get( 0 ).documentLinkValue().getDocument().stringValue( "Name" ) );
		assertEquals( "Carl", contacts.get( 1 ).documentLinkValue().getDocument().stringValue( "Name" ) );
	}

	@Test
	void aContactOutsideTheCustomerIsClearedAndNoCustomerOffersNothing() throws Exception {
		Application application = TestServer.application();
		Document stranger = saved( application, "Contact", "Name", "Stranger" );
		Document board = application.createDocument( "DecisionBoard" );
		board.setValue( "Contact", new Value( stranger.createDocumentLink() ) );

		// With no customer on the board, a contact set beforehand is cleared and nothing is
		// offered.
		View view = act( board, "AfterToolbarAction" );

		assertTrue( board.getValue( "Contact" ).isNull() );
		assertTrue( offered( application, view ).isEmpty() );
	}

	@Test
	void aSalesPipelineBringsItsCustomer() throws Exception {
		Application application = TestServer.application();
		Document customer = saved( application, "Customer", "Name", "Lead" );
		Document pipeline = saved( application, "SalesPipeline", "Customer", customer );
		Document board = application.createDocument( "DecisionBoard" );
		board.setValue( "SalesPipeline", new Value( pipeline.createDocumentLink() ) );

		// Confirming the pipeline copies its customer onto the board.
		act( board, "OnConfirm_SalesPipeline" );

		assertEquals( customer.createDocumentLink(), board.documentLinkValue( "Customer" ) );
	}
}
