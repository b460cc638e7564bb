package de.norvovex.views.invoice;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.TemplateReplacer;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The data of an invoice for its spreadsheet print: its lines, numbered from 1, and its net amount.
 */
public final class PrintInvoice_OEW {

	private PrintInvoice_OEW() {
	}

	/**
	 * "Description&lt;n&gt;", "Hours&lt;n&gt;" and "Amount&lt;n&gt;" of each line and the invoice's
	 * "InvoiceAmount", for the caller to merge into its template (the replacer given is not filled
	 * here).
	 */
	public static Map<String, Object> writeData( TemplateReplacer template, Document invoice ) {
		Application application = invoice.getApplication();
		// A LinkedHashMap keeps the lines in the invoice's order.
		Map<String, Object> data = new LinkedHashMap<>();
		// n counts only lines that loaded, so the numbers stay consecutive. If the second of three
		// fails, the third becomes 2.
		int n = 0;
		for ( Value link : invoice.collectionValue( "InvoiceLines" ) ) {
			try {
				Document line = application.getDocument( link.documentLinkValue() );
				n++;
				data.put( "Description" + n, line.stringValue( "Description" ) );
				// Hours and amounts go in as numbers, not formatted text.
				data.put( "Hours" + n, line.doubleValue( "Hours" ) );
				data.put( "Amount" + n, line.doubleValue( "AmountExternal" ) );
			} catch ( DatastoreException | AccessException ex ) {
				application.log( ex );
			}
		}
		data.put( "InvoiceAmount", invoice.doubleValue( "InvoiceAmount" ) );
		return data;
	}
}
