package de.norvovex.projectile;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.Datastore;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.multiclient.impl.AllClients;
import com.infodesire.v20.util.DateTime;
import de.norvovex.modules.externalDayRate.ExternalDayRateModule;
import de.norvovex.project.DirectProjectDependant;
import de.norvovex.project.InvoiceLine;
import de.norvovex.project.OrderToRelease;
import de.norvovex.project.RequestAndOffer;
import de.norvovex.project.printing.PrintOutUtils;
import java.util.ArrayList;
import java.util.List;

public class AutoUpdate {

   /**
    * Writes percent-done lines to the application log during long update loops.
    */
   private class Progress {

      private Application application;

      private String message;

      private int total;

      /**
       * Starts at -1 so the first next() call, made before the first document is handled, reports
       * 0 of total.
       */
      private int index = -1;

      private int progress;

      public Progress( Application application, String message, int total ) {

         this.application = application;
         this.message = message;
         this.total = total;

      }

      /**
       * Call once per item before handling it. Progress never goes down, and a repeated percent is
       * not logged again.
       */
      public void next() {

         index++;

         // With total 0 there is nothing to count, so the level jumps straight to 100 and is
         // logged once.
         int currentLevel = 100;

         if ( total != 0 ) {
            // Integer percent of finished steps, truncated. Example: index 3 of total 8 gives
            // 100.0 * 3 / 8 = 37.5, logged as 37. The float factor keeps the division from
            // truncating to 0 for every index below total.
            currentLevel = (int) ( 100.0f * index / total );
         }

         // A line is logged only when the whole percent rises, so a run over thousands of
         // documents writes at most about one hundred lines.
         if ( currentLevel > progress ) {
            progress = currentLevel;
            application.log( message + " " + progress + "%" );
         }

      }

   }

   /**
    * Moves the assessable time display flags from the Projectile customization into a
    * TrackAssessableTimeSettings config named Default. Missing fields are filled in, and existing
    * values are never overwritten.
    */
   public void autoUpdate105() throws DatastoreException, ApplicationException {

      ConfigDatastore configDatastore = (ConfigDatastore) application.getComponentOfType( ConfigDatastore.class );
      Document assTimeConfig = configDatastore.getConfigDocument( "TrackAssessableTimeSettings", "Default" );
      Document projectileConfig = projectile.getCustomization( "Projectile" );

      boolean showInternalNote = false;
      boolean showLocation = false;

      if ( assTimeConfig == null ) {

         assTimeConfig = application.create( "Config", "TrackAssessableTimeSettings" );
         // The old location flag is taken only when a new settings document is created. Existing
         // settings keep what they have or get false.
         if ( projectileConfig.hasValue( "AssessableTime_Entries_Location" ) ) {
            showLocation = projectileConfig.booleanValue( "AssessableTime_Entries_Location" );
         }
         assTimeConfig.addValue( "Name", new Value( "Default" ), true );
         assTimeConfig.addValue( "ShowInternalNote", new Value( showInternalNote ), false );
         assTimeConfig.addValue( "ShowLocation", new Value( showLocation ), false );
         assTimeConfig.setDatastore( configDatastore );
         assTimeConfig.setType( "TrackAssessableTimeSettings" );

      }
      else {

         if ( !assTimeConfig.hasValue( "ShowInternalNote" ) ) {
            assTimeConfig.addValue( "ShowInternalNote", new Value( showInternalNote ), false );
         }
         if ( !assTimeConfig.hasValue( "ShowLocation" ) ) {
            assTimeConfig.addValue( "ShowLocation", new Value( showLocation ), false );
         }
         if ( !assTimeConfig.hasValue( "ShowOccupation" ) ) {
            assTimeConfig.addValue( "ShowOccupation", new Value( false ), false );
         }

      }

      // These three settings copy the old Projectile customization values as they are, for both
      // new and existing settings documents.
      if ( !assTimeConfig.hasValue( "ShowEntriesPerTab" ) ) {
         assTimeConfig.addValue( "ShowEntriesPerTab", projectileConfig.getValue( "AssessableTime_Entries_Tab" ), false );
      }
      if ( !assTimeConfig.hasValue( "ShowJobDescription" ) ) {
         assTimeConfig.addValue( "ShowJobDescription", projectileConfig.getValue( "AssessableTime_Job_Description" ), false );
      }
      if ( !assTimeConfig.hasValue( "ShowProjectDescription" ) ) {
         assTimeConfig.addValue( "ShowProjectDescription", projectileConfig.getValue( "AssessableTime_Project_Description" ), false );
      }

      // This test uses has(), unlike the hasValue() tests around it.
      if ( projectileConfig.has( "AssessableTime_Entries_Location" ) ) {
         projectileConfig.setProperty( "AssessableTime_Entries_Location", "Visible", new Value( "0" ) );
      }
      if ( projectileConfig.hasValue( "AssessableTime_Entries_InternalNote" ) ) {
         projectileConfig.setProperty( "AssessableTime_Entries_InternalNote", "Visible", new Value( "0" ) );
      }
      // The old fields are hidden in the Projectile customization, not removed, so their values
      // stay readable.
      projectileConfig.setProperty( "AssessableTime_Job_Description", "Visible", new Value( "0" ) );
      projectileConfig.setProperty( "AssessableTime_Project_Description", "Visible", new Value( "0" ) );
      projectileConfig.setProperty( "AssessableTime_Entries_Tab", "Visible", new Value( "0" ) );

      projectileConfig.setValue( "IncludeOnlyCheckedForeignInvoiceLines", true );

      // Both documents are saved before the server reload so that the reload picks up the new
      // settings.
      assTimeConfig.save( true, false );
      projectileConfig.save( true, false );

      // Reloads the whole server so the changed configuration takes effect.
      Server.getServer().reload();

   }

   public void autoUpdate106() {

      // Setzen des Tagessatzes in den Rechnungsablagen aus den am Job gepflegten Tagessätzen.
      DocumentTemplate template = application.getTemplate( "InvoiceLine" );
      // Runs only when the invoice line template has DailyPrice and the external day rate module
      // is present. Otherwise nothing is changed.
      if ( template.hasValue( "DailyPrice" ) && application.hasModule( ExternalDayRateModule.MODULE_NAME ) ) {

         CollectionDocument invoiceLines = application.perform( Query.create( false, template.getType() ) );
         for ( int i = 0; i < invoiceLines.getDocumentCount(); i++ ) {

            Document invoiceLine = invoiceLines.getDocument( i );
            DocumentLink sourceLink = null;
            if ( !invoiceLine.getValue( "Source" ).isNull() ) {
               sourceLink = invoiceLine.documentLinkValue( "Source" );
            }

            // Only lines whose Source links to a Job get a new DailyPrice. All other lines are
            // still saved unchanged.
            if ( sourceLink != null && sourceLink.getType().equals( "Job" ) ) {

               try {

                  Document job = application.load( sourceLink );
                  invoiceLine.setValue( "DailyPrice", job.doubleValue( "ExternalDayRate" ) );

               }
               catch ( DataNotFoundException e ) {
                  application.log( e );
               }

            }

            // Datastore actions are switched off only around each save, so the job lookup above
            // runs with actions on. A save error is logged and the loop goes on. Because actions
            // are switched back on after the catches, an exception not caught here leaves them
            // off.
            application.getDatastore( "Default" ).activateActions( false );
            try {
               invoiceLine.save( true );
            }
            catch ( DatastoreException e ) {
               application.log( e );
            }
            catch ( ApplicationException e ) {
               application.log( e );
            }
            application.getDatastore( "Default" ).activateActions( true );

         }

      }

   }

   public void autoUpdate109() throws DatastoreException, ApplicationException {

      String oldScript;
      String newScript;
      Document moduleTimesheet = ConfigDatastore.getInstance( application ).getConfigDocument( "Module", "Timesheet" );
      if ( moduleTimesheet != null ) {
         oldScript = "scripts/timesheet-import.bsh";
         newScript = "scripts/TimesheetImport.java";
         // Changes the script only when it still points to the old path. A customized script is
         // left as it is.
         if ( J.equal( moduleTimesheet.stringValue( "Script" ), oldScript ) ) {
            moduleTimesheet.setValue( "Script", newScript );
            moduleTimesheet.save( true );
         }
      }

   }

   public void autoUpdate111() throws DatastoreException, ApplicationException {

      Query query = Query.create( false, "WorkflowConfig" );
      query.setDatastore( "WorkflowConfig" );
      CollectionDocument wfConfigs = application.perform( query );
      int count = wfConfigs.getDocumentCount();

      for ( int i = 0; i < count; i++ ) {
         Document wfConfig = wfConfigs.getDocument( i );
         // Removes the Collection property from the Name field of every workflow config.
         wfConfig.removeProperty( wfConfig.getIndex( "Name" ), "Collection" );
         wfConfig.save( true, false );
      }

   }

   public void autoUpdate112() throws DatastoreException, ApplicationException {

      Query query;

      DocumentTemplate invoiceLineTemplate = application.getTemplate( "InvoiceLine" );

      if ( invoiceLineTemplate.hasValue( "Employee" ) ) {

         query = Query.create( false, "InvoiceLine" );
         // Selects lines whose Employee matches this byte value, and then sets the employee on
         // each of them.
         query.add( Query.exp( "Employee", "=", new Value( (byte) 8 ) ) );
         Datastore defaultDatastore = application.getDefaultDatastore();
         defaultDatastore.activateActions( false );
         CollectionDocument invoiceLines = application.perform( query );
         int count = invoiceLines.getDocumentCount();
         Progress progress = new Progress( application, "Set employee in invoice lines", count );
         for ( int i = 0; i < count; i++ ) {
            progress.next();
            Document line = invoiceLines.getDocument( i );
            line.setNotifyOn( false );
            InvoiceLine.setEmployee( line );
            line.save( true, false );
         }
         defaultDatastore.activateActions( true );

      }

   }

   public void autoUpdate113() throws DatastoreException, ApplicationException {

      Datastore defaultDatastore = application.getDefaultDatastore();
      DocumentTemplate projectTemplate = application.getTemplate( defaultDatastore, "Project" );
      // Sets Year from the planned begin date. Projects without a planned begin date keep their
      // Year.
      if ( projectTemplate.hasValue( "Year" ) ) {
         Query query = Query.create( false, projectTemplate.getType() );
         CollectionDocument projectsCollection = application.perform( query );
         defaultDatastore.activateActions( false );
         for ( Document project : projectsCollection ) {
            if ( !project.getValue( "ProjectBeginDatePlanning" ).isNull() ) {
               DateTime beginDate = project.dateTimeValue( "ProjectBeginDatePlanning" );
               // field 1 is the year
               project.setValue( "Year", new Value( beginDate.get( 1 ) ) );
               project.save( true );
            }
         }
         defaultDatastore.activateActions( true );
      }

   }

   public void autoUpdate114() throws DatastoreException, ApplicationException {

      Query query;

      if ( application.hasTemplate( "TravelHeader" ) ) {
         query = Query.create( false, "TravelHeader" );
         CollectionDocument travelHeaderCollection = application.perform( query );
         for ( Document travelHeader : travelHeaderCollection ) {
            // Every travel header is saved again without any change, so whatever runs on save
            // updates its derived data.
            travelHeader.save( true );
         }
      }

   }

   public void autoUpdate115() throws DatastoreException, ApplicationException {

      Datastore defaultDatastore = application.getDefaultDatastore();
      DocumentTemplate template = application.getTemplate( defaultDatastore, "InvoiceLine" );
      if ( template.hasValue( "QuantityUnit" ) ) {
         Query query = Query.create( false, template.getType() );
         CollectionDocument invoiceLines = application.perform( query );
         defaultDatastore.activateActions( false );
         for ( Document invoiceLine : invoiceLines ) {
            PrintOutUtils.setPositionUnit( invoiceLine );
            invoiceLine.save( true );
         }
         defaultDatastore.activateActions( true );
      }

   }

   public void autoUpdate117() throws DatastoreException, ApplicationException {

      Query query;
      Datastore defaultDatastore;
      DocumentTemplate invoiceLineTemplate = application.getTemplate( "InvoiceLine" );

      // Runs only if the template has both original-value fields.
      if ( invoiceLineTemplate.hasValue( "HoursOriginal" ) && invoiceLineTemplate.hasValue( "UnitPriceOriginal" ) ) {

         defaultDatastore = application.getDefaultDatastore();
         query = Query.create( false, "InvoiceLine" );
         CollectionDocument lines = application.performQuery( query );
         int count = lines.getDocumentCount();
         Progress progress = new Progress( application, "Set original value in invoice lines", count );
         defaultDatastore.activateActions( false );
         for ( int l = 0; l < lines.getDocumentCount(); l++ ) {
            Document line = lines.getDocument( l );
            progress.next();
            InvoiceLine.manageEditFields( line, null, true );
            line.save( true, false );
         }
         defaultDatastore.activateActions( true );

      }

   }

   public void autoUpdate119() throws DatastoreException, ApplicationException {

      Query query;
      CollectionDocument charts;

      // Each chart type is handled only when its template exists and has ChartDescription.
      // Querying all clients covers the charts of every client.
      if ( application.hasTemplate( "AccountChart" ) && application.getTemplate( "AccountChart" ).hasValue( "ChartDescription" ) ) {
         query = Query.create( false, "AccountChart" );
         query.setClientAccess( AllClients.ALL_CLIENTS );
         charts = application.perform( query );
         transferText( charts, true, "AccountChart" );
      }

      if ( application.hasTemplate( "AppointmentChart" ) && application.getTemplate( "AppointmentChart" ).hasValue( "ChartDescription" ) ) {
         query = Query.create( false, "AppointmentChart" );
         query.setClientAccess( AllClients.ALL_CLIENTS );
         charts = application.perform( query );
         transferText( charts, false, "AppointmentChart" );
      }

      if ( application.hasTemplate( "AssessmentChart" ) && application.getTemplate( "AssessmentChart" ).hasValue( "ChartDescription" ) ) {
         query = Query.create( false, "AssessmentChart" );
         query.setClientAccess( AllClients.ALL_CLIENTS );
         charts = application.perform( query );
         transferText( charts, true, "AssessmentChart" );
      }

      if ( application.hasTemplate( "CapacityChart" ) && application.getTemplate( "CapacityChart" ).hasValue( "ChartDescription" ) ) {
         query = Query.create( false, "CapacityChart" );
         query.setClientAccess( AllClients.ALL_CLIENTS );
         charts = application.perform( query );
         transferText( charts, true, "CapacityChart" );
      }

      if ( application.hasTemplate( "ContactChart" ) && application.getTemplate( "ContactChart" ).hasValue( "ChartDescription" ) ) {
         query = Query.create( false, "ContactChart" );
         query.setClientAccess( AllClients.ALL_CLIENTS );
         charts = application.perform( query );
         transferText( charts, true, "ContactChart" );
      }

      if ( application.hasTemplate( "CostCenterChart" ) && application.getTemplate( "CostCenterChart" ).hasValue( "ChartDescription" ) ) {
         query = Query.create( false, "CostCenterChart" );
         query.setClientAccess( AllClients.ALL_CLIENTS );
         charts = application.perform( query );
         transferText( charts, false, "CostCenterChart" );
      }

      if ( application.hasTemplate( "EarnedValue" ) && application.getTemplate( "EarnedValue" ).hasValue( "ChartDescription" ) ) {
         query = Query.create( false, "EarnedValue" );
         query.setClientAccess( AllClients.ALL_CLIENTS );
         charts = application.perform( query );
         transferText( charts, false, "EarnedValue" );
      }

      if ( application.hasTemplate( "EffortChart" ) && application.getTemplate( "EffortChart" ).hasValue( "ChartDescription" ) ) {
         query = Query.create( false, "EffortChart" );
         query.setClientAccess( AllClients.ALL_CLIENTS );
         charts = application.perform( query );
         transferText( charts, false, "EffortChart" );
      }

      if ( application.hasTemplate( "EmployeeChart" ) && application.getTemplate( "EmployeeChart" ).hasValue( "ChartDescription" ) ) {
         query = Query.create( false, "EmployeeChart" );
         query.setClientAccess( AllClients.ALL_CLIENTS );
         charts = application.perform( query );
         transferText( charts, true, "EmployeeChart" );
      }

      if ( application.hasTemplate( "FundingChart" ) && application.getTemplate( "FundingChart" ).hasValue( "ChartDescription" ) ) {
         query = Query.create( false, "FundingChart" );
         query.setClientAccess( AllClients.ALL_CLIENTS );
         charts = application.perform( query );
         transferText( charts, false, "FundingChart" );
      }

      if ( application.hasTemplate( "GanttChart" ) && application.getTemplate( "GanttChart" ).hasValue( "ChartDescription" ) ) {
         query = Query.create( false, "GanttChart" );
         query.setClientAccess( AllClients.ALL_CLIENTS );
         charts = application.perform( query );
         transferText( charts, false, "GanttChart" );
      }

      if ( application.hasTemplate( "MultiMatrixChart" ) && application.getTemplate( "MultiMatrixChart" ).hasValue( "ChartDescription" ) ) {
         query = Query.create( false, "MultiMatrixChart" );
         query.setClientAccess( AllClients.ALL_CLIENTS );
         charts = application.perform( query );
         transferText( charts, false, "MultiMatrixChart" );
      }

      if ( application.hasTemplate( "OrderChart" ) && application.getTemplate( "OrderChart" ).hasValue( "ChartDescription" ) ) {
         query = Query.create( false, "OrderChart" );
         query.setClientAccess( AllClients.ALL_CLIENTS );
         charts = application.perform( query );
         transferText( charts, false, "OrderChart" );
      }

      if ( application.hasTemplate( "PortfolioChart" ) && application.getTemplate( "PortfolioChart" ).hasValue( "ChartDescription" ) ) {
         query = Query.create( false, "PortfolioChart" );
         query.setClientAccess( AllClients.ALL_CLIENTS );
         charts = application.perform( query );
         transferText( charts, true, "PortfolioChart" );
      }

      if ( application.hasTemplate( "ProductChart" ) && application.getTemplate( "ProductChart" ).hasValue( "ChartDescription" ) ) {
         query = Query.create( false, "ProductChart" );
         query.setClientAccess( AllClients.ALL_CLIENTS );
         charts = application.perform( query );
         transferText( charts, false, "ProductChart" );
      }

      if ( application.hasTemplate( "ProjectChart" ) && application.getTemplate( "ProjectChart" ).hasValue( "ChartDescription" ) ) {
         query = Query.create( false, "ProjectChart" );
         query.setClientAccess( AllClients.ALL_CLIENTS );
         charts = application.perform( query );
         transferText( charts, true, "ProjectChart" );
      }

   }

}
