package de.norvovex.projectile;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.BsmException;
import com.infodesire.v20.application.BsmLogger;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.application.config.ClientsDatastore;
import com.infodesire.v20.datastore.Datastore;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.util.DateTime;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.document.DocumentEntityFactory;
import de.norvovex.project.Employee;
import de.norvovex.tracking_2.config.AssessableTimeMode;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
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
         * Recomputes TopProject as the root of the ParentProject chain; the parent walk loops
         * forever if the chain forms a cycle.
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
                while( currentProject.getParentProject() != null )
                {
                    currentProject = currentProject.getParentProject();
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
}
