package de.norvovex.figures.project;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentId;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.SimpleDatedValue;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureParam;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.FiguresManager;
import com.infodesire.v20.figures.Result;
import com.infodesire.v20.figures.ResultId;
import com.infodesire.v20.figures.base.BasicParam;
import com.infodesire.v20.figures.base.BasicResult;
import com.infodesire.v20.figures.base.InitialTotalResult;
import com.infodesire.v20.figures.base.SimpleFigureId;
import com.infodesire.v20.figures.base.SimpleResultId;
import com.infodesire.v20.util.DateTime;

import de.norvovex.modules.consulting.ConsultingModule;
import de.norvovex.pmkernel.StandbyMode;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.project.Drive;
import de.norvovex.project.Job;
import de.norvovex.project.Project;
import de.norvovex.project.Travel;
import de.norvovex.project.pricing.ExternalJobPricing;
import de.norvovex.projectile.Cost;
import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;
import de.norvovex.util.QueryUtils;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Tracked cost for a project.
 */
public class CostAccountTrackedProject extends AbstractProjectFigure {

	/**
	 * Project cost account figure: sums internal and external cost from jobs, receipts, drives,
	 * travels, items, foreign invoices and direct cost.
	 */
	public static final FigureType TYPE = ProjectileFigureType.COST_ACCOUNT;
	public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );


	@Override
	public Result create( String clientId, final FigureParam figureParam,
			final FiguresManager figuresManager, final FigureAgeDefinition maxAge ) {

		Document document = figureParam.getDocument();
		Application application = document.getApplication();
		Projectile projectile = (Projectile) application
				.getComponentOfType( Projectile.class );
		ResultId resultId = new SimpleResultId( ID, figureParam.getId() );
		// Defaults to 0, which is returned when the cost lookup fails or yields nothing.
		BasicResult result = new BasicResult( resultId, new SimpleDatedValue(
				new Value( 0.0 ), new Date() ) );

		ComputationCache recalculateCache = projectile.getComputationCache();

		Project projectUtil = new Project( document );

		DateTime date1 = null;
		DateTime date2 = null;
		// A flat parameter restricts the calculation to this project; otherwise subprojects are
		// included.
		boolean deep = !figureParam.isFlat();
		if( !figureParam.isTotal() ) {
			if( figureParam.getDate1() != null ) {
				date1 = new DateTime( figureParam.getDate1() );
			}
			if( figureParam.getDate2() != null ) {
				date2 = new DateTime( figureParam.getDate2() );
			}
		}

		try {

			// partial is true and "Salary" names the salary field, so jobs meeting the society
			// comparison are priced by salary rather than full cost.
			Cost trackedCost = getTrackedCost( 
					projectUtil,
					document, 
					deep,
					true,
					"Salary",
					date1, date2,
					recalculateCache,
					new Hashtable() );

			// Only the internal actual part is used as the figure value; the external sum is
			// discarded here.
			if( trackedCost != null ) {
				double amount = trackedCost.getInternalActual().doubleValue();
				result = new BasicResult( resultId, new SimpleDatedValue(
						new Value( amount ), new Date() ) );
			}

		} catch( DatastoreException ex ) {
			// A datastore error is logged and the 0 default kept, so accumulation below still
			// runs.
			application.log( ex );

		}

		// Accumulation follows the same backward chaining as the job cost figure: each period adds
		// the previous period's result until the tracking start is reached.
		if( figureParam.isAccumulated() ) {

			Date trackingStart = null;
			Result projectTrackStartResult = figuresManager.getFigure(
					clientId, 
					new SimpleFigureId( ProjectileFigureType.START, SOURCE, "Project" ), 
					figureParam,
					maxAge, 
					true );
			if( !projectTrackStartResult.getValue().getValue().isNull() ) {
				trackingStart = projectTrackStartResult.getValue().getValue().dateValue().getTime();
			}

			// date1 must be non-null here when a tracking start exists, or before() fails.
			if( trackingStart != null && trackingStart.before( figureParam.getDate1() ) ) {
				FigureParam previousPeriod = BasicParam.previousPeriod( figureParam );
				Result previousResult = figuresManager.getFigure(
						clientId,
						new SimpleFigureId( TYPE, SOURCE, "Project" ),
						previousPeriod, 
						maxAge,
						true );
				// calculate accumulated value
				result.add( previousResult );
			}
		}

		return result;
	}


	@Override
	public FigureId getFigureId() {
		return ID;
	}


	@Override
	public Result createInitialTotal( DocumentId documentId, Document document ) {
		return new InitialTotalResult( ID, documentId, new Value( 0 ) );
	}


	/**
	 * Returns a Cost whose internal actual is the sum of all [0] entries and whose external part
	 * is the sum of all [1] entries; every helper returns a two-element array in this
	 * internal/external layout.
	 */
	private Cost getTrackedCost( 
			Project projectUtil, 
			Document document,
			boolean deep, 
			boolean partial, 
			String salgeField,
			DateTime begin, 
			DateTime end, 
			ComputationCache recalculateCache,
			Hashtable jobTimes ) throws DatastoreException {

		if( document == null ) {
			return null;
		}

		Application application = document.getApplication();
		Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );

		// Jobs are loaded without access rights so that figures cover every job, regardless of who
		// asks; standby jobs are dropped.
		CollectionDocument allJobs = getJobs( application, document, deep, false, true );

		Value actualCost = new Value( 0.0 );

		double[] jobCost = getActualJobCost( 
				application,
				document, 
				partial, 
				salgeField, 
				begin, 
				end, 
				recalculateCache,
				jobTimes, 
				allJobs, 
				deep );

		double[] receiptCost = getActualReceiptCost( projectUtil, begin, end, deep );

		double[] driveCost = getActualDriveCost( projectUtil, begin, end, deep );

		double[] travelCost = getActualTravelCost( application, projectUtil, begin, end, deep );

		double[] foreignInvoiceCost = getActualForeignInvoiceCost( projectUtil, begin, end, deep );

		double[] itemCost = projectUtil.getActualItemCost( begin, end, deep );

		double[] directCost = projectUtil.getActualDirectCost( begin, end, deep );

		actualCost.setValue( jobCost[0] + receiptCost[0] + driveCost[0]
				+ travelCost[0] + itemCost[0] + foreignInvoiceCost[0]
						+ directCost[0] );

		Value externalCost = new Value( 0.0 );

		externalCost.setValue( jobCost[1] + receiptCost[1] + driveCost[1]
				+ travelCost[1] + itemCost[1] + foreignInvoiceCost[1]
						+ directCost[1] );

		return new Cost( null, actualCost, null, null, null, externalCost, projectile );

	}


	private CollectionDocument getJobs(
			Application application, 
			Document document,
			boolean deep, 
			boolean useAccessRights,
			boolean ignoreStandbyJobs ) {

		if( document == null ) {
			return null;
		}

		DocumentTemplate jobTemplate = application.getTemplate( "Job" );
		// Templates without a StandbyMode field cannot be filtered by it, so the standby filter is
		// switched off rather than reading a missing value.
		if( !jobTemplate.hasValue( "StandbyMode" ) ) {
			ignoreStandbyJobs = false;
		}
		
		CollectionDocument jobs = new CollectionDocument( application, false );

		for( Value jobLinkValue : document.collectionValue( "Jobs" ) ) {
			try {
				Document jobDocument = null;
				if( useAccessRights ) {
					jobDocument = application.getDocument( jobLinkValue
							.documentLinkValue() );
				} else {
					jobDocument = application.load( jobLinkValue.documentLinkValue() );
				}

				if( ignoreStandbyJobs 
						&& jobDocument.getValue( "StandbyMode" ).compareTo(
								(byte) 6, 
								new Value( StandbyMode.STANDBY.toString() ) ) ) {
					// don't consider this job in pricing, it's a job on standby
					continue;
				}

				jobs.addDocument( jobDocument );
			} catch( AccessException ex ) {
				// accept this
			} catch( DataNotFoundException ex ) {
				application.log( ex );
			}
		}

		// Subproject jobs come through Project.getJobs with the same flags, so standby and access
		// handling carry down the tree.
		if( deep ) {
			// Compute and add jobs of subprojects

			for( Value projectLinkValue : document.collectionValue( "Subprojects" ) ) {
				try {
					Document subProject = null;
					if( useAccessRights ) {
						subProject = application.getDocument( projectLinkValue
								.documentLinkValue() );
					} else {
						subProject = application.load( projectLinkValue
								.documentLinkValue() );
					}

					jobs.add( 
							new Project( subProject ).getJobs( 
									deep, 
									useAccessRights,
									ignoreStandbyJobs ), false );
				} catch( DataNotFoundException ex ) {
					application.log( ex );
				} catch( AccessException ex ) {
					// accept this
				}
			}
		}
		
		// Jobs whose earnings account is marked not relevant for figures are removed.
		jobs = filterAccounts( application, jobs, true );

		return jobs;
	}


	private CollectionDocument filterAccounts( 
			Application application, 
			CollectionDocument documents, 
			boolean earningsAccount ) {
		
		// A document is dropped only when its linked account exists and is flagged
		// NotRelevantForFigures; documents without a link are kept.
		CollectionDocument newList = new CollectionDocument( application );
		String field = "";
		if( earningsAccount ){
			field = "EarningsAccount";
		}else{
			field = "Cost";
		}
		
		for( Document document : documents ) {
			Document doc = null; 
			try{
				if( J.notNull( document.getValue( field ) ) ){
					doc = document.followLink( field );
				}
			}catch( DataNotFoundException e ){
				application.log( e );
			} catch( AccessException e ) {
				application.log( e );
			}
			if( doc != null && doc.booleanValue( "NotRelevantForFigures" ) ){
				//don't add to figures
			}else{
				newList.addDocument( document );
			}
		}
		
		return newList;
	}


	private double[] getActualJobCost(
			Application application, 
			Document document,
			boolean partial, 
			String salgeField, 
			DateTime begin,
			DateTime end, 
			ComputationCache recalculateCache, 
			Hashtable jobTimes,
			CollectionDocument allJobs, 
			boolean deep ) throws DatastoreException {

		Projectile projectile = (Projectile) document.getApplication().getComponentOfType( Projectile.class );
		
		ConsultingModule consultingModule = (ConsultingModule) application.getModule( "Consulting" );
		boolean takeAssessableTime = false;
		if( consultingModule != null ){
			// Without the consulting module, external cost always uses actual time.
			takeAssessableTime = consultingModule.getConsultingConfig().getUseAssessableTime();
		}
		
		double cost[] = new double[2];
		cost[0] = 0.0;
		cost[1] = 0.0;
		
		for( int i = 0; i < allJobs.getDocumentCount(); i++ ) {
			Document job = allJobs.getDocument( i );
			Job jobUtil = new Job( job );

			
			
			//get external cost
			double externalCost = 0.0;
			if( takeAssessableTime ){
				externalCost = ExternalJobPricing.getExternalCost(
						job, 
						projectile.getSettings(), 
						begin, 
						end, 
						recalculateCache, 
						true,
						ExternalJobPricing.PricingMode.ASSESSABLE_TIME );
			}else {
				externalCost = ExternalJobPricing.getExternalCost(
						job, 
						projectile.getSettings(), 
						begin, 
						end, 
						recalculateCache, 
						true,
						ExternalJobPricing.PricingMode.ACTUAL_TIME );
			}
			cost[1] += externalCost;

			// get employee cost
			boolean takeSalge = jobUtil.compareProjectEmployeeSociety(recalculateCache );
			// Salary is used only for partial pricing when the society comparison holds; otherwise
			// full cost applies.
			if( partial && takeSalge ) {
				cost[0] += jobUtil.getJobPricing(recalculateCache, false, salgeField ).getSalary( begin, end, null, recalculateCache );
			} else {
				cost[0] += jobUtil.getJobPricing(recalculateCache, false ).getFullCost( begin, end, null, recalculateCache );
			}
			
			// get resource cost
			double resourceTime = Job.getTrackedResourceTime( job, begin, end );
			double resourcePrice = ExternalJobPricing.getResourcePrice( job, recalculateCache, null );
			// Resource cost counts as external only, e.g. 3 hours at 40 adds 120 to cost[1].
			cost[1] += resourceTime * resourcePrice;
		}
		
		return cost;
	}


	private double[] getActualReceiptCost( 
			Project projectUtil, 
			DateTime begin, 
			DateTime end, 
			boolean deep ) {
		
		double cost[] = new double[2];
		cost[0] = 0.0;
		cost[1] = 0.0;
		
		Vector queryExpressions = new Vector();
		// Same Travel filter as drive costs below; dates bound the receipt date inclusively or
		// exclusively as the operator bytes define.
		QueryExpression queryExpression1 = new QueryExpression( "Travel",
				(byte) 0, new Value( (byte) 8 ) );
		queryExpressions.addElement( queryExpression1 );

		if( begin != null ) {
			queryExpressions.addElement( new QueryExpression( "Date", (byte) 5, new Value( begin ) ) );
		}
		if( end != null ) {
			queryExpressions.addElement( new QueryExpression( "Date", (byte) 3, new Value( end ) ) );
		}

		Vector queryProjectExpressions = new Vector();


		
		CollectionDocument allReceipt = projectUtil.getActualOfType( deep, false, "Receipt", queryProjectExpressions, queryExpressions );	
					
		allReceipt = filterAccounts( projectUtil.getApplication(), allReceipt, false );
		
		for( int i = 0; i < allReceipt.getDocumentCount(); i++ ) {
			Document receipt = allReceipt.getDocument( i );
			cost[0] += receipt.doubleValue("Amount");
			cost[1] += receipt.doubleValue("AmountTotal");
		}
		
		return cost;
	}


	private double[] getActualDriveCost( 
			Project projectUtil, 
			DateTime begin, 
			DateTime end,
			boolean deep ) {
		
		Vector queryExpressions = new Vector();
		QueryExpression queryExpression1 = new QueryExpression( "Travel",
				(byte) 0, new Value( (byte) 8 ) );
		queryExpressions.addElement( queryExpression1 );

		// A null interval expression means neither bound was given, so no time filter is added.
		QueryExpression timeFrameExpression = QueryUtils.getIntervalQuery( begin, end, "DriveBegin", "DriveEnd" );
		if( timeFrameExpression != null ) {
			queryExpressions.add( timeFrameExpression );
		}

		Vector queryProjectExpressions = new Vector();

		
		CollectionDocument allDocuments = projectUtil.getActualOfType( deep, false, "Drive", queryProjectExpressions, queryExpressions );		
					
		double[] sum = new double[2];
		sum[0] = 0.0;
		sum[1] = 0.0;
		
		allDocuments = filterAccounts( projectUtil.getApplication(), allDocuments, false );

		for( int i = 0; i < allDocuments.getDocumentCount(); i++ ) {
			Document document = allDocuments.getDocument( i );
			Drive documentUtil = new Drive( document );

			sum[0] += documentUtil.driveCost( documentUtil.getAlternative() )[0];

			sum[1] += documentUtil.driveCost( documentUtil.getAlternative() )[1];
		}

		return sum;
	}


	private double[] getActualTravelCost( 
			Application application, 
			Project project,
			DateTime begin, 
			DateTime end,
			boolean deep ) {
		
		CollectionDocument allDocuments = project.getActualTravels( deep, false, begin, end );
		
		Value projectValue = new Value( project.getDocument().createDocumentLink() );
		
		Query query = Query.create( false, "TravelProjectPart" );
		query.add(Query.exp( "Project", "=", projectValue ));
		CollectionDocument travelParts = application.performQuery( query );
		for( int p = 0; p < travelParts.getDocumentCount(); p++ ){
			Document part=travelParts.getDocument( p );
			try{
				Document travel = part.followLink( "Travel", false );
				if( travel != null ){
					// Travels shared through project parts are added to the project's own travels.
					allDocuments.addDocument( travel, (byte) 1 );
				}
			}catch( Exception ex ){
				application.log( ex );
			}
		}
							
		double sum[] = new double[2];
		sum[0]=0.0;
		sum[1]=0.0;
		
		allDocuments = filterAccounts( application, allDocuments, false );

		for( int i=0; i<allDocuments.getDocumentCount(); i++ ) {
			Document document = allDocuments.getDocument( i );
			Travel documentUtil = new Travel( document );
			
			// A travel without parts counts fully; with parts, only this project's percentage
			// applies, and 0 if no part matches.
			double partPercent = 1;
			if( document.hasValue( "TravelProjectParts" ) ){
				ValueList parts = document.collectionValue( "TravelProjectParts" );
				for( int p = 0; p < parts.size(); p++ ){
					partPercent = 0;
					try{
						DocumentLink partLink = parts.get(p).documentLinkValue();
						partLink.setAccessControl( false );
						Document part = application.getDocument(partLink);
						if( part != null && part.getValue( "Project" ).compareTo( (byte) 0, projectValue ) ){
							// Percentage is stored as 0 to 100, e.g. 25 gives a share of 0.25 of
							// the travel cost.
							partPercent = part.doubleValue( "Percentage" ) / 100;
							break;
						}
					}catch( Exception ex ){
						application.log( ex );
					}
				}
			}
			
			double temp[] = documentUtil.travelCost();
			sum[0] += temp[0]*partPercent;
			sum[1] += temp[1]*partPercent;
		}
		
		return sum;
	}


	private double[] getActualForeignInvoiceCost( 
			Project project,
			DateTime begin, 
			DateTime end,
			boolean deep ) {
		
		Application application = project.getApplication(); 
		Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
		
		CollectionDocument allDocuments = new CollectionDocument( application, false );
		// Foreign invoice lines count only when third-party effort is set to "ForeignInvoice";
		// otherwise this cost is 0.
		if( "ForeignInvoice".equals( projectile.getSettings().getEffortThirdParty() )){
			allDocuments = project.getActualForeignInvoiceLines( deep, false, begin, end);
		}
	  				
		double[] sum = new double[2];
		sum[0] = 0.0;
		sum[1] = 0.0;
		
		allDocuments = filterAccounts( application, allDocuments, false );
		
	  	for( int i=0; i<allDocuments.getDocumentCount(); i++ ) {
	  		Document document = allDocuments.getDocument( i );
	  		sum[0] += document.doubleValue( "AmountInternal" );
	  		sum[1] += document.doubleValue( "AmountExternal" );
	  	}
	  	
	  	return sum;
	}
}
