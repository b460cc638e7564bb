package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;

/**
 * A payment received on an invoice: the document of template "Payment" links its invoice in
 * "Invoice".
 */
public class Payment {

	private final Document document;

	public Payment( Document document ) {
		this.document = document;
	}

	/** The invoice the payment is for; null while none is linked or it can't be read. */
	public Document getInvoiceHeader() {
		try {
			return document.followLink( "Invoice", false );
		} catch( DataNotFoundException | AccessException ex ) {
			document.getApplication().log( ex );
			return null;
		}
	}
}
