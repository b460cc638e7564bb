package de.norvovex.pmkernel.util;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.Fullname;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.projectile.Projectile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

/**
 * Utilities of customer invoices, which gather a customer's invoices ("Invoices").
 */
public final class CustomerInvoiceUtils {

	private CustomerInvoiceUtils() {
	}

	/**
	 * Prints the customer invoice into the invoice folder ("CustomerInvoice_<Description>.txt"): a
	 * line with description and total ("InvoiceTotal") of each of its invoices, then their sum.
	 */
	public static void printCustomerInvoice( Document customerInvoice ) throws ApplicationException {
		Application application = customerInvoice.getApplication();
		StringBuilder text = new StringBuilder( application.getCaption( "Template", "CustomerInvoice" ) + " "
			+ customerInvoice.stringValue( "Description" ) + "\n" );
		double sum = 0;
		for( Value link : customerInvoice.collectionValue( "Invoices" ) ) {
			try {
				Document invoice = application.getDocument( link.documentLinkValue() );
				// An invoice without an InvoiceTotal counts as 0 in its line and in the sum.
				double total = !invoice.getValue( "InvoiceTotal" ).isNull() ? invoice.doubleValue( "InvoiceTotal" ) : 0d;
				// Locale.ROOT always prints a dot as the decimal separator, whatever the default
				// locale.
				text.append( String.format( Locale.ROOT, "%s\t%.2f\n", invoice.stringValue( "Description" ), total ) );
				sum += total;
			} catch( DatastoreException | AccessException ex ) {
				application.log( ex );
				// One unreadable invoice stops the whole print. The file is written only after the
				// loop, so none is written then.
				throw new ApplicationException( "Customer invoice can't be printed", ex );
			}
		}
		// The sum is built from unrounded totals, so it can differ by a cent from the sum of the
		// printed lines.
		text.append( String.format( Locale.ROOT, "\t%.2f\n", sum ) );
		String folder = application.getComponentOfType( Projectile.class ).getPrintingSettings().getInvoiceFolder();
		// The Description is part of the file name, so a customer invoice with the same
		// Description overwrites the file.
		Path file = Path.of( Fullname.fullname( folder ), "CustomerInvoice_" + customerInvoice.stringValue( "Description" ) + ".txt" );
		try {
			Files.writeString( file, text, StandardCharsets.UTF_8 );
		} catch( IOException ex ) {
			throw new ApplicationException( "Customer invoice can't be printed", ex );
		}
	}
}
