package de.norvovex.modules.exportDaedalus;

import com.infodesire.v20.document.Document;

import de.norvovex.projectile.Projectile;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

/**
 * The module exporting documents to the Daedalus accounting: each export appends a row to
 * "daedalus.csv" in the invoice folder.
 */
public class ExportDaedalusModule {

	public void exportDocument( Document document, boolean cancel ) throws IOException {
		exportDocument( document, cancel, document.getType().toUpperCase() );
	}

	/** Appends the row of kind, type, id, description, cancellation flag and net amount (InvoiceAmount or AmountExternal). */
	public void exportDocument( Document document, boolean cancel, String kind ) throws IOException {
		File folder = new File( document.getApplication().getComponentOfType( Projectile.class ).getInvoicePath() );
		folder.mkdirs();
		String amount = document.has( "InvoiceAmount" ) ? document.stringValue( "InvoiceAmount" ) : document.stringValue( "AmountExternal" );
		String row = kind + ";" + document.getType() + ";" + document.getId() + ";" + document.stringValue( "Description" ) + ";"
			+ ( cancel ? "CANCEL" : "" ) + ";" + amount + "\n";
		Files.writeString( new File( folder, "daedalus.csv" ).toPath(), row, StandardCharsets.UTF_8, StandardOpenOption.CREATE,
			StandardOpenOption.APPEND );
	}
}
