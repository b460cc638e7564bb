package de.norvovex.modules.export.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.locale.LocalizeableObject;
import com.infodesire.v20.locale.LocalizedString;

import de.norvovex.projectile.Projectile;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The export of booked documents to an accounting system: the document's record goes into the
 * export file of the export type, in the folder "export" of the invoice folder.
 */
public final class ExportUtils {

	private ExportUtils() {
	}

	/**
	 * Appends the document's record, its type, id, name, amount and whether it cancels the earlier
	 * export; the documents that failed, each with why (empty when all went out).
	 */
	public static Map<Document, List<LocalizeableObject>> export( Document document, boolean cancel, String exportType ) {
		// Stays empty unless the write fails; only this one document can end up in it.
		Map<Document, List<LocalizeableObject>> failed = new LinkedHashMap<>();
		// Each record ends in a newline, so the file holds one record a line.
		String record = record( document, cancel ) + "\n";
		try {
			append( document, "export", exportType, record );
		} catch ( IOException ex ) {
			// A failed write is answered, not thrown; the message of the IOException becomes the
			// reason.
			List<LocalizeableObject> reasons = new ArrayList<>();
			reasons.add( new LocalizedString( "Error", "Export failed: $0", ex.getMessage() ) );
			failed.put( document, reasons );
		}
		return failed;
	}

	/** The document's record: its type, id, name, amount and whether it cancels the earlier export. */
	public static String record( Document document, boolean cancel ) {
		// A missing or null Amount gives an empty field, so the record always has five fields.
		String amount = document.has( "Amount" ) && !document.getValue( "Amount" ).isNull() ? document.getValue( "Amount" ).stringValue() : "";
		// The cancel flag is written as 1, else 0, as the last of the five fields.
		return String.join( ";", document.getType(), document.getId(), document.getDisplayName( false ), amount, cancel ? "1" : "0" );
	}

	/**
	 * Appends the record to "&lt;type&gt;.csv" in the folder of the invoice folder (null: the invoice
	 * folder itself), made when missing.
	 */
	public static void append( Document document, String folder, String type, String record ) throws IOException {
		String invoicePath = document.getApplication().getComponentOfType( Projectile.class ).getInvoicePath();
		File dir = folder == null ? new File( invoicePath ) : new File( invoicePath, folder );
		// mkdirs also makes missing parents; where the folder can't be made it returns false, and
		// the write below then throws.
		dir.mkdirs();
		// CREATE with APPEND makes the file on the first export and adds to it after, never
		// overwriting earlier records; the bytes are UTF-8.
		Files.write( new File( dir, type + ".csv" ).toPath(), record.getBytes( StandardCharsets.UTF_8 ),
			StandardOpenOption.CREATE, StandardOpenOption.APPEND );
	}

	/** Shows the documents that were not exported, each with its reasons, one a line. */
	public static void showFailedExported( View view, Map<Document, List<LocalizeableObject>> failedDocuments ) {
		Application application = view.getApplication();
		StringBuilder text = new StringBuilder();
		for ( Map.Entry<Document, List<LocalizeableObject>> failed : failedDocuments.entrySet() ) {
			for ( LocalizeableObject reason : failed.getValue() ) {
				// One line a reason, each led by the document's name.
				text.append( failed.getKey().getDisplayName( false ) ).append( ": " ).append( reason.toString( application ) ).append( '\n' );
			}
		}
		view.showError( text.toString() );
	}
}
