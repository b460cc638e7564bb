package de.norvovex.projectCreation;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.StopEvents;
import com.infodesire.v20.datastore.views.DataViewServiceImpl;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.locale.Language;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.StringList;

import de.norvovex.calendar.Calendar;
import de.norvovex.entity.entities.Employees;
import de.norvovex.project.Job;
import de.norvovex.projectile.ConfigDocument;
import de.norvovex.templates.application.BackendListener_Job;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class JobLet extends BobLet {


   protected ValueList employees;

   /**
    * When true, the estimated time is divided evenly among the employees; when false, each copy
    * keeps the full time.
    */
   protected boolean splitTimes = true;

   protected boolean saved = false;

   /**
    * Guards prepareSave so the job copies are created only once, and lets save run only after that
    * step.
    */
   protected boolean savePrepared = false;

   /**
    * Job copies built by prepareSave, one for each employee; this stays null until prepareSave has
    * run.
    */
   protected Vector<Document> documents;

   protected Document process;

   protected Vector<String> todos = new Vector<String>();


   public JobLet( ProjectCreator projectCreator, String name, String parent ) {
      super( projectCreator, name, parent );

      employees = new ValueListImpl( projectCreator.getApplication() );
   }


   @Override
   public void setFieldValue( String field, String value ) {
      if ( field.equals( "Occupation" ) ) {
         setOccupation( value );
      }
      else {
         super.setFieldValue( field, value );
      }
   }


   /**
    * Shifts both planning dates by the same amount in DateTime units given by type; a date that is
    * null is left as it is.
    */
   public void move( int type, int amount ) {
      DateTime start = document.dateTimeValue( "BeginDatePlanning" );
      if ( start != null ) {
         start.add( type, amount );
         document.setValue( "BeginDatePlanning", start );
      }

      DateTime end = document.dateTimeValue( "EndDatePlanning" );
      if ( end != null ) {
         end.add( type, amount );
         document.setValue( "EndDatePlanning", end );
      }
   }


   @Override
   public String getName() {
      return name;
   }


   /**
    * A name known to the creator is first turned into its mapped value before a link to it is
    * built.
    */
   public void addEmployee( String employee ) {
      if ( projectCreator.getEmployee( employee ) != null ) {
         employee = projectCreator.getEmployee( employee );
      }

      addEmployee( projectCreator.getLink( "Employee", employee ) );
   }


   /**
    * A null link is ignored. Add failures are swallowed, so a bad link does not stop the build.
    */
   public void addEmployee( DocumentLink employee ) {
      if ( employee == null ) {
         return;
      }

      try {
         employees.add( new Value( employee ), (byte) 1 );
      }
      catch ( Exception ex ) {
      }
   }


   public void clearEmployees() {
      employees.clear();
   }



   public void setEmployees( ValueList newEmployees ) {
      clearEmployees();
      try {
         employees.add( newEmployees, false, (byte) 1 );
      }
      catch ( Exception ex ) {
      }
   }


   /**
    * A null occupation stores an empty Value with type byte 8 instead of a link.
    */
   public void setOccupation( String occupation ) {
      if ( occupation == null ) {
         document.setValue( "Occupation", new Value( (byte) 8 ) );
         return;
      }

      if ( projectCreator.getOccupation( occupation ) != null ) {
         occupation = projectCreator.getOccupation( occupation );
      }

      document.setValue( "Occupation", projectCreator.getLink( "Occupation", occupation ) );

   }


   /**
    * Returns a copy so callers cannot change this job's employee list.
    */
   public ValueList getEmployees() {
      return new ValueListImpl( employees );
   }


   public boolean isTimeSplit() {
      return splitTimes;
   }


   public void setTimeSplit( boolean splitTimes ) {
      this.splitTimes = splitTimes;
   }


   /**
    * The parent project must be prepared first, since its description, priority and planning dates
    * are copied in here.
    */
   public void prepare() {
      ProjectLet parentP = projectCreator.getProject( parent );
      parentP.prepareDown();

      Document parentProject = parentP.getDocument();
      projectCreator.setValue( document, "Description", false, parentProject, "Description" );

      projectCreator.setValue( document, "Priority", false, parentProject, "Priority" );

      projectCreator.setValue( document, "BeginDatePlanning", false, parentProject, "ProjectBeginDatePlanning" );
      projectCreator.setValue( document, "EndDatePlanning", false, parentProject, "ProjectEndDatePlanning" );


      Document projectileConfig = projectCreator.getProjectile().getCustomization( "Projectile" );
      Document projectCreation = projectCreator.getProjectile().getCustomization( "ProjectCreation" );

      // With ExternalFromTemplate on, the job's own External value is saved before the parent's
      // value is copied in, and is put back after.
      Value oldExt = null;

      if ( projectCreation != null ) {
         if ( projectCreation.hasValue( "ExternalFromTemplate" ) && //First IF limits check to configurable cases
              projectCreation.booleanValue( "ExternalFromTemplate" ) ) {
            if ( document.hasValue( "External" ) ) {
               oldExt = new Value( document.getValue( "External" ) );
            }
         }
      }

      // The parent's External flag is copied unless SetJobExternal is switched on in the
      // configuration.
      if ( projectileConfig == null ||
           ( !projectileConfig.hasValue( "SetJobExternal" ) ) ||
           ( !projectileConfig.booleanValue( "SetJobExternal" ) ) ) {
         Value checkExternal = parentProject.getValue( "External" );
         if ( document.hasValue( "External" ) ) {
            document.setValue( "External", checkExternal );
         }
      }

      if ( projectCreation != null ) {
         if ( projectCreation.hasValue( "ExternalFromTemplate" ) && //First IF limits check to configurable cases
              projectCreation.booleanValue( "ExternalFromTemplate" ) ) {
            if ( document.hasValue( "External" ) ) {
               document.setValue( "External", oldExt );
            }
         }
      }


      if ( projectileConfig != null ) {
         if ( projectileConfig.hasValue( "CommerzbankRelease" ) &&
              projectileConfig.booleanValue( "CommerzbankRelease" ) ) {
            if ( parentProject.hasValue( "Filiale" ) && !parentProject.getValue( "Filiale" ).isNull() ) {
               projectCreator.setValue( document, "Location", false, parentProject, "Filiale" );
            }
         }
      }

   }


   /**
    * Turns invalid fields into messages. Level 2 raises the creator's validity to 2; level 1
    * raises it to 1 only when it is still 0, so an error is never lowered to a warning.
    */
   public void validate( StringList message ) {
      document.validate();
      DocumentValidity documentValidity = document.getValidity();
      if ( documentValidity == null ) {
         return;
      }

      String name = document.stringValue( "Description" );
      Iterator<String> fields = documentValidity.invalidFields();
      if ( fields != null ) {
         while ( fields.hasNext() ) {
            String fieldname = fields.next();

            // Occupation, Employee, Number and ProcessNumber are filled in during saving, so they
            // are not reported here.
            if ( fieldname.equals( "Occupation" ) ) {
               continue;
            }

            if ( fieldname.equals( "Employee" ) ) {
               continue;   
            }

            if ( fieldname.equals( "Number" ) ) {
               continue;
            }

            if ( fieldname.equals( "ProcessNumber" ) ) {
               continue;
            }

            if ( fieldname.equals( "Project" ) ) {
               continue; // the project link will be set later
            }


            byte validityLevel = documentValidity.getValidity( fieldname );
            Application application = projectCreator.getApplication();
            if ( validityLevel == 2 ) {
               String comment = null;
               if ( fieldname.equals( "EstimatedTime" ) ) {
                  comment = documentValidity.getComment( fieldname,
                     new Language( application.getLanguage() ) );
               }

               if ( comment == null ) {
                  message.add(application.getCaption( "Document", "Job" ) + "      : " +
                              application.getCaption("Error", "Error" ) + ": " +
                              application.getCaption("Document", fieldname) + " " +
                              application.getCaption( "ProjectCreator", "at job" ) +
                              " <i>" + name + " </i>");
               }
               else {
                  message.add( comment );
               }

               projectCreator.setValidity( (byte) 2 );
            }

            if ( validityLevel == 1 ) {
               message.add( application.getCaption( "Document", "Job" ) + "      : " +
                            application.getCaption( "Error", "Warning" ) + " " +
                            application.getCaption( "Document", fieldname) + " " +
                            application.getCaption( "ProjectCreator", "at job" ) +
                            " <i>" + name + " </i>" );

               if ( projectCreator._getValidity() == 0 ) {
                  projectCreator.setValidity( (byte) 1 );
               }
            }
         }
      }
   }


   /**
    * Creates and saves one job copy per employee. It returns empty when there is no occupation, or
    * when the time does not fit; with no employees the loop builds nothing.
    */
   protected List<Document> prepareSave() throws Exception {

      ArrayList<Document> jobDocuments = new ArrayList<Document>();

      if ( savePrepared ) {
         return jobDocuments;
      }

      documents = new Vector<Document>();
      process = null;

      if ( document.getValue( "Occupation" ) == null || document.getValue( "Occupation" ).isNull() ) {
         savePrepared = true;
         return jobDocuments;
      }

      if ( !isEstimatedTimePossible() ) {
         savePrepared = true;
         return jobDocuments;
      }

      ProjectLet projectUtil = getParentObject();
      projectUtil.prepareSave();

      projectCreator.disableActions();

      Document project = projectUtil.getDocument();

      // The number is read before the project link is set and put back when numbers are imported,
      // so the imported number stays in place.
      String jobNumber = document.stringValue( "Number" );
      document.setValue( "Project", new DocumentLink( project ) );
      document.setValue( "TopProject", project.getValue( "TopProject" ) );

      if ( document.hasValue( "TopProjectCustomer" ) ) {
         document.setValue( "TopProjectCustomer", document.getLinked( "TopProject.Customer", false ) );

      }
      
      if ( projectCreator.getImportNumbers())
      {
    	  document.setValue( "Number",  jobNumber);     
      }

      String processNumber = null;
      String processId = "";
      Value processLink = null;

      for ( int i = 0; i < employees.size(); i++ ) {
         Document job = new Document( document, true, false );
         DocumentLink employeeLink = employees.get( i ).documentLinkValue();

         if ( isTimeSplit() ) {
            // Example: 12 hours split among 3 employees gives each copy 4 hours.
            job.setValue( "EstimatedTime", job.doubleValue( "EstimatedTime" ) / employees.size() );
         }

         if ( job.hasValue( "EstimatedTimeRest" ) ) {
            job.setValue( "EstimatedTimeRest", job.getValue( "EstimatedTime" ) );
         }
         if ( job.hasValue( "DiffPlanActualTime" ) ) {
            job.setValue( "DiffPlanActualTime", job.getValue( "EstimatedTime" ) );
         }
         if ( job.hasValue( "DiffPlanActualTimeRest" ) ) {
            job.setValue( "DiffPlanActualTimeRest", job.getValue( "EstimatedTime" ) );
         }

         job.setValue( "TargetTime", job.getValue( "EstimatedTime" ) );
         job.setValue( "TimeToCompletion", job.doubleValue( "EstimatedTime" ) -
                                           job.doubleValue( "ActualTime" ) );

         if ( job.hasValue( "ProcessEstimatedTime" ) ) {
            // ProcessEstimatedTime takes the total time before the split, from the template
            // document and not from the copy.
            job.setValue( "ProcessEstimatedTime", document.getValue( "EstimatedTime" ) );
         }

         job.setValue( "Employee", employeeLink );

         Document employeeDoc = null;

         try {
            employeeDoc = projectCreator.getApplication().getDocument( employeeLink );
         }
         catch ( DataNotFoundException ex ) {
            employeeDoc = null;
         }
         catch ( AccessException ex ) {
            employeeDoc = null;
            projectCreator.getApplication().log( ex );
         }

         Document projectileConfig = projectCreator.getProjectile().getCustomization( "Projectile" );

         if ( projectileConfig != null ) {
            if ( projectileConfig.hasValue( "CommerzbankRelease" ) &&
                 projectileConfig.booleanValue( "CommerzbankRelease" ) ) {

               Value filialeValue = null;

               if ( employeeDoc != null ) {
                  if ( employeeDoc.getValue( "Filiale" ) != null && !employeeDoc.getValue( "Filiale" ).isNull() ) {
                     filialeValue = employeeDoc.getValue( "Filiale" );
                  }

                  if ( job.hasValue( "FilialeJob" ) ) {
                     job.setValue( "FilialeJob", filialeValue );
                  }
               }
            }
         }

         if ( job.hasValue( "CostCenter" ) ) {
            Value initialValue = job.getProperty( "CostCenter", "InitialValue" );

            // employeeDoc may be null here if the employee could not be loaded.
            if ( employeeDoc != null && initialValue != null && !initialValue.isNull() && initialValue.stringValue().equals( "Employee.CostCenter" ) ) {
               job.setValue( "CostCenter", employeeDoc.getValue( "CostCenter" ) );
            }
         }

         BackendListener_Job.presetUnitAndOccupation( job );
         projectCreator.autonumbers( job );

         documents.add( job );

         // The first copy that has a process number hands it to all later copies. Clearing the
         // field and then setting it again makes the actions run while they are turned on.
         if ( DataViewServiceImpl.isGloballyActive() ) {
            if ( processNumber != null ) {
               projectCreator.enableActions();
               job.setValue( "ProcessNumber", processNumber );
               projectCreator.disableActions();
            }
            else if ( job.hasValue( "ProcessNumber" ) ) {
               processNumber = job.stringValue( "ProcessNumber" );
               processId = job.stringValue( "ProcessId" );

               projectCreator.enableActions();
               job.setValue( "ProcessNumber", "" );
               job.setValue( "ProcessNumber", processNumber );
               projectCreator.disableActions();

               if ( employees.size() > 1 ) {
                  job.setValue( "ProcessId", processId );
               }
            }
         }
         else if ( processLink != null ) {
            job.setValue( "Process", new Value( (byte) 8 ) );
            job.setValue( "ProcessId", new Value( (byte) 0 ) );
            job.setValue( "Process", processLink );
         }

         // Datastore events are held back around the save and always restarted afterwards.
         StopEvents stop = projectCreator.getApplication().getDatastore( "Default" ).stopEvents();
         try {
            job.save( true );

            if ( !DataViewServiceImpl.isGloballyActive() && job.getValue( "Process" ).isNull() ) {
               process = Job.createProcessForJob( job );
               processLink = job.getValue( "Process" );

               project.collectionValue( "Processes" ).add( processLink );
            }
         }
         finally {
            projectCreator.getApplication().getDatastore( "Default" ).restartEvents( stop );
         }

         jobDocuments.add( job );
      }

      // Adding to Jobs and ProjectTeam may fail, for example on duplicates; such failures are
      // ignored.
      for ( int i = 0; i < documents.size(); i++ ) {
         try {
            project.collectionValue( "Jobs" ).add( new Value( new DocumentLink( documents.elementAt( i ) ) ) );
         }
         catch ( Exception ex ) {
         }

         try {
            project.collectionValue( "ProjectTeam" ).add(
               new Value( documents.elementAt( i ).documentLinkValue( "Employee" ) ),
               (byte) 1 );

         }
         catch ( Exception ex1 ) {
         }
      }

      savePrepared = true;

      projectCreator.enableActions();

      return jobDocuments;
   }


   /**
    * Runs only once, and only after prepareSave. The parent is saved first so the jobs point to a
    * stored project.
    */
   @Override
   public void save()
      throws Exception {
      if ( saved ) {
         return;
      }

      if ( !savePrepared ) {
         return;
      }

      getParentObject().save();

      projectCreator.disableActions();

      for ( int i = 0; documents != null && i < documents.size(); i++ ) {
         Document job = documents.elementAt( i );
         ( new Job( job ) ).createRights( true );
         job.save( true );

         for ( int todoID = 0; todoID < todos.size(); todoID++ ) {
            try {
               TodoLet todoUtil = projectCreator.getTodo( todos.elementAt( todoID ) );
               todoUtil.document.setValue( "Job", job.createDocumentLink() );
               todoUtil.document.setValue( "Employee", job.getValue( "Employee" ) );
               todoUtil.prepareSave();
            }
            catch ( Exception ex ) {
            }
         }
      }

      if ( process != null ) {
         ( new de.norvovex.project.Process( process ) ).createRights( true );
      }

      saved = true;

      projectCreator.enableActions();
   }


   @Override
   public void delete() {
      if ( documents != null ) {
         projectCreator.disableActions();

         for ( int i = 0; i < documents.size(); i++ ) {
            Document job = documents.elementAt( i );

            try {
               // Only copies with a state other than 0 are deleted; failures are logged and the
               // loop goes on.
               if ( job.getState() != 0 ) {
                  job.delete( false, true, null );
               }
            }
            catch ( Exception ex ) {
               projectCreator.getApplication().log( ex );
            }
         }
         projectCreator.enableActions();
      }
   }


   /**
    * Before prepareSave this predicts the count: 0 without an occupation, otherwise one per
    * employee.
    */
   protected int getDocumentCount() {
      if ( documents != null ) {
         return documents.size();
      }

      if ( document.getValue( "Occupation" ) == null || document.getValue( "Occupation" ).isNull() ) {
         return 0;
      }

      return employees.size();
   }


   protected DocumentLink getDocumentLink( int i ) {
      return new DocumentLink( documents.elementAt( i ) );
   }


   protected Document getDocument( int i ) {
      return documents.elementAt( i );
   }


   /**
    * True when there are no employees, when any employee has an abstract status, or when no
    * estimate is set; otherwise the estimate must not exceed getMaximumTime.
    */
   public boolean isEstimatedTimePossible() {
      if ( employees.size() == 0 ) {
         return true;
      }

      Application application = projectCreator.getApplication();

      for ( int e = 0; e < employees.size(); e++ ) {
         try {
            Document employee = application.getDocument( employees.get( e ).documentLinkValue() );
            if ( employee != null ) {
               if ( Employees.isAbstract( employee.stringValue( "Status" ) ) ) {
                  return true;
               }
            }
         }
         catch ( AccessException ex ) {
            application.log( ex );
         }
         catch ( DatastoreException ex ) {
            application.log( ex );
         }
      }

      double estimatedTime = 0;

      if ( document.getValue( "EstimatedTime" ) != null && !document.getValue( "EstimatedTime" ).isNull() ) {
         estimatedTime = document.doubleValue( "EstimatedTime" );
         return getMaximumTime() >= estimatedTime;
      }

      return true;
   }


   /**
    * Example: a plan from Monday to Friday, with 8-hour days and 2 employees splitting the time,
    * gives 5 × 8 × 2 = 80. Without both dates or a calendar the result is 0.
    */
   public double getMaximumTime() {
      double daysSpan = 0;
      double workingHoursDay = 0;

      ConfigDocument config = projectCreator.getProjectile().getConfig();

      if ( config != null ) {
         String branch = config.getFiliale();
         Calendar calendar = projectCreator.getProjectile().getCalendar( branch );

         if ( calendar != null ) {
            workingHoursDay = calendar.getWorkingHoursDay();
         }
      }

      if ( document.getValue( "BeginDatePlanning" ) != null && !document.getValue( "BeginDatePlanning" ).isNull() &&
           document.getValue( "EndDatePlanning" ) != null && !document.getValue( "EndDatePlanning" ).isNull() ) {
         daysSpan = document.dateTimeValue( "BeginDatePlanning" ).daysTill( document.dateTimeValue( "EndDatePlanning" ) );
         
         daysSpan += 1; // for calculation of maximum, count all days, including week end

      }

      int employeeModifier = 1;

      if ( isTimeSplit() && employees.size() > 0 ) {
         employeeModifier = employees.size();
      }

      return daysSpan * workingHoursDay * employeeModifier;
   }


   public void remove( BobLet child ) {
      if ( child instanceof TodoLet ) {
         removeTodo( child.getName() );
      }
   }


   public void add( BobLet child ) {
      if ( child instanceof TodoLet ) {
         addTodo( child.getName() );
      }
   }


   public void addTodo( String todo ) {
      if ( !todos.contains( todo ) ) {
         todos.addElement( todo );
      }
   }


   public void removeTodo( String todo ) {
      todos.remove( todo );
   }


   @Override
   public String getDocumentType() {
      return "Job";
   }

}
