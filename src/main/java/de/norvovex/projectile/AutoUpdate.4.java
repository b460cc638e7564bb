package de.norvovex.projectile;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.Fullname;
import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.application.config.ClientsDatastore;
import com.infodesire.v20.datastore.Datastore;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.document.template.Templates;
import com.infodesire.v20.document.template.impl.DocumentBasedTemplate;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.multiclient.Client;
import com.infodesire.v20.multiclient.ClientManager;
import com.infodesire.v20.multiclient.Clients;
import com.infodesire.v20.util.AutoUpdateUtils;
import de.norvovex.entity.entities.EmployeeContractSnapshot;
import de.norvovex.entity.entities.EmployeeContracts;
import de.norvovex.entity.entities.EmployeeSnapshot;
import de.norvovex.entity.entities.Employees;
import de.norvovex.pmkernel.InvoiceStatus;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.util.OrderHeaderUtils;
import de.norvovex.pmkernel.util.OrderUtils;
import de.norvovex.project.Unit;
import java.io.File;

/**
 * A sequence of version-specific data migration steps that adjust templates,
 * configuration documents and stored records.
 */
public class AutoUpdate {

   /**
    * Logs a percentage message only when the whole-percent value rises, so a loop over many
    * documents writes at most about 101 progress lines.
    */
   private class Progress {

      private Application application;
      private String message;
      private int total;
      private int index = -1;
      private int progress;

      public Progress(
         Application application,
         String message,
         int total
      ) {

         this.application = application;
         this.message = message;
         this.total = total;

      }

      /**
       * Call once per processed item. The index starts at -1, so the first call reports 0%, and
       * the call for the last of 4 items reports (int)(100 * 3 / 4) = 75%; 100% is never logged
       * unless total is 0.
       */
      public void next( ) {

         index++;

         int currentLevel = 100;
         // With total 0 the level is fixed at 100, so the first call logs 100% instead of dividing
         // by zero.
         if ( total != 0 ) currentLevel = (int)( 100F * index / total );

         // Only a strictly higher level is logged; repeated or lower levels stay silent, so equal
         // integer percentages do not repeat the message.
         if ( currentLevel > progress ) {

            progress = currentLevel;
            application.log( message + " " + progress + "%"  );

         }

      }

   }

   /**
    * Stores a link to the top unit on every unit. Units without a top unit are only logged.
    */
   public void autoUpdate63( )
         throws DatastoreException, ApplicationException {

      Datastore defaultDatastore = application.getDefaultDatastore( );
      defaultDatastore.activateActions( false );

      {

         // Set the TopUnit link on all units

         Query query = new Query( );
         query.setDocumentType( "Unit" );
         query.setAccessControl( false );
         CollectionDocument units = application.performQuery( query );

         Progress progress = new Progress( application, "Set top unit link", units.getDocumentCount( ) );

         for ( int c = 0; c < units.getDocumentCount( ); c++ ) {
            Document unitDoc = units.getDocument( c );

            Unit unitUtil = new Unit( unitDoc );
            Document topUnit = unitUtil.getTopUnit( );
            if ( topUnit != null ) {

               unitDoc.setValue( "TopUnit", topUnit.createDocumentLink( ) );
               unitDoc.save( true, false );
               // Progress advances only for units that get a top unit, so skipped units make the
               // reported percentage stay below the real position.
               progress.next( );

            } else {

               application.log( "No top unit found for unit " + unitDoc.getDisplayName( ) );

            }

         }

      }

      defaultDatastore.activateActions( true );

   }

   /**
    * Adds the update manager entry to the default menu file before the ReloadServerConfiguration
    * line. Any failure is logged and does not stop the update run.
    */
   public void autoUpdate64( )
      throws DatastoreException, ApplicationException
   {

      // Insert Update Manager menu item in config/Default.menu

      try {

         File menuFile = new File( Fullname.fullname( "config/Default.menu" ) );

         String addMenuItem = "+;Updates;Update manager;pico:de.norvovex.update.UpdateManagerView";

         AutoUpdateUtils.defaultMenuInsertLineBefore( menuFile, "ReloadServerConfiguration", "Updates", addMenuItem );

      } catch ( Exception ex ) {

         application.log( ex, "Error while inserting UpdateManager into conig/Default.menu" );

      }

   }

   /**
    * Adds both BeforeInsert and BeforeUpdate actions to the Food template when either one is
    * missing; an existing value of the other one is overwritten.
    */
   public void autoUpdate65( )
   throws DatastoreException, ApplicationException
   {

      // Food: BeforeInsert and BeforeUpdate actions

      DocumentTemplate foodTemplate = application.getTemplate( "Food" );
      if ( foodTemplate != null ) {
         // Assumes the template is document based; any other template type makes this cast fail.
         Document tempDoc = application.load( ( (DocumentBasedTemplate) foodTemplate ).getDocumentLink( ) );
         if ( tempDoc.getProperty( "BeforeInsert" ) == null || tempDoc.getProperty( "BeforeUpdate" ) == null ) {
            tempDoc.setProperty( "BeforeInsert", new Value( "actionEvent:BeforeInsert" ) );
            tempDoc.setProperty( "BeforeUpdate", new Value( "actionEvent:BeforeUpdate" ) );
            tempDoc.save( true );
         }
      }

   }


   public void autoUpdate67( )
      throws DatastoreException, ApplicationException
   {

      // Replace ReloadServerConfiguration in config/Default.menu

      try {

         File menuFile = new File( Fullname.fullname( "config/Default.menu" ) );

         String listPattern = "+;ReloadServerConfiguration;ReloadServerConfiguration;java:com.infodesire.v20.application.ReloadServerMenuAction;;;;;reload_i1_16.gif"; 
         
         AutoUpdateUtils.defaultMenuReplaceLine( menuFile, "ReloadServerConfiguration", listPattern );

      } catch ( Exception ex ) {

         application.log( ex,  "Error while installing new version of ReloadServerConfiguration in conig/Default.menu" );

      }

   }

   /**
    * Adds the AfterDelete action to the Ticket template once; an existing value is kept.
    */
   public void autoUpdate69( )
      throws DatastoreException, ApplicationException
   {

      // AfterDelete action for Ticket object

      DocumentTemplate template = application.getTemplate( "Ticket" );
      if ( template != null ) {
         Document tempDoc = application.load( ( (DocumentBasedTemplate) template ).getDocumentLink( ) );
         if ( tempDoc.getProperty( "AfterDelete" ) == null ) {
            tempDoc.setProperty( "AfterDelete", new Value( "actionEvent:AfterDelete" ) );
            tempDoc.save( true );
         }
      }

   }

   /**
    * Adds the AfterViewCreation action to the EmployeeContract template once; an existing value is
    * kept.
    */
   public void autoUpdate71( )
      throws DatastoreException, ApplicationException
   {

      // Add new AfterViewCreation action to EmployeeContract

      DocumentTemplate template = application.getTemplate( "EmployeeContract" );
      if ( template != null ) {
         Document tempDoc = application.load( ( (DocumentBasedTemplate) template ).getDocumentLink( ) );
         if ( tempDoc.getProperty( "AfterViewCreation" ) == null ) {
            tempDoc.setProperty( "AfterViewCreation", new Value( "actionEvent:AfterViewCreation" ) );
            tempDoc.save( true );
         }
      }

   }

   /**
    * Update the ProjectTransition documents of the WorkflowConfig datastore.
    */
   public void autoUpdate72( ) {

      // Runs through the shared helper with datastore and document type names as given.
      updateXmlDocs( "WorkflowConfig", "ProjectTransition" );

   }

   /**
    * Add "PostCheck" field to ProjectTransition template(s).
    * @throws ApplicationException 
    * @throws DatastoreException 
    */
   public void autoUpdate73( )
         throws DatastoreException, ApplicationException {

      {
         // Add additional classic field
         DocumentTemplate temp = application.getTemplate( "WorkflowConfig", "ProjectTransition" );
         if ( temp != null ) {
            Document tempDoc = application.load( ( (DocumentBasedTemplate)temp ).getDocumentLink( ) );
            // A DuplicateValueException means PostCheck already exists; it is swallowed so the
            // update can be repeated.
            try {
               tempDoc.addValue( "PostCheck", new Value( false ), false );
               tempDoc.save( true );
            } catch ( DuplicateValueException ex ) {
            }
         }
      }

      // The XML documents are refreshed even when the template was missing or the field already
      // existed.
      updateXmlDocs( "WorkflowConfig", "ProjectTransition" );

   }

   /**
    * Adds the ValidityChecking action to the WorkflowConfig template once; an existing value is
    * kept.
    */
   public void autoUpdate75( )
         throws DatastoreException, ApplicationException {

      {

         // Add "ValidityChecking" action to WorkflowConfig

         DocumentTemplate template = application.getTemplate( "WorkflowConfig", "WorkflowConfig" );
         if ( template != null ) {
            Document tempDoc = application.load( ( (DocumentBasedTemplate)template ).getDocumentLink( ) );
            if ( tempDoc.getProperty( "ValidityChecking" ) == null ) {
               tempDoc.setProperty( "ValidityChecking", new Value( "actionEvent:ValidityChecking" ) );
               tempDoc.save( true );
            }
         }

      }

   }

   /**
    * Adds a Private field to the TimeEntry template, placed on the Main tab and moved relative to
    * Name, and then fills the existing entries.
    */
   public void autoUpdate76( )
         throws DatastoreException, ApplicationException {

      {

         // Add a field "Private" to the classic TimeEntry template

         DocumentTemplate template = application.getTemplate( "TimeEntry" );
         if ( template != null ) {
            Document tempDoc = application.load( ( (DocumentBasedTemplate)template ).getDocumentLink( ) );
            if ( !tempDoc.hasValue( "Private" ) ) {
               tempDoc.addValue( "Private", new Value( false ), false );
               tempDoc.setProperty( "Private", "Tab", new Value( "Main" ) );
               tempDoc.moveField( "Private", "Name" );
               tempDoc.save( true );
               // Templates are reloaded and the structure is checked before filling the entries.
               // This way the new field is known to the datastore and to the hasValue check in
               // autoUpdate74.
               Templates.reload( );
               application.getDatastore( "Default" ).checkStructure( true, true );
               // Runs only when the field was added here, so entries are initialized just once per
               // template change.
               autoUpdate74( );
            }
         }

      }

   }

   /**
    * Adds a disabled InvoicedHours duration field to the OrderLine template and then computes
    * invoiced hours from billed foreign invoices that have an original order.
    */
   public void autoUpdate77( )
         throws DatastoreException, ApplicationException {

      {

         // Add a field "InvoicedHours" to the classic OrderLine template

         DocumentTemplate template = application.getTemplate( "OrderLine" );
         if ( template != null ) {
            Document tempDoc = application.load( ( (DocumentBasedTemplate)template ).getDocumentLink( ) );
            if ( !tempDoc.hasValue( "InvoicedHours" ) ) {
               tempDoc.addValue( "InvoicedHours", new Value( 0D ), false );
               tempDoc.setProperty( "InvoicedHours", "SubType", new Value( "DURATION" ) );
               tempDoc.setProperty( "InvoicedHours", "Enabled", new Value( "0" ) );
               tempDoc.moveField( "InvoicedHours", "DiffHours" );
               tempDoc.save( true );
               // Reload and structure check must come before the computation, so that the order
               // lines can store the new field.
               Templates.reload( );
               application.getDatastore( "Default" ).checkStructure( true, true );
            }

            // Add "InvoicedHours" to all order lines of already invoiced
            // projects

            DocumentTemplate templateForInv = application.getTemplate( "ForeignInvoice" );
            // The ForeignInvoice template is dereferenced without a null check.
            if ( templateForInv.hasValue( "OriginalOrder" ) ) {

               // It is really a classic template

               Query query = new Query( );
               query.setAccessControl( false );
               query.setDocumentType( "ForeignInvoice" );
               query.add( Query.exp( "ForeignInvoice.InvoiceStatus", "=", new Value( InvoiceStatus.BILLED.toString( ) ) ) );
               // Only invoices with a non-empty OriginalOrder are processed, because invoiced
               // hours are computed from the order.
               query.add( Query.exp( "ForeignInvoice.OriginalOrder", "!=", new Value( "" ) ) );

               CollectionDocument foreignInvoices = application.performQuery( query );
               Progress progress = new Progress( application, "Add invoiced hours in order positions",
                     foreignInvoices.getDocumentCount( ) );

               Datastore defaultDatastore = application.getDefaultDatastore( );
               defaultDatastore.activateActions( false );
               {
                  for ( int f = 0; f < foreignInvoices.getDocumentCount( ); f++ ) {
                     progress.next( );
                     Document foreignInvoice = foreignInvoices.getDocument( f );
                     OrderHeaderUtils.updateInvoicedHours( foreignInvoice );
                  }
               }
               defaultDatastore.activateActions( true );

            }
         }

      }

   }


   /**
    * Copy settings of latest employee contracts to employees.
    * 
    * @throws ApplicationException
    * @throws DatastoreException
    */
   public void autoUpdate79( )
         throws DatastoreException, ApplicationException {

      // Only employees with contracts are touched; each gets the settings of its latest contract.
      for ( EmployeeSnapshot employee : Employees.findAll( application, true ) ) {

         if ( employee.hasEmployeeContracts( ) ) {
            EmployeeContractSnapshot employeeContract = employee.getLatestEmployeeContract( application ).snapshot( application );
            EmployeeContracts.copyContractToEmployee( application, employeeContract );
         }

      }

   }

   /**
    * Adds order lines to every project whose Active value does not match Closed, if the Project
    * template has OrderLines.
    */
   public void autoUpdate80( )
         throws DatastoreException, ApplicationException {

      {

         // Add order lines to projects

         DocumentTemplate projectTemplate = application.getTemplate( "Project" );
         if ( projectTemplate.hasValue( "OrderLines" ) ) {

            Query query = Query.create( false, "Project" );
            // The last argument makes this a negated case-insensitive pattern match.
            query.add( Query.exp( "Active", "~*", new Value( "Closed" ), true ) );
            CollectionDocument projects = application.perform( query );

            int count = projects.getDocumentCount( );
            Progress progress = new Progress( application, "Add order lines to project", count );

            for ( int i = 0; i < count; i++ ) {
               // autoUpdate84 repeats this same loop, so order lines are added by both steps.
               Document projectDoc = projects.getDocument( i );
               OrderUtils.addOrderLines( projectDoc );
               progress.next( );
            }

         }

      }

   }


   /**
    * Changes the timesheet TimeFormat from "hh:mm" (12-hour clock) to "HH:mm" (24-hour clock).
    * Other values stay as they are, and a failed save is only logged.
    */
   public void autoUpdate82( ) {

      ConfigDatastore configDatastore = ConfigDatastore.getInstance( application );

      Document document = configDatastore.getConfigDocument( "Module", "Timesheet" );

      if ( document != null ) {

         if ( document.has( "TimeFormat" ) ) {

            String timeFormat = document.stringValue( "TimeFormat" );
            if ( ( timeFormat != null ) && timeFormat.equals( "hh:mm" ) ) {

               document.setValue( "TimeFormat", "HH:mm" );

               try {
                  document.save( true );
               } catch ( Exception ex ) {
                  application.log( ex );
               }

            }

         }

      }

   }

   /**
    * Reading the default SMTP server makes each client's config record exist; the return value is
    * discarded.
    */
   public void autoUpdate83( ) {

      // In multi-client scenarios, create config records for all clients

      ClientManager clientManager = (ClientManager)application.getComponentOfType( ClientManager.class );
      Clients clients = (Clients)application.getComponentOfType( Clients.class );

      if ( ( !clientManager.getMultiClientEnabled( ) ) || ( clientManager.getClients( ).size( ) == 0 ) ) {

         // Create default config for client 0

         clients.get( "0" ).getDefaultSmtpServer( application );

      } else {

         for ( Client client : clientManager.getClients( ) ) {
            clients.get( client.getId( ) ).getDefaultSmtpServer( application );
         }

      }

   }

   /**
    * Same as autoUpdate80: adds order lines to projects that are not closed.
    */
   public void autoUpdate84( )
         throws DatastoreException, ApplicationException {

      {

         // Initialize OrderLines field on all existing projects

         DocumentTemplate projectTemplate = application.getTemplate( "Project" );
         if ( projectTemplate.hasValue( "OrderLines" ) ) {

            Query query = Query.create( false, "Project" );
            query.add( Query.exp( "Active", "~*", new Value( "Closed" ), true ) );
            CollectionDocument projects = application.perform( query );

            int count = projects.getDocumentCount( );
            Progress progress = new Progress( application, "Add order lines to project", count );

            for ( int i = 0; i < count; i++ ) {
               Document projectDoc = projects.getDocument( i );
               OrderUtils.addOrderLines( projectDoc );
               progress.next( );
            }

         }

      }

   }


   /**
    * Replaces the ReloadServerConfiguration menu line again, this time with a script action.
    * Errors are logged and do not stop the run.
    */
   public void autoUpdate87( )
         throws DatastoreException, ApplicationException {

      // Replace ReloadServerConfiguration in config/Default.menu

      try {

         File menuFile = new File( Fullname.fullname( "config/Default.menu" ) );

         // The padded fields keep the menu file's column layout; only the action part differs from
         // the entry written in autoUpdate67.
         String listPattern = "+     ;ReloadServerConfiguration      "
               + ";ReloadServerConfiguration        ;bshclass:Action_ReloadConfigs.java;;;;;reload_i1_16.gif";

         AutoUpdateUtils.defaultMenuReplaceLine( menuFile, "ReloadServerConfiguration", listPattern );

      } catch ( Exception ex ) {

         application.log( ex, "Error while installing new version of ReloadServerConfiguration in conig/Default.menu" );

      }

   }

}
