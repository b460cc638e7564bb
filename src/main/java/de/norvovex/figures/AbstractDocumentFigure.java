package de.norvovex.figures;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.common.constants.TimeInterval;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentId;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.base.SimpleDatedValue;
import com.infodesire.v20.figures.Figure;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.figures.FigureParam;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.FiguresManager;
import com.infodesire.v20.figures.Result;
import com.infodesire.v20.figures.base.BasicParam;
import com.infodesire.v20.figures.base.BasicResult;
import com.infodesire.v20.figures.base.InitialTotalResult;
import com.infodesire.v20.figures.base.ResultType;
import com.infodesire.v20.figures.base.SimpleFigureId;
import com.infodesire.v20.figures.base.SimpleResultId;
import com.infodesire.v20.figures.constants.FigureRange;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.TimePeriod;

import de.norvovex.pmkernel.InvoiceStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * Base of the employee, customer and budget figures: a figure computes its value from one request
 * of document and window. A total has no window, an accumulated figure runs from the start of
 * time to the end of its period, a period figure covers its dates.
 */
public abstract class AbstractDocumentFigure implements Figure {

	/** What a figure is asked: the document, its window and where to ask for other figures. */
	public static class Request {

		public final String clientId;
		public final FigureParam param;
		public final FiguresManager figuresManager;
		public final FigureAgeDefinition maxAge;
		public final Document document;
		public final Application application;
		/** Window of the figure; null leaves that side open. */
		public final DateTime start;
		public final DateTime end;

		public Request( String clientId, FigureParam param, FiguresManager figuresManager, FigureAgeDefinition maxAge ) {
			this.clientId = clientId;
			this.param = param;
			this.figuresManager = figuresManager;
			this.maxAge = maxAge;
			this.document = param.getDocument();
			this.application = document.getApplication();
			this.start = param.isTotal() || param.isAccumulated() || param.getDate1() == null ? null
					: new DateTime( param.getDate1() );
			this.end = param.isTotal() || param.getDate2() == null ? null : new DateTime( param.getDate2() );
		}

		/** The window's end, or now for an open end. */
		public DateTime endOrNow() {
			return end != null ? end : new DateTime();
		}

		/** Whether the date falls in the window; no date falls in a window with a side. */
		public boolean inWindow( DateTime date ) {
			if( date == null ) {
				return start == null && end == null;
			}
			return ( start == null || !date.before( start ) ) && ( end == null || !date.after( end ) );
		}

		/** Documents of the template matching the expressions, with the date field in the window. */
		public CollectionDocument query( String template, String dateField, QueryExpression... expressions ) {
			return query( template, dateField, start, end, expressions );
		}

		/** Documents of the template matching the expressions, with the date field from - to (null: open). */
		public CollectionDocument query( String template, String dateField, DateTime from, DateTime to,
				QueryExpression... expressions ) {
			Query query = Query.create( false, template );
			for( QueryExpression expression : expressions ) {
				query.add( expression );
			}
			if( dateField != null && from != null ) {
				query.add( Query.exp( dateField, ">=", new Value( from ) ) );
			}
			if( dateField != null && to != null ) {
				query.add( Query.exp( dateField, "<=", new Value( to ) ) );
			}
			return application.performQuery( query );
		}

		/** The number of the figure of type and source for each document, summed. */
		public double sumFigure( Iterable<Document> documents, FigureType type, FigureSource source, String target ) {
			double sum = 0;
			for( Document other : documents ) {
				Result result = figuresManager.getFigure( clientId, new SimpleFigureId( type, source, target ),
						param.forDocument( other ), maxAge, true );
				if( result != null && result.getValue() != null && !result.getValue().getValue().isNull() ) {
					sum += result.getValue().getValue().doubleValue();
				}
			}
			return sum;
		}
	}

	/** The value of the figure for the request. */
	protected abstract Value compute( Request request ) throws Exception;

	/** Equal to this document's link. */
	protected static QueryExpression is( String field, Document document ) {
		return Query.exp( field, "=", new Value( document.createDocumentLink() ) );
	}

	/** Lines of foreign invoices that are not cancelled and are dated in the window. */
	protected static CollectionDocument foreignInvoiceLines( Request request, QueryExpression... expressions ) {
		QueryExpression[] all = new QueryExpression[expressions.length + 2];
		all[0] = Query.exp( "ForeignInvoiceLine.Invoice", "->", "ForeignInvoice" );
		all[1] = Query.exp( "ForeignInvoice.InvoiceStatus", "!=", new Value( InvoiceStatus.CANCELLED.toString() ) );
		System.arraycopy( expressions, 0, all, 2, expressions.length );
		return request.query( "ForeignInvoiceLine", "ForeignInvoice.InvoiceDate", all );
	}

	/** The field's numbers of the documents, summed. */
	protected static double sum( Iterable<Document> documents, String field ) {
		double sum = 0;
		for( Document document : documents ) {
			sum += document.doubleValue( field );
		}
		return sum;
	}

	/** Planned purchases from the supplier: the internal amounts of the budgets placed with it. */
	protected static double supplierBudget( Request request, Value supplier ) {
		if( supplier.isNull() ) {
			return 0;
		}
		return sum( request.query( "Budget", "DateBegin", Query.exp( "Supplier", "=", supplier ) ), "BudgetIntern" );
	}

	/** Purchases from the supplier: the internal amounts of the lines of orders placed with it. */
	protected static double supplierTurnover( Request request, Value supplier ) {
		if( supplier.isNull() ) {
			return 0;
		}
		return sum( request.query( "OrderLine", "OrderHeader.OrderDate", Query.exp( "OrderLine.Order", "->", "OrderHeader" ),
				Query.exp( "OrderHeader.Supplier", "=", supplier ) ), "AmountInternal" );
	}

	@Override
	public Result create( String clientId, FigureParam figureParam, FiguresManager figuresManager,
			FigureAgeDefinition maxAge ) {
		SimpleResultId resultId = new SimpleResultId( getFigureId(), figureParam.getId() );
		Request request = new Request( clientId, figureParam, figuresManager, maxAge );
		try {
			return new BasicResult( resultId, new SimpleDatedValue( compute( request ), new Date() ) );
		} catch( Exception ex ) {
			request.application.log( ex );
			return new BasicResult( resultId, null, ResultType.Error );
		}
	}

	@Override
	public Collection<Result> createBulk( String clientId, FigureRange range, TimeInterval interval,
			Collection<Document> documents, Collection<TimePeriod> timePeriods, FiguresManager figuresManager,
			FigureAgeDefinition maxAge, boolean isFlat ) {
		Collection<Result> results = new ArrayList<Result>();
		for( Document document : documents ) {
			if( range == FigureRange.TOTAL ) {
				results.add( create( clientId, BasicParam.total( document, isFlat ), figuresManager, maxAge ) );
				continue;
			}
			for( TimePeriod period : timePeriods ) {
				results.add( create( clientId, new BasicParam( document, range, interval, period.getStart().getTime(),
						period.getEnd().getTime(), isFlat ), figuresManager, maxAge ) );
			}
		}
		return results;
	}

	@Override
	public Result createInitialTotal( DocumentId documentId, Document document ) {
		return new InitialTotalResult( getFigureId(), documentId, new Value( 0 ) );
	}
}
