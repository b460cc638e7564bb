package de.norvovex.projectPlanning;

import com.infodesire.v20.access.acl.AccessControlKey;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.BsmException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.application.components.SimpleServerCollection;
import com.infodesire.v20.common.constants.TimeInterval;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.Datastore;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.link.Links;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.VisualConfig;
import com.infodesire.v20.gui.gui5.Gui5Ref;
import com.infodesire.v20.gui.view.SimpleBorderView;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.util.ActionListenerHelper;
import com.infodesire.v20.util.MultiCache;
import com.infodesire.v20.util.SimpleCompoundKey;
import com.infodesire.v20.util.TimePeriod;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityAddress;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.FlatListConfiguration;
import de.norvovex.pmkernel.GanttRelevantEntities;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.ProjectTiming;
import de.norvovex.pmkernel.document.DocumentEntityFactory;
import de.norvovex.pmkernel.document.ProjectDocument;
import de.norvovex.pmkernel.info.WorkLoadInfo;
import de.norvovex.pmkernel.util.EntityCaptionComparator;
import de.norvovex.projectPlanning.access.ProjectPlanningAcl;
import de.norvovex.projectPlanning.access.ProjectPlanningChartKey;
import de.norvovex.projectPlanning.access.ProjectPlanningProjectChartKey;
import de.norvovex.projectPlanning.column.PlanningColumns;
import de.norvovex.projectPlanning.util.LinkString;
import de.norvovex.projectile.Projectile;
import de.norvovex.views.job.SplitJobCaller;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class MainView extends SimpleBorderView implements ProjectPlanningConstants,
    ProjectTimingViewListener,
    SplitJobCaller,
    ExtendedActionListener,
    GanttRelevantEntities,
    ProjectPlanningAcl,
    ProjectPlanningCaptions {

    /**
     * A TreeMap keyed by row index, so iteration is always in ascending key order. Keys are
     * dropped by queuing them and then calling reorderKeys, which closes the gaps.
     */
    class SortableHashMap extends TreeMap< Integer, Map< String, Value > > {

        private static final long serialVersionUID = 1L;

        List< Integer > removeQueue = new ArrayList< Integer >();

        public void addRemoveQueue( Integer key ) {
            removeQueue.add( key );
        }

        public void clearRemoveQueue() {
            removeQueue.clear();
        }

        /**
         * Rebuilds the map so keys run 0, 1, 2, ... in their old order, skipping every key in the
         * remove queue. Example: keys {0, 1, 2, 3} with 1 queued become {0, 1, 2}, holding the old
         * values of 0, 2 and 3. The queue itself is not cleared here, so callers must call
         * clearRemoveQueue before the next round or stale keys are dropped again.
         */
        public void reorderKeys() {
            if ( size() == 0 ) return;
            // The copy has to be taken before clear(), because the loop below reads the values
            // from it while refilling this map.
            Map< Integer, Map< String, Value > > m = new TreeMap< Integer, Map< String, Value > >(
                this );
            clear();

            // Reinserting values in order of keys reassignes the key values by
            // sequence number
            Iterator i = m.keySet().iterator();
            int continousIndex = 0;
            while ( i.hasNext() ) {
                Object key = i.next();
                if ( !removeQueue.contains( key ) ) {
                    // the next key is not to be removed
                    put( new Integer( continousIndex++ ), m.get( key ) );
                }
            }
        }
    }

    /** Lower limit for load display in percent. */
    private double lowerLimit = 80;

    /** Upper limit for load display in percent. */
    private double upperLimit = 100;

    /**
     * These flags are static but are set from the settings in every constructor, so the most
     * recently opened view decides them for all instances.
     */
    private static boolean useFullOrHalfDays;

    private static boolean useFullOrHalfDaysDropDown;

    private static boolean warnBeforeOverwriteProjectPlanning;

    private boolean presetUser = true;

    private final static SimpleDateFormat WEEKDAY_FORMAT = new SimpleDateFormat("EE");

    private static final String SET_ABSTRACT_EMPLOYEE = "1";

    private static final String SET_ABSTRACT_EMPLOYEE_IF_EMPTY = "2";

    private static final String SET_ABSTRACT_EMPLOYEE_IF_ABSTRACT_OR_EMPTY = "3";

    private List< Entity > visibleEntities;

    private ActionListenerHelper actionHelper = new ActionListenerHelper( this );

    private DocumentEntityFactory entityFactory;

    private TimingButtonActions timingButtonActions;

    private Map< Integer, ProjectTiming > timingsById = new HashMap< Integer, ProjectTiming >();

    /** Maps all visible entities to their rows. */
    private Map< String, Entity > entitiesByRowKey = new HashMap< String, Entity >();

    /** Maps all entities we have ever loaded in this view. */
    private Map< Entity, DocumentValidity > validitiesByEntity =
        new HashMap< Entity, DocumentValidity >();

    private Project topProject;

    private List< Entity > flatList;

    private Projectile projectile;

    private boolean showSuitableEmployees = false;

    private boolean showButtonTeamOnly = true;

    private boolean showTeamOnly = false;

    private boolean showButtonUnitFilter = true;

    private boolean showUnitFilter = false;

    private boolean showButtonTeamSkillLevel = true;

    private boolean workLoadAccordingToSkillLevel = true;


    private PlanViewConfiguration configuration = ConfigurationUtils.createDefaultConfiguration();

    private DocumentTemplate jobTemplate;

    private int listHeaderColor;


    /**
     * Constant/button for the date range selection - this is the default setting for the date range
     * selection displayed when runing the ProjectPlanning view the first time.
     **/
    private byte dateRangeSelection = 14;

    /** Start date for the selected range. */
    private Date dateRangeStart;

    /** End date for the selected range. */
    private Date dateRangeEnd;

    /**
     * List of all shown time periods.
     */
    private List< TimePeriod > timePlanningIntervals;

    /**
     * Display interval for the currently selected range - Day, Week or Month.
     */
    private TimeInterval timePlanningIntervalsType;


    /**
     * The matching date format for the currently selected 'timePlanningIntervalsType'.
     **/
    private DateFormat intervalDateFormat;

    private MemoryLog currentLog;


    private Set< Project > expandedProjects = new HashSet< Project >();



    /** Set of all entities, which changed since saving. */
    private Set< Entity > changedEntities = new HashSet< Entity >();

    private Map< String, String > suitableEmployees = new HashMap< String, String >();

    // Job based caches for workload loading/calculation
    private Set< Job > jobsForWorkLoad = new HashSet< Job >();

    private MultiCache workLoadsByJobAndEmployee = new MultiCache();

    /*
     * maps the map of ids of children/predecessors/related jobs by entity
     */
    private Map< Entity, List< LinkString > > relatedIdsByEntity =
        new HashMap< Entity, List< LinkString > >();

    /*
     * maps the entity ids of all entities by entity object
     */
    private Map< Entity, Integer > allEntityIds = new HashMap< Entity, Integer >();

    /*
     * maps the entity objects for all entity ids.
     */
    private Map< Integer, Entity > allEntitiesById = new HashMap< Integer, Entity >();

    private Set< SimpleCompoundKey > inplausibleDates = new HashSet<SimpleCompoundKey>();

    private Datastore defaultDatastore;

    public static Map< Integer, AccessControlKey > evaluationActions =
        new HashMap< Integer, AccessControlKey >();

    private SortableHashMap newEntitiesErrorCache = new SortableHashMap();

    private DocumentTemplate projectTemplate;


    private DocumentTemplate unitTemplate;

    private Document projectPlanningConfig;

    private PlanningColumns planningColumns;

    private double workingHoursDay = 8;

    /**
     * Durations below this many hours (one minute) count as zero.
     */
    private double nullDayLimit = 1.0 / 60;

    /**
     * Half a working day is taken as 55% of the daily hours. With 8 hours that is 4.4 hours. The
     * value is computed again in the constructor once the calendar's hours are known.
     */
    private double halfDayLimit = ( double ) workingHoursDay * 0.55;


    private boolean wasCalculated = false;


    private com.infodesire.v20.gui.VisualConfig visual;


    private boolean calculateLoad = false;

    private boolean showLoadLegend = false;

    /**
     * Wird genutzt um die berechneten Auslastungen zwischenzuspeichern.
     */
    private Map< SimpleCompoundKey, WorkLoadInfo > workloadCache =
        new HashMap< SimpleCompoundKey, WorkLoadInfo >();

    private com.infodesire.v20.document.Document jobTemplateDocument;


    private static Map< String, Value > fullHalfDayFieldProperties =
        new HashMap< String, Value >();

    private static Map< String, Value > durationFieldProperties = new HashMap< String, Value >();

    private static Map< String, Value > durationHoursDecimalFieldProperties =
        new HashMap< String, Value >();

    private boolean applyEmployeeRestrictions;

    private byte viewMode;

    static {
        // Keys 1 to 7 are chart actions and keys 11 to 22 are project chart actions. Keys 8 to 10
        // are not assigned. The map is static and public, so every instance shares it.
        evaluationActions.put( new Integer( 1 ), new ProjectPlanningChartKey( "PSP" ) );
        evaluationActions.put( new Integer( 2 ), new ProjectPlanningChartKey(
            "CriticalPath" ) );
        evaluationActions.put( new Integer( 3 ), new ProjectPlanningChartKey(
            "Producing2" ) );
        evaluationActions.put( new Integer( 4 ), new ProjectPlanningChartKey(
            "CapacityChart2" ) );
        evaluationActions.put( new Integer( 5 ), new ProjectPlanningChartKey(
            "CalendarOverview2" ) );
        evaluationActions.put( new Integer( 6 ), new ProjectPlanningChartKey(
            "Gantt_Delta" ) );
        evaluationActions.put( new Integer( 7 ), new ProjectPlanningChartKey(
            "EarnedValue" ) );
        evaluationActions.put( new Integer( 11 ), new ProjectPlanningProjectChartKey(
            "ProjectOverview" ) );
        evaluationActions.put( new Integer( 12 ), new ProjectPlanningProjectChartKey(
            "ProjectDelta" ) );
        evaluationActions.put( new Integer( 13 ), new ProjectPlanningProjectChartKey(
            "JobDelta" ) );
        evaluationActions.put( new Integer( 14 ), new ProjectPlanningProjectChartKey(
            "MTA" ) );
        evaluationActions.put( new Integer( 15 ), new ProjectPlanningProjectChartKey(
            "Completion" ) );
        evaluationActions.put( new Integer( 16 ), new ProjectPlanningProjectChartKey(
            "Occupation" ) );
        evaluationActions.put( new Integer( 17 ), new ProjectPlanningProjectChartKey(
            "CapacityChart_UtilizationChart" ) );
        evaluationActions.put( new Integer( 18 ), new ProjectPlanningProjectChartKey(
            "ReportTimeSheetDSK" ) );
        evaluationActions.put( new Integer( 19 ), new ProjectPlanningProjectChartKey(
            "ReportTimeSheetDSK2" ) );
        evaluationActions.put( new Integer( 20 ), new ProjectPlanningProjectChartKey(
            "ReportTimeSheetDSK3" ) );
        evaluationActions.put( new Integer( 21 ), new ProjectPlanningProjectChartKey(
            "ReportTimeSheetDSK4" ) );
        evaluationActions.put( new Integer( 22 ), new ProjectPlanningProjectChartKey(
            "ProjectUtilization" ) );

        fullHalfDayFieldProperties.put( "Collection", new Value( "pstest" ) );
        fullHalfDayFieldProperties.put( "Width", new Value( "50" ) );
        fullHalfDayFieldProperties.put( "DropDownWidth", new Value( "50" ) );

        durationFieldProperties.put( "TextColumns", new Value( 5 ) );
        durationFieldProperties.put( "SubType", new Value( "DURATION" ) );
        durationFieldProperties.put( "fieldName", new Value( false ) );

        durationHoursDecimalFieldProperties.put( "TextColumns", new Value( 5 ) );
        durationHoursDecimalFieldProperties.put( "Precision", new Value( 2 ) );
    }

    public MainView(Application app, DocumentLink topProjectLink,
        PlanningColumns planningColumns) throws BsmException {
        super(app);

        setRef(new Gui5Ref("ProjectPlanning", topProjectLink));
        currentLog = new MemoryLog(app);
        setSupportGui4(false);
        projectile = (Projectile)application.getComponentOfType( Projectile.class );
        visual = (VisualConfig)application.getComponentOfType( VisualConfig.class );
        defaultDatastore = application.getDefaultDatastore();

        projectTemplate = application.getTemplate(defaultDatastore, "Project");
        jobTemplate = application.getTemplate( defaultDatastore, "Job" );
        unitTemplate = application.getTemplate(defaultDatastore, "Unit");

        useFullOrHalfDays = projectile.getSettings().getUseHalfDayInProjectPlanning();

        warnBeforeOverwriteProjectPlanning =
            projectile.getSettings().getWarnOverwriteProjectPlannings();
        // The drop-down is on unless the system property "dd" is set to a false value. When it is
        // missing, the default "1" applies.
        useFullOrHalfDaysDropDown = Value.toBoolean(System.getProperty("dd", "1"));

        presetUser = projectile.getSettings().getPresetUserProjectPlannings();

        showButtonTeamOnly = projectile.getSettings().getShowTeamOnlyButtonProjectPlanning();

        showButtonTeamSkillLevel = jobTemplate.hasValue("SkillLevel");

        showButtonUnitFilter = projectile.getSettings().getShowButtonUnitFilterProjectPlanning();

        // The "pstest" collection fills the full/half-day drop-down, whose field properties name
        // that collection. It is filled only when both switches are on.
        if (useFullOrHalfDays && useFullOrHalfDaysDropDown) {
            SimpleServerCollection collection =
                new SimpleServerCollection(Server.getServerCollectionManager(), "pstest");
            collection.add(new Value("0,0"));
            collection.add(new Value("0,5"));
            collection.add(new Value("1,0"));
        }
        this.planningColumns = planningColumns;
        setIcon("projectplanning");

        projectPlanningConfig = projectile.getCustomization("ProjectPlanning");

        // If the standard calendar can't be read, the error is logged and the default of 8 hours
        // is kept.
        try {
            workingHoursDay = projectile.getStandardCalendar().getWorkingHoursDay();
        } catch (Exception e) {
            app.log(e);
        }
        // This must come after workingHoursDay is final, or the limit would still rest on the
        // 8-hour default.
        halfDayLimit = ( double ) workingHoursDay * 0.55;

        // close other open planning views and gantt dialogs
        for (View view : app.getViews()) {
            if (view instanceof MainView || view instanceof GanttDialog) {
                application.close(view);
            }
        }

        entityFactory = new DocumentEntityFactory(defaultDatastore);
        // timingsById is passed by reference, so these actions and this view work on the same map.
        timingButtonActions =
            new TimingButtonActions(app, entityFactory, this, timingsById);

        listHeaderColor = application.getSystemProperty("ListHeader").intValue();
        setComponentSpacing(0);

        try {
            // The first call of loadData gets the top project id. Later reloads pass null and
            // reuse the loaded topProject.
            String topProjectId = Links.getFirstKey(app, topProjectLink);
            loadData(topProjectId, null);
            setupCollections();

            setCaption(app.getCaption("ProjectPlanning", "ProjectPlanning") + " "
                + topProject.getCaption(false));
            getDocument(true);
            document.setProperty("Documentation", new Value("kap4/4-2-02-2.html"));
            expandedProjects.add(topProject);

            // This first install builds the view before the configuration is loaded. After
            // loadConfiguration the data is reloaded and the view installed again, so that sorting
            // and job/process mode take effect.
            installAll( null );

            loadConfiguration();
            confirmUserConfiguration(true, true);

            reloadData(null);
            installAll( null );

            setActionListener(this);
        } catch (DataNotFoundException ex) {
            throw new RuntimeException(ex);
        }
    }


    /**
     * Clears wasCalculated so that loads are calculated again after a full reload. The
     * unsaved-entities overload below keeps that flag as it is.
     */
    public void reloadData() {
        wasCalculated = false;
        loadData(null, null);
    }


    public void reloadData(Map<EntityAddress, Entity> unsavedEntities) {
        loadData(null, unsavedEntities);
    }


    /**
     * Chooses where topProject comes from. An unsaved copy always wins. Otherwise the project is
     * looked up through the factory on the first call, or looked up again by its own id later.
     * changedEntities is then reset to exactly the unsaved entities, and null leaves it empty.
     */
    private void loadData(String projectId, Map< EntityAddress, Entity > unsavedEntities) {

        EntityAddress topProjectAddress = new EntityAddress(EntityType.PROJECT, projectId);
        if (unsavedEntities != null && unsavedEntities.containsKey(topProjectAddress)) {
            topProject = (Project)unsavedEntities.get(topProjectAddress);
        }
        else if (topProject == null) { // its the first call when the planning is opended
            topProject = (Project)entityFactory.find(topProjectAddress);
        }
        else {
            topProject = (Project)topProject.find(topProject.getId());
        }
        changedEntities.clear();
        if (unsavedEntities != null)
            changedEntities.addAll(unsavedEntities.values());

        flatten(unsavedEntities);
    }

    private void flatten() {
        flatten(null);
    }

    /**
     * Builds the flat row list from topProject. It holds projects and milestones, plus either jobs
     * or processes depending on job mode, and never deadlines. With descriptive sorting off, a
     * null comparator is passed.
     */
    private void flatten(Map< EntityAddress, Entity > unsavedEntities) {
        Comparator< Entity > descriptiveComparator = null;
        if (configuration.getSortDescriptive())
            descriptiveComparator = new EntityCaptionComparator(false);
        FlatListConfiguration flatListConfig = new FlatListConfiguration();
        flatListConfig.addProjects(descriptiveComparator);
        if (configuration.getJobMode())
            flatListConfig.addJobs(descriptiveComparator);
        else
            flatListConfig.addProcesses(descriptiveComparator);
        flatListConfig.addMilestones(descriptiveComparator);
        flatListConfig.setIncludeDeadlines(false);
        flatListConfig.setIncludeProjects(true);
        
        flatList = new ArrayList< Entity >();
        for (Entity eachEntity : topProject.flatten(flatListConfig)) {
            // prefer the unsaved version of an entity
            EntityAddress address = new EntityAddress(eachEntity);
            // When an unsaved version exists, it replaces the stored entity at the same position,
            // so pending edits stay visible after a reload.
            if (unsavedEntities != null && unsavedEntities.containsKey(address))
                eachEntity = unsavedEntities.get(address);
            flatList.add(eachEntity);
        }
      
        
        setProjectCollections();
    }
 
    /**
     * Refills the shared collection of all projects. It also refills one collection per project
     * holding every other project, named "ProjectPlanning_Project_" plus the project id. Each is
     * cleared first, so entries don't pile up over repeated reloads. With n projects, every
     * per-project collection gets n-1 entries.
     */
    private void setProjectCollections() {
        
        FlatListConfiguration projectListConfig = new FlatListConfiguration();
        projectListConfig.addProjects( );
        projectListConfig.setIncludeProjects(true);
        List  < Entity > projectsList = topProject.flatten(projectListConfig);
        
        ValueList allProjects = application.getCollectionManager().getCollection("ProjectPlanning_AllProjects");
        allProjects.clear();       
        for (Iterator < Entity > i=projectsList.iterator(); i.hasNext();) {
            // The cast assumes that every project in the flattened list is a ProjectDocument.
            ProjectDocument project = ( ProjectDocument ) i.next();        
            allProjects.add(new Value( project.getDocument().createDocumentLink( )));
            String projectId = project.getId();            
            // create a collection for this project with all other projects;
            ValueList forCurrentProject = application.getCollectionManager().getCollection("ProjectPlanning_Project_" + projectId);
            forCurrentProject.clear();
            for (Iterator < Entity > j = projectsList.iterator(); j.hasNext();) {
                ProjectDocument p = ( ProjectDocument ) j.next();
                // Projects are compared by id so that the current project is left out of its own
                // collection.
                if (!p.getId().equals(projectId)) {
                    forCurrentProject.add(new Value(p.getDocument().createDocumentLink()));
                }
            }
            forCurrentProject.sort( application );
            }
        allProjects.sort( application );
        
    }
    
}
