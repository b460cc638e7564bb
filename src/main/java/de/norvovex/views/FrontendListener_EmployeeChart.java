package de.norvovex.views;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Fullname;
import com.infodesire.v20.chart.Chart;
import com.infodesire.v20.chart.ChartInputDataFilter;
import com.infodesire.v20.chart.ChartRegistry;
import com.infodesire.v20.chart.ChartResult;
import com.infodesire.v20.chart.base.DocumentBasedChartParameters;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.util.DateTime;

import de.norvovex.charts.EmployeeChartFilter;
import de.norvovex.charts.EmployeeChart_TimeAccounts;

import java.awt.event.ActionEvent;
import java.util.Calendar;
import java.util.Map;

/**
 * Routes every action command of the employee chart views to its chart. Most branches check the
 * parameter document and then call doChart with the "EmployeeChart" registry group. Branch order
 * matters: the exact command names are tested before the startsWith prefixes, and the bare
 * "Perform" prefix comes last as a catch-all. A command that starts with "Perform" but has no
 * branch of its own still gets a date check and a chart. A command without that prefix does
 * nothing here beyond the super call.
 */
public class FrontendListener_EmployeeChart extends FrontendListener_ChartBase {

    
    @Override
    public void actionPerformed( ActionEvent e ) throws Exception {
        // The base listener sees every event first, including the ones this class does not handle.
        super.actionPerformed( e );
        // The event source must be a View. Any other source throws a ClassCastException before any
        // command is looked at.
        View view = (View) e.getSource();
        Application application = view.getApplication();
        if ( e.getActionCommand().equals( "OnInit" ) ) {
            Document parameterDocument = view.getDocument();
        }
        else if( e.getActionCommand().equals( "PerformTimeAccountsOverview" ) ) {
            // Builds the chart by hand instead of through doChart, so that read access can be
            // required before it executes. The cast assumes the registry returns an
            // EmployeeChart_TimeAccounts for this command. Any other chart class throws a
            // ClassCastException.
            Chart chart = ChartRegistry.createChart(
                    application, "EmployeeChart", e.getActionCommand() );
            ( (EmployeeChart_TimeAccounts) chart ).setRequireReadAccess( true );
            ChartResult chartResult = chart.execute( 
                    new DocumentBasedChartParameters( view.getDocument() ), true );
            // A null result means the chart produced nothing to show, so no view is opened.
            if( chartResult != null ) {
                application.show( chartResult.getView() );
            }
            
        }
        else if( e.getActionCommand().equals( "PerformAbsenceOverview" ) ) {
            doChart( "EmployeeChart", e );
        }
        else if( e.getActionCommand().equals( "PerformAbsenceOverviewYearly" ) ) {
            doChart( "EmployeeChart", e );
        }
        else if( e.getActionCommand().equals( "PerformWebde_Urlaubsantrag" ) ) {
            doChart( "EmployeeChart", e );
        }
        else if ( e.getActionCommand().equals( "PerformChart" ) ) {
            doChart( "EmployeeChart", e );
        } 
        else if ( e.getActionCommand().equals( "PerformEmployeeChart" ) ) {
            doChart( "EmployeeChart", e );
        } 
        else if ( e.getActionCommand().equals( "PerformOccupationOverview" ) ) {
            doChart( "EmployeeChart", e );

        } 
        else if ( e.getActionCommand().equals( "PerformOew_Abwesenheitsuebersicht" ) ) {
            
            doChart( "EmployeeChart", e );

        } 
        else if ( e.getActionCommand().equals( "PerformEmployeeOccupationChart" ) ) {
            // Built by hand so that the performing source is set to "EmployeeChart" before
            // execution, which doChart gives no place to set here.
            Chart chart = ChartRegistry.createChart(
                    application, "EmployeeChart", e.getActionCommand() );
            chart.setPerformingSource( "EmployeeChart" );
            ChartResult chartResult = chart.execute( 
                    new DocumentBasedChartParameters( view.getDocument() ), true );
            if( chartResult != null ) {
                application.show( chartResult.getView() );
            }
        } 
        else if ( e.getActionCommand().equals( "PerformEmployeeOccupation" ) ) {
            doChart( "EmployeeChart", e );

        } 
        else if ( e.getActionCommand().equals( "PerformEmployeeOccupationDetailed" ) ) {
            doChart( "EmployeeChart", e );

        } 
        else if ( e.getActionCommand().equals( "PerformDeltaChart" ) ||
                e.getActionCommand().equals( "PerformReportDeltaChart" ) ) {
            Document parameterDocument = view.getDocument();
            if( !checkDatesSet( application, parameterDocument, view ) ) {
                return;
            }
            DateTime today = application.now();
            // An empty End passes this check; only a set End later than now is rejected. Any gap
            // in End is left to checkDatesSet above.
            if( !parameterDocument.getValue( "End" ).isNull() && 
                    parameterDocument.dateValue( "End" ).compare( today ) > 0 ) {
                String s = application.getCaption( "Chart", 
                        "End date may not be a future date" );
                view.showDialog( new ViewDialog( (byte) 1, s, 
                        null ) );
                return;
            }
            doChart( "EmployeeChart", e );
            
            
        } else if ( e.getActionCommand().equals( "PerformOccupationChart" ) ) {
            Document parameterDocument = view.getDocument();
            if( !checkDatesSet( application, parameterDocument, view ) ) {
                return;
            }
            doChart( "EmployeeChart", e );
            
        } else if ( e.getActionCommand().equals( "PerformAventisAbwesenheitsuebersicht" ) ) {
            Document parameterDocument = view.getDocument();
            if( !checkDatesSet( application, parameterDocument, view ) ) {
                return;
            }
            doChart( "EmployeeChart", e );
            
        } else if ( e.getActionCommand().equals( "PerformResourceUsageChart" ) ) {
            Document parameterDocument = view.getDocument();
            if( !checkDatesSet( application, parameterDocument, view ) ) {
                return;
            }
            doChart( "EmployeeChart", e );
            
        } else if ( e.getActionCommand().equals( "PerformResourceOverviewChart" ) ) {
            Document parameterDocument = view.getDocument();
            if( !checkDatesSet( application, parameterDocument, view ) ) {
                return;
            }
            doChart( "EmployeeChart", e );
            
        } else if ( e.getActionCommand().equals( "PerformCapacityChart" ) ) {
            // Prüfe, ob Start und Ende gesetzt und E > S & S>heute
            Document parameterDocument = view.getDocument();
            // The caption is looked up before validation, so the lookup runs even when the dates
            // are valid.
            String probString = application.getCaption( "Chart", 
                    "Start day must be present day or future, " + 
                            "End day must be future, End > Start" );  
            // The order of the tests matters. The two null tests must short-circuit before
            // dateTimeValue is read. Start is compared with today's date as a type-4 Value, so a
            // Start earlier today still passes. Only Start strictly after End is rejected, so
            // Start == End passes even though the message asks for End > Start.
            if( parameterDocument.getValue( "End" ).isNull() || 
                    parameterDocument.getValue( "Start" ).isNull() || 
                    parameterDocument.dateTimeValue( "Start" ).compare( 
                            new Value( application.now(), (byte) 4 ).dateValue() ) 
                            == -1 || 
                    parameterDocument.dateTimeValue( "Start" ).compare( 
                            parameterDocument.dateTimeValue( "End" ) ) == 1 ) { 

                ViewDialog vd = new ViewDialog( (byte) 1, probString, null );
                view.showDialog( vd );
                return;
            }
            doChart( "EmployeeChart", e );
            
        } else if ( e.getActionCommand().equals( "PerformProducingChart" ) ) {
           // Setze Start auf jetzt und prüfe, ob Ende gesetzt und nicht in der Vergangenheit
           Document parameterDocument = view.getDocument();
           String probString = application.getCaption( "Chart", 
                   "Producing_EndFieldMustBeFuture" );  
           // Start is always overwritten with now, so any Start the user entered is discarded. The
           // value is written to the document before End is checked, so it stays even when the
           // check fails.
           parameterDocument.setValue( "Start", application.now() );
           DateTime now = application.now();
           Value endValue = parameterDocument.getValue( "End" );
           // dateTimeValue is read before the null tests on endValue below. An empty End reaches
           // the isNull test only if this call returns without throwing.
           DateTime endDateTime = endValue.dateTimeValue();
           // compare == -1 rejects only an End strictly before now. An End equal to now passes.
           if( endValue == null || endValue.isNull() 
                   || endDateTime.compare( now ) == -1 ) {
               ViewDialog vd = new ViewDialog( (byte) 1, probString, null );
               view.showDialog( vd );
               return;
           }
            doChart( "EmployeeChart", e );
            
        } else if ( e.getActionCommand().equals( "PerformProducingChartWithTimes" ) ) {
            // Setze Start auf jetzt und prüfe, ob Ende gesetzt und nicht in der Vergangenheit
            Document parameterDocument = view.getDocument();
            String probString = application.getCaption( "Chart", 
                    "Producing_EndFieldMustBeFuture" );  
            // Same flow as the branch above: Start is forced to now and stays set, and End may be
            // now or later.
            parameterDocument.setValue( "Start", application.now() );
            DateTime now = application.now();
            Value endValue = parameterDocument.getValue( "End" );
            // As above, this is read before endValue is tested for null or empty.
            DateTime endDateTime = endValue.dateTimeValue();
            if( endValue == null || endValue.isNull() 
                    || endDateTime.compare( now ) == -1 ) {
                ViewDialog vd = new ViewDialog( (byte) 1, probString, null );
                view.showDialog( vd );
                return;
            }
            doChart( "EmployeeChart", e );
            
        } else if ( e.getActionCommand().equals( "PerformCalendarOverviewChart" ) ) {
            Document parameterDocument = view.getDocument();
            if( !checkDatesSet( application, parameterDocument, view ) ) {
                return;
            }
            doChart( "EmployeeChart", e );
            
        } else if ( e.getActionCommand().equals(
                "PerformCalendarOverviewChart_CombinedAbsences" ) ) {
            Document parameterDocument = view.getDocument();
            if( !checkDatesSet( application, parameterDocument, view ) ) {
                return;
            }
            doChart( "EmployeeChart", e );
            
        } else if ( e.getActionCommand().equals( "PerformDetailedCapacityChart" ) ) {
            Document parameterDocument = view.getDocument();
            if( !checkDatesSet( application, parameterDocument, view ) ) {
                return;
            }
            doChart( "EmployeeChart", e );
            
        } else if ( e.getActionCommand().equals( "PrintFundingHoursChart" ) ) {
            Document parameterDocument = view.getDocument();
            if( !checkDatesSet( application, parameterDocument, view ) ) {
                return;
            }
            
            // checkDatesSet has returned true, so both dates are taken as present here.
            DateTime start = parameterDocument.dateValue( "Start" );
            DateTime end = parameterDocument.dateValue( "End" );
            
            boolean validate = true;
            // Accepts only one whole calendar month. Example: 1 Mar to 31 Mar passes, because
            // adding a day to 31 Mar gives 1 Apr. 1 Mar to 30 Mar fails, because 31 Mar is not the
            // 1st.
            if( start.get( Calendar.YEAR ) != end.get( Calendar.YEAR ) ) {
                validate = false;
            } else if( start.get( Calendar.MONTH ) != end.get( Calendar.MONTH ) ) {
                validate = false;
            } else if( start.get( Calendar.DAY_OF_MONTH ) != 1 ) {
                validate = false;
            } else {
                // Moves the End object forward by one day. The moved value is used only for this
                // test.
                end.add( Calendar.DATE, 1 );
                if( end.get( Calendar.DAY_OF_MONTH ) != 1 ) {
                    validate = false;
                }
            }
            
            if( !validate ) {
                String s = application.getCaption( "Chart", 
                        "Start and End must be first and last of month" );
                view.showDialog( new ViewDialog( (byte) 1, s, null ) );
                return;
            }
            
            // Lade Employee- & Project- Dokumente
            ChartInputDataFilter chartInputDataFilter = new ChartInputDataFilter( 
                    application, new EmployeeChartFilter( application ), 
                    Fullname.fullname( "." ) + 
                            "/config/charts/EmployeeChart.xml" );
            
            // Resolves the selected input data into collections by type. A type with nothing
            // selected comes back as null, not as an empty collection.
            Map<String, CollectionDocument> sourceData = chartInputDataFilter.
                    getSourceData( parameterDocument );
            CollectionDocument projects = sourceData.get( "Project" );
            CollectionDocument employees = sourceData.get( "Employee" );
            
            String s = null;
            if( projects == null ) {
                s = application.getCaption( "Chart", "No project selected" );
                view.showDialog( new ViewDialog( (byte) 1, s, null ) );
                return;
            } else {
                // Exactly one project and exactly one employee must be selected. More than one is
                // rejected, and none is caught by the null test.
                if ( projects.getDocumentCount() > 1 ) {
                    s = application.getCaption( "Chart", 
                            "May only select one project" );
                    view.showDialog( new ViewDialog( (byte) 1, s, null ) );
                    return;
                } 
            } 
            
            if ( employees == null ) {
                s = application.getCaption( "Chart", "No employee selected" );
                view.showDialog( new ViewDialog( (byte) 1, s, null ) );
                return;
            } else {
                if ( employees.getDocumentCount() > 1 ) {
                    s = application.getCaption( "Chart", 
                            "May only select one employee" );
                    view.showDialog( new ViewDialog( (byte) 1, s, null ) );
                    return;
                } 
            }
            
            doChart( "EmployeeChart", e );
            // Closes the application's current view after the chart runs.
            application.close( application.getCurrentView() );
            
        }  else if ( e.getActionCommand().equals( "PerformEmployee_MonthlyPresence" ) ||
                e.getActionCommand().equals( "EmployeeChart_ActivityReport" ) ) {
            Document parameterDocument = view.getDocument();
            if( !checkDatesSet( application, parameterDocument, view ) ) {
                return;
            }
            doChart( "EmployeeChart", e );
            
        } else if ( e.getActionCommand().equals( "PerformReport_WorkingTimeChart" ) ) {
            // Prüfe,ob mindestens ein MA da
            Document parameterDocument = view.getDocument();
            ChartInputDataFilter chartInputDataFilter = new ChartInputDataFilter( 
                    application, new EmployeeChartFilter( application ), 
                    Fullname.fullname( "." ) + 
                            "/config/charts/EmployeeChart.xml" );
            
            // The source data is loaded before the dates are checked, so this lookup runs even
            // when checkDatesSet fails.
            Map<String, CollectionDocument> sourceData = chartInputDataFilter.
                    getSourceData( parameterDocument );
            CollectionDocument employees = sourceData.get( "Employee" );
            if( !checkDatesSet( application, parameterDocument, view ) ) {
                return;
            }
            // Only a null entry is rejected. A non-null empty collection goes through to the
            // chart.
            if( employees == null ) {
                String messageToUser = application.getCaption( "Error", 
                        "At least one employee must be selected" );
                ViewDialog message = new ViewDialog( (byte) 1, 
                        messageToUser, null );
                view.showDialog( message );
            } else {
                doChart( "EmployeeChart", e );       
            }
            
        } else if ( e.getActionCommand().equals( "PerformEmployeeAbsentTimes" ) ) {
            Document parameterDocument = view.getDocument();
            String messageToUser = "";
            if( !checkDatesSet( application, parameterDocument, view ) ) {
                return;
            }

            // collectionValue must return a list for "Units". If it can return null, size() throws
            // here.
            if( parameterDocument.collectionValue( "Units" ).size() < 1 ) {
                messageToUser = application.getCaption( "Chart_EmployeeAbsentTimes", 
                        "At least one Unit must be selected" );
                ViewDialog message = new ViewDialog( (byte) 1, 
                        messageToUser, null );
                view.showDialog( message );
            } else {
                doChart( "EmployeeChart", e );       
            }  
            
        }  else if ( e.getActionCommand().equals( "PerformEmployeeEfficiencyChart" ) ) {
            Document parameterDocument = view.getDocument();
            ChartInputDataFilter chartInputDataFilter = new ChartInputDataFilter( 
                    application, new EmployeeChartFilter( application ), 
                    Fullname.fullname( "." ) + 
                            "/config/charts/EmployeeChart.xml" );
            
            Map<String, CollectionDocument> sourceData = chartInputDataFilter.
                    getSourceData( parameterDocument );
            CollectionDocument employees = sourceData.get( "Employee" );
            
            String messageToUser = "";
            // Here the employee test runs first, so the date check and its dialog run only once an
            // employee is present.
            if ( employees == null ) {
                messageToUser = application.getCaption( "Error", 
                        "At least one employee must be selected" );
                ViewDialog message = new ViewDialog( (byte) 1, 
                        messageToUser, null );
                view.showDialog( message );
            }else if( !checkDatesSet( application, parameterDocument, view ) ) {
                return;
            } else {
                doChart( "EmployeeChart", e );       
            }
            
        }  else if ( e.getActionCommand().equals( "PerformDeltaChart_Detail" ) ) {
            // Prüfe, ob Ende nicht in der Zukunft liegt und höchstens ein Projekt gewählt ist
            Document parameterDocument = view.getDocument();
                    ChartInputDataFilter chartInputDataFilter = new ChartInputDataFilter( 
                    application, new EmployeeChartFilter( application ), 
                    Fullname.fullname( "." ) + 
                            "/config/charts/EmployeeChart.xml" );
            
            // Only the project collection is read. An empty project selection is allowed; just
            // more than one is refused.
            Map<String, CollectionDocument> sourceData = chartInputDataFilter.
                    getSourceData( parameterDocument );
            CollectionDocument projects = sourceData.get( "Project" );
            
            if( !checkDatesSet( application, parameterDocument, view ) ) {
                return;
            }
            String messageToUser = "";
            DateTime today = application.now();
            if( !parameterDocument.getValue( "End" ).isNull() && 
                    parameterDocument.dateValue( "End" ).compare( today ) > 0 ) {
                messageToUser = application.getCaption( "Chart", 
                        "End date may not be a future date" );
                ViewDialog message = new ViewDialog( (byte) 1, 
                        messageToUser, null );
                view.showDialog( message );
                return;
            }
            
            // Despite the caption text, this branch enforces at most one project.
            if( projects != null && projects.getDocumentCount() > 1 ) {
                messageToUser = application.getCaption( "Error", 
                        "At least one project could be selected" );
                ViewDialog message = new ViewDialog( (byte) 1, 
                        messageToUser, null );
                view.showDialog( message );
            } else {
               doChart( "EmployeeChart", e );       
            }
            
        } else if ( e.getActionCommand().equals( "PerformEmployeeExchange" ) ) {
            doChart( "EmployeeChart", e );
                
        } else if ( e.getActionCommand().equals( "PerformEmployeeOverTime" ) ) {
            Document parameterDocument = view.getDocument();
            ChartInputDataFilter chartInputDataFilter = new ChartInputDataFilter( 
                    application, new EmployeeChartFilter( application ), 
                    Fullname.fullname( "." ) + 
                            "/config/charts/EmployeeChart.xml" );
            
            Map<String, CollectionDocument> sourceData = chartInputDataFilter.
                    getSourceData( parameterDocument );
            if( !checkDatesSet( application, parameterDocument, view ) ) {
                return;
            }
            // This placeholder is overwritten before it is ever shown.
            String messageToUser = " ";
            CollectionDocument employees = sourceData.get( "Employee" );
            if( employees == null ) {
                messageToUser = application.getCaption( "Error", 
                        "At least one employee must be selected" );
                ViewDialog message = new ViewDialog( (byte) 1, messageToUser, null );
                view.showDialog( message );
            } else {
               doChart( "EmployeeChart", e );       
            }
            
        } else if ( e.getActionCommand().equals( "PerformNormalizedTimeChart" ) ) {
            // Prüfe, ob Start und Ende gesetzt oder mindestens ein Projekt gewählt
            Document parameterDocument = view.getDocument();
            boolean containProject = false;
            ValueList v = parameterDocument.collectionValue( "Inputdata" );
            // Scans the linked input documents for at least one of type "Project".
            for ( int i=0; i<v.size(); i++ ) {
                DocumentLink di = v.get( i ).documentLinkValue();
                if ( di.getType().equals( "Project" ) ) {
                    containProject = true;
                }
            }

            // Blocks only when both dates are empty and no project is linked. One date alone, or
            // any project, lets the chart run.
            if( ( parameterDocument.getValue( "End" ).isNull() && 
                    parameterDocument.getValue( "Start" ).isNull() ) 
                    && !containProject ) {
                String messageToUser = application.getCaption( "Chart", 
                        "Start and End must be set, or at least one Project must be selected" );
                ViewDialog message = new ViewDialog( (byte) 1, 
                        messageToUser, null );
                view.showDialog( message );
            } else {
                if( parameterDocument.getValue( "Period" ).isNull() ) {
                    // Defaults the period to weekly and writes it into the parameter document, so
                    // it stays for later runs from this view.
                    parameterDocument.setValue( "Period", "Weekly" );
                }
                doChart( "EmployeeChart", e );
                
            }
            
        } else if ( e.getActionCommand().equals( "PerformProfitContributionChart" ) ) {
            doChart( "EmployeeChart", e );
            
        } else if ( e.getActionCommand().equals( "PerformProfitContributionChart_Project" ) ) {
            doChart( "EmployeeChart", e );
            
        } else if ( e.getActionCommand().equals( "PerformProfitContributionChart_ProjectCategory" ) ) {
            doChart( "EmployeeChart", e );
            
        } else if ( e.getActionCommand().equals( "PerformProfitContributionChart_ProjectManager" ) ) {
            doChart( "EmployeeChart", e );
            
        } else if ( e.getActionCommand().equals( "PerformUtilizationTimesChart" ) ) {
            Document parameterDocument = view.getDocument();
            if( !checkDatesSet( application, parameterDocument, view ) ) {
                return;
            }
            doChart( "EmployeeChart", e );
            
        } else if ( e.getActionCommand().equals( "PerformUtilizationCostsChart" ) ) {
            Document parameterDocument = view.getDocument();
            if( !checkDatesSet( application, parameterDocument, view ) ) {
                return;
            }
            doChart( "EmployeeChart", e );
            
        } else if ( e.getActionCommand().equals( "PerformInternalExternalChart" ) ) {
            Document parameterDocument = view.getDocument();
            if( !checkDatesSet( application, parameterDocument, view ) ) {
                return;
            }
            doChart( "EmployeeChart", e );
            
        } else if ( e.getActionCommand().equals( "PerformInternalExternalChartSKI" ) ) {
            Document parameterDocument = view.getDocument();
            if( !checkDatesSet( application, parameterDocument, view ) ) {
                return;
            }
            doChart( "EmployeeChart", e );
            
        } else if( e.getActionCommand().equals( "PerformEmployeeChartTimeAccounts" ) ) {
            doChart( "EmployeeChart", e );
            
        }  else if ( e.getActionCommand().equals( "PerformEmployeeStatisticsChart" )
                || e.getActionCommand().equals( "PerformReport_DailyTrackedTime" )
                || e.getActionCommand().equals( "PerformReport_DailyTrackedTime_Incl_TravelCost" )
                || e.getActionCommand().equals( "PerformReport_DailyTrackedTimeTable" )
                || e.getActionCommand().equals( "PerformReport_DailyTrackedTimeTopProject" )
                || e.getActionCommand().equals( "PerformVacationsList" ) ) {
            Document parameterDocument = view.getDocument();
            if( !checkDatesSet( application, parameterDocument, view ) ) {
                return;
            }
            // The chart built here is given a performing source but is never executed. doChart
            // builds and runs its own chart.
            Chart chart = ChartRegistry.createChart( application,
                    "EmployeeChart", e.getActionCommand() );
            chart.setPerformingSource( "EmployeeChart" );
            doChart( "EmployeeChart", e );
            
        } else if ( e.getActionCommand().equals( "PerformReportMonthlyHoliday" ) ) {
            Document parameterDocument = view.getDocument();
            // Only an empty Start is filled in, with 1 January of the current year. The time of
            // day from now() is kept.
            if (parameterDocument.getValue( "Start" ).isNull()){
                DateTime today = application.now();
                // The month is set before the day, so the day of month set next always lands in
                // January.
                today.set( Calendar.MONTH, 0 );
                today.set( Calendar.DAY_OF_MONTH, 1 );
                parameterDocument.setValue( "Start", today );
            }

            doChart( "EmployeeChart", e );
            
            
        } else if ( e.getActionCommand().equals( "PerformReportUtilizationAndCoverage" ) ) {
            Document parameterDocument = view.getDocument();
            String messageToUser = "";
            if( !checkDatesSet( application, parameterDocument, view ) ) {
                return;
            }
            DateTime Start = parameterDocument.dateValue("Start");
            DateTime End = parameterDocument.dateValue("End");
            boolean StartisOK=false;
            boolean EndisOK=false;

            // Start must be the 1st of a month and End the last day of a month. They may lie in
            // different months, so 1 Jan to 31 Mar passes.
            int StartDay = Start.get(Calendar.DAY_OF_MONTH);
            // Works on a copy so that End itself is left unchanged.
            DateTime ne = new DateTime(End);
            ne.add(Calendar.DATE, +1 );
            if (StartDay==1){
                StartisOK=true;     
            }
            int EndDay = ne.get(Calendar.DAY_OF_MONTH);
            if(EndDay == 1 ){
                EndisOK=true;
            }
            
            if( !StartisOK || !EndisOK) {
                messageToUser = application.getCaption( "Error", 
                  "Only full months can be selected as chart interval" );
                // These checks show a type-2 dialog, while the other branches use type 1.
                ViewDialog message = new ViewDialog( (byte) 2, messageToUser, null );
                view.showDialog( message );
                return;
            }
           doChart( "EmployeeChart", e ); 
            
        } else if ( e.getActionCommand().equals( "PerformReport_AbsentTimes") ) {
            Document parameterDocument = view.getDocument();
            String messageToUser = "";
            if( !checkDatesSet( application, parameterDocument, view ) ) {
                return;
            }
            DateTime start = parameterDocument.dateValue( "Start" );
            DateTime end = parameterDocument.dateValue( "End" );
            boolean StartisOK=false;
            boolean EndisOK=false;
            // today.setMidnight(false) is meant to drop the time of day, so the exact compares
            // below can match plain dates.
            DateTime today = application.getLocalTime().now();
            today.setMidnight( false );
            DateTime StartCheck = new DateTime( today );
            // StartCheck becomes 1 January of the current year. EndCheck is a year later minus a
            // day, which is 31 December. Both dates must match these exactly, so only the full
            // current year passes.
            StartCheck.set( Calendar.DAY_OF_MONTH, 1 );
            StartCheck.set( Calendar.MONTH, 0 );
            DateTime EndCheck = new DateTime( StartCheck );
            EndCheck.add( Calendar.YEAR, 1 );
            EndCheck.add( Calendar.DATE, -1 );
            if (start.compare( StartCheck ) == 0){
                StartisOK=true;
            }
            if (end.compare( EndCheck ) == 0){
                EndisOK=true;
            }
            if( !StartisOK || !EndisOK) {
                messageToUser = application.getCaption( "Error", 
                        "Only current year can be selected as chart interval" );
                ViewDialog message = new ViewDialog( (byte) 2, messageToUser, null );
                view.showDialog( message );
                return;
            }
            doChart( "EmployeeChart", e );      
            
        } else if ( e.getActionCommand().equals( "PerformPerformReservesHoliday" ) 
                || e.getActionCommand().equals( "PerformPerformReservesSalary" ) 
                || e.getActionCommand().equals( "PerformPerformReservesOvertime" ) ) { 
            Document parameterDocument = view.getDocument();
            if( !checkDatesSet( application, parameterDocument, view ) ) {
                return;
            }
            doChart( "EmployeeChart", e );      
            
        } else if ( e.getActionCommand().equals( "PerformServiceReport" ) ) {
            // Prüfe, ob Start und Ende gesetzt
            Document parameterDocument = view.getDocument();
            // The fourth argument of checkDatesSet varies per report: false here and for
            // EmployeeOnProjectsPercent, true for TeamCalendar and Communication.
            if( !checkDatesSet( application, parameterDocument, view, false ) ) {
                return;
            }
            doChart( "EmployeeChart", e );

        } else if ( e.getActionCommand().equals( "PerformReportTeamCalendar" )) {
            // Prüfe, ob Start und Ende gesetzt
            Document parameterDocument = view.getDocument();
            if( !checkDatesSet( application, parameterDocument, view, true ) ) {
                return;
            }
            doChart( "EmployeeChart", e );

        } else if ( e.getActionCommand().equals( "PerformReportCommunication" ) ) {
            // Prüfe, ob Start und Ende gesetzt
            Document parameterDocument = view.getDocument();
            if( !checkDatesSet( application, parameterDocument, view, true ) ) {
                return;
            }
            doChart( "EmployeeChart", e );
            
        } else if ( e.getActionCommand().equals( 
                "PerformReport_EmployeeOnProjectsPercent" ) ) {
            // Prüfe, ob Start und Ende gesetzt
            Document parameterDocument = view.getDocument();
            if( !checkDatesSet( application, parameterDocument, view,false ) ) {
                return;
            }
            doChart( "EmployeeChart", e );
            
        } else if ( e.getActionCommand().equals( "PerformReportSAPPresence" ) ) {
            // Prüfe, ob Start und Ende gesetzt
            Document parameterDocument = view.getDocument();
            if( !checkDatesSet( application, parameterDocument, view ) ) {
                return;
            }
            doChart( "EmployeeChart", e );
            
            
        } else if ( e.getActionCommand().equals( 
                "PerformBonusChartEffortProjects" ) ) {
        Document parameterDocument = view.getDocument();
        doChart( "EmployeeChart", e );

        } else if ( e.getActionCommand().equals( 
                "PerformBonusChartFixedPriceProjects" ) ) {
        Document parameterDocument = view.getDocument();

        doChart( "EmployeeChart", e );
        
        
        } else if ( e.getActionCommand().equals( 
                "PerformJobEffortDistribution" ) ) {
            Document parameterDocument = view.getDocument();
            if( !checkDatesSet( application, parameterDocument, view ) ) {
                return;
            }
            doChart( "EmployeeChart", e );

        } else if ( e.getActionCommand().equals( 
                "PerformReportEmployeeExceedingMaxTime" ) ) {
            Document parameterDocument = view.getDocument();
            if( !checkDatesSet( application, parameterDocument, view ) ) {
                return;
            }
            doChart( "EmployeeChart", e );

        } else if ( e.getActionCommand().equals( 
                "PerformCoreTimeOverrun" ) 
                || e.getActionCommand().equals( 
                "PerformCoreTimeOverrunFFM" ) ) {
            doChart( "EmployeeChart", e );
            
            
            
            
        } else if ( e.getActionCommand().equals( 
                "PerformReportOvertimeReserve" ) ) {
            Document parameterDocument = view.getDocument();
            if( !checkDatesSet( application, parameterDocument, view ) ) {
                return;
            }
            doChart( "EmployeeChart", e );

        } else if ( e.getActionCommand().equals( 
                "PerformUnstaffedEmployees" ) ) {

            doChart( "EmployeeChart", e );

        } else if ( e.getActionCommand().equals( 
                "PerformEmployeeTimeList" ) ) {
            Document parameterDocument = view.getDocument();
            if( !checkDatesSet( application, parameterDocument, view ) ) {
                return;
            }
            doChart( "EmployeeChart", e );

            
        } else if ( e.getActionCommand().equals( 
                "PerformReportTimeTrackingExport" ) ) {
            doChart( "EmployeeChart", e );
            
     
        } else if ( e.getActionCommand().equals( 
                "PerformEmployeeTrackingRestriction" ) ) {

            doChart( "EmployeeChart", e );
            
        } else if ( e.getActionCommand().equals( 
                "PerformReportEmployeeAccruals" ) ) {
            Document parameterDocument = view.getDocument();
            if( !checkDatesSet( application, parameterDocument, view ) ) {
                return;
            }
            // After checkDatesSet both dates are assumed set. If either could be empty here, start
            // or end stays null and the YEAR comparison throws.
            DateTime start = null;
                    if( !parameterDocument.getValue( "Start" ).isNull() ) {
                start = parameterDocument.dateTimeValue( "Start" );
            }
                    
            DateTime end = null;
            if( !parameterDocument.getValue( "End" ).isNull() ) {
                end = parameterDocument.dateTimeValue( "End" );
            }
            
            // Both dates must fall in the same calendar year. Example: 1 Dec 2023 to 31 Jan 2024
            // is rejected.
            if(start.get( Calendar.YEAR )!= end.get( Calendar.YEAR ) ){
                String messageToUser = application.getCaption( "Error", 
                        "Dates of start and end must be within the same year" );
                ViewDialog message = new ViewDialog( (byte) 2, 
                        messageToUser, null );
                view.showDialog( message );
                return;
            }

            doChart( "EmployeeChart", e );
            
        } else if ( e.getActionCommand().equals( 
                "PerformReportMandatoryRest" ) ) {
            doChart( "EmployeeChart", e );
            
        } else if ( e.getActionCommand().equals(
                "PerformOccupationSkillLevelRelation" ) ) {
            doChart( "EmployeeChart", e );     
            
        }
        else if (e.getActionCommand().startsWith( "PerformReportBonusTimeChart" )){
                Document parameterDocument = view.getDocument();
                if( !checkDatesSet( application, parameterDocument, view ) ) {
                    return;
                }
                doChart( "EmployeeChart", e );
        }
        else if (e.getActionCommand().startsWith( "PerformReportSAPExportTimes" )){
                Document parameterDocument = view.getDocument();
                if( !checkDatesSet( application, parameterDocument, view ) ) {
                    return;
                }
                doChart( "EmployeeChart", e );
        }
        else if (e.getActionCommand().startsWith( "PerformReportEmployeeTotal" )){
                Document parameterDocument = view.getDocument();
                if( !checkDatesSet( application, parameterDocument, view ) ) {
                    return;
                }
                doChart( "EmployeeChart", e );
        }
        else if (e.getActionCommand().startsWith( "PerformReportTimeEntrysWithoutTimes" )){
                Document parameterDocument = view.getDocument();
                if( !checkDatesSet( application, parameterDocument, view ) ) {
                    return;
                }
                doChart( "EmployeeChart", e );
        }   
        else if (e.getActionCommand().startsWith( "PerformReportMonthlyTimes" )){
                Document parameterDocument = view.getDocument();
                if( !checkDatesSet( application, parameterDocument, view ) ) {
                    return;
                }
                DateTime start = parameterDocument.dateValue( "Start" );
                DateTime end = parameterDocument.dateValue( "End" );
                
                boolean validate = true;
                // Same single-month rule as the funding hours check: Start is the 1st and End is
                // the last day of that same month.
                if( start.get( Calendar.YEAR ) != end.get( Calendar.YEAR ) ) {
                    validate = false;
                } else if( start.get( Calendar.MONTH ) != end.get( Calendar.MONTH ) ) {
                    validate = false;
                } else if( start.get( Calendar.DAY_OF_MONTH ) != 1 ) {
                    validate = false;
                } else {
                    end.add( Calendar.DATE, 1 );
                    if( end.get( Calendar.DAY_OF_MONTH ) != 1 ) {
                        validate = false;
                    }
                }
                
                if( !validate ) {
                    String s = application.getCaption( "Chart", 
                            "Start and End must be first and last of month" );
                    view.showDialog( new ViewDialog( (byte) 1, s, null ) );
                    return;
                }
                
                doChart( "EmployeeChart", e );
        }
        else if (e.getActionCommand().startsWith( "Perform" )){
            Document parameterDocument = view.getDocument();
            if( !checkDatesSet( application, parameterDocument, view ) ) {
                return;
            }
            doChart( "EmployeeChart", e );
        }
    }

}
