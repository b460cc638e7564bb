package de.norvovex.modules.agenda;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;

import de.norvovex.modules.export.util.ExportUtils;
import de.norvovex.pmkernel.InvoiceStatus;

import java.io.IOException;

/**
 * Utilities of invoices.
 */
public final class InvoiceHeaderUtil {

	private InvoiceHeaderUtil() {
	}

	/**
	 * Books the invoice in the agenda's ledger, "agenda.csv" in the invoice folder: its number,
	 * billing date, status and net amount, negated for a cancelled invoice.
	 */
	public static void bookInvoice( Document invoiceHeader ) throws IOException {
		boolean cancelled = InvoiceStatus.CANCELLED.toString().equals( invoiceHeader.stringValue( "InvoiceStatus" ) );
		String row = invoiceHeader.stringValue( "Invoice" ) + ";" + invoiceHeader.stringValue( "DateBilled" ) + ";"
			+ invoiceHeader.stringValue( "InvoiceStatus" ) + ";"
			+ Value.round( ( cancelled ? -1 : 1 ) * invoiceHeader.doubleValue( "InvoiceAmount" ), 2 ) + "\n";
		ExportUtils.append( invoiceHeader, null, "agenda", row );
	}

	/**
	 * A new, stored invoice made from the cancelled one: its values and copies of its lines
	 * ("InvoiceLines", each linked to the new invoice in "Invoice"), not billed yet, linked back in
	 * "OriginalInvoice". A line that can't be read is logged and left out.
	 */
	public static Document newInvoiceFromCancelled( Document cancelled, Application application ) {
		Document invoice = new Document( cancelled );
		// The copy starts unbilled: NO_INVOICE replaces the status taken over from the cancelled
		// invoice.
		invoice.setValue( "InvoiceStatus", new Value( InvoiceStatus.NO_INVOICE.toString() ) );
		invoice.setValue( "OriginalInvoice", new Value( new DocumentLink( cancelled ) ) );
		// The cancelled invoice's line links are cleared before the first save, so the new invoice
		// never points at the old lines.
		invoice.setValue( "InvoiceLines", new ValueList() );
		// Saved first, so the invoice exists when each copied line is linked to it.
		invoice.save( true );
		ValueList lines = new ValueList();
		for( Value line : cancelled.collectionValue( "InvoiceLines" ) ) {
			try {
				Document copy = new Document( application.getDocument( line.documentLinkValue() ) );
				copy.setValue( "Invoice", new Value( new DocumentLink( invoice ) ) );
				copy.save( true );
				lines.add( new Value( new DocumentLink( copy ) ) );
			} catch( DatastoreException | AccessException ex ) {
				application.log( ex );
			}
		}
		// Only the lines copied without error are listed.
		invoice.setValue( "InvoiceLines", lines );
		invoice.save( true );
		return invoice;
	}
}
