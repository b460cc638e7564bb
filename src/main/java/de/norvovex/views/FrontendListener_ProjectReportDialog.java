package de.norvovex.views;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.DuplicateKeyException;
import com.infodesire.v20.document.ChangeState;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.gui.view.LabelComponent;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.util.TemplateReplacer;

import de.norvovex.project.printing.PlaceholderCalculation;
import de.norvovex.project.printing.PrintingSettings;
import de.norvovex.project.printing.SimplePrinter;
import de.norvovex.projectile.ProjectileImpl;
import de.norvovex.util.projectReport.ProjectReportDialog;

import java.awt.event.ActionEvent;
import java.util.Set;

/**
 * Action handlers for the project report dialog view; each takes the triggering event and the view
 * whose document it acts on.
 */
public class FrontendListener_ProjectReportDialog extends AbstractFrontendListener {

    
    /**
     * Saves the report if needed, shows any validation messages, and prints only when the document
     * ended up saved.
     */
    public void printReport( ActionEvent ev, View v ) 
            throws Exception {
        Document d = v.getDocument();
        Application app = v.getApplication();
        
        boolean saved = false;
        // A duplicate key on save is retried once with a fresh auto number for "ID"; any other
        // save failure is swallowed and leaves saved false.
        if ( d.getChangeState() != ChangeState.Saved ) {
            try {
                saved = d.save( false, true );
            } catch (Exception e ) {
                if ( e instanceof DuplicateKeyException)
                {
                    if ( d.hasAutoNumber ( d.getIndex( "ID" ) ) )
                    {
                        d.autoNumber ( "ID" );
                        saved = d.save( false, true );
                    }
                }
            }
        } else {
            saved = true; // already saved
        }
        MemoryLog log = new MemoryLog( app );
        // Validation runs even when saving failed, so the user sees why before the method returns.
        d.validate();
        DocumentValidity val = d.getValidity();
        if ( val != null && val.getValidity() != 0 )
        {
            log.logAll ( val.createLog( d ) );
        }
        // The log is never null here; only its size decides whether the log is shown.
        if ( log != null && log.size() > 0 )
        {
            v.showLog( log, false );
        }
        if ( ! saved ) return;

        PrintingSettings ps = ProjectileImpl.getInstance( app ).getPrintingSettings();
        
        // The OpenOffice path is taken only when both settings are enabled; otherwise the report
        // is printed directly without OpenOffice.
        boolean printToOO = ps.getEnableOpenOffice() && ps.getPrintProjectReportDialogWithOO();
        TemplateReplacer tr = new TemplateReplacer( d );
        if ( ! printToOO ) {
            ProjectReportDialog.printReport( d, tr, false );
        } else {
            SimplePrinter s = new SimplePrinter( v );
            s.setTemplateReplacer( tr );
            // With OpenOffice, placeholders are filled lazily through the calculation callback
            // instead of being filled before printing.
            s.setPlaceholderCalculation( new ProjectReportPlaceholderCalculation( d ) );
            s.print();
        }
    }
    
    
    /**
     * Placeholder callback that fills the printer's template replacer from the report document
     * when the printer asks for it.
     */
    private class ProjectReportPlaceholderCalculation 
            implements PlaceholderCalculation {
        
        private Document d;
        
        public ProjectReportPlaceholderCalculation( Document d ) {
            this.d = d;
        }
        
        
        public void calculate( TemplateReplacer templateReplacer ) {
            ProjectReportDialog.printReport( d, templateReplacer, true );
        }
        
    }
    
    
    /**
     * Fills placeholders before opening the designer so the template editor has the report's field
     * values available.
     */
    public void designTemplate( ActionEvent ev, View v ) 
            throws Exception{
        if ( checkSaved( v ) ) {
            Document d = v.getDocument(); 
            TemplateReplacer tr = new TemplateReplacer( d );
            SimplePrinter sp = new SimplePrinter( v );
            ProjectReportDialog.printReport( d, tr, true );		
    
            sp.setTemplateReplacer( tr );
            sp.designTemplate();
        }
    }
    
    
    /**
     * Opens a small dialog offering every flow state except the report's current one; OK is routed
     * to the oK handler.
     */
    public void setState( ActionEvent ev, View v ) 
            throws Exception {
        if ( ! checkSaved( v ) ) return;
        
       final String F_STATE = "Status";
        
    	Application app = v.getApplication();
    	Document projectReport = v.getDocument();
    	// Reports without a "Status" field get no dialog.
    	if ( ! projectReport.hasValue( F_STATE ) ) return;
    	
    	Document dialog = new Document ( app );
		// The fields are added to a fresh document, so a duplicate value cannot occur here and the
		// exception is ignored.
		try {
			dialog.addValue( F_STATE, new Value ( (byte) 0 ), false );
			dialog.addValue( "ProjectReport", new Value ( projectReport.createDocumentLink() ), false );
			dialog.setProperty( "ProjectReport", "Visible", new Value ( "0" ) );
		}
		catch (DuplicateValueException ex) {}
    	
        ValueList states    = app.getCollectionManager().getCollection( "ProjectReportFlowStates" );
    	ValueList statesNew = new ValueList ( app );
    	String originalState = projectReport.stringValue( F_STATE );
    	
    	
    	// J.equal is used so a null current state compares without throwing; with a null state
    	// every flow state is offered.
    	for ( Value v2 : states ) {
    		if ( ! J.equal( v2.stringValue(), originalState ) )
    			statesNew.add( v2 );
    	}
    	
        // The filtered list is registered under a shared collection name, so opening the dialog
        // again replaces the previous list.
        app.getCollectionManager().setCollection( "StatesNew", statesNew );
        dialog.setProperty( F_STATE, "Collection", new Value ( "StatesNew" ) );
        dialog.setProperty( F_STATE, "CaptionsCategory", new Value ( "Value." + "ProjectReportFlowStates" ) );
        View view = app.getViewManager().createView();
        view.setDocument( dialog );
        ViewComponent comp;
        comp = view.createViewComponent( (byte) 1, "Label_Current", 0, 2, 1, 1 );
        ((LabelComponent) comp).setCaption( Loc.system( "Current" ).toString( app ) + ": " );
        view.install( comp );
        comp = view.createViewComponent( (byte) 1, "Label_Current2", 1, 2, 1, 1 );
        ((LabelComponent) comp).setCaption( projectReport.getLocalizedValue( F_STATE ) );
        view.install( comp );
        comp = view.createViewComponent( (byte) 1, "Label_State", 0, 4, 1, 1 );
        ((LabelComponent) comp).setCaption( Loc.system( "New" ).toString( app ) + ": " );
        view.install( comp );
        // Type 3 is the selector bound to "Status", backed by the "StatesNew" collection set
        // above.
        comp = view.createViewComponent( (byte) 3, F_STATE, 1, 4, 1, 1 );
        view.install( comp );
        comp = view.createViewComponent( (byte) 2, "OK", 1, 6, 1, 1 );
        ((LabelComponent) comp).setCaption( "OK" );
        ((ButtonComponent) comp).setOnAction( "actionEvent:OK_" + F_STATE ); 
        view.install( comp );
        view.setActionListener ( this );
        app.showView( view );
    }
    
    
    /**
     * Writes the chosen state into the linked report, saves it, and reopens every view showing
     * that report so they show the new state.
     */
    public void oK( ActionEvent ev, View v, String stateValueName) 
            throws DatastoreException, AccessException, ApplicationException {
        Document d = v.getDocument();
        Application app = v.getApplication();
        View view = (View) ev.getSource();
        Document projectReport = null;
        // The dialog document comes from the event source, not from v.
        d = view.getDocument();
        String newState = null;
        if ( ! d.getValue( stateValueName ).isNull() ) 
        	newState = d.stringValue( stateValueName );
        // Without a selection nothing is saved and only the dialog closes.
        if ( newState != null ) {
        	projectReport = d.followLink( "ProjectReport" );
	        try {
	        	projectReport.setValue( stateValueName, newState );
	        	projectReport.save( true );
	        	projectReport.rightsChanged();
	        	projectReport.reload();
	        } catch ( DatastoreException e ) {
	        	throw e;
	        }
        }
        app.close( view );
        if ( projectReport != null ) {
	        Set<View> views = app.getViewManager().getViewsForDocument( new DocumentLink ( projectReport ) );
	        for ( View v1 : views ) {
	        	// The report is shown again once for each closed view.
	        	app.close( v1 );
	            app.show( projectReport );
	        }
        }
    }

    
    
    /**
     * Creates an unsaved change request prefilled with links to this dialog and its project; the
     * dialog must not be new.
     */
    public void newChangeRequest( ActionEvent ev, View v ) 
            throws Exception {
        if ( ! checkNotNew( v ) ) return;
        Document projectReportDialog = v.getDocument();
        Application app = projectReportDialog.getApplication();
        Document project = projectReportDialog.followLink( "Project", false );
        Document changeRequest = app.createDocument( "ChangeRequest" );
        changeRequest.setValue( "Project", new Value ( new DocumentLink ( project ) ) );
        changeRequest.setValue( "ProjectReportDialog", new Value ( new DocumentLink ( projectReportDialog ) ));
        changeRequest.setChangeState( ChangeState.New );
        app.show( changeRequest );
    }
    
    
    /**
     * Same as newChangeRequest, but creates a "Situation" document.
     */
    public void newSituation( ActionEvent ev, View v ) 
            throws Exception {
        if ( ! checkNotNew( v ) ) return;
        Document projectReportDialog = v.getDocument();
        Application app = projectReportDialog.getApplication();
        Document project = projectReportDialog.followLink( "Project", false );
        Document situation = app.createDocument( "Situation" );
        situation.setValue( "Project", new Value ( new DocumentLink ( project ) ) );
        situation.setValue( "ProjectReportDialog", new Value ( new DocumentLink ( projectReportDialog ) ));
        situation.setChangeState( ChangeState.New );
        app.show( situation );
    }
    
}
