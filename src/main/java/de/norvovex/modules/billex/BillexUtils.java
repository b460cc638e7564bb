package de.norvovex.modules.billex;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;

import de.norvovex.projectile.Projectile;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

/**
 * The export of booked documents (invoices, credit notes, offers) to the Billex billing system: a
 * record a document in the export file of the Billex type, in the folder "billex" of the invoice
 * folder, which Billex reads.
 */
public final class BillexUtils {

	private BillexUtils() {
	}

	/**
	 * Appends the document's record, its type, id, name, amount and whether it cancels the earlier
	 * export; false, with the error shown, when the file can't be written.
	 */
	public static boolean exportToBillex( Document document, boolean cancel, String billexType, View view ) {
		Application application = document.getApplication();
		File dir = new File( application.getComponentOfType( Projectile.class ).getInvoicePath(), "billex" );
		String amount = document.has( "Amount" ) && !document.getValue( "Amount" ).isNull() ? document.getValue( "Amount" ).stringValue() : "";
		String record = String.join( ";", document.getType(), document.getId(), document.getDisplayName( false ), amount,
			cancel ? "1" : "0" ) + "\n";
		try {
			dir.mkdirs();
			Files.write( new File( dir, billexType + ".csv" ).toPath(), record.getBytes( StandardCharsets.UTF_8 ),
				StandardOpenOption.CREATE, StandardOpenOption.APPEND );
			return true;
		} catch ( IOException ex ) {
			view.showError( application.getCaption( "Error", "Export failed" ) + ": " + ex.getMessage() );
			return false;
		}
	}
}
