package de.norvovex.figures;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.common.constants.TimeInterval;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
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

import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.projectile.Projectile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

/**
 * Base of the figures that compute one value of a document from the stored documents: a total
 * counts all time, a period the days from date1 to date2, an accumulated figure all days up to
 * date2. A failed computation gives an error result; a new document starts at 0.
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
			this.from = param.isTotal() || param.isAccumulated() || param.getDate1() == null ? null : new DateTime( param.getDate1() );
			this.to = param.isTotal() || param.getDate2() == null ? null : new DateTime( param.getDate2() );
		}

		public ComputationCache cache() {
			return projectile().getComputationCache();
		}

		/** The day the figure is asked for: the last day counted, else today. */
		public DateTime day() {
			return to != null ? to : new DateTime().today();
		}

		/** The value of another figure for the same days, of this or another document. */
		public Value figure( FigureId id, Document other ) {
			Result result = figuresManager.getFigure( clientId, id, param.forDocument( other ), maxAge, true );
			return result == null || result.getValue() == null ? new Value() : result.getValue().getValue();
		}

		public double number( FigureId id, Document other ) {
			return figure( id, other ).doubleValue();
		}

		public Projectile projectile() {
			return (Projectile) application.getComponentOfType( Projectile.class );
		}
	}

	@Override
	public Result create( String clientId, FigureParam figureParam, FiguresManager figuresManager, FigureAgeDefinition maxAge ) {
		ResultId resultId = new SimpleResultId( getFigureId(), figureParam.getId() );
		try {
			Value value = value( new Ask( clientId, figureParam, figuresManager, maxAge ) );
			return new BasicResult( resultId, new SimpleDatedValue( value, new Date() ) );
		} catch( DatastoreException | AccessException ex ) {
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

	/** The documents of the type whose field holds the document, dated (dateField) within the days. */
	public static Query query( String type, String field, String operator, Document document, String dateField,
		DateTime from, DateTime to ) {
		Query query = Query.create( false, type );
		query.add( Query.exp( field, operator, new Value( document.createDocumentLink() ) ) );
		if( from != null ) {
			query.add( Query.exp( dateField, ">=", new Value( from ) ) );
		}
		if( to != null ) {
			query.add( Query.exp( dateField, "<=", new Value( to ) ) );
		}
		return query;
	}

	/** The sum of the field over the documents. */
	public static double sum( Iterable<Document> documents, String field ) {
		double sum = 0;
		for( Document document : documents ) {
			sum += document.doubleValue( field );
		}
		return sum;
	}

	/** The part of a whole in percent; 0 for an empty whole. */
	public static double percent( double part, double whole ) {
		return whole == 0 ? 0 : 100 * part / whole;
	}

	/** The working days (Monday to Friday) from begin to end, both counted. */
	public static int workingDays( Date begin, Date end ) {
		int days = 0;
		Calendar calendar = Calendar.getInstance();
		for( Date date : DateUtils.dates( begin, end ) ) {
			calendar.setTime( date );
			int weekday = calendar.get( Calendar.DAY_OF_WEEK );
			days += weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY ? 0 : 1;
		}
		return days;
	}

	/** The value of the figure for the question. */
	protected abstract Value value( Ask ask ) throws DatastoreException, AccessException;

}
