package de.norvovex.projectPlanning;
import com.infodesire.v20.application.BsmException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.background.BackgroundUtils;
import com.infodesire.v20.background.Execution;
import com.infodesire.v20.chart.ChartResult;
import com.infodesire.v20.chart.base.DocumentBasedChartParameters;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.cgi.ServletApplication;
import com.infodesire.v20.gui.view.SimpleBorderView;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.util.DateTime;
import de.norvovex.charts.Chart_MTA;
import de.norvovex.charts.ProjectStructureChart;
import de.norvovex.gantt.GanttConfiguration;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityAddress;
import de.norvovex.pmkernel.EntityList;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.GanttRelevantEntities;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.JobPlannings;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.ProjectPlanningStrategy;
import de.norvovex.pmkernel.ProjectPlannings;
import de.norvovex.pmkernel.document.DocumentBasedEntity;
import de.norvovex.pmkernel.document.DocumentEntityFactory;
import de.norvovex.projectPlanning.access.ProjectPlanningAcl;
import de.norvovex.projectPlanning.column.PlanningColumns;
import de.norvovex.projectile.Projectile;
import de.norvovex.views.job.SplitJobCaller;
import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class MainView extends SimpleBorderView implements ProjectPlanningConstants, ProjectTimingViewListener, SplitJobCaller, ExtendedActionListener, GanttRelevantEntities, ProjectPlanningAcl, ProjectPlanningCaptions {

	/**
	 * This flag is static and false, so the overwrite check in calculateForward and
	 * calculateBackward never runs unless it is changed, and both go straight to the calculation.
	 */
	private static boolean warnBeforeOverwriteProjectPlanning = false;

	private DocumentEntityFactory entityFactory;
	private Project topProject;
	private Projectile projectile;

	private PlanViewConfiguration configuration = ConfigurationUtils
			.createDefaultConfiguration();

	private Set<Entity> changedEntities = new HashSet<>();

	private Document projectPlanningConfig;
	
	private PlanningColumns planningColumns;

	private double workingHoursDay = 8.0;

	private boolean applyEmployeeRestrictions;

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
		// Does nothing unless a changed project was stored under ProjectChangedExternal in the
		// application data.
		if (application.getData("ProjectChangedExternal") != null) {
			Document  changedProject = (Document)application.getData("ProjectChangedExternal");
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
}
