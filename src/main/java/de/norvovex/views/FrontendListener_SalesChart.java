package de.norvovex.views;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.util.BaseException;

import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

/**
 * Sales and marketing report actions, all of which draw the "SalesChart" chart.
 */
public class FrontendListener_SalesChart extends FrontendListener_ChartBase
{
    
    /* =========================================================
       === Verkauf Report: Einnahmen Offenen Angeboten
       ========================================================= */
    
    public void report_EarningsForecast( ActionEvent e, View sourceView ) throws BaseException
    {
        Document parameters = sourceView.getDocument();
        Application app = sourceView.getApplication();
        // Both "Start" and "End" must be set before the forecast is drawn.
        if( !parameters.getValue( "End" ).isNull() && !parameters.getValue( "Start" ).isNull())
        {
            doChart( "SalesChart", e );
        }
        else
        {
            String message = app.getCaption( "Chart", "Start and End must be set" );
            sourceView.showError( message );
        }
    }
    
    /* =========================================================
       === Verkauf Report: Einnahmen von Angeboten
       ========================================================= */
    
    public void report_OffersEarnings(  ActionEvent e, View sourceView ) throws BaseException
    {    
        doChart( "SalesChart", e );
    }
    
    /* =========================================================
       === Verkauf Report: Einnahmen von Projekten
       ========================================================= */
    
    public void report_ProjectsEarnings(  ActionEvent e, View sourceView ) throws BaseException
    {    
        doChart( "SalesChart", e );
    }
    
    /* =========================================================
       === Marketing Report: Customer Contacts
       ========================================================= */
    
    public void report_CustomerContacts(  ActionEvent e, View sourceView ) throws BaseException
    {    
        doChart( "SalesChart", e );
    }
    
    /* =========================================================
      === Time Entries Report 
      ========================================================= */
    
    public void report_TimeEntries(  ActionEvent e, View sourceView ) throws BaseException
    {    
        doChart( "SalesChart", e );
    }
    
    /* =========================================================
      === Economic Evaluations Report
      ========================================================= */
    
    public void report_EconomicEvaluation(  ActionEvent e, View sourceView ) throws BaseException
    {
        Application app = sourceView.getApplication();
        // Report parameters come from the "EconomicEvaluation" customization; with no
        // customization or no value, the one-project restriction stays off.
        Projectile projectile =  (Projectile)app.getComponentOfType( Projectile.class );
                 
        // Parameterdokument für Reports
        Document parameters = projectile.getCustomization( "EconomicEvaluation" );
        boolean restrictOneProject = false;
        Document sourceDoc = sourceView.getDocument();
        ValueList inputDocuments = sourceDoc.collectionValue("Inputdata");
        if( parameters != null && parameters.hasValue( "RestrictOneProject" ) && !parameters.getValue( "RestrictOneProject" ).isNull() )
   	{
            restrictOneProject = parameters.booleanValue( "RestrictOneProject" );
        }
     
        // Only the first selected input is checked to be a project; later entries are not
        // type-checked.
        if( inputDocuments.size() == 0 || !( inputDocuments.get( 0 ).documentLinkValue().getType().equals( "Project" )))
        {
            // Fehlermeldung. Es müssen Projekte selektiert werden
            sourceView.showError( "Chart", "No project selected" );
            return;
        }
        // With the restriction on, exactly one input is needed; given the check above, this part
        // only fires when the count is not 1.
        if( restrictOneProject && ( inputDocuments.size() != 1 || (inputDocuments.size() == 1 && 
            !( inputDocuments.get( 0 ).documentLinkValue().getType().equals( "Project" )))))
        {
            // Fehlermeldung. Es muss ein  Projekt selektiert werden
            sourceView.showError(  "Chart", "No projects are selected" );
            return;
        }      
        doChart( "SalesChart", e );
    }
}
