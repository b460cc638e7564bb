package de.norvovex.modules.billex;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.locale.LocalizeableObject;
import com.infodesire.v20.locale.LocalizedString;

import de.norvovex.modules.export.ExportContext;
import de.norvovex.modules.export.util.ExportUtils;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The export of booked documents (invoices, credit notes, offers) to the Billex billing system: a
 * record a document in the export file of the Billex type, in the folder "billex" of the invoice
 * folder, which Billex reads.
 */
public final class BillexUtils {

	private BillexUtils() {
	}

	/**
	 * Appends the document's record as exportToBillex( document, cancel, billexType, view ) does, the
	 * status the context gives it (newStatus) added; the documents that failed with their messages,
	 * empty when the record was written.
	 */
	public static Map<Document, List<LocalizeableObject>> exportToBillex( Document document, boolean cancel, String billexType,
			ExportContext context ) {
		Value status = context.getProperty( "newStatus" );
		// The status becomes one trailing field after ";". It is empty when the context has no
		// "newStatus", so the field count stays the same either way.
		String record = ExportUtils.record( document, cancel ) + ";" + ( status == null ? "" : status.stringValue() ) + "\n";
		// Holds at most this one document. It stays empty when the append succeeds, which is how
		// callers tell success.
		Map<Document, List<LocalizeableObject>> failed = new LinkedHashMap<>();
		try {
			ExportUtils.append( document, "billex", billexType, record );
		} catch ( IOException ex ) {
			// The I/O message fills the "$0" placeholder. The failure is reported through the map
			// instead of being thrown.
			failed.put( document, List.of( new LocalizedString( "Error", "Export failed: $0", ex.getMessage() ) ) );
		}
		return failed;
	}

	/**
	 * Appends the document's record, its type, id, name, amount and whether it cancels the earlier
	 * export; false, with the error shown, when the file can't be written.
	 */
	public static boolean exportToBillex( Document document, boolean cancel, String billexType, View view ) {
		Application application = document.getApplication();
		// Unlike the context overload, no status field is added, so this record has one field
		// fewer.
		String record = ExportUtils.record( document, cancel ) + "\n";
		try {
			ExportUtils.append( document, "billex", billexType, record );
			return true;
		} catch ( IOException ex ) {
			view.showError( application.getCaption( "Error", "Export failed" ) + ": " + ex.getMessage() );
			return false;
		}
	}

	/**
	 * Appends the document's record with the status the context gives it, as exportToBillex( document,
	 * cancel, billexType, context ); false, with the messages shown, when it failed.
	 */
	public static boolean exportToBillex( Document document, boolean cancel, String billexType, View view, ExportContext context ) {
		Map<Document, List<LocalizeableObject>> failed = exportToBillex( document, cancel, billexType, context );
		for( List<LocalizeableObject> messages : failed.values() ) {
			for( LocalizeableObject message : messages ) {
				view.showError( message );
			}
		}
		// True exactly when the record was appended.
		return failed.isEmpty();
	}

}
