package de.norvovex.pmkernel.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;

import de.norvovex.project.InvoiceHeader;
import de.norvovex.project.State;
import de.norvovex.views.SelectAndIncludeUtil;

/**
 * The choice of all an invoice may include at once: its project's invoiceable travels and
 * receipts (with deep those of the subprojects too), direct costs, drives and states; the chosen
 * ones are included by the invoice view's "IncludeAllCosts".
 */
public final class InvoiceAllIncludeablesDialog {

	private InvoiceAllIncludeablesDialog() {
	}

	/**
	 * Shows the selection for the invoice of the view; deep adds the subprojects' travels and
	 * receipts.
	 */
	public static void show( Application application, View view, Document invoiceHeader, boolean deep ) {
		CollectionDocument selection = new CollectionDocument( application );
		for( CollectionDocument found : new CollectionDocument[] { InvoiceHeader.showInvoiceableTravels( invoiceHeader, deep ),
			InvoiceHeader.showInvoiceableReceipts( invoiceHeader, deep ), InvoiceHeader.showInvoiceableDirectCosts( invoiceHeader ),
			InvoiceHeader.showInvoiceableDrives( invoiceHeader ), State.showInvoiceableStates( invoiceHeader ) } ) {
			// A finder that returns null adds nothing, and the other kinds are still offered.
			if( found != null ) {
				// The kinds are added in the order of the array, so travels come first and states
				// last.
				selection.add( found, false );
			}
		}
		selection.setType( "AddInvoice" );
		// Stored before the selection is shown, so the view is there when IncludeAllCosts runs.
		application.putData( "CurrentInvoice", view );
		SelectAndIncludeUtil.show( application, "actionEvent:IncludeAllCosts", selection, null );
	}
}
