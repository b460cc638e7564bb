package de.norvovex.projectPlanning;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.BsmException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.Datastore;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.CircleException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.Geometry;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.VisualConfig;
import com.infodesire.v20.gui.view.LabelComponent;
import com.infodesire.v20.gui.view.SimpleBorderView;
import com.infodesire.v20.gui.view.TableComponent;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.util.CollectionUtils;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.time.PersonDayTime;
import de.norvovex.charts.employeeCharts.UtilizationChart;
import de.norvovex.gantt.chart.GanttCache;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.GanttRelevantEntities;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Linkable;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.ProjectTiming;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.document.DocumentBasedEntity;
import de.norvovex.pmkernel.document.DocumentEntityFactory;
import de.norvovex.pmkernel.document.ProjectTimingDocument;
import de.norvovex.projectPlanning.access.ProjectPlanningAcl;
import de.norvovex.projectPlanning.column.PlanningColumns;
import de.norvovex.projectPlanning.config.ProcessBasedColumn;
import de.norvovex.projectPlanning.util.LinkString;
import de.norvovex.views.job.SplitJobCaller;
import java.text.ParseException;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class MainView extends SimpleBorderView
  implements ProjectPlanningConstants, ProjectTimingViewListener, SplitJobCaller, ExtendedActionListener, GanttRelevantEntities,
  ProjectPlanningAcl, ProjectPlanningCaptions {

  private double lowerLimit=80.0;
  private double upperLimit=100.0;
  
  private DocumentEntityFactory entityFactory;

  /**
   * Map that contains the (newly) created timings. A timing is identified by an integer number (which is just an
   * invented integer).
   */
  private Map<Integer,ProjectTiming> timingsById = new HashMap();
  
  /**
   * This map maps row keys to entities. The map contains all table rows of the planning view, even those that are
   * not visible.
   */
  private Map<String,Entity> entitiesByRowKey = new HashMap();

  private Map<Entity,DocumentValidity> validitiesByEntity = new HashMap();
  
  /**
   * The top level project displayed by this view (corresponds to the "Project" field).
   */
  private Project topProject;

  private PlanViewConfiguration configuration = ConfigurationUtils.createDefaultConfiguration();

  private Date dateRangeStart;
  private Date dateRangeEnd;

  private MemoryLog currentLog;
  
  /**
   * Entities whose fields were changed in the view.
   */
  private Set<Entity> changedEntities=new HashSet();
  
  /**
   * This map has an entry for each entity that has timings, where timings are displayed in the <code>TimingRelated</code> field
   * of that row.
   * The value of that entry is a list of links describing the timings.
   * This is used to ensure that only those changes to a set of relations are propagated to the model which actually were changed
   * in the user interface.
   * This map is recreated whenever the view is (re)created.
   */
  private Map<Entity,List<LinkString>> relatedIdsByEntity = new HashMap();

  /**
   * This map has an entry for each entity that is displayed in the main view. The value is the ID of the respective entity. This can be
   * used to answer fast which entities are contained in the view. The map is recreated only when the view is recreated.
   */
  private Map<Entity,Integer> allEntityIds = new HashMap();
  private Map<Integer,Entity> allEntitiesById = new HashMap();
  
  private Datastore defaultDatastore;
  
  private PlanningColumns planningColumns;
  
  /**
   * True if the planning was already calculated. In this case, we do not need to load the timings of the jobs on merely reloading the planning.
   */
  private boolean wasCalculated=false;

  private VisualConfig visual;

  private boolean showLoadLegend=false;

  /**
   * Contains additional properties for the duration field.
   */
  private static Map<String,Value> durationFieldProperties;

  @Override
  public void installAll(ComputationCache computationCache) {
    Document document = getDocument();

    // The depth cache contains depths of all displayed entities. It is filled initially and reused later to provide a
    // fast look-up of entity depths.
    Map depthCache = new HashMap();
    
    // The maximum tree depth that is displayed in the planning table.
    int maxDepth=2;
    
    // A stored order overrides the configured default only when present and not null.
    if (document.hasValue("Order") && !document.getValue("Order").isNull()) {
        configuration.setOrder(document.stringValue("Order"));
    }
    // Format 3 shows both hours and days; 1 shows only hours and 2 only days.
    byte durationFormat = configuration.getDurationFormat();
    boolean showHours   = (durationFormat==1 || durationFormat==3);
    boolean showDays    = (durationFormat==2 || durationFormat==3);
    this.durationFieldProperties.put("ShowHours",new Value(showHours));
    this.durationFieldProperties.put("ShowDays",new Value(showDays));

    timingsById.clear();

    // Calculation buttons appear only when the top project allows planning and the access level
    // for its document is at least 4.
    boolean enableCalculation = !topProject.getTopProject().getPreventProjectPlanning();
    Document topProjectDocument = ((DocumentBasedEntity)topProject).getDocument();
    if (application.getAccessManager().getAccess(topProjectDocument) < 4) {
        enableCalculation = false;
    }
    // The view and its document are emptied before rebuilding; only the "Project" link and tool
    // values are restored afterwards.
    clear();
    document.clear();
    document.addValue("Project", new Value(new DocumentLink(topProjectDocument)));
    installToolValues();
    
    int bgColor = application.getSystemProperty("Shaded2").intValue();

    int totalWidth = 22;

    if (configuration.getJobMode()) totalWidth+=6;

    // The width of the complete planning table grows with the maximum tree depth.
    totalWidth += 2 * maxDepth;

    Geometry g = new Geometry();
    TableComponent north = getNorthTable();
    g = g.newLine();
    TableComponent center = getCenterTable();
    g = g.next();
   
    // Add first toolbar

    TableComponent toolbar = addTable("Toolbar", new Geometry(totalWidth, 1, 0, 0), north);
    toolbar.setBackgroundColor(bgColor);
    toolbar.setComponentPadding(2);
    
    g = new Geometry();
    
    // Save button
    addButton(g = g.next(), null, "save_b1_lightgray_22.gif", application.getCaption("Tooltip","Save"), "actionEvent:Save", toolbar).setBackgroundColor(bgColor);
    // Reload button
    g = g.next();
    addButton(g = g.next(), null, "reload_b1_lightgray_22.gif", application.getCaption("Tooltip","Reload"), "actionEvent:Reload", toolbar).setBackgroundColor(bgColor);
    // Calculate-Table for forward and backward calculation
    g = g.next();
    TableComponent calculation = addTable("CalculationTable", g = g.next(), toolbar);
    calculation.setBackgroundColor(bgColor);
    // Forward calculation button
    Geometry gc = new Geometry(1, 1, -1, 0);
    if (enableCalculation && checkAccess(FORWARD_CALCULATION)) {
      addButton(gc = gc.next(), null, "calc_right_b1_lightgray_22.gif", CALCULATE_FORWARD.toString(application), "actionEvent:CalculateForward", calculation).setBackgroundColor(bgColor);
    }
    // Backward calculation button
    if (enableCalculation && checkAccess(BACKWARD_CALCULATION)) {
      addButton(gc = gc.next(), null, "calc_left_b1_lightgray_22.gif", CALCULATE_BACKWARD.toString(application), "actionEvent:CalculateBackward", calculation).setBackgroundColor(bgColor);
    }
    // Chart-Table for Gantt chart button
    gc = gc.next();
    g = g.next();
    TableComponent chart = addTable("ChartTable", new Geometry(10, 1, g.getX(), g.getY()), toolbar);
    chart.setBackgroundColor(bgColor);
    // Gantt chart button
    Geometry gh = new Geometry(1, 1, -1, 0);
    if( checkAccess( GANTT ) ){
    	addButton(gh = gh.next(), null, "timing_b1_lightgray_22.gif", application.getCaption("ProjectPlanning","Gantt"), "actionEvent:ShowGantt", chart).setBackgroundColor(bgColor);
    }
    // Evaluation action field
    addField(gh = gh.next(), "ProjectPlanningEvaluationAction", chart).setBackgroundColor(bgColor);
    ViewComponent c = addSpace(gh = gh.next(), chart);
    c.setWidth("10"); 
    c.setBackgroundColor(bgColor);
    // View-Table for Job or Process mode
    g = g.next();
    TableComponent viewOptions = addTable("ViewOptionsTable", new Geometry(10, 1, g.getX(), g.getY()), toolbar);
    viewOptions.setBackgroundColor(bgColor);
    viewOptions.setComponentSpacing(2);
    // "View" label
    Geometry gv = new Geometry(1, 1, -1, 0);
    addLabel(gv = gv.next(), application.getCaption("ProjectPlanning","View"), viewOptions).setBackgroundColor(bgColor);
    // Button for Job mode
    if (configuration.getJobMode()) {
      addButton(gv = gv.next(), null, "process_b1_lightgray_22.gif", application.getCaption("Tooltip","Reduce"), "actionEvent:Minimize", viewOptions).setBackgroundColor(bgColor);
    }
    // Button for Process mode
    else {
      addButton(gv = gv.next(), null, "job_b1_lightgray_22.gif", application.getCaption("Tooltip","Expand"), "actionEvent:Maximize", viewOptions).setBackgroundColor(bgColor);
    }
    // Space between View-button and user configurations
    gv = gv.next();
    addSpace(gv, viewOptions).setBackgroundColor(bgColor);
    // User configurations
    addField(gv = gv.next(), "UserConfiguration", viewOptions).setBackgroundColor(bgColor);
    // Space between user configurations and new button
    gv= gv.next();
    addSpace(gv,viewOptions).setBackgroundColor(bgColor);
    // New configuration button
    gv = gv.next();
    addButton(gv, null, "new_b1_lightgray_22.gif", application.getCaption("Tooltip","New"), "actionEvent:NewConfiguration", viewOptions).setBackgroundColor(bgColor);
    // Space between the new button and view mode
    gv = gv.next();
    addSpace(gv, viewOptions).setBackgroundColor(bgColor);
    gv = gv.next();
    addSpace(gv, viewOptions).setBackgroundColor(bgColor);
    // View mode
    gv = gv.next();
    addField(gv, "ProjectPlanningViewMode", viewOptions).setBackgroundColor(bgColor);
    // Space between view mode and duration format
    gv = gv.next();
    addSpace(gv, viewOptions).setBackgroundColor(bgColor);
    gv = gv.next();
    addSpace(gv, viewOptions).setBackgroundColor(bgColor);
    // Duration format
    gv = gv.next();
    addField(gv, "ProjectPlanningDurationFormat", viewOptions).setBackgroundColor(bgColor);
    
    // create the second table as an additional one

    g = g.newLine().move(-1, 0);
    g = g.next();
    TableComponent restrictions = addTable("ApplyEmployeeRestrictionsTable", new Geometry(10, 1, g.getX(), g.getY()), north);
    restrictions.setComponentSpacing(3);
    
    Geometry ga = new Geometry();
    addField(ga,"ApplyEmployeeRestrictions",restrictions);
    ga = ga.next(); 
    LabelComponent label=addLabel(ga, "ApplyEmployeeRestrictions", restrictions);
    label.setAutoTranslate(true);
    ga = ga.next(); 
    
    // The capacity button and its legend exist only in view mode 1; the legend samples colours at
    // the lower limit, the upper limit and one percent above it (80, 100, 101 with the defaults).
    if (getViewMode() == 1) {
        String caption = application.getCaption("ProjectPlanning", "Calculate capacities");
        addButton(ga,caption,null,null,"actionEvent:CalculateLoad", restrictions);
        ga = ga.next();
        if (showLoadLegend) {
            label = addLabel(ga, application.getCaption(null, "<=" + lowerLimit + "%"), restrictions);
            label.setBackgroundColor(UtilizationChart.getUtilizationColor(visual, lowerLimit, lowerLimit, upperLimit));
            ga = ga.next();
            label = addLabel(ga, application.getCaption(null, "<=" + upperLimit + "%"), restrictions);
            label.setBackgroundColor(UtilizationChart.getUtilizationColor(visual, upperLimit, lowerLimit, upperLimit));
            ga = ga.next();
            label = addLabel(ga, application.getCaption(null, ">" + upperLimit + "%"), restrictions);
            label.setBackgroundColor(UtilizationChart.getUtilizationColor(visual, upperLimit + 1.0, lowerLimit, upperLimit));
            ga = ga.next();
        }
    }
    
    g = g.newLine();
    TableComponent tools = addTable("ToolsTable", new Geometry(totalWidth, 1, g.getX(), g.getY()), north);
    tools.setComponentSpacing(2);

    if (getViewMode() == 0) {
      installTools_Gantt(tools);
    }
    else if (getViewMode() == 1) {
      installTools_TimePlanning(tools);
    }

    g = installHeader(center);
    g = g.newLine();

    if (computationCache == null)
      computationCache = ComputationCache.getInstance(application);

    GanttCache ganttCache = new GanttCache(new DateTime(dateRangeStart), new DateTime(dateRangeEnd));
    Map<ProjectTiming,Integer> timingIds = new HashMap();
    
    // Ensure that the map of row keys to entities is emptied before the new rows are installed. This map may not
    // necessarily have been filled before. It is important that this map is filled completely as only then a
    // later update of the planning can store all changes in the database.
    entitiesByRowKey.clear();
    // These lookup maps are refilled by installRows; clearing them together keeps row keys, ids
    // and timing links consistent with the new table.
    relatedIdsByEntity.clear();
    allEntityIds.clear();
    allEntitiesById.clear();
    
    g = installRows(g.getX(), g.getY(), depthCache, timingIds, computationCache, ganttCache, center);

    g = g.newLine().move(-1, 0);
    addLabel(new Geometry(11, 1, 4, g.getY()), application.getCaption("ProjectPlanning", "New Entities"), center);
    g = g.newLine();
    
    Map<String,Value> variables = application.getApplicationValues();
    // New-entity rows are empty templates; a cycle while installing one is logged and the
    // remaining rows are still built.
    for (int i=0;  i<configuration.getNewEntityRowsCount(); i++) {
      try {
        installRow(null, g, depthCache, maxDepth, timingIds, true, i, true, 0, computationCache, null, ganttCache, center, variables);
      }
      catch (CircleException ex) {
        application.log(ex);
      }
      g = g.newLine();
    }
    g = g.newLine().move(-1, 0);
    addButton(g = g.next(), null, "scroll_more_b1_lightgray_22.gif", application.getCaption("Tooltip","More"), "actionEvent:MoreNewEntityRows", center);
    
    // A log from the last update is shown again after rebuilding so messages survive the
    // redisplay.
    if (currentLog != null && currentLog.size() > 0)
      showLog(currentLog, false);

    redisplay();
  }

  private boolean updateModel(boolean considerViewSelection) throws BsmException {
      // Each update starts a fresh log and removes the previously displayed one.
      currentLog = new MemoryLog(application);
      removeLog();

      if (getViewMode() == 0) {
          // Begin and end are written back only in view mode 0 and only when filled, keeping the
          // project's own time of day.
          if (!document.getValue("Begin").isNull()) {
              topProject.setStartTimepoint(new PersonDayTime(document.dateValue("Begin").getTime(),topProject.getBeginTime() ));
          }
          if (!document.getValue("End").isNull()) {
              topProject.setEndTimepoint(new PersonDayTime(document.dateValue("End").getTime(),topProject.getEndTime()));
          }
      }
      
      if (considerViewSelection) {
          // Confirming the user configuration first makes later column checks use the selected
          // configuration.
          confirmUserConfiguration(false,false);
      }

      setApplyEmployeeRestrictions(document.booleanValue("ApplyEmployeeRestrictions"));
      
      Set<Entity> timingSources = new HashSet();
      Set<Entity> timingTargets = new HashSet();
      Set<ProjectTiming> newTimings = new HashSet();
      Set<ProjectTiming> deletedTimings = new HashSet();

      ComputationCache computationCache = ComputationCache.getInstance(application);

      boolean forceReload = false;
      Entity lastEntity = null;
 
      // Rows are visited by index through generated row keys, so the keys must be dense from zero
      // up to the map size; a gap would look up a missing row.
      for (int row=0; row<entitiesByRowKey.size(); row++) {
        String rowKey = createRowKey(row);
        Entity entity = getEntityForRowKey(rowKey);

        // Rows hidden by a collapsed tree are skipped entirely, so their edited fields and timing
        // inputs are not applied.
        if (!isTreeVisible(entity))
          continue;

        if (getViewMode() == 0) {
            if (!Job.getUseJobPlannings(application) && !wasCalculated && entity.getEntityType() == EntityType.PROCESS) {
                // Job plannings are reloaded only while the planning is uncalculated and job
                // plannings are not in use; after a calculation the in-memory plannings are kept
                // so the calculated values are not overwritten by stored ones.
                for( Job job : ((de.norvovex.pmkernel.Process)entity).getJobs() ){
                    job.getProjectPlannings().reload();
                }
            }else if( !Job.getUseJobPlannings(application) && !wasCalculated && entity.getEntityType() == EntityType.JOB){
                ((Job)entity).getProjectPlannings().reload();
            }
        
        }

        // Checks whether a new group of rows begins with the current row.
        boolean firstOfGroup = (entity.getEntityType() == EntityType.PROCESS ||
        						entity.getEntityType() == EntityType.MILESTONE ||
        						entity.getEntityType() == EntityType.PROJECT || 
        						lastEntity == null ||
        						 (lastEntity != null &&  
        						  (lastEntity.getEntityType() != EntityType.JOB || !((Job)entity).getProcess().equals( ((Job)lastEntity).getProcess() ))
        						 )
        						);
        
        lastEntity = entity;
        
        for (PlanViewColumn column : configuration.getColumns()) {
          // Only columns of type 3 are editable fields; visible, present, writable and unlocked
          // columns are the only ones compared with the model.
          if (column.getType() != 3) {
            continue;
          }

          FieldColumn fieldColumn = (FieldColumn)column;
          if (!fieldColumn.getVisible() || fieldColumn.getAbsent(entity, firstOfGroup) || fieldColumn.isReadOnly(entity, firstOfGroup) || fieldColumn.getLocked(entity, firstOfGroup, getViewMode(), false)) {
            continue;
          }
          
          Value fieldValue = document.getValue(rowKey+fieldColumn.getField());

          Value oldValue   = fieldColumn.getValue(entity, planningColumns);

          // A field is written back when the view marks it changed or when its value differs from
          // the model, so unchanged rows never reach setValue and never enter changedEntities.
          if (fieldValue != null && (fieldValue.hasChanged() || !fieldValue.equals(oldValue))) {
              // A cleared "Project" field is ignored rather than written, so an entity is never
              // detached from its project by emptying the cell; a real change restructures the
              // tree and forces a reload.
              if( fieldColumn.getField().equals("Project") ){
                  if( !fieldValue.isNull()  ){
                      fieldColumn.setValue(entityFactory, entity, fieldValue, planningColumns);
                      updateProjectStructure( entity, oldValue, fieldValue );
                      forceReload=true;
                      changedEntities.add(entity);
                  }
              }else{
                  fieldColumn.setValue(entityFactory, entity, fieldValue, planningColumns);
                  changedEntities.add(entity);
                    
            	  // set process field of the jobs in the process
            	  if( entity.getEntityType() == EntityType.JOB &&
            		  firstOfGroup && configuration.getJobMode() &&
            		  column instanceof ProcessBasedColumn
                	){
            		  for( Job job : ((Job)entity).getProcess().getJobs() ){
            			  fieldColumn.setValue(entityFactory, job, fieldValue, planningColumns);
            		      changedEntities.add(job);
            		  }
            	  }
            	  
              }
          }
        }

        if (getViewMode() == 0) {
          // Any step that reports a structural change forces a reload; the flags are OR-ed so one
          // true result is never lost.
          forceReload |= updateModel_Gantt(rowKey, entity, timingSources, timingTargets, newTimings, deletedTimings);
        }
        else {
          forceReload |= updateModel_TimePlanning(rowKey, entity, computationCache);
        }
      }

      forceReload |= updateModel_New();
      
      if (getViewMode() == 0) {
        // Timings are applied once after all rows, because sources, targets, additions and
        // removals are collected across the whole table first.
        forceReload |= updateModel_Timings(timingSources, timingTargets, newTimings, deletedTimings);
      }
          
      return forceReload;
  }
    
  private boolean updateModel_Gantt(String rowKey, Entity entity, Set<Entity> timingSources,
                                    Set<Entity> timingTargets, Set<ProjectTiming> addedTimings,
                                    Set<ProjectTiming> removedTimings) throws DatastoreException, ApplicationException {
    Document document = getDocument();
    
    TimingEditMode editMode = configuration.getTimingEditMode();
    if (editMode == TimingEditMode.CHECKBOXES) {
      if (document.hasValue(rowKey+"TimingSource") && document.booleanValue(rowKey+"TimingSource")) {
        timingSources.add(entity);
      }
      if (document.hasValue(rowKey+"TimingTarget") && document.booleanValue(rowKey+"TimingTarget")) {
        timingTargets.add(entity);
      }
    }
    else {
      // Timings are kept between processes, so a job row edits the relations of its process; this
      // must match the key used in relatedIdsByEntity.
      if (entity.getEntityType() == EntityType.JOB) {
        entity = ((Job)entity).getProcess();
      }

      String inputFieldName = rowKey+"TimingRelated";
      if (document.hasValue(inputFieldName)) {
        String idText = document.stringValue(inputFieldName);

        // This set contains the links to the entities to which the current entity is to be related. It is compared
        // against the old relations afterwards.
        Collection<LinkString> newRelatedIds = new HashSet();

        if (idText != null) {
          // Ids may be separated by spaces, commas or semicolons; each unparsable token shows an
          // error and is skipped while the remaining tokens are still used.
          for (Enumeration i = new StringTokenizer(idText, " ,;"); i.hasMoreElements(); ) {
            String text = (String)i.nextElement();
            try {
              LinkString link= new LinkString(text,application);
              newRelatedIds.add(link);
            }
            catch (ParseException ex) {
              String message = "Invalid input for " + (editMode==TimingEditMode.PREDECESSORS ? "Predecessor" : "Successor") + ": " + text;
              showError("Error", message);
            }
          }
        }

        // Read the ids of the related entities from the internal cache.
        
        Collection oldRelatedIds = relatedIdsByEntity.get(entity);

        // Compute the delta between the internal cache and the newly entered ids.
        Collection addedIds = CollectionUtils.subtract(newRelatedIds, oldRelatedIds);
        Collection removedIds = CollectionUtils.subtract(oldRelatedIds, newRelatedIds);
          
        String order = document.stringValue("Order");
          
        // A timing without an explicit type in its link uses the document's "Order", falling back
        // to the configured default order.
        if (order == null) {
           order=configuration.getOrder();
        }
          
        for (Iterator i=addedIds.iterator(); i.hasNext(); ) {
            LinkString link = (LinkString)i.next();
          
          Entity source = null;
          Entity target = null;
          if (editMode == TimingEditMode.PREDECESSORS) {
            source = allEntitiesById.get(link.getId());
            target = entity;
          }
          else {
            source = entity;
            target = allEntitiesById.get(link.getId());
          }
          // Ids not shown in the view resolve to null and are dropped silently, without an error.
          if (source == null || target == null)
            continue;
            
          	boolean requestedEntityIsValid=true;
              // The id bound check treats ids as dense indices from zero: an id equal to or above
              // the map size is rejected before the map is consulted, so an id larger than the
              // number of displayed entities never creates a timing even if present in the map.
              if( link.getId().intValue() >= allEntitiesById.size() ){
            	  requestedEntityIsValid=false;
              }else{
	              Entity requestedEntity = allEntitiesById.get(link.getId());
	              requestedEntityIsValid &= ( requestedEntity != null );
	              
	              if( requestedEntity != null ){
	            	  requestedEntityIsValid &= 
	            	    (
	          	  		  requestedEntity.getEntityType() == EntityType.PROCESS ||
	          	  		  requestedEntity.getEntityType() == EntityType.JOB ||
	          	  		  requestedEntity.getEntityType() == EntityType.MILESTONE
	            	    );
	              }
              }
              if( !requestedEntityIsValid ){
            	  // One validity per entity is created lazily and reused, so several invalid ids
            	  // in the same row mark the same field.
            	  DocumentValidity validity = validitiesByEntity.get(entity);
            	  if( validity == null ){
            		  if (entity instanceof DocumentBasedEntity) {
            			  Document entityDocument = ((DocumentBasedEntity)entity).getDocument();
            			  validity = new DocumentValidity(entityDocument, (byte) 2, "no comment here");
            			  validitiesByEntity.put(entity, validity);
            		  }
            	  }
            	  if (validity != null) {
            		  validity.invalidateField(inputFieldName, (byte) 2, "");
            	  }
            	  this.showError(new LocalizedString("Error","The number entered is invalid: '$0'",link.getId()));
            	  continue;
              }
              
              // Job endpoints are lifted to their processes, so a relation typed against a job
              // links the enclosing processes.
              if (source.getEntityType() == EntityType.JOB) {
                source = ((Job)source).getProcess();
              }
              if (target.getEntityType() == EntityType.JOB) {
                target = ((Job)target).getProcess();
              }
              ProjectTiming projectTiming = new ProjectTimingDocument((Linkable)source, (Linkable)target, defaultDatastore);
              if( link.getHasType()  ){
            	  projectTiming.setProjectOrder(link.getOrderString());
              // if no type is given use default configuration for that connection!
              }else{
            	  projectTiming.setProjectOrder( order );
              }
              addedTimings.add(projectTiming);
          }
         
          for (Iterator i=removedIds.iterator(); i.hasNext(); ) {
              LinkString link=(LinkString)i.next();

            Entity source = null;
            Entity target = null;
            // Removals rebuild the same source and target pairing as additions, so the removed
            // timing matches the one displayed.
            if (configuration.getTimingEditMode() == TimingEditMode.PREDECESSORS) {
              source = allEntitiesById.get(link.getId());
              target = entity;
            }
            else {
              source = entity;
              target = allEntitiesById.get(link.getId());
            }
            if (source == null || target == null)
              continue;

            if (source.getEntityType() == EntityType.JOB) {
              source = ((Job)source).getProcess();
            }
            if (target.getEntityType() == EntityType.JOB) {
              target = ((Job)target).getProcess();
            }
            ProjectTiming projectTiming = new ProjectTimingDocument((Linkable)source, (Linkable)target, defaultDatastore);
            removedTimings.add(projectTiming);
          }
      }
    }
    // Gantt row updates never force a reload on their own; timing changes are handled later in
    // updateModel_Timings.
    return false;
  }
    
}
