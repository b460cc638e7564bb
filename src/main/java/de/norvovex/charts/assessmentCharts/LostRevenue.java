package de.norvovex.charts.assessmentCharts;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.chart.ChartInputDataFilter;
import com.infodesire.v20.chart.ChartRegistry;
import com.infodesire.v20.chart.ChartResult;
import com.infodesire.v20.chart.ChartUtils;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentHelper;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.link.Links;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.document.template.Templates;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.format.Block;
import com.infodesire.v20.format.token.TokenStream;
import com.infodesire.v20.gui.cgi.ServletApplication;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.parser.report.ParseException;
import com.infodesire.v20.report.Report;
import com.infodesire.v20.report.ReportDefinition;
import com.infodesire.v20.util.BaseException;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.TimePeriod;
import com.infodesire.v20.util.time.PureDate;

import de.norvovex.calendar.Calendar;
import de.norvovex.charts.AbstractReportBasedChart;
import de.norvovex.pmkernel.WorkingTimeType;
import de.norvovex.project.Employee;
import de.norvovex.project.EmployeeContractCache;
import de.norvovex.util.QueryUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class LostRevenue extends AbstractReportBasedChart
{
	private static final String chartDocumentType = "LostRevenue";	
	private static final String LRTYPE_UNCHARGED = "Uncharged Project Effort";
	private static final String LRTYPE_BUSINESS = "Business Development";
	private static final String LRTYPE_DISCOUNTS = "Discounts"; 
	private static final String LRTYPE_UNSTAFFED = "Unstaffed";
	private static final String LRTYPE_INTERNS = "Interns";

	
	public LostRevenue()
	{
		
	}
	
	
	public LostRevenue( Application application )
	{
		super( application, chartDocumentType );
		createSessionTemplates( application );
	}

	
	
	
	public boolean evaluate( Document parameters, ChartResult result )
	{
		//
		// get global filter
		//
		ChartInputDataFilter filter = new ChartInputDataFilter( application, 
			new LostRevenueFilter( application, true ),
			application.fullname( "./config/charts/EmployeeCapacityChart.xml" ) );
		
		Map<String, CollectionDocument> data = filter.getSourceData( parameters );
		
		DateTime begin = null;
		if ( !parameters.getValue("Start").isNull() ) begin = parameters.dateValue("Start");
		DateTime end = null;
		if ( !parameters.getValue("End").isNull() ) end = parameters.dateValue("End");
		Config config = new Config();
		
		
		CollectionDocument employees = data.get( "Employee" );
		// Dummy employees are excluded from the report. Each != condition must hold, so none of
		// them can match.
		ValueList dummies = config.getDummyEmployees();
		
		Query query = Query.create( false, "Employee" );
		query.add( "Active", "=", new Value(true) );
		int max = dummies.size();
		QueryExpression[] exp2 = new QueryExpression[max];
		if (max > 0 )
		{
			for ( int e = 0; e < max; e++ )
			{
				DocumentLink dl = dummies.get( e ).documentLinkValue();
				try 
				{
					dl.setAccessControl( false );
					String key = Links.getFirstKey( application, dl );
					exp2[e] = Query.exp( "Employee", "!=", new Value( key ));	
				}
				catch ( Exception ex )
				{
					application.log( ex );
				}
			}
			query.add( new QueryExpression( true, exp2 ) );
		}
				
		
		// Without prefiltered employees all active ones are queried; otherwise the given set is
		// narrowed by the same conditions.
		if ( employees == null ) employees = application.performQuery( query );
		else employees = employees.filterDocuments( query );
		

				
		CollectionDocument reportData = fillReportDocuments( begin, end, employees, config );

		ReportDefinition reportDefinition = getReportDefinition( "LostRevenue", parameters );
				
		if ( reportData.getDocumentCount() > 0 ) 
		{
			Document line = reportData.getDocument( 0 );
			DocumentTemplate template = line.getTemplate();
			
			// The first line's template is used for the whole report, so all lines must share the
			// same fields.
			if ( template == null ) template = createChartTemplate( line );
			
			reportDefinition.setTemplate( template );
			byte format = Report.outputFormat( parameters.stringValue( "Display" ) );
			
			String[] fileNames = application.getDownloadableDirectories( "./charts", "$charts", true );
			String outputDirectory = fileNames[0];
			String urlBase = null;
			if ( application instanceof ServletApplication )
				urlBase = ((ServletApplication) application).getServletURL();
			else
				urlBase = application.getSystemProperty("ApplicationURL") + "";
			
			try 
			{
				Report report = Report.createReport( reportDefinition, reportData, format, urlBase, parameters );
				TokenStream parameterInfo = new TokenStream();
				
				// The default parameter info comes first; any footer from the definition is
				// appended after it and the combination replaces the footer.
				ChartUtils.createDefaultParameterInfo( this ).format( application, parameterInfo );
				Block reportFooter = report.getReportFooter();
				if ( reportFooter != null )
					reportFooter.evaluate( null ).flush( parameterInfo );
				
				report.setReportFooter( parameterInfo );
				result.addFiles( report.generate(outputDirectory) );
			}
			catch ( ParseException ex )
			{
				application.log( ex );
				result.setValid( false );
				result.setErrorMessage( new LocalizedString( null, ex.getMessage() ) );
			}
			catch ( ApplicationException ex )
			{
				application.log( ex );
				result.setValid( false );
				result.setErrorMessage( new LocalizedString( null, ex.getMessage() ) );
			}
			catch ( IOException ex )
			{
				application.log( ex );
				result.setValid( false );
				result.setErrorMessage( new LocalizedString( null, ex.getMessage() ) );
				
			}
			catch ( BaseException ex ) 
			{
				application.log( ex );
				result.setValid( false );
				result.setErrorMessage( new LocalizedString( null, ex.getMessage() ) );
			}		
			// Returns true even when report generation failed; such failures are signalled through
			// result being marked invalid.
			return true;
		
		} 
		else 
		{
			result.setValid( false );
			result.setErrorMessage( new LocalizedString( "System", "No data found" ) );
			return false;
		}
	}
	
	
	
	/**
	 * Builds one report line per relevant job, one per employee with no job in the period, and one
	 * per continuous run of days not covered by any job. If start or end is null nothing is
	 * computed and the empty collection makes evaluate report "No data found".
	 */
	protected CollectionDocument fillReportDocuments( DateTime start, DateTime end, CollectionDocument employees, Config config )
	{
		CollectionDocument result = new CollectionDocument( application );
		
		
		if ( start == null || end == null )
		{
			// don't compute
		}
		else
		{	
			CollectionDocument relevantJobs = new CollectionDocument( application );	
	
			Query query = Query.create( false, "Job" );
			QueryExpression exp = QueryUtils.getIntervalQuery( start, end, "BeginDatePlanning", "EndDatePlanning" );
			if ( exp != null ) query.add( exp );
			if ( employees != null )
			{
				int maxEmployee = employees.getDocumentCount();
				QueryExpression[] exp2 = new QueryExpression[maxEmployee];
				if ( maxEmployee > 0 )
				{
					// A single employee is added as a plain condition; several become one group of
					// alternatives.
					if ( maxEmployee == 1 ) query.add( "Employee", "=", new Value( employees.get(0).createDocumentLink() ) );
					else
					{
						for ( int e = 0; e < maxEmployee; e++ )
						{
							exp2[e] = Query.exp( "Employee", "=", new Value( employees.get(e) ) );						
						}
						query.add( new QueryExpression( false, exp2 ) );
					}
				}
			}
			// Joins each job to its project so the project-state filter below can apply.
			query.add( "Job.Project", "->", "Project" );
			
			ValueList projectStates = config.getProjectStates();
			int maxStates = projectStates.size();
			QueryExpression[] exp3 = new QueryExpression[maxStates];
			if ( maxStates > 0 )
			{
				if ( maxStates == 1 ) query.add( "Project.Active", "=", projectStates.get(0) );
				else
				{
					for ( int e = 0; e < maxStates; e++ )
					{
						exp3[e] = Query.exp( "Project.Active", "=", projectStates.get(e) );
					}
					query.add( new QueryExpression( false, exp3 ) );
				}
			}
			
			ValueList ignoreOccupations = config.getChargingMethodsIgnore();
			int maxOccs = ignoreOccupations.size();
			QueryExpression[] exp4 = new QueryExpression[maxOccs];
			if ( maxOccs > 0 )
			{
				if ( maxOccs == 1 ) query.add( "Occupation", "!=", ignoreOccupations.get(0) );
				else
				{
					for ( int o = 0; o < maxOccs; o++ )
					{
						exp4[o] = Query.exp( "Occupation", "!=", ignoreOccupations.get(o) );						
					}
					// Each ignored occupation must be excluded at once, hence != conditions joined
					// so all hold, unlike the = alternatives above.
					query.add( new QueryExpression( true, exp4 ) );
				}
			}
			
			
			relevantJobs = application.performQuery( query );
			Map<String,List<DateTime>> datesNotOverlappedByJobs = new HashMap<String,List<DateTime>>();
			for ( int i = 0; i < relevantJobs.getDocumentCount(); i++ )
			{			
				Document job = relevantJobs.getDocument( i );
				Document employee = null;
				try 
				{
					employee = job.followLink("Employee", false);
					if ( employee != null )
					{
						Document line = fillLine( employee, job, start, end, config );
						findDaysNotCovered( employee, job, start, end, datesNotOverlappedByJobs );						
						if ( line != null ) result.addDocument( line );
					}
				}
				catch (Exception ex)
				{
					application.log( ex );
				}
			}
		
			//
			// now look for employees which have not been working on Jobs 
			//
			
			CollectionDocument employeesWithoutJob = new CollectionDocument( application );	
			// This second query applies only the period and employee conditions. Any job in the
			// period therefore marks its employee as found, even a job the state or occupation
			// filters dropped. Those jobs still narrow the uncovered days.
			query = Query.create( false, "Job" );
			if ( exp != null )
				query.add( exp );
			
			if ( employees != null ) {
				int maxEmployee = employees.getDocumentCount();
				QueryExpression[] exp2 = new QueryExpression[maxEmployee];
	
				if ( maxEmployee > 0 ) 
				{
					if ( maxEmployee == 1 )
						query.add( "Employee", "=", new Value( employees.get( 0 ).createDocumentLink() ) );
					else 
					{
						for ( int e = 0; e < maxEmployee; e++ )
							exp2[e] = Query.exp( "Employee", "=", new Value( employees.get( e ) ) );
						query.add( new QueryExpression( false, exp2 ) );
					}
				}
			}
	
			//
			// find employees that do not have a job within time frame
			//
			ValueList foundEmployees = new ValueList( application );
			relevantJobs = application.performQuery( query );
			for ( Document job:relevantJobs ) {
								
				try 
				{
					Document employee = job.followLink("Employee", false);
					findDaysNotCovered( employee, job, start, end, datesNotOverlappedByJobs );
				}
				catch( Exception ex )
				{
					application.log( ex );
				}
				
				// Used below to detect employees with no job at all in the period.
				foundEmployees.add( job.getValue("Employee"), (byte)1 );
			}
			
			ValueList allEmployees = employees.getCollection();
			
			// An employee without any job gets one unstaffed line for the whole period.
			for ( Value emp:allEmployees )
			{
				if ( !foundEmployees.contains( emp ) )
				{
					try
					{
						DocumentLink el = emp.documentLinkValue();
						el.setAccessControl( false );
						Document empDoc = application.getDocument( el );
						if ( empDoc != null ) employeesWithoutJob.addDocument( empDoc, (byte)1 );
					}
					catch ( Exception ex ) 
					{
						application.log( ex );
					}
				}
			}
			
			for ( Document employee:employeesWithoutJob )
			{
				Document line = fillLine( employee, null, start, end, config );
				if ( line != null ) result.addDocument( line );
			}
		
			
			//
			// split the days not covered by jobs into continuous periods, one line each
			//
			for ( String employeeKey:datesNotOverlappedByJobs.keySet() )
			{
				List<DateTime> daysNotCovered = datesNotOverlappedByJobs.get( employeeKey );
				int dateMax = daysNotCovered.size();
				if ( dateMax > 0 )
				{
					try 
					{
						DocumentLink el = new DocumentLink( "Default", "Employee", new Value( employeeKey ) );
						el.setAccessControl( false );
						Document employee = application.getDocument( el );
						if ( employee != null )
						{
							DateTime dateFirst = daysNotCovered.get(0);
							DateTime dateLast = daysNotCovered.get(dateMax-1);
							
							int loopIndex = 0;
							DateTime rangeDate = new DateTime( dateFirst );
							DateTime dateNext = null;
							DateTime currentPeriodBegin = new DateTime( dateFirst );
							DateTime currentPeriodEnd = new DateTime( dateFirst );
							
							// Walks day by day from the first to the last uncovered day. loopIndex
							// is the position of rangeDate in the list, so get(loopIndex+1) is
							// always in range while rangeDate is before dateLast. When the next
							// uncovered day is more than one day away, the run so far becomes its
							// own line. Example: uncovered days 1,2,3,7,8 give lines 1–3 and 7–8.
							while ( rangeDate.compareTo( dateLast ) < 0 )
							{
								if ( daysNotCovered.contains( rangeDate ) )
								{
									dateNext = daysNotCovered.get( loopIndex+1 );
									if ( rangeDate.daysTill( dateNext ) > 1 )
									{
										Document line = fillLine( employee, null, currentPeriodBegin, rangeDate, config );
										if ( line != null ) result.addDocument( line );
										currentPeriodBegin = new DateTime( dateNext );
										currentPeriodEnd = new DateTime( dateNext );
									}
									
									currentPeriodEnd.add( java.util.Calendar.DATE, 1 );									
									loopIndex++;
								}
								rangeDate.add( java.util.Calendar.DATE, 1 );
							}
							
							// The last run always ends at dateLast. A single uncovered day skips
							// the loop and yields a one-day line.
							Document line = fillLine( employee, null, currentPeriodBegin, dateLast, config );
							if ( line != null ) result.addDocument( line );
						}
					}
					catch ( Exception ex )
					{
						application.log( ex );
					}
				}
			}
		}
		return result;
	}

	
	
	private Document fillLine( Document employee, Document job, DateTime start, DateTime end, Config config )
	{	
		TimePeriod tp = new TimePeriod( start, end );
		employee.recalculateFigure( "JobLevelShort", new FigureAgeDefinition(0.0), false, true, true );
		Document line = null;
	
		DateTime localStart = new DateTime( start );
		DateTime localEnd = new DateTime( end );
		// With a job, the period is clipped to the job's planning dates where they fall inside it.
		// Without a job the full given period is used.
		if ( job != null )
		{
			DateTime jobStart = job.dateValue("BeginDatePlanning");
			DateTime jobEnd = job.dateValue("EndDatePlanning");
			
			// Intersection of time frames
			// TODO: check if start/end = Null
			if ( tp.isInside( jobStart ) ) localStart = new DateTime( jobStart );
			if ( tp.isInside( jobEnd ) ) localEnd = new DateTime( jobEnd );
		}
	
		double workingDaysRev = getWorkingDays( localStart, localEnd, employee );
		// No line is produced for a period with no working days, so callers must accept null.
		if ( workingDaysRev > 0 )
		{	
			line = application.create( chartDocumentType );		
			line.setValue( "TypeLostRevenue", getLostRevenueType( job, employee, config ) );
			line.setValue( "Employee", employee.createDocumentLink() );
			line.setValue( "Office", employee.getValue("Filiale") );
			line.setValue( "JobLevel", employee.getValue("JobLevelShort") );		
			
			if ( job != null )
			{	
				line.setValue( "Job", job.createDocumentLink() );
				line.setValue( "Occupation", job.getValue("Occupation") );			
			}
			
			line.setValue( "StartDate", localStart );
			line.setValue( "EndDate", localEnd );
			
			double absentDays = getAbsentDays( localStart, localEnd, employee );
			
			if ( job != null )
			{
				//
				// job-centric computations
				//
				line.setValue( "MonthlyRate", job.getLinked( "Occupation.ExternalMonthlyRate", false ) );
				line.setValue( "WeeklyRate", job.getLinked( "Occupation.ExternalWeeklyRate", false ) );
				line.setValue( "DailyRate", job.getLinked( "Occupation.ExternalDailyRate", false ) );
				line.setValue( "CustomRate", job.getValue("CustomRateSLC") );
				
				double lostDays = workingDaysRev - absentDays;				
				// This is the working days of the whole requested period, not the clipped one.
				// getRevenueOnProject uses it to prorate a custom rate.
				double workingDaysMonth = getWorkingDays( start, end, employee );
				
				line.setValue( "WorkingDaysLostRev", workingDaysRev );
				line.setValue( "WorkingDaysInMonth", workingDaysMonth );
				line.setValue( "DaysAbsentDuringJobTime", absentDays );
				line.setValue( "LostDaysOnJob", lostDays );
				
				double maxRevenue = 0.0d;
				// The cap with the defaults: more than 14 lost days gives the fixed 27000 (13500
				// for interns). Otherwise it is lost days times 1900 (950 for interns). Example:
				// 10 days give 19000.
				if ( lostDays > config.getMaxRevenueDays() )
				{
					maxRevenue = config.getMaxRevenueFixRate();
					// The comparison relies on the type string matching LRTYPE_INTERNS.
					if ( line.stringValue( "TypeLostRevenue" ).equals( "Interns" ) ) maxRevenue = config.getMaxRevenueFixRateInt();
				}
				else
				{
					maxRevenue = lostDays * config.getMaxRevenueDayRate();
					if ( line.stringValue( "TypeLostRevenue" ).equals( "Interns" ) ) maxRevenue = lostDays * config.getMaxRevenueDayRateInt();
				}
				
				double projectRevenue = getRevenueOnProject( line, config );
				
				line.setValue( "MaxRevenue", maxRevenue );
				line.setValue( "RevenueOnProject", projectRevenue );
				// Lost revenue is the cap minus what the job still earns on its lost days.
				line.setValue( "LostRevenueJob", maxRevenue - projectRevenue );
			}
			
			
			
			
			//
			// employee-centric computations
			//
			
			if ( job == null )
			{
				line.setValue( "DaysWithoutProject", workingDaysRev );
				line.setValue( "AbsentDays", absentDays );
				
				double netDaysUnstaffed = workingDaysRev - absentDays;			
				line.setValue( "NetDaysUnstaffed", netDaysUnstaffed );
								
				double lostRevenueUnstaffed = 0.0d;
				
				// With the default thresholds, any positive net unstaffed days count. More than 14
				// days gives the fixed rate; otherwise days times the day rate, with the intern
				// rates for interns.
				if ( netDaysUnstaffed > config.getProjectRevenueDays0() )
				{
					if ( netDaysUnstaffed > config.getProjectRevenueDays14() )
					{
						lostRevenueUnstaffed = config.getMaxRevenueFixRate();
						if ( line.stringValue("TypeLostRevenue").equals("Interns") ) {
							lostRevenueUnstaffed = config.getMaxRevenueFixRateInt();
						}
					}
					else
					{
						lostRevenueUnstaffed = netDaysUnstaffed * config.getMaxRevenueDayRate();
						if ( line.stringValue("TypeLostRevenue").equals("Interns") ) {
							lostRevenueUnstaffed = netDaysUnstaffed * config.getMaxRevenueDayRateInt();
						}
					}	
				}
			line.setValue( "LostRevenueUnstaffed", lostRevenueUnstaffed );
			}
		}
		
		return line;
	}
	
	
	
	
	private double getWorkingDays( DateTime start, DateTime end, Document employee )
	{
		double workDays = 0.0d;
		
		Employee empUtil = new Employee( employee );
		Calendar calendar = empUtil.getCalendar();
		if ( calendar != null )	
		{
			// The calendar is called with an end one day later so that the end date itself is
			// counted, since the period is inclusive. With no calendar the result is 0, and
			// fillLine then produces no line.
			DateTime endInclusive = new DateTime( end );
			endInclusive.add( java.util.Calendar.DATE, 1 ); 
			workDays = calendar.getWorkingDays( projectile, employee, start, endInclusive );
		}
	
		return workDays;
	}
	
	
	private double getAbsentDays( DateTime start, DateTime end, Document employee )
	{
		EmployeeContractCache contractsCache = EmployeeContractCache.getEmployeeContractsCache( application.currentTransaction() ); 
		SortedMap<DateTime, Document> projectsCache = new TreeMap<DateTime, Document>();
		double absentDays = 0.0d;
		
		//
		// find all working times with presence information which are not
		// "Present".  Note that "Present should better be the empty string,
		// because a null reference is matched without any complaints or errors
		// or whatsoever.
		//
		
		Query query = Query.create( false, "WorkingTime" );
		query.add( "Employee", "=", new Value( employee.createDocumentLink() ) );
		query.add( "Date", ">=", new Value( start ) );
		query.add( "Date", "<=", new Value( end ) );
		// Present, planned-present and every preliminary type are excluded, so only confirmed
		// absences count. Each added condition must hold.
		query.add( "Presence", "!=", new Value( WorkingTimeType.PRESENT.toString() ) );
		query.add( "Presence", "!=", new Value( WorkingTimeType.PRESENT_PLANNED.toString() ) );
		
		List<WorkingTimeType> preliminaryAbsences = WorkingTimeType.getAllPreliminary();
		for( WorkingTimeType type:preliminaryAbsences ) {
			query.add( Query.exp( "Presence", "!=", new Value( type.toString() ) ) );
		}
		
		CollectionDocument absences = application.performQuery( query );
		
		//
		// ... and iterate through the found vacation days
		//

		for ( Document vacation:absences )
		{
			//
			// check the mode
			//
			
			int mode = 2;
			
			if ( vacation.hasValue("Mode") )
				if ( !vacation.getValue("Mode").isNull() )
					mode = vacation.intValue("Mode");
				
			double hoursTaken = 0.0d;
			
			// Mode 0 converts hours into a day fraction against the employee's expected hours for
			// that date, capped at one day. Example with 8 expected hours: 3h gives 0.375, rounded
			// up to 0.5; 6h gives 0.75, rounded to 1.
			if ( mode == 0 )
			{
				// Stunden und Abwesenheitsgrund
				DateTime date = vacation.dateValue("Date");
				Employee empUtil = new Employee( employee );
				// Used when the estimate throws. An estimate of 0 skips the entry entirely.
				double workingTimeDay = 8.0d;
				
				try 
				{ 
					workingTimeDay = empUtil.getEstimatedWorkingTime( date ); 
				}
				catch ( Exception ex ) 
				{
					
				}
				hoursTaken = vacation.doubleValue("Duration");
				
				if ( workingTimeDay != 0 )
				{
					double div = hoursTaken / workingTimeDay;
					if ( div > 1 ) div = 1;
					
					byte holidayType = projectile.isHoliday( empUtil.getCalendar().getFiliale(), employee, new PureDate(date), contractsCache, projectsCache );
					
					
					// A holiday of type 1 forces half a day, whatever the hours. The rounding
					// below then leaves 0.5 unchanged.
					if ( holidayType == 1 ) {
						div = 0.5;
					}
					
					if ( div > 0.0 && div < 0.5 ) {
						div = 0.5;
					}
					else if ( div > 0.5 ) 
					{
						div = 1;
					}
					
					absentDays += div;	
				}
			}
			else if ( mode == 1 )
			{
				// halber Tag
				absentDays += 0.5d;
	
			}
			else if ( mode == 2 )
			{
				// voller Tag
				absentDays += 1.0d;
			}
		}
		
		return absentDays;
	}
	
	
	/**
	 * Precedence: an intern job level wins over everything. Otherwise no job means Unstaffed, and
	 * a project whose description equals the business-development text means Business Development.
	 * After that an uncharged occupation applies, and a discount occupation overrides it if listed
	 * in both. Anything else stays the empty string.
	 */
	private String getLostRevenueType( Document job, Document employee, Config config)
	{
		String type = "";
		if(employee == null || !employee.hasValue( "JobLevel" ) ) {
			return type;
		}
		
		if ( !employee.getValue("JobLevel").isNull() ) {
			String jobLevel = employee.stringValue("JobLevel").trim();
			if(jobLevel.equals(config.getJobLevelIntern()) ) {
				type = LRTYPE_INTERNS;
			}
		}
		
		
		if( type.equals("") ) {
		
			//
			// check if job was really staffed (if not, Lost Revenue is maximum)
			//
			if(job == null) {
				type = LRTYPE_UNSTAFFED;
			}	
			else {
				try {
					Document project = job.followLink("Project", false);
					if( project != null && !project.getValue("Description").isNull() ) {
					
						String projectDescription = project.stringValue("Description").trim();
						if( projectDescription.equals( config.getBusinessDevelopement() ) ) {
							type = LRTYPE_BUSINESS;
						}
						else {

							if( !job.getValue( "Occupation").isNull() ) {
								Value occupation = job.getValue("Occupation");
								if(config.getChargingMethodsUncharged().contains( occupation ) ) {
									type = LRTYPE_UNCHARGED;
								}
			
								// DISCOUNT MONTHS / WEEKS / DAYS
								if(config.getChargingMethodsDiscount().contains( occupation ) ) {
									type = LRTYPE_DISCOUNTS;
								}
							}
						}
					}
				}
				catch( Exception ex ) {
					application.log( ex );
				}
			}				
		}
		return type;
	}
	
	
	//
	// calculate the revenue generated on the project

	private double getRevenueOnProject( Document line, Config config )
	{
		double rev = 0.0d;
		
		double lostDaysOnJob = line.doubleValue("LostDaysOnJob");
		
		boolean hasWeeklyRate = !line.getValue("WeeklyRate").isNull();
		boolean hasCustomRate = !line.getValue("CustomRate").isNull();
		
		double monthlyRate = line.doubleValue("MonthlyRate");
		double weeklyRate = line.doubleValue("WeeklyRate");
		double dailyRate = line.doubleValue("DailyRate");
		double customRate = line.doubleValue("CustomRate");
		
		if ( config.getChargingMethodsUncharged().contains( line.getValue("Occupation") ) )
		{
			rev = 0.0d;
		}
		else if ( lostDaysOnJob > config.getProjectRevenueDays14() && !hasWeeklyRate && !hasCustomRate )
		{
			rev = monthlyRate;
		}
		else if ( lostDaysOnJob <= config.getProjectRevenueDays14() && !hasWeeklyRate && !hasCustomRate )
		{
			rev = lostDaysOnJob * dailyRate;
		}
		else if ( hasCustomRate )
		{
			//
			// CustomRateSLC set => use it for calc
			//
			double workingDaysInMonth = line.doubleValue("WorkingDaysInMonth");
				
			if ( lostDaysOnJob <= config.getProjectRevenueDays14() )
			{
				if ( workingDaysInMonth > 0 )
					rev = lostDaysOnJob * (customRate / workingDaysInMonth);
			}
			else if ( lostDaysOnJob > config.getProjectRevenueDays14() )
			{
				rev = customRate;
			}
		}
		else if ( hasWeeklyRate )
		{
			//
			// WeeklyRate set => use it
			//
			if ( lostDaysOnJob < config.getProjectRevenueDays5() )
			{
				rev = lostDaysOnJob * dailyRate;
			}
			else if ( lostDaysOnJob >= config.getProjectRevenueDays22() )
			{
				rev = monthlyRate;
			}
			else if ( lostDaysOnJob >= config.getProjectRevenueDays5() && lostDaysOnJob < config.getProjectRevenueDays22() )
			{
				// Splits the lost days into whole weeks and leftover days, with the factor as days
				// per week. Example with the default factor 5 and 12 lost days: temp = 2.4, 2
				// weeks, restDays = 0.4 * 5 = 2, so rev = 2 * weeklyRate + 2 * dailyRate.
				double temp = lostDaysOnJob / config.getProjectRevenueFactor();
				double roundedToWeeks = new Value(temp).intValue();
				double restDays = (temp - roundedToWeeks) * config.getProjectRevenueFactor();
				rev = roundedToWeeks * weeklyRate + restDays * dailyRate;
			}
		}
		
		return rev;
	}
	
	
	 
	/**
	 * Keeps, per employee key, the ascending list of days in start..end that no job seen so far
	 * covers. The first job for an employee seeds the list with the days outside that job. Each
	 * later job only removes the days it covers, so a day stays listed only if no job covers it.
	 * Example: period 1–10, job A covers 1–4 and job B covers 6–10, which leaves day 5.
	 */
	private void findDaysNotCovered( Document employee, Document job, DateTime start, DateTime end, Map<String,List<DateTime>> datesNotOverlappedByJobs )
	{
		if ( employee != null )
		{
			String key = employee.stringValue("Employee");
			DateTime jobStart = job.dateValue("BeginDatePlanning");
			DateTime jobEnd = job.dateValue("EndDatePlanning");
			TimePeriod jtp = new TimePeriod( jobStart, jobEnd );
			
			// Seeding happens only once per key. Later jobs must never add days back, or a day
			// covered by an earlier job would reappear.
			if ( !datesNotOverlappedByJobs.containsKey( key ) )
			{
				List<DateTime> daysNotCovered = new ArrayList<DateTime>();
				
				DateTime rangeDate = new DateTime( start );
				while ( rangeDate.compareTo( end ) <= 0 )
				{
					if ( !jtp.isInside( rangeDate ) )
					{
						// The list is filled in date order, and the period-splitting loop in
						// fillReportDocuments relies on that ascending order.
						daysNotCovered.add( new DateTime( rangeDate ) );
					}
					rangeDate.add( java.util.Calendar.DATE, 1 );
				}
				datesNotOverlappedByJobs.put( key, daysNotCovered ); 
			}
			else 
			{
				List<DateTime> daysNotCovered = datesNotOverlappedByJobs.get( key );
				DateTime rangeDate = new DateTime( start );
				while ( rangeDate.compareTo( end ) <= 0 )
				{
					if ( jtp.isInside( rangeDate ) )
					{	
						daysNotCovered.remove( rangeDate );
					}
					rangeDate.add( java.util.Calendar.DATE, 1 );
				}
				datesNotOverlappedByJobs.put( key, daysNotCovered );
			}
		}	
	}
	
	
	@Override
	public void registerChart() 
	{
		ChartRegistry.registerChart( "AssessmentChart", "PerformLostRevenue", getClass() );
	}





	public byte getType() 
	{
		return 2;
	}


	@Override
	public DocumentTemplate[] createReportSamples() 
	{
		DocumentTemplate[] samples = new DocumentTemplate[1];
		samples[0] = application.getTemplate( chartDocumentType );
		return samples;
	}
	
	

	@Override
	public boolean isDesigneableReport()
	{
		return true;
	}


	
	

	/**
	 * 
	 * Create session-specific object templates for new users.
	 * 
	 * Create a set of document templates on-the-fly per user session that can be used by this chart.
	 * 
	 * @param application
	 *            The application. Templates are created in the specified
	 *            application object.
	 */
	@Override
	public void createSessionTemplates( Application application ) 
	{
		// Templates are created only once per application. The field names must match those set in
		// fillLine and read in getRevenueOnProject.
		if ( application.getTemplate( chartDocumentType ) == null ) try 
		{		
			DocumentHelper dh = new DocumentHelper();
			
			dh.put( "DocumentType=" + chartDocumentType  );
			dh.put( "FieldName=TypeLostRevenue Type=STRING" );
			dh.put( "FieldName=Office Type=STRING" );
			dh.put( "FieldName=Employee Type=DOCUMENT_LINK AllowedDocumentType=Employee Caption=EmployeeName" );
			dh.put( "FieldName=JobLevel Type=STRING" );
			dh.put( "FieldName=Job Type=DOCUMENT_LINK AllowedDocumentType=Job" );
			dh.put( "FieldName=StartDate Type=DATE" );
			dh.put( "FieldName=EndDate Type=DATE" );
			dh.put( "FieldName=WorkingDaysLostRev Type=FLOAT" );
			dh.put( "FieldName=WorkingDaysInMonth Type=FLOAT Visible=0" );
			dh.put( "FieldName=DaysAbsentDuringJobTime Type=FLOAT" );
			dh.put( "FieldName=LostDaysOnJob Type=FLOAT" );
			dh.put( "FieldName=Occupation Type=DOCUMENT_LINK AllowedDocumentType=Occupation Caption=ChargingMethod" );
			dh.put( "FieldName=MonthlyRate Type=FLOAT SubType=MONEY" );
			dh.put( "FieldName=WeeklyRate Type=FLOAT SubType=MONEY" );
			dh.put( "FieldName=CustomRate Type=FLOAT SubType=MONEY" );
			dh.put( "FieldName=DailyRate Type=FLOAT SubType=MONEY" );
			dh.put( "FieldName=MaxRevenue Type=FLOAT SubType=MONEY" );
			dh.put( "FieldName=RevenueOnProject Type=FLOAT SubType=MONEY" );
			dh.put( "FieldName=LostRevenueJob Type=FLOAT SubType=MONEY" );
			dh.put( "FieldName=DaysWithoutProject Type=FLOAT" );
			dh.put( "FieldName=AbsentDays Type=FLOAT" );
			dh.put( "FieldName=NetDaysUnstaffed Type=FLOAT" );
			dh.put( "FieldName=LostRevenueUnstaffed Type=FLOAT" );
			
			Document template = dh.getDocument( application );
			Templates.addSessionTemplate( application, "Default", createChartTemplate( template ) );
		}
		catch ( DuplicateValueException ex ) 
		{
			application.log( ex );
		}
	}
	
	
	
	
	@Override
	public void createGlobalTemplates() 
	{
		// not used in this chart
	}
	
	
	
	
	
	
	/**
	 * Chart settings. Each default is replaced by the customization value only when that value is
	 * present and not null; the lists are replaced whenever present.
	 */
	private class Config
	{
		/**
		 * Lost-day threshold above which the fixed maximum revenue replaces the day rate.
		 */
		int maxRevenueDays = 14;
		double maxRevenueFixRate = 27000;
		double maxRevenueDayRate = 1900;
		double maxRevenueFixRateInt = 13500;
		double maxRevenueDayRateInt = 950;
		String jobLevelIntern = "0 Intern";
		String businessDevelopement = "Business Developement";
		ValueList dummyEmployees = new ValueList( application );
		ValueList projectStates = new ValueList( application );
		ValueList chargingMethodsIgnore = new ValueList( application );
		ValueList chargingMethodsUncharged = new ValueList( application );
		ValueList chargingMethodsDiscount = new ValueList( application );
		/**
		 * Boundaries used in the revenue tiers: 14 separates daily from monthly billing, 5, 21 and
		 * 22 bound the weekly tier, and 0 is the minimum net unstaffed days.
		 */
		int projectRevenueDays14 = 14;
		int projectRevenueDays22 = 22;
		int projectRevenueDays21 = 21;
		int projectRevenueDays5 = 5;
		int projectRevenueDays0 = 0;
		/**
		 * Days per week used to split lost days into weeks in the weekly tier.
		 */
		double projectRevenueFactor = 5.0d;
		
		public Config() 
		{
			Document config = projectile.getCustomization( chartDocumentType );
			if ( config != null )
			{	
				if ( config.hasValue("MaxRevenueDays") && !config.getValue("MaxRevenueDays").isNull() ) 
					maxRevenueDays = config.intValue("MaxRevenueDays");
				if ( config.hasValue("MaxRevenueFixRate") && !config.getValue("MaxRevenueFixRate").isNull() ) 
					maxRevenueFixRate = config.doubleValue("MaxRevenueFixRate");
				if ( config.hasValue("MaxRevenueDayRate") && !config.getValue("MaxRevenueDayRate").isNull() ) 
					maxRevenueDayRate = config.doubleValue("MaxRevenueDayRate");
				
				if ( config.hasValue("MaxRevenueFixRateInt") && !config.getValue("MaxRevenueFixRateInt").isNull() ) 
					maxRevenueFixRateInt = config.doubleValue("MaxRevenueFixRateInt");
				if ( config.hasValue("MaxRevenueDayRateInt") && !config.getValue("MaxRevenueDayRateInt").isNull() ) 
					maxRevenueDayRateInt = config.doubleValue("MaxRevenueDayRateInt");
	
				if ( config.hasValue("JobLevelIntern") && !config.getValue("JobLevelIntern").isNull() ) 
					jobLevelIntern = config.stringValue("JobLevelIntern");
				if ( config.hasValue("BusinessDevelopement") && !config.getValue("BusinessDevelopement").isNull() ) 
					businessDevelopement = config.stringValue("BusinessDevelopement");
				
				
				// Lists
				if ( config.hasValue( "ProjectStates" ) )
					projectStates = config.collectionValue( "ProjectStates" );
				if ( config.hasValue ( "DummyEmployees" ) )
					dummyEmployees = config.collectionValue( "DummyEmployees" );
				
				// Lost Revenue Calculation
				if ( config.hasValue( "ChargingMethodsIgnore" ) )
					chargingMethodsIgnore = config.collectionValue( "ChargingMethodsIgnore" );
				if ( config.hasValue( "ChargingMethodsUncharged" ) )
					chargingMethodsUncharged = config.collectionValue( "ChargingMethodsUncharged" );
				if ( config.hasValue( "ChargingMethodsDiscount" ) )
					chargingMethodsDiscount = config.collectionValue( "ChargingMethodsDiscount" );
				
			
				if ( config.hasValue("ProjectRevenueDays14") && !config.getValue("ProjectRevenueDays14").isNull() ) 
					projectRevenueDays14 = config.intValue("ProjectRevenueDays14");
				if ( config.hasValue("ProjectRevenueDays21") && !config.getValue("ProjectRevenueDays21").isNull() ) 
					projectRevenueDays21 = config.intValue("ProjectRevenueDays21");
				if ( config.hasValue("ProjectRevenueDays22") && !config.getValue("ProjectRevenueDays22").isNull() ) 
					projectRevenueDays22 = config.intValue("ProjectRevenueDays22");			
				if ( config.hasValue("ProjectRevenueDays5") && !config.getValue("ProjectRevenueDays5").isNull() ) 
					projectRevenueDays5 = config.intValue("ProjectRevenueDays5");
				if ( config.hasValue("ProjectRevenueDays0") && !config.getValue("ProjectRevenueDays0").isNull() ) 
					projectRevenueDays0 = config.intValue("ProjectRevenueDays0");				
				if ( config.hasValue("ProjectRevenueFactor") && !config.getValue("ProjectRevenueFactor").isNull() ) 
					projectRevenueFactor = config.doubleValue("ProjectRevenueFactor");
			}
		}



		public int getMaxRevenueDays() {
			return maxRevenueDays;
		}

		public double getMaxRevenueFixRate() {
			return maxRevenueFixRate;
		}

		public double getMaxRevenueDayRate() {
			return maxRevenueDayRate;
		}

		public double getMaxRevenueFixRateInt() {
			return maxRevenueFixRateInt;
		}

		public double getMaxRevenueDayRateInt() {
			return maxRevenueDayRateInt;
		}

		public String getJobLevelIntern() {
			return jobLevelIntern;
		}

		public String getBusinessDevelopement() {
			return businessDevelopement;
		}

		public ValueList getProjectStates() {
			return projectStates;
		}

		public ValueList getDummyEmployees() {
			return dummyEmployees;
		}

		public ValueList getChargingMethodsIgnore() {
			return chargingMethodsIgnore;
		}

		public ValueList getChargingMethodsUncharged() {
			return chargingMethodsUncharged;
		}

		public ValueList getChargingMethodsDiscount() {
			return chargingMethodsDiscount;
		}

		public int getProjectRevenueDays14() {
			return projectRevenueDays14;
		}

		public int getProjectRevenueDays21() {
			return projectRevenueDays21;
		}

		public int getProjectRevenueDays22() {
			return projectRevenueDays22;
		}

		public int getProjectRevenueDays5() {
			return projectRevenueDays5;
		}

		public int getProjectRevenueDays0() {
			return projectRevenueDays0;
		}

		public double getProjectRevenueFactor() {
			return projectRevenueFactor;
		}
		
	}
}
