package de.norvovex.views.offer;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.TemplateReplacer;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The data of an offer for its spreadsheet print: its lines, numbered from 1, and its total.
 */
public final class PrintOffer_OEW {

	private PrintOffer_OEW() {
	}

	/**
	 * "Position&lt;n&gt;", "Description&lt;n&gt;", "Quantity&lt;n&gt;" and "Amount&lt;n&gt;" of each
	 * line and the offer's "OfferTotal", for the caller to merge into its template (the replacer
	 * given is not filled here).
	 */
	public static Map<String, Object> writeData( TemplateReplacer template, Document offer ) {
		Application application = offer.getApplication();
		Map<String, Object> data = new LinkedHashMap<>();
		int n = 0;
		for ( Value link : offer.collectionValue( "OfferLines" ) ) {
			try {
				Document line = application.getDocument( link.documentLinkValue() );
				// n counts only lines whose document loads, so a line that fails to load leaves no
				// gap: if the third of four fails, the others print as Position1 to Position3.
				n++;
				data.put( "Position" + n, line.stringValue( "Position" ) );
				data.put( "Description" + n, line.stringValue( "Description" ) );
				data.put( "Quantity" + n, line.doubleValue( "Quantity" ) );
				data.put( "Amount" + n, line.doubleValue( "AmountExternal" ) );
			} catch ( DatastoreException | AccessException ex ) {
				// A line that cannot be read is logged and skipped, and the remaining lines still
				// print.
				application.log( ex );
			}
		}
		// The total is read from the offer, not summed from the lines printed above.
		data.put( "OfferTotal", offer.doubleValue( "OfferTotal" ) );
		return data;
	}
}
