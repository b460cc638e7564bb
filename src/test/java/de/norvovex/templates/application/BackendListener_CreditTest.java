package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class BackendListener_CreditTest {

	/** A new credit takes the tax valid now and today's receipt date; its total follows the net, and beyond the project's billed invoices it is saved with a warning. */
	@Test
	void creditAmountsAndTheBilledTotal() throws Exception {
		Application application = TestServer.application();
		DocumentLink tax = TaxedDocumentsTest.configuredTax( application, "XR" );
		Document project = new Document( application, "Project" );
		application.getDefaultDatastore().store( project );
		Document invoice = new Document( application, "InvoiceHeader" );
		invoice.setValue( "Project", project.createDocumentLink() );
		invoice.setValue( "InvoiceStatus", new Value( "Billed" ) );
		invoice.setValue( "InvoiceTotal", new Value( 150.0 ) );
		application.getDefaultDatastore().store( invoice );

		Document credit = application.createDocument( "Credit" );
		// A new credit is preset with a tax link; the configured tax replaces it.
		assertNotNull( credit.documentLinkValue( "ValueAddedTax" ) );
		credit.setValue( "ValueAddedTax", tax );
		assertNotNull( credit.dateTimeValue( "ReceiptDate" ) );
		credit.setValue( "Project", project.createDocumentLink() );
		credit.setValue( "CreditAmount", new Value( 100.0 ) );
		credit.save();
		// 100 stays within the billed 150, so the save leaves no validity at all.
		assertNull( credit.getValidity() );
		// The net of 100 with its tax gives 119, a 19 % rate.
		assertEquals( 119.0, application.getDocument( credit.createDocumentLink() ).doubleValue( "AmountTotal" ), 1e-9 );

		// A total set by hand drives the net back: 238 / 1.19 = 200.
		credit.setValue( "AmountTotal", new Value( 238.0 ) );
		credit.save();
		assertEquals( 200.0, application.getDocument( credit.createDocumentLink() ).doubleValue( "CreditAmount" ), 1e-9 );
		// 200 passes the billed 150; the save does not throw, and AmountTotal only carries the
		// warning.
		assertTrue( credit.getValidity().getInvalidFields().containsKey( "AmountTotal" ) );
	}
}
