package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.access.AccessManager;
import com.infodesire.v20.access.AccessUtils;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.link.Links;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.figures.Result;
import com.infodesire.v20.figures.base.BasicParam;
import com.infodesire.v20.util.DateTime;

import de.norvovex.figures.project.TurnoverPlannedProject;
import de.norvovex.pmkernel.DocumentType;
import de.norvovex.pmkernel.cache.ComputationCache;

import de.norvovex.pmkernel.cache.ComputationCache;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

/**
 * A project document and the access groups of its managers and its team.
 */
public class Project extends BusinessObjectImpl {

  public Project( Document bobData ){
    super( bobData );
  }

  /** Adds the employee to the project's team (ProjectTeam) unless it is in it; with save the project is saved. */
  public void addTeamMember( DocumentLink employee, boolean save ){
    ValueList team = bobData.collectionValue( "ProjectTeam" );
    // A null employee or one already in the team changes nothing, and nothing is saved.
    if( employee == null || team.contains( new Value( employee ) ) ){
      return;
    }
    team.add( new Value( employee ) );
    bobData.setValue( "ProjectTeam", team );
    if( save ){
      try{
        // A failed save is logged, not thrown; the team stays changed on the document in hand.
        bobData.save( true );
      }
      catch( DatastoreException | ApplicationException ex ){
        bobData.getApplication().log( ex );
      }
    }
  }

  /**
   * After a move in the hierarchy or a new number: the subprojects, at every level, get new numbers
   * and, with changeTopProject, the top project (TopProject) of the project.
   */
  public void changeHierarchy( Document project, boolean changeTopProject ){
    try{
      // The top is read once, from the project handed in, before any subproject changes.
      DocumentLink top = new DocumentLink( new Project( project ).getTopProject() );
      for( Document subproject : new Project( project ).getSubprojects( true, false ) ){
        if( changeTopProject ){
          subproject.setValue( "TopProject", top );
        }
        // Subprojects are renumbered one by one; a failure stops the loop and leaves the rest as
        // they were.
        subproject.autoNumber( "Number" );
        subproject.save( true );
      }
    }
    catch( DatastoreException | AccessException | ApplicationException ex ){
      project.getApplication().log( ex );
    }
  }

  /**
   * Keeps in the project's team only its managers, the employees of its jobs and the team members of
   * its subprojects; a changed team is saved.
   */
  public static void cleanupProjectTeam( Document project ){
    Project projectUtil = new Project( project );
    // Kept are the managers, the employees of the jobs at every level and the subprojects' team
    // members.
    ValueList keep = new ValueList( project.collectionValue( "ProjectManagers" ) );
    for( Document job : projectUtil.getJobs( true, false ) ){
      keep.add( job.getValue( "Employee" ) );
    }
    try{
      for( Document subproject : projectUtil.getSubprojects( true, false ) ){
        keep.addAll( subproject.collectionValue( "ProjectTeam" ) );
      }
      ValueList team = project.collectionValue( "ProjectTeam" );
      ValueList kept = new ValueList();
      for( Value member : team ){
        if( keep.contains( member ) ){
          kept.add( member );
        }
      }
      // The kept list only ever drops members, so a size change is the only possible change, and
      // an unchanged team isn't saved.
      if( kept.size() != team.size() ){
        project.setValue( "ProjectTeam", kept );
        project.save( true );
      }
    }
    catch( DatastoreException | AccessException | ApplicationException ex ){
      project.getApplication().log( ex );
    }
  }

  /**
   * Fills the project's access groups with the users of its managers (manager group) and of its team
   * and managers (team group); the groups of the old and the new parent are filled anew as well.
   */
  public void generateAccessGroups( DocumentLink oldParent, DocumentLink newParent, boolean parents ) throws DatastoreException{
    AccessManager accessManager = application.getAccessManager();
    String clientId = application.getClientId();
    Set<Integer> managers = AccessUtils.assureGroup( accessManager, clientId, getProjectManagerGroupName() ).getUsers();
    Set<Integer> team = AccessUtils.assureGroup( accessManager, clientId, getProjectTeamGroupName() ).getUsers();
    // Both user sets are emptied first, so only the current managers and members are put in.
    managers.clear();
    team.clear();
    for( Value manager : bobData.collectionValue( "ProjectManagers" ) ){
      // A manager's users go into both groups; a team member's users go only into the team group.
      managers.addAll( users( manager ) );
      team.addAll( users( manager ) );
    }
    for( Value member : bobData.collectionValue( "ProjectTeam" ) ){
      team.addAll( users( member ) );
    }
    // Old and new parent are refreshed with parents off, so the recursion stops one level up; a
    // null parent is skipped, and an unreadable one is logged without stopping the other.
    for( DocumentLink parent : new DocumentLink[] { oldParent, newParent } ){
      if( parents && parent != null ){
        try{
          new Project( application.getDocument( parent ) ).generateAccessGroups( null, null, false );
        }
        catch( AccessException ex ){
          application.log( ex );
        }
      }
    }
  }

  /** The budgets of the project. */
  /**
   * Copies the project under the parent (a link to it; empty for a top project) with its jobs,
   * milestones and the projects below it, at every level, and the timings among the copied jobs
   * and milestones; the copies of one process form a new process. All copies are stored, the copy
   * of the project is listed in the parent's Subprojects, and it is returned.
   */
  public static Document duplicateProject( Document project, Value parent ) throws DatastoreException, ApplicationException{
    Map<DocumentLink, DocumentLink> copies = new HashMap<>();
    // Maps every original project, job and milestone to its copy; the timings below are copied
    // through this map.
    Document copy = duplicate( project, parent, copies );
    Query query = Query.create( false, "ProjectTiming" );
    // All timings are read; only those whose JobA and JobB were both copied are copied, with both
    // ends moved to the copies.
    for( Document timing : project.getApplication().performQuery( query ) ){
      DocumentLink source = copies.get( timing.documentLinkValue( "JobA" ) );
      DocumentLink target = copies.get( timing.documentLinkValue( "JobB" ) );
      if( source != null && target != null ){
        Document timingCopy = new Document( timing, false, true );
        timingCopy.setValue( "JobA", new Value( source ) );
        timingCopy.setValue( "JobB", new Value( target ) );
        DocumentLink timingProject = copies.get( timing.documentLinkValue( "Project" ) );
        // A timing's project is the copy of its own project, else the copy at the top.
        timingCopy.setValue( "Project", timingProject == null ? new Value( copy.createDocumentLink() ) : new Value( timingProject ) );
        timingCopy.save( true );
      }
    }
    DocumentLink parentLink = parent == null || parent.isNull() ? null : parent.documentLinkValue();
    if( parentLink != null ){
      Document parentProject = project.getApplication().getDocument( parentLink );
      // The copy is listed only once, and only where the parent has a Subprojects field.
      if( parentProject.hasValue( "Subprojects" ) && !parentProject.collectionValue( "Subprojects" ).contains( new Value( copy.createDocumentLink() ) ) ){
        parentProject.collectionValue( "Subprojects" ).add( new Value( copy.createDocumentLink() ) );
        parentProject.save( true );
      }
    }
    return copy;
  }

  /** Copies the project, its jobs and milestones, then its subprojects; notes each copy's link by the original's. */
  private static Document duplicate( Document project, Value parent, Map<DocumentLink, DocumentLink> copies ) throws DatastoreException, ApplicationException{
    Application application = project.getApplication();
    Document copy = new Document( project, false, true );
    copy.setValue( "ParentProject", parent == null ? new Value( Value.DOCUMENT_LINK ) : parent );
    // The copy must not list the original's jobs, milestones, processes or subprojects, since its
    // own are linked to it below; TopProject is cleared too.
    for( String field : new String[]{ "Jobs", "Milestones", "Processes", "Subprojects", "TopProject" } ){
      if( copy.hasValue( field ) ){
        copy.removeValue( field );
      }
    }
    // Saved before anything is copied under it, so the jobs, milestones and subprojects can link
    // it.
    copy.save( true );
    copies.put( project.createDocumentLink(), copy.createDocumentLink() );
    Map<String, String> processIds = new HashMap<>();
    Map<String, Value> processes = new HashMap<>();
    for( Document job : jobsOf( project, false ) ){
      Document jobCopy = new Document( job, false, true );
      jobCopy.setValue( "Project", new Value( copy.createDocumentLink() ) );
      jobCopy.removeValue( "Process" );
      String processId = job.stringValue( "ProcessId" );
      if( processId != null && !processId.isEmpty() ){
        // All jobs of one old ProcessId get the same new id; an empty ProcessId is left as it is.
        jobCopy.setValue( "ProcessId", processIds.computeIfAbsent( processId, id -> java.util.UUID.randomUUID().toString() ) );
      }
      Value process = processes.get( processId );
      if( process != null ){
        jobCopy.setValue( "Process", process );
      }
      jobCopy.save( true );
      // The first copied job of a process makes the new process; the later jobs of that process
      // are saved with it.
      if( process == null && processId != null && !processId.isEmpty() && !job.getValue( "Process" ).isNull() ){
        processes.put( processId, new Value( Job.createProcessForJob( jobCopy ).createDocumentLink() ) );
      }
      copies.put( job.createDocumentLink(), jobCopy.createDocumentLink() );
    }
    Query milestones = Query.create( false, "Milestone" );
    milestones.add( Query.exp( "Project", "=", new Value( project.createDocumentLink() ) ) );
    for( Document milestone : application.performQuery( milestones ) ){
      Document milestoneCopy = new Document( milestone, false, true );
      milestoneCopy.setValue( "Project", new Value( copy.createDocumentLink() ) );
      milestoneCopy.save( true );
      copies.put( milestone.createDocumentLink(), milestoneCopy.createDocumentLink() );
    }
    Query subprojects = Query.create( false, "Project" );
    subprojects.add( Query.exp( "ParentProject", "=", new Value( project.createDocumentLink() ) ) );
    for( Document subproject : application.performQuery( subprojects ) ){
      // Each subproject is copied under the new copy, and so on at every level.
      duplicate( subproject, new Value( copy.createDocumentLink() ), copies );
    }
    return copy;
  }

  public CollectionDocument getActualBudgets( boolean accessControl ){
    return getActualOfType( false, accessControl, "Budget" );
  }

  /**
   * The direct costs booked on the project (with deep on its subprojects too) and dated from
   * begin to end: { internal, external }, each their net amount (AmountNetto), as bought.
   */
  public double[] getActualDirectCost( DateTime begin, DateTime end, boolean deep ){
    double[] cost = new double[2];
    for( Document directCost : getActualOfType( deep, false, "DirectCost", null, dateExpressions( begin, end ) ) ){
      cost[0] += directCost.doubleValue( "AmountNetto" );
      cost[1] += directCost.doubleValue( "AmountNetto" );
    }
    return cost;
  }

  /** The foreign invoice lines booked on the project, dated from begin to end. */
  public CollectionDocument getActualForeignInvoiceLines( boolean deep, boolean accessControl, DateTime begin, DateTime end ){
    return getActualOfType( deep, accessControl, "ForeignInvoiceLine", null, dateExpressions( begin, end ) );
  }

  /**
   * The item sheets booked on the project, dated from begin to end: { internal, external }, the
   * purchase price of their items times their Number, and their AmountTotal.
   */
  public double[] getActualItemCost( DateTime begin, DateTime end, boolean deep ){
    double[] cost = new double[2];
    for( Document itemSheet : getActualOfType( deep, false, "ItemSheet", null, dateExpressions( begin, end ) ) ){
      try{
        Document item = itemSheet.followLink( "Item", false );
        if( item != null ){
          // The internal cost needs the item; an unreadable item is logged and adds nothing there,
          // while AmountTotal is still added to the external cost.
          cost[0] += item.doubleValue( "PurchasePrice" ) * itemSheet.doubleValue( "Number" );
        }
      }
      catch( DataNotFoundException | AccessException ex ){
        application.log( ex );
      }
      cost[1] += new ItemSheet( itemSheet ).getAmountTotal();
    }
    return cost;
  }

  /**
   * The documents of the type booked on the project (with deep on its subprojects too) that meet
   * the expressions of both lists; a null list adds none.
   */
  public CollectionDocument getActualOfType( boolean deep, boolean accessControl, String type ){
    return getActualOfType( deep, accessControl, type, null, null );
  }

  public CollectionDocument getActualOfType( boolean deep, boolean accessControl, String type,
      java.util.List projectExpressions, java.util.List expressions ){
    // The project itself comes first, then with deep its subprojects; if those can't be read, only
    // the project itself is searched.
    java.util.List<Document> projects = new java.util.ArrayList<>();
    projects.add( bobData );
    if( deep ){
      try{
        projects.addAll( getSubprojects( true, accessControl ).getDocuments() );
      }
      catch( DataNotFoundException | AccessException ex ){
        bobData.getApplication().log( ex );
      }
    }
    CollectionDocument result = new CollectionDocument( bobData.getApplication() );
    for( Document project : projects ){
      // One query per project; the results are joined in that order.
      Query query = Query.create( accessControl, type );
      query.add( Query.exp( "Project", "=", new Value( project.createDocumentLink() ) ) );
      for( java.util.List list : new java.util.List[] { projectExpressions, expressions } ){
        if( list != null ){
          for( Object expression : list ){
            // Both lists must hold QueryExpressions; anything else fails on this cast.
            query.add( (QueryExpression) expression );
          }
        }
      }
      result.getDocuments().addAll( bobData.getApplication().perform( query ).getDocuments() );
    }
    return result;
  }

  /** Expressions bounding the Date field from begin to end; a missing bound adds none. */
  private static java.util.List<QueryExpression> dateExpressions( DateTime begin, DateTime end ){
    java.util.List<QueryExpression> expressions = new java.util.ArrayList<>();
    if( begin != null ){
      // Both bounds are inclusive; begin alone gives all dates from begin on.
      expressions.add( Query.exp( "Date", ">=", new Value( begin ) ) );
    }
    if( end != null ){
      expressions.add( Query.exp( "Date", "<=", new Value( end ) ) );
    }
    return expressions;
  }

  /** The resource usages booked on the project. */
  public CollectionDocument getActualResourceUsages( boolean accessControl ){
    return getActualOfType( false, accessControl, "ResourceUsage" );
  }

  /** The travels booked on the project that overlap the period from begin to end. */
  public CollectionDocument getActualTravels( boolean deep, boolean accessControl, DateTime begin, DateTime end ){
    java.util.List<QueryExpression> expressions = new java.util.ArrayList<>();
    QueryExpression interval = Travel.getTravelIntervalQuery( begin, end );
    // Without an interval every travel of the project is returned.
    if( interval != null ){
      expressions.add( interval );
    }
    return getActualOfType( deep, accessControl, "Travel", null, expressions );
  }

  public Application getApplication(){
    return application;
  }

  public Document getDocument(){
    return bobData;
  }

  /** The jobs of the project, with deep those of all its subprojects too. */
  public CollectionDocument getJobs( boolean deep, boolean accessControl ){
    CollectionDocument jobs = jobsOf( bobData, accessControl );
    if( deep ){
      try{
        for( Document subproject : getSubprojects( true, accessControl ) ){
          // With deep the subprojects' jobs follow the project's own; a failed read of the
          // subprojects leaves only the project's own jobs.
          jobs.getDocuments().addAll( jobsOf( subproject, accessControl ).getDocuments() );
        }
      }
      catch( DataNotFoundException | AccessException ex ){
        bobData.getApplication().log( ex );
      }
    }
    return jobs;
  }

  /** The jobs of the project as getJobs( deep, accessControl ); the project keeps no cache to read them from. */
  public CollectionDocument getJobs( boolean deep, boolean accessControl, boolean cached ){
    // cached changes nothing: the jobs are always read anew.
    return getJobs( deep, accessControl );
  }

  /** The jobs an invoice may bill: the project's jobs (with deep those of its subprojects too) not closed. */
  public CollectionDocument getJobsForInvoice( boolean deep ){
    CollectionDocument jobs = new CollectionDocument( bobData.getApplication() );
    // Read with access control, so only jobs the user may see are offered.
    for( Document job : getJobs( deep, true ) ){
      if( !job.booleanValue( "Closed" ) ){
        jobs.addDocument( job );
      }
    }
    return jobs;
  }

  /** The jobs listed in the project's "Jobs", then those naming it in their "Project"; unreadable ones are left out. */
  private static CollectionDocument jobsOf( Document project, boolean accessControl ){
    Application application = project.getApplication();
    CollectionDocument jobs = new CollectionDocument( application );
    java.util.Set<String> ids = new java.util.HashSet<>();
    // The Jobs list is read first; a job named both there and by its Project field is listed once,
    // by id.
    for( Value jobLink : project.collectionValue( "Jobs" ) ){
      try{
        // An unreadable listed job is logged and left out.
        Document job = application.getDocument( jobLink.documentLinkValue() );
        if( ids.add( job.getId() ) ){
          jobs.addDocument( job );
        }
      }
      catch( DatastoreException | AccessException ex ){
        application.log( ex );
      }
    }
    Query query = Query.create( accessControl, "Job" );
    query.add( Query.exp( "Project", "=", new Value( project.createDocumentLink() ) ) );
    for( Document job : application.perform( query ).getDocuments() ){
      if( ids.add( job.getId() ) ){
        jobs.addDocument( job );
      }
    }
    return jobs;
  }

  /**
   * Tells that the project changed, e.g. by a new state of its work: with save, saving it makes
   * it compute its data anew; a project that can't be saved is logged. While the cache of the
   * planning kernel buffers project changes, the change waits until the buffering ends. The other
   * flags change nothing here.
   */
  public void hasChanged( boolean deep, ComputationCache cache, boolean notify, boolean save ){
    hasChanged( deep, false, cache, notify, save );
  }

  public void hasChanged( boolean deep, boolean force, ComputationCache cache, boolean notify, boolean save ){
    // Without save nothing happens; deep, force and notify are passed on but never used.
    if( !save ){
      return;
    }
    // While buffering, the call is held and replayed later with no cache, so the replay saves at
    // once and isn't buffered again.
    if( cache != null && cache.bufferProjectHasChanged( bobData.getId(), () -> hasChanged( deep, force, null, notify, save ) ) ){
      return;
    }
    try{
      bobData.save( true );
    }
    catch( DatastoreException | ApplicationException ex ){
      bobData.getApplication().log( ex );
    }
  }

  /** The parent project (ParentProject); null for a top project or a parent that can't be read. */
  public Document getParent( boolean accessControl ){
    try{
      return bobData.followLink( "ParentProject", accessControl );
    }
    catch( DataNotFoundException | AccessException ex ){
      bobData.getApplication().log( ex );
      return null;
    }
  }

  /** The level of the project in its hierarchy: 1 for a top project, one more for each parent above. */
  public int getProjectLevel(){
    int level = 1;
    Set<String> seen = new java.util.HashSet<>();
    // Each parent adds one, so a project under a top project is level 2. The seen ids end the walk
    // if the ParentProject chain runs in a circle.
    for( Document parent = getParent( false ); parent != null && seen.add( parent.getId() ); parent = new Project( parent ).getParent( false ) ){
      level++;
    }
    return level;
  }

  /** The access group of the project's managers, named after the project. */
  public String getProjectManagerGroupName(){
    // Named by the project id, e.g. ProjectManagers_42; removeRightsGroups and
    // generateAccessGroups find the group by this name.
    return "ProjectManagers_" + bobData.getId();
  }

  /** The project at the top of the ParentProject chain; the project itself if it has no parent. */
  public Document getTopProject() throws DataNotFoundException, AccessException{
    Document top = bobData;
    // Read without access control; a parent that can't be read raises the exception to the caller.
    while( !top.getValue( "ParentProject" ).isNull() ){
      top = top.followLink( "ParentProject", false );
    }
    return top;
  }

  /** As getTopProject(); null when a project on the way can't be read. */
  public Document getTopProject( boolean accessControl ){
    try{
      Document top = bobData;
      while( !top.getValue( "ParentProject" ).isNull() ){
        top = top.followLink( "ParentProject", accessControl );
      }
      return top;
    }
    catch( DataNotFoundException | AccessException ex ){
      application.log( ex );
      return null;
    }
  }

  /**
   * The time booked on the project's jobs (with deep those of the subprojects too) and the balance,
   * their estimated time (EstimatedTime) not booked yet.
   */
  public Status getTime( boolean deep, boolean accessControl, Hashtable cache, boolean flag ){
    // cache and flag are not used; each job's time trackings are read anew.
    double booked = 0;
    double estimated = 0;
    for( Document job : getJobs( deep, accessControl ) ){
      // Every job's estimated time counts, booked or not; a balance below 0 means more booked than
      // estimated, e.g. 25 against 20 gives -5.
      estimated += job.doubleValue( "EstimatedTime" );
      Query query = Query.create( accessControl, DocumentType.TIME_TRACKING );
      query.add( Query.exp( "Job", "=", new Value( job.createDocumentLink() ) ) );
      for( Document time : application.perform( query ) ){
        booked += time.doubleValue( "Time" );
      }
    }
    return new Status( booked, estimated - booked );
  }

  /** The project's managers, links to employees. */
  public ValueList getProjectManagers(){
    return bobData.collectionValue( "ProjectManagers" );
  }

  /** The access group of the project's team, named after the project. */
  public String getProjectTeamGroupName(){
    return "ProjectTeam_" + bobData.getId();
  }

  /** The project's planned turnover: its figure of the planned turnover over its whole time, its subprojects' jobs included. */
  public static double getPlannedTurnOver( Document project ){
    Result result = project.getApplication().getFiguresManager().getFigure( project.getClientId(), TurnoverPlannedProject.ID,
      BasicParam.total( project, false ), new FigureAgeDefinition( 0.0 ), true );
    // No figure, or a figure without value, counts as 0.
    return result == null || result.getValue() == null ? 0 : result.getValue().getValue().doubleValue();
  }

  /** The fixed price of a fixed-price project (TypeCommision "Festpreis"): its budget, which its confirmations set. */
  public static double getProjectFixPrice( Document project ){
    return project.doubleValue( "Budget" );
  }

  /** The project's own price of the employee (ProjectwiseExternalPrice of the employee's key); null when it has none. */
  public Document getProjectWiseExternalPrice( String employeeKey, ComputationCache cache ){
    // cache is not used here; the price is read anew on each call.
    return wiseDocument( bobData, "ProjectwiseExternalPrice", "Project", "Employee", employeeKey );
  }

  /** The project's own prices of the occupation (ProjectwiseOccupation of the occupation's key); null when it has none. */
  public Document getProjectWiseOccupation( String occupationKey, ComputationCache cache ){
    return wiseDocument( bobData, "ProjectwiseOccupation", "Project", "Occupation", occupationKey );
  }

  /** The project's own prices of the resource (ProjectwiseResourceItem of the resource's key); null when it has none. */
  public Document getProjectWiseResourceItem( String resourceKey, ComputationCache cache ){
    return wiseDocument( bobData, "ProjectwiseResourceItem", "Project", "ResourceItem", resourceKey );
  }

  /** The projects below this one as getSubprojects( deep, true ), read with access control. */
  public CollectionDocument getSubprojects( boolean deep ){
    return getSubprojects( deep, true );
  }

  /** The projects below this one (not itself), with deep those at every level. */
  public CollectionDocument getSubprojects( boolean deep, boolean accessControl ) throws DataNotFoundException, AccessException{
    Query query = Query.create( accessControl, "Project" );
    query.add( Query.exp( "ParentProject", "=", new Value( bobData.createDocumentLink() ) ) );
    CollectionDocument subprojects = bobData.getApplication().perform( query );
    if( deep ){
      // Walked over a snapshot, because the list grows as subprojects further down are added; each
      // recursive call already brings its own levels.
      for( Document subproject : subprojects.getDocuments().toArray( new Document[0] ) ){
        subprojects.getDocuments().addAll( new Project( subproject ).getSubprojects( true, accessControl ).getDocuments() );
      }
    }
    return subprojects;
  }

  /** Removes the project's access groups (of its managers and its team). */
  /** The open views of the linked project read it anew and are shown again. */
  public static void reloadAndUpdateProjectView( Application application, DocumentLink project ) throws DatastoreException{
    for( com.infodesire.v20.gui.View view : application.getViewManager().getViewsForDocument( project ) ){
      // Read anew before the view is redrawn, so it shows the stored state.
      view.getDocument().reload();
      view.redisplay( true );
    }
  }

  /** As reloadAndUpdateProjectView for each linked project, e.g. those a save collected. */
  public static void reloadAndUpdateProjectViewsNow( Application application, java.util.Set<DocumentLink> projects ) throws DatastoreException{
    for( DocumentLink project : projects ){
      reloadAndUpdateProjectView( application, project );
    }
  }

  public static void removeRightsGroups( Document project ){
    Project projectUtil = new Project( project );
    AccessManager accessManager = project.getApplication().getAccessManager();
    // The groups are found by the same names generateAccessGroups fills.
    accessManager.removeGroup( project.getClientId(), projectUtil.getProjectManagerGroupName() );
    accessManager.removeGroup( project.getClientId(), projectUtil.getProjectTeamGroupName() );
  }

  /** Hands the project's priority (Priority) down to its subprojects, at every level. */
  public void setPriority(){
    try{
      for( Document subproject : getSubprojects( true, false ) ){
        // The value is copied as it is, empty included; a failed save stops the loop and is
        // logged.
        subproject.setValue( "Priority", bobData.getValue( "Priority" ) );
        subproject.save( true );
      }
    }
    catch( DatastoreException | AccessException | ApplicationException ex ){
      application.log( ex );
    }
  }

  /** As updateAssessmentData of the project's link. */
  public static void updateAssessmentData( Document project, Application application ) throws DatastoreException, ApplicationException{
    updateAssessmentData( project.createDocumentLink(), application );
  }

  /**
   * Recalculates the assessment data of the linked project: saving it makes it compute them anew.
   * A project the user may not read is refused with an ApplicationException; no project (null) is left alone.
   */
  public static void updateAssessmentData( DocumentLink project, Application application ) throws DatastoreException, ApplicationException{
    try{
      if( project != null )
        application.getDocument( project ).save( true );
    }
    catch( AccessException ex ){
      throw new ApplicationException( "No access to " + project, ex );
    }
  }

  /** The ids of the users of the employee (User documents linking it). */
  private Set<Integer> users( Value employee ){
    Set<Integer> ids = new java.util.HashSet<>();
    Query query = Query.create( false, "User" );
    query.add( Query.exp( "Employee", "=", employee ) );
    for( Document user : application.perform( query ) ){
      // User ids are taken as numbers; a non-numeric id fails here.
      ids.add( Integer.valueOf( user.getId() ) );
    }
    return ids;
  }

  /** The first document of the type whose owner field links the owner and whose link field leads to the key; null if none. */
  static Document wiseDocument( Document owner, String type, String ownerField, String linkField, String key ){
    Application application = owner.getApplication();
    Query query = Query.create( false, type );
    query.add( Query.exp( ownerField, "=", new Value( owner.createDocumentLink() ) ) );
    // The first match in query order wins; its link is compared by its first key.
    for( Document document : application.perform( query ) ){
      DocumentLink link = document.documentLinkValue( linkField );
      try{
        if( link != null && key != null && key.equals( Links.getFirstKey( application, link ) ) ){
          return document;
        }
      }
      catch( DataNotFoundException ex ){
        // A link that leads nowhere is logged and the search goes on.
        application.log( ex );
      }
    }
    return null;
  }
}
