package de.norvovex.charts.employeeCharts;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.access.model.IndividualAccessRights;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.BsmException;
import com.infodesire.v20.application.Fullname;
import com.infodesire.v20.chart.Cell;
import com.infodesire.v20.chart.ChartRegistry;
import com.infodesire.v20.chart.ChartResult;
import com.infodesire.v20.chart.ChartUtils;
import com.infodesire.v20.chart.SpreadSheet;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.datastore.SQLDatastore;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentHelper;
import com.infodesire.v20.document.DocumentId;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.DocumentList;
import com.infodesire.v20.document.link.Links;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.document.template.Templates;
import com.infodesire.v20.format.Block;
import com.infodesire.v20.format.FormatterException;
import com.infodesire.v20.format.token.Image;
import com.infodesire.v20.format.token.SimpleCell;
import com.infodesire.v20.format.token.Table;
import com.infodesire.v20.format.token.TokenStream;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.parser.report.ParseException;
import com.infodesire.v20.report.CompoundReport;
import com.infodesire.v20.report.FormatingReport;
import com.infodesire.v20.report.OutputFormat;
import com.infodesire.v20.report.Report;
import com.infodesire.v20.report.ReportDefinition;
import com.infodesire.v20.report.base.ShowSums;
import com.infodesire.v20.report.definition.StandardReport;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DateUtils;
import com.infodesire.v20.util.SimpleCompoundComparable;
import com.infodesire.v20.util.StringUtils;
import com.infodesire.v20.util.TimePeriods;
import com.infodesire.v20.util.time.Time;

import de.norvovex.calendar.Calendar;
import de.norvovex.charts.AbstractReportBasedChart;
import de.norvovex.modules.staffTransfer.StaffTransferUtils;
import de.norvovex.pmkernel.DocumentType;
import de.norvovex.pmkernel.EmployeeContract;
import de.norvovex.pmkernel.WorkingTimeType;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.document.EmployeeContractDocument;
import de.norvovex.pmkernel.document.EmployeeDocument;
import de.norvovex.pmkernel.util.CalendarUtils;
import de.norvovex.project.CostCenterChart;
import de.norvovex.project.Employee;
import de.norvovex.project.TimeTracking;
import de.norvovex.project.WorkingTime;
import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.TimeTracker;
import de.norvovex.tracking_2.DependentTimePeriod;
import de.norvovex.tracking_2.config.TTConfigAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

public class Report_DailyTrackedTimeTopProject
		extends AbstractReportBasedChart {

	private static final String chartDocumentType = "DailyTrackedTimeTopProject";
	private static final String chartDocumentTypeSum = "SumTrackedTimeTopProject";
	private static final String chartDocumentTypeETAC = "EmployeeTimeAccountChangeTopProject";
	private static final String chartDocumentTypeSumAbsences = "SumAbsenceTimeTopProject";

	protected Application application;

	public Report_DailyTrackedTimeTopProject() {
	}

	private boolean calledFromTimeTracker = false;
	private boolean calledFromWorkflowAllAccess = false;
	private boolean calledFromWorkflowProjectManager = false;
	private boolean calledFromWorkflowProjectManagerDeep = false;
	private boolean ignoreRightsInChart = false;
	private Map<String,Double> employeePlannedTimeMap = new HashMap<String, Double>();

	public Report_DailyTrackedTimeTopProject(Application application, String name) {
		super( application, name );
		this.application = application;
		createSessionTemplates( application );
	}

	public Report_DailyTrackedTimeTopProject(Application application) {
		this( application, "Report_DailyTrackedTimeTopProject" );
	}

	public boolean evaluate(
		Document parameters, ChartResult result )
	{

		// The chart settings decide whether access rights are bypassed for the whole run. This
		// happens before any query, because the caches below already use it.
		DailyTrackedTimeSettings settings = (DailyTrackedTimeSettings) application
			.getComponentOfType( DailyTrackedTimeSettings.class );
		ignoreRightsInChart = settings.getIgnoreRightsInChart();

		Projectile projectile = (Projectile) application
			.getComponentOfType( Projectile.class );

		Document defaultDailyTrackedConfig = projectile.getCustomization("DailyTrackedTimeSettings");

		// Without a start date, the report starts at midnight on the first day of the current
		// month.
		DateTime begin = parameters.dateValue( "Start" );

		if( begin == null ) {
			begin = new DateTime( application.getLocalTime().now() );
			begin.setMidnight( false );
			begin.set( java.util.Calendar.DAY_OF_MONTH, 1 );
		}

		DateTime end = parameters.dateValue( "End" );

		// Without an end date, the period runs one month minus one day from begin. For example, 1
		// March gives 31 March.
		if( end == null ) {
			end = new DateTime( begin );
			end.add( java.util.Calendar.MONTH, 1 );
			end.add( java.util.Calendar.DAY_OF_MONTH, -1 );
		}

		CollectionDocument units =
			CostCenterChart.getUnits( application, parameters );
		CollectionDocument employees =
			CostCenterChart.getEmployees( application, parameters, units, true );

		// filter by active flag:
		filterActiveUsers( employees, parameters );

		CollectionDocument projects =
			CostCenterChart.getProjects( application, parameters, true );
		// Selected projects are widened to their top projects and then to all sub projects. Jobs
		// anywhere below a top project are then included.
		if( projects != null ) {
			projects = projectile.getTopProjects( projects );
		}
		if ( projects != null ) {
			projects = projectile.addSubProjects( projects );
		}

		// Es wurden weder Mitarbeiter noch Projekte als Parameter
		// uebergeben. Also muss nun fuer jeden aktiven
		// Mitarbeiter gesucht werden, dessen Zeiten ausgewertet
		// werden sollen. Wir suchen also alle Mitarbeiter die aktiv
		// sind und daher in der aktiven Mitarbeiterliste stehen.
		if ( employees == null && projects == null ) {
			Query query = new Query();
			query.setDocumentType( "Employee" );
			query.add(Query.exp( "Active", "=", new Value( true ) ) );
			employees = application.performQuery( query );
		}
		// Es wurden keine Mitarbeiter, aber Projekte als
		// Parameter uebergeben, also ist nun die
		// Mitarbeiterliste entsprechend Mitarbeiter aus
		// den Projektteams der Projekte.
		else if ( employees== null && projects != null ) {
			employees = new CollectionDocument( application );

			for ( int p=0;  p < projects.getDocumentCount(); p++) {
				Document project = projects.getDocument( p );
				if ( project != null ) {
					ValueList team = project.collectionValue( "ProjectTeam" );
					for ( int t=0; t < team.size(); t++) {
						DocumentLink tl = team.get( t ).documentLinkValue();
						try {
							// Team members are read without access control. A member who cannot be
							// loaded is logged and skipped.
							tl.setAccessControl(false);
							Document empDoc = application.getDocument( tl );
							employees.addDocument( empDoc,  (byte) 1 );
						} catch ( Exception ex )  {
							application.log( ex );
						}
					}
				}
			}
		}

		// access control ausschalten, wenn aus der Zeiterfassung
		// aufgerufen oder Rechte im Chart ignoriert werden
		boolean useAccessControl = true;
		if(this.calledFromTimeTracker || this.ignoreRightsInChart) {
			useAccessControl = false;
		}

		// All per-employee arrays below are indexed in the order of this collection.
		int employeeCount = employees.getDocumentCount();
		CollectionDocument jobs =
			CostCenterChart.getJobs(
				application, parameters, projects, employees, useAccessControl );
		ComputationCache computationCache =
			ComputationCache.getInstance(application);

		EmployeeTimeTrackingCache ttCache =
				new EmployeeTimeTrackingCache(employees, jobs, begin, end);

		CollectionDocument[] reportData =
			fillReportDocuments(
				employees, jobs, begin, end, computationCache, ttCache );
		CollectionDocument[] reportDataSumTimes =
				fillReportDocumentsSumTimes( employees, jobs, begin, end, ttCache );
		// This array is replaced immediately by the result of the absence method.
		CollectionDocument[] reportDataSumAbsences =
				new CollectionDocument[employeeCount];
		reportDataSumAbsences =
				fillReportDocumentsAbsenceTimes( employees, begin, end, computationCache );
		CollectionDocument[] manuallyCreatedTACData =
				getManuallyCreatedTAC( employees, begin, end, settings );

		ReportDefinition[] reportDefinition =
			new ReportDefinition[employeeCount];
		ReportDefinition[] reportDefinitionSum =
				new ReportDefinition[employeeCount];
		ReportDefinition[] reportDefinitionSumAbsence =
				new ReportDefinition[employeeCount];

		for( int i=0; i<employeeCount; i++ ) {
			reportDefinition[i] =
				getReportDefinition( getTemplateName(), parameters );

			// Title and template are set only when the employee has lines. The sum line makes this
			// true whenever fillReportDocuments ran.
			if ( reportData[i].getDocumentCount() > 0 ) {
				Document line = reportData[i].getDocument( 0 );
				DocumentTemplate template = line.getTemplate();
				if ( template == null ) {
					template = createChartTemplate( line );
				}
				reportDefinition[i].setTemplate( template );
				Document employeeDoc = employees.getDocument( i );
				String employeeName = "";
				String personellNumber = "";
				if(!employeeDoc.getValue("Name").isNull()) {
					employeeName = employeeDoc.stringValue("Name");
				}
				if(!employeeDoc.getValue("FirstName").isNull()) {
					employeeName += ", "+employeeDoc.stringValue("FirstName");
				}
				if(!employeeDoc.getValue("PersId2").isNull()) {
					personellNumber = employeeDoc.stringValue("PersId2");
				}
				reportDefinition[i].setTitle(employeeName + "   "
						+ application.getCaption("Chart", "PersonellNumber")+"="
						+ personellNumber );
				reportDefinition[i].setShowTotals( ShowSums.NONE);
			}

			reportDefinitionSum[i] =
					getReportDefinition(chartDocumentTypeSum, parameters);
			if ( reportDataSumTimes[i].getDocumentCount() > 0 ) {
				Document line = reportDataSumTimes[i].getDocument( 0 );
				DocumentTemplate template = line.getTemplate();
				if ( template == null ) {
					template = createChartTemplate( line );
				}
				reportDefinitionSum[i].setTemplate( template );
			}

			reportDefinitionSumAbsence[i] =
					getReportDefinition(chartDocumentTypeSumAbsences, parameters);
			if ( reportDataSumAbsences[i].getDocumentCount() > 0 ) {
				Document line = reportDataSumAbsences[i].getDocument( 0 );
				DocumentTemplate template = line.getTemplate();
				if ( template == null ) {
					template = createChartTemplate( line );
				}
				reportDefinitionSumAbsence[i].setTemplate( template );
			}
		}

		OutputFormat format = OutputFormat.DEFAULT;
		try {
			if( !parameters.getValue( "Display" ).isNull() ) {
				format = OutputFormat.forName(
					parameters.stringValue( "Display" ) );

				// Graphic chart output is not supported for this report, so it falls back to the
				// default format.
				if( format == OutputFormat.CHART ) {
					format = OutputFormat.DEFAULT;
				}
			}
		}
		catch( ClassNotFoundException ex ) {
			application.log( ex );
			format = OutputFormat.DEFAULT;
		}

		String[] fileNames =
			application.getDownloadableDirectories( "./charts", "$charts", true );
		String outputDirectory = fileNames[ 0 ];

		try {
			boolean useImage = false;
			File imageFile = null;
			// Logo manuell über Konfig-Variable setzen
			if (defaultDailyTrackedConfig.hasValue( "DailyTrackedPathImage" ) &&
					J.notNull(defaultDailyTrackedConfig.getValue("DailyTrackedPathImage")) ) {
				String path =  defaultDailyTrackedConfig.stringValue( "DailyTrackedPathImage" );
				imageFile = new File(Fullname.fullname( path ));
				useImage = imageFile.exists();
			}
			String title = null;
			if( parameters.hasValue( "ShowTitle" ) &&
				parameters.booleanValue( "ShowTitle" ) )
			{
				title = application.getCaption( "Document", getName() );
			}

			CompoundReport compoundReport = new CompoundReport(title);
			boolean dataAdded = false;

			for ( int e=0; e<employeeCount; e++ ) {
				Document employee = employees.getDocument( e );
				// An employee is printed if a caller mode or setting grants access, or if the
				// employee document grants access level 2 or more. Otherwise the employee is
				// silently left out.
				if (calledFromTimeTracker || calledFromWorkflowProjectManager ||
						calledFromWorkflowProjectManagerDeep ||
						calledFromWorkflowAllAccess || ignoreRightsInChart
						|| ( employee.getAccess() >= 2 ) )
				{
                    // create timesheet:
					FormatingReport report = (FormatingReport) Report.createReport(
						application, reportDefinition[ e ], new DocumentList( reportData[ e ] ),
						format, parameters, null );

					// zusätzliches Info-Element zur Freigabe-Unterschrift

					TokenStream header = new TokenStream();
					TokenStream footer = new TokenStream();

					SpreadSheet sheet = new SpreadSheet( application);
					// The signature block starts two rows below the sheet's current maximum row.
					int row = sheet.getMaxY();
					row += 2;
					int column = 0;

					sheet.set( column++, row, new Cell( application.getCaption( "Chart", "Print Date" ) ) );
					sheet.set( column++, row, new Cell( application.getLocalTime().now().getDateString() ) );
					row += 2;
					column = 0;
					sheet.set( column++, row, new Cell( "________________________" ) );
					sheet.set( column++, row, new Cell( "             " ) );
					sheet.set( column++, row, new Cell( "________________________" ) );
					row += 1;
					column = 0;
					sheet.set( column++, row, new Cell( application.getCaption( "Chart", "Signature Employee" ) ) );
					sheet.set( column++, row, new Cell( "             " ) );
					sheet.set( column++, row, new Cell( application.getCaption( "Chart", "Signature Manager" ) ) );
					row += 3;
					sheet.set( 0, row, new Cell( " " ) );

					// The signature block comes first, and the report's own footer is appended
					// after it.
					sheet.format( application,footer );

					Block reportFooter = report.getReportFooter();
					if ( reportFooter != null ) {
						reportFooter.evaluate( null ).flush( footer );
					}
					report.setReportFooter( footer );

					// Logo in den Header
					if (useImage) {
						TokenStream imageHeader = new TokenStream();
						Image image = new Image(imageFile.getAbsolutePath());
						Table emptyLine = new Table(1);
						imageHeader.write( image );
						imageHeader.write( emptyLine );
						imageHeader.write( new SimpleCell( " " ) );
						imageHeader.close( emptyLine );

						Block reportHeader = report.getReportHeader();
						if ( reportHeader != null ) {
							// The logo comes before the report's own header.
							reportHeader.evaluate( null ).flush( imageHeader );
						}
						report.setReportHeader( imageHeader );
					}

					// add timesheet report to compound report
					compoundReport.add( report, true );
					dataAdded = true;

					if ( manuallyCreatedTACData != null ) {

						ReportDefinition reportDefinitionTAC = new StandardReport( application,
								application.getCaption( "Document",
										"EmployeeTimeAccountChange" ),
								application.getTemplate( "EmployeeTimeAccountChange" ) );
						reportDefinitionTAC.setShowTotals( ShowSums.NONE );

						reportDefinitionTAC.setTitle( application.getCaption(
								"Chart", "Manually created employee time account changes" ) );

						CollectionDocument tacs = manuallyCreatedTACData[e];

						// Account changes are raised to at least access level 2 for others so the
						// report can show them. The rights are only set on these loaded documents.
						for ( int i=0; i<tacs.getDocumentCount(); i++ ) {
							Document tac = tacs.getDocument( i );
							IndividualAccessRights accessRights =
								new IndividualAccessRights( tac.getAccessRights() );
							if ( accessRights.getOthersAccess() < 2 ) {
								accessRights.setOthersAccess( (byte) 2 );
							}
							tac.setAccessRights( accessRights );
						}

						FormatingReport reportTAC = (FormatingReport)Report.createReport(application,
							reportDefinitionTAC, new DocumentList( tacs ), format, parameters, null );

						// The timesheet details header sits above the account change report, so it
						// appears only when that report is built.
						header = createHeader( employee, begin, end, reportData[e], settings );

						// Timesheet-Details in den Header
						reportFooter = reportTAC.getReportHeader();
						if ( reportFooter != null ) {
							reportFooter.evaluate( null ).flush( header );
						}
						reportTAC.setReportHeader( header );

						// add to compound report
						compoundReport.add( reportTAC, true );
					}

					// Sums by jobs
					FormatingReport reportSumJobs = (FormatingReport) Report.createReport(
						application, reportDefinitionSum[ e ],
						new DocumentList( reportDataSumTimes[ e ] ), format, parameters, null );

					if ( settings.getAddEmployeeNames() ) {
						String repTitle = reportSumJobs.getTitle();
						repTitle += getEmployeeName( employee );
						reportSumJobs.setTitle( repTitle );
					}
					// add job sums report to compound report
					compoundReport.add( reportSumJobs, false );

					// Sums by absences
					FormatingReport reportSumAbs = (FormatingReport) Report.createReport(
						application, reportDefinitionSumAbsence[ e ],
						new DocumentList( reportDataSumAbsences[ e ] ), format, parameters, null );
					// add absence sums report to compound report
					compoundReport.add( reportSumAbs, false );

					// The default parameter info replaces the compound footer on every pass of the
					// loop, each time appended to the previous footer.
					try {
						TokenStream parameterInfo = new TokenStream();
						sheet =
							ChartUtils.createDefaultParameterInfo( this );
						sheet.format( application, parameterInfo );

						reportFooter = compoundReport.getReportFooter();
						if ( reportFooter != null ) {
							reportFooter.evaluate( null ).flush( parameterInfo );
						}
						compoundReport.setReportFooter( parameterInfo );
					}
					catch( BsmException ex ) {
						application.log( ex );
					}
				}
			}
			// add data as chart result
			if ( dataAdded ) {
				result.addFiles( compoundReport.generate( outputDirectory ) );
			} else {
				result.setErrorMessage(new LocalizedString("System", "No data found"));
			}
		}
		catch( ParseException ex ) {
			application.log( ex );
			result.setValid( false );
			result.setErrorMessage( new LocalizedString(null, ex.getMessage()) );
		}
		catch( ApplicationException ex ) {
			application.log( ex );
			result.setValid( false );
			result.setErrorMessage( new LocalizedString(null, ex.getMessage()) );
		}
		catch( IOException ex ) {
			application.log( ex );
			result.setValid( false );
			result.setErrorMessage( new LocalizedString(null, ex.getMessage() ) );
		}
		catch( FormatterException ex ) {
			application.log( ex );
			result.setValid( false );
			result.setErrorMessage( new LocalizedString(null, ex.getMessage()) );
		}
		catch( BsmException ex ) {
			application.log( ex );
			result.setValid( false );
			result.setErrorMessage( new LocalizedString(null, ex.getMessage() ) );
		}

		// Returns true even when an error was recorded; validity is reported through result.
		return true;
	}

	/**
	 * Loads the time trackings of every employee once, for begin to end inclusive, so the per-day
	 * and sum reports share them. Zero-time bits are skipped.
	 */
	private class EmployeeTimeTrackingCache {
		
		private Map<DocumentId, Collection<TimeTracking>> timeTrackingsForEmplyee = 
				new HashMap<DocumentId, Collection<TimeTracking>>();
		
		public EmployeeTimeTrackingCache(CollectionDocument employees, 
				CollectionDocument jobs, DateTime begin, DateTime end) {
			Document user = projectile.getUser();
			for ( Document employee : employees ) {
				CollectionDocument employeeJobs = null;
				if ( jobs != null ) {
					// With a single employee, the whole job collection is used unfiltered. With
					// several employees, only jobs linked to that employee are kept, and only if
					// not closed before begin.
					if (employees.getDocumentCount() == 1) {
						employeeJobs = new CollectionDocument( jobs );
					} else {
						employeeJobs = new CollectionDocument(application);
						for ( Document job : jobs ) {
							if ( J.notNull( job.getValue( "Employee" ) )
									&& ( job.documentLinkValue( "Employee" ).equals( employee.createDocumentLink() ) )
									&& ( J.isNull( job.getValue( "Closed" ) ) || job.dateValue( "Closed" ).compareTo( begin ) != -1 ) ) {
								employeeJobs.getCollection().add( job );
							}
						}
					}
				}
				
				Query query = Query.create( false, DocumentType.TIME_BIT );
				query.add( Query.exp( "Job", "->", "Job" ) );
				query.add( Query.exp( "Job.Employee",
					"=", new Value(employee.createDocumentLink() )) );
				query.add(Query.exp( "Date", ">=", new Value( begin ) ) );
				query.add(Query.exp( "Date", "<=", new Value( end ) ) );
				query.add(Query.exp( "Time", "!=", new Value( 0.0 ) ) );
				SQLDatastore.earlyLoad( query, "Job" );
				SQLDatastore.earlyLoad( query, "Date" );
				SQLDatastore.earlyLoad( query, "Time" );

				CollectionDocument timeBits = null;

				if ( employeeJobs != null ) {

					List<DocumentLink> jobList = new ArrayList<DocumentLink>();
					for ( int i=0; i < employeeJobs.getDocumentCount(); i++ ) {
						Document jobDoc = employeeJobs.get( i );
						// Jobs count only when rights are ignored, the report is called from time
						// tracking, or the job grants access level 2 or more. Project manager
						// modes further keep only jobs whose project or top project lists the
						// current user as manager.
						if (Report_DailyTrackedTimeTopProject.this.calledFromTimeTracker 
								|| Report_DailyTrackedTimeTopProject.this.ignoreRightsInChart
								|| jobDoc.getAccess() >= 2) {

							if( Report_DailyTrackedTimeTopProject.this.calledFromWorkflowProjectManagerDeep
									&& user != null) {
								try {
									Document topProject = jobDoc.followLink( "TopProject", false );
									if( topProject != null
											&& topProject.collectionValue( "ProjectManagers" )
									        .contains( new Value( user.createDocumentLink() ) ) ) {
										jobList.add( jobDoc.createDocumentLink() );
									}
								} catch ( Exception ex ) {
								}
							} else {
								if(Report_DailyTrackedTimeTopProject.this.calledFromWorkflowProjectManager
										&& user != null) {
									try {
										Document project = jobDoc.followLink( "Project", false );
										if( project != null
												&& project.collectionValue( "ProjectManagers" )
								                .contains( new Value( user.createDocumentLink() ) ) ) {
											jobList.add( jobDoc.createDocumentLink() );
										}
									} catch ( Exception ex ) {
									}
								} else {
									jobList.add( jobDoc.createDocumentLink() );
								}
							}
						}
					}

					// Do Bulkload
					timeBits = projectile.bulkLoad( query,
									projectile.getQueryPackages( "Job", "=", jobList ) );
				} else {
					// Without a job filter, all time bits of the employee's jobs in the period are
					// read.
					timeBits = application.performQuery( query );
				}
				
				timeTrackingsForEmplyee.put(new DocumentId(employee.createDocumentLink()), 
						TimeTracking.getTimeTrackings(timeBits));
			}
		}
		
		/**
		 * Returns null for an employee that was not in the collection given to the constructor.
		 */
		public Collection<TimeTracking> getTimeTrackingsForEmployee(DocumentId employeeId) {
			return timeTrackingsForEmplyee.get(employeeId);
		}
	}
	
	protected CollectionDocument[] fillReportDocuments(
		CollectionDocument employees,
		CollectionDocument jobs,
		DateTime begin, DateTime end, ComputationCache computationCache,
		EmployeeTimeTrackingCache ttCache )
	{
		CollectionDocument[] result =
			new CollectionDocument[employees.getDocumentCount()];

		Projectile projectile = (Projectile) application
		    .getComponentOfType( Projectile.class );

		// When project time counts as working time, "Present" working time entries are left out of
		// the query. Otherwise the same hours would be counted twice, from tracking and from
		// presence.
		boolean projectTimeIsWorkingTime =
				projectile.getSettings().getProjectTimeIsWorkingTime();

		boolean combineAbsences =
				projectile.getSettings().getCombineAbsencesInCharts();

		for( int employeeIndex=0;
			 employeeIndex < employees.getDocumentCount(); employeeIndex++ )
		{
			Document employee = employees.getDocument( employeeIndex );
			Calendar calendar = new Employee(employee).getCalendar();
			de.norvovex.pmkernel.Employee employeeEntity = new EmployeeDocument(employee);
			CollectionDocument employeeLines =
				new CollectionDocument( application );

			Collection<TimeTracking> tts =
					ttCache.getTimeTrackingsForEmployee(new DocumentId(employee.createDocumentLink()));

			// WorkingTime presences that are excluded from the flex time
			List<Value> excludeFromFlexTimePresences =
					WorkingTimeType.excludedPresencesForFlexTime(
							application, employee );

			String present = WorkingTimeType.PRESENT.toString();
			Query query = new Query();
			query.setDocumentType( "WorkingTime" );
			query.setAccessControl( false );
			query.add(Query.exp( "Employee", "=", new Value( employee.createDocumentLink() )) );
			if (projectTimeIsWorkingTime) {
				query.add(Query.exp( "Presence", "!=", new Value( present ) ) );
			}
			// exclude prelim employee entries from the working time
			List<WorkingTimeType> preliminaryAbsences = WorkingTimeType.getAllPreliminary(true);
			for (Iterator<WorkingTimeType> iterator2 =
					preliminaryAbsences.iterator(); iterator2.hasNext();) {
				WorkingTimeType type = iterator2.next();
				query.add(Query.exp("Presence", "!=", new Value(type.toString())));
			}
			query.add(Query.exp( "Duration", ">", new Value( 0.0 ) ) );
			query.add(Query.exp( "Date", ">=", new Value( begin ) ) );
			query.add(Query.exp( "Date", "<=", new Value( end ) ) );
			// The trailing true excludes presences matching "AppliedFor" or "Denied". Pending and
			// rejected absences are therefore not counted.
			query.add(Query.exp( "Presence", "~*", new Value( "AppliedFor" ), true ) );
			query.add(Query.exp( "Presence", "~*", new Value( "Denied" ), true ) );
			CollectionDocument wts = application.performQuery( query );

			DateTime rangeDate = new DateTime( begin );

			Map<String,Document> jobCache =
					new HashMap<String,Document>();
			Map<String,Document> projectCache =
					new HashMap<String,Document>();
			SortedMap<DateTime,Document> projectsCache = 
					new TreeMap<DateTime,Document>();
			
			Map<DateTime,Double> presentTimeMap =
					getPresenceTime(begin, end, employee);

			double plannedTimeSum = 0.0;
			double actualTimeSum = 0.0;
			double assessableTimeSum = 0.0;
			double actualPresenceTimeSum = 0.0;
			double fullTimeSum = 0.0;
			double breaksSum = 0.0;

			double vacationTakenHours = 0;

			// The loop runs from begin to end inclusive and advances one calendar day at a time.
			// rangeDate is a copy, so begin is not changed.
			while ( rangeDate.compare( end ) <= 0 ) {
				double plannedHoursDay =
					employeeEntity.findPlannedWorkingTime( projectile,
						rangeDate.getTime(), computationCache, true, false,
						de.norvovex.pmkernel.Employee.FindContract.ONLY_SUITABLE, projectsCache);

				double actualHoursDay = 0.0;
				double assessableHoursDay = 0.0;
				double fullHoursDay = 0.0;
				double breaksDay = 0.0;
				double breakTime = 0.0;
				boolean onettLine = false;
				double actualPresenceTime = 0.0;
				// Days without a presence entry count 0 presence hours.
				if ( presentTimeMap.containsKey( rangeDate ) ) {
					actualPresenceTime =
						presentTimeMap.get( rangeDate );
				}
				
				CollectionDocument ttLines =
					setTimeTrackingData( employee, calendar, rangeDate,
							tts, jobCache, projectCache, projectTimeIsWorkingTime );

				CollectionDocument wtLines = setWorkingTimeData(
					employee, calendar, rangeDate, wts,
					plannedHoursDay, combineAbsences, projectTimeIsWorkingTime,
						excludeFromFlexTimePresences );

				int ttCount = ttLines.getDocumentCount();
				int wtCount = wtLines.getDocumentCount();
				breakTime = getBreakTime( ttLines );
				String times = getTimes( ttLines );

				String holidayName = null;
				DocumentLink holidayLink =
				    calendar.findHoliday( rangeDate );
				if ( holidayLink != null ) {
					holidayLink.setAccessControl( false );
					Document holidayDoc = null;
					try {
						holidayDoc = application.getDocument( holidayLink );
						holidayName = holidayDoc.stringValue( "Description" );
					} catch ( Exception ex ) {
					}
				}

				// nur eine zeile für leere tage:
				if( ttCount < 1 && wtCount < 1 && holidayName == null) {
					Document lineDoc = application.createDocument( chartDocumentType );
					lineDoc.setValue( "Date", rangeDate.getDateString() );
					lineDoc.setValue( "Weekday", DateUtils
						.getWeekDayName( rangeDate, true, application ) );
					lineDoc.setValue( "EstimatedWorkingTimeTotal[h]", plannedHoursDay );
					lineDoc.setValue( "ActualWorkingTimeTotal[h]", actualHoursDay );
					lineDoc.setValue( "AssessableTime[h]", assessableHoursDay );
					lineDoc.setValue( "ActualPresenceTime[h]", actualPresenceTime );
					lineDoc.setValue( "FullWorkingTimeTotal[h]", fullHoursDay );
					lineDoc.setValue("Difference[h]", actualHoursDay - plannedHoursDay);
					employeeLines.addDocument( lineDoc );
				}

				else {
					if ( holidayName != null ) {
						Document lineDoc = application.createDocument( chartDocumentType );
						lineDoc.setValue( "Date", rangeDate.getDateString() );
						lineDoc.setValue( "Weekday", DateUtils
							.getWeekDayName( rangeDate, true, application ) );
						lineDoc.setValue( "JobName", holidayName );
						// The planned hours are put on the holiday line only when nothing else is
						// booked that day. Otherwise the summary or detail lines already carry
						// them.
						if (ttCount < 1 && wtCount < 1) {
							lineDoc.setValue( "EstimatedWorkingTimeTotal[h]", plannedHoursDay );
							lineDoc.setValue( "Difference[h]", actualHoursDay - plannedHoursDay );
						}
						lineDoc.setValue( "ActualWorkingTimeTotal[h]", actualHoursDay );
						lineDoc.setValue( "AssessableTime[h]", assessableHoursDay );
						lineDoc.setValue( "ActualPresenceTime[h]", actualPresenceTime );
						employeeLines.addDocument( lineDoc );
					}

					// nur eine zeile pro top-projekt:
					ValueList topProjects = new ValueList();
					// Merges all tracked lines of the day that share a top project into the first
					// such line, keyed by the top project's first key. Each merge decrements
					// ttCount, so afterwards ttCount is the number of distinct top projects.
					// Example: three lines across two top projects leave ttCount at 2.
					Map<String,Document> trackedMap =
							new HashMap<String,Document>();
					try {
						for ( Document ttLine : ttLines ) {
							Document job = ttLine.followLink( "Job",  false );
							DocumentLink topProjectLink = job.documentLinkValue( "TopProject" );
							String key = Links.getFirstKey( application, topProjectLink );
							if( trackedMap.containsKey( key ) ) {
								Document line = trackedMap.get( key );
								// A merged line shows the whole day's span, because the individual
								// period times no longer apply to it.
								line.setValue( "Times", times );
								line.setValue( "AllDaySumTime", line.doubleValue( "AllDaySumTime" )
									+ ttLine.doubleValue( "AllDaySumTime" ) );
								line.setValue( "AllDaySumAssessableTime", line.doubleValue( "AllDaySumAssessableTime" )
									+ ttLine.doubleValue( "AllDaySumAssessableTime" ));
								line.setValue( "FullWorkingTimeTotal[h]", line.doubleValue( "FullWorkingTimeTotal[h]" )
									+ ttLine.doubleValue( "FullWorkingTimeTotal[h]" ));
								line.setValue( "ActualWorkingTimeTotal[h]", line.doubleValue( "ActualWorkingTimeTotal[h]" )
									+ ttLine.doubleValue( "ActualWorkingTimeTotal[h]" ));
								// Notes are joined with ", ". An empty note still appends a
								// separator, so the positions of the notes stay recognisable.
								if( J.notNull( ttLine.getValue( "Note" ) ) ) {
									line.setValue( "Note", line.stringValue( "Note" ) + ", " + ttLine.stringValue( "Note" ) );
								} else {
									if( J.isNull( line.getValue( "Note" ) ) ) {
										line.setValue( "Note", " , " );
									} else {
										line.setValue( "Note", line.stringValue( "Note" ) + ", ");
									}
								}
								ttCount = ttCount - 1;
							} else {
								// The first line of a top project becomes the representative line
								// and is renamed to the top project's display name.
								ttLine.setValue( "JobName",	application.load( topProjectLink ).getDisplayName( false ) );
								trackedMap.put( key, ttLine );
								topProjects.add( key );
							}
						}
						// With exactly one top project and no working time entry, that line
						// carries the break time itself. Otherwise the break is added to the day's
						// breaks and the per-line times are cleared, because the summary line
						// shows the span instead.
						onettLine = ( ttCount == 1 && wtCount == 0 );
						if( onettLine ) {
							ttLines.getDocument( 0 ).setValue( "Breaks[h]", breakTime );
						} else {
							if( ttCount > 1 ) {
								breaksDay += breakTime;
								for( Document ttDoc : ttLines ) {
									ttDoc.setValue( "Times", "" );
								}
							}
						}
						// Replaces the raw lines with one merged line per top project, in
						// first-seen order.
						ttLines = new CollectionDocument( application );
						for ( Value topProject : topProjects ) {
							ttLines.addDocument( trackedMap.get( topProject.stringValue() ) );
						}
					} catch ( DataNotFoundException e ) {
						application.log( e );
					} catch ( AccessException e ) {
						application.log( e );
					}
					// AllDaySumTime is set only on the last raw line of the day. After merging it
					// is carried by whichever representative absorbed it, so this sum still counts
					// the day once.
					for ( int ttIndex = 0; ttIndex < ttLines.getDocumentCount(); ttIndex++ ) {
						Document ttLine = ttLines.getDocument( ttIndex );
						actualHoursDay += ttLine.doubleValue( "AllDaySumTime" );
						assessableHoursDay += ttLine.doubleValue( "AllDaySumAssessableTime" );
						fullHoursDay += ttLine.doubleValue( "FullWorkingTimeTotal[h]" );
						breaksDay += ttLine.doubleValue( "Breaks[h]" );
					}
					for ( int wtIndex = 0; wtIndex < wtLines.getDocumentCount(); wtIndex++ ) {
						Document wtLine = wtLines.getDocument( wtIndex );
						actualHoursDay += wtLine.doubleValue( "ActualWorkingTimeTotal[h]" );
						assessableHoursDay += wtLine.doubleValue( "AssessableTime[h]" );
						fullHoursDay += wtLine.doubleValue( "FullWorkingTimeTotal[h]" );
					}

					// Orders tracked and working time lines together by start time, then name.
					// Lines with an equal key replace each other in this map, so only one of them
					// is shown.
					SortedMap<SimpleCompoundComparable,Document> sortMap =
						new TreeMap<SimpleCompoundComparable,Document>();

					DateTime date;
					String jobName;

					for(int t=0; t < ttLines.getDocumentCount(); t++){
						Document ttLine = ttLines.getDocument( t );
						date = null;
						if ( !ttLine.getValue( "DateBegin" ).isNull() ) {
							date = ttLine.dateTimeValue( "DateBegin" );
						}
						jobName = ttLine.stringValue( "JobName" );
						SimpleCompoundComparable sck =
							new SimpleCompoundComparable(date, jobName );
						sortMap.put( sck, ttLine );
					}

					for(int w=0; w < wtLines.getDocumentCount(); w++){
						Document wtLine = wtLines.getDocument( w );
						date = null;
						if ( !wtLine.getValue( "DateBegin" ).isNull() ) {
							date = wtLine.dateTimeValue( "DateBegin" );
						}
						jobName = wtLine.stringValue( "JobName" );
						SimpleCompoundComparable sck =
							new SimpleCompoundComparable(date, jobName );
						sortMap.put( sck, wtLine );
					}

					boolean makeWeekday = true;

					// When more than one booking or absence exists, a separate summary line
					// carries the day totals, date and weekday. The detail lines then stay without
					// a date.
					if(ttCount + wtCount > 1) {
						Document lineDoc = application.createDocument( chartDocumentType );
						lineDoc.setValue( "EstimatedWorkingTimeTotal[h]", plannedHoursDay );
						lineDoc.setValue( "ActualWorkingTimeTotal[h]", actualHoursDay );
						lineDoc.setValue( "AssessableTime[h]", assessableHoursDay );
						lineDoc.setValue( "ActualPresenceTime[h]", actualPresenceTime );
						lineDoc.setValue( "FullWorkingTimeTotal[h]", fullHoursDay );
						lineDoc.setValue( "Difference[h]", actualHoursDay - plannedHoursDay );
						lineDoc.setValue( "Breaks[h]", breakTime );
						lineDoc.setValue( "Times", times );
						lineDoc.setValue( "Date", rangeDate.getDateString() );
						lineDoc.setValue( "Weekday", DateUtils.getWeekDayName( rangeDate, true, application ) );
						makeWeekday = false;
						employeeLines.addDocument( lineDoc );
					}

					int lineIndex = 0;

					for ( Document line : sortMap.values() ) {
						employeeLines.addDocument( line );
						// A single detail line doubles as the day's summary line and takes all the
						// totals.
						if( sortMap.size() == 1 ) {
							line.setValue( "EstimatedWorkingTimeTotal[h]", plannedHoursDay );
							line.setValue( "ActualWorkingTimeTotal[h]", actualHoursDay );
							line.setValue( "AssessableTime[h]", assessableHoursDay );
							line.setValue( "ActualPresenceTime[h]", actualPresenceTime );
							line.setValue( "FullWorkingTimeTotal[h]", fullHoursDay );
							line.setValue( "Difference[h]", actualHoursDay - plannedHoursDay );
							line.setValue( "Breaks[h]", breaksDay );
						}
						// Only the first detail line gets the date and weekday, and only if no
						// summary line took them.
						if( makeWeekday && lineIndex < 1 ) {
							line.setValue( "Date", rangeDate.getDateString() );
							line.setValue( "Weekday", DateUtils.getWeekDayName( rangeDate, true, application ) );
						}
						lineIndex++;
					}
				}

				plannedTimeSum += plannedHoursDay;
				actualTimeSum += actualHoursDay;
				assessableTimeSum += assessableHoursDay;
				actualPresenceTimeSum += actualPresenceTime;
				fullTimeSum += fullHoursDay;
				breaksSum += breaksDay;

				rangeDate.add( java.util.Calendar.DAY_OF_MONTH, 1 );
			}

			// sum line
			Document lineDoc = application.createDocument( chartDocumentType );
			lineDoc.setValue( "Date", application.getCaption( "Chart", "Total" ) );
			lineDoc.setValue( "EstimatedWorkingTimeTotal[h]", plannedTimeSum);
			lineDoc.setValue( "ActualWorkingTimeTotal[h]", actualTimeSum );
			lineDoc.setValue( "AssessableTime[h]", assessableTimeSum);
			lineDoc.setValue( "ActualPresenceTime[h]", actualPresenceTimeSum );
			lineDoc.setValue( "FullWorkingTimeTotal[h]", fullTimeSum );
			lineDoc.setValue( "Difference[h]", actualTimeSum - plannedTimeSum);
			lineDoc.setValue( "Breaks[h]", breaksSum);

			String empKey = employee.stringValue("Employee");

			// Vacation and half vacation durations come from the same working time query as the
			// chart lines. Presence entries are excluded from that query when project time is
			// working time.
			for( Document wtDoc : wts ) {
				if(wtDoc.stringValue("Presence").equals(WorkingTimeType.HOLIDAY.toString()) ||
						wtDoc.stringValue("Presence").equals(WorkingTimeType.HALF_VACATION.toString()) ) {
					vacationTakenHours += wtDoc.doubleValue("Duration");
				}
			}
			// Stores planned hours minus vacation per employee key. An employee with the same key
			// overwrites the earlier entry.
			employeePlannedTimeMap.put(empKey,
					new Double(plannedTimeSum-vacationTakenHours));

			employeeLines.addDocument( lineDoc );

			result[ employeeIndex ] = employeeLines;
		}

		return result;
	}

	/**
	 * Sums the gaps between consecutive time tracking lines of one day. The "Times" value is read
	 * as "HH:MM-HH:MM". The end of line i is taken after its last dash, and the start of line i+1
	 * from its first five characters. Example: 09:00-12:00 followed by 12:30-17:00 gives 1,800,000
	 * ms, which divided by 3,600,000 is 0.5 h. The lines must already be in chronological order,
	 * or the gaps come out negative.
	 */
	private double getBreakTime(CollectionDocument ttLines) {
		double result = 0.0;
		Time oneLast = null;
		Time twoFirst = null;
		for( int i=0; i < ttLines.getDocumentCount(); i++ ){
			Document ttLine = ttLines.getDocument( i );
			String date = ttLine.stringValue( "Times" );
			// lastIndexOf returns -1 when there is no dash, so index becomes 0 and the hour is
			// parsed from the start of the string.
			int index = date.lastIndexOf( "-" ) + 1;

			int hour = new Value( date.substring( index, index+2 ) ).intValue();
			int minutes = new Value(  date.substring( index+3, index+5 ) ).intValue();

			oneLast = new Time( hour, minutes, 0, 0 );

			if( i+1 < ttLines.getDocumentCount() ) {
				Document ttLine2 = ttLines.getDocument( i+1 );
				date = ttLine2.stringValue( "Times" );
				int hour2 = new Value( date.substring( 0, 2 ) ).intValue();
				int minutes2 = new Value(  date.substring( 3, 5 ) ).intValue();

				twoFirst = new Time( hour2, minutes2, 0, 0 );
				long mili1 = twoFirst.getMilliSinceMidnight();
				long mili2 = oneLast.getMilliSinceMidnight();
				double milis = mili1 - mili2;
				// A line that starts exactly where the previous one ended adds nothing.
				if( milis != 0 ) {
					result += milis/(1000 * 60 * 60);
				}
			}
		}
		return result;
	}

	/**
	 * Builds the day's overall span as "first start-last end" from the first and last lines, for
	 * example "08:00-17:30". Returns null for an empty collection, and callers then store null in
	 * "Times".
	 */
	private String getTimes(CollectionDocument tt) {
		String first = "";
		String last = "";
		if( tt.getDocumentCount() > 0 ) {
			int lastIndex = tt.getDocumentCount()-1;
			Document ttDoc = tt.getDocument( lastIndex );
			Document firstttDoc = tt.getDocument( 0 );
			first = firstttDoc.stringValue( "Times" ).substring( 0, 5 );
			int index = ttDoc.stringValue( "Times" ).lastIndexOf( "-" ) + 1;
			last = ttDoc.stringValue( "Times" ).substring( index, index+5 );
			return first + "-" + last;
		}
		return null;
	}

	private Map<DateTime,Double> getPresenceTime(
			DateTime begin, DateTime end, Document employee) {
		Map<DateTime,Double> datesMap = new HashMap<DateTime,Double>();
		Query query = Query.create( false, "WorkingTime" );
		query.add( Query.exp("Employee", "->", new Value(employee)) );
		query.add( Query.exp("Presence", "=",
				new Value(WorkingTimeType.PRESENT.toString()) ));
		query.add(Query.exp( "Duration", ">", new Value( 0.0 ) ) );
		query.add(Query.exp( "Date", ">=", new Value( begin ) ) );
		query.add(Query.exp( "Date", "<=", new Value( end ) ) );
		CollectionDocument wts = application.performQuery( query );

		for(Document wtDoc : wts) {
			double presenceTime = 0.0;
			WorkingTime wtUtil = new WorkingTime(wtDoc);
			for(int p=0; p < wtUtil.getPeriodCount(); p++) {
				DependentTimePeriod dtp = wtUtil.getDependentPeriod( p );
				presenceTime += dtp.getHours();
			}
			if(presenceTime > 0) {
				datesMap.put(wtDoc.dateValue( "Date" ),
						new Double(presenceTime));
			}
		}
		return datesMap;
	}

	/**
	 * Sums tracked time per job for each employee. Only jobs that appear in the trackings get a
	 * line. Unreadable jobs still get a line without project or customer.
	 */
	protected CollectionDocument[] fillReportDocumentsSumTimes(
		CollectionDocument employees,
			CollectionDocument jobs, DateTime begin, DateTime end,
			EmployeeTimeTrackingCache ttCache )
	{
		CollectionDocument[] result =
			new CollectionDocument[employees.getDocumentCount()];

		for( int employeeIndex=0;
			 employeeIndex < employees.getDocumentCount(); employeeIndex++ )
		{
			result[employeeIndex] = new CollectionDocument( application );

			Document employee = employees.getDocument( employeeIndex );
			Collection<TimeTracking> ttUtils =
					ttCache.getTimeTrackingsForEmployee(new DocumentId(employee.createDocumentLink()));

			Map<DocumentLink,Double> jobTimesMap =
					new HashMap<DocumentLink,Double>();
			Map<DocumentLink,Double> jobAssessableTimesMap =
					new HashMap<DocumentLink,Double>();
			for (TimeTracking ttUtil : ttUtils) {
				DocumentLink jobLink =
						ttUtil.getJob().createDocumentLink();
				Double sumTimeJob = new Double(0.0);
				if( jobTimesMap.containsKey(jobLink) ) {
					sumTimeJob = jobTimesMap.get(jobLink);
				}
				double ttime = ttUtil.getTime();
				sumTimeJob = new Double(sumTimeJob.doubleValue()+ttime);
				jobTimesMap.put(jobLink, sumTimeJob);
				
				Double sumAssessableTimeJob = new Double(0.0);
				if(jobAssessableTimesMap.containsKey(jobLink)){
					sumAssessableTimeJob = jobAssessableTimesMap.get(jobLink);
				}
				double assessableTime = ttUtil.getAssessableTime();
				sumAssessableTimeJob =
						new Double(sumAssessableTimeJob.doubleValue()+assessableTime);
				jobAssessableTimesMap.put(jobLink, sumAssessableTimeJob);
			}
			Iterator<DocumentLink> iterator = jobTimesMap.keySet().iterator();
			while(iterator.hasNext()) {
				DocumentLink jobKey = iterator.next();
				Double jobTimeSum = jobTimesMap.get(jobKey);
				Document jobDoc = null;
				try {
					jobDoc = application.getDocument(jobKey);
				} catch ( AccessException ex ) {
				} catch ( DatastoreException ex ) {
					application.log( ex );
				}

				Document sumDoc =
					application.create( chartDocumentTypeSum );

				if(jobDoc != null) {
					sumDoc.setValue("Project", jobDoc.getValue("Project"));
				}
				sumDoc.setValue("Job", jobKey);
				if(jobDoc != null) {
					sumDoc.setValue("Customer",
							jobDoc.getLinked("Project.Customer", false));
				}

				sumDoc.setValue("JobTimeSum", jobTimeSum.doubleValue());
				result[ employeeIndex ].addDocument( sumDoc );
			}
		}
		return result;
	}

	/**
	 * Lists absence entries and public holidays of the period, one line per entry, sorted by date.
	 * Holidays get the employee's planned hours of that day as their duration.
	 */
	protected CollectionDocument[] fillReportDocumentsAbsenceTimes(
			CollectionDocument employees,
			DateTime begin, DateTime end, ComputationCache computationCache)
	{
		CollectionDocument[] result =
			new CollectionDocument[employees.getDocumentCount()];
		double plannedHoursDay = 0.0;
			
		for( int employeeIndex = 0;
			 employeeIndex < employees.getDocumentCount(); employeeIndex++ )
		{
			ArrayList<Document> resultListDocs = new ArrayList<Document>();
			SortedMap<DateTime,Document> projectsCache = 
					new TreeMap<DateTime,Document>();
			
			result[employeeIndex] = new CollectionDocument( application );
			Document employee = employees.getDocument( employeeIndex );
			Employee employeeUtil = new Employee(employee);
			de.norvovex.pmkernel.Employee employeeEntity = new EmployeeDocument(employee);
			// read WorkingTime entries for employee:
			Query query = new Query();
			query.setDocumentType( "WorkingTime" );

			if(calledFromTimeTracker || ignoreRightsInChart) {
				query.setAccessControl(false);
			}
			// Access control is dropped when the employee document grants level 2 or more,
			// regardless of the caller.
			if (employee.getAccess() >= 2) {
				query.setAccessControl( false );
			}
		
			query.add(Query.exp( "Employee", "=", new Value( employee.createDocumentLink() )) );
			query.add(Query.exp( "Date", ">=", new Value( begin ) ) );
			query.add( Query.exp( "Date", "<=", new Value( end ) ) );
			query.add(Query.exp( "Duration", "!=", new Value( 0.0 ) ) );
			query.add( Query.exp( "Presence", "!=", new Value( WorkingTimeType.PRESENT.toString() ) ) );
			query.add( Query.exp( "Presence", "!=", new Value( WorkingTimeType.PRESENT_PLANNED.toString() ) ) );
			
			// exclude prelim employee entries from the working time
			List<WorkingTimeType> prel =
					WorkingTimeType.getAllPreliminary();
			for(int w = 0; w < prel.size(); w++) {
				query.add( Query.exp( "Presence", "!=",
						new Value(prel.get(w).toString())));
			}

			query.setSpecialProperty("SQL_FieldRequired_1", new Value("Employee"));
			query.setSpecialProperty("SQL_FieldRequired_2", new Value("Date"));
			query.setSpecialProperty("SQL_FieldRequired_3", new Value("Duration"));
			query.setSpecialProperty("SQL_FieldRequired_4", new Value("Presence"));

			CollectionDocument wts = application.performQuery( query );

			// add Holydays:
			Query query2 = new Query();
			query2.setDocumentType( "Holyday" );
			if(calledFromTimeTracker || ignoreRightsInChart) {
				query2.setAccessControl(false);
			}
			query2.add(Query.exp( "DateBegin", ">=", new Value( begin ) ) );
			query2.add( Query.exp( "DateBegin", "<=", new Value( end ) ) );
			query2.add( Query.exp( "Filiale", "==", new Value( employeeEntity.getFiliale() ) ) );
			query2.setSpecialProperty("SQL_FieldRequired_1", new Value("DateBegin"));
			query2.setSpecialProperty("SQL_FieldRequired_2", new Value("Filiale"));
			query2.setSpecialProperty("SQL_FieldRequired_3", new Value("Description"));
			query2.setSpecialProperty("SQL_FieldRequired_4", new Value("HalfDay"));
			
			// join holyday documents:
			wts.add( application.perform( query2 ), false );

			int max = wts.getDocumentCount();
			for ( int t=0; t < max; t++ ) {
				Document wtDoc = wts.getDocument( t );

				Document sumAbsenceLine =
					application.create( chartDocumentTypeSumAbsences );

				if(wtDoc.getType().equals("WorkingTime")) {
					sumAbsenceLine.setValue("Presence", wtDoc.getValue("Presence"));
					sumAbsenceLine.setValue("Employee", wtDoc.getValue("Employee"));
					sumAbsenceLine.setValue("Date", wtDoc.dateTimeValue("Date").getDateString());
					// Each entry counts as one day, whatever its hours.
					sumAbsenceLine.setValue("DurationDay", 1);
				} else {
					sumAbsenceLine.setValue("Presence", wtDoc.getValue("Description"));
					sumAbsenceLine.setValue("Employee", employee.createDocumentLink());
					sumAbsenceLine.setValue("Date", wtDoc.dateTimeValue("DateBegin").getDateString());
					sumAbsenceLine.setValue("DurationDay", 1);
					//add calculation for plannedHoursDay for public holiday
					plannedHoursDay = getWorkTimeOnThatDay(employeeUtil, wtDoc.dateTimeValue("DateBegin").getTime(), projectsCache, computationCache);
				}
				if(wtDoc.getType().equals("WorkingTime")) {
					sumAbsenceLine.setValue("Duration", wtDoc.doubleValue("Duration"));
				} else {
					//set plannedHoursDay in duration for public holiday
					sumAbsenceLine.setValue("Duration", plannedHoursDay);
				}

				resultListDocs.add(sumAbsenceLine);
			}
			absenseDateSort(resultListDocs);
			for ( Document line : resultListDocs )
			{
				result[ employeeIndex ].addDocument( line );
			}
		}

		return result;
	}

	/**
	 * Sorts the absence lines in place by their "Date" value, ascending, with a bubble sort. Each
	 * swap stores new Document copies of the two lines rather than the originals, so the list
	 * afterwards holds copies. Lists with zero or one entry are left untouched.
	 */
	private void absenseDateSort(ArrayList<Document> resultListDocs) {
		for(int i=1; i < resultListDocs.size(); i++) {
			for(int j=0; j < (resultListDocs.size()-i); j++) {
				if(resultListDocs.get(j).dateTimeValue("Date")
						.compare(resultListDocs.get(j+1).dateTimeValue("Date")) > 0) {
					Document temp = new Document( resultListDocs.get(j));
					Document temp2 = new Document( resultListDocs.get(j+1));
					resultListDocs.set(j, temp2);
					resultListDocs.set(j+1, temp);
				}
			}
		}
	}

	/**
	 * Builds an empty result per employee and prepares a booked-time query for each. The query is
	 * not run, so each entry stays empty.
	 */
	protected CollectionDocument[] fillReportDocumentsBookedTimes(
		CollectionDocument employees,
			CollectionDocument jobs, DateTime begin, DateTime end )
	{
		CollectionDocument[] result =
			new CollectionDocument[employees.getDocumentCount()];

		for( int employeeIndex=0;
			 employeeIndex < employees.getDocumentCount(); employeeIndex++ )
		{
			result[employeeIndex] = new CollectionDocument( application );

			Document employee = employees.getDocument( employeeIndex );

			Value empValue = new Value( employee.createDocumentLink() );

			List<QueryExpression> listExps = new Vector<QueryExpression>();
			for( int j=0; j<jobs.getDocumentCount(); j++ ) {
				Document job = jobs.get( j );
				if( job.getValue("Employee").compareTo( (byte)0, empValue) ) {
					QueryExpression exp = Query.exp( "Job", "=",
						new Value( job.createDocumentLink() ) );
					listExps.add( exp );
				}
			}

			// read time tracking for job:
			Query query = Query.create( false, DocumentType.TIME_BIT );
			// search jobs only linked to the employee
			if(listExps.size() > 0) {
				QueryExpression jobExps = new QueryExpression(false, listExps);
				query.add( jobExps );
			} else {
				query.add( Query.exp( "Job", "->", "Job" ) );
				query.add( Query.exp( "Job.Employee",
					"=", new Value( employee.createDocumentLink() ) ) );
			}
			query.add( Query.exp( "Date", ">=", new Value( begin ) ) );
			query.add( Query.exp( "Date", "<=", new Value( end ) ) );
			query.add( Query.exp( "Time", "!=", new Value( 0.0 ) ) );
			query.add( DocumentType.TIME_BIT + ".BookedTime", "=", new Value( true ) );
			SQLDatastore.earlyLoad( query, "Job" );
			SQLDatastore.earlyLoad( query, "Date" );
			SQLDatastore.earlyLoad( query, "Time" );
		}

		return result;
	}

	protected CollectionDocument[] getManuallyCreatedTAC(
			CollectionDocument employees,
			DateTime begin, DateTime end, DailyTrackedTimeSettings settings)
	{
		boolean considerCreationDateETAC = settings.getConsiderCreationDateETAC();

		// Covers the whole end day down to its last second. Entries dated later on the end day are
		// then included.
		DateTime endInclusive = new DateTime(end);
		// Show times of the end of the day
        endInclusive.setMidnight(true);
        endInclusive.set(java.util.Calendar.SECOND, -1);

		CollectionDocument[] tacs =
				new CollectionDocument[employees.getDocumentCount()];

		for ( int employeeIndex = 0;
				employeeIndex < employees.getDocumentCount();
					employeeIndex++ )
		{
			Document employee = employees.getDocument(employeeIndex);

			Query query = new Query();
			query.ascend( "BookingDate" );
			query.setAccessControl( false );
			query.setDocumentType("EmployeeTimeAccountChange");
			query.add(Query.exp("Employee", "=",
					new Value(employee.createDocumentLink())));
			query.add(Query.exp("SystemGenerated", "=", new Value(false)));

			// By default, only the booking date must fall in the period. Otherwise an entry also
			// qualifies when its creation date is in the period.
			if (!considerCreationDateETAC) {
				if(begin != null) query.add(Query.exp("BookingDate", ">=", new Value(begin)));
				if(end!= null) query.add(Query.exp("BookingDate", "<=", new Value(end)));
			} else {
				// consider also creation date premature (Date field)
				// -> query this as disjunction
				QueryExpression[] qes1 = new QueryExpression[2];
				QueryExpression[] qes2 = new QueryExpression[2];
				QueryExpression[] qesCompound = new QueryExpression[2];
				qes1[0] = Query.exp("BookingDate", ">=", new Value(begin));
				qes1[1] = Query.exp("BookingDate", "<=", new Value(endInclusive));
				qesCompound[0] = new QueryExpression(true, qes1);
				qes2[0] = Query.exp("Date", ">=", new Value(begin));
				qes2[1] = Query.exp("Date", "<=", new Value(endInclusive));
				qesCompound[1] = new QueryExpression(true, qes2);
				query.addQueryExpression(new QueryExpression(false, qesCompound));

			}

			tacs[employeeIndex] = application.performQuery( query );
		}
		return tacs;
	}

	/**
	 * Sums manual "Flexible Time" account changes booked exactly on the given date. Returns 0 when
	 * there are none.
	 */
	protected double getManuallyBookedAmount(DateTime begin, Document employee) {

		Query query = new Query();
		query.ascend( "BookingDate" );
		query.setAccessControl( false );
		query.setDocumentType( "EmployeeTimeAccountChange" );
		query.add(
			Query.exp( "Employee", "=", new Value( employee.createDocumentLink() ) ) );
		query.add(
			Query.exp( "SystemGenerated", "=", new Value( false ) ) );
		query.add(
			Query.exp( "EmployeeTimeAccountChangeType",
				"=", new Value("Flexible Time") ) );
		query.add(
			Query.exp( "BookingDate", "=", new Value( begin ) ) );

		CollectionDocument tacs = application.performQuery( query );
		double sum = 0.0;
		for (int i=0; i<tacs.getDocumentCount();i++) {
			sum += tacs.getDocument(i).doubleValue("Amount");
		}

		return sum;
	}

	/**
	 * Builds one chart line per tracked period of the given day, ordered by start time and job.
	 * Only the last line created receives "AllDaySumTime" and "AllDaySumAssessableTime". The
	 * caller sums these two fields over all lines, so the day total is counted exactly once. If no
	 * line is created, the totals land on an unused document and the result is empty.
	 */
	private CollectionDocument setTimeTrackingData(
			Document employee, Calendar calendar, DateTime date,
			Collection<TimeTracking> timeTrackings, Map<String,Document> jobCache,
			Map<String,Document> projectCache, boolean projectTimeIsWorkingTime ) {
		CollectionDocument result =
			new CollectionDocument( application );

		SortedMap<String, DependentTimePeriod> sortByTimes = 
				new TreeMap<String, DependentTimePeriod>();
		Map<String, TimeTracking> ttMap = new HashMap<String, TimeTracking>();
		for (TimeTracking ttUtil : timeTrackings) {
			if ( ttUtil.getDate().equals( date ) ) {
				for(int periodIndex = 0; 
						periodIndex < ttUtil.getPeriodCount(); periodIndex++) {
					DependentTimePeriod dtp = ttUtil.getDependentPeriod(periodIndex);
					String jobKey = ttUtil.getJobId();
					// Periods without a start time fall back to a key built from the date and the
					// job. Periods with a start time use the start datetime plus the job, so the
					// TreeMap sorts them chronologically.
					String sortKey = ttUtil.getDate()+" "+ jobKey;
					if ( dtp.getStart() != null ) {
						sortKey = dtp.getStart().getDateTimeString() + " " + jobKey;
					}
					// Two periods with the same start and job are merged by adding their hours
					// into the first one. Only one line then appears for them.
					if( !sortByTimes.containsKey(sortKey) ) { 
						sortByTimes.put( sortKey, dtp );
					} else {
						DependentTimePeriod odtp = sortByTimes.get(sortKey);
						odtp.setTimeInHours(odtp.getHours()+dtp.getHours());
					}
					// Keyed by job id, so a later TimeTracking of the same job on the same day
					// replaces the earlier one. The lookup below only needs the job and date from
					// it.
					ttMap.put(jobKey, ttUtil);
				}
			}
		}

		double sumTime = 0.0;
		double sumAssessableTime = 0.0;
		Document lineDoc =
			application.createDocument( chartDocumentType );

		List<DependentTimePeriod> periods = new ArrayList<DependentTimePeriod>();
		Iterator<String> i = sortByTimes.keySet().iterator();
		while ( i.hasNext() ) {
			String key = i.next();
			DependentTimePeriod dtp = sortByTimes.get( key );
			periods.add(dtp);
		}

		// timed periods are collected in TimePeriods unless shift tracking
		// is active; all other periods are summed up directly
		TTConfigAdapter ttConfigAdapter =
				(TTConfigAdapter) application.getComponentOfType(TTConfigAdapter.class);
		TimeTracker ttConfig = ttConfigAdapter.getConfig();
		boolean shiftPeriods = ttConfig.getShiftPeriods();	

		TimePeriods allDayTimes = new TimePeriods();

		for(int i2=0; i2 < periods.size(); i2++) {

			DependentTimePeriod dtp = periods.get( i2 );
			// Periods with zero unweighted hours produce no line and do not count towards the day
			// sums.
			if (dtp.getHours(false) != 0) {
				
				TimeTracking ttUtil = ttMap.get(dtp.getName());
				String jobName = getJobName(ttUtil, jobCache, projectCache);
				DocumentLink jobLink = ttUtil.getJob().createDocumentLink();

				lineDoc =
					application.createDocument( chartDocumentType );
				lineDoc.setValue( "JobName", jobName );
				lineDoc.setValue( "Job", jobLink );
				
				String times = ttUtil.getDate().toString();
				if ( dtp.getStart() != null ) {
					times = dtp.toString();
					lineDoc.setValue( "DateBegin", dtp.getStart() );
				} else {	
					lineDoc.setValue( "DateBegin", ttUtil.getDate() );
				}
				lineDoc.setValue( "Times", times );
				
				// Working time columns are only filled when project time counts as working time.
				// Otherwise tracked lines contribute 0 to the "IS" column.
				if ( projectTimeIsWorkingTime ) {
					lineDoc.setValue( "ActualWorkingTimeTotal[h]", dtp.getHours() );
					lineDoc.setValue( "FullWorkingTimeTotal[h]", dtp.getHours( false ));
				}
				lineDoc.setValue("AssessableTime[h]", dtp.getAssessableTime());
				lineDoc.setValue( "Note", dtp.getNote() );
				// Timed periods go into TimePeriods and are totalled together after the loop.
				// Hours-only periods, and every period when shift tracking is on, are added
				// directly.
				if (!dtp.isHoursOnly() && !shiftPeriods) {
					allDayTimes.add( dtp );
				} else {
					sumTime += dtp.getHours();
				}
				sumAssessableTime += dtp.getAssessableTime().doubleValue();
				result.addDocument( lineDoc );
			}
		}

		// This comes after the loop so the collected timed periods are evaluated as one set.
		sumTime += allDayTimes.getTimeInHours();

		// lineDoc is the last line added to result here, or the unused initial document when no
		// period qualified.
		lineDoc.setValue("AllDaySumTime", sumTime);
		lineDoc.setValue("AllDaySumAssessableTime", sumAssessableTime);
		return result;
	}

	/**
	 * Builds "<top project number> - <job description>", for example "P100 - Design". Jobs and
	 * their top projects are cached per job id across the days of one employee. A missing job
	 * gives " - ".
	 */
	private String getJobName(
    		TimeTracking ttUtil, Map<String,Document> jobCache,
    		Map<String,Document> projectCache) {
    	String jobName = " - ";
    	String jobKey = ttUtil.getJobId();
    	Document jobDoc = null;
		if (jobCache.containsKey(jobKey)) {
			jobDoc = jobCache.get(jobKey);
		} else {
			jobDoc = ttUtil.getJob();
			if (jobDoc != null) {
				jobCache.put(jobKey, jobDoc);
			}
		}
		if(jobDoc == null) return jobName;
		if (!jobDoc.getValue("Description").isNull()) {
			jobName += jobDoc.stringValue("Description");
		} else {
			jobName += jobDoc.getDisplayName(false);
		}
		if(jobDoc.getValue("Project").isNull()) return jobName;

		Document projectDoc = null;
		if(projectCache.containsKey(jobKey)) {
			projectDoc = projectCache.get(jobKey);
		} else {
			try {
				DocumentLink projectLink =
						jobDoc.documentLinkValue( "Project" );
				projectLink.setAccessControl( false );
				projectDoc =
						application.getDocument( projectLink );
			} catch ( AccessException ex ) {
			} catch ( DatastoreException ex ) {
				application.log( ex );
			}
			if(projectDoc != null) {
				// The top project is used when it is readable, otherwise the direct project.
				if(!projectDoc.getValue("TopProject").isNull()) {
					Document topProjectDoc = null;
					try {
						DocumentLink projectLink =
								projectDoc.documentLinkValue( "TopProject" );
						projectLink.setAccessControl( false );
						topProjectDoc =
								application.getDocument( projectLink );
					} catch ( AccessException ex ) {
					} catch ( DatastoreException ex ) {
						application.log( ex );
					}
					if (topProjectDoc != null) {
	    	    		projectCache.put(jobKey, topProjectDoc);
	    	    		projectDoc = topProjectDoc;
					} else {
	    	    		projectCache.put(jobKey, projectDoc);
	    	    	}
	    	    } else {
	    	    	projectCache.put(jobKey, projectDoc);
	    	    }
			}
		}
    	if(projectDoc == null) return jobName;

		String topProjectNumber = projectDoc.stringValue("Number");
        jobName = topProjectNumber + jobName;
    	return jobName;
    }
	
	/**
	 * Builds chart lines for the working time entries of one day, one line per period, sorted by
	 * their times text. Entries without times are sorted by presence. Entries with an equal key
	 * replace each other.
	 */
	private CollectionDocument setWorkingTimeData(
		Document employee, Calendar calendar,
			DateTime date, CollectionDocument workingTimes, double plannedHoursDay,
			boolean combineAbsences, boolean projectTimeIsWorkingTime,
			List<Value> excludeFromFlexTimePresences)
	{
		SortedMap<String,Document> sortByTimes =
			new TreeMap<String,Document>();

		for ( int wtINdex = 0; wtINdex < workingTimes.getDocumentCount(); wtINdex++ ) {
			Document wtDoc = workingTimes.getDocument( wtINdex );
			if ( wtDoc.getValue( "Date" ).compareTo( (byte)0, new Value( date ) ) ) {
				String times = wtDoc.stringValue( "Times" );
				sortByTimes.put(
					times == null ? "" + wtDoc.stringValue( "Presence" ) : times, wtDoc );
			}
		}

		CollectionDocument result =
			new CollectionDocument( application );
		
		for(Iterator<Document> i = sortByTimes.values().iterator();
				i.hasNext();) {
			Document wtDoc = i.next();
			WorkingTime wtUtil = new WorkingTime(wtDoc);
			int periodCount = wtUtil.getPeriodCount();

			for(int p=0; p < periodCount; p++) {
				Document lineDoc =
						application.createDocument( chartDocumentType );

				Value presence  = wtDoc.getValue( "Presence" );

				DependentTimePeriod dtp = wtUtil.getDependentPeriod(p);

				// Presences excluded from flex time produce a line without working hours.
				if (!excludeFromFlexTimePresences.contains(presence) ) {
					lineDoc.setValue( "ActualWorkingTimeTotal[h]", dtp.getHours() );

				}

				// With grouping on, every absence is shown under the common "Absence" caption.
				if (combineAbsences) {
					// set absence as categorized grouped:
					presence =
							new Value( application.getCaption( "Chart", "Absence" ) );
				}
				if(!wtDoc.getValue("Mode").isNull()) {
					int mode = wtDoc.intValue("Mode");
					// Mode 1 shows the matching half-day type of the absence.
					if(mode == 1) {
						if(presence.stringValue().equals(WorkingTimeType.HOLIDAY.toString())) {
							presence = new Value(WorkingTimeType.HALF_VACATION.toString());
						} else if(presence.stringValue().equals(WorkingTimeType.SICKNESS.toString())) {
							presence = new Value(WorkingTimeType.HALF_SICKNESS.toString());
						} else if(presence.stringValue().equals(WorkingTimeType.MILITARY_SERVICE.toString())) {
							presence = new Value(WorkingTimeType.HALF_MILITARY_SERVICE.toString());
						} else if(presence.stringValue().equals(WorkingTimeType.MISC_PAID.toString())) {
							presence = new Value(WorkingTimeType.HALF_MISC_PAID.toString());
						} else if(presence.stringValue().equals(WorkingTimeType.ACCIDENT.toString())) {
							presence = new Value(WorkingTimeType.HALF_ACCIDENT.toString());
						}
					}
				}
				lineDoc.setValue( "JobName", presence );
				if (dtp.getStart() != null) {
					lineDoc.setValue( "DateBegin", dtp.getStart() );
					lineDoc.setValue( "Times", dtp.toString() );
				} else {
					lineDoc.setValue( "DateBegin", wtDoc.dateValue( "Date" ) );
				}
				lineDoc.setValue( "Note", wtUtil.getNote(p) );
				result.addDocument( lineDoc );
			}
		}
		return result;
	}

	public TokenStream createHeader(
		Document employee, DateTime begin, DateTime end, CollectionDocument reportData,
		DailyTrackedTimeSettings settings )
	{
		// Expects the total line to be the last document of reportData, as fillReportDocuments
		// appends it. An empty collection would fail here.
		Document sumLine = reportData.getDocument( reportData.getDocumentCount()-1 );
		double plannedHoursSum = sumLine.doubleValue( "EstimatedWorkingTimeTotal[h]" );
		double actualHoursSum = sumLine.doubleValue( "ActualWorkingTimeTotal[h]" );
		// The balance is tracked minus planned, for example 150.5 − 160 = −9.5.
		double diff = actualHoursSum - plannedHoursSum;

		TokenStream stream = new TokenStream();

		try {
			// info bereich:
			Table footerInfo = new Table( 2 );
			stream.write( footerInfo );

			SimpleCell cell = new SimpleCell( "  " );
			stream.write( cell );

			cell = new SimpleCell( "  " );
			stream.write( cell );

			cell = new SimpleCell( "  " );
			stream.write( cell );

			cell = new SimpleCell( "  " );
			stream.write( cell );

			cell = new SimpleCell( application.getCaption( "Chart", "Details for Timesheet" ) );
			cell.setFontSize( 14 );
			cell.setUnderline( true );
			cell.setBold(true);
			stream.write( cell );

			cell = new SimpleCell( "  " );
			stream.write( cell );

			cell = new SimpleCell( "  " );
			stream.write( cell );

			cell = new SimpleCell( "  " );
			stream.write( cell );

			cell = new SimpleCell( application.getCaption( "Chart", "Interval:" ) );
			cell.setBold( true );
			stream.write( cell );

			cell = new SimpleCell( begin.getDateString() + " - " + end.getDateString() );
			stream.write( cell );

			cell = new SimpleCell( application.getCaption( "Chart", "Planned time [h]" ) );
			stream.write( cell );

			cell = new SimpleCell( StringUtils.printPrecision( plannedHoursSum, 2 ) );
			stream.write( cell );

			cell = new SimpleCell( application.getCaption( "Chart", "Tracked time [h]" ) );
			stream.write( cell );

			cell = new SimpleCell( StringUtils.printPrecision( actualHoursSum, 2 ) );
			stream.write( cell );

			cell = new SimpleCell( application.getCaption( "Chart", "Balance" ) );
			stream.write( cell );

			cell = new SimpleCell( StringUtils.printPrecision( diff, 2 ) );
			stream.write( cell );

			// Empty lines
			cell = new SimpleCell( "  " );
			stream.write( cell );

			cell = new SimpleCell( "  " );
			stream.write( cell );

			cell = new SimpleCell( application.getCaption( "Chart", "Time stamp chart creation" ) );
			cell.setBold( true );
			stream.write( cell );

			cell = new SimpleCell( application.getLocalTime().now().getDateString() );
			stream.write( cell );

			cell = new SimpleCell( application.getCaption( "Chart", "Time tracking restriction date" ) );

			String trackingRestriction = "";
			if(!employee.getValue("TrackingRestriction").isNull() ) {
				trackingRestriction =
					employee.stringValue("TrackingRestriction");
			}

			stream.write( cell );

			cell = new SimpleCell( trackingRestriction );

			stream.write( cell );

			// The confirmation date row appears only if the employee has that field set.
			if(employee.hasValue( "ConfirmationDate" )) {
				cell = new SimpleCell( application.getCaption( "Chart", "Date last confirmation" ) );
				stream.write( cell );
				String confirmationDate = "";
				if(!employee.getValue("ConfirmationDate").isNull() ) {
					confirmationDate =
						employee.stringValue( "ConfirmationDate" );
				}
				cell = new SimpleCell( confirmationDate );
				stream.write( cell );
			}

			// empty line
			cell = new SimpleCell( " " );
			stream.write( cell );

			cell = new SimpleCell( " " );
			stream.write( cell );

			cell = new SimpleCell( " " );
			stream.write( cell );

			cell = new SimpleCell( " " );
			stream.write( cell );

			stream.close( footerInfo );
		} catch( FormatterException ex ) {
			application.log( ex );
		}

		return stream;
	}

	/**
	 * The prefix checks run most specific first. "WorkflowDeep_ProjectManagers" must be tested
	 * before the plain "Workflow" branch. Flags are only ever set, never reset.
	 */
	@Override
	public void setPerformingSource(String source) {
		if (source != null && source.equals("TimeTracker")) {
			this.calledFromTimeTracker = true;
		}
		if (source != null && (source.startsWith("Workflow"))) {
			if(source.startsWith("WorkflowDeep_ProjectManagers")) {
				calledFromWorkflowProjectManagerDeep = true;
			}
			else if(source.startsWith("Workflow_ProjectManagers")) {
				calledFromWorkflowProjectManager = true;
			} else {
				calledFromWorkflowAllAccess = true;
			}
		}
	}

	@Override
	public void registerChart() {
		ChartRegistry.registerChart(
			"EmployeeChart", "PerformReport_DailyTrackedTimeTopProject", getClass() );
	}

	public byte getType() {
		return 2;
	}
	
	public String getTemplateName() {
		return chartDocumentType;
	}

	/**
	 * Three sample templates, plus one for manual account changes when that setting is on. The
	 * index order must match the array size.
	 */
	@Override
	public DocumentTemplate[] createReportSamples() {
		int reportCount = 3;
		DailyTrackedTimeSettings settings = (DailyTrackedTimeSettings)
				application.getComponentOfType(DailyTrackedTimeSettings.class);
		if (settings.getShowManualTimeAccountChangesInReportSelection()) {
			reportCount += 1;
		}
		DocumentTemplate[] samples = new DocumentTemplate[reportCount];
		int i = 0;
		samples[i++] = application.getTemplate(chartDocumentType);
		if (settings.getShowManualTimeAccountChangesInReportSelection()) {
			samples[i++] = application.getTemplate(chartDocumentTypeETAC);
		}
		samples[i++] = application.getTemplate(chartDocumentTypeSum);
		samples[i++] = application.getTemplate(chartDocumentTypeSumAbsences);
		return samples;
	}

	@Override
	public boolean isDesigneableReport() {
		return true;
	}
	
	/**
	 * Keeps only employees whose "Active" value matches one of the selected values. Removal
	 * happens after the loop so the iteration is not disturbed. Nothing is filtered when no value
	 * is selected.
	 */
	private void filterActiveUsers(
		CollectionDocument employees, Document parameters) {
		
		if(employees == null) return;
		if(parameters == null) return;

		ValueList activeEmployees = null;

		activeEmployees = parameters.hasValue("Active")
			? parameters.collectionValue("Active") : null;

		if ( activeEmployees == null 	|| activeEmployees.size() <= 0 )
		{
			return;
		}
		Set<Document> toBeRemoved = new HashSet<Document>();
		for(Iterator<Document> i = employees.iterator();
				i.hasNext(); ) {
			Document doc = i.next();
			String active = doc.stringValue("Active");
			if(activeEmployees.size() == 1) {
				if(!activeEmployees.get(0).stringValue().equals(active)) {
					toBeRemoved.add(doc);
				}
			} else {
				boolean remove = true;
				for(int j=0; j < activeEmployees.size(); j++) {
					if(activeEmployees.get(j).stringValue().equals(active)) {
						remove = false;
					}
				}
				if(remove) toBeRemoved.add(doc);
			}
		}
		for(Iterator<Document> i = toBeRemoved.iterator();
		i.hasNext(); ) {
			employees.removeDocument(i.next());
		}
	}

	private String getEmployeeName(Document employee) {
		String name = "";
		if (employee != null) {
			name = " - ";
			if(!employee.getValue("Name").isNull()) {
				name += employee.stringValue("Name");
			}
			if(!employee.getValue("FirstName").isNull()) {
				name += ", "+employee.stringValue("FirstName");
			}
			if(!employee.getValue("PersonalNumber").isNull()) {
				name += " "+application.getCaption("Chart", "PersonellNumber")+"="
					+ employee.stringValue("PersonalNumber");
			}
		}
		return name;
	}

	/**
	 * Planned hours for one day, using the branch the employee is assigned to on that date.
	 * Without contracts this is the calendar day times the WorkTime percentage, for example 8 ×
	 * 80/100 = 6.4. With a contract it uses weekday capacities, or otherwise 0 on weekends.
	 */
	private double getWorkTimeOnThatDay(
			Employee employeeUtil, Date date, 
			SortedMap<DateTime,Document> projectsCache,
			ComputationCache computationCache)
    {
	    double result = 0.0 ;
	    DateTime dateTime = new DateTime( date );

		String currentFiliale =
			StaffTransferUtils.getProjectFiliale(
				employeeUtil.getDocument(), dateTime, 
				computationCache.getEmployeeContractsCache(),
				projectsCache);
		String filiale = employeeUtil.getFiliale();
		if ( currentFiliale != null ) {
			filiale = currentFiliale;
		}

		de.norvovex.pmkernel.Calendar calendar = null;
		// Calendars are cached per branch when a computation cache is available.
		if ( computationCache != null ) {
			calendar = computationCache.getCalendar(filiale);
		}
		if ( calendar == null ) {
			calendar = CalendarUtils.getCalendar(filiale,
				projectile.getApplication(), true );
			if ( computationCache != null ) {
				computationCache.putCalendar( filiale, calendar );
			}
		}
		
		try {
			if( employeeUtil.getContracts() == null
					|| employeeUtil.getContracts().getDocumentCount() <= 0 ) {
				result = calendar.getWorkingHoursDay()
					* ( employeeUtil.getDocument().doubleValue("WorkTime")
					 / 100.0);
			} else {
				Document contractDoc = employeeUtil.getContract( dateTime );

				EmployeeContract contract = new EmployeeContractDocument( contractDoc );

				// If no contract covers the date, the result stays 0.
				if ( contractDoc != null ) {
					double workingHoursDay = calendar.getWorkingHoursDay();
					if(contract.getHasWeekdayCapacities()) {
					    workingHoursDay = contract.getWeekdayCapacity( new DateTime(date).get( java.util.Calendar.DAY_OF_WEEK ) );
					} else {
					    if( dateTime.get( java.util.Calendar.DAY_OF_WEEK ) == java.util.Calendar.SATURDAY
					    		|| dateTime.get( java.util.Calendar.DAY_OF_WEEK ) == java.util.Calendar.SUNDAY ) {
						    workingHoursDay = 0;
						}
					}

					result = workingHoursDay
						* ( contract.getWorkTime() / 100.0);
				}
			}
		} catch ( DatastoreException e ) {
			application.log( e );
		}
	    return result;
    }
	
	/**
	 * The three session templates are registered only if the daily template is missing. The sum
	 * and absence templates are assumed to exist whenever it does.
	 */
	@Override
	public void createSessionTemplates( Application application ) {
		if( application.getTemplate( chartDocumentType ) == null ) {
			try {
			    DocumentHelper dh = new DocumentHelper();

			    dh.put( "DocumentType=" + chartDocumentType );
			    dh.put( "FieldName=Date IsKey=0 Type=STRING Descriptive=1" );
			    dh.put( "FieldName=Weekday Caption=Day IsKey=0 Type=STRING Descriptive=0" );
			    dh.put( "FieldName=Times IsKey=0 Type=STRING Descriptive=0" );
			    dh.put( "FieldName=JobName Caption=Bookings IsKey=0 Type=STRING CaptionsCategory=Value.Presence Descriptive=0" );
			    dh.put( "FieldName=EstimatedWorkingTimeTotal[h] Caption=SHOULD IsKey=0 Type=FLOAT "
						+ "SubType=DURATION Descriptive=0" );
			    dh.put( "FieldName=ActualWorkingTimeTotal[h] Caption=IS IsKey=0 Type=FLOAT "
						+ "SubType=DURATION Descriptive=0" );
			    dh.put( "FieldName=Breaks[h] Caption=Break IsKey=0 Type=FLOAT "
						+ "SubType=DURATION Descriptive=0" );
			    dh.put( "FieldName=Difference[h] Caption=DIFF IsKey=0 Type=FLOAT "
						+ "SubType=DURATION Descriptive=0" );
			    dh.put( "FieldName=Note IsKey=0 Type=STRING Descriptive=0" );
			    dh.put( "FieldName=DateBegin IsKey=0 Type=DATETIME Descriptive=1 Visible=0" );
			    dh.put( "FieldName=FullWorkingTimeTotal[h] IsKey=0 Type=FLOAT "
			    		+ "SubType=DURATION Descriptive=0 Visible=0" );
			    dh.put( "FieldName=ActualPresenceTime[h] IsKey=0 Type=FLOAT "
			    		+ "SubType=DURATION Descriptive=0 Visible=0" );
			    dh.put( "FieldName=AllDaySumTime IsKey=0 Type=FLOAT "
			    		+ "SubType=DURATION Descriptive=0 Visible=0" );
			    dh.put( "FieldName=AssessableTime[h] IsKey=0 Type=FLOAT "
			    		+ "SubType=DURATION Descriptive=0 Visible=0 Caption=AssessableTime2[h]" );
			    dh.put( "FieldName=AllDaySumAssessableTime IsKey=0 Type=FLOAT "
			    		+ "SubType=DURATION Descriptive=0 Visible=0" );
			    dh.put( "FieldName=Job IsKey=0 Type=DOCUMENT_LINK "
			    		+ "AllowedDocumentType=Job Descriptive=0 Visible=0" );
			    dh.put( "FieldName=JobFullTimeSum IsKey=0 Type=FLOAT "
			    		+ "SubType=DURATION Descriptive=0 Visible=0" );
			    dh.put( "FieldName=JobTimeSum IsKey=0 Type=FLOAT "
			    		+ "SubType=DURATION Descriptive=0 Visible=0" );

			    Document template = dh.getDocument( application );
			    Templates.addSessionTemplate( application, "Default",
					createChartTemplate( template ) );
			    
			    // sum report
			    
			    dh = new DocumentHelper();

			    dh.put( "DocumentType=" + chartDocumentTypeSum );
			    dh.put( "FieldName=Project IsKey=0 Type=DOCUMENT_LINK "
			    		+ "AllowedDocumentType=Project Descriptive=0" );
			    dh.put( "FieldName=Job IsKey=0 Type=DOCUMENT_LINK "
			    		+ "AllowedDocumentType=Job Descriptive=0" );
			    dh.put( "FieldName=Customer IsKey=0 Type=DOCUMENT_LINK "
			    		+ "AllowedDocumentType=Customer Descriptive=0" );
			    dh.put( "FieldName=JobTimeSum IsKey=0 Type=FLOAT "
			    		+ "SubType=DURATION Descriptive=0" );

			    Document template2 = dh.getDocument( application );
			    Templates.addSessionTemplate( application, "Default",
					createChartTemplate( template2 ) );
			    
			    dh = new DocumentHelper();

			    dh.put( "DocumentType=" + chartDocumentTypeSumAbsences );
			    dh.put( "FieldName=Employee IsKey=0 Type=DOCUMENT_LINK "
			    		+ "AllowedDocumentType=Employee Descriptive=0" );
			    dh.put( "FieldName=Presence IsKey=0 Type=STRING "
			    		+ "Collection=Presence CaptionsCategory=Value.Presence Descriptive=0" );
			    dh.put( "FieldName=Date IsKey=0 Type=STRING Descriptive=1" );
			    dh.put( "FieldName=Duration IsKey=0 Type=FLOAT "
			    		+ "SubType=DURATION Caption=ActualTimeH Descriptive=0" );
			    dh.put( "FieldName=DurationDay IsKey=0 Type=FLOAT "
			    		+ "SubType=DURATION Caption=ActualTimeDay Descriptive=0" );

			    Document template3 = dh.getDocument( application );
			    Templates.addSessionTemplate( application, "Default",
					createChartTemplate( template3 ) );

			} catch ( DuplicateValueException ex ) {
			    application.log( ex );
			}
		}
	}

	@Override
	public void createGlobalTemplates() {
	}
	
}
