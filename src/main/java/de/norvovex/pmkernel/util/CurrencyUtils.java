package de.norvovex.pmkernel.util;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

/**
 * Utilities of amounts and their taxes.
 */
public final class CurrencyUtils {

	private CurrencyUtils() {
	}

	/**
	 * Makes the document's net and gross amount agree with its tax ("ValueAddedTax", its
	 * TaxAmount in percent): the net amount from a given gross amount where the net amount is
	 * empty or 0 (as the check leaves it for a gross amount alone), else the gross amount from the
	 * net amount, rounded to cents. A document without tax or with a split tax (SplitVAT),
	 * whose amounts are entered apart, is left as it is. The linked tax holds its rate, so
	 * the date the amounts fall on (dateField, a path such as "Invoice.InvoiceDate") is not read.
	 */
	public static void calculateNetGros( Application application, Document document, String netField, String grossField, String dateField ) {
		if ( document.getValue( "ValueAddedTax" ).isNull() ) {
			return;
		}
		Document tax;
		try {
			tax = application.getDocument( document.documentLinkValue( "ValueAddedTax" ) );
		} catch ( DatastoreException | AccessException ex ) {
			application.log( ex );
			return;
		}
		// A tax without a SplitVAT value counts as not split.
		if ( tax.hasValue( "SplitVAT" ) && tax.booleanValue( "SplitVAT" ) ) {
			return;
		}
		// A TaxAmount of 19 gives a factor of 1.19.
		double factor = 1 + tax.doubleValue( "TaxAmount" ) / 100;
		// With that factor a gross of 119 gives a net of 100. A net of 100 gives a gross of 119.
		if ( document.doubleValue( netField ) == 0 && !document.getValue( grossField ).isNull() ) {
			document.setValue( netField, Value.round( document.doubleValue( grossField ) / factor, 2 ) );
		} else if ( !document.getValue( netField ).isNull() ) {
			// With both amounts empty, nothing is set.
			document.setValue( grossField, Value.round( document.doubleValue( netField ) * factor, 2 ) );
		}
	}
}
