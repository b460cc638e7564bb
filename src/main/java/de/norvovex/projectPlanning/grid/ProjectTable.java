package de.norvovex.projectPlanning.grid;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.ajax.json.JSONArray;
import com.infodesire.v20.ajax.json.JSONException;
import com.infodesire.v20.ajax.json.JSONObject;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.background.BackgroundUtils;
import com.infodesire.v20.background.Execution;
import com.infodesire.v20.chart.ChartResult;
import com.infodesire.v20.chart.base.DocumentBasedChartParameters;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.datastore.views.DataViewServiceImpl;
import com.infodesire.v20.document.ChangeState;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.DescriptiveSorting;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.FieldValidity;
import com.infodesire.v20.document.MalformedDocumentLinkException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.format.ValueBasedFormat;
import com.infodesire.v20.document.format.ValueBasedFormats;
import com.infodesire.v20.document.format.ValueFormatContainer;
import com.infodesire.v20.document.template.DocumentField;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.figures.constants.FigureAgeMode;
import com.infodesire.v20.flyer.FieldFlyerUtils;
import com.infodesire.v20.gui.SimpleInputDialog;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.cgi.ServletApplication;
import com.infodesire.v20.gui.cgi.impl.MoneyField;
import com.infodesire.v20.locale.Language;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.locale.encoding.EncodingManager;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.util.CollectionUtils;
import com.infodesire.v20.util.DateList;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DateUtils;
import com.infodesire.v20.util.TimePeriod;

import de.norvovex.charts.AbstractProjectileChart;
import de.norvovex.charts.CalendarOverviewChart_CombinedAbsences;
import de.norvovex.charts.Chart_MTA;
import de.norvovex.charts.DetailedEmployeeCapacityChart;
import de.norvovex.charts.JobDelta;
import de.norvovex.charts.ProducingChartWithTimes;
import de.norvovex.charts.ProjectCompletionChart;
import de.norvovex.charts.ProjectStructureChart;
import de.norvovex.charts.earnedValue.EarnedValueChart;
import de.norvovex.charts.employeeCharts.EmployeeOccupation;
import de.norvovex.charts.employeeCharts.UtilizationChart;
import de.norvovex.charts.ganttCharts.GanttTable;
import de.norvovex.charts.projectCharts.CriticalPathPlanning;
import de.norvovex.charts.projectCharts.ProjectDelta;
import de.norvovex.charts.projectCharts.ProjectOverview;
import de.norvovex.entity.adapter.snapshot.EmployeeSnapshotImpl;
import de.norvovex.entity.entities.EmployeeSnapshot;
import de.norvovex.entity.entities.Employees;
import de.norvovex.pmkernel.CriticalPathPlan;
import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.EmployeeContract;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityAddress;
import de.norvovex.pmkernel.EntityList;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.JobStatus;
import de.norvovex.pmkernel.Linkable;
import de.norvovex.pmkernel.Milestone;
import de.norvovex.pmkernel.Occupation;
import de.norvovex.pmkernel.Process;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.ProjectPlanningStrategy;
import de.norvovex.pmkernel.ProjectPlannings;
import de.norvovex.pmkernel.ProjectTiming;
import de.norvovex.pmkernel.Unit;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.cache.EntityCache;
import de.norvovex.pmkernel.document.DocumentEntityFactory;
import de.norvovex.pmkernel.document.EmployeeContractDocument;
import de.norvovex.pmkernel.document.EmployeeDocument;
import de.norvovex.pmkernel.document.MilestoneDocument;
import de.norvovex.pmkernel.document.OccupationDocument;
import de.norvovex.pmkernel.document.ProjectDocument;
import de.norvovex.pmkernel.document.ProjectTimingDocument;
import de.norvovex.pmkernel.document.UnitDocument;
import de.norvovex.pmkernel.info.WorkLoadInfo;
import de.norvovex.pmkernel.model.EntityListImpl;
import de.norvovex.pmkernel.util.JobUtils;
import de.norvovex.pmkernel.util.ProjectUtils;
import de.norvovex.projectPlanning.CalculateTask;
import de.norvovex.projectPlanning.CalculationProtocol;
import de.norvovex.projectPlanning.ConfigurationUtils;
import de.norvovex.projectPlanning.GanttDialog;
import de.norvovex.projectPlanning.PlanViewConfiguration;
import de.norvovex.projectPlanning.config.DocumentBasedConfiguration;
import de.norvovex.projectPlanning.gui5.Config;
import de.norvovex.projectPlanning.gui5.Utils;
import de.norvovex.projectWorkflow.ProjectWorkflowConfig;
import de.norvovex.projectile.EmergencyFlags;

import java.awt.event.ActionEvent;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Grid model behind the project planning table: turns a project tree (subprojects, processes,
 * jobs, milestones) and its timings into JSON for the client and writes edited JSON back. Client
 * ids are "P_", "E_", "J_" or "M_" plus the entity id; ids starting with "-" are rows the client
 * created that are not stored yet.
 */
public class ProjectTable extends GanttObject {
	
	/**
	 * Short column keys used in the client JSON. Their field names are mapped in
	 * initDefaultColumns, so renaming one here means changing both maps and the client.
	 */
	private static final String ACTUALTIME = "est";
	private static final String AUTOMATEDTT = "are";
	private static final String CHILDREN = "children";
	private static final String CLOSED = "cld";
	private static final String DAYSPERWEEK = "dpw";
	private static final String DESCRIPTION = "des";
	private static final String DELETED = "deleted";
	private static final String EMPLOYEE = "emp";
	private static final String ESTIMATEDTIME = "plt";
	private static final String EXPANDED = "expanded";
	private static final String EXTERNAL = "ext";
	private static final String EXTERNALPRICE = "ehp";
	private static final String FIXED = "fix";
	private static final String INTERNALPRICE = "ihp";
	private static final String LIMITTIMETRACKING = "ltt";
	private static final String MAXTIME = "bfm";
	private static final String MILESTONECATEGORY = "msc";
	private static final String MINTIME = "bff";
	private static final String NUMBER = "nbr";
	private static final String OCCUPATION = "occ";
	private static final String PROBABILITY = "pos";
	private static final String PRIORITY = "pri";
	private static final String SOURCEJOBEP = "sep";
	private static final String STATE = "don";
	private static final String STATUS = "sta";
	private static final String TARGETTIME = "tat";
	private static final String TRACKEDTIME = "tracked";
	private static final String UNIT = "uni";
	
	/**
	 * Message severities stored in the "type" of each cached error entry; isSaveable() blocks
	 * saving only on ERROR.
	 */
	private static final String INFORMATION = "0";
	private static final String WARNING = "1";
	private static final String ERROR = "2";
	
	private boolean sorted = true;
	private boolean hideGantt = false;
	private boolean showTrackings = false;
	private boolean jobOccupationEditable = false;

	private Map<String, String> columns = new HashMap<>();
	
	/**
	 * saveMode steps: DEFAULT, then CALCULATION while calculateProjectTable saves and loads a
	 * copy, then SAVE_CALCULATION until the next create() or save() picks up the result.
	 */
	private static final int MODE_DEFAULT = 0;
	private static final int MODE_CALCULATION = 1;
	private static final int MODE_SAVE_CALCULATION = 2;

	private int saveMode = MODE_DEFAULT;

	/**
	 * Negative view modes for config lookups; viewMode starts as MODE_DEFAULT and may fall back to
	 * VIEW_REQUIRED.
	 */
	private static final int VIEW_MINIMUM = -2;
	private static final int VIEW_REQUIRED = -1;

	private int viewMode = MODE_DEFAULT;

	private Project processProject = null;
	private Value processId = null;
	private boolean dataViewService = true;

	private Document projectPlanningConfig;
	private Long jsonId;
	private Project project;
	private Document projectDoc;
	private Project calculationProject;
	private Project topProject;
	private Date[] originalTimespan;
	private String currency;
	private String message;

	private Boolean forceTimeCheck = null;
	
	/**
	 * Occupation caption to unlinked occupation link, used when the client sends a caption instead
	 * of a link.
	 */
	private Map<String, DocumentLink> mappedOccupations = new HashMap<>();
	private EntityList<Entity> entities = new EntityListImpl<>();
	private EntityList<ProjectTiming> timings = new EntityListImpl<>();
	private EntityList<ProjectTiming> backupTimings = new EntityListImpl<>();
	private EntityList<Job> calculatedJobs = new EntityListImpl<>();
	
	/**
	 * Client id of a new row to its entity. Rows that failed validation are keyed with an
	 * "_process" or "_job" suffix so they can be redrawn without being treated as stored.
	 */
	private Map<String, Entity> newEntities = new HashMap<>();
	/**
	 * Per job or process id: a [begin, end] tracking range, or an empty array when nothing was
	 * tracked, so an empty array still counts as cached.
	 */
	private Map<String, DateTime[]> cachedTimeTrackingRanges = new HashMap<>();
	private Map<String, JSONArray> cachedErrors = new HashMap<>();
	/**
	 * ProjectTiming id to the 1-based client index handed out by fillJSONTiming; the client refers
	 * to timings by that index.
	 */
	private Map<String, String> projectTimings = new HashMap<>();
	private Map<String, JSONArray> cachedLists = new HashMap<>();
	/**
	 * Edits not saved yet, per client id: field key to value, plus the CHILDREN and DELETED keys
	 * holding JSON array strings.
	 */
	private Map<String, Map<String, String>> cachedChanges = new HashMap<>();
	/**
	 * Timing edits not saved yet: a "new..." key holds the JSON of an added timing, and a stored
	 * timing id maps to "deleted".
	 */
	private Map<String, String> cachedTimings = new HashMap<>();
	private List<String> newValidEntities = new ArrayList<>();
	
	private List<String> sortedColumns = new ArrayList<>();
	private List<String> jobColumnsInProcess = new ArrayList<>();
	
	private Map<String, String> standardColumnShort = new HashMap<>();
	private Map<String, String> standardColumnNames = new HashMap<>();
	private List<String> migrationColumns = new ArrayList<>();
	
	/**
	 * Loads every entity and incoming timing of the project subtree, keeps a backup of the
	 * timings, and restores the saved view mode. If the stored mode has no config document, it
	 * falls back first to MODE_DEFAULT and then to VIEW_REQUIRED.
	 */
	public ProjectTable(
		Document projectDoc,
		Long jsonId) {
		
		super(projectDoc, "projectile.projectTable.");
		
		this.jsonId = jsonId;
		this.project = new ProjectDocument(projectDoc);
		this.projectDoc = projectDoc;
		this.topProject = getTopProject(project);
		this.currency = MoneyField.getCurrency(application, projectDoc);
		this.dataViewService = DataViewServiceImpl.isGloballyActive();
		
		// Entities must be loaded before addTimings, which reads timings off the processes and
		// milestones in the list.
		addEntities(project, entities);
		addTimings(entities, timings, true);
		backupDeletedProjectTimings();
		
		Value configPref = getUserPreferences().get(
			getUserPrefPrefix() + "configuration");
		if(J.notNull(configPref)) {
			try {
				viewMode = new JSONObject(configPref.toString()).getInt("viewMode");
				if(config.getConfigDocument(viewMode, false) == null) {
					viewMode = MODE_DEFAULT;
				}
				if(config.getConfigDocument(viewMode, false) == null) {
					viewMode = VIEW_REQUIRED;
				}
				config.setDocument(config.getConfigDocument(viewMode, true));
			} catch (JSONException ex) {}
		}
		
		jobOccupationEditable = config.getJobOccupationEditable();
		// May be null; every reader of projectPlanningConfig checks for that.
		projectPlanningConfig = projectile.getCustomization("ProjectPlanning");
		// Must run before getColumns or fillColumns, which read sortedColumns and the short and
		// long name maps.
		initDefaultColumns();
		
		mapOccupations();
		

	}
	
	@Override
	public JSONObject create(boolean reload) {
		JSONObject jObjectData = new JSONObject();
		Map<String, Value> variables = application.getApplicationValues();
		try {
			Value config = getUserPreferences().get(
				getUserPrefPrefix() + "configuration");
			if(J.notNull(config)) {
				try {
					JSONObject jMenu = (new JSONObject(config.toString())).getJSONObject("menu");
					sorted = jMenu.getBoolean("sorted");
					hideGantt = jMenu.getBoolean("hideGantt");
					showTrackings = jMenu.getBoolean("showTrackings");
				} catch (JSONException ex) {}
			}
			
			// On reload every cache of unsaved edits is dropped, and any project span widened by a
			// calculation is set back.
			if(reload) {
				entities.clear();
				timings.clear();
				project.reload();
				updateProjectView();
				addEntities(project, entities);
				addTimings(entities, timings, true);
				cachedChanges.clear();
				cachedTimings.clear();
				newEntities.clear();
				cachedErrors.clear();
				newValidEntities.clear();
				calculatedJobs.clear();
				restoreOriginalTimespan();
			}
			
			JSONArray jArrayData = new JSONArray();
			JSONArray jArrayDataDiff = new JSONArray();
			
			// After a calculation, a dialog with no action carries the result text; it is moved
			// into message and the dialog is closed.
			if(saveMode == MODE_SAVE_CALCULATION) {
				if(application.getCurrentView().getDialog() != null
					&& application.getCurrentView().getDialog().getAction() == null) {
					message = application.getCurrentView().getDialog().getMessage();
					application.getCurrentView().removeDialog();
				} else {
					message = null;
				}
				saveMode = MODE_DEFAULT;
			}
			
			// A calculation result is shown once and then discarded. Its jobs are kept so that the
			// next save stores their plannings through savePlannings.
			if(calculationProject != null) {
				
				for (Job job : calculationProject.findAllJobs()) {
					calculatedJobs.add(job);
				}
				
				jArrayData.put(fillJSONData(calculationProject, false, variables));
				calculationProject = null;
				
			} else {
				jArrayData.put(fillJSONData(project, false, variables));
				jArrayDataDiff.put(fillJSONData(project, true, variables));
				
				jObjectData.put("ediff", jArrayDataDiff);
			}

			jObjectData.put("m", new Value(message));
			jObjectData.put("e", jArrayData);
			jObjectData.put("t", fillJSONTiming());
			
			
			// The message goes out only once.
			message = null;
			
			
			return jObjectData;
		} catch (JSONException ex) {
			return null;
		} catch (Exception ex) {
			application.log(ex);
		}
		return null;
	}

	@Override
	public JSONArray createZones(String start, String end) {
		List<Employee> employees = new ArrayList<>();
		employees.addAll(project.getProjectTeam());
		
		for(Employee employee : project.getProjectManagers()) {
			if(!employees.contains(employee))
				employees.add(employee);
		}
		try {
			return fillObjectZone(entities, employees, formatter.parse(start), formatter.parse(end));
		} catch (Exception ex) {
			return new JSONArray();
		}
 	}



	@Override
	public void save(String data) {
		try {
			if(saveMode == MODE_SAVE_CALCULATION)
				saveMode = MODE_DEFAULT;
			JSONObject jObjectData = new JSONObject(data);
			JSONArray jArrayData = new JSONArray(jObjectData.getString("e"));
			JSONArray jArrayTimings = new JSONArray(jObjectData.getString("t"));
			
			// The entity list is rebuilt from the stored state so that ids in the payload resolve
			// against the current data.
			newEntities.clear();
			cachedErrors.clear();
			entities.clear();
			addEntities(project, entities);
			
			if (jArrayData.length() == 1) {

				JSONObject jObject = checkConverted(jArrayData.getJSONObject(0));
				// Plannings of jobs from the last calculation are stored before the row data.
				savePlannings();

				Set<DocumentLink> refreshables = new HashSet<>();

				// buffer the project recalculation until all saves below are done
				de.norvovex.pmkernel.cache.ComputationCache recalculateCache = projectile.getComputationCache();
				
				// Project recalculation is buffered during the save so that it runs once, after
				// saveData, and not once per saved entity.
				recalculateCache.setProjectHasChangedIsBuffered(true);

				Set<DocumentLink> links = new HashSet<>();

				// The set is registered under this key in the transaction, which can add links to
				// it; they are reloaded right after unbuffering.
				application
						.currentTransaction()
						.put("reloadAndUpdateProjectView",
							 links);
				
				saveData(projectDoc, jObject, refreshables);

				recalculateCache.unbufferProjectHasChanged();

				de.norvovex.project.Project.reloadAndUpdateProjectViewsNow(application, links);
				
				updateProjectView();
				// Timings are saved after the entities so that new processes and milestones have
				// real ids for their ends.
				saveTimings(project, jArrayTimings, refreshables);
				
				for(View view : application.getViews()) {
					DocumentLink viewLink = new DocumentLink(view.getDocument());
					if(refreshables.contains(viewLink))
						view.redisplay(true);
				}
				
				// The sort order is stored and the caches of unsaved edits are cleared only when
				// no ERROR message is left; otherwise the edits stay for the next round trip.
				if(projectDoc.isValid() && isSaveable()) {
					saveSorting(jObject);
					cachedChanges.clear();
					cachedTimings.clear();
				}
				
			}
			
		} catch (JSONException ex) {
		} catch (Exception ex) {
			application.log(ex);
		}
		recalculateBudgetData();
		checkDeletedProjectTimings();
	}

	/**
	 * Saves the grid, then plans a fresh copy of the project forward from its start or backward
	 * from its end. A second call while saveMode is not DEFAULT skips the save and reuses
	 * calculationProject, which must not be null by then.
	 */
	public void calculateProjectTable(String data, boolean forward) throws Exception {
		
		if(saveMode == MODE_DEFAULT) {
			saveMode = MODE_CALCULATION;
			// The span before the run is kept so that restoreOriginalTimespan can undo any change
			// the run makes to it.
			originalTimespan = new Date[2];
			originalTimespan[0] = project.getProjectBeginDatePlanning();
			originalTimespan[1] = project.getProjectEndDatePlanning();
			
			this.save(data);
			
			DocumentEntityFactory entityFactory = new DocumentEntityFactory(application.getDefaultDatastore());
			calculationProject = (Project) entityFactory.find(
				new EntityAddress(
					EntityType.PROJECT,
					project.getId()));
			
			saveMode = MODE_SAVE_CALCULATION;
		}
		
		PlanViewConfiguration configuration = ConfigurationUtils.createDefaultConfiguration();
		CalculationProtocol protocol = new CalculationProtocol(
			new MemoryLog(application));
		boolean applyEmployeeRestrictions = ((ProjectPlanningStrategy) configuration).getApplyEmployeeRestrictions();
		boolean usePassiveEmployees = false;
		// Only the presence of UsePassiveEmployees is checked, not its value.
		if(projectPlanningConfig != null && projectPlanningConfig.hasValue("UsePassiveEmployees")){
			usePassiveEmployees = true;
		}
		boolean addOnlyActiveJobs = false;
		boolean removeClosedJobs = false;
		if(projectPlanningConfig != null) {
			if(projectPlanningConfig.hasValue("AddOnlyActiveJobs"))
				addOnlyActiveJobs = projectPlanningConfig.booleanValue("AddOnlyActiveJobs");
			if(projectPlanningConfig.hasValue("RemoveClosedJobs"))
				removeClosedJobs = projectPlanningConfig.booleanValue("RemoveClosedJobs");
		}
		
		Date startPoint = calculationProject.getProjectBeginDatePlanning();
		if(!forward)
			startPoint = calculationProject.getProjectEndDatePlanning();

		// With background tasks the result comes back through setCalculatedProject. A task that
		// has not finished clears the copy so that create() shows the stored data instead.
		if( Application.getSupportBackgroundTasks() > 0 ) {
			CalculateTask task = new CalculateTask(
				application.getClientId(),
				application.getUserId(),
				calculationProject,
				configuration,
				null,
				applyEmployeeRestrictions,
				usePassiveEmployees,
				addOnlyActiveJobs,
				removeClosedJobs,
				startPoint,
				forward,
				getWorkingDayHours(true),
				protocol,
				(byte) 1,
				project.getCaption(false));
			
			Execution execution = new Execution();
			try {
				boolean hasFinished = BackgroundUtils.performTask(
					( ServletApplication ) application,
					task,
					execution);
				if(!hasFinished) {
					calculationProject = null;
				}
			} catch (Exception ex) {
				application.log(ex);
			}
		} else {
			calculationProject.calculate(projectile,
										 startPoint,
										 ( ProjectPlanningStrategy ) configuration,
										 forward,
										 protocol,
										 usePassiveEmployees,
										 addOnlyActiveJobs,
										 removeClosedJobs,
										 getWorkingDayHours(true));
		}
	}
	
	public void setCalculatedProject(Project project) {
		this.calculationProject = project;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public void setForceTimeCheck(String answer) {	
		// Null clears the override; any text other than "true", in any case, gives false.
		this.forceTimeCheck = answer == null ? null : Boolean.parseBoolean(answer);
	}

	
	@Override
	public void cacheChange(String data) {
		try {
			JSONObject jData = new JSONObject(data);
			String id = jData.getString("id");
			
			if(!jData.getBoolean("timing")) {
				// object changes cached
				if(!cachedChanges.containsKey(id))
					cachedChanges.put(id, new HashMap<>());
				
				if(jData.has("parent")) {
					// new or removed child node
					String parentId = jData.getString("parent");
					if(!cachedChanges.containsKey(parentId))
						cachedChanges.put(parentId, new HashMap<>());
					
					if(jData.has("values")) {
						String values = jData.getString("values");
						String children = cachedChanges.get(parentId).get(CHILDREN);
						JSONObject jChild = new JSONObject(values);
						
						if(children == null) {
							cachedChanges.get(parentId).put(CHILDREN, "[" + jChild + "]");
						} else {
							JSONArray jChildren = new JSONArray(children);
							cachedChanges.get(parentId).put(CHILDREN, jChildren.put(jChild).toString());
						}
					} else {
						// A child that was added and removed before saving is only taken out of
						// CHILDREN; only rows that were stored before go into DELETED.
						boolean delete = true;
						String children = cachedChanges.get(parentId).get(CHILDREN);
						
						if(children != null) {
							JSONArray jCleanChildren = new JSONArray();
							JSONArray jChildren = new JSONArray(children);
							for(int i = 0; i < jChildren.length(); i++) {
								JSONObject jChild = jChildren.getJSONObject(i);
								if(jChild.getString("id").equals(id))
									delete = false;
								else
									jCleanChildren.put(jChild);
							}
							cachedChanges.get(parentId).put(CHILDREN, jCleanChildren.toString());
						}
						
						if(delete) {
							String deleted = cachedChanges.get(parentId).get(DELETED);
							if(deleted == null) {
								cachedChanges.get(parentId).put(DELETED, "[" + id + "]");
							} else {
								JSONArray jDeleted = new JSONArray(deleted);
								cachedChanges.get(parentId).put(DELETED, jDeleted.put(id).toString());
							}
						}
					}
				} else if(jData.has("field") && jData.has("value")) {
					String field = jData.getString("field");
					String value = jData.getString("value");
					cachedChanges.get(id).put(field, value);
				}
			} else {
				// timing changes cached
				if(id.startsWith("-")) 
					id = id.replace("-", "new");
				
				if(jData.has("values")) {
					String values = jData.getString("values");
					values = values.replace("\"id\":-", "\"id\":new");
					JSONObject jNewTiming = new JSONObject(values);
					
					cachedTimings.put(id, jNewTiming.toString());
				} else {
					
					// A removed stored timing is found through the client index given by
					// fillJSONTiming.
					if(!cachedTimings.containsKey(id)) {
						Iterator timingIterator = timings.iterator();
						while(timingIterator.hasNext()) {
							ProjectTiming timing = (ProjectTiming) timingIterator.next();
							if(id.equals(projectTimings.get(timing.getId()))) {
								cachedTimings.put(timing.getId(), "deleted");
								break;
							}
						}
					} else {
						// a timing deleted right after it was added
						cachedTimings.remove(id);
					}
				}
			}
		} catch (JSONException ex) {
		}
	}

	/**
	 * With an occupation and "suitableemployees" set, lists suitable employees; otherwise lists
	 * every value of the Job.Employee field and caches that list. When "workload" is set, "v"
	 * holds the workload text and "c" the plain caption.
	 */
	public JSONArray fillEmployees(String data) throws Exception {
		
		
		EncodingManager encoding = EncodingManager.getInstance();
		JSONObject jData = new JSONObject(data);
		String occ = jData.getString(OCCUPATION);
		String start = jData.getString("start");
		String end = jData.getString("end");
		boolean suitable = jData.getBoolean("suitableemployees");
		boolean workload = jData.getBoolean("workload");
		
		JSONArray jEmployees = new JSONArray();
		
		if(!occ.isEmpty() && suitable) {
			
			Document occupationDoc;
			
			// The occupation may come as a caption, not a link; the caption map from
			// mapOccupations resolves it.
			try {
				occupationDoc = application.getDocument(new DocumentLink(occ));
			} catch (MalformedDocumentLinkException exception) {
				occupationDoc = application.getDocument(mappedOccupations.get(occ));
			}
			
			Set plannableEmployeeStates = projectile.getPlannableEmployeeStates();
			CollectionDocument employeeDocs = new OccupationDocument(occupationDoc).
				getSuitableEmployeeDocuments(
					plannableEmployeeStates,
					formatter.parse(start));
			
			for (Document employeeDoc : employeeDocs) {
				JSONObject jEmployee = new JSONObject();
				jEmployee.put("k", encoding.uni2html(new DocumentLink(employeeDoc)+ ""));
				jEmployee.put("v", encoding.uni2html(employeeDoc.getCaption(false)));
				
				if(workload) {
					jEmployee.put("c", encoding.uni2html(employeeDoc.getCaption(false)));
					jEmployee.put("v", encoding.uni2html(calculateWorkload(new DocumentLink(employeeDoc), start, end)));
				}
				jEmployees.put(jEmployee);
			}
		} else {
			ValueList values = application.getTemplate("Job").getField("Employee").getAvailableValues(application);
			
			for(Value value : values) {
				
				DocumentLink link = value.documentLinkValue();
				
				JSONObject jEmployee = new JSONObject();
				jEmployee.put("k", encoding.uni2html(link + ""));
				jEmployee.put("v", encoding.uni2html(application.getCaption(link, false)));
				
				if(workload) {
					jEmployee.put("c", encoding.uni2html(application.getCaption(link, false)));
					jEmployee.put("v", encoding.uni2html(calculateWorkload(link, start, end)));
				}
				jEmployees.put(jEmployee);
			}
			cachedLists.put("employees", jEmployees);
		}
		
		return jEmployees;
	}
	
	/**
	 * Cached per entity type for the life of this object. A template without a Unit field caches
	 * nothing and returns an empty array.
	 */
	public JSONArray fillUnits(String data) throws JSONException {
		EncodingManager encoding = EncodingManager.getInstance();
		JSONObject jData = new JSONObject(data);
		String type = jData.getString("type");
		
		if(cachedLists.get(type + "units") == null) {
			JSONArray jUnits = new JSONArray();
			
			DocumentTemplate template = getTemplate(type);
			// we need a connected Job for Process instance..
			if(template != null &&
				template.getType().equals("Process") &&
				!template.hasValue("Unit"))
				template = application.getTemplate("Job");
			
			if(template != null &&
				template.hasValue("Unit")) {
				Value unit;
				ValueList units = template
					.getField("Unit")
					.getAvailableValues(application);
				
				if( units.size() == 0 ) {
					// fall back to all units
					Query query = Query.create(false, "Unit");
					query.setSorting(new DescriptiveSorting());
					units = application.perform(query).getCollection();
				}
				
				for(Iterator unitIterator = units.iterator();
					unitIterator.hasNext();
					){
					
					JSONObject jUnit = new JSONObject();
					
					unit = (Value) unitIterator.next();
					jUnit.put("k", encoding.uni2html("" + unit.documentLinkValue()));
					jUnit.put("v", encoding.uni2html(application.getCaption(unit.documentLinkValue(), false)));
					jUnits.put(jUnit);
				}
				cachedLists.put(type + "units", jUnits);
			}
			
			return jUnits;
		}
		return cachedLists.get(type + "units");
	}
	
	/**
	 * Cached per entity type. A context document tied to this project is passed so that
	 * project-dependent choices resolve.
	 */
	public JSONArray fillOccupations(String data) throws JSONException {
		EncodingManager encoding = EncodingManager.getInstance();
		JSONObject jData = new JSONObject(data);
		String type = jData.getString("type");
		
		if(cachedLists.get(type + "occupations") == null) {
			JSONArray jOccupations = new JSONArray();
			
			DocumentTemplate template = getTemplate(type);
			if(template != null &&
				template.hasValue("Occupation")) {
				Value occupation;
				
				Document context = application.create(template.getType());
				context.setValue("Project", new Value(projectDoc));
				ValueList occupations = template
					.getField("Occupation")
					.getAvailableValues(application, context, null);

				Value filterParentOccupation = template.getField("Occupation").getProperty("FilterParentOccupationInPlanning");
				if(filterParentOccupation != null && filterParentOccupation.booleanValue()) {
					// only occupations with a parent or without sub occupations
					Query query = Query.create(false, "Occupation");
					// Same field and type, once as not null and once as null; the byte values are
					// the value types used throughout this class.
					QueryExpression exp1 = Query.exp("ParentOccupation", "!=", new Value((byte)8));
					QueryExpression exp2 = Query.exp("ParentOccupation", "=", new Value((byte)8));
					QueryExpression exp3 = Query.exp("SubOccupations", "=", new Value((byte)7));
					query.add(Query.or(exp1, Query.and(exp2, exp3)));
					query.setSorting(new DescriptiveSorting());
					occupations = application.perform(query).getCollection();
				}
				
				if( occupations.size() == 0 ) {
					// fall back to all active occupations
					Query query = Query.create(false, "Occupation");
					query.add(Query.exp("ActiveOccupation", "=", new Value(true)));
					query.setSorting(new DescriptiveSorting());
					occupations = application.perform(query).getCollection();
				}
				
				for(Iterator occupationIterator = occupations.iterator();
					occupationIterator.hasNext();
					){
					
					JSONObject jOccupation = new JSONObject();
					
					occupation = (Value) occupationIterator.next();
					jOccupation.put("k", encoding.uni2html("" + occupation.documentLinkValue()));
					jOccupation.put("v", encoding.uni2html(application.getCaption(occupation.documentLinkValue(), false)));
					jOccupations.put(jOccupation);
				}
				cachedLists.put(type + "occupations", jOccupations);			}
			
			return jOccupations;
		}
		return cachedLists.get(type + "occupations");
	}
	
	/**
	 * Fills the caption map used by fillEmployees. Two occupations with the same caption keep only
	 * the last one.
	 */
	private void mapOccupations() {
		Query query = Query.create(false, "Occupation");
		CollectionDocument occupations = application.perform(query);
		for(Document occupation : occupations) {
			DocumentLink link = new DocumentLink(occupation).unlink();
			mappedOccupations.put(application.getCaption(link, false), link);
		}
				
	}
	
	public JSONArray fillPriority() throws JSONException {
		EncodingManager encoding = EncodingManager.getInstance();

		if(cachedLists.get("priority") == null) {
			JSONArray jPriorities = new JSONArray();

			ValueList priorities = application.getCollectionManager().getCollection("Priority");
			
			for(Iterator priorityIterator = priorities.iterator();
				priorityIterator.hasNext();
				){
				Value priorityValue = (Value) priorityIterator.next();

				JSONObject jPriority = new JSONObject();

				jPriority.put("k", encoding.uni2html(priorityValue.stringValue()));
				jPriority.put("v", encoding.uni2html(application.getCaption("Value.Priority", priorityValue.stringValue())));

				jPriorities.put(jPriority);
			}
			
			cachedLists.put("priority", jPriorities);
			
			return jPriorities;
		}
		return cachedLists.get("priority");
	}
	
	public JSONArray fillProbability() throws JSONException {
		EncodingManager encoding = EncodingManager.getInstance();
		
		if(cachedLists.get("probability") == null) {
			JSONArray jProbabilities = new JSONArray();

			ValueList probabilities = application.getCollectionManager().getCollection("ProjectProbability");
			
			for(Iterator probabilityIterator = probabilities.iterator();
				probabilityIterator.hasNext();
				){
				Value probabilityValue = (Value) probabilityIterator.next();

				JSONObject jProbability = new JSONObject();

				String probability = encoding.uni2html(probabilityValue.stringValue());
				jProbability.put("k", probability);
				jProbability.put("v", probability);

				jProbabilities.put(jProbability);
			}
			
			cachedLists.put("probability", jProbabilities);
			
			return jProbabilities;
		}
		
		return cachedLists.get("probability");
	}
	
	public JSONArray fillMilestoneCategory() throws JSONException {
		EncodingManager encoding = EncodingManager.getInstance();
		
		if(cachedLists.get("milestoneCategory") == null) {
			JSONArray jMilestoneCategories = new JSONArray();

			ValueList milestoneCategories = application.getCollectionManager().getCollection("MilestoneCategory");
			for(Iterator milestoneCategoryIterator = milestoneCategories.iterator();
					milestoneCategoryIterator.hasNext();
					){
			
				Value milestoneCategoryValue = (Value) milestoneCategoryIterator.next();
				
				JSONObject jMilestoneCategory = new JSONObject();
				
				jMilestoneCategory.put("k", encoding.uni2html(milestoneCategoryValue.stringValue()));
				jMilestoneCategory.put("v", encoding.uni2html(application.getCaption("Value.MilestoneCategory",milestoneCategoryValue.stringValue())));
				
				jMilestoneCategories.put(jMilestoneCategory);
			}
			
			cachedLists.put("milestoneCategory", jMilestoneCategories);
			
			return jMilestoneCategories;
		}
		
		return cachedLists.get("milestoneCategory");
	}
	
	/**
	 * Options for any field, cached per type and field name. An empty option list is not cached,
	 * so it is fetched again on the next call.
	 */
	public JSONArray getValues(String data) throws JSONException {
		EncodingManager encoding = EncodingManager.getInstance();
		JSONObject jData = new JSONObject(data);
		String type = jData.getString("type");
		String fieldName = jData.getString("field");
		
		if(cachedLists.get(type + fieldName) == null) {
			JSONArray jValues = new JSONArray();
			
			DocumentTemplate template = getTemplate(type);
			if(template != null &&
				template.getType().equals("Process") &&
				!template.hasValue(fieldName)) {
				template = application.getTemplate("Job");
			}
			
			if(template != null) {
				DocumentField field = template.getField(fieldName);
				
				ValueList values = field.getAvailableValues(application);
				if(!values.isEmpty()) {
					
					for(Iterator valueIterator = values.iterator();
						valueIterator.hasNext();
						){
					
						Value value = (Value) valueIterator.next();
					
						try {
							JSONObject jValue = new JSONObject();
					
							// Type 8 values are document links and show the caption of the target;
							// other types use the formatted field value.
							if(value.getType() == 8) {
								jValue.put("k", encoding.uni2html(value.stringValue()));
								jValue.put("v", encoding.uni2html(application.getCaption(value.documentLinkValue(), false)));
							} else {
								jValue.put("k", encoding.uni2html(value.stringValue()));
								jValue.put("v", encoding.uni2html(field.formatAndLocalize(application, value)));
							}
							jValues.put(jValue);
						} catch (JSONException ex) {}
					}
					cachedLists.put(type + fieldName, jValues);
				}
			}
			
			return jValues;
		}
		
		return cachedLists.get(type + fieldName);
	}
	
	@Override
	public void showChartDialogue( View view, int chartID, Application application ) {
	    
		Document dialog = new Document( application );
	    dialog.addValue( "Project", new Value( projectDoc ) );
	    dialog.setProperty( "Project", "Visible", new Value( false ) );
	    dialog.addValue( "ChartID", new Value( chartID ) );
	    dialog.setProperty( "ChartID", "Visible", new Value( false ) );
	    dialog.addValue( "ChartPeriod", new Value( "" ), false );
	    dialog.setProperty( "ChartPeriod", "Collection", new Value( "ChartPeriods" ) );
	    dialog.setProperty( "ChartPeriod", "OnConfirm", new Value( "actionEvent:ConfirmChartPeriod" ) );
	    dialog.addValue( "Start", projectDoc.getValue( "ProjectBeginDatePlanning" ) );
	    dialog.addValue( "End", projectDoc.getValue( "ProjectEndDatePlanning" ) );
	    dialog.addValue( "Display", new Value( ( byte ) 0 ) );
	    dialog.setProperty( "Display", "Collection", new Value( "Chart_DisplayMode" ) );
	    
	    String chartName = application.getCaption( "Value.ProjectPlanningEvaluationActions", "" + chartID );
	    
	    class DialogListener implements ExtendedActionListener {

	      public DialogListener() {}

	      @Override
	      public void actionPerformed( ActionEvent actionEvent ) throws Exception {
	        View view = ( View ) actionEvent.getSource();
	        Application application = view.getApplication();
	        Document dialog = view.getDocument();
	        if( actionEvent.getActionCommand().equals( "OK" ) ) {
	          performChart( dialog.intValue( "ChartID" ), dialog );
	          
	        } else if( actionEvent.getActionCommand().equals( "ConfirmChartPeriod" ) ) {
	          // Read period
	          String periodName = dialog.stringValue( "ChartPeriod" );
	          
	          if( periodName != null ) {
	            TimePeriod period = DateUtils.createPeriod( periodName );
	            dialog.setValue( "Start", period.getStart() );
	            dialog.setValue( "End", period.getEnd() );
	          }
	          // Update View, so that Dates get visible
	          view.redisplay();
	        } else {
	          application.close( view );
	        }
	      }
	    }
	    
	    SimpleInputDialog sd = new SimpleInputDialog( null, dialog,
	                                                  new DialogListener() );
	    sd.setCaption( application.getCaption( "Document", chartName ) );
	    application.show( sd );

	}
	
	@Override
	public void performChart( int chartType ) {
		performChart(chartType, null);
	}
	
	/**
	 * Without a dialog the chart covers the planned project span with an empty display value.
	 * Unknown chart types do nothing.
	 */
	public void performChart( int chartType, Document dialog ) {
		
		PlanViewConfiguration configuration = ConfigurationUtils.createDefaultConfiguration();
		
		DateTime start = projectDoc.dateValue( "ProjectBeginDatePlanning" );
		DateTime end = projectDoc.dateValue( "ProjectEndDatePlanning" );
		Value display = new Value ( "" ); // possibly empty
		if( dialog != null ) {
			start = dialog.dateValue( "Start" );
			end = dialog.dateValue( "End" );
			display = dialog.getValue( "Display" );
		}
		DateTime today = application.getLocalTime().now();
		
		Value projectValue = new Value( new DocumentLink( projectDoc ) );
		ValueList team = projectDoc.collectionValue( "ProjectTeam" );
		
		Document parameters = null;
		AbstractProjectileChart chart = null;
		ChartResult result = null;
		
		switch( chartType ) {
			case 1: // ProjectPlanningProjectStructureChart
				parameters = application.createDocument( "ProjectChart" );
				parameters.collectionValue( "Inputdata" ).add( projectValue );
				parameters.setValue( "ChartAction", "PerformProjectStructureChart" );
				parameters.setValue( "Start", today );
				parameters.setValue( "Display", display );
				chart = new ProjectStructureChart( application );
				break;
			case 2: // ProjectPlanningCriticalPathPlanning
				
				parameters = application.createDocument( "ProjectChart" );
				parameters.collectionValue( "Inputdata" ).add( projectValue );
				parameters.setValue( "ChartAction", "PerformCriticalPathPlanning" );
				parameters.setValue( "Start", start );
				parameters.setValue( "End", end );
				parameters.setValue( "Display", display );

				// optionally plan only from today on
				if( projectPlanningConfig != null &&
					projectPlanningConfig.hasValue( "CriticalPathForPresentTime" ) &&
					projectPlanningConfig.booleanValue( "CriticalPathForPresentTime" ) ) {

					// Clears the time to midnight so that a start date earlier on the same day
					// still counts as before today.
					today.setMidnight( false );
					if( start.compare( today ) < 0 ) {
						parameters.setValue( "Start", today );
					}
				}
				
				DocumentEntityFactory entityFactory = new DocumentEntityFactory(
					application.getDefaultDatastore());
				
				// Critical path planning runs on a fresh copy loaded from the datastore, so the
				// loaded project is not changed.
				Project copy = (Project) entityFactory.find(
					new EntityAddress(
						EntityType.PROJECT,
						project.getId())
				);
				
				boolean usePassiveEmployees = false;
				if(projectPlanningConfig != null && projectPlanningConfig.hasValue("UsePassiveEmployees")){
					usePassiveEmployees = true;
				}
				boolean addOnlyActiveJobs = false;
				boolean removeClosedJobs = false;
				if(projectPlanningConfig != null) {
					if(projectPlanningConfig.hasValue("AddOnlyActiveJobs"))
						addOnlyActiveJobs = projectPlanningConfig.booleanValue("AddOnlyActiveJobs");
					if(projectPlanningConfig.hasValue("RemoveClosedJobs"))
						removeClosedJobs = projectPlanningConfig.booleanValue("RemoveClosedJobs");
				}
				
				CriticalPathPlan plan = new CriticalPathPlan();
				plan.calculate(
					projectile,							 				
					copy,
					start.getTime(),
					end.getTime(),
					(ProjectPlanningStrategy) configuration,
					usePassiveEmployees,
					addOnlyActiveJobs,
					removeClosedJobs,
					getWorkingDayHours(true));

				chart = new CriticalPathPlanning(
					application,
					copy,
					plan);
				
				break;
			case 3: // EmployeeChartWithTimes
				parameters = application.createDocument( "EmployeeChart" );
				parameters.setValue( "ChartAction", "PerformProducingChartWithTimes" );
				parameters.collectionValue( "Inputdata" ).add( team, true );
				parameters.setValue( "Start", start );
				parameters.setValue( "End", end );
				parameters.setValue( "Display", display );
				chart = new ProducingChartWithTimes( application );
				break;
			case 4: // EmployeeDetailedCapacityChart
				parameters = application.createDocument( "EmployeeChart" );
				parameters.setValue( "ChartAction", "PerformDetailedCapacityChart" );
				parameters.collectionValue( "Inputdata" ).add( team, true );
				parameters.setValue( "WithImage", true );
				parameters.setValue( "Start", start );
				parameters.setValue( "End", end );
				parameters.setValue( "Display", display );
				if( projectPlanningConfig != null &&
					projectPlanningConfig.hasValue( "UseProjectProbability" ) ) {
					parameters.setValue( "UseProjectProbability", projectPlanningConfig.getValue( "UseProjectProbability" ) );
				}
				chart = new DetailedEmployeeCapacityChart( application );
				break;
			case 5: // EmployeeCalendarOverviewChart_CombinedAbsences
				parameters = application.createDocument( "EmployeeChart" );
				parameters.setValue( "ChartAction", "PerformCalendarOverviewChart_CombinedAbsences" );
				parameters.collectionValue( "Inputdata" ).add( team, true );
				parameters.setValue( "WithImage", true );
				parameters.setValue( "Start", start );
				parameters.setValue( "End", end );
				parameters.setValue( "Display", display );
				chart = new CalendarOverviewChart_CombinedAbsences( application );
				break;
			case 6: // ProjectGanttTable
				parameters = application.createDocument( "GanttChart" );
				parameters.setValue( "ChartAction", "GanttTable" );
				parameters.collectionValue( "Inputdata" ).add( projectValue );
				parameters.setValue( "Start", start );
				parameters.setValue( "End", end );
				if( projectPlanningConfig != null && 
					projectPlanningConfig.hasValue( "ChartGanttDelta_Display" ) ) {
					parameters.setValue( "Display", projectPlanningConfig.getValue( "ChartGanttDelta_Display" ) );
				} else {
					parameters.setValue( "Display", "CSV" );
				}
				
				chart = new GanttTable( application );
				break;
			case 7: // EVA
				parameters = application.createDocument( "EarnedValue" );
				parameters.setValue( "ChartAction", "EVA" );
				parameters.collectionValue( "Inputdata" ).add( projectValue );
				parameters.setValue( "IncludeParentProject", new Value( true ) );
				parameters.setValue( "Start", start );
				parameters.setValue( "End", end );
				parameters.setValue( "Display", display );
				chart = new EarnedValueChart( application );
				break;
			case 11: // ProjectOverview
				parameters = application.createDocument( "ProjectChart" );
				parameters.setValue( "ChartAction", "PerformProjectOverview" );
				parameters.collectionValue( "Inputdata" ).add( projectValue );
				parameters.setValue( "WithImage", false );
				parameters.setValue( "Start", start );
				parameters.setValue( "End", end );
				parameters.setValue( "Display", display );
				chart = new ProjectOverview( application );
				break;
			case 12: // ProjectPlanningDeltaChart
				parameters = application.createDocument( "ProjectChart" );
				parameters.setValue( "ChartAction", "PerformProjectDelta" );
				parameters.collectionValue( "Inputdata" ).add( projectValue );
				parameters.setValue( "WithImage", false );
				parameters.setValue( "Start", start );
				parameters.setValue( "End", end );
				parameters.setValue( "Display", display );
				chart = new ProjectDelta( application );
				break;
			case 13: // ProjectPlanningDeltaChart Job Details
				parameters = application.createDocument( "ProjectChart" );
				parameters.setValue( "ChartAction", "PerformJobDelta" );
				parameters.collectionValue( "Inputdata" ).add( projectValue );
				parameters.setValue( "WithImage", false );
				parameters.setValue( "Start", start );
				parameters.setValue( "End", end );
				parameters.setValue( "Display", display );
				parameters.setValue( "JobDetail", true );
				chart = new JobDelta( application );
				break;
			case 14: // Chart_MTA
				parameters = application.createDocument( "ProjectChart" );
				parameters.setValue( "ChartAction","PerformMTAChart" );
				parameters.collectionValue( "Inputdata" ).add( projectValue );
				parameters.setValue( "WithImage", true );
				parameters.setValue( "Start", start );
				parameters.setValue( "End", end );
				parameters.setValue( "Display", display );
				chart = new Chart_MTA( application );
				break;
			case 15: // Chart_ProjectCompletion
				parameters = application.createDocument( "ProjectChart" );
				parameters.setValue( "ChartAction", "PerformCompletionChart" );
				parameters.collectionValue( "Inputdata" ).add( projectValue );
				parameters.setValue( "WithImage", true );
				parameters.setValue( "Start", start );
				parameters.setValue( "End", end );
				parameters.setValue( "Display", display );
				chart = new ProjectCompletionChart( application );
				break;
			case 16: // Chart_EmployeeOccupation2 (combined)
				parameters = application.createDocument( "ProjectChart" );
				parameters.setValue( "ChartAction", "PerformEmployeeOccupationChart2" );
				parameters.collectionValue( "Inputdata" ).add( projectValue );
				parameters.setValue( "WithImage", true );
				parameters.setValue( "Start", start );
				parameters.setValue( "End", end );
				parameters.setValue( "Display", display );
				parameters.setValue( "JobDetail", configuration.getJobMode() );
				chart = new EmployeeOccupation( application );
				break;
			case 17: // EmployeeUtilizationChart
				parameters = application.createDocument( "CapacityChart" );
				parameters.setValue( "ChartAction", "PerformUtilizationChart" );
				parameters.collectionValue( "Inputdata" ).add( team, true );
				parameters.setValue( "WithImage", true );
				parameters.setValue( "Start", start );
				parameters.setValue( "End", end );
				parameters.setValue( "Display", display );
				chart = new UtilizationChart( application );
				break;
			// Opens the Gantt dialog using the first stored configuration by name, updated first,
			// or a new configuration when none is stored.
			case 23:
				Set<Entity> changedEntities = new HashSet<Entity>();
				DocumentBasedConfiguration docBasedConfig = new DocumentBasedConfiguration();

				Query q = Query.create(true, "ProjectPlanningConfiguration");
				q.ascend("Name");
				CollectionDocument configurations = application.perform(q, "Settings");

				if( configurations.getDocumentCount() > 0 ) {
					// there is already a configuration in the database
					Document configDocument = configurations.getDocument(0);
					// migrate in case of old configuration
					DocumentBasedConfiguration.autoUpdate(configDocument);
					docBasedConfig.setDocument(configDocument);
				} else {
					// no configuration stored yet, create a new one
					docBasedConfig.setDocument(DocumentBasedConfiguration.createConfigurationDocument(application));
				}
				try {
					View ganttView = new GanttDialog(projectile, null, project, docBasedConfig, changedEntities, null, true);
					application.showView(ganttView, true);
				} catch (Exception ex) {
					application.log( ex );
				}
				break;
			case 24: // ProjectPlanningDeltaDetailed Job Details
				parameters = application.createDocument("ProjectChart");
				parameters.setValue("ChartAction", "PerformJobDelta");
				parameters.collectionValue("Inputdata").add(projectValue);
				parameters.setValue("WithImage", false);
				parameters.setValue("Start", start);
				parameters.setValue("End", end);
				parameters.setValue("Display", display);
				parameters.setValue("JobDetail", false);
				chart = new JobDelta(application);
				break;
			default: // do nothing
				break;
		}
		
		if(chart != null) {
			result =
				chart.execute(
					new DocumentBasedChartParameters(parameters),
					true);
			
			// result is only set when a chart was created, so this branch never sees null.
			if (result.getValid())
				application.showView(result.getView(), true);
			else
				application.getCurrentView().showMessage(result.getErrorMessage().toString(application));
		}
	}
	
	@Override
	public String getStart() {
		DateTime startDate = projectDoc.dateValue("ProjectBeginDatePlanning");
		return formatter.format(startDate.getTime());
	}
	
	@Override
	public String getEnd() {
		DateTime endDate = projectDoc.dateValue("ProjectEndDatePlanning");
		return formatter.format(endDate.getTime());
	}

	@Override
	public String getViewModes() {
		String viewModes = "";
		// Builds ExtJS menu items as script text. An item with id 0 after others gets a separator
		// in front of it.
		for(Config.ViewMode vm : config.getViewModes(viewMode)) {
			viewModes += viewModes.length() > 0 ? "," : "";
			if( vm.id == 0 && viewModes.length() > 0) {
				viewModes += "'-'\n,";
			}
			viewModes += "{id:'toggleColumns-" + vm.id + "'," +
						"text:'" + vm.caption.toString( application ) + "'," +
						"checked: " + vm.checked + "," +
						"group: 'toggleColumns'," +
						"hideOnClick: false," +
						"listeners:{" +
						"checkchange:(function( a, c ){" +
							"if( c ) {" +
								"this.tree.state.newViewMode = " + vm.id  + ";" +
								"this.tree.submitGUIState();" +
								"bsm.bubble( 'Info', Captions.get('applyChanges'), 10, 0, false );" +
							"}" +
						"}).createDelegate(this)" +
					"}}\n";
		}
		return viewModes;
	}
	
	@Override
	public boolean getAccess(int chart) {
		return Utils.getAccess((byte) chart, application);
	}
	
	@Override
	public boolean getAccess(String action) {
		return Utils.getAccess(action, application);		
	}

	@Override
	public boolean show() {
		return true;
	}
	
	@Override
	public boolean allowCreationOf(String fieldName) {
		return View.allowCreationOf(projectDoc, fieldName);
	}
	
	@Override
	public void setConfig(String config) {
		super.setConfig(config);
		try {
			this.sorted = (new JSONObject(config)).getJSONObject("menu").getBoolean("sorted");
		} catch (JSONException ex) {}
	}
	
	/**
	 * Only widens the span back out to its values before the calculation and never narrows it. The
	 * backup is kept if saving fails, so a later call tries again.
	 */
	private void restoreOriginalTimespan() {
		if(originalTimespan != null) {
			if(project.getProjectBeginDatePlanning().after(originalTimespan[0])) {
				project.setProjectBeginDatePlanning(originalTimespan[0]);
			}
			if(project.getProjectEndDatePlanning().before(originalTimespan[1])) {
				project.setProjectEndDatePlanning(originalTimespan[1]);
			}
			try {
				project.save();
				originalTimespan = null;
			} catch (Exception ex) {}
		}
	}
	
	@Override
	public boolean close() {
		restoreOriginalTimespan();
		return true;
	}
	
	/**
	 * Builds the row for one project: processes, then its own milestones, then subprojects, each
	 * sorted by number. With diffMode only unsaved edits are filled in.
	 */
	private JSONObject fillJSONData(Project project, boolean diffMode, Map<String, Value> variables) throws Exception {
		JSONObject jObject = fillObject(project, diffMode, variables);
		JSONArray children = jObject.getJSONArray(CHILDREN);
		
		SortedMap<String, Process> sortedProcesses = new TreeMap<>(comparator);
		for(Process process : project.findProcesses())
			sortedProcesses.put(process.getNumber(), process);
		
		for(Process process : sortedProcesses.values()) {
			JSONObject jObjectProcess = fillObject(process, diffMode, variables) ;
			
			JSONArray jArrayJobs = jObjectProcess.getJSONArray(CHILDREN);
			SortedMap<String, Job> sortedJobs = new TreeMap<>(comparator);
			for(Job job : process.getJobs())
				sortedJobs.put(job.getNumber(), job);
			
			for(Job job : sortedJobs.values())
				jArrayJobs.put(
					fillObject(job, diffMode, variables));
			
			children.put(jObjectProcess);
		}
		
		SortedMap<String, Milestone> sortedMilestones = new TreeMap<>(comparator);
		for(Milestone milestone : project.getMilestones()) {
			// getMilestones may include milestones of subprojects; only those owned by this
			// project are listed here, and subprojects list their own.
			if(milestone.getProject().equals(project))
				sortedMilestones.put(milestone.getNumber(), milestone);
		}
		
		for(Milestone milestone : sortedMilestones.values()) {
				children.put(
					fillObject(milestone, diffMode, variables));
		}
		
		SortedMap<String, Project> sortedSubProjects = new TreeMap<>(comparator);
		for(Project subProject : project.getSubprojects())
			sortedSubProjects.put(subProject.getNumber(), subProject);
		for(Project subProject : sortedSubProjects.values())
			children.put(fillJSONData(subProject, diffMode, variables));
		
		if(!diffMode) {
			// add new entities that are not valid yet
			for(String id : newEntities.keySet()) {
				Entity entity = newEntities.get(id);
				DocumentValidity validity = getValidity(entity, false);
				// New rows that failed validation (validity above 1) are not in the stored tree,
				// so they are added again with their client id and cached edits so the user can
				// correct them.
				if(validity != null &&
					validity.getValidity() > 1) {
					
					int process = id.indexOf("_process");
					int job = id.indexOf("_job");
					if(process == -1 && job == -1){
						Project source = null;
						if(entity instanceof Project) {
							source = ((Project) entity).getParentProject();
						} else if(entity instanceof Milestone) {
							source = ((Milestone) entity).getProject();
						}
						if(source != null &&
							project.getId().equals(source.getId())) {
							JSONObject jChild = fillObject(entity, false, variables);
							jChild.put("id", id);
							children.put(jChild);
						}
					} else if(project.getId().equals(((Job) entity).getProject().getId())){
						
						if(process != -1) {
							id = id.substring(0, process);
							JSONObject jChild = new JSONObject();
							jChild.put("id", id);
							jChild.put("type", "process");
							jChild.put(CHILDREN, new JSONArray());
							jChild.put("start", getValue(entity, "Start"));
							jChild.put("end", getValue(entity, "End"));
							
							if(cachedChanges.containsKey(id)) {
								for(String key : cachedChanges.get(id).keySet()) {
									String value = cachedChanges.get(id).get(key);
									// Values starting with this prefix are document links and are
									// shown by their caption.
									if(value != null && value.startsWith("^.|")) {
										value = application.getCaption(new DocumentLink(value), false);
									}
									jChild.put(key, value);
								}
							}
							if(!jChild.has(DESCRIPTION)) {
								jChild.put(DESCRIPTION, getValue(entity, "Name"));
							}
							if(!jChild.has(EMPLOYEE)) {
								jChild.put(EMPLOYEE, getValue(entity, "Employee"));
							}
							if(!jChild.has(OCCUPATION)) {
								jChild.put(OCCUPATION, getValue(entity, "Occupation"));
							}
							jChild.put("errors", cachedErrors.get(getId(entity)));
							
							children.put(jChild);
						} else if(job != -1) {
							// A new job is put under its process row, which must already be in
							// children, so processes are filled before this step.
							for(int i = 0; i < children.length(); i ++) {
								JSONObject jProcess = children.getJSONObject(i);
								if(jProcess.getString("id").equals("E_" + ((Job) entity).getProcessId())) {
									id = id.substring(0, job);
									JSONObject jChild = new JSONObject();
									jChild.put("id", id);
									jChild.put("type", "job");
									jChild.put(CHILDREN, new JSONArray());
									jChild.put("start", getValue(entity, "Start"));
									jChild.put("end", getValue(entity, "End"));
									
									if(cachedChanges.containsKey(id)) {
										for(String key : cachedChanges.get(id).keySet()) {
											String value = cachedChanges.get(id).get(key);
											if(value != null && value.startsWith("^.|")) {
												value = application.getCaption(new DocumentLink(value), false);
											}
											jChild.put(key, value);
										}
									}
									if(!jChild.has(DESCRIPTION)) {
										jChild.put(DESCRIPTION, getValue(entity, "Name"));
									}
									if(!jChild.has(EMPLOYEE)) {
										jChild.put(EMPLOYEE, getValue(entity, "Employee"));
									}
									if(!jChild.has(OCCUPATION)) {
										jChild.put(OCCUPATION, getValue(entity, "Occupation"));
									}
									jChild.put("errors", cachedErrors.get(getId(entity)));
									
									jProcess.getJSONArray(CHILDREN).put(jChild);
								}
							}
						
						}
					}

				}
			}
		}
		
		
		// Manual order: rows follow the stored structure, and rows missing from it are added at
		// the end by checkMoved.
		if(!sorted) {
			DocumentLink link = new DocumentLink("Default", "Project", new Value(project.getId()));
			String structure = getUserPreferences().get(
				link,
				getUserPrefPrefix() + "structure");
			
			if(structure != null) {
				JSONArray jSorted = checkMoved(children, new JSONArray(structure));
				JSONArray sortedChildren = new JSONArray();
				for(int i = 0; i < jSorted.length(); i++) {
					String id = jSorted.getString(i);
					for(int j = 0; j < children.length(); j++) {
						if(J.equal(id, children.getJSONObject(j).getString("id"))) {
							sortedChildren.put(children.getJSONObject(j));
							break;
						}
					}
				}
				jObject.put(CHILDREN, sortedChildren);
			} else {
				jObject.put(CHILDREN, children);
			}
		} else {
			jObject.put(CHILDREN, children);
		}
		
		// Only the root project is wrapped in its read-only ancestor rows; subprojects reached by
		// recursion are returned as they are.
		if(J.equal(project.getId(), this.project.getId()) &&
			project.getParentProject() != null) {
			JSONObject jTopProject = addParentProject(
				project.getParentProject(),
				jObject,
				diffMode);

			return jTopProject;
		
		}
		return jObject;
	}
	
	/**
	 * Gives stored timings client ids 1, 2, 3 in list order and records that mapping. Unsaved new
	 * timings go after them with their "new..." ids, and deleted ones are left out.
	 */
	private JSONArray fillJSONTiming() throws JSONException {
		JSONArray jArray = new JSONArray();
		
		int i = 1;
		for(ProjectTiming timing : timings) {
			
			if(cachedTimings.containsKey(timing.getId())
			&&	cachedTimings.get(timing.getId()).equals("deleted")) {
				projectTimings.put(timing.getId(), Integer.toString(i ++));
				continue;
			}
			
			projectTimings.put(timing.getId(), Integer.toString(i));
			JSONObject jObject = new JSONObject();
			
			jObject.put("id", i ++ );
			jObject.put("from", getId(timing.getSource()));
			jObject.put("to", getId(timing.getTarget()));
			jObject.put("type", getValue(timing, "ProjectOrder"));
			jObject.put("bff", getValue(timing, "MinTime"));
			jObject.put("bfm", getValue(timing, "MaxTime"));
			jObject.put("dpw", getValue(timing, "DaysPerWeek"));
			jObject.put("note", getValue(timing, "Note"));
			
			jArray.put(jObject);
		}
		
		for(String key : cachedTimings.keySet()) {
			if(key.startsWith("new")) {
				jArray.put(
					new JSONObject(
						cachedTimings.get(key)));
			}
		}
		
		return jArray;
	}
	
	/**
	 * Moves the end date forward day by day, from the job begin, until the employee's planned
	 * working time covers the estimate. Example: 16 h over days with 8, 0 and 8 h ends on the
	 * third day. Runs when force is TRUE or when the calcEndDates preference is set for a limited
	 * employee. Returns null if the loop stops on 99 days in a row with no time.
	 */
	private Date checkTime(Job job, Date end, Boolean force) throws ApplicationException, DatastoreException {
		boolean calcEndDates = false;
		Value config = getUserPreferences().get(
				getUserPrefPrefix() + "configuration");
		if(J.notNull(config)) {
			try {
				JSONObject jMenu = (new JSONObject(config.toString())).getJSONObject("menu");
				calcEndDates = jMenu.getBoolean("calcEndDates");
			} catch (JSONException ex) {}
		}
		
		Employee employee = job.getEmployee();
		
		// && binds tighter than ||, so a forced check skips the employee conditions.
		if( force != null && force || calcEndDates &&
			!employee.getUnlimitedPlanable() &&
			!(Employees.isAbstract(employee.getStatus()) &&
			projectile.getSettings().getuseAbstractEmployeesUnlimited())) {
			
			double time = job.getEstimatedTime();
			double planned;
			
			SortedMap<DateTime, Document> projectsCache = new TreeMap<>();
			
			Project project = job.getProject();
			DateTime currentDate = new DateTime(job.getBeginDatePlanning());
			int noPlannedTimeDays = 0;
			while(
				time > 0 &&
				noPlannedTimeDays < 99) {
				planned = employee.findPlannedWorkingTime(
					projectile, 
					currentDate.getTime(), 
					projectile.getComputationCache(),
					Employee.FindContract.ONLY_SUITABLE,
					projectsCache);
				
				time -= planned;
				if(time > 0)
					currentDate.add(Calendar.DAY_OF_MONTH, 1);
				if(planned <= 0) {
					++ noPlannedTimeDays;
					continue;
				}
				noPlannedTimeDays = 0;
			}
			
			// The loop stops with time left only after the run of empty days, so a count above
			// zero means the estimate could not be placed.
			if(noPlannedTimeDays > 0)
				return null;
			
			Date newEnd = currentDate.getTime();
			// An end later than the one given also widens this project, and the job's own
			// subproject when that is a different one. Both are saved at once.
			if(newEnd.compareTo(end) > 0) {
				if(newEnd.compareTo(this.project.getProjectEndDatePlanning()) > 0) {
					// save adjusted project end time
					this.project.setProjectEndDatePlanning(newEnd);
					this.project.save();
				}
				if(!J.equal(this.project.getId(), project.getId())
				&& newEnd.compareTo(project.getProjectEndDatePlanning()) > 0) {
					project.setProjectEndDatePlanning(newEnd);
					project.save();
				}
				return newEnd;
			}
			return end;
		}
		return end;
	}
	
	/**
	 * True when the estimate exceeds the employee's planned working time over the job's span.
	 */
	public boolean checkTime(Job job) {
		DateList dates = null;
		if(projectile.getSettings().getUsePassiveEmployeesForPlanning()) {
			dates = job.getEmployee().findPlannedWorkingTimes(
				projectile,
				job.getBeginDatePlanning(),
				job.getEndDatePlanning(),
				projectile.getComputationCache(),
				true,
				false,
				Employee.FindContract.ONLY_SUITABLE
			);
			
		} else {
			dates = job.getEmployee().findPlannedWorkingTimes(
					projectile,
				job.getBeginDatePlanning(),
				job.getEndDatePlanning(),
				projectile.getComputationCache(),
				Employee.FindContract.ONLY_SUITABLE
			);
		}
		
		double plannedWorkingTime = CollectionUtils.sumDouble(dates.values());
		return (job.getEstimatedTime() > plannedWorkingTime);
	}
	
	/**
	 * Planned working time of the job's employee between the row's start and end. Returns 0 unless
	 * forced or the estimate preset setting is on.
	 */
	private double presetTime(Job job, JSONObject jObject, boolean force) throws ParseException {
		double time = 0;
		
		if(force ||
			projectile.getSettings().getPresetEstimatedTimeInJobs()) {
			String start = getValue(jObject, "start");
			String end = getValue(jObject, "end");
			
			if(J.notNull(start) && J.notNull(end)) {
				DateList<Double> dates = job.getEmployee().findPlannedWorkingTimes(
					projectile,
					formatter.parse(start),
					formatter.parse(end),
					projectile.getComputationCache(),
					Employee.FindContract.ONLY_SUITABLE
				);
				time = CollectionUtils.sumDouble(dates.values());
			}
		}
		return time;
	}
	
	/**
	 * A row whose prefix does not match its type changed kind on the client. The old id goes into
	 * deleted and the row gets a new negative id, so it is created again. Then cached edits are
	 * merged into the row.
	 */
	private JSONObject checkConverted(JSONObject jObjectData) throws JSONException {
		JSONArray jChildren = jObjectData.getJSONArray(CHILDREN);
		JSONArray jDeleted = jObjectData.getJSONArray(DELETED);
		
		for(int i = 0; i < jChildren.length(); i ++) {
			JSONObject jObject = checkConverted(jChildren.getJSONObject(i));
			String id = jObject.getString("id");
			String type = jObject.getString("type");
			
			if(id.startsWith("P_") && !type.equals("project") ||
				id.startsWith("E_") && !type.equals("process") ||
				id.startsWith("M_") && !type.equals("milestone")) {
				
				jDeleted.put(id);
				// Example: 3 children, index 1 gives "-4"; adding the length keeps the id away
				// from the small negative ids the client uses.
				jObject.put("id", "-" + (jChildren.length() + i));
				jChildren.put(i, jObject);
				
			}
		}
		
		Map<String, String> values = cachedChanges.get(jObjectData.getString("id"));
		if(values != null) {
			for(String key : values.keySet()) {
				if(key.equals(CHILDREN))
					continue;
				else if(key.equals(DELETED)) {
					JSONArray newDeleted = new JSONArray();
					// Deleting a row also deletes anything cached as deleted under it, at any
					// depth.
					for(int i = 0; i < jDeleted.length(); i ++)
						deleteDeleted(newDeleted, jDeleted.getString(i));
					jObjectData.put(key, newDeleted);
				} else {
					jObjectData.put(key, values.get(key));
				}
			}
		}

		
		return jObjectData;
	}
	
	private void deleteDeleted(JSONArray newDeleted, String deleted) throws JSONException {
		newDeleted.put(deleted);
		
		if(cachedChanges.containsKey(deleted)) {
			Map<String, String> deletedChanges = cachedChanges.get(deleted);
			if(deletedChanges.containsKey(DELETED)) {
				JSONArray deletedDeleted = new JSONArray(deletedChanges.get(DELETED));
				for(int i = 0; i < deletedDeleted.length(); i++) {
					deleteDeleted(newDeleted, deletedDeleted.getString(i));
				}
			}
		}
		
	}
	
	private JSONArray checkMoved(JSONArray jChildren, JSONArray jSorted) throws JSONException {
		for(int i = 0; i < jChildren.length(); i++) {
			String id = jChildren.getJSONObject(i).getString("id");
			boolean found = false;
			for(int j = 0; j < jSorted.length(); j++) {
				if(J.equal(id, jSorted.get(j))) {
					found = true;
					break;
				}
			}
			
			if(!found)
				jSorted.put(id);
		}
		return jSorted;
		
	}
	
	/**
	 * Saves the order of child ids per project, walking down through subprojects. New rows are
	 * stored under their real id. In sorted mode the stored order is removed.
	 */
	private void saveSorting(JSONObject jObjectData) throws JSONException {
		String id = jObjectData.getString("id");
		if(id.startsWith("-"))
			id = getId(newEntities.get(id));
		
		JSONArray jArrayChildren = jObjectData.getJSONArray(CHILDREN);
		JSONArray jArrayStructure = new JSONArray();
		
		for(int i = 0; i < jArrayChildren.length(); i++) {
			JSONObject jStructure = jArrayChildren.getJSONObject(i);
			String childId = jStructure.getString("id");
			if(childId.startsWith("-"))
				childId = getId(newEntities.get(childId));
			
			jArrayStructure.put(childId);
			if(childId.startsWith("P_"))
				saveSorting(jStructure);
		}
		if(!sorted)
			getUserPreferences().set(
				getLink(id),
				getUserPrefPrefix()
					+ "structure",
				jArrayStructure.toString());
		else 
			getUserPreferences().remove(
				getLink(id),
				getUserPrefPrefix()
					+ "structure");
	}
	
	private void savePlannings() throws Exception {
		
		boolean jobPlannings = projectile.getSettings().getUseJobPlannings();
		
		for (Job job : calculatedJobs) {
			
			if(jobPlannings) {
				job.getJobPlannings().save();
			}
			else {
				job.getProjectPlannings().save(application);
			}
		}
		
		calculatedJobs.clear();
	}
	
	/**
	 * Writes one JSON row and its children back, depending on "type". New rows (id "-...") are
	 * created; existing ones are looked up in entities. Children of a project are only saved when
	 * the parent validated, since new children need a stored parent.
	 */
	private void saveData(Document sourceDoc, JSONObject jObjectData, Set<DocumentLink> refreshables) throws Exception {
		String topId = jObjectData.getString("id");
		// When the tree arrives wrapped in ancestor rows, they are unwrapped down to this project,
		// and the ancestors' spans are widened as needed.
		if(J.equal(topId, getId(topProject)) &&
			!J.equal(topId, getId(this.project)))
			jObjectData = getChildData(jObjectData);
		
		String id = jObjectData.getString("id");
		Map<String, Entity> existingEntities = new HashMap<>();
		for(Entity entity : entities) {
			existingEntities.put(getId(entity), entity);
		}
		
		if(jObjectData.getString("type").equals("project")) {
			
			processProject = null;
			JSONArray jDeleted = jObjectData.getJSONArray(DELETED);
			JSONArray jArrayChildren = jObjectData.getJSONArray(CHILDREN);
			
			if(id.startsWith("-")) {
				Document newSubProject = sourceDoc.createNew("Subprojects");
				Project subProject = new ProjectDocument(newSubProject);
				saveDocument(subProject, jObjectData, null, refreshables);
				
				entities.add(subProject);
				newEntities.put(id, subProject);
				
				if(isSaveable(subProject, false)) {
					newValidEntities.add(id);
					// Cached edits move from the client id to the new real id so that later diffs
					// find them.
					cachedChanges.put(
						getId(subProject),
						cachedChanges.get(id));
					cachedChanges.remove(id);
					cachedChanges.remove("P_" + sourceDoc.getValue("Project"));
					
					for(int i = 0; i < jArrayChildren.length(); i++)
						saveData(newSubProject, jArrayChildren.getJSONObject(i), refreshables);
				}
				
			} else {
				Entity entity = existingEntities.get(id);

				saveDocument(entity, jObjectData, new ProjectDocument(sourceDoc), refreshables);
				Document project = ((ProjectDocument) entity).getDocument();
				
				if(isSaveable(entity, false))
					for(int i = 0; i < jArrayChildren.length(); i++)
						saveData(project, jArrayChildren.getJSONObject(i), refreshables);
			}
			
			for(int i = 0; i < jDeleted.length(); i ++) {
				String deleted = jDeleted.getString(i);
				Entity entity = existingEntities.get(deleted);
				
				// The reload makes sure a row already removed with its parent ends up in the catch
				// below and not in a second remove.
				try {
					entity.reload();
					if(validate(entity, "delete")) {
						refreshLinks(entity, false, refreshables);
						entities.remove(entity);
						entity.remove();
					}
				} catch (DataNotFoundException ex) {
					// already deleted indirectly
					entities.remove(entity);
				}
			}
			
		
		} else if(jObjectData.getString("type").equals("process")) {
			
			JSONArray jDeleted = jObjectData.getJSONArray(DELETED);
			JSONArray jArrayChildren = jObjectData.getJSONArray(CHILDREN);

			if(id.startsWith("-")) {
				// A new process is made by creating its first job; the process comes with that
				// job.
				Document newJob = sourceDoc.createNew("Jobs");
				Job job = new Job(newJob);

				saveDocument(job, jObjectData, null, refreshables);

				resetJobTargetTime(newJob, job);

				boolean saveable = isSaveable(job, false);
				if(saveable) {
					newValidEntities.add(id);
					job.reload();
					cachedChanges.remove(id);
				} else {
					// An invalid new job is kept under the "_process" key so that fillJSONData can
					// redraw the process row and saveTimings ignores it.
					newEntities.put(id + "_process", job);
				}
				
				if(saveable || dataViewService) {
					// the process comes with the created job
					Process process = job.getProcess();
					entities.add(process);
					newEntities.put(id, process);
				}
					
			} else {
				Entity entity = existingEntities.get(id);

				saveDocument(entity, jObjectData, new ProjectDocument(sourceDoc), refreshables);
				Document processDoc = ((Process) entity).getDocument().followLink("Process", false);
				
				for(int i = 0; i < jArrayChildren.length(); i++)
					saveData(processDoc, jArrayChildren.getJSONObject(i), refreshables);
				
				cachedErrors.remove(getId(entity));
				// save again after the jobs have been saved
				saveDocument(entity, jObjectData, new ProjectDocument(sourceDoc), refreshables);
			}
			
			for(int i = 0; i < jDeleted.length(); i ++) {
				String deleted = jDeleted.getString(i);
				Entity entity = existingEntities.get(deleted);
				if(validate(entity, "delete")) {
					refreshLinks(entity, false, refreshables);
					entities.remove(entity);
					entity.remove();
				}
			}
		
		} else if(jObjectData.getString("type").equals("job")) {
			
			if(id.startsWith("-")) {
				// A new job starts as a copy of the first job of the process, so the process must
				// already have a stored job.
				Document firstJob = application.load(
					sourceDoc.collectionValue("Jobs")
					.get(0).documentLinkValue());
				Document newJob = new Document(firstJob, false, true);
				if (!dataViewService) {
					newJob.setValue( "Process", new Value (sourceDoc));
				}
				newJob.setValue( "ProcessId", sourceDoc.getValue( "ProcessId" ) );
				newJob.setValue( "ProcessNumber", sourceDoc.getValue( "ProcessNumber" ) );

				// With editable job occupation, the copied occupation is cleared so it is set
				// again from the row or the employee.
				if(jobOccupationEditable) {
					newJob.setValue("Occupation", new Value((byte) 8));
				}

				Job job = new Job(newJob);

				saveDocument(job, jObjectData, null, refreshables);
				resetJobTargetTime(newJob, job);

				if(isSaveable(job, false)) {
					newValidEntities.add(id);
					cachedChanges.remove(id);
					entities.add(job);
					newEntities.put(id, job);
				} else {
					newEntities.put(id + "_job", job);
				}
			} else {
				Entity entity = existingEntities.get(id);
				saveDocument(entity, jObjectData, null, refreshables);
			}

		} else if(jObjectData.getString("type").equals("milestone")) {
			
			if(id.startsWith("-")) {
				Document newMilestone = sourceDoc.createNew("Milestones");
				Milestone milestone = new MilestoneDocument(newMilestone);
				saveDocument(milestone, jObjectData, null, refreshables);

				entities.add(milestone);
				newEntities.put(id, milestone);
				
				if(isSaveable(milestone, false)) {
					newValidEntities.add(id);
					cachedChanges.remove(id);
				}
				
			} else {
				Entity entity = existingEntities.get(id);
				saveDocument(entity, jObjectData, new ProjectDocument(sourceDoc), refreshables);
			}
		}
		
		project.reload();
	}
	
	/**
	 * Creates timings whose ends are both stored and valid; a new end counts only if it is in
	 * newEntities without an "_process" entry. Then applies row edits by client index and removes
	 * timings marked deleted.
	 */
	private void saveTimings(Project project, JSONArray jArrayTimings, Set<DocumentLink> refreshables) throws Exception {
		timings.clear();
		addTimings(entities, timings, true);
		
		for(int i = 0; i < jArrayTimings.length(); i ++) {
			JSONObject jObjectTiming = jArrayTimings.getJSONObject(i);
			String id = jObjectTiming.getString("id");
			
			if(id.startsWith("-") || id.startsWith("new")) {
				
				String from = jObjectTiming.getString("from");
				String to = jObjectTiming.getString("to");
				
				if(from.startsWith("-")) {
					if(newEntities.containsKey(from)
					&& !newEntities.containsKey(from + "_process"))
						from = getId(newEntities.get(from));
					else
						from = null;
				}
				if(to.startsWith("-")) {
					if(newEntities.containsKey(to)
					&& !newEntities.containsKey(to + "_process"))
						to = getId(newEntities.get(to));
					else
						to = null;
				}
				
				if(from != null && to != null) {
					Entity source = null;
					Entity target = null;
				
					for(Entity entity : entities) {
						if(entity.getEntityType() == EntityType.PROCESS
						|| entity.getEntityType() == EntityType.MILESTONE) {
							if(from.equals(getId(entity))) {
								if(isSaveable(entity, true))
									source = entity;
							}
							if(to.equals(getId(entity))) {
								if(isSaveable(entity, true))
									target = entity;
							}
						}
					}
				
					if(source != null && target != null) {
						ProjectTiming newTiming = new ProjectTimingDocument(
							(Linkable) source,
							(Linkable) target,
							application.getDefaultDatastore());
					
						// A timing between the same two ends replaces the old one, which is
						// removed first.
						if(projectTimings.containsKey(newTiming.getId())) {
							int index = timings.indexOf(newTiming);
							if(index > - 1) {
								ProjectTiming timing = timings.get(index);
								cachedTimings.remove(timing.getId());
								projectTimings.remove(timing.getId());
								timings.remove(timing);
								timing.remove();
							}
						}
					
						saveDocument(newTiming, jObjectTiming, project, refreshables);
						timings.add(newTiming);
					} else if(id.startsWith("-")) {
						cachedTimings.remove(id);
					}
				}
			}
			
			for(ProjectTiming timing : timings) {
				if(id.equals(projectTimings.get(timing.getId()))) {
					saveDocument(timing, jObjectTiming, null, refreshables);
					break;
				}
			}
		}
			
			
		// Iterates over a copy because timings is changed inside the loop.
		EntityList<ProjectTiming> removedTimings = new EntityListImpl<ProjectTiming>();
		removedTimings.addAll(timings);
		for (ProjectTiming timing : removedTimings) {
			if(cachedTimings.containsKey(timing.getId())
			&& cachedTimings.get(timing.getId()).equals("deleted")) {
				projectTimings.remove(timing.getId());
				timings.remove(timing);
				timing.remove();
			}
		}
	}
	
	private JSONArray fillTimeTracking(Entity entity) throws JSONException {
		JSONArray jTrackings = new JSONArray();
		if(!hideGantt && showTrackings) {
			DateTime[] range = getTrackingRange(entity);
			if(range != null && range.length == 2) {
				
				jTrackings.put(formatter.format(range[0].getTime()));
				jTrackings.put(formatter.format(range[1].getTime()));
			}
		}
		return jTrackings;
	}
		
	/**
	 * Tracking range of a job, cached, or the union of its jobs' ranges for a process. The process
	 * result is not cached and is built in its own array, so the jobs' cached arrays stay as they
	 * are.
	 */
	private DateTime[] getTrackingRange(Entity entity) {
		
		String id = getId(entity);
		DateTime[] range = cachedTimeTrackingRanges.get(id);
		if(range == null) {
			EntityType type = entity.getEntityType();
			
			if(type == EntityType.PROCESS) {
				Iterator jobIterator = ((Process) entity).getJobs().iterator();
				while(jobIterator.hasNext()) {
					Job job = (Job) jobIterator.next();
					
					DateTime[] jobRange = getTrackingRange(job);
					if(jobRange != null) {
						if(range == null || range.length != 2) {
							range = jobRange.length == 2 ? new DateTime[] {jobRange[0], jobRange[1]} : jobRange;
						} else if(jobRange.length == 2){
							if(range[0].compare(jobRange[0]) > 0)
								range[0] = jobRange[0];
							if(range[1].compare(jobRange[1]) < 0)
								range[1] = jobRange[1];
						}
					}
				}
			} else if (type == EntityType.JOB) {
				
				Document job = ((Job) entity).getDocument();
				Value begin = job.getValueForView(job.getIndex("StartTracked"), true);
				Value end = job.getValueForView(job.getIndex("EndTracked"), true);
				
				if(!begin.isNull()) {
					range = new DateTime[2];
					range[0] = begin.dateTimeValue();
					range[1] = end.isNull() ? begin.dateTimeValue() : end.dateTimeValue();
					cachedTimeTrackingRanges.put(id, range);
				} else {
					cachedTimeTrackingRanges.put(id, new DateTime[0]);
				}
			}
		}
		return range;
	}
	
	/**
	 * Display text for one field of an entity. Unknown fields, hidden fields and errors give an
	 * empty string, and errors are logged.
	 */
	private String getValue(Entity entity, String field) {
		EntityType type = entity.getEntityType();
		EncodingManager ecoding = EncodingManager.getInstance();
		String result = "";
			
		try {
			if(type == EntityType.PROJECT) {
				Project projectEntity = (Project) entity;
				Document projectDocument = ((ProjectDocument) projectEntity).getDocument();
				
				if(field.equals("Link"))
					result = ecoding.uni2html(projectDocument.createDocumentLink().toString());
				else if(field.equals("Expanded")) {
					String expanded = getUserPreferences().get(
						projectDocument.createDocumentLink(),
						getUserPrefPrefix() + EXPANDED);
					// The root project is always expanded; other projects use the stored user
					// choice.
					result = entity.getId().equals(project.getId()) ? "true" : expanded != null ? expanded : "false";
				} else if(field.equals("Number"))
					result = ecoding.uni2html(projectEntity.getNumber());
				else if(field.equals("Name"))
					result = ecoding.uni2html(projectEntity.getDescription());
				else if(field.equals("Start"))
					result = formatter.format(projectEntity.getProjectBeginDatePlanning());
				else if(field.equals("End"))
					result = formatter.format(projectEntity.getProjectEndDatePlanning());
				else if(field.equals("Active") &&
					projectDocument.isVisible("Active"))
					result = ecoding.uni2html(application.getCaption("Value.Activity",projectEntity.getActive()));
				else if(J.notNull(projectDocument.getValue(field))) {
					if(field.equals("ActualTime") &&
						projectDocument.isVisible("ActualTime"))
						result = "" + projectDocument.doubleValue("ActualTime");
					else if(field.equals("External") &&
						projectDocument.isVisible("External"))
						result = projectEntity.getExternal() ? "true" : "false";
					else if(field.equals("Fixed"))
						result = projectEntity.getFixed() ? "true" : "false";
					else if(field.equals("LimitTimeTracking") &&
						projectDocument.isVisible("LimitTimeTracking"))
						result = projectDocument.booleanValue("LimitTimeTracking") ? "true" : "false";
					else if(field.equals("Priority") &&
						projectDocument.isVisible("Priority"))
						result = ecoding.uni2html(application.getCaption("Value.Priority", projectEntity.getPriority()));
					else if(field.equals("Probability") &&
						projectDocument.isVisible("Probability"))
						result = ecoding.uni2html(projectDocument.stringValue("Probability"));
					else if(field.equals("ProjectTimePlanning"))
						result = "" + projectDocument.doubleValue("ProjectTimePlanning");
					else if( field.equals( "TargetTime" ) &&
						projectDocument.isVisible( "TargetTime" ) )
						result = "" + projectDocument.doubleValue( "TargetTime" );
					else if(field.equals("Unit") &&
						projectDocument.isVisible("Unit"))
						result = ecoding.uni2html(projectEntity.getUnit().getCaption(false));
				}
				
				
			} else if(type == EntityType.PROCESS) {
				Process processEntity = (Process) entity;
				Document processDocument = processEntity.getDocument().followLink("Process", false);
				
				if(field.equals("Link"))
					result = ecoding.uni2html(processDocument.createDocumentLink().toString());
				else if(field.equals("Expanded"))
					result = "false";
				else if(field.equals("Number"))
					result = ecoding.uni2html(processEntity.getNumber());
				else if(field.equals("Name"))
					result = ecoding.uni2html(processEntity.getDescription());
				else if(field.equals("Start"))
					result = formatter.format(processEntity.getBeginDatePlanning());
				else if(field.equals("End"))
					result = formatter.format(processEntity.getEndDatePlanning());
				else if(field.equals("State"))
					result =  "" + calculateProcessState(processEntity);
				else if( field.equals( "Status" ) ) {
					JobStatus status = calculateProcessStatus(processEntity);
					result = ecoding.uni2html(status.toString(application));
				} else if(J.notNull(processDocument.getValue(field))) {

					if(field.equals("ActualTime") &&
						processDocument.isVisible("ActualTime"))
						result = "" + processEntity.getActualTime();
					else if(field.equals("EstimatedTime"))
						result = "" + processEntity.getEstimatedTime();
					else if(field.equals("External") &&
						processDocument.isVisible("External"))
						result = processDocument.booleanValue("External") ? "true" : "false";
					else if(field.equals("Occupation") &&
						processDocument.isVisible("Occupation"))
						result = ecoding.uni2html(processEntity.getOccupation().getCaption(false));
					else if( field.equals( "TargetTime" ) &&
						processDocument.isVisible( "TargetTime" ) )
						result = "" + processDocument.doubleValue( "TargetTime" );
				}
				
			} else if(type == EntityType.JOB) {
				Job jobEntity = (Job) entity;
				Document jobDocument = jobEntity.getDocument();
				
				if(field.equals("Link"))
					result = ecoding.uni2html(jobDocument.createDocumentLink().toString());
				else if(field.equals("Expanded"))
					result= "false";
				else if(field.equals("Number"))
					result = ecoding.uni2html(jobEntity.getNumber());
				else if(field.equals("Name"))
					result = ecoding.uni2html(jobEntity.getDescription());
				else if(field.equals("Start"))
					result = formatter.format(jobEntity.getBeginDatePlanning());
				else if(field.equals("End"))
					result = formatter.format(jobEntity.getEndDatePlanning());
				else if( field.equals( "Status" ) ) {
					JobStatus status = jobEntity.getStatus( application.getLocalTime().now().getTime() );
					result = ecoding.uni2html(status.toString(application));
				} else if(J.notNull(jobDocument.getValue(field))) {

					if(field.equals("ActualTime") &&
						jobDocument.isVisible("ActualTime"))
						result = "" + jobEntity.getActualTime();
					else if(field.equals("AutomatedReleaseForTimeTracker") &&
						jobDocument.isVisible("AutomatedReleaseForTimeTracker"))
						result = jobEntity.getAutomatedReleaseForTimeTracker() ? "true" : "false";
					else if(field.equals("Closed") &&
						jobDocument.isVisible("Closed"))
						result = formatter.format(jobEntity.getClosed());
					else if(field.equals("Employee") &&
						jobDocument.isVisible("Employee"))
						result = ecoding.uni2html(jobEntity.getEmployee().getCaption(false));
					else if(field.equals("EstimatedTime"))
						result = "" + jobEntity.getEstimatedTime();
					else if(field.equals("External") &&
						jobDocument.isVisible("External"))
						result = jobEntity.getExternal() ? "true" : "false";
					else if(field.equals("ExternalPrice") &&
						jobDocument.isVisible("ExternalPrice"))
						result = "" + jobDocument.doubleValue("ExternalPrice");
					else if(field.equals("Fixed"))
						result = jobEntity.getFixed() ? "true" : "false";
					else if(field.equals("InternalPrice") &&
						jobDocument.isVisible("InternalPrice"))
						result = "" + jobDocument.doubleValue("InternalPrice");

					else if(field.equals("LimitTimeTracking") &&
						jobDocument.isVisible("LimitTimeTracking"))
						result = jobDocument.booleanValue("LimitTimeTracking") ? "true" : "false";
					else if(field.equals("Occupation") &&
						jobDocument.isVisible("Occupation"))
						result = ecoding.uni2html(jobEntity.getOccupation().getCaption(false));
					else if(field.equals("Priority") &&
						jobDocument.isVisible("Priority"))
						result = ecoding.uni2html(application.getCaption("Value.Priority", jobEntity.getPriority()));
					else if(field.equals("SourceJobExternalPrice") &&
						jobDocument.isVisible("SourceJobExternalPrice"))
						result = ecoding.uni2html(jobDocument.followLink("SourceJobExternalPrice").getCaption(false));
					else if(field.equals("State") &&
						jobDocument.isVisible("State"))
						result = ecoding.uni2html(jobDocument.stringValue("State"));
					else if( field.equals( "TargetTime" ) &&
						jobDocument.isVisible( "TargetTime" ) )
						result = "" + jobDocument.doubleValue( "TargetTime" );
					else if(field.equals("Unit") &&
						jobDocument.isVisible("Unit"))
						result = ecoding.uni2html(jobDocument.followLink("Unit").getCaption(false));
				}
				
			} else if(type == EntityType.MILESTONE) {
				Milestone milestoneEntity = (Milestone) entity;
				Document milestoneDocument = ((MilestoneDocument) milestoneEntity).getDocument();
				
				if(field.equals("Link"))
					result = ecoding.uni2html(milestoneDocument.createDocumentLink().toString());
				else if(field.equals("Expanded"))
					result = "false";
				else if(field.equals("Number"))
					result = ecoding.uni2html(milestoneEntity.getNumber());
				else if(field.equals("Name"))
					result = ecoding.uni2html(milestoneEntity.getDescription());
				else if(field.equals("Start"))
					result = formatter.format(milestoneEntity.getDate());
				else if(field.equals("End"))
					result = formatter.format(milestoneEntity.getDate());
				else if(J.notNull(milestoneDocument.getValue(field))) {

					if(field.equals("Employee") &&
						milestoneDocument.isVisible("Employee"))
						result = ecoding.uni2html(milestoneEntity.getEmployee().getCaption(false));
					else if(field.equals("Fixed"))
						result = milestoneEntity.getFixed() ? "true" : "false";
					else if(field.equals("MilestoneCategory") &&
						milestoneDocument.isVisible("MilestoneCategory"))
						result = ecoding.uni2html(application.getCaption("Value.MilestoneCategory", milestoneDocument.stringValue("MilestoneCategory")));
				}
				
			} else if(type == EntityType.PROJECT_TIMING){
				
				ProjectTiming ptEntity = (ProjectTiming) entity;
				
				// Order types travel to the client as two-letter codes; saveDocument converts them
				// back.
				if(field.equals("ProjectOrder")) {
					String orderType = ptEntity.getProjectOrder();
					if(J.equal(orderType, "EndStart"))
						result = "es";
					else if(J.equal(orderType, "StartEnd"))
						result = "se";
					else if(J.equal(orderType, "EndEnd"))
						result = "ee";
					else if(J.equal(orderType, "StartStart"))
						result = "ss";
					
				} else if(field.equals("MinTime"))
					result = Integer.toString(ptEntity.getMinTime());
				else if(field.equals("MaxTime"))
					result = Integer.toString(ptEntity.getMaxTime());
				else if(field.equals("DaysPerWeek"))
					result = Integer.toString(ptEntity.getDaysPerWeek());
				else if(field.equals("Note"))
					result = ecoding.uni2html(ptEntity.getNote());
			}
		} catch (Exception ex) {
			application.log(ex);
		}
		
		return result;
	}
	
	/**
	 * Returns null for timings and other types, so callers must not pass those.
	 */
	private String getId(Entity entity) {
		EntityType type = entity.getEntityType();
		if(J.equal(type, EntityType.PROJECT))
			return "P_" + entity.getId();
		else if (J.equal(type, EntityType.PROCESS))
			return "E_" + entity.getId();
		else if (J.equal(type, EntityType.JOB))
			return "J_" + entity.getId();
		else if (J.equal(type, EntityType.MILESTONE))
			return "M_" + entity.getId();
		else return null;
	}
	
	/**
	 * Inverse of getId. Any other prefix gives an empty link.
	 */
	private DocumentLink getLink(String id) {
		String type = id.substring(0, 2);
		String name = id.substring(2);
			
		if(type.equals("P_"))
			type = "Project";
		else if(type.equals("E_"))
			type = "Process";
		else if(type.equals("J_"))
			type = "Job";
		else if(type.equals("M_"))
			type = "Milestone";
		else return new DocumentLink();
		
		return new DocumentLink("Default", type, new Value(name));
	}
	
	private DocumentTemplate getTemplate(String type) {
		
		if(type.equals("project"))
			type = "Project";
		else if(type.equals("process"))
			type = "Process";
		else if(type.equals("job"))
			type = "Job";
		else if(type.equals("milestone"))
			type = "Milestone";
		else return null;
		
		return application.getTemplate(type);
	}
		
	/**
	 * Applies one row to an entity and saves it only when something changed and validation allows
	 * it. project is the new parent when the row was moved, or null. Columns go first, then the
	 * built-in fields.
	 */
	private void saveDocument(Entity entity, JSONObject jObject, Project project, Set<DocumentLink> refreshables) throws Exception {
		EntityType type = entity.getEntityType();
		
		String value = null;
		boolean hasChanged = false;
		
		saveColumns(entity, jObject);
		
		if(type == EntityType.PROJECT) {
			Project projectEntity = (Project) entity;
			Document projectDocument = ((ProjectDocument) projectEntity).getDocument();
			
			Project parentProject = projectEntity.getParentProject();
			
			// Moves a subproject only when its parent is in this grid.
			if(entities.contains(parentProject) &&
				project != null &&
				parentProject != null &&
				!J.equal(project.getId(), parentProject.getId()))
				projectEntity.setParentProject(project);
			
			if(J.notNull(value = getValue(jObject, EXPANDED)))
				getUserPreferences().set(
					projectDocument.createDocumentLink(),
					getUserPrefPrefix()
						+ EXPANDED,
					value);
			
			if(J.notNull(value = getValue(jObject, DESCRIPTION)) && projectDocument.isEnabled("Description"))
				projectEntity.setDescription(value);
			else if(J.isNull(projectEntity.getDescription()))
				projectEntity.setDescription(projectEntity.getNumber());
			
			if(J.notNull(value = getValue(jObject, "start")))
				projectEntity.setProjectBeginDatePlanning(formatter.parse(value));

			if(J.notNull(value = getValue(jObject, "end")))
				projectEntity.setProjectEndDatePlanning(formatter.parse(value));

			if(J.notNull(value = getValue(jObject, FIXED)) && projectDocument.isEnabled("Fixed"))
				projectEntity.setFixed(new Boolean(value));

			
			if(J.notNull(value = getValue(jObject, EXTERNAL)) && projectDocument.isEnabled("External"))
				projectEntity.setExternal(new Boolean(value));

			if(J.notNull(value = getValue(jObject, PRIORITY)) && projectDocument.isEnabled("Priority")) {
				projectEntity.setPriority(value);
			}

			if(J.notNull(value = getValue(jObject, UNIT)) && projectDocument.isEnabled("Unit")) {
				Unit unit = new UnitDocument(application.getDocument(new DocumentLink(value)));
				projectEntity.setUnit(unit);
			}
			
			hasChanged =
				projectDocument.getChangeState().needSave() ||
				projectDocument.getChangeState() == ChangeState.New;
			
		} else if(type== EntityType.PROCESS) {
			Process processEntity = (Process) entity;

			if(project != null &&
				entities.contains(project) &&
				!J.equal(project.getId(), processEntity.getProject().getId())) {
				// Remembers the new project while this process's jobs are saved, so they follow
				// it.
				processId = null;
				processProject = project;
				processEntity.setProject(project);
			}
			
			if(J.notNull(value = getValue(jObject, DESCRIPTION))) {
				processEntity.setDescription(value);
			} else if (J.isNull(processEntity.getDescription())) {
				processEntity.setDescription(processEntity.getNumber());
			}
			
			// Occupation is taken from the row only when the project does not preset or fix it
			// from the employee.
			if(  ! (projectDoc.hasValue("PresetOccInJobs") ||  projectDoc.hasValue("FixOccInJobs") )) {
				if(J.notNull(value = getValue(jObject, OCCUPATION))) {
					// following the process link may fail; then the job document is checked instead
					Document processDoc = processEntity.getDocument();
					
					try {
						processDoc = processEntity.getDocument().followLink( "Process", false );
					} catch ( Exception ex ) {
						application.log(ex);
					}
					if( processDoc.isEnabled( "Occupation" ) ) {
						Occupation occupation = new OccupationDocument(application.getDocument(new DocumentLink(value)));
						processEntity.setOccupation(occupation);
					}
				} else if(processEntity.getOccupation() == null) {
					Occupation occupation = new OccupationDocument(
						application.getDocument(
							projectile.getDefaultOccupation()));
					processEntity.setOccupation(occupation);
				}
			}
			
			hasChanged =
				processEntity.getDocument().getChangeState().needSave() ||
				processEntity.getDocument().getChangeState() == ChangeState.New;
			
		} else if(type == EntityType.JOB) {
			Job jobEntity = (Job) entity;
			Document jobDocument = jobEntity.getDocument();
			
			if(processProject != null && !J.equal(processProject, jobEntity.getProject())) {
				jobEntity.setProject(processProject);
				if(processId == null) {
					processId = new Value(jobEntity.getProcessId());
				}
			}
			
			if(J.notNull(value = getValue(jObject, DESCRIPTION))) {
				jobEntity.setDescription(value);
			} else if (J.isNull(jobEntity.getDescription())) {
				jobEntity.setDescription(jobEntity.getNumber());
			}
			
			if(J.notNull(value = getValue(jObject, ESTIMATEDTIME)) && jobDocument.isEnabled("EstimatedTime")) {
				jobEntity.setEstimatedTime((new Float(value)).floatValue());
			} else if(jobDocument.getChangeState() == ChangeState.New ||
					  jobDocument.getChangeState() == ChangeState.NeedInsert){
				jobEntity.setEstimatedTime(
					presetTime(jobEntity, jObject, false));
			}

			if(J.notNull(value = getValue(jObject, EMPLOYEE)) && jobDocument.isEnabled("Employee")) {
				Employee employee = new EmployeeDocument(application.getDocument(new DocumentLink(value)));
				jobEntity.setEmployee(employee);
			} else if (J.isNull(jobEntity.getEmployee())) {
				jobEntity.setEmployee(projectile.getCurrentEmployee());
			}

			if(J.notNull(value = getValue(jObject, "start")))
				jobEntity.setBeginDatePlanning(formatter.parse(value));
			
			if(J.notNull(value = getValue(jObject, "end"))) {
				Date end = formatter.parse(value);
				
				// The end is checked again only when it changed or when a field that affects it
				// changed.
				if(end.compareTo(jobEntity.getEndDatePlanning()) != 0
				|| jobDocument.getValue("BeginDatePlanning").hasChanged()
				|| jobDocument.getValue("EstimatedTime").hasChanged()
				|| jobDocument.getValue("Employee").hasChanged()) {
					
					end = checkTime(jobEntity, end, forceTimeCheck);
					if(end != null) {
						// A FALSE override means the end wins, and the estimate is reset to the
						// time that fits the span.
						if(forceTimeCheck != null
						&& forceTimeCheck == false) {
							jobEntity.setEstimatedTime(presetTime(jobEntity, jObject, true));
						}
						if( !jobEntity.getUseJobPlannings() ) {
							ProjectPlannings plannings = jobEntity.getProjectPlannings();
							// Plannings are dropped when the job gets shorter, so none fall after
							// the new end.
							if (plannings != null && end.before(jobEntity.getEndDatePlanning()) ) {
								plannings.removeAll(application);
							}
						}
						jobEntity.setEndDatePlanning(end);
					} else {
						// Tells validate() not to ask to force the time check after the user gave
						// it up.
						message = "AbandonTimeCheck";
					}
				}
			}

			
			// Occupation is worked out again for new jobs and when the employee changes, even if
			// the row sends none.
			if((J.notNull(value = getValue(jObject, OCCUPATION)) && jobDocument.isEnabled("Occupation")) ||
				jobDocument.getChangeState().notPersistent() ||
				jobDocument.getValue("Employee").hasChanged()) {
				
				Occupation oldOccupation = jobEntity.getOccupation();
				if(J.notNull(value)) {
					Occupation occupation = new OccupationDocument(application.getDocument(new DocumentLink(value)));
					jobEntity.setOccupation(occupation);
				}
				Occupation altOccupation = getOccupation(jobEntity, oldOccupation);
				if(altOccupation != null) {
					jobEntity.setOccupation(altOccupation);
				}
			}
			
			if(!jobDocument.isEnabled("Occupation"))
				addOccupationErrorMessage(jobDocument, getValue(jObject, OCCUPATION), getId(entity));
			

			if(J.notNull(value = getValue(jObject, FIXED)) && jobDocument.isEnabled("Fixed"))
				jobEntity.setFixed(new Boolean(value));

			if(J.notNull(value = getValue(jObject, AUTOMATEDTT)) && jobDocument.isEnabled("AutomatedReleaseForTimeTracker"))
				jobEntity.setAutomatedReleaseForTimeTracker(new Boolean(value));
			
			// For these fields an empty string clears the value, while a missing key leaves it as
			// is.
			if((value = getValue(jObject, CLOSED)) != null && jobDocument.isEnabled("Closed"))
				jobEntity.setClosed(value.isEmpty() ? null : formatter.parse(value));
			
			if(J.notNull(value = getValue(jObject, EXTERNAL)) && jobDocument.isEnabled("External"))
				jobEntity.setExternal(new Boolean(value));

			if((value = getValue(jObject, EXTERNALPRICE)) != null && jobDocument.isEnabled("ExternalPrice"))
				jobEntity.setExternalPrice(value.isEmpty() ? null : new Double(value));

			if((value = getValue(jObject, INTERNALPRICE)) != null && jobDocument.isEnabled("InternalPrice"))
				jobDocument.setValue("InternalPrice", value.isEmpty() ? new Value((byte) 2) : new Value(new Double(value).doubleValue()));

			if(J.notNull(value = getValue(jObject, PRIORITY)) && jobDocument.isEnabled("Priority")) {
				jobEntity.setPriority(value);
			}

			if(J.notNull(value = getValue(jObject, UNIT)) && jobDocument.isEnabled("Unit")) {
				jobDocument.setValue("Unit", new Value(new DocumentLink(value)));
				
			}
			
			hasChanged = jobDocument.getChangeState().needSave() ||
						jobDocument.getChangeState() == ChangeState.New;

		} else if( type == EntityType.MILESTONE) {
			Milestone milestoneEntity = (Milestone) entity;
			Document milestoneDocument = ((MilestoneDocument) milestoneEntity).getDocument();
			
			if(project != null &&
				entities.contains(project) &&
				!J.equal(project.getId(), milestoneEntity.getProject().getId())) {
				milestoneEntity.setProject(project);
			}
			
			if(J.notNull(value = getValue(jObject, DESCRIPTION)) && milestoneDocument.isEnabled("Description"))
				milestoneEntity.setDescription(value);
			else if(J.isNull(milestoneEntity.getDescription()))
				milestoneEntity.setDescription(milestoneEntity.getNumber());
			
			if(J.notNull(value = getValue(jObject, "start")) && milestoneDocument.isEnabled("Date"))
				milestoneEntity.setDate(formatter.parse(value));
			if(J.notNull(value = getValue(jObject, EMPLOYEE)) && milestoneDocument.isEnabled("Employee")) {
				Employee employee = new EmployeeDocument(application.getDocument(new DocumentLink(value)));
				milestoneEntity.setEmployee(employee);
			} else if (J.isNull(milestoneEntity.getEmployee())) {
				milestoneEntity.setEmployee(projectile.getCurrentEmployee());
			}
			
			if(J.notNull(value = getValue(jObject, FIXED)) && milestoneDocument.isEnabled("Fixed"))
					milestoneEntity.setFixed(new Boolean(value));
			if(J.notNull(value = getValue(jObject, MILESTONECATEGORY)) && milestoneDocument.isEnabled("MilestoneCategory"))
				milestoneDocument.setValue("MilestoneCategory", value);
				
			
			hasChanged =
				milestoneDocument.getChangeState().needSave() ||
				milestoneDocument.getChangeState() == ChangeState.New;
	
		} else if(type == EntityType.PROJECT_TIMING){
			ProjectTiming ptEntity = (ProjectTiming) entity;
			
			if(project != null &&
				entities.contains(project) &&
				!J.equal(project, ptEntity.getProject())){
				ptEntity.setProject(project);
				hasChanged = true;
			}
			if(J.notNull(value = getValue(jObject, "type"))){
				if(J.equal(value, "es"))
					value = "EndStart";
				else if(J.equal(value, "se"))
					value = "StartEnd";
				else if(J.equal(value, "ee"))
					value = "EndEnd";
				else if(J.equal(value, "ss"))
					value = "StartStart";
				ptEntity.setProjectOrder(value);
				hasChanged = true;
			}
			if(J.notNull(value = getValue(jObject, MINTIME))) {
				ptEntity.setMinTime(new Integer(value));
				hasChanged = true;
			}
			if(J.notNull(value = getValue(jObject, MAXTIME))) {
				ptEntity.setMaxTime(new Integer(value));
				hasChanged = true;
			}
			if(J.notNull(value = getValue(jObject, DAYSPERWEEK))) {
				ptEntity.setDaysPerWeek(new Integer(value));
				hasChanged = true;
			}
			if(J.notNull(value = getValue(jObject, "note"))) {
				ptEntity.setNote(value);
				hasChanged = true;
			}
		}
		
		if(hasChanged &&
			validate(entity, "save")) {
			entity.save();
			refreshLinks(entity, true, refreshables);
			// Saving may have left warnings; validating again records them as messages.
			if(getValidity(entity, false) != null)
				validate(entity, "save");
		}
	}
	
	/**
	 * "-" from the client means an empty value; a missing key or a non-string value gives null.
	 */
	private String getValue(JSONObject jObject, String key) {
		if(jObject.has(key)) {
			try {
				String value = jObject.getString(key);
				return value.equals("-") ? "" : value;
				
			} catch(JSONException ex) {
				return null;
			}
		} else {
			return null;
		}
	}
	
	/**
	 * One row: the id plus either only cached edits (diffMode) or the full display values,
	 * configured columns, errors and color.
	 */
	private JSONObject fillObject(Entity entity,
								  boolean diffMode,
								  Map<String, Value> variables) throws Exception {

		EntityType type = entity.getEntityType();
		String id = getId(entity);
		JSONObject jObject = new JSONObject();
		jObject.put("id", id);
		jObject.put(CHILDREN, new JSONArray());
		
		if(diffMode)
			mergeChanges(jObject, id);
		else {
			jObject.put("href", "?show=" + getValue(entity, "Link"));
			jObject.put(EXPANDED, new Boolean(getValue(entity, "Expanded")));
			jObject.put(NUMBER, getValue(entity, "Number"));
			jObject.put(DESCRIPTION, getValue(entity, "Name"));
			jObject.put("start", getValue(entity, "Start"));
			jObject.put("end", getValue(entity, "End"));
			jObject.put("type", type.toString().toLowerCase());
			
			if(type == EntityType.PROJECT) {
				jObject.put(ESTIMATEDTIME, getValue(entity, "ProjectTimePlanning"));
				jObject.put(FIXED, new Boolean(getValue(entity, "Fixed")));
				
				if(config.hasColumn("ActualTime"))
					jObject.put(ACTUALTIME, getValue(entity, "ActualTime"));
				if(config.hasColumn("External"))
					jObject.put(EXTERNAL, new Boolean(getValue(entity, "External")));
				if(config.hasColumn("LimitTimeTracking"))
					jObject.put(LIMITTIMETRACKING, new Boolean(getValue(entity, "LimitTimeTracking")));
				if(config.hasColumn("Priority"))
					jObject.put(PRIORITY, getValue(entity, "Priority"));
				if(config.hasColumn("Probability"))
					jObject.put(PROBABILITY, getValue(entity, "Probability"));
				if(config.hasColumn("Status"))
					jObject.put(STATUS, getValue(entity, "Active"));
				if( config.hasColumn( "TargetTime" ) ) {
					jObject.put( TARGETTIME, getValue( entity, "TargetTime" ) );
				}
				if(config.hasColumn("Unit"))
					jObject.put(UNIT, getValue(entity, "Unit"));
				
			} else if(type == EntityType.PROCESS) {
				jObject.put(TRACKEDTIME, fillTimeTracking(entity));
				
				jObject.put(ESTIMATEDTIME, getValue(entity, "EstimatedTime"));
				jObject.put(OCCUPATION, getValue(entity, "Occupation"));
				
				if(config.hasColumn("ActualTime"))
					jObject.put(ACTUALTIME, getValue(entity, "ActualTime"));
				if(config.hasColumn("External"))
					jObject.put(EXTERNAL, new Boolean(getValue(entity, "External")));
				if(config.hasColumn("State"))
					jObject.put(STATE, getValue(entity, "State"));
				if(config.hasColumn("Status"))
					jObject.put(STATUS, getValue(entity, "Status"));
				if( config.hasColumn( "TargetTime" ) ) {
					jObject.put( TARGETTIME, getValue( entity, "TargetTime" ) );
				}
				
				
			} else if(type == EntityType.JOB) {
				jObject.put(TRACKEDTIME, fillTimeTracking(entity));
				jObject.put(ESTIMATEDTIME, getValue(entity, "EstimatedTime"));
				
				if(config.hasColumn("Employee"))
					jObject.put(EMPLOYEE, getValue(entity, "Employee"));
				if(config.hasColumn("Occupation"))
					jObject.put(OCCUPATION, getValue(entity, "Occupation"));
				
				if(config.hasColumn("Fixed"))
					jObject.put(FIXED, new Boolean(getValue(entity, "Fixed")));
				if(config.hasColumn("ActualTime"))
					jObject.put(ACTUALTIME, getValue(entity, "ActualTime"));
				if(config.hasColumn("AutomatedReleaseForTimeTracker"))
					jObject.put(AUTOMATEDTT, new Boolean(getValue(entity, "AutomatedReleaseForTimeTracker")));
				if(config.hasColumn("Closed"))
					jObject.put(CLOSED, getValue(entity, "Closed"));
				if(config.hasColumn("External"))
					jObject.put(EXTERNAL, new Boolean(getValue(entity, "External")));
				if(config.hasColumn("ExternalPrice"))
					jObject.put(EXTERNALPRICE, getValue(entity, "ExternalPrice"));
				if(config.hasColumn("InternalPrice"))
					jObject.put(INTERNALPRICE, getValue(entity, "InternalPrice"));
				if(config.hasColumn("LimitTimeTracking"))
					jObject.put(LIMITTIMETRACKING, new Boolean(getValue(entity, "LimitTimeTracking")));
				if(config.hasColumn("Priority"))
					jObject.put(PRIORITY, getValue(entity, "Priority"));
				if(config.hasColumn("SourceJobExternalPrice"))
					jObject.put(SOURCEJOBEP, getValue(entity, "SourceJobExternalPrice"));
				if(config.hasColumn("State"))
					jObject.put(STATE, getValue(entity, "State"));
				if(config.hasColumn("Status"))
					jObject.put(STATUS, getValue(entity, "Status"));
				if( config.hasColumn( "TargetTime" ) ) {
					jObject.put( TARGETTIME, getValue( entity, "TargetTime" ) );
				}
				if(config.hasColumn("Unit"))
					jObject.put(UNIT, getValue(entity, "Unit"));
				
			} else if(type == EntityType.MILESTONE) {
				jObject.put(EMPLOYEE, getValue(entity, "Employee"));
				jObject.put(FIXED, new Boolean(getValue(entity, "Fixed")));
				if(config.hasColumn("MilestoneCategory"))
					jObject.put(MILESTONECATEGORY, getValue(entity, "MilestoneCategory"));
			
			}
			
			if(entities.contains(entity)){
				JSONArray errors = cachedErrors.get(id);
					
				if(errors != null) {
					jObject.put("errors", errors);
				}
			}
			
			String color = getColor(entity, variables);
			if(color != null)
				jObject.put("color", color);
			
			fillColumns(jObject, entity);
		}
		
		return jObject;
	}
	
	private void fillProject( Project project ) {
		
	}
	
	private String calculateWorkload(DocumentLink link, String start, String end) throws Exception {
		ComputationCache computationCache = ComputationCache.getInstance( application );
        EmployeeSnapshot employeeSnapshot = new EmployeeSnapshotImpl( application.getDocument(link) );
        WorkLoadInfo workLoad = employeeSnapshot.calculateWorkLoad(
        	projectile,
        	formatter.parse(start),
        	formatter.parse(end),
        	computationCache
        );

        String workLoadCaption = application.getCaption(link, false) + " " +
            Value.round( workLoad.getLoad() * 100.0, 1 ) + "%" +
            " | " +
            Value.round( workLoad.getEstimatedLoad() * 100.0, 1 ) + "%" +
            " ("+
            Value.round( workLoad.getMaxLoad() * 100.0, 1 ) + "%" +
            ")";
		
        return workLoadCaption;
	}
	
	/**
	 * Percent complete: jobs weighted by their estimate share, or a plain mean when the total
	 * estimate is zero. Example: 10 h at 50 and 30 h at 100 gives 88. With no jobs and no estimate
	 * the division gives NaN, and Math.round turns it into 0.
	 */
	private double calculateProcessState (Process process) {
		double processEstimatedTime = process.getEstimatedTime();
		double processState = 0;
			if (processEstimatedTime != 0) {
				for (Job job : process.getJobs()) {
				double jobEstimatedTime = job.getEstimatedTime();
				double jobState = job.getDocument().doubleValue("State");
				processState += jobState * (jobEstimatedTime / processEstimatedTime);
			}
		} else {
			for (Job job : process.getJobs())
				processState += job.getDocument().doubleValue("State");
			processState /= process.getJobs().size();
		}
		return Math.round(processState);
	}
	
	/**
	 * Combines the current status of all jobs; a process with no jobs counts as PLANNED.
	 */
	private JobStatus calculateProcessStatus( Process process ) {
		EntityList<Job> jobs	= process.getJobs();
		JobStatus processStatus	= JobStatus.PLANNED;
		for( int i=0; i<jobs.size(); i++ ) {
			if( i == 0 ) processStatus = jobs.get( i ).getStatus( application.getLocalTime().now().getTime() );
			else processStatus = JobStatus.add( processStatus, jobs.get( i ).getStatus( application.getLocalTime().now().getTime() ) );
		}
		return processStatus;
	}
	
	/**
	 * Unwraps the ancestor rows from addParentProject by following the first child down to this
	 * project. Ancestors the user may write (access 3 or more) are widened to the row's dates and
	 * saved.
	 */
	private JSONObject getChildData(JSONObject jParentData) throws Exception {
		String id = jParentData.getString("id");
		Document parentDoc = application.load(getLink(id));
		if(parentDoc.getAccess() >= 3) {
			Project parent = new ProjectDocument(parentDoc);
		
			Date start = formatter.parse(jParentData.getString("start"));
			Date end = formatter.parse(jParentData.getString("end"));
		
			if(parent.getProjectBeginDatePlanning().after(start))
				parent.setProjectBeginDatePlanning(start);
			if(parent.getProjectEndDatePlanning().before(end))
				parent.setProjectEndDatePlanning(end);
			parent.save();
		}
		
		JSONObject jChildData = jParentData.getJSONArray(CHILDREN).getJSONObject(0);
		
		if(!J.equal(jChildData.getString("id"), getId(project))) {
			jChildData = getChildData(jParentData.getJSONArray(CHILDREN).getJSONObject(0));
		}
		
		return jChildData;
	}
	
	/**
	 * Wraps the row in locked rows for each ancestor up to the top. Without write access the
	 * ancestor is fixed, and with less than read access it gets no link.
	 */
	private JSONObject addParentProject(Project project, JSONObject jChild, boolean diffMode) throws JSONException {
		JSONObject jParent = new JSONObject();
		JSONArray jChildren = new JSONArray();
		jChildren.put(jChild);
		jParent.put("id", getId(project));
		jParent.put(CHILDREN, jChildren );
		
		if(!diffMode) {
			if(((ProjectDocument) project).getDocument().getAccess() >= 2)
				jParent.put("href", "?show=" + getValue(project, "Link"));
			if(((ProjectDocument) project).getDocument().getAccess() >= 3) {
				jParent.put(FIXED, false);
			} else {
				jParent.put(FIXED, true);
			}
			jParent.put(NUMBER, getValue(project, "Number"));
			jParent.put(DESCRIPTION, getValue(project, "Name"));
			jParent.put(ESTIMATEDTIME, getValue(project, "ProjectTimePlanning"));
			jParent.put("start", getValue(project, "Start"));
			jParent.put("end", getValue(project, "End"));
			jParent.put(EXPANDED, true); 	
			jParent.put("locked", true);
			jParent.put("type", "project");
		}
		
		if(project.getParentProject() != null)
			jParent = addParentProject(project.getParentProject(), jParent, diffMode);
		
		return jParent;
	}
	
	private Project getTopProject(Project project) {
		if(project.getParentProject() != null)
			return getTopProject(project.getParentProject());
		else return project;
	}
	
	/**
	 * Adds the project, then its jobs, processes and milestones, then every subproject in the same
	 * way.
	 */
	private void addEntities(Project project, EntityList<Entity> entities) {
		entities.add(project);
		EntityList<Job> jobs = project.getJobs();
		EntityList<Process> processes = project.getProcesses();
		EntityList<Milestone> milestones = project.getMilestones();

		entities.addAll(jobs);
		entities.addAll(processes);
		entities.addAll(milestones);
		
		for(Project subProject : project.getSubprojects()) {
			addEntities(subProject, entities);
		}
	}

	private void addTimings(EntityList<Entity> entities, EntityList<ProjectTiming> timings, boolean forward) {
		EntityCache cache = new EntityCache();
		
		for(Entity entity : entities) {
			if(entity.getEntityType() == EntityType.PROCESS) {
				if(forward)
					timings.addAll(((Process) entity).getIncomingTimings(cache));
				else
					timings.addAll(((Process) entity).getOutgoingTimings(cache));
			}
			if(entity.getEntityType() == EntityType.MILESTONE) {
				if(forward)
					timings.addAll(((Milestone) entity).getIncomingTimings(cache));
				else
					timings.addAll(((Milestone) entity).getOutgoingTimings(cache));
			}
		}
	}
	
	/**
	 * "save" turns validity messages into cached errors and returns whether the entity may be
	 * saved. "delete" checks business rules (active project, tracked time, offers) and returns
	 * false if any error is cached for the entity. Cached errors stay until the caller clears
	 * them.
	 */
	private boolean validate(Entity entity, String action) throws JSONException {

		String id = getId(entity);
		
		if(action.equals("save")) {
			
			DocumentValidity validity = entity.checkValid();
			if(validity != null &&
					entity.getEntityType() != EntityType.PROJECT_TIMING) {
				
				Iterator fieldValidityIterator = validity.getDocumentValidities().iterator();
				while(fieldValidityIterator.hasNext()) {
					FieldValidity fieldValidity = (FieldValidity) fieldValidityIterator.next();
					String message = fieldValidity.getLocalizedComment().toString(application);
					if(fieldValidity.getValidity() == 1) {
						addMessage(id, message, WARNING);
					} else if(fieldValidity.getValidity() == 2) {
						addMessage(id, message, ERROR);
					}
				}
				
				Iterator invalidFieldIterator = validity.invalidFields();
				while(invalidFieldIterator.hasNext()) {
					String fieldname = (String) invalidFieldIterator.next();
					
					String message = Loc.name(fieldname).toString(application) + ": "
						+ validity.getComment(
							fieldname,
							new Language( application.getLanguage() ) );

					if(validity.getValidity(fieldname) == 1) {
						addMessage(id, message, WARNING); 
					} else if(validity.getValidity(fieldname) == 2) {
						addMessage(id, message, ERROR);
						if(fieldname.equals("EstimatedTime") &&
							entity instanceof Job &&
							checkTime((Job) entity) &&
							(this.message == null || !this.message.equals("AbandonTimeCheck"))) {
							// A lone estimate error caused by too little working time asks the
							// client whether to force the time check; with more errors no question
							// is asked.
							this.message = validity.size() == 1 ? "ForceTimeCheck" : null;
						}
					}
				}
			}
			
			return (validity == null || validity.isSaveable());
			
		} else if(action.equals("delete")) {

			if(entity.getEntityType() == EntityType.PROJECT) {
				Document config = projectile.getCustomization("Projectile");
				if(config != null && config.hasValue("DisallowDeleteActiveProjects") && config.booleanValue("DisallowDeleteActiveProjects")) {
					ProjectWorkflowConfig projectWorkflowConfig = (ProjectWorkflowConfig)application.getComponentOfType(ProjectWorkflowConfig.class);
					Collection activeStates = projectWorkflowConfig.getActiveStates();
					if( activeStates.contains(new Value(((Project)entity).getActive()))) {
						String message = application.getCaption("Error", "It is not allowed to delete active Projects");
						addMessage(id, message, ERROR);
					}
				}
			} else if(entity.getEntityType() == EntityType.PROCESS) {
				EntityList<Job> jobs = ((Process) entity).getJobs();
				
				for(Job job : jobs) {
					if(job.findTrackedTime() > 0 ||
					  (cachedTimeTrackingRanges.get(getId(job)) != null &&
					   cachedTimeTrackingRanges.get(getId(job)).length == 2)) {
						String message = application.getCaption("Error", "There have already been job times entered for this process, it must not be deleted");
						addMessage(id, message, ERROR);
						break;
					}
					
					Document jobDoc = job.getDocument();
					if(JobUtils.keepJobOffered(application, jobDoc)) {
						String message = application.getCaption("Error", "This job has already been attached to at least one offer postion; it must not be deleted");
						addMessage(id, message, ERROR);
						break;
					}
				}
				
			} else if(entity.getEntityType() == EntityType.JOB) {
				if(((Job) entity).findTrackedTime() > 0 ||
				   (cachedTimeTrackingRanges.get(id) != null &&
				    cachedTimeTrackingRanges.get(id).length == 2)) {
					String message = application.getCaption("Error", "There have already been job times entered for this job, it must not be deleted");
					addMessage(id, message, ERROR);
				}
				
				Document jobDoc = ((Job) entity).getDocument();
				
				if(JobUtils.keepJobOffered(application, jobDoc)) {
					String message = application.getCaption("Error", "This job has already been attached to at least one offer postion; it must not be deleted");
					addMessage(id, message, ERROR);
				}
				
				try {
					Document config = projectile.getCustomization("Projectile");
					if(config != null && config.hasValue("DisallowDeleteActiveProjectJobs") && 
						config.booleanValue("DisallowDeleteActiveProjectJobs") && 
						J.notNull(jobDoc.getValue("Project")) && (jobDoc.getValueForView(jobDoc.getIndex("TargetTime"), true).doubleValue() != 0.0d) ) {
						Document projectJobDoc = jobDoc.followLink("Project", false);
						ProjectWorkflowConfig projectWorkflowConfig = (ProjectWorkflowConfig)application.getComponentOfType(ProjectWorkflowConfig.class);
						Collection activeStates = projectWorkflowConfig.getActiveStates();
						if(J.notNull(projectJobDoc) && (null != activeStates) &&
							activeStates.contains( projectJobDoc.getValue( "Active" ) ) ) {
							String message = application.getCaption("Error", "This job has already TargetTime and is in an active project; it must not be deleted");
							addMessage(id, message, ERROR);
						}
					}
				} catch (DataNotFoundException e) {
					application.log(e);
				} catch (AccessException e) {
					application.log(e);
				}
			}
			
			return (cachedErrors.get(id) == null ||
					cachedErrors.get(id).length() == 0);
		}

		return true;
	}
	
	private boolean isSaveable(Entity entity, boolean check) {
		DocumentValidity validity = getValidity(entity, check);
		return (validity == null || validity.isSaveable());
	}
	
	/**
	 * Uses the validity already on the document. A process merges the validity of its jobs into
	 * the first one's object, so that object gets changed. checkValid runs only when nothing is
	 * there and check is true.
	 */
	private DocumentValidity getValidity(Entity entity, boolean check) {
		
		DocumentValidity validity = null;
		if(entity instanceof Project) {
			validity = ((ProjectDocument) entity).getDocument().getValidity(false);
		} else if(entity instanceof Job) {
			validity = ((Job) entity).getDocument().getValidity(false);
		} else if(entity instanceof Milestone) {
			validity = ((MilestoneDocument) entity).getDocument().getValidity(false);
		} else if(entity instanceof Process) {
			Process process = (Process) entity;
			for(Job job : process.getJobs()) {
				DocumentValidity jobValidity = job.getDocument().getValidity(false);
				if(jobValidity != null ) {
					if(validity == null) {
						validity = jobValidity;
					} else {
						validity.add(jobValidity);
					}
				}
			}
		}
		
		if(validity == null && check) {
			validity = entity.checkValid();
		}
		
		return validity;

	}
	
	/**
	 * Any ERROR entry in the whole grid blocks saving of the sort order and clearing of the
	 * caches.
	 */
	private boolean isSaveable() throws JSONException {
		
		if(cachedErrors.size() > 0)
			for(JSONArray jErrors : cachedErrors.values()){
				for(int i = 0; i < jErrors.length(); i++) {
					JSONObject jError = jErrors.getJSONObject(i);
					if(jError.getString("type").equals(ERROR))
						return false;
				}
			}
		return true;
	}
	
	/**
	 * Adds or removes the entity in the collection of an open view of its parent project, so that
	 * view shows the change. Only the first such view is changed and marked for redisplay.
	 */
	private void refreshLinks(Entity entity, boolean add, Set<DocumentLink> refreshables) throws Exception {
		
		Document document = null;
		DocumentLink projectLink = null;
		String link = null;
		
		
		EntityType type = entity.getEntityType();
		if(type == EntityType.PROJECT) {
			document = ((ProjectDocument) entity).getDocument();
			if(!J.equal(document.getId(), projectDoc.getId()))
				projectLink = document.documentLinkValue("ParentProject");
			link = "Subprojects";
		} else if(type == EntityType.PROCESS) {
			document = ((Process) entity).getDocument().followLink("Process", false);
			projectLink = document.documentLinkValue("Project");
			link = "Processes";
		} else if(type == EntityType.JOB) {
			document = ((Job) entity).getDocument();
			projectLink = document.documentLinkValue("Project");
			link = "Jobs";
		} else if(type == EntityType.MILESTONE) {
			document = ((MilestoneDocument) entity).getDocument();
			projectLink = document.documentLinkValue("Project");
			link = "Milestones";
		}
		
		if(projectLink != null) {
			// only the first view showing the project is updated
			for(Iterator viewIterator = application.getViews().iterator();
				viewIterator.hasNext();
				) {
				View view = (View) viewIterator.next();
				Document linkedDocument = view.getDocument();
				DocumentLink viewLink = new DocumentLink(linkedDocument);
				if(J.equal(viewLink, projectLink) &&
					!J.equal(new DocumentLink(document), projectLink)) {
					if(add)
						linkedDocument.collectionValue(link).add(new Value(document), (byte) 2);
					else
						linkedDocument.collectionValue(link).remove(new Value(document));
					
					refreshables.add(viewLink);
					break;
				}
			}
		}
	}
	
	private void updateProjectView() {
		Set<View> projectViews = application.getViewManager().getViewsForDocument(new DocumentLink(projectDoc));
		if(projectViews != null) {
			for(Iterator viewIterator = projectViews.iterator(); viewIterator.hasNext();) {
				View projectView = (View) viewIterator.next();
				// recalculate the figures of the displayed project
				projectDoc.recalculateFigures(new FigureAgeDefinition(FigureAgeMode.VIEW_DISPLAY), true, false);
				
				// update fieldflyers of the project view
				try {
					FieldFlyerUtils.setFlyerFolderInfo( projectView );
				} catch(Exception ex) {
				}
			}
		}
	}

	/**
	 * Builds ExtJS column definitions from the view mode config. It also adds new columns to
	 * sortedColumns and jobColumnsInProcess, which load and save use. Columns without a visible
	 * field in any template are left out.
	 */
	@Override
	public String getColumns() {
		String newColumns = "";
		
		List<Config.Column> allColumns = config.getCustomColumns(config.getConfigDocument(viewMode, true));
		for(Config.Column column : allColumns) {
			String name = column.field;
			String shortName = getShort(name);

			// excluded (extjs) configured columns
			if(shortName.equals("nbr") ||
					shortName.equals("des") ||
					shortName.equals("start") ||
					shortName.equals("end") ||
					shortName.equals("fix") ||
					shortName.equals("plt"))
				continue;
			
			if(!sortedColumns.contains(shortName)) {
				sortedColumns.add(shortName);
				if(!jobColumnsInProcess.contains(shortName) && column.visibleJob) jobColumnsInProcess.add(shortName);
			}
			
			String config = getColumn(shortName);
			config += ",hidden:" + (!column.visibleProject &&
						!column.visibleProcess &&
						!column.visibleJob &&
						!column.visibleMilestone);
			
			// adds disabled types
			String sep = "";
			String disabledTypes = ",disabledTypes:[";
			if(!column.visibleProject) {
				disabledTypes += "E.PROJECT";
				sep = ",";
			}
			if(!column.visibleProcess && !column.visibleJob) {
				disabledTypes += sep + "E.PROCESS";
				sep = ",";
			}
			if(!column.visibleJob) {
				disabledTypes += sep + "E.JOB";
				sep = ",";
			}
			if(!column.visibleMilestone) {
				disabledTypes += sep + "E.MILESTONE";
			}
			config += disabledTypes + "]";
			
			// Adds editable types
			sep = "";
			String editableTypes = ",editableTypes:[";
			
			if(column.editableProject) {
				editableTypes += "E.PROJECT";
				sep = ",";
			}
			
			if(column.editableProcess) {
				editableTypes += sep + "E.PROCESS";
				sep = ",";
			}
			
			if(column.editableJob) {
				if(column.editableProcess) {
					editableTypes += sep + "E.JOB";
				}
				else {
					// Editable job occupation is changed on the process row only, so a job column
					// stays non-editable for jobs.
					if(shortName.equals("occ") && jobOccupationEditable) {
						editableTypes += sep + "E.PROCESS";
					}
					else {
						editableTypes += sep + "E.JOB,E.PROCESS";	
					}
				}
				sep = ",";	
			}
			
			if(column.editableMilestone) {
				editableTypes += sep + "E.MILESTONE";
			}
			config += editableTypes + "]";
			
			if(shortName.equals("occ") && jobOccupationEditable)
				config += ",disableIfMultiple:true";
			
			String type = null;
			if(column.visibleProject) {
				type = "Project";
			} else if(column.visibleProcess) {
				type = "Process";
			} else if(column.visibleJob) {
				type = "Job";
			} else if(column.visibleMilestone) {
				type = "Milestone";
			}
				
			if(type != null) {
				config += getCustomColumn(type, shortName);
			}
			
			columns.put(shortName, config);
			
		}
		
		for(String column : sortedColumns) {
			
			String fieldName = getName(column, false);
			DocumentField field = application.getTemplate("Project").getField(fieldName);
			if(field == null || !field.isVisible()) {
				field = application.getTemplate("Process").getField(fieldName);
				if(field == null || !field.isVisible()) {
					field = application.getTemplate("Job").getField(fieldName);
					if(field == null || !field.isVisible()) {
						field = application.getTemplate("Milestone").getField(fieldName);
						if(field == null || !field.isVisible())
							continue;
					}
				}
			}
				
			String columnConfig = columns.get(column);
			
			if(columnConfig != null) {	
				String newColumn = ", new COL({dataIndex:'" + column + "'" + columnConfig + "})";
				
				newColumns += newColumn + "\n";
			}
		}
		return newColumns;
	}
	
	
	/**
	 * Client settings for built-in short columns; other keys give an empty string and rely on
	 * getCustomColumn.
	 */
	private String getColumn(String column) {
		
		String config = "";
		if(column.equals(STATUS)) {
			config = ",width:20";
		} else if(column.equals(TARGETTIME) ||
		   column.equals(ACTUALTIME)) {
			config = ",width:40,talign:'right',use:'duration'";
		} else if(column.equals(CLOSED) ){
			config =  ",width:70,editor:new Ext.form.DateField({format:dateformat}),renderer:function(v){return Ext.isDate(v) ? Ext.util.Format.dateRenderer(dateformat)(v) || '-' : '-'},talign:'center'";
		} else if(column.equals(EMPLOYEE) ){
			config = ",width:100,use:'combobox',url:config.ajaxRequest + '?cmd=ext-plugin&plugin=gantt&action=json&mode=employees&jsonid=" +
					jsonId + "',dependencies:['occ','uni','start','end'],tbarDeps:['suitableemployees','workload']";
		} else if(column.equals(OCCUPATION) ){
			config = ",width:100,use:'combobox',url:config.ajaxRequest + '?cmd=ext-plugin&plugin=gantt&action=json&mode=occupations&jsonid=" +
					jsonId + "',dependencies:['type']";
		} else if(column.equals(PRIORITY) ){
			config = ",width:50,use:'combobox',url:config.ajaxRequest + '?cmd=ext-plugin&plugin=gantt&action=json&mode=priority&jsonid=" +
					jsonId + "'";
		} else if(column.equals(EXTERNAL) ){
			config = ",width:20,use:'checkbox'";
		} else if(column.equals(LIMITTIMETRACKING) ){
			config = ",width:20,use:'checkbox'";
		} else if(column.equals(AUTOMATEDTT) ){
			config = ",width:20,use:'checkbox'";
		} else if(column.equals(PROBABILITY) ){
			config = ",width:40,use:'combobox',url:config.ajaxRequest + '?cmd=ext-plugin&plugin=gantt&action=json&mode=probability&jsonid=" +
					jsonId + "',renderer:function(v){return (v||0)+' %';},talign:'right'";
		} else if(column.equals(EXTERNALPRICE) ||
				column.equals(INTERNALPRICE) ){
			config = ",width:45,decimalSeparator:',',use:'money',currencyUnit:'" + currency + "'";
			
		} else if(column.equals(UNIT) ){
			config = ",width:40,use:'combobox',url:config.ajaxRequest + '?cmd=ext-plugin&plugin=gantt&action=json&mode=units&jsonid=" +
					jsonId + "',dependencies:['type']";
		} else if(column.equals(MILESTONECATEGORY) ){
			config = ",width:40,use:'combobox',url:config.ajaxRequest + '?cmd=ext-plugin&plugin=gantt&action=json&mode=milestoneCategory&jsonid=" +
					jsonId + "'";
		} else if(column.equals(STATE) ){
			config = ",width:30,renderer:function(v){return String.format('{0} %',parseInt(v)||0);},talign:'right'";
		} else if(column.equals(SOURCEJOBEP) ){
			config = ",width:50";
		}
		return config;
	}
	
	/**
	 * Client settings derived from the field definition: subtype first, then combobox, then the
	 * value type. Process fields missing on the template are looked up on Job.
	 */
	private String getCustomColumn(String templateName, String fieldName) {
	
		String config = "";
		DocumentTemplate template = application.getTemplate(templateName);
		
		if(!template.has(fieldName)) {
			// process templates may lack columns but need config from job
			if(templateName.equals("Process")) {
				template = application.getTemplate("Job");
				if(!template.has(fieldName))
					return config;
			} else {
				return config;
			}
		}
		
		DocumentField field = template.getField(fieldName);
		
		// detect special values
		Value subType = field.getProperty("SubType");
		if(subType != null) {
			
			if(subType.stringValue().equals("DURATION")) {
				config += ",width:50,talign:'right',use:'duration'";
				return config;
			} else if(subType.stringValue().equals("MONEY")) {
				config += ",width:45,decimalSeparator:',',use:'money',currencyUnit:'" + currency + "'";
				return config;
			}
		}
		
		// fields with a query or collection become a combobox
		Value query = field.getProperty("Query");
		Value collection = field.getProperty("Collection");
		// Type 7 is a collection field and is left out of the combobox rule.
		if(field.getType() != 7 &&
			(query != null ||
			collection != null)) {
			config += ",width:50,use:'combobox',url:config.ajaxRequest + '?cmd=ext-plugin&plugin=gantt&action=json&mode=values&jsonid=" +
						jsonId + "',dependencies:['type','field']";
			return config;
		}
		
		switch(field.getType()) {
			case 3:
				config += ",width:20,use:'checkbox'";
				break;
			case 4:
				config += ",width:50,editor:new Ext.form.DateField({format:dateformat}),renderer:function(v){ if( v!='' && !Ext.isDate(v) ) v = Date.parseDate(v, 'Y-m-d'); return Ext.isDate(v) ? Ext.util.Format.dateRenderer(dateformat)(v) || '-' : '-'},talign:'center'";
				break;
			case 0:
				config += ",width:50,editor:new Ext.form.TextField()";
				break;
			case 1:
				config += ",width:50,editor:new Ext.form.NumberField(),talign:'right'";
				break;
			case 2:
				config += ",width:50,editor:new Ext.form.NumberField(),talign:'right'";
				break;
		}
		return config;
	}
	
	@Override
	public String getNames() {
		String names = "nbr : '" + Loc.name("Number").toString( application ) + "',\n" +
					   DESCRIPTION + " : '" + Loc.name("Description").toString( application ) + "',\n" +
					   FIXED + " : '" + Loc.name("Fixed").toString( application ) + "',\n" +
					   ESTIMATEDTIME + " : '" + Loc.name("EstimatedTime").toString( application ) + "',\n";

		Iterator iterator = columns.keySet().iterator();
		while(iterator.hasNext()) {
			String column = (String) iterator.next();
			
			if(column.equals("_cbs") ||
			   column.equals("start") ||
			   column.equals("end"))
					continue;
			
			String newName = column + " : '" + Loc.name(getName(column, true)).toString( application ) + "',";
			names += newName + "\n";
		}
		
		return names;
	}
	
	private String getName(String name, boolean caption) {
		if(standardColumnNames.containsKey(name))
			name = standardColumnNames.get(name);
		
		if(caption) {
			Config.Column column = config.getColumn(name);
			if(column != null &&
				column.caption != null)
				return column.caption;
			else if(column == null)
				application.log("could not load column " + name);
		}
		
		return name;
		
	}

	private String getShort(String name) {
		if(standardColumnShort.containsKey(name))
			name = standardColumnShort.get(name);
		return name;
	}
		
	/**
	 * Adds the value of each configured column that the document shows. For a process these come
	 * from the linked process document.
	 */
	private void fillColumns(JSONObject jObject, Entity entity) throws Exception {
		
		EncodingManager encoding = EncodingManager.getInstance();
		EntityType type = entity.getEntityType();
		Document document = null;
		
		if(type == EntityType.PROJECT) {
			document = ((ProjectDocument) entity).getDocument();
		} else if(type == EntityType.PROCESS) {
			document = ((Process) entity).getDocument();
			if(document != null) {
				document = document.followLink("Process", false);
			}
		} else if(type == EntityType.JOB) {
			document = ((Job) entity).getDocument();
		} else if(type == EntityType.MILESTONE) {
			document = ((MilestoneDocument) entity).getDocument();
		}
		
		if(document != null) {
			for(String column : sortedColumns) {
				
				if(column.equals("_cbs") ||
				   column.equals("pre"))
						continue;
				
				if(document.hasValue(column) &&
					document.isVisible(column)) {
					
					Value value = document.getValueForView(document.getIndex(column));
					String result = "";

					if(!J.isNull(value)) {
						switch(value.getType()) {
							case 3:
								result = value.booleanValue() ? "true" : "false";
								break;
							case 4:
								result = formatter.format(value.dateValue().getTime());
								break;
							case 5:
								result = formatter.format(value.dateValue().getTime());
								break;
							case 1:
								result = "" + value.intValue();
								break;
							case 2:
								result = "" + value.doubleValue();
								break;
							default:
								result = encoding.uni2html(document.getLocalizedValue(column, value));
								break;
						}
					}
					
				   // value is read before the null check, so getValueForView must give a Value
				   // even when the field is empty.
				   if(value.getType() == 3)
					   jObject.put(column, new Boolean(result));
				   else
					   jObject.put(column, result);
				}
			}
		}
	}
	
	/**
	 * Writes row columns into the document. A process passes them to every job when its process
	 * document allows the field. An empty string sets a null value of the field's type.
	 */
	private void saveColumns(Entity entity, JSONObject jObject) throws Exception {
		
		EntityType type = entity.getEntityType();
		Document document = null;
		Process process = null;
		Document processDoc = null;
		
		if(type == EntityType.PROJECT) {
			document = ((ProjectDocument) entity).getDocument();
		} else if(type == EntityType.PROCESS) {
			process = (Process) entity;
			document = process.getDocument();
			processDoc = document.followLink("Process", false);
		} else if(type == EntityType.JOB) {
			document = ((Job) entity).getDocument();
		} else if(type == EntityType.MILESTONE) {
			document = ((MilestoneDocument) entity).getDocument();
		}
		
		if(document != null) {
			for(String column : sortedColumns) {

				if(column.equals("_cbs") ||
				   column.equals("pre"))
					   continue;

				String data = getValue(jObject, column);
				
				if(migrationColumns.contains(column)) {
					// These columns are stored under their full field names, not their short keys.
					column = standardColumnNames.get(column);
				}
					
				boolean allJobs = processDoc != null && processDoc.has(column) && processDoc.isEnabled(column);
				boolean allowed = document.has(column) && document.isEnabled(column) && document.isPersistent(document.getIndex(column));

				if(data != null &&
				   (allJobs || allowed)) {
					if(document.has(column) &&
						document.getProperty(column, "HandDownDialog") != null) {
						// Turns off the hand-down dialog, since no dialog can be answered during a
						// grid save.
						document.setProperty(column, "HandDownDialog", 0);
					}
					
					Value value = document.getValue(column);
					switch(value.getType()) {
						case 0:
							value = new Value(data);
							break;
						case 3:
							value = data.isEmpty() ? new Value((byte) 3) : new Value(new Boolean(data).booleanValue());
							break;
						case 4:
							value = data.isEmpty() ? new Value((byte) 4) : new Value(formatter.parse(data));
							break;
						case 8:
							value = data.isEmpty() ? new Value((byte) 8) : new Value(new DocumentLink(data));
							break;
						case 1:
							value = data.isEmpty() ? new Value((byte) 1) : new Value((int) (new Integer(data)).intValue());
							break;
						case 2:
							value = data.isEmpty() ? new Value((byte) 2):  new Value(new Float(data).floatValue());
							break;
					}
					
					if(allJobs) {
						for(Job job : process.getJobs()) {
							job.getDocument().setValue(column, value);
						}
					} else {
						document.setValue(column, value);
					}
				}
			}
		}
	}

	/**
	 * Fills a row with unsaved edits only. New children are shown again if they are still invalid
	 * or not yet in entities; deletions are held back while they have errors.
	 */
	private void mergeChanges(JSONObject jObject, String id) throws JSONException {
		Map<String, String> values = cachedChanges.get(id);
		
		if(values != null) {
			for(String key : values.keySet()) {
				if(key.equals(CHILDREN)) {
					JSONArray jChildren = new JSONArray(values.get(key));
					JSONArray jNewChildren = new JSONArray();
					for(int i = 0; i < jChildren.length(); i ++) {
						JSONObject jChild = jChildren.getJSONObject(i);
						String childId = jChild.getString("id");
						
						if(!newValidEntities.contains(childId)){
							if(newEntities.containsKey(childId) &&
								cachedErrors.containsKey(getId(newEntities.get(childId))) &&
								!isSaveable(newEntities.get(childId), false)) {
								
								JSONObject jNewChild = new JSONObject();
								jNewChild.put("id", jChild.getString("id"));
								jNewChild.put(CHILDREN, jChild.getJSONArray(CHILDREN));
								jNewChildren.put(jNewChild);
								
								mergeChanges(jNewChild, childId);
									
							} else if(!newEntities.containsKey(childId) ||
									  !entities.contains(newEntities.get(childId))) {
								jNewChildren.put(jChild);
								mergeChanges(jChild, childId);
							}
						}
					}
					
					jObject.put(key, jNewChildren);
				} else if(key.equals(DELETED) &&
						  id.startsWith("P_")) {
					JSONArray jDeleted = new JSONArray(values.get(key));
					JSONArray jNewDeleted = new JSONArray();
					
					for(int i = 0; i < jDeleted.length(); i ++) {
						String deletedId = jDeleted.getString(i);
						if(!cachedErrors.containsKey(deletedId))
							jNewDeleted.put(deletedId);
					}
					jObject.put(key, jNewDeleted);
				} else {
					String value = values.get(key);
					
					try {
						if(value.startsWith("^.|"))
							value = application.getCaption(new DocumentLink(value), false);
						else {
							DocumentTemplate template = getTemplate(jObject.getString("type"));
							
							if(template.hasValue(getName(key, false))) {
								DocumentField field = template.getField(getName(key, false));
								if(field.getProperty("Collection") != null) {
									value = field.formatAndLocalize(application, new Value(value));
								}
							}
						}
					} catch (Exception ex) {}

					jObject.put(key, value);
				}
			}
		}
	}
	
	@Override
	public String getAllColumns() {
		return "['nbr','des','" + ESTIMATEDTIME + "','" + CollectionUtils.toString(sortedColumns, "','") + "','fix']";
	}
	
	@Override
	public String getJobColumnsInProcess() {
		return "['" + CollectionUtils.toString(jobColumnsInProcess, "','") + "','errors']";
	}
	
	@Override
	public String getInheritJobFields() {
		return jobOccupationEditable ? 
				"'des,ext,fix,pri,uni,are,ehp,ihp,sep'" : 
				"'des,ext,fix,pri,uni,occ,are,ehp,ihp,sep'";
	}
	
	/**
	 * Default column order plus the maps between short keys and field names. "Active" and "Status"
	 * both map to the status column.
	 */
	private void initDefaultColumns() {
		sortedColumns.add(EMPLOYEE);
		sortedColumns.add(OCCUPATION);
		sortedColumns.add(CLOSED);
		sortedColumns.add(PRIORITY);
		sortedColumns.add(EXTERNAL);
		sortedColumns.add(LIMITTIMETRACKING);
		sortedColumns.add(AUTOMATEDTT);
		sortedColumns.add(PROBABILITY);
		sortedColumns.add(EXTERNALPRICE);
		sortedColumns.add(INTERNALPRICE);
		sortedColumns.add(TARGETTIME);
		sortedColumns.add(ACTUALTIME);
		sortedColumns.add(SOURCEJOBEP);
		sortedColumns.add(UNIT);
		sortedColumns.add(MILESTONECATEGORY);
		sortedColumns.add(STATE);
		// status column
		sortedColumns.add(STATUS);
		
		// job columns
		jobColumnsInProcess.add(EMPLOYEE);
		jobColumnsInProcess.add(FIXED);
		jobColumnsInProcess.add(CLOSED);
		jobColumnsInProcess.add(PRIORITY);
		jobColumnsInProcess.add(UNIT);
		jobColumnsInProcess.add(LIMITTIMETRACKING);
		jobColumnsInProcess.add(AUTOMATEDTT);
		jobColumnsInProcess.add(EXTERNALPRICE);
		jobColumnsInProcess.add(INTERNALPRICE);
		jobColumnsInProcess.add(SOURCEJOBEP);
		
		// field names to short column names
		standardColumnShort.put("Number", NUMBER);
		standardColumnShort.put("BeginDatePlanning", "start");
		standardColumnShort.put("ProjectBeginDatePlanning", "start");
		standardColumnShort.put("Date", "start");
		
		standardColumnShort.put("EndDatePlanning", "end");
		standardColumnShort.put("ProjectEndDatePlanning", "end");
		
		
		standardColumnShort.put("Description", DESCRIPTION);
		standardColumnShort.put("EstimatedTime", ESTIMATEDTIME);
		standardColumnShort.put("ProjectTimePlanning", ESTIMATEDTIME);
		
		standardColumnShort.put("Closed", CLOSED);
		standardColumnShort.put("Employee", EMPLOYEE);
		standardColumnShort.put("Occupation", OCCUPATION);
		standardColumnShort.put("Priority", PRIORITY);
		standardColumnShort.put("External", EXTERNAL);
		standardColumnShort.put("LimitTimeTracking", LIMITTIMETRACKING);
		standardColumnShort.put("AutomatedReleaseForTimeTracker", AUTOMATEDTT);
		standardColumnShort.put("Probability", PROBABILITY);
		standardColumnShort.put("ExternalPrice", EXTERNALPRICE);
		standardColumnShort.put("InternalPrice", INTERNALPRICE);
		standardColumnShort.put("TargetTime", TARGETTIME);
		standardColumnShort.put("ActualTime", ACTUALTIME);
		standardColumnShort.put("SourceJobExternalPrice", SOURCEJOBEP);
		standardColumnShort.put("Unit", UNIT);
		standardColumnShort.put("MilestoneCategory", MILESTONECATEGORY);
		standardColumnShort.put("State", STATE);
		standardColumnShort.put("Fixed", FIXED);
		standardColumnShort.put("Status", STATUS);
		standardColumnShort.put("Active", STATUS);
				
		
		// short column names to field names
		standardColumnNames.put(NUMBER, "Number");
		standardColumnNames.put(DESCRIPTION, "Description");
		standardColumnNames.put(ESTIMATEDTIME, "EstimatedTime");
		
		standardColumnNames.put(CLOSED, "Closed");
		standardColumnNames.put(EMPLOYEE, "Employee");
		standardColumnNames.put(OCCUPATION, "Occupation");
		standardColumnNames.put(PRIORITY, "Priority");
		standardColumnNames.put(EXTERNAL, "External");
		standardColumnNames.put(LIMITTIMETRACKING, "LimitTimeTracking");
		standardColumnNames.put(AUTOMATEDTT, "AutomatedReleaseForTimeTracker");
		standardColumnNames.put(PROBABILITY, "Probability");
		standardColumnNames.put(EXTERNALPRICE, "ExternalPrice");
		standardColumnNames.put(INTERNALPRICE, "InternalPrice");
		standardColumnNames.put(TARGETTIME, "TargetTime");
		standardColumnNames.put(ACTUALTIME, "ActualTime");
		standardColumnNames.put(SOURCEJOBEP, "SourceJobExternalPrice");
		standardColumnNames.put(UNIT, "Unit");
		standardColumnNames.put(MILESTONECATEGORY, "MilestoneCategory");
		standardColumnNames.put(STATE, "State");
		standardColumnNames.put(FIXED, "Fixed");
		standardColumnNames.put(STATUS, "Status");

		// columns saved under their field names
		migrationColumns.add(LIMITTIMETRACKING);
		migrationColumns.add(PROBABILITY);
	}

	/**
	 * Adds a message for an id unless the same type and text is already there, and picks the color
	 * for its severity.
	 */
	private void addMessage(String id, String message, String type) {
		
		JSONArray jErrors = cachedErrors.get(id);
		if(jErrors == null) {
			jErrors = new JSONArray();
		}
		JSONObject jError = new JSONObject();
		
		String color = "#" + Value.toHex(getVisual().getErrorColor());
		if(type.equals(WARNING))
			color = "#" + Value.toHex(getVisual().getWarningColor());
		else if(type.equals(INFORMATION))
			color = "#" + Value.toHex(getVisual().getInfoColor());
		
		try {
			jError.put("type", type);
			jError.put("color", color);
			jError.put("text", message);
			
			for(int i = 0; i < jErrors.length(); i ++) {
				if(jError.equals(jErrors.get(i)))
					return;
			}
			
			jErrors.put(jError);
			cachedErrors.put(id, jErrors);
		} catch (JSONException ex) {}
	}
	
	/**
	 * Row color: highest job priority for a process or own priority for a job, then top project or
	 * entity type, then milestone category. Null when no format gives a background color.
	 */
	private String getColor(Entity entity, Map<String, Value> variables) {
		ValueFormatContainer valueFormatContainer = (ValueFormatContainer)application.getComponentOfType(ValueFormatContainer.class);
		ValueBasedFormat format = null;
		
		ValueBasedFormats componentFormats = valueFormatContainer.getVisualFormat (application, application.getTemplate("Job"), "Priority");
		
		String priority = null;
		if(componentFormats != null) {
			// color by priority, for processes by the highest job priority
			if(entity.getEntityType() == EntityType.PROCESS) {
				for(Job job : ((Process) entity).getJobs()) {
					String newPriority = job.getPriority();
					
					// Priorities are compared as strings, so "10" sorts before "9".
					if(J.isNull(priority) || newPriority.compareTo(priority) > 0)
						priority = newPriority;
				}
				if(J.notNull(priority))
					format = componentFormats.evaluate(new Value(priority), variables);
			} else if(entity.getEntityType() == EntityType.JOB) {
				String jobPriority = ((Job) entity).getPriority();
				if(J.notNull(jobPriority))
					format = componentFormats.evaluate(new Value(jobPriority), variables);
			}
		}

		// otherwise color by top project or entity type
		if(J.isNull(format) || J.isNull(format.getBackgroundColor())) {
			componentFormats = valueFormatContainer.getVisualFormat (application, application.getTemplate("Project"), "Project");
			
			if(componentFormats != null) {
				if(getId(entity).equals(getId(topProject))) {
					format = componentFormats.evaluate(new Value("TOPPROJECT"), variables);
				}
				
				if(J.isNull(format) || J.isNull(format.getBackgroundColor())) {
					format = componentFormats.evaluate(new Value(entity.getEntityType().toString()), variables);
				}
			}
		}
		
		// otherwise color by milestone category
		if(J.isNull(format) || J.isNull(format.getBackgroundColor())) {
			componentFormats = valueFormatContainer.getVisualFormat (application, application.getTemplate("Milestone"), "MilestoneCategory");
			
			if(componentFormats != null && entity.getEntityType() == EntityType.MILESTONE) {
				String milestoneCategory =  ((MilestoneDocument) entity).getDocument().stringValue("MilestoneCategory");
			
				if(J.notNull(milestoneCategory))
					format = componentFormats.evaluate(new Value(milestoneCategory), variables);
			}
		}
		
		if(J.notNull(format) && J.notNull(format.getBackgroundColor()))
			return "#" + Value.toHex(format.getBackgroundColor());
		else 
			return null;
	}
	
	/**
	 * Occupation after an employee or occupation change. A fixed occupation always follows the
	 * employee; a preset one fills only an empty value. A fixed occupation that already matches on
	 * an unchanged stored job is kept. Without either rule an empty value falls back to the
	 * default occupation.
	 */
	private Occupation getOccupation(Job job, Occupation oldOccupation) throws Exception {
		Value link = job.getDocument().getValue("Occupation");
		
		Document projectDoc = ((ProjectDocument) job.getProject()).getDocument();
		
		boolean preset = projectDoc.hasValue("PresetOccInJobs") && (projectDoc.booleanValue("PresetOccInJobs"));
		boolean fix = projectDoc.hasValue("FixOccInJobs") && (projectDoc.booleanValue("FixOccInJobs"));
		
		if (fix || preset) {
			Value employeeOccupation = getEmployeeOccupation(job, fix);
			
			Value oldOccupationValue = oldOccupation != null ? new Value(((OccupationDocument) oldOccupation).getDocument()) : null;
			// Assumes getEmployeeOccupation gave a non-null value, which it always does in the
			// code shown.
			if(fix && oldOccupation != null && oldOccupationValue.equals(employeeOccupation) &&
				job.getDocument().getChangeState().isPersistent() && !job.getDocument().getValue("Employee").hasChanged()) {
				return oldOccupation;
			}
			if (fix || (preset && link.isNull()))
				link = employeeOccupation;
			return link.isNull() ? null : new OccupationDocument(application.getDocument(link.documentLinkValue()));
		}
		else
			return new OccupationDocument(application.getDocument(link.isNull() ? projectile.getDefaultOccupation() : link.documentLinkValue()));
		
	}

	/**
	 * Occupation from the employee's contract on today (fix) or on the job start. Without a
	 * contract, the employee default may be used; otherwise the result is a null link value.
	 */
	private Value getEmployeeOccupation(Job job, boolean fix) {
		Value link = new Value((byte) 8);
		
		// employee contract occupations are only available if the templates have the fields
		DocumentTemplate employeeContractTemplate = application.getTemplate("EmployeeContract");
		DocumentTemplate employeeTemplate = application.getTemplate("Employee");
		if (employeeContractTemplate.hasValue("Occupation") &&
				employeeTemplate.hasValue("DefaultOccupation")) {
			
			
			Employee employee = job.getEmployee();
			Date date = fix ? application.getLocalTime().today().getTime() : job.getBeginDatePlanning();
			
			EmployeeContract contract = employee.getContract( date, Employee.FindContract.ONLY_SUITABLE );
			if (contract != null)
				link = ((EmployeeContractDocument) contract).getDocument().getValue("Occupation");
			else {
				// && binds tighter than ||, so a Freelancer matches even when fix is false.
				if(fix &&
						job.getEmployee().getStatus().equals( "External" ) || 
						job.getEmployee().getStatus().equals( "Freelancer" )) {
					link = ((EmployeeDocument) job.getEmployee())
							.getDocument()
							.getValue("DefaultOccupation");
				}
			}
			
		}
		return link;
	}
	
	@Override
	public boolean getSpecial(String feature) {
		if(feature.equals("calculatedTime")) {
			DocumentTemplate template = application.getTemplate("Job");
			return template.hasValue("CalculatedTime");
		}
		
		return false;

	}
	
	public void performSpecial(String feature) throws Exception {
		if(feature.equals("calculatedTime"))
			confirmCalculatedTime();
	}
	
	/**
	 * Copies CalculatedTime into the estimate of every job that has one, saving each one that
	 * validates. Failures are logged per job.
	 */
	private void confirmCalculatedTime() {
		
		for(Job job : project.findAllJobs()) {

			Document jobDoc = job.getDocument();
			if(jobDoc.hasValue("CalculatedTime")
			&& ! jobDoc.getValue("CalculatedTime").isNull()) {
				job.setEstimatedTime(jobDoc.doubleValue("CalculatedTime"));
				try {
					if( validate(job, "save") )
						job.save();
				} catch (Exception ex) {
					application.log(ex);
				}
			}
		}
	}

	private void resetJobTargetTime(Document jobDocument, Job job) throws ApplicationException, DatastoreException {
		// clear the target time of the new job if the ServiceCost template exists
		boolean version2172 = application.getTemplate( application.getDefaultDatastore(), "ServiceCost") != null;
		if( version2172 ) {
			jobDocument.setValue( "TargetTime", new Value( ( byte ) 2 ) );
			job.save(); 
		}
	}
	
	/**
	 * Adds an error when an occupation change conflicts with the field's EnabledCondition, meaning
	 * time on the job is already billed or tracked. It compares against the stored version of the
	 * document.
	 */
	private void addOccupationErrorMessage(Document jobDocument, String value, String id)
			throws MalformedDocumentLinkException, JSONException {
		
		Document original = new Document(jobDocument, true, false);
		if(jobDocument.getState() != 0) {
			
			try {
				original.cloneFrom(jobDocument, true, false, false);
				original.reload();
			} catch (DataNotFoundException ex) {
				if(!application.currentTransaction().getDeleting(jobDocument))
					application.log(ex);
			} catch (DatastoreException ex) {
				application.log(ex);
			}
			
			if (original != null &&
				value != null &&
				! new Value (new DocumentLink(value))
				.compareTo(
					(byte)0,
					original.getValue("Occupation"))) {
					
				Value enabledCondition = jobDocument.getField("Occupation").getProperty("EnabledCondition");
				if (enabledCondition != null && !enabledCondition.isNull()) {
					String condition = enabledCondition.stringValue();
					if (condition.equals("NoTimeBilled") && jobDocument.hasValue("BilledTime") && jobDocument.doubleValue("BilledTime") > 0) {
						String message = application.getCaption("Validity", "Time on this job has already been billed, occupation may not be altered");
						addMessage(id, message , ERROR);
					}
					if (condition.equals("NoTimeTracked") && jobDocument.hasValue("ActualTime") && jobDocument.doubleValue("ActualTime") > 0) {
						String message = application.getCaption("Validity", "Time on this job has already been tracked, occupation may not be altered");
						addMessage(id, message , ERROR);
					}
				}
			}
		}
	}
	
	/**
	 * Recalculates budget data after a save, but only when the project property asks for it and
	 * the project is in an active state.
	 */
	private void recalculateBudgetData() {
		Value recalculateBudgetData = projectDoc.getProperty("RecalculateBudgetData");
		if ( J.notNull(recalculateBudgetData) && recalculateBudgetData.booleanValue()) {
			try {
				// Only recalculate if the Project is Active
				ProjectWorkflowConfig projectWorkflowConfig = (ProjectWorkflowConfig)application.getComponentOfType(ProjectWorkflowConfig.class);
				Collection activeStates = projectWorkflowConfig.getActiveStates();
				if( activeStates.contains(projectDoc.getValue("Active"))) {
					ProjectUtils.recalculate(projectDoc);
				}
			} catch (Exception ex) {
				application.log(ex);
			}

		}
	}

    /**
     * With the emergency flag set, keeps the stored timings so that a save which drops all of them
     * can be noticed.
     */
    private void backupDeletedProjectTimings() {
    	if(EmergencyFlags.activateGui4ProjectPlanningTimingBackup) {
    		backupTimings = new EntityListImpl<>();
    		EntityList<ProjectTiming> timings = getTimings();
    		if(timings != null) {
    			backupTimings = timings;
    		}
    	}
    }
	
    /**
     * Raises "RestoreTimings" when timings existed before the save and none of them are left after
     * it.
     */
    private void checkDeletedProjectTimings() {
		if(EmergencyFlags.activateGui4ProjectPlanningTimingBackup) {
			EntityList<ProjectTiming> timings = getTimings();
			if(backupTimings.size() > 0 &&
				timings != null) {
				if(timings.size() > 0) {
					for(ProjectTiming backup : backupTimings) {
						if(timings.contains(backup)) {
							return;
						}
					}
				}
				message = "RestoreTimings";
				application.log("deleted all " + backupTimings.size() + " project timings in project " + project.getId() + " (" + projectDoc.getDisplayName(false) + ")");
			}
		}
	}
    
	/**
	 * Reads timings from a fresh load of the project, not from the grid's own lists, so edits not
	 * yet saved do not count.
	 */
	private EntityList<ProjectTiming> getTimings() {
		try {
			DocumentLink projectLink = project.createLink();
			projectLink.setDocument(null);
			Document projectDoc = application.load(projectLink);
			Project project = new ProjectDocument(projectDoc);
			EntityList<Entity> entities = new EntityListImpl<>();
			EntityList<ProjectTiming> timings = new EntityListImpl<>();
				
			addEntities(project, entities);
			addTimings(entities, timings, true);
			return timings;
		} catch (Exception ex) {
			application.log("could not check deleted project timings in gui4 project planning dialog");
			application.log(ex);
			return null;
		}
	}
	
	/**
	 * Saves the backed-up timings again when the answer is "true", then takes a new backup in any
	 * case.
	 */
	public void restoreDeletedProjectTimings(String answer) {
    	if(EmergencyFlags.activateGui4ProjectPlanningTimingBackup) {
    		boolean restore = answer == null ? false : Boolean.parseBoolean(answer);
    		if(restore) {
    			application.log("start restoring deleted project timings");
    			int success = 0;
    			for(ProjectTiming backup : backupTimings) {
    				try {
    					backup.getSource().reload();
    					backup.getTarget().reload();
    					backup.save();
    					success++;
    				} catch (Exception ex) {
    					application.log("could not restore " + backup.getCaption(false));
    				}
    			}
    			application.log("restored " + success + " of " + backupTimings.size() + " deleted project timings");
    		}
    		backupDeletedProjectTimings();
    		message = null;
    	}
    }
}
