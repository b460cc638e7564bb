package de.norvovex.figures.job;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.common.constants.TimeInterval;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentId;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.base.SimpleDatedValue;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureParam;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.FiguresManager;
import com.infodesire.v20.figures.Result;
import com.infodesire.v20.figures.ResultId;
import com.infodesire.v20.figures.base.BasicParam;
import com.infodesire.v20.figures.base.BasicParamId;
import com.infodesire.v20.figures.base.BasicResult;
import com.infodesire.v20.figures.base.InitialTotalResult;
import com.infodesire.v20.figures.base.ResultType;
import com.infodesire.v20.figures.base.SimpleFigureId;
import com.infodesire.v20.figures.base.SimpleResultId;
import com.infodesire.v20.figures.constants.FigureRange;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.TimePeriod;

import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.project.pricing.JobPricing;
import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

/**
 * Cost for a job which is calculated based on the salary.
 */
public class CostTrackedJob extends AbstractJobFigure {

	/**
	 * Cost figure computed from tracked job data; ID is the key under which other figures and
	 * accumulation look this figure up.
	 */
	public static final FigureType TYPE = ProjectileFigureType.COST;
	public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Job" );


	@Override
	public Result create( String clientId, final FigureParam figureParam,
			final FiguresManager figuresManager, final FigureAgeDefinition maxAge ) {

		ResultId resultId = new SimpleResultId( ID, figureParam.getId() );
		Document document = figureParam.getDocument();
		Application application = document.getApplication();
		ComputationCache recalculateCache = ComputationCache.getInstance( application );

		try {

			DateTime after = null;
			DateTime before = null;
			// Total figures ignore the parameter dates so the salary covers the whole job; a null
			// bound leaves that side of the period open.
			if( !figureParam.isTotal() ) {
				if( figureParam.getDate1() != null ) {
					after = new DateTime( figureParam.getDate1() );
				}
				if( figureParam.getDate2() != null ) {
					before = new DateTime( figureParam.getDate2() );
				}
			}

			JobPricing jobPricing = new JobPricing(
					document, recalculateCache, true, after, before, false );
			// The same after/before bounds go to both the pricing and the salary call so the two
			// agree on the period.
			double salary = jobPricing.getSalary( after, before, null, recalculateCache );
			BasicResult result = new BasicResult( resultId,
					new SimpleDatedValue( new Value( salary ), new Date() ) );
			
			// Accumulated values chain backwards: each period adds the accumulated result of the
			// previous period, which in turn adds its predecessor, until the period no longer
			// starts after tracking began.
			if( figureParam.isAccumulated() ) {
				Date trackingStart = null;
				Result jobStartResult = figuresManager.getFigure(
						clientId, 
						new SimpleFigureId( ProjectileFigureType.START, SOURCE, "Job" ),
						figureParam, 
						maxAge, 
						true );
				// A null start figure means the job has no tracking start, so nothing is
				// accumulated and only this period's salary is returned.
				if( !jobStartResult.getValue().getValue().isNull() ) {
					trackingStart = jobStartResult.getValue().getValue().dateValue().getTime();
				}
				// The chain stops once date1 is at or before the tracking start, which bounds the
				// recursion; date1 must be non-null here for before() to succeed.
				if( trackingStart != null && trackingStart.before( figureParam.getDate1() ) ) {
					FigureParam previousPeriod = BasicParam.previousPeriod( figureParam );
					Result previousResult = figuresManager.getFigure( 
							clientId,
							new SimpleFigureId( TYPE, SOURCE, "Job" ), 
							previousPeriod, 
							maxAge,
							true );
					// calculate accumulated value
					result.add(previousResult);
				}
			}
			

			return result;

		} catch( DatastoreException ex ) {
			application.log( ex );
			// On a datastore failure the caller gets an error-typed result with no value instead
			// of an exception.
			return new BasicResult( resultId, null, ResultType.Error );
		}

	}


	@Override
	public Collection<Result> createBulk(
			String clientId, 
			FigureRange range, 
			TimeInterval interval, 
			Collection<Document> documents, 
			Collection<TimePeriod> timePeriods,
			FiguresManager figuresManager, 
			FigureAgeDefinition maxAge, 
			boolean isFlat ) {

		Collection<Result> results = new ArrayList<Result>();

		// Bulk variant: TOTAL yields one unbounded result per document, other ranges one result
		// per document and time period.
		if( range == FigureRange.TOTAL ) {

			for( Document document : documents ) {

				Application application = document.getApplication();
				ComputationCache recalculateCache = ComputationCache.getInstance( application );

				try {
					JobPricing jobPricing = new JobPricing( document, recalculateCache, true, null, null, false );
					double salary = jobPricing.getSalary( null, null, null, recalculateCache );
					
					// The result id is built with null dates so it matches the id of a total
					// figure for the same document.
					ResultId resultId = new SimpleResultId( ID,
							new BasicParamId(
									new DocumentId( document.createDocumentLink() ), 
									range, interval, null, null,
									isFlat ) );
					
					BasicResult result = new BasicResult( 
							resultId, 
							new SimpleDatedValue( new Value( salary ), new Date() ) );
							
					results.add( result );
						
				} catch( DatastoreException e ) {
					// A failing document is logged and skipped, so the returned collection can
					// hold fewer results than documents.
					application.log( e );
				}
			}

		} 
		else {

			for( Document document : documents ) {
				
				Date trackingStart = null;
				double sum = 0;
				// The tracking start is read from the total START figure, independent of the
				// periods being computed.
				Result jobStartResult = figuresManager.getFigure(
						clientId, 
						new SimpleFigureId( ProjectileFigureType.START, SOURCE, "Job" ),
						BasicParam.total( document, isFlat ), 
						maxAge, 
						true );
				if( !jobStartResult.getValue().getValue().isNull() ) {
					trackingStart = jobStartResult.getValue().getValue().dateValue().getTime();
				}

				Application application = document.getApplication();
				ComputationCache recalculateCache = ComputationCache.getInstance( application );
				// Only the first period may seed the running sum with earlier cost; later periods
				// build on the sum carried in the loop.
				boolean firstPeriod = true;

				for( TimePeriod period : timePeriods ) {

					DateTime after = period.getStart();
					DateTime before = period.getEnd();

					// For ACCUMULATED, the cost up to the day before the first period is loaded into
					// sum when the period starts more than a day after tracking began, and the
					// period salaries are added on top of it below.
					if( range == FigureRange.ACCUMULATED ) {
						if( firstPeriod && trackingStart != null ) {
							DateTime firstStart = new DateTime( after );
							firstStart.add( Calendar.DATE, -1 );
							// after is dereferenced on the line above before this null check, so a
							// null period start fails there.
							if( after != null && firstStart.compare( new DateTime( trackingStart ) ) > 0 ) {

								try {
									JobPricing jobPricing = new JobPricing( document, recalculateCache, true, null, firstStart, false );
									sum = jobPricing.getSalary( null, firstStart, null, recalculateCache );
								} catch( DatastoreException e ) {
									application.log( e );
								}
							}
							firstPeriod = false;
						}
					}


					try {
						JobPricing jobPricing = new JobPricing( document, recalculateCache, true, after, before, false );
						double salary = jobPricing.getSalary( after, before, null, recalculateCache );
						ResultId resultId = new SimpleResultId( ID,
								new BasicParamId(
										new DocumentId( document.createDocumentLink() ), 
										range, interval, after.getTime(), before.getTime(),
										isFlat ) );
						 
						// For non-accumulated ranges sum stays 0, so the value is just this
						// period's salary.
						BasicResult result = new BasicResult( resultId, 
								new SimpleDatedValue( new Value( salary + sum ), new Date() ) );
						
						results.add( result );

						// Running total, e.g. period salaries 100, 50, 30 with no seed give values
						// 100, 150, 180.
						if( range == FigureRange.ACCUMULATED ) {
							sum += salary;
						}
					} catch( DatastoreException e ) {
						application.log( e );
					}
				}
			}
		}

		return results;
	}


	@Override
	public FigureId getFigureId() {
		return ID;
	}


	@Override
	public Result createInitialTotal( DocumentId documentId, Document document ) {
		// A newly created job starts with zero cost.
		return new InitialTotalResult( ID, documentId, new Value( 0 ) );
	}


}
