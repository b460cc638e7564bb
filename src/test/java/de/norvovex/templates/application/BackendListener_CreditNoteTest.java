package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class BackendListener_CreditNoteTest {

	/** A credit note joins its invoice's credit notes, lowers the invoice's payment when saved again, and leaves the invoice when deleted. */
	@Test
	void creditNoteFollowsItsInvoice() throws Exception {
		Application application = TestServer.application();
		Document payment = new Document( application, "Payment" );
		application.getDefaultDatastore().store( payment );
		Document invoice = invoiceOf1000( application, payment );

		// A new credit note already carries a date before any save.
		Document creditNote = note( invoice, 100.0 );
		assertNotNull( creditNote.dateTimeValue( "Date" ) );
		TestServer.save( creditNote );
		Value link = new Value( creditNote.createDocumentLink() );
		// The first save is enough for the note to join the invoice's CreditNotes.
		assertTrue( application.getDocument( invoice.createDocumentLink() ).collectionValue( "CreditNotes" ).contains( link ) );

		// Saved twice, the payment holds 1000 − 100 = 900, so a repeated save does not subtract
		// the note again.
		TestServer.save( creditNote );
		assertEquals( 900.0, application.getDocument( payment.createDocumentLink() ).doubleValue( "InvoiceTotals" ), 1e-9 );

		creditNote.delete();
		assertFalse( application.getDocument( invoice.createDocumentLink() ).collectionValue( "CreditNotes" ).contains( link ) );
		// After the delete, the datastore's actions must be active again.
		assertTrue( application.getDefaultDatastore().isActionsActive() );
	}

	/** Invoice 1000, 2 % cash discount: each credit note saved or deleted sets the payment to the total less the notes it keeps. */
	@Test
	void thePaymentCountsEachNoteOnce() throws Exception {
		Application application = TestServer.application();
		Document payment = new Document( application, "Payment" );
		payment.setValue( "CashDiscount", new Value( 2.0 ) );
		application.getDefaultDatastore().store( payment );
		Document invoice = invoiceOf1000( application, payment );

		Document hundred = note( invoice, 100.0 );
		TestServer.save( hundred );
		// The note leaves 900, and the 2 % cash discount takes 18 of it: 900 × 0.98 = 882.
		assertEquals( 882.0, application.getDocument( payment.createDocumentLink() ).doubleValue( "Sum" ), 1e-9 );
		Document fifty = note( invoice, 50.0 );
		TestServer.save( fifty );
		// Both notes count once each: 1000 − 100 − 50 = 850.
		assertEquals( 850.0, application.getDocument( payment.createDocumentLink() ).doubleValue( "InvoiceTotals" ), 1e-9 );
		// 850 × 0.98 = 833.
		assertEquals( 833.0, application.getDocument( payment.createDocumentLink() ).doubleValue( "Sum" ), 1e-9 );

		// Deleting a note returns its amount to the payment: 900 and 882 again.
		fifty.delete();
		assertEquals( 900.0, application.getDocument( payment.createDocumentLink() ).doubleValue( "InvoiceTotals" ), 1e-9 );
		assertEquals( 882.0, application.getDocument( payment.createDocumentLink() ).doubleValue( "Sum" ), 1e-9 );
	}

	/** A stored invoice of 1000 of a sub project, paid by the payment. */
	private static Document invoiceOf1000( Application application, Document payment ) throws Exception {
		Document project = application.createDocument( "Project" );
		// The invoice's project is a sub project of the top project.
		project.setValue( "ParentProject", TestServer.topProject( application ).createDocumentLink() );
		application.getDefaultDatastore().store( project );
		Document invoice = new Document( application, "InvoiceHeader" );
		invoice.setValue( "Project", project.createDocumentLink() );
		invoice.setValue( "InvoiceTotal", new Value( 1000.0 ) );
		invoice.collectionValue( "CreditNotes" );
		invoice.collectionValue( "Payments" ).add( payment.createDocumentLink() );
		application.getDefaultDatastore().store( invoice );
		return invoice;
	}

	/** A new credit note of the amount on the invoice, not saved yet. */
	private static Document note( Document invoice, double amount ) throws Exception {
		Document note = invoice.getApplication().createDocument( "CreditNote" );
		note.setValue( "Invoice", invoice.createDocumentLink() );
		note.setValue( "Amount", new Value( amount ) );
		return note;
	}
}
