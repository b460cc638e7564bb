package de.norvovex.pmkernel.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.cgi.ServletApplication;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class ConfirmationUtilsTest {

	/** Billing a confirmation makes an invoice of its VAT, by the user, with a line of each confirmation line and its amount. */
	@Test
	void invoiceFromConfirmationTakesItsLines() throws Exception {
		Application application = TestServer.application();
		Document vat = application.createDocument( "ValueAddedTax" );
		TestServer.save( vat );
		Document confirmation = application.createDocument( "ConfirmationHeader" );
		confirmation.setValue( "Description", new Value( "Depot" ) );
		confirmation.setValue( "ValueAddedTax", new Value( vat.createDocumentLink() ) );
		// The confirmation is saved first so that its lines can link to it.
		confirmation.saveQuietly();
		for( double amount : new double[] { 700, 300 } ) {
			Document line = application.createDocument( "ConfirmationLine" );
			line.setValue( "Confirmation", new Value( confirmation.createDocumentLink() ) );
			line.setValue( "Description", new Value( "Part " + amount ) );
			line.setValue( "AmountExternal", new Value( amount ) );
			line.setValue( "Hours", new Value( 1.0 ) );
			line.saveQuietly();
			confirmation.collectionValue( "ConfirmationLines" ).add( new Value( line.createDocumentLink() ) );
		}
		// Saved again so that the links to the lines in its list are kept.
		confirmation.saveQuietly();

		Document employee = application.createDocument( "Employee" );
		employee.setValue( "Login", new Value( "conf.biller" ) );
		employee.saveQuietly();
		// The user only has to share its login with the employee; it is never stored.
		Document userDocument = new Document( application, "User" );
		userDocument.setValue( "Login", new Value( "conf.biller" ) );
		// An array, because the lambda can't assign a local variable.
		Document[] made = new Document[1];
		// Run as that user, so the invoice takes the employee with the same login.
		new ServletApplication( application, new User( userDocument ) ).handle( () -> {
			made[0] = ConfirmationUtils.createInvoiceHeaderFromConfirmationHeader( confirmation );
			made[0].saveQuietly();
			ConfirmationUtils.createInvoiceLinesFromConfirmationLines( confirmation, made[0], false );
		} );
		Document invoice = made[0];

		assertEquals( employee.createDocumentLink(), invoice.documentLinkValue( "Employee" ) );
		assertEquals( vat.createDocumentLink(), invoice.documentLinkValue( "ValueAddedTax" ) );
		assertEquals( confirmation.createDocumentLink(), invoice.documentLinkValue( "ConfirmationHeader" ) );
		ValueList lines = invoice.collectionValue( "InvoiceLines" );
		assertEquals( 2, lines.size() );
		double sum = 0;
		for( Value line : lines ) {
			Document stored = application.getDocument( line.documentLinkValue() );
			assertEquals( invoice.createDocumentLink(), stored.documentLinkValue( "Invoice" ) );
			sum += stored.doubleValue( "AmountExternal" );
		}
		// The lines' amounts are taken over whole: 700 + 300.
		assertEquals( 1000.0, sum, 1e-9 );
	}
}
