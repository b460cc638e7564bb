package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class PaymentTest {

	/** A saved payment holds the sum less cash discount and what is still missing of it. */
	@Test
	void differenceToTheDiscountedSum() throws Exception {
		Application application = TestServer.application();
		Document payment = application.createDocument( "Payment" );
		payment.setValue( "InvoiceTotals", 200.0 );
		payment.setValue( "CashDiscount", 2.0 );
		payment.setValue( "Receipt", 190.0 );
		payment.save();
		Document stored = application.getDocument( payment.createDocumentLink() );
		// Sum is 200 less 2 percent = 196; Difference is what is missing of it, 196 - 190 = 6.
		assertEquals( 196.0, stored.doubleValue( "Sum" ) );
		assertEquals( 6.0, stored.doubleValue( "Difference" ) );
	}

	/** Choosing the invoice of a new payment expects the receipt by the invoice's payment terms. */
	@Test
	void receiptIsExpectedByThePaymentTerms() throws Exception {
		Application application = TestServer.application();
		Document payment = application.createDocument( "Payment" );
		// A far date to start from shows that the event overwrote it.
		payment.setValue( "AnticipatedReceiptDate", new DateTime( 2000, 1, 1 ) );
		// The invoice is chosen twice and only the last one's terms count: 30 days from 1 March
		// gives 31 March.
		for( String terms : new String[] { "innerhalb 14 Tagen", "innerhalb 30 Tagen" } ) {
			Document invoice = application.createDocument( "InvoiceHeader" );
			invoice.setValue( "PaymentTerms", terms );
			invoice.setValue( "InvoiceDate", new DateTime( 2026, 3, 1 ) );
			application.getDefaultDatastore().store( invoice );
			payment.setValue( "Invoice", invoice.createDocumentLink() );
			// The change event runs without saving the payment.
			application.fireTemplateEvent( payment, "OnChange_Invoice" );
		}
		assertEquals( new DateTime( 2026, 3, 31 ), payment.dateTimeValue( "AnticipatedReceiptDate" ) );
	}

	/** The payments of an invoice may not exceed its total. */
	@Test
	void paymentsDoNotExceedTheInvoice() throws Exception {
		Application application = TestServer.application();
		Document invoice = application.createDocument( "InvoiceHeader" );
		invoice.setValue( "InvoiceTotal", 1000.0 );
		application.getDefaultDatastore().store( invoice );
		payment( application, invoice, 1, 600.0 ).save();
		// Together 600 + 400.01 exceeds the 1000 total by a cent; 400 exactly passes below.
		Document second = payment( application, invoice, 2, 400.01 );
		assertThrows( DatastoreException.class, second::save );
		assertEquals( "Receipt amount exceeds invoice amount", second.getValidity().getInvalidFields().get( "Receipt" ) );
		second.setValue( "Receipt", 400.0 );
		second.save();
	}

	private static Document payment( Application application, Document invoice, int index, double receipt ) throws Exception {
		Document payment = application.createDocument( "Payment" );
		payment.setValue( "Invoice", invoice.createDocumentLink() );
		payment.setValue( "Index", index );
		payment.setValue( "Receipt", receipt );
		payment.setProperty( "PercentPayment", "Max", 100 );
		return payment;
	}
}
