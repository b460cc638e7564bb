package de.norvovex.pmkernel.util;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.chart.ChartResult;
import com.infodesire.v20.chart.base.DocumentBasedChartParameters;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.figures.FigureParam;
import com.infodesire.v20.figures.FiguresManager;
import com.infodesire.v20.figures.Result;
import com.infodesire.v20.figures.base.SimpleFigureId;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.locale.LocalizedString;

import de.norvovex.charts.AbstractReportBasedChart;
import de.norvovex.charts.earnedValue.ReportEarnedValue;
import de.norvovex.charts.employeeCharts.EmployeeOccupation;
import de.norvovex.charts.employeeCharts.ReportMonthlyTimes;
import de.norvovex.charts.projectCharts.ProjectOverview;
import de.norvovex.charts.projectCharts.ReportProjectMonthlyEfforts;
import de.norvovex.modules.profitFields.ProjectProfitFields;
import de.norvovex.pmkernel.ProjectActivity;
import de.norvovex.project.Project;
import de.norvovex.project.State;
import de.norvovex.project.stateChange.ProjectStateChangeReply;
import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Hands a project's settings down its tree of subprojects.
 */
public class ProjectUtils {

    /**
     * Puts the project into the state: its Active field takes the state's name and the project is
     * saved. A view showing it, when given, is redrawn.
     */
    public static void changeState( Document project, ProjectActivity state, View view ) throws DatastoreException {
        // The state is kept by its name in Active.
        project.setValue( "Active", new Value( state.getName() ) );
        // The project is saved before the redraw, so the view shows the stored state.
        project.save();
        if( view != null ) {
            view.redisplay();
        }
    }

    /**
     * Puts the project into the state named (stateName, the state's name) and, with save, saves it;
     * with history the project's state history (where its template keeps one) gets an entry of the
     * new state. The reason is the host's and is not kept. A failed save is reported in the reply
     * (not ok, its message logged), not thrown.
     */
    public static ProjectStateChangeReply changeState( Document project, ProjectActivity state, String stateName,
            boolean save, boolean history, Value reason ) {
        ProjectStateChangeReply reply = new ProjectStateChangeReply();
        // Active keeps the new state even when the save below fails.
        project.setValue( "Active", new Value( stateName ) );
        try {
            if( history ) {
                // The history entry is made before the project is saved, so the save stores the
                // project with its entry already linked.
                createInitalProjectStateHistory( project );
            }
            if( save ) {
                project.save( true, false );
            }
        } catch( DatastoreException | ApplicationException ex ) {
            // Callers must check reply.ok; no exception reaches them.
            reply.ok = false;
            reply.getLog().error( new LocalizedString( "Error", "$0", ex.getMessage() ) );
        }
        return reply;
    }

    /**
     * Starts the state history of a new project where its template keeps one (StateHistoryEntries): a
     * ProjectStateHistory of its state (Active) now, which becomes its most recent one; the project
     * is stored holding it (a copy, without its listeners), so a reload of the open form shows it.
     */
    public static void createInitalProjectStateHistory( Document project ) throws DatastoreException {
        // Where the template has no StateHistoryEntries, the project is left untouched.
        if( !project.getApplication().getTemplate( "Project" ).hasValue( "StateHistoryEntries" ) ) {
            return;
        }
        Document history = new Document( project.getApplication(), "ProjectStateHistory" );
        history.setValue( "Project", project.createDocumentLink() );
        history.setValue( "State", project.getValue( "Active" ) );
        history.setValue( "Date", project.getApplication().now() );
        // The entry is stored before the project links to it, so the links point to a stored
        // entry.
        history.save();
        project.collectionValue( "StateHistoryEntries" ).add( new Value( history.createDocumentLink() ) );
        project.setValue( "MostRecentProjectStateHistory", history.createDocumentLink() );
        new Document( project, true, true ).saveQuietly();
    }

    /**
     * Whether the project's jobs, with the added estimated time, would pass the project's
     * BudgetLimit: the estimated times of all its jobs plus the added hours against the limit.
     * Null when there is no limit or it is kept.
     */
    public static BudgetLimitExcessInfo getBudgetLimitExcess( Document project, double addEstimatedTime ) {
        // Without a BudgetLimit field, or with an empty one, there is no check.
        if( !project.hasValue( "BudgetLimit" ) || project.getValue( "BudgetLimit" ).isNull() ) {
            return null;
        }
        double budgetLimit = project.doubleValue( "BudgetLimit" );
        Query query = Query.create( false, "Job" );
        query.add( "Project", "=", new Value( project.createDocumentLink() ) );
        // The count starts from the added hours. With a limit of 100, jobs of 60 and 30 and 20
        // hours added, the total is 110, an excess of 10. Reaching the limit exactly is no excess.
        double estimated = addEstimatedTime;
        // Every job stored on the project counts with its stored EstimatedTime, so the added hours
        // must not already be in one of them.
        for( Document job : project.getApplication().performQuery( query ) ) {
            estimated += job.doubleValue( "EstimatedTime" );
        }
        return estimated > budgetLimit
            ? new BudgetLimitExcessInfo( budgetLimit, project.stringValue( "Number" ), estimated - budgetLimit )
            : null;
    }

    /**
     * The projects whose state a header (invoice, offer, confirmation) may bill: its project and the
     * projects below it that have a state still to be billed.
     */
    public static CollectionDocument getInvoiceableProjects( Document header ) {
        // Projects with no state still to be billed are left out.
        return getHeaderProjects( header, candidate -> State.getBillableState( header.getApplication(), candidate ) != null );
    }

    /** The header's project and the projects below it, those the filter accepts. */
    public static CollectionDocument getHeaderProjects( Document header, Predicate<Document> filter ) {
        Application application = header.getApplication();
        CollectionDocument projects = new CollectionDocument( application );
        // A header without a project gives an empty collection, not null.
        if( header.getValue( "Project" ).isNull() ) {
            return projects;
        }
        try {
            Document project = header.followLink( "Project", false );
            CollectionDocument candidates = new Project( project ).getSubprojects( true, false );
            // The header's project is added last and goes through the filter like its subprojects.
            candidates.addDocument( project );
            for( Document candidate : candidates ) {
                if( filter.test( candidate ) ) {
                    projects.addDocument( candidate );
                }
            }
        } catch( DataNotFoundException | AccessException ex ) {
            // The failure is logged and the projects gathered so far, if any, are returned.
            application.log( ex );
        }
        return projects;
    }

    /**
     * The material costs tracked on the project for the parameter's period: the project's figure
     * CostMaterial of source Tracked; 0 when the figure has no value.
     */
    public static double getMaterialCosts( Application application, Document project, FiguresManager figuresManager,
            FigureAgeDefinition figureAge, FigureParam figureParam ) {
        Result result = figuresManager.getFigure( application.getClientId(),
                new SimpleFigureId( ProjectileFigureType.COST_MATERIAL, ProjectileFigureSource.TRACKED, "Project" ),
                figureParam, figureAge, true );
        // A missing result or value counts as 0, so no figure and zero costs look alike.
        return result == null || result.getValue() == null ? 0 : result.getValue().getValue().doubleValue();
    }

    /** The project's currency goes to all its subprojects, down the tree. */
    public static void inheritCurrency( Document project ) throws DatastoreException {
        handDown( project, false, "Currency" );
    }

    /** The project's customer and contact go to all its subprojects, down the tree. */
    public static void inheritCustomer( Document project ) throws DatastoreException {
        handDown( project, false, "Customer", "Contact" );
    }

    /**
     * The project's external flag goes to all its subprojects and to the jobs of the project and
     * of its subprojects; the view is redrawn after.
     */
    public static void inheritExternalFlag( Document project, View view ) throws DatastoreException {
        handDown( project, true, "External" );
        // Unlike changeState, this needs a view.
        view.redisplay();
    }

    /** The named fields of the project go to all its subprojects, down the tree. */
    public static void inheritParticularFields( Document project, ValueList fieldNames ) throws DatastoreException {
        // An empty list copies no field, but every subproject is still saved.
        String[] fields = new String[fieldNames.size()];
        for( int i = 0; i < fields.length; i++ ) {
            fields[i] = fieldNames.get( i ).stringValue();
        }
        handDown( project, false, fields );
    }

    /**
     * Runs the chart on the parameters: the view it draws is shown in a window of its own, a
     * failure is told in the view.
     */
    public static void performChart( AbstractReportBasedChart chart, Document parameters, View view ) {
        ChartResult result = chart.execute( new DocumentBasedChartParameters( parameters ), true );
        // An invalid result only shows its message in the calling view.
        if ( result.getValid() ) {
            view.getApplication().showView( result.getView(), true );
        } else {
            view.showError( result.getErrorMessage() );
        }
    }

    /**
     * Runs the chart the dialog of showChartDialogue names (ChartName) on the parameters kept for
     * it, with the period of the dialog (Start, End); the dialog closes. Without kept parameters
     * the view is told so.
     */
    public static void performChartNow( Application application, View view, Document dialog ) {
        Document source = dialog.followLink( "Project" );
        // The parameters are found under the key showChartDialogue used, the id of the dialog's
        // Project. A dialog without a Project, or with nothing kept, ends in the error.
        Document parameters = source == null ? null : (Document) application.getData( "CurrentChart_" + source.stringValue( "Id" ) );
        if ( parameters == null ) {
            view.showError( application.getCaption( "Chart", "No chart parameters" ) );
            return;
        }
        // The dialog's period replaces the kept Start and End; ChartPeriod is not taken back.
        parameters.setValue( "Start", dialog.getValue( "Start" ) );
        parameters.setValue( "End", dialog.getValue( "End" ) );
        String name = dialog.stringValue( "ChartName" );
        // Any other name, or none, runs ReportMonthlyTimes.
        AbstractReportBasedChart chart = "EmployeeOccupation".equals( name ) ? new EmployeeOccupation( application )
            : "ProjectOverview".equals( name ) ? new ProjectOverview( application )
            : "EarnedValueFinance".equals( name ) ? new ReportEarnedValue( application )
            : "ReportProjectMonthlyEfforts".equals( name ) ? new ReportProjectMonthlyEfforts( application ) : new ReportMonthlyTimes( application );
        // The dialog is closed first; performChart still uses this view to reach the application
        // and to report a failure.
        application.close( view );
        performChart( chart, parameters, view );
    }

    /**
     * Presets the project's field from its financial document, the customer of its client (Client):
     * the customer's value, where it has one.
     */
    public static void presetFieldFromFinancialDocument( Document project, String field ) {
        DocumentLink client = project.documentLinkValue( "Client" );
        // Without a client link nothing is preset.
        if( client == null ) {
            return;
        }
        try {
            Document customer = project.getApplication().getDocument( client );
            // An empty customer value leaves the project's value as it is, so a preset never
            // clears it.
            if( !customer.getValue( field ).isNull() ) {
                project.setValue( field, customer.getValue( field ) );
            }
        } catch( DatastoreException | AccessException ex ) {
            project.getApplication().log( ex );
        }
    }

    /**
     * The address of the contact just chosen in the field ("Contact4") goes into the document's
     * address field of the same number ("Address4"), where it has one; the view shows it.
     */
    public static void setContactAddress( View view, String field, Document document ) throws Exception {
        // Every "Contact" in the name is replaced, so "Contact4" becomes "Address4".
        String addressField = field.replace( "Contact", "Address" );
        // A document without the matching address field is left alone.
        if( !document.has( addressField ) ) {
            return;
        }
        // When the contact is cleared, the address field is reset to this value rather than
        // keeping the old address.
        Value address = new Value( (byte) 1 );
        if( !document.getValue( field ).isNull() ) {
            address = document.getApplication().load( document.documentLinkValue( field ) ).getValue( "Address" );
        }
        document.setValue( addressField, address );
        view.redisplay();
    }

    /**
     * Lets the user set the chart's period before it runs: a dialog ("ChartParameterDialog":
     * ChartName, Project the document the view shows, Start, End, ChartPeriod) whose actions go to
     * the listener; the chart parameters are kept until then as the application's data
     * "CurrentChart_" and the id of the view's document.
     */
    public static void showChartDialogue( View view, Document parameters, String chartName, ExtendedActionListener listener ) {
        Application application = view.getApplication();
        Document source = view.getDocument();
        // The key is the id of the view's document. A second dialog for the same document replaces
        // the parameters kept by the first.
        application.putData( "CurrentChart_" + source.stringValue( "Id" ), parameters );
        Document dialog = new Document( application, "ChartParameterDialog" );
        dialog.setValue( "ChartName", new Value( chartName ) );
        dialog.setValue( "Project", new Value( source.createDocumentLink() ) );
        // The dialog opens on the chart's current period.
        dialog.setValue( "Start", parameters.getValue( "Start" ) );
        dialog.setValue( "End", parameters.getValue( "End" ) );
        dialog.setValue( "ChartPeriod", parameters.getValue( "ChartPeriod" ) );
        View dialogView = new View( application );
        dialogView.setDocument( dialog );
        dialogView.setActionListener( listener );
        application.show( dialogView );
    }

    /** Computes the project's profit fields and figures anew. */
    public static void recalculate( Document project ) throws ApplicationException {
        ProjectProfitFields.recalculate( project );
        project.recalculateFigures( null, false, true );
    }

    /**
     * The tailoring values follow the project's complexity; the tailoring document's template computes
     * them when it is saved, so it is saved anew.
     */
    public static void setTailoringData( Document tailoring ) throws DatastoreException, ApplicationException {
        // Nothing is set here; the values come only from saving.
        tailoring.save( true );
    }

    /**
     * Copies the project's fields into its subprojects, with jobs into its jobs too, and on down
     * the tree. A link that can't be followed is logged and left out.
     */
    private static void handDown( Document project, boolean jobs, String... fields ) throws DatastoreException {
        // At each level, the jobs take the fields before the subprojects are walked.
        if( jobs ) {
            for( Document job : linked( project, "Jobs" ) ) {
                copy( project, job, fields );
            }
        }
        for( Document subproject : linked( project, "Subprojects" ) ) {
            // Each subproject is saved with its parent's values before its own subprojects copy
            // from it, so every level ends up with the top project's values.
            copy( project, subproject, fields );
            handDown( subproject, jobs, fields );
        }
    }

    private static void copy( Document from, Document to, String... fields ) throws DatastoreException {
        for( String field : fields ) {
            to.setValue( field, from.getValue( field ) );
        }
        // Every target is saved even when nothing changed. A failing save stops the walk with the
        // exception, and the documents saved before it stay changed.
        to.save();
    }

    private static List<Document> linked( Document document, String list ) {
        Application application = document.getApplication();
        List<Document> documents = new ArrayList<>();
        for( Value link : document.collectionValue( list ) ) {
            try {
                documents.add( application.getDocument( link.documentLinkValue() ) );
            } catch( Exception ex ) {
                application.log( ex );
            }
        }
        return documents;
    }
}
