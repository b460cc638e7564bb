package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class BackendListener_CollectiveInvoiceTest {

	/** Deleting a collective invoice detaches its sub invoices and switches the listeners back on. */
	@Test
	void deleteDetachesSubInvoices() throws Exception {
		Application application = TestServer.application();
		Document collective = application.createDocument( "CollectiveInvoice" );
		Document invoice = application.createDocument( "InvoiceHeader" );
		invoice.setValue( "CollectiveInvoice", collective.createDocumentLink() );
		// Stored through the datastore so the invoice already links the collective invoice before
		// it is saved.
		application.getDefaultDatastore().store( invoice );
		collective.collectionValue( "Invoices" ).add( invoice.createDocumentLink() );
		collective.save();

		collective.delete();

		assertTrue( application.getDocument( invoice.createDocumentLink() ).getValue( "CollectiveInvoice" ).isNull() );
		// Datastore actions must be active again after the delete has detached the sub invoices.
		assertTrue( application.getDefaultDatastore().isActionsActive() );
	}
}
