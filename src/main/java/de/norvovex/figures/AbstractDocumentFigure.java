package de.norvovex.figures;

import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.InvoiceStatus;

/**
 * Base of the employee, customer and budget figures: the documents they read, by conditions and
 * a window of days, and the figures of other documents they sum.
 */
public abstract class AbstractDocumentFigure extends AbstractFigure {

	/** Documents of the type matching the conditions, with the date field within the days asked. */
	protected static CollectionDocument documents( Ask ask, String type, String dateField, QueryExpression... expressions ) {
		return documents( ask, type, dateField, ask.from, ask.to, expressions );
	}

	/** Documents of the type matching the conditions, with the date field from - to (null: open). */
	protected static CollectionDocument documents( Ask ask, String type, String dateField, DateTime from, DateTime to,
			QueryExpression... expressions ) {
		Query query = Query.create( false, type );
		for( QueryExpression expression : expressions ) {
			query.add( expression );
		}
		if( dateField != null && from != null ) {
			query.add( Query.exp( dateField, ">=", new Value( from ) ) );
		}
		if( dateField != null && to != null ) {
			query.add( Query.exp( dateField, "<=", new Value( to ) ) );
		}
		return ask.application.performQuery( query );
	}

	/** Lines of foreign invoices that are not cancelled and are dated within the days. */
	protected static CollectionDocument foreignInvoiceLines( Ask ask, QueryExpression... expressions ) {
		QueryExpression[] all = new QueryExpression[expressions.length + 2];
		all[0] = Query.exp( "ForeignInvoiceLine.Invoice", "->", "ForeignInvoice" );
		all[1] = Query.exp( "ForeignInvoice.InvoiceStatus", "!=", new Value( InvoiceStatus.CANCELLED.toString() ) );
		System.arraycopy( expressions, 0, all, 2, expressions.length );
		return documents( ask, "ForeignInvoiceLine", "ForeignInvoice.InvoiceDate", all );
	}

	/** Whether the date is within the days asked; no date is within days with a bound. */
	protected static boolean inDays( Ask ask, DateTime date ) {
		if( date == null ) {
			return ask.from == null && ask.to == null;
		}
		return ( ask.from == null || !date.before( ask.from ) ) && ( ask.to == null || !date.after( ask.to ) );
	}

	/** Equal to this document's link. */
	protected static QueryExpression is( String field, Document document ) {
		return Query.exp( field, "=", new Value( document.createDocumentLink() ) );
	}

	/** The figure of type and source of each document (of the target type), summed. */
	protected static double sumFigure( Ask ask, Iterable<Document> documents, FigureType type, FigureSource source,
			String target ) {
		double sum = 0;
		for( Document other : documents ) {
			sum += ask.number( new SimpleFigureId( type, source, target ), other );
		}
		return sum;
	}

	/** Planned purchases from the supplier: the internal amounts of the budgets placed with it. */
	protected static double supplierBudget( Ask ask, Value supplier ) {
		if( supplier.isNull() ) {
			return 0;
		}
		return sum( documents( ask, "Budget", "DateBegin", Query.exp( "Supplier", "=", supplier ) ), "BudgetIntern" );
	}

	/** Purchases from the supplier: the internal amounts of the lines of orders placed with it. */
	protected static double supplierTurnover( Ask ask, Value supplier ) {
		if( supplier.isNull() ) {
			return 0;
		}
		return sum( documents( ask, "OrderLine", "OrderHeader.OrderDate", Query.exp( "OrderLine.Order", "->", "OrderHeader" ),
				Query.exp( "OrderHeader.Supplier", "=", supplier ) ), "AmountInternal" );
	}
}
