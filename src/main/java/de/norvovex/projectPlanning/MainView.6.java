package de.norvovex.projectPlanning;
import com.infodesire.v20.access.acl.AccessControlKey;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.chart.ChartUtils;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueComparator;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.gui.view.LabelComponent;
import com.infodesire.v20.gui.view.SimpleBorderView;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.report.access.ReportAcl;
import com.infodesire.v20.util.MultiCache;
import com.infodesire.v20.util.time.PersonDayTime;
import de.norvovex.pmkernel.Budget;
import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.GanttRelevantEntities;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Milestone;
import de.norvovex.pmkernel.Occupation;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.document.DocumentBasedEntity;
import de.norvovex.pmkernel.document.DocumentEntityFactory;
import de.norvovex.pmkernel.document.EmployeeDocument;
import de.norvovex.pmkernel.info.WorkLoadInfo;
import de.norvovex.projectPlanning.access.ProjectPlanningAcl;
import de.norvovex.projectPlanning.column.PlanningColumns;
import de.norvovex.projectPlanning.config.EntityUtils;
import de.norvovex.projectPlanning.config.EstimatedTimeColumn;
import de.norvovex.projectile.Projectile;
import de.norvovex.views.job.SplitJobCaller;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Main view of the project planning module.
 */
public class MainView extends SimpleBorderView implements ProjectPlanningConstants,
        ProjectTimingViewListener, SplitJobCaller, ExtendedActionListener,
        GanttRelevantEntities, ProjectPlanningAcl, ProjectPlanningCaptions
{
    /** Factory for new entities. */
    private DocumentEntityFactory entityFactory;

    /** Validity results by entity. */
    private Map<Entity,DocumentValidity> validitiesByEntity = new HashMap<>();

    /** Project at the top of the planning tree. */
    private Project topProject;

    /** All entities of the plan as flat list. */
    private List<Entity> flatList;

    private Projectile projectile;

    /** Whether suitable employees are chosen by skill level. */
    private boolean workLoadAccordingToSkillLevel = true;

    /** Configuration. */
    private PlanViewConfiguration configuration = ConfigurationUtils.createDefaultConfiguration();

    /** Log for validation messages. */
    private MemoryLog currentLog;

    /** Names of collections of suitable employees, by job key. */
    private Map<String,String> suitableEmployees = new HashMap<>();

    /** Jobs for which work loads are shown. */
    private Set<Job> jobsForWorkLoad = new HashSet<>();

    /** Cache for work loads by job and employee. */
    private MultiCache workLoadsByJobAndEmployee = new MultiCache();

    /** Cache for new entities that failed validation. */
    private SortableHashMap newEntitiesErrorCache = new SortableHashMap();

    /** Planning columns. */
    private PlanningColumns planningColumns;

    /** Create entities from the filled rows for new entries. */
    private boolean updateModel_New() throws DatastoreException, ApplicationException
    {
        boolean newContent = false;
        // Entries queued for removal in an earlier pass are dropped here, so only rows handled in
        // this pass are removed when reorderKeys runs at the end.
        newEntitiesErrorCache.clearRemoveQueue();
        for( int i=0; i<configuration.getNewEntityRowsCount(); i++ )
        {
            // New-entry rows are addressed as "NewRow_<i>_" plus the field name, so row 2's
            // description is read from "NewRow_2_Description". Existing rows use the separate
            // "Row_<n>_" keys built by createRowKey.
            String rowKey = "NewRow_"+ i +"_";
            boolean doConsiderRow = false;
            boolean hasProjectColumn = false;
            boolean hasOccupationColumn = false;
            // First pass over the columns: only decides whether the row holds input and which of
            // the Project and Occupation columns are editable. No entity is created yet, so an
            // untouched row costs nothing.
            for( PlanViewColumn column : configuration.getColumns() )
            {
                // Only columns of type 3 are treated as field columns and cast to FieldColumn. Any
                // other type would fail the cast.
                if( column.getType() == 3 )
                {
                    FieldColumn fieldColumn = (FieldColumn)column;
                    // Hidden, absent or locked columns are ignored here, so a value in a locked
                    // Number column never makes a row count as filled.
                    if( fieldColumn.getVisible()
                            && !fieldColumn.getAbsent( null, true )
                            && !fieldColumn.getLocked( null, true, getViewMode(), false ))
                    {
                        String fieldName = fieldColumn.getField();
                        Value value = document.getValue( rowKey + fieldName);
                        if( fieldName.equals("Number")
                                || fieldName.equals( "Description" )
                                || fieldName.equals("EstimatedTime"))
                        {
                            // A row counts as filled as soon as any one of Number, Description or
                            // EstimatedTime is non-null. Values in other columns alone never
                            // create an entity.
                            doConsiderRow |= !value.isNull();
                        }
                        if( fieldName.equals( "Project" ) )
                            hasProjectColumn = true;
                        if( fieldName.equals("Occupation"))
                            hasOccupationColumn = true;
                    }
                }
            }
            // Every considered row is validated and, unless it has a severity of 2 or more, saved.
            // The row's raw values are also gathered in failedItem so a rejected row can be shown
            // again.
            if( doConsiderRow )
            {
                Map<String,Value> failedItem = new HashMap<String, Value>();
                Entity entity = null;
                String entityTypeString = document.stringValue( rowKey + "EntityType" );
                failedItem.put( "EntityType", new Value( entityTypeString ));
                // A missing entity type defaults to a job. Any unknown type string other than the
                // job and project names ends up as a milestone.
                if( entityTypeString == null || entityTypeString.equals( EntityType.JOB.toString() ))
                    entity = entityFactory.create( EntityType.JOB );
                else
                if( entityTypeString.equals( EntityType.PROJECT.toString() ))
                    entity = entityFactory.create( EntityType.PROJECT);
                else
                    entity = entityFactory.create( EntityType.MILESTONE);
                boolean isProjectSelected = false;
                // Second pass over the same editable columns: copies each value into the new
                // entity and records it in failedItem, even for fields the entity type does not
                // support.
                for( PlanViewColumn column : configuration.getColumns() )
                {
                    if( column.getType() == 3 )
                    {
                        FieldColumn fieldColumn = (FieldColumn)column;
                        if( fieldColumn.getVisible()
                                && !fieldColumn.getAbsent( null, true )
                                && !fieldColumn.getLocked( null, true, getViewMode(), false ))
                        {
                            Value fieldValue = document.getValue( rowKey + fieldColumn.getField() );
                            failedItem.put( fieldColumn.getField(), fieldValue );
                            if( EntityUtils.isSupported( entity.getEntityType(), fieldColumn ))
                            {
                                boolean setValue = true;
                                // An empty estimated time is not written when the settings preset
                                // estimated times in jobs. This keeps the preset value of the new
                                // entity from being overwritten with null.
                                if( column instanceof EstimatedTimeColumn
                                        && fieldValue.isNull()
                                        && projectile.getSettings().getPresetEstimatedTimeInJobs()
                                        && fieldValue.isNull() )
                                {
                                    setValue = false;
                                }
                                if( setValue )
                                    fieldColumn.setValue( entityFactory, entity, fieldValue, planningColumns, true );
                                if(fieldColumn.getField().equals( "Project" )
                                        && null != fieldValue
                                        && !fieldValue.isNull() )
                                {
                                    isProjectSelected = true;
                                    // A chosen project also updates the project structure for this
                                    // entity. isProjectSelected is checked later to reject rows
                                    // whose Project column was left empty.
                                    updateProjectStructure( entity, Value.create( (byte) 8 ), fieldValue );
                                }
                            }
                        }
                    }
                }
                // Without an editable Project column the new entity is attached to the top
                // project, so it always has a parent in the plan.
                if( !hasProjectColumn )
                {
                    if( entity.getEntityType() == EntityType.MILESTONE )
                    {
                        ((Milestone)entity).setProject( topProject );
                    }
                    else
                    if( entity.getEntityType() == EntityType.PROJECT )
                    {
                        ((Project)entity).setParentProject( topProject );
                    }
                    else
                        ((Job)entity).setProject( topProject );
                }
                // The default occupation is only filled in when the user had no Occupation column
                // to set it. An explicit empty choice in such a column is left to validation.
                if( entity.getEntityType() == EntityType.JOB && !hasOccupationColumn )
                {
                    if( ((Job)entity).getOccupation() == null )
                    {
                        ((Job)entity).getDocument()
                            .setValue(
                                "Occupation",
                                projectile.getDefaultOccupation() );
                    }
                }
                // Process and job numbers are taken from auto-numbering and copied onto the
                // entity. Any failure here is swallowed, so the job is still validated and
                // possibly saved without numbers.
                if( entity.getEntityType() == EntityType.JOB )
                {
                    Document doc = ((Job)entity).getDocument();
                    try
                    {
                        doc.autoNumber( "ProcessNumber" );
                        doc.autoNumber( "Number" );
                        ((Job)entity).setNumber( doc.stringValue( "Number" ) );
                        ((Job)entity).setProcessNumber( doc.stringValue( "ProcessNumber" ));
                    }
                    catch( Exception ex ) {}
                }
                DocumentValidity validity = entity.checkValid();
                // An editable but empty Project column makes the row invalid with severity 2. This
                // blocks saving even when checkValid found nothing.
                if( hasProjectColumn && !isProjectSelected )
                {
                    // checkValid may return null for a valid entity, so a validity object is
                    // created here for the Project error to attach to.
                    if( validity == null && entity instanceof DocumentBasedEntity )
                    {
                        Document document = ((DocumentBasedEntity)entity).getDocument();
                        validity = new DocumentValidity(
                                document,
                                (byte) 2,
                                "no comment here" );
                        validitiesByEntity.put( entity, validity );
                    }
                    if( validity != null )
                    {
                        validity.invalidateField(
                                "Project",
                                (byte) 2,
                                "Project must be selected" );
                    }
                }
                // Any non-zero validity logs its messages and keeps the row's input in the error
                // cache, so warnings are reported as well as errors.
                if( validity != null && validity.getValidity() != 0 )
                {
                    DocumentTemplate template = null;
                    // The template chosen here is only used to word the log messages. An entity
                    // type without a branch is logged with a null template.
                    if( entity.getEntityType() == EntityType.JOB || entity.getEntityType() == EntityType.PROCESS )
                        template = application.getTemplate( "Job" );
                    else
                    if( entity.getEntityType() == EntityType.PROJECT )
                        template = application.getTemplate( "Project" );
                    else
                    if( entity.getEntityType() == EntityType.MILESTONE )
                        template = application.getTemplate( "Milestone" );
                    currentLog.logAll( validity.createLog(template, application));
                    validitiesByEntity.put( entity, validity );
                    newEntitiesErrorCache.put( new Integer(i), failedItem );
                }
                // A validity below 2 still saves the entity, so a row that only has warnings is
                // saved and also stays logged. The cached error row is queued for removal once the
                // entity is saved.
                if( validity == null || validity.getValidity() < 2 )
                {
                    // The tree is made visible for the entity before it is saved, so the new entry
                    // can be seen in the plan.
                    makeTreeVisible( entity );
                    entity.save();
                    Integer key = new Integer(i);
                    newEntitiesErrorCache.addRemoveQueue( key );
                }
                // This reports that a row was handled, even if it failed validation and was not
                // saved.
                newContent = true;
            }
        }
        // Error-cache keys are row indexes. Reordering after the loop lets the remaining failed
        // rows be renumbered once their saved neighbours are removed.
        newEntitiesErrorCache.reorderKeys();
        return newContent;
    }

    /** Set start and end date of all entities according to parameter values. */
    private void setProjectBeginEnd( Date startDate, Date endDate ) throws DatastoreException, ApplicationException
    {
        if( startDate != null && endDate != null )
        {
            // Equal dates are rejected as well, because start must lie strictly before end.
            if( !startDate.before( endDate ))
            {
                showError(
                    "Error",
                    "Dates of start and end in wrong order" );
            }
            else
            {
                // The start is taken at fraction 0.0 of its day and the end at fraction 1.0, so
                // the span covers whole days, including all of the end day.
                PersonDayTime start = new PersonDayTime( startDate, 0.0 );
                PersonDayTime end = new PersonDayTime( endDate, 1.0 );
                for( Entity entity : flatList )
                {
                    if( entity.getEntityType() == EntityType.PROCESS )
                    {
                        de.norvovex.pmkernel.Process process =
                                (de.norvovex.pmkernel.Process)entity;
                        // An entity is only marked changed when its dates really differ. The
                        // setters below then run in either case.
                        if( !process.getStartTimepoint().equals( start )
                                || !process.getEndTimepoint().equals(end))
                        {
                            setChanged( process );
                        }
                        process.setStartTimepoint( start );
                        process.setEndTimepoint( end );
                    }
                    else
                    if( entity.getEntityType() == EntityType.JOB )
                    {
                        Job job = (Job)entity;
                        if( !job.getStartTimepoint().equals( start )
                                || !job.getEndTimepoint().equals(end))
                        {
                            setChanged( job );
                        }
                        job.setStartTimepoint( start );
                        job.setEndTimepoint( end );
                    }
                    else
                    if( entity.getEntityType() == EntityType.MILESTONE )
                    {
                        Milestone milestone = (Milestone)entity;
                        // A milestone has a single timepoint and is moved to the start date.
                        if( !milestone.getTimepoint().equals( start ))
                            setChanged( milestone );
                        milestone.setTimepoint( start );
                    }
                    else
                    if( entity.getEntityType() == EntityType.PROJECT )
                    {
                        Project project = (Project)entity;
                        if( !project.getStartTimepoint().equals( start )
                                || !project.getEndTimepoint().equals(end))
                        {
                            setChanged( project );
                        }
                        project.setStartTimepoint( start );
                        project.setEndTimepoint( end );
                        // Budgets follow the new project dates, so they are updated after the
                        // project's dates are set.
                        for( Budget budget : project.findAllBudgets() )
                            budget.applyProjectDates();
                    }
                }
            }
        }
        else
        {
            showError(
                "ProjectPlanning",
                "Begin and end may not be null" );
        }
    }

    /** Create parameter input view for charts. */
    private View createChartFilterView( Document parameterData, byte chartType )
    {
        View inputDialog = application.getViewManager().createView();
        inputDialog.setComponentSpacing( 3 );
        inputDialog.setCaption( application.getCaption(
                "Input" ) );
        inputDialog.setDocument( parameterData );
        // The property sets ConfirmButton on the ChartPeriod field of the parameter document,
        // under that property name.
        parameterData.setProperty(
                "ChartPeriod",
                "ConfirmButton",
                new Value( true ) );
        inputDialog.setActionListener( this );
        // Each label goes in column 1 and its input in column 3, and row moves down by one after
        // each pair.
        int row = 1;
        
        ViewComponent component = inputDialog.createViewComponent(
                (byte) 1, "Label_ChartPeriod", 1, row, 1, 1 );
        ((LabelComponent)component).setCaption( application.getCaption( "Document", "ChartPeriod" ));
        inputDialog.install( component );

        component = inputDialog.createViewComponent(
                (byte) 3, "ChartPeriod", 3, row, 1, 1 );
        inputDialog.install(component);
        row++;
        
        component = inputDialog.createViewComponent(
                (byte) 1, "Label_Start", 1, row, 1, 1 );
        ((LabelComponent)component).setCaption( application.getCaption( "Start" ));
        inputDialog.install( component );

        component = inputDialog.createViewComponent(
                (byte) 3, "Start", 3, row, 1, 1 );
        inputDialog.install(component);
        row++;
        
        component = inputDialog.createViewComponent(
                (byte) 1, "Label_End", 1, row, 1, 1 );
        ((LabelComponent)component).setCaption( application.getCaption( "End" ));
        inputDialog.install( component );

        component = inputDialog.createViewComponent(
                (byte) 3, "End", 3, row, 1, 1 );
        inputDialog.install(component);
        row++;
        
        component = inputDialog.createViewComponent(
                (byte) 1, "Label_Display", 1, row, 1, 1 );
        ((LabelComponent)component).setCaption( application.getCaption( "Display" ));
        inputDialog.install( component );

        component = inputDialog.createViewComponent(
                (byte) 3, "Display", 3, row, 1, 1 );
        inputDialog.install(component);

        row++;
        // The report selection, and the designer button if allowed, are only offered for these
        // chart types.
        if( chartType == 6 || chartType == 16 || chartType == 13 || chartType == 12 || chartType == 11 || chartType == 18 || chartType == 19 || chartType == 20 || chartType == 21 )
        {
            boolean showDesigner = application.getAcl().enabledOrNull(
                    ReportAcl.DESIGNER,
                    true );
            if( showDesigner )
            {
                // The designer button gets its own row, which pushes the report selection one row
                // down.
                component = inputDialog.createViewComponent(
                    (byte) 2,
                    "ReportDesigner",
                    4, row, 1, 1 );
                ((LabelComponent)component).setImage( "reportdesigner_b1_lightgray_22.gif" );
                ((LabelComponent)component).setToolTip( "ReportDesigner" );
                ((ButtonComponent)component).setOnAction( "actionEvent:ReportDesigner_"+chartType );
                // The designer component is configured here but never installed in this view,
                // although its row is still used up.
                row++;
            }
            component = inputDialog.createViewComponent(
                (byte) 1,
                "Label_ReportSelection", 1, row, 1, 1 );
            ((LabelComponent)component).setCaption
                ( application.getCaption(
                    "Document", "ReportSelection" ));
            inputDialog.install( component );

            component = inputDialog.createViewComponent(
                    (byte) 3, "ReportSelection", 3, row, 1, 1 );
            inputDialog.install(component);
            // Two rows are skipped, which leaves an empty row before the OK button.
            row += 2;
            ChartUtils.loadReportSelection( inputDialog );

        }
        component = inputDialog.createViewComponent(
                (byte) 2,
                "Button_OK", 3, row, 1, 1 );
        ((LabelComponent)component).setCaption( application.getCaption( "OK" ));
        ((ButtonComponent)component).setOnAction( "actionEvent:StartChart_"+chartType );
        inputDialog.install( component );
        return inputDialog;
    }

    private boolean checkAccess( AccessControlKey key )
    {
        // The ACL is checked with true as its second argument, which presumably governs the result
        // when no entry exists.
        return application.getAcl().enabledOrNull(
                key,
                true );
    }

    @Override
    public void projectTimingChanged()
    {
        // All three listener callbacks do the same thing: reload the data, then rebuild every
        // component.
        reloadData();
        installAll(null);
    }

    @Override
    public void projectTimingDeleted()
    {
        reloadData();
        installAll(null);
    }

    @Override
    public void dataHasChanged()
    {
        reloadData();
        installAll(null);
    }

    /** Return name of collection with employees suitable for the job.
     *  @param job Job
     *  @return name of collection
     */
    private String getSuitableEmployees(Job job, ComputationCache computationCache)
    {
        // The job is added to the work-load set on every call, even when its collection is already
        // cached.
        jobsForWorkLoad.add( job );
        Occupation occupation = job.getOccupation();
        // The cache key is built from the job, its employee and its occupation, so a change of
        // assigned employee or occupation builds a new collection. Both getEmployee() and
        // getOccupation() must not be null here.
        String key =
                job.getId() + "_" + job.getEmployee().getId() + "_" + occupation.getId();
        String collectionName = suitableEmployees.get(key);
        if (collectionName == null )
        {
            collectionName = "ProjectPlanning_EmployeesForJob_" + key;
            ValueList collection =
                    application.getCollectionManager().getCollection(collectionName);
            // The shared collection is emptied first, so entries from a previous use of the same
            // name cannot survive.
            collection.clear();

            // get set of employees
            Document jobDoc = job.getDocument();
            Set<Employee> employees = new HashSet<>();

            // Skill level of each found employee
            HashMap<DocumentLink, DocumentLink> employeeSkillLevelMap = new HashMap<DocumentLink, DocumentLink>();
            // With skill-level mode on and a SkillLevel field present, candidates come from
            // skills. Otherwise they come from the occupation's suitable employees for the job's
            // planning start date.
            if (workLoadAccordingToSkillLevel && jobDoc.hasValue("SkillLevel")) {
                Document skillLevel = null;
                Document skill = null;
                if (jobDoc.hasValue("Skill") && jobDoc.hasValue("SkillLevel")) {
                    if (!jobDoc.getValue("SkillLevel").isNull()) {
                        try {
                            skillLevel = jobDoc.followLink("SkillLevel", false);
                        } catch (Exception ex) {
                            application.log(ex);
                        }
                    }
                    if (!jobDoc.getValue("Skill").isNull()) {
                        try {
                            skill = jobDoc.followLink("Skill", false);
                        } catch (Exception ex) {
                            application.log(ex);
                        }
                    }
                }

                // An exact skill level takes priority. Only when it is missing or cannot be loaded
                // are all levels of the skill searched.
                if (skillLevel != null) {
                    Query query = Query.create("Employee");
                    query.add(Query.exp("SkillLevels", "contains", new Value(skillLevel)));

                    CollectionDocument emps = application.performQuery(query);
                    for (int e = 0; e < emps.getDocumentCount(); e++) {
                        Document employee = emps.getDocument(e);
                        Employee empEntity = new EmployeeDocument(employee);
                        employees.add(empEntity);
                        employeeSkillLevelMap.put(employee.createDocumentLink(), skillLevel.createDocumentLink());
                    }
                } else if (skill != null) {
                    Query query = Query.create(false, "SkillLevel");
                    query.add(Query.exp("Skill", "=", new Value(skill)));
                    CollectionDocument skillLevels = application.performQuery(query);

                    int max = skillLevels.getDocumentCount();
                    if( max > 0 )
                    {
                        for( int levelIndex = 0; levelIndex < max; levelIndex++ )
                        {
                            query = Query.create("Employee");
                            DocumentLink level = skillLevels.getDocument(levelIndex).createDocumentLink();
                            query.add(Query.exp("SkillLevels", "contains", new Value(level)));

                            CollectionDocument emps = application.performQuery(query);
                            for (int empIndex = 0; empIndex < emps.getDocumentCount(); empIndex++) {
                                Document employee = emps.getDocument(empIndex);
                                // An employee found at several levels keeps the first level found
                                // and is only added once.
                                if (!employeeSkillLevelMap.containsKey(employee.createDocumentLink())) {
                                    Employee empEntity = new EmployeeDocument(employee);
                                    employees.add(empEntity);
                                    employeeSkillLevelMap.put(employee.createDocumentLink(), level);
                                }
                            }
                        }
                    }
                }
            } else {
                Set plannableEmployeeStates = projectile.getPlannableEmployeeStates();
                employees =
                    occupation.getSuitableEmployees(
                        plannableEmployeeStates, job.getBeginDatePlanning());
            }
            // The job's current employee is always listed, even if the search did not return them.
            employees.add(job.getEmployee());
            for (Employee employee : employees)
            {
                DocumentLink employeeLink =
                    ((EmployeeDocument) employee).getDocument().createDocumentLink();
                WorkLoadInfo workLoad =
                    (WorkLoadInfo) workLoadsByJobAndEmployee.get(job, employee);

                // In skill-level mode the caption shows the consulting and technical level and the
                // certification. Otherwise it shows the current, estimated and maximum load as
                // percentages, from the cached work load.
                if (workLoadAccordingToSkillLevel && jobDoc.hasValue("SkillLevel")) {
                    if (employeeSkillLevelMap.containsKey(employeeLink)) {
                        DocumentLink skillLevel = employeeSkillLevelMap.get(employeeLink);

                        if (skillLevel != null) {
                            // Access control is switched off on the link before loading it, so the
                            // skill level can be shown without a permission check on its document.
                            skillLevel.setAccessControl(false);
                            Document skillLevelDoc = null;
                            try {
                                skillLevelDoc = application.getDocument(skillLevel);
                            } catch (Exception ex) {
                                application.log(ex);
                            }

                            if (skillLevelDoc != null) {
                                String levelConsulting = "";
                                if (!skillLevelDoc.getValue("LevelConsulting").isNull()) {
                                    levelConsulting = skillLevelDoc.stringValue("LevelConsulting");
                                }
                                String levelTech = "";
                                if (!skillLevelDoc.getValue("LevelTech").isNull()) {
                                    levelTech = skillLevelDoc.stringValue("LevelTech");
                                }
                                String certified = "";
                                if (!skillLevelDoc.getValue("Certified").isNull()) {
                                    certified = skillLevelDoc.getLocalizedValue("Certified");
                                }

                                String skillLevelCaption = "B: " + levelConsulting + " |T: " + levelTech + " |Z: " + certified;
                                String jobCaption = application.getCaption(employeeLink, false) + " " + skillLevelCaption;
                                employeeLink.setTempCaption(jobCaption);
                            }
                        }
                    }
                }
                else if (workLoad != null) {
                    // Loads are fractions: 0.755 is shown as 75.5%, rounded to one decimal place.
                    String workLoadCaption = application.getCaption(employeeLink, false) + " " +
                        Value.round(workLoad.getLoad() * 100.0, 1) + "% | " +
                        Value.round(workLoad.getEstimatedLoad() * 100.0, 1) + "% (" +
                        Value.round(workLoad.getMaxLoad() * 100.0, 1) + "%)";
                    employeeLink.setTempCaption( workLoadCaption );
                }
                collection.add(new Value(employeeLink));
            }
            // The list is sorted before it is cached, so every later call gets the same sorted
            // collection.
            collection.sort(new ValueComparator(application));
            suitableEmployees.put(key, collectionName);
        }
        return collectionName;
    }

    /** Entities by row key. */
    private Map<String,Entity> entitiesByRowKey =
          new HashMap<String,Entity>();

    /** Create key for rows and associate it with an entity. */
    private String createRowKey(Entity entity)
    {
        // Keys are numbered by the current map size, so row 0 gets "Row_0_". Keys stay unique only
        // while no entries are removed from the map.
        String result = "Row_"+entitiesByRowKey.size()+"_";
        entitiesByRowKey.put( result, entity );
        return result;
    }

    /** Create key for the row with the given index. */
    private String createRowKey( int rowIndex )
    {
        // Builds the same key format without registering an entity, so it matches only the rows
        // created by createRowKey(Entity) in that order.
        return "Row_"+rowIndex+"_";
    }

    /** Return entity associated with the row key. */
    private Entity getEntityForRowKey( String rowKey )
    {
        return entitiesByRowKey.get( rowKey );
    }
}
