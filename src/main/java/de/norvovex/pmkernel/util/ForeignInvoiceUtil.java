package de.norvovex.pmkernel.util;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

/**
 * Utilities of supplier invoice lines.
 */
public final class ForeignInvoiceUtil {

	private ForeignInvoiceUtil() {
	}

	/**
	 * Sets the line's "Difference": its net amount (AmountInternal) less the net amounts of the
	 * receipts of goods lines it bills ("ReceiptOfGoodsLines"), and stores it without calling the
	 * listeners again. Unreadable receipt lines are logged and left out.
	 */
	public static void recalculateDifferenceForTheLine( Document line, Application application ) {
		double received = 0;
		for ( Value receipt : line.collectionValue( "ReceiptOfGoodsLines" ) ) {
			try {
				// Each linked receipt line adds its AmountInternal. An unreadable one adds
				// nothing, so the Difference comes out higher.
				received += application.getDocument( receipt.documentLinkValue() ).doubleValue( "AmountInternal" );
			} catch ( DatastoreException | AccessException ex ) {
				application.log( ex );
			}
		}
		// A line of 1000 billing receipts of 600 and 300 gets a Difference of 100.
		line.setValue( "Difference", line.doubleValue( "AmountInternal" ) - received );
		line.saveQuietly();
	}
}
