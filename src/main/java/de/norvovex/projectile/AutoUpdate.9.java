package de.norvovex.projectile;

import com.infodesire.bsm.api.document.FieldProperty;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.ComponentApplication;
import com.infodesire.v20.application.Fullname;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.application.config.ClientsDatastore;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.Datastore;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.DuplicateKeyException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryIterator;
import com.infodesire.v20.datastore.SQLDatastore;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.link.Links;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.gui.VisualConfig;
import com.infodesire.v20.multiclient.Client;
import com.infodesire.v20.multiclient.ClientManager;
import com.infodesire.v20.multiclient.impl.AllClients;
import de.norvovex.modules.teamAssignment.TeamAssignmentUtils;
import de.norvovex.pmkernel.Job;
import de.norvovex.project.Unit;
import de.norvovex.project.WorkingTime;
import de.norvovex.projectPlanning.util.ProjectPlanningMigration;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * <p>Automated updates on source code level.
 */
public class AutoUpdate {
	
	/**
	 * Logs the percentage done for a long loop. next() is called once per item before the item is
	 * handled.
	 */
	private class Progress {
	    
	    private Application application;
	    private String      message;
	    private int         total;
	    private int         index = -1;
	    private int         progress;
	    
	    public Progress( Application application, String message, int total ) {
	        
	        this.application = application;
	        this.message = message;
	        this.total = total;
	        
	    }
	    
	    public void next() {
	        
	        // index starts at -1, so the first call reports 0% and the last of total calls reports
	        // (total-1)/total. Example: total 4 logs 25, 50, 75 on calls two to four.
	        index++;
	        // With total 0 any call reports 100%, so an empty run logs one final line instead of
	        // dividing by zero.
	        int currentLevel = 100;
	        if ( total != 0 )
	            currentLevel = (int) (100.0f * index / total);
	        // A line is logged only when the whole percentage rises, so a large total does not
	        // flood the log with repeated values.
	        if ( currentLevel > progress ) {
	            progress = currentLevel;
	            application.log( message + " " + progress + "%" );
	        }
	        
	    }
	    
	}
	
	/*
	 * up-fill new field OrderedEffort/BilledEffort in Confirmation-/InvoiceLine 
	 */
	
	/*
	 * Update rights of working time documents 
	 */

    /*
     * Remove Collection property from all WorkflowConfig transitions
     */
    
    /*
     * remove MaxCapability entries of abstract employees, where no team assignments exists.
     */
    
    /*
     * update utilization colors in visual configuration
     */
    public void autoUpdate167() throws DatastoreException, ApplicationException {
        
        ConfigDatastore configDatastore = (ConfigDatastore) application.getComponentOfType( ConfigDatastore.class );
        Document config = configDatastore.getConfigDocument( "Visual", "Default" );
        VisualConfig visual = (VisualConfig) application.getComponentOfType( VisualConfig.class );
        Color color;
                
        // Only fields that exist and are still empty are filled, so values a user has already set
        // are kept.
        if ( config.hasValue( "UtilizationNormal" ) && config.getValue( "UtilizationNormal" ).isNull() ) {
            color = visual.getInfoColor();
            // Each brighter() call scales the channels up, so the stored utilization colour is a
            // lighter shade of the info colour.
            color = color.brighter().brighter();
            // For an opaque colour getRGB() is negative, because the alpha byte is 0xFF, so
            // subtracting its absolute value from 0x1000000 leaves the plain 24-bit RGB value
            // without alpha. Example: white is 0xFFFFFFFF, which is -1; 0x1000000 - 1 gives
            // 0xFFFFFF.
            config.setValue( "UtilizationNormal", 0x1000000 - Math.abs( color.getRGB() ) );
        }
        
        if ( config.hasValue( "UtilizationFull" ) && config.getValue( "UtilizationFull" ).isNull() ) {
            color = visual.getWarningColor();
            color = color.brighter().brighter();
            // Same conversion as for UtilizationNormal: an opaque colour becomes its 24-bit RGB
            // value.
            config.setValue( "UtilizationFull", 0x1000000 - Math.abs( color.getRGB() ) );
        }

        if ( config.hasValue( "UtilizationOver" ) && config.getValue( "UtilizationOver" ).isNull() ) {
            color = visual.getErrorColor();
            color = color.brighter().brighter();
            // Same conversion as for UtilizationNormal: an opaque colour becomes its 24-bit RGB
            // value.
            config.setValue( "UtilizationOver", 0x1000000 - Math.abs( color.getRGB() ) );
        }

        // The document is saved even when none of the three fields changed.
        config.save( true );
        
    }

    /*
     * update access rights for reports
     */
    public void autoUpdate172() {
        
        try {
            
            // find reports configuration
            Document oldConfig = ConfigDatastore.readConfigDocument( "Module", "Report" );
            
            // find new configuration object
            ClientsDatastore clientsDatastore = ClientsDatastore.getInstance( application );
            Document newConfig = clientsDatastore.getConfigDocument( "AccessManagerConfig", "Default" );
            // Nothing happens when no AccessManagerConfig exists. oldConfig is used without a null
            // check; an exception is logged by the outer catch.
            if ( newConfig != null ) {
                
                // set reports create access rights
                if ( oldConfig.hasValue( "ReportSelectionCreateAccessRights" ) ) {
                    Value value = oldConfig.getValue( "ReportSelectionCreateAccessRights" );
                    if ( !value.isNull() ) {
                        newConfig.setValue( "Reports_ReportSelection_CreateAccessRights", value );
                        newConfig.save( true );                        
                    }
                }
                
            }
            
        }
        catch ( Exception ex ){
            application.log( ex );
        }
        
    }

    /*
     * Handle text-Attribute which was renamed to mailMessage.
     */
    public void autoUpdate174() {
        
        Query query = Query.create( false, "TimedAction" );
        query.setClientAccess( AllClients.ALL_CLIENTS );
        query.add( Query.not( Query.exp( "Option", "=", new Value( "Javascript" ) ) ) );
        query.add( Query.not( Query.exp( "Option", "=", new Value( "Plugin_ReminderSetFields_ProjectStateChange" ) ) ) );
        CollectionDocument timedActions = (CollectionDocument) application.performQuery( query );
        for ( Document timedAction : timedActions ) {
            // Only actions that have a MailMessage field and a non-null Text are moved. Javascript
            // and ReminderSetFields actions are left out by the query.
            if ( timedAction.hasValue( "MailMessage" ) && timedAction.stringValue( "Text" ) != null ) {
                try {
                    timedAction.setValue( "MailMessage", timedAction.getValue( "Text" ) );
                    // Text is reset after its value is copied, so running this again does not copy
                    // it a second time.
                    timedAction.setValue( "Text", new Value( (byte) 0 ) );
                    timedAction.save(true, false);
                } catch (Exception ex) {
                    application.log(ex);
                }
            }
        }
        
    }

    /*
     * Delete old TeamCalendar2-Templates.
     */
    public void autoUpdate175() {
        
        // find default TeamCalendar2-Template
        Query query = Query.create( false, "TeamCalendar2Template" );
        query.add( Query.exp( "Default", "=", new Value( true ) ) );
        // Only default templates named StaffingView or StaffingGantt are deleted.
        query.add( Query.or( Query.exp( "Name", "=", new Value( "StaffingView" ) ), Query.exp( "Name", "=", new Value( "StaffingGantt" ) ) ) );
        CollectionDocument configs = (CollectionDocument) application.performQuery( query );
        
        // delete TeamCalendar2-Templates
        for (Document config : configs) {
            deleteDocument( config.createDocumentLink() );
        }
        
    }

    /*
     * set all units managers and members to existing documents.
     */
    public void autoUpdate177() {
        
        // find all units
        Query query = Query.create(false, "Unit");
        query.setClientAccess(AllClients.ALL_CLIENTS);
        CollectionDocument units = (CollectionDocument) application.performQuery(query);
        for (Document unit : units) {
            try {
            
                // set managers and members to units
                if (unit.hasValue("UnitManagers") && unit.hasValue("UnitMembers")) {
                    ValueList managers = unit.collectionValue("UnitManagers");
                    ValueList team = unit.collectionValue("UnitMembers");
                    // The same ParentUnit link is given as both the old and the new parent, so the
                    // right groups are rebuilt in place.
                    Unit.createRightGroups(application, managers, team, unit.documentLinkValue("ParentUnit"), unit.documentLinkValue("ParentUnit"), unit);
                    // Old and new manager and member lists are the same values, so membership is
                    // written again without changes.
                    Unit.updateEmployees(application, unit.collectionValue("UnitManagers"), managers, unit.collectionValue("UnitMembers"), team, new DocumentLink(unit));
                }
            } catch (DuplicateKeyException e) {
                application.log(e);
            } catch (DatastoreException e) {
                application.log(e);
            } catch (ApplicationException e) {
                application.log(e);
            }
        }
     
    }

    /*
     * run MigrationManager to sync all ProjectPlannings with project plan or jobs in case of single client
     */
    public void autoUpdate179() {
        
        // decide wether multiclient is enabled
        ClientManager clientManager = (ClientManager) application.getComponentOfType(ClientManager.class);
        boolean success = true;
        if (clientManager.getMultiClientEnabled()) {

            // get all clients if enabled and run through each client one by one
            for (Client client : clientManager.getClients()) {
                application.log("migrate ProjectPlannings in client " + client.getId());
                Application clientApplication = new ComponentApplication(client.getId());
                ProjectPlanningMigration ppMigration = new ProjectPlanningMigration(clientApplication);
                // success is placed on the right of &&, so migrate() runs for every client even
                // after one has failed. The result is true only if all clients succeed.
                success = ppMigration.migrate() && success;
            }
        } else {

            // run directly in case of no multiclient being present
            application.log("migrate ProjectPlannings");
            ProjectPlanningMigration ppMigration = new ProjectPlanningMigration(application);
            success = ppMigration.migrate();
        }

        // fix customization value in case of default value is already set true but customization value is false -> probably forced during migration getting default
        if (!projectile.getDefault().getUseJobPlannings() && success) {
            // reset static field to avoid executing save onShow in Job template
            Job.resetUseJobPlannings();

            // update configuration value
            application.log("updating config");
            Document configDocument = projectile.getCustomization("Projectile");
            configDocument.setValue("UseJobPlannings", true);
            // The field is also disabled and hidden, so users cannot switch the setting back.
            configDocument.setProperty("UseJobPlannings", FieldProperty.Enabled, false);
            configDocument.setProperty("UseJobPlannings", FieldProperty.Visible, false);
            try {
                configDocument.save(true);
                // The server is reloaded only after a successful save, so the new setting takes
                // effect.
                Server.getServer().reload();
            } catch (Exception ex) {
                application.log("could not save config");
            }
        }

    }

}
