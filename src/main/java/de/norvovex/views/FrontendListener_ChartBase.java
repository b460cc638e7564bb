package de.norvovex.views;

import com.infodesire.v20.action.listener.DefaultViewActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.chart.AbstractChart;
import com.infodesire.v20.chart.Chart;
import com.infodesire.v20.chart.ChartBackgroundAction;
import com.infodesire.v20.chart.ChartRegistry;
import com.infodesire.v20.chart.ChartResult;
import com.infodesire.v20.chart.ChartUtils;
import com.infodesire.v20.chart.ReportBasedChart;
import com.infodesire.v20.chart.base.DocumentBasedChartParameters;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.DescriptiveSorting;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.view.FieldComponent;
import com.infodesire.v20.report.ReportManager;
import com.infodesire.v20.report.selection.ReportSelection;
import com.infodesire.v20.util.BaseException;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DateUtils;
import com.infodesire.v20.util.TimePeriod;

import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;

/**
 * View action listener for chart configuration documents; the public methods taking an ActionEvent
 * and a View are invoked as view actions, and most of them read and write fields of the view's
 * document.
 */
public class FrontendListener_ChartBase extends DefaultViewActionListener {

    public void addDocuments( ActionEvent e, View view ) {

        Application application = view.getApplication();
        Document document = view.getDocument();

        // When no document type is chosen, every entry of the field's collection is queried in
        // turn, so results for all types accumulate in Inputdata.
        String freetext = document.stringValue( "Freetext" );
        String type = document.stringValue( "DocumentType" );

        if ( type == null ) {
            String collectionName = ( (FieldComponent) view.get( "DocumentType" ) )
                    .getCollection();
            ValueList documentTypeCollection = application.getCollectionManager()
                    .getCollection( collectionName );

            for ( int i = 0; i < documentTypeCollection.size(); i++ ) {

                String docType = documentTypeCollection.get( i ).stringValue();

                query( freetext, docType, application, document );

            }

        }
        else {

            query( freetext, type, application, document );

        }

        // Redisplay comes after all queries so the view shows the merged Inputdata once.
        view.redisplay();

    }

    public void afterViewCreation( ActionEvent e, View view )
            throws BaseException {

        Application application = view.getApplication();
        Document document = view.getDocument();

        String nameString = application.getCaption( "Document",
                document.getType() );

        view.setCaption( nameString );

        // Sortable fields are refreshed before report selections and IDQL queries are loaded, then
        // the view is redrawn once at the end.
        ChartUtils.updateSortableFields( document );

        loadReportSelections( view );

        refreshIDQLQueries( application );

        view.redisplay();

    }

    /**
     * Copies start and end of the named period into Start and End; when no period is chosen both
     * fields stay as they are.
     */
    public void onConfirm_ChartPeriod( ActionEvent e, View view ) {
        Document configuration = view.getDocument();
        String periodName = configuration.stringValue( "ChartPeriod" );
        if ( periodName != null ) {
            TimePeriod period = DateUtils.createPeriod( periodName );
            configuration.setValue( "Start", period.getStart() );
            configuration.setValue( "End", period.getEnd() );
        }
    }

    public void setQuery( ActionEvent e, View view ) {

        ChartUtils.addIDQL( view.getDocument() );
        view.redisplay();

    }

    /**
     * Rebuilds the shared IDQLQueries collection from scratch, so queries whose access dropped
     * below 2 disappear on the next refresh.
     */
    private void refreshIDQLQueries( Application application ) {

        ValueList collection = application.getCollectionManager()
                .getCollection( "IDQLQueries" );

        collection.clear();

        CollectionDocument queries = application.perform(
                Query.create( true, "IDQLQuery" ), "Settings" );

        for ( int i = 0; i < queries.getDocumentCount(); i++ ) {

            Document query = queries.getDocument( i );

            // only queries with sufficient access level are offered
            if ( query.getAccess() >= 2 )
                collection.add( query.getValue( "Name" ) );
        }
    }

    /**
     * Combines the validator's result with the one left on the job by acceptChange, stores the
     * merged result on the job and returns it; returns null when both are null.
     */
    protected DocumentValidity valid( Document job ) {

        DocumentValidator validator = new DocumentValidator();

        DocumentValidity validity = validator.validate( job );

        // The job's validity is reset before acceptChange so only what acceptChange sets is merged
        // below.
        job.setValidity( null );

        acceptChange( job );

        if ( validity == null )
            validity = job.getValidity();
        else
            validity.add( job.getValidity() );

        if ( validity != null ) {

            job.setValidity( validity );

            return validity;
        }

        return validity;
    }

    /**
     * The local validity is always null here, so this method always returns true and never changes
     * the job.
     */
    protected boolean acceptChange( Document job ) {

        DocumentValidity validity = null;

        if ( validity != null ) {
            job.setValidity( validity );
            return false;
        }

        return true;
    }

    /**
     * Results are merged into Inputdata: the first query sets the field, later ones only add
     * entries not already contained, so repeated calls do not create duplicates.
     */
    protected void query( String freetext, String type, Application application,
            Document document ) {
        Query q = new Query();

        q.setCaseSensitive( false );
        q.setDocumentType( type );
        q.setFreetext( freetext );
        // Case-insensitive freetext search, sorted by descriptive sorting of the application.
        q.setSorting( new DescriptiveSorting( application ) );

        CollectionDocument result = application.performQuery( q );
        if ( document.collectionValue( "Inputdata" ) == null ) {
            document.setValue( "Inputdata", result.getValue( "Entries" ) );
        } else {
            ValueList c = result.collectionValue( "Entries" );
            ValueList all = document.collectionValue( "Inputdata" );
            for ( int i = 0; i < c.size(); i++ ) {
                Value v = c.get( i );
                if ( !all.contains( v ) ) {
                    all.add( v );
                }
            }
        }
    }

    /**
     * The chartType argument is ignored; the chart type is read from the ChartAction field
     * instead.
     */
    @SuppressWarnings("unused")
    protected void doChart( String chartType, ActionEvent actionEvent )
            throws BaseException {

        doChart( actionEvent );
    }

    /**
     * Creates the chart selected in ChartAction for the document's type; report-based charts
     * render themselves, other charts go through doChart(Chart, View).
     */
    protected void doChart( ActionEvent e ) throws BaseException {

        View view = (View) e.getSource();
        Document document = view.getDocument();
        Application application = view.getApplication();

        String chartDocumentType = document.getType();
        String chartType = document.stringValue( "ChartAction" );

        Document parameters = view.getDocument();

        Projectile projectile = (Projectile) application.getComponentOfType(
                Projectile.class );

        // When the settings demand it and an IDQL query name is set, Inputdata is emptied before
        // the query result is added, so stale entries are not charted.
        if ( projectile.getSettings().getQueryInputdata() ) {
            String queryName = parameters.stringValue( "IDQL" );
            if ( queryName != null && queryName.trim().length() > 0 ) {
                ValueList inputdata = parameters.collectionValue( "Inputdata" );
                if ( inputdata != null )
                    inputdata.clear();
                ChartUtils.addIDQL( parameters );
            }
        }
        // Reflection failures from creating the chart are wrapped into BaseException.
        try {
            Chart chart = ChartRegistry.createChart( application,
                    chartDocumentType, chartType );

            if ( chart instanceof ReportBasedChart ) {
                ReportBasedChart reportChart = (ReportBasedChart) chart;
                reportChart.doChart( new DocumentBasedChartParameters( parameters ),
                        view );
            } else
                doChart( chart, view );
        } catch ( IllegalAccessException ex ) {
            throw new BaseException( ex );
        } catch ( InstantiationException ex ) {
            throw new BaseException( ex );
        } catch ( InvocationTargetException ex ) {
            throw new BaseException( ex );
        } catch ( NoSuchMethodException ex ) {
            throw new BaseException( ex );
        }
    }

    /**
     * A null result shows nothing; an invalid result shows its error message in the current view.
     */
    protected void doChart( Chart chart, View view ) throws BaseException {

        Application application = view.getApplication();
        Document parameters = view.getDocument();

        ChartResult result = chart.execute(
                new DocumentBasedChartParameters( parameters ), true );

        if ( result != null ) {
            if ( result.getValid() ) {
                application.show( result.getView() );
            } else {
                view.showError( result.getErrorMessage() );
            }
        }
    }

    /**
     * Performn the action directly that is deposited in the chartAction in this
     * document
     *
     * @param e
     * @param view
     * @throws Exception
     */
    public void performNow( ActionEvent e, View view ) throws Exception {

        Document document = view.getDocument();
        Application application = document.getApplication();

        if ( document.getValue( "ChartAction" ).isNull() ) {
            view.showError( "Chart", "Please select a chart" );
            return;
        }

        // The view action to run is stored as the document property "Action_" followed by the
        // ChartAction value.
        Value action = document.getProperty( "Action_" + document.stringValue(
                "ChartAction" ) );

        application.performViewAction( view, action.stringValue() );
    }

    /**
     * Shows the planned execution of the chart selected in 'ChartAction'
     *
     * @param e
     * @param view
     * @throws Exception
     */
    public void timedAction( ActionEvent e, View view ) throws Exception {

        Document document = view.getDocument();
        Application application = document.getApplication();

        if ( document.getState() == 0 ) {
            view.showDialog( new ViewDialog( (byte) 1,
                    application.getCaption( "System",
                            "Please save the Document before performing"
                                    + " Actions with it" ), null ) );
            return;
        }

        if ( document.getValue( "ChartAction" ).isNull() ) {
            view.showError( "Chart", "Please select a chart" );
            return;
        }

        DocumentTemplate timedActionTemplate = application.getTemplate(
                "TimedAction" );
        boolean createNewTimedAction = false;
        // CreateNewTimedAction set on the TimedAction template forces a new timed action;
        // otherwise existing ones of this document type are searched.
        if ( timedActionTemplate.getField( "Configuration" )
                .getProperty( "CreateNewTimedAction" ) != null ) {
            createNewTimedAction = timedActionTemplate.getField( "Configuration" )
                    .getProperty( "CreateNewTimedAction" ).booleanValue();
        }
        CollectionDocument timedActions = new CollectionDocument( application );
        if ( !createNewTimedAction ) {
            boolean fetchMatchingChart = false;
            if ( timedActionTemplate.getField( "Configuration" )
                    .getProperty( "FetchMatchingChart" ) != null ) {
                fetchMatchingChart = timedActionTemplate.getField( "Configuration" )
                        .getProperty( "FetchMatchingChart" ).booleanValue();
            }
            Query query = Query.create( true, "TimedAction" );
            query.add( Query.exp( "DocumentType", "=",
                    new Value( document.getType() ) ) );
            // FetchMatchingChart narrows the search to timed actions whose Configuration links
            // this very document.
            if ( fetchMatchingChart ) {
                query.add( "Configuration", "=",
                        new Value( document.createDocumentLink() ) );
            }

            timedActions = application.perform( query, "Default" );
        }

        // No match opens a new timed action, exactly one opens it directly, several are listed
        // with a notice.
        if ( timedActions.getDocumentCount() == 0 ) {
            // there is no Document for this chart
            // so, add a new Action as a new Document
            application.show( AbstractChart.createTimedAction( document ) );
        } else if ( timedActions.getDocumentCount() == 1 ) {
            application.show( timedActions.getDocument( 0 ) );
        } else {
            application.show( timedActions );
            application.getCurrentView().showMessage(
                    application.getCaption( "System", "Multiple planned executions"
                            + " exist already" ) );
        }
    }

    public void performBackground( ActionEvent e, View view ) throws Exception {

        if ( !checkSaved( view ) )
            return;

        Document document = view.getDocument();
        Application application = document.getApplication();

        if ( document.getValue( "ChartAction" ).isNull() ) {
            view.showError( "Chart", "Please select a chart" );
            return;
        }

        // The chart runs as a transient timed action on the server, so the user only gets a
        // notice, not the result, here.
        Server.getServer().getTimedActionManager().addTransientAction(
                new ChartBackgroundAction( document ) );

        view.showMessage( application.getCaption( "System", "Your action will be"
                + " performed in background" ) );
    }

    public void reportDesigner( ActionEvent e, View view ) throws Exception {

        Document document = view.getDocument();
        Application application = document.getApplication();

        String chartDocumentType = document.getType();
        String chartType = document.stringValue( "ChartAction" );

        if ( chartType == null ) {
            view.showError( "Chart", "Please select a chart" );
            return;
        }

        Chart chart = ChartRegistry.createChart( application, chartDocumentType,
                chartType );

        if ( chart instanceof ReportBasedChart ) {
            ReportBasedChart reportChart = (ReportBasedChart) chart;
            if ( !reportChart.isDesigneableReport() ) {
                view.showInfo( "Chart", "This chart does not support customizable"
                        + " reports" );
            } else {
                // One sample document per report sample template serves as data for the report
                // selection view.
                DocumentTemplate[] reportSamples = reportChart.createReportSamples();

                CollectionDocument data = new CollectionDocument( application );

                for ( int i = 0; i < reportSamples.length; i++ ) {
                    data.addDocument( reportSamples[ i ].createQuietly(
                            application, null ) );
                }

                ReportManager reportManager = (ReportManager) application.getComponentOfType(
                        ReportManager.class );

                application.show( reportManager.createReportSelectionView(
                        getReportSelection( view ), data ) );

            }
        } else {
            view.showInfo( "Chart", "This chart does not support reports" );
        }
    }

    /**
     * Returns null when no chart is selected, the chart is not report based, or creating it fails;
     * failures are logged and shown.
     */
    private ReportSelection getReportSelection( View view ) {

        Document document = view.getDocument();
        Application application = document.getApplication();

        String chartDocumentType = document.getType();
        String chartType = document.stringValue( "ChartAction" );

        if ( chartType != null ) {

            try {
                Chart chart = ChartRegistry.createChart( application,
                        chartDocumentType, chartType );

                if ( !( chart instanceof ReportBasedChart ) )
                    return null;

                ReportBasedChart reportChart = (ReportBasedChart) chart;
                return reportChart.getReportSelection(
                        new DocumentBasedChartParameters( document ) );
            } catch ( Exception ex ) {
                application.log( ex );
                application.show( ex );
            }
        }

        return null;
    }

    public void confirmChart( ActionEvent e, View view ) {

        loadReportSelections( view );
        view.redisplay();
    }

    public void afterToolbarAction( ActionEvent e, View view ) {

        loadReportSelections( view );
        refreshIDQLQueries( view.getApplication() );
        view.redisplay();
    }

    /**
     * Loads available Report types
     *
     * @param view
     */
    private void loadReportSelections( View view ) {

        ChartUtils.loadReportSelection( view );
    }

    public boolean checkDatesSet( Application application, Document document,
            View view ) {
        return checkDatesSet( application, document, view, true );
    }

    /**
     * With dateRequired false, missing dates pass; only a start after end is rejected.
     */
    public boolean checkDatesSet( Application application, Document document,
            View view, boolean dateRequired ) {
        String message = application.getCaption( "Chart", "Start and End must be"
                + " set" );
        if ( dateRequired && ( document.getValue( "End" ).isNull()
                || document.getValue( "Start" ).isNull() ) ) {
            view.showDialog( new ViewDialog( (byte) 1, message,
                    (String) null ) );
            return false;
        }
        DateTime start = document.dateValue( "Start" );
        DateTime end = document.dateValue( "End" );
        if ( start != null && end != null && start.compare( end ) > 0 ) {

            message = application.getCaption( "Error", "Dates of start and end"
                    + " in wrong order" );
            view.showDialog( new ViewDialog( (byte) 2, message, (String) null ) );
            return false;
        }
        return true;
    }
}
