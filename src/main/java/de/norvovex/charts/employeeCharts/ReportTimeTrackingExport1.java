package de.norvovex.charts.employeeCharts;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.chart.ChartRegistry;
import com.infodesire.v20.chart.ChartResult;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentHelper;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.DocumentList;
import com.infodesire.v20.document.format.ValueBasedFormat;
import com.infodesire.v20.document.format.ValueBasedFormats;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.document.template.Templates;
import com.infodesire.v20.format.Block;
import com.infodesire.v20.format.FormatterException;
import com.infodesire.v20.format.token.SimpleCell;
import com.infodesire.v20.format.token.Table;
import com.infodesire.v20.format.token.TokenStream;
import com.infodesire.v20.gui.cgi.ServletApplication;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.parser.report.ParseException;
import com.infodesire.v20.report.CompoundReport;
import com.infodesire.v20.report.FormatingReport;
import com.infodesire.v20.report.OutputFormat;
import com.infodesire.v20.report.PersistentValueBasedFormats;
import com.infodesire.v20.report.Report;
import com.infodesire.v20.report.ReportDefinition;
import com.infodesire.v20.report.base.ShowSums;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.FileUtils;
import com.infodesire.v20.util.TimePeriod;
import com.infodesire.v20.util.time.PureDate;

import de.norvovex.charts.AbstractReportBasedChart;
import de.norvovex.pmkernel.DocumentType;
import de.norvovex.project.CostCenterChart;
import de.norvovex.project.Employee;
import de.norvovex.project.EmployeeContractCache;
import de.norvovex.project.TimeTracking;
import de.norvovex.projectile.Projectile;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Exports time trackings as cost center accounting reports.
 */

public class ReportTimeTrackingExport1
  extends AbstractReportBasedChart
{

  private static final String chartDocumentType = "ReportTimeTrackingExport1";
  private static final String chartDocumentType2 = "ReportTimeTrackingExport2";
  private static final String chartDocumentType3 = "ReportTimeTrackingExport3";

  private String path;
  private String fileName;
  private EmployeeContractCache ecCache;

  ValueBasedFormats jobStateFormats = null;

  private static final int MAX = 6;


  public
  ReportTimeTrackingExport1()
  {
    super();
  }

  /**
   * <p>Standard constructor.</p>
   *
   * @param application Application
   */
  public
  ReportTimeTrackingExport1( Application application )
  {
    super( application, chartDocumentType );
    createSessionTemplates( application );
  }


  /**
   * <p>Uses the constructor from the super class and sets the path and file name for the additionally generated CSV files.</p>
   *
   * @param application Application
   * @param path        Directory for the generated CSV files
   * @param fileName    File name prefix for the generated CSV files
   */
  public ReportTimeTrackingExport1( Application application, String path, String fileName )
  {
    super( application, chartDocumentType );
    createSessionTemplates( application );
    this.path = path;
    this.fileName = fileName;
  }

  /**
   * Executes the report and returns the results in the result chart.
   *
   * @param p Parameters as in a document
   * @param r ChartResult receiving the generated files
   *
   * @return True in every case
   */
  public boolean
  evaluate( Document p, ChartResult r )
  {

    // ==============================================
    // ==============================================
    // collect the report documents
    // ==============================================
    // ==============================================

    CollectionDocument[] docs = fillReportDocuments( p );

    // This local name shadows the field. The field keeps the caller's prefix, and the local one
    // adds the current local time. Each per-report CSV prefix is built from this local value, so
    // the prefixes do not pile up from one iteration to the next.
    String fileName = this.fileName + "_" + application.getLocalTime().now();
    // get report definitions
    ReportDefinition def = getReportDefinition( chartDocumentType, p );
    ReportDefinition def2 = getReportDefinition( chartDocumentType2, p );
    ReportDefinition def3 = getReportDefinition( chartDocumentType3, p );

    // The template is taken from the first collected document of this report. If that document has
    // none, a chart template is built from it, because documents read from the session carry no
    // template.
    if ( docs[0].getDocumentCount() > 0 )
    {
      // adjust the template
      // --------------
      // When reading
      // documents from the
      // session it has no
      // template.
      //
      Document d = docs[0].getDocument( 0 );
      DocumentTemplate dt = d.getTemplate();
      if ( dt == null )
      {
        dt = createChartTemplate( d );
      }
      def.setTemplate( dt );
    }

    // This is the same template adjustment for report 2, which uses the third definition.
    if ( docs[2].getDocumentCount() > 0 )
    {
      // adjust the template
      // --------------
      // When reading
      // documents from the
      // session it has no
      // template.
      //
      Document d = docs[2].getDocument( 0 );
      DocumentTemplate dt = d.getTemplate();
      if ( dt == null )
      {
        dt = createChartTemplate( d );
      }
      def3.setTemplate( dt );
    }

    // This is the same template adjustment for report 4, which uses the second definition.
    if ( docs[4].getDocumentCount() > 0 )
    {
      // adjust the template
      // --------------
      // When reading
      // documents from the
      // session it has no
      // template.
      //
      Document d = docs[4].getDocument( 0 );
      DocumentTemplate dt = d.getTemplate();
      if ( dt == null )
      {
        dt = createChartTemplate( d );
      }
      def2.setTemplate( dt );
    }

    // This is the same template adjustment for report 5, which also uses the third definition.
    if ( docs[5].getDocumentCount() > 0 )
    {
      // adjust the template
      // --------------
      // When reading
      // documents from the
      // session it has no
      // template.
      //
      Document d = docs[5].getDocument( 0 );
      DocumentTemplate dt = d.getTemplate();
      if ( dt == null )
      {
        dt = createChartTemplate( d );
      }
      def3.setTemplate( dt );
    }

    // output format
    OutputFormat output = OutputFormat.DEFAULT;
    try
    {
      if ( p.hasValue( "Display" ) &&
          !p.getValue( "Display" ).isNull() )
      {
        output =
          OutputFormat.forName( p.stringValue( "Display" ) );
        // A chart output cannot be produced by this export, so the default format is used instead.
        // An unknown format name also falls back to the default.
        if ( output == OutputFormat.CHART )
        {
          output = OutputFormat.DEFAULT;
        }
      }
    }
    catch ( ClassNotFoundException ex )
    {
      application.log( ex );
      output = OutputFormat.DEFAULT;
    }

    String dirs[] = application.getDownloadableDirectories(
        "./charts",
        "$charts",
        true );

    // The first downloadable directory receives all the generated report files.
    String outputDir = dirs[0];

    String servletURL = null;

    // A servlet application supplies its own URL. Otherwise the system property is used, and it is
    // converted to text even when it is null.
    if ( application instanceof ServletApplication )
    {
      servletURL = ((ServletApplication) application).getServletURL();

    }
    else
    {
      servletURL = "" + application.getSystemProperty(
          "ApplicationURL" );
    }

    try
    {

      String title = null;

      if ( p.hasValue( "ShowTitle" ) &&
          p.booleanValue( "ShowTitle" ) )
      {
        title = application.getCaption(
            "Document",
            getName() );
      }

      CompoundReport cr = new CompoundReport( title );

      cr.setSinglePagePerReport(
          p.hasValue( "SinglePagePerReport" ) &&
              p.booleanValue( "SinglePagePerReport" ) );

      Report report = null;

      // Only reports 0 to 4 go into the compound report here. Report 5 is generated on its own
      // further below. Report 2 is skipped when it has no rows. Report 4 uses the second
      // definition, and report 2 uses the third.
      for ( int i = 0; i < MAX - 1; i++ )
      {

        ReportDefinition defLoc = def;

        if ( i == 2 )
        {
          if ( docs[i].getDocumentCount() <= 0 )
          {
            continue;
          }
          defLoc = def3;
        }

        if ( i == 4 )
        {
          defLoc = def2;
        }

        // These setters change the shared definition object. The same definition serves several
        // indices, so every report that uses it gets these settings.
        defLoc.setHideSpaces( true );
        defLoc.setShowSubTotals( ShowSums.NONE );
        defLoc.setShowTotals( ShowSums.NONE );
        defLoc.setTitle( null );

        if ( this.fileName != null && path != null )
        {
          // NamedReport reads this field through getFilePrefix, so it must be set before the
          // report is created and generated. For example, with the prefix "X" and i = 1, the field
          // becomes "2_X_<time>". The local name is unchanged, so the next iteration gives
          // "3_X_<time>".
          this.fileName = (i + 1) + "_" + fileName;
          // The CSV copy is written to the caller's path before the displayable report is built
          // from the same documents and definition.
          report = new NamedReport( application, docs[i], defLoc, servletURL );
          report.generate( path );
        }

        report = Report.createReport(
            defLoc,
            docs[i],
            output,
            servletURL,
            p );

        cr.add( report, false );
      }

      r.addFiles( cr.generate( outputDir ) );

      // This is report 5, the rows whose employee unit and project unit differ. It gets its own
      // file with a separate header.
      int index = MAX - 1;

      // the last report is generated on its own with a separate header
      if ( docs[index].getDocumentCount() > 0 )
      {
        report = null;

        ReportDefinition defLoc = def3;

        {
          defLoc.setHideSpaces( true );
          defLoc.setShowSubTotals( ShowSums.NONE );
          defLoc.setShowTotals( ShowSums.NONE );
          defLoc.setTitle( null );
        }

        if ( this.fileName != null && path != null )
        {
          // The fixed "6" matches the numbering "i + 1" used for the reports in the loop.
          this.fileName = "6" + "_" + fileName;
          report = new NamedReport( application, docs[index], defLoc, servletURL );
          report.generate( path );
        }

        report = Report.createReport(
            defLoc,
            docs[index],
            output,
            servletURL,
            p );

        try
        {
          // The custom two-column header is written first, and the definition's own header is
          // appended after it. A failure here is only logged, and the report is still generated
          // with whatever header it has.
          TokenStream headerToken = createHeader();
          Block base = report.getReportHeader();

          if ( base != null )
          {
            // The header block is evaluated without a context document.
            base.evaluate( null ).flush( headerToken );
          }

          report.setReportHeader( headerToken );
        }
        catch ( Exception ex )
        {
          application.log( ex );
        }

        r.addFiles( report.generate( outputDir ) );
      }
    }
    catch ( ParseException pe )
    {
      application.log( pe );
      r.setValid( false );
      r.setErrorMessage(
          new LocalizedString( null, pe.getMessage() ) );
    }
    catch ( ApplicationException ex )
    {
      application.log( ex );
      r.setValid( false );
      r.setErrorMessage(
          new LocalizedString( null, ex.getMessage() ) );
    }
    catch ( IOException ex )
    {
      application.log( ex );
      r.setValid( false );
      r.setErrorMessage(
          new LocalizedString( null, ex.getMessage() ) );
    }

    // The method always returns true. Failures are reported only through the validity flag and the
    // error message of the result.
    return true;

  }

  /**
   * Collects the done time trackings for all jobs of the employees selected by the report
   * parameters. The result is empty when there are no employees or jobs.
   */
  public CollectionDocument
  getTimeTrackings( Document p )
  {

    Application app = p.getApplication();

    Projectile projectile = (Projectile) app.getComponentOfType( Projectile.class );

    // get all units and employees that are affected by this report parameter setting
    CollectionDocument units = CostCenterChart.getUnits( app, p );
    CollectionDocument employees = CostCenterChart.getEmployees( app, p, units, false );

    // collect TimeTrackings and Jobs
    CollectionDocument jobs = new CollectionDocument( app );
    CollectionDocument timetrackings = new CollectionDocument( app );

    // get all jobs that are connected to the employee
    if ( employees != null )
    {
      for ( Document employee : employees )
      {
        // This runs one query per employee to find that employee's jobs.
        Query query = Query.create( false, "Job" );
        query.add( "Employee", "=", new Value( employee ) );
        CollectionDocument result = app.perform( query );
        jobs.add( result, false, ((byte) 1) );
      }
    }

    // get the date range from optional report parameters
    DateTime start = null;
    // Start and End are both optional, and each one only narrows the range when it is set.
    if ( !p.getValue( "Start" ).isNull() )
    {
      start = p.dateTimeValue( "Start" );
    }

    DateTime end = null;
    if ( !p.getValue( "End" ).isNull() )
    {
      end = p.dateTimeValue( "End" );
    }

    // get all time trackings that are connected to jobs
    if ( jobs.getDocumentCount() > 0 )
    {

      // SQL_LoadAll is passed to the query.
      Query query = Query.create( false, DocumentType.TIME_TRACKING_DONE );
      query.setSpecialProperty( "SQL_LoadAll", new Value( true ) );

      // Entries with zero time are excluded, so they never produce report rows.
      query.add( "Time", "!=", new Value( 0.0 ) );
      // restrict the date range, if given
      if ( start != null )
      {
        // Both date bounds are inclusive.
        query.add( "Date", ">=", new Value( start ) );
      }
      if ( end != null )
      {
        query.add( "Date", "<=", new Value( end ) );
      }

      // The time trackings are loaded in bulk by the links of all collected jobs, split into query
      // packages by the projectile component.
      Vector<DocumentLink> keys = new Vector<DocumentLink>();
      for ( int i = 0; i < jobs.getDocumentCount(); i++ )
      {
        keys.addElement( jobs.getDocumentLink( i ) );
      }


      CollectionDocument tts = projectile.bulkLoad(
          query,
          projectile.getQueryPackages(
              "Job",
              "=",
              keys ) );
      timetrackings.add( tts, false, ((byte) 1) );

    }
    return timetrackings;
  }


  /**
   * Fills six collections, one per report index. Each time tracking period is routed by comparing
   * the employee's first unit with the project unit. Reports 0, 2, 3 and 4 take only rows with the
   * same unit. Report 5 takes only rows with different units. Report 1 takes both.
   */
  protected CollectionDocument[]
  fillReportDocuments( Document p )
  {

    // ==============================================
    // ==============================================
    // Prepare all result documents
    // ==============================================
    // ==============================================

    CollectionDocument[] reportDocuments =
      new CollectionDocument[MAX];

    reportDocuments[0] = new CollectionDocument( application ); // constantly 0
    reportDocuments[1] = new CollectionDocument( application ); // individual
    reportDocuments[2] = new CollectionDocument( application ); // constantly 1
    reportDocuments[3] = new CollectionDocument( application ); // constantly 2
    reportDocuments[4] = new CollectionDocument( application ); // details
    reportDocuments[5] = new CollectionDocument( application ); // details2

    // ==============================================
    // ==============================================
    // Prepare some caches
    // ==============================================
    // ==============================================

    Map jobToEmployeeCache = new HashMap();
    Map jobToProjectCache = new HashMap();

    // ==============================================
    // ==============================================
    // Get all time trackings
    // ==============================================
    // ==============================================

    CollectionDocument timetrackings = getTimeTrackings( p );

    Collection<TimeTracking> timetrackingCollection = TimeTracking.getTimeTrackings(
        timetrackings );

    for ( TimeTracking timetrackingHandler : timetrackingCollection )
    {

      // The first time bit gives the date and the job for the whole tracking.
      Document timetracking = timetrackingHandler.getTimeBit( 0 );
      int periods = timetrackingHandler.getPeriodCount();

      // ==============================================
      // ==============================================
      // get the employee
      // ==============================================
      // ==============================================

      Document employee =
        TimeTracking.getEmployee(
            timetracking,
            jobToEmployeeCache );

      // ==============================================
      // ==============================================
      // get the project
      // ==============================================
      // ==============================================

      Document project =
        TimeTracking.getProject(
            timetracking,
            jobToProjectCache );

      // Trackings whose employee or project cannot be resolved are dropped without a log entry.
      if ( employee == null || project == null )
      {
        continue;
      }

      // ==============================================
      // ==============================================
      // get the contract
      // ==============================================
      // ==============================================

      DateTime ttDate = timetracking.dateValue( "Date" );
      // The contract in force on the tracking date supplies both the cost center and the salary.
      Document contract = getContract(
          employee,
          ttDate );

      String costCenter = null;
      Double price = null;

      if ( contract != null )
      {
        costCenter = contract.stringValue( "CostCenter" );
        price = contract.doubleValue( "Salary" );
      }

      // Without a cost center the whole tracking is skipped and logged.
      if ( costCenter == null )
      {
        application.log(
            "ReportTimeTrackingExport1: no cost center found in "
            + employee.getDisplayName() );
        continue;
      }

      // Cost centers are compared on their first three characters only. For example, "4105"
      // becomes "410".
      if ( costCenter.length() > 3 )
      {
        costCenter = costCenter.substring( 0, 3 );
      }

      // ==============================================
      // ==============================================
      // get the job
      // ==============================================
      // ==============================================

      DocumentLink job = timetracking.documentLinkValue( "Job" );

      // ==============================================
      // ==============================================
      // check based on the units
      // ==============================================
      // ==============================================

      Value personalUnit = null;
      Value projectUnit = null;

      boolean differentCC = false;

      ValueList value =
        employee.collectionValue( "Unit" );

      // Only the employee's first unit is used for the comparison.
      if ( value.size() > 0 )
      {
        personalUnit = value.get( 0 );
      }

      projectUnit = project.getValue( "Unit" );

      if ( personalUnit != null &&
          projectUnit != null &&
          !personalUnit.isNull() &&
          !projectUnit.isNull() )
      {
        // The comparison runs only when both units are present and not null. Otherwise differentCC
        // stays false and the rows count as same-unit rows.
        differentCC = personalUnit.compareTo(
            ((byte) 1),
            projectUnit );
      }

      Double salary = contract.doubleValue( "Salary" );

      // Without a salary the whole tracking is skipped, so no row gets an undefined amount.
      if ( price == null )
      {
        application.log(
            "ReportTimeTrackingExport1: no employee contract found in "
            + employee.getDisplayName() );
        continue;
      }

      // ==============================================
      // ==============================================
      // get the periods
      // ==============================================
      // ==============================================

      for ( int reportNumber = 0; reportNumber < MAX; reportNumber++ )
      {

        boolean printThisReport = true;

        // This applies the unit routing described at the top of the method.
        if (
            reportNumber == 4 || // details
            reportNumber == 3 || // constantly 2
            reportNumber == 0 || // constantly 0
            reportNumber == 2 // constantly 1
            )
        {
          if ( differentCC )
          {
            printThisReport = false;
          }
        }
        else if ( reportNumber == 5 )
        {
          if ( !differentCC )
          {
            printThisReport = false;
          }
        }

        if ( !printThisReport )
        {
          continue;
        }

        String accountHabenS = null;
        String accountSollS = null;
        String insertSollHaben = null;

        switch ( reportNumber )
        {

          // ==============================================
          // ==============================================
          // same cc - same
          // ==============================================
          // ==============================================

          case 0:

            accountHabenS = "500000";
            accountSollS = "500100";
            insertSollHaben = "S";
            break;

          // ==============================================
          // ==============================================
          // different cc
          // ==============================================
          // ==============================================

          case 1:

            accountHabenS = "500200";
            accountSollS = "500300";
            insertSollHaben = "H";
            break;

          // ==============================================
          // ==============================================
          // same cc - ref Soll same Haben different
          // ==============================================
          // ==============================================

          case 3:

            accountHabenS = "500200";
            accountSollS = "500300";
            insertSollHaben = "S";
            break;

          // ==============================================
          // ==============================================
          // same cc - ref Soll different Haben same
          // ==============================================
          // ==============================================

          case 2:

            accountHabenS = "500000";
            accountSollS = "500100";
            insertSollHaben = "S";
            break;


          // ==============================================
          // ==============================================
          // different cc - detailed
          // ==============================================
          // ==============================================

          case 4:
            accountHabenS = "500200";
            accountSollS = "500300";
            insertSollHaben = "H";
            break;


          // ==============================================
          // ==============================================
          // same cc - ref Soll same Haben different for multiple cost centers
          // ==============================================
          // ==============================================

          case 5:
            accountHabenS = "500000";
            accountSollS = "500100";
            insertSollHaben = "S";
            break;

        }

        // One document is created for each period of the tracking in every report that takes it.
        for ( int i = 0; i < periods; i++ )
        {

          // ==============================================
          // ==============================================
          // start over with periods
          // ==============================================
          // ==============================================

          TimePeriod period = timetrackingHandler.getPeriod( i );

          String costCentreFinished = null;
          // The period's internal note, when present, overrides the project's cost center for that
          // period.
          String costCentrePeriod = timetrackingHandler.getInternalNote( i );

          if ( costCentrePeriod == null )
          {
            costCentrePeriod = project.stringValue( "CostCenter" );
          }

          // this report is not able to adjust the wage cost center with
          // regard to the task.
          // So each project must have a proper cost center.

          if ( costCentrePeriod == null )
          {
            application.log(
                "ReportTimeTrackingExport1: no cost center found in "
                + project.getDisplayName() );
            // This leaves the period loop, so the remaining periods of this tracking are not
            // reported for this report number.
            break;
          }

          // This applies the same three-character truncation as for the employee cost center, so
          // the two values can be compared.
          if ( costCentrePeriod.length() > 3 )
          {
            costCentrePeriod = costCentrePeriod.substring( 0, 3 );
          }

          // A period on the employee's own cost center is skipped for this report number.
          if ( costCenter.equals( costCentrePeriod ) )
          {
            continue;
          }

          // ==============================================
          // ==============================================
          // optionally adjust the cost center
          // according to the project and reportNumber
          // ==============================================
          // ==============================================

          if ( reportNumber == 1 )
          {
            // convert the cost centre to the cost centre of the employee.
            // (major difference between 0 and individual!)
            costCentreFinished = costCenter;
          }
          else if ( reportNumber >= 2 )
          {

            // For reports 2 to 5, the cost center is rebuilt from the project number and the
            // mapping. A missing mapping is logged, and the row is still written with a null cost
            // center.
            costCentreFinished = getCostCenter(
                costCentrePeriod,
                project.stringValue( "Number" ) );

            if ( costCentreFinished == null )
            {
              application.log(
                  "ReportTimeTrackingExport1: no matching cost center found in "
                  + timetracking.getDisplayName()
                  + " / "
                  + project.getDisplayName() );
            }

          }
          else if ( reportNumber == 0 )
          {
            // keep the original.
            // Since the employee cost centre may differ from the project cost centre, too
            costCentreFinished = costCentrePeriod;
          }

          // Report 4 always uses this fixed cost center, which overrides the mapped value from
          // above.
          if ( reportNumber == 4 )
          {
            costCentreFinished = "9999750";
          }

          // ==============================================
          // ==============================================
          // create that document
          // ==============================================
          // ==============================================

          Document d = application.create( chartDocumentType );
          // Report 4 rows use the second document type, and reports 2 and 5 use the third. All
          // other reports use the first.
          if ( reportNumber == 4 )
          {
            d = application.create( chartDocumentType2 );
          }
          else if ( reportNumber == 5 || reportNumber == 2 )
          {
            d = application.create( chartDocumentType3 );
          }

          d.setValue( "Job", job );
          // The amount is the contract salary times the period hours. For example, 50.0 for 2.5
          // hours gives 125.0.
          d.setValue( "AmountItem", price.doubleValue() * period.getHours() );
          d.setValue( "Time", period.getHours() );
          d.setValue( "Date", new Value( ttDate ) );
          d.setValue( "DebitCredit", insertSollHaben );
          d.setValue( "CostCenter", costCentreFinished );
          d.setValue( "AccountDebit", accountHabenS );
          d.setValue( "AccountCredit", accountSollS );
          d.setValue( "PersonalNumber", employee.getValue( "PersonalNumber" ) );

          // Only the third template defines ProjectUnit, so only reports 2 and 5 receive it.
          if ( d.hasValue( "ProjectUnit" ) )
          {
            d.setValue( "ProjectUnit", project.getLocalizedValue( "Unit" ) );
          }

          reportDocuments[reportNumber].addDocument( d );
        }
      }
    }
    return reportDocuments;
  }

  private Document
  getContract( Document employee, DateTime date )
  {

    // The contract cache is created on first use and then kept for the life of this chart
    // instance.
    if ( ecCache == null )
    {
      ecCache = EmployeeContractCache.createInstance();
    }
    return ecCache.get(
        new Employee( employee ),
        new PureDate( date ) );
  }

  /**
   * Builds a cost center from the first four characters of the project number and the mapped text
   * of the given cost center. For example, project "0081..." becomes "81", and a mapping text "X"
   * gives "81X". The method returns null for project numbers shorter than four characters, for a
   * null cost center, or when no mapping text is found.
   */
  private String
  getCostCenter( String costCenter, String projectNumber )
  {
    String ret = null;

    if ( projectNumber.length() >= 4 )
    {

      projectNumber =
        projectNumber.substring( 0, 4 );

      if (
          projectNumber.equals( "0080" ) ||
              projectNumber.equals( "0081" ) )
      {
        // For projects 0080 and 0081, only the last two digits are kept.
        projectNumber = projectNumber.substring( 2 );
      }

      ValueBasedFormats formats = getFormats();

      if ( costCenter != null && formats != null )
      {

        ValueBasedFormat vbf = formats.evaluate(
            new Value( costCenter ),
            application.getApplicationValues() );


        if ( J.notNull( vbf ) &&
            J.notNull( vbf.getText() ) )
        {
          ret = projectNumber + vbf.getText();
        }
      }
    }

    return ret;
  }

  /**
   * Loads the CostCenterMapping formats once, with access control turned off. If the settings
   * document is missing or cannot be accessed, the result stays null without a log entry, and
   * loading is attempted again on the next call.
   */
  ValueBasedFormats
  getFormats()
  {
    if ( jobStateFormats == null )
    {
      try
      {

        DocumentLink link = new DocumentLink(
            "Settings",
            "ValueBasedFormat",
            new Value( "CostCenterMapping" ) );

        link.setAccessControl( false );

        Document d = application.getDocument( link );

        if ( d != null )
        {
          jobStateFormats = new PersistentValueBasedFormats( d );
        }

      }
      catch ( AccessException ex )
      {
      }
      catch ( DataNotFoundException ex )
      {
      }
      catch ( java.text.ParseException ex )
      {
        application.log( ex );
      }
    }

    return jobStateFormats;
  }

  /**
   * Builds a two-column table with one bold blank cell in each column. It is placed before the
   * report header of report 5.
   */
  public TokenStream
  createHeader()
  {
    TokenStream ts = new TokenStream();

    Table tNew = new Table( 2 );

    try
    {
      ts.write( tNew );

      SimpleCell c1 = new SimpleCell( " " );
      c1.setBold( true );
      ts.write( c1 );
      ts.write( c1 );

      ts.close( tNew );
    }
    catch ( FormatterException ex )
    {
      application.log( ex );
    }

    return ts;
  }

  @Override
  public void
  createGlobalTemplates()
  {
  }

  /**
   * Registers one session template for each of the three document types. The third type adds
   * ProjectUnit. A duplicate value while building a template is only logged.
   */
  @Override
  public void
  createSessionTemplates( Application application )
  {

    try
    {

      {
        DocumentHelper dh = new DocumentHelper();

        dh.put( "DocumentType=" + chartDocumentType );
        dh.put( "FieldName=Job IsKey=0 Type=DOCUMENT_LINK " +
            "AllowedDocumentType=Job Visible=0" );

        dh.put( "FieldName=AmountItem IsKey=0 Type=FLOAT SubType=MONEY Precision=2" );
        dh.put( "FieldName=Time IsKey=0 Type=FLOAT Precision=2" );
        dh.put( "FieldName=CostCenter IsKey=0 Type=STRING" );
        dh.put( "FieldName=DebitCredit IsKey=0 Type=STRING" );
        dh.put( "FieldName=AccountDebit IsKey=0 Type=STRING" );
        dh.put( "FieldName=AccountCredit IsKey=0 Type=STRING" );
        dh.put( "FieldName=Date IsKey=0 Type=DATE" );
        dh.put( "FieldName=PersonalNumber IsKey=0 Type=STRING" );

        Document d = dh.getDocument(
            application );

        Templates.addSessionTemplate( application, "Default", createChartTemplate( d ) );

      }
      {
        DocumentHelper dh = new DocumentHelper();

        dh.put( "DocumentType=" + chartDocumentType2 );
        dh.put( "FieldName=Job IsKey=0 Type=DOCUMENT_LINK " +
            "AllowedDocumentType=Job Visible=0" );

        dh.put( "FieldName=AmountItem IsKey=0 Type=FLOAT SubType=MONEY Precision=2" );
        dh.put( "FieldName=Time IsKey=0 Type=FLOAT Precision=2" );
        dh.put( "FieldName=CostCenter IsKey=0 Type=STRING" );
        dh.put( "FieldName=DebitCredit IsKey=0 Type=STRING" );
        dh.put( "FieldName=AccountCredit IsKey=0 Type=STRING" );
        dh.put( "FieldName=AccountDebit IsKey=0 Type=STRING" );

        dh.put( "FieldName=Date IsKey=0 Type=DATE" );
        dh.put( "FieldName=PersonalNumber IsKey=0 Type=STRING" );

        Document d = dh.getDocument(
            application );

        Templates.addSessionTemplate( application, "Default", createChartTemplate( d ) );

      }
      {
        DocumentHelper dh = new DocumentHelper();

        dh.put( "DocumentType=" + chartDocumentType3 );
        dh.put( "FieldName=Job IsKey=0 Type=DOCUMENT_LINK " +
            "AllowedDocumentType=Job Visible=0" );

        dh.put( "FieldName=AmountItem IsKey=0 Type=FLOAT SubType=MONEY Precision=2" );
        dh.put( "FieldName=Time IsKey=0 Type=FLOAT Precision=2" );
        dh.put( "FieldName=CostCenter IsKey=0 Type=STRING" );
        dh.put( "FieldName=DebitCredit IsKey=0 Type=STRING" );
        dh.put( "FieldName=AccountDebit IsKey=0 Type=STRING" );
        dh.put( "FieldName=AccountCredit IsKey=0 Type=STRING" );
        dh.put( "FieldName=Date IsKey=0 Type=DATE" );
        dh.put( "FieldName=PersonalNumber IsKey=0 Type=STRING" );
        dh.put( "FieldName=ProjectUnit IsKey=0 Type=STRING" );

        Document d = dh.getDocument(
            application );

        Templates.addSessionTemplate( application, "Default", createChartTemplate( d ) );

      }

    }
    catch ( DuplicateValueException ex )
    {
      application.log( ex );
    }
  }

  @Override
  public void
  registerChart()
  {
    ChartRegistry.registerChart(
        "EmployeeChart",
        "PerformReportTimeTrackingExport1",
        getClass() );
  }

  public byte
  getType()
  {
    return 2;
  }

  @Override
  public DocumentTemplate[] createReportSamples()
  {
    // The sample order matches the document types one to three.
    DocumentTemplate[] samples = new DocumentTemplate[3];
    samples[0] = application.getTemplate( chartDocumentType );
    samples[1] = application.getTemplate( chartDocumentType2 );
    samples[2] = application.getTemplate( chartDocumentType3 );
    return samples;
  }

  @Override
  public boolean isDesigneableReport()
  {
    return true;
  }

  /**
   * This report is written as CSV. Its file prefix is read from the outer field when the report is
   * generated, so that field must be set before generate is called.
   */
  private class NamedReport
      extends FormatingReport
  {

    public NamedReport(
      Application application,
      CollectionDocument data,
      ReportDefinition reportDefinition,
      String baseURL )
      throws ParseException
    {

      super(
          application,
          new DocumentList( data ),
          reportDefinition,
          null,
          Format.CSV,
          baseURL,
          false,
          false,
          OutputFormat.CSV );
    }

    protected String getFilePrefix()
    {
      // Umlauts and characters that are not allowed in file names are removed from the prefix.
      return FileUtils.purifyFileNameNoUmlauts( ReportTimeTrackingExport1.this.fileName );
    }

  }

}
