package de.norvovex.pmkernel.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;

/**
 * Work on tickets started from their views.
 */
public class TicketUtils {

	/**
	 * Only static helpers; not to be instantiated.
	 */
	private TicketUtils() {
	}

	/**
	 * Creates and stores an invoice to the ticket's customer holding one line of the ticket,
	 * priced as the ticket: one hour of its ExternalPrice, the line's unit price then (Hours x
	 * UnitPrice); the invoice, saved again with its line, sums it; the ticket keeps it as its
	 * "InvoiceHeader", and the invoice is shown.
	 */
	public static void createInvoice( Document ticket, View view ) throws Exception {
		Application application = view.getApplication();
		Document invoice = application.createDocument( "InvoiceHeader" );
		invoice.setValue( "Customer", ticket.getValue( "Customer" ) );
		// The invoice is stored before the line links to it, and stored again once the line is
		// listed.
		invoice.save();
		Document line = application.createDocument( "InvoiceLine" );
		line.setValue( "Invoice", new Value( invoice.createDocumentLink() ) );
		line.setValue( "Description", ticket.getDisplayName() );
		// Without an ExternalPrice the line carries no Hours and no amount, only the description.
		if( !ticket.getValue( "ExternalPrice" ).isNull() ) {
			line.setValue( "Hours", new Value( 1.0 ) );
			line.setValue( "AmountExternal", ticket.getValue( "ExternalPrice" ) );
		}
		line.save();
		// The invoice lists the line as well, so line and invoice refer to each other.
		invoice.collectionValue( "InvoiceLines" ).add( new Value( line.createDocumentLink() ) );
		invoice.save();
		ticket.setValue( "InvoiceHeader", new Value( invoice.createDocumentLink() ) );
		ticket.save();
		application.show( invoice );
	}

	/**
	 * Creates and stores a job for the ticket, described by the ticket's name and priced as the
	 * ticket, adds it to the ticket's "Jobs" and shows it.
	 */
	public static void createJob( Document ticket, View view ) throws Exception {
		Application application = view.getApplication();
		Document job = application.createDocument( "Job" );
		job.setValue( "Description", ticket.getDisplayName() );
		// Without an ExternalPrice the job is stored unpriced.
		if( !ticket.getValue( "ExternalPrice" ).isNull() ) {
			job.setValue( "ExternalPrice", ticket.getValue( "ExternalPrice" ) );
		}
		job.save();
		// The ticket is stored after the job, so the link it keeps is to a stored job.
		ticket.collectionValue( "Jobs" ).add( job.createDocumentLink() );
		ticket.save();
		application.show( job );
	}
}
