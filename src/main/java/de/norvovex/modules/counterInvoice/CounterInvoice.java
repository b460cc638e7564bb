package de.norvovex.modules.counterInvoice;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;

import de.norvovex.pmkernel.InvoiceStatus;

/**
 * The counter invoice of a billed invoice: a new invoice, not billed yet, with the invoice's lines at
 * negated amounts, linking the invoice it counters in "CounteredInvoice".
 */
public class CounterInvoice {

	/**
	 * Whether the invoice may still be cancelled: not when a counter invoice counters it already,
	 * which a warning tells.
	 */
	public static boolean checkAlreadyCountered( Document invoiceHeader, View view ) {
		// A counter invoice is found by a query over the invoice's own type on CounteredInvoice.
		// No hit means the invoice may still be countered.
		if( counterInvoices( invoiceHeader ).getDocumentCount() == 0 ) {
			return true;
		}
		view.showDialog( new ViewDialog( (byte) 1, invoiceHeader.getApplication().getCaption( "Warning",
			"A counter invoice exists already for this invoice" ), null ) );
		return false;
	}

	/** Creates, stores and shows the counter invoice; a warning instead when there is one already. */
	public static void createCounterInvoice( Document invoiceHeader, View view ) throws Exception {
		if( !checkAlreadyCountered( invoiceHeader, view ) ) {
			return;
		}
		Application application = invoiceHeader.getApplication();
		// Built from the invoice header. The status is reset, the countered invoice linked and the
		// lines emptied before the first save.
		Document counter = new Document( invoiceHeader );
		counter.setValue( "InvoiceStatus", new Value( InvoiceStatus.NO_INVOICE.toString() ) );
		counter.setValue( "CounteredInvoice", new Value( invoiceHeader.createDocumentLink() ) );
		counter.setValue( "InvoiceLines", new ValueList() );
		// Saved first so that createDocumentLink below refers to a stored document the new lines
		// can point to.
		counter.save( true );
		ValueList lines = new ValueList();
		for( Value link : invoiceHeader.collectionValue( "InvoiceLines" ) ) {
			Document line = new Document( application.load( link.documentLinkValue() ) );
			line.setValue( "Invoice", new Value( counter.createDocumentLink() ) );
			// Only AmountExternal is negated, so 120.50 becomes -120.50. Every other field of the
			// line is left as set by the constructor.
			line.setValue( "AmountExternal", new Value( -line.doubleValue( "AmountExternal" ) ) );
			line.save( true );
			lines.add( new Value( line.createDocumentLink() ) );
		}
		counter.setValue( "InvoiceLines", lines );
		counter.setValue( "InvoiceAmount", new Value( -invoiceHeader.doubleValue( "InvoiceAmount" ) ) );
		// The second save stores the line links and the negated total, e.g. 500 becomes -500.
		counter.save( true );
		application.show( counter );
	}

	private static CollectionDocument counterInvoices( Document invoiceHeader ) {
		Query query = Query.create( false, invoiceHeader.getType() );
		query.add( Query.exp( "CounteredInvoice", "=", new Value( invoiceHeader.createDocumentLink() ) ) );
		return invoiceHeader.getApplication().performQuery( query );
	}
}
