package de.norvovex.pmkernel.util;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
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

	/**
	 * The order line's figures from the supplier invoice lines booked on it (their OrderLine): what
	 * they invoiced (InvoicedAmount, the sum of their AmountInternal) and what is left of the line's
	 * budget (RestBudget, its AmountInternal less that), each where the line has the field; saved
	 * when asked.
	 */
	public static void calculateRestBudgetAndCostLine( Application application, Document orderLine, boolean save )
			throws DatastoreException, ApplicationException {
		Query query = Query.create( false, "ForeignInvoiceLine" );
		query.add( Query.exp( "OrderLine", "=", new Value( orderLine.createDocumentLink() ) ) );
		double invoiced = 0;
		for( Document line : application.performQuery( query ) ) {
			invoiced += line.doubleValue( "AmountInternal" );
		}
		if( orderLine.hasValue( "InvoicedAmount" ) ) {
			orderLine.setValue( "InvoicedAmount", invoiced );
		}
		if( orderLine.hasValue( "RestBudget" ) ) {
			orderLine.setValue( "RestBudget", orderLine.doubleValue( "AmountInternal" ) - invoiced );
		}
		if( save ) {
			orderLine.save( true, false );
		}
	}

	/**
	 * Sets the "InvoicedHours" of the order lines the supplier invoice's lines bill: the hours of
	 * all lines of billed supplier invoices on each order line.
	 */
	public static void updateInvoicedHours( Document foreignInvoice ) {
		Application application = foreignInvoice.getApplication();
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
			for( Document line : application.performQuery( query ) ) {
				try {
					Document invoice = application.getDocument( line.documentLinkValue( "Invoice" ) );
					if( InvoiceStatus.BILLED.toString().equals( invoice.getValue( "InvoiceStatus" ).stringValue() ) ) {
						hours += line.doubleValue( "Hours" );
					}
				} catch( DatastoreException | AccessException ex ) {
					application.log( ex );
				}
			}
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
