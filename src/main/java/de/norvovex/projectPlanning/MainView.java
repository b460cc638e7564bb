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

import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.archive.ArchiveManagerContainer;
import com.infodesire.v20.chart.AbstractChart;
import com.infodesire.v20.chart.ChartResult;
import com.infodesire.v20.chart.ReportBasedChart;
import com.infodesire.v20.chart.base.DocumentBasedChartParameters;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.gui.DeleteSelectionDialog;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.report.ReportManager;
import com.infodesire.v20.report.selection.ReportSelection;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DateUtils;
import com.infodesire.v20.util.StringUtils;
import de.norvovex.charts.CalendarOverviewChart_CombinedAbsences;
import de.norvovex.charts.Chart_MTA;
import de.norvovex.charts.DetailedEmployeeCapacityChart;
import de.norvovex.charts.JobDelta;
import de.norvovex.charts.ProducingChartWithTimes;
import de.norvovex.charts.ProjectCompletionChart;
import de.norvovex.charts.capacityCharts.ProjectUtilizationChart;
import de.norvovex.charts.earnedValue.EarnedValueChart;
import de.norvovex.charts.employeeCharts.EmployeeOccupation;
import de.norvovex.charts.employeeCharts.UtilizationChart;
import de.norvovex.charts.ganttCharts.GanttTable;
import de.norvovex.charts.invoice.ReportTimeSheetDSK;
import de.norvovex.charts.invoice.ReportTimeSheetDSK2;
import de.norvovex.charts.invoice.ReportTimeSheetDSK3;
import de.norvovex.charts.invoice.ReportTimeSheetDSK4;
import de.norvovex.charts.projectCharts.CriticalPathPlanning;
import de.norvovex.charts.projectCharts.ProjectDelta;
import de.norvovex.charts.projectCharts.ProjectOverview;
import de.norvovex.pmkernel.CriticalPathPlan;
import de.norvovex.pmkernel.ProjectPlanningStrategy;
import de.norvovex.pmkernel.document.DocumentBasedEntity;
import de.norvovex.views.job.SplitJob;
import java.awt.event.ActionEvent;
import com.infodesire.v20.background.BackgroundUtils;
import com.infodesire.v20.background.Execution;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.gui.cgi.ServletApplication;
import de.norvovex.charts.ProjectStructureChart;
import de.norvovex.gantt.GanttConfiguration;
import de.norvovex.pmkernel.EntityList;
import de.norvovex.pmkernel.JobPlannings;
import de.norvovex.pmkernel.ProjectPlannings;
import com.infodesire.v20.document.CircleException;
import com.infodesire.v20.gui.Geometry;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.view.LabelComponent;
import com.infodesire.v20.gui.view.TableComponent;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.locale.encoding.EncodingManager;
import com.infodesire.v20.util.CollectionUtils;
import com.infodesire.v20.util.time.PersonDayTime;
import de.norvovex.gantt.chart.GanttCache;
import de.norvovex.pmkernel.Linkable;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.document.ProjectTimingDocument;
import de.norvovex.projectPlanning.config.ProcessBasedColumn;
import java.text.ParseException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.StringTokenizer;
import com.infodesire.v20.util.range.Range;
import de.norvovex.pmkernel.ProjectPlanning;
import de.norvovex.pmkernel.util.ProjectUtils;
import de.norvovex.project.JobNumberChecker;
import de.norvovex.project.MilestoneChecker;
import de.norvovex.projectPlanning.config.EntityUtils;
import de.norvovex.projectWorkflow.ProjectWorkflowConfig;
import com.infodesire.v20.chart.ChartUtils;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.ValueComparator;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.report.access.ReportAcl;
import de.norvovex.pmkernel.Budget;
import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.Milestone;
import de.norvovex.pmkernel.Occupation;
import de.norvovex.pmkernel.document.EmployeeDocument;
import de.norvovex.projectPlanning.config.EstimatedTimeColumn;
import com.infodesire.v20.datastore.CollectionManager;
import com.infodesire.v20.document.DuplicateValueException;
import de.norvovex.pmkernel.cache.EntityCache;
import de.norvovex.projectPlanning.config.DocumentBasedConfiguration;
import de.norvovex.money.Currency;
import de.norvovex.projectPlanning.config.CalculatedTimeColumn;
import de.norvovex.projectPlanning.config.EmployeeColumn;
import de.norvovex.projectPlanning.config.ExternalDayRateColumn;
import de.norvovex.projectPlanning.config.ExternalPriceColumn;
import de.norvovex.projectPlanning.config.FixedColumn;
import de.norvovex.projectPlanning.config.HourlyPriceBonusColumn;
import de.norvovex.projectPlanning.config.InternalPriceColumn;
import de.norvovex.projectPlanning.config.OccupationColumn;
import de.norvovex.projectPlanning.config.ProfitabilityColumn;
import de.norvovex.projectPlanning.config.ValidExternalPriceColumn;
import java.awt.Color;
import com.infodesire.v20.J;
import com.infodesire.v20.document.format.ValueBasedFormat;
import com.infodesire.v20.document.format.ValueBasedFormats;
import com.infodesire.v20.document.format.ValueFormatContainer;
import com.infodesire.v20.util.ObjectUtils;
import de.norvovex.project.Unit;
import de.norvovex.projectPlanning.column.PlanningColumn;
import com.infodesire.v20.chart.NiceColors;
import com.infodesire.v20.gui.cgi.html.Pane;
import com.infodesire.v20.gui.cgi.html.PaneImpl;
import com.infodesire.v20.gui.cgi.html.Text;
import com.infodesire.v20.gui.cgi.impl.SimpleActionTag;
import com.infodesire.v20.gui.view.ContainerComponent;
import com.infodesire.v20.util.HtmlUtils;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.log.Log;
import com.infodesire.v20.log.base.SimpleLogMessage;
import com.infodesire.v20.util.math.Quotient;
import de.norvovex.entity.adapter.snapshot.EmployeeSnapshotImpl;
import de.norvovex.entity.entities.EmployeeSnapshot;
import de.norvovex.gantt.Gantt;
import de.norvovex.gantt.chart.ProcessTimeLine;
import de.norvovex.entity.entities.Employees;
import de.norvovex.entity.entities.Jobs;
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

	private static boolean useFullOrHalfDays = false;
	private static boolean useFullOrHalfDaysDropDown = false;

	/**
	 * This flag is static and false, so the overwrite check in calculateForward and
	 * calculateBackward never runs unless it is changed, and both go straight to the calculation.
	 */
	private static boolean warnBeforeOverwriteProjectPlanning = false;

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


    {
        actionHelper = new ActionListenerHelper(this);
    }

    @Override
    public void actionPerformed(ActionEvent ae) throws Exception {
        String actionCommand = ae.getActionCommand();
        // Dispatch is by suffix, so a row key may itself contain any text before the command word.
        // "DeleteNow" enters this block but matches none of the inner branches, so it only gets
        // the model update and the optional redisplay.
        if (actionCommand.endsWith("Delete") || actionCommand.endsWith("DeleteNow") || actionCommand.endsWith("Expand") || actionCommand.endsWith("Open")) {
            try {
                // Pending edits in the view are written to the model before any row action runs.
                // The returned flag records whether the model change already requires the rows to
                // be flattened again.
                boolean forceRedisplay = updateModel(true);
                if (actionCommand.endsWith("Delete")) {
                    String rowKey = StringUtils.before(ae.getActionCommand(), "Delete");
                    Entity entity = getEntityForRowKey(rowKey);
                    ValueList toDelete = new ValueListImpl();
                    if (entity.getEntityType() == EntityType.PROCESS) {
                        // Deleting a process row deletes the documents of all its jobs, not a
                        // document for the process itself. The process is only a grouping of jobs
                        // here.
                        for (Job job : ((de.norvovex.pmkernel.Process) entity).getJobs()) {
                            toDelete.add(new Value(job.getDocument().createDocumentLink()));
                        }
                    } else {
                        toDelete.add(new Value(((DocumentBasedEntity) entity).getDocument().createDocumentLink()));
                    }
                    // Data is reloaded and the view rebuilt only when the delete dialog is
                    // confirmed with "OK". Any other outcome leaves the view unchanged.
                    ExtendedActionListener afterDelete = new ExtendedActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) throws Exception {
                            if (e.getActionCommand().equals("OK")) {
                                reloadData();
                                installAll(null);
                            }
                        }
                    };
                    ArchiveManagerContainer archives = (ArchiveManagerContainer) application
                            .getComponentOfType(ArchiveManagerContainer.class);
                    application.showView(new DeleteSelectionDialog(application, afterDelete, toDelete, archives), true);

                } else if (actionCommand.endsWith("Open")) {
                    String rowKey = StringUtils.before(ae.getActionCommand(), "Open");
                    Entity entity = getEntityForRowKey(rowKey);
                    if (entity.getEntityType() == EntityType.PROCESS) {
                        de.norvovex.pmkernel.Process process = (de.norvovex.pmkernel.Process) entity;
                        // A process is opened through the document of its first job. From that job
                        // the split-job view or the linked "Process" document is reached.
                        Document jobDocument = ((DocumentBasedEntity) process.getJobs().getEntity(0)).getDocument();
                        // Users with split-job access get the split-job editor. Everyone else sees
                        // the plain document, which for a process is the one linked from its first
                        // job.
                        if (SplitJob.hasAccess(jobDocument)) {
                            application.showView(new SplitJob(application, jobDocument, showSuitableEmployees,
                                    showTeamOnly, this), true);
                        } else {
                            application.show(jobDocument.followLink("Process", true));
                        }
                    } else if (entity.getEntityType() == EntityType.JOB) {
                        Document jobDocument = ((DocumentBasedEntity) entity).getDocument();
                        if (SplitJob.hasAccess(jobDocument)) {
                            application.showView(new SplitJob(application, jobDocument, showSuitableEmployees,
                                    showTeamOnly, this), true);
                        } else {
                            application.show(jobDocument);
                        }
                    } else {
                        Document document = ((DocumentBasedEntity) entity).getDocument();
                        // Other entity documents are reloaded before being shown, so the editor
                        // does not display a stale cached state.
                        document.reload();
                        application.show(document);
                    }
                }
                // expand a project
                else if (actionCommand.endsWith("Expand")) {
                    String rowKey = StringUtils.before(ae.getActionCommand(), "Expand");
                    Project project = (Project) getEntityForRowKey(rowKey);
                    expandProject(project);
                    // Expanding or collapsing always changes the visible rows, so a redisplay is
                    // forced whatever updateModel returned.
                    forceRedisplay |= true;
                }
                if (forceRedisplay) {
                    flatten();
                    installAll(null);
                }
            } catch (ApplicationException ex) {
                // After a failed action the view is rebuilt first, so the error dialog appears
                // over a consistent display.
                installAll(null);
                showDialog(new ViewDialog((byte) 2, ex.getLocalizedMessage(application), null));
            }
        }
        // start a chart
        else if (ae.getActionCommand().startsWith("StartChart_")) {
            // chart type follows the "StartChart_" prefix
            byte type = Byte.parseByte(ae.getActionCommand().substring(11));
            View view = (View) ae.getSource();
            Document parameters = view.getDocument();

            // The current job mode decides whether the charts that accept "JobDetail" show
            // job-level detail.
            boolean jobsExpanded = configuration.getJobMode();

            DateTime now = application.now();
            now.setMidnight(false);
            AbstractChart chart = null;
            switch (type) {
                case 2: {
                    // The project is fetched again from the entity factory by the id of
                    // topProject. The critical path calculation and its chart then work on that
                    // instance rather than on the displayed one.
                    Project copy = (Project) entityFactory
                            .find(new EntityAddress(EntityType.PROJECT, topProject.getId()));
                    confirmUserConfiguration(true, false);
                    ((ProjectPlanningStrategy) configuration).setApplyEmployeeRestrictions(applyEmployeeRestrictions);
                    boolean usePassiveEmployees = false;
                    if (projectPlanningConfig != null) {
                        // Only the presence of "UsePassiveEmployees" is checked, not its value.
                        // The two job flags below, in contrast, read the stored boolean.
                        if (projectPlanningConfig.hasValue("UsePassiveEmployees")) {
                            usePassiveEmployees = true;
                        }
                    }
                    boolean addOnlyActiveJobs = false;
                    boolean removeClosedJobs = false;
                    if (projectPlanningConfig != null) {
                        if (projectPlanningConfig.hasValue("AddOnlyActiveJobs")) {
                            addOnlyActiveJobs = projectPlanningConfig.booleanValue("AddOnlyActiveJobs");
                        }
                        if (projectPlanningConfig.hasValue("RemoveClosedJobs")) {
                            removeClosedJobs = projectPlanningConfig.booleanValue("RemoveClosedJobs");
                        }
                    }
                    Date begin = null;
                    if (!parameters.getValue("Start").isNull()) {
                        begin = parameters.dateValue("Start").getTime();
                    }
                    Date end2 = null;
                    if (!parameters.getValue("End").isNull()) {
                        end2 = parameters.dateValue("End").getTime();
                    }

                    // Without both dates no chart is built. The chart stays null, so only the
                    // warning appears and nothing is executed.
                    if ((begin == null) || (end2 == null)) {
                        String message = application.getCaption("Warning",
                                "Begin and end have to be set for critical path analysis");
                        view.showDialog(new ViewDialog((byte) 1, message, null));
                    } else {
                        CriticalPathPlan plan = new CriticalPathPlan();
                        plan.calculate(projectile, copy, begin, end2, (ProjectPlanningStrategy) configuration,
                                usePassiveEmployees, addOnlyActiveJobs, removeClosedJobs, workingHoursDay);
                        chart = new CriticalPathPlanning(application, copy, plan);
                    }
                    break;
                }
                case 3: {
                    Date begin = null;
                    if (!parameters.getValue("Start").isNull()) {
                        begin = parameters.dateValue("Start").getTime();
                    }
                    Date end2 = null;
                    if (!parameters.getValue("End").isNull()) {
                        end2 = parameters.dateValue("End").getTime();
                    }
                    if ((begin == null) || (end2 == null)) {
                        String message = application.getCaption("Warning",
                                "Begin and end have to be set for current chart");
                        view.showDialog(new ViewDialog((byte) 1, message, null));
                    } else {
                        chart = new ProducingChartWithTimes(application);
                    }
                    break;
                }
                case 4: {
                    Date begin = null;
                    if (!parameters.getValue("Start").isNull()) {
                        begin = parameters.dateValue("Start").getTime();
                    }
                    if (projectPlanningConfig != null) {
                        if (projectPlanningConfig.hasValue("UseProjectProbability")) {
                            // The probability setting is copied from the planning configuration
                            // into the chart parameters, because the chart reads only its
                            // parameter document.
                            parameters.setValue("UseProjectProbability",
                                    projectPlanningConfig.getValue("UseProjectProbability"));
                        }
                    }
                    chart = new DetailedEmployeeCapacityChart(application);
                    break;
                }
                case 5: {
                    chart = new CalendarOverviewChart_CombinedAbsences(application);
                    break;
                }
                case 6: {
                    chart = new GanttTable(application);
                    break;
                }
                case 7: {
                    chart = new EarnedValueChart(application);
                    break;
                }
                case 11: {
                    chart = new ProjectOverview(application);
                    break;
                }
                case 12: {
                    chart = new ProjectDelta(application);
                    break;
                }
                case 13: {
                    // Job mode is written into the parameter document before the chart runs, since
                    // the chart takes its options from there.
                    parameters.setValue("JobDetail", jobsExpanded);
                    chart = new JobDelta(application);
                    break;
                }
                case 14: {
                    chart = new Chart_MTA(application);
                    break;
                }
                case 15: {
                    chart = new ProjectCompletionChart(application);
                    break;
                }
                case 16: {
                    parameters.setValue("JobDetail", jobsExpanded);
                    chart = new EmployeeOccupation(application);
                    break;
                }
                case 17: {
                    Date begin = null;
                    if (!parameters.getValue("Start").isNull()) {
                        begin = parameters.dateValue("Start").getTime();
                    }
                    Date end2 = null;
                    if (!parameters.getValue("End").isNull()) {
                        end2 = parameters.dateValue("End").getTime();
                    }
                    if ((begin == null) || (end2 == null)) {
                        String message = application.getCaption("Warning",
                                "Begin and end have to be set for current chart");
                        view.showDialog(new ViewDialog((byte) 1, message, null));
                    } else {
                        chart = new UtilizationChart(application);
                    }
                    break;
                }
                case 18: {
                    chart = new ReportTimeSheetDSK(application);
                    break;
                }
                case 19: {
                    chart = new ReportTimeSheetDSK2(application);
                    break;
                }
                case 20: {
                    chart = new ReportTimeSheetDSK3(application);
                    break;
                }
                case 21: {
                    chart = new ReportTimeSheetDSK4(application);
                    break;
                }
                case 22: {
                    Date begin = null;
                    if (!parameters.getValue("Start").isNull()) {
                        begin = parameters.dateValue("Start").getTime();
                    }
                    Date end2 = null;
                    if (!parameters.getValue("End").isNull()) {
                        end2 = parameters.dateValue("End").getTime();
                    }
                    if ((begin == null) || (end2 == null)) {
                        String message = application.getCaption("Warning",
                                "Begin and end have to be set for current chart");
                        view.showDialog(new ViewDialog((byte) 1, message, null));
                    } else {
                        chart = new ProjectUtilizationChart(application);
                    }
                    break;
                }
            }
            // Type values not handled by the switch, and date checks that failed, leave the chart
            // null and end the action silently.
            if (chart != null) {
                ChartResult result = chart.execute(new DocumentBasedChartParameters(parameters), true);
                if (result.getValid()) {
                    application.showView(result.getView(), true);
                    // The parameter dialog is closed only after a valid result and only when the
                    // settings ask for it. After an error it stays open so the input can be
                    // corrected.
                    if (projectile.getSettings().getCloseDateFrameDialog()) {
                        application.close(view);
                    }
                } else {
                    application.getCurrentView().showMessage(result.getErrorMessage().toString(application));
                }
            }
        } else if (ae.getActionCommand().startsWith("ReportDesigner_")) {
            // chart type follows the "ReportDesigner_" prefix
            byte type = Byte.parseByte(ae.getActionCommand().substring(15));
            View view = (View) ae.getSource();
            Document parameters = view.getDocument();
            AbstractChart chart = null;
            switch (type) {
                case 6: {
                    chart = new GanttTable(application);
                    break;
                }
                case 11: {
                    chart = new ProjectOverview(application);
                    break;
                }
                case 12: {
                    chart = new ProjectDelta(application);
                    break;
                }
                case 13: {
                    chart = new JobDelta(application);
                    break;
                }
                case 16: {
                    chart = new EmployeeOccupation(application);
                    break;
                }
                case 18: {
                    chart = new ReportTimeSheetDSK(application);
                    break;
                }
                case 19: {
                    chart = new ReportTimeSheetDSK2(application);
                    break;
                }
                case 20: {
                    chart = new ReportTimeSheetDSK3(application);
                    break;
                }
                case 21: {
                    chart = new ReportTimeSheetDSK4(application);
                    break;
                }
            }
            if (chart != null) {
                // This cast is unconditional, so every chart created in the switch above must be a
                // ReportBasedChart. One sample document per report template is collected as data
                // for the report selection.
                DocumentTemplate[] reportSamples = ((ReportBasedChart) chart).createReportSamples();
                CollectionDocument data = new CollectionDocument(application);
                for (int i = 0; i < reportSamples.length; i++) {
                    data.addDocument(reportSamples[i].createQuietly(application, null));
                }
                String action = parameters.stringValue("ChartAction");
                // The report selection view is opened only when the parameter dialog has a
                // "ChartAction". Without one, the samples are built and nothing is shown.
                if (action != null) {
                    try {
                        if (chart instanceof ReportBasedChart) {
                            ReportBasedChart reportBasedChart = (ReportBasedChart) chart;
                            ReportSelection selection = reportBasedChart.getReportSelection(parameters);
                            ReportManager reportManager = (ReportManager) application
                                    .getComponentOfType(ReportManager.class);
                            application.show(reportManager.createReportSelectionView(selection, data));
                        }
                    } catch (Exception ex) {
                        // Failures while building the report selection are both logged and shown,
                        // and they do not propagate out of the listener.
                        application.log(ex);
                        application.show(ex);
                    }
                }
            } else {
                view.showInfo("Chart", "This chart does not support reports");
            }
        } else if (ae.getActionCommand().equals("OnConfirm_ChartPeriod")) {
            View parameterView = (View) ae.getSource();
            Document parameterData = parameterView.getDocument();
            String periodName = parameterData.stringValue("ChartPeriod");
            // Without a named period, Start and End keep their values, but the dialog is still
            // redisplayed.
            if (periodName != null) {
                TimePeriod period = DateUtils.createPeriod(periodName);
                parameterData.setValue("Start", period.getStart());
                parameterData.setValue("End", period.getEnd());
            }
            parameterView.redisplay();
        } else if (ae.getActionCommand().startsWith("OnConfirm_Unit")) {
            String action = ae.getActionCommand();
            // One separator character after the prefix is skipped. "OnConfirm_Unit_Lead" gives the
            // field name "Lead", the unit field "LeadUnit" and the employee field "LeadEmployee".
            String fieldName = action.substring(new String("OnConfirm_Unit").length() + 1);
            String fieldNameUnit = fieldName + "Unit";
            if (document.hasValue(fieldNameUnit)) {
                if (!document.getValue(fieldNameUnit).isNull()) {
                    DocumentLink unitLink = document.documentLinkValue(fieldNameUnit);
                    // Access control is switched off on the link, so the unit's representing
                    // employee can be read even when the user could not open the unit itself.
                    unitLink.setAccessControl(false);
                    Document unit = application.getDocument(unitLink);
                    if (unit != null) {
                        if (!unit.getValue("RepresentingEmployee").isNull()) {
                            // The employee is copied only when the document has a matching
                            // employee field and the unit names a representing employee. Otherwise
                            // the field keeps its value.
                            if (document.hasValue(fieldName + "Employee")) {
                                document.setValue(fieldName + "Employee", unit.getValue("RepresentingEmployee"));
                            }
                        }
                    }
                }
            }
        } else {
            actionHelper.handle(ae);
        }
    }

    private void expandProject(Project project) {
        // Each call toggles the project, so a second "Expand" on the same row collapses it again.
        if (expandedProjects.contains(project)) {
            expandedProjects.remove(project);
        } else {
            expandedProjects.add(project);
        }
    }

    public void setProjectBeginEnd(ActionEvent actionEvent, View view) throws BsmException {	
        Document document = getDocument();
        boolean forceRedisplay = updateModel(true);
        Date begin = null;
        if (!document.getValue("Begin").isNull()) {
            begin = document.dateTimeValue("Begin").getTime();
        }
        Date end = null;
        if (!document.getValue("End").isNull()) {
            end = document.dateTimeValue("End").getTime();
        }
        // The project dates are applied first, and then the visible date range is set to the same
        // bounds. A null bound is passed through unchanged.
        setProjectBeginEnd(begin, end);
        setDateRangeStart(begin);
        setDateRangeEnd(end);
        if (forceRedisplay) {
            flatten();
        }
        installAll(null);
    }

    public void minimize(ActionEvent actionEvent, View view) throws BsmException {
        updateModel(true);
        configuration.setJobMode(false);
        flatten();
        installAll(null);
    }

    public void maximize(ActionEvent actionEvent, View view) throws BsmException {
        updateModel(true);
        configuration.setJobMode(true);
        flatten();
        installAll(null);
    }

    public void reload(ActionEvent actionEvent, View view) throws BsmException {
        // Cached validities are dropped so the reload recomputes them from fresh data. A new log
        // also replaces the old one, and its view is reset.
        validitiesByEntity.clear();

        currentLog = new MemoryLog(application);
        logView = null;
        // The configuration is loaded before it is confirmed and before data is reloaded, because
        // both read it.
        loadConfiguration();
        confirmUserConfiguration(true, false);
        reloadData();
        installAll(null);
    }

    public void moreNewEntityRows(ActionEvent actionEvent, View view) throws BsmException {
        boolean forceRedisplay = updateModel(true);
        // Each call adds ten more empty rows for new entities, for example from 10 to 20.
        configuration.setNewEntityRows(configuration.getNewEntityRowsCount() + 10);
        if (forceRedisplay) {
            flatten();
        }
        installAll(null);
    }

    public void confirmViewMode(ActionEvent actionEvent, View view) throws BsmException {
        // The view mode is 0 when the document has no "ProjectPlanningViewMode" field.
        byte newViewMode = 0;
        if (document.hasValue("ProjectPlanningViewMode")) {
            newViewMode = (byte) document.intValue("ProjectPlanningViewMode");
        }
        boolean forceRedisplay = updateModel(true);
        // The mode is stored in the configuration and also applied to the view, so both stay in
        // agreement.
        configuration.setViewMode(newViewMode);
        setViewMode(newViewMode);
        if (forceRedisplay) {
            flatten();
        }
        installAll(null);

    }

    public void confirmUserConfiguration(ActionEvent actionEvent, View view) throws BsmException {
        updateModel(true);
        confirmUserConfiguration(true, true);
        // The employee-restriction flag is copied back from the strategy so that later critical
        // path runs use the value just confirmed.
        setApplyEmployeeRestrictions(((ProjectPlanningStrategy) configuration).getApplyEmployeeRestrictions());
        // Collections are rebuilt before flattening, because the confirmed configuration can
        // change which entities are included.
        setupCollections();
        flatten();
        installAll(null);
    }

    public void confirmDateRangeSelection(ActionEvent actionEvent, View view) throws BsmException {
        confirmDateRangeSelection();
    }

    /**
     * Applies the date range selected in the document and redisplays the view.
     */
    private void confirmDateRangeSelection() throws BsmException {
        boolean forceRedisplay = updateModel(true);
        // A null "DateRangeSelection" leaves the current range and intervals untouched.
        calculateDateRangeFromSelection();
        if (forceRedisplay) {
            flatten();
        }
        installAll(null);

    }

    private void calculateDateRangeFromSelection() {
        Value value = document.getValue("DateRangeSelection");
        if (!value.isNull()) {
            // The stored selection is turned into a period, and both its bounds replace the
            // current range before the intervals are rebuilt.
            TimePeriod dateRange = DateUtils.createPeriod((byte) value.intValue());
            setDateRangeStart(dateRange.getStart().getTime());
            setDateRangeEnd(dateRange.getEnd().getTime());
            createTimePlanningIntervals();
        }
    }

    public void confirmDateRange(ActionEvent actionEvent, View view) throws BsmException {
        Document document = getDocument();
        Value start = document.getValue("DateRangeStart");
        Value end = document.getValue("DateRangeEnd");
        boolean forceRedisplay = updateModel(true);
        boolean changed = false;
        // Each bound is applied only when given, so setting just the end keeps the existing start.
        if (!start.isNull()) {
            setDateRangeStart(start.dateValue().getTime());
            changed = true;
        }
        if (!end.isNull()) {
            setDateRangeEnd(end.dateValue().getTime());
            changed = true;
        }
        if (forceRedisplay) {
            flatten();
        }
        if (changed) {
            // Planning intervals are rebuilt only when at least one bound changed.
            createTimePlanningIntervals();
        }
        // Nothing is reinstalled when neither the model nor the range changed.
        if (forceRedisplay || changed) {
            installAll(null);
        }
    }

    public void confirmDetailLevel(ActionEvent actionEvent, View view) throws BsmException {
        Document document = getDocument();
        boolean forceRedisplay = updateModel(true);
        Value value = document.getValue("DetailLevel");
        if (forceRedisplay) {
            flatten();
        }
        if (!value.isNull()) {
            // A new detail level changes the interval size, so the intervals and their date format
            // are both rebuilt.
            configuration.setDetailLevel((byte) value.intValue());
            createTimePlanningIntervals();
            createIntervalDateFormat();
        }
        if ((!value.isNull()) || forceRedisplay) {
            installAll(null);
        }
    }

    public void confirmDurationFormat(ActionEvent actionEvent, View view) throws BsmException {
        boolean forceRedisplay = updateModel(true);
        Value value = getDocument().getValue("ProjectPlanningDurationFormat");
        if (forceRedisplay) {
            flatten();
        }
        if (!value.isNull()) {
            // A null format leaves the current duration format in place. A rebuild then happens
            // only if the model update forced one.
            configuration.setDurationFormat((byte) value.intValue());
        }
        if (forceRedisplay || !value.isNull()) {
            installAll(null);
        }
    }

	/**
	 * Handles button click: "Forwards"
	 *  
	 */
	public void calculateForward(ActionEvent actionEvent, View view)
			throws BsmException {
		// Stays false unless the overwrite check is switched on and finds existing plannings.
		boolean hasPlannings = false;

		if (warnBeforeOverwriteProjectPlanning) {
			EntityList<Job> allJobs = topProject.findAllJobs();

			for (Iterator<Job> iterator = allJobs.iterator(); iterator
					.hasNext();) {
				Job job = iterator.next();

				// Forward calculation ignores fixed and closed jobs when looking for plannings to
				// overwrite; the backward check does not make this exception.
				if (!job.getFixed() && job.getClosed() == null) {
					if (job.getUseJobPlannings()) {
						// With job plannings, a single current planning does not count; at least
						// two are needed before a warning is raised.
						if (new JobPlannings(job).getCurrentPlannings(null)
								.size() > 1) {
							hasPlannings = true;
						}
					} else {

						ProjectPlannings pp = job.getProjectPlannings();
						if (pp != null
								&& pp.getPlannings(null, application).size() > 0) {
							hasPlannings = true;
						}
					}
				}
			}
		}

		if (hasPlannings) {
			String message = application.getCaption("ProjectPlanning",
					"There are already some project plannings within this project, overwrite?");

			// The dialog's action name leads to calculateForwardYes when confirmed, which repeats
			// the else branch below without the check.
			view.showDialog(new ViewDialog((byte) 4, message,
					"actionEvent:CalculateForward",
					ViewDialog.yesNoOptions(),
					ViewDialog.yesNoCaptions(application)));
		} else {
			// The view's edits are written into the model first, so the calculation sees them;
			// when the model's structure changed, the view is rebuilt before calculating.
			boolean forceRedisplay = updateModel(true);
			if (forceRedisplay) {
				flatten();
				installAll(null);
			}

			// A Begin value entered in the view overrides the project's planned begin date; a
			// missing or null value keeps the project date.
			Date start = topProject.getProjectBeginDatePlanning();
			if (document.hasValue("Begin")
					&& !document.getValue("Begin").isNull())
				start = document.dateValue("Begin").getTime();

			calculate(start, true);
		}
	}

	public void calculateForwardYes(ActionEvent actionEvent, View view)
			throws BsmException {
		boolean forceRedisplay = updateModel(true);
		if (forceRedisplay) {
			flatten();
			installAll(null);
		}

		Date start = topProject.getProjectBeginDatePlanning();
		if (document.hasValue("Begin")
				&& !document.getValue("Begin").isNull())
			start = document.dateValue("Begin").getTime();

		calculate(start, true);
	}

	/**
	 * Handles button click: "Backwards"
	 *  
	 */
	public void calculateBackward(ActionEvent actionEvent, View view)
			throws BsmException {
		boolean hasPlannings = false;

		if (warnBeforeOverwriteProjectPlanning) {
			EntityList<Job> allJobs = topProject.findAllJobs();

			for (Iterator<Job> iterator = allJobs.iterator(); iterator
					.hasNext();) {
				Job job = iterator.next();

				if (job.getUseJobPlannings()) {
					if (new JobPlannings(job).getCurrentPlannings(null).size() > 1) {
						hasPlannings = true;
					}
				} else {
					ProjectPlannings pp = job.getProjectPlannings();
					if (pp != null
							&& pp.getPlannings(null, application).size() > 0) {
						hasPlannings = true;
					}
				}
			}
		}

		if (hasPlannings) {
			String message = application.getCaption("ProjectPlanning",
					"There are already some project plannings within this project, overwrite?");

			// Confirming leads to calculateBackwardYes, which repeats the else branch below.
			view.showDialog(new ViewDialog((byte) 4, message,
					"actionEvent:CalculateBackward",
					ViewDialog.yesNoOptions(),
					ViewDialog.yesNoCaptions(application)));
		} else {
			boolean forceRedisplay = updateModel(true);
			if (forceRedisplay) {
				flatten();
				installAll(null);
			}

			// For backward calculation the end point is used: a non-null End from the view,
			// otherwise the project's planned end date.
			Date end = topProject.getProjectEndDatePlanning();
			if (document.hasValue("End")
					&& !document.getValue("End").isNull())
				end = document.dateValue("End").getTime();

			calculate(end, false);
		}
	}

	public void calculateBackwardYes(ActionEvent actionEvent, View view)
			throws BsmException {
		boolean forceRedisplay = updateModel(true);
		if (forceRedisplay) {
			flatten();
			installAll(null);
		}

		Date end = topProject.getProjectEndDatePlanning();
		if (document.hasValue("End")
				&& !document.getValue("End").isNull())
			end = document.dateValue("End").getTime();

		calculate(end, false);
	}

	/**
	 * Creates a Background task for calculating the project plannings.
	 * 
	 * @param startPoint
	 *            Start point if forward, else end point if backward calculation
	 * @param forward
	 *            true if forward calculation, else backward calculation
	 * 
	 * @throws BsmException
	 */
	@SuppressWarnings("deprecation")
	private void calculate(Date startPoint, boolean forward)
			throws BsmException {

		// The calculation runs on a project loaded afresh through the entity factory rather than
		// on topProject itself, so the background task does not share the instance this view edits
		// while it runs.
		Project copy = (Project) entityFactory.find(new EntityAddress(
				EntityType.PROJECT, topProject.getId()));

		// The user configuration must be confirmed before it is handed to the task; the cast below
		// assumes the configuration object also implements ProjectPlanningStrategy and throws
		// ClassCastException otherwise.
		confirmUserConfiguration(true, false);

		((ProjectPlanningStrategy) configuration)
				.setApplyEmployeeRestrictions(applyEmployeeRestrictions);

		CalculationProtocol protocol = new CalculationProtocol(
				new MemoryLog(application));

		// Only the presence of UsePassiveEmployees counts here; a stored false value still
		// switches passive employees on, unlike the two flags below, which read the boolean
		// itself.
		boolean usePassiveEmployees = false;
		if (projectPlanningConfig != null)
			if (projectPlanningConfig.hasValue("UsePassiveEmployees"))
				usePassiveEmployees = true;

		// Both flags stay false when there is no planning config or the key is absent.
		boolean addOnlyActiveJobs = false;
		boolean removeClosedJobs = false;
		if (projectPlanningConfig != null) {
			if (projectPlanningConfig.hasValue("AddOnlyActiveJobs"))
				addOnlyActiveJobs = projectPlanningConfig
						.booleanValue("AddOnlyActiveJobs");
			if (projectPlanningConfig.hasValue("RemoveClosedJobs"))
				removeClosedJobs = projectPlanningConfig
						.booleanValue("RemoveClosedJobs");

		}

		CalculateTask task = new CalculateTask(application.getClientId(),
				application.getUserId(), copy, configuration,
				planningColumns, applyEmployeeRestrictions, usePassiveEmployees, addOnlyActiveJobs,
				removeClosedJobs, startPoint, forward, workingHoursDay,
				protocol, (byte)0, topProject.getCaption(false));
		Execution execution = new Execution();
		try {
			// Any failure while starting the background task is shown to the user instead of being
			// thrown to the caller; the cast assumes the application is a ServletApplication.
			BackgroundUtils.performTask((ServletApplication) application,
					task, execution);
		} catch (Exception ex) {
			application.show(ex);
		}
	}

	/**
	 * Handles button click: "ProjectStructureChart"
	 */
	public void showStructureChart(ActionEvent actionEvent, View view)
			throws BsmException {
		boolean forceRedisplay = updateModel(true);
		if (forceRedisplay) {
			flatten();
			installAll(null);
		}

		// Structure and MTA charts are executed directly and shown at once, while the other charts
		// go through a filter view first.
		Document parameters = application.createDocument("ProjectChart");
		parameters.setValue("ChartAction", "PerformProjectStructureChart");

		parameters.setValue("Start", application.getLocalTime().now());

		DocumentLink projectLink = new DocumentLink("Default", "Project",
				Value.create(topProject.getId()));
		parameters.collectionValue("Inputdata").add(new Value(projectLink));

		ProjectStructureChart chart = new ProjectStructureChart(application);
		ChartResult result = chart.execute(new DocumentBasedChartParameters(
				parameters), true);

		// An invalid result is reported as a message rather than thrown.
		if (result.getValid()) {
			application.showView(result.getView(), true);
		} else {
			showMessage(result.getErrorMessage().toString(application));
		}
	}

	/**
	 * Handles button click: "MTA Chart"
	 */
	public void showMTAChart(ActionEvent actionEvent, View view)
			throws BsmException {
		boolean forceRedisplay = updateModel(true);
		if (forceRedisplay) {
			flatten();
			installAll(null);
		}

		Document parameters = application.createDocument("ProjectChart");
		parameters.setValue("ChartAction", "PerformMTAChart");

		parameters.setValue("Start", application.getLocalTime().now());

		DocumentLink projectLink = new DocumentLink("Default", "Project",
				Value.create(topProject.getId()));
		parameters.collectionValue("Inputdata").add(new Value(projectLink));

		Chart_MTA chart = new Chart_MTA(application);
		ChartResult result = chart.execute(new DocumentBasedChartParameters(
				parameters), true);

		if (result.getValid()) {
			application.showView(result.getView(), true);
		} else {
			showMessage(result.getErrorMessage().toString(application));
		}
	}

	/**
	 * Shows the Earned Value Chart
	 */
	public void showEarnedValueChart(ActionEvent actionEvent, View view)
			throws BsmException {
		boolean forceRedisplay = updateModel(true);
		if (forceRedisplay) {
			flatten();
			installAll(null);
		}

		Document parameters = application.createDocument("EarnedValue");
		ValueList inputData = new ValueListImpl();

		inputData
				.add(new Value(new DocumentLink("Default", "Project",
						new Value(topProject.getId()))));

		parameters.setValue("Inputdata", inputData);
		// The earned value chart always uses the project's planned dates, ignoring the Begin and
		// End fields of this view.
		parameters.setValue("Start", new DateTime(topProject
				.getProjectBeginDatePlanning()));
		parameters.setValue("End", new DateTime(topProject
				.getProjectEndDatePlanning()));
		parameters.setValue("ChartAction", "EVA");
		parameters.setValue("IncludeParentProject", new Value(true));

		application.showView(createChartFilterView(parameters, (byte) 7),
				true);
	}

	/**
	 * Handles button click: "Gantt"
	 */
	public void showGantt(ActionEvent actionEvent, View view)
			throws BsmException {
		boolean forceRedisplay = updateModel(true);
		if (forceRedisplay) {
			flatten();
			installAll(null);
		}

		// The Gantt dialog receives the shared set of changed entities, so changes made there are
		// tracked together with those made in this view.
		View ganttView = new GanttDialog(projectile, this, topProject,
				(GanttConfiguration) configuration, changedEntities, null, true);  
		application.showView(ganttView, true);
	}
	


	public void subprojectsInheritExternal(ActionEvent actionEvent, View view) throws Exception {
		// Does nothing unless changed projects were stored under ProjectChangedExternal in the
		// application data; they are handled once and the entry removed.
		if (application.getData("ProjectChangedExternal") != null) {
			CollectionDocument changedProjects = (CollectionDocument)application.getData("ProjectChangedExternal");
			application.removeData("ProjectChangedExternal");
			for (Document changedProject : changedProjects) {
			de.norvovex.project.Project projectUtil = new de.norvovex.project.Project(changedProject);
			CollectionDocument subprojects = projectUtil.getSubprojects(true, false);
			CollectionDocument jobs = projectUtil.getJobs(true, false);
			for (int i=0;i<jobs.getDocumentCount();i++) {
				Document job = jobs.getDocument(i);
				job.reload();
				try {
					job.setValue("External", changedProject.getValue("External"));
					// Datastore actions are switched off only for the save and always switched
					// back on in the finally block, even if saving fails.
					application.getDatastore("Default").activateActions(
							false);
					try {
						job.save(true);
					} finally {
						application.getDatastore("Default")
								.activateActions(true);
					}
				} catch (DatastoreException ex) {
					// A failure on one job is logged and the loop goes on with the next job, so
					// some jobs may be updated and others not.
					application.log(ex);
				}
			}
				for (int i=0;i<subprojects.getDocumentCount();i++) {
					Document subproject = subprojects.getDocument(i);
						// Each subproject is reloaded first so the copied Customer, Contact and
						// External values are applied to its current stored state.
						subproject.reload();
						try {
							subproject.setValue("Customer", changedProject
									.getValue("Customer"));
							subproject.setValue("Contact", changedProject
									.getValue("Contact"));
							subproject.setValue("External", changedProject
									.getValue("External"));
							application.getDatastore("Default")
									.activateActions(false);
							try {
								subproject.save(true);
							} finally {
								application.getDatastore("Default")
										.activateActions(true);
							}
						} catch (DatastoreException ex) {
							application.log(ex);
						}
			}
			}
				// The view is reloaded once after all jobs and subprojects are processed so it
				// shows the inherited values.
				reload(actionEvent, view);
		}
	}

		
		
	/**
	 * Shows the Gantt Delta Chart
	 */
	public void showGanttDelta(ActionEvent actionEvent, View view)
	throws BsmException {
		boolean forceRedisplay = updateModel(true);
		if (forceRedisplay) {
			flatten();
			installAll(null);
		}

		Document parameters = application.createDocument("GanttChart");
		parameters.setValue("ChartAction", "GanttTable");

		DocumentLink projectLink = new DocumentLink("Default", "Project",
				Value.create(topProject.getId()));
		parameters.collectionValue("Inputdata").add(new Value(projectLink));

		// Without a configured display mode the delta chart falls back to CSV output.
		if (projectPlanningConfig != null
				&& projectPlanningConfig.hasValue("ChartGanttDelta_Display")) {

			parameters.setValue("Display", projectPlanningConfig
					.getValue("ChartGanttDelta_Display"));
		} else {
			parameters.setValue("Display", "CSV");
		}

		parameters.setValue("Start", new DateTime(topProject
				.getProjectBeginDatePlanning()));
		parameters.setValue("End", new DateTime(topProject
				.getProjectEndDatePlanning()));

		application.showView(
				createChartFilterView(parameters, (byte) 6), true);
	}

	/**
	 * Shows the Chart for the critical Path
	 */
	public void showCriticalPathPlanning(ActionEvent actionEvent,
			View view) throws BsmException {
		
		// This local document shadows the field of the same name for the rest of the method.
		Document document = getDocument();
		
		boolean forceRedisplay = updateModel(true);
		if (forceRedisplay) {
			flatten();
			installAll(null);
		}

		Date start = topProject.getProjectBeginDatePlanning();
		if (document.hasValue("Begin")
				&& !document.getValue("Begin").isNull())
			start = document.dateValue("Begin").getTime();

		
		Date end = topProject.getProjectEndDatePlanning();
		if (document.hasValue("End")
				&& !document.getValue("End").isNull())
			end = document.dateValue("End").getTime();

		// Only when CriticalPathForPresentTime is set and true is the start moved up to today's
		// midnight; a start already in the future is kept.
		if (projectPlanningConfig != null
				&& projectPlanningConfig
						.hasValue("CriticalPathForPresentTime")
				&& projectPlanningConfig
						.booleanValue("CriticalPathForPresentTime")) {
			DateTime today = application.getLocalTime().now();			
			today.setMidnight(false);
			if (new DateTime(start).compare(today) < 0) {
				start = today.getTime();
			}
		}

		Document parameters = application.createDocument("ProjectChart");

		DocumentLink projectLink = new DocumentLink("Default", "Project",
				Value.create(topProject.getId()));
		parameters.collectionValue("Inputdata").add(new Value(projectLink));

		parameters.setValue("ChartAction", "PerformCriticalPathPlanning");

		parameters
				.setValue("Start", new DateTime(start));
		parameters.setValue("End", new DateTime(end));

		application.showView(
				createChartFilterView(parameters, (byte) 2), true);
	}

	/**
	 * Shows the Chart for the producing employees
	 */
	public void showProducingChart2(ActionEvent actionEvent, View view)
			throws BsmException {
		boolean forceRedisplay = updateModel(true);
		if (forceRedisplay) {
			flatten();
			installAll(null);
		}

		Document parameters = application.createDocument("EmployeeChart");
		parameters.setValue("ChartAction", "PerformProducingChartWithTimes");
		Document topProjectDocument = ((DocumentBasedEntity) topProject)
				.getDocument();
		// The whole project team is passed as input data, so the employee charts cover every team
		// member rather than single jobs.
		ValueList team = topProjectDocument.collectionValue("ProjectTeam");
		parameters.collectionValue("Inputdata").add(team, true);
		parameters.setValue("Start", new DateTime(topProject
				.getProjectBeginDatePlanning()));
		parameters.setValue("End", new DateTime(topProject
				.getProjectEndDatePlanning()));

		application.showView(createChartFilterView(parameters, (byte) 3), true);
	}

	/**
	 * Shows the Chart for capacity utilization ("Auslastung")
	 */
	public void showCapacityChart2(ActionEvent actionEvent, View view)
			throws BsmException {
		boolean forceRedisplay = updateModel(true);
		if (forceRedisplay) {
			flatten();
			installAll(null);
		}

		Document parameters = application.createDocument("EmployeeChart");
		parameters.setValue("ChartAction", "PerformDetailedCapacityChart");
		Document topProjectDocument = ((DocumentBasedEntity) topProject)
				.getDocument();
		ValueList team = topProjectDocument.collectionValue("ProjectTeam");
		parameters.collectionValue("Inputdata").add(team, true);
		parameters.setValue("WithImage", true);

		DateTime start = new DateTime(topProject
				.getProjectBeginDatePlanning());
		parameters.setValue("Start", start);
		parameters.setValue("End", new DateTime(topProject
				.getProjectEndDatePlanning()));

		application.showView(createChartFilterView(parameters,
				(byte) 4), true);
	}

	/**
	 * Shows the Chart CalendarOverview
	 */
	public void showCalendarOverviewChart2(ActionEvent actionEvent,
			View view) throws BsmException {
		boolean forceRedisplay = updateModel(true);
		if (forceRedisplay) {
			flatten();
			installAll(null);
		}

		Document parameters = application.createDocument("EmployeeChart");
		parameters.setValue("ChartAction",
				"PerformCalendarOverviewChart_CombinedAbsences");
		Document topProjectDocument = ((DocumentBasedEntity) topProject)
				.getDocument();
		ValueList team = topProjectDocument.collectionValue("ProjectTeam");
		parameters.collectionValue("Inputdata").add(team, true);
		parameters.setValue("Start", new DateTime(topProject
				.getProjectBeginDatePlanning()));
		parameters.setValue("End", new DateTime(topProject
				.getProjectEndDatePlanning()));

		application.showView(
				createChartFilterView(parameters, (byte) 5), true);
	}

	/**
	 * Shows the Utilization Chart
	 */
	public void showUtilizationChart(ActionEvent actionEvent, View view)
			throws BsmException {
		
		boolean forceRedisplay = updateModel(true);
		if (forceRedisplay) {
			flatten();
			installAll(null);
		}

		Document parameters = application.createDocument("CapacityChart");
		parameters.setValue("ChartAction", "PerformUtilizationChart");
		Document topProjectDocument = ((DocumentBasedEntity) topProject)
				.getDocument();
		ValueList team = topProjectDocument.collectionValue("ProjectTeam");
		parameters.collectionValue("Inputdata").add(team, true);

		Date start = topProject.getProjectBeginDatePlanning();
		if (document.hasValue("Begin")
				&& !document.getValue("Begin").isNull())
			start = document.dateValue("Begin").getTime();

		
		Date end = topProject.getProjectEndDatePlanning();
		if (document.hasValue("End")
				&& !document.getValue("End").isNull())
			end = document.dateValue("End").getTime();

		// The chart starts no earlier than today's midnight.

		DateTime today = application.getLocalTime().now();			
		today.setMidnight(false);
		// A start date in the past is replaced by today's midnight; the end date is never
		// adjusted, so it may then lie before the start.
		if (new DateTime(start).compare(today) < 0) {
			start = today.getTime();
		}

		parameters
				.setValue("Start", new DateTime(start));
		parameters.setValue("End", new DateTime(end));

		application.showView(createChartFilterView(parameters,
				(byte) 17), true);
	}

	/**
	 * Shows the Project-Utilization Chart
	 */
	public void showProjectUtilizationChart(ActionEvent actionEvent,
			View view) throws BsmException {
		
		Document document = getDocument();
		
		boolean forceRedisplay = updateModel(true);
		if (forceRedisplay) {
			flatten();
			installAll(null);
		}

		Document parameters = application.createDocument("CapacityChart");
		parameters.setValue("ChartAction", "PerformProjectUtilizationChart");
		Document topProjectDocument = ((DocumentBasedEntity) topProject)
				.getDocument();
		ValueList team = topProjectDocument.collectionValue("ProjectTeam");
		parameters.collectionValue("Inputdata").add(team, true);

		Date start = topProject.getProjectBeginDatePlanning();
		if (document.hasValue("Begin") && !document.getValue("Begin").isNull())
			start = document.dateValue("Begin").getTime();

		
		Date end = topProject.getProjectEndDatePlanning();
		if (document.hasValue("End")
				&& !document.getValue("End").isNull())
			end = document.dateValue("End").getTime();

		// The chart starts no earlier than today's midnight.
		
		DateTime today = application.getLocalTime().now();			
		today.setMidnight(false);
		if (new DateTime(start).compare(today) < 0) {
			start = today.getTime();
		}

		parameters
				.setValue("Start", new DateTime(start));
		parameters.setValue("End", new DateTime(end));

		application.showView(createChartFilterView(parameters,
				(byte) 22), true);
	}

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

    /**
     * Reads the per-interval time cells of one row, named rowKey + index + "_Time", and writes
     * them to the process or job, marking it changed. Nothing is written unless at least one cell
     * has changed, and then every interval is rewritten. It always returns false.
     */
    private boolean updateModel_TimePlanning(String rowKey, Entity entity, ComputationCache computationCache) throws DatastoreException, ApplicationException {
        Document document = getDocument();
        boolean anyChanges = false;
        if (entity.getEntityType() == EntityType.PROCESS || entity.getEntityType() == EntityType.JOB) {
            //any changes ?
            for (int i = 0; i < timePlanningIntervals.size(); i++) {
                String fieldName = rowKey + i + "_Time";
                Value value = document.getValue(fieldName);
                if (value.hasChanged()) {
                    anyChanges = true;
                }
            }
        }
        if (anyChanges) {
            // Day-based entry applies only to daily intervals. In every other interval type, or
            // when useFullOrHalfDays is off, the cell value is passed on as hours unchanged.
            boolean modeDaily = timePlanningIntervalsType == TimeInterval.DAILY;
            if (entity.getEntityType() == EntityType.PROCESS) {
                for (int i = 0; i < timePlanningIntervals.size(); i++) {
                    TimePeriod interval = timePlanningIntervals.get(i);
                    String fieldName = rowKey + i + "_Time";
                    Value value = document.getValue(fieldName);
                    double time = value.doubleValue();
                    if (useFullOrHalfDays) {
                        if (modeDaily) {
                            if (useFullOrHalfDaysDropDown) {
                                // Drop-down mode: the cell already holds a day fraction (for
                                // example 0.5), so it is only scaled to hours; with an 8 hour day,
                                // 0.5 becomes 4.0.
                                time = time * workingHoursDay;
                            } else {
                                // Free entry: the typed day count is first rounded by
                                // roundFullHalf and then converted to hours with workingHoursDay.
                                time = workingHoursDay * roundFullHalf(time);
                            }
                        }
                    }
                    ((de.norvovex.pmkernel.Process) entity).setPlannedTime(projectile, new PersonDayTime(interval.getStart().getTime(), 0.0), new PersonDayTime(interval.getEnd().getTime(), 1.0), time, computationCache, getApplyEmployeeRestrictions());
                    changedEntities.add(entity);
                }
            } else if (entity.getEntityType() == EntityType.JOB) {
                for (int i = 0; i < timePlanningIntervals.size(); i++) {
                    TimePeriod interval = timePlanningIntervals.get(i);
                    String fieldName = rowKey + i + "_Time";
                    Value value = document.getValue(fieldName);
                    double time = value.doubleValue();
                    if (useFullOrHalfDays) {
                        if (modeDaily) {
                            if (useFullOrHalfDaysDropDown) {
                                time = time * workingHoursDay;
                            } else {
                                time = workingHoursDay * roundFullHalf(time);
                            }
                        }
                    }
                    ((Job) entity).setPlannedTime(projectile, new PersonDayTime(interval.getStart().getTime(), 0.0), new PersonDayTime(interval.getEnd().getTime(), 1.0), time, computationCache, getApplyEmployeeRestrictions());
                    changedEntities.add(entity);
                }
            }

        }

        return false;
    }

	public void save(ActionEvent actionEvent, View view) throws BsmException {
		save();
	}

	public void save() throws BsmException {

		// the duplicate number checks only run if there are more than 30 jobs or processes
		int processes = 0;
		int jobs = 0;
		int milestones = 0;

		for (Entity entity : flatList) {
			if (entity.getEntityType() == EntityType.PROCESS) {
				processes++;
			} else if (entity.getEntityType() == EntityType.JOB) {
				jobs++;
			} else if (entity.getEntityType() == EntityType.MILESTONE) {
				milestones++;
			}
		}
		JobNumberChecker.getInstance(application, (processes > 30 || jobs > 30));
		MilestoneChecker.getInstance(application, (milestones > 15));
		// Each save starts with a fresh log and clears the old validity results, so only messages
		// from this run are shown.
		currentLog = new MemoryLog(application);
		validitiesByEntity.clear();
		// The model is updated from the view before saving; either step can ask for a reload and
		// redisplay.
		boolean forceRedisplay = updateModel(false);

		Map<EntityAddress, Entity> unsavedEntities = new HashMap<EntityAddress, Entity>();

		forceRedisplay |= saveAll(unsavedEntities);

		confirmUserConfiguration(false, false);

		if (forceRedisplay) {
			reloadData(unsavedEntities);
		}
		// installAll runs on every save, redisplayed or not, and the log dialog appears only if
		// something was logged.
		installAll(null);
		if (currentLog.size() > 0) {
			showLog(currentLog, false);
		}
		// The time model is treated as calculated only until the next save. A later save will not
		// remove plannings again unless a new calculation sets this flag.
		wasCalculated = false;

	}

	/**
	 * Saves one entity when its validity level is below 2 or no validity was returned. After a
	 * calculation, existing plannings of open, non-fixed jobs are removed first, so the calculated
	 * plannings replace them. Returns true only if a second save was needed because a job range
	 * was widened.
	 */
	private boolean save(Entity entity) throws DatastoreException, ApplicationException {
		boolean wasSaved = false;
		DocumentValidity validity = checkEntityValidity(entity);
		ComputationCache computationCache = ComputationCache.getInstance(application);
		if (validity == null || validity.getValidity() < 2) {
			if (wasCalculated) { //the timemodel is only valid if a calculation has taken place
				//remove existing plannings:
				Datastore datastore = application.getDefaultDatastore();
				// A job that is fixed or already closed keeps its plannings.
				if (isA(entity, EntityType.JOB)) {
					Job job = (Job) entity;
					if (!job.getFixed() && job.getClosed() == null) {
						if (job.getUseJobPlannings()) {
							new JobPlannings(job).remove();
						} else {
							for (ProjectPlanning projectPlanning : ProjectPlannings.fetchPlannings(datastore, job, computationCache, false)) {
								projectPlanning.remove();
							}
						}
					}
				}
				if (isA(entity, EntityType.PROCESS)) {
					for (Job job : ((de.norvovex.pmkernel.Process) entity).getJobs()) {
						// As for a single job above, a job that is fixed or closed keeps its
						// plannings.
						if (!job.getFixed() && job.getClosed() == null) {
							if (job.getUseJobPlannings()) {
								new JobPlannings(job).remove();
							} else {
								for (ProjectPlanning projectPlanning : ProjectPlannings.fetchPlannings(datastore, job, computationCache, false)) {
									projectPlanning.remove();
								}
							}
						}
					}
				}
			}
			// The first save stores the entity. A second save follows only when checkJobRange has
			// stretched a job's start or end.
			entity.save();
			//Entity maxDates saving
			if (entity instanceof Job) {
				if (checkJobRange((Job) entity)) {
					entity.save();
					wasSaved = true;
				}
			} else if (entity instanceof de.norvovex.pmkernel.Process) {
				boolean rangeAdjusted = false;
				for (Job job : ((de.norvovex.pmkernel.Process) entity).getJobs()) {
					rangeAdjusted |= checkJobRange(job);
				}
				if (rangeAdjusted) {
					entity.save();
					wasSaved = true;
				}
			}

		}
		return wasSaved;
	}

	private boolean isA(Entity entity, EntityType type) {
		return entity.getEntityType() == type;
	}

	private boolean checkJobRange(Job job) {
		boolean adjusted = false;
		// Only view mode 1 widens the job. The job's start and end are moved outward to cover its
		// maximum planning period and are never moved inward.
		if (getViewMode() == 1) {
			Range<PersonDayTime> planningPeriod = job.getMaxPlanningPeriod();
			PersonDayTime start = planningPeriod.getLowValue();
			PersonDayTime end = planningPeriod.getHighValue();
			if (start != null && start.before(job.getStartTimepoint())) {
				job.setStartTimepoint(start);
				adjusted = true;
			}
			if (end != null && end.after(job.getEndTimepoint())) {
				job.setEndTimepoint(end);
				adjusted = true;
			}
		}
		return adjusted;
	}

	private DocumentValidity checkEntityValidity(Entity entity) {
		Application entityApplication = null;
		String key = "ProjectPlanning.ValidityCheck";
		String value = null;

		// After a calculation, the checked entity's id is placed in the transaction under the
		// ValidityCheck key while checkValid runs (processes get the prefix "Process."), and it is
		// removed again afterwards. Before any calculation, no key is set.
		if (wasCalculated) {
			if (isA(entity, EntityType.JOB)) {
				entityApplication = ((Job) entity).getDocument().getApplication();
				value = entity.getId();
			} else if (isA(entity, EntityType.PROCESS)) {
				entityApplication = ((de.norvovex.pmkernel.Process) entity).getDocument().getApplication();
				value = "Process." + entity.getId();
			}
		}
		if (wasCalculated && entityApplication != null) {
			entityApplication.currentTransaction().put(key, value);
		}
		DocumentValidity validity = entity.checkValid();
		if (wasCalculated && entityApplication != null) {
			entityApplication.currentTransaction().remove(key);
		}
		// Any non-zero validity is logged and its tree node is made visible. The result is
		// recorded even when it is null or 0.
		if (validity != null && validity.getValidity() != 0) {
			DocumentTemplate template = null;
			if (entity.getEntityType() == EntityType.JOB || entity.getEntityType() == EntityType.PROCESS) {
				template = application.getTemplate("Job");
			} else if (entity.getEntityType() == EntityType.MILESTONE) {
				template = application.getTemplate("Milestone");
			} else if (entity.getEntityType() == EntityType.PROJECT) {
				template = application.getTemplate("Project");
			}
			currentLog.logAll(validity.createLog(template, application));
			makeTreeVisible(entity);
		}
		validitiesByEntity.put(entity, validity);
		return validity;
	}

	/**
	 * Projects are saved before all other entities, and unchanged projects are still validated.
	 * The "project has changed" notifications are buffered throughout and released together
	 * afterwards. This method always returns true, so save always reloads the data.
	 */
	private boolean saveAll(Map<EntityAddress, Entity> unsavedEntities) throws DatastoreException, ApplicationException {
		ComputationCache recalculateCache = projectile.getComputationCache();
		recalculateCache.setProjectHasChangedIsBuffered(true);
		{
			// first save all projects
			for (Entity entity : flatList) {
				if (entity.getEntityType() == EntityType.PROJECT) {
					if (changedEntities.contains(entity)) {
						boolean wasSaved = false;

						//reload the entity, keeping the edited values
						reload(entity, true);

						wasSaved = save(entity);

						if (!wasSaved) {
							unsavedEntities.put(new EntityAddress(entity), entity);
						}
					}
				}
				if (!changedEntities.contains(entity) && entity.getEntityType() == EntityType.PROJECT) {
					//validate unchanged projects as well
					checkEntityValidity(entity);
				}
			}
		}
		Entity lastEntity = null;
		// and now all the others
		for (Entity entity : flatList) {
			if (entity.getEntityType() != EntityType.PROJECT) {
				if (changedEntities.contains(entity)) {
					boolean wasSaved = false;

					// remember ExternalPrice2 so it can be restored after the reload
					Value externalPrice2 = null;
					if (entity.getEntityType() == EntityType.JOB) {
						Document temp = ((Job) entity).getDocument();
						if (temp.hasValue("ExternalPrice2") && !temp.getValue("ExternalPrice2").isNull()) {
							externalPrice2 = temp.getValue("ExternalPrice2");
						}
					}

					//reload the entity, keeping the edited values
					if (isTreeVisible(entity) && isJobProcessMilestoneOrProject(entity)) {
						reload(entity, isFirstOfGroup(entity, lastEntity));
						lastEntity = entity;
					}

					if (entity.getEntityType() == EntityType.JOB && externalPrice2 != null && !externalPrice2.isNull()) {
						((Job) entity).getDocument().setValue("ExternalPrice2", externalPrice2);
					}

					wasSaved = save(entity);

					if (!wasSaved) {
						unsavedEntities.put(new EntityAddress(entity), entity);
					}
				}
			}
		}
		recalculateCache.unbufferProjectHasChanged();
		Document projectDoc = ((ProjectDocument) topProject).getDocument();

		// lets see if the budget has to be recalculated :
		Value recalculateBudgetData = projectDoc.getProperty("RecalculateBudgetData");
		if (recalculateBudgetData != null && !recalculateBudgetData.isNull() && recalculateBudgetData.booleanValue()) {
			try {
				ProjectWorkflowConfig projectWorkflowConfig = (ProjectWorkflowConfig) application.getComponentOfType(ProjectWorkflowConfig.class);
				Collection activeStates = projectWorkflowConfig.getActiveStates();
				if (activeStates.contains(projectDoc.getValue("Active"))) {
					ProjectUtils.recalculate(projectDoc);
				}
			} catch (Exception ex) {
				application.log(ex);
			}
		}

		// Entities that needed no second save are kept as changed for the next round, because they
		// are the values of unsavedEntities.
		changedEntities.clear();
		if (unsavedEntities != null) {
			changedEntities.addAll(unsavedEntities.values());
		}

		lastEntity = null;
		for (Entity entity : flatList) {
			if (isTreeVisible(entity)) {
				if (isJobProcessMilestoneOrProject(entity)) {
					reload(entity, isFirstOfGroup(entity, lastEntity));
					lastEntity = entity;
				}
			}

		}

		//now check start and end of the parent projects
		checkParentStartAndEnd(topProject);

		return true;
	}

	/**
	 * Reloads the entity from storage while keeping the user's edits. Every editable, visible
	 * field column (type 3) and the planning dates and times are captured first and written back
	 * after entity.reload(). For a process, the values belong to its jobs, and "Number" maps to
	 * "ProcessNumber".
	 */
	private void reload(Entity entity, boolean firstOfGroup) throws DatastoreException {
		/**
		 * Here we backup some values and set them again
		 */
		Map<String, Value> values = new HashMap<String, Value>();
		Map<Job, Map<String, Value>> allJobValues = new HashMap<Job, Map<String, Value>>();

		for (PlanViewColumn column : configuration.getColumns()) {
			// type 3: field columns
			if (column.getVisible() && column.getType() == 3) {
				FieldColumn fieldColumn = (FieldColumn) column;
				if (!fieldColumn.getLocked(entity, firstOfGroup, getViewMode(), true)) {
					if (!fieldColumn.isReadOnly(entity, firstOfGroup)) {
						// In job mode, process-based columns are kept on jobs even when the field
						// is absent for the job.
						if (!fieldColumn.getAbsent(entity, firstOfGroup) || (configuration.getJobMode() && entity.getEntityType() == EntityType.JOB && column instanceof ProcessBasedColumn)) {
							String fieldName = fieldColumn.getField();
							if (entity.getEntityType() == EntityType.PROCESS) {
								if (fieldName.equals("Number")) {
									fieldName = "ProcessNumber";
								}
								de.norvovex.pmkernel.Process process = (de.norvovex.pmkernel.Process) entity;
								for (Iterator iterator = process.getJobs().iterator(); iterator.hasNext();) {
									Job job = (Job) iterator.next();
									Map<String, Value> jobValues = allJobValues.get(job);
									if (jobValues == null) {
										jobValues = new HashMap<String, Value>();
										allJobValues.put(job, jobValues);
									}
									Value value = EntityUtils.getValue(job, fieldName, planningColumns);
									jobValues.put(fieldName, value);
								}
							} else {
								Value value = fieldColumn.getValue(entity, planningColumns);
								values.put(fieldName, value);
							}
						}
					}
				}
			}
		}

		values.put("BeginDatePlanning", EntityUtils.getValue(entity, "BeginDatePlanning", planningColumns));
		values.put("StartTime", EntityUtils.getValue(entity, "StartTime", planningColumns));
		// Milestones have no end date or end time, so these fields are neither captured nor
		// restored for them.
		if (entity.getEntityType() != EntityType.MILESTONE) {
			values.put("EndDatePlanning", EntityUtils.getValue(entity, "EndDatePlanning", planningColumns));
			values.put("EndTime", EntityUtils.getValue(entity, "EndTime", planningColumns));
		}

		// The planning collections are kept too: job plannings or project plannings, depending on
		// the application setting. The same setting decides how they are restored below.
		Map<Job, JobPlannings> jobPlanningsByJob = null;
		Map<Job, ProjectPlannings> projectPlanningsByJob = null;
		if (Job.getUseJobPlannings(application)) {
			if (entity.getEntityType() == EntityType.JOB) {
				jobPlanningsByJob = new HashMap<Job, JobPlannings>();
				jobPlanningsByJob.put((Job) entity, ((Job) entity).getJobPlannings());
			} else if (entity.getEntityType() == EntityType.PROCESS) {
				jobPlanningsByJob = new HashMap<Job, JobPlannings>();
				for (Job job : ((de.norvovex.pmkernel.Process) entity).getJobs()) {
					jobPlanningsByJob.put(job, job.getJobPlannings());
				}
			}
		} else {
			if (entity.getEntityType() == EntityType.JOB) {
				projectPlanningsByJob = new HashMap<Job, ProjectPlannings>();
				projectPlanningsByJob.put((Job) entity, ((Job) entity).getProjectPlannings());
			} else if (entity.getEntityType() == EntityType.PROCESS) {
				projectPlanningsByJob = new HashMap<Job, ProjectPlannings>();
				for (Job job : ((de.norvovex.pmkernel.Process) entity).getJobs()) {
					projectPlanningsByJob.put(job, job.getProjectPlannings());
				}
			}

		}
		entity.reload();

		for (PlanViewColumn column : configuration.getColumns()) {
			if (column.getVisible() && column.getType() == 3) {
				FieldColumn fieldColumn = (FieldColumn) column;
				String fieldName = fieldColumn.getField();
				if (entity.getEntityType() == EntityType.PROCESS) {
					if (fieldName.equals("Number")) {
						fieldName = "ProcessNumber";
					}
					de.norvovex.pmkernel.Process process = (de.norvovex.pmkernel.Process) entity;
					for (Job job : process.getJobs()) {
						Map<String, Value> jobValues = allJobValues.get(job);
						if (jobValues != null) {
							Value value = jobValues.get(fieldName);
							if (value != null) {
								EntityUtils.setValue(entityFactory, job, fieldName, value, planningColumns, false);
							}
						}
					}
				} else {
					Value value = values.get(fieldName);
					if (value != null) {
						fieldColumn.setValue(entityFactory, entity, value, planningColumns);
					}
				}

				if (fieldName.equals("BeginDatePlanning")) {
					EntityUtils.setValue(entityFactory, entity, "StartTime", values.get("StartTime"), planningColumns, false);
				} else if (fieldName.equals("EndDatePlanning") && entity.getEntityType() != EntityType.MILESTONE) {
					EntityUtils.setValue(entityFactory, entity, "EndTime", values.get("EndTime"), planningColumns, false);
				}
			}
		}
		// The begin and end dates are restored last, after the column values, so these planning
		// dates are what remains on the entity.
		EntityUtils.setValue(entityFactory, entity, "BeginDatePlanning", values.get("BeginDatePlanning"), planningColumns, false);
		if (entity.getEntityType() != EntityType.MILESTONE) {
			EntityUtils.setValue(entityFactory, entity, "EndDatePlanning", values.get("EndDatePlanning"), planningColumns, false);
		}

		if (Job.getUseJobPlannings(application)) {
			if (entity.getEntityType() == EntityType.JOB) {
				((Job) entity).setJobPlannings(jobPlanningsByJob.get(entity));
			} else if (entity.getEntityType() == EntityType.PROCESS) {
				for (Job job : ((de.norvovex.pmkernel.Process) entity).getJobs()) {
					job.setJobPlannings(jobPlanningsByJob.get(job));
				}
			}
		} else {
			if (entity.getEntityType() == EntityType.JOB) {
				((Job) entity).setProjectPlannings(projectPlanningsByJob.get(entity));
			} else if (entity.getEntityType() == EntityType.PROCESS) {
				for (Job job : ((de.norvovex.pmkernel.Process) entity).getJobs()) {
					job.setProjectPlannings(projectPlanningsByJob.get(job));
				}
			}
		}
	}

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
	
	
	
	/**
	 * Applies timing edits made in the table and returns true when anything was saved, so the
	 * caller knows to reload. Checkbox mode builds the cross product of sources and targets, while
	 * the other modes apply the given added and removed sets.
	 */
	private boolean updateModel_Timings(
			Set<Entity> timingSources, 
			Set<Entity> timingTargets, 
			Set<ProjectTiming> addedTimings,
			Set<ProjectTiming> removedTimings) throws ApplicationException, DatastoreException {
		
		boolean reloadData = false;
		if (configuration.getTimingEditMode() == TimingEditMode.CHECKBOXES) {
			
			String order = document.stringValue("Order");
			// With no order selected, checkbox mode creates no timings at all and returns false.
			if (order != null) {
				// A source that is also a target would produce a timing from an entity to itself.
				// The whole update is rejected before anything is created or saved.
				for (Entity source : timingSources) {
					if (timingTargets.contains(source)) {
						String entityCaption = source.getCaption (true);
						LocalizedString message = new LocalizedString(
								"Error", "Could not create ProjectTimings: entity was set both source and target: '$0'", 
								entityCaption);
						throw new ApplicationException (message);
					}
				}
				
				EntityCache entityCache = ComputationCache.getInstance(application).getEntityCache();
				
				for (Entity sourceEntity : timingSources) {
					Linkable source = null;
					// A job cannot be linked directly: timings connect its process. Any non-job
					// entity is cast to Linkable, so it must already be a process or milestone.
					if (sourceEntity.getEntityType() == EntityType.JOB) {
						source = ((Job) sourceEntity).getProcess();
					} else {
						source = (Linkable) sourceEntity;
					}
					for (Entity targetEntity : timingTargets) {
						Linkable target = null;
						if (targetEntity.getEntityType() == EntityType.JOB) {
							target = ((Job) targetEntity).getProcess();
						} else {
							target = (Linkable) targetEntity;
						}
						
						de.norvovex.pmkernel.ProjectTiming timing;
						timing = (ProjectTiming)entityFactory.create(EntityType.PROJECT_TIMING);
						timing.setSource(source);
						timing.setTarget(target);
						EntityAddress timingAddress = new EntityAddress(timing);
						
						EntityList outgoing = null;
						// Sources that are not processes are treated as milestones, and the cast
						// fails for any other Linkable type.
						if (source.getEntityType() == EntityType.PROCESS) {
							outgoing = ((de.norvovex.pmkernel.Process) source).getOutgoingTimings(entityCache);
						} else {
							outgoing = ((Milestone) source).getOutgoingTimings(entityCache);
						}
						// If a timing with the same address already exists among the source's
						// outgoing timings, that instance is reused instead of the fresh one. This
						// keeps a re-ticked checkbox from creating a duplicate link.
						int index = de.norvovex.pmkernel.util.EntityUtils.find(outgoing, timingAddress);
						if (index != -1) {
							timing = (ProjectTiming) outgoing.getEntity(index);
						}
						
						// Every matched or newly created timing is stamped with the order from the
						// "Order" field, so re-saving an existing timing only moves it to the
						// current order.
						timing.setProjectOrder(order);
						DocumentValidity validity = timing.checkValid();
						// Validity 0 means valid. Any other value is logged and recorded against
						// the entity shown in the table, but only values below 2 still allow
						// saving, so 1 saves with a warning while 2 and above block the save.
						if (validity != null && validity.getValidity() != 0) {
							DocumentTemplate template = application.getTemplate("ProjectTiming");
							currentLog.logAll(validity.createLog(template, application));
							Entity errorEntity = source;
							// In job mode the table shows jobs rather than processes, so the error
							// is attached to the process's first job. The process must have at
							// least one job or getEntity(0) has nothing to return.
							if (errorEntity.getEntityType() == EntityType.PROCESS && configuration.getJobMode()) {
								errorEntity = ((de.norvovex.pmkernel.Process)errorEntity).getJobs().getEntity(0);
							}
							validitiesByEntity.put(errorEntity, validity);
						}
						if (validity == null || validity.getValidity() < 2) {
							timing.save();
							reloadData = true;
						}
					}
				}
			}
		} else {
			for (ProjectTiming projectTiming : removedTimings) {
				// A timing present in both sets was edited rather than removed, so it is kept and
				// re-saved by the loop below.
				if (!addedTimings.contains(projectTiming)) {
					projectTiming.remove();
				}
			}
			for (ProjectTiming projectTiming : addedTimings) {
				DocumentValidity validity = projectTiming.checkValid();
				if (validity != null && validity.getValidity() != 0) {
					DocumentTemplate template = application.getTemplate("ProjectTiming");
					currentLog.logAll(validity.createLog(template, application));
					// In predecessor mode the row being edited is the target of the timing, and in
					// successor mode it is the source. The error is shown on that row.
					Entity errorEntity = 
						configuration.getTimingEditMode() == TimingEditMode.PREDECESSORS ? projectTiming.getTarget() : projectTiming.getSource();
					if (errorEntity.getEntityType() == EntityType.PROCESS && configuration.getJobMode()) {
						errorEntity = ((de.norvovex.pmkernel.Process)errorEntity).getJobs().getEntity(0);
					}
					validitiesByEntity.put(errorEntity, validity);						
				}
				boolean isOk = validity == null || validity.getValidity() < 2;
				if (isOk) {
					try {
						projectTiming.save();
					} catch (DatastoreException ex) {
						de.norvovex.pmkernel.ProjectTiming changedProjectTiming;
						changedProjectTiming = new ProjectTimingDocument(projectTiming.getSource(), projectTiming.getTarget(), application.getDefaultDatastore());	
						changedProjectTiming.setProjectOrder(projectTiming.getProjectOrder());
						changedProjectTiming.setDaysPerWeek(projectTiming.getDaysPerWeek());
						changedProjectTiming.setMaxTime(projectTiming.getMaxTime());
						changedProjectTiming.setMinTime(projectTiming.getMinTime());
						changedProjectTiming.setNote(projectTiming.getNote());
						changedProjectTiming.save();						
					}
					reloadData = true;
				}
			}				
		}
		
		return reloadData;
		
	}
	
	

	private void installTools_Gantt (TableComponent tools) {
		// Geometry walks cells left to right. The skipped cells put the order caption above the
		// order field on the next line.
		Geometry g = new Geometry (1, 1, -1, 0);

		addLabel(g = g.next(), application.getCaption("ProjectPlanning", "ProjectTimePeriod"), tools);
		g = g.next().next().next();
		addLabel(g = g.next(), application.getCaption("Document", "ProjectOrder"), tools);

		g = g.newLine().move(-1, 0);
		addField(g = g.next(), "Begin", tools);
		addLabel(g = g.next(), " - ", tools);
		addField(g = g.next(), "End", tools);

		addSpace(g = g.next(), tools).setWidth("20");

		addField(g = g.next(), "Order", tools);
		
		addSpace(g = g.next(), tools).setWidth("20");
	}


	
	private void installTools_TimePlanning (TableComponent tools) {
		Geometry g = new Geometry (1, 1, -1, 0);

		addLabel(g = g.next(), application.getCaption("ProjectPlanning", "DateRange"), tools);
		// The five skipped cells line up the detail-level caption above its field on the next
		// line.
		g = g.next().next().next().next().next();
		addLabel(g = g.next(), application.getCaption("ProjectPlanning", "DetailLevel"), tools);
		
		g = g.newLine().move(-1, 0);
		addField(g = g.next(), "DateRangeSelection", tools);
		addSpace(g = g.next(), tools).setWidth("20");
		addField(g = g.next(), "DateRangeStart", tools);
		addLabel(g = g.next(), " - ", tools);
		addField(g = g.next(), "DateRangeEnd", tools);

		addSpace(g = g.next(), tools).setWidth("20");
		
		addField(g = g.next(), "DetailLevel", tools);
		
	}
	
	


	public byte getDateRangeSelection() {
		return dateRangeSelection;
	}
	
	
	public void setDateRangeSelection(byte dateRangeSelection) {
		this.dateRangeSelection = dateRangeSelection;
		// The document value exists only after installToolValues has run in time-planning mode.
		// Before that, only the field is updated.
		if (document.hasValue("DateRangeSelection")) {
			document.setValue("DateRangeSelection", dateRangeSelection);
		}
		
	}
	
	
	public Date getDateRangeStart() {
		return dateRangeStart;
	}
	
	
	public void setDateRangeStart(Date dateRangeStart) {
		// This keeps the field and the toolbar value in step. It is skipped when the value was
		// never installed.
		this.dateRangeStart = dateRangeStart;
		if (document.hasValue("DateRangeStart")) {
			document.setValue("DateRangeStart", new Value(dateRangeStart));
		}
		
	}
	
	
	public Date getDateRangeEnd() {
		return dateRangeEnd;
	}
	
	
	public void setDateRangeEnd(Date dateRangeEnd) {
		this.dateRangeEnd = dateRangeEnd;
		if (document.hasValue("DateRangeEnd")) {
			document.setValue("DateRangeEnd", new Value(dateRangeEnd));
		}
		
	}
	
	
	
	private void setupCollections () {
		String name;
		ValueList collection;
		
		name = "ProjectPlanningViewModes";
		collection = new ValueListImpl ();
		collection.add (Value.create (0));
		collection.add (Value.create (1));
		application.getCollectionManager().put(name, collection);
		
		
		name = "DateRanges";
		collection = new ValueListImpl ();
		
		collection.add(Value.create(1));
		collection.add(Value.create(2));
		collection.add(Value.create(3));
		collection.add(Value.create(4));
		collection.add(Value.create(5));
		collection.add(Value.create(6));
		collection.add(Value.create(7));
		collection.add(Value.create(8));
		collection.add(Value.create(9));
		collection.add(Value.create(10));
		collection.add(Value.create(11));
		collection.add(Value.create(12));
		collection.add(Value.create(13));
		collection.add(Value.create(14));
		collection.add(Value.create(15));
		collection.add(Value.create(16));
		collection.add(Value.create(17));
		collection.add(Value.create(18));
		collection.add(Value.create(19));
		collection.add(Value.create(20));
		collection.add(Value.create(21));
				
		application.getCollectionManager().put(name, collection);

		name = "DateDetailLevels";
		collection = new ValueListImpl ();
		collection.add (Value.create (1));
		collection.add (Value.create (2));
		collection.add (Value.create (3));
		collection.add (Value.create (4));
		collection.add (Value.create (5));
		application.getCollectionManager().put(name, collection);
		
		name = "ProjectPlanningColumns";
		collection = new ValueListImpl ();
		collection.add (Value.create ("EntityTypeIcon"));
		collection.add (Value.create ("FixedField"));
		collection.add (Value.create ("NumberField"));
		collection.add (Value.create ("DescriptionField"));
		collection.add (Value.create ("EstimatedTimeField"));
		collection.add (Value.create ("BeginDatePlanningField"));
		collection.add (Value.create ("EndDatePlanningField"));
		collection.add (Value.create ("ProjectField"));
		collection.add (Value.create ("EmployeeField"));
		collection.add (Value.create ("PhaseField"));
		collection.add (Value.create ("PriorityField"));
		collection.add (Value.create ("ExternalField"));
		collection.add (Value.create ("AutoReleaseForTTField"));
		collection.add (Value.create ("ResourceField"));
		collection.add (Value.create ("ProbabilityField"));
		collection.add (Value.create ("ProgressCalculationField"));
		application.getCollectionManager().put(name, collection);
		
		name = "ProjectPlanningEntityTypes";
		collection = new ValueListImpl ();
		// This cast requires the top project to be document based. Entity types the project
		// document does not allow to be created are left out of the choice list.
		Document projectDoc = ((ProjectDocument)topProject).getDocument ();
		if (View.allowCreationOf(projectDoc, "Subprojects")) {
			collection.add (Value.create (EntityType.PROJECT.toString()));
		}
		if (View.allowCreationOf(projectDoc, "Processes") || View.allowCreationOf(projectDoc, "Jobs")) {
			collection.add (Value.create (EntityType.JOB.toString()));
		}
		if (View.allowCreationOf(projectDoc, "Milestones")) {
			collection.add (Value.create (EntityType.MILESTONE.toString()));
		}
		application.getCollectionManager().put(name, collection);
		
		name = "TimingEditModes";
		collection = new ValueListImpl ();
		collection.add (Value.create (TimingEditMode.CHECKBOXES.toString()));
		collection.add (Value.create (TimingEditMode.PREDECESSORS.toString()));
		collection.add (Value.create (TimingEditMode.SUCCESSORS.toString()));
		application.getCollectionManager().put(name, collection);
		
		name = "TimingColorModes";
		collection = new ValueListImpl ();
		collection.add (Value.create (TimingColorMode.NONE.toString()));
		collection.add (Value.create (TimingColorMode.MILESTONE_LINKS.toString()));
		collection.add (Value.create (TimingColorMode.JOB_LINKS.toString()));
		collection.add (Value.create (TimingColorMode.ALL.toString()));
		application.getCollectionManager().put(name, collection);

	}

	
	private void prepareActionCollection() {
		// setup the collection of allowed actions
		CollectionManager collectionManager = application.getCollectionManager();
		ValueList allowedActions = collectionManager.getCollection ("AllowedEvaluationActions");

		// The shared collection is rebuilt from scratch each time, so stale actions from a
		// previous access check never remain.
		allowedActions.clear ();
		Iterator i = evaluationActions.keySet().iterator();
		while (i.hasNext()) {
			Object key = i.next();
			AccessControlKey e = evaluationActions.get(key);

			boolean allowed = checkAccess (e);
			// actions 18 to 21 need the template value DateFirstInvoice
			if (!projectTemplate.hasValue("DateFirstInvoice")
			&& (((Integer)key).intValue() == 18
			||  ((Integer)key).intValue() == 19
			||  ((Integer)key).intValue() == 20
			||  ((Integer)key).intValue() == 21)) allowed = false;
			// action 22 needs the template value CountryOfService
			if (!projectTemplate.hasValue("CountryOfService")
			&& (((Integer)key).intValue() == 22)) allowed = false;
			
			if (allowed) {
				int v = ((Integer)key).intValue();
				allowedActions.add (new Value (v));
			}
		}

	}

	
	private void installToolValues () {
		try {

			// addValue is called with false and a duplicate name throws DuplicateValueException,
			// which is swallowed at the end. When the tool values already exist, everything after
			// the first duplicate is skipped for this call.
			document.addValue ("UserConfiguration", Value.create ((byte) 8), false);
			if (configuration instanceof DocumentBasedConfiguration) {
				document.setValue ("UserConfiguration", ((DocumentBasedConfiguration)configuration).getDocument ().createDocumentLink ());
			}
			document.setProperty ("UserConfiguration", "OnConfirm", Value.create("actionEvent:ConfirmUserConfiguration"));
			document.setProperty ("UserConfiguration", "Collection", Value.create("ProjectPlanning_UserConfigurations"));
			document.setProperty ("UserConfiguration", "ShowPaste", Value.create(false));
			document.setProperty ("UserConfiguration", "ShowRemove", Value.create(false));
			
			// This marks the initial configuration link as unchanged so it is not reported as a
			// user edit.
			document.getValue ("UserConfiguration").setUnchanged();

			document.addValue("ProjectPlanningViewMode", Value.create( (int)getViewMode()), false);
			document.setProperty("ProjectPlanningViewMode", "OnConfirm", Value.create("actionEvent:ConfirmViewMode"));
			document.setProperty("ProjectPlanningViewMode", "Collection", Value.create("ProjectPlanningViewModes"));

			document.addValue("ProjectPlanningDurationFormat", Value.create( (int)configuration.getDurationFormat()), false);
			document.setProperty("ProjectPlanningDurationFormat", "OnConfirm", Value.create("actionEvent:ConfirmDurationFormat"));
			document.setProperty("ProjectPlanningDurationFormat", "Collection", Value.create("DurationFormats"));
			document.setProperty("ProjectPlanningDurationFormat", "CaptionsCategory", Value.create("Value.DurationFormat"));

			document.addValue("ApplyEmployeeRestrictions", new Value (applyEmployeeRestrictions), false);
			
			prepareActionCollection ();
			document.addValue("ProjectPlanningEvaluationAction", new Value ((byte)1), false);
			document.setProperty("ProjectPlanningEvaluationAction", "OnConfirm", Value.create("actionEvent:TriggerEvaluation"));
			document.setProperty("ProjectPlanningEvaluationAction", "Collection", Value.create("AllowedEvaluationActions"));
			document.setProperty("ProjectPlanningEvaluationAction", "CaptionsCategory", Value.create("Value.ProjectPlanningEvaluationActions"));
			document.setProperty("ProjectPlanningEvaluationAction", "ConfirmButton", new Value (true));
			
			
			
			
			if (getViewMode() == 0) {
				document.addValue("Begin", new Value(new DateTime(topProject.getProjectBeginDatePlanning()), (byte) 4), false);
				document.addValue("End", new Value(new DateTime(topProject.getProjectEndDatePlanning()), (byte) 4), false);
				
				document.addValue("Order", new Value(configuration.getOrder ()), false);
				document.setProperty("Order", "Collection", new Value("ProjectOrder"));
				
				document.setProperty("End", "OnConfirm", new Value("actionEvent:SetProjectBeginEnd"));
				
			} else if (getViewMode() == 1) {

				String name;
				name = "DateRangeSelection";
				document.addValue(name, Value.create((int)getDateRangeSelection()), false);
				document.setProperty(name, "Collection", Value.create("DateRanges"));
				document.setProperty(name, "CaptionsCategory", Value.create("DateRanges"));
				document.setProperty(name, "OnConfirm", Value.create("actionEvent:ConfirmDateRangeSelection"));
				
				name = "DetailLevel";
				int detailLevel = configuration.getDetailLevel();
				// The result of this call is discarded. It only tests whether the stored detail
				// level can be converted, and level 3 is the fallback when it cannot.
				try {
					DateUtils.old2newTimeInterval((byte) detailLevel);
				} catch (Exception e) {
					detailLevel = 3;
				}				
				document.addValue(name, Value.create(detailLevel), false);
				document.setProperty(name, "Collection", Value.create("DateDetailLevels"));
				document.setProperty(name, "CaptionsCategory", Value.create("DateIntervals"));
				document.setProperty(name, "OnConfirm", Value.create("actionEvent:ConfirmDetailLevel"));
				
				// On the first time-planning display the range defaults to the project's planned
				// begin and end. The end is set together with the start, so both are filled.
				if (getDateRangeStart() == null) {
					setDateRangeStart(topProject.getProjectBeginDatePlanning());
					setDateRangeEnd(topProject.getProjectEndDatePlanning());
				}
				Value value = new Value (new DateTime (getDateRangeStart ()), (byte) 4);
				document.addValue("DateRangeStart", value, false);
				value = new Value (new DateTime (getDateRangeEnd ()), (byte) 4);
				document.addValue("DateRangeEnd", value, false);
				document.setProperty("DateRangeEnd", "OnConfirm", Value.create("actionEvent:ConfirmDateRange"));
				
			}
			
		} catch (DuplicateValueException ex) {
			
		}
		
	}
	

	
	
	
	private void createTimePlanningIntervals() {
		
		try {
			// A detail level that cannot be converted falls back to monthly intervals, so the
			// intervals and the date format in createIntervalDateFormat stay consistent.
			timePlanningIntervalsType = DateUtils.old2newTimeInterval(configuration.getDetailLevel());
		} catch (Exception ex) {
			application.log(ex);
			timePlanningIntervalsType = TimeInterval.MONTHLY;
		}
		timePlanningIntervals = DateUtils.createIntervals(dateRangeStart, dateRangeEnd, timePlanningIntervalsType);
		
	}




	
	private void createIntervalDateFormat() {

		TimeInterval interval = TimeInterval.MONTHLY;
		try {
			interval = DateUtils.old2newTimeInterval(configuration.getDetailLevel());
		} catch (Exception ex) {
			application.log(ex);
		}
		intervalDateFormat = DateUtils.createDateFormat(interval, application);
		
	}
	
	

	public void scrollFirst (ActionEvent actionEvent, View view) throws BsmException {
		// The model is updated before the range moves so that pending edits are saved. The view is
		// flattened only when that update changed data.
		boolean forceRedisplay = updateModel(true);

		// Only the start is reset, so the end of the current range stays.
		setDateRangeStart(topProject.getProjectBeginDatePlanning());
		
		createTimePlanningIntervals();

		if (forceRedisplay) {
			flatten ();
		}
		installAll(null);
	}



	public void scrollLast (ActionEvent actionEvent, View view) throws BsmException {
		boolean forceRedisplay = updateModel(true);

		setDateRangeEnd(topProject.getProjectEndDatePlanning());
		
		createTimePlanningIntervals ();
		
		if (forceRedisplay) {
			flatten ();
		}
		installAll(null);
	}



	public void scrollLeft (ActionEvent actionEvent, View view) throws BsmException {
		boolean forceRedisplay = updateModel(true);

		// This assumes the intervals were built and are non-empty, and it fails with an index
		// error otherwise. The range grows by one interval to the left, and the end stays where it
		// is.
		TimePeriod leftMost = timePlanningIntervals.get(0);

		TimeInterval interval = TimeInterval.MONTHLY;
		try {
			interval = DateUtils.old2newTimeInterval(configuration.getDetailLevel());
		} catch (Exception ex) {
			application.log(ex);
		}
			
		TimePeriod left = DateUtils.findPreviousInterval(leftMost.getStart().getTime(), interval);
		setDateRangeStart(left.getStart().getTime());
		
		createTimePlanningIntervals();
		
		if (forceRedisplay) {
			flatten ();
		}
		installAll(null);
	}



	public void scrollRight (ActionEvent actionEvent, View view) throws BsmException {
		boolean forceRedisplay = updateModel(true);

		// The range extends to the end of the interval after the last one shown, and the start is
		// unchanged.
		TimePeriod rightMost = timePlanningIntervals.get(timePlanningIntervals.size() - 1);

		TimeInterval interval = TimeInterval.MONTHLY;
		try {
			interval = DateUtils.old2newTimeInterval(configuration.getDetailLevel());
		} catch (Exception ex) {
			application.log(ex);
		}
			
		TimePeriod right = DateUtils.findNextInterval(rightMost.getStart().getTime(), interval);
		setDateRangeEnd(right.getEnd().getTime());
		
		createTimePlanningIntervals();
		
		if (forceRedisplay) {
			flatten ();
		}
		installAll(null);
	}


    /**
     * Setting a new top project drops all recorded changes and rebuilds the flat list and the
     * whole view.
     */
    protected void setTopProject(Project p) {
        topProject = p;
        changedEntities.clear();

        flatten();

        installAll(null);
    }


    private Geometry installHeader(TableComponent center) {
        Geometry g = new Geometry();

        boolean isFirstColumn = true;
        int presetOccupationEmployeeMode = projectile.getSettings().getPresetOccupationEmployeeMode();

        boolean confirmEmployee = false;
        // The confirm employee button depends only on whether the project template has a
        // TherapyField value.
        if (projectTemplate.hasValue("TherapyField")) confirmEmployee = true;

        // Stepping back once lets every column, including the first, advance with g.next() and
        // land on the start cell.
        g = g.prev();
        for (PlanViewColumn column : configuration.getColumns()) {
            if (!column.getVisible()) continue;
            // gc is the cell for this column; g itself always advances by one, even for the
            // two-wide entity type cell below.
            Geometry gc = g = g.next();

            if (column instanceof EntityTypeColumn) {
                // The entity type column spans two cells starting at the current position, but g
                // is not advanced an extra step.
                gc = new Geometry(2, 1, g.getX(), g.getY());
            }

            String caption = column.getCaption().toString(application);
            if (column.isTimeColumn()) {
                caption += " [" + application.getCaption(
                        "Value.DurationFormat",
                        "" + configuration.getDurationFormat()) + "]";
            }
            if (column instanceof ProfitabilityColumn) {
                caption += " [%]";
            }

            //#MultiCurrency2
            Currency defaultCurrency = projectile.getDefaultCurrency();
            String currencyConstant = defaultCurrency.getPrintConstant();
            // The top project's currency replaces the default currency in price captions only when
            // the MultiCurrency2 module is present and the project has a currency set.
            if (application.hasModule("MultiCurrency2")) {
                if (topProject.getCurrency() != null) {
                    currencyConstant = topProject.getCurrency().getPrintConstant();
                }
            }
            if (column instanceof ExternalPriceColumn) {
                String currencySymbol = currencyConstant;
                caption += " [" + currencySymbol + "]";
            }
            if (column instanceof ExternalDayRateColumn) {
                String currencySymbol = currencyConstant;
                caption += " [" + currencySymbol + "]";
            }
            if (column instanceof HourlyPriceBonusColumn) {
                String currencySymbol = currencyConstant;
                caption += " [" + currencySymbol + "]";
            }
            if (column instanceof InternalPriceColumn) {
                String currencySymbol = currencyConstant;
                caption += " [" + currencySymbol + "]";
            }
            if (column instanceof ValidExternalPriceColumn) {
                String currencySymbol = currencyConstant;
                caption += " [" + currencySymbol + "]";
            }

            // The occupation header gets a confirm button only when the preset mode is positive;
            // the mode number is appended to the action name so the handler can read it back.
            if (column instanceof OccupationColumn && (presetOccupationEmployeeMode > 0)) {
                TableComponent buttonTable = addTable("OccupationColumnHeaderTable", gc, center);
                buttonTable.setBackgroundColor(listHeaderColor);
                buttonTable.setComponentSpacing(2);
                Geometry gt = new Geometry();
                ViewComponent c = addButton(gt, null, "ok_b1_green_22.gif",
                        application.getCaption("ProjectPlanning", "Confirm occupation"),
                        "actionEvent:ConfirmOccupation_" + presetOccupationEmployeeMode,
                        buttonTable);
                c.setBackgroundColor(listHeaderColor);
                gt = gt.next();
                c = addLabel(gt, caption, buttonTable);
                c.setBackgroundColor(listHeaderColor);
                gt = gt.next();
            } else if (column instanceof EmployeeColumn) {
                TableComponent buttonTable = addTable("EmployeeColumnHeaderTable", gc, center);
                buttonTable.setBackgroundColor(listHeaderColor);
                buttonTable.setComponentSpacing(2);
                Geometry gt = new Geometry();

                if (confirmEmployee) {
                    ViewComponent c = addButton(gt, null, "ok_b1_green_22.gif",
                            application.getCaption("ProjectPlanning", "Confirm employee"),
                            "actionEvent:ConfirmEmployee",
                            buttonTable);
                    c.setBackgroundColor(listHeaderColor);
                    gt = gt.next();
                }

                ViewComponent c;
                // In suitable employee mode the header shows the toggle back plus the workload
                // buttons; otherwise it shows only the toggle into that mode.
                if (showSuitableEmployees) {
                    c = addButton(gt, null, "group_b1_lightgray_22.gif",
                            application.getCaption("ProjectPlanning", "Show all employees"),
                            "actionEvent:ToggleCapacity",
                            buttonTable);
                    c.setBackgroundColor(listHeaderColor);
                    gt = gt.next();

                    if (showButtonTeamSkillLevel) {
                        c = addButton(gt, null, "person_red_b1_lightgray_22.gif",
                                application.getCaption("ProjectPlanning", "Calculate workload according to skill level"),
                                "actionEvent:CalculateWorkloadsSkill",
                                buttonTable);
                        c.setBackgroundColor(listHeaderColor);
                        gt = gt.next();
                    }

                    c = addButton(gt, null, "workload_b1_lightgray_22.gif",
                            application.getCaption("ProjectPlanning", "Calculate workload"),
                            "actionEvent:CalculateWorkloads",
                            buttonTable);
                    c.setBackgroundColor(listHeaderColor);
                    gt = gt.next();

                    if (showButtonTeamOnly) {
                        c = addButton(gt, null, "person_red_b1_lightgray_22.gif",
                                application.getCaption("ProjectPlanning", "Show project team only"),
                                "actionEvent:ToggleProjectTeamOnly",
                                buttonTable);
                        gt = gt.next();
                    }

                    if (showButtonUnitFilter) {
                        c = addButton(gt, null, "group_i1_16.gif",
                                application.getCaption("ProjectPlanning", "Show unit members only"),
                                "actionEvent:ToggleUnitFilter",
                                buttonTable);
                        gt = gt.next();
                    }

                } else {
                    c = addButton(gt, null, "suitable_employee_b1_lightgray_22.gif",
                            application.getCaption("ProjectPlanning", "Show suitable employees"),
                            "actionEvent:ToggleCapacity",
                            buttonTable);
                    gt = gt.next();
                }
                // Sets the background of the last button added in either branch; in suitable
                // employee mode the team only and unit filter buttons are not given this colour.
                c.setBackgroundColor(listHeaderColor);

                if (showSuitableEmployees) {
                    caption += "<br>" + application.getCaption("ProjectPlanning", "Load | estim. Load (max. Load)");
                }

                c = addLabel(gt, caption, buttonTable);
                c.setBackgroundColor(listHeaderColor);
                gt = gt.next();


            } else if (column instanceof FixedColumn) {
                TableComponent fixedTable = addTable("FixedTable", gc, center);
                fixedTable.setComponentPadding(1);
                fixedTable.setBackgroundColor(listHeaderColor);
                Geometry gf = new Geometry();
                ViewComponent c = addLabel(gf.scale(2, 1), caption, fixedTable);
                c.setBackgroundColor(listHeaderColor);
                c.setBackgroundColor(listHeaderColor);
                gf = gf.newLine();
                String tooltip = application.getCaption("System", "Set all");
                c = addButton(gf, null, "invert_b1_lightgray_16.gif",
                        tooltip,
                        "actionEvent:SetAllFixed",
                        fixedTable);
                c.setBackgroundColor(listHeaderColor);
                gf = gf.next();
                tooltip = application.getCaption("System", "Unset all");
                c = addButton(gf, null, "frame_b1_lightgray_16.gif",
                        tooltip,
                        "actionEvent:UnsetAllFixed",
                        fixedTable);
                c.setBackgroundColor(listHeaderColor);

            } else if (column instanceof CalculatedTimeColumn) {
                TableComponent buttonTable = addTable("CalcColumnHeaderTable", gc, center);
                buttonTable.setBackgroundColor(listHeaderColor);
                buttonTable.setComponentSpacing(2);
                Geometry gt = new Geometry();
                ViewComponent c = addButton(gt, null, "ok_b1_green_22.gif",
                        application.getCaption("ProjectPlanning", "Confirm calculated time"),
                        "actionEvent:ConfirmCalculatedTime",
                        buttonTable);
                c.setBackgroundColor(listHeaderColor);
                gt = gt.next();
                c = addLabel(gt, caption, buttonTable);
                c.setBackgroundColor(listHeaderColor);
                gt = gt.next();


            } else {
                // The first column that has no special header gets the expand and collapse buttons
                // instead of its caption; every later plain column shows its caption.
                if (isFirstColumn) {
                    installCollapseTreeTable(gc, center);
                    isFirstColumn = false;
                } else {
                    ViewComponent c = addLabel(gc, caption, center);
                    c.setBackgroundColor(listHeaderColor);
                }
            }
        }

        // The time area starts one cell after the last visible column. View mode 0 draws the Gantt
        // header, mode 1 the time planning header, and any other mode adds nothing.
        g = g.next();
        if (getViewMode() == 0) {
            installHeader_Gantt(g, center);
        } else if (getViewMode() == 1) {
            installHeader_TimePlanning(g, center);
        }

        return g;
    }


    private void installCollapseTreeTable(Geometry gc, TableComponent center) {
        TableComponent table = addTable("ExpandTable", gc, center);
        table.setComponentPadding(1);
        table.setBackgroundColor(listHeaderColor);
        Geometry ge = new Geometry();
        ButtonComponent button = addButton(ge, "", "scroll_more_b1_lightgray_16.gif",
                application.getCaption("ProjectPlanning", "Expand Tree"),
                "actionEvent:ExpandTree",
                table);
        button.setBackgroundColor(listHeaderColor);
        ge = ge.next();
        button = addButton(ge, "", "scroll_less_b1_lightgray_16.gif",
                application.getCaption("ProjectPlanning", "Collapse Tree"),
                "actionEvent:CollapseTree",
                table);
        button.setBackgroundColor(listHeaderColor);
    }

    /**
     * Marks every project seen in the last row build as expanded, then rebuilds the flat list and
     * the whole view.
     */
    public void expandTree(ActionEvent actionEvent, View view) {
        expandedProjects.clear();
        Iterator i = allEntitiesById.values().iterator();
        while (i.hasNext()) {
            Object entity = i.next();
            if (entity instanceof Project) {
                expandedProjects.add((Project) entity);
            }
        }

        flatten();

        installAll(null);
    }


    /**
     * Clearing the set collapses every project, including the top one.
     */
    public void collapseTree(ActionEvent actionEvent, View view) {
        expandedProjects.clear();

        flatten();

        installAll(null);
    }


    public void triggerEvaluation(ActionEvent actionEvent, View view) throws BsmException {
        int selection = document.intValue("ProjectPlanningEvaluationAction");
        // selections 11-16 (except 14) and 18-21 are shown through the generic project chart
        if (selection >= 11 && selection <= 16 && selection != 14) {
            showProjectChart(actionEvent, view, selection);
        } else if (selection == 18 || selection == 19 || selection == 20 || selection == 21) {
            showProjectChart(actionEvent, view, selection);
        } else {
            switch (selection) {
                case 1:
                    showStructureChart(actionEvent, view);
                    break;
                case 2:
                    showCriticalPathPlanning(actionEvent, view);
                    break;
                case 3:
                    showProducingChart2(actionEvent, view);
                    break;
                case 4:
                    showCapacityChart2(actionEvent, view);
                    break;
                case 5:
                    showCalendarOverviewChart2(actionEvent, view);
                    break;
                case 6:
                    showGanttDelta(actionEvent, view);
                    break;
                case 7:
                    showEarnedValueChart(actionEvent, view);
                    break;
                case 14:
                    showMTAChart(actionEvent, view);
                    break;
                case 17:
                    showUtilizationChart(actionEvent, view);
                    break;
                case 22:
                    showProjectUtilizationChart(actionEvent, view);
                    break;
                // Unknown selections do nothing.
                default:
                    break;
            }
        }
    }


    public void showProjectChart(ActionEvent actionEvent, View view, int selection) throws BsmException {
        // Any pending model changes are applied first. When updateModel reports that the display
        // must change, the tree is rebuilt before the chart is opened.
        boolean forceRedisplay = updateModel(true);
        if (forceRedisplay) {
            flatten();

            installAll(null);
        }

        Document parameters = application.createDocument("ProjectChart");
        // A placeholder action that is kept only when the selection matches none of the cases
        // below.
        parameters.setValue("ChartAction", "dummy");

        // Always true, so Start and End are always set to the top project's planned dates.
        boolean setDateFrame = true;
        switch (selection) {
            case 11:
                parameters.setValue("WithImage", false);
                parameters.setValue("ChartAction", "PerformProjectOverview");
                break;

            case 12:
                parameters.setValue("WithImage", false);
                parameters.setValue("ChartAction", "PerformProjectDelta");
                break;

            case 13:
                parameters.setValue("WithImage", false);
                parameters.setValue("ChartAction", "PerformJobDelta");
                break;

            case 14:
                parameters.setValue("WithImage", true);
                parameters.setValue("ChartAction", "PerformMTAChart");
                break;

            case 15:
                parameters.setValue("WithImage", true);
                parameters.setValue("ChartAction", "PerformCompletionChart");
                break;

            case 16:
                parameters.setValue("WithImage", true);
                parameters.setValue("ChartAction", "PerformEmployeeOccupationChart2");
                break;

            case 18:
                parameters.setValue("WithImage", false);
                parameters.setValue("ChartAction", "PerformReportDSKTimeSheet");
                break;

            case 19:
                parameters.setValue("WithImage", false);
                parameters.setValue("ChartAction", "PerformReportDSKTimeSheet2");
                break;

            case 20:
                parameters.setValue("WithImage", false);
                parameters.setValue("ChartAction", "PerformReportDSKTimeSheet3");
                break;

            case 21:
                parameters.setValue("WithImage", false);
                parameters.setValue("ChartAction", "PerformReportDSKTimeSheet4");
                break;

            default:
                break;
        }

        ValueList inputData = new ValueListImpl(application);
        inputData.add(new Value(new DocumentLink(
                "Default",
                "Project", new Value(topProject.getId()))));
        // The chart takes the top project as its only input, linked by its id.
        parameters.collectionValue("Inputdata").add(inputData, true);

        if (setDateFrame) {
            parameters.setValue("Start", new DateTime(topProject.getProjectBeginDatePlanning()));
            parameters.setValue("End", new DateTime(topProject.getProjectEndDatePlanning()));
        }

        // The selection is passed on as a byte; the values used here, 11 to 21, fit without loss.
        application.showView(createChartFilterView(parameters, new Integer(selection).byteValue()), true);
    }


    private void installHeader_Gantt(Geometry g2, TableComponent center) {
        // Starts one cell to the left so the first g.next() lands on the cell handed in by
        // installHeader.
        Geometry g = new Geometry(1, 1, g2.getX() - 1, g2.getY());

        if (configuration.getTimingEditMode() == TimingEditMode.CHECKBOXES) {
            addLabel(g = g.next(), application.getCaption("ProjectPlanning", "TimingSource"), center).setBackgroundColor(listHeaderColor);
            addLabel(g = g.next(), application.getCaption("ProjectPlanning", "TimingTarget"), center).setBackgroundColor(listHeaderColor);
            g = g.next();
        } else {
            addLabel(g = g.next(), "#", center).setBackgroundColor(listHeaderColor);
            if (configuration.getTimingEditMode() == TimingEditMode.PREDECESSORS) {
                addLabel(g = g.next(), "# " + application.getCaption("Document", "Predecessors"), center).setBackgroundColor(listHeaderColor);
            } else {
                addLabel(g = g.next(), "# " + application.getCaption("Document", "Successors"), center).setBackgroundColor(listHeaderColor);
            }
            g = g.next();
        }

        // A blank header cell spanning 30 columns sits above the chart area.
        addSpace(new Geometry(30, 1, g.getX(), g.getY()), center).setBackgroundColor(listHeaderColor);
    }


    private void installHeader_TimePlanning(Geometry g2, TableComponent center) {
        Geometry g = new Geometry(1, 1, g2.getX() - 1, g2.getY());
        addButton(g = g.next(), null, "scroll_first_b1_lightgray_22.gif",
                application.getCaption("Tooltip", "Begin"),
                "actionEvent:ScrollFirst", center)
                .setBackgroundColor(listHeaderColor);
        addButton(g = g.next(), null, "scroll_prev_b1_lightgray_22.gif",
                application.getCaption("Tooltip", "More"),
                "actionEvent:ScrollLeft", center)
                .setBackgroundColor(listHeaderColor);

        // Range, intervals and date format are computed lazily on first use. The range defaults to
        // the top project's planned dates, and once set these values are kept on later redraws.
        if (dateRangeStart == null) {
            dateRangeStart = topProject.getProjectBeginDatePlanning();
        }
        if (dateRangeEnd == null) {
            dateRangeEnd = topProject.getProjectEndDatePlanning();
        }
        if (timePlanningIntervals == null) {
            createTimePlanningIntervals();
        }
        if (intervalDateFormat == null) {
            createIntervalDateFormat();
        }

        for (TimePeriod interval : timePlanningIntervals) {
            Date day = interval.getStart().getTime();
            String caption = intervalDateFormat.format(day);
            // Daily intervals also show the weekday on a second line; weekend days are drawn in
            // red for every interval type.
            if (timePlanningIntervalsType == TimeInterval.DAILY) {
                caption += "\n" + WEEKDAY_FORMAT.format(day);
            }
            ViewComponent c = addLabel(g = g.next(), caption, center);
            c.setBackgroundColor(listHeaderColor);
            if (DateUtils.isWeekend(day)) {
                c.setForegroundColor(Color.RED);
            }
        }

        addButton(g = g.next(), null, "scroll_next_b1_lightgray_22.gif",
                application.getCaption("Tooltip", "More"),
                "actionEvent:ScrollRight", center)
                .setBackgroundColor(listHeaderColor);
        addButton(g = g.next(), null, "scroll_last_b1_lightgray_22.gif",
                application.getCaption("Tooltip", "End"),
                "actionEvent:ScrollLast", center)
                .setBackgroundColor(listHeaderColor);
    }


    private Geometry installRows(
            int startX,
            int startY,
            Map depthCache,
            Map<ProjectTiming, Integer> timingIds,
            ComputationCache computationCache,
            GanttCache ganttCache,
            TableComponent center
    ) {
        int topProjectDepth = getProjectDepth(topProject);

        // Cleared before rows are rebuilt so it does not keep jobs from an earlier rendering.
        jobsForWorkLoad.clear();

        Geometry g = new Geometry(1, 1, startX, startY);

        Entity lastEntity = null;

        // Replaced on every call, so callers holding the old list keep a snapshot of the previous
        // rendering.
        visibleEntities = new ArrayList<Entity>();
        int maxDepth = 0;

        // Starts at -1 so the first entity in flatList gets id 0 after the increment below.
        int id = -1;
        Map<String, Value> variables = application.getApplicationValues();
        for (Entity entity : flatList) {
            id++;

            // Only processes, jobs, milestones and projects get an id and a row; any other entity
            // type in flatList is skipped, but still advances id, so ids are positions in flatList
            // and can have gaps.
            if (entity.getEntityType() != EntityType.PROCESS
                    && entity.getEntityType() != EntityType.JOB
                    && entity.getEntityType() != EntityType.MILESTONE
                    && entity.getEntityType() != EntityType.PROJECT) {
                continue;
            }

            allEntityIds.put(entity, id);
            allEntitiesById.put(id, entity);

            if (entity.getEntityType() == EntityType.JOB) {
                de.norvovex.pmkernel.Process process = ((Job) entity).getProcess();
                // A job's process is mapped to the id of its first job only when the process has
                // no id yet, so a process that appears before its jobs keeps its own id; this
                // entry is never written back into allEntitiesById.
                if (!allEntityIds.containsKey(process)) {
                    allEntityIds.put(process, id);
                }
            }

            if (isTreeVisible(entity)) {
                visibleEntities.add(entity);

                int depth = 0;
                try {
                    if (entity.getEntityType() == EntityType.PROCESS) {
                        depth = ((de.norvovex.pmkernel.Process) entity).getGanttDepth(depthCache, this);
                    } else if (entity.getEntityType() == EntityType.JOB) {
                        depth = ((Job) entity).getProcess().getGanttDepth(depthCache, this);
                    } else if (entity.getEntityType() == EntityType.MILESTONE) {
                        depth = ((Milestone) entity).getGanttDepth(depthCache, this);
                    }
                } catch (CircleException ex) {
                    application.log(ex);
                }
                // maxDepth is taken over visible rows only and passed to every installRow call, so
                // all rows share one indentation width.
                if (depth > maxDepth) {
                    maxDepth = depth;
                }
            }
        }

        for (Entity entity : visibleEntities) {
            // A row starts a new group when it is not a job, when it is the first row, when the
            // previous row is not a job, or when this job belongs to a different process than the
            // previous job. The casts to Job are only reached when both rows are jobs, because the
            // earlier conditions short-circuit for every other type.
            boolean firstOfGroup = (entity.getEntityType() == EntityType.PROCESS
                    || entity.getEntityType() == EntityType.MILESTONE
                    || entity.getEntityType() == EntityType.PROJECT
                    || lastEntity == null
                    || ((lastEntity != null) && (lastEntity.getEntityType() != EntityType.JOB
                    || !((Job) entity).getProcess().equals(((Job) lastEntity).getProcess()))));
            lastEntity = entity;
            try {
                installRow(entity, g, depthCache, maxDepth, timingIds, false, 0, firstOfGroup,
                        topProjectDepth, computationCache, visibleEntities, ganttCache,
                        center, variables);
                g = g.newLine();
            } catch (CircleException ex) {
                application.log(ex);
            }
        }

        return g;
    }

	/**
	 * Installs one row of the planning table: the cells of all visible columns and,
	 * for rows of existing entities, the Gantt or time planning part.
	 * 
	 * @throws CircleException
	 */
	private void installRow(
		Entity entity,
		Geometry g,
		Map depthCache,
		int maxDepth,
		Map<ProjectTiming, Integer> timingIds,
		boolean emptyRow,
		int emptyRowIndex,
		boolean firstOfGroup,
		int topProjectDepth,
		ComputationCache computationCache,
		List visibleEntities,
		GanttCache ganttCache,
		TableComponent center,
		Map<String, Value> variables)
	throws CircleException
	{
		// failedItem holds the values typed into a new row whose save failed, keyed by the new
		// row's index, so the row can be shown again with what the user entered instead of
		// defaults.
		Map<String, Value> failedItem = null;
		Integer emptyRowKey = new Integer(emptyRowIndex);
		if ( emptyRow ) {
			if ( newEntitiesErrorCache.size() > 0 && newEntitiesErrorCache.containsKey(emptyRowKey) ) {
				failedItem = newEntitiesErrorCache.get(emptyRowKey);
			}
		}
		// Field names in the shared document are built as row key plus field name, so new rows use
		// "NewRow_<index>_" to stay apart from each other and from rows of existing entities.
		String rowKey = emptyRow ? "NewRow_" + emptyRowIndex + "_" : createRowKey(entity);
		// Rows alternate between the two shaded colours according to the number of rows registered
		// so far; an even count picks Shaded1.
		int bgColor = entitiesByRowKey.size() % 2 == 0 ? application.getSystemProperty("Shaded1").intValue()
			: application.getSystemProperty("Shaded2").intValue();
		if ( entity != null ) {
			ValueFormatContainer valueFormatContainer =
				(ValueFormatContainer) application.getComponentOfType(ValueFormatContainer.class);
			ValueBasedFormat format = null;
			String priority = null;
			ValueBasedFormats componentFormats =
				valueFormatContainer.getVisualFormat(application, application.getTemplate("Job"), "Priority");
			if ( componentFormats != null ) {
				if ( entity.getEntityType() == EntityType.PROCESS ) {
					// The row of a process takes the highest job priority by string comparison, so
					// priority values must sort lexically in their intended order.
					for ( Job job : ( (de.norvovex.pmkernel.Process) entity ).getJobs() ) {
						String newPriority = job.getPriority();
						// A job without a priority reads as an empty text, which sorts before any
						// priority, so it never replaces one already found.
						if ( J.isNull(priority) || newPriority.compareTo(priority) > 0 ) {
							priority = newPriority;
						}
					}
					if ( J.notNull(priority) ) {
						format = componentFormats.evaluate(new Value(priority), variables);
					}
				} else if ( entity.getEntityType() == EntityType.JOB ) {
					String jobPriority = ( (Job) entity ).getPriority();
					if ( J.notNull(jobPriority) ) {
						format = componentFormats.evaluate(new Value(jobPriority), variables);
					}
				}
			}
			// The priority format decides the colour first; the format keyed by entity type is
			// used only when no priority format gives a background colour.
			if ( J.isNull(format) || J.isNull(format.getBackgroundColor()) ) {
				componentFormats =
					valueFormatContainer.getVisualFormat(
						application,
						application.getTemplate("Project"),
						"Project");
				if ( componentFormats != null ) {
					format = componentFormats.evaluate(new Value(entity.getEntityType().toString()), variables);
				}
			}
			if ( J.notNull(format) && J.notNull(format.getBackgroundColor()) ) {
				bgColor = format.getBackgroundColor().getRGB();
			}
		}
		if ( !emptyRow ) {
			// A validity entry overrides any format colour: a validity of 1 shows orange, every
			// other value shows red. New rows never get this marking.
			DocumentValidity validity = validitiesByEntity.get(entity);
			if ( validity != null ) {
				bgColor =
					validity.getValidity() == 1 ? Color.orange.getRGB() : Color.red
						.getRGB();
			}
		}
		// Each column does g = g.next() before placing its component, so stepping back one cell
		// first puts the first visible column at the row's starting position.
		g = g.move(-1, 0);
		Value employeeCollection = jobTemplate.getField("Employee").getProperty("Collection");
		Value employeeQuery = jobTemplate.getField("Employee").getProperty("Query");
		for ( PlanViewColumn column : configuration.getColumns() ) {
			if ( !column.getVisible() ) {
				continue;
			}
			// An absent column still takes a shaded space so that all later columns keep their
			// grid position.
			if ( column.getAbsent(entity, firstOfGroup) ) {
				ViewComponent c = addSpace(( g = g.next() ), center);
				c.setBackgroundColor(bgColor);
			} else if ( ObjectUtils.equal(entity, topProject, true)
				&& column.getType() == 3
				&& ( (FieldColumn) column ).getField().equals("Project") ) {
				// The top level entity offers no project field
				ViewComponent c = addSpace(( g = g.next() ), center);
				c.setBackgroundColor(bgColor);
			} else if ( column.getType() == 1 ) {
				if ( column instanceof EntityTypeColumn ) {
					ViewComponent c;
					if ( emptyRow ) {
						// In a new row the entity type is a dropdown that starts as JOB; a failed
						// item can switch it only to MILESTONE or PROJECT, and any other stored
						// type falls back to JOB.
						String fieldName = rowKey + "EntityType";
						try {
							String entityTypeString = EntityType.JOB.toString();
							if ( failedItem != null ) {
								String selectedEntityType = failedItem.get("EntityType").stringValue();
								if ( fieldName != null && selectedEntityType != null ) {
									if ( selectedEntityType.equals(EntityType.MILESTONE.toString()) ) {
										entityTypeString = EntityType.MILESTONE.toString();
									} else if ( selectedEntityType.equals(EntityType.PROJECT.toString()) ) {
										entityTypeString = EntityType.PROJECT.toString();
									}
								}
							}
							// DuplicateValueException from addValue is only logged, and the entity
							// type cell is then left out of this row.
							document.addValue(fieldName, new Value(entityTypeString), false);
							document.setProperty(fieldName, "Collection", new Value("ProjectPlanningEntityTypes"));
							document.setProperty(fieldName, "CaptionsCategory", new Value("ProjectPlanning"));
							document.setProperty(fieldName, "Width", "90");
							document.setProperty(fieldName, "DropDownWidth", "120");
							g = g.next();
							// The entity type field also spans the delete column
							c = addField(new Geometry(2, 1, g.getX(), g.getY()), fieldName, center);
							c.setBackgroundColor(bgColor);
						} catch ( DuplicateValueException ex ) {
							application.log(ex);
						}
					} else {
						String tableName = rowKey + "IndentTable";
						c = addTable(tableName, ( g = g.next() ), center);
						Geometry gi = new Geometry(1, 1, -1, 0);
						// The indent is measured from the top project, so the top project itself
						// sits at depth 0; each level adds one nbsp block and 25 pixels of width,
						// for example 2 levels give 50 pixels.
						int projectDepth = getProjectDepth(entity) - topProjectDepth;
						String indent = "<nobr>" + StringUtils.repeat(" &nbsp;&nbsp;&nbsp;&nbsp; ", projectDepth) + "</nobr>";
						c = addLabel(( gi = gi.next() ), indent, tableName);
						c.setBackgroundColor(bgColor);
						c.setWidth("" + projectDepth * 25);
						// Only projects get an expand or collapse button; other entities get a 20
						// pixel space of the same width so the icons line up.
						if ( entity.getEntityType() == EntityType.PROJECT ) {
							c =
								addButton(
									( gi = gi.next() ),
									(String) null,
									expandedProjects.contains(entity)
										? "menu_minus_i0_9.gif"
										: "menu_plus_i0_9.gif",
									null,
									"actionEvent:" + rowKey + "Expand",
									tableName);
							c.setBackgroundColor(bgColor);
						} else {
							c = addSpace(( gi = gi.next() ), tableName);
							c.setWidth("20");
							c.setBackgroundColor(bgColor);
						}
						c = addSpace(( gi = gi.next() ), tableName);
						c.setBackgroundColor(bgColor);
						c.setWidth("20");
						if ( entity.getEntityType() == EntityType.PROCESS ) {
							// The tooltip of a process ends with its job count, for example "(#3)"
							// for three jobs.
							c =
								addButton(
									( gi = gi.next() ),
									null,
									column.getImage(entity),
									application.getCaption("Tooltip", "Edit")
										+ ": "
										+ entity.getCaption(true)
										+ " (#"
										+ ( (de.norvovex.pmkernel.Process) entity ).getJobs().size()
										+ ")",
									"actionEvent:" + rowKey + "Open",
									tableName);
							c.setBackgroundColor(bgColor);
						} else {
							c =
								addButton(
									( gi = gi.next() ),
									null,
									column.getImage(entity),
									application.getCaption("Tooltip", "Edit") + ": " + entity.getCaption(true),
									"actionEvent:" + rowKey + "Open",
									tableName);
							c.setBackgroundColor(bgColor);
						}
						c = addLabel(( gi = gi.next() ), "&nbsp;", tableName);
						c.setBackgroundColor(bgColor);
						c.setWidth("100%");
						// The top project can never be deleted from this view; when no delete
						// button is shown, a space keeps the column aligned.
						if ( !entity.equals(topProject) && isDeletable(entity) ) {
							c =
								addButton(
									( g = g.next() ),
									null,
									"delete_document_i1_16.gif",
									application.getCaption("Tooltip", "Delete") + ": "
										+ entity.getCaption(true),
									"actionEvent:" + rowKey + "Delete",
									center);
							c.setBackgroundColor(bgColor);
						} else {
							c = addSpace(( g = g.next() ), center);
							c.setBackgroundColor(bgColor);
						}
					}
				} else {
					ViewComponent c =
						addButton(
							( g = g.next() ),
							null,
							column.getImage(entity),
							application.getCaption("Document", "Open"),
							"actionEvent:" + rowKey + "Open",
							center);
					c.setBackgroundColor(bgColor);
				}
			} else if ( column.getType() == 2 ) {
				ViewComponent c = addButton(( g = g.next() ), null, column.getImage(entity), column
					.getToolTip()
					.toString(application), "actionEvent:" + rowKey + column.getAction(), center);
				c.setBackgroundColor(bgColor);
			} else if ( column.getType() == 3 ) {
				FieldColumn fieldColumn = (FieldColumn) column;
				// New rows are always editable; existing rows show a label when the column is read
				// only for them.
				if ( emptyRow || !fieldColumn.isReadOnly(entity, firstOfGroup) ) {
					try {
						String fieldName = rowKey + fieldColumn.getField();
						Value value = null;
						// Value source in order: the entity's current value, then what a failed
						// save left behind, then the column's default.
						if ( !emptyRow ) {
							value = fieldColumn.getValue(entity, planningColumns);
						} else if ( failedItem != null && failedItem.containsKey(fieldColumn.getField()) ) {
							value = failedItem.get(fieldColumn.getField());
						} else {
							value = fieldColumn.newValue();
						}
						// The value has to be in the document before tuneField and the setProperty
						// calls below, since they all address it by fieldName.
						document.addValue(fieldName, value, false);
						if ( fieldColumn instanceof PlanningColumn ) {
							( (PlanningColumn) fieldColumn ).tuneField(document, fieldName);
						}

						if ( fieldColumn.getField().equals("Employee") ) {
							// We set the field Collection if appropriate:
							if (
								entity != null
									&& showSuitableEmployees
									&& !showTeamOnly
									&& ( entity.getEntityType() == EntityType.JOB || entity
										.getEntityType() == EntityType.PROCESS ) ) {
								// When suitable employees are to be shown
								// we build a document collection and assign
								// it to our field:
								Job job = null;
								if ( entity.getEntityType() == EntityType.JOB )
									job = (Job) entity;
								else
									job = (Job) ( (de.norvovex.pmkernel.Process) entity ).getJobs().getEntity(0);
								String collectionName = getSuitableEmployees(job, computationCache);
								document.setProperty(fieldName, "Collection", new Value(collectionName));
							} else if ( showTeamOnly ) {
								// We show only the topProject's project team
								String teamCollName = "ProjectTeamOf_" + topProject.getId();
								ValueList teamVL = new ValueListImpl();
								EntityList<Employee> team = topProject.getProjectTeam();
								for ( int e = 0; e < team.size(); e++ ) {
									Employee emp = team.get(e);
									DocumentLink empLink = new DocumentLink("Default", "Employee", new Value(emp.getId()));
									teamVL.add(new Value(empLink));
								}
								teamVL.sort(application);
								application.getCollectionManager().setCollection(teamCollName, teamVL);
								document.setProperty(fieldName, "Collection", teamCollName);
							} else if ( showUnitFilter ) {
								Document currentUser = projectile.getUser();
								// Without a current user the collection is still registered under
								// a name ending in "null", but it stays empty.
								String unitCollName = "UnitColleaguesOf_" + ( currentUser != null ? currentUser.getId() : null );
								ValueList unitEmployees = new ValueListImpl();
								if ( currentUser != null ) {
									Query query = Query.create(false, "Unit");
									query.add(Query.exp(
										"UnitMembers",
										"CONTAINS",
										new Value(currentUser.createDocumentLink())));
									CollectionDocument units = application.perform(query);
									for ( Document unitDoc : units ) {
										Unit unit = new Unit(unitDoc);
										ValueList unitMembers = unit.getMembers(true, false).getCollection();
										for ( Value unitMembersValue : unitMembers ) {
											// Members of several units are added to one list, so
											// the same employee can come from more than one unit.
											unitEmployees.add(unitMembersValue, (byte) 1);
										}
									}
								}

								unitEmployees.sort(application);
								application.getCollectionManager().setCollection(unitCollName, unitEmployees);
								document.setProperty(fieldName, "Collection", unitCollName);
							} else {
								Value employeesQuery = new Value("Employees");
								if ( J.notNull(employeeCollection) ) {
									document.setProperty(fieldName, "Collection", employeeCollection);
								} else {
									if ( J.notNull(employeeQuery) ) {
										employeesQuery = employeeQuery;
									}
									document.setProperty(fieldName, "Query", new Value(employeesQuery));
								}
							}

							// The template's hierarchy is applied only when the list is not
							// limited to suitable employees.
							if ( !showSuitableEmployees ) {
								Value hierarchy = jobTemplate.getField("Employee").getProperty("Hierarchy");
								if ( hierarchy != null ) {
									document.setProperty(fieldName, "Hierarchy", hierarchy);
								}
							}

							// New rows start with the current user as employee when presetUser is
							// set; this overrides any value taken from a failed item.
							if ( emptyRow && presetUser ) {
								document.setValue(fieldName, new DocumentLink(projectile.getUser()));
							}
						} else if ( fieldColumn.getField().equals("Occupation") ) {
							document.setProperty(fieldName, "Query", new Value("Occupations"));
							if ( emptyRow ) {
								document.setValue(fieldName, projectile.getDefaultOccupation());
							}
						} else if ( fieldColumn.getField().equals("JobModules") ) {
							document.setProperty(fieldName, "Query", new Value("idql: JobModule"));
						} else if ( fieldColumn.getField().equals("DescriptionInternal") ) {
							document.removeProperty(document.getIndex(fieldName), "TextRows");
							document.removeProperty(document.getIndex(fieldName), "TextColumns");
						} else if ( fieldColumn.getField().equals("MilestoneCategory") ) {
							document.setProperty(fieldName, "Collection", new Value("MilestoneCategory"));
							document
								.setProperty(fieldName, "CaptionsCategory", new Value("Value.MilestoneCategory"));
						} else if ( fieldColumn.getField().equals("ExternalDayRateType") ) {
							document.setProperty(fieldName, "Collection", new Value("ExternalDayRateType"));
							document.setProperty(
								fieldName,
								"CaptionsCategory",
								new Value("Value.ExternalDayRateType"));
						} else if ( fieldColumn.getField().equals("HasProjectPlannings") ) {
							// The planning mode is shown read only and only if the job template
							// has the field.
							if ( jobTemplate.hasValue("HasProjectPlannings") ) {
								document.setProperty(fieldName, "Collection", new Value("ProjectPlanningViewMode"));
								document.setProperty(
									fieldName,
									"CaptionsCategory",
									new Value("Value.ProjectPlanningViewMode"));
								document.setProperty(fieldName, "Enabled", new Value(false));
							}
						} else if ( fieldColumn.getField().equals("Unit") ) {
							if ( jobTemplate.hasValue("Unit") ) {
								document.setProperty(fieldName, "Query", jobTemplate.getField("Unit").getProperty(
									"Query"));
								if ( emptyRow && jobTemplate.hasValue("Unit") ) {
									document.setProperty(
										fieldName,
										"OnConfirm",
										new Value("actionEvent:OnConfirm_Unit_" + rowKey));
								}
							}
						} else if ( fieldColumn.getField().equals("Skill") ) {
							if ( jobTemplate.hasValue("Skill") ) {
								document
									.setProperty(fieldName, "Query", jobTemplate.getField("Skill").getProperty(
										"Query"));
							}
						} else if ( fieldColumn.getField().equals("SkillLevel") ) {
							if ( jobTemplate.hasValue("SkillLevel") && entity != null ) {
								Document jobDoc = null;
								if ( entity.getEntityType() == EntityType.PROCESS ) {
									de.norvovex.pmkernel.Process process = (de.norvovex.pmkernel.Process) entity;
									EntityList<Job> jobs = process.getJobs();
									// A process gets its skill level list from its job only when
									// it has exactly one job; otherwise no query is set.
									if ( jobs.size() == 1 ) {
										jobDoc = jobs.get(0).getDocument();
									}
								} else
									if ( entity.getEntityType() == EntityType.JOB ) {
										jobDoc = ( (Job) entity ).getDocument();
									}

								if ( jobDoc != null ) {
									// The query is restricted to levels of the job's current
									// skill, with its value inserted directly inside quotes.
									String idql = "idql: SkillLevel: Skill = \"" + jobDoc.getValue("Skill") + "\"";
									document.setProperty(fieldName, "Query", new Value(idql));
								}
							}
						} else if ( fieldColumn.getField().equals("Project") ) {
							// A project row can choose only from a collection tied to its own id;
							// other rows and new rows can choose from all projects.
							if ( !emptyRow ) {
								if ( entity.getEntityType() == EntityType.PROJECT ) {
									document.setProperty(
										fieldName,
										"Collection",
										new Value("ProjectPlanning_Project_" + entity.getId()));
								} else {
									document.setProperty(fieldName, "Collection", new Value("ProjectPlanning_AllProjects"));
								}
							} else {
								document.setProperty(fieldName, "Collection", new Value("ProjectPlanning_AllProjects"));
								if ( failedItem == null )
									document.setValue(fieldName, ( (ProjectDocument) topProject )
										.getDocument()
										.createDocumentLink());
								else
									document.setValue(fieldName, failedItem.get("Project"));
							}

						} else if ( fieldColumn.getField().equals("BeginDatePlanning") ) {
							// New rows take the top project's planned dates unless values from a
							// failed save are being shown again.
							if ( emptyRow && failedItem == null )
								document
									.setValue(fieldName, new DateTime(topProject.getProjectBeginDatePlanning()));
						} else if ( fieldColumn.getField().equals("EndDatePlanning") ) {
							if ( emptyRow && failedItem == null )
								document.setValue(fieldName, new DateTime(topProject.getProjectEndDatePlanning()));
						} else if ( fieldColumn.isTimeColumn() ) {
							document.setProperty(fieldName, "TextColumns", Value.create(8));
							// We consider the current duration format:
							if ( configuration.getDurationFormat() == 0 ) {
								document.removeProperty(document.getIndex(fieldName), "SubType");
								document.setProperty(fieldName, "Precision", Value.create(2));
							} else {
								// Now we set up the whole duration stuff in the grid:
								byte durationFormat = configuration.getDurationFormat();

								boolean showHours =
									durationFormat == 1 || durationFormat == 3;

								boolean showDays =
									durationFormat == 2 || durationFormat == 3;
								document.setProperty(fieldName, "SubType", Value.create("DURATION"));
								document.setProperty(fieldName, "ShowUnit", Value.create(false));
								document.setProperty(fieldName, "ShowHours", new Value(showHours));
								document.setProperty(fieldName, "ShowDays", new Value(showDays));
							}
						} else if ( fieldColumn.getField().equals("Phase") ) {
							document.setProperty(fieldName, "Collection", new Value("Job_Phase"));
						} else if ( fieldColumn.getField().equals("ResourceItem") ) {
							document.setProperty(fieldName, "Query", new Value("ResourceItems"));
						} else if ( fieldColumn.getField().equals("Priority") ) {
							// New entities get priority 3:
							if ( emptyRow ) {
								// New entities get priority 3.
								document.setValue(fieldName, "Priority:3");
							}

							document.setProperty(fieldName, "Collection", new Value("Priority"));
							document.setProperty(fieldName, "CaptionsCategory", new Value("Value.Priority"));
						} else if ( fieldColumn.getField().equals("Probability") ) {
							document.setProperty(fieldName, "TextColumns", Value.create(8));
							Value probabilityCollection = projectTemplate.getField("Probability").getProperty("Collection");
							if ( probabilityCollection != null ) {
								document.setProperty(fieldName, "Collection", probabilityCollection);
							}
							if ( emptyRow ) {
								document.setValue(fieldName, topProject.getProbability());
							}
						} else if ( fieldColumn.getField().equals("Type") ) {
							document.setProperty(fieldName, "TextColumns", Value.create(8));
							Value typeCollection = projectTemplate.getField("Type").getProperty("Collection");
							if ( typeCollection != null ) {
								document.setProperty(fieldName, "Collection", typeCollection);
							}
							if ( emptyRow ) {
								Document topDoc = ( (ProjectDocument) topProject ).getDocument();
								document.setValue(fieldName, topDoc.getValue("Type"));
							}
						} else if ( fieldColumn.getField().equals("Profitability") ) {
							// Profitability is always shown read only with two decimals.
							document.setProperty(fieldName, "Enabled", Value.create("0"));
							document.setProperty(fieldName, "Precision", Value.create("2"));
						} else if ( fieldColumn.getField().equals("ProgressCalculation") ) {
							document.setProperty(fieldName, "Collection", Value.create("ProgressCalculation"));
							document.setProperty(
								fieldName,
								"CaptionsCategory",
								Value.create("Value.ProgressCalculation"));
						} else if ( fieldColumn.getField().equals("AutomatedReleaseForTimeTracker") ) {
							if ( emptyRow ) {
								document.setValue(
									fieldName,
									getJobTemplateDocument().booleanValue("AutomatedReleaseForTimeTracker"));
							}
						} else if ( fieldColumn.getField().equals("Fixed") ) {
							if ( emptyRow ) {
								document.setValue(
									fieldName,
									getJobTemplateDocument().booleanValue("Fixed"));
							}
						}
						// Every default and preset value written above is marked unchanged, so
						// just rendering a row never counts as an edit.
						document.getValue(fieldName).setUnchanged();

						// Values of type 4 or 8 get ViewDetails -2; type 8 additionally hides its
						// goto, paste, remove and document type controls.
						if ( value.getType() == 4 ||
							value.getType() == 8) {
							document.setProperty(fieldName, "ViewDetails", Value.create(-2));
						}

						if ( value.getType() == 8 ) {
							document.setProperty(fieldName, "ShowGoto", Value.create(false));
							document.setProperty(fieldName, "ShowPaste", Value.create(false));
							document.setProperty(fieldName, "ShowRemove", Value.create(false));
							document.setProperty(fieldName, "ShowDocumentType", Value.create(false));
						}

						// Locking runs after every field-specific setup, so a locked column stays
						// disabled whatever was set before.
						if ( fieldColumn.getLocked(entity, firstOfGroup, getViewMode(), false) ) {
							document.setProperty(fieldName, "Enabled", Value.create(false));
						}

						// Each field sits in its own one-cell table so that the background colour
						// fills the whole cell.
						ViewComponent t = addTable("table_" + fieldName, ( g = g.next() ), center);
						t.setBackgroundColor(bgColor);
						Geometry gt = new Geometry(1, 1, -1, 0);
						ViewComponent c = addField(( gt = gt.next() ), fieldName, "table_" + fieldName);
						fieldColumn.tuneComponent(c, document);
						c.setBackgroundColor(bgColor);
					} catch ( DuplicateValueException ex ) {
						application.log(ex);
					}
				} else {
					// Read only cells show the localized value padded with a non-breaking space on
					// each side.
					ViewComponent c =
						addLabel(
							( g = g.next() ),
							"<left>&nbsp;"
								+ EncodingManager.getInstance().uni2html(fieldColumn.getLocalizedValue(entity, planningColumns))
								+ "&nbsp;</left>",
							center);
					c.setBackgroundColor(bgColor);
				}
			}
		}

		// The Gantt or time planning part starts in the cell after the last column.
		g = g.next();

		// New rows have no entity and therefore no Gantt or time planning part; view mode 0 draws
		// the Gantt chart and every other mode the time planning.
		if ( !emptyRow ) {
			if ( getViewMode() == 0 ) {
				installRow_Gantt(g, rowKey, entity, bgColor, depthCache, timingIds, maxDepth, visibleEntities, center);
			} else {
				installRow_TimePlanning(
					g,
					rowKey,
					entity,
					bgColor,
					computationCache,
					visibleEntities,
					ganttCache,
					center);
			}
		}
	}
   

   
   private Document getJobTemplateDocument() {
      
      // Created once on first use and reused for the life of the view; a failure is rethrown
      // unchecked on every call until one succeeds.
      if ( jobTemplateDocument == null ) {
         
         try {
            jobTemplateDocument = application.getTemplate( "Job" ).createQuietly( application, application.getDefaultDatastore(), application.getClientId() );
         }
         catch ( Exception ex ) {
            throw new RuntimeException( ex );
         }
         
      }
      
      return jobTemplateDocument;
      
   }
   
   
   
   
   private boolean isDeletable( Entity entity ) {
      
      Document document = null;
      
      try {
         
         // A process is judged by the document of its first job; a process with no jobs makes
         // get(0) throw, which is swallowed and treated as deletable.
         if ( entity.getEntityType() == EntityType.PROCESS ) {
            document = ( ( DocumentBasedEntity ) ( ( de.norvovex.pmkernel.Process ) entity ).getJobs().get( 0 ) ).getDocument();
         }
         else {
            document = ( ( DocumentBasedEntity ) entity ).getDocument();
         }
         
      }
      catch ( Throwable ex ) {
         // ignore
      }
      
      // Entities without a resolvable document count as deletable.
      if ( document == null ) return true;
      
      // Access levels below 4 never allow deletion, whatever showDelete says.
      if ( document.getAccess() < 4 ) {
         return false;
      }
      
      
      return document.showDelete();
      
   }
   
   
   
   
   
   
   private void installRow_Gantt( Geometry g, String rowKey, Entity entity, int bgColor,Map depthCache, Map<ProjectTiming,Integer> timingIds, int maxDepth, List visibleEntities, TableComponent center ) {
      
      // Project rows get only a full-width spacer; the width 7+2*maxDepth matches the columns the
      // other rows use.
      if ( entity.getEntityType() == EntityType.PROJECT ) {
         
         ViewComponent c = addSpace( new Geometry( 7+2*maxDepth, 1, g.getX(), g.getY() ), center );
         c.setBackgroundColor( bgColor );
         c.setWidth( "100%" );
         
      }
      else {
         
         // Starts one column left because every cell below is placed with g.next(), which advances
         // before use.
         g = g.move( -1, 0 );
         
         EntityList<Job> jobs = null;
         de.norvovex.pmkernel.Process process = null;
         Milestone milestone = null;
         
         if ( entity.getEntityType() == EntityType.JOB ) {
            
            Job job = ( Job ) entity;
            
            process = job.getProcess();
            
            jobs = process.getJobs();
            
            for ( Job currentJob : jobs ) {
               if ( ! currentJob.equals( job ) && entitiesByRowKey.containsValue( currentJob )  ) {
                  return;
               }
            }
            
         }
         else if ( entity.getEntityType() == EntityType.PROCESS ) {
            
            process = ( de.norvovex.pmkernel.Process ) entity;
            
            jobs = process.getJobs();
            
         }
         else {
            milestone = ( Milestone ) entity;
         }
         
         EntityCache entityCache = ComputationCache.getInstance( application ).getEntityCache();
         
         EntityList<ProjectTiming> incoming;
         EntityList<ProjectTiming> outgoing;
         
         if ( process != null ) {
            incoming = process.getIncomingTimings( entityCache );
            outgoing = process.getOutgoingTimings( entityCache );
         }
         else {
            incoming = milestone.getIncomingTimings( entityCache );
            outgoing = milestone.getOutgoingTimings( entityCache );
         }
         
         // In job mode a process row is as tall as its job count so the bar spans all job lines;
         // milestones and non-job mode always use one line.
         int height = ( jobs != null && configuration.getJobMode() ) ? jobs.size() : 1;
         g = new Geometry( 1, height, g.getX(), g.getY() );
         
         ViewComponent c;
         
         if ( configuration.getTimingEditMode() == TimingEditMode.CHECKBOXES ) {
            
            // Values may already exist from an earlier render of the same row key; the duplicate
            // is ignored so the stored checkbox state is kept.
            try {
               document.addValue( rowKey+"TimingSource", new Value( false ), false );
               document.addValue( rowKey+"TimingTarget", new Value( false ), false );
            }
            catch ( DuplicateValueException ex ) {
               // ignore
            }

            ViewComponent c1 = addField( g = g.next(), rowKey+"TimingSource", center );
            c1.setBackgroundColor( bgColor );
            c1 = addField( g = g.next(), rowKey+"TimingTarget", center );
            c1.setBackgroundColor( bgColor );
         
         }
         else {
            
            c = addLabel( g = g.next(), "&nbsp;#"+allEntityIds.get( entity ), center );
            c.setBackgroundColor( bgColor );
            
            
            // In PREDECESSORS mode the field lists the sources of incoming timings, otherwise the
            // targets of outgoing ones.
            EntityList<ProjectTiming> relatedEntities = ( configuration.getTimingEditMode() == TimingEditMode.PREDECESSORS ) ? incoming : outgoing;
            
            List<LinkString> relatedList = new ArrayList<>();
            
            for ( ProjectTiming timing : relatedEntities ) {
               
               Entity relatedEntity = ( configuration.getTimingEditMode() == TimingEditMode.PREDECESSORS ) ? timing.getSource() : timing.getTarget();
               
               Integer id = allEntityIds.get( relatedEntity );
                  
               // Related entities without an id in allEntityIds are left out of the list.
               if ( id != null ) {
                  
                  String timingOrder = timing.getProjectOrder();
                  
                  if ( timingOrder == null ) timingOrder = "";
                  
                  // The type is marked only when the timing's order differs from the configured
                  // default order; a missing order counts as empty.
                  boolean hasType = ! StringUtils.equal( timingOrder, configuration.getOrder(), true, true, false );
                  
                  boolean sourceIsB = false;
                  boolean targetIsB = true;
                  
                  // Any order string other than the three named ones, including empty, is treated
                  // as end-to-end with both flags false.
                  if ( timingOrder.equals( "StartStart" ) ) {
                     sourceIsB = true;
                     targetIsB = true;
                  }
                  else if ( timingOrder.equals( "StartEnd" ) ) {
                     sourceIsB = true;
                     targetIsB = false;
                  }
                  else if ( timingOrder.equals( "EndStart" ) ) {
                     sourceIsB = false;
                     targetIsB = true;
                  }
                  else {
                     sourceIsB = false;
                     targetIsB = false;
                  }
                  
                  relatedList.add( new LinkString( 
                        id, 
                        hasType,
                        sourceIsB, 
                        targetIsB, 
                        application 
                        )
                     );
                  
               }
               
            }
            
            // Job rows stand in for their process, so the list is stored under the process key.
            if ( entity.getEntityType() == EntityType.JOB ) {
               relatedIdsByEntity.put( ((Job)entity).getProcess(), relatedList );
            }
            else {
               relatedIdsByEntity.put( entity, relatedList );
            }
               
            
            // If the value already exists it is left as is, so the text shown keeps the first
            // value and TextColumns is only set on first creation.
            try {
               document.addValue( rowKey+"TimingRelated", new Value( CollectionUtils.toString( relatedList, ", " ) ), false );
               document.setProperty( rowKey+"TimingRelated", "TextColumns", new Value( 8 ) );
            }
            catch ( DuplicateValueException ex ) {
               // ignore
            }
            
            c = addField( g = g.next(), rowKey+"TimingRelated", center );
            c.setBackgroundColor( bgColor );
            
         }
         
      
         addSpace( g = g.next(), center ).setBackgroundColor( bgColor );
         
         // Two columns are left free here; the depth layout below is measured from the position
         // after them.
         g = g.next().next(); // skip next 2 columns
      
         
         int level = 0;
         
         try {
            
            if ( process != null ) {
               // A circular dependency is logged and the row is drawn at level 0 instead of
               // failing the view.
               level = process.getGanttDepth( depthCache, this );
            }
            else {
               level = milestone.getGanttDepth( depthCache, this );
            }
            
         }
         catch ( CircleException ex ) {
            application.log( ex );
         }
         
         int displayLevel_x = g.getX();
         
         
         // Each Gantt depth level takes two columns, one for the bar and one for the timing
         // container on its right; level 3 starting at column 10 puts the bar at column 16.
         int x = displayLevel_x + 2*level;
         
         if ( process != null ) {
            c = addLabel(
                  new Geometry( 1, height, x, g.getY() ),
                  (String) null, "job_bar_i1_22.gif",
                  center.getName() );
            c.setBackgroundColor( bgColor );
         }
         else {
            c = addLabel(
                  new Geometry( 1, height, x, g.getY() ),
                  (String) null, "diamond_i1_16.gif",
                  center.getName() );
            c.setBackgroundColor( bgColor );
         }
         
         ContainerComponent timingsBefore = addContainer(
               new Geometry( 1, height, x-1, g.getY() ),
               new PaneImpl(),
               center.getName() );
         timingsBefore.setBackgroundColor( bgColor );
         
         ContainerComponent timingsAfter = addContainer(
               new Geometry( 1, height, x+1, g.getY() ),
               new PaneImpl(),
               center.getName() );
         timingsAfter.setBackgroundColor( bgColor );

         
         // Left filler spans 2*level+1 columns starting two columns left of the depth origin, so
         // together with the before-container at x-1 it covers everything up to the bar.
         addSpace( new Geometry( 2*level+1, height, displayLevel_x-2*1, g.getY() ), center ).setBackgroundColor( bgColor );
         // Right filler fills the remaining 2*maxDepth-2*level+2 columns after the after-container
         // at x+1, so every row ends at the same column whatever its depth; with maxDepth 4 and
         // level 1 that is 8 columns.
         addSpace( new Geometry( 2*maxDepth-2*level+2, height, displayLevel_x+2*level+2, g.getY() ), center ).setBackgroundColor( bgColor );
         
         TimingColorMode colorMode = configuration.getTimingColorMode();
         
         
         for ( ProjectTiming timing : incoming ) {
            
            Entity source = timing.getSource();
            
            Integer id = timingIds.get( timing );
            
            // Ids are handed out in first-seen order across rows and shared between incoming and
            // outgoing lists, so one timing keeps the same number at both ends; with three timings
            // already numbered, the next one gets 4.
            if ( id == null ) {
               id = new Integer( timingIds.size() + 1 );
               timingIds.put( timing, id );
               timingsById.put( id, timing );
            }
            
            // Links to entities outside the visible set get the light arrow and no color
            // highlight.
            boolean outsideLink = isOutsideLink( visibleEntities, timing.getSource() );
            
            // && binds tighter than ||, so each mode only tests its own entity types; a timing
            // between two milestones is colored in MILESTONE_LINKS mode but not in JOB_LINKS mode.
            boolean useColor = colorMode == TimingColorMode.ALL ||
                  colorMode == TimingColorMode.MILESTONE_LINKS && ( source.getEntityType() == EntityType.MILESTONE || entity.getEntityType() == EntityType.MILESTONE ) ||
                  colorMode == TimingColorMode.JOB_LINKS && ( source.getEntityType() == EntityType.PROCESS || source.getEntityType() == EntityType.JOB || entity.getEntityType() == EntityType.PROCESS || entity.getEntityType() == EntityType.JOB );
            
            
            Pane pane = ( Pane ) timingsBefore.getData();
            pane.add( new Text( "<nobr>" ) );
            
            // Color is picked by timing id, so both ends of a link get the same background.
            if ( useColor && !outsideLink ) pane.add( new Text( "<font style=\"background-color:"+HtmlUtils.format( NiceColors.getColor( id.intValue() ) )+"\">" ) );
            pane.add( new Text( "&nbsp;"+id.toString()+"&nbsp;" ) );
            if ( useColor && !outsideLink ) pane.add( new Text( "</font>" ) );
            
            // The action tag carries the timing id as its value, which timingsById maps back to
            // the timing.
            pane.add(
                  new SimpleActionTag(
                        ( ServletApplication ) application,
                        outsideLink ? "gantt_arrow_light_i1_16.gif" : "gantt_arrow_i1_16.gif", id.toString(),
                        timingButtonActions ) );
            pane.add( new Text( "</nobr><br>" ) );
            
         }
         
         
         // Outgoing timings mirror the incoming loop but go into the container right of the bar
         // and check the target instead of the source.
         for ( ProjectTiming timing : outgoing ) {
            
            Entity target = timing.getTarget();
            
            Integer id = timingIds.get( timing );
            
            if ( id == null ) {
               id = new Integer( timingIds.size() + 1 );
               timingIds.put( timing, id );
               timingsById.put( id, timing );
            }
            
            boolean outsideLink = isOutsideLink( visibleEntities, timing.getTarget() );

            boolean useColor = colorMode == TimingColorMode.ALL ||
                  colorMode == TimingColorMode.MILESTONE_LINKS && ( target.getEntityType() == EntityType.MILESTONE || entity.getEntityType() == EntityType.MILESTONE ) ||
                  colorMode == TimingColorMode.JOB_LINKS && ( target.getEntityType() == EntityType.PROCESS || target.getEntityType() == EntityType.JOB || entity.getEntityType() == EntityType.PROCESS || entity.getEntityType() == EntityType.JOB );
            
            Pane pane = ( Pane ) timingsAfter.getData();
            pane.add( new Text( "<nobr>" ) );
            
            if ( useColor && !outsideLink ) pane.add( new Text( "<font style=\"background-color:"+HtmlUtils.format( NiceColors.getColor( id.intValue() ) )+"\">" ) );
            pane.add( new Text( "&nbsp;"+id.toString()+"&nbsp;" ) );
            if ( useColor && !outsideLink ) pane.add( new Text( "</font>" ) );
            
            pane.add(
                  new SimpleActionTag(
                        ( ServletApplication ) application,
                        outsideLink ? "gantt_arrow_light_i1_16.gif" : "gantt_arrow_i1_16.gif", id.toString(),
                        timingButtonActions ) );
            pane.add( new Text( "</nobr><br>" ) );
            
         }
         
      }
      
   }

    private void installRow_TimePlanning(Geometry g, String rowKey,
                                         Entity entity, int bgColor, ComputationCache computationCache,
                                         List visibleEntities, GanttCache ganttCache, TableComponent center)
            throws CircleException {
        byte durationFormat = configuration.getDurationFormat();
        if (entity.getEntityType() == EntityType.MILESTONE || entity.getEntityType() == EntityType.PROJECT) {
            // Milestones and projects get one blank span as wide as the time columns: 5 + 5 plus
            // two per interval.
            int width = 5 + 5 + 2 * timePlanningIntervals.size();
            addSpace(new Geometry(width, 1, g.getX(), g.getY()), center)
                    .setBackgroundColor(bgColor);
        } else {
            de.norvovex.pmkernel.Process process = null;
            Job job = null;
            if (entity.getEntityType() == EntityType.PROCESS) {
                process = (de.norvovex.pmkernel.Process) entity;
            } else {
                job = (Job) entity;
            }

            ViewComponent c = addSpace(new Geometry(2, 1, g.getX(), g.getY()), center);
            c.setBackgroundColor(bgColor);
            g = g.move(1, 0);
            for (int i = 0; i < timePlanningIntervals.size(); i++) {
                try {
                    String fieldName = rowKey + i + "_Time";
                    TimePeriod interval = timePlanningIntervals.get(i);

                    double time = 0;
                    boolean modeDaily = (timePlanningIntervalsType == TimeInterval.DAILY);
                    boolean modeWeekly = (timePlanningIntervalsType == TimeInterval.WEEKLY);
                    if (process != null) {
                        time = process.getPlannedTime(projectile,
                                interval.getStart().getTime(),
                                interval.getEnd().getTime(),
                                computationCache,
                                getApplyEmployeeRestrictions());
                    } else {
                        time = job.getPlannedTime(projectile,
                                interval.getStart().getTime(),
                                interval.getEnd().getTime(),
                                computationCache,
                                getApplyEmployeeRestrictions(), false);
                    }

                    // In daily mode with full/half days, planned hours are snapped to 0, 0.5 or 1
                    // day; the drop-down shows day fractions directly, otherwise they are turned
                    // back into hours, for example 5 hours becomes 8 * 1 = 8.
                    if (useFullOrHalfDays && modeDaily) {
                        if (useFullOrHalfDaysDropDown) {
                            time = roundFullHalf(time);
                        } else {
                            time = workingHoursDay * roundFullHalf(time);
                        }
                    }

                    // The drop-down format applies only to daily intervals; weekly or longer
                    // intervals always show hours rounded to two decimals, in decimal or duration
                    // format.
                    if (useFullOrHalfDays && useFullOrHalfDaysDropDown && modeDaily) {
                        document.addValue(fieldName, new Value(time), false, fullHalfDayFieldProperties);
                    } else if (durationFormat == 0) {
                        document.addValue(fieldName, new Value(Value.round(time, 2)), false, durationHoursDecimalFieldProperties);
                    } else {
                        document.addValue(fieldName, new Value(Value.round(time, 2)), false, durationFieldProperties);
                    }
                    // The value was filled from computed data, not typed by the user, so it is
                    // marked unchanged to keep it from being treated as an edit.
                    document.getValue(fieldName).setUnchanged();

                    String tooltip = null;
                    Color color = null;
                    // Holiday and absence colors come from the Gantt timeline and are only checked
                    // for daily and weekly intervals; for a process the first job that has a color
                    // decides it.
                    if (modeDaily || modeWeekly) {
                        Gantt.ColorType colorType = null;
                        if (process != null) {
                            for (Object o : process.getJobs()) {
                                Job subJob = (Job) o;
                                colorType = ProcessTimeLine.getJobColor(projectile, subJob, interval.getStart(), ganttCache);
                                if (colorType != null) {
                                    break;
                                }

                            }
                        } else {
                            colorType = ProcessTimeLine.getJobColor(projectile, job, interval.getStart(), ganttCache);
                        }
                        if (colorType == null) {
                            //nichts tun
                        } else if (colorType == Gantt.ColorType.Holiday) {
                            color = Gantt.HOLIDAY_COLOR;
                            tooltip = Gantt.HOLIDAY_CAPTION.toString(application);
                        } else if (colorType == Gantt.ColorType.HalfHoliday) {
                            color = Gantt.HALF_HOLIDAY_COLOR;
                            tooltip = Gantt.HALF_HOLIDAY_CAPTION.toString(application);
                        } else if (colorType == Gantt.ColorType.PartialAbsence) {
                            color = Gantt.PARTIAL_ABSENCE_COLOR;
                            tooltip = Gantt.PARTIAL_ABSENCE_CAPTION.toString(application);
                        } else {
                            boolean determineAbsenceColor = false;
                            Job tempJob = job;
                            if (modeDaily && (process != null || job != null) && tempJob == null && process.getJobs().size() == 1) {
                                tempJob = (Job) process.getJobs().get(0);
                            }
                            if (modeDaily && tempJob != null) {
                                color = ProcessTimeLine.getValueBasedAbsenceColor(tempJob, interval.getStart(), projectile, ganttCache);

                                tooltip = ProcessTimeLine.getAbsenceType(tempJob, interval.getStart(),
                                        projectile,
                                        ganttCache).toString(application);
                            } else {
                                color = Gantt.ABSENCE_COLOR;
                                tooltip = Gantt.ABSENCE_CAPTION.toString(application);
                            }

                            if (process != null || job != null) {

                                DateTime date1 = interval.getStart();
                                DateTime date2 = interval.getEnd();
                                String mapKey = "";
                                Document jobDoc = null;
                                if (process != null) {
                                    // For a process, the first job's id and document stand for the
                                    // whole process in the key and in the warning text.
                                    Job firstJob = (Job) process.getJobs().get(0);
                                    mapKey = firstJob.getId();
                                    jobDoc = firstJob.getDocument();
                                } else if (job != null) {
                                    mapKey = job.getId();
                                    jobDoc = job.getDocument();
                                }
                                // Daily cells are keyed by job id and start date; weekly cells
                                // also include the end date, so a day and a week starting on the
                                // same date get separate keys.
                                SimpleCompoundKey sck = new SimpleCompoundKey(mapKey, date1);

                                if (modeWeekly) {
                                    sck = new SimpleCompoundKey(mapKey, date1, date2);
                                }

                                // A positive planned time on a colored (absence) day is remembered
                                // under this key, so that when a later rebuild finds the time back
                                // at zero a warning can say the estimate was removed; the key is
                                // removed after warning so it is logged only once.
                                if (time > 0) {
                                    inplausibleDates.add(sck);
                                } else if (inplausibleDates.contains(sck)) {
                                    if (modeDaily) {
                                        currentLog.log(new SimpleLogMessage(Log.WARNING,
                                                new LocalizedString(
                                                        "Application",
                                                        "Estimated time has been removed for $0 on $1",
                                                        jobDoc.getDisplayName(),
                                                        date1.getDateString())));
                                    } else if (modeWeekly) {
                                        currentLog.log(new SimpleLogMessage(Log.WARNING,
                                                new LocalizedString(
                                                        "Application",
                                                        "Estimated time has been removed for $0 from $1 to $2",
                                                        jobDoc.getDisplayName(),
                                                        date1.getDateString(),
                                                        date2.getDateString())));
                                    }
                                    inplausibleDates.remove(sck);
                                }

                            }
                        }
                    }

                    // The utilization color is used only when no holiday or absence color was set
                    // for the cell.
                    if (color == null) {

                        boolean hasLoad = true;

                        Quotient load = new Quotient();

                        String loadEmployeeName = null;

                        Thread.yield();
                        if (process != null) {
                            WorkLoadInfo workLoad = new WorkLoadInfo();
                            for (Object o : process.getJobs()) {
                                Job subJob = (Job) o;
                                EmployeeSnapshot employee = new EmployeeSnapshotImpl((EmployeeDocument) subJob.getEmployee());

                                WorkLoadInfo subLoad = getWorkload(employee,
                                        interval, computationCache, calculateLoad);

                                // If any job's employee has no cached workload and none is
                                // computed, the process cell shows no load color at all rather
                                // than a partial sum.
                                if (subLoad == null) {
                                    hasLoad = false;
                                    break;
                                } else {
                                    workLoad.add(subLoad);
                                }

                                // The tooltip names the employee when the process has one job, and
                                // shows "Several employees" as soon as a second job is seen.
                                if (loadEmployeeName == null) {
                                    loadEmployeeName = employee.getCaption();
                                } else {
                                    loadEmployeeName = application.getCaption("ProjectPlanning", "Several employees");
                                }
                            }
                            load = workLoad.getLoadQuotient();
                        } else {
                            EmployeeSnapshot employee = new EmployeeSnapshotImpl((EmployeeDocument) job.getEmployee());
                            WorkLoadInfo loadInfo = getWorkload(employee,
                                    interval, computationCache, calculateLoad);
                            if (loadInfo == null) {
                                hasLoad = false;
                            } else {
                                load = loadInfo.getLoadQuotient();
                            }
                            loadEmployeeName = employee.getCaption();
                        }

                        if (hasLoad) {

                            // The load is shown as a percentage with two decimals, for example 6/8
                            // hours gives 75.0; a zero divisor gives 0 so that the no-working-time
                            // branch above can catch it.
                            double loadValue = load.divisionByZero()
                                    ? 0.0
                                    : Value.round(100 * load.doubleValue(), 2);

                            // Both load and capacity below 0.01 means the employee has no working
                            // time in this interval, so a fixed blue is shown instead of a
                            // utilization color.
                            if (loadValue < 0.01 && load.getDivisor() < 0.01) {
                                color = new Color(43, 141, 255);
                                tooltip = application.getCaption("ProjectPlanning", "No working time");

                            } else {
                                color = UtilizationChart.getUtilizationColor(
                                        visual,
                                        loadValue,
                                        lowerLimit,
                                        upperLimit);

                                tooltip = loadValue + "% - " + loadEmployeeName;
                            }
                        }
                    }

                    // A background style is written only when there is a tooltip; a tooltip
                    // without a color gets a white background.
                    if (tooltip != null) {
                        if (color == null) {
                            color = Color.WHITE;
                        }
                        String loadColorName = HtmlUtils.format(color);
                        document.setProperty(
                                fieldName,
                                'S' + "tyle",
                                "background-color:"
                                        + loadColorName + "; background-image: none;");
                    }

                    c = addField(g = g.next(), fieldName, center);
                    c.setBackgroundColor(bgColor);
                    c.setToolTip(tooltip);
                } catch (DuplicateValueException ex) {
                }
            }
            g = g.next();
            addSpace(new Geometry(5, 1, g.getX(), g.getY()), center)
                    .setBackgroundColor(bgColor);
        }
    }

    /**
     * Returns the workload for an employee and interval from workloadCache, keyed by employee id,
     * start and end. A miss is computed and stored only when calculateLoad is true; otherwise null
     * is returned and the caller shows no load.
     */
    private WorkLoadInfo getWorkload(EmployeeSnapshot employee,
                                     TimePeriod interval,
                                     ComputationCache computationCache,
                                     boolean calculateLoad) {

        SimpleCompoundKey key = new SimpleCompoundKey(
                employee.getId(), interval.getStart(), interval.getEnd());

        WorkLoadInfo load = workloadCache.get(key);

        if (load == null && calculateLoad) {
            load = employee.calculateWorkLoad(
                    projectile,
                    interval.getStart().getTime(),
                    interval.getEnd().getTime(),
                    computationCache);

            workloadCache.put(key, load);
        }

        return load;
    }

    /**
     * Converts hours to a day fraction: above halfDayLimit (0.55 * 8 = 4.4 hours) is a full day,
     * above nullDayLimit (one minute) is half a day, and anything less counts as zero.
     */
    private double roundFullHalf(double time) {
        if (time > halfDayLimit) {
            return 1;
        }
        if (time > nullDayLimit) {
            return 0.5;
        }
        return 0;
    }

    /**
     * The model is updated before the configuration document opens, and the flat list is rebuilt
     * if the update requires a redisplay.
     */
    public void newConfiguration(ActionEvent actionEvent, View view) throws BsmException {
        boolean forceRedisplay = updateModel(true);
        if (forceRedisplay) {
            flatten();
        }
        application.show(ConfigurationUtils.createConfigurationDocument(application));
    }

    /**
     * Fills the user configuration list from the stored configurations sorted by name, picks the
     * first one when none is chosen yet, and applies it; with no stored configuration the current
     * configuration stays as it is.
     */
    private void loadConfiguration() throws BsmException {
        ValueList collection = application.getCollectionManager()
                .getCollection("ProjectPlanning_UserConfigurations");
        collection.clear();
        Query q = Query.create(true, "ProjectPlanningConfiguration");
        q.ascend("Name");
        CollectionDocument configurations = application.perform(q, "Settings");
        DocumentBasedConfiguration.autoUpdate(configurations);
        for (int i = 0; i < configurations.getDocumentCount(); i++) {
            Document configDocument = configurations.getDocument(i);
            collection.add(new Value(configDocument.createDocumentLink()));
        }
        DocumentLink link = document.documentLinkValue("UserConfiguration");
        if (collection.size() > 0) {
            if (link == null) {
                document.setValue("UserConfiguration", collection.get(0));
            }
            confirmUserConfiguration(true, true);
            setApplyEmployeeRestrictions(
                    ((ProjectPlanningStrategy) configuration).getApplyEmployeeRestrictions());
        }
    }

    /**
     * Counts the project levels above an entity: a top project with no parent gives 0, and each
     * parent project adds one.
     */
    private int getProjectDepth(Entity entity) {
        Project parentProject = null;
        if (entity.getEntityType() == EntityType.PROJECT) {
            parentProject = ((Project) entity).getParentProject();
        } else if (entity.getEntityType() == EntityType.PROCESS) {
            parentProject = ((de.norvovex.pmkernel.Process) entity).getProject();
        }

        if (entity.getEntityType() == EntityType.JOB) {
            parentProject = ((Job) entity).getProject();
        }

        if (entity.getEntityType() == EntityType.MILESTONE) {
            parentProject = ((Milestone) entity).getProject();
        }

        if (parentProject == null) {
            return 0;
        }
        return 1 + getProjectDepth(parentProject);
    }

    /**
     * Moves a link to the changed entity from the old project's collection to the new one's. A
     * process is handled through its jobs, since processes have no collection of their own.
     * Documents in state 0 are not added to the new project.
     */
    private void updateProjectStructure(Entity changedEntity, Value oldProject,
                                        Value newProject) {

        if (changedEntity.getEntityType() == EntityType.PROCESS) {
            for (Object o : ((de.norvovex.pmkernel.Process) changedEntity)
                    .getJobs()) {
                Job job = (Job) o;
                updateProjectStructure(job, oldProject, newProject);
            }
        } else {
            Value link2ChangedEntity = new Value(((DocumentBasedEntity) changedEntity)
                    .getDocument().createDocumentLink());
            String changedEntityCollectionName = null;
            if (changedEntity.getEntityType() == EntityType.PROJECT) {
                changedEntityCollectionName = "Subprojects";
            } else if (changedEntity.getEntityType() == EntityType.JOB) {
                changedEntityCollectionName = "Jobs";
            } else if (changedEntity.getEntityType() == EntityType.MILESTONE) {
                changedEntityCollectionName = "Milestones";
            }

            for (Entity entity : flatList) {
                if (entity != changedEntity && entity.getEntityType() == EntityType.PROJECT) {
                    ProjectDocument project = (ProjectDocument) entity;
                    Document projectDocument = project.getDocument();
                    boolean reloadCollection = false;
                    if (projectDocument.createDocumentLink().equals(
                            oldProject.documentLinkValue())) {
                        projectDocument.collectionValue(
                                changedEntityCollectionName)
                                .remove(link2ChangedEntity);
                        reloadCollection = true;
                    } else if (projectDocument.createDocumentLink().equals(
                            newProject.documentLinkValue())
                            && ((DocumentBasedEntity) changedEntity)
                            .getDocument().getState() != 0) {
                        projectDocument.collectionValue(
                                changedEntityCollectionName).add(
                                link2ChangedEntity);
                        reloadCollection = true;
                    }

                    // Clearing the cached list makes the project reload the collection that was
                    // just changed.
                    if (reloadCollection) {
                        if (changedEntity.getEntityType() == EntityType.PROJECT) {
                            project.setSubprojects(null);
                        } else if (changedEntity.getEntityType() == EntityType.JOB) {
                            project.setJobs(null);
                        } else if (changedEntity.getEntityType() == EntityType.MILESTONE) {
                            project.setMilestones(null);
                        }
                    }
                }
            }
        }

    }

    /**
     * An entity is visible when it is the top project, or when every project above it is expanded
     * and itself visible; an entity with no project that is not the top project is never visible.
     */
    public boolean isTreeVisible(Entity entity) {
        if (entity.equals(topProject)) {
            return true;
        }
        Project project = null;
        if (entity.getEntityType() == EntityType.JOB) {
            project = ((Job) entity).getProject();
        } else if (entity.getEntityType() == EntityType.PROCESS) {
            project = ((de.norvovex.pmkernel.Process) entity)
                    .getProject();
        } else if (entity.getEntityType() == EntityType.MILESTONE) {
            project = ((Milestone) entity).getProject();
        } else if (entity.getEntityType() == EntityType.PROJECT) {
            project = ((Project) entity).getParentProject();
        }

        if (project == null) {
            return false;
        }

        return isTreeVisible(project) && expandedProjects.contains(project);
    }

    /**
     * Expands every project above the entity, and the entity itself if it is a project, up to the
     * top project so the entity shows in the tree.
     */
    private void makeTreeVisible(Entity entity) {
        if (!entity.equals(topProject)) {

            if (entity.getEntityType() == EntityType.PROJECT) {
                expandedProjects.add((Project) entity);
                makeTreeVisible(((Project) entity).getParentProject());
            } else if (entity.getEntityType() == EntityType.JOB) {
                makeTreeVisible(((Job) entity).getProject());
            } else if (entity.getEntityType() == EntityType.PROCESS) {
                makeTreeVisible(((de.norvovex.pmkernel.Process) entity)
                        .getProject());
            } else if (entity.getEntityType() == EntityType.MILESTONE) {
                makeTreeVisible(((Milestone) entity).getProject());
            }
        }
    }

    protected void setChanged(Entity entity) {
        changedEntities.add(entity);
    }

    /**
     * Loads the selected user configuration when forced or when the selection has changed. The
     * view mode is set before installAll so the rebuild uses it, and the date range is reapplied
     * afterwards only in view mode 1 when it differs.
     */
    private void confirmUserConfiguration(boolean force, boolean reloadViewMode) throws BsmException {
        Value userConfiguration = document.getValue("UserConfiguration");
        if (force || userConfiguration.hasChanged()) {
            DocumentLink link = document.documentLinkValue("UserConfiguration");
            if (link != null) {
                try {
                    // Access control on the link is switched off so the configuration document can
                    // be read.
                    link.setAccessControl(false);
                    Document configDocument = application.getDocument(link);
                    configuration = new DocumentBasedConfiguration();
                    ((DocumentBasedConfiguration) configuration).setDocument(configDocument);

                    if (reloadViewMode) {
                        setViewMode(configuration.getViewMode());
                    }

                    installAll(null);

                    if (reloadViewMode && getViewMode() == 1) {
                        if (dateRangeSelection != configuration.getDateRange()) {
                            setDateRangeSelection(configuration.getDateRange());
                            confirmDateRangeSelection();
                        }
                    }
                } catch (DatastoreException ex) {
                } catch (AccessException ex) {
                }
            }
        }
    }

    /**
     * Widens each parent project's planned start and end so they cover the child, saving and then
     * moving up one level only when something changed.
     */
    private void checkParentStartAndEnd(Project project) throws ApplicationException, DatastoreException {
        Project parent = project.getParentProject();
        if (parent != null) {
            boolean changed = false;
            if (parent.getProjectBeginDatePlanning()
                    .after(project.getProjectBeginDatePlanning())) {
                parent.setProjectBeginDatePlanning(project
                        .getProjectBeginDatePlanning());
                changed = true;
            }
            if (parent.getProjectEndDatePlanning().before(
                    project.getProjectEndDatePlanning())) {
                parent.setProjectEndDatePlanning(project
                        .getProjectEndDatePlanning());
                changed = true;
            }
            if (changed) {
                parent.save();
                checkParentStartAndEnd(parent);
            }
        }
    }

    /**
     * Switching the capacity view resets the team and unit filters before the view is rebuilt.
     */
    public void toggleCapacity(ActionEvent actionEvent, View view) throws BsmException {
        showSuitableEmployees = !showSuitableEmployees;
        showTeamOnly = false;
        showUnitFilter = false;
        installAll(null);
    }

    public void calculateWorkloadsSkill(ActionEvent actionEvent, View view) throws BsmException {
        workLoadAccordingToSkillLevel = true;
        calculateWorkloads();
    }

    public void calculateWorkloads(ActionEvent actionEvent, View view) throws BsmException {
        workLoadAccordingToSkillLevel = false;
        calculateWorkloads();
    }


	/**
	 * Berechnet Mitarbeiterauslastungen
	 */
	private void calculateWorkloads() throws DataNotFoundException, AccessException {
		// Both result maps are emptied first, so only jobs still in jobsForWorkLoad keep workloads
		// after the run.
		suitableEmployees.clear();
		workLoadsByJobAndEmployee.clear();
		ComputationCache computationCache = ComputationCache.getInstance( application );
		for (Job job : jobsForWorkLoad) {
			Occupation occupation = job.getOccupation();
			Set plannableEmployeeStates = projectile.getPlannableEmployeeStates();
			Set<Employee> employees = new HashSet<>();

            Document jobDoc = job.getDocument();

			// Candidates come from the skill level only when it is enabled and the job has that
			// field. If the link is null or cannot be followed, no candidates are added for the
			// job apart from its assigned employee.
			if (this.workLoadAccordingToSkillLevel && jobDoc.hasValue("SkillLevel") ) {
                Document skillLevel = null;
                if (jobDoc.hasValue("SkillLevel")
					&& !jobDoc.getValue("SkillLevel").isNull()) {
					try {
						skillLevel = jobDoc.followLink("SkillLevel", false);
					} catch (Exception ex) {
						application.log(ex);
					}
				}
                if (skillLevel != null) {
				    Query query = Query.create("Employee");
				    query.add(Query.exp("SkillLevels","contains",new Value(skillLevel)));
				    CollectionDocument emps = application.performQuery(query);
				    for (int e = 0; e < emps.getDocumentCount(); e++) {
				    	Document employee = emps.getDocument(e);
				    	Employee empEntity = new EmployeeDocument(employee);
				    	employees.add(empEntity);
				    }
			    }

			}else {

			employees = occupation.getSuitableEmployees(plannableEmployeeStates, job.getBeginDatePlanning());
			}

			// The job's own employee is always evaluated, even if the skill or occupation search
			// did not return them.
			employees.add(job.getEmployee());
			// wenn Einheit ausgewählt, foreach Mitarbeiter der Einheit summieren
			// wenn nicht, nur diesen Mitarbeiter verwenden
			for (Employee employee : employees) {
				Document employeeDoc = ((EmployeeDocument)employee).getDocument();
				WorkLoadInfo workLoad = new WorkLoadInfo();
				// An abstract employee who represents a unit gets the summed workload of all
				// members of those units. Members who cannot be loaded are skipped, and the result
				// stays an empty WorkLoadInfo when no unit matches.
				if (employeeDoc != null && Employees.isAbstract(employeeDoc.stringValue("Status"))
						&& unitTemplate.hasValue("RepresentingEmployee")) {
					Query query = new Query();
					// Access control is off so that units and members outside the user's rights
					// still count toward the load.
					query.setAccessControl(false);
					query.setDocumentType("Unit");
					query.add(Query.exp("RepresentingEmployee", "=", new Value(employeeDoc.createDocumentLink())));
					ValueListImpl unitEmployees = new ValueListImpl(application);
					CollectionDocument units = application.performQuery(query);
					for (int u = 0; u < units.getDocumentCount(); u++) {
						unitEmployees.add(units.getDocument(u).collectionValue("UnitMembers"), false, (byte) 1);
					}
					int count = unitEmployees.size();
					for (int e = 0; e < count; e++) {
						DocumentLink link2 = unitEmployees.get(e).documentLinkValue();
						link2.setAccessControl(false);
						Document member = application.getDocument(link2);
						if (member != null) {
							EmployeeSnapshot employeeSnapshot = new EmployeeSnapshotImpl(member);
							WorkLoadInfo currentWorkLoad = employeeSnapshot.calculateWorkLoad(projectile,
									job.getBeginDatePlanning(), job.getEndDatePlanning(), computationCache);
							workLoad.add(currentWorkLoad);
						}
					}
				} else {
					EmployeeSnapshot employeeSnapshot = new EmployeeSnapshotImpl(employeeDoc);
					workLoad = employeeSnapshot.calculateWorkLoad(projectile,
							job.getBeginDatePlanning(), job.getEndDatePlanning(), computationCache);
				}

				workLoadsByJobAndEmployee.put(job, employee, workLoad);
			}
		}
		// The display is rebuilt with the same computation cache used for the workloads.
		installAll( computationCache );
	}

	public void toggleProjectTeamOnly(ActionEvent actionEvent, View view) {
		// Each toggle rebuilds the display at once with the shared computation cache.
		showTeamOnly = !showTeamOnly;
        ComputationCache computationCache = ComputationCache.getInstance( application );
		installAll( computationCache );
	}

	public void toggleUnitFilter(ActionEvent actionEvent, View view) {
		showUnitFilter = !showUnitFilter;
        ComputationCache computationCache = ComputationCache.getInstance( application );
		installAll( computationCache );
	}

	public void setAllFixed(ActionEvent actionEvent, View view) throws BsmException {
		setAllFixed(true);
	}

	public void unsetAllFixed(ActionEvent actionEvent, View view) throws BsmException {
		setAllFixed(false);
	}

	/**
	 * Setzt das "Fixed" Flag aller Einträge
	 */
	public void setAllFixed(boolean set) throws BsmException {
		// The loop assumes row keys are numbered contiguously from 0 up to the number of entries.
		Value value = new Value(set);
		String field = "Fixed";
		for (int row = 0; row < entitiesByRowKey.size(); row++) {
			String rowKey = createRowKey(row);
			Entity entity = getEntityForRowKey(rowKey);
			// Wenn Entity ein Job ist, dann muss auch der Prozess fixiert bzw. defixiert werden
			if (entity.getEntityType() == EntityType.JOB && ((Job)entity).getProcess().getJobs().size() > 1) {
				Entity processEntity = ((Job)entity).getProcess();
				Value oldValue = EntityUtils.getValue(processEntity, field, null);
				// Only real changes are recorded, so entities already carrying the value are not
				// saved again.
				if (!oldValue.equals(value)) {
					EntityUtils.setValue(entityFactory, processEntity, field, value, null, false);
					changedEntities.add(processEntity);
				}
			}
			Value oldValue = EntityUtils.getValue(entity, field, null);
			if (!oldValue.equals(value)) {
				EntityUtils.setValue(entityFactory, entity, field, value, null, false);
				changedEntities.add(entity);
			}
		}

		// A null cache is passed here, unlike the toggles, which fetch the shared computation
		// cache.
		installAll(null);
	}

	/**
	 * Setzt für die ausgewählten Occupations den ersten abstrakten
	 * Mitarbeiter mit passendem Skill
	 */
	public void confirmOccupation(ActionEvent actionEvent, View view, String mode) throws BsmException {
		Document dialog = getDocument();
		for (int i = 0; i < dialog.size(); i++) {
			String fieldName = dialog.getField(i).getName();
			if (fieldName.endsWith("Occupation")) {
				// Field names have the form prefix_row_Occupation; for "Job_3_Occupation" the
				// prefix is "Job_", the row is 3 and the target field is "Job_3_Employee".
				String prefix = fieldName.substring(0, fieldName.indexOf("_") + 1);
				String rowString = fieldName.substring(fieldName.indexOf("_") + 1, fieldName.lastIndexOf("_"));
				int row = new Value(rowString).intValue();
				if (!document.getValue(fieldName).isNull()) {
					DocumentLink occupationLink = document.documentLinkValue(fieldName);
					occupationLink.setAccessControl(false);
					Document occupation = application.getDocument(occupationLink);
					if (occupation != null) {
						Query query = new Query();
						query.setDocumentType("Employee");
						query.add(Query.exp("Status", "~*", new Value("Abstract") ));
						query.add(Query.exp("Skills", "contains", new Value(occupationLink)));
						// Sorting by name makes the choice stable: the alphabetically first
						// abstract employee with the skill is used.
						query.sort("Name", true);
						CollectionDocument result = application.performQuery(query);
						if (result.getDocumentCount() > 0) {
							Document employee = result.getDocument(0);
							String fieldNameEmp = prefix + row + "_Employee";
							if (document.hasValue(fieldNameEmp)) {
								// immer platzieren
								if( mode == null || mode.equals("1") ) {
									document.setValue(fieldNameEmp, employee.createDocumentLink());
								}	else if( mode.equals("2") ) {
									// nur wenn nix drin ist
									if( document.getValue(fieldNameEmp).isNull() ) {
										document.setValue(fieldNameEmp, employee.createDocumentLink());
									}
								} else if( mode.equals("3") ) {
									// nur wenn nix drin ist
									// oder Mitarbeiter noch abstrakt ist
									if( document.getValue(fieldNameEmp).isNull() ||
									Employees.isAbstract(application.getDocument(document.getValue(fieldNameEmp).documentLinkValue()).stringValue("Status")) ) {

										document.setValue(fieldNameEmp, employee.createDocumentLink());
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Setzt für ausgewählte abstrakte Mitarbeiter die Occupation und
	 * die Standard-Jobbeschreibung
	 */
	public void confirmEmployee(ActionEvent actionEvent, View view) throws BsmException {
		Document dialog = getDocument();
		for (int i = 0; i < dialog.size(); i++) {
			String fieldName = dialog.getField(i).getName();
			if (fieldName.endsWith("Employee")) {
				String prefix = fieldName.substring(0, fieldName.indexOf("_") + 1);
				String rowString = fieldName.substring(fieldName.indexOf("_") + 1, fieldName.lastIndexOf("_"));
				int row = new Value(rowString).intValue();
				Value employeeLink = document.getValue(fieldName);
				if (!employeeLink.isNull()) {
					Document employee = application.load(employeeLink.documentLinkValue());
					// Only employees whose status is exactly "Abstract" get occupation and
					// description filled in.
					if (employee != null && !employee.getValue("Status").isNull() && employee.stringValue("Status").equals("Abstract")) {
						// Occupation
						ValueList skills = employee.collectionValue("Skills");
						if (skills.size() > 0) {
							String fieldNameOccupation = prefix + row + "_Occupation";
							if (document.hasValue(fieldNameOccupation)) {
								// The first skill of the employee becomes the occupation; an
								// employee without skills leaves the field untouched.
								document.setValue(fieldNameOccupation, skills.get(0));
							}
						}
						// Description
						String fieldNameProject = prefix + row + "_Project";
						if (dialog.has(fieldNameProject)) {
							Value projectLink = dialog.get(fieldNameProject);
							Document projectDocument = null;
							if (!projectLink.isNull()) {
								try {
									projectDocument = application.load(projectLink.documentLinkValue());
								} catch (DataNotFoundException ex) {
									// ignore
								}
							}
							// If the row has no project, or it cannot be loaded, the description
							// is built from the top project.
							if (projectDocument == null) {
								DocumentLink topProjectLink = new DocumentLink("Default", "Project", new Value(
										topProject.getId()));
								try {
									projectDocument = application.load(topProjectLink);
								} catch (DataNotFoundException ex) {
									// ignore
								}
							}
							String description = Jobs.createDefaultJobDescription(projectDocument, employee);
							if (!StringUtils.isEmpty(description)) {
								String fieldNameDescription = prefix + row + "_Description";
								if (dialog.has(fieldNameDescription)) {
									dialog.setValue(fieldNameDescription, description);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Überträgt die kalkulierte Zeit auf die Jobs und fragt die
	 * anschliessend geänderten Werte neu ab
	 */
	public void confirmCalculatedTime(ActionEvent actionEvent, View view) throws BsmException {
		// The log is created lazily and reused across calls.
		if (currentLog == null) {
            currentLog = new MemoryLog(application);
		}
		Document dialog = getDocument();
		// Calculated times are written and saved to the jobs before the reload, so the reloaded
		// view already shows the new estimates.
		EntityList<Job> jobs = topProject.findAllJobs();
		for (Job job : jobs) {
			Document jobDocument = job.getDocument();
			if (jobDocument.hasValue("CalculatedTime") && !jobDocument.getValue("CalculatedTime").isNull()) {
				job.setEstimatedTime(jobDocument.doubleValue("CalculatedTime"));
				checkEntityValidity(job);
				jobDocument.save(false, true);
			}
		}
		reload(actionEvent, view);
		// After the reload the dialog's calculated times are copied into the estimated-time fields
		// of job and process rows, and then saved.
		for (int i = 0; i < dialog.size(); i++) {
			String fieldName = dialog.getField(i).getName();
			if (fieldName.endsWith("CalculatedTime")) {
				String prefix = fieldName.substring(0, fieldName.indexOf("_") + 1);
				String rowString = fieldName.substring(fieldName.indexOf("_") + 1, fieldName.lastIndexOf("_"));
				int row = new Value(rowString).intValue();
				String rowKey = createRowKey(row);
				Entity entity = getEntityForRowKey(rowKey);
				if (entity != null
						&& (entity.getEntityType() == EntityType.JOB || entity.getEntityType() == EntityType.PROCESS)) {
					Value calcTime = dialog.getValue(fieldName);
					if (!calcTime.isNull()) {
						String planField = prefix + rowString + "_" + "EstimatedTime";
						if (dialog.hasValue(planField)) {
							dialog.setValue(planField, calcTime);
						}
					}
				}
			}
		}
		save();
	}

	public void setApplyEmployeeRestrictions(boolean applyEmployeeRestrictions) {
		this.applyEmployeeRestrictions = applyEmployeeRestrictions;
		// The flag is kept both in the field and in the document so that it is persisted with the
		// view.
		document.setValue("ApplyEmployeeRestrictions", applyEmployeeRestrictions);
	}

	public boolean getApplyEmployeeRestrictions() {
		return applyEmployeeRestrictions;
	}

	@Override
	public boolean isRelevant(Entity entity) {
		return isTreeVisible(entity);
	}

	private boolean isOutsideLink(List visibleEntities, Entity entity) {
		if (visibleEntities.contains(entity)) {
			return false;
		}
		// Bei Prozessen überprüfen wir einfach den ersten Job
		if (entity.getEntityType() == EntityType.PROCESS) {
			// A process counts as visible if its first job is; this assumes the process has at
			// least one job.
			return isOutsideLink(visibleEntities, ((de.norvovex.pmkernel.Process)entity).getJobs().getEntity(0));
		}
		return true;
	}

	/**
	 * Zeigt an, in welchem Modus das Fenster dargestellt werden soll
	 */
	private byte getViewMode() {
		return viewMode;
	}

	private void setViewMode(byte viewMode) {
		this.viewMode = viewMode;
		// Speichern im doc
		if (this.document.hasValue("ProjectPlanningViewMode")) {
			this.document.setValue("ProjectPlanningViewMode", viewMode);
		}
	}

	private boolean isJobProcessMilestoneOrProject(Entity entity) {
		return entity.getEntityType() == EntityType.PROCESS
				|| entity.getEntityType() == EntityType.JOB
				|| entity.getEntityType() == EntityType.MILESTONE
				|| entity.getEntityType() == EntityType.PROJECT;
	}

	/**
	 * Prüft, ob die Entity eine neue Gruppe beginnt: Prozesse, Meilensteine,
	 * Projekte, der erste Eintrag und Jobs eines anderen Prozesses als der Vorgänger
	 */
	private boolean isFirstOfGroup(Entity entity, Entity lastEntity) {
		// Jobs start a group when they are the first entry, when the previous entry is not a job,
		// or when their process differs from the previous job's process. The cast to Job is
		// reached only when the entity is not a process, milestone or project and the previous
		// entry is a job.
		return entity.getEntityType() == EntityType.PROCESS
				|| entity.getEntityType() == EntityType.MILESTONE
				|| entity.getEntityType() == EntityType.PROJECT
				|| lastEntity == null
				|| lastEntity != null
				&& (lastEntity.getEntityType() != EntityType.JOB || !((Job)entity)
						.getProcess().equals(
						((Job)lastEntity).getProcess()));
	}

	public void setWasCalculated(boolean wasCalculated) {
		this.wasCalculated = wasCalculated;
	}

	public void calculateLoad(ActionEvent actionEvent, View view) {
		// Load calculation is switched on only for the duration of this installAll call. The
		// legend stays visible afterwards, and the cleared cache forces fresh workload values.
		this.calculateLoad = true;
		showLoadLegend = true;
		workloadCache.clear();
		installAll( null );
		this.calculateLoad = false;
	}

	protected Project getTopProject() {
		return this.topProject;
	}

	protected Set<Entity> getChangedEntities() {
		return changedEntities;
	}

	protected List<Entity> getFlatList() {
		return this.flatList;
	}

}
