package de.norvovex.templates.application;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.NoExchangeRateException;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.application.WebBasedApplication;
import com.infodesire.v20.application.WorkContext;
import com.infodesire.v20.archive.ArchiveManager;
import com.infodesire.v20.archive.ArchiveManagerContainer;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Find;
import com.infodesire.v20.datastore.PersistenceAction;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.datastore.SingleQuery;
import com.infodesire.v20.datastore.Transaction;
import com.infodesire.v20.datastore.views.DataViewServiceImpl;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.DatedValue;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.link.Links;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.document.util.Referrers;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.ViewManager;
import com.infodesire.v20.locale.LocalizeableChain;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.timedaction.TimedActionManager;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DateTimeBase;
import com.infodesire.v20.util.StringUtils;
import com.infodesire.v20.util.range.Range;
import com.infodesire.v20.util.range.SimpleRanges;
import com.infodesire.v20.util.time.PureDate;

import de.norvovex.access.unitbased.UnitBasedAccess;
import de.norvovex.calendar.Calendar;
import de.norvovex.entity.entities.Employees;
import de.norvovex.entity.entities.Jobs;
import de.norvovex.modules.adjustAssessableTime.AdjustUtils;
import de.norvovex.modules.externalDayRate.ExternalDayRateModule;
import de.norvovex.modules.externalDayRate.ExternalDayRateModuleConfig;
import de.norvovex.modules.hoai.FeeCalculation;
import de.norvovex.modules.hoai.HOAIModule;
import de.norvovex.modules.hoai.HOAIUtils;
import de.norvovex.modules.multiCurrency.MultiCurrency;
import de.norvovex.pmkernel.DocumentType;
import de.norvovex.pmkernel.ProjectActivity;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.util.BudgetLimitExcessInfo;
import de.norvovex.pmkernel.util.JobUtils;
import de.norvovex.pmkernel.util.ProcessMigration;
import de.norvovex.pmkernel.util.ProjectUtils;
import de.norvovex.project.Employee;
import de.norvovex.project.Job;
import de.norvovex.project.JobNumberChecker;
import de.norvovex.project.Project;
import de.norvovex.project.TimeTracking;
import de.norvovex.project.pricing.ExternalJobPricing;
import de.norvovex.project.pricing.PricingInformation;
import de.norvovex.projectWorkflow.ProjectWorkflowConfig;
import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.TimeTracker;
import de.norvovex.resolve.PeriodOutOfRange;
import de.norvovex.resolve.RemoveProjectPlannings;
import de.norvovex.timedAction.event.JobActivatedEvent;
import de.norvovex.tracking_2.TimeTrackerBase;
import de.norvovex.tracking_2.TimeTrackerView;
import de.norvovex.tracking_2.config.TTConfigAdapter;
import de.norvovex.tracking_2.gui5.Gui5TimeTrackerView;
import de.norvovex.util.QueryUtils;
import de.norvovex.views.job.SplitJob;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BackendListener_Job extends DefaultTemplateActionListener
{

   public void actionPerformed
   (
         ActionEvent actionEvent
   )
   throws Exception
   {
      Document job = ( Document ) actionEvent.getSource();
      // indexOf matches any command containing "OnChange_Project". Duplicate checking runs only
      // for jobs marked as created from the time tracker.
      if ( actionEvent.getActionCommand().indexOf( "OnChange_Project" ) != -1 &&
            job.getProperty( "TimeTrackerJobCreation" ) != null &&
            job.getProperty( "TimeTrackerJobCreation" ).booleanValue() )
         timeTrackerJobCreation( actionEvent );

      // The default dispatch to the named handlers runs after the duplicate check.
      super.actionPerformed( actionEvent );
   }

   /**
    * Validity Checking.
    *
    * @param actionEvent  the action that triggered the validity checking
    * @param job          the document to be validated
    * @return  true if the job is valid, false if a validity has been set
    *          on the job
    */
   public boolean validityChecking
   (
         ActionEvent actionEvent,
         Document job
   )
   {
      Application application = job.getApplication();
      Projectile projectile = (Projectile) 
           application.getComponentOfType( Projectile.class );
      Document customization = projectile.getCustomization( "Projectile" );

      DocumentValidator validator = new DocumentValidator();
      DocumentValidity validity = validator.validate( job );
      // This always returns true and sets nothing, so the job's prior validity is left as it is.
      acceptChange( job );

      if( validity == null )
         validity = job.getValidity();
      else
         validity.add( job.getValidity() );

      DateTime targetBegin = null;
      if( job.hasValue("TargetBegin") && !job.getValue("TargetBegin").isNull() )
         targetBegin = 
               new DateTime( job.getValue("TargetBegin").dateValue() );
      DateTime targetEnd = null;
      if( job.hasValue("TargetEnd") && !job.getValue("TargetEnd").isNull() )
         targetEnd = new DateTime( job.getValue("TargetEnd").dateValue() );
      if( targetBegin!=null && targetEnd!=null && 
            targetBegin.compare(targetEnd)>0 )
      {
         if( validity == null )
            validity = new DocumentValidity( job, (byte) 2, null );
         else
            validity.add( job.getValidity() );
         validity.invalidateField
            ( "TargetEnd", 
               (byte) 2,
               "Dates of target begin and target end in wrong order" );
      }
         

      DateTime begin = null;
      if( !job.getValue( "BeginDatePlanning" ).isNull() )
         begin = new DateTime( job.getValue( "BeginDatePlanning" ).dateValue() );
      DateTime end = null;
      if( !job.getValue( "EndDatePlanning" ).isNull() )
         end = new DateTime( job.getValue( "EndDatePlanning" ).dateValue() );
      DateTime closed = null;
      if( !job.getValue( "Closed" ).isNull() )
         closed = new DateTime( job.getValue( "Closed" ).dateValue() );
      DateTime today = application.getLocalTime().now();
      if( begin!= null && end!=null )
      {         
         if( begin.compare(end) > 0 )
         {
            if( validity == null )
               validity = new DocumentValidity( job, (byte) 2, null );
            else
               validity.add( job.getValidity() );
            validity.invalidateField
               ( "EndDatePlanning", 
                  (byte) 2,
                  "Dates of begin and end of job in wrong order" );
         }

         LocalizeableChain description = LocalizedString.empty();
         int checkResponse = projectile.getSettings().getEstimatedTimeCheckResponse();
         if( closed==null && 
               checkResponse != 0 &&
               !Job.checkEstimatedTime( job, projectile,  description )
         )
         {
            if( checkResponse == 1 )
            {
               if( validity == null )
                  validity = new DocumentValidity( job, (byte) 1, null );
               else
                  validity.add( job.getValidity() );
               validity.invalidateField( "EstimatedTime", (byte) 1, description );
               validity.setMarkWarnedListItems( false );
            }
            else if( checkResponse == 2 )
            {
               if( validity == null )
                  validity = new DocumentValidity
                      ( job, (byte) 2, null );
               else
                  validity.add( job.getValidity() );
               validity.invalidateField
                   ( "EstimatedTime", (byte) 2, description );
            }
         }
      }

      Job jobUtil = new Job( job );
      Document project = jobUtil.getProject( false );
      // This is a copy of the job. For persisted jobs it is reloaded from the store so that
      // changed fields can be compared with the saved state. For new jobs it mirrors the job
      // itself.
      Document original = new Document( job, true, false );
      if( job.getState() != 0 )
      {
         try
         {
            original.cloneFrom( job, true, false, false );
            original.reload();
         }
         catch( DataNotFoundException ex )
         {
             // Missing data is expected while the job is being deleted in this transaction, so it
             // is logged only otherwise.
             if( !application.currentTransaction().getDeleting( job ) )
                application.log(ex);
         }
         catch( DatastoreException ex )
         {
            application.log( ex );
         }
      }

      boolean projectIsActive = false;
      if( project != null )
      {
         DateTime projectBegin = new DateTime( project.getValue( "ProjectBeginDatePlanning" ).dateValue() );
         DateTime projectEnd = new DateTime( project.getValue( "ProjectEndDatePlanning" ).dateValue() );
         validity = PeriodOutOfRange.check( job, validity, begin, end, projectBegin, projectEnd );

         // Closing-date rules run only when Closed was changed or the job is new. The closing date
         // may not be before the begin date or in the future, and no time may be tracked after it.
         if( closed!=null &&
             ( !job.getValue("Closed").compareTo((byte) 0,original.getValue("Closed")) ||
                job.getState() == 0 ) )
         {
             boolean isInvalid = false;
             if( closed.compare(begin) < 0 )
             {
                 isInvalid = true;
                 if( validity == null )
                    validity = new DocumentValidity( job, (byte) 2, null );
                 else
                    validity.add( job.getValidity() );
                 validity.invalidateField
                    ( "Closed", 
                       (byte) 2,
                       "Date of job closing earlier than begin of job" );
             }
             if( closed.compare(today) > 0 )
             {
                 isInvalid = true;
                 if( validity == null )
                    validity = new DocumentValidity( job, (byte) 2, null );
                 else
                    validity.add( job.getValidity() );
                 validity.invalidateField
                    ( "Closed", 
                       (byte) 2,
                       "Date of job closing cannot be a future date" );
             }

             // The time-tracking lookup is skipped once the date is already invalid, which saves a
             // query.
             if( !isInvalid )
             {
                 SingleQuery query = new SingleQuery( DocumentType.TIME_TRACKING );
                 query.setAccessControl( false );
                 query.add( Query.exp( "Job", "=", 
                                       new Value( job.createDocumentLink() ) ) );
                 query.add( Query.exp( "Date", ">", new Value( closed ) ) );
                 if( Find.findFirst( application, query ) != null )
                 {
                     if( validity == null )
                        validity = new DocumentValidity( job, (byte) 2, null );
                     else
                        validity.add( job.getValidity() );
                     validity.invalidateField
                        ( "Closed", 
                          (byte) 2,
                          "There has been time tracked after closing date" );
                 }
             }
         }

         ProjectWorkflowConfig projectWorkflowConfig = 
            (ProjectWorkflowConfig) 
            application.getComponentOfType( ProjectWorkflowConfig.class );
         Collection activeStates = projectWorkflowConfig.getActiveStates();

         Value active = project.getValue( "Active" );
         if( activeStates.contains( active ) )
            projectIsActive = true;
         boolean considerOpenAsPassive = false;
         Value prop = project.getProperty("ConsiderOpenAsPassive");
         if( prop!=null && !prop.isNull() && prop.booleanValue() )
            considerOpenAsPassive = true;
         // An OPEN project counts as active unless the project property ConsiderOpenAsPassive is
         // true.
         if( !active.isNull() &&
             active.stringValue().equals(ProjectActivity.OPEN.toString()) &&
             !considerOpenAsPassive )
            projectIsActive = true;
      }

      // The employee is locked once time is tracked or the job is referenced by foreign invoice
      // lines or order lines. Order lines are checked only when that template exists.
      if( !job.getValue( "Employee" ).compareTo((byte) 0,original.getValue("Employee")) )
      {
         CollectionDocument timeTrackings = jobUtil.getTimeTrackings( true );
         if( timeTrackings.getDocumentCount() > 0 )
         {
            if( validity == null )
               validity = new DocumentValidity( job, (byte) 2, null );
            else
               validity.add( job.getValidity() );
            validity.invalidateField
                ( "Employee", 
                  (byte) 2, 
                  "Job time has already been recorded for this job, "+
                  "cannot change employee"  );
         }

         if( Referrers.findAllReferrers( job, "ForeignInvoiceLine" )
             .getDocumentCount() > 0 )
         {
            if( validity == null )
               validity = new DocumentValidity( job, (byte) 2, null );
            else
               validity.add( job.getValidity() );
            validity.invalidateField
                ( "Employee", 
                  (byte) 2, 
                  "Job has been attached to order or foreign invoice "+
                  "position, cannot change employee"  );
         }
         
         final DocumentTemplate orderLineTemplate = application.getTemplate("OrderLine");
         if ( orderLineTemplate != null )
            if( Referrers.findAllReferrers( job, "OrderLine" )
                  .getDocumentCount() > 0 )
            {
               if( validity == null )
                  validity = new DocumentValidity( job, (byte) 2, null );
               else
                  validity.add( job.getValidity() );
               validity.invalidateField
                   ( "Employee", 
                     (byte) 2, 
                     "Job has been attached to order or foreign invoice "+
                     "position, cannot change employee"  );
            }
      }

      if ( customization != null 
            && customization.hasValue("OneJobForProjectTeamMember") 
            && customization.booleanValue("OneJobForProjectTeamMember") 
            && project != null )
      {
         //
         // make sure that within one project there is at most one job per employee
         //
         String employeeName = null;
         if( !job.getValue("Employee").isNull() )
            employeeName = application.getCaption
               ( job.documentLinkValue("Employee"), false );
         String jobNumber = null;
         if( !job.getValue("Job").isNull() )
            jobNumber = job.stringValue( "Job" );
         ValueList jobs = project.collectionValue( "Jobs" );
         // Employees are compared by caption across all other jobs of the project. Jobs that
         // cannot be read are logged and skipped.
         for ( int i=0; i<jobs.size(); i++ )
         {
            Value jobKey = new Value( jobs.get(i).documentLinkValue() );
            DocumentLink link = jobKey.documentLinkValue();
            link.setAccessControl( false );
            try 
            {
               Document jobDoc = application.getDocument( link );
               String currentJobNumber = jobDoc.stringValue("Job");
               if( !currentJobNumber.equals( jobNumber ) )
               {
                  String currentEmployeeName = 
                     application.getCaption
                        ( jobDoc.documentLinkValue("Employee"), false);
                  if( currentEmployeeName.equals( employeeName) )
                  {
                     if( validity == null )
                        validity = new DocumentValidity
                           ( job, (byte) 2, null );
                     else
                        validity.add( job.getValidity() );
                     validity.invalidateField
                        ( "Employee", 
                          (byte) 2, 
                          "Within this project there already exists a job "+
                          "for the chosen employee" );
                  }
               }
            } 
            catch (DatastoreException ex) 
            {
               application.log(ex);
            }
            catch( AccessException ex )
            {
               application.log(ex);
            }
         }
      }

      if ( customization != null 
            && customization.hasValue("OneJobForProcessTeamMember") 
            && customization.booleanValue("OneJobForProcessTeamMember") )
      {
        //
        // make sure that within one process there is at most one job per employee
        //
        Query query = new Query();
        query.setAccessControl(false);
        query.setDocumentType( "Job" );
        query.add( Query.exp( "ProcessId", "=", job.getValue(  "ProcessId" ) ) );
        query.add( Query.exp( "Employee", "=", job.getValue(  "Employee" ) ) );
        // Excluding this job by its key keeps a job from conflicting with itself. A single result
        // is enough to report the conflict.
        query.add( Query.exp( "Job", "!=", job.getValue(  "Job" ) ) );
        query.setSpecialProperty
           ( "SQL_FieldRequired_1", new Value("Job") );
        query.setSpecialProperty( "MaxResultSize", new Value( 1 ) );
        CollectionDocument otherJobsInProcess = application.performQuery( query );
        
        if( otherJobsInProcess.getDocumentCount() > 0 )
        {
           if( validity == null )
              validity = new DocumentValidity( job, (byte) 2, null );
           else
              validity.add( job.getValidity() );
           validity.invalidateField
              ( "Employee", (byte) 2, 
                "Within this process there already exists a job "+
                "for the chosen employee" );
        }
      }

      if ( customization != null 
            && customization.hasValue("OnlySubOccupationsInJob") 
            && customization.booleanValue("OnlySubOccupationsInJob") 
            && !job.getValue( "Occupation" ).isNull() )
      {
         //
         // only occupations that do not have sub occupations may be used in a job
         //
         Document occupationDoc = null;
         DocumentLink occupationLink = job.documentLinkValue( "Occupation" );
         occupationLink.setAccessControl( false );
         try
         {
            occupationDoc = application.getDocument( occupationLink );
         }
         catch( AccessException ex )
         {
            application.log( ex );
         }
         catch( DataNotFoundException ex )
         {
            application.log( ex );
         }
         if( occupationDoc != null )
         {
            ValueList subOccupations = occupationDoc.collectionValue( "SubOccupations" );
            // With OnlySubOccupationsInJob set, only leaf occupations are allowed. An occupation
            // that cannot be read is skipped.
            if( subOccupations.size() > 0 )
            {
               if( validity == null )
                  validity = new DocumentValidity( job, (byte) 2, null );
               else
                  validity.add( new DocumentValidity( job, (byte) 2, null ) );
               validity.invalidateField
                  ( "Occupation", 
                     (byte) 2, 
                     "Please chose for the occupation of the job only "+
                     "those which do not have sub occupations" );
            }
         }
         occupationLink.setAccessControl( true );
      }
      
      // A multi-resource collection takes precedence over the single ResourceItem field.
      if ( job.hasValue( "ResourceItems" ) )
      {
         ValueList resources = job.collectionValue( "ResourceItems" );
         for ( int i = 0; i < resources.size(); i++ )
            checkResource( resources.get( i ).documentLinkValue(), validity, application, job, true );
      }
      else
         if ( job.hasValue( "ResourceItem" ) && !job.getValue( "ResourceItem" ).isNull() )
            checkResource( job.documentLinkValue( "ResourceItem" ), validity, application, job, false );

      if( job.hasValue( "Free" ) && job.booleanValue( "Free" ) )
      {
         // A job cannot be set free after time is tracked, unless the time tracker config allows
         // tracking on free jobs.
         if( Job.hasTrackedTime( job ) )
         {
            TTConfigAdapter configAdapter =  (TTConfigAdapter) application
               .getComponentOfType( TTConfigAdapter.class );
            if( !configAdapter.getConfig().getAllowTrackingOnFreeJobs() )
               {
               if( validity == null )
                  validity = new DocumentValidity( job, (byte) 0, null );
               else
                  validity.add( job.getValidity() );
               validity.invalidateField
                  ( "Free", 
                     (byte) 2, 
                     application.getCaption
                     ( "Validity", "Only Jobs without tracked time may be set free" ) );
            }
         }
      }
      
      // Job numbers are checked only when the Number field is present, visible and filled.
      if( job.hasValue( "Number" ) &&
            ( job.getProperty( "Number","Visible" ) == null ||
              job.getProperty( "Number","Visible" ).booleanValue() ) &&
            !job.getValue( "Number" ).isNull() )
      {
         JobNumberChecker jobNumberChecker = 
            JobNumberChecker.getInstance( application, false );
         jobNumberChecker.checkJobNumber( job );
      }
      
      validity = validProcessNumber( validity, job );
      
      if( application.hasFeature( "TargetTime" ) )
      {
        int targetTimeExcessMode = 
           projectile.getSettings().getTargetTimeExcessMode();
        boolean constraintTimes = false;
        if( project!=null && project.hasValue("ChangeStateWF") && 
              project.booleanValue("ChangeStateWF")     )
        {
          constraintTimes = true;
        }
        if( projectIsActive )
        {
          // In mode 1 only this job's estimate is compared with its target time. In mode 2 the
          // sums over the process are compared, extended to the whole project when ChangeStateWF
          // is set.
          if( targetTimeExcessMode == 1 &&
                job.getState() != 0 && job.hasValue("TargetTime") &&
                job.doubleValue("EstimatedTime") > job.doubleValue("TargetTime") )
          {
             if( validity == null )
                 validity = new DocumentValidity( job, (byte) 1, null );
             else
               validity.add( job.getValidity() );
             validity.invalidateField
               ( "EstimatedTime", (byte) 1, 
                  "Estimated time exceeds target time" );
          }
          if( targetTimeExcessMode == 2 )
          {
             double targetTimeProcess = job.doubleValue("TargetTime");
             double estTimeProcess = job.doubleValue("EstimatedTime");
             
             CollectionDocument processJobs = getOtherProcessJobs(application, job);
             for(int i=0; i<processJobs.getDocumentCount(); i++)
             {
                Document currentJob = processJobs.getDocument(i);
                targetTimeProcess += currentJob.doubleValue("TargetTime");
                estTimeProcess += currentJob.doubleValue("EstimatedTime");
             }
   
             
             // With ChangeStateWF set, jobs of other processes in the same project also enter the
             // sums, so the check covers the project total.
             if( constraintTimes )
             {
                Query queryJobsProject = new Query();
                queryJobsProject.setDocumentType( "Job" );
                queryJobsProject.setAccessControl(false);
                queryJobsProject.add( Query.exp( "Number", "!=", job.getValue(  "Number" ) ) );
                queryJobsProject.add( Query.exp( "Project", "=", job.getValue(  "Project" ) ) );
                queryJobsProject.add( Query.exp( "ProcessId", "!=", job.getValue(  "ProcessId" ) ) );
                CollectionDocument projectJobs = application.performQuery( queryJobsProject );
                for(int i=0; i<projectJobs.getDocumentCount(); i++)
                {
                  Document currentJob = projectJobs.getDocument(i);
                  targetTimeProcess += currentJob.doubleValue("TargetTime");
                  estTimeProcess += currentJob.doubleValue("EstimatedTime");
                }
             }
                
             if( estTimeProcess > targetTimeProcess )
             {
                if( validity == null )
                    validity = new DocumentValidity( job, (byte) 1, null );
                 else
                   validity.add( job.getValidity() );
                validity.invalidateField( "EstimatedTime", (byte) 2, 
                                          "Estimated time exceeds target time" );
             }
          }
        }
        else if ( constraintTimes && project!=null && 
              project.hasValue("ParentProject") && 
              !project.getValue("ParentProject").isNull() )
        {                      
            ProjectWorkflowConfig projectWorkflowConfig = 
                (ProjectWorkflowConfig) 
                application.getComponentOfType( ProjectWorkflowConfig.class );
            Collection activeStates = projectWorkflowConfig.getActiveStates();
            
          // For an inactive project, this walks up the parent chain until it finds an active
          // ancestor or reaches the top. Only the first active ancestor is used for the mode 2
          // project sum.
          boolean search = true;
          do
          {
            try
            {
              boolean pProjectIsActive = false;
              Document parentProject = 
                (Document)project.followLink("ParentProject");
              if( parentProject.hasValue("Active") )
              {
                Value pProjectActive = parentProject.getValue( "Active" );

                if( activeStates.contains( pProjectActive ) )
                  pProjectIsActive = true;

                if( pProjectIsActive )
                {
                  if( targetTimeExcessMode == 2 )
                  {
                    double targetTimeProcess = job.doubleValue("TargetTime");
                    double estTimeProcess = job.doubleValue("EstimatedTime");

                    Query queryJobsProject = new Query();
                    queryJobsProject.setDocumentType( "Job" );
                    queryJobsProject.setAccessControl(false);
                    queryJobsProject.add( Query.exp( "Number", "!=", job.getValue(  "Number" ) ) );
                    queryJobsProject.add( Query.exp( "Project", "=", job.getValue(  "Project" ) ) );
                    CollectionDocument projectJobs = application.performQuery( queryJobsProject );
                    for(int i=0; i<projectJobs.getDocumentCount(); i++)
                    {
                       Document currentJob = projectJobs.getDocument(i);
                       targetTimeProcess += currentJob.doubleValue("TargetTime");
                       estTimeProcess += currentJob.doubleValue("EstimatedTime");
                    }

                    if( estTimeProcess > targetTimeProcess )
                    {
                        if( validity == null )
                           validity = new DocumentValidity( job, (byte) 1, null );
                        else
                          validity.add( job.getValidity() );
                        validity.invalidateField( "EstimatedTime", (byte) 2,
                                   "Estimated time exceeds target time" );
                    }
                  }   
                  // The search stops at the first active ancestor, whether or not the sums
                  // exceeded the target.
                  search = false;
                }
                else
                {
                  project = parentProject;
                  if( project.hasValue("ParentProject") &&
                      project.getValue("ParentProject").isNull() ||
                      !project.hasValue("ParentProject") )
                    search = false;
                }
              }
            }
            catch(final AccessException ex)
            {
              search = false;
              application.log(ex);
            }
            catch(final DatastoreException ex)
            {
              search = false;
              application.log(ex);
            }
          }
          while( search );
        }
      }

      //
      // Check if the job is fully covered by the contracts of the employee
      //
      final int contractMissingResponse =
         projectile.getProjectileDefault().getContractMissingResponse();

      if( contractMissingResponse != 0
          && end!= null
          && closed == null
          && !job.getValue("Employee").isNull() )
      {
         try
         {
            final Document employeeDoc = (Document)job.followLink("Employee", false );
            if(employeeDoc != null)
            {
               final Employee empUtil = new Employee( employeeDoc );
               if ( empUtil.useContracts() ) 
               {
                  try
                  {
                     // The employee's contract gaps within the planned period are listed in the
                     // message, and single-day gaps are shown as one date. Response 2 uses
                     // severity 2 and any other non-zero response uses severity 1.
                     final SimpleRanges<DateTimeBase> contractGaps =
                                  empUtil.getInactiveTimeInPeriod(begin, true, end, true);
                     if( contractGaps.size() > 0 )
                     {
                        byte mode;
                        if( contractMissingResponse == 2 )
                        {
                           mode = 2;
                        }
                        else
                        {
                           mode = 1;
                        }
                        
                        if( validity == null )
                        {
                           validity = new DocumentValidity( job, mode, null );
                        }
                        else
                        {
                            validity.add( job.getValidity() );
                        }

                        
                        LocalizedString message = new LocalizedString("Validity", "The job is not fully covered by "+
                                                                      "the employee's contracts. This employee has no "+
                                                                      "contract in following periods:<br>");
                        for(final Iterator iterator = contractGaps.iterator(); iterator.hasNext();)
                        {
                           final Range<DateTimeBase> gap = 
                                (Range<DateTimeBase>)iterator.next();
                           final DateTime gapStart = (DateTime)gap.getLowValue();
                           final DateTime gapEnd = (DateTime)gap.getHighValue();
                           if( gap.getLowValue().equals( gap.getHighValue() ) )
                           {
                              message.append(new LocalizedString("Validity", "On $0<br>", 
                                                            gapStart.getManualDateTimeString(true, false, false)));
                           }
                           else
                           {
                              message.append(new LocalizedString("Validity", "From $0 to $1<br>", 
                                                            gapStart.getManualDateTimeString(true, false, false), 
                                                            gapEnd.getManualDateTimeString(true, false, false)));
                           }
                        }
                        validity.invalidateField("EndDatePlanning", mode, message);
                     }
                  }
                  catch( final Exception ex )
                  {
                     application.log( ex );
                  }
               }
            }
         }
         catch( DatastoreException ex )
         {
            application.log( ex );
         }
         catch( AccessException ex )
         {
         }
      }
      
      // A new job is refused when the project's job list is disabled and unit-based access denies
      // adding jobs. Jobs from the time tracker are checked only if the tracker config requires
      // it.
      if( job.getState()==0 && project!=null 
         && !project.isEnabled(project.getIndex("Jobs")) )
      {
         boolean jobFromTT = false;
         if( job.has("FromTimeTracker") )
         {
            jobFromTT = job.get("FromTimeTracker").booleanValue();
         }
         
         TTConfigAdapter configAdapter = (TTConfigAdapter) application
            .getComponentOfType( TTConfigAdapter.class );
         TimeTracker ttConfig = configAdapter.getConfig();
         boolean jobFromTT_AccessControl = ttConfig.getCreateJob_InTimeTracker_AccessControl();
         
         if( ( !jobFromTT || jobFromTT_AccessControl ) &&
               !UnitBasedAccess.mayAddJob( project ) )
         {
            if( validity == null )
               validity = new DocumentValidity( job );
             validity.invalidateDocument((byte) 2,
                   new LocalizedString("Error", "Adding jobs is not allowed"));
         }
      }
      
      if (application.hasModule(ExternalDayRateModule.MODULE_NAME))
      {
         Value type = job.getValue("ExternalDayRateType");
         if (type != null && !type.isNull() && !type.stringValue().equals("none"))
         {
            // A day-rate type other than "none" requires a day rate.
            if (job.getValue("ExternalDayRate") == null || job.getValue("ExternalDayRate").isNull())
            {
               if (validity == null)
                  validity = new DocumentValidity( job );
               validity.invalidateField("ExternalDayRate", (byte) 2, application.getCaption("System", "NotNull"));
            }   
         }
      }
      
      if( project!=null && project.has("BudgetLimit") )
      {
         // Only the growth in estimated time counts against the project's budget limit: the full
         // estimate for a new job, or the difference from the saved value otherwise. For example,
         // raising an estimate from 10 to 14 tests 4.
         double addEstimatedTime = 0.0d;         
         if(job.getState()==0)
         {
            addEstimatedTime = job.doubleValue("EstimatedTime");
         }
         else
         {
            addEstimatedTime = job.doubleValue("EstimatedTime") - original.doubleValue( "EstimatedTime" );
         }
         if( addEstimatedTime > 0.0d)
         {
            final BudgetLimitExcessInfo budgetLimitExcessInfo = ProjectUtils.getBudgetLimitExcess(project, addEstimatedTime);   
            if(budgetLimitExcessInfo != null)
            {
               if( validity == null )
               {
                   validity = new DocumentValidity( job );
               }
               else
               {
                  validity.add( job.getValidity() );
               }
               validity.invalidateDocument((byte) 2,
                     new LocalizedString("Error", "New EstimatedTime exceed BudgetLimit " + 
                        "$0 in project $1 by $2", budgetLimitExcessInfo.budgetLimit(), 
                        budgetLimitExcessInfo.projectNumber(), budgetLimitExcessInfo.budgetLimitExcess() ));
                   
            }
         }
      }
      
      // Changing the occupation is blocked by the field's EnabledCondition once time has been
      // billed or tracked.
      if( !job.getValue("Occupation").compareTo((byte) 0,original.getValue("Occupation")) )
      {
         Value enabledCondition = job.getField("Occupation").getProperty( "EnabledCondition" );
         if( enabledCondition != null && !enabledCondition.isNull() )
         {
            String condition = enabledCondition.stringValue();
            if( condition.equals( "NoTimeBilled" ) &&
                  job.hasValue( "BilledTime" ) && job.doubleValue( "BilledTime" ) > 0 )
            {
               if( validity == null )
                  validity = new DocumentValidity( job, (byte) 2, null );
               else
                  validity.add( job.getValidity() );
               validity.invalidateField
                  ( "Occupation", (byte) 2, 
                        "Time on this job has already been billed, occupation may not " +
                        "be altered" );
            }
            if( condition.equals( "NoTimeTracked" ) &&
                  job.hasValue( "ActualTime" ) && job.doubleValue( "ActualTime" ) > 0 )
            {
               if( validity == null )
                  validity = new DocumentValidity( job, (byte) 2, null );
               else
                  validity.add( job.getValidity() );
               validity.invalidateField
                  ( "Occupation", (byte) 2, 
                        "Time on this job has already been tracked, occupation may not be altered" );
            }
         }
      }      
      
      if (job.hasValue("NumberEmployeesProcess") && job.hasValue("ProcessCapacityMode"))
      {
        try
        {
          // A resource-status employee may not be planned into overlapping jobs. Only a warning is
          // raised here, naming the other job's project when it can be read.
          if (begin != null && end != null && !job.getValue("Employee").isNull())
          {
            Document resourceEmp = (Document)job.followLink("Employee", false);
            if (!resourceEmp.getValue("Status").isNull() && 
                 resourceEmp.stringValue("Status").equals(Employees.Status.Resource.toString()))
            {
              SingleQuery query = new SingleQuery("Job");
              query.setAccessControl(false);
              query.add(Query.exp("Employee", "=", job.getValue("Employee")));
              query.add(Query.exp("Job", "!=", job.getValue("Job")));
              QueryExpression exp = QueryUtils.getIntervalQuery(begin, end, "BeginDatePlanning", "EndDatePlanning");
              if (exp  != null)
                query.add(exp);
              DocumentLink jobLink = Find.findFirst(application, query);
              if (jobLink != null)
              {
                jobLink.setAccessControl(false);
                if (validity == null)
                  validity = new DocumentValidity(job, (byte) 1, null);
                else
                  validity.add( job.getValidity() );
                String employeeCaption = resourceEmp.getDisplayName(false);
                String projectCaption = application.getCaption(jobLink);
                try
                {
                  Document otherJob = application.getDocument(jobLink);
                  if (otherJob != null)
                  {
                     Document projectDoc = (Document)otherJob.followLink("Project", false);
                     if (projectDoc != null)
                       projectCaption = projectDoc.getDisplayName();
                  }
                }
                catch(Exception ex)
                {
                  application.log(ex);
                }
                String message = new LocalizedString("Validity",
                  "Employee $0 has in job interval already been allocated to another project $1",
                       employeeCaption, projectCaption).toString(application);
                validity.invalidateField("Employee", (byte) 1, message);
              }
            }
          }
        }
        catch(Exception ex)
        {
           application.log(ex);
        }
      }

      // Project plannings are checked for removal only when KeepProjectPlannings is off and no
      // severity-2 error has been found yet.
      if( ( !job.hasValue( "KeepProjectPlannings" ) ||
            !job.booleanValue( "KeepProjectPlannings" ) ) && 
          ( validity == null || validity.getValidity() < 2 ) )
      {
         validity = RemoveProjectPlannings.checkValidity( job, original, validity );
      }
      
      
      validity = checkUnitBasedAccess( application, job, validity, false );

      MultiCurrency multiCurrency = MultiCurrency.getInstance( application );
      try 
      {
         // A job with a project but no currency re-triggers the project change so the currency is
         // filled in before recalculation.
         if (job.has("ProjectCurrency") && job.get("ProjectCurrency").isNull() && !job.get("Project").isNull() )
            job.notifyChange( "Project" );
         multiCurrency.recalculate( job );
      } 
      catch( DataNotFoundException ex ) 
      {
         application.getCurrentView().show(ex);
      } 
      catch( NoExchangeRateException ex ) 
      {
         application.getCurrentView().showError(ex.getMessage());
      }
      
      // Returns true only when no check produced a validity.
      if( validity!=null )
      {
         job.setValidity( validity );
         return false;
      }
      else
         return true;
   }
   
   /**
    * Returns the other jobs of the same process. Inside a work context the in-memory process is
    * used; otherwise the stored jobs are queried. If a work context exists but has no process
    * document, the result is empty.
    */
   private CollectionDocument getOtherProcessJobs(final Application application, final Document job)
   {
      CollectionDocument processJobs = new CollectionDocument( application );
       WorkContext workContext = application.currentTransaction().getWorkContext();
       if (workContext != null)
       {
          DocumentLink link = job.documentLinkValue("Process");
          // Without a Process link, the link is built from ProcessId in the Default datastore.
          if( link == null )
             link = new DocumentLink("Default", "Process", job.getValue("ProcessId"));
          Document workProcess = workContext.getContextDocument(link);
          if (workProcess != null)
          {
             processJobs = new CollectionDocument( application );
             for (Iterator iterator = workProcess.collectionValue("Jobs").iterator(); iterator.hasNext();)
             {
                Value linkValue = (Value) iterator.next();
                // The job itself is skipped so the caller can add its own values once.
                if (linkValue.equals(new Value(job)))
                   continue;
                Document workJob = workContext.getContextDocument(linkValue.documentLinkValue());
                processJobs.addDocument(workJob);
             }
          }
       }
       else
       {
          Query query = new Query();
          query.setDocumentType( "Job" );
          query.setAccessControl(false);
          query.add( Query.exp( "Number", "!=", job.getValue(  "Number" ) ) );
          query.add( Query.exp( "ProcessId", "=", job.getValue(  "ProcessId" ) ) );
          processJobs = application.performQuery( query );
       }
       return processJobs;
   }
   
   /**
    * For restricted unit members on restricted jobs, the sum of estimated times in the process
    * must stay at the process's fixed estimated time.
    */
   private DocumentValidity checkUnitBasedAccess
       (final Application application, final Document job, 
           final DocumentValidity validityIn, final boolean isDelete)
   {
     DocumentValidity validity = validityIn;
     UnitBasedAccess unitBasedAccess = UnitBasedAccess.getInstance(application);
     if ( unitBasedAccess.isRestrictedUnitMember(true,true ) &&
           unitBasedAccess.isRestrictedJob( job ) )
     {   
       String processId = job.stringValue( "ProcessId" );  
       // The key is per process, so a passed check for one process does not exempt jobs of another
       // process.
       if( application.currentTransaction().get(
             "FixedEstimatedTimeChecked_"+processId ) == null )
       {
         DocumentLink link = job.documentLinkValue("Process");
         Document process = null;
         try
         {
            process = application.load( link );
         }
         catch (DataNotFoundException ex){}
         if( process==null )
         {
            // If no process can be loaded, any estimated time above 0.01 is rejected for
            // restricted unit members.
            if( job.doubleValue( "EstimatedTime" ) > 0.01 )
            {
              if( validity == null )
                 validity = new DocumentValidity( job );
              validity.invalidateField
                  ( "EstimatedTime", (byte) 2, 
                      application.getCaption
                      ( "UnitBasedAccess", 
                        "You are not allowed to create jobs with time > 0" ) );
            }
         }
         else
         {
            double originalFixedTime = process.doubleValue( "FixedEstimatedTime" );
            Double newEstimatedTime = null;
            WorkContext workContext = 
               application.currentTransaction().getWorkContext();
            // Inside a work context the in-memory job documents are summed, so unsaved edits to
            // sibling jobs count. Without a work context, the stored jobs are queried instead.
            if (workContext != null)
            {
               Document workProcess = workContext.getContextDocument(link);
               if (workProcess != null)
               {
                  newEstimatedTime = 0d;
                  for (Iterator iterator = workProcess.collectionValue("Jobs").iterator(); iterator.hasNext();)
                  {
                     Value linkValue = (Value) iterator.next();
                     Document workJob = workContext.getContextDocument(linkValue.documentLinkValue());
                     newEstimatedTime += workJob.doubleValue( "EstimatedTime" );
                  }
               }
            }
            if( newEstimatedTime==null )
            {
               String thisJobId = job.stringValue( "Job" );
               double thisEstimatedTime = job.doubleValue( "EstimatedTime" );
               // When deleting, this job's own time starts the sum negated, and the loop below
               // adds only the other jobs. With others totalling 30 and this job at 10, a delete
               // yields 20 and an insert or update yields 40.
               newEstimatedTime = isDelete ? -thisEstimatedTime : thisEstimatedTime;
               Query query = Query.create( false, "Job" );
               query.add( Query.exp( "ProcessId", "=", new Value( processId ) ) );
               for ( Document document : application.perform( query ) )
               {
                  String jobId = document.stringValue( "Job" );
                  if ( !jobId.equals( thisJobId ) )
                     newEstimatedTime += document.doubleValue( "EstimatedTime" );
               }
            }
            // The process's fixed estimated time must equal the summed estimated times of its jobs
            // within 0.01. For example, a fixed time of 40 against jobs of 25 and 15.004 differs
            // by 0.004 and passes, while 25 and 15.02 fails.
            if( Math.abs( originalFixedTime - newEstimatedTime ) > 0.01 )
            {
              if( validity == null )
                 validity = new DocumentValidity( job );
              validity.invalidateField
                  ( "EstimatedTime", (byte) 2, 
                      application.getCaption
                      ( "UnitBasedAccess", 
                        "You are not allowed to change the sum of the estimated times of all jobs in process" ) );
            }
            else
            {
              // This marks the process as checked for the rest of the transaction. Later jobs of
              // the same process then skip the sum check, which matters when several jobs are
              // saved together.
              application.currentTransaction().put( 
                  "FixedEstimatedTimeChecked_"+processId, "" );
            }
         }
       }
     }
     return validity;
   }
   
   /**
    * Runs the process number check and passes the given validity back unchanged.
    */
   private DocumentValidity validProcessNumber( 
       final DocumentValidity validityIn, final Document job )
   {     
     if( !job.getValue( "ProcessNumber" ).isNull() )
     {
        Application application = job.getApplication();
        JobNumberChecker jobNumberChecker = 
            JobNumberChecker.getInstance( application, false );
        jobNumberChecker.checkProcessNumber( job );
     }
      
     return validityIn;
   }
   
  /**
   * Checks one resource link against the job: matching occupation, no overlapping allocation when
   * Overlap is false, an employee from the resource's list, and dates within the resource span
   * unless IgnoreResourceTimeSpan is set. The result is stored on the job, not returned.
   */
  private void checkResource
      ( final DocumentLink resourceLink, final DocumentValidity validityIn,
        final Application application, final Document job,
        final boolean hasResourceCollection )
  {
     DocumentValidity validity = validityIn;
    Document resourceItem = null;
     DocumentLink resourceOccupationLink = null;
     DocumentLink jobOccupationLink = null;
     DateTime jobStart = null;
     DateTime jobEnd = null;
     if (  job.hasValue( "BeginDatePlanning" ) && 
           !job.getValue( "BeginDatePlanning" ).isNull() )
        jobStart = job.dateValue( "BeginDatePlanning" );
     if (  job.hasValue( "EndDatePlanning" ) && 
           !job.getValue( "EndDatePlanning" ).isNull() )
        jobEnd = job.dateValue( "EndDatePlanning" ); 
     resourceLink.setAccessControl( false );
     try
     {
        resourceItem = application.getDocument(resourceLink);
     }
     catch( DatastoreException ex )
     {
        application.log( ex );
     }
     catch( AccessException ex )
     {
        application.log( ex );
     }
     if( resourceItem != null )
       if (  resourceItem.hasValue( "Occupation" ) && 
             !resourceItem.getValue( "Occupation" ).isNull() )
          resourceOccupationLink = 
             resourceItem.getValue( "Occupation" ).documentLinkValue();
     if( job.hasValue( "Occupation" ) && 
         !job.getValue( "Occupation" ).isNull() ) 
       jobOccupationLink = job.getValue( "Occupation" ).documentLinkValue();
     if (  resourceOccupationLink != null && 
           jobOccupationLink != null )
     {
        String ressourceKey = null;
        try
        {
           ressourceKey = 
              Links.getFirstKey( application, resourceOccupationLink );
        }
        catch( DataNotFoundException ex )
        {
           application.log( ex );
        }
        String jobOccupationKey = null;
        try
        {
           jobOccupationKey = 
              Links.getFirstKey( application, jobOccupationLink );
        }
        catch( DataNotFoundException ex )
        {
           application.log( ex );
        }
        // Occupations are compared by first key, so two missing keys count as equal.
        if( !J.equal( ressourceKey,jobOccupationKey ) )
        {
           if( validity == null )
              validity = new DocumentValidity( job, (byte) 0, null );
           else
              validity.add( job.getValidity() );
           validity.invalidateField
              ( "Occupation",  
                (byte) 1,  
                "Occupations of job and resource are different" );
        }
     }
     if ( resourceItem != null &&
           resourceItem.hasValue( "Overlap" ) &&
           !resourceItem.booleanValue( "Overlap" ) )
     {
        Query overlapQuery = new Query();
        overlapQuery.setDocumentType( "Job" );
        overlapQuery.setAccessControl( false );
        // A single resource is matched by equality and a collection by its member link, and this
        // job is excluded by its key.
        if ( !hasResourceCollection )
           overlapQuery.add
              ( Query.exp( "ResourceItem", "=", job.getValue( "ResourceItem" ) ) );
        else
           overlapQuery.addQueryExpression( 
              new QueryExpression( "ResourceItems", 
                 (byte) 9, new Value( resourceLink ) ) );
        overlapQuery.addQueryExpression
           ( new QueryExpression( "Job", (byte) 1, job.getValue( "Job" ) ) );
        // The date conditions are added only when both planned dates are set. Without them, any
        // other job using the resource counts as a conflict.
        if( jobStart != null && jobEnd != null )
        {
           QueryExpression[] qes1 = new QueryExpression[2];
           QueryExpression[] qes2 = new QueryExpression[2]; 
           QueryExpression[] qes3 = new QueryExpression[2];
           QueryExpression[] qesCompound = new QueryExpression[3];
           qes1[0] = new QueryExpression( "EndDatePlanning", 
                                          (byte) 5, new Value( jobStart ) );
           qes1[1] = new QueryExpression( "BeginDatePlanning", 
                                          (byte) 3, new Value( jobStart ) );             
           qesCompound[0] = new QueryExpression ( true, qes1 );
           qes2[0] = new QueryExpression( "EndDatePlanning", 
                                          (byte) 5, new Value( jobEnd ) );
           qes2[1] = new QueryExpression( "BeginDatePlanning", 
                                          (byte) 3, new Value( jobEnd ) );
           qesCompound[1] = new QueryExpression ( true, qes2 );
           qes3[0] = new QueryExpression( "EndDatePlanning", 
                                          (byte) 3, new Value( jobEnd ) );
           qes3[1] = new QueryExpression( "BeginDatePlanning", 
                                          (byte) 5, new Value( jobStart ) );
           qesCompound[2] = new QueryExpression ( true, qes3 );
           overlapQuery.addQueryExpression
              ( new QueryExpression ( false, qesCompound ) );
        }
        CollectionDocument result = application.performQuery( overlapQuery );
        if( result.getDocumentCount() > 0  )
        {
           if( validity == null )
              validity = new DocumentValidity( job, (byte) 0, null );
           else
              validity.add( job.getValidity() );
           validity.invalidateField
              ( "ResourceItems", (byte) 1, 
                "Within the time frame of this job the referenced resource has " +
                "already been allocated for another job" );
        }
     }
     if ( resourceItem!=null )
     {
        Value itemEmployees = null;
        if ( resourceItem.hasValue( "Employees" ) &&
             !resourceItem.getValue( "Employees" ).isNull() )
        {
           itemEmployees = resourceItem.getValue( "Employees" );
           if ( itemEmployees.collectionValue().size() > 0 )
           {
              Value jobEmployee = null;
              if ( job.hasValue( "Employee" ) && !job.getValue( "Employee" ).isNull() )
              {
                 jobEmployee = job.getValue( "Employee" );
                 // The job's employee must be one of the resource's employees when that list is
                 // non-empty.
                 if ( !jobEmployee.compareTo( (byte) 9, itemEmployees ) )
                 {
                    if( validity == null )
                       validity = new DocumentValidity( job, (byte) 0, null );
                    else
                       validity.add( job.getValidity() );
                    validity.invalidateField( "Employee", (byte) 1, application.getCaption
                            ( "Validity", "This job must reference one of the " +
                                          "employees mentioned in the resource item" ) );
                 }
           }
              
           }
        }
     }
     
     Projectile projectile = (Projectile) application
         .getComponentOfType( Projectile.class );
     Document config = projectile.getCustomization( "Projectile" );
     boolean ignoreResourceTimeSpan = false;
     if( config!= null && 
           config.hasValue("IgnoreResourceTimeSpan") && 
           config.booleanValue("IgnoreResourceTimeSpan") )
        ignoreResourceTimeSpan = true;
     if( resourceItem!=null && !ignoreResourceTimeSpan  )
     {
        DateTime itemStart = null;
        DateTime itemEnd = null;
        if( resourceItem.hasValue( "Start" ) && 
            !resourceItem.getValue( "Start" ).isNull() )
           itemStart = new DateTime( resourceItem.dateTimeValue( "Start" ) );
        if( resourceItem.hasValue( "End" ) && 
            !resourceItem.getValue( "End" ).isNull() )
           itemEnd = new DateTime( resourceItem.dateTimeValue( "End" ) );
        if ( itemStart!=null && jobStart!= null &&
             jobStart.compare(itemStart)<0)
        {
          if( validity == null )
             validity = new DocumentValidity( job, (byte) 2, null );
          else
             validity.add( job.getValidity() );
          validity.invalidateField( "BeginDatePlanning", (byte) 2, application.getCaption
                  ( "Validity", "This resource can only be used within " +
                                "the time span stated in the resource item" ) );
        }
        if ( itemEnd!=null && jobEnd!= null &&
             jobEnd.compare(itemEnd)>0)
        {
          if( validity == null )
             validity = new DocumentValidity( job, (byte) 0, null );
          else
             validity.add( job.getValidity() );
          validity.invalidateField( "EndDatePlanning", (byte) 2, application.getCaption
                  ( "Validity", "This resource can only be used within " +
                                "the time span stated in the resource item" ) );
        }   
     }
     if( validity!=null )
        job.setValidity( validity );
  }
   
  public boolean acceptChange
      ( ActionEvent actionEvent, Document job )
  {
     return acceptChange(job);
  }
   
  private boolean acceptChange( Document job )  
  {
    DocumentValidity validity = null;
    if( validity!=null )
    {
      job.setValidity( validity );
      return false;
    }
    return true;
  }  

  /**
   * Fires the job-activated event for jobs without a project, or for jobs whose project is in an
   * active state. If the project cannot be read, the event is fired anyway.
   */
  private void notifyActive( Document job )
  {
     Server server = Server.getServer();
     if ( server == null )
      //If the Server is null, there is no TimedActionManager.
        return;

     Application application = job.getApplication();
     TimedActionManager timedActionManager = server.getTimedActionManager();
     if( job.getValue("Project").documentLinkValue() == null )
     {
       timedActionManager.performEvent( job, new JobActivatedEvent() );
       return;
     }
     else
     {
       try
       {
          DocumentLink projectLink = job.documentLinkValue( "Project" );
          projectLink.setAccessControl( false );
          Document project = application.getDocument( projectLink );
          Value projectActivity = project.getValue( "Active" );
          if( !projectActivity.isNull() )
          {
             ProjectWorkflowConfig projectWorkflowConfig = 
                (ProjectWorkflowConfig) application
                .getComponentOfType( ProjectWorkflowConfig.class );
             Collection activeStates =
                projectWorkflowConfig.getActiveStates();
             if( activeStates.contains( projectActivity ) )
                timedActionManager.performEvent( job, new JobActivatedEvent() );
          }
       }
       catch( Exception ex )
       {
          application.log(ex);
          timedActionManager.performEvent( job, new JobActivatedEvent() );
       }

     }

  }
  
  private double cutToManDay
     (  Projectile projectile, double manDay, double time, 
        DateTime date, Calendar calendar )
  {
     byte holidayType = 
        projectile.isWorkingDay( calendar, null, new PureDate(date), null, null );
     // A holiday type of 2 yields no time and a type of 1 yields half a man-day. Otherwise time is
     // capped at one man-day. For example, with a man-day of 8, 10 h becomes 8 and 6 h stays 6.
     if( holidayType == 2 )
        return 0.0d;
     else if( holidayType == 1 )
        return manDay/2d;
     else if( time > manDay )
        return manDay;
     else
        return time;
  }
  
  /**
   * Rejects a second job for the same employee and occupation in the project, or in the whole
   * project tree when the one-job-per-structure setting is on. Only the first open time tracker
   * view is considered.
   */
  private void timeTrackerJobCreation( final ActionEvent actionEvent ) 
  	throws Exception
  {
    final Document job = (Document)actionEvent.getSource();
    final Application application = job.getApplication();
    List<View> allViews = application.getViews();
    for ( int i = 0; i < allViews.size(); i++ )
	 {
	    View actualView = allViews.get( i ); 
	    if ( !(actualView instanceof TimeTrackerView) ) 
	      continue;
	    else
	    {
	      
	      TimeTrackerBase timetracker = ( (TimeTrackerView)actualView ).getBase();
	      if( timetracker.getConfig().getCreateJob_OnlyOneJob() && 
	            actionEvent.getActionCommand().equals( "OnChange_Project" ) )
	      {
	        DocumentLink projectLink = null;
	        if ( job.hasValue( "Project" ) )
	          projectLink = job.documentLinkValue( "Project" );
	        
	        Document project = null;
	        if ( timetracker.getConfig().getCreateJob_OnlyOneJobPerStructure() )
	        {
	          // The loop follows the parent links up to the top project, so that the jobs of the
	          // whole structure are searched.
	          while ( projectLink != null )
	          {
	            projectLink.setAccessControl( false );
	            try
	            {
	              project = application.getDocument(projectLink);
	              projectLink = project.documentLinkValue("ParentProject");
	            }
	            catch(Exception ex)
	            {
	              projectLink = null;
	              application.log(ex);
	              break;
	            }
	          }
	        }
	        else
	        {
	          if ( projectLink != null )
	          {
	            projectLink.setAccessControl( false );
	            try
               {
                  project = application.getDocument(projectLink);
               }
               catch(Exception ex)
               {
                  application.log(ex);
               }
	          }
	        }
	        
	        if ( project != null )
	        {
	          Project projectUtil = new Project( project );
	          CollectionDocument jobs = null;
	          
	          if ( timetracker.getConfig().getCreateJob_OnlyOneJobPerStructure() )
	            jobs = projectUtil.getJobs( true, false );
	          else
	            jobs = projectUtil.getJobs( false, false );	          
	          
	          Query q = new Query();
	          q.add( Query.exp("Employee", "=",
	              new Value( new DocumentLink( timetracker.getEmployee() ) ) ) );
	          q.add( Query.exp("Occupation", "=", 
	              job.getValue("Occupation") ) );
	          jobs = jobs.filterDocuments( q );
	          
	          if ( jobs.getDocumentCount() != 0 )
	          {
	            job.setValue( "Project", new Value( ( byte )8 ) );
	            
	            if(application.hasGui())
	            {
	              String message = "Only one Job for this Employee and Occuaption per Project";
	              if ( timetracker.getConfig().getCreateJob_OnlyOneJobPerStructure() )
	                message += "structure";
	              message += " allowed";
	              
	              View view = application.getCurrentView();
	              view.showError( "Error", message );
	              view.redisplay();
	            }
	          }
	        }
	      }
	      
	      // The loop stops after the first time tracker view whether or not a check ran.
	      break;
	    }
	 }
  }

  /**
   * Process handling differs by mode. Without the global data view, a process is created or
   * recalculated here. With it, only the open process views are refreshed at the end.
   */
  public void afterInsert(ActionEvent actionEvent, Document job) throws Exception
  {
     if (!DataViewServiceImpl.isGloballyActive())
     {
        if (job.get("Process").isNull())
           Job.createProcessForJob(job);
        else
           Job.calculateProcess(job);
     }

     Application application = job.getApplication();
     if(job.getProperty( "TimeTrackerJobCreation" )!=null && 
             job.getProperty( "TimeTrackerJobCreation" ).booleanValue() )
     {
        // These removals undo the restricted form used for time-tracker creation, so the saved job
        // is shown as a normal job.
        job.removeProperty( job.getIndex( "Employee" ),"Enabled" );
        job.removeProperty( job.getIndex( "Project" ), "OnConfirm" );
        job.removeProperty( job.getIndex( "Priority" ), "Visible"  );
        job.removeProperty( job.getIndex( "EstimatedTime" ), "Visible" );
        job.removeProperty( job.getIndex( "BilledTime" ), "Visible" );
        job.removeProperty( job.getIndex( "Closed" ), "Visible" );
        job.removeProperty( job.getIndex( "Link" ), "Visible" );
        job.removeProperty( job.getIndex( "Note" ), "Visible" );
        job.removeProperty( job.getIndex( "Description" ), "Enabled" );
        job.removeProperty( job.getIndex( "Job" ), "Enabled" );
        job.removeProperty( job.getIndex( "Occupation" ), "Visible" );
        job.removeProperty( job.getIndex( "ActualTime" ), "Visible" );
        job.removeProperty( job.getIndex( "State" ), "Visible" );
        job.removeProperty( job.getIndex( "Project" ), "Collection" );
        job.removeProperty( job.getIndex( "Project" ), "Query" );
        job.removeProperty( job.getIndex( "Project" ), "TT_SubProjectOnly" );
        job.removeProperty( job.getIndex( "Project" ), "ShowCopy" );
        job.removeProperty( job.getIndex( "Project" ), "ShowPaste" );
        job.removeProperty( job.getIndex( "Project" ), "ShowGoto" );
        job.removeProperty( "TimeTrackerJobCreation" );
        job.removeProperty( job.getIndex( "Free" ), "Visible" );
        if( job.hasValue( "AutomatedReleaseForTimeTracker" ) )
          job.removeProperty( job.getIndex( "AutomatedReleaseForTimeTracker" ), "Visible" );
        
        if( !application.gui5() )
           Server.getServer().getDocumentPool().put(
              job.getClientId(), new DocumentLink( job ), 
              job.getDatastore(),
              PersistenceAction.Update
         );
        
        if(application.hasGui())
        {
           View view = application.getCurrentView();
           Value jobKey = job.getValue("Job");
           final Document viewDocument = view.getDocument();
           if(viewDocument!=null && viewDocument.getType().equals( "Job" ))
           {
             Value viewJobKey = viewDocument.getValue( "Job" );
             // The time tracker's creation dialog is closed once the saved job is the one it
             // shows.
             if( jobKey.compareTo((byte) 0, viewJobKey )  )
               if( view!= null )
                 application.close( view );
           }
        }

     }

    updateTimeTracker( application );
     
     if( job.hasValue( "Profitability" ))
     {
        final ComputationCache computationCache = ComputationCache.getInstance( application );
        Job.calculateProfitability(job,computationCache);
     }

     final Projectile projectile = (Projectile)application.getComponentOfType(Projectile.class);
     setPriceSource( job, projectile);
     
     // The state is set after the price source, which saves the job.
     job.setState((byte) 1);

     if (DataViewServiceImpl.isGloballyActive())
        updateProcessesOnScreen(application, job, true);
  }

   private void updateProcessesOnScreen(Application application, Document job, boolean isInsert)
   {
      if (application instanceof WebBasedApplication)
      {
         String key = SplitJob.class.getName() + ".skipProcessUpdate";
         Boolean skip = (Boolean)application.currentTransaction().get(key);
         // A process split marks the transaction so that the views are not reloaded while its jobs
         // are being written.
         if (skip != null && skip)
            return;
         
         key = getClass().getName() + ".updateProcessesOnScreen";
         // The set is stored per thread so that concurrent requests do not suppress each other's
         // refreshes.
         Set<String> updatedProcesses = (Set<String>)application.currentTransaction().get(Thread.currentThread(), key);
         if (updatedProcesses == null)
         {
            updatedProcesses = new HashSet<String>();
            application.currentTransaction().put(Thread.currentThread(), key, updatedProcesses);
         }
         
         String processId = job.stringValue("ProcessId");
         // The "I" or "U" prefix lets an insert and an update of the same process each refresh the
         // open process views once per thread and transaction, instead of once per job.
         String processAction = (isInsert ? "I" : "U") + processId;
         if (!updatedProcesses.contains(processAction))
         {
            updatedProcesses.add(processAction);
            for (View view : application.getViews())
            {
               Document viewDocument = view.getDocument();
               if (viewDocument != null && viewDocument.getType().equals("Process"))
               {
                  if (StringUtils.equal(processId, viewDocument.stringValue("ProcessId"), true, true, false))
                  {
                     try
                     {
                        viewDocument.reload();
                        view.redisplay();
                     }
                     catch (DatastoreException ex)
                     {
                  }
                  }
               }
            }
         }
      }
  
   }
  
  public void afterDelete(ActionEvent actionEvent, Document job) throws Exception
  {
    Application application = job.getApplication();
    
    Document processDoc = null;
    CollectionDocument jobs = new CollectionDocument(application);
    if (DataViewServiceImpl.isGloballyActive())
    {
       Query q = Query.create(false, "Job");
       q.add(Query.exp("ProcessId", "=", job.getValue("ProcessId")));
       if (!job.getValue("Project").isNull())
         q.add(Query.exp("Project", "=", job.getValue("Project")));
       jobs = application.perform(q);
    }
    else
    {
       processDoc = Job.fetchProcessForJob(job);
       if (processDoc != null)
          jobs = Job.fetchJobsForProcess(processDoc);
    }
    // When the last job of a process is deleted, open views on the process are closed and the
    // process itself is deleted. Its archived copy is then shredded and tagged with the shared
    // sub-transaction.
    if (jobs.getDocumentCount() == 0)
    {
      // No action is taken if the process is already being deleted by the archive manager;
      // otherwise it would be deleted twice.
      if (processDoc != null && !ArchiveManager.isDeleting(processDoc))
      {
        Set<View> views = 
          application.getViewManager().getViewsForDocument
             (new DocumentLink(processDoc));
        for (Iterator iterator = views.iterator(); iterator.hasNext();)
        {
          View view = (View) iterator.next();
          view.close();
        }
        Transaction transaction = application.currentTransaction();
        // All processes deleted with their jobs in this transaction share one sub-transaction id,
        // which is created on first use and stored in the transaction.
        Integer id = (Integer)transaction.get("DeleteProcessWithJobSubTransactionId");
        if (id==null)
        {
          id = transaction.getSubTransaction();
          transaction.put
             ("DeleteProcessWithJobSubTransactionId", id);
        }
        String name = ArchiveManager.getDeletingArchive(job);
        processDoc.delete(name);
        if (name != "Shredder")
        {
          ArchiveManagerContainer container =
             ArchiveManagerContainer.getInstance(application);
          if (name == ArchiveManagerContainer.DEFAULT)
             name = container.getDefault(processDoc.getDatastoreName()).getName();
          String datastore = container.getDatastoreNameForArchiveName(name);
          Value[] keys = new Value[4];
          keys[0] = new Value(processDoc.createNonStandardLink());
          keys[1] = new Value(new DateTime(transaction.getTimestamp()));
          // The millisecond part of the timestamp is one key of the attic entry, together with the
          // timestamp, the sub-transaction and the process link.
          keys[2] = new Value(transaction.getTimestamp() % 1000L);
          keys[3] = new Value(transaction.getSubTransaction());
          DocumentLink link = new DocumentLink(datastore, "AtticDocument", keys);    
          try
          {
            Document attic =container.getArchiveDocument
               (processDoc.getClientId(), link, application);
            attic.delete("Shredder");
            attic.setValue("Attic_SubTransaction", id.intValue());
            attic.save(true);
          }
          catch(Exception ex)
          {
             application.log
                ("could not delete process " + link + " within same transaction "+
                  "as job");
          }
        }
      }
    }
    else
    {
      // If jobs remain, the process totals are recalculated from the first remaining job.
      Job.calculateProcess(jobs.getDocument(0));
      // A single remaining job takes its own estimated time as the process estimated time.
      if (jobs.getDocumentCount() == 1)
      {
        Document groupJob = jobs.getDocument(0);
        if (groupJob.hasValue("ProcessEstimatedTime"))
        {
          // Actions are switched off around this save so it does not run this listener's update
          // handling again, and they are switched back on afterwards.
          application.getDatastore("Default").activateActions(false);
          try
          {
            groupJob.setValue("ProcessEstimatedTime", groupJob.getValue("EstimatedTime"));
            groupJob.save(true);
          }
          finally
          {
            application.getDatastore("Default").activateActions(true);
          }
        }
      }
    }
    //clean up projectTeam
    Projectile projectile = (Projectile) application
       .getComponentOfType( Projectile.class );
    if ( projectile.getSettings().getCleanUpProjectTeam() )
    {
      Document project = ( new Job( job ) ).getProject( false );
      if ( project != null )
        Project.cleanupProjectTeam(project);
    }
    if ( job.hasValue("Budget" ) && !job.getValue("Budget").isNull())
    {
      Document budget = (Document)job.followLink("Budget");
      if ( budget.hasValue("OneTimeSetupExp1"))
      {
        double amount = budget.doubleValue("Amount");
        double effort = job.doubleValue("EstimatedTime");
        // Effort is spread over the budget amount, and an amount of zero or less counts as 1. For
        // example, 40 h over an amount of 8 gives 5, and 40 h over an amount of 0 gives 40.
        effort = effort / ( ( amount > 0.0  ) ? amount : 1.0 ); 
        budget.setValue("OneTimeSetupExp1", effort);
        budget.save(true);
      }
    }
    
    updateTimeTracker( application );
  } 


  /**
   * A project change renumbers the job and resets the process estimated time. It also updates the
   * project view and the process's project link.
   */
  public void afterUpdate(ActionEvent actionEvent, Document document)
          throws Exception
  {
    Application application = document.getApplication();
    
    Document beforeUpdate = document.getDocumentBeforeUpdate();
    
    if ( !(beforeUpdate.getValue("Project")).equals(
        document.getValue("Project") )  )
    {
      Query q = new Query();
      q.setAccessControl(false);
      q.add( Query.exp("ProcessId", "=",
              new Value(document.getValue("ProcessId"))) );
      q.setType("Job");
      
      Value autoNumbers = 
         document.getProperty( "Project", "AutoNumberOnChange" );
      if (autoNumbers != null)
         document.autoNumber( autoNumbers.stringValue(), false, null );
      
      document.setValue("ProcessEstimatedTime", 
         document.getValue("EstimatedTime") );
      document.save( true );
      CollectionDocument processGroup = application.perform(q);
      if (processGroup.getDocumentCount() == 1)
      {
        Document groupJob = processGroup.getDocument(0);
        groupJob.setValue("ProcessEstimatedTime", 
                groupJob.getValue("EstimatedTime") );
        groupJob.save( true );
      }
      if( !document.getValue( "Project" ).isNull() )
      {
        DocumentLink projectLink = document.getValue( "Project" ).documentLinkValue();
        Project.reloadAndUpdateProjectView( application, projectLink );
        
        if (!DataViewServiceImpl.isGloballyActive())
        {
           Document process = Job.fetchProcessForJob(document);
           if( process!=null )
           {
              try
              {
                 process.setValue( "Project", document.getValue("Project"));
                 process.save(true, false);
              }
              catch (Exception ex)
              {
                 application.log(ex);
              }
           }
        }
      }
    }
    
    Projectile projectile = (Projectile) application
            .getComponentOfType( Projectile.class );
    // A change to any planning-relevant field triggers recalculation. Cost fields are included
    // only when all of them exist on the template.
    if ( !(beforeUpdate.getValue("Employee")).equals(
        document.getValue("Employee") ) 
       || !( beforeUpdate.getValue("Occupation")).equals(
        document.getValue("Occupation") )
       || !( beforeUpdate.getValue("BeginDatePlanning")).equals(
        document.getValue("BeginDatePlanning") )
       || !( beforeUpdate.getValue("EndDatePlanning")).equals(
        document.getValue("EndDatePlanning") )
       || !( beforeUpdate.getValue("EstimatedTime")).equals(
        document.getValue("EstimatedTime") )
       || !( beforeUpdate.getValue("TargetTime")).equals(
        document.getValue("TargetTime") )
       || !( beforeUpdate.getValue("TimeToCompletion")).equals(
        document.getValue("TimeToCompletion") ) 
       || ( document.hasValue("BudgetTime") &&
            !(beforeUpdate.getValue("BudgetTime")).equals(
        document.getValue("BudgetTime") ) ) 
       || ( document.hasValue("ResourceItem") &&
            !(beforeUpdate.getValue("ResourceItem")).equals(
                                      document.getValue("ResourceItem") ) ) 
       || ( document.hasValue("ResourceItems") &&
            !(beforeUpdate.getValue("ResourceItems")).equals(
                                      document.getValue("ResourceItems") ) ) )
    {
      if ( document.hasValue("EstimatedCost") &&
           document.hasValue("EstimatedTimeRest") &&
           document.hasValue("EstimatedCostRest") &&
           document.hasValue("ActualCost") &&
           document.hasValue("ActualTimeRest") &&
           document.hasValue("ActualCostRest") &&
           document.hasValue("DiffPlanActualTime") &&
           document.hasValue("DiffPlanActualCost") && 
           document.hasValue("DiffPlanActualTimeRest") &&
           document.hasValue("DiffPlanActualCostRest") &&
           document.hasValue("ModifiedTime") &&
           document.hasValue("ModifiedCost") )
         ( new Job( document ) ).hasChanged( true, true, projectile.getComputationCache() );
      else
         ( new Job( document ) ).hasChanged( true, false, projectile.getComputationCache() );
    }

    Job.updateProcess( document );
    Job.calculateProcess(document);
    
    if ( projectile.getSettings().getCleanUpProjectTeam() && 
            ( !(beforeUpdate.getValue("Project")).equals(
                        document.getValue("Project") )  ||
              !(beforeUpdate.getValue("Employee")).equals(
                        document.getValue("Employee") ) ) )
    {
      Document project = ( new Job( document ) ).getProject( false );
      if ( project != null )
        Project.cleanupProjectTeam(project);
    }
    
    if (DataViewServiceImpl.isGloballyActive())
       updateProcessesOnScreen(application, document, false);
    
    
    if( application.getData("ViewJob_"+document.stringValue("Job")) != null )
    {
      View view = (View)application.getData("ViewJob_"+document.stringValue("Job"));
      view.setWarnUnsavedData( false );
    }
    
    if (!beforeUpdate.getValue("External").equals(document.getValue("External")))
       updateTimeTracker( application );    
    
    if( J.notNull( document.getValue("Project") ) )
    {
      Document project = (Document)document.followLink( "Project", false );
      if( project.hasValue( "CustomFee" ) && 
          project.hasValue( "FeeConfiguration") &&
          project.hasValue( "SurchargeDiscountTypes") &&
          project.hasValue( "RefurbishmentModernizations") )
      {
        FeeCalculation.hoaiCalculations(project);
      }
    }
    // A new service cost unit is copied to every time bit of this job. Failures are logged per
    // time bit.
    if ( document.hasValue("ServiceCostUnit") && 
          beforeUpdate != null && 
        !beforeUpdate.getValue("ServiceCostUnit").equals(
            document.getValue("ServiceCostUnit")))
    {
      Value costUnit = document.getValue("ServiceCostUnit");  
      SingleQuery query = new SingleQuery( DocumentType.TIME_BIT );
      query.setAccessControl(false);
      query.add( Query.exp( "Job", "=", 
          new Value( document.createDocumentLink() ) ) );
      CollectionDocument tts = application.performQuery( query );
      for( Iterator timeBitIterator = tts.iterator(); 
           timeBitIterator.hasNext();)
      {
        Document timeBit = (Document)timeBitIterator.next();
        try
        {
          timeBit.setValue("CostUnit", costUnit);
          timeBit.save(true,false);
        }
        catch(Exception ex)
        {
           application.log(ex);
        }
      }
    }
  }
  
  /**
   * A new job starts with actual time 0 and estimated time 0 when it has none. A job missing a
   * description or occupation gets default priority and, if configured, the current user as
   * employee.
   */
  public void afterCreate(ActionEvent actionEvent, Document job) throws Exception
   {
     Application application = job.getApplication();
      Projectile projectile = (Projectile) application
              .getComponentOfType( Projectile.class );

     job.setValue("ActualTime", 0.0 );
     if ( job.getValue("EstimatedTime").isNull())
        job.setValue("EstimatedTime", 0.0 );

     Value description = job.getValue
      ( "Description" );
     Value occupation = job.getValue
      ( "Occupation" );
     if( description.isNull() || occupation.isNull() )
     {
       job.setValue( "Priority", 
           new Value( "Priority:1" ) );
       if ( projectile.getSettings().getPresetUserProjectPlannings()  )
       {
          Document user = projectile.getUser();
          if (user != null) 
          {
             job.setValue( 
                 "Employee", 
                 new DocumentLink( user ) );
             commerzbankFiliale(job);
          }
       }
     }
  }
  
  /**
   * In global data view mode, the Process link is derived from ProcessId in the job's own
   * datastore.
   */
  public void onChange_ProcessId(final ActionEvent actionEvent, Document document) throws Exception
  {
     if (DataViewServiceImpl.isGloballyActive())
        document.setValue("Process", 
           new DocumentLink(document.getDatastore().getName(), "Process", document.getValue("ProcessId")));
  }

  public void onChange_Employee( 
      final ActionEvent actionEvent, final Document job ) 
   throws Exception 
  {
     Application application = job.getApplication();
     Projectile projectile = 
         (Projectile)application.getComponentOfType( Projectile.class );
     Document empDoc = null;
     if( !job.getValue( "Employee" ).isNull() )
     {
        try
        {
           empDoc=(Document)job.followLink( "Employee", false );
        
           if( empDoc != null )
           {
              if( job.hasValue( "KindOfService" ) && empDoc.hasValue( "KindOfService" ) )
                 job.setValue( "KindOfService", empDoc.getValue( "KindOfService" ) );
              // When the preset setting is on, jobs of abstract employees are marked free and jobs
              // of other employees are not.
              if( projectile.getSettings().getPresetFreeJobAbstractEmployee() )
              {
                if( !Employees.isAbstract( empDoc.stringValue( "Status" ) ) )                  
                   job.setValue( "Free", false);
          else
                   job.setValue( "Free", true);
              }
               if( empDoc.hasValue("Occupation") && application.hasModule(HOAIModule.MODULE_NAME))
               {
                  if( J.notNull(empDoc.getValue("Occupation")))
                  {
                     if (job.getProperty(
                           "Occupation", "SetOccupationFromEmployee", 
                           new Value( false ) ).booleanValue()) 
                     {
                         job.setValue( "Occupation", empDoc.getValue("Occupation") );
                     }
                  }
               }
           }
        }
        catch(DatastoreException ex)
        {
           application.log(ex);
        }
        catch( AccessException ex )
        {
        // ignore
        }
     } 
     setHourlyPriceBonus(job );
  }
  
  public void onChange_Occupation(final ActionEvent actionEvent, final Document job) throws Exception
  {
     setHourlyPriceBonus(job );
  }

  /**
   * A new job takes unset dates, priority and day-rate data from its project. Priority is not
   * copied for time-tracker jobs. The remaining steps fill in External and TopProject and the
   * time-tracker description.
   */
  public void onChange_Project( final ActionEvent actionEvent, final Document job ) 
   throws Exception
  {
     Application application = job.getApplication();
     final Projectile projectile = (Projectile) application
                .getComponentOfType( Projectile.class );
       
     if(job.getState() == 0)
       job.autoNumber( "ProcessNumber" );
     
     if( job.getState() == 0 && 
           job.getValue( "Project" ).documentLinkValue() != null )
     {
       try
       {
         DocumentLink projectLink = (DocumentLink)job.getValue( "Project" ).documentLinkValue();
         projectLink.setAccessControl( false );
         Document project = (Document)application.getDocument(projectLink);
         Value begin = project.getValue( "ProjectBeginDatePlanning" );
         Value beginTime = project.getValue( "BeginTime" );
         Value end = project.getValue( "ProjectEndDatePlanning" );
         Value endTime = project.getValue( "EndTime" );
         Value priority = project.getValue( "Priority" );

         if (job.getValue( "BeginDatePlanning" ).isNull() ) 
         { 
            job.setValue( "BeginDatePlanning", begin );
            job.setValue( "BeginTime", beginTime );
         }
         if( job.getValue( "EndDatePlanning" ).isNull() )
         {
            job.setValue( "EndDatePlanning", end );
            job.setValue( "EndTime", endTime );
         }
         if ( job.getProperty( "TimeTrackerJobCreation" ) == null || 
            !job.getProperty( "TimeTrackerJobCreation" ).booleanValue() )
          job.setValue( "Priority", priority );
         
         if ( job.hasValue( "LimitTimeTracking" ) && project.hasValue( "LimitTimeTracking" ) )
            job.setValue( "LimitTimeTracking", 
                  project.getValue( "LimitTimeTracking" ) );
         
         if (application.hasModule(ExternalDayRateModule.MODULE_NAME))
         {
            if (job.getValue("ExternalDayRateType").isNull() ||
                job.stringValue("ExternalDayRateType").equals("none"))
               job.setValue("ExternalDayRateType", project.getValue("ExternalDayRateType"));
            if (job.getValue("ExternalDayRate").isNull())
               job.setValue("ExternalDayRate", project.getValue("ExternalDayRate"));
            if (job.getValue("ExternalDayRateHours").isNull())
               job.setValue("ExternalDayRateHours", project.getValue("ExternalDayRateHours"));
            if (job.getValue("ExternalPrice").isNull())
               job.setValue("ExternalPrice", project.getValue("HourlyPrice"));
            if (job.hasValue("HourlyPriceBonus") && job.getValue("HourlyPriceBonus").isNull())
               job.setValue("HourlyPriceBonus", project.getValue("HourlyPrice"));
         }
       }
       catch (DataNotFoundException ex) {}
       catch (AccessException ex) 
       {
          application.log(ex);
       }
     }
     
     Document projectileConfig = 
        projectile.getCustomization( "Projectile" );
     Document project = null;
     try
     {
       if( job.hasValue( "Project" ) ) 
       {
          if( !job.getValue( "Project" ).isNull() )
          {
             DocumentLink link = job.getValue( "Project" ).documentLinkValue();
             link.setAccessControl(false);
             project = application.getDocument( link );
             if( project != null )
             {
                // External is copied from the project unless SetJobExternal is set in the
                // customization.
                if( ( projectileConfig == null || 
                      !projectileConfig.hasValue("SetJobExternal") ||
                      !projectileConfig.booleanValue("SetJobExternal") ) 
                      && project.hasValue( "External" ) && 
                      !project.getValue( "External" ).isNull() )
                {
                  Value valueExt = project.getValue( "External" );
                  if( job.hasValue( "External" ) )
                    job.setValue( "External", valueExt );
                }
                DatedValue dv = job.getLinkedValue
                   ( null, "Project.TopProject", false, false, null, null, false );
                if( dv!=null && dv.getValue()!=null && !dv.getValue().isNull() )
                    job.getValue( "TopProject" ).setValue( dv.getValue() );
             }
             else
                 job.setValue( "TopProject", new Value( ( byte )8 ) );
          }               
          else
              job.setValue( "TopProject", new Value( ( byte )8 ) );
       }
     }
     catch ( DataNotFoundException ex )
     {
      /*ignore*/
     }
     catch (AccessException ex)
     {
        application.log(ex);
     }
     
     if(job.getProperty( "TimeTrackerJobCreation" )!=null && 
             job.getProperty( "TimeTrackerJobCreation" ).booleanValue() )
     {
        TimeTrackerView timeTrackerView = 
           TimeTrackerView.getCurrentlyOpenTimeTracker( application );
        Document employee = projectile.getUser();
        if( timeTrackerView != null )
          employee = timeTrackerView.getBase().getEmployee();
        else
          employee = (Document)job.followLink("Employee");
        
        String defaultJobDescription = Jobs.createDefaultJobDescription( project, employee );        
        job.setValue( "Description", defaultJobDescription );

        if( job.getState() != 0 )
           ( new Job( job ) ).createRights( true );

     }
  }
  
  /**
   * For new jobs only, the employee and occupation are taken from the unit. A team employee's
   * assignment occupation wins over the unit's first occupation. The unit's first occupation is
   * used only when the job has none.
   */
  public void onChange_Unit( final ActionEvent actionEvent, final Document job ) throws Exception
  {
     if( job.getState() == 0 )
     {
        final Document unit = (Document)job.followLink("Unit", false);
        if( unit != null )
        {
            if( unit.hasValue("RepresentingEmployee") && 
                  !unit.getValue("RepresentingEmployee").isNull() )
              job.setValue( "Employee", unit.getValue("RepresentingEmployee") );
            
            if( unit.hasValue( "Occupations" ) )
            {   
               if( unit.hasValue("TeamEmployee") && J.notNull(unit.getValue("TeamEmployee") ) ) 
               {
                  Document teamEmployee = (Document)unit.followLink( "TeamEmployee", false );
                  if( teamEmployee!=null && teamEmployee.hasValue( "AssignmentOccupation" ) && 
                        J.notNull( teamEmployee.getValue( "AssignmentOccupation" ) ) )
                     job.setValue("Occupation", teamEmployee.getValue( "AssignmentOccupation" ) );
               }
               else if( !unit.getValue("Occupations").isNull() && 
                    job.getValue("Occupation").isNull() )
                  job.setValue("Occupation", unit.collectionValue("Occupations").get(0) );
            }
        }
     }       
  }

  public void onChange_Closed( final ActionEvent actionEvent, final Document job ) throws Exception
  {
     Application application = job.getApplication();
     Job.closedChanges( application, job );     
  }  

  public void onChange_BeginDatePlanning( final ActionEvent actionEvent, final Document job ) 
   throws Exception
  {
    onChange_BeginOrEnd( job );
  }

  public void onChange_EndDatePlanning( final ActionEvent actionEvent, final Document job ) 
   throws Exception
  {
    onChange_BeginOrEnd( job );
  }

  public void onChange_External(final ActionEvent actionEvent, final Document job) throws Exception
  {
    final Value adjustAssessableTime = job.getProperty("AdjustAssessableTime");
    if (adjustAssessableTime != null && !adjustAssessableTime.isNull() &&  adjustAssessableTime.booleanValue())
    {
      final Application application = job.getApplication();
      application.putData(AdjustUtils.ADJUST_ASSESSABLE_TIME_DOC, new Value(job.createDocumentLink()));
      final String message = AdjustUtils.adjustDocumentTimes(job, false);
      if (message != null)
      {    
         final ViewManager vm = application.getViewManager();
         final View view = vm.getViewForDocument(job.createDocumentLink());
         if (view != null) 
            view.showDialog(new ViewDialog
              ( (byte) 1, application.getCaption("Warning", message), null ) );
       }
       application.removeData(AdjustUtils.ADJUST_ASSESSABLE_TIME_DOC);
    }
  }

  public void beforeUpdate( ActionEvent actionEvent, Document job ) throws Exception
  {
    Application application = job.getApplication();
    Document original = application.load( job.createDocumentLink() );
    
    Document project = null;
    if( !job.getValue("Project").isNull() )
    {
       DocumentLink link = job.documentLinkValue( "Project" );
       link.setAccessControl( false );
       try
       {
          project = application.getDocument( link );
       }
       catch( AccessException ex ) {}
       catch( DatastoreException ex )
       {
          application.log( ex );
       }
    }

    if( job.getState() != 0  )
    {
       Document originalProject = null;
       if( !original.getValue( "Project" ).isNull() )
       {
          DocumentLink link = original.documentLinkValue( "Project" );
          link.setAccessControl( false );
          try
          {
             originalProject = application.getDocument( link );
          }
          catch( AccessException ex ) {}
          catch( DatastoreException ex )
          {
             application.log( ex );
          }
       }       
       if( project != null )
       {
          ProjectWorkflowConfig projectWorkflowConfig = 
             (ProjectWorkflowConfig) 
             application.getComponentOfType( ProjectWorkflowConfig.class );
          Collection activeStates = 
             projectWorkflowConfig.getActiveStates();
          Collection closedStates = 
             projectWorkflowConfig.getClosedStates();
         
          Value active = project.getValue( "Active" );
          // Before a project reaches an active or closed state, target time, begin and end follow
          // the planned values. Target time is copied only when the ServiceCost template is absent
          // or the CopyEstimatedTimeToTargetTime data is set.
          if( !activeStates.contains( active ) &&
              !closedStates.contains( active ) )
          {
             boolean version2172 = application.getTemplate(
                application.getDefaultDatastore(),"ServiceCost") != null;
             // if version2172
             //   then only set Target Time
             //        if ActionData CopyEstimatedTimeToTargetTime is set
             boolean setTargetTime = 
                !version2172 || ( application.getData("CopyEstimatedTimeToTargetTime")!=null );
             if( setTargetTime && job.hasValue("TargetTime") )
               job.setValue
                  ( "TargetTime", job.getValue("EstimatedTime") );
             if ( job.hasValue("TargetBegin") )
                job.setValue("TargetBegin", job.getValue("BeginDatePlanning") );
             if ( job.hasValue("TargetEnd") )
                job.setValue("TargetEnd", job.getValue("EndDatePlanning") );
          }
          // Here && binds tighter than ||. The target time is reset when the job is new to a
          // project, or when its top project changed, but only while the project is in an active
          // state.
          if( ( originalProject == null && project != null  ||
                originalProject.getValue( "TopProject" ).compareTo(
                     (byte) 1, project.getValue( "TopProject" ) ) ) &&
              activeStates.contains( active ) )
             job.setValue( "TargetTime", 0.0 );
          job.setValue( "TopProject", project.getValue( "TopProject" ) );
       }      
       else
          job.setValue( "TopProject", new Value( ( byte )8 ) );
    }
    
    DateTime closed = null;
    if ( job.hasValue( "Closed" ) && !job.getValue( "Closed" ).isNull() )
      closed = new DateTime( job.getValue("Closed").dateValue() );
    if ( closed != null )
    {      
      job.setValue("Free",false);
      // Time trackings are set to state 100 only when Closed was just set or changed, or when the
      // job is new.
      if( !job.getValue("Closed")
           .compareTo( (byte) 0, original.getValue( "Closed" ) ) ||
           job.getState() == 0 )
        TimeTracking.setState(application, job.createDocumentLink(), closed, new Value(100));
    }
    // Closing a job sets its time to completion to 0 and its state to 100. Reopening it restores
    // the remaining estimated time, but only when that remainder is positive.
    if ( !job.getValue("Closed")
         .isNull() && 
         original.getValue("Closed").isNull() )
    {
      job.setValue
         ("TimeToCompletion", new Value( 0d ) );
      job.setValue( "State", new Value( 100d ) );
    }
    if( job.getValue("Closed").isNull() && !original.getValue( "Closed").isNull() )
    {
       double timeToCompletion = 
        job.doubleValue( "EstimatedTime" ) - job.doubleValue( "ActualTime" );
       if ( timeToCompletion > 0 )
       {
        job.setValue( "TimeToCompletion", new Value( timeToCompletion ) );
        job.setValue( "State", new Value( 0d ) );
       }
    } 
    // Reassigning the job to another employee fires the job-activated event again.
    if ( original.documentLinkValue("Employee") != null &&
         job.documentLinkValue("Employee") != null &&
         !job.documentLinkValue("Employee").
            equals( original.documentLinkValue("Employee") ) )
      notifyActive( job );
     
   
    // recalculate the time to completion when the estimated time changed
    if( original.doubleValue("EstimatedTime") != job.doubleValue("EstimatedTime") &&
        !job.getValue("EstimatedTime").isNull() && !job.getValue("ActualTime").isNull() )
    {
      // The remaining time is never negative. For example, an estimate of 10 h with 12 h tracked
      // gives 0.
      double rest = job.doubleValue("EstimatedTime") - job.doubleValue("ActualTime");
      if ( rest < 0 ) 
         rest = 0;
      job.setValue( "TimeToCompletion", rest );
    }
    
    if (job.hasValue("ExternalPriceCache") && job.hasValue("EstimatedCost") &&
        job.hasValue("ActualCost") && job.hasValue("DiffPlanActualCost") &&
        job.hasValue("EstimatedCostRest") && job.hasValue("DiffPlanActualCostRest"))
        updateOverBillingFields(job, true, true);

    if(new Job( job ).createRights( true ))
      TimeTracking.createRights( job, true );

    if (application.hasModule(ExternalDayRateModule.MODULE_NAME))
    {
       Value type = job.getValue("ExternalDayRateType");
       if (type != null && !type.isNull() && !type.stringValue().equals("none"))
       {
          Value eDRH = job.getValue("ExternalDayRateHours");
          if (eDRH == null || eDRH.isNull())   
          {
             ExternalDayRateModule module = (ExternalDayRateModule)application.getModule(ExternalDayRateModule.MODULE_NAME);
             final ExternalDayRateModuleConfig cfg = (ExternalDayRateModuleConfig)module.getConfig(); 
             eDRH = new Value(cfg.getDefaultWholeDayHours());
          }
          Value eDR = job.getValue("ExternalDayRate");
          Value ExternalPrice = new Value((byte)2); 
          if (eDRH != null && !eDRH.isNull() && eDR != null && !eDR.isNull())
             ExternalPrice = new Value(eDR.doubleValue() / eDRH.doubleValue());
          // The price is only written when the computed value differs from the current one, which
          // avoids a needless change.
          if (job.getValue("ExternalPrice").compareTo((byte) 1, ExternalPrice))
             job.setValue("ExternalPrice", ExternalPrice);
          if (job.hasValue("HourlyPriceBonus") && job.getValue("HourlyPriceBonus").isNull())
             job.setValue("HourlyPriceBonus", ExternalPrice);
       }
    }
    
    if( application.hasModule( HOAIModule.MODULE_NAME )  
            && HOAIUtils.isHOAIProjectORLinkToProject( job ) )
    {
        job.setValue( "ExternalPrice", "0" );
    }
    

    MultiCurrency multiCurrency = MultiCurrency.getInstance( application );
    if( !multiCurrency.getActive() )
       ExternalJobPricing.convertChangedPrice( job, "ExternalPrice" );
    
    if( job.hasValue( "EndDatePlanningOld" ) && !job.getValue( "EndDatePlanning" ).isNull() )
    {
       Projectile projectile = (Projectile)application.getComponentOfType( Projectile.class );
       Value oldEndDatePlanning = null;
       if( original.hasValue( "EndDatePlanning" ) )
          oldEndDatePlanning = original.getValue( "EndDatePlanning" );
       // EndDatePlanningOld keeps the previous end date whenever the planned end date actually
       // changes, along with who changed it and when.
       if( oldEndDatePlanning.isNull() ||  
              oldEndDatePlanning.dateValue().compare( job.dateValue( "EndDatePlanning" ) )!=0 )
       {
          job.set("EndDatePlanningOld",oldEndDatePlanning);
          if( job.hasValue( "EndDatePlanningChangedAt" ) )
             job.set("EndDatePlanningChangedAt", new Value(application.now().dateOnly()) );
          if( job.hasValue( "EndDatePlanningChangedBy" ) )
             job.set("EndDatePlanningChangedBy", new DocumentLink
                ( projectile.getUser() ) );
          // This saves the job from inside beforeUpdate so that the tracking fields are persisted.
          job.save(true);
       }
    }
    
    dailyHourlyRateUpdate(job);
  }
  
  public void beforeInsert(ActionEvent actionEvent, Document job ) throws Exception
  {    
     final Application application = job.getApplication();
    Document employeeDoc=null;
    if( !job.getValue("Employee").isNull() )
      employeeDoc = application.getDocument(job.documentLinkValue("Employee"));

    // Time tracker creation with TT_SubProjectOnly takes the occupation from the employee, or else
    // from the employee's first skill.
    if ( job.getProperty( job.getIndex( "Project" ), "TT_SubProjectOnly" ) != null &&
                  job.getProperty( job.getIndex( "Project" ), "TT_SubProjectOnly" ).booleanValue() &&
                  employeeDoc != null )
    {
       if( employeeDoc.hasValue("Occupation") && application.hasModule( HOAIModule.MODULE_NAME ) &&
             J.notNull(employeeDoc.getValue("Occupation")) &&
             job.getProperty(
                    "Occupation", "SetOccupationFromEmployee", 
                    new Value( false ) ).booleanValue() )
       {
          job.setValue( "Occupation", employeeDoc.getValue("Occupation") );
       }
       else if ( employeeDoc.hasValue( "Skills" ) 
             && !employeeDoc.getValue( "Skills" ).isNull() )
       {
          if ( employeeDoc.collectionValue( "Skills" ).size() > 0 )
          {
             Value firstSkill = 
                (Value) employeeDoc.collectionValue( "Skills" ).get(0);
             job.setValue( "Occupation", firstSkill );
          }
       }
    }

    // Under TT_SubProjectOnly, a job must link to a project that has a parent project; otherwise
    // the insert is refused.
    if ( job.getProperty( job.getIndex( "Project" ), "TT_SubProjectOnly" ) != null && 
              job.getProperty( job.getIndex( "Project" ), "TT_SubProjectOnly" ).booleanValue() )
    {
      DocumentLink projectLink = (DocumentLink)job.documentLinkValue( "Project" );
      if ( projectLink == null )
        throw new ApplicationException( 
           new LocalizedString("Error", "Job must belong to a subproject"));
    
      projectLink.setAccessControl( false );
      if ( application.getDocument(projectLink)
             .documentLinkValue("ParentProject") == null )
        throw new ApplicationException( 
           new LocalizedString("Error", "Job must belong to a subproject"));
    }

    notifyActive( job );
    
    (new Job( job )).createRights( true );
    
    // A new job seeds the process estimated time with its own estimate if none is set yet.
    if (job.hasValue("ProcessEstimatedTime") && !job.getValue("EstimatedTime").isNull() && job.getValue("ProcessEstimatedTime").isNull())
       job.setValue("ProcessEstimatedTime", job.getValue("EstimatedTime"));
    
    if (job.hasValue("ExternalPriceCache") && job.hasValue("EstimatedCost") &&
        job.hasValue("ActualCost") && job.hasValue("DiffPlanActualCost") &&
        job.hasValue("EstimatedCostRest") && job.hasValue("DiffPlanActualCostRest"))
        updateOverBillingFields(job, true, false);
    
    // For a new job with no tracked time, the time to completion equals the estimated time.
    if( job.hasValue( "TimeToCompletion" ) && job.doubleValue("ActualTime")==0.0 && 
        !job.getValue("EstimatedTime").isNull() && !job.getValue("ActualTime").isNull() )
       job.setValue( "TimeToCompletion", 
           job.doubleValue( "EstimatedTime" ) - job.doubleValue( "ActualTime" ) );

    Projectile projectile = (Projectile) application
            .getComponentOfType( Projectile.class );
    ProjectWorkflowConfig projectWorkflowConfig = 
        (ProjectWorkflowConfig) 
        application.getComponentOfType( ProjectWorkflowConfig.class );
    boolean projectIsActive = false;
    Document project = null;
    try
    {
      project = (Document)job.followLink("Project", false );
      if( project!=null )
      {
        Collection activeStates = 
          projectWorkflowConfig.getActiveStates();
        Value active = project.getValue("Active");
        if( activeStates.contains( active )  )
           projectIsActive = true;
      }
    }
    catch ( AccessException ex )
    {
      // ignore, project not readable
    }
    catch ( DatastoreException ex )
    {
      application.log( ex );
    }

    boolean presetTargetTimeOfNewJobs = projectile.getSettings()
       .getPresetTargetTimeOfNewJobs();
    // With target-time presetting off, a job in an active project starts with target time 0. In
    // every other case the target time is taken from the estimated time.
    if( !presetTargetTimeOfNewJobs && projectIsActive )
    {
       if( !presetTargetTimeOfNewJobs && projectIsActive )
          job.setValue( "TargetTime", 0.0 );
    }
    else if( job.hasValue("TargetTime") )
        job.setValue( "TargetTime", job.getValue("EstimatedTime") );
    if ( projectile.getSettings().getPresetFreeJobAbstractEmployee() && 
         employeeDoc != null && Employees.isAbstract( 
            employeeDoc.stringValue( "Status" ) )
        && ( !job.hasValue("ImportEmployee") ||
             job.getValue("ImportEmployee").isNull() ) )
       job.setValue( "Free", true );
    
    MultiCurrency multiCurrency = MultiCurrency.getInstance( application );
    if( !multiCurrency.getActive() )
       ExternalJobPricing.convertChangedPrice( job, "ExternalPrice" );
    
    if( job.hasValue( "ACCProjectTime" ) && job.getValue("ACCProjectTime").isNull() )
       job.setValue("ACCProjectTime", "Actual_Subproject");
    
    // Mode 1 always assigns an abstract employee, mode 2 only when no employee is set, and mode 3
    // only when the current employee is abstract. An assignment happens only when exactly one
    // abstract employee has the occupation as a skill.
    int mode = projectile.getProjectileDefault().getPresetOccupationEmployeeMode();
    if ( mode != 0 )
    {
       boolean setAbstractEmployee = false;
       if ( mode == 1 )
          setAbstractEmployee = true;
       else if ( mode == 2 
             && job.getValue( "Employee" ).isNull() )
          setAbstractEmployee = true;
       else if ( mode == 3 
          && employeeDoc != null && Employees.isAbstract( employeeDoc.stringValue( "Status" ) ) ) 
          setAbstractEmployee = true;
       
       Query query = application.getQueryManager().getQuery( 
           application.getClientId(), "AbstractEmployees");
       query.add( Query.exp( "Skills", "CONTAINS", job.getValue( "Occupation" ) ) );
       CollectionDocument abstractEmployeeWithSkill = application.perform( query );
       if ( setAbstractEmployee && abstractEmployeeWithSkill.getDocumentCount() == 1 )
          job.setValue( "Employee", new DocumentLink(abstractEmployeeWithSkill.get(0) ) );
    }
    
    presetUnitAndOccupation(job);
    
    dailyHourlyRateUpdate(job);
    
    if( application.hasModule( HOAIModule.MODULE_NAME )  
        && HOAIUtils.isHOAIProjectORLinkToProject( job ) )
    {
        job.setValue( "ExternalPrice", "0" );
    }
    
  }
   
  public void beforeDelete( ActionEvent actionEvent, Document job ) throws Exception
  {
    Application application = job.getApplication();
    
    // A job cannot be deleted once it has tracked time, order lines, billed confirmation lines or
    // offer positions.
    if( Job.hasTrackedTime( job ) )
      throw new ApplicationException(
          new LocalizedString("Error","There have already been job times entered for this job, it must not be deleted" ) );
    
    Query query = Query.create( false, "OrderLine" );
    query.add( Query.exp( "Jobs", "contains", new Value( job.createDocumentLink() ) ) );
    if ( application.getDefaultDatastore().hasResult( query ) )
       throw new ApplicationException(
          new LocalizedString("Error","This job has already been attached to at least one order postion; it must not be deleted" ) );

    if( job.hasValue( "Commissioned" ) && job.booleanValue( "Commissioned" ) )
       throw new ApplicationException(
             new LocalizedString("Error","This job is part of at least " +
                   "one billed confirmation line, it must not be deleted." ) );
    
    Projectile projectile = (Projectile) application
              .getComponentOfType( Projectile.class );
    Document config = projectile.getCustomization( "Projectile" );    
    // With DisallowDeleteActiveProjectJobs set, a job with non-zero target time in an active
    // project cannot be deleted.
    if ( config != null && config.hasValue("DisallowDeleteActiveProjectJobs") && 
            config.booleanValue("DisallowDeleteActiveProjectJobs") && 
            J.notNull(job.getValue("Project")) && 
            job.getValueForView
               ( job.getIndex("TargetTime"), true ).doubleValue() != 0 )
    {
       Document projectJobDoc = (Document)job.followLink("Project",false);
       
       ProjectWorkflowConfig projectWorkflowConfig = 
         (ProjectWorkflowConfig) 
         application.getComponentOfType( ProjectWorkflowConfig.class );
       Collection activeStates = 
         projectWorkflowConfig.getActiveStates(); 
            
       if (J.notNull(projectJobDoc) && activeStates!=null && 
              activeStates.contains( projectJobDoc.getValue("Active")  ))
       {
         throw new ApplicationException(
              new LocalizedString("Error","This job has already TargetTime " +
                  "and is in an active project; it must not be deleted" ) );
       }          
    }      
    DocumentValidity validity =
    checkUnitBasedAccess( application, job, null, true );
    
    // Only a validity at levels 0 or 1 allows the delete. Any other level from the unit-based sum
    // check blocks it.
    if (validity != null && validity.getValidity() != 0 && 
          validity.getValidity() != 1 )  
    {
       throw new ApplicationException(
          new LocalizedString
             ( "UnitBasedAccess", "You are not allowed to change the sum of "+ 
                 "the estimated times of all jobs in process" ) );
    }   
    if( JobUtils.keepJobOffered( application, job ) )
       throw new ApplicationException(
          new LocalizedString("Error","This job has already been attached to at least one offer postion; it must not be deleted" ) );
  }
  
  private void onChange_BeginOrEnd( final Document job )
  {
     Application application = job.getApplication();
     Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
     if( projectile.getSettings().getPresetEstimatedTimeInJobs() )
     {
        LocalizeableChain description = LocalizedString.empty();
        Job.checkEstimatedTime( job, projectile, description );
     }
  }
  
  private void commerzbankFiliale( final Document job )
  {
    Application application = job.getApplication();
    Projectile projectile = 
        (Projectile) application.getComponentOfType( Projectile.class );
    Document projectileConfig = projectile.getCustomization( "Projectile" );
    if( projectileConfig != null && projectileConfig.hasValue("CommerzbankRelease") &&
        projectileConfig.booleanValue("CommerzbankRelease") )
    {
      try
      {
        Document employeeDoc = application.getDocument(
            job.documentLinkValue("Employee") );
        if( employeeDoc.hasValue("Filiale") && !employeeDoc.getValue("Filiale").isNull()  )
          job.setValue( "FilialeJob", employeeDoc.getValue("Filiale") );
      }
      catch (DataNotFoundException ex) {}
      catch (AccessException ex) 
      {
         application.log(ex);
      }
    }
  }
  
  /**
   * An unsaved job copies field values from its process; a saved job only takes the project. In
   * classic mode, sum fields are not copied, and Unit and Occupation are skipped when PresetUnit
   * is on. In global mode, Unit and Occupation are only filled when empty.
   */
  public void onChange_Process(final ActionEvent actionEvent, Document document) throws Exception
  {
     if (!document.getValue("Process").isNull())
     {
       Document process = null;
       try
       {
          process = document.followLink("Process", false);
       }
       catch (DataNotFoundException ex)
       {
       }
       if (process != null)
       {
         if (document.getChangeState().notPersistent())
         {
           List<String> skipOverride = new ArrayList<String>();
           skipOverride.add("Occupation");
           skipOverride.add("Unit");
           if (!DataViewServiceImpl.isGloballyActive())
           {
             List<String> sumFields = ProcessMigration.getSumFields();
             for (String fieldName : process.getFieldNames())
             {
               boolean set = document.hasValue(fieldName) && !sumFields.contains(fieldName);
               if (set && skipUnitAndOccupation(document))
                  set = !skipOverride.contains(fieldName);
               // This decision overrides the ones above for Occupation. It is copied only when the
               // occupation is not set from the employee.
               if (fieldName.equals("Occupation"))
                  set = !document.getProperty(
                        "Occupation", "SetOccupationFromEmployee", 
                        new Value( false ) ).booleanValue();
               if (set)
                  document.setValue(fieldName, process.get(fieldName));
             }
           }
           else
           {
             for (int i = 0; i < process.size(); i++)
             {
               String field = process.getName(i);
               // ProcessId, Jobs and data-view fields belong to the process only and are never
               // copied.
               if (field.equals("ProcessId") || field.equals("Jobs") || process.getProperty(field, "DataViewType") != null)
                   continue;
               boolean setValue = true;
               if (skipOverride.contains(field))
               {
                 if (!document.getValue(field).isNull())
                     setValue = false;
               }
               if (setValue)
                 document.setValue(field, process.getValue(field));
             }
           }
         }
         else
           document.setValue("Project", process.getValue("Project"));
       }
     }
  }
  
  public static void updateOverBillingFields(final Document job, boolean setTimes, boolean setCosts)
  {
     double externalPrice = 0.0;
     double externalPriceResource = 0.0;
     if (job.hasValue("ExternalPriceCache") && !job.getValue("ExternalPriceCache").isNull()) 
        externalPrice = job.doubleValue("ExternalPriceCache");
     if (job.hasValue("ExternalPriceResourceCache") && !job.getValue("ExternalPriceResourceCache").isNull())
        externalPriceResource = job.doubleValue("ExternalPriceResourceCache");
    
     double actualTime = job.doubleValue("ActualTime");
     double assessableTime = job.doubleValue("AssessableTime");
     double resourceTime = Job.getTrackedResourceTime(job, null, null);
     double newDiffPlanActual = job.doubleValue("EstimatedTime") - job.doubleValue("ActualTime");
     double modifiedTime = job.doubleValue("ModifiedTime");
     double newEstimatedTimeRest = job.doubleValue("EstimatedTime") - job.doubleValue("AssessableTime");
     // This reads ActualTimeRest before it is recomputed at the setValue below, so
     // DiffPlanActualTimeRest uses the stored value. With EstimatedTime 10 and AssessableTime 3,
     // EstimatedTimeRest is 7; if the stored ActualTimeRest is 1, the result is 6.
     double newDiffPlanActualRest = newEstimatedTimeRest - job.doubleValue("ActualTimeRest");

     if (setTimes)
     {
        job.setValue("DiffPlanActualTime", new Value(newDiffPlanActual));
        // ActualTimeRest is actual minus assessable plus modified time. For example, 4 - 3 + 1 =
        // 2.
        job.setValue("ActualTimeRest", actualTime - assessableTime + modifiedTime);
        job.setValue("EstimatedTimeRest", new Value(newEstimatedTimeRest));
        job.setValue("DiffPlanActualTimeRest", new Value(newDiffPlanActualRest));
     }
     if (setCosts)
     {
        // Estimated cost uses both the work price and the resource price. For example, 10 h × (100
        // + 20) = 1200.
        job.setValue("EstimatedCost", new Value(job.doubleValue("EstimatedTime") * (externalPrice + externalPriceResource)));
        // Actual cost prices tracked work and tracked resource time separately. For example, 4 ×
        // 100 + 2 × 20 = 440.
        job.setValue("ActualCost", new Value(job.doubleValue("ActualTime") * externalPrice + resourceTime * externalPriceResource));
        // This reads EstimatedCost and ActualCost back after they are set above, so the cost
        // fields must be written in this order.
        job.setValue("DiffPlanActualCost", new Value(job.doubleValue("EstimatedCost") - job.doubleValue("ActualCost")));
        job.setValue("EstimatedCostRest", new Value(newEstimatedTimeRest * (externalPrice + externalPriceResource)));
        // This uses ActualTimeRest as stored on the job, which was only recomputed here when
        // setTimes was true.
        job.setValue("ActualCostRest", job.doubleValue("ActualTimeRest") * externalPrice + resourceTime * externalPriceResource);
        job.setValue("DiffPlanActualCostRest", new Value(job.doubleValue("EstimatedCostRest") - job.doubleValue("ActualCostRest")));
     }
  }
  
  /**
   * Records where the external price comes from. When the ExternalPrice property SetPrice is set,
   * the price is also taken over, but only if the source has its own price. The job is saved
   * whenever a source is found.
   */
  protected void setPriceSource( final Document job, final Projectile projectile )
  {
     if( job.hasValue("SourceJobExternalPrice") && job.getField("SourceJobExternalPrice").isVisible() )
     {            
        final Application application = job.getApplication();
        final ComputationCache recalculateCache = projectile.getComputationCache();
        try
        {
           List<PricingInformation> externalPrices = ExternalJobPricing.getExternalJobPricings
              ( application, projectile.getSettings(), job, job.documentLinkValue("Project"), 
                job.documentLinkValue("Occupation"), job.documentLinkValue("Employee"),
                job.hasValue("ResourceItem") ? job.documentLinkValue("ResourceItem") : null,
                job.hasValue("ResourceItems") ? job.collectionValue("ResourceItems") : null,
                new DateTime(), new DateTime() , null, recalculateCache ).asOldStyleList();
           DocumentLink resourceLink = externalPrices.get( 0 ).getWorkPriceSource();
           if( resourceLink != null )
           {
              job.setValue( "SourceJobExternalPrice", resourceLink );
              
              final Value setPrice = job.getProperty("ExternalPrice", "SetPrice");
              if( setPrice != null && setPrice.booleanValue() )
              {
                 Document sourceDoc = null; 
                 
                 try 
                 {
                    resourceLink.setAccessControl( false );
                    sourceDoc = application.getDocument( resourceLink );
                 }
                 catch (DatastoreException ex) 
                 {
                    application.log(ex);
                 }
                 catch( AccessException ex )
                 {
                  }
                 
                 if( sourceDoc != null )
                 {
                    boolean priceSet = false;
                    if( sourceDoc.getType().equals("Employee") || sourceDoc.getType().equals("Job") )
                       priceSet = !sourceDoc.getValue("ExternalPrice").isNull();
                    else
                       priceSet = !sourceDoc.getValue("HourlyPrice").isNull();
                       
                    if( priceSet )
                       job.setValue("ExternalPrice", externalPrices.get( 0 ).getTotalPrice());
                    
                    if( job.hasValue( "HourlyPriceBonus") && job.getValue( "HourlyPriceBonus" ).isNull() )
                        job.setValue( "HourlyPriceBonus", externalPrices.get( 0 ).getTotalPrice()  );
                 }
              }
              job.save( true );          
           }
        }
        catch ( DatastoreException ex )
        {
           application.log(ex);
        }
        catch ( ApplicationException ex )
        {
           application.log(ex);
        }
     }
  }  
  
  /**
   * The bonus price is filled only while empty and only with a positive price.
   */
  private void setHourlyPriceBonus(Document job )
  {
     if( job.hasValue("HourlyPriceBonus") && !job.getValue("Occupation").isNull() && !job.getValue("Employee").isNull() )
     {            
        final Application application = job.getApplication();
        final Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
        final ComputationCache recalculateCache = projectile.getComputationCache();
        try
        {
           List<PricingInformation> externalPrices = ExternalJobPricing.getExternalJobPricings
              ( application, projectile.getSettings(), job, job.documentLinkValue("Project"), 
                job.documentLinkValue("Occupation"), job.documentLinkValue("Employee"),
                job.hasValue("ResourceItem") ? job.documentLinkValue("ResourceItem") : null,
                job.hasValue("ResourceItems") ? job.collectionValue("ResourceItems") : null,
                new DateTime(), new DateTime() , null, recalculateCache ).asOldStyleList();
           if( job.getValue( "HourlyPriceBonus").isNull() )
           {
              final double price = externalPrices.get( 0 ).getTotalPrice();
              if( price > 0.0 )
                 job.setValue( "HourlyPriceBonus", price  );
           }
        }
         
        catch ( DatastoreException ex )
        {
           application.log(ex);
        }
     }
  }  
  
  private void dailyHourlyRateUpdate(Document job)
  {
     if (job != null && job.hasValue("ExternalDayRate") && job.has("ExternalDayRateHours"))
     {
        Value update = job.getProperty("ExternalDayRate", "UpdateHourlyPrice");
        if( update != null && update.booleanValue() )
        {
           if (!job.getValue("ExternalDayRate").isNull() && !job.getValue("ExternalDayRateHours").isNull())
           {
              double externalDayRateHours = job.doubleValue("ExternalDayRateHours");
              if (externalDayRateHours != 0.0)
              {
                 // The hourly rate is rounded to four decimals. For example, 1000 / 7.5 gives
                 // 133.3333. Zero hours are skipped to avoid dividing by zero.
                 double houryRate = Value.round(job.doubleValue("ExternalDayRate") / externalDayRateHours, 4);
                 job.setValue("ExternalPrice", houryRate);
              }
           }   
        }
     }
  }
  
  /**
   * Runs only when the Unit field is empty and PresetUnit is on. The unit is the employee's first
   * unit. The occupation comes from the employee under the HOAI module, or else from the first
   * skill when the occupation is empty or the default.
   */
  public static void presetUnitAndOccupation( Document job )
  {
     if (job.hasValue("Unit") && job.getValue("Unit").isNull() && skipUnitAndOccupation(job))
     {
        try
        {
           Document employee = (Document)job.followLink("Employee", false);
           if (employee != null)
           {
              if (!employee.getValue("Unit").isNull())
              {
                 ValueList units = employee.collectionValue("Unit");
                 if (units.size() > 0)
                    job.setValue("Unit", units.get(0));
              }
              Projectile projectile = (Projectile)job.getApplication().getComponentOfType(Projectile.class);
              if( employee.hasValue("Occupation") && employee.getApplication().hasModule( HOAIModule.MODULE_NAME ) &&
                  J.notNull(employee.getValue("Occupation")) &&
                  job.getProperty(
                        "Occupation", "SetOccupationFromEmployee", 
                        new Value( false ) ).booleanValue() )
              {
                 job.setValue( "Occupation", employee.getValue("Occupation") );
              }
              else if (job.getValue("Occupation").isNull() || job.getValue("Occupation").compareTo((byte) 0, new Value(projectile.getDefaultOccupation())))
              {
                 ValueList skills = employee.collectionValue("Skills");
                 if (skills.size() > 0)
                    job.setValue("Occupation", skills.get(0));
              }
           }
        }
        catch (Exception ex)
        {
           job.getApplication().log(ex);
        }
     }
  }
  
  private static boolean skipUnitAndOccupation(Document job)
  {
     Value presetUnit = job.getProperty("Unit", "PresetUnit");
     // True only when PresetUnit is present and set to true.
     return !(presetUnit == null || presetUnit.isNull() || !presetUnit.booleanValue());
  }
  
  /**
   * Reloads every open time tracker view, both kinds, so new or changed jobs appear there.
   */
  private void updateTimeTracker( Application application )
  {
     if(application.hasGui())
     {
       List<View> allViews = application.getViews();
       for ( final View actualView : allViews )
       {
          if ( actualView instanceof TimeTrackerView )
          {
            TimeTrackerBase timetracker = ( (TimeTrackerView)actualView ).getBase();
            timetracker.reload(false, true);
          }
          if ( actualView instanceof Gui5TimeTrackerView )
             ( (Gui5TimeTrackerView)actualView ).reload( true, true, true );
        }
     }
  }
}
