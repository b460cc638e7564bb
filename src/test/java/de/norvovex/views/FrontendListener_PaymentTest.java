package de.norvovex.views;

import static de.norvovex.views.ViewTests.act;
import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class FrontendListener_PaymentTest {

	/**
	 * Confirming the receipt dates the payment and takes its share of the invoice total, less the
	 * cash discount and the credit notes that are not cancelled.
	 */
	@Test
	void confirmingReceiptComputesItFromTheInvoice() throws Exception {
		Application application = TestServer.application();
		Document open = saved( application, "CreditNote", "Amount", 40.0 );
		Document cancelled = saved( application, "CreditNote", "Amount", 100.0, "CreditNoteStatus", "Cancelled" );
		ValueList notes = new ValueList();
		notes.add( open );
		notes.add( cancelled );
		Document invoice = saved( application, "InvoiceHeader", "InvoiceTotal", 1000.0, "CreditNotes", new Value( notes ) );
		Document payment = saved( application, "Payment", "Invoice", invoice, "PercentPayment", 50.0, "CashDiscount", 2.0 );

		act( payment, "onConfirm_Receipt" );

		assertFalse( payment.getValue( "Date" ).isNull() );
		assertEquals( 500.0, payment.doubleValue( "InvoiceTotals" ), 0.001 );
		assertEquals( 450.0, payment.doubleValue( "Receipt" ), 0.001 );
	}
}
