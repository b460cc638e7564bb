package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;

/**
 * A payment received on an invoice: the document of template "Payment" links its invoice in
 * "Invoice".
 */
public class Payment {

	private final Document document;

	public Payment( Document document ) {
		this.document = document;
	}

	/**
	 * A new payment on the invoice (Invoice), its receipt (Receipt) preset to what is still open of
	 * the invoice's total (InvoiceTotal less the receipts of its Payments), shown to be saved.
	 */
	public static void showPaymentCreationView( Document invoiceHeader, View view ) throws Exception {
		Application application = invoiceHeader.getApplication();
		// Open amount: a total of 1000.00 with receipts 300.00 and 200.50 leaves 499.50; nothing
		// floors it, so an overpaid invoice presets a negative receipt.
		double open = invoiceHeader.doubleValue( "InvoiceTotal" );
		for( Value payment : invoiceHeader.collectionValue( "Payments" ) ) {
			open -= application.load( payment.documentLinkValue() ).doubleValue( "Receipt" );
		}
		Document payment = application.createDocument( "Payment" );
		payment.setValue( "Invoice", new Value( invoiceHeader.createDocumentLink() ) );
		// Rounded to cents only at the end, so the sums above keep full precision.
		payment.setValue( "Receipt", Value.round( open, 2 ) );
		application.show( payment );
	}

	/**
	 * Sets the share of the invoice paid ("PercentPayment", where the invoice has it): the receipts
	 * of its payments against its total, 500.00 of 1000.00 giving 50; saves the invoice when save
	 * is set. Nothing for an invoice without total.
	 */
	public static void updatePaymentPercentage( Document invoiceHeader, boolean save ) throws Exception {
		double total = invoiceHeader.doubleValue( "InvoiceTotal" );
		// A zero total would divide by zero below; such an invoice, or one without the field,
		// keeps its value.
		if( !invoiceHeader.hasValue( "PercentPayment" ) || total == 0 ) {
			return;
		}
		double receipts = 0;
		for( Value payment : invoiceHeader.collectionValue( "Payments" ) ) {
			receipts += invoiceHeader.getApplication().load( payment.documentLinkValue() ).doubleValue( "Receipt" );
		}
		// Rounded to two places, e.g. 1.00 of 3.00 gives 33.33.
		invoiceHeader.setValue( "PercentPayment", Value.round( receipts * 100 / total, 2 ) );
		if( save ) {
			invoiceHeader.save( true );
		}
	}

	/** The invoice the payment is for; null while none is linked or it can't be read. */
	public Document getInvoiceHeader() {
		try {
			// Read without access control; a missing or unreadable invoice is logged, not thrown.
			return document.followLink( "Invoice", false );
		} catch( DataNotFoundException | AccessException ex ) {
			document.getApplication().log( ex );
			return null;
		}
	}
}
