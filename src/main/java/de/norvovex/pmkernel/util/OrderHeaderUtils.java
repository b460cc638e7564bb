package de.norvovex.pmkernel.util;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;

import de.norvovex.pmkernel.InvoiceStatus;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Utilities of orders placed with suppliers.
 */
public final class OrderHeaderUtils {

	private OrderHeaderUtils() {
	}

	/** As calculateRestBudgetAndCostLine( Application, Document, boolean ) for the linked order line; an unreadable one is logged. */
	public static void calculateRestBudgetAndCostLine( Application application, DocumentLink orderLine, boolean save ) {
		try {
			// If the order line can't be loaded, the error is logged and nothing is recalculated.
			calculateRestBudgetAndCostLine( application, application.getDocument( orderLine ), save );
		} catch( DatastoreException | AccessException ex ) {
			application.log( ex );
		}
	}

	/**
	 * Sets the order line's costs so far, "InvoicedAmount", to the net amounts (AmountInternal) of
	 * the supplier invoice lines on it, and its "RestBudget" to its own net amount less them; with
	 * save the order line is saved (not while it is being saved itself).
	 */
	public static void calculateRestBudgetAndCostLine( Application application, Document orderLine, boolean save ) {
		Query query = Query.create( false, "ForeignInvoiceLine" );
		query.add( Query.exp( "OrderLine", "=", new Value( orderLine.createDocumentLink() ) ) );
		double invoiced = 0;
		for( Document line : application.performQuery( query ) ) {
			invoiced += line.doubleValue( "AmountInternal" );
		}
		orderLine.setValue( "InvoicedAmount", invoiced );
		// With no invoice lines, InvoicedAmount is 0 and RestBudget is the full amount. It goes
		// below zero once more is invoiced than ordered: 1000 ordered and 1200 invoiced give -200.
		orderLine.setValue( "RestBudget", orderLine.doubleValue( "AmountInternal" ) - invoiced );
		if( save ) {
			try {
				// A failed save is logged; the two values stay set on the document.
				orderLine.save( true );
			} catch( DatastoreException ex ) {
				application.log( ex );
			}
		}
	}

	/**
	 * Sets the "InvoicedHours" of the order lines the supplier invoice's lines bill: the hours of
	 * all lines of billed supplier invoices on each order line.
	 */
	public static void updateInvoicedHours( Document foreignInvoice ) {
		Application application = foreignInvoice.getApplication();
		// An order line billed by several lines of this invoice is recomputed only once, in the
		// order first met.
		Set<DocumentLink> orderLines = new LinkedHashSet<>();
		for( Value line : foreignInvoice.collectionValue( "ForeignInvoiceLines" ) ) {
			try {
				Document lineDocument = application.getDocument( line.documentLinkValue() );
				if( !lineDocument.getValue( "OrderLine" ).isNull() ) {
					orderLines.add( lineDocument.documentLinkValue( "OrderLine" ) );
				}
			} catch( DatastoreException | AccessException ex ) {
				application.log( ex );
			}
		}
		for( DocumentLink orderLine : orderLines ) {
			Query query = Query.create( false, "ForeignInvoiceLine" );
			query.add( Query.exp( "OrderLine", "=", new Value( orderLine ) ) );
			double hours = 0;
			// This counts every invoice line on the order line, from any invoice, not only this
			// one; only lines of billed invoices add hours.
			for( Document line : application.performQuery( query ) ) {
				try {
					Document invoice = application.getDocument( line.documentLinkValue( "Invoice" ) );
					// The invoice's status must equal the constant's string exactly; any other
					// status, or none, adds nothing.
					if( InvoiceStatus.BILLED.toString().equals( invoice.getValue( "InvoiceStatus" ).stringValue() ) ) {
						hours += line.doubleValue( "Hours" );
					}
				} catch( DatastoreException | AccessException ex ) {
					application.log( ex );
				}
			}
			// A failed load or save of one order line is logged, and the next order line is still
			// handled.
			try {
				Document orderLineDocument = application.getDocument( orderLine );
				orderLineDocument.setValue( "InvoicedHours", hours );
				orderLineDocument.save( true );
			} catch( DatastoreException | AccessException ex ) {
				application.log( ex );
			}
		}
	}
}
