package de.norvovex.figures;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.common.constants.TimeInterval;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentId;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.base.SimpleDatedValue;
import com.infodesire.v20.figures.Figure;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureParam;
import com.infodesire.v20.figures.FiguresManager;
import com.infodesire.v20.figures.Result;
import com.infodesire.v20.figures.ResultId;
import com.infodesire.v20.figures.base.BasicParam;
import com.infodesire.v20.figures.base.BasicResult;
import com.infodesire.v20.figures.base.InitialTotalResult;
import com.infodesire.v20.figures.base.ResultType;
import com.infodesire.v20.figures.base.SimpleResultId;
import com.infodesire.v20.figures.constants.FigureRange;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DateUtils;
import com.infodesire.v20.util.TimePeriod;

import de.norvovex.pmkernel.DocumentType;
import de.norvovex.pmkernel.InvoiceStatus;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.projectile.Projectile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.function.ToDoubleFunction;

/**
 * Base of the figures that compute one value of a document from the stored documents: a total
 * counts all time, a period the days from date1 to date2, an accumulated figure all days up to
 * date2. A failed computation is logged and gives an error result; a new document starts at 0.
 */
public abstract class AbstractFigure implements Figure {

	/** One question to a figure: the document, the days counted and the figures to build on. */
	protected static class Ask {

		public final String clientId;
		public final FigureParam param;
		public final FiguresManager figuresManager;
		public final FigureAgeDefinition maxAge;
		public final Document document;
		public final Application application;
		/** First and last day counted; null leaves that side open. */
		public final DateTime from;
		public final DateTime to;

		public Ask( String clientId, FigureParam param, FiguresManager figuresManager, FigureAgeDefinition maxAge ) {
			this.clientId = clientId;
			this.param = param;
			this.figuresManager = figuresManager;
			this.maxAge = maxAge;
			this.document = param.getDocument();
			this.application = document.getApplication();
			// A total drops both bounds. An accumulated figure drops only from, so it counts
			// everything up to date2. Example: accumulated with date1 1 March and date2 31 March
			// gives from null, to 31 March.
			this.from = param.isTotal() || param.isAccumulated() || param.getDate1() == null ? null : new DateTime( param.getDate1() );
			this.to = param.isTotal() || param.getDate2() == null ? null : new DateTime( param.getDate2() );
		}

		/** The same question with other parameters. */
		public Ask with( FigureParam other ) {
			// Keeps client, manager and max age, so a figure asked for other parameters is
			// answered on the same terms.
			return new Ask( clientId, other, figuresManager, maxAge );
		}

		public ComputationCache cache() {
			return projectile().getComputationCache();
		}

		/** The day the figure is asked for: the last day counted, else today. */
		public DateTime day() {
			// With an open upper bound (a total, or no date2) the figure is taken as of today.
			return to != null ? to : new DateTime().today();
		}

		/** The number of another figure for the same days, of this or another document; 0 without one. */
		public double number( FigureId id, Document other ) {
			// forDocument keeps this question's parameters, so the other document is asked for the
			// same days and range.
			Result result = figuresManager.getFigure( clientId, id, param.forDocument( other ), maxAge, true );
			// An error result from create carries no value, so it counts 0 here like a missing
			// one, and sums over many documents keep going.
			return result == null || result.getValue() == null ? 0 : result.getValue().getValue().doubleValue();
		}

		public Projectile projectile() {
			return (Projectile) application.getComponentOfType( Projectile.class );
		}
	}

	@Override
	public Result create( String clientId, FigureParam figureParam, FiguresManager figuresManager, FigureAgeDefinition maxAge ) {
		// Built before the try, so the error result carries the same id.
		ResultId resultId = new SimpleResultId( getFigureId(), figureParam.getId() );
		try {
			// Any exception is logged and turned into an Error result without a value. That
			// includes the UnsupportedOperationException from the default value.
			Value value = value( new Ask( clientId, figureParam, figuresManager, maxAge ) );
			return new BasicResult( resultId, new SimpleDatedValue( value, new Date() ) );
		} catch( Exception ex ) {
			figureParam.getDocument().getApplication().log( ex );
			return new BasicResult( resultId, null, ResultType.Error );
		}
	}

	/** Asks create for each document: once for a total, else once per period. */
	@Override
	public Collection<Result> createBulk( String clientId, FigureRange range, TimeInterval interval,
		Collection<Document> documents, Collection<TimePeriod> timePeriods, FiguresManager figuresManager,
		FigureAgeDefinition maxAge, boolean isFlat ) {
		Collection<Result> results = new ArrayList<Result>();
		for( Document document : documents ) {
			// A total ignores the periods and gives one result per document. Otherwise there is
			// one result per document and period: 3 documents and 12 periods give 36. No periods
			// give no results.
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
		// Starts from initial(), 0 unless a subclass overrides it.
		return new InitialTotalResult( getFigureId(), documentId, initial() );
	}

	/** The expressions and more. */
	public static QueryExpression[] and( QueryExpression[] expressions, QueryExpression... more ) {
		// Neither input array changes. Example: 2 expressions and 1 more give 3, in that order.
		QueryExpression[] all = Arrays.copyOf( expressions, expressions.length + more.length );
		System.arraycopy( more, 0, all, expressions.length, more.length );
		return all;
	}

	/** Expressions bounding the date field to from - to (null: open); none without a field. */
	public static List<QueryExpression> dated( String dateField, DateTime from, DateTime to ) {
		List<QueryExpression> expressions = new ArrayList<QueryExpression>();
		// Both bounds are inclusive. A null bound adds nothing, and a null field adds no bound
		// even when dates are given.
		if( dateField != null && from != null ) {
			expressions.add( Query.exp( dateField, ">=", new Value( from ) ) );
		}
		if( dateField != null && to != null ) {
			expressions.add( Query.exp( dateField, "<=", new Value( to ) ) );
		}
		return expressions;
	}

	/** Documents of the type matching the conditions, with the date field within the days asked. */
	protected static CollectionDocument documents( Ask ask, String type, String dateField, QueryExpression... expressions ) {
		return documents( ask.application, type, dateField, ask.from, ask.to, expressions );
	}

	/** Documents of the type matching the conditions, with the date field from - to (null: open). */
	public static CollectionDocument documents( Application application, String type, String dateField, DateTime from,
		DateTime to, QueryExpression... expressions ) {
		Query query = Query.create( false, type );
		for( QueryExpression expression : expressions ) {
			query.add( expression );
		}
		// Date bounds are added after the caller's expressions.
		for( QueryExpression expression : dated( dateField, from, to ) ) {
			query.add( expression );
		}
		return application.performQuery( query );
	}

	/** Lines of foreign invoices that are not cancelled, with the invoice's date field within the days. */
	protected static CollectionDocument foreignInvoiceLines( Ask ask, String dateField, QueryExpression... expressions ) {
		// The "->" expression joins each line to its ForeignInvoice, so the date field and status
		// tested are the invoice's.
		return documents( ask, "ForeignInvoiceLine", "ForeignInvoice." + dateField, and( expressions,
			Query.exp( "ForeignInvoiceLine.Invoice", "->", "ForeignInvoice" ),
			Query.exp( "ForeignInvoice.InvoiceStatus", "!=", new Value( InvoiceStatus.CANCELLED.toString() ) ) ) );
	}

	/** Whether the date is within the days asked; no date is within days with a bound. */
	protected static boolean inDays( Ask ask, DateTime date ) {
		// An undated document counts only when both bounds are open, as for a total. An
		// accumulated or period figure skips it.
		if( date == null ) {
			return ask.from == null && ask.to == null;
		}
		// Both bounds are inclusive: a date equal to from or to is within.
		return ( ask.from == null || !date.before( ask.from ) ) && ( ask.to == null || !date.after( ask.to ) );
	}

	/** The value a new document starts with. */
	protected Value initial() {
		return new Value( 0 );
	}

	/** Equal to this document's link. */
	protected static QueryExpression is( String field, Document document ) {
		// Matches by the document's link, so the field must hold a link to it.
		return Query.exp( field, "=", new Value( document.createDocumentLink() ) );
	}

	/** The sum of the field over the documents. */
	public static double sum( Iterable<Document> documents, String field ) {
		return sum( documents, document -> document.doubleValue( field ) );
	}

	/** The sum of the function over the documents. */
	public static double sum( Iterable<Document> documents, ToDoubleFunction<Document> function ) {
		// No documents sum to 0.
		double sum = 0;
		for( Document document : documents ) {
			sum += function.applyAsDouble( document );
		}
		return sum;
	}

	/** The figures (for the same days) of each document, summed. */
	protected static double sumFigures( Ask ask, Iterable<Document> documents, FigureId... ids ) {
		double sum = 0;
		for( FigureId id : ids ) {
			// Each id is asked once per document: 2 ids over 5 documents make 10 requests to the
			// figures manager.
			sum += sum( documents, document -> ask.number( id, document ) );
		}
		return sum;
	}

	/** Planned purchases from the supplier: the internal amounts of the budgets placed with it. */
	protected static double supplierBudget( Ask ask, Value supplier ) {
		// A budget without a supplier gives 0 without running a query.
		if( supplier.isNull() ) {
			return 0;
		}
		// Budgets are dated by DateBegin within the days asked.
		return sum( documents( ask, "Budget", "DateBegin", Query.exp( "Supplier", "=", supplier ) ), "BudgetIntern" );
	}

	/** Purchases from the supplier: the internal amounts of the lines of orders placed with it. */
	protected static double supplierTurnover( Ask ask, Value supplier ) {
		if( supplier.isNull() ) {
			return 0;
		}
		// Lines are dated by their order's OrderDate, reached through the "->" link to
		// OrderHeader.
		return sum( documents( ask, "OrderLine", "OrderHeader.OrderDate", Query.exp( "OrderLine.Order", "->", "OrderHeader" ),
			Query.exp( "OrderHeader.Supplier", "=", supplier ) ), "AmountInternal" );
	}

	/** The document the field links, loaded without access rights; null when empty or missing. */
	public static Document linked( Document document, String field ) {
		try {
			return document.followLink( field, false );
		} catch( DataNotFoundException | AccessException ex ) {
			document.getApplication().log( ex );
			return null;
		}
	}

	/** The lines its collection field lists, loaded without access rights; missing ones are left out. */
	public static List<Document> lines( Document header, String collection ) {
		Application application = header.getApplication();
		List<Document> lines = new ArrayList<Document>();
		// Keeps the collection's order; a missing line is logged and skipped, so the list can be
		// shorter than the field.
		for( Value link : header.collectionValue( collection ) ) {
			try {
				lines.add( application.load( link.documentLinkValue() ) );
			} catch( DataNotFoundException ex ) {
				application.log( ex );
			}
		}
		return lines;
	}

	/** The part of a whole in percent; 0 for an empty whole. */
	public static double percent( double part, double whole ) {
		// Example: percent(30, 120) is 25. A zero whole gives 0 instead of the infinity or NaN a
		// double division would give.
		return whole == 0 ? 0 : 100 * part / whole;
	}

	/** The first (with last, the last) date in the field of the documents, or the seed where that comes first; null without any. */
	public static DateTime outerDate( Iterable<Document> documents, String field, boolean last, DateTime seed ) {
		for( Document document : documents ) {
			DateTime date = document.dateTimeValue( field );
			// Documents without a date are skipped. Ties keep the current seed, because before and
			// after are strict. Example: last with seed 5 May and dates 1 and 9 May gives 9 May.
			if( date != null && !date.isNull() && ( seed == null || ( last ? date.after( seed ) : date.before( seed ) ) ) ) {
				seed = date;
			}
		}
		return seed;
	}

	/** The working days (Monday to Friday) from begin to end, both counted, within from - to (null: open); none without begin or end. */
	public static int workingDays( DateTime begin, DateTime end, DateTime from, DateTime to ) {
		if( begin == null || end == null ) {
			return 0;
		}
		int days = 0;
		// Calendar.getInstance uses the default time zone and locale, so weekdays are judged in
		// that zone.
		Calendar calendar = Calendar.getInstance();
		// The range runs from the later of begin and from to the earlier of end and to. Example:
		// begin on a Monday, end 13 days later on a Sunday, to on the Friday before that gives 10
		// working days.
		for( Date date : DateUtils.dates( from != null && from.after( begin ) ? from.getTime() : begin.getTime(),
			to != null && to.before( end ) ? to.getTime() : end.getTime() ) ) {
			calendar.setTime( date );
			int weekday = calendar.get( Calendar.DAY_OF_WEEK );
			// Only Saturday and Sunday are left out; holidays still count.
			days += weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY ? 0 : 1;
		}
		return days;
	}

	/** The job's time bits dated within the days, meeting the expressions. */
	public static CollectionDocument timeBits( Document job, DateTime from, DateTime to, QueryExpression... expressions ) {
		// A time bit belongs to the job through the link in its Job field and is dated by its Date
		// field.
		return documents( job.getApplication(), DocumentType.TIME_BIT, "Date", from, to, and( expressions, is( "Job", job ) ) );
	}

	/** The hours tracked on the job within the days. */
	public static double trackedTime( Document job, DateTime from, DateTime to ) {
		return sum( timeBits( job, from, to ), "Time" );
	}

	/** The value of the figure for the question; figures that compute their results themselves don't answer it. */
	protected Value value( Ask ask ) throws DatastoreException, AccessException {
		// Reaching this throws. create turns that into an error result, so a figure must override
		// value or create.
		throw new UnsupportedOperationException( "The figure " + getFigureId() + " computes its results itself" );
	}

}
