package de.norvovex.modules.KHK;

import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

/**
 * The export of invoices to the accounting (KHK), as its customization "KHK" sets it: whether
 * invoices are exported (ExportInvoices), into which folder (ExportFolder).
 */
public class KHK {

	private final Document config;

	public KHK( Document config ) {
		this.config = config;
	}

	public boolean allowExportInvoices() {
		// A configuration without ExportInvoices does not export.
		return config.has( "ExportInvoices" ) && config.booleanValue( "ExportInvoices" );
	}

	/**
	 * Appends the invoice to "invoices.csv" in the export folder: its number, billing date, debtor
	 * and net amount, negated for a cancellation.
	 */
	public void writeInvoiceData( Document invoiceHeader, boolean cancel ) throws DatastoreException, IOException {
		File folder = new File( config.stringValue( "ExportFolder" ) );
		// A missing folder is made first; CREATE and APPEND then make or extend the file.
		folder.mkdirs();
		// A cancellation adds a second, negated row, e.g. 250.0 as -250.0, so the rows of an
		// invoice sum to 0.
		double amount = invoiceHeader.doubleValue( "InvoiceAmount" ) * ( cancel ? -1 : 1 );
		String row = invoiceHeader.stringValue( "Invoice" ) + ";" + invoiceHeader.stringValue( "DateBilled" ) + ";"
			+ invoiceHeader.stringValue( "Debtor" ) + ";" + amount + "\n";
		Files.writeString( new File( folder, "invoices.csv" ).toPath(), row, StandardCharsets.UTF_8, StandardOpenOption.CREATE,
			StandardOpenOption.APPEND );
	}
}
