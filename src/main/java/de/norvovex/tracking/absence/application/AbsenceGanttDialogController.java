package de.norvovex.tracking.absence.application;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.BsmException;
import com.infodesire.v20.application.WebBasedApplication;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.cgi.ServletApplication;
import com.infodesire.v20.gui.cgi.impl.MenuPaneTag;
import com.infodesire.v20.gui.gui5.Gui5Application;
import com.infodesire.v20.gui.multiselect.MultiSelect;
import com.infodesire.v20.gui.multiselect.MultiSelectPane;
import com.infodesire.v20.gui.multiselect.QueryMultiSelect;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.BaseIOException;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.FilesetView;
import com.infodesire.v20.util.TimePeriod;
import com.infodesire.v20.workflow.base.AbstractAfterWorkflowStart;
import com.infodesire.v20.workflow.gui.WorkflowCommentOnInit;

import de.norvovex.gantt.dialog.GanttDialog;
import de.norvovex.gantt.dialog.impl.StandardGanttDialogController;
import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.WorkingTimeType;
import de.norvovex.pmkernel.document.EmployeeDocument;
import de.norvovex.projectWorkflow.ProjectWorkflowConfig;
import de.norvovex.projectile.Projectile;
import de.norvovex.tracking_2.JobAccessProvider;
import de.norvovex.tracking_2.PresenceAccessProvider;
import de.norvovex.workflow.access.ProjectileWorkflowAcl;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;

public class AbsenceGanttDialogController extends StandardGanttDialogController
implements JobAccessProvider, PresenceAccessProvider,
        ProjectileWorkflowAcl {

    
    
    
    private static final long serialVersionUID = 1L;

    
    
    
    private Projectile projectile;
    
    
    
    public AbsenceGanttDialogController( 
            WebBasedApplication application, 
            AbsenceGanttDialogModel model,
            GanttDialog dialog ) {
        super( application, model, dialog );
        projectile = (Projectile)application.getComponentOfType( Projectile.class );
    }
    
    
    
    /**
     * First stage of an application: checks the data and, only if the check passes, asks for
     * confirmation; the workflow itself starts in confirmApplicationYes.
     */
    public void applyForAbsence( ActionEvent actionEvent, View source )
    throws BsmException {
        // Drops the log of an earlier attempt so the reply below is not mixed with stale entries.
        if ( source.getLogView() != null )
            source.removeLog();
        
        // get data from view
        AbsenceApplicationRequest request
            = createRequest( source, false );
        
        // check data; call workflow
        AbsenceApplicationReply reply
            = AbsenceApplicationManager.applyForAbsenceStep1( request, projectile );
        
        showReply( source, reply );
        
        // ask for confirmation?
        if ( reply.ok ) {
            WorkingTimeType absenceType = request.absenceType;
            DateTime start = request.start;
            DateTime end = request.end;
            LocalizedString m = new LocalizedString(
                    "Holiday",
                    "Please confirm application for $0: $1 - $2",
                    application.getCaption(
                            "Value.Presence", absenceType.getName() ),
                    start.getDateString(),
                    end.getDateString() );
            // Scheduled vacation types only get different wording ("creation" instead of
            // "application"); the dialog is otherwise the same.
            if (absenceType == WorkingTimeType.SCHEDULED_VACATION ) {
                m = new LocalizedString(
                        "Holiday",
                        "Please confirm creation of $0: $1 - $2",
                        application.getCaption(
                                "Value.Presence", absenceType.getName() ),
                        start.getDateString(),
                        end.getDateString() );
            }
            else if(absenceType == WorkingTimeType.HALF_SCHEDULED_VACATION) {
                m = new LocalizedString(
                        "Holiday",
                        "Please confirm creation of $0: $1 - $2",
                        application.getCaption(
                                "Value.Presence", absenceType.getName() ),
                        start.getDateString(),
                        end.getDateString() );
            }
            
            // The action name "ConfirmApplication" must match the handler prefix of
            // confirmApplicationYes and confirmApplicationNo, or the answer reaches no method.
            ViewDialog confirmation = new ViewDialog(
                    (byte) 4,
                    m.toString( application ),
                    "actionEvent:" 
                    + "ConfirmApplication",
                    ViewDialog.yesNoOptions(), 
                    ViewDialog.yesNoCaptions( application ) );

            // Stored before the dialog opens because confirmApplicationYes reads the request back
            // from the view instead of rebuilding it from the form.
            request.intoView( source );

            source.showDialog( confirmation );
        }
    }
    
    
    
    /**
     * Builds a request from the form. forDelete takes the period from the removal fields,
     * otherwise from ApplyFrom and ApplyTo; start and end stay null when no removal period is
     * given.
     */
    private AbsenceApplicationRequest createRequest( 
            View source,
            boolean forDelete ) {
        Document document = source.getDocument();
        
        AbsenceApplicationRequest request
                = new AbsenceApplicationRequest();
        if ( forDelete ) {
            TimePeriod period = getDeletePeriod( document );
            if ( period != null ) {
                request.start = period.getStart();
                request.end = period.getEnd();
            }
        }
        else {
            request.start = document.dateValue( "ApplyFrom" );
            request.end = document.dateValue( "ApplyTo" );
        }
        
        request.employee = getEmployee( document );
        // May be null if no valid absence type was chosen; the error is already shown by then.
        request.absenceType = 
                getRelevantWorkingTimeType( source );
        request.comment = document.stringValue( "Comment" );
        request.remainingHoliday
                = document.doubleValue("RemainingHolidays");
        request.appliedForHoliday 
                = document.doubleValue("AppliedForHolidays");
        // Next-year values are optional fields; when absent, remaining stays 0 and applied keeps
        // the field default of 0.
        request.remainingHolidayNextYear = 0;
        if ( document.hasValue( "RemainingHolidaysNextYear" ) )
            request.remainingHolidayNextYear 
                    = document.doubleValue("RemainingHolidaysNextYear");
        if ( document.hasValue( "AppliedForHolidaysNextYear" ) )
            request.appliedForHolidayNextYear 
                    = document.doubleValue("AppliedForHolidaysNextYear");
        if( document.hasValue( "MandatoryLeave" ) )
            request.mandatoryLeave
                    = document.booleanValue("MandatoryLeave");
        // The controller answers the job and presence access questions itself, with the fixed
        // values further below.
        request.jobAccessProvider = this;
        request.presenceAccessProvider = this;
        
        return request;
    }
    

    
    /**
     * An ok reply shows its message as information, a failed one as an error; the log is shown
     * independently of ok.
     */
    private void showReply(
            View source,
            AbsenceApplicationReply reply ) {
        if ( reply.message != null ) {
            if ( reply.ok )
                source.showMessage( reply.message );
            else
                source.showError( reply.message );
        }

        if ( reply.getLog() != null )
            source.showLog( reply.getLog(), false, false );

    }
    
    
    
    /**
     * Runs when the user answers yes. It takes the request stored by applyForAbsence and adds the
     * extra fields, which are read only now, at confirmation time.
     */
    public void confirmApplicationYes( 
            ActionEvent actionEvent, 
            View source ) 
        throws BsmException {
        AbsenceApplicationRequest request 
                = AbsenceApplicationRequest.fromView(source);
        // add "extra" fields to request
        Document document = source.getDocument();
        // A field can be present but null; both checks are needed so that null values leave the
        // request fields unset.
        if ( document.hasValue( "EF1" ) 
                && ! document.getValue( "EF1" ).isNull() ) {
            request.extraField1
                = document.stringValue( "EF1" );
        }
        if ( document.hasValue( "EF2" ) 
                && ! document.getValue( "EF2" ).isNull() ) {
            request.extraDate
                = document.dateValue( "EF2" ).getTime();
        }
        if ( document.hasValue( "EF3" ) 
                && ! document.getValue( "EF3" ).isNull() ) {
            request.extraField3
                = document.stringValue( "EF3" );
        }
        // configure after workflow start
        AbstractAfterWorkflowStart afterStart
                = new AbstractAfterWorkflowStart(
                        application, document ) {
            @Override
            public void wasStarted () {
                AbsenceApplicationRequest request
                        = (AbsenceApplicationRequest)get( "request" );
                View source = (View)get( "source" );
                AbsenceGanttDialogController.this.afterStart( this.document, request, source );
            }
        };
        afterStart.set( "source", source );
        afterStart.set( "request", request );
        request.afterStart = afterStart;
        
        // start workflow
        AbsenceApplicationReply reply
            = AbsenceApplicationManager.applyForAbsenceStep2(
                    request, projectile );
        
        showReply( source, reply );
    }
    
    
    
    /**
     * Runs after the workflow start: clears the form dates, optionally sends the absent sheet,
     * commits, then refreshes the computed days and the started flag.
     */
    private void afterStart(
            Document document,
            AbsenceApplicationRequest request,
            View source ) {
        AbsenceApplicationReply reply
                = new AbsenceApplicationReply();
        ProjectWorkflowConfig projectWorkflowConfig =
				(ProjectWorkflowConfig)application.getComponentOfType(ProjectWorkflowConfig.class);
        try {
			
        	// clear absence dates unless the absent times sheet button is shown
			if(!projectWorkflowConfig.getShowButtonAbsentTimesSheet()) {
				document.setValue("ApplyFrom", new Value((byte) 4));
				document.setValue("ApplyTo", new Value((byte) 4));
			}
				
			// print absent sheet (if configured)
            String sendGroup = projectWorkflowConfig
                    .getSendAbsentSheetToGroup();
            if( sendGroup != null ) {
                AbsenceApplicationManager.printAbsentTimesSheet(
                        request, true, sendGroup, reply );
            }
            
            // Committed before the days are recalculated so the calculation sees the saved state.
            this.commit();
            AbsenceApplicationView
                .calculateDays(document, request.employee);
            AbsenceApplicationView
                .setAbsenceApplicationStarted(
                        document, request.employee, true, source );
            
            // show the views implementing WorkflowCommentOnInit again
            Collection<View> views = new ArrayList<>();
            // Only a servlet application has a GUI history; otherwise no views are shown again.
            if ( application instanceof ServletApplication ) {
                views = ((ServletApplication)application)
                        .getGuiHistoryManager()
                        .getViewsImplementing( WorkflowCommentOnInit.class );
            }
            for ( View v : views ) {
                application.show( v );
            }

            if(source.getLogView() != null)
                source.removeLog();
            
            showReply( source, reply );
        } catch (BaseIOException ex) {
            // Wrapped because this callback cannot throw checked exceptions.
            throw new RuntimeException( ex );
        } 
    }
    
    
    
    /**
     * Returns null and shows an error when the choice is empty or not a known type name; callers
     * get no other signal.
     */
    private WorkingTimeType 
    getRelevantWorkingTimeType( View source ) {
        WorkingTimeType relevantWorkingTimeType = null;
        Document document = source.getDocument();
        String choice = "";
       
        if ( ! document.getValue( "ChoiceOfAbsence" ).isNull() ) {
            choice = document.stringValue( "ChoiceOfAbsence" );
   
            try {
                relevantWorkingTimeType 
                        = WorkingTimeType.forName( choice );
            }  
            catch (ClassNotFoundException ex) {
                source.showError( 
                        "Holiday", "Please select an absence type" );
            }
        }
        else {
            source.showError( 
                    "Holiday", "Please select an absence type" );
        }
        
        return relevantWorkingTimeType;
    }

    
    
    @Override
    public void confirm( ActionEvent actionEvent, View source )
    throws BsmException {
        Document document = source.getDocument();
        
        Employee employee = getEmployee( document );
        AbsenceApplicationView.calculateDays(
                document, employee );
        this.commit();
    }
    
    
    
    /**
     * Parses the chosen scheduled vacation text into the form. Accepted shapes: "[type: ]from -
     * to[ - comment]", also with a trailing " -". Any ": " prefix marks a half-day vacation, e.g.
     * "X: 01.02 - 03.02 - trip" gives half, from 01.02, to 03.02, comment trip. Text without " - "
     * changes nothing.
     */
    public void selectForApplication( ActionEvent actionEvent, View source )
    throws BsmException {
        Document document = source.getDocument();
        String periodString 
                = document.stringValue( "SheduledVacation" );
        if ( periodString != null ) {
            boolean isHalf = false;
            int typeSep = periodString.indexOf(": ");
            if ( typeSep != -1 ) {
                isHalf = true;
                periodString = periodString.substring( typeSep+2 );
            }
            int sep = periodString.indexOf(" - ");
            if ( sep != -1 ) {
                String date1String
                        = periodString.substring( 0, sep );
                periodString = periodString.substring( sep+3 );
                String date2String = periodString;
                // A second " - " separates the end date from a comment; a trailing " -" without a
                // comment is cut off as well.
                sep = periodString.indexOf(" - ");
                String commentString = null;
                if ( sep != -1 ) {
                    date2String = periodString.substring( 0, sep );
                    commentString = periodString.substring( sep+3 );
                }
                else if ( sep == -1 ) {
                    sep = periodString.indexOf(" -");
                    if ( sep != -1 )
                        date2String = periodString.substring( 0, sep );
                }
                
                document.setValue( "ApplyFrom", date1String );
                document.setValue( "ApplyTo", date2String );
                if ( isHalf ) {
                    // The approved variant of the type is written, not the scheduled one.
                    document.setValue( "ChoiceOfAbsence", WorkingTimeType
                            .getApprovedType( WorkingTimeType.HALF_SCHEDULED_VACATION ).getName() );
                }
                else {
                    document.setValue( "ChoiceOfAbsence", WorkingTimeType
                            .getApprovedType( WorkingTimeType.SCHEDULED_VACATION ).getName() );
                }
                if ( commentString != null )
                    document.setValue( "Comment", commentString );
            }
        }
    }
    
    
    
    public void confirmApplicationNo( ActionEvent actionEvent, View source ) 
            throws BsmException {
        if(source.getLogView() != null)
            source.removeLog();
    }

    
    
    /**
     * Removal has two paths: with a workflow the user confirms a removal application; without one,
     * a direct deletion, which needs the request stored in the view.
     */
    public void removeAbsence( ActionEvent actionEvent, View source )
    throws BsmException {
        // get data from view
        AbsenceApplicationRequest request
            = createRequest( source, true );
        
        // check data; call workflow
        AbsenceApplicationReply reply
            = AbsenceApplicationManager.removeAbsenceStep1( 
                    request, projectile );
        
        showReply( source, reply );
        
        // ask for confirmation?
        if ( ! reply.ok )
            return;
        
        // The workflow path does not store the request; removalAbsenceWorkflowYes rebuilds it from
        // the form.
        if ( reply.workflow ) {
            LocalizedString m = new LocalizedString(
                    "Holiday",
                    "Please confirm application for removal of $0: $1 - $2",
                    application.getCaption(
                            "Value.Presence", request.absenceType.getName() ),
                    request.start.getDateString(),
                    request.end.getDateString() );

            ViewDialog confirmation = new ViewDialog(
                    (byte) 4,
                    m.toString( application ),
                    "actionEvent:RemovalAbsenceWorkflow",
                    ViewDialog.yesNoOptions(),
                    ViewDialog.yesNoCaptions( application ) );

            source.showDialog( confirmation );
        }
        else {
            LocalizedString m = new LocalizedString(
                    "Holiday",
                    "Please confirm removal of $0: $1 - $2",
                    application.getCaption(
                            "Value.Presence",
                            request.absenceType.getName() ),
                    request.start.getDateString(),
                    request.end.getDateString() );

            ViewDialog confirmation = new ViewDialog(
                    (byte) 4,
                    m.toString( application ),
                    "actionEvent:RemoveAbsence",
                    ViewDialog.yesNoOptions(),
                    ViewDialog.yesNoCaptions( application ) );

            request.intoView( source );

            source.showDialog( confirmation );
        }
    }
    
    
    
    public void removeAbsenceYes(
            ActionEvent actionEvent, View source ) throws BsmException {
        AbsenceApplicationRequest request
            = AbsenceApplicationRequest.fromView(source);
        
        // check and delete absences without workflow
        AbsenceApplicationReply reply
            = AbsenceApplicationManager.removeAbsenceStep2_noWorkflow(
                    request, projectile );
        
        showReply( source, reply );
        
        if ( ! reply.ok )
            return;
        ProjectWorkflowConfig projectWorkflowConfig =
                (ProjectWorkflowConfig)application
                .getComponentOfType( ProjectWorkflowConfig.class);
        Document document = source.getDocument();
        
        // clear removal dates unless the absent times sheet button is shown
        if(!projectWorkflowConfig.getShowButtonAbsentTimesSheet()){
            document.setValue("RemoveFrom", new Value((byte) 4));
            document.setValue("RemoveTo", new Value((byte) 4));
        }
        this.commit();
        
        Employee employee = request.employee;
        AbsenceApplicationView
            .calculateDays(document, employee);
        AbsenceApplicationView
            .setAbsenceDeletionStarted(
                    document, employee, true, source );
        
        
        // The log stays visible on failure so the user can read why.
        if(source.getLogView() != null && reply.ok)
            source.removeLog();
    }
    
    
    
    /**
     * Rebuilds the request from the current form values, not from a stored copy.
     */
    public void removalAbsenceWorkflowYes( 
            ActionEvent actionEvent,
            View source ) throws BsmException {
        AbsenceApplicationRequest request
            = createRequest( source, true );
        
        // start workflow
        AbsenceApplicationManager.removeAbsenceStep2_withWorkflow(
                request, projectile );
        
        Document document = source.getDocument();
        // Only the apply fields are cleared here; the removal fields keep their values.
        document.setValue("ApplyFrom", new Value((byte) 4));
        document.setValue("ApplyTo", new Value((byte) 4));
        
        commit();
    }
    
    
    
    public void generateAbsentTimesSheet( 
            ActionEvent actionEvent, View source )
            throws BsmException {
        // get data from view
        AbsenceApplicationRequest request
            = createRequest( source, false );
        
        // check data
        AbsenceApplicationReply reply
            = AbsenceApplicationManager.checkDates(
                    request, true, false, projectile );
        if ( reply.ok ) {
            // create file
            AbsenceApplicationManager.printAbsentTimesSheet(
                    request, true, null, reply );

            if ( reply.fileset != null ) {
                FilesetView filesetView
                        = new FilesetView(
                                application,
                                application.getCaption(
                                        "Application", 
                                        "Fehlzeitenmeldung"),
                                reply.fileset, "_new" );
                application.show( filesetView );
            }
        }
        
        // show feedback
        showReply( application.getCurrentView() , reply );
    }
    
    
    
    public void generateAbsentTimesSheetDelete( 
            ActionEvent actionEvent, View source )
            throws BsmException {
        // get data from view
        AbsenceApplicationRequest request
            = createRequest( source, true );
        
        // check data
        AbsenceApplicationReply reply
            = AbsenceApplicationManager.checkDates(
                    request, true, false, projectile );
        if ( reply.ok ) {
            // create file
            AbsenceApplicationManager.printAbsentTimesSheet(
                    request, false, null, reply );
            
            if ( reply.fileset != null ) {
                FilesetView filesetView
                        = new FilesetView(
                                application,
                                application.getCaption(
                                        "Application", 
                                        "Fehlzeitenmeldung"),
                                reply.fileset, "_new" );
                application.show( filesetView );
            }
        }
        
        //show feedback 
        showReply( application.getCurrentView(), reply );
    }
    
    
    
    /**
     * Returns null when there is no linked employee or no access; datastore errors are logged, and
     * both yield null.
     */
    private Employee getEmployee( Document document ) {
        Employee employee = null;
        try {
            Document employeeDoc = document
                    .followLink( "Employee", false );
            if ( employeeDoc != null )
                employee = new EmployeeDocument( employeeDoc );
        }
        catch (AccessException ex) { }
        catch (DatastoreException ex) {
            application.log( ex );
        }
        return employee;
    }
    
    
    
    /**
     * These fixed answers let the absence checks run without real job or presence data: no jobs
     * exist, every job counts as closed, and presence tracking is always allowed.
     */
    @Override
    public int getPresenceAccess() {
        return 9;
    }
    
    
    
    @Override
    public boolean checkAllowTrackingOfPresence(String projectNumber) {
        return true;
    }
    
    
    
    @Override
    public int getJobAccess(String jobNumber) {
        return -1;
    }

    
    
    @Override
    public boolean jobExists(String documentType, String nr) {
        return false;
    }

    
    
    @Override
    public int getJobIndexInternal(String jobNumber) {
        return 0;
    }

    
    
    @Override
    public Document getJobInternal(int jobIndex) {
        return null;
    }
    
    
    
    @Override
    public boolean isJobClosed(String jobNr, DateTime periodDay) {
        return true;
    }

    
    
    /**
     * Shows the delegations whose delegator is the model's employee, as a list in gui5 or
     * otherwise in the multi-select pane.
     */
    public void manageDelegations( 
            ActionEvent actionEvent, View source )
            throws BsmException {
        Query query = Query.create(
                true, "Delegation" );
        DocumentLink employeeLink = new DocumentLink( 
                "Default", "Employee",
                new Value( model.getEmployee().getId() ) );
        query.add( Query.exp(
                "Delegator", "=", 
                new Value( employeeLink ) ) );
        LocalizedString myDelegations
            = new LocalizedString( "Delegation", "My delegations" );
        if ( application.gui5() ) {
            query.setName( myDelegations.toString(application) );
            CollectionDocument list
                = application.performQuery(query);
            Gui5Application gui5Application
                = (Gui5Application)application;
            gui5Application.showListDocument(
                    gui5Application.getCurrentTransaction(),
                    list, null );
        }
        else {
            QueryMultiSelect dataSource = 
                    new QueryMultiSelect( 
                            application, myDelegations, query );
            MultiSelect multiSelect =
                    new MultiSelect( dataSource );
            multiSelect.setShowReload( true );
            MultiSelectPane multiSelectPane = (MultiSelectPane)application
                    .getComponentOfType( MultiSelectPane.class);
            // Earlier selections are cleared so only this list is shown.
            multiSelectPane.clearAllSelections();
            multiSelectPane.addSelection( multiSelect );
            // The "new" button is offered only when the user may create Delegation documents.
            if ( application.getUser().getCreatableDocuments(
                    application.getAccessManager())
                    .contains( "Delegation" ) ) {
                multiSelectPane.getCollectionField().setProperty(
                        "NewAction","pico:de.norvovex.delegation.CreateNewDelegation");
                multiSelectPane.getCollectionField().setProperty(
                        "ShowNew", true);
            }
            else {
                multiSelectPane.getCollectionField().setProperty(
                        "ShowNew", false);
            }
            multiSelectPane.getCollectionField().setProperty(
                    "AllowedDocumentType", "Delegation");
            multiSelectPane.getCollectionField().setProperty(
                    "ColumnConfig", "Start ASC, End, Delegates");
            multiSelectPane.getCollectionField().setProperty(
                    "ShowRemove", false);
            multiSelectPane.getCollectionField().setProperty(
                    "ShowCut", false);
            multiSelectPane.getCollectionField().setProperty(
                    "ShowPaste", false);
            multiSelectPane.getCollectionField().setProperty(
                    "ShowCopy", false);
            multiSelectPane.getCollectionField().setProperty(
                    "ShowQuickSearch", false);
            multiSelectPane.getCollectionField().setProperty(
                    "ListShowCheckBox", false);
            multiSelectPane.getCollectionField().setProperty(
                    "Invert", false);
            if ( application.isJavascriptEnabled() )
                multiSelectPane.getCollectionField().setProperty(
                        "ListShowType", false);
            multiSelectPane.getCollectionField().setProperty(
                    "ListShowIndex", false);
            multiSelectPane.getCollectionField().setProperty(
                    "ShowFind", false);
            MenuPaneTag menuPaneTag = (MenuPaneTag)application.
                    getComponentOfType(MenuPaneTag.class);
            multiSelectPane.reload();
            menuPaneTag.redisplay();
        }
    }
    
    
    
    /**
     * A ToDeleteAbsences value, when present, takes precedence over RemoveFrom and RemoveTo. The
     * result is null when neither gives a period.
     */
    private TimePeriod getDeletePeriod( Document document ) {
        TimePeriod period = null;
        DateTime start = document.dateValue( "RemoveFrom" );
        DateTime end = document.dateValue( "RemoveTo" );
        if ( start != null && end != null ) {
            period = new TimePeriod( start, end );
        }
        if ( document.hasValue( "ToDeleteAbsences" ) 
                && !document.getValue("ToDeleteAbsences").isNull() ) {
            period = TimePeriod.parse( 
                    document.stringValue("ToDeleteAbsences"), 
                    null, (byte) 5 );
        }
        return period;
    }
}
