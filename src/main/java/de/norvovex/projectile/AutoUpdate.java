package de.norvovex.projectile;
import com.infodesire.bsm.api.document.FieldProperty;
import com.infodesire.bsmcommons.StringList;
import com.infodesire.v20.BSM;
import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.access.AccessManager;
import com.infodesire.v20.access.Group;
import com.infodesire.v20.access.model.CreateAccessRights;
import com.infodesire.v20.access.model.IndividualAccessRights;
import com.infodesire.v20.access.persistence.RoleLink;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.BsmException;
import com.infodesire.v20.application.BsmLogger;
import com.infodesire.v20.application.BsmRuntimeException;
import com.infodesire.v20.application.ComponentApplication;
import com.infodesire.v20.application.Fullname;
import com.infodesire.v20.application.GuiLevel;
import com.infodesire.v20.application.NoExchangeRateException;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.application.config.ClientsDatastore;
import com.infodesire.v20.archive.StandardArchives;
import com.infodesire.v20.common.constants.BinaryBooleanOperator;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.Datastore;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.DuplicateKeyException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.datastore.QueryIterator;
import com.infodesire.v20.datastore.SQLDatastore;
import com.infodesire.v20.datastore.StopEvents;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.DatedValue;
import com.infodesire.v20.document.DescriptiveSorting;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.document.link.Links;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.document.template.Templates;
import com.infodesire.v20.document.template.impl.DocumentBasedTemplate;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.figures.cache.PersistentFigureCache;
import com.infodesire.v20.gui.VisualConfig;
import com.infodesire.v20.intro.access.IntroTypeKey;
import com.infodesire.v20.locale.Phrase;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.multiclient.Client;
import com.infodesire.v20.multiclient.ClientManager;
import com.infodesire.v20.multiclient.Clients;
import com.infodesire.v20.multiclient.impl.AllClients;
import com.infodesire.v20.util.AutoUpdateUtils;
import com.infodesire.v20.util.CollectionUtils;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.FileUtils;
import com.infodesire.v20.util.SimpleCompoundKey;
import de.norvovex.access.defaults.EmployeeRole;
import de.norvovex.calendar.Calendar;
import de.norvovex.entity.entities.EmployeeContractSnapshot;
import de.norvovex.entity.entities.EmployeeContracts;
import de.norvovex.entity.entities.EmployeeSnapshot;
import de.norvovex.entity.entities.Employees;
import de.norvovex.modules.crm.CampaignUtils;
import de.norvovex.modules.externalDayRate.ExternalDayRateModule;
import de.norvovex.modules.teamAssignment.TeamAssignmentUtils;
import de.norvovex.pmkernel.ConfirmationStatus;
import de.norvovex.pmkernel.DocumentType;
import de.norvovex.pmkernel.InvoiceStatus;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.WorkingTimeType;
import de.norvovex.pmkernel.document.DocumentEntityFactory;
import de.norvovex.pmkernel.util.OrderHeaderUtils;
import de.norvovex.pmkernel.util.OrderUtils;
import de.norvovex.project.DirectProjectDependant;
import de.norvovex.project.Drive;
import de.norvovex.project.Employee;
import de.norvovex.project.EmployeeContract;
import de.norvovex.project.InvoiceLine;
import de.norvovex.project.JobNumberChecker;
import de.norvovex.project.OfferLine;
import de.norvovex.project.OrderToRelease;
import de.norvovex.project.ProjectRisk;
import de.norvovex.project.RequestAndOffer;
import de.norvovex.project.Unit;
import de.norvovex.project.VacationEntitlementType;
import de.norvovex.project.WorkingTime;
import de.norvovex.project.printing.PrintOutUtils;
import de.norvovex.projectPlanning.util.ProjectPlanningMigration;
import de.norvovex.projectWorkflow.ProjectWorkflowConfig;
import de.norvovex.tracking_2.config.AssessableTimeMode;
import java.awt.Color;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs numbered migration steps autoUpdate1..autoUpdateN in order, each found by reflection, and
 * records the last finished step so each runs once per system.
 */
public class AutoUpdate {
        
        /**
         * Logs a percentage message as a loop advances, writing a line only when the integer
         * percent goes up.
         */
        private class Progress {
            
            private Application application;
            
            private String message;
            
            private int total;
            private int index = -1;
            private int progress;
            
            
            public Progress( Application application, String message, int total )
            {
                this.application = application;
                this.message     = message;
                this.total       = total;
            }
            
            
            /**
             * Call once before handling each item; the first call moves index from -1 to 0.
             */
            public void next()
            {
                index++;
                // With no documents to process the first call reports 100% at once.
                int currentLevel = 100;
                if( total != 0 )
                {
                    // Integer percent from the zero-based index: with total 4 the calls give 0,
                    // 25, 50, 75; index never reaches total, so 100% is only logged when total is
                    // 0.
                    currentLevel = (int) (100.0F * (float) index / (float) total); 
                }
                // Logs only when the whole percent rises, so with thousands of documents at most
                // about 100 lines are written, and a first call at 0% writes nothing.
                if( currentLevel > progress )
                {
                    progress = currentLevel;
                    application.log( message + " " + progress + "%" );
                }
            }
            
            
        }
        
        /**
         * The current auto update number.
         * Will be incremented as soon as a autoUpdateXYZ() is added.
         */
        private static final int currentVersion = 189;
       

        private Application application;
        private Projectile projectile;
        private boolean    actionsMigrated;
        
        /**
         * Static, so the guard covers every instance in the JVM, while the synchronized block
         * below locks only this instance.
         */
        private static boolean autoUpdateDone=false;
        
    
        public AutoUpdate( Application application, Projectile projectile )
        {
            this.application = application;
            this.projectile  = projectile;
        }
        
        
        public void autoUpdate()
        throws DatastoreException
        , ApplicationException
        {
            if( Server.isTableCheck() )
            {
                // prevent auto-update if the table check is being performed.
                return;
            }
            if( !Server.hasStarted() )
            {
                // prevent auto-update if the servers are not fully started yet.
                return;
            }
            // The flag is set before any step runs, so a failed run is not retried until the JVM
            // restarts.
            synchronized( this )
            {
                if( autoUpdateDone )
                {
                    return;
                }
                autoUpdateDone = true;
            }
            Document customization = projectile.getCustomization( "Projectile" );
            String fieldName = "Version";            
            int oldVersion = -1;
            // A missing "Version" leaves -1, so the loop starts at step 0; autoUpdate0 has no
            // method here, so that run stops at once with a logged NoSuchMethodException.
            if( customization.hasValue( "Version" ) )
            {
                oldVersion = customization.intValue( "Version" );
            }            
            Document system = projectile.getSystemDocument().loadDocument( application );
            int version = oldVersion;
            // Once "AutoUpdate" exists on the system document, progress is written there instead
            // of into the customization "Version" field.
            if( system.hasValue( "AutoUpdate" ) )
            {
                version = system.intValue( "AutoUpdate" );
                customization = system;
                fieldName = "AutoUpdate";
                
                // take the larger of the two version numbers
                if( oldVersion > version )
                {
                    version = oldVersion;
                }
            }
            if( version != currentVersion )
            { 
                application.log(new StringBuilder().append(application)
                        .append(" Projectile.autoUpdate system version=")
                        .append(version)
                        .append(" current version=")
                        .append(currentVersion).toString());
            }
            long t0 = System.currentTimeMillis();
            boolean ok = true;
            int step;
            // Steps run strictly ascending from the first one not yet recorded; a version already
            // at or past currentVersion runs nothing.
            for( step = version + 1; step <= currentVersion; step++ )
            {
                boolean ok1 = autoUpdate( step );
                // Stops at the first failing step so later steps never run on data an earlier step
                // left unmigrated.
                if( !ok1 )
                {
                    ok = false;
                    break;
                }
                else
                {
                    long t1 = (System.currentTimeMillis() - t0) / 1000;
                    application.log( application + " Projectile.autoUpdated up to " + step + " (" + t1 + " sec)" );
                    // only write back the version number if the action succeeded
                    customization.setValue( fieldName, step );
                    // Datastore actions are switched off only for this save and restored
                    // afterwards, so the previous activation state is kept.
                    if( customization.getDatastore().actionsActivated() )
                    {
                        customization.getDatastore().activateActions( false );
                        customization.save( true );
                        customization.getDatastore().activateActions( true );
                    }
                    else
                    {
                        customization.save( true );
                    }
                }
            }
            if( ok )
            {
                application.log( application + " Projectile.autoUpdate finished" );
            }
            else
            {
                application.log( application + " Projectile.autoUpdate cancelled at step: " + step );
            }
        }


        /**
         * Returns true only if public method "autoUpdate" + step exists and returns normally;
         * every exception is logged as fatal and turned into false, including checked exceptions
         * the step throws, which arrive wrapped in InvocationTargetException.
         */
        private boolean autoUpdate( int step )
        {
            boolean ok = false;
            try
            {
                // getMethod finds public methods only, so every step method must stay public and
                // take no arguments.
                Method autoUpdateX = getClass().getMethod( "autoUpdate" + step );
                application.log( "start     Projectile.autoUpdate step " + step );
                long t0 = System.currentTimeMillis();
                autoUpdateX.invoke( this );
                long t1 = (System.currentTimeMillis() - t0) / 1000;                        
                application.log( "finish ok Projectile.autoUpdate step " + step + " (" + t1 + " sec)" );
                ok = true;
            }
            catch( SecurityException ex )
            {
                BsmLogger.logger.fatal( "Cannot perform autoUpdate" + step + "()", ex );
            }
            catch( NoSuchMethodException ex )
            {
                BsmLogger.logger.fatal( "Cannot perform autoUpdate" + step + "()", ex );
            }
            catch( IllegalArgumentException ex )
            {
                BsmLogger.logger.fatal( "Cannot perform autoUpdate" + step + "()", ex );
            }
            catch( IllegalAccessException ex )
            {
                BsmLogger.logger.fatal( "Cannot perform autoUpdate" + step + "()", ex );
            }
            catch( InvocationTargetException ex )
            {
                BsmLogger.logger.fatal( "Cannot perform autoUpdate" + step + "()", ex );
            }
            catch( Throwable ex )
            {
                BsmLogger.logger.fatal( "Error in auto update step " + step, ex );
            }
            return ok;
    }


        /**
         * Refreshes the rights user of every Employee, ignoring access control.
         */
        public void autoUpdate2()
                throws DatastoreException, ApplicationException {
            Query query = Query.create( false, "Employee" );
            CollectionDocument employees = application.perform( query );
            int count                    = employees.getDocumentCount();
            AutoUpdate.Progress progress = new AutoUpdate.Progress( application, "Set Employee descriptive name in user", count );
            for( int i = 0; i < count; i++ )
            {
                progress.next();
                Employee.updateRightsUser( employees.getDocument( i ), false );
            }
        }


        /**
         * Recomputes TopProject as the root of the ParentProject chain; a project whose parent
         * chain forms a cycle is logged and skipped.
         */
        public void autoUpdate3()
                throws DatastoreException, ApplicationException {
            Datastore datastore = application.getDefaultDatastore();
            Query query         = Query.create( false, "Project" );
            query.add( Query.exp( "TopProject", "=", new Value( (byte) 8 ) ) );
            CollectionDocument fixedProjects = application.perform( query );                
            for( int i = 0; i < fixedProjects.getDocumentCount(); i++ )
            {
                Document projectDocument = fixedProjects.getDocument( i );
                Project project = (Project) DocumentEntityFactory.create( projectDocument );                
                Project currentProject = project;
                // Walks up to the root ancestor; a project with no parent becomes its own top
                // project.
                Set<String> chain = new HashSet<String>();
                boolean circular = false;
                while( currentProject.getParentProject() != null )
                {
                    if( !chain.add( currentProject.getId() ) )
                    {
                        circular = true;
                        break;
                    }
                    currentProject = currentProject.getParentProject();
                }
                if( circular )
                {
                    application.log( application + " Circular parent project reference, top project not set for " + projectDocument );
                    continue;
                }
                // Actions are turned off around each save and back on afterwards; a save error is
                // only logged.
                datastore.activateActions( false );
                project.setTopProject( currentProject );
                try
                {
                    project.save();
                }
                catch( BsmException ex )
                {
                    application.log( ex );
                }
                datastore.activateActions( true );
            }
            // Jobs
            Map<String,String> processIdsByProcessNumbers = new HashMap<String,String>();
            query = Query.create( false, "Job" );
            query.add( Query.exp( "ProcessNumber", "!=", new Value( (byte) 0 ) ) );
            query.add( Query.exp( "ProcessId", "=", new Value( (byte) 0 ) ) );
            CollectionDocument fixedJobs = application.perform( query );
            for( int i = 0; i < fixedJobs.getDocumentCount(); i++ )
            {
                Document jobDocument = fixedJobs.getDocument( i );
                Job job = (Job) DocumentEntityFactory.create( jobDocument );
                datastore.activateActions( false );
                try
                {
                    String processId = processIdsByProcessNumbers.get( job.getProcessNumber() );
                    if( processId == null )
                    {
                        jobDocument.autoNumber( "ProcessId" );
                        // Reads back the number autoNumber just assigned, through the Job entity
                        // wrapping the same document.
                        processIdsByProcessNumbers.put( job.getProcessNumber(), job.getProcessId() );
                    }
                    else
                    {
                        job.setProcessId( processId );
                    }
                    job.save();
                }
                catch( Exception ex )
                {
                    application.log( ex );
                }
                datastore.activateActions( true );
            }
        }


        /**
         * Copies the value of AutoReleaseForTT into AutomatedReleaseForTimeTracker.
         */
        public void autoUpdate4()
                throws DatastoreException, ApplicationException {
            Datastore defaultDatastore = application.getDefaultDatastore();
            defaultDatastore.activateActions( false );
            Query jobQuery = new Query();
            jobQuery.setAccessControl( false );
            jobQuery.setDocumentType( "Job" ); 
            CollectionDocument allJobs = application.performQuery( jobQuery );
            int count = allJobs.getDocumentCount();
            Progress progress = new Progress( application, "Copy value for AutoReleaseForTT", count );
            for( int i = 0; i < count; i++ )
            {
                progress.next();
                Document jobDoc = allJobs.getDocument( i );
                // An existing non-null AutoReleaseForTT wins; otherwise
                // AutomatedReleaseForTimeTracker defaults to true only when it is still null, so
                // values already set are kept.
                if( jobDoc.hasValue( "AutoReleaseForTT" ) && !jobDoc.getValue( "AutoReleaseForTT").isNull() )
                {
                    jobDoc.setValue( "AutomatedReleaseForTimeTracker", jobDoc.getValue( "AutoReleaseForTT" ) );
                }
                else 
                {
                    if( jobDoc.getValue( "AutomatedReleaseForTimeTracker" ).isNull() )
                    {
                        jobDoc.setValue( "AutomatedReleaseForTimeTracker", true );
                    }
                }
                // Every job is saved, even when no value changed.
                jobDoc.save( true );
            }
            defaultDatastore.activateActions( true );
        }


        public void autoUpdate5()
                throws DatastoreException, ApplicationException {
            Datastore defaultDatastore = application.getDefaultDatastore();
            defaultDatastore.activateActions( false );
            DocumentTemplate jobTemplate = application.getTemplate( "Job" );
            DocumentTemplate milestoneTemplate = application.getTemplate( "Milestone" );
            // Runs only when both templates carry the target fields; otherwise nothing changes.
            if( jobTemplate.hasValue( "Successors" ) &&
                milestoneTemplate.hasValue( "Predecessors" ) )
            {
                Query query = new Query();
                query.setDocumentType( "ProjectTiming" );
                query.setAccessControl( false );
                CollectionDocument result = application.performQuery( query );
                for( int i = 0; i < result.getDocumentCount(); i++ )
                {
                    Document projectTimingDoc = result.getDocument( i );
                    DocumentLink linkA = projectTimingDoc.documentLinkValue( "JobA" );                            
                    linkA.setAccessControl( false );
                    DocumentLink linkB = projectTimingDoc.documentLinkValue( "JobB" );
                    linkB.setAccessControl( false );
                    // Each ProjectTiming adds B to job A's Successors and A to milestone B's
                    // Predecessors; the two sides are checked on their own, so one can be updated
                    // without the other.
                    if( linkA.getType().equals( "Job" ) )
                    {
                        Document jobA = null;
                        try 
                        {
                            jobA = application.getDocument( linkA );
                        }
                        catch (AccessException ex ) {}
                        catch (DatastoreException ex ) 
                        {
                            application.log( ex );
                        }
                        if( jobA != null )
                        {
                            jobA.collectionValue( "Successors" )
                                .add( new Value( linkB ), (byte) 1 );
                            try
                            {
                                jobA.save( true );
                            }
                            catch( DatastoreException ex )
                            {
                                application.log( ex );
                            }
                        }
                    }
                    if( linkB.getType().equals( "Milestone" ) )
                    {
                            Document msB = null;
                            try 
                            {
                                msB = application.getDocument( linkB );
                            }
                            catch (AccessException ex ) {}
                            catch (DatastoreException ex ) 
                            {
                                application.log( ex );
                            }
                            if( msB != null )
                            {
                                msB.collectionValue( "Predecessors" )
                                   .add( new Value( linkA ), (byte) 1 );
                                try
                                {
                                    msB.save( true );
                                }
                                catch( DatastoreException ex )
                                {
                                    application.log( ex );
                                }
                            }
                    }
                }
            }
            defaultDatastore.activateActions( true );
        }


        public void autoUpdate6()
                throws DatastoreException, ApplicationException {
            Datastore defaultDatastore = application.getDefaultDatastore();
            defaultDatastore.activateActions( false );
            Query query = new Query();
            query.setDocumentType( "Job" );
            query.add( Query.exp( "State", "=", new Value( (byte) 2 ) ) );
            query.setAccessControl( false );
            CollectionDocument result = application.performQuery( query );
            for( int i = 0; i < result.getDocumentCount(); i++ )
            {
                Document jobDoc = result.getDocument( i );
                // Moves every job in state 2 to state 0.
                jobDoc.setValue( "State", 0D );
                try
                {
                    jobDoc.save( true );
                }
                catch( DatastoreException ex )
                {
                    application.log( ex );
                }
            }
            defaultDatastore.activateActions( true );                    
        }


        public void autoUpdate7()
                throws DatastoreException, ApplicationException {
            Datastore defaultDatastore = application.getDefaultDatastore();
            defaultDatastore.activateActions( false );
            Query query = new Query();
            query.setDocumentType( "CreditNote" );
            query.add( Query.exp( "AmountNet", "=", new Value( (byte) 2 ) ) );
            query.setAccessControl( false );
            CollectionDocument result = application.performQuery( query );
            for( int i = 0; i < result.getDocumentCount(); i++ )
            {
                Document creditDoc = result.getDocument( i );
                Document invoiceHeaderDoc = null;
                // Credit notes without an invoice, an unreadable invoice or an invoice without VAT
                // are left unchanged.
                if( !creditDoc.getValue( "Invoice" ).isNull() )
                {                    
                    DocumentLink invLink = creditDoc.documentLinkValue( "Invoice" );
                    invLink.setAccessControl( false );
                    try
                    {
                        invoiceHeaderDoc = application.getDocument( invLink );
                    }
                    catch( AccessException ex ) {}
                    catch( DatastoreException ex ) 
                    {
                        application.log( ex );
                    }
                    if( invoiceHeaderDoc != null )
                    {
                        if( !invoiceHeaderDoc.getValue( "ValueAddedTax" ).isNull() )
                        {
                            creditDoc.setValue("ValueAddedTax", invoiceHeaderDoc.getValue( "ValueAddedTax" ) );
                            double vatAmount=0D;
                            DocumentLink vatLink = invoiceHeaderDoc.documentLinkValue( "ValueAddedTax" );
                            vatLink.setAccessControl( false );
                            try
                            {
                            Document vatDocument = application.getDocument( vatLink );
                            if( vatDocument != null )
                            {
                                vatAmount = vatDocument.doubleValue( "TaxAmount" );
                            }
                            }
                            catch( AccessException ex ) {}
                            catch( DatastoreException ex ) 
                            {
                                application.log( ex );
                            }
                            double gros = creditDoc.doubleValue( "Amount" );
                            // Net from gross with the VAT percent: gross 119 at TaxAmount 19 gives
                            // 119*100/119 = 100; if the VAT document cannot be read the rate stays
                            // 0, so net equals gross.
                            Value value = new Value(gros * 100 / (100 + vatAmount ) );
                            value.round( 6 );
                            creditDoc.setValue("AmountNet", value );
                            try
                            {
                                creditDoc.save( true );
                            }
                            catch( DatastoreException ex )
                            {
                                application.log( ex );
                            }
                        }
                    }
                }                
            }
            defaultDatastore.activateActions( true );
        }


        public void autoUpdate8()
                throws DatastoreException, ApplicationException {
            Datastore defaultDatastore = application.getDefaultDatastore();
            defaultDatastore.activateActions( false );
            Query query = new Query();
            query.setDocumentType( "Cost" );
            query.setAccessControl( false );
            CollectionDocument allCost = application.performQuery( query );
            for (int i = 0; i < allCost.getDocumentCount(); i++) {
                de.norvovex.project.Cost thisCost = new de.norvovex.project.Cost(	allCost.getDocument(i)
                                                                                            );
                // Only the cost named "Projektkosten" and its sub-costs get the three Belongs
                // flags set to true.
                if( allCost.getDocument(i).stringValue( "Cost" ).equals( "Projektkosten" ) )
                { 
                    Document allCostDoc = null;
                    allCostDoc = allCost.getDocument(i);

                    // Sub-cost failures are logged per item; the parent cost is still flagged and
                    // saved.
                    ValueList projectCosts = thisCost.getSubcosts(false,true);
                    projectCosts.sort();
                    for( int subIndex = 0; subIndex < projectCosts.size(); subIndex++ )
                    {
                        Document subCostDoc=null;
                        try
                        {
                            subCostDoc = application.getDocument( projectCosts.get( subIndex ).documentLinkValue() );
                            subCostDoc.setValue( "BelongsToDrive", new Value(true) );
                            subCostDoc.setValue( "BelongsToReceipt", new Value(true) );
                            subCostDoc.setValue( "BelongsToTravel", new Value(true) );
                            subCostDoc.save( true );
                        }
                        catch( AccessException ex )
                        {
                            application.log( ex );
                        }
                        catch( DatastoreException ex )
                        {
                            application.log( ex );
                        }                            
                    }
                    allCostDoc.setValue( "BelongsToDrive", new Value(true) );
                    allCostDoc.setValue( "BelongsToReceipt", new Value(true) );
                    allCostDoc.setValue( "BelongsToTravel", new Value(true) );
                    try
                    {
                        allCostDoc.save(true);
                    }
                    catch( DatastoreException ex )
                    {
                        application.log( ex );
                    }
                }   
            }
            defaultDatastore.activateActions( true );                           
        }


        public void autoUpdate9()
                throws DatastoreException, ApplicationException {
            Datastore defaultDatastore = application.getDefaultDatastore();
            defaultDatastore.activateActions( false );

            Query query = new Query();
            query.setDocumentType( "Project" );
            query.setAccessControl( false );
            CollectionDocument fillProjects = application.performQuery( query );
            DateTime now = application.now();
            int count = fillProjects.getDocumentCount();
            Progress progress = new Progress( application, "Set LastActivityChange", count );
            for( int i = 0; i < count; i++ )
            {
                progress.next(); 
                Document projectDoc = fillProjects.getDocument( i );
                // Only projects with no LastActivityChange get the migration time; existing values
                // are kept.
                if( projectDoc.getValue( "LastActivityChange" ).isNull() )
                {
                    projectDoc.setValue( "LastActivityChange" , now );
                    projectDoc.save( true );
                }
            }

            defaultDatastore.activateActions( true );                 
        }


        public void autoUpdate10()
                throws DatastoreException, ApplicationException {
            Datastore defaultDatastore = application.getDefaultDatastore();
            defaultDatastore.activateActions( false );

          DocumentTemplate ticketTemplate = application.getTemplate( "Ticket" );
          
          if( ticketTemplate != null && ticketTemplate.hasValue( "NameLong" ) )
          {
            Query query = new Query();
            query.setDocumentType( "Ticket" );
            query.setAccessControl( false );
            CollectionDocument result = application.performQuery( query );
            for( int i = 0; i < result.getDocumentCount(); i++ )
            {
              Document ticketDoc = result.getDocument( i );
              // Copies Name into NameLong only when Name is set and NameLong is empty.
              if( !ticketDoc.getValue( "Name" ).isNull() && ticketDoc.getValue( "NameLong" ).isNull() )
              {
                ticketDoc.setValue( "NameLong", ticketDoc.getValue( "Name" ) );
                ticketDoc.save( true );
              }
            }
          } 
                
          defaultDatastore.activateActions( true );                         
        }


        public void autoUpdate11()
        throws DatastoreException, ApplicationException 
        {
          Datastore defaultDatastore = application.getDefaultDatastore();
          defaultDatastore.activateActions( false );
          
          DocumentTemplate travelTemplate = application.getTemplate( "Travel" );
          
          if( travelTemplate != null && travelTemplate.hasValue( "ReimbursementAmount" ) && travelTemplate.hasValue( "TravelAdvanceAmount" ) )
          {
            Query query = new Query();
            query.setDocumentType( "Travel" );
            query.setAccessControl( false );
            CollectionDocument result = application.performQuery( query );
            for( int i = 0; i < result.getDocumentCount(); i++ )
            {
              Document travelDoc = result.getDocument( i );
              // Overwrites ReimbursementAmount on every travel as Sum minus TravelAdvanceAmount,
              // e.g. 500 - 200 = 300.
              travelDoc.setValue( "ReimbursementAmount", (travelDoc.doubleValue( "Sum" ) - travelDoc.doubleValue( "TravelAdvanceAmount" )) );
              travelDoc.save( true );
            }
          }
          
          defaultDatastore.activateActions( true );                         
        }
      
      
        /**
        * Sets the project levels accordingly in all projects
        */
      public void autoUpdate12()
        throws DatastoreException, ApplicationException 
        {
            Datastore defaultDatastore = application.getDefaultDatastore();
            defaultDatastore.activateActions( false );
            
            DocumentTemplate projectTemplate = null;

            projectTemplate = application.getTemplate( "Project" );

            if( projectTemplate != null && projectTemplate.hasValue( "ProjectLevel" ) )
            {
                Query query = new Query();
                query.setDocumentType( "Project" );
                query.setSpecialProperty( "SQL_FieldRequired_1", new Value( "Project" ) );
                query.setSpecialProperty( "SQL_FieldRequired_2", new Value( "ParentProject" ) );
                query.setAccessControl( false );
                CollectionDocument allProjects = application.performQuery( query );
                
                // Child-to-parent links are collected first so levels can be found without loading
                // each parent.
                Map<DocumentLink, DocumentLink> parentMap = new HashMap<DocumentLink, DocumentLink>();
                for( int i = 0; i < allProjects.getDocumentCount(); i++ )
                {
                    Document project = allProjects.getDocument( i );
                    if( ! project.getValue( "ParentProject" ).isNull() )
                    {
                        DocumentLink parentLink = project.documentLinkValue( "ParentProject" );
                        parentMap.put( new DocumentLink( project ), parentLink );
                    }
                }
                int count = allProjects.getDocumentCount();
                Progress progress = new Progress( application, "Set project level", count );
                for( int i = 0; i < count; i++ )
                {
                    progress.next();
                    Document project = allProjects.getDocument( i );
                    DocumentLink projectLink = new DocumentLink( project );
                    // A fresh set per project lets getProjectHierarchyLevel notice a ParentProject
                    // cycle instead of recursing without end.
                    Set<DocumentLink> loopDetectionSet = new HashSet<DocumentLink>();
                    // Counting starts at 1, so a project without a parent gets level 1.
                    int level = getProjectHierarchyLevel( 1, projectLink, parentMap, loopDetectionSet );
                    project.setValue( "ProjectLevel", level );
                    project.save( true );
                }
            }
            
            defaultDatastore.activateActions( true );                         
        }


	/**
	 * Counts how many parent steps lie above projectLink in parentMap. A project with no entry in
	 * the map returns the level it was given. For A→B→C with level 0 starting at A, the result is
	 * 2.
	 */
	private int getProjectHierarchyLevel( int level, DocumentLink projectLink, 
			Map< DocumentLink, DocumentLink > parentMap,
			Set< DocumentLink > loopDetectionSet ) {

		if ( !parentMap.containsKey( projectLink ) ) {
			return level;
		}

		level++;
		DocumentLink parentLink = parentMap.get( projectLink );
		
		// A parent that was already visited means the hierarchy is circular. The level counted so
		// far is returned instead of recursing forever.
		if ( loopDetectionSet.contains( parentLink ) ) {
			// project refers to itself somewhere in the hierarchy!
			// warn user and return.
			
			application.log( "######################################################\n\n" );
			application.log( application + " A circular reference was detected in project " + 
					application.getCaption( parentLink, false ) + "\r" );
			application.log( application + ". This urgently needs to be removed to avoid "+
				"infinite loops.\n\n" );
			application.log( "######################################################\n" );
			
			return level;
		}
		loopDetectionSet.add( parentLink );
		
		return getProjectHierarchyLevel( level, parentLink, parentMap, loopDetectionSet );
	}


        /** 
         * If the field AssessableTimeMode is not present or empty:
         * Map UseAssessableTime/UseAssessableTimeInternal to AssessableTimeMode
         * Hide the field UseAssessableTimeInternal in the customizing
         *  
         */
        public void autoUpdate13()
        throws DatastoreException, ApplicationException 
        {
            ConfigDatastore  configDatastore  = (ConfigDatastore)  application.getComponentOfType( ConfigDatastore.class );
            ClientsDatastore clientsDatastore = (ClientsDatastore) application.getComponentOfType( ClientsDatastore.class );
            Document timeTrackerDefault       = configDatastore.getConfigDocument( "TimeTracker", "Default" );

            // Falls back to the clients datastore when the config datastore has no default
            // TimeTracker document.
            if( timeTrackerDefault == null )
            {
                // fall back to the clients datastore
                timeTrackerDefault = clientsDatastore.getConfigDocument( "TimeTracker", "Default" );                
            }
            boolean useAssessableTime = false;
            if( timeTrackerDefault.hasValue( "UseAssessableTime" ) )
            {
                useAssessableTime = timeTrackerDefault.booleanValue( "UseAssessableTime" );
            }
            boolean useAssessableTimeInternal = false;
            if( timeTrackerDefault.hasValue( "UseAssessableTimeInternal" ) )
            {
                useAssessableTimeInternal = timeTrackerDefault.booleanValue( "UseAssessableTimeInternal" );
            }   
            
            // When the field is missing it is created first and saved, then filled and saved
            // again; when it exists but is empty, it is only filled.
            if( ! timeTrackerDefault.hasValue( "AssessableTimeMode" ) )
            {
                timeTrackerDefault.setProperty( "UseAssessableTimeInternal", "Visible", new Value( "0" ) );
                timeTrackerDefault.addValue( "AssessableTimeMode", new Value( (byte) 0 ), false );
                timeTrackerDefault.setProperty( "AssessableTimeMode", "Type", new Value( "STRING" ) );
                timeTrackerDefault.setProperty( "AssessableTimeMode", "Collection", new Value( "AssessableTimeMode" ) );
                timeTrackerDefault.setProperty( "AssessableTimeMode", "Tab", new Value( "Optionen" ) );
                timeTrackerDefault.setProperty( "AssessableTimeMode", "CaptionsCategory", new Value( "AssessableTimeMode" ) );                
                timeTrackerDefault.moveField( "AssessableTimeMode", "UseAssessableTime" );
                timeTrackerDefault.setNotifyOn( false );
                timeTrackerDefault.save( true );
                try
                {
                    // NONE only when both flags are false; either flag set gives ALL.
                    if( useAssessableTime == false && useAssessableTimeInternal == false )
                    {
                        timeTrackerDefault.setValue( "AssessableTimeMode", new Value( AssessableTimeMode.forName( "NONE" ).toString() ) );
                    }
                    else
                    {
                        timeTrackerDefault.setValue( "AssessableTimeMode", new Value( AssessableTimeMode.forName( "ALL" ).toString() ) );
                    }   
                }
                catch( ClassNotFoundException ex )
                {
                } 
                
                configDatastore.activateActions( false );
                
                timeTrackerDefault.save( true );
                
                configDatastore.activateActions( true );        
            }
            else if( timeTrackerDefault.getValue( "AssessableTimeMode" ).isNull() )
            {
                     try
                     {
                         if( useAssessableTime == false && useAssessableTimeInternal == false )
                         {
                             timeTrackerDefault.setValue( "AssessableTimeMode", new Value( AssessableTimeMode.forName( "NONE" ).toString() ) );
                         }
                         else
                         {
                             timeTrackerDefault.setValue( "AssessableTimeMode", new Value( AssessableTimeMode.forName( "ALL" ).toString() ) );
                         }   
                     }
                     catch( ClassNotFoundException ex )
                     {
                     }  
                     configDatastore.activateActions( false );
                     timeTrackerDefault.save( true );
                     configDatastore.activateActions( true ); 
            }
        }





	/**
	 * Re-save all processes.
	 *
	 */
	public void autoUpdate185() {
		
		Query query = Query.create( false, "Process" );
		query.setClientAccess( AllClients.ALL_CLIENTS );
		
		CollectionDocument processes = application.perform( query );
		
		Progress progress = new Progress( application, "update process documents", 
				processes.getDocumentCount() );

		// Failed saves are skipped, and progress still advances because it runs in finally.
		for ( Document process : processes ) {
			try {
				process.save( true, false );
			} catch ( Exception ex ) {
				// process is broken
			} finally {
				progress.next();
			}
		}
	}

	public void autoUpdate19() throws DatastoreException, ApplicationException {
		ConfigDatastore configDatastore = (ConfigDatastore) application.getComponentOfType(ConfigDatastore.class);
		ClientsDatastore clientsDatastore = (ClientsDatastore) application.getComponentOfType(ClientsDatastore.class);
		Document timeTrackerDefault = configDatastore.getConfigDocument("TimeTracker", "Default");
		if (timeTrackerDefault == null) {
			timeTrackerDefault = clientsDatastore.getConfigDocument("TimeTracker", "Default");
		}
		boolean useAssessableTime = false;
		if (timeTrackerDefault.hasValue("UseAssessableTime")) {
			useAssessableTime = timeTrackerDefault.booleanValue("UseAssessableTime");
		}
		// Set only while AssessableTimeMode is empty: ALL if the old UseAssessableTime flag was
		// true, otherwise NONE. If forName throws, the mode stays unset but the document is still
		// saved.
		if (timeTrackerDefault.getValue("AssessableTimeMode").isNull()) {
			try {
				if (useAssessableTime) {
					timeTrackerDefault.setValue("AssessableTimeMode", new Value(AssessableTimeMode.forName("ALL").toString()));
				} else {
					timeTrackerDefault.setValue("AssessableTimeMode", new Value(AssessableTimeMode.forName("NONE").toString()));
				}
			} catch (ClassNotFoundException cnfe) {
			}
			configDatastore.activateActions(false);
			timeTrackerDefault.save(true);
			configDatastore.activateActions(true);
		}
	}
	
	public void autoUpdate20() throws DatastoreException, ApplicationException {
		ConfigDatastore configDatastore = (ConfigDatastore) application.getComponentOfType(ConfigDatastore.class);
		ClientsDatastore clientsDatastore = (ClientsDatastore) application.getComponentOfType(ClientsDatastore.class);
		Document timeTrackerDefault = configDatastore.getConfigDocument("TimeTracker", "Default");
		if (timeTrackerDefault == null) {
			timeTrackerDefault = clientsDatastore.getConfigDocument("TimeTracker", "Default");
		}
		ValueList excluded = timeTrackerDefault.collectionValue("ExcludePresenceFromTracking");
		Value appliedForHoliday = new Value(WorkingTimeType.APPLIED_FOR_HOLIDAY.toString());
		Value deniedHoliday = new Value(WorkingTimeType.DENIED_HOLIDAY.toString());
		Value appliedForSTC = new Value(WorkingTimeType.APPLIED_FOR_SPARE_TIME_COMPENSATION.toString());
		Value deniedSTC = new Value(WorkingTimeType.DENIED_SPARE_TIME_COMPENSATION.toString());
		// The contains checks keep the exclusion list free of duplicates when the method runs
		// again.
		if (!excluded.contains(appliedForHoliday)) {
			excluded.add(appliedForHoliday);
		}
		if (!excluded.contains(deniedHoliday)) {
			excluded.add(deniedHoliday);
		}
		if (!excluded.contains(appliedForSTC)) {
			excluded.add(appliedForSTC);
		}
		if (!excluded.contains(deniedSTC)) {
			excluded.add(deniedSTC);
		}
		configDatastore.activateActions(false);
		timeTrackerDefault.save(true);
		configDatastore.activateActions(true);
	}
	
	public void autoUpdate25() throws DatastoreException, ApplicationException {
		Query query = Query.create(false, "Collection");
		CollectionDocument documents = application.perform(query, application.getDefaultDatastore());
		for (int i = 0; i < documents.getDocumentCount(); i++) {
			Document collection = documents.getDocument(i);
			String name = collection.stringValue("Name");
			String description = collection.stringValue("Description");
			// The description is filled from Name only when it is missing. Collections that
			// already have a description are left untouched.
			if (description == null) {
				collection.setValue("Description", name);
				try {
					collection.getDatastore().activateActions(false);
					collection.save(true);
					collection.getDatastore().activateActions(true);
				} catch (BsmException ex) {
					BsmLogger.logger.error("Error while auto updating collection '"
							+ collection.createDocumentLink() + "'");
				}
			}
		}
	}
	
	public void autoUpdate26() throws DatastoreException, ApplicationException {
		Query query = Query.create(false, "Budget");
		query.add(Query.exp("BudgetDifference", "=", new Value((byte) 2)));
		CollectionDocument budgets = application.perform(query, application.getDefaultDatastore());
		for (int i = 0; i < budgets.getDocumentCount(); i++) {
			Document budget = budgets.getDocument(i);
			// The difference is recalculated as extern minus intern, for example 5000 - 3200 =
			// 1800.
			budget.setValue("BudgetDifference", budget.doubleValue("BudgetExtern") - budget.doubleValue("BudgetIntern"));
			try {
				budget.getDatastore().activateActions(false);
				budget.save(true);
				budget.getDatastore().activateActions(true);
			} catch (BsmException ex) {
				BsmLogger.logger.error("Error while auto updating budget '"
						+ budget.createDocumentLink() + "'");
			}
		}
	}
	
	public void autoUpdate28() throws DatastoreException, ApplicationException {		
		DocumentTemplate customerTemplate = application.getTemplate("Customer");
		// Runs only when the Customer template has the Branches list. The single Branch value of
		// each matching customer is added to that list.
		if (customerTemplate.hasValue("Branches")) {
			Query query = new Query();
			query.setDocumentType("Customer");
			query.add(Query.exp("Branch", "!=", new Value((byte) 0)));
			CollectionDocument customers = application.performQuery(query);
			Datastore defaultDatastore = application.getDefaultDatastore();
			// Actions stay off for the whole customer loop and are switched back on after it.
			defaultDatastore.activateActions(false);
			for (int i = 0; i < customers.getDocumentCount(); i++) {
				Document customer = customers.getDocument(i);
				customer.collectionValue("Branches").add(customer.getValue("Branch"),(byte) 1);
				customer.save(true);
			}
			defaultDatastore.activateActions(true);
		}
	}

    public void autoUpdate37() throws DatastoreException, ApplicationException {
        Datastore defaultDatastore = application.getDefaultDatastore();
        defaultDatastore.activateActions(false);
        // This step checks the template for null first, unlike steps 38, 39, 56 and 57, which call
        // hasValue directly on the result of getTemplate.
        DocumentTemplate offerLineTemplate = application.getTemplate("OfferLine");
        if (offerLineTemplate != null
                && offerLineTemplate.hasValue("AmountExternalOriginal")) {
            Query query = new Query();
            query.setDocumentType("OfferLine");
            // Only lines whose original amount field equals the byte value 2 are selected. Their
            // original amount is overwritten with the current external amount.
            query.add(Query.exp("AmountExternalOriginal", "=", new Value((byte) 2)));
            query.setAccessControl(false);
            CollectionDocument allOfferLines = application.performQuery(query);
            for (int i = 0; i < allOfferLines.getDocumentCount(); i++) {
                Document offerLineDoc = allOfferLines.getDocument(i);
                offerLineDoc.setValue("AmountExternalOriginal",
                        offerLineDoc.getValue("AmountExternal"));
                // A failed save is logged and the loop goes on, so one bad line does not stop the
                // rest of the migration.
                try {
                    offerLineDoc.save(true);
                } catch (DatastoreException ex) {
                    application.log(ex);
                }
            }
        }
        DocumentTemplate invoiceLineTemplate = application.getTemplate("InvoiceLine");
        if (invoiceLineTemplate != null
                && invoiceLineTemplate.hasValue("AmountExternalOriginal")) {
            Query query = new Query();
            query.setDocumentType("InvoiceLine");
            query.add(Query.exp("AmountExternalOriginal", "=", new Value((byte) 2)));
            query.setAccessControl(false);
            CollectionDocument allInvoiceLines = application.performQuery(query);
            for (int i = 0; i < allInvoiceLines.getDocumentCount(); i++) {
                Document invoiceLineDoc = allInvoiceLines.getDocument(i);
                invoiceLineDoc.setValue("AmountExternalOriginal",
                        invoiceLineDoc.getValue("AmountExternal"));
                try {
                    invoiceLineDoc.save(true);
                } catch (DatastoreException ex) {
                    application.log(ex);
                }
            }
        }
        defaultDatastore.activateActions(true);
    }

    public void autoUpdate38() throws DatastoreException, ApplicationException {
        Datastore defaultDatastore = application.getDefaultDatastore();
        defaultDatastore.activateActions(false);
        DocumentTemplate jobTemplate = application.getTemplate("Job");
        if (jobTemplate.hasValue("RelevantForUtilization")) {
            Query query = new Query();
            query.setDocumentType("Job");
            query.setAccessControl(false);
            CollectionDocument allJobs = application.performQuery(query);
            for (int i = 0; i < allJobs.getDocumentCount(); i++) {
                Document jobDoc = allJobs.getDocument(i);
                jobDoc.setValue("RelevantForUtilization", true);
                jobDoc.save(true);
            }
        }
        defaultDatastore.activateActions(true);
    }

    public void autoUpdate39() throws DatastoreException, ApplicationException {
        Datastore defaultDatastore = application.getDefaultDatastore();
        defaultDatastore.activateActions(false);

        DocumentTemplate jobTemplate = application.getTemplate("Job");
        if (jobTemplate.hasValue("TargetTime")) {
            Query query = new Query();
            query.setDocumentType("Job");
            query.setAccessControl(false);
            CollectionDocument allJobs = application.performQuery(query);
            Progress progress = new Progress(application,
                    "Initialize target time in jobs",
                    allJobs.getDocumentCount());
            for (int i = 0; i < allJobs.getDocumentCount(); i++) {
                progress.next();
                Document jobDoc = allJobs.getDocument(i);
                // TargetTime is set from EstimatedTime on every job, not only on empty ones, so
                // any existing TargetTime is replaced.
                jobDoc.setValue("TargetTime", jobDoc.getValue("EstimatedTime"));
                jobDoc.save(true);
            }
        }

        DocumentTemplate projectTemplate = application.getTemplate("Project");
        if (projectTemplate.hasValue("TargetTime")) {
            Query query = new Query();
            query.setDocumentType("Project");
            query.setAccessControl(false);
            // These special properties ask the SQL query to load the Project and
            // ProjectTimePlanning fields. The loop below reads ProjectTimePlanning from each
            // result.
            query.setSpecialProperty("SQL_FieldRequired_1", new Value("Project"));
            query.setSpecialProperty("SQL_FieldRequired_2", new Value("ProjectTimePlanning"));
            CollectionDocument allProjects = application.performQuery(query);
            Progress progress = new Progress(application,
                    "Initialize target time in projects",
                    allProjects.getDocumentCount());
            for (int i = 0; i < allProjects.getDocumentCount(); i++) {
                progress.next();
                Document projectDoc = allProjects.getDocument(i);
                projectDoc.setValue("TargetTime", projectDoc.getValue("ProjectTimePlanning"));
                projectDoc.save(true);
            }
        }

        defaultDatastore.activateActions(true);
    }

    public void autoUpdate42() throws DatastoreException, ApplicationException {
    }

    public void autoUpdate49() throws DatastoreException, ApplicationException {
        Query query = new Query();
        query.setDocumentType("Travel");
        query.setAccessControl(false);
        // The first argument to QueryExpression is false, so the two conditions are combined as an
        // alternative. This selects travels with either a passenger number or a passenger name.
        QueryExpression[] exp = new QueryExpression[2];
        exp[0] = Query.exp("PassengerNumber", "!=", new Value(""));
        exp[1] = Query.exp("PassengerName", "!=", new Value(""));
        query.add(new QueryExpression(false, exp));
        CollectionDocument travels = application.performQuery(query);
        for (int travelIndex = 0; travelIndex < travels.getDocumentCount(); travelIndex++) {
            Document travelDoc = travels.getDocument(travelIndex);
            ValueList drives = travelDoc.collectionValue("Drives");
            Value names = travelDoc.getValue("PassengerName");
            Value number = travelDoc.getValue("PassengerNumber");
            for (int driveIndex = 0; driveIndex < drives.size(); driveIndex++) {
                DocumentLink driveLink = drives.get(driveIndex).documentLinkValue();
                driveLink.setAccessControl(false);
                Document driveDoc = null;
                try {
                    // Drives that cannot be loaded or saved are skipped without a message, and the
                    // remaining drives are still handled.
                    driveDoc = application.getDocument(driveLink, true);
                    if (driveDoc != null) {
                        driveDoc.setValue("PassengerName", names);
                        driveDoc.setValue("PassengerNumber", number);
                        driveDoc.save(true, true);
                    }
                } catch (AccessException ex) {
                } catch (DatastoreException ex) {
                }
            }
        }
    }

    public void autoUpdate50() throws DatastoreException, ApplicationException {
    }

    public void autoUpdate55() throws DatastoreException, ApplicationException {
        Datastore defaultDatastore = application.getDefaultDatastore();
        defaultDatastore.activateActions(false);
        defaultDatastore.activateActions(true);
    }

    public void autoUpdate56() throws DatastoreException, ApplicationException {
        Datastore defaultDatastore = application.getDefaultDatastore();
        defaultDatastore.activateActions(false);

        DocumentTemplate occupationTemplate = application.getTemplate("Occupation");
        if (occupationTemplate.hasValue("ActiveOccupation")) {
            Query query = new Query();
            query.setDocumentType("Occupation");
            query.setAccessControl(false);
            // The query covers all clients, so occupations of every client get the flag, not only
            // those of the current one.
            query.setClientAccess(AllClients.ALL_CLIENTS);
            CollectionDocument allOccs = application.performQuery(query);
            Progress progress = new Progress(application,
                    "Initialize active flag in occupations",
                    allOccs.getDocumentCount());
            for (int i = 0; i < allOccs.getDocumentCount(); i++) {
                progress.next();
                Document occDoc = allOccs.getDocument(i);
                occDoc.setValue("ActiveOccupation", true);
                occDoc.save(true, false);
            }
        }

        defaultDatastore.activateActions(true);
    }

    public void autoUpdate57() throws DatastoreException, ApplicationException {
        Datastore defaultDatastore = application.getDefaultDatastore();
        defaultDatastore.activateActions(false);

        DocumentTemplate customerTemplate = application.getTemplate("Customer");
        if (customerTemplate.hasValue("Debtor")
                && customerTemplate.hasValue("Creditor")) {
            Query query = new Query();
            query.setDocumentType("Customer");
            // Customers whose number equals 0 are excluded. Debtor and Creditor are filled only
            // where they are still null, so values already entered are kept.
            query.add(Query.exp("CustomerNumber", "!=", new Value((byte) 0)));
            query.setAccessControl(false);
            query.setClientAccess(AllClients.ALL_CLIENTS);
            CollectionDocument allCustomers = application.performQuery(query);
            Progress progress = new Progress(application,
                    "Copy customer number into debtor/creditor fields",
                    allCustomers.getDocumentCount());
            for (int i = 0; i < allCustomers.getDocumentCount(); i++) {
                progress.next();
                Document customerDoc = allCustomers.getDocument(i);
                if (customerDoc.getValue("Debtor").isNull()) {
                    customerDoc.setValue("Debtor", customerDoc.getValue("CustomerNumber"));
                }
                if (customerDoc.getValue("Creditor").isNull()) {
                    customerDoc.setValue("Creditor", customerDoc.getValue("CustomerNumber"));
                }
                customerDoc.save(true, false);
            }
        }

        defaultDatastore.activateActions(true);
    }

    public void autoUpdate58() throws DatastoreException, ApplicationException {
        Datastore defaultDatastore = application.getDefaultDatastore();
        defaultDatastore.activateActions(false);

        Query query = new Query();
        query.setDocumentType("Job");
        query.setAccessControl(false);
        query.setClientAccess(AllClients.ALL_CLIENTS);
        CollectionDocument allJobs = application.performQuery(query);
        Progress progress = new Progress(application,
                "Copy field value SourceOfJobExternalPrice",
                allJobs.getDocumentCount());
        for (int i = 0; i < allJobs.getDocumentCount(); i++) {
            progress.next();
            Document jobDoc = allJobs.getDocument(i);
            // The value is copied from the old field name to the new one only when it is set.
            // Every job is still saved, even when nothing was copied.
            if (!jobDoc.getValue("SourceOfJobExternalPrice").isNull()) {
                jobDoc.setValue("SourceJobExternalPrice", jobDoc.getValue("SourceOfJobExternalPrice"));
            }
            jobDoc.save(true, false);
        }

        defaultDatastore.activateActions(true);
    }

    public void autoUpdate59() throws DatastoreException, ApplicationException, AccessException {
        Datastore defaultDatastore = application.getDefaultDatastore();
        defaultDatastore.activateActions(false);
        defaultDatastore.activateActions(true);
    }

   /**
    * Copies NumberItem into NumberItemDbl for every foreign invoice line and order line, but only
    * when the template already has NumberItemDbl. Datastore actions are switched off for the whole
    * run and switched on again at the end.
    */
   public void autoUpdate61( )
         throws DatastoreException, ApplicationException {

      Datastore defaultDatastore = application.getDefaultDatastore( );
      // Actions stay off while lines are saved in bulk. An exception in the block leaves them off,
      // because there is no finally block.
      defaultDatastore.activateActions( false );

      {

         // Copy "NumberItem" into the double field "NumberItemDbl" of invoice and order lines

         DocumentTemplate forLineTemplate = application.getTemplate( "ForeignInvoiceLine" );

         // The foreign invoice line template is dereferenced without a null check, unlike the
         // order line template below.
         if ( forLineTemplate.hasValue( "NumberItemDbl" ) ) {

            Query query = new Query( );
            query.setDocumentType( "ForeignInvoiceLine" );
            // Access control is off so that every line is migrated, regardless of the current
            // user's rights.
            query.setAccessControl( false );
            CollectionDocument allLines = application.performQuery( query );
            Progress progress = new Progress( application, "Copy number field in foreign invoice line in double field", allLines.getDocumentCount( ) );
            for ( int i = 0; i < allLines.getDocumentCount( ); i++ ) {
               progress.next( );
               Document lineDoc = allLines.getDocument( i );
               lineDoc.setValue( "NumberItemDbl", lineDoc.getValue( "NumberItem" ) );
               lineDoc.save( true );
            }

         }

         DocumentTemplate orderLineTemplate = application.getTemplate( "OrderLine" );

         if ( orderLineTemplate != null && orderLineTemplate.hasValue( "NumberItemDbl" ) ) {

            Query query = new Query( );
            query.setDocumentType( "OrderLine" );
            query.setAccessControl( false );
            CollectionDocument allLines = application.performQuery( query );
            Progress progress = new Progress( application, "Copy number field in order line in double field", allLines.getDocumentCount( ) );
            for ( int i = 0; i < allLines.getDocumentCount( ); i++ ) {
               progress.next( );
               Document lineDoc = allLines.getDocument( i );
               lineDoc.setValue( "NumberItemDbl", lineDoc.getValue( "NumberItem" ) );
               lineDoc.save( true );
            }

         }


      }

      defaultDatastore.activateActions( true );

   }

   /**
    * Adds TakeTravelKeyInReceipts with byte value 3 to the default Datev config only if that
    * config exists and lacks the field, so a second run changes nothing.
    */
   public void autoUpdate68( )
      throws DatastoreException, ApplicationException
   {

      // Add new property of Datev config: "TakeTravelKeyInReceipts"

      ConfigDatastore configDatastore = (ConfigDatastore)application.getComponentOfType( ConfigDatastore.class );
      Document datevDefault = configDatastore.getConfigDocument( "Datev", "Default" );
      if ( datevDefault != null && ! datevDefault.has( "TakeTravelKeyInReceipts" ) ) {

         datevDefault.addValue( "TakeTravelKeyInReceipts", (byte)3 );
         datevDefault.save( true );

      }

   }


   /**
    * Same pattern as the receipts flag: adds TakeTravelKeyInDrives with byte value 3 only when it
    * is absent.
    */
   public void autoUpdate70( )
      throws DatastoreException, ApplicationException
   {

      // Add new property of Datev config: "TakeTravelKeyInDrives"

      ConfigDatastore configDatastore = (ConfigDatastore)application.getComponentOfType( ConfigDatastore.class );
      Document datevDefault = configDatastore.getConfigDocument( "Datev", "Default" );
      if ( datevDefault != null && ! datevDefault.has( "TakeTravelKeyInDrives" ) ) {

         datevDefault.addValue( "TakeTravelKeyInDrives", (byte)3 );
         datevDefault.save( true );

      }

   }


   /**
    * Sets Private to false on every time entry whose Private value is null, but only if the
    * template has that field. Entries that already have a value are kept.
    */
   public void autoUpdate74( )
         throws DatastoreException, ApplicationException {

      Datastore defaultDatastore = application.getDefaultDatastore( );
      defaultDatastore.activateActions( false );
      {

         // Check - Flag "Private" in Zeiteinträgen setzen

         DocumentTemplate template = application.getTemplate( "TimeEntry" );

         if ( template != null ) {

            if ( template.hasValue( "Private" ) ) {

               Query query = new Query( );
               query.setDocumentType( "TimeEntry" );
               query.setAccessControl( false );
               CollectionDocument allTimeEntries = application.performQuery( query );
               Progress progress = new Progress( application, "Initialize private flag in time entries", allTimeEntries.getDocumentCount( ) );
               for ( int i = 0; i < allTimeEntries.getDocumentCount( ); i++ ) {
                  progress.next( );
                  Document doc = allTimeEntries.getDocument( i );
                  if ( doc.getValue( "Private" ).isNull( ) ) {
                     doc.setValue( "Private", false );
                     doc.save( true );
                  }
               }

            }

         }

      }
      defaultDatastore.activateActions( true );

   }


   /**
    * Sets OnCallDuty to 100 on every job, overwriting any existing value, and ignores save
    * failures.
    */
   public void autoUpdate86( )
         throws DatastoreException, ApplicationException {

      {

         // Initialize OnCallDuty field on all existing jobs

         DocumentTemplate jobTemplate = application.getTemplate( "Job" );
         if ( jobTemplate.hasValue( "OnCallDuty" ) ) {

            Query query = Query.create( false, "Job" );
            query.setAccessControl( false );
            CollectionDocument invoices = application.perform( query );

            int count = invoices.getDocumentCount( );
            Progress progress = new Progress( application, "Set on- call duty in all jobs", count );

            for ( int i = 0; i < count; i++ ) {
               Document job = invoices.getDocument( i );
               job.setValue( "OnCallDuty", 100d );

               try {
                  job.save( true, false );
               } catch ( Exception ex ) {

               }

               progress.next( );
            }

         }

      }

   }

    public void autoUpdate95()
            throws DatastoreException, ApplicationException {
        Query query = Query.create(false, "Unit");
        CollectionDocument units = application.perform(query);
        for (int i = 0; i < units.getDocumentCount(); i++) {
            Document unitDoc = units.getDocument(i);

            if (unitDoc.hasValue("ProjectIssues") && unitDoc.hasValue("ProjectIssue")
                    && !unitDoc.getValue("ProjectIssue").isNull()) {

                ValueList projectIssues = unitDoc.collectionValue("ProjectIssues");
                // The single ProjectIssue value is appended to ProjectIssues with no duplicate
                // check; a second run adds it again.
                projectIssues.add(unitDoc.getValue("ProjectIssue"), (byte) 1);
                unitDoc.save(true);
            }
        }
    }

    public void autoUpdate97()
            throws DatastoreException, ApplicationException {
        Query query = Query.create(false, "Campaign");
        CollectionDocument campaigns = application.perform(query);
        for (int i = 0; i < campaigns.getDocumentCount(); i++) {
            Document campaignDoc = campaigns.getDocument(i);

            // Only the three listed legacy labels are mapped; any other status is kept as it is,
            // but every campaign is still saved.
            if (!campaignDoc.getValue("CampaignStatus").isNull()) {
                if (campaignDoc.stringValue("CampaignStatus").equals(
                        "01 - Erfasst")) {
                    campaignDoc.setValue("CampaignStatus", "RECORDED");
                }

                else if (campaignDoc.stringValue("CampaignStatus").equals(
                        "02 - Aktiv")) {
                    campaignDoc.setValue("CampaignStatus", "ACTIVE");
                }
                else if (campaignDoc.stringValue("CampaignStatus").equals(
                        "03 - Abgeschlossen")) {
                    campaignDoc.setValue("CampaignStatus", "FINISHED");
                }
            }

            campaignDoc.save(true);

        }

    }

    public void autoUpdate98() throws DatastoreException, ApplicationException {
        Query query;
        DocumentTemplate template = application.getTemplate("Receipt");
        // The missing ToBeBilled field is the marker for this migration; only documents whose
        // billing type is empty get "complete".
        if (!template.hasValue("ToBeBilled")) {
            // Mise à jour de la facturation des frais
            query = Query.create(false, template.getType());
            CollectionDocument documents = application.perform(query);
            Document document;
            for (int i = 0; i < documents.getDocumentCount(); i++) {
                document = documents.getDocument(i);
                if (document.hasValue("ReceiptBillingType")
                    && document.getValue("ReceiptBillingType").isNull()) {
                        document.setValue("ReceiptBillingType", "complete");
                        document.save(true, false);
                    }
            }
        }

        template = application.getTemplate("Drive");
        // Same rule for trips: only empty TripBillingType values are filled.
        if (!template.hasValue("ToBeBilled")) {
            // Mise à jour de la facturation des trajets
            query = Query.create(false, template.getType());
            CollectionDocument documents = application.perform(query);
            Document document;
            for (int i = 0; i < documents.getDocumentCount(); i++) {
                document = documents.getDocument(i);
                if (document.hasValue("TripBillingType")
                    && document.getValue("TripBillingType").isNull()) {
                    document.setValue("TripBillingType", "complete");
                    document.save(true, false);
                }
            }
        }
    }

    public void autoUpdate99() throws DatastoreException, ApplicationException {
        Query query;
        DocumentTemplate template = application.getTemplate("Project");
        if (template.hasValue("ContactCustHierar")) {
            query = Query.create(false, template.getType());
            CollectionDocument documents = application.perform(query);
            Document document;
            for (int i = 0; i < documents.getDocumentCount(); i++) {
                document = documents.getDocument(i);
                document.setValue("Contact", document.getValue("ContactCustHierar"));
                // Actions are turned off around each save so the bulk copy does not fire datastore
                // actions per project; if save throws, they stay off.
                application.getDatastore("Default").activateActions(false);
                document.save(true);
                application.getDatastore("Default").activateActions(true);
            }
        }
    }

    public void autoUpdate101() throws DatastoreException, ApplicationException {
        // Mise à jour des actions du SalesPipeline
        DocumentTemplate salesPipelineTemplate = application.getTemplate("SalesPipeline");
        if (salesPipelineTemplate != null && salesPipelineTemplate.hasValue("ActionsCollection")
                && salesPipelineTemplate.hasValue("Actions")) {
            Query query;
            CollectionDocument documents;
            query = Query.create(false, "SalesPipeline");
            documents = application.perform(query);
            Document document;
            for (int i = 0; i < documents.getDocumentCount(); i++) {

                document = documents.getDocument(i);
                // Unlike the Portfolio update, there is no check for existing collection entries,
                // so running this again appends the same value a second time.
                if (!document.getValue("Actions").isNull()) {

                    ValueList vList = document.collectionValue("ActionsCollection");
                    vList.add(document.getValue("Actions"), (byte) 1);
                    application.getDatastore("Default").activateActions(false);
                    document.save(true);
                    application.getDatastore("Default").activateActions(true);
                }

            }
        }
    }

    public void autoUpdate102() throws DatastoreException, ApplicationException {
        // Mise à jour de Portfolio
        DocumentTemplate projectTemplate = application.getTemplate("Project");
        if (projectTemplate != null && projectTemplate.hasValue("Portfolios") && projectTemplate.hasValue("Portfolio")) {
            Query query;
            CollectionDocument documents;
            // Actions stay disabled for the whole loop and are re-enabled only after it; an
            // exception thrown inside the loop leaves them disabled.
            application.getDatastore("Default").activateActions(false);
            query = Query.create(false, "Project");
            // Projects whose Portfolio equals this byte value are excluded by the query, in
            // addition to the null check below.
            query.add(Query.exp("Portfolio", "!=", new Value((byte) 8)));
            documents = application.perform(query);
            for (Document document : documents) {

                // Projects whose Portfolios collection already has content are left alone, so
                // running this again adds no duplicate entries.
                if (!document.getValue("Portfolio").isNull() && document.getValue("Portfolios").isNull()) {
                    @SuppressWarnings("rawtypes")

                    ValueList vList = document.collectionValue("Portfolios");
                    Value value = new Value(document.getValue("Portfolio"));
                    vList.add(value, (byte) 1);
                    document.save(true, false);
                }

            }
            application.getDatastore("Default").activateActions(true);
        }
    }

    public void autoUpdate103() throws DatastoreException, ApplicationException {
        // Mise à jour de Substance
        DocumentTemplate projectTemplate = application.getTemplate("Project");
        if (projectTemplate != null && projectTemplate.hasValue("Substance2") && projectTemplate.hasValue("Substance")) {
            Query query;
            CollectionDocument documents;

            query = Query.create(false, "Project");
            documents = application.perform(query);
            for (int i = 0; i < documents.getDocumentCount(); i++) {

                Document document = documents.getDocument(i);

                // This appends to Substance2 with no check for entries already present, so a
                // repeated run duplicates them.
                if (!document.getValue("Substance").isNull()) {
                    ValueList vList = document.collectionValue("Substance2");
                    Value value = new Value(document.getValue("Substance"));
                    vList.add(value, (byte) 1);
                    application.getDatastore("Default").activateActions(false);
                    document.save(true);
                    application.getDatastore("Default").activateActions(true);
                }

            }
        }
    }

    public void autoUpdate104() throws ApplicationException, AccessException {
        String datastoreName = "EventLog";
        String documentField = "Document";
        String projectField = "Project";
        DocumentTemplate eventTemplate = application.getTemplate(datastoreName, "Event");
        if (eventTemplate != null && eventTemplate.hasValue(projectField) && eventTemplate.hasValue(documentField)) {
            Query query = Query.create(false, "Event");
            query.setDatastore(datastoreName);
            CollectionDocument documents = application.perform(query);
            for (int i = 0; i < documents.getDocumentCount(); i++) {
                Document eventDoc = documents.getDocument(i);
                if (!eventDoc.getValue(documentField).isNull()) {
                    Document document = null;
                    try {
                        document = eventDoc.followLink(documentField, false);
                    }
                    catch (DataNotFoundException e) {
                        // Dont worry, not a problem if the linked document was deleted before
                    }
                    // A link that resolves to a non-Project document, or a deleted target (caught
                    // above as DataNotFoundException), leaves the event's project field unchanged.
                    if (document != null && document.getType().equals("Project")) {
                        eventDoc.setValue(projectField, document.createDocumentLink());
                        application.getDatastore(datastoreName).activateActions(false);
                        // A failed save of one event is swallowed so the loop continues, and the
                        // reactivation call below still runs because the exception never leaves
                        // this block.
                        try {
                            eventDoc.save(true);
                        }
                        catch (DatastoreException e) {
                            // A failed save of a single event is skipped
                        }
                        application.getDatastore(datastoreName).activateActions(true);
                    }
                }
            }
        }
    }

   public void autoUpdate107() {

      String[] documentsTypes = new String[] {"Prototype", "SFGMDocument", "BraceletCalculation", "QualityReclamation", "OtherNeededComponent",
                                              "ToolingData", "Drawing", "Refusal", "RequestAndOffer", "OrderToRelease", "OrderInAdvance"};

      for ( int i = 0; i < documentsTypes.length; i++ ) {

         DocumentTemplate template = application.getTemplate( documentsTypes[i] );

         // A type whose template does not exist in this installation is skipped.
         if ( template != null ) {

            CollectionDocument documents = application.perform( Query.create( false, template.getType() ) );

            for ( Document document : documents ) {

               String projectFieldName;

               // RequestAndOffer and OrderToRelease refer to their project through
               // ProjectMaterials, and every other type listed here refers to it through Project.
               // Documents without a project value are skipped.
               if ( template.getType().equals( "RequestAndOffer" ) || template.getType().equals( "OrderToRelease" ) ) {
                  projectFieldName = "ProjectMaterials";
               }
               else {
                  projectFieldName = "Project";
               }

               if ( document != null && !document.getValue( projectFieldName ).isNull() ) {

                  try {

                     if ( template.getType().equals( "RequestAndOffer" ) ) {
                        new RequestAndOffer( document ).createRights( true );
                     }
                     else {
                        if ( template.getType().equals( "OrderToRelease" ) ) {
                           new OrderToRelease( document ).createRights( true );
                        }
                        else {
                           new DirectProjectDependant( document ).createRights( true );
                        }
                     }

                  }
                  catch ( DatastoreException e ) {
                     application.log( e );
                  }
                  catch ( ApplicationException e ) {
                     application.log( e );
                  }

               }

            }

         }

      }

   }

   public void autoUpdate110() throws DatastoreException, ApplicationException {

      Query query;

      DocumentTemplate invoiceTemplate = application.getTemplate( "InvoiceHeader" );

      if ( invoiceTemplate.hasValue( "TakePriceFromPeriodOccupation" ) ) {

         query = Query.create( false, "InvoiceHeader" );
         // Only invoices with the old grouping value are selected, so a second run finds nothing
         // to change.
         query.add( Query.exp( "GroupingOption", "=", new Value( "According to occupation" ) ) );
         Datastore defaultDatastore = application.getDefaultDatastore();
         // Actions and notifications are off during the bulk rewrite. An exception partway through
         // leaves actions off on the default datastore.
         defaultDatastore.activateActions( false );
         CollectionDocument invoices = application.perform( query );
         int count = invoices.getDocumentCount();
         Progress progress = new Progress( application, "Alter grouping option in invoices", count );
         for ( int i = 0; i < count; i++ ) {
            progress.next();
            Document invoice = invoices.getDocument( i );
            invoice.setNotifyOn( false );
            invoice.setValue( "GroupingOption", "According to occupation in time tracked" );
            invoice.save( true, false );
         }
         defaultDatastore.activateActions( true );

      }

   }

   public void autoUpdate116() throws DatastoreException, ApplicationException {

      Query query = Query.create( false, "ProjectPlanningConfiguration" );
      query.setDatastore( "Settings" );
      CollectionDocument queryResult = application.perform( query );
      // Only the first planning configuration found is used. If there is none, nothing changes.
      if ( queryResult.getDocumentCount() > 0 ) {
         Document ppConfig = queryResult.getDocument( 0 );
         String fieldName;
         String[] fields = new String[] {"PriorityModes", "ConsumptionMode", "MaxJobsPerDay", "MinHoursPerJob", "CooperativeDecreaseFactor",
                                         "ApplyEmployeeRestrictions", "ConsiderTrackedTime", "ClosedJobsAsTracked"};
         Document projectileDefault = projectile.getCustomization( "Projectile" );
         for ( int i = 0; i < fields.length; i++ ) {
            fieldName = fields[i];
            // Copies only the fields the planning configuration has. A field that is new to the
            // customization is placed on the Planning tab.
            if ( ppConfig.hasValue( fieldName ) ) {
               if ( projectileDefault.hasValue( fieldName ) ) {
                  projectileDefault.setValue( fieldName, ppConfig.getValue( fieldName ) );
               }
               else {
                  projectileDefault.addValue( fieldName, ppConfig.getValue( fieldName ), false );
                  projectileDefault.setProperty( fieldName, "Tab", "Planning" );
               }
            }
         }
         projectileDefault.save( true, false );
      }

   }

   public void autoUpdate118() throws DatastoreException, ApplicationException {
   }
    
    
    /**
     * Runs only when the offer template has a "Contract" field. Each offer is linked to a contract
     * of the same project. When a project has several contracts, only the first one returned by
     * the query is used, and offers without a matching contract keep their current value.
     */
    public void autoUpdate120() throws DatastoreException, ApplicationException {
        DocumentTemplate offerTemplate = application.getTemplate( "OfferHeader" );
        if( offerTemplate.hasValue( "Contract" ) ) {
            Query offerQuery = Query.create( false, "OfferHeader" );
            CollectionDocument offers = application.performQuery( offerQuery );
            for( int o = 0; o < offers.getDocumentCount(); o++ ) {
                Document offer = offers.getDocument( o );
                Query query = new Query();
                query.setDocumentType( "Contract" );
                query.setAccessControl( false );
                query.add( Query.exp( "Project", "=", offer.getValue( "Project" ) ) );
                CollectionDocument contracts = application.performQuery( query );
                if( contracts.getDocumentCount() > 0 ) {
                    offer.setValue( "Contract", contracts.getDocument( 0 ).createDocumentLink() );
                    offer.save( true, false );
                }
            }
        }
    }
    
    
    public void autoUpdate135() {
        // Move the flexible working hour limits of all employee contracts to the warning fields
        DocumentTemplate empContractTemplate = application.getTemplate( "EmployeeContract" );
        if( empContractTemplate != null && empContractTemplate.hasValue( "WarnMinFlexibleWorkingHours" ) && empContractTemplate.hasValue( "WarnMaxFlexibleWorkingHours" ) ) {
            Query query = Query.create( false, "EmployeeContract" );
            CollectionDocument contracts = application.performQuery( query );
            for( int c = 0; c < contracts.getDocumentCount(); c++ ) {
                Document contract = contracts.getDocument( c );
                // Both values are copied before the original fields are overwritten below.
                // Reversing this order would move the reset values into the warning fields.
                Value min = new Value( contract.getValue( "MinFlexibleWorkingHours" ) );
                Value max = new Value( contract.getValue( "MaxFlexibleWorkingHours" ) );
                contract.setValue( "MinFlexibleWorkingHours", new Value( ( byte ) 2 ) );
                contract.setValue( "MaxFlexibleWorkingHours", new Value( ( byte ) 2 ) );
                contract.setValue( "WarnMinFlexibleWorkingHours", min );
                contract.setValue( "WarnMaxFlexibleWorkingHours", max );
                try {
                    contract.save( true, false );
                } catch( Exception ex ) {
                    application.log( ex );
                }
            }
        }
    }
    
    
    public void autoUpdate136() {
        // Copy the currency of each project into its project currency with rate 1.
        DocumentTemplate projectTemplate = application.getTemplate( "Project" );
        if( projectTemplate != null && projectTemplate.hasValue( "ProjectCurrency" ) ) {
            Query query = Query.create( false, "Project" );
            // Asks the query to load only the listed fields for each project.
            query.setSpecialProperty( "SQL_FieldRequired_1", new Value( "Project" ) );
            query.setSpecialProperty( "SQL_FieldRequired_2", new Value( "Currency" ) );
            CollectionDocument projects = application.performQuery( query );
            for( int p = 0; p < projects.getDocumentCount(); p++ ) {
                try {
                    Document project = projects.getDocument( p );
                    // The rate is set to 1.0 because the project currency starts out equal to the
                    // currency. Each project is handled in its own try block, so one failure does
                    // not stop the rest.
                    project.setValue( "ProjectCurrency", project.getValue( "Currency" ) );
                    project.setValue( "Rate", 1.0 );
                    project.save( true, false );
                } catch( Exception ex ) {
                    application.log( ex );
                }
            }
        }
    }
		
	/*
	 * ensure AmountExternalBase in OfferLine
	 */
	public void autoUpdate160() {
        
	    DocumentTemplate template = application.getTemplate( "OfferLine" );
	    if ( template != null && template.hasValue( "AmountExternalBase" ) ) {
	        Query q = new Query();
	        q.setDocumentType( "OfferLine" );
	        q.setAccessControl( false );
	        // The query is set to load all OfferLine documents of every client, with access
	        // control off.
	        q.setSpecialProperty( "SQL_LoadAll", new Value( true ) );
	        q.setClientAccess( AllClients.ALL_CLIENTS );
	        q.setAccessControl( false );
	        CollectionDocument result = application.performQuery( q );
	        for ( int i = 0; i < result.getDocumentCount(); i++ ) {
	            Document document = result.getDocument( i );
                // AmountExternalBase is overwritten for every line with AmountExternal, including
                // lines that already had a value.
                document.setValue( "AmountExternalBase", document.getValue( "AmountExternal" ) );
                try {
                    // A failed save is handled per document and the loop goes on with the next
                    // line.
                    document.save( true );
                } catch ( Exception ex ) {
                    application.handleException( ex );
                }
	        }
	    }
	    
	}

    /*
     * store OverAllAmount value if exists
     */
    public void autoUpdate166() {
        
        try {

            DocumentTemplate contractTemplate = application.getTemplate( "Contract" );
            // getTemplate result is used without a null check, so a missing Contract template
            // throws. The outer catch logs it.
            if ( contractTemplate.hasValue( "OverAllAmount" ) ) {
                Query query = Query.create( false, "Contract" );
                query.setClientAccess( AllClients.ALL_CLIENTS );
                CollectionDocument contracts = (CollectionDocument) application.perform( query );
                for ( Document contract : contracts ) {
                    try {
                        // Saving without changes is done so that the save logic stores the
                        // OverAllAmount value. Errors per contract are ignored.
                        contract.save( true, false );
                    }
                    catch ( Exception ex ){
                        // ignore
                    }
                }
            }
            
        }
        catch ( Exception ex ){
            application.log( ex );
        }

    }
    
    /*
     * update new DayAllowance fields
     */
    public void autoUpdate168() throws DatastoreException, ApplicationException {
        
        try {

            DocumentTemplate flatRateTemplate = application.getTemplate( "FlatRate" );
            if ( flatRateTemplate.hasValue( "DailyAllowance24New" ) && flatRateTemplate.hasValue( "DailyAllowance08New" ) && flatRateTemplate.hasValue( "ArrivalDeparture" )) {
                
                Query query = Query.create( false, "FlatRate" );
                query.setClientAccess( AllClients.ALL_CLIENTS );
                
                // Only flat rates matching all three conditions are migrated; the others keep
                // their current values.
                query.add( "DailyAllowance24New", "=", new Value( (byte) 2 ) );
                query.add( "DailyAllowance08New", "=", new Value( (byte) 2 ) );
                query.add( "ArrivalDeparture", "=", new Value( (byte) 2 ) );
                
                CollectionDocument flatRates = (CollectionDocument) application.perform( query );
                for ( Document flatRate : flatRates ) {
                    try {
                        // ArrivalDeparture takes the same source value as DailyAllowance08New
                        // (DailyAllowance14Internal).
                        flatRate.setValue( "DailyAllowance08New", flatRate.getValue( "DailyAllowance14Internal" ) );
                        flatRate.setValue( "DailyAllowance24New", flatRate.getValue( "DailyAllowance24Internal" ) );
                        flatRate.setValue( "ArrivalDeparture", flatRate.getValue( "DailyAllowance14Internal" ) );
                        flatRate.save( true, false );
                    }
                    catch ( Exception ex ){
                        // ignore
                    }
                }
            }
            
        }
        catch ( Exception ex ){
            application.log( ex );
        }

    }
    
    /*
     * persist project state history dates
     */
    public void autoUpdate169() throws DatastoreException, ApplicationException {
        
        Datastore datastore = application.getDefaultDatastore();
        try {
            
            DocumentTemplate projectTemplate = application.getTemplate( "Project" );
            if ( projectTemplate.hasValue( "MostRecentProjectStateHistory" ) ) {
                
                // Actions stay off for the whole loop, and are turned back on both on the normal
                // path and in the catch below.
                datastore.activateActions( false );
                Query query = Query.create( false, "Project" );
                query.setClientAccess( AllClients.ALL_CLIENTS );
                query.add( "MostRecentProjectStateHistory", "=", new Value( (byte) 8 ) );
                
                CollectionDocument projects = application.performQuery( query );
                int count = projects.getDocumentCount();
                Progress progress = new Progress( application, "Persist project state history", count );
                
                for ( int p = 0; p < count; p++ ) {
                    Document project = projects.getDocument( p );
                    // Called before the null check, so skipped projects still count toward the
                    // percentage.
                    progress.next();
                    ValueList stateHistories = new ValueList( application );
                    if ( project != null && project.hasValue( "StateHistoryEntries" ) ) {
                        stateHistories = project.collectionValue( "StateHistoryEntries" );
                        int size = stateHistories.size();
                        if ( size > 0 ) {
                            // The last entry of StateHistoryEntries is taken as the most recent
                            // one, so this relies on the list order.
                            Value mostRecent = stateHistories.get( size - 1 );
                            project.setValue( "MostRecentProjectStateHistory", mostRecent );
                            try {
                                // Notifications are turned off only around this save and turned on
                                // again afterwards. If save throws, they stay off for this
                                // document.
                                project.setNotifyOn( false );
                                project.save( true, false );
                                project.setNotifyOn( true );
                            } catch ( Exception ex ) {
                                application.log( ex );
                            }
                        }
                    }
                }
                
                datastore.activateActions( true );
                
            }
        } catch ( Exception ex ) {
            application.log( ex );
            // Actions are turned back on here as well, so a failure partway through does not leave
            // the datastore with actions disabled.
            datastore.activateActions( true );
        }
        
    }

    /*
     * repeat update 102
     */
    public void autoUpdate171() throws DatastoreException, ApplicationException {

        // Runs the earlier update 102 again, with its effects.
        autoUpdate102();
        
    }

    /*
     * Sets MealReductOptions in the projectile configuration when property TravelFoodCostNegative is configured.
     */
    public void autoUpdate173() {
        
        try {
            
            // find projectile configuration
            ConfigDatastore configDatastore = (ConfigDatastore) application.getComponentOfType( ConfigDatastore.class );
            Document projectileDefault = configDatastore.getConfigDocument( "Projectile", "Default" );
            
            // read configuration
            if ( projectileDefault.hasValue( "TravelFoodCostNegative" ) && projectileDefault.hasValue( "MealReductOptions" ) 
                    && projectileDefault.booleanValue( "TravelFoodCostNegative" ) ) {

                // Only applied when TravelFoodCostNegative is true and both fields exist in the
                // configuration.
                projectileDefault.setValue( "MealReductOptions", 5 );
                projectileDefault.save( true, false );
                
            }
            
        }
        catch ( Exception ex ){
            application.log( ex );
        }

    }

    /*
     * update invoiceCreationDate of all existing invoices 
     */
    public void autoUpdate178() {
        
        // update new field
        DocumentTemplate it = application.getTemplate("InvoiceHeader");
        if (it.hasValue("InvoiceCreationDate")) {

            Query query = Query.create(false, "InvoiceHeader");
            query.setClientAccess(AllClients.ALL_CLIENTS);
            query.add("InvoiceCreationDate", "=", new Value((byte) 4));
            CollectionDocument invoices = (CollectionDocument) application.performQuery(query);
            for (Document invoice : invoices) {
                try {
                    invoice.setValue("InvoiceCreationDate", invoice.getValue("InvoiceDate"));
                    invoice.save(true, false);
                } catch (Exception e) {
                    application.log(e);
                }
            }
        }
        
    }
    
    private void deleteWorkflowConfig(File dir, FileFilter filter) { 
        
        // listFiles returns null when the folder is missing or not a directory, which ends the
        // search.
        File[] files = dir.listFiles(filter);
        // directory missing or not readable
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.exists()) {
                if (file.isDirectory()) {
                    deleteWorkflowConfig(file, filter);
                } else {
                    // The result of delete is not checked, so a file that cannot be deleted stays
                    // without notice.
                    file.delete();
                }
            }
        }
    }
	
	public void autoUpdate14() throws DatastoreException, ApplicationException {
		// If access to the AutoNumber document is refused, the exception is swallowed and the
		// settings stay unchanged.
		DocumentLink link = new DocumentLink("Settings", "AutoNumber", new Value("ProcessId"));
		link.setAccessControl(false);
		Document autoNumberDoc = null;
		try {
			autoNumberDoc = application.getDocument(link);
		} catch (AccessException ae) {
		}
		if (autoNumberDoc != null) {
			autoNumberDoc.setValue("UseCurrentNumber", false);
			autoNumberDoc.setValue("NumberFormat", "${UID}");
			autoNumberDoc.setValue("AutoCheckExistence", false);
			try {
				autoNumberDoc.save(true);
			} catch (DatastoreException dse) {
				application.log(dse);
			}
		}
	}
	
	public void autoUpdate21() throws DatastoreException, ApplicationException {
		String sparetimeConstant = WorkingTimeType.SPARE_TIME_COMPENSATION.toString();
		boolean reset = false;
		Datastore defaultDatastore = application.getDefaultDatastore();
		Document config = projectile.getCustomization("Projectile");
		String sparetimeProjectile = "";
		// reset becomes true only when SpareTimeCompensation is present, not null and different
		// from the constant. In any other case the method changes nothing.
		if (config.hasValue("SpareTimeCompensation") && !config.getValue("SpareTimeCompensation").isNull()) {
			sparetimeProjectile = config.stringValue("SpareTimeCompensation");
			if (!sparetimeConstant.equals(sparetimeProjectile)) {
				reset = true;
			}
		}
		if (reset) {
			ConfigDatastore configDatastore = (ConfigDatastore) application.getComponentOfType(ConfigDatastore.class);
			configDatastore.activateActions(false);
			config.setValue("SpareTimeCompensation", sparetimeConstant);
			
			// Eintrag in der Kollektion Anwesenheit updaten...
			DocumentLink link = new DocumentLink("Collections", "Collection", new Value("Presence"));
			link.setAccessControl(false);
			Document collectionPresenceDoc = null;
			try {
				collectionPresenceDoc = application.getDocument(link);
			} catch (AccessException ae) {
			} catch (DatastoreException ex) {
				application.log(ex);
			}
			if (collectionPresenceDoc != null) {
				ValueList presences = collectionPresenceDoc.collectionValue("Entries");
				Datastore collectionDatastore = application.getDatastore("Collections");
				// The entry is swapped only while the collection still holds the previous value.
				// Otherwise the collection stays as it is.
				if (presences.contains(new Value(sparetimeProjectile))) {
					collectionDatastore.activateActions(false);
					presences.remove(new Value(sparetimeProjectile));
					presences.add(new Value(sparetimeConstant));
					collectionPresenceDoc.save(true);
					collectionDatastore.activateActions(true);
				}
			}
			// vorhandene Arbeitszeiten updaten...
			Query query = new Query();
			query.setDocumentType("WorkingTime");
			query.setSpecialProperty("SQL_LoadAll",new Value(true));
			query.setAccessControl(false);
			query.add(Query.exp("Presence", "=", new Value(sparetimeProjectile)));
			CollectionDocument result = application.performQuery(query);
			defaultDatastore.activateActions(false);
			for (int i=0; i < result.getDocumentCount(); i++) {
				Document wtDoc = result.getDocument(i);
				try {
					// For each working time, the steps run in this order: delete, set the new
					// Presence, then save. An AccessException on one row skips the rest of that
					// row, and the loop continues.
					wtDoc.delete(false, true, null);
					wtDoc.setValue("Presence", sparetimeConstant);
					wtDoc.save(true);
				} catch(AccessException ae) {
				}
			}
			defaultDatastore.activateActions(true);
			configDatastore.activateActions(true);
		}
	}
	
	public void autoUpdate23() throws DatastoreException, ApplicationException {
		ConfigDatastore configDatastore = (ConfigDatastore) application.getComponentOfType(ConfigDatastore.class);
		ClientsDatastore clientsDatastore = (ClientsDatastore) application.getComponentOfType(ClientsDatastore.class);
		Document ttConfig = configDatastore.getConfigDocument("TimeTracker", "Default");
		if (ttConfig == null) {
			ttConfig = clientsDatastore.getConfigDocument("TimeTracker", "Default");
		}
		if (ttConfig.hasValue("AsgConfig")) {
			String asgConfig = ttConfig.stringValue("AsgConfig");
			ttConfig.setValue("BreaksMonday", asgConfig);
			ttConfig.setValue("BreaksTuesday", asgConfig);
			ttConfig.setValue("BreaksWednesday", asgConfig);
			ttConfig.setValue("BreaksThursday", asgConfig);
			ttConfig.setValue("BreaksFriday", asgConfig);
			ttConfig.setValue("BreaksSaturday", asgConfig);
			ttConfig.setValue("BreaksSunday", asgConfig);
			ttConfig.removeValue("AsgConfig");
			ttConfig.getDatastore().activateActions(false);
			ttConfig.save(true);
			ttConfig.getDatastore().activateActions(true);
		}
	}
	
	public void autoUpdate27() throws DatastoreException, ApplicationException {
		String spareTimeCompensation = WorkingTimeType.SPARE_TIME_COMPENSATION.toString();
		// Eintrag in der Kollektion Anwesenheit updaten...
		DocumentLink link = new DocumentLink("Collections", "Collection", new Value("Presence"));
		link.setAccessControl(false);
		Document collectionPresenceDoc = null;
		try {
			collectionPresenceDoc = application.getDocument(link);
		} catch (AccessException ae) {
		} catch (DatastoreException ex) {
			application.log(ex);
		}
		if (collectionPresenceDoc != null) {
			ValueList presences = collectionPresenceDoc.collectionValue("Entries");
			Datastore collectionDatastore = application.getDatastore("Collections");
			// The exclusion for spare time compensation is added only on the run that also adds
			// the collection entry. A later run finds the entry and skips both steps.
			if (!presences.contains(new Value(spareTimeCompensation))) {
				collectionDatastore.activateActions(false);
				presences.add(new Value(spareTimeCompensation));
				collectionPresenceDoc.save(true);
				collectionDatastore.activateActions(true);
				ConfigDatastore configDatastore = (ConfigDatastore) application.getComponentOfType(ConfigDatastore.class);
				ClientsDatastore clientsDatastore = (ClientsDatastore) application.getComponentOfType(ClientsDatastore.class);
				Document timeTrackerDefault = configDatastore.getConfigDocument("TimeTracker", "Default");
				if (timeTrackerDefault == null) {
					timeTrackerDefault = clientsDatastore.getConfigDocument("TimeTracker", "Default");
				}
				ValueList excluded = timeTrackerDefault.collectionValue("ExcludePresenceFromTracking");
				excluded.add(new Value(spareTimeCompensation));
				configDatastore.activateActions(false);
				timeTrackerDefault.save(true);
				configDatastore.activateActions(true);
			}
		}
	}

    public void autoUpdate45() throws DatastoreException, ApplicationException {
        DocumentLink link2old
                = new DocumentLink("Actions", "Action",
                        new Value("documentActions.Project.ProjectPlanningPrototype"));
        DocumentLink link2new
                = new DocumentLink("Actions", "Action",
                        new Value("documentActions.Project.ProjectPlanning"));
        link2old.setAccessControl(false);
        link2new.setAccessControl(false);
        try {
            Document oldAction = application.getDocument(link2old);
            Document newAction = application.getDocument(link2new);
            // The new action takes over the access rights of the old one before the old one is
            // deleted. If either action is missing or access fails, the whole step is silently
            // skipped and nothing is deleted.
            newAction.setAccessRights(oldAction.getAccessRights());
            newAction.save(true);
            oldAction.delete(true, true, null);
        } catch (AccessException ex) {
        } catch (DataNotFoundException ex) {
        }
    }

    public void autoUpdate48() throws DatastoreException, ApplicationException {
        DocumentLink link
                = new DocumentLink("Config", "Daemon", new Value("Mailer"));
        link.setAccessControl(false);
        try {
            Document document = application.getDocument(link);
            document.setValue("Classname", "pico:com.infodesire.v20.mail.MailerDaemon");
            document.getDatastore().activateActions(false);
            document.save(true);
            document.getDatastore().activateActions(true);
        } catch (AccessException ex) {
        }
    }

   public void autoUpdate108() throws DatastoreException, ApplicationException {

      Document collectionPresenceDoc;
      Document collectionTrackPresenceDoc;
      ValueList presences;
      List<String> removes;
      Datastore collectionDatastore;
      boolean changes;
      DocumentLink link;

      link = new DocumentLink( "Collections", "Collection", new Value( "Presence" ) );
      // Access control is switched off on the link so the collection can be read whatever the
      // current user's rights.
      link.setAccessControl( false );
      collectionPresenceDoc = null;

      try {
         collectionPresenceDoc = application.getDocument( link );
      }
      catch ( AccessException ex ) {
      }
      catch ( DatastoreException ex ) {
         application.log( ex );
      }

      if ( collectionPresenceDoc != null ) {

         presences = collectionPresenceDoc.collectionValue( "Entries" );
         removes = new ArrayList<String>();
         removes.add( "Sonderstunden" );
         removes.add( "Sonderstundenausgleich" );
         collectionDatastore = application.getDatastore( "Collections" );

         changes = false;
         for ( String value : removes ) {
            // Only values actually found are removed, and a save happens only if at least one was
            // removed, so running this again writes nothing.
            if ( presences.contains( new Value( value ) ) ) {
               presences.remove( new Value( value ) );
               changes = true;
            }
         }

         if ( changes ) {
            collectionDatastore.activateActions( false );
            collectionPresenceDoc.save( true );
            collectionDatastore.activateActions( true );
         }

      }

      // TrackPresence has one more entry to remove than Presence.
      link = new DocumentLink( "Collections", "Collection", new Value( "TrackPresence" ) );
      link.setAccessControl( false );
      collectionTrackPresenceDoc = null;

      try {
         collectionTrackPresenceDoc = application.getDocument( link );
      }
      catch ( AccessException ex ) {
      }
      catch ( DatastoreException ex ) {
         application.log( ex );
      }

      if ( collectionTrackPresenceDoc != null ) {

         presences = collectionTrackPresenceDoc.collectionValue( "Entries" );
         removes = new ArrayList<String>();
         removes.add( "Sonderstunden" );
         removes.add( "Sonderstundentag" );
         removes.add( "Sonderstundenausgleich" );
         collectionDatastore = application.getDatastore( "Collections" );

         changes = false;
         for ( String value : removes ) {
            if ( presences.contains( new Value( value ) ) ) {
               presences.remove( new Value( value ) );
               changes = true;
            }
         }

         if ( changes ) {
            collectionDatastore.activateActions( false );
            collectionTrackPresenceDoc.save( true );
            collectionDatastore.activateActions( true );
         }

      }

   }

  /**
   * Each column is loaded by its id and checked by "Id". JobPriceExternal is also renamed in both
   * its Name and Field.
   */
  public void autoUpdate159() {
    final String[] names = new String[]{
      "InternalPrice",
      "LimitTimeTracking",
      "LimitTimeProcess",
      "JobPriceExternal"
    };
    for (String name : names) {
      try {
        Document columnConfig = application.load(new DocumentLink("Clients", "ProjectPlanningColumn", new Value(name)));
        String id = columnConfig.stringValue("Id");
        if (id.equals("InternalPrice")) {
          columnConfig.setValue("Caption", "HourlyPriceInternal");
        }
        else if (id.equals("LimitTimeTracking")) {
          columnConfig.setValue("Caption", "LimitTimeTrackingToEstimatedTime");
        }
        else if (id.equals("LimitTimeProcess")) {
          columnConfig.setValue("Caption", "LimitTimeTrackingToEstimatedTimeProcess");
        }
        else if (id.equals("JobPriceExternal")) {
          columnConfig.setValue("Name", "SourceJobExternalPrice");
          columnConfig.setValue("Field", "SourceJobExternalPrice");
          columnConfig.setValue("Caption", "SourceOfJobExternalPrice");
        }
        columnConfig.save(true, false);
      }
      catch (Exception ex) {

      }
    }
  }
	public void autoUpdate15() throws DatastoreException, ApplicationException {
		ConfigDatastore configDatastore = (ConfigDatastore) application.getComponentOfType(ConfigDatastore.class);
		ClientsDatastore clientsDatastore = (ClientsDatastore) application.getComponentOfType(ClientsDatastore.class);
		Document timeTrackerDefault = configDatastore.getConfigDocument("TimeTracker", "Default");
		// Falls back to the clients datastore when the config datastore has no TimeTracker Default
		// document. The same lookup appears in several methods below.
		if (timeTrackerDefault == null) {
			timeTrackerDefault = clientsDatastore.getConfigDocument("TimeTracker", "Default");
		}
		// Runs unless UseAssessableTime already exists with type 0. A stored boolean is turned
		// into a "1"/"0" value bound to the UseAssessableTimeOptions collection, and the old
		// setting is kept. Once this has succeeded, a second run does nothing.
		if (!(timeTrackerDefault.hasValue("UseAssessableTime") && (timeTrackerDefault.getType("UseAssessableTime") == 0))) {
			boolean oldValue = false;
			if (timeTrackerDefault.hasValue("UseAssessableTime")) {
				oldValue = timeTrackerDefault.booleanValue("UseAssessableTime");
				// The old value is removed first so that addValue can create it again with the new
				// type and properties.
				timeTrackerDefault.removeValue("UseAssessableTime");
			}
			timeTrackerDefault.addValue("UseAssessableTime", new Value(oldValue ? "1" : "0"), false);
			timeTrackerDefault.setProperty("UseAssessableTime", "Collection", new Value("UseAssessableTimeOptions"));
			timeTrackerDefault.setProperty("UseAssessableTime", "Tab", new Value("Optionen"));
			// Actions are restored to the state they had before, not forced back on.
			boolean actionsActive = configDatastore.actionsActivated();
			configDatastore.activateActions(false);
			timeTrackerDefault.save(true);
			configDatastore.activateActions(actionsActive);
		}
	}
	
	public void autoUpdate17() throws DatastoreException, ApplicationException {
		Query q = new Query();
		q.setType("Ticket");
		CollectionDocument coll = application.getDefaultDatastore().query(q);
		// The progress total comes from the query result, so progress reaches the last ticket when
		// next() is called for it.
		Progress progress = new Progress(application, "Ticket.IsPublic2 = Ticket.IsPublic", coll.getDocumentCount());
		Iterator<Document> i = coll.toList().iterator();
		while (i.hasNext()) {
			progress.next();
			Document ticket = i.next();
			ticket.setValue("IsPublic2", new Value(ticket.booleanValue("IsPublic") ? "1" : "0"));
			// Actions are switched back on in finally, so a failed save still re-enables them. The
			// exception still ends the loop.
			ticket.getDatastore().activateActions(false);
			try {
				ticket.save(true);
			} finally {
				ticket.getDatastore().activateActions(true);
			}
		}
	}
	
	public void autoUpdate18() throws DatastoreException, ApplicationException {
		DocumentTemplate earnedValueTemplate = application.getTemplate("EarnedValue");
		if ((earnedValueTemplate != null) && earnedValueTemplate.hasValue("HoursPerDayDouble")) {
			Query q = new Query();
			q.setType("EarnedValue");
			q.setAccessControl(false);
			CollectionDocument result = application.performQuery(q);
			for (int i=0; i < result.getDocumentCount(); i++) {
				Document doc = result.getDocument(i);
				// Copies HoursPerDay into the double field, so a stored 8 becomes 8.0.
				doc.setValue("HoursPerDayDouble", doc.doubleValue("HoursPerDay"));
				doc.save(true);
			}
		}
	}

    public void autoUpdate43() throws DatastoreException, ApplicationException {
        ConfigDatastore configDatastore = (ConfigDatastore) application.getComponentOfType(ConfigDatastore.class);
        Document config = configDatastore.getConfigDocument("Visual", "Default");
        config.setValue("Background", new Value("6600427"));
        config.setValue("PageBackground", new Value("16448250"));
        config.setValue("Windows", new Value("6600427"));
        config.setValue("InactiveWindows", new Value("11184810"));
        config.setValue("Tabs", new Value("16777215"));
        config.setValue("Shaded1", new Value("16250868"));
        config.setValue("Shaded2", new Value("14737629"));
        config.setValue("Shaded3", new Value("16250864"));
        config.setValue("SeparatorLines", new Value("15263976"));
        config.setValue("ControlBorder", new Value("9214370"));
        config.setValue("ListHeader", new Value("14078154"));
        config.setValue("Selected", new Value("16643219"));
        config.setValue("Locked", new Value("15658734"));
        config.setValue("Links", new Value("2895046"));
        // The previous action state is remembered and restored, not forced back to on, unlike the
        // other steps.
        boolean actionsActive = configDatastore.actionsActivated();
        configDatastore.activateActions(false);
        config.save(true);
        configDatastore.activateActions(actionsActive);
    }
    
    
    public void autoUpdate124() throws DatastoreException, ApplicationException {
        // replace the old login image
        ConfigDatastore configDatastore = ( ConfigDatastore ) application.getComponentOfType( ConfigDatastore.class );
        Document visual = configDatastore.getConfigDocument( "Visual", "Default" );
        Value image = visual.getValue( "LoginImage" );
        // Replaces the image only when it still holds "intro.jpg", so a login image that has been
        // customised stays as it is.
        if( J.notNull( image ) && J.equal( image.stringValue(), "intro.jpg" ) ) {
            visual.setValue( "LoginImage", new Value( "intro4.jpg" ) );
            // Actions are switched off only for this save. The earlier state is read first and
            // restored afterwards, not simply switched back on.
            boolean actionsActive = configDatastore.actionsActivated();
            configDatastore.activateActions( false );
            visual.save( true );
            configDatastore.activateActions( actionsActive );
        }
    }
    
    
    public void autoUpdate127() throws DatastoreException, ApplicationException {
        ConfigDatastore configDatastore = ( ConfigDatastore ) application.getComponentOfType( ConfigDatastore.class );
        Document visual = configDatastore.getConfigDocument( "Visual", "Default" );
        Value image = visual.getValue( "Logo" );
        
        // Swaps the logo only when it still holds "logo.gif", so a logo that has been customised
        // stays as it is.
        if( J.notNull( image ) && J.equal( image.stringValue(), "logo.gif" ) ) {
            // change basis logo to standard logo size 100x100
            visual.setValue( "Logo", new Value( "logo_100.gif" ) );
            boolean actionsActive = configDatastore.actionsActivated();
            configDatastore.activateActions( false );
            visual.save( true );
            configDatastore.activateActions( actionsActive );
        }
    }




	/**
	 * Process project main documents to fill new field ForecastSum.
	 *
	 */
	public void autoUpdate186() {
		
		DocumentTemplate projectTemplate = application.getTemplate( "Project" );
		
		// ForecastSum is recalculated first, and its result is then copied into PotConfValue. The
		// update runs only if the Project template has all three fields.
		if ( projectTemplate.hasValue( "PotConfValue" ) &&
				projectTemplate.hasValue( "ForecastSum" ) &&
				projectTemplate.hasValue( "Triage" ) ) {

			Query query = Query.create( false, "Project" );
			query.setClientAccess( AllClients.ALL_CLIENTS );
			query.add( "ParentProject", "=", new Value( (byte) 0x08 ) );
			CollectionDocument projects = application.perform( query );
			
			Progress progress = new Progress( application, "update project documents", 
					projects.getDocumentCount() );
		
			for ( Document project : projects ) {
				try {
					project.recalculateFigure( "ForecastSum",
							new FigureAgeDefinition( 0.0 ), false, true, true );
					double sum = project.doubleValue( "ForecastSum" );
					project.setValue( "PotConfValue", sum );
					project.save( true, false );
				} catch ( Exception ex ) {
					application.log( "could not save " + project );
				} finally {
					progress.next();
				}
			}
		}
	}

    public void autoUpdate34() {
        File file = new File(Fullname.fullname("config/Module_NavigatorMenu.xml"));
        if (file.exists()) {
            file.delete();
        }
    }

  /**
   * Deletes four script files if they exist; a file that is missing is skipped, and the result of
   * delete is not checked.
   */
  public void autoUpdate149() {
    File file = new File(Fullname.fullname("scripts/Query_CustomersWithoutProjects.java"));
    if (file.exists()) {
      file.delete();
    }
    file = new File(Fullname.fullname("scripts/Query_DependentDocumentFilter.java"));
    if (file.exists()) {
      file.delete();
    }
    file = new File(Fullname.fullname("scripts/Query_namics_ProjectsFilteredByUnitAndProjectStateHistoryDate.java"));
    if (file.exists()) {
      file.delete();
    }
    file = new File(Fullname.fullname("scripts/Query_namics_ProjectsFilteredByUnitAndProjectStateHistoryDateEuro.java"));
    if (file.exists()) {
      file.delete();
    }
  }
	
	/*
	 * create new config/bsm.properties file
	 */
	public void autoUpdate162() {
	    
	    File bsmPropertiesFile = new File( Fullname.fullname( "config/bsm.properties" ) );
	    // Any existing file is replaced, so local edits in config/bsm.properties are lost.
	    if ( bsmPropertiesFile.exists() )
	        bsmPropertiesFile.delete();
       
        try {
            BufferedWriter bw = new BufferedWriter( new FileWriter( bsmPropertiesFile ) );
            bw.write( "# Properties for the bsm server\n# \n# Rules for loading bsm properties:\n# (all paths relative to application path)# Load config/bsm.default.properties as default values\n# Load config/bsm.properties\n\n" );
            bw.close();
        }
        catch ( IOException ex ) {
            // A write failure is only logged. The update counts as done and leaves no
            // bsm.properties.
            application.log( "Could not create bsm.properties" );
        }
       
	    
	}
    
    /*
     * delete old workflow configuration files
     */
    public void autoUpdate180() {
        
        FileFilter filter = new FileFilter() {
            
            @Override
            public boolean accept(File file) {
            
                // Directories are accepted so that the search goes through subfolders. Only files
                // whose names end with this suffix are deleted.
                return file.isDirectory() || file.getName().endsWith("WorkflowConfig_ResourceClearingConfirmation.xml");
            }
        };
        File dir = new File(Fullname.fullname("config/workflow/"));
        deleteWorkflowConfig(dir, filter);
        
    }




	/**
	 * 
	 * Recalculates the amount of drives with passengers since the date of
	 * the new travel regulation and re-saves their travels.
	 * 
	 */
	public void autoUpdate188() {

		// Only runs when passenger costs are not added and a date for the new travel regulation is
		// set. Only drives from that date on with passengers and a linked travel are selected.
		if ( !projectile.getSettings().getAddPassengerCosts() ) {

			Document projectileConfig = projectile.getCustomization(
					"Projectile" );
			if ( projectileConfig != null &&
					projectileConfig.hasValue( "DateNewTravelRegulation" ) &&
					!projectileConfig.getValue( "DateNewTravelRegulation" ).isNull() ) {

				DateTime dateNewRegulation = projectileConfig.dateValue(
						"DateNewTravelRegulation" );

				Query query = Query.create( false, "Drive" );
				query.setClientAccess( AllClients.ALL_CLIENTS );
				query.add( "DriveBegin", ">=", new Value( dateNewRegulation ) );
				query.add( "PassengerNumber", ">", new Value( 0 ) );
				query.add( "Travel", "!=", new Value( (byte) 0x8 ) );

				CollectionDocument drives = application.performQuery( query );
				
				for ( int d = 0; d < drives.getDocumentCount(); d++ ) {

					try {
						Document drive = drives.getDocument( d );
						
						if ( drive != null ) {
							Document travel = drive.followLink( "Travel", false );
							if ( travel != null ) {
								
								Drive driveUtil = new Drive( drive );
								
								String alternative = driveUtil.getAlternative();
								
								double hours = 0;
								
								// For the "Miles" alternative the hours value is fixed at 1.
								// Otherwise it comes from the drive.
								if ( !alternative.equals( "Miles" ) ) {
									
									hours = driveUtil.getHours();
								} else {
									hours = 1;
								}
								
								double[] driveCost = driveUtil.driveCost( alternative );
								double[] driveCost2 = driveCost;
								
								try {
									double[][] temp = driveUtil.driveCost( alternative, null, null, null );

									// The first entry of the cost table is taken as the drive's
									// new amount.
									double amount = temp[ 0 ][ 0 ];

									
									drive.setValue( "Amount", amount );
									drive.save( false );

									drive.save( false );
									travel.save( false );
									travel.save( false );
								} catch ( NoExchangeRateException ex ) {
								}
							}
						}
					} catch ( Exception ex ) {

					}
				}
			}
		}
	}

    public void autoUpdate41() throws DatastoreException, ApplicationException {
        Query query = Query.create(false, "Page");
        CollectionDocument documents = application.perform(query, "Default");

        for (int i = 0; i < documents.getDocumentCount(); i++) {
            Document document = documents.getDocument(i);
            // The texts are copied before the field is cleared. The document is saved once with an
            // empty list and once with the copy, so every entry is written again from scratch.
            ValueList texts = new ValueListImpl(
                    document.collectionValue("Texts"));
            document.setValue("Texts", new ValueListImpl());
            document.save(true);
            document.setValue("Texts", texts);
            document.save(true);
        }
    }


   /**
    * Sets DefaultFlatRate on every calendar to the first flat rate of the configured country, if
    * there is one, and links all flat rates to each calendar.
    */
   public void autoUpdate62( )
         throws DatastoreException, ApplicationException {

      ConfigDocument config = projectile.getConfig( );

      {

         Query query = new Query( );
         query.setDocumentType( "Calendar" );
         query.setAccessControl( false );
         CollectionDocument calendars = application.performQuery( query );

         String country = config.getCountry( );
         query = new Query( );
         query.setDocumentType( "FlatRate" );
         query.setAccessControl( false );
         query.add( Query.exp( "Country", "=", new Value( country ) ) );
         CollectionDocument flatRates = application.performQuery( query );

         query = new Query( );
         query.setDocumentType( "FlatRate" );
         query.setAccessControl( false );
         CollectionDocument allFlatRates = application.performQuery( query );

         for ( int c = 0; c < calendars.getDocumentCount( ); c++ ) {

            Document calDoc = calendars.getDocument( c );

            // If no flat rate matches the country, DefaultFlatRate is left unchanged rather than
            // cleared.
            if ( flatRates.getDocumentCount( ) > 0 ) {

               calDoc.setValue( "DefaultFlatRate", flatRates.getDocument( 0 ).createDocumentLink( ) );

            }

            // Every calendar gets the full flat rate collection, not only the rates of its own
            // country.
            calDoc.setValue( "FlatRates", allFlatRates.getCollection( ) );

            calDoc.save( true, false );

         }

      }

   }
    
    
    /**
     * Rebuilds "ChartDescription" for every chart from its name and description, and saves each
     * chart even when the text is unchanged.
     */
    private void transferText( CollectionDocument charts, boolean showName, String chartType ) throws DatastoreException, ApplicationException {
        int count = charts.getDocumentCount();
        Progress progress = new Progress( application, "Update charts: " + chartType, count );
        for( Document chart : charts ) {
            progress.next();
            String text = "";
            // The name is used only when showName is set and the chart has a non-null name. A
            // "NoTextTransfer" property on the name field can suppress it; a missing property
            // counts as allowing the transfer.
            if( chart.hasValue( "Name" ) && J.notNull( chart.getValue( "Name" ) ) && showName ) {
                Value noTextTransfer = chart.getProperty( "Name", "NoTextTransfer" );
                if( J.isNull( noTextTransfer ) || !noTextTransfer.booleanValue() ) {
                    text = chart.stringValue( "Name" );
                }
            }
            if( chart.hasValue( "Description" ) && J.notNull( chart.getValue( "Description" ) ) ) {
                // The description is always prefixed with a space. A chart with only a description
                // therefore gets " Desc", and one with neither field gets an empty string.
                text += " " + chart.stringValue( "Description" );
            }
            chart.setValue( "ChartDescription", text );
            chart.save( false );
        }
    }
    
    
    /**
     * Reorders the quick buttons already present into the fixed order below. Buttons in the
     * current list that are not named below are dropped, and named buttons that are not present
     * are not added.
     */
    public void autoUpdate130() throws DatastoreException, ApplicationException {
        String[] defaultSorting = new String[] { "EditMode", "Duplicate", "SaveAndClose", "Save", "Copy", "Delete", "Navigator", "ToClipboard", "AdditionalInformation",
            "Properties", "EditLayout", "History", "ExternalUrl", "EventLog", "WorkflowLog", "Validate", "Reload", "RecalculateFigures", "StateChanges", "Flyer", "Mail" };
        ConfigDatastore configDatastore = ( ConfigDatastore ) application.getComponentOfType( ConfigDatastore.class );
        Document visual = configDatastore.getConfigDocument( "Visual", "Default" );
        ValueList buttons = visual.collectionValue( "ToolbarQuickButtons" );
        ValueList sortedButtons = new ValueList();
        Value button;
        // The result follows the order of defaultSorting, not the order in the current config.
        for( int i = 0; i < defaultSorting.length; i++ ) {
            button = new Value( defaultSorting[ i ] );
            if( buttons.contains( button ) ) {
                sortedButtons.add( button );
            }
        }
        visual.setValue( "ToolbarQuickButtons", sortedButtons );
        boolean actionsActive = configDatastore.actionsActivated();
        configDatastore.activateActions( false );
        visual.save( true );
        configDatastore.activateActions( actionsActive );
    }
    
    /*
     * ensure new country field of calendars
     */
    public void autoUpdate170() throws DatastoreException, ApplicationException {
        
        DocumentTemplate calendarTemplate = application.getTemplate( "Calendar" );
        if ( calendarTemplate.hasValue( "Country" ) ) {
            
            Query query = Query.create( false, "Calendar" );
            CollectionDocument calendars = (CollectionDocument) application.perform( query );
            ConfigDocument config = projectile.getConfig();
            for ( int c = 0; c < calendars.getDocumentCount(); c++ ) {
                Document cal = calendars.getDocument( c );
                // Only calendars without a country get the configured default country.
                if ( cal.getValue( "Country" ).isNull() ) {
                    try {
                        cal.setValue( "Country", config.getCountry() );
                        cal.save( true, false );
                    } catch ( Exception ex ) {
                        application.log( ex );
                    }                   
                }
            }
            
        }
        
    }

    /*
     * Update occupation employee list
     */
    public void autoUpdate176() {
        
        // find occupation list
        DocumentTemplate occTemp = application.getTemplate("Occupation");
        if (occTemp.hasValue("Employees")) {

            // go through each employee and check occupations to build up occupation employees map
            Map<DocumentLink, ValueList> occupationEmployeesMap = new HashMap<DocumentLink, ValueList>();
            Query query = Query.create(false, "Employee");
            CollectionDocument employees = (CollectionDocument) application.performQuery(query);
            // Builds a reverse map from each occupation to the employees that list it under
            // Skills. Occupations with no employees are not touched and keep their old Employees
            // list.
            for (Document employee : employees) {
                Value elv = new Value(employee.createDocumentLink());
                try {
                    ValueList occupations = employee.collectionValue("Skills");
                    for (int c = 0; c < occupations.size(); c++) {
                        DocumentLink ocl = occupations.get(c).documentLinkValue();
                        ValueList list = new ValueList(application);
                        // The ValueList for an occupation is reused, so every employee with that
                        // skill is added to one list.
                        if (occupationEmployeesMap.containsKey(ocl)) {
                            list = occupationEmployeesMap.get(ocl);
                        }
                        list.add(elv, (byte) 1);
                        occupationEmployeesMap.put(ocl, list);
                    }
                } catch (Exception ex) {
                    // ignore employees documents without skills
                }

            }

            // save employees responsible for each occupation
            for (DocumentLink ocl : occupationEmployeesMap.keySet()) {
                try {
                    // Access control is turned off on the link so that the occupation can be read
                    // regardless of the current user's rights.
                    ocl.setAccessControl(false);
                    Document occDoc = application.getDocument(ocl);
                    if (occDoc != null) {
                        occDoc.setValue("Employees", occupationEmployeesMap.get(ocl));
                        occDoc.save(true, false);
                    }
                } catch (Exception ex) {
                    application.log(ex);
                }
            }
        }
        
    }


    @SuppressWarnings("unused")
    public void autoUpdate88() {
        DocumentLink docLink = new DocumentLink("Actions", "Action",
                new Value("credentials.FormLayouter"));
        Document action = null;
        try {
            application.load(docLink);

        }
        catch (DataNotFoundException e) {
            action = application.create("Actions", "Action");
            action.setAccessRights(
                    new IndividualAccessRights(0, 0, 0,
                            (byte) 0, (byte) 0, (byte) 0, (byte) 0));
            action.setValue("Name", "credentials.FormLayouter");
            try {
                action.save(true);
            }
            catch (Exception e2) {
                BSM.fatal(e2, "Error creating standard credential for FormLayouter");
            }
        }
    }

    @SuppressWarnings("unused")
    public void autoUpdate89() {
        DocumentLink docLink = new DocumentLink("Config", "Projectile",
                new Value("Default"));
        Document pDef;
        try {
            pDef = application.load(docLink);
            if (pDef.hasValue("VacationEntitlementContractBegin")
                    && pDef.hasValue("VacationEntitlementContractEnd")) {
                VacationEntitlementType type = VacationEntitlementType.YES;
                boolean save = false;
                // The first-of-month flag wins over the full-months flag; with neither set the
                // type stays YES.
                if (pDef.hasValue("VacationEntitlementOnlyFirstOfMonth")
                        && !pDef.getValue("VacationEntitlementOnlyFirstOfMonth")
                                .isNull()
                        && pDef.booleanValue(
                                "VacationEntitlementOnlyFirstOfMonth")) {
                    type = VacationEntitlementType.NO;
                }
                else if (pDef.hasValue("VacationEntitlementOnlyFullMonths")
                        && !pDef.getValue("VacationEntitlementOnlyFullMonths")
                                .isNull()
                        && pDef.booleanValue(
                                "VacationEntitlementOnlyFullMonths")) {
                    type = VacationEntitlementType.HALF_MONTH;
                }

                // Only empty begin/end fields are filled, so values already configured are kept
                // and the save is skipped when nothing changed.
                if (pDef.getValue("VacationEntitlementContractBegin").isNull()) {
                    pDef.set("VacationEntitlementContractBegin",
                            new Value(type.toString()));
                    save = true;
                }
                if (pDef.getValue("VacationEntitlementContractEnd").isNull()) {
                    pDef.set("VacationEntitlementContractEnd",
                            new Value(type.toString()));
                    save = true;
                }
                if (save) {
                    try {
                        pDef.save(true);
                    }
                    catch (DatastoreException e) {
                        BSM.fatal(e, "Error saving Projectile Default");
                    }
                    catch (ApplicationException e) {
                        BSM.fatal(e, "Error saving Projectile Default");
                    }
                }
            }
        }
        catch (DataNotFoundException e) {
            BSM.fatal(e, "Error loading Projectile Default");
        }

    }

    public void autoUpdate90() throws DatastoreException, ApplicationException, IOException {

        DocumentBasedTemplate docTemp = (DocumentBasedTemplate) application.getTemplate(
                "Clients", "TimeTracker");

        // The template file is copied only when no Clients TimeTracker template is loaded; the
        // reload runs in every case.
        if (docTemp == null) {

            FileUtils.copy("./config/templates/config/TimeTracker_.xml",
                    "./config/templates/clients/TimeTracker_.xml");
        }

        Templates.reload();
    }

    public void autoUpdate91() throws DatastoreException, ApplicationException,
    IOException {

        ConfigDatastore configDatastore = (ConfigDatastore) application.getComponentOfType(
                ConfigDatastore.class);

        ClientsDatastore clientsDatastore = (ClientsDatastore) application.getComponentOfType(
                ClientsDatastore.class);

        //Kopie des Default-TT ( aktuelle Daten:
        Document masterOld = configDatastore.getConfigDocument("TimeTracker",
                "Default");

        Document masterNew = clientsDatastore.getConfigDocument("TimeTracker",
                "Default");
        if (masterNew == null) {
            masterNew = application.create("Clients", "TimeTracker");
        }

        if (masterOld != null) {

            // Copying walks masterNew's field list, so only fields known to the new template are
            // carried over from the old default.
            for (int i = 0; i < masterNew.size(); i++) {

                String name = masterNew.getName(i);
                if (masterOld.hasValue(name)) {
                    masterNew.setValue(name, masterOld.getValue(name));
                }
            }
            // The merged default is saved only when an old default existed; with none, a newly
            // created masterNew is never persisted here.
            masterNew.save(true, false);
        }

        //Liste mit den restlichen Standard-TT erzeugen
        Query query = Query.create(false, "TimeTracker");
        query.add(
                Query.exp("Name", "!=", new Value("Default")));
        CollectionDocument rolesTTs = configDatastore.query(query);

        List<String> existing = new ArrayList<>();

        CollectionDocument newRolesTTs = clientsDatastore.query(query);
        for (int i = 0; i < newRolesTTs.getDocumentCount(); i++) {
            existing.add(newRolesTTs.get(i).getId());
        }

        for (int configIndex = 0; configIndex < rolesTTs.getDocumentCount();
                configIndex++) {

            Document roleTTConfig = rolesTTs.getDocument(configIndex);

            // The check compares document ids across two datastores, so a role config is skipped
            // only when the Clients datastore holds a document with the same id.
            if (!existing.contains(roleTTConfig.getId())) {

                Document newRoleTTConfig = application.create("Clients", "TimeTracker");

                for (int fieldIndex = 0; fieldIndex < roleTTConfig.size(); fieldIndex++) {

                    // The field name is read by index from roleTTConfig itself, the same document
                    // that gives the loop bound.
                    String name = roleTTConfig.getName(fieldIndex);
                    // Only fields that the freshly created Clients template already declares are
                    // copied; fields present only in the old config document are dropped.
                    if (newRoleTTConfig.hasValue(name)) {

                        newRoleTTConfig.setValue(name, roleTTConfig.getValue(name));
                    }
                }
                newRoleTTConfig.save(true, false);
            }
            // Every old role config is deleted whether or not a copy was made in this run; an
            // access failure is logged and the loop carries on with the next one.
            try {
                roleTTConfig.delete(true, true, "Shredder");
            }
            catch (AccessException ex) {
                application.log(ex);
            }
        }
    }

    public void autoUpdate92() throws DatastoreException, ApplicationException {

        ClientManager clientManager = (ClientManager) application.getComponentOfType(
                ClientManager.class);

        ClientsDatastore clientsDatastore = (ClientsDatastore) application.getComponentOfType(
                ClientsDatastore.class);

        // Without multi-client mode only the standard client's default is requested; otherwise
        // each non-standard client is first initialized from client "0" if needed.
        if (!clientManager.getMultiClientEnabled()) {
            clientsDatastore.getConfigDocument("0", "TimeTracker",
                    "Default");

        }
        else {
            Client standardClient = clientManager.get("0");

            MemoryLog log = new MemoryLog(application);
            for (Client client : clientManager.getClients()) {
                if (!client.isStandardClient()) {
                    if (!clientsDatastore.isInitializedForClient(client, false)) {
                        clientsDatastore.initialize(client, standardClient, log);
                    }
                }
                clientsDatastore.getConfigDocument(client.getId(), "TimeTracker",
                        "Default");
            }
            // Initialization output for all clients is collected in memory and written as one log
            // entry.
            application.log(log.toString(application));
        }

        //Check, if an default tt  is available in the configdatastore:

        ConfigDatastore configDatastore = (ConfigDatastore) application.getComponentOfType(
                ConfigDatastore.class);

        Document originalDocument = configDatastore.getConfigDocument("TimeTracker",
                "Default");

        // The old default in the config datastore is deleted only after every client's default has
        // been requested above.
        if (originalDocument != null) {

            try {
                originalDocument.delete(true, true, "Shredder");
            }
            catch (AccessException ex) {
                application.log(ex);
            }
        }
    }

    @SuppressWarnings("deprecation")
    public void autoUpdate93() throws DatastoreException, ApplicationException {

        Document document = projectile.getCustomization("Projectile");

        document.setProperty("PreventTargetTimeExcess", "Visible", "0");

        boolean preventTargetTimeExcess = document.booleanValue(
                "PreventTargetTimeExcess");

        // Runs when the field is missing or empty; an existing non-null mode is never overwritten,
        // so a later run does nothing here.
        if (!document.hasValue("TargetTimeExcessMode") ||
                (J.isNull(document.getValue("TargetTimeExcessMode")))) {

            if (!document.hasValue("TargetTimeExcessMode")) {
                document.addValue("TargetTimeExcessMode", new Value((byte) 0),
                        false);

                document.setProperty("TargetTimeExcessMode", "Type",
                        new Value("STRING"));
                document.setProperty("TargetTimeExcessMode", "Collection",
                        new Value("TravelDateRestriction"));
                document.setProperty("TargetTimeExcessMode", "CaptionsCategory",
                        new Value("Value.TravelDateRestriction"));
                document.setProperty("TargetTimeExcessMode", "Tab",
                        new Value("Projektdaten"));
                document.moveField("TargetTimeExcessMode",
                        "PreventTargetTimeExcess");

            }

            // The old boolean maps to mode 2 when true and to mode 1 when false.
            if (preventTargetTimeExcess) {
                document.setValue("TargetTimeExcessMode",
                        2);
            }
            else {
                document.setValue("TargetTimeExcessMode",
                        1);
            }

            // Notification is paused only for this save; the server reload afterwards picks up the
            // changed customization.
            document.setNotifyOn(false);
            document.save(true);
            document.setNotifyOn(true);
            Server.getServer().reload();
        }
    }

    public void autoUpdate94() {
        // Removes access-list entries for the keys MY0 to MY19, 20 in total.
        for (int i = 0; i < 20; i++) {
            application.getAcl().remove(new IntroTypeKey("MY" + i));
        }
    }

    public void autoUpdate96()
            throws DatastoreException, ApplicationException {
        Document settingsDoc = projectile.getCustomization("Projectile");
        // The field is created only once; the conversion below also runs on customizations where
        // it already exists.
        if (!settingsDoc.hasValue("CheckResponseEstimatedTimeExceeded")) {
            settingsDoc.addValue("CheckResponseEstimatedTimeExceeded",
                    new Value(2,
                            (byte) 1),
                    false);

            settingsDoc.setProperty("CheckResponseEstimatedTimeExceeded", "Type",
                    new Value("INTEGER"));
            settingsDoc.setProperty("CheckResponseEstimatedTimeExceeded", "Tab",
                    new Value("Projektdaten"));
            settingsDoc.setProperty("CheckResponseEstimatedTimeExceeded",
                    "Collection", new Value("CheckResponse"));
            settingsDoc.setProperty("CheckResponseEstimatedTimeExceeded",
                    "CaptionsCategory", new Value("CheckResponse"));
            settingsDoc.moveField("CheckResponseEstimatedTimeExceeded",
                    "EmployeeCapacityCaptionWithEstimated");

            // Unlike autoUpdate93, notification is not turned back on after these saves.
            settingsDoc.setNotifyOn(false);
            settingsDoc.save(true);
        }

        // A non-zero setting combined with an active ShowWarningEstimatedTimeExceeded flag is
        // collapsed to 1 and the old warning field is hidden.
        if (settingsDoc.hasValue("CheckResponseEstimatedTimeExceeded")
                && !settingsDoc.getValue("CheckResponseEstimatedTimeExceeded")
                        .isNull()
                && settingsDoc.intValue(
                        "CheckResponseEstimatedTimeExceeded") != 0) {
            if (settingsDoc.hasValue("ShowWarningEstimatedTimeExceeded")
                    && settingsDoc.booleanValue(
                            "ShowWarningEstimatedTimeExceeded")) {
                settingsDoc.setProperty("ShowWarningEstimatedTimeExceeded",
                        "Visible",
                        new Value("0"));
                settingsDoc.setValue("CheckResponseEstimatedTimeExceeded",
                        new Value(1));
                settingsDoc.setNotifyOn(false);
                settingsDoc.save(true);
            }
        }
    }

    public void autoUpdate100() throws DatastoreException, ApplicationException {
        // Récupération du nombre d'heures travailllées dans une journée
        double workingHoursDay = 8.0;
        Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
        if (projectile != null) {
            ConfigDocument configDoc = projectile.getConfig();
            if (configDoc != null) {
                String branch = configDoc.getFiliale();
                Calendar calendar = projectile.getCalendar(branch);
                if (calendar != null) {
                    workingHoursDay = calendar.getWorkingHoursDay();
                }
                if (workingHoursDay <= 0.0) {
                    workingHoursDay = 8.0;
                }
            }
        }

        // Mise à jour de "InvoiceLine"
        DocumentTemplate template = application.getTemplate("InvoiceLine");
        Query query;
        // Runs only when the template declares both fields; otherwise these lines are left
        // untouched.
        if (template.hasValue("DailyPrice") && template.hasValue("UnitPrice")) {
            query = Query.create(false, template.getType());
            CollectionDocument documents = application.perform(query);
            Document document;
            for (int i = 0; i < documents.getDocumentCount(); i++) {
                document = documents.getDocument(i);
                // DailyPrice is derived from the hourly UnitPrice, e.g. 95.0 per hour times 8.0
                // hours gives 760.0.
                document.setValue("DailyPrice", document.doubleValue("UnitPrice") * workingHoursDay);
                application.getDatastore("Default").activateActions(false);
                document.save(true);
                application.getDatastore("Default").activateActions(true);
            }
        }

        // Mise à jour de "OfferLine"
        template = application.getTemplate("OfferLine");
        if (template.hasValue("DailyPrice") && template.hasValue("UnitPrice")) {
            query = Query.create(false, template.getType());
            CollectionDocument documents = application.perform(query);
            Document document;
            for (int i = 0; i < documents.getDocumentCount(); i++) {
                document = documents.getDocument(i);
                document.setValue("DailyPrice", document.doubleValue("UnitPrice") * workingHoursDay);
                application.getDatastore("Default").activateActions(false);
                document.save(true);
                application.getDatastore("Default").activateActions(true);
            }
        }
    }

	public void autoUpdate16() throws DatastoreException, ApplicationException {
		Datastore defaultDatastore = application.getDefaultDatastore();
		defaultDatastore.activateActions(false);
		DocumentTemplate offerLineTemplate = application.getTemplate("OfferLine");
		if ((offerLineTemplate != null) && offerLineTemplate.hasValue("UnitPrice")) {
			Query q = new Query();
			q.setDocumentType("OfferLine");
			// Only lines whose UnitPrice matches this query value are recalculated. A failed save
			// is logged, and the loop goes on with the next line.
			q.add(Query.exp("UnitPrice", "=", new Value((byte) 2)));
			q.setAccessControl(false);
			CollectionDocument allOfferLines = application.performQuery(q);
			for (int i = 0; i < allOfferLines.getDocumentCount(); i++) {
				Document offerLineDoc = allOfferLines.getDocument(i);
				OfferLine.calculateUnitPrice(offerLineDoc);
				try {
					offerLineDoc.save(true);
				} catch (DatastoreException dse) {
					application.log(dse);
				}
			}
		}
		DocumentTemplate invoiceLineTemplate = application.getTemplate("InvoiceLine");
		if ((invoiceLineTemplate != null) && invoiceLineTemplate.hasValue("UnitPrice")) {
			Query q = new Query();
			q.setDocumentType("InvoiceLine");
			q.add(Query.exp("UnitPrice", "=", new Value((byte) 2)));
			q.setAccessControl(false);
			CollectionDocument allInvoiceLines = application.performQuery(q);
			for (int i = 0; i < allInvoiceLines.getDocumentCount(); i++) {
				Document invoiceLineDoc = allInvoiceLines.getDocument(i);
				InvoiceLine.calculateUnitPrice(invoiceLineDoc, true);
				try {
					invoiceLineDoc.save(true);
				} catch (DatastoreException dse) {
					application.log(dse);
				}
			}
		}
		defaultDatastore.activateActions(true);
	}

	public void autoUpdate22() throws DatastoreException, ApplicationException {		
		DocumentTemplate projectTemplate = application.getTemplate("Project");
		// Recalculation happens only when the Project template has this field. The project of
		// every billed foreign invoice line is collected first, and then each project's assessment
		// data is updated.
		if (projectTemplate.hasValue("CurrentForeignInvoiceAmountNetto")) {
			Query query = new Query();
			query.setDocumentType("ForeignInvoiceLine");
			query.setAccessControl(false);
			query.add(Query.exp("ForeignInvoiceLine.Invoice", "->", "ForeignInvoice"));
			query.add(Query.exp("ForeignInvoice.InvoiceStatus", "=", new Value(InvoiceStatus.BILLED.toString())));
			CollectionDocument invoiceLines = application.performQuery(query);
			ValueList involvedProjects = new ValueListImpl(application);
			for (int i = 0; i < invoiceLines.getDocumentCount(); i++) {
				Document invoiceLineDoc = invoiceLines.getDocument(i);
				if (!invoiceLineDoc.getValue("Project").isNull()) {
					involvedProjects.add(invoiceLineDoc.getValue("Project"),(byte) 1);
				}
			}
			for (int p = 0; p < involvedProjects.size(); p++) {
				DocumentLink projectLink = involvedProjects.get(p).documentLinkValue();
				try {
					// Failures for one project are logged so that the remaining projects are still
					// updated.
					de.norvovex.project.Project.updateAssessmentData(projectLink, application);
				} catch (DatastoreException ex) {
					application.log(ex);
				} catch (ApplicationException ex) {
					application.log(ex);
				}
			}
		}
	}

    public void autoUpdate60() {
        DocumentLink link = new DocumentLink("Config", "Daemon", new Value("Figure"));
        try {
            Document daemonConfig = application.load(link);
            // Delete failures, including a missing daemon document, are ignored, so the step can
            // run again without harm.
            daemonConfig.delete(true, true, "Shredder");
        } catch (DataNotFoundException ex) {
        } catch (Exception ex) {
        }
    }

   /**
    * Moves the PrintingSettings config from the default datastore into the clients datastore, then
    * deletes the old document.
    */
   public void autoUpdate66( )
      throws DatastoreException, ApplicationException
   {

      // Printing settings move from Default datastore to ClientsDatastore.

      ClientManager clientManager = (ClientManager)application.getComponentOfType( ClientManager.class );
      ClientsDatastore clientsDatastore = (ClientsDatastore)application.getComponentOfType( ClientsDatastore.class );

      if ( ! clientManager.getMultiClientEnabled( ) ) {

         // Create default config for client 0

         clientsDatastore.getConfigDocument( "0", "PrintingSettings", "Default" );

      } else {

         // Initialize all non-standard clients with default config

         Client standardClient = clientManager.get( "0" );
         MemoryLog log = new MemoryLog( application );
         for ( Client client : clientManager.getClients( ) ) {

            if ( !client.isStandardClient( ) ) {
               // A non-standard client is initialized from the standard client only once, so
               // repeated runs do not initialize it again.
               if ( !clientsDatastore.isInitializedForClient( client, false ) ) {
                  clientsDatastore.initialize( client, standardClient, log );
               }
            }
            // This runs for every client, the standard one included, whether or not it was just
            // initialized.
            clientsDatastore.getConfigDocument( client.getId( ), "PrintingSettings", "Default" );
         }

         application.log( log.toString( application ) );

      }

      // Finally, remove the config document from the Default datastore

      ConfigDatastore configDatastore = (ConfigDatastore)application.getComponentOfType( ConfigDatastore.class );
      // Deletion happens only after all clients have their copy. A failed delete for lack of
      // access is logged and the run goes on.
      Document originalDocument = configDatastore.getConfigDocument( "PrintingSettings", "Default" );
      if ( originalDocument != null ) {
         try {
            originalDocument.delete( true, true, "Shredder" );
         } catch ( AccessException ex ) {
            application.log( ex );
         }
      }

   }

   /**
    * Moves the Datev and Lexware configs into the clients datastore for every client, or for
    * client 0 alone, then deletes the originals.
    */
   public void autoUpdate78( )
         throws DatastoreException, ApplicationException {

      // Datev and Lexware settings move from Default datastore to ClientsDatastore.

      ClientManager clientManager = (ClientManager)application.getComponentOfType( ClientManager.class );
      ClientsDatastore clientsDatastore = (ClientsDatastore)application.getComponentOfType( ClientsDatastore.class );

      // An empty client list is handled like single-client mode, so client 0 always gets a config.
      if ( !clientManager.getMultiClientEnabled( ) || ( clientManager.getClients( ).size( ) == 0 ) ) {

         // Create default config for client 0

         clientsDatastore.getConfigDocument( "0", "Datev", "Default" );
         clientsDatastore.getConfigDocument( "0", "Lexware", "Default" );

      } else {

         // This log is written below but never filled in this branch.
         MemoryLog log = new MemoryLog( application );
         for ( Client client : clientManager.getClients( ) ) {
            clientsDatastore.getConfigDocument( client.getId( ), "Datev", "Default" );
            clientsDatastore.getConfigDocument( client.getId( ), "Lexware", "Default" );
         }

         application.log( log.toString( application ) );

      }

      // Finally, remove the config document from the Default datastore

      ConfigDatastore configDatastore = (ConfigDatastore)application.getComponentOfType( ConfigDatastore.class );

      // Each old document is deleted separately, so an access failure on Datev still lets the
      // Lexware deletion go ahead.
      Document originalDocument = configDatastore.getConfigDocument( "Datev", "Default" );
      if ( originalDocument != null ) {
         try {
            originalDocument.delete( true, true, "Shredder" );
         } catch ( AccessException ex ) {
            application.log( ex );
         }
      }

      originalDocument = configDatastore.getConfigDocument( "Lexware", "Default" );
      if ( originalDocument != null ) {
         try {
            originalDocument.delete( true, true, "Shredder" );
         } catch ( AccessException ex ) {
            application.log( ex );
         }
      }

   }

   /**
    * Regenerates the access groups of master projects, meaning those with an empty ParentProject,
    * so the proposal team joins the manager rights group.
    */
   public void autoUpdate81( )
         throws DatastoreException, ApplicationException {

      {

         // Add proposal team to manager rights group of master projects

         DocumentTemplate projectTemplate = application.getTemplate( "Project" );
         if ( projectTemplate.hasValue( "ProposalTeam" ) ) {

            // Filter master projects

            Query query = Query.create( false, "Project" );
            query.add( Query.exp( "ParentProject", "=", new Value( "" ) ) );
            CollectionDocument projects = application.perform( query );

            int count = projects.getDocumentCount( );
            Progress progress = new Progress( application, "Add proposal team member to manager rights group", count );

            for ( int i = 0; i < count; i++ ) {
               Document projectDoc = projects.getDocument( i );
               de.norvovex.project.Project projectUtil = new de.norvovex.project.Project( projectDoc );
               // For master projects both link arguments come from the empty ParentProject field.
               projectUtil.generateAccessGroups( projectDoc.documentLinkValue( "ParentProject" ),
                  projectDoc.documentLinkValue( "ParentProject" ), true );
               progress.next( );
            }

         }

      }

   }

   /**
    * Sets the Cancelled flag from InvoiceStatus on every invoice.
    */
   public void autoUpdate85( )
         throws DatastoreException, ApplicationException {

      {

         // Initialize Cancelled field on all existing invoices

         DocumentTemplate invoiceTemplate = application.getTemplate( "InvoiceHeader" );
         if ( invoiceTemplate.hasValue( "Cancelled" ) ) {

            Query query = Query.create( false, "InvoiceHeader" );
            query.setAccessControl( false );
            CollectionDocument invoices = application.perform( query );

            int count = invoices.getDocumentCount( );
            Progress progress = new Progress( application, "Set cancelled flag in invoices", count );

            for ( int i = 0; i < count; i++ ) {
               Document invoice = invoices.getDocument( i );
               // An invoice without a status reads as an empty text, so it counts as not cancelled.
               if ( invoice.stringValue( "InvoiceStatus" ).equals( InvoiceStatus.CANCELLED.toString( ) ) ) {
                  invoice.setValue( "Cancelled", true );
               } else {
                  invoice.setValue( "Cancelled", false );
               }

               // Save failures are ignored, so a failing invoice is skipped without a log entry.
               try {
                  invoice.save( true, false );
               } catch ( Exception ex ) {

               }

               progress.next( );
            }

         }

      }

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

    public void autoUpdate121() throws DatastoreException, ApplicationException {
        // Saves every travel header once without changing it, so whatever the save itself derives
        // is recomputed for all of them.
        if( application.hasTemplate( "TravelHeader" ) ) {
            Query query = Query.create( false, "TravelHeader" );
            CollectionDocument travelHeaderCollection = application.perform( query );
            for( Document travelHeader : travelHeaderCollection ) {
                travelHeader.save( true );
            }
        }
    }

    public void autoUpdate123() throws DatastoreException, ApplicationException {
        autoUpdate93();
    }

    public void autoUpdate125() throws DatastoreException, ApplicationException {
        // set default value for Employees: GroupUnfetteredViewOnAbsences to all roles.
        ConfigDatastore configDatastore = ( ConfigDatastore ) application.getComponentOfType( ConfigDatastore.class );
        Document projectileDefault = configDatastore.getConfigDocument( "Projectile", "Default" );
        // The roles are filled in only when the field exists and is still empty. A value that is
        // already set is never overwritten, and when no role exists the field stays empty.
        if( projectileDefault.hasValue( "GroupUnfetteredViewOnAbsences" ) ) {
            if( projectileDefault.getValue( "GroupUnfetteredViewOnAbsences" ).isNull() ) {
                // query all groups (roles)
                Query queryGroups = Query.create( false, "Group" );
                // Groups live in the "Rights" datastore, not the default one.
                queryGroups.setDatastore( "Rights" );
                queryGroups.add( Query.exp( "IsRole", "=", new Value( true ) ) ); // get all roles
                CollectionDocument groups = application.perform( queryGroups );
                if( groups.getDocumentCount() > 0 ) {
                    ValueList listGroups = new ValueList();
                    for( int i = 0; i < groups.getDocumentCount(); i++ ) {
                        Document doc = groups.get( i );
                        listGroups.add( doc );
                    }
                    projectileDefault.set( "GroupUnfetteredViewOnAbsences", listGroups );
                }
            }
        }
        // The config document is saved in every case, including when nothing was changed.
        projectileDefault.save( true );
    }

    public void autoUpdate128() throws DatastoreException, ApplicationException {
        // set german locale for all employees without a locale.
        Query query = Query.create( false, "Employee" );
        query.add( Query.exp( "Locale", "=", new Value( ( byte ) 0 ) ) );
        query.setClientAccess( AllClients.ALL_CLIENTS );
        CollectionDocument documents = application.perform( query );
        // Declared outside the loop so the catch blocks can log the employee whose save failed.
        // Each failure is logged and the loop goes on with the next employee.
        Document document = null;
        for( int i = 0; i < documents.getDocumentCount(); i++ ) {
            document = documents.get( i );
            document.setValue( "Locale", "de_DE" );
            try {
                document.save( false );
            } catch( DatastoreException e ) {
                application.log( "Could not set german locale for employee '" + document + "'" );
            } catch( ApplicationException e ) {
                application.log( "Could not set german locale for employee '" + document + "'" );
            }
        }
    }

    public void autoUpdate129() throws DatastoreException, ApplicationException {
        autoUpdate93();
    }

    public void autoUpdate132() throws DatastoreException, ApplicationException {
        Datastore defaultDatastore = application.getDefaultDatastore();
        DocumentTemplate template = application.getTemplate( defaultDatastore, "ContractPosition" );
        String oldField = "Position";
        String newField = "Position2";
        // Runs only once "Position2" exists. Documents whose "Position2" is already filled are
        // left alone, so running it again is harmless.
        if( template != null && template.hasValue( newField ) ) {
            // Actions are switched back on afterwards regardless of their state before this
            // update.
            defaultDatastore.activateActions( false );
            Query query = Query.create( false, "ContractPosition" );
            CollectionDocument queryResult = application.perform( query );
            for( Document document : queryResult ) {
                if( document.getValue( newField ).isNull() ) {
                    document.setValue( newField, document.getValue( oldField ) );
                    document.save( true );
                }
            }
            defaultDatastore.activateActions( true );
        }
    }

    public void autoUpdate133() throws DatastoreException, ApplicationException {
        // set 'SumWOTradeDiscount' value if it's zero.
        DocumentTemplate invoiceLineTemplate = application.getTemplate( "InvoiceLine" );
        if( invoiceLineTemplate.hasValue( "SumWOTradeDiscount" ) ) {
            Datastore defaultDatastore = application.getDefaultDatastore();
            Query query = Query.create( false, "InvoiceLine" );
            CollectionDocument lines = application.performQuery( query );
            defaultDatastore.activateActions( false );
            for( Document line : lines ) {
                // Only lines whose sum is exactly zero have their edit fields recalculated; all
                // other lines are left untouched.
                if( line.doubleValue( "SumWOTradeDiscount" ) == 0.0 ) {
                    InvoiceLine.manageEditFields( line, null, true );
                    line.save( true );
                }
            }
            defaultDatastore.activateActions( true );
        }
    }

    public void autoUpdate137() throws DatastoreException, ApplicationException {
        // Set the missing Unit of EmployeeTimeAccountChange: 'd' for day accounts, otherwise 'h'.
        if( application.getTemplate( "EmployeeTimeAccountChange" ).hasValue( "Unit" ) ) {
            Datastore datastore = application.getDefaultDatastore();
            Query query = Query.create( false, "EmployeeTimeAccountChange" );
            datastore.activateActions( false );
            datastore.query( query, new QueryIterator() {
                
                @Override
                public boolean iterate( Document document, boolean useAccessControl ) {
                    // Only an empty Unit is filled in, so a unit that is already set is never
                    // changed: day accounts get "d", all other types get "h".
                    if( document.hasValue( "Unit" ) && document.getValue( "Unit" ).isNull() ) {
                        boolean isDayAccount = Employee.isDayAccount( document.stringValue( "EmployeeTimeAccountChangeType" ) );
                        document.setValue( "Unit", isDayAccount ? "d" : "h" );
                        try {
                            document.save( true, false );
                        } catch( Exception ex ) {
                            application.log( "could not update " + document );
                        }
                    }
                    // Returning true keeps the iteration going after each document, including
                    // after a failed save.
                    return true;
                }
                
            } );
            datastore.activateActions( true );
        }
    }

    public void autoUpdate138() throws DatastoreException, ApplicationException {
        // Copy the referenced customer fields into the project's own fields.
        if( application.getTemplate( "Customer" ).hasValue( "OrganisationsUnit" ) || application.getTemplate( "Customer" ).hasValue( "CostCenterCustomer" ) || application.getTemplate( "Customer" ).hasValue( "ForwardingAddress" ) ) {
            Datastore datastore = application.getDefaultDatastore();
            Query query = Query.create( false, "Project" );
            // Skips projects without a customer.
            query.add( "Customer", "!=", new Value( "" ) );
            query.setSpecialProperty( "SQL_FieldRequired_1", new Value( "Project" ) );
            query.setSpecialProperty( "SQL_FieldRequired_2", new Value( "Customer" ) );
            query.setClientAccess( AllClients.ALL_CLIENTS );
            datastore.activateActions( false );
            datastore.query( query, new QueryIterator() {
                
                @Override
                public boolean iterate( Document document, boolean useAccessControl ) {
                    try {
                        // A missing linked value yields null, which clears the project's own field
                        // instead of leaving its old value.
                        DatedValue organisationsUnit = document.getLinkedValue( null, "Customer.OrganisationsUnit", false, false, null, null, false );
                        DatedValue costCenterCustomer = document.getLinkedValue( null, "Customer.CostCenterCustomer", false, false, null, null, false );
                        DatedValue forwardingAddress = document.getLinkedValue( null, "Customer.ForwardingAddress", false, false, null, null, false );
                        document.setValue( "OrganisationsUnit", organisationsUnit == null ? null : organisationsUnit.getValue() );
                        document.setValue( "CostCenterCustomer", costCenterCustomer == null ? null : costCenterCustomer.getValue() );
                        document.setValue( "ForwardingAddress", forwardingAddress == null ? null : forwardingAddress.getValue() );
                        document.save( true, false );
                    } catch( Exception ex ) {
                        application.log( "could not update " + document );
                    }
                    return true;
                }
                
            } );
            datastore.activateActions( true );
        }
    }

    public void autoUpdate139() throws DatastoreException, ApplicationException {
        // Flag invoice lines from matching sources as rebate positions.
        if( application.getTemplate( "InvoiceLine" ).hasValue( "RebatePosition" ) ) {
            Datastore datastore = application.getDefaultDatastore();
            Query query = Query.create( false, "InvoiceLine" );
            // Only invoice lines whose Source matches this regular expression are flagged.
            query.add( "Source", "~*", new Value( "^.|Default|Customer|1|" ) );
            query.setSpecialProperty( "SQL_FieldRequired_1", new Value( "Invoice" ) );
            query.setSpecialProperty( "SQL_FieldRequired_2", new Value( "Position" ) );
            query.setSpecialProperty( "SQL_FieldRequired_3", new Value( "RebatePosition" ) );
            query.setClientAccess( AllClients.ALL_CLIENTS );
            datastore.activateActions( false );
            datastore.query( query, new QueryIterator() {
                
                @Override
                public boolean iterate( Document document, boolean useAccessControl ) {
                    try {
                        document.setValue( "RebatePosition", true );
                        document.save( true, false );
                        document.setValue( "RebatePosition", true );
                        document.save( true, false );
                    } catch( Exception ex ) {
                        application.log( "could not update " + document );
                    }
                    return true;
                }
                
            } );
            datastore.activateActions( true );
        }
    }

    public void autoUpdate140() throws DatastoreException, ApplicationException {
        // Recreate the rights of all project risks.
        if( application.hasTemplate( "ProjectRisk" ) ) {
            Datastore datastore = application.getDefaultDatastore();
            Query query = Query.create( false, "ProjectRisk" );
            query.setClientAccess( AllClients.ALL_CLIENTS );
            datastore.activateActions( false );
            datastore.query( query, new QueryIterator() {
                
                @Override
                public boolean iterate( Document document, boolean useAccessControl ) {
                    try {
                        // The rights of each risk are recreated through ProjectRisk. A failure on
                        // one risk is logged and the rest are still processed.
                        ProjectRisk pr = new ProjectRisk( document );
                        pr.createRights( true );
                    } catch( Exception ex ) {
                        application.log( "could not update " + document );
                    }
                    return true;
                }
                
            } );
            datastore.activateActions( true );
        }
    }

    public void autoUpdate141() {
        // Initialize the gross margin of offer lines and confirmation lines.
        Datastore datastore = application.getDefaultDatastore();
        // Actions stay off for both passes below and the earlier state is restored at the end.
        boolean actionsActivated = datastore.actionsActivated();
        datastore.activateActions( false );
        
        // Quotes
        Query query = Query.create( false, "OfferLine" );
        query.setClientAccess( AllClients.ALL_CLIENTS );
        CollectionDocument queryResult = application.performQuery( query );
        for( Document doc : queryResult ) {
            try {
                doc.initialize( "GrossMargin" );
                doc.save( true );
            } catch( Exception e ) {
                application.log( e );
            }
        }
        // Order confirmations
        if( application.getTemplate( datastore, "ConfirmationLine" ) != null ) {
            query = Query.create( false, "ConfirmationLine" );
            query.setClientAccess( AllClients.ALL_CLIENTS );
            queryResult = application.performQuery( query );
            for( Document doc : queryResult ) {
                try {
                    doc.initialize( "GrossMargin" );
                    doc.save( true );
                } catch( Exception e ) {
                    application.log( e );
                }
            }
        }
        datastore.activateActions( actionsActivated );
    }

    public void autoUpdate142() {
        // Add the single contact of each action to its multiple value reference "Contacts".
        Datastore datastore = application.getDefaultDatastore();
        boolean actionsActivated = datastore.actionsActivated();
        DocumentTemplate template = application.getTemplate( datastore, "Action" );
        if( template != null && template.hasValue( "Contact" ) && template.hasValue( "Contacts" ) ) {
            Query query = Query.create( false, template.getType() );
            query.setClientAccess( AllClients.ALL_CLIENTS );
            CollectionDocument queryResult = application.performQuery( query );
            for( Document document : queryResult ) {
                if( !document.getValue( "Contact" ).isNull() ) {
                    ValueList contacts = document.collectionValue( "Contacts" );
                    // The single contact is added to the existing "Contacts" list, and actions are
                    // off only around each save.
                    contacts.add( document.getValue( "Contact" ), ( byte ) 1 );
                    datastore.activateActions( false );
                    try {
                        document.save( true );
                    } catch( Exception e ) {
                        application.log( e );
                    }
                    datastore.activateActions( actionsActivated );
                }
            }
        }
    }

    public void autoUpdate143() {
        // Set "ToBeBilled" of foreign invoice lines from the status of their invoice.
        Datastore datastore = application.getDefaultDatastore();
        DocumentTemplate template = application.getTemplate( datastore, "ForeignInvoiceLine" );
        if( template != null && template.hasValue( "Opa" ) && template.hasValue( "ToBeBilled" ) ) {
            Query query = Query.create( false, template.getType() );
            query.setClientAccess( AllClients.ALL_CLIENTS );
            CollectionDocument queryResult = application.performQuery( query );
            for( Document document : queryResult ) {
                // Lines without an invoice, or whose invoice link cannot be followed, keep their
                // current "ToBeBilled".
                if( !document.getValue( "Invoice" ).isNull() ) {
                    try {
                        Document invoice = document.followLink( "Invoice", false );
                        if( invoice != null ) {
                            // Reset to false first, so only lines whose invoice has the BILLED
                            // status end up true.
                            document.setValue( "ToBeBilled", false );
                            if( invoice.stringValue( "InvoiceStatus" ).equals( InvoiceStatus.BILLED.toString() ) ) {
                                document.setValue( "ToBeBilled", true );
                            }
                            document.save( true );
                        }
                    } catch( Exception e ) {
                        application.log( e );
                    }
                }
            }
        }
    }

  /**
   * Recomputes assessment data for every project, across all clients, whose "Active" field equals
   * one of the workflow's active states. With no active states, no query runs and nothing changes.
   */
  public void autoUpdate145() {
    ProjectWorkflowConfig workflowConfig = (ProjectWorkflowConfig) application.getComponentOfType(ProjectWorkflowConfig.class);
    Collection activeStates = workflowConfig.getActiveStates();
    if (activeStates.size() > 0) {
      QueryExpression[] stateExp = new QueryExpression[activeStates.size()];
      int index = 0;
      for (Object activeState : activeStates) {
        stateExp[index++] = Query.exp("Active", "=", (Value) activeState);
      }
      Query query = Query.create(false, "Project");
      query.setClientAccess(AllClients.ALL_CLIENTS);
      // The expressions are passed with false as the first argument, which the loop relies on to
      // match a project in any of the active states; Query.create(false, ...) takes the same flag.
      query.add(new QueryExpression(false, stateExp));
      CollectionDocument projects = application.perform(query);
      for (Document project : projects) {
        // A failure on one project is only logged, so the remaining projects still get updated.
        try {
          de.norvovex.project.Project.updateAssessmentData(project, application);
        }
        catch (Exception e) {
          application.log(e, "Error autoUpdate145 for project " + project.getDisplayName(false));
        }
      }

    }
  }

  /**
   * Runs only when the Vehicle "Employee" field names "Vehicles" as its back link and Employee has
   * a "Vehicles" field. Each vehicle is saved twice so the link is written again.
   */
  public void autoUpdate146() {
    Datastore datastore = application.getDefaultDatastore();
    boolean actionsActivated = datastore.actionsActivated();
    DocumentTemplate employeeTemplate = application.getTemplate(datastore, "Employee");
    DocumentTemplate vehicleTemplate = application.getTemplate(datastore, "Vehicle");

    String vehiclesField = "Vehicles";
    String employeeField = "Employee";
    // An empty back link never equals "Vehicles", so a missing Vehicle template or field skips the
    // whole update.
    String backLink = "";
    if (vehicleTemplate != null && vehicleTemplate.hasValue(employeeField)) {
      backLink = vehicleTemplate.getField(employeeField).getProperty("BackLink", new Value("")).stringValue();
    }

    if (employeeTemplate != null && employeeTemplate.hasValue(vehiclesField) && backLink.equals(vehiclesField)) {
      Query query = Query.create(false, vehicleTemplate.getType());
      query.add(Query.exp(employeeField, "!=", new Value((byte) 8)));
      query.setClientAccess(AllClients.ALL_CLIENTS);
      CollectionDocument vehicles = application.performQuery(query);
      // Actions stay off for the loop and are then set back to the state read before it, not
      // forced on.
      datastore.activateActions(false);
      for (Document vehicle : vehicles) {
        // The employee value is copied before it is overwritten, because it is restored after the
        // first save.
        Value employee = new Value(vehicle.getValue(employeeField));
        vehicle.setValue(employeeField, new Value((byte) 8));
        try {
          // The first save stores the value set just above; the second save stores the original
          // employee again. Each save fails on its own without stopping the other.
          vehicle.save(true);
        }
        catch (Exception e) {
          application.log(e);
        }
        vehicle.setValue(employeeField, employee);
        try {
          vehicle.save(true);
        }
        catch (Exception e) {
          application.log(e);
        }
      }
      datastore.activateActions(actionsActivated);
    }
  }

  /**
   * Sets "Report" to true on every time bit with assessable time above 0, but only if the template
   * already has a "Report" field.
   */
  public void autoUpdate150() {
    DocumentTemplate timeBitTemplate = application.getTemplate(DocumentType.TIME_BIT);
    if (timeBitTemplate.hasValue("Report")) {
      Query query = Query.create(false, DocumentType.TIME_BIT);
      query.add(Query.exp("AssessableTime", ">", new Value(0d)));
      query.setClientAccess(AllClients.ALL_CLIENTS);
      // The SQL_FieldRequired_1 and _2 properties list "Id" and "AssessableTime"; "Report" is set
      // on the loaded documents afterwards.
      query.setSpecialProperty("SQL_FieldRequired_" + 1, new Value("Id"));
      query.setSpecialProperty("SQL_FieldRequired_" + 2, new Value("AssessableTime"));
      Datastore defaultDatastore = application.getDefaultDatastore();
      defaultDatastore.activateActions(false);
      CollectionDocument timeBits = application.perform(query);
      int count = timeBits.getDocumentCount();
      // Progress is logged only when the percentage goes up. With 200 time bits, the first call
      // logs nothing, because index 0 gives 0%, and the third call logs 1%.
      Progress progress = new Progress(application, "Preset report flag in time bits", count);
      for (int i = 0; i < count; i++) {
        progress.next();
        Document timeBit = timeBits.getDocument(i);
        // Notification is switched off on each document before it changes, and the save uses the
        // same second argument, false, as the other bulk saves here.
        timeBit.setNotifyOn(false);
        timeBit.setValue("Report", true);
        try {
          timeBit.save(true, false);
        }
        catch (Exception ex) {
          application.log(ex);
        }
      }
      // Actions are set back to on here, not to whatever state they had before.
      defaultDatastore.activateActions(true);
    }
  }

  /**
   * Copies each project's TopProject value into its jobs. Projects are first loaded into a map
   * keyed by their link value, so most jobs need no further load.
   */
  public void autoUpdate152() {
    Query query = new Query();
    query.setAccessControl(false);
    query.setDocumentType("Project");
    query.setClientAccess(AllClients.ALL_CLIENTS);
    query.setSpecialProperty("SQL_FieldRequired_" + 1, new Value("Project"));
    query.setSpecialProperty("SQL_FieldRequired_" + 2, new Value("Number"));
    query.setSpecialProperty("SQL_FieldRequired_" + 3, new Value("TopProject"));
    CollectionDocument projects = application.performQuery(query);
    Map<Value, Value> topMap = new HashMap<Value, Value>();
    for (int p = 0; p < projects.getDocumentCount(); p++) {
      Document project = projects.get(p);
      topMap.put(new Value(project.createDocumentLink()), project.getValue("TopProject"));
    }
    query = new Query();
    query.setAccessControl(false);
    query.setDocumentType("Job");
    query.setClientAccess(AllClients.ALL_CLIENTS);
    query.setSpecialProperty("SQL_FieldRequired_" + 1, new Value("Project"));
    query.setSpecialProperty("SQL_FieldRequired_" + 2, new Value("Number"));
    query.setSpecialProperty("SQL_FieldRequired_" + 3, new Value("Job"));
    CollectionDocument jobs = application.performQuery(query);
    application.getDatastore("Default").activateActions(false);
    int count = jobs.getDocumentCount();
    Progress progress = new Progress(application, "Persist top project in job", count);
    for (int j = 0; j < count; j++) {
      Document job = jobs.getDocument(j);
      progress.next();
      try {
        Value project = job.getValue("Project");
        if (!project.isNull()) {
          // A job whose project is not in the map follows the link once; any top project found is
          // cached so later jobs with that project skip the load.
          if (topMap.containsKey(project)) {
            job.setValue("TopProject", topMap.get(project));
          }
          else {
            try {
              Document projectDoc = job.followLink("Project", false);
              if (projectDoc != null) {
                Value top = projectDoc.getValue("TopProject");
                if (top != null && !top.isNull()) {
                  // Here the existing TopProject value is changed in place, while the map hit
                  // above replaces it through setValue.
                  job.getValue("TopProject").setValue(top);
                  topMap.put(project, top);
                }
              }
            }
            catch (Exception ex) {

            }
          }
          // Only jobs with a project are saved; jobs with a null project are neither changed nor
          // saved.
          job.save(true, false);
        }
      }
      catch (Exception ex) {
        application.log(ex);
      }

    }
    application.getDatastore("Default").activateActions(true);
  }

  /**
   * Moves the column lists of the default ProjectTable config into the ProjectPlanning document
   * with id "0" in "Clients", creating a ProjectPlanningColumn for each field that has none.
   */
  public void autoUpdate154() {
    ConfigDatastore configDatastore = (ConfigDatastore) application.getComponentOfType(ConfigDatastore.class);
    Document projectTable = configDatastore.getConfigDocument("ProjectTable", "Default");
    if (projectTable != null) {
      try {
        Document projectPlanning = application.load(new DocumentLink("Clients", "ProjectPlanning", new Value("0")));
        for (int i = 0; i < projectPlanning.size(); i++) {
          // Only fields with the same name in both documents are copied across, position by
          // position.
          if (projectTable.hasValue(projectPlanning.getName(i))) {
            projectPlanning.setValue(i, projectTable.getValue(projectPlanning.getName(i)));
          }
        }
        // The old column list is cleared first, so after this update it holds only the columns
        // added in the loop below.
        projectPlanning.collectionValue("Columns").clear();
        ValueList columns = new ValueList();
        // The lists are added with the same flag and byte arguments; the remove calls below then
        // take standard fields out again.
        columns.add(projectTable.collectionValue("Project"), false, (byte) 1);
        columns.add(projectTable.collectionValue("Process"), false, (byte) 1);
        columns.add(projectTable.collectionValue("Job"), false, (byte) 1);
        columns.add(projectTable.collectionValue("Milestone"), false, (byte) 1);
        columns.add(projectTable.collectionValue("ProjectVisible"), false, (byte) 1);
        columns.add(projectTable.collectionValue("ProcessVisible"), false, (byte) 1);
        columns.add(projectTable.collectionValue("JobVisible"), false, (byte) 1);
        columns.add(projectTable.collectionValue("MilestoneVisible"), false, (byte) 1);
        columns.add(projectTable.collectionValue("ProjectEditable"), false, (byte) 1);
        columns.add(projectTable.collectionValue("ProcessEditable"), false, (byte) 1);
        columns.add(projectTable.collectionValue("JobEditable"), false, (byte) 1);
        columns.add(projectTable.collectionValue("MilestoneEditable"), false, (byte) 1);
        columns.remove(new Value("Number"));
        columns.remove(new Value("Description"));
        columns.remove(new Value("start"));
        columns.remove(new Value("end"));
        columns.remove(new Value("Fixed"));
        columns.remove(new Value("Active"));
        columns.remove(new Value("ProjectBeginDatePlanning"));
        columns.remove(new Value("ProjectEndDatePlanning"));
        columns.remove(new Value("ProjectTimePlanning"));
        columns.remove(new Value("BeginDatePlanning"));
        columns.remove(new Value("EndDatePlanning"));
        columns.remove(new Value("Date"));
        for (Value name : columns) {
          Document column = null;
          Query query = Query.create(false, "ProjectPlanningColumn");
          query.setDatastore("Clients");
          query.add(Query.exp("Field", "=", name));
          CollectionDocument result = application.perform(query);
          if (result.getDocumentCount() > 0) {
            column = result.get(0);
          }
          else {
            column = application.create("Clients", "ProjectPlanningColumn");
            column.setValue("Name", name);
            column.setValue("Field", name);
            column.setValue("Hidden", true);
            column.setValue("Hideable", true);
          }
          column.setValue("VisibleProject", projectTable.collectionValue("ProjectVisible").contains(name) || projectTable.collectionValue("ProjectEditable").contains(name));
          // Process visibility also includes any field that is visible or editable at job level.
          column.setValue("VisibleProcess", projectTable.collectionValue("ProcessVisible").contains(name) || projectTable.collectionValue("ProcessEditable").contains(name) || projectTable.collectionValue("JobVisible").contains(name) || projectTable.collectionValue("JobEditable").contains(name));
          column.setValue("VisibleJob", projectTable.collectionValue("JobVisible").contains(name) || projectTable.collectionValue("JobEditable").contains(name));
          column.setValue("VisibleMilestone", projectTable.collectionValue("MilestoneVisible").contains(name) || projectTable.collectionValue("MilestoneEditable").contains(name));
          column.setValue("EditableProject", projectTable.collectionValue("ProjectEditable").contains(name));
          // Process editability also includes any field that is editable at job level.
          column.setValue("EditableProcess", projectTable.collectionValue("ProcessEditable").contains(name) || projectTable.collectionValue("JobEditable").contains(name));
          column.setValue("EditableJob", projectTable.collectionValue("JobEditable").contains(name));
          column.setValue("EditableMilestone", projectTable.collectionValue("MilestoneEditable").contains(name));
          column.save(true, false);
          projectPlanning.collectionValue("Columns").add(column);
        }
        projectPlanning.save(true, false);
      }
      catch (Exception ex) {
        // Any failure, including the save of a single column, stops the rest of the update;
        // columns saved before that point stay saved.
        application.handleException(ex);
      }
    }
  }

  /**
   * Runs only if EmployeeContract has an "EmployeeContractState" field, and then applies contract
   * locking to every employee in all clients.
   */
  public void autoUpdate158() {
    DocumentTemplate empContractTemplate = application.getTemplate("EmployeeContract");
    if (empContractTemplate != null && empContractTemplate.hasValue("EmployeeContractState")) {
      Query query = Query.create(false, "Employee");
      query.setClientAccess(AllClients.ALL_CLIENTS);
      CollectionDocument employees = application.performQuery(query);
      for (int c = 0; c < employees.getDocumentCount(); c++) {
        Document employee = employees.getDocument(c);
        EmployeeContract.lockUnlockEmployeeContracts(application, employee);
      }
    }
  }

	/*
	 * up-fill new field OrderedEffort/BilledEffort in Confirmation-/InvoiceLine 
	 */
	public void autoUpdate161() {
        
        DocumentTemplate template = application.getTemplate( "ConfirmationLine" );
        if ( template != null && template.hasValue( "OrderedEffort" ) ) {
            // Datastore actions are off while the lines are saved and on again after the loop. An
            // exception outside the per-document try would leave them off.
            application.getCurrentDatastore().activateActions( false );
            Query q = new Query();
            q.setDocumentType( "ConfirmationLine" );
            q.setClientAccess( AllClients.ALL_CLIENTS );
            q.setAccessControl( false );
            CollectionDocument result = application.performQuery( q );
            for ( int i = 0; i < result.getDocumentCount(); i++ ) {
                Document document = result.getDocument( i );
                if ( !document.getValue( "Source" ).isNull() ) {
                    // A Source that links to a Job marks the line as effort. Any other link type
                    // sets false. Lines without a Source keep their value but are still saved.
                    if ( document.documentLinkValue( "Source" ).getType().equals( "Job" ) )
                        document.setValue( "OrderedEffort", true );
                    else
                        document.setValue( "OrderedEffort", false );
                }
                try {
                    document.save( true );
                } catch ( Exception ex ) {
                    application.handleException( ex );
                }
            }
            application.getCurrentDatastore().activateActions( true );
        }
        
        template = application.getTemplate( "InvoiceLine" );
        if ( template != null && template.hasValue( "BilledEffort" ) ) {
            application.getCurrentDatastore().activateActions( false );
            Query q = new Query();
            q.setDocumentType( "InvoiceLine" );
            q.setClientAccess( AllClients.ALL_CLIENTS );
            q.setAccessControl( false );
            CollectionDocument result = application.performQuery( q );
            for ( int i = 0; i < result.getDocumentCount(); i++ ) {
                Document document = result.getDocument( i );
                if ( !document.getValue( "Source" ).isNull() ) {
                    if ( document.documentLinkValue( "Source" ).getType().equals( "Job" ) )
                        document.setValue( "BilledEffort", true );
                    else
                        document.setValue( "BilledEffort", false );
                }
                try {
                    document.save( true );
                } catch ( Exception ex ) {
                    application.handleException( ex );
                }
            }
            application.getCurrentDatastore().activateActions( true );
        }

	}

	/*
	 * Update rights of working time documents 
	 */
    public void autoUpdate163() {

        // find documents
        Datastore datastore = application.getDefaultDatastore();
        Query wtQuery = Query.create( false, "WorkingTime" );
        wtQuery.setClientAccess( AllClients.ALL_CLIENTS );
        // Sets the query to load all matching WorkingTime documents.
        SQLDatastore.loadAll( wtQuery );

        application.log( "update rights in WorkingTimes" );

        // Actions are off while rights are rebuilt. The iterator catches every exception itself,
        // so the loop always reaches the line that turns them back on.
        datastore.activateActions( false );
        datastore.query( wtQuery, new QueryIterator() {
            public boolean iterate( Document document, boolean useAccessControl ) {
                try {
                    WorkingTime.createRights( document, true );
                }
                catch ( Exception ex ) {
                    application.log( "could not update rights in " + document);
                }
                // Returning true continues the iteration after a failed document, so one bad
                // record does not stop the update.
                return true;
            }
        } );
        datastore.activateActions( true );

    }

    /*
     * Remove Collection property from all WorkflowConfig transitions
     */
    public void autoUpdate164() {
        
        Query query = Query.create( false, "WorkflowConfig" );
        query.setDatastore( "WorkflowConfig" );
        CollectionDocument documents = (CollectionDocument) application.perform( query );
        for ( Document document : documents ) {
            try {
                // Collection is a property of the Name field, so it is removed at that field's
                // index.
                int index = document.getIndex( "Name" );
                if ( document.getProperty( index, "Collection" ) != null ) {
                    document.removeProperty( index, "Collection" );
                    document.save( true );
                    application.log( "collection removed in " + document.getDisplayName() );                    
                }
                    
            }
            catch ( Exception ex ) {
                application.log( "could not remove collection in " + document.getDisplayName() ); 
            }         
        }

    }

    /*
     * remove MaxCapability entries of abstract employees, where no team assignments exists.
     */
    public void autoUpdate165() {
        
        try {

            DocumentTemplate teamAssignmentTemplate = application.getTemplate( "TeamAssignment" );
            if ( teamAssignmentTemplate != null ) {

                // find all abstract records
                Query query = Query.create( false, "Employee" );
                query.add( "Status", "=", new Value( "Abstract" ) );
                CollectionDocument abstracts = application.performQuery( query );

                // find all TeamAssignments
                query = Query.create( false, "TeamAssignment" );
                query.setClientAccess( AllClients.ALL_CLIENTS );
                CollectionDocument assignments = application.performQuery( query );

                // sum capability over all assignments
                Set<String> abstractsWithAssignment = new HashSet<String>();
                for ( int i = 0; i < assignments.getDocumentCount(); i++ ) {
                    Document assignment = assignments.getDocument( i );
                    if ( !assignment.getValue( "AbstractEmployee" ).isNull() ) {
                        // Capacity is summed for each assignment that has an abstract employee. A
                        // fresh set is passed on every call.
                        TeamAssignmentUtils.sumCapacity( application, assignment, new HashSet<String>() );
                        try {
                            String absKey = Links.getFirstKey( application, assignment.documentLinkValue( "AbstractEmployee" ) );
                            // Keys whose link cannot be resolved are skipped, so those abstract
                            // employees look unassigned and get their capability reset below.
                            abstractsWithAssignment.add( absKey );
                        }
                        catch ( DataNotFoundException ex ) {
                            application.log( ex );
                        }
                    }                    
                }

                // remove capacities if no team assignment exists
                for ( int e = 0; e < abstracts.getDocumentCount(); e++ ) {
                    Document abstractEmployee = abstracts.getDocument( e );
                    String key = abstractEmployee.stringValue( "Employee" );
                    // Compared with the Employee field, which must hold the same key form that
                    // Links.getFirstKey returns.
                    if ( !abstractsWithAssignment.contains( key ) ) {
                        try {
                            // MaxCapability is set to 0 rather than cleared.
                            abstractEmployee.setValue( "MaxCapability", 0d );
                            abstractEmployee.save( true, false );
                        }
                        catch ( Exception ex ) {
                            application.log( ex );
                        }
                    }
                }

            }
            
        }
        catch ( Exception ex ){
            application.log( ex );
        }

    }

	/**
	 * Copies the single ProjectIssue of each Unit into its ProjectIssues collection.
	 * 
	 */
	public void autoUpdate181() {
		
		// Nothing happens unless both templates exist and Unit has both the old single field and
		// the new collection field.
		DocumentTemplate projectIssueTemplate = application.getTemplate(
				"ProjectIssue");
		DocumentTemplate unitTemplate = application.getTemplate("Unit");
		if ( projectIssueTemplate == null || unitTemplate == null ) {
			return;
		}
		
		if ( !unitTemplate.hasValue( "ProjectIssue" ) ||
				!unitTemplate.hasValue( "ProjectIssues" ) ) {
			return;
		}
		
		String queryDocument = "Unit";
		String fieldSource = "ProjectIssue";
		String fieldTarget = "ProjectIssues";
		
		ValueList valueList = new ValueList();
		Query q1 = Query.create( queryDocument );
		q1.setClientAccess( AllClients.ALL_CLIENTS );
		CollectionDocument documents = null;
		documents = application.perform(q1);
		
		if (documents != null && documents.getDocumentCount() != 0 ) {
			try {
				for ( Document document : documents ) {
					// Only units with a value in ProjectIssue and an empty ProjectIssues are
					// changed. Running the update again therefore adds nothing twice.
					if ( J.notNull( document.getValue( fieldSource ) ) &&
							J.isNull( document.getValue( fieldTarget ) ) ) {
						Value value = document.getValue( fieldSource );
						valueList.add(value, (byte)1);
						document.setValue( fieldTarget, valueList );
						valueList.clear();
						document.save( true, false );
					}
				}
			} catch (DatastoreException e) {
				application.log(e);
			} catch (ApplicationException e) {
				application.log(e);
			}
		}
	}

	/**
	 * Scans every field of the document and rewrites links that point into the "Config" datastore.
	 * Only fields listed in fixedFields, written as "DocumentType.FieldName", are touched. Returns
	 * true if at least one field was replaced, so the caller can decide whether the document needs
	 * saving.
	 */
	private boolean fixLinks( Set<String> fixedFields, Document document ) {
		boolean changed = false;
		
		for ( int i = 0; i < document.size(); i++ ) {
			String field = document.getType() + "." +
					document.getField( i );
			if ( fixedFields.contains( field ) ) {
				// The value is wrapped in a new Value before fixLink changes its link, and the
				// result is then written back through setValue.
				Value value = new Value( document.getValue( i ) );
				if ( !value.isNull() ) {
					// type 8: document link
					if ( value.getType() == 8 ) {
						if ( fixLink( value ) ) {
							// The field is first set to an empty link value and only then to the
							// rewritten link. This order is kept whenever a field is replaced
							// here.
							document.setValue( i, new Value(
									(byte) 8 ) );
							document.setValue( i, value );
							changed = true;
							application.log( "SET " + document + " " + 
									document.getName( i ) + " " +
									value );
						}
					}

					// type 7: collection
					if ( value.getType() == 7 ) {
						// A new list is built holding every entry, changed or not, so entry order
						// and unchanged links are preserved. The field is replaced only when at
						// least one entry was rewritten.
						ValueList oldCollection = document.collectionValue( i );
						ValueList newCollection = new ValueListImpl();
						boolean changedCollection = false;
						for ( int c = 0; c < oldCollection.size(); c++ ) {
							Value entry = oldCollection.get( c );
							if ( fixLink( entry ) ) {
								changedCollection = true;
								application.log( "SET " + document + " " + 
										document.getName( i ) + " " +
										entry );
							}
							newCollection.add( entry );
						}
						
						if ( changedCollection ) {
							// The same two steps are used for the collection: first an empty
							// collection value, then the rebuilt list.
							document.setValue( i, new Value(
									(byte) 7 ) );
							document.setValue( i, newCollection );
							changed = true;
						}
					}
				}
			}
		}
		return changed;
	}

	/**
	 * Rewrites a "Config" link to "WorkflowConfig" in place and stores it back into the value.
	 * Returns false for null links and for links to any other datastore, so calling it again on a
	 * rewritten value changes nothing.
	 */
	private boolean fixLink( Value value ) {
		DocumentLink link = value.documentLinkValue();
		if ( link != null && link.getDatastore().equals( "Config" ) ) {
			link.setDatastore( "WorkflowConfig" );
			value.setValue( link );
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Removes every field property except "IsKey" and "Type". Returns true if any property was
	 * removed.
	 */
	private boolean fixProperties( Document document ) {
		boolean changed = false;
		for ( int i = 0; i < document.size(); i++ ) {
			// The loop iterates over a copy of the property map, because it removes properties
			// from the document while iterating.
			Map<String,Value> properties = new HashMap<>(
					document.getProperties( i ) );
			Iterator<String> k = properties.keySet().iterator();
			while ( k.hasNext() ) {
				String key = k.next();
				if ( !key.equals( "IsKey" ) && !key.equals( "Type" ) ) {
					document.removeProperty( i, key );
					changed = true;
				}
			}
		}
		return changed;
	}

	/**
	 * Access control is switched off on the link before loading, so deletion does not depend on
	 * the current user's rights. A missing document and every listed failure are ignored, so
	 * deleting something already gone does nothing.
	 */
	private void deleteDocument( DocumentLink link ) {
		link.setAccessControl( false );
		try {
			Document document = application.getDocument( link );
			if ( document != null ) {
				document.delete( true, true, "Shredder" );
			}
		} catch ( DataNotFoundException ex ) {
		} catch ( AccessException ex ) {
		} catch ( DatastoreException ex ) {
		} catch ( ApplicationException ex ) {
		}
	}

	private void updateXmlDocs( String datastoreName, String documentType ) {
		Query query = Query.create( false, documentType );
		CollectionDocument documents = application.perform( query, datastoreName );
		for ( int i = 0; i < documents.getDocumentCount(); i++ ) {
			Document document = documents.getDocument( i );
			// Only documents whose structure check returns true are saved again. Actions on the
			// datastore are off during the save and are switched back on in the finally block,
			// even when the save fails.
			if ( document.checkStructure( true, true ) ) {
				try {
					document.getDatastore().activateActions( false );
					document.save( true );
				} catch ( Exception ex ) {
					BsmLogger.logger.error( 
							"Error while updating WorkflowGroup document " + 
							document, ex );
				} finally {
					document.getDatastore().activateActions( true );
				}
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


    public void autoUpdate122() throws DatastoreException, ApplicationException {
        DocumentTemplate moduleHeadTemplate = application.getTemplate( "ModuleHead" );
        // Applies only when the template exists and its "Name" field has no "FieldUnique" property
        // yet, so running it again changes nothing. The template document itself is loaded and
        // edited, which requires the template to be a DocumentBasedTemplate.
        if( moduleHeadTemplate != null && moduleHeadTemplate.getField( "Name" ).getProperty( "FieldUnique" ) == null ) {
            Document tempDoc = application.load( ( ( DocumentBasedTemplate ) moduleHeadTemplate ).getDocumentLink() );
            tempDoc.setProperty( "Name", "FieldUnique", new Value( true ) );
            tempDoc.save( true );
        }
    }


    public void autoUpdate126() throws DatastoreException, ApplicationException {
        // recreate the figure cache database
        PersistentFigureCache persistentFigureCache = ( PersistentFigureCache ) application.getComponentOfType( PersistentFigureCache.class );
        persistentFigureCache.recreateDatabase();
    }


    public void autoUpdate131() throws DatastoreException, ApplicationException {
        // update calendars, set working days on 5 days/week, if no working days/week is defined.
        Query query = Query.create( false, "Calendar" );
        // Matches both stored forms of an unset working-days value and sets each match to 5.
        query.add( Query.or( Query.exp( "WorkingDaysWeek", "=", new Value( ( byte ) 2 ) ), Query.exp( "WorkingDaysWeek", "=", new Value( 0 ) ) ) );
        query.setClientAccess( AllClients.ALL_CLIENTS );
        CollectionDocument documents = application.perform( query );
        
        for( Document document : documents ) {
            document.setValue( "WorkingDaysWeek", new Value( 5 ) );
            // The action state is read from the document but restored on its datastore, around the
            // save only.
            boolean actionsActive = document.actionsActivated();
            document.getDatastore().activateActions( false );
            document.save( true );
            document.getDatastore().activateActions( actionsActive );
            application.log( "SET " + document + " WorkingDaysWeek to default (5)" );
        }
        
    }


  /**
   * Removes the "Has119" and "Column119_*" fields from every planning configuration in the
   * "Settings" datastore. A document is saved only if at least one field was present.
   */
  public void autoUpdate147() {
    Query query = Query.create(false, "ProjectPlanningConfiguration");
    query.setDatastore("Settings");
    CollectionDocument queryResult = application.perform(query);
    String f1 = "Has119";
    String f2 = "Column119_Name";
    String f3 = "Column119_Sort";
    String f4 = "Column119_Visible";
    String f5 = "Column119_ReadOnly";
    String f6 = "Column119_Size";
    for (int c = 0; c < queryResult.getDocumentCount(); c++) {
      Document ppConfig = queryResult.getDocument(c);
      boolean changed = false;
      if (ppConfig.hasValue(f1)) {
        ppConfig.removeField(f1);
        changed = true;
      }
      if (ppConfig.hasValue(f2)) {
        ppConfig.removeField(f2);
        changed = true;
      }
      if (ppConfig.hasValue(f3)) {
        ppConfig.removeField(f3);
        changed = true;
      }
      if (ppConfig.hasValue(f4)) {
        ppConfig.removeField(f4);
        changed = true;
      }
      if (ppConfig.hasValue(f5)) {
        ppConfig.removeField(f5);
        changed = true;
      }
      if (ppConfig.hasValue(f6)) {
        ppConfig.removeField(f6);
        changed = true;
      }
      if (changed) {
        try {
          // Save errors are dropped silently, so a document that cannot be saved keeps its old
          // fields.
          ppConfig.save(true, false);
        }
        catch (Exception ex) {

        }
      }
    }
    // The reload runs even when no document changed.
    Server.getServer().reload();
  }


  /**
   * Rewrites each "Group:" entry in a timed action's user groups as "Group:<id> (<name>)" by
   * looking up the name in the action's own client. Entries that match no group, and entries
   * without the prefix, are kept as they are.
   */
  public void autoUpdate148() {
    String groupField = "Usergroup";
    String groupPrefix = "Group:";

    Datastore datastore = application.getDefaultDatastore();
    boolean actionsActivated = datastore.actionsActivated();
    Query query = Query.create(false, "TimedAction");
    query.setClientAccess(AllClients.ALL_CLIENTS);
    query.add(Query.exp(groupField, "!=", new Value((byte) 7)));
    CollectionDocument timedActions = application.performQuery(query);
    datastore.activateActions(false);
    ValueList newGroups;
    for (Document timedAction : timedActions) {
      // A new list is built for each action so that entries from the previous action are not
      // carried over.
      newGroups = new ValueList();
      ValueList groups = timedAction.collectionValue(groupField);
      for (Value v : groups) {
        String name = v.stringValue();
        String newName = name;
        if (name.startsWith(groupPrefix)) {
          // Only the text after the first "Group:" is taken as the name, so for "Group:Sales" the
          // lookup is for "Sales".
          String groupName = J.afterFirst(name, groupPrefix);
          AccessManager accessManager = application.getAccessManager();
          Group group = accessManager.getGroupByName(timedAction.getClientId(), groupName);
          if (group != null) {
            newName = groupPrefix + group.getId() + " (" + group.getName() + ")";
          }
        }
        newGroups.add(newName);
      }
      timedAction.setValue(groupField, newGroups);
      try {
        timedAction.save(true);
      }
      catch (Exception e) {
        application.log(e);
      }
    }
    // The action state read before the loop is restored, even if saves failed.
    datastore.activateActions(actionsActivated);
  }


  /**
   * Deletes estimations whose date is after their job's closed date. Unlike the other updates, the
   * first failure is rethrown and stops the loop.
   */
  public void autoUpdate151() {
    Query query = Query.create(false, DocumentType.ESTIMATION);
    query.setClientAccess(AllClients.ALL_CLIENTS);
    // The three expressions are added in order: link Job, then require a closed date, then compare
    // the estimation's Date with Job.Closed.
    query.add(Query.exp("Job", "->", "Job"));
    query.add(Query.exp("Job.Closed", "!=", new Value((byte) 4)));
    query.add(Query.exp("Date", ">", "Job.Closed"));
    CollectionDocument estimations = application.perform(query);
    Progress progress = new Progress(application, "Delete estimations after job closed date", estimations.getDocumentCount());
    for (Document estimation : estimations) {
      progress.next();
      try {
        estimation.delete(true, true, StandardArchives.DEFAULT);
      }
      catch (Exception e) {
        throw new BsmRuntimeException(e, Phrase.errorWhilePerforming(Phrase.delete(estimation)));
      }
    }
  }


  /**
   * Pass 0 handles "ManualPosition" and pass 1 handles "RebatePosition". A type without a template
   * is skipped.
   */
  public void autoUpdate153() {
    application.getCurrentDatastore().activateActions(false);
    for (int t = 0; t < 2; t++) {
      Query q = new Query();
      q.setAccessControl(false);
      q.setSpecialProperty("SQL_LoadAll", new Value(true));
      q.setClientAccess(AllClients.ALL_CLIENTS);
      String templateName = "ManualPosition";
      if (t == 1) {
        templateName = "RebatePosition";
      }
      DocumentTemplate template = application.getTemplate(templateName);
      if (template != null) {
        q.setDocumentType(templateName);
        q.setAccessControl(false);
        CollectionDocument result = application.performQuery(q);
        for (int i = 0; i < result.getDocumentCount(); i++) {
          Document document = result.getDocument(i);
          CreateAccessRights createAccess = template.getCreateAccessRights();
          if (createAccess != null) {
            IndividualAccessRights access = document.getAccessRights();
            if (access != null) {
              // Keeps the owner, relatives and friends of each document and replaces only its
              // rights with the template's create rights. Documents without rights, or a template
              // without create rights, are left unchanged.
              IndividualAccessRights newAccess = new IndividualAccessRights(access.getOwner(), access.getRelatives(), access.getFriends(), createAccess);
              document.setAccessRights(newAccess);
              try {
                document.save(true);
              }
              catch (Exception ex) {
                application.handleException(ex);
              }
            }
          }
        }
      }
    }
    application.getCurrentDatastore().activateActions(true);
  }


  /**
   * Works like autoUpdate153 for TravelApplication, but only when the template has a "TravelBegin"
   * field.
   */
  public void autoUpdate155() {
    DocumentTemplate template = application.getTemplate("TravelApplication");
    if (template != null && template.hasValue("TravelBegin")) {
      Query q = new Query();
      q.setDocumentType("TravelApplication");
      q.setAccessControl(false);
      q.setSpecialProperty("SQL_LoadAll", new Value(true));
      q.setClientAccess(AllClients.ALL_CLIENTS);
      q.setAccessControl(false);
      CollectionDocument result = application.performQuery(q);
      for (int i = 0; i < result.getDocumentCount(); i++) {
        Document document = result.getDocument(i);
        CreateAccessRights createAccess = template.getCreateAccessRights();
        if (createAccess != null) {
          IndividualAccessRights access = document.getAccessRights();
          if (access != null) {
            IndividualAccessRights newAccess = new IndividualAccessRights(access.getOwner(), access.getRelatives(), access.getFriends(), createAccess);
            document.setAccessRights(newAccess);
            try {
              document.save(true);
            }
            catch (Exception ex) {
              application.handleException(ex);
            }
          }
        }
      }
    }
  }


  /**
   * Sets every access level of the ProjectTable config to 2. When it has no rights yet, new rights
   * are created with owner, relatives and friends all 0.
   */
  public void autoUpdate156() {
    ConfigDatastore configDatastore = (ConfigDatastore) application.getComponentOfType(ConfigDatastore.class);
    Document projectTable = configDatastore.getConfigDocument("ProjectTable", "Default");
    // This throws if the config document does not exist, because there is no null check, unlike
    // autoUpdate154.
    IndividualAccessRights rights = projectTable.getAccessRights();
    if (rights == null) {
      rights = new IndividualAccessRights(0, 0, 0, (byte) 2, (byte) 2, (byte) 2, (byte) 2);
    }
    else {
      rights.setOwnerAccess((byte) 2);
      rights.setRelativesAccess((byte) 2);
      rights.setFriendsAccess((byte) 2);
      rights.setOthersAccess((byte) 2);
    }
    projectTable.setAccessRights(rights);
    try {
      projectTable.save(true, false);
    }
    catch (Exception ex) {
      application.log("Could not change access rights in ProjectTable_Default");
    }
  }


  /**
   * Maps the old GUI values "GUI3", "GUI4" and "GUI5" to GuiLevel names. Any other value is
   * skipped without saving.
   */
  public void autoUpdate157() {
    Query query = Query.create(false, "Employee");
    CollectionDocument employees = application.perform(query);
    for (int i = 0; i < employees.getDocumentCount(); i++) {
      Document employee = employees.getDocument(i);
      if (employee.hasValue("GUI")) {
        String old = employee.stringValue("GUI");
        if (old != null) {
          String value = null;
          if (old.equals("GUI3")) {
            value = GuiLevel.THREE.toString();
          }
          else if (old.equals("GUI4")) {
            value = GuiLevel.FOUR.toString();
          }
          else if (old.equals("GUI5")) {
            value = GuiLevel.FIVE.toString();
          }
          else {
            continue;
          }
          try {
            employee.setValue("GUI", value);
            employee.save(true);
          }
          catch (ApplicationException ex) {
            application.log(ex);
          }
          catch (DatastoreException ex) {
            application.log(ex);
          }
        }
      }
    }
  }

    public void autoUpdate134() {
        // Recalculate campaign objectives and store the contact campaign states on the contacts.
        DocumentTemplate campaignTemplate = application.getTemplate( "Campaign" );
        // Campaign objectives are recalculated first, for every campaign, before the contact
        // states are copied below.
        if( campaignTemplate != null && campaignTemplate.hasValue( "ContactCampaignStates" ) ) {
            Query query = Query.create( false, campaignTemplate.getType() );
            CollectionDocument queryResult = application.performQuery( query );
            for( Document campaign : queryResult ) {
                CampaignUtils.calculateActualMeasurandofObjectives( campaign );
            }
        }
        DocumentTemplate contactTemplate = application.getTemplate( "Contact" );
        if( contactTemplate != null && contactTemplate.hasValue( "ContactCampaignStates" ) ) {
            Query query = Query.create( false, contactTemplate.getType() );
            query.add( Query.exp( "Campaign", "!=", new Value( ( byte ) 7 ) ) );
            CollectionDocument contacts = application.performQuery( query );
            boolean actionsActivated = application.getDefaultDatastore().actionsActivated();
            application.getDefaultDatastore().activateActions( false );
            // One query per contact. Contacts without any ContactCampaignState keep their current
            // value, and a failed save is logged without stopping the loop.
            for( Document contact : contacts ) {
                Query ccsQuery = Query.create( false, "ContactCampaignState" );
                ccsQuery.add( Query.exp( "Contact", "=", new Value( contact ) ) );
                CollectionDocument contactCampaignStates = application.performQuery( ccsQuery );
                if( contactCampaignStates.getDocumentCount() > 0 ) {
                    contact.setValue( "ContactCampaignStates", contactCampaignStates.getCollection() );
                    try {
                        contact.save( true );
                    } catch( Exception e ) {
                        application.log( e );
                    }
                }
            }
            application.getDefaultDatastore().activateActions( actionsActivated );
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

	/**
	 * Runs update 179 again.
	 * 
	 */
	public void autoUpdate182() {
		
		autoUpdate179();
	}

	/**
	 * Migration of ProjectPlanning columns to ProjectPlanning configurations.
	 *
	 */
	public void autoUpdate184() {
		
		Query query = Query.create( false, "ProjectPlanning" );
		query.setDatastore( "Clients" );
		query.setClientAccess( AllClients.ALL_CLIENTS );
		
		CollectionDocument configs = application.perform( query );
		
		ValueList newColumns = new ValueList();
		newColumns.add( new DocumentLink( "Clients", "ProjectPlanningColumn",
				new Value( "Description" ) ) );
		newColumns.add( new DocumentLink( "Clients", "ProjectPlanningColumn",
				new Value( "Start" ) ) );
		newColumns.add( new DocumentLink( "Clients", "ProjectPlanningColumn",
				new Value( "End" ) ) );
		newColumns.add( new DocumentLink( "Clients", "ProjectPlanningColumn",
				new Value( "Duration" ) ) );
		newColumns.add( new DocumentLink( "Clients", "ProjectPlanningColumn",
				new Value( "Fixed" ) ) );
		
		// Column documents are kept per client, keyed by client id and column link, because every
		// client has its own copy of each column.
		Map< SimpleCompoundKey, Document > columnDocuments =	new HashMap<>();
		ClientManager clientManager = (ClientManager)
				application.getComponentOfType( ClientManager.class );
		for ( Client client : clientManager.getClients() ) {
			for ( Value column : newColumns ) {
				SimpleCompoundKey key = new SimpleCompoundKey( client.getId(), column );
				try {
					Document document = application.load( client.getId(),
							column.documentLinkValue() );
					columnDocuments.put( key, document );
				} catch ( DataNotFoundException ex ) {
					application.log( "could not load: " + key );
				}
			}
		}
		
		Value numberColumn = new Value( new DocumentLink( "Clients",
				"ProjectPlanningColumn", new Value( "Number" ) ) );

		for ( Document config : configs ) {
			StringList changes = new StringList( ", " );
			
			ValueList columns = config.collectionValue( "Columns" );
			// When the Number column is present, the new columns go right after it. Otherwise they
			// go at the front. position++ keeps their order as listed in newColumns.
			int position = columns.contains( numberColumn ) ? 1 : 0;  // insert after number
			
			for ( Value newColumn : newColumns ) {
				Document columnDocument = columnDocuments.get( 
						new SimpleCompoundKey( config.getClientId(), newColumn ) );
				// A column is added only if the config lacks it and its column document could be
				// loaded for that config's client.
				if ( !columns.contains( newColumn ) && columnDocument != null ) {
					columns.add( position++, newColumn );
					
					try {
						// The column document gets a back link to the config, so both sides refer
						// to each other.
						columnDocument.collectionValue( "Config" ).add( new Value( config ),
								(byte) 1 );
						columnDocument.save( true, false );
					} catch ( DatastoreException ex ) {
						application.log( ex );
					} catch ( ApplicationException ex ) {
						application.log( ex );
					}
					
					changes.add( newColumn.toString() );
				}
			}
			
			try {
				config.save( true, false );
				application.log( changes.size() + " columns added to " + 
						config.getClientId() + " " + config + ": " +
						changes.toString() );
			} catch ( DatastoreException ex ) {
				application.log( ex );
			} catch ( ApplicationException ex ) {
				application.log( ex );
			}
		}		 
	}

	/**
	 * Re-check job numbers.
	 *
	 */
	public void autoUpdate189() {
		
		Datastore datastore = application.getDefaultDatastore();
		// Events on the default datastore are stopped for the whole run and restarted in finally.
		StopEvents stop = new StopEvents( datastore, datastore.actionsActivated() );
		
		try {
			ClientManager clientManager = ClientManager.getInstance();
			for (Client client : clientManager.getClients()) {
				// Each client gets its own application, so queries and the job number checker work
				// on that client's jobs only.
				Application clientApplication = new ComponentApplication(client.getId());
				
				Query query = Query.create( false, "Job" );
				query.sort( "Job", false );
				CollectionDocument allJobs = clientApplication.perform( query );
	
				Progress progress = new Progress( application, "check job numbers (" + 
						client.getId() + ")", allJobs.getDocumentCount() );
				
				JobNumberChecker checker = JobNumberChecker.getInstance( 
						clientApplication, false );
				for (Document job : allJobs) {
					try {
						checker.checkJobNumber( job );
						if (job.needSave()) {
							job.save( true, false );
						}
					} catch ( Exception ex ) {
						
					} finally {
						progress.next();
					}
				}
			}
		} finally {
			stop.restart();
		}
	}

	public void autoUpdate24() throws DatastoreException, ApplicationException {
		Datastore defaultDatastore = application.getDefaultDatastore();
		AccessManager accessManager = application.getAccessManager();

		// Default Role in Employee updaten.
		Query query = Query.create(false, "Employee");
		CollectionDocument employees = application.perform(query, application.getDefaultDatastore());
		int count = employees.getDocumentCount();
		Progress progress = new Progress(application,"Set default role in employee",count);
		for (int i = 0; i < count; i++) {
			progress.next();
			Document employee = employees.getDocument(i);
			String groupName = employee.stringValue("Usergroup");
			// Groups are looked up under "0". An employee whose group is not found only gets a
			// warning and keeps the DefaultRole it has.
			Group group = accessManager.getGroupByName("0", groupName);
			if (group == null) {
				application.log("Warning: Employee "+employee+" has no existing usergroup. Please fix.");
			} else {
				try {
					RoleLink roleLink = new RoleLink(group);
					employee.setValue("DefaultRole", roleLink.getDocumentLink(application));
					defaultDatastore.activateActions(false);
					employee.save(true);
					defaultDatastore.activateActions(true);
					// Rights are updated after the employee has been saved with its new
					// DefaultRole.
					Employee.updateRightsUser(employee, true);
				} catch (Throwable ex) {
					application.log(ex, "Error updating Employee Usergroup -> DefaultRole for '"+employee+"'");
				}
			}
		}

		// IsRole automatisch setzen.
		ValueList usergroups = application.getCollectionManager().get("Usergroups");
		progress = new Progress(application, "Set IsRole flag in usergroups", usergroups.size());
		for (Iterator<Value> i = usergroups.iterator(); i.hasNext();) {
			progress.next();
			String groupName = i.next().stringValue();
			Group group = accessManager.getGroupByName("0", groupName);
			if (group != null) {
				group.setIsRole(true);
				accessManager.update(group);
			}
		}
		
		// Statische Kollektion "Usergroups" löschen.
		File file = new File(Fullname.fullname("config/collections/Collection_Usergroups.xml"));
		// The file is removed only if it exists. The delete result is not checked.
		if (file.exists()) {
			file.delete();
		}
		
		// DefaultRole in Projectile Config setzen.
		EmployeeRole employeeRole = (EmployeeRole) application.getComponentOfType(EmployeeRole.class);
		Group group = employeeRole.getGroup("0");
		if (group != null) {
			ConfigDatastore configDatastore = (ConfigDatastore) application.getComponentOfType(ConfigDatastore.class);
			Document projectileDefault = configDatastore.getConfigDocument("Projectile", "Default");
			// Set only when DefaultRole is empty, so an existing value is kept.
			if (projectileDefault.getValue("DefaultRole").isNull()) {
				projectileDefault.setValue("DefaultRole", employeeRole.getRoleLink("0").getDocumentLink(application));
				boolean actionsActive = configDatastore.actionsActivated();
				configDatastore.activateActions(false);
				projectileDefault.save(true);
				configDatastore.activateActions(actionsActive);
			}
		}
	}

    public void autoUpdate29() throws DatastoreException, ApplicationException {
        if (application.hasTemplate("Default", "ConfirmationHeader")) {
            DocumentTemplate confirmationHeaderTemplate = application.getTemplate("ConfirmationHeader");
            if (confirmationHeaderTemplate.hasValue("ConfirmationStatus")) {
                Query query = new Query();
                query.setDocumentType("ConfirmationHeader");
                query.setAccessControl(false);
                // Picks only headers whose status equals the empty string. Headers that already
                // hold a status are left untouched.
                query.add(Query.exp("ConfirmationStatus", "=", new Value("")));
                CollectionDocument result = application.performQuery(query);
                Datastore defaultDatastore = application.getDefaultDatastore();
                // Datastore actions are switched off while the documents are rewritten and
                // switched back on afterwards. If a save throws, the method exits before that last
                // call and actions stay off.
                defaultDatastore.activateActions(false);
                for (int i = 0; i < result.getDocumentCount(); i++) {
                    Document confDoc = result.getDocument(i);
                    confDoc.setValue("ConfirmationStatus", new Value(ConfirmationStatus.NO_CONFIRMATION.toString()));
                    confDoc.save(true);
                }
                defaultDatastore.activateActions(true);
            }
        }
    }

	/**
	 * 
	 * Recalculates the profitability of projects from planned turnover and
	 * project cost planning.
	 * 
	 */
	public void autoUpdate31() {
		
        Query query = new Query();
        query.setAccessControl( false );
        query.setDocumentType("Project");
        query.setSpecialProperty("SQL_FieldRequired_1", 
                new Value( "Project" ) );
        query.setSpecialProperty("SQL_FieldRequired_2", 
                new Value( "ProjectCostPlanning" ));
        
        CollectionDocument result = application.performQuery(query);
        
        Datastore defaultDatastore = application.getDefaultDatastore();
        defaultDatastore.activateActions( false );   // deactivate actions
        
        for (int i = 0; i < result.getDocumentCount(); i++) {
            Document document = result.getDocument(i);
            
            double projectCostPlanning = document.doubleValue("ProjectCostPlanning");
            
            // Profitability is computed only for positive cost planning, which avoids dividing by
            // zero. With a planned turnover of 150 and cost planning of 100, (150/100 − 1) × 100
            // gives 50.
            if (projectCostPlanning > 0) {
            	double plannedTurnover = de.norvovex.project.Project.getPlannedTurnOver(document);
            	double profitability = (plannedTurnover/projectCostPlanning - 1) * 100;
            	if ( document.hasValue( "Profitability" ) ) {
            		document.setValue("Profitability", profitability);
                
	                try {
	                    document.save(true);
	                } catch (ApplicationException ex) {
	                    application.log(ex);
	                } catch (DatastoreException ex) {
	                    application.log(ex);
	                }
            	}
            }
        }
        defaultDatastore.activateActions( true );   // reactivate actions
	}

    public void autoUpdate33() {
        DocumentTemplate template = application.getTemplate("Default", "EmployeeTimeAccountChange");
        if (template != null) {
            try {
                ((SQLDatastore) application.getDatastore("Default")).fixTimestamp(template, "BookingDate", "DATE");
            } catch (DatastoreException ex) {
                BsmLogger.logger.error("Error: Change type of field pBookingDate in table pEmployeeTimeAccountChange"
                        + "\t from TIMESTAMP to DATE (mysql only)", ex);
            }
        }
    }

    public void autoUpdate35() {
        updateXmlDocs("Config", "WorkflowGroup");
        updateXmlDocs("WorkflowConfig", "WorkflowGroup");
        updateXmlDocs("Conditions", "ConditionConfig");
    }

    public void autoUpdate36() {
        updateXmlDocs("Conditions", "ConditionConfig");
    }

    public void autoUpdate40() throws DatastoreException, ApplicationException {
        ProjectWorkflowConfig projectWorkflowConfig = (ProjectWorkflowConfig) application.getComponentOfType(ProjectWorkflowConfig.class);
        Collection<Value> transitions = projectWorkflowConfig.getTransitions();
        // Transitions are filled from the Config store only when the list is empty, so a workflow
        // that already has transitions is never changed.
        if (transitions.size() < 1) {
            Query query = new Query();
            query.setDatastore("Config");
            query.setAccessControl(false);
            query.setDocumentType("ProjectTransition");
            CollectionDocument result = application.performQuery(query);
            for (int i = 0; i < result.getDocumentCount(); i++) {
                Document transDoc = result.getDocument(i);
                transitions.add(new Value(transDoc.createDocumentLink()));
            }
            projectWorkflowConfig.setTransitions(transitions);
            projectWorkflowConfig.save();
        }
    }

    public void autoUpdate46() throws DatastoreException, ApplicationException {
        deleteDocument(new DocumentLink("Conditions", "ConditionConfig", new Value("ProjectValid")));
    }

    public void autoUpdate47() throws DatastoreException, ApplicationException {
        Query query = Query.create(false, "Report");
        CollectionDocument reports = application.perform(query, "Reports");
        Iterator<Document> i = reports.iterator();
        while (i.hasNext()) {
            Document document = i.next();
            // The names are collected first and removed in a second loop. Removing them while
            // iterating over the live property key set could disturb that iteration.
            Collection<String> oldNames = CollectionUtils.getEntriesMatching(document.getProperties().keySet(), "Action_00[0-9]?__.*");
            boolean needSave = false;
            Iterator<String> p = oldNames.iterator();
            while (p.hasNext()) {
                String oldName = p.next();
                if (document.getProperty(oldName) != null) {
                    document.removeProperty(oldName);
                    needSave = true;
                }
            }
            // A report is saved only if at least one property was actually removed.
            if (needSave) {
                document.getDatastore().activateActions(false);
                document.save(true);
                document.getDatastore().activateActions(true);
            }
        }
    }

    public void autoUpdate51() {
        updateXmlDocs("Settings", "IDQLQuery");
    }

    public void autoUpdate52() {
        // Fix invalid references in document links
        Set<String> fixedFields = new HashSet<String>();
        fixedFields.add("WorkflowConfig.Ballots1");
        fixedFields.add("WorkflowConfig.Ballots2");
        fixedFields.add("WorkflowConfig.Ballots3");
        fixedFields.add("WorkflowConfig.NotificationsOnInit");
        fixedFields.add("WorkflowConfig.NotificationsOnApproval");
        fixedFields.add("WorkflowConfig.NotificationsOnRejection");
        fixedFields.add("BallotConfig.Voters");
        fixedFields.add("ProjectWorkflowConfig.Transitions");

        Query query = new Query();
        query.addType("WorkflowConfig");
        query.addType("BallotConfig");
        query.addType("WorkflowGroup");
        query.addType("ProjectWorkflowConfig");
        query.addType("ProjectTransition");
        query.setAccessControl(false);
        query.setDatastore("WorkflowConfig");
        // Each document gets its own save attempt. A failed save is logged and the loop goes on to
        // the next document.
        query.setSorting(new DescriptiveSorting(application));
        CollectionDocument documents = application.perform(query);

        for (int i = 0; i < documents.getDocumentCount(); i++) {
            Document document = documents.getDocument(i);
            boolean changed = false;
            if (fixLinks(fixedFields, document)) {
                changed = true;
            }
            if (fixProperties(document)) {
                changed = true;
            }
            if (changed) {
                try {
                    document.save(true);
                    application.log("Fixed: " + document.toString());
                } catch (Exception ex) {
                    application.log("Error saving " + document + ": " + ex.toString());
                }
            } else {
                application.log("No changes: " + document.toString());
            }
        }
    }

    public void autoUpdate53() {
        Query query = new Query();
        query.setDatastore("Conditions");
        query.setAccessControl(false);
        query.setDocumentType("ConditionConfig");
        CollectionDocument result = application.performQuery(query);
        for (int i = 0; i < result.getDocumentCount(); i++) {
            Document conditionDoc = result.getDocument(i);
            // First pass: the CompoundAnd property is retyped to STRING and saved. The query is
            // then run again, so the second pass reads the values with the new type.
            conditionDoc.setProperty("CompoundAnd",
                    "Type",
                    new Value("STRING"));
            try {
                conditionDoc.save(true, false);
            } catch (DatastoreException ex) {
                application.log(ex);
            } catch (ApplicationException ex) {
                application.log(ex);
            }
        }
        query.setDatastore("Conditions");
        query.setAccessControl(false);
        query.setDocumentType("ConditionConfig");
        result = application.performQuery(query);
        for (int i = 0; i < result.getDocumentCount(); i++) {
            Document conditionDoc = result.getDocument(i);
            // A null value or "0" becomes OR, and "1" becomes AND. Any other value stays as it is,
            // but the document is saved anyway.
            if (conditionDoc.getValue("CompoundAnd").isNull()) {
                conditionDoc.setValue("CompoundAnd", BinaryBooleanOperator.OR.toString());
            } else if (conditionDoc.stringValue("CompoundAnd").trim().equals("0")) {
                conditionDoc.setValue("CompoundAnd", BinaryBooleanOperator.OR.toString());
            } else if (conditionDoc.stringValue("CompoundAnd").trim().equals("1")) {
                conditionDoc.setValue("CompoundAnd", BinaryBooleanOperator.AND.toString());
            }
            try {
                conditionDoc.save(true, false);
            } catch (DatastoreException ex) {
                application.log(ex);
            } catch (ApplicationException ex) {
                application.log(ex);
            }
        }
    }

    public void autoUpdate54() {
        updateXmlDocs("WorkflowConfig", "ProjectTransition");
    }
}
