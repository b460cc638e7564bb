package de.norvovex.project;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

/**
 * Cancelling invoices.
 */
public final class InvoiceUtilsRT {

	private InvoiceUtilsRT() {
	}

	/** Records the cancellation on the invoice: today in its CancellationDate, where it has that field; saved. */
	public static void cancelInvoice( Document invoiceHeader ) throws Exception {
		// Templates without the field are left untouched and not saved.
		if( !invoiceHeader.has( "CancellationDate" ) ) {
			return;
		}
		// Today in the application's local time.
		invoiceHeader.setValue( "CancellationDate", new Value( invoiceHeader.getApplication().getLocalTime().today() ) );
		invoiceHeader.save( true, false );
	}

	/**
	 * Shows the invoice lines of later billed invoices that charge the preliminary invoice, which
	 * keep it from being cancelled, captioned with why.
	 */
	public static void showCancelationImpossibleDalog( CollectionDocument lines ) {
		// The application is taken from the first line, so lines must not be empty.
		Application application = lines.getDocument( 0 ).getApplication();
		CollectionDocument shown = new CollectionDocument( application, application.getCaption( "Warning",
			"The preliminary invoice is charged by later invoices and can't be cancelled" ) );
		shown.add( lines, false );
		application.show( shown );
	}
}
