package de.norvovex.views;

import com.infodesire.v20.action.listener.DefaultViewActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.chart.ChartBackgroundAction;
import com.infodesire.v20.chart.ChartResult;
import com.infodesire.v20.chart.ReportBasedChart;
import com.infodesire.v20.chart.base.DocumentBasedChartParameters;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.report.ReportManager;
import com.infodesire.v20.report.selection.ReportSelection;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DateUtils;
import com.infodesire.v20.util.TimePeriod;

import de.norvovex.charts.earnedValue.ReportEarnedValue;
import de.norvovex.charts.employeeCharts.EmployeeOccupation;
import de.norvovex.charts.employeeCharts.ReportMonthlyTimes;
import de.norvovex.charts.projectCharts.ProjectOverview;
import de.norvovex.charts.projectCharts.ReportProjectMonthlyEfforts;
import de.norvovex.pmkernel.util.ProjectUtils;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

/**
 * Action handlers for a portfolio view; each chart action builds a parameter document that links
 * the portfolio as its only input.
 */
public class FrontendListener_Portfolio extends DefaultViewActionListener {
  
  /**
   * Copies the portfolio's default X, Y, Z and color categories into a new chart document; display
   * failures are shown to the user, not thrown.
   */
  public void performBubbleChart( ActionEvent event, View view ) {

    Document portfolio = view.getDocument();
    Application application = portfolio.getApplication();
    Document chart = application.create( "PortfolioChart" );
    chart.collectionValue( "Inputdata" ).add( new Value( portfolio.createDocumentLink() ) );
    chart.setValue( "CategoryX", portfolio.getValue( "DefaultX" ) );
    chart.setValue( "CategoryY", portfolio.getValue( "DefaultY" ) );
    chart.setValue( "CategoryZ", portfolio.getValue( "DefaultZ" ) );
    chart.setValue( "CategoryColor", portfolio.getValue( "DefaultColor" ) );
    try {
      application.show( chart );
    } catch (ApplicationException ex) {
      application.show( ex );
    }

  }
  
  /**
   * Displays the employee occupation chart for the portfolio
   */
  public void executeEmployeeOccupation( ActionEvent event, View view ) throws Exception {
    
    // Charts need a stored portfolio to link to, so unsaved documents stop here.
    if( !checkNotNew( view ) ) {
      return;
    }
    
    Document portfolio = view.getDocument();
    Application application = portfolio.getApplication();
    
    Document chartParameter = application.createDocument( "ProjectChart" );
    chartParameter.setValue( "ChartAction", "PerformEmployeeOccupationChart2" );
    DocumentLink link = portfolio.createDocumentLink();
    chartParameter.collectionValue( "Inputdata" ).add( new Value( link ) );
    
    // Null when the portfolio has no projects; Start and End are then left unset on the chart
    // parameters.
    TimePeriod range = getProjectRange( portfolio, application );
    if( range != null ) {
      chartParameter.setValue( "Start", range.getStart() );
      chartParameter.setValue( "End", range.getEnd() );
    }
    
    boolean showChartDialog = false;
    // The dialog is shown only when the customization exists and sets ShowChartDialogInProjects; a
    // missing document or value means the chart runs at once.
    Projectile projectile = (Projectile)application.getComponentOfType( Projectile.class );
    Document projectileCustomizing = projectile.getCustomization( "Projectile" );
    if( projectileCustomizing != null && projectileCustomizing.hasValue( "ShowChartDialogInProjects" ) ) {
      showChartDialog = projectileCustomizing.booleanValue( "ShowChartDialogInProjects" );
    }
    
    if( showChartDialog ) {
      // Let the user choose the chart parameter:
      ProjectUtils.showChartDialogue( view, chartParameter, "EmployeeOccupation", this );
    }
    else {
      // do the chart now:
      EmployeeOccupation chart = new EmployeeOccupation( application );
      // The second argument is passed as true; an invalid result is reported through the current
      // view instead of throwing.
      ChartResult chartResult = chart.execute( new DocumentBasedChartParameters( chartParameter ), true );
      if( chartResult.getValid() ) {
        // handle the result:
        application.showView( chartResult.getView(), true );
      } else {
        // *** error message ***
        application.getCurrentView().showMessage( chartResult.getErrorMessage().toString( application ) );
      }
    }

  }
  
  /**
   * Displays the project overview chart for the portfolio
   */
  public void executeProjectOverview( ActionEvent event, View view ) throws Exception {
    
    if( !checkNotNew( view ) ) {
      return;
    }
    
    Document portfolio = view.getDocument();
    Application application = portfolio.getApplication();
    
    Document chartParameter = application.createDocument( "ProjectChart" );
    chartParameter.setValue( "ChartAction", "PerformProjectOverview" );
    DocumentLink link = portfolio.createDocumentLink();
    chartParameter.collectionValue( "Inputdata" ).add( new Value( link ) );
    
    TimePeriod range = getProjectRange( portfolio, application );
    if( range != null ) {
      chartParameter.setValue( "Start", range.getStart() );
      chartParameter.setValue( "End", range.getEnd() );
    }
    
    boolean showChartDialog = false;
    Projectile projectile = (Projectile)application.getComponentOfType( Projectile.class );
    Document projectileCustomizing = projectile.getCustomization( "Projectile" );
    if( projectileCustomizing != null && projectileCustomizing.hasValue( "ShowChartDialogInProjects" ) ) {
      showChartDialog = projectileCustomizing.booleanValue( "ShowChartDialogInProjects" );
    }
    
    if( showChartDialog ) {
      // Let the user choose the chart parameter:
      ProjectUtils.showChartDialogue( view, chartParameter, "ProjectOverview", this );
    }
    else {
      // do the chart now:
      ProjectOverview chart = new ProjectOverview( application );
      // Unlike the occupation and earned value charts, this path hands the result handling to
      // ProjectUtils.performChart.
      ProjectUtils.performChart( chart, chartParameter, view );
    }

  }

  /**
   * Displays the earned value report for the portfolio
   */
  public void performReportEarnedValue( ActionEvent event, View view ) throws Exception {
    
    if( !checkNotNew( view ) ) {
      return;
    }
    
    Document portfolio = view.getDocument();
    Application application = portfolio.getApplication();
    
    // Earned value uses its own parameter type, while the other portfolio charts use ProjectChart
    // or EmployeeChart.
    Document chartParameter = application.createDocument( "EarnedValue" );
    chartParameter.setValue( "ChartAction", "PerformReportEarnedValue" );
    DocumentLink link = portfolio.createDocumentLink();
    chartParameter.collectionValue( "Inputdata" ).add( new Value( link ) );
    
    TimePeriod range = getProjectRange( portfolio, application );
    if( range != null ) {
      chartParameter.setValue( "Start", range.getStart() );
      chartParameter.setValue( "End", range.getEnd() );
    }
    
    boolean showChartDialog = false;
    Projectile projectile = (Projectile)application.getComponentOfType( Projectile.class );
    Document projectileCustomizing = projectile.getCustomization( "Projectile" );
    if( projectileCustomizing != null && projectileCustomizing.hasValue( "ShowChartDialogInProjects" ) ) {
      showChartDialog = projectileCustomizing.booleanValue( "ShowChartDialogInProjects" );
    }
    
    if( showChartDialog ) {
      // Let the user choose the chart parameter:
      ProjectUtils.showChartDialogue( view, chartParameter, "EarnedValueFinance", this );
    }
    else {
      // do the chart now:
      ReportEarnedValue chart = new ReportEarnedValue( application );
      ChartResult chartResult = chart.execute( new DocumentBasedChartParameters( chartParameter ), true );
      if( chartResult.getValid() ) {
        // handle the result:
        application.showView( chartResult.getView(), true );
      } else {
        // *** error message ***
        application.getCurrentView().showMessage( chartResult.getErrorMessage().toString( application ) );
      }
    }

  }
  
  /**
   * Displays the monthly project efforts report for the portfolio
   */
  public void executeReportProjectMonthlyEfforts( ActionEvent event, View view ) throws Exception {
    
    if( !checkNotNew( view ) ) {
      return;
    }
    
    Document portfolio = view.getDocument();
    Application application = portfolio.getApplication();
    
    Document chartParameter = application.createDocument( "ProjectChart" );
    chartParameter.setValue( "ChartAction", "PerformReportProjectMonthlyEfforts" );
    DocumentLink link = portfolio.createDocumentLink();
    chartParameter.collectionValue( "Inputdata" ).add( new Value( link ) );
    
    TimePeriod range = getProjectRange( portfolio, application );
    if( range != null ) {
      chartParameter.setValue( "Start", range.getStart() );
      chartParameter.setValue( "End", range.getEnd() );
    }
    
    boolean showChartDialog = false;
    Projectile projectile = (Projectile)application.getComponentOfType( Projectile.class );
    Document projectileCustomizing = projectile.getCustomization( "Projectile" );
    if( projectileCustomizing != null && projectileCustomizing.hasValue( "ShowChartDialogInProjects" ) ) {
      showChartDialog = projectileCustomizing.booleanValue( "ShowChartDialogInProjects" );
    }
    
    if( showChartDialog ) {
      // Let the user choose the chart parameter:
      ProjectUtils.showChartDialogue( view, chartParameter, "ReportProjectMonthlyEfforts", this );
    }
    else {
      // do the chart now:
      ReportProjectMonthlyEfforts chart = new ReportProjectMonthlyEfforts( application );
      ProjectUtils.performChart( chart, chartParameter, view );
    }

  }


 /**
   * Displays the monthly times report for the portfolio
   */
  public void executeReportMonthlyTimes( ActionEvent event, View view ) throws Exception {
    
    if( !checkNotNew( view ) ) {
      return;
    }
    
    Document portfolio = view.getDocument();
    Application application = portfolio.getApplication();
    
    Document chartParameter = application.createDocument( "EmployeeChart" );
    chartParameter.setValue( "ChartAction", "PerformReportMonthlyTimes" );
    // Built with the DocumentLink constructor, while the other charts use createDocumentLink.
    DocumentLink link = new DocumentLink( portfolio );
    chartParameter.collectionValue( "Inputdata" ).add( new Value( link ) );
    
    // Monthly times ignores the project range and always starts with the period named ActualMonth.
    chartParameter.setValue( "ChartPeriod", "ActualMonth" );
    // The byte selects a predefined period from DateUtils; Start and End are taken from it.
    TimePeriod period = DateUtils.createPeriod( (byte) 4 );
    chartParameter.setValue( "Start", period.getStart() );
    chartParameter.setValue( "End", period.getEnd() );

    boolean showChartDialog = false;
    Projectile projectile = (Projectile)application.getComponentOfType( Projectile.class );
    Document projectileCustomizing = projectile.getCustomization( "Projectile" );
    if( projectileCustomizing != null && projectileCustomizing.hasValue( "ShowChartDialogInProjects" ) ) {
      showChartDialog = projectileCustomizing.booleanValue( "ShowChartDialogInProjects" );
    }
    
    if( showChartDialog ) {
      // Let the user choose the chart parameter:
      ProjectUtils.showChartDialogue( view, chartParameter, "MonthlyTimes", this );
    }
    else {
      // do the chart now:
      ReportMonthlyTimes chart = new ReportMonthlyTimes( application );
      ProjectUtils.performChart( chart, chartParameter, view );
    }

  }


  /**
   * Recomputes Start and End from the chosen period name and copies them into the cached chart
   * parameters of the dialog's project.
   */
  public void confirmChartPeriod( ActionEvent event, View view ) throws Exception {
    
    Document dialog = view.getDocument();
    Application application = dialog.getApplication();
    
    String period = dialog.stringValue( "ChartPeriod" );
    if( period != null ) {
      TimePeriod p = DateUtils.createPeriod( period );
      dialog.setValue( "Start", p.getStart() );
      dialog.setValue( "End", p.getEnd() );
      if( dialog.hasValue( "Project" ) ) {
        Document project = dialog.followLink( "Project" );
        // Chart parameters are cached in application data under "CurrentChart_" plus the project
        // Id; nothing is updated when no entry exists.
        Document chartParas = (Document)application.getData( "CurrentChart_" + project.stringValue( "Id" ) );
        if( chartParas != null ) {
          chartParas.setValue( "Start", p.getStart() );
          chartParas.setValue( "End", p.getEnd() );
        }
      }
    }
    
    // Redisplay runs even when no period is set, so the dialog always reflects its current values.
    view.redisplay();
    
  }  

  /**
   * Opens the report selection editor for the cached chart of the dialog's project, offering the
   * chart's sample reports.
   */
  public void reportDesigner( ActionEvent event, View view ) throws Exception {
    
    Document dialog = view.getDocument();
    Application application = dialog.getApplication();
    
    if( dialog.hasValue( "Project" ) ) {
      Document project = dialog.followLink( "Project" );
      Document chartParas = (Document)application.getData( "CurrentChart_" + project.stringValue( "Id" ) );
      if( chartParas != null ) {
        // The selection is stored into the cached parameters before the editor opens, so the
        // editor starts from the dialog's choice.
        chartParas.setValue( "ReportSelection", dialog.getValue( "ReportSelection" ) );
        ReportBasedChart chartTemplate = null;
        String chartName = "";
        // A missing or null ChartName stays empty and matches no chart, so the method returns.
        if( dialog.hasValue( "ChartName" ) && !dialog.getValue( "ChartName" ).isNull() ) {
          chartName = dialog.stringValue( "ChartName" );
        }
        if( chartName.equals( "EmployeeOccupation" ) ) {
          chartTemplate = new EmployeeOccupation( application );
        } else if( chartName.equals( "ProjectOverview" ) ) {
          chartTemplate = new ProjectOverview( application );
        }
        // Only EmployeeOccupation and ProjectOverview have a report designer here; any other name
        // returns without a message.
        if( chartTemplate == null ) {
          return;
        }
        // open editor for the report selection with the available report samples
        DocumentTemplate[] sampleTemplates = chartTemplate.createReportSamples();
        CollectionDocument temp = new CollectionDocument( application );
        for (int i = 0; i < sampleTemplates.length; i++) {
          // Each sample is created quietly with a null second argument and collected as the
          // editor's sample list.
          temp.addDocument( sampleTemplates[i].createQuietly( application, null ) );
        }
        try {
          if( chartTemplate != null && chartTemplate instanceof ReportBasedChart ) {
            ReportBasedChart reportChart = chartTemplate;
            ReportSelection selection = reportChart.getReportSelection( chartParas );
            ReportManager reportManager = (ReportManager)application.getComponentOfType( ReportManager.class );
            application.show( reportManager.createReportSelectionView( selection, temp ) );
          }
        } catch (Exception ex) {
          application.log( ex );
          application.show( ex );
        }
      }
    }
    
  }

  /**
   * Runs the chart with the parameters the user confirmed in the dialog.
   */
  public void performChartOK( ActionEvent event, View view ) throws Exception {
    
    Document dialog = view.getDocument();
    Application application = dialog.getApplication();
    
    ProjectUtils.performChartNow( application, view, dialog );
    
  }  
  
  /**
   * Saves the cached chart parameters and queues them as a transient timed action, so the chart
   * runs outside this request.
   */
  public void performBackground( ActionEvent event, View view ) throws Exception {
    
    Document dialog = view.getDocument();
    Application application = dialog.getApplication();

    if( dialog.hasValue( "Project" ) ) {
      Document project = dialog.followLink( "Project" );
      Document chartParas = (Document)application.getData( "CurrentChart_" + project.stringValue( "Id" ) );
      if( chartParas != null ) {
        try {
          // The parameters are saved before queuing, so the background action reads a stored
          // document.
          chartParas.save( true, false );
          Server.getServer().getTimedActionManager().addTransientAction( new ChartBackgroundAction( chartParas ) );
          view.showMessage( application.getCaption( "System", "Your action will be performed in background" ) );
        } catch (Exception ex) {
          // Failures are only logged; the user sees no message when queuing fails.
          application.log( ex );
        }
      }
    }
    
  }  



  // ********* private methods **********************
  
  
  private TimePeriod getProjectRange( Document portfolio, Application application ) {
    
    // Returns the earliest planned begin and latest planned end over all linked projects, or null
    // if there are none.
    TimePeriod range = null;

    ValueList projects = portfolio.collectionValue( "Projects" );
    if( projects.size() > 0 ) {
      // *** determine minumum begin and maximum end of a project: ***
      DateTime earliestBegin = null;
      DateTime latestEnd = null;
      for (int p = 0; p < projects.size(); p++) {
        try {
          Value pv = projects.get( p );
          if( pv != null && !pv.isNull() ) {
            DocumentLink pl = pv.documentLinkValue();
            // Access control is turned off so the range covers projects the current user may not
            // open.
            pl.setAccessControl( false );
            Document project = application.getDocument( pl );
            DateTime pBegin = project.dateValue( "ProjectBeginDatePlanning" );
            DateTime pEnd = project.dateValue( "ProjectEndDatePlanning" );
            if( earliestBegin == null ) {
              earliestBegin = pBegin;
            }
            else {
              // A project without a planned begin throws here once a minimum is set; the catch
              // logs it and skips that project.
              if( pBegin.compareTo( earliestBegin ) < 0 ) {
                earliestBegin = pBegin;
              }
            }
            if( latestEnd == null ) {
              latestEnd = pEnd;
            }
            else {
              if( latestEnd.compareTo( pEnd ) < 0 ) {
                latestEnd = pEnd;
              }
            }
          }
        } catch (Exception ex) {
          // A failing project is logged and skipped, so the range is built from the rest.
          application.log( ex );
        }
        // Rebuilt on every pass; the final value covers all readable projects, and both ends stay
        // null if none could be read.
        range = new TimePeriod( earliestBegin, latestEnd );
      }
    }
    
    return range;

  }


}
