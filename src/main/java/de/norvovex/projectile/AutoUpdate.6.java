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








}
