package de.norvovex.figures.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentId;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.base.SimpleDatedValue;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureParam;
import com.infodesire.v20.figures.FiguresManager;
import com.infodesire.v20.figures.Result;
import com.infodesire.v20.figures.ResultId;
import com.infodesire.v20.figures.base.BasicResult;
import com.infodesire.v20.figures.base.InitialTotalResult;
import com.infodesire.v20.figures.base.ResultType;
import com.infodesire.v20.figures.base.SimpleResultId;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.time.PersonDayTime;

import de.norvovex.pmkernel.DocumentType;
import de.norvovex.pmkernel.InvoiceStatus;
import de.norvovex.pmkernel.Job;
import de.norvovex.project.InvoiceHeader;
import de.norvovex.project.Project;
import de.norvovex.project.pricing.ExternalJobPricing;
import de.norvovex.project.pricing.JobPricing;
import de.norvovex.projectile.Projectile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base of the project figures computed as one value from the stored documents, over the span asked:
 * all time for a total, date1 to date2 for a period, everything up to date2 when accumulated; for
 * the project and, unless flat, its subprojects.
 */
public abstract class AbstractProjectSumFigure extends AbstractProjectFigure {

	/** The figure's value over the span. */
	protected abstract Value value( Span span ) throws DatastoreException;

	@Override
	public Result create( String clientId, FigureParam figureParam, FiguresManager figuresManager,
			FigureAgeDefinition maxAge ) {
		ResultId resultId = new SimpleResultId( getFigureId(), figureParam.getId() );
		try {
			Value value = value( new Span( clientId, figureParam, figuresManager, maxAge ) );
			return new BasicResult( resultId, new SimpleDatedValue( value, new Date() ) );
		} catch( DatastoreException ex ) {
			figureParam.getDocument().getApplication().log( ex );
			return new BasicResult( resultId, null, ResultType.Error );
		}
	}

	@Override
	public Result createInitialTotal( DocumentId documentId, Document document ) {
		return new InitialTotalResult( getFigureId(), documentId, new Value( 0 ) );
	}

	/** A number of a job. */
	protected interface JobValue {
		double of( Document job ) throws DatastoreException;
	}

	/** What a figure is asked for, and the sums over the project's documents in it. */
	protected static class Span {

		final String clientId;
		final FigureParam param;
		final FiguresManager figures;
		final FigureAgeDefinition maxAge;
		final Document project;
		final Application application;
		final boolean deep;
		/** First and last moment of the span; null where it is open. */
		final DateTime begin;
		final DateTime end;
		private CollectionDocument jobs;

		Span( String clientId, FigureParam param, FiguresManager figures, FigureAgeDefinition maxAge ) {
			this.clientId = clientId;
			this.param = param;
			this.figures = figures;
			this.maxAge = maxAge;
			this.project = param.getDocument();
			this.application = project.getApplication();
			this.deep = !param.isFlat();
			boolean open = param.isTotal() || param.isAccumulated() || param.getDate1() == null;
			this.begin = open ? null : new DateTime( param.getDate1() );
			this.end = param.isTotal() || param.getDate2() == null ? null : new DateTime( param.getDate2() );
		}

		/** The time bits of the job in the span meeting the expressions. */
		CollectionDocument bits( Document job, QueryExpression... more ) {
			List<QueryExpression> expressions = window( "Date" );
			expressions.add( Query.exp( "Job", "=", new Value( job.createDocumentLink() ) ) );
			expressions.addAll( Arrays.asList( more ) );
			Query query = Query.create( false, DocumentType.TIME_TRACKING );
			for( QueryExpression expression : expressions ) {
				query.add( expression );
			}
			return application.perform( query );
		}

		/** The sum of the field over the job's time bits in the span meeting the expressions. */
		double bits( Document job, String field, QueryExpression... more ) {
			return sum( bits( job, more ), field );
		}

		/** The documents of the type booked on the project with dateField in the span. */
		CollectionDocument booked( String type, String dateField, QueryExpression... more ) {
			List<QueryExpression> expressions = window( dateField );
			expressions.addAll( Arrays.asList( more ) );
			return util().getActualOfType( deep, false, type, null, expressions );
		}

		/** The chargeable turnover of the job: its assessable time at its price; none for a free job. */
		double chargeable( Document job ) throws DatastoreException {
			return job.booleanValue( "Free" ) ? 0 : turnover( job, "AssessableTime" );
		}

		/** The value of another figure of the project for the same question. */
		double figure( FigureId id ) {
			return number( figures.getFigure( clientId, id, param, maxAge, true ) );
		}

		/** The earliest date in the field of the documents, or first if that is earlier. */
		static DateTime first( Iterable<Document> documents, String field, DateTime first ) {
			for( Document document : documents ) {
				DateTime date = document.dateTimeValue( field );
				if( date != null && !date.isNull() && ( first == null || date.before( first ) ) ) {
					first = date;
				}
			}
			return first;
		}

		/** The invoices of the project in the status, dated (InvoiceDate) in the span, meeting the expressions. */
		CollectionDocument invoices( InvoiceStatus status, QueryExpression... more ) {
			List<QueryExpression> expressions = new ArrayList<>( Arrays.asList( more ) );
			expressions.add( Query.exp( "InvoiceStatus", "=", new Value( status.toString() ) ) );
			expressions.addAll( window( "InvoiceDate" ) );
			return util().getActualOfType( deep, false, "InvoiceHeader", null, expressions );
		}

		/** The lines of the invoices of the project in the status, dated in the span, meeting the expressions. */
		CollectionDocument invoiceLines( InvoiceStatus status, QueryExpression... more ) {
			CollectionDocument lines = new CollectionDocument( application );
			for( Document invoice : invoices( status, more ) ) {
				lines.add( new InvoiceHeader( invoice ).getLines(), false );
			}
			return lines;
		}

		/** The jobs of the project (with its subprojects unless flat). */
		CollectionDocument jobs() {
			if( jobs == null ) {
				jobs = util().getJobs( deep, false );
			}
			return jobs;
		}

		/** The value of a job's figure for the same question. */
		double jobFigure( FigureId id, Document job ) {
			return number( figures.getFigure( clientId, id, param.forDocument( job ), maxAge, true ) );
		}

		/** The job's linked document in the field, null if none or unreadable. */
		static Document linked( Document document, String field ) {
			try {
				return document.documentLinkValue( field ) == null ? null : document.followLink( field, false );
			} catch( DataNotFoundException | AccessException ex ) {
				document.getApplication().log( ex );
				return null;
			}
		}

		/** A result's number, 0 where it has none. */
		static double number( Result result ) {
			return result == null || result.getValue() == null || result.getValue().getValue().isNull() ? 0
					: result.getValue().getValue().doubleValue();
		}

		/** The job's estimated time (EstimatedTime) planned in the span. */
		double planned( Document job ) {
			return job.doubleValue( "EstimatedTime" ) * share( job, "BeginDatePlanning", "EndDatePlanning" );
		}

		/** The job's estimated time planned in the span on its employee's working days. */
		double planned2( Document job ) {
			if( begin == null && end == null ) {
				return job.doubleValue( "EstimatedTime" );
			}
			PersonDayTime from = new PersonDayTime( begin == null ? new Date( 0 ) : begin.getTime(), 0 );
			PersonDayTime to = new PersonDayTime( end == null ? new Date( Long.MAX_VALUE / 2 ) : end.getTime(), 1 );
			return new Job( job ).getPlannedTime( projectile(), from, to, projectile().getComputationCache(), true );
		}

		/** The job's external hourly price today, in the job's currency (0) or the project's (1). */
		double price( Document job, int currency ) throws DatastoreException {
			Projectile projectile = projectile();
			return ExternalJobPricing.getExternalPriceArray( job, projectile.getSettings(), new DateTime(), new DateTime(),
					projectile.getComputationCache(), false )[currency];
		}

		/** The project and, unless flat, its subprojects, as alternatives of the link field. */
		QueryExpression projects( String field ) {
			List<QueryExpression> alternatives = new ArrayList<>();
			alternatives.add( Query.exp( field, "=", new Value( project.createDocumentLink() ) ) );
			if( deep ) {
				try {
					for( Document subproject : util().getSubprojects( true, false ) ) {
						alternatives.add( Query.exp( field, "=", new Value( subproject.createDocumentLink() ) ) );
					}
				} catch( DataNotFoundException | AccessException ex ) {
					application.log( ex );
				}
			}
			return Query.or( alternatives );
		}

		Projectile projectile() {
			return (Projectile) application.getComponentOfType( Projectile.class );
		}

		/** The documents of the type whose header, joined through the link, is of the project, with dateField in the span. */
		CollectionDocument query( String type, String link, String header, String dateField ) {
			Query query = Query.create( false, type );
			query.add( Query.exp( type + "." + link, "->", header ) );
			query.add( projects( header + ".Project" ) );
			for( QueryExpression expression : window( dateField ) ) {
				query.add( expression );
			}
			return application.perform( query );
		}

		/** The job's time still to do as planned: its planned time not tracked yet, none below 0. */
		double remaining( Document job ) {
			return Math.max( 0, planned( job ) - bits( job, "Time" ) );
		}

		/** The job's time still to do as its employee estimates it (TimeToCompletion), else as planned. */
		double remainingEstimated( Document job ) {
			return job.getValue( "TimeToCompletion" ).isNull() ? remaining( job ) : job.doubleValue( "TimeToCompletion" );
		}

		/** The job's hourly cost today. */
		double salary( Document job ) throws DatastoreException {
			Value salary = JobPricing.getHourlySalary( application, job, new DateTime(), projectile().getComputationCache(), true );
			return salary == null || salary.isNull() ? 0 : salary.doubleValue();
		}

		/**
		 * The part of the document's days from the begin to the end field that lies in the span: 1
		 * where the span is open or the document has no such days.
		 */
		double share( Document document, String beginField, String endField ) {
			DateTime from = document.dateTimeValue( beginField );
			DateTime to = document.dateTimeValue( endField );
			if( ( begin == null && end == null ) || from == null || to == null || from.isNull() || to.isNull() ) {
				return 1;
			}
			double days = from.dateOnly().daysTill( to.dateOnly() ) + 1;
			DateTime first = begin != null && begin.after( from ) ? begin.dateOnly() : from.dateOnly();
			DateTime last = end != null && end.before( to ) ? end.dateOnly() : to.dateOnly();
			return days <= 0 || last.before( first ) ? 0 : ( first.daysTill( last ) + 1 ) / days;
		}

		static double sum( Iterable<Document> documents, String field ) {
			double sum = 0;
			for( Document document : documents ) {
				sum += document.doubleValue( field );
			}
			return sum;
		}

		/** The sum of the value over the jobs. */
		double sumJobs( JobValue value ) throws DatastoreException {
			double sum = 0;
			for( Document job : jobs() ) {
				sum += value.of( job );
			}
			return sum;
		}

		/** The job's target time (TargetTime) in the span, its planned time where it has none. */
		double target( Document job, boolean orPlanned ) {
			if( orPlanned && job.getValue( "TargetTime" ).isNull() ) {
				return planned( job );
			}
			return job.doubleValue( "TargetTime" ) * share( job, "BeginDatePlanning", "EndDatePlanning" );
		}

		/** The turnover of the job's time bits in the span meeting the expressions: the field's hours at the price of their day. */
		double turnover( Document job, String field, QueryExpression... more ) throws DatastoreException {
			Projectile projectile = projectile();
			double turnover = 0;
			for( Document bit : bits( job, more ) ) {
				turnover += bit.doubleValue( field ) * ExternalJobPricing.getExternalPrice( job, projectile.getSettings(),
						bit.dateTimeValue( "Date" ), projectile.getComputationCache(), false );
			}
			return turnover;
		}

		Project util() {
			return new Project( project );
		}

		/** Expressions bounding the field to the span. */
		List<QueryExpression> window( String field ) {
			List<QueryExpression> expressions = new ArrayList<>();
			if( begin != null ) {
				expressions.add( Query.exp( field, ">=", new Value( begin ) ) );
			}
			if( end != null ) {
				expressions.add( Query.exp( field, "<=", new Value( end ) ) );
			}
			return expressions;
		}

		/**
		 * The working days (Monday to Friday) in the span from the earliest planning begin of the
		 * jobs to their latest planning end; with passed only those up to today.
		 */
		double workingDays( boolean passed ) {
			DateTime from = first( jobs(), "BeginDatePlanning", null );
			DateTime to = null;
			for( Document job : jobs() ) {
				DateTime date = job.dateTimeValue( "EndDatePlanning" );
				if( date != null && !date.isNull() && ( to == null || date.after( to ) ) ) {
					to = date;
				}
			}
			if( from == null || to == null ) {
				return 0;
			}
			DateTime day = begin != null && begin.after( from ) ? begin.dateOnly() : from.dateOnly();
			to = end != null && end.before( to ) ? end.dateOnly() : to.dateOnly();
			if( passed && new DateTime().dateOnly().before( to ) ) {
				to = new DateTime().dateOnly();
			}
			int days = 0;
			for( ; !day.after( to ); day.add( Calendar.DATE, 1 ) ) {
				int weekday = day.get( Calendar.DAY_OF_WEEK );
				days += weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY ? 0 : 1;
			}
			return days;
		}

		/** The days with time bits of the jobs in the span. */
		Set<DateTime> trackedDays() {
			Set<DateTime> days = new HashSet<>();
			for( Document job : jobs() ) {
				for( Document bit : bits( job ) ) {
					days.add( bit.dateTimeValue( "Date" ).dateOnly() );
				}
			}
			return days;
		}
	}

	/** The part in percent, 0 of a whole of 0. */
	protected static double percent( double part, double whole ) {
		return whole == 0 ? 0 : part * 100 / whole;
	}
}
