package de.norvovex.pmkernel.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;

/**
 * Utilities of credit notes (and invoices) as they are included or cancelled.
 */
public final class CreditNoteHeaderUtils {

	private CreditNoteHeaderUtils() {
	}

	/**
	 * A new credit note on the invoice (CreditNoteHeader linking it in "Invoice", with its project,
	 * customer and value added tax), shown to be filled in.
	 */
	public static void createCreditNoteHeader( Document invoiceHeader, View view ) throws Exception {
		Application application = invoiceHeader.getApplication();
		Document creditNote = application.createDocument( "CreditNoteHeader" );
		creditNote.setValue( "Invoice", new Value( invoiceHeader.createDocumentLink() ) );
		for( String field : new String[] { "Project", "Customer", "ValueAddedTax" } ) {
			// Only fields the CreditNoteHeader template has are taken over. Others are skipped
			// without error.
			if( creditNote.has( field ) ) {
				creditNote.setValue( field, invoiceHeader.getValue( field ) );
			}
		}
		// The credit note is shown but not saved here.
		application.show( creditNote );
	}

	/**
	 * Numbers the document as it is included: the "Description" gets the next number when its
	 * template numbers it on inclusion ("AutoNumberOnInclude"); on cancelling, the
	 * "ExportNumberCancel" gets the next number, where the template has that field.
	 */
	public static void setDescriptionOnInclusion( Document document, boolean cancel ) {
		// Cancelling never renumbers the Description, whatever its AutoNumberOnInclude says.
		if( cancel ) {
			if( document.has( "ExportNumberCancel" ) ) {
				document.autoNumber( "ExportNumberCancel" );
			}
			return;
		}
		Value onInclude = document.getProperty( "Description", "AutoNumberOnInclude" );
		// A missing property counts as false, so the Description keeps its value.
		if( onInclude != null && onInclude.booleanValue() ) {
			document.autoNumber( "Description" );
		}
	}
}
