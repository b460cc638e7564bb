package de.norvovex.pmkernel.util;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

/**
 * Utilities of credit notes (and invoices) as they are included or cancelled.
 */
public final class CreditNoteHeaderUtils {

	private CreditNoteHeaderUtils() {
	}

	/**
	 * Numbers the document as it is included: the "Description" gets the next number when its
	 * template numbers it on inclusion ("AutoNumberOnInclude"); on cancelling, the
	 * "ExportNumberCancel" gets the next number, where the template has that field.
	 */
	public static void setDescriptionOnInclusion( Document document, boolean cancel ) {
		if( cancel ) {
			if( document.has( "ExportNumberCancel" ) ) {
				document.autoNumber( "ExportNumberCancel" );
			}
			return;
		}
		Value onInclude = document.getProperty( "Description", "AutoNumberOnInclude" );
		if( onInclude != null && onInclude.booleanValue() ) {
			document.autoNumber( "Description" );
		}
	}
}
