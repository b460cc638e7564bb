package de.norvovex.tracking.invoice;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

/**
 * The asset changes an invoice makes on its project.
 */
public class AssetChangeInvoiceDialog {

	/**
	 * Stores an asset change of the amount on the invoice's project (AssetAmount, dated today in
	 * EstimationDate), linking the invoice (InvoiceHeader); a cancellation's says so in its
	 * description.
	 */
	public static void createAssetChange( Document invoiceHeader, double amount, boolean cancel ) throws Exception {
		Application application = invoiceHeader.getApplication();
		Document assetChange = application.createDocument( "AssetChange" );
		assetChange.setValue( "Project", invoiceHeader.getValue( "Project" ) );
		assetChange.setValue( "InvoiceHeader", new Value( invoiceHeader.createDocumentLink() ) );
		assetChange.setValue( "AssetAmount", new Value( amount ) );
		// Dated today in the application's local time, not by the invoice's date.
		assetChange.setValue( "EstimationDate", new Value( application.getLocalTime().today() ) );
		assetChange.setValue( "Description", application.getCaption( "Application", cancel ? "Cancellation" : "Invoice" ) + " "
			+ invoiceHeader.stringValue( "Invoice" ) );
		// The amount is stored as given; any sign for a cancellation comes from the caller.
		assetChange.save( true );
	}
}
