package de.norvovex.modules.exportDaedalus;

import com.infodesire.v20.document.Document;

import de.norvovex.modules.export.util.ExportUtils;

import java.io.IOException;

/**
 * The module exporting documents to the Daedalus accounting: each export appends a row to
 * "daedalus.csv" in the invoice folder.
 */
public class ExportDaedalusModule {

	public void exportDocument( Document document, boolean cancel ) throws IOException {
		// The kind defaults to the document's type in upper case.
		exportDocument( document, cancel, document.getType().toUpperCase() );
	}

	/** Appends the row of kind, type, id, description, cancellation flag and net amount (InvoiceAmount or AmountExternal). */
	public void exportDocument( Document document, boolean cancel, String kind ) throws IOException {
		// InvoiceAmount is used wherever the type has that field, even when it is empty;
		// AmountExternal only otherwise.
		String amount = document.has( "InvoiceAmount" ) ? document.stringValue( "InvoiceAmount" ) : document.stringValue( "AmountExternal" );
		String row = kind + ";" + document.getType() + ";" + document.getId() + ";" + document.stringValue( "Description" ) + ";"
			+ ( cancel ? "CANCEL" : "" ) + ";" + amount + "\n";
		// A null folder puts "daedalus.csv" straight into the invoice folder.
		ExportUtils.append( document, null, "daedalus", row );
	}
}
