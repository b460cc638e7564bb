package de.norvovex.tracking_2;

import com.infodesire.v20.BSM;
import com.infodesire.v20.J;
import com.infodesire.v20.action.MicroCallback;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.application.WebBasedApplication;
import com.infodesire.v20.application.config.ClientsDatastore;
import com.infodesire.v20.chart.AbstractChart;
import com.infodesire.v20.chart.ReportBasedChart;
import com.infodesire.v20.chart.base.DocumentBasedChartParameters;
import com.infodesire.v20.common.constants.LogLevel;
import com.infodesire.v20.common.constants.NamedPeriod;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.gui.Geometry;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.gui5.Gui5Ref;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.gui.view.LabelComponent;
import com.infodesire.v20.gui.view.ParentComponent;
import com.infodesire.v20.gui.view.SimpleBorderView;
import com.infodesire.v20.gui.view.TableComponent;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.locale.Phrase;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.log.base.SimpleMemoryLog;
import com.infodesire.v20.report.ReportManager;
import com.infodesire.v20.report.selection.ReportSelection;
import com.infodesire.v20.userpref.UserPreferences;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DateUtils;
import com.infodesire.v20.util.MathUtils;
import com.infodesire.v20.util.StringUtils;
import com.infodesire.v20.util.TimePeriod;

import de.norvovex.calendar.Calendar;
import de.norvovex.charts.AbstractReportBasedChart;
import de.norvovex.pmkernel.DocumentType;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.WorkingTimeType;
import de.norvovex.pmkernel.cache.TimeTrackingCache;
import de.norvovex.pmkernel.document.EmployeeDocument;
import de.norvovex.pmkernel.util.EmployeeUtils;
import de.norvovex.project.Employee;
import de.norvovex.project.EmployeeContractCache;
import de.norvovex.projectile.CurrentEmployeeAdapter;
import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.TimeTracker;
import de.norvovex.tracking.absence.application.AbsenceApplicationView;
import de.norvovex.tracking.access.TTActionKey;
import de.norvovex.tracking.holiday.application.HolidayApplicationView;
import de.norvovex.tracking_2.gui5.Gui5TimeTrackerView;
import de.norvovex.tracking_2.overwrite.Overwrites;
import de.norvovex.tracking_2.util.PrintEffortSheet;
import de.norvovex.tracking_2.util.TTUtils;
import de.norvovex.util.InvalidDateException;
import de.norvovex.util.TimeTrackerUtils;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

/**
 * View of the projectile TimeTracker.
 * 
 * 
 * <b>ActionEvents</b>
 * 
 * Besides its own events, changing events are passed on to the jobListView and the
 * dayListView shown as sub-views. Events starting with SubEvent are passed on as well,
 * actionEvent:SubEvent_JobListView is not passed to the jobListView and
 * actionEvent:SubEvent_DayListView is not passed to the dayListView.
 * <dl>
 * <dt>actionEvent:Save</dt>
 * <dd>happens when the user clicks on the save button. This writes the changes to the 
 * server.</dd>
 * </dl>
 */
public class TimeTrackerView
	extends SimpleBorderView
{
	protected TimeTrackerBase model;
	
	public static final String SUB_EVENT = "actionEvent:SubEvent";
	public static final String SUB_EVENT_COMMAND = "SubEvent";
	public static final String CHART_TIME_ACCOUNT = "employeeCharts.EmployeeChart_TimeAccountsReport";
	public static final String CHART_PROJECT_DELTA = "projectCharts.ProjectDelta";
	public static final String CHART_NEW_OCCUPATION = "NewOccupationChart";
	
	protected DayListView dayListView;
	protected JobListView jobListView;
	protected TimeTrackerUtilView ttUtilView;
	
	/**
	 * decides whether the day list is located above the job list in the view.
	 * Default is to be on the top.
	 */
	public boolean dayListOnTop = true;
	
	protected boolean useWorkTimes = true;
	
	protected boolean yesterdayAsEnd;
	
	protected DateTime today;
	protected Collection<Value> charts;
	
	private boolean showOnlyFavorites = false;
	
	private UserPreferences userPref;
		
	public TimeTrackerView(TimeTrackerBase setupModel, boolean withChart) {
		super(setupModel.getApplication());
		setRef(new Gui5Ref("TimeTrackerView"));
		// today holds only the date of the day the view was built; it is compared with the current
		// date to detect a change of day.
		today = new Value(new DateTime(), (byte) 4).dateTimeValue();
		
		model = setupModel;
		model.setTimeTrackerView(this);
		
		userPref = (UserPreferences) application
				.getComponentOfType(UserPreferences.class);
		
		setIcon("clock");
		
		Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
		useWorkTimes = projectile.getSystemDocument().getOptionWorkTime();
		setCaption(application.getCaption("Document", "TimeTracker") + " " + model.getEmployee().getDisplayName(false));
		
		// look up config
		TimeTracker config = model.getConfig();
		
		// only if at least one of both is shown, create the util view
		// at all. Else DayListView will be directly below.
		boolean filter = ! config.getHideFilter();
		boolean daySelection = ! config.getHideDaySelection();
		if (filter || daySelection) {
			ttUtilView = new TimeTrackerUtilView(model, filter, daySelection);
		}

		// add JobListView
		if (!config.getHideJobList()) {
			jobListView = new JobListView(model);
		}
		
		// create dayListView, if needed
		if (!config.getHideDayList()) {
			dayListView = new DayListView(model);
			dayListView.setBackgroundColor(application.getSystemProperty("Shaded1").colorValue());
		}
		
		// Chart entries have the form "name=image"; install skips entries without "=".
		charts = config.getCharts();
		// for backward compatibility, in charts a single value might be in another field,
		// so a .has(...) would return true, but the getCharts() be empty.
		if (charts.size() == 0) {
			if (config.has("Chart")) {
				String chart = config.getChart();
				// only if chart has not been reset to "", put it in the collection
				if ((chart != null) && (! chart.trim().equals(""))) {
					charts = new ArrayList();
					charts.add(new Value(chart+"=chart_i1_16.gif"));
				}
			}
			else {
				charts = new ArrayList();
				charts.add(new Value("OccupationChart=chart_i1_16.gif"));
			}
		}
		
		yesterdayAsEnd = config.getShowYesterday_ChartsEnd();
		
		// Charts are read even when withChart is false so that yesterdayAsEnd is still set; only
		// the buttons are suppressed.
		if (!withChart) {
			charts = null;
		}
		
		// add ActionEventListener
		setActionListener(new ExtendedActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) throws Exception {
				// The AutoStart checkbox is written back to the user preferences on every event,
				// but only when its value was changed by the user.
				if (getDocument().hasValue("AutoStart")) {
					Value autoStart = getDocument().getValue("AutoStart");

					if (autoStart != null) {
						if (autoStart.hasChanged()) {
							userPref.set("projectile.autostart.timeTracker",
									autoStart);
						}
					}
				}

				// by default the data is saved after the event
				boolean doSave = true;

				// first check for a day change
				try {
					// A day change must be handled before anything else, since all later handling
					// would otherwise act on the previous day's model; if it took over, the event
					// has already been replayed and must not run twice.
					if (model.checkDayChange(e, false)) {
						// RETURN. There is something to be done before view goes on.
						return;
					}
				}
				catch (Exception ex) {
					// Any failure of the day check stops the event, so nothing is saved against a
					// possibly half switched model.
					application.handleException(ex);
					showDialog(new ViewDialog((byte) 1, ex.getMessage(),
							null));
					return;
				}

				String command = e.getActionCommand();
				// check for all the events we have to handle
				
				if (command.equals("Save")
					|| command.equals("ComeAndGo")
					|| command.equals("Come")
					|| command.equals("Leave")
					|| command.startsWith(SUB_EVENT_COMMAND)) {
					// if the sub views got a changing event (SAVE, COME, LEAVE, etc), then
					// delegate it to them.
					/* ---------------------- SUB_EVENT ---------------------- */
					if (! command.equals("SubEvent_JobListView")) {
						if (jobListView != null) {
							jobListView.getActionListener().actionPerformed(e);
						}
					}
					if ( ! command.equals("SubEvent_DayListView")) {
						if (dayListView != null) {
							dayListView.getActionListener().actionPerformed(e);
						}
					}
					/* ---------------------- end SUB_EVENT ---------------------- */
					if ( useWorkTimes && command.equals( "Save" ) ) {
						// check, if presences have been set properly
						if ( ! model.validate() ) {
							showDialog( new ViewDialog( (byte) 1, 
											application.getCaption( "TimeTracker", "Presence Mismatch JobPeriods" ), "" )  );					
						} 
					}
				}
				else if (command.startsWith("DayListView_")) {
					// events of the DayListView component
					dayListView.getActionListener().actionPerformed(e);
				}
				/* -------------------------- HEADER HANDLING -------------------------- */
				else if (command.startsWith("RemoveEntries")) {
					/*
					 * ------------------- REMOVE ENTRIES -------------------
					 */
					if (hasUnsavedData(true)) {
						showDialog(new ViewDialog((byte) 1, application.getCaption("System",
								"Please save the Document before performing Actions with it"), null));
						return;
					}
					dayListView.getActionListener().actionPerformed(e);
				}
				else if (command.equals("AllJobs")) {
					/*
					 * ------------------- ALL JOBS -------------------
					 */
					model.setActiveOnly(!model.activeOnly());
					jobListView = new JobListView(model);
					dayListView = new DayListView( model );
					dayListView.setBackgroundColor(application.getSystemProperty(
							"Shaded1").colorValue());
					install();
				}
				else if (command.equals("Swap")) {
					/*
					 * ------------------- SWAP -------------------
					 */
					dayListOnTop = !dayListOnTop;
					install();
				}
				else if (command.equals("Favorites")) {
					/*
					 * ------------------- FAVORITES -------------------
					 */
					showOnlyFavorites = !showOnlyFavorites;
					model.setFavoritesOnly(showOnlyFavorites);
					model.reload( false, true );
					install();
				}
				else if (command.equals("ShowFree")){
					/*
					 * ------------------- SHOW_FREE -------------------
					 */
					if (hasUnsavedData(true)) {
						showDialog(new ViewDialog((byte) 1, application.getCaption("System",
								"Please save the Document before performing Actions with it"), null));
						return;
					}
					application.showView(new FreeJobsView(model));
					install();
				}
				else if (command.equals("CreateJob")) {
					/*
					 * ------------------- CREATE JOB -------------------
					 */	
					if (model.getConfig().getCreateJob_FromSubprojects()) {
						TTUtils.showUnitProjects(model.getEmployee());
					}
					else {
						TTUtils
								.createJob(application, model.getConfig(), model
										.getEmployee(), null);
						install();
					}
				}
				else if (command.equals("CloseJob")) {
					/*
					 * ------------------- CLOSE JOB -------------------
					 */
					application.showView(new CloseView(application));
					install();	
				}
				/* -------------------------- CHARTS -------------------------- */
				else if (command.startsWith("Chart_")) {
					/*
					 * ------------------- CHART -------------------
					 */
					String chartName = StringUtils.after(command,
							"Chart_");
					chart((View)e.getSource(), chartName);
				}
				else if (command.startsWith("ReportDesigner_")) {
					/*
					 * ------------------- REPORT DESIGNER -------------------
					 */
					String chartName = StringUtils.after(command,
							"ReportDesigner_");
					reportDesigner((View)e.getSource(), chartName);
				}
				else if (command.equals("OnConfirm_ChartPeriod")) {
					/*
					 * ------------------- ON CONFIRM -------------------
					 */
					View parameterView = (View) e.getSource();
					Document parameterData = parameterView.getDocument();
					String periodName = parameterData.stringValue("ChartPeriod");
					if (periodName != null) {
						TimePeriod period = DateUtils.createPeriod(periodName);
						parameterData.setValue("Start",
								period.getStart());
						parameterData.setValue("End",
								period.getEnd());
					}
					parameterView.redisplay();
				}
				else if (command.startsWith("StartChart_")) {
					/*
					 * ------------------- START CHART -------------------
					 */
					View view = (View) e.getSource();
					String chartName = StringUtils.after(command,
							"StartChart_");
					startChart(view, chartName);
					// setting to close the dialog after starting the chart
					Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class  );
					// Whether the date dialog closes after the chart starts is a system setting,
					// not a per chart choice.
					if( projectile.getSettings().getCloseDateFrameDialog() ) {
						application.close(view);
					}
				}
				/*-------------------------HOLIDAY APPLICATION ------------------------ */
				else if (command.equals("AbsenceApplication")) {
					/*
					 * ------------------- ABSENCE APPLICATION -------------------
					 */
					absenceApplication(model, application);
				}
				/* -------------------------- CONFIRM BUTTONS -------------------------- */
				else if (command.equals("LastCalendarMonth") 
						|| command.equals("ActualMonth")) {
					/*
					 * ------------------- LAST CALENDAR MONTH || ACTUAL MONTH -------------------
					 */
					getDocument().setValue("TimeTrackerConfirmationAction", new Value(command));
					periodConfirmation((View) e.getSource(), model, application, command, today);
				}
				/* -------------------------- OTHER BUTTONS -------------------------- */
				else if (command.equals("Reload")) {
					/*
					 * ------------------- RELOAD -------------------
					 */
					model.reload( false, true );
					install();
				}
				else if (command.equals("TriggerConfirmation")) {
					/*
					 * ------------------- TRIGGER CONFIRMATION -------------------
					 */
					if (!hasUnsavedData(true)) {
						application.performViewAction((View) e.getSource(),
								"actionEvent:StartWorkflowYes");
					}
					else {
						MemoryLog messages = model.getMessages();
						if (messages == null) messages = new SimpleMemoryLog(application);
						SimpleMemoryLog log = new SimpleMemoryLog(
								application);
						log.log(LogLevel.WARNING, new LocalizedString(
								"TimeTracker", "Data was not saved"));
						log.logAll(messages);
						showLog(log, false, true);
					}
				}
				else if (command.equals("StartWorkflowYes")) {
					/*
					 * ------------------- START WORKFLOW YES -------------------
					 */
					String selection = "";
					// With no remembered selection nothing happens.
					if (!getDocument().getValue("TimeTrackerConfirmationAction").isNull()) {
						selection = getDocument().stringValue("TimeTrackerConfirmationAction");
						if ((selection.equals("LastCalendarMonth"))
								|| (selection.equals("ActualMonth"))) {
							periodConfirmation((View) e.getSource(), model, application, selection, today);
						}
						else {
							// look up the action configured for the selection
							ClientsDatastore clientsDatastore = (ClientsDatastore) application
									.getComponentOfType(ClientsDatastore.class);
							Document masterConfig = clientsDatastore
									.getConfigDocument("TimeTracker", "Default");
							// Any other selection is looked up as "Action_<selection>" in the
							// Default TimeTracker config; an action naming the holiday application
							// view is routed to the absence application instead of being performed
							// as a view action.
							String action = masterConfig
									.getProperty(
											"Action_" + selection)
									.stringValue();
							if (action
									.equals("pico:"
											+ HolidayApplicationView.class
													.getName())) {
								absenceApplication(model, application);
							}
							else {
								application.performViewAction(action);
							}
						}
					}
				}
				else if (command.equals("ConfirmHours")) {
					Gui5TimeTrackerView.confirmHours(application, application
							.getCurrentView());
				}
				else if (command.equals("CloseHours")) {
					application.close(application.getCurrentView());
				}
				/* -------------------------- CONFIRMATION DIALOGS EVENTS-------------------------- */
				else if (command.equals("ContinueWorkflowYes")) {
					/*
					 * ------------------- CONTINUE WORKFLOW YES -------------------
					 */	
					Gui5TimeTrackerView.continueWorkflow(document, model.getEmployee(), application);
				}
				else if (command.equals("PrintEffortSheet")) {
					/*
					 * ------------------- PRINT EFFORTSHEET -------------------
					 */	
					CollectionDocument jobs = model.getJobsForEmployee();
					// Each job's project is added to a value list that is registered as a
					// collection named after the employee, so the effort sheet dialog can offer
					// exactly these projects.
					ValueList projects = new ValueListImpl(application);
					// detect the projects of all jobs and add them to the valueList
					for (int j = 0; j < jobs.getDocumentCount(); j++) {
						Document jobDoc = jobs.getDocument(j);
						if (!jobDoc.getValue("Project").isNull()) {
							projects.add(jobDoc.getValue("Project"),	(byte) 1);
						}
					}
					// set this valueList as collection
					String collectionName = "TTProjects_Of_"
							+ model.getEmployee().stringValue("Employee");
					application.getCollectionManager().setCollection(
							collectionName, projects);
					// show Dialog for selecting the project for effortsheet
					PrintEffortSheet.showSelectionDialog(model.getEmployee(),
							projects);
				}
				else if (command.equals("ForceOverwriteNo")) {
					/*
					 * ------------------- FORCE OVERWRITE NO -------------------
					 */	
					doSave = false;
					model.reload( false, false );
					showMessage( (byte) 0, new LocalizedString("TimeTracker", "Data was not saved" ));
				}
				else if (command.equals("ConfirmationNextTrackingRestriction")) {
					/*
					 * ------------------- CONFIRMATION NEXT TRACKING RESTRICTION -------------------
					 */
					trackingRestriction();
				}
				else if (command.equals("ConfirmationTrackingRestrictionPeriod")) {
					/*
					 * ------------------- CONFIRMATION TRACKING RESTRICTION PERIOD -------------------
					 */
					DateTime nextRestriction = null;
					if (getDocument().hasValue("TrackingRestrictionPeriod")
							&& !getDocument().getValue(
									"TrackingRestrictionPeriod").isNull()) {
						String period = getDocument().stringValue(
								"TrackingRestrictionPeriod");
						// This local today is the real current date at midnight and hides the
						// field of the same name that holds the view's tracked day.
						DateTime today = new DateTime();
						today.setMidnight(false);
						nextRestriction = DateUtils.createPeriod(
								NamedPeriod.forName(period), today).getEnd();
					}
					getDocument().setValue("NextTrackingRestriction",
							nextRestriction);
					trackingRestriction();
				}
				else if  (command.equals("RequestAdditionalPlan")) {
					View view = (View)e.getSource();
					if (Gui5TimeTrackerView.requestAdditionalPlan(application, view, model)) {
						showDialog(new ViewDialog((byte) 0, application.getCaption("TimeTracker", "Additional planned time amount has been applied for"), ""));
					}
					// Requesting or cancelling additional planned time changes no tracking data,
					// so the save step is skipped.
					doSave = false;
				}
				else if  (command.equals("CancelAdditionalPlan")) {
					View view = (View)e.getSource();
					application.close(view);
					doSave = false;
				}
				
				/* -------------------------- END OF COMMANDS -------------------------- */
				if (doSave) {
					// check if the view is ready
					boolean savingIsOk = model.plausibilityCheck();
					model.checkProjectTime();
					// if not save the log send by the model and do not save the data
					MemoryLog messages = model.getMessages();
					if (savingIsOk) {
						// do now the overwrite checking
						Overwrites overwrites = model.getOverwrites(false);
						// Conflicting changes by others are only written when there are none or
						// the user answered the overwrite prompt with yes (ForceOverwriteYes).
						if ((overwrites == null) || (overwrites.size() == 0) || command.equals("ForceOverwriteYes")) {
							if (messages != null) {
								showLog(messages, false, true);
							}
							model.save( false );

							// warn if the flex time of the month exceeds the configured maximum
							int lastDay = model.getDayCount()-1;
							double maxFlex = model.getConfig().getWarnFlexTimeInMonth();
							if (maxFlex > 0) {
								LocalizedString message = TTUtils.warnFlexTimeExcess(model, model.getDay(lastDay)
										.getDay(), maxFlex);
								if (message != null) {
									application.getCurrentView().showDialog(
											new ViewDialog((byte) 1, message
													.toString(application), null));
								}
							}
						}
						else {
							if (overwrites != null &&
									overwrites.size() > 0) {
								String message = application.getCaption( "TimeTracker", "Please confirm overwrite" );
								// The yes/no answer comes back as actionEvent:ForceOverwriteYes or
								// actionEvent:ForceOverwriteNo, which this listener handles.
								ViewDialog viewDialog = new ViewDialog((byte) 4, message, "actionEvent:ForceOverwrite",
										ViewDialog.yesNoOptions(), ViewDialog.yesNoOptions() );
								showDialog(viewDialog);
								showLog(overwrites.createLog(application), false, true);	
							}
						}
					}
					else {
						SimpleMemoryLog log = new SimpleMemoryLog(
								application);
						log.log(LogLevel.WARNING, new LocalizedString(
								"TimeTracker", "Data was not saved" ));
						log.logAll(messages);
						showLog(log, false, true);
						// When the plausibility check fails the save(true) call still runs after
						// the warning; its argument decides how the failing data is handled inside
						// the model.
						model.save( true );
					}
				}
			}
		});

		install();
	}
	
	/**
	 * Just install the stuff on this view.
	 */
	public void install() {	
		ViewComponent component;

		// install rebuilds every component from scratch, so it can be called again after any
		// change of model or layout without adding duplicates.
		clear();
				
		TimeTracker config = model.getConfig();
		Value headerColor = application.getSystemProperty("Shaded2");
		int y = 0;
		
		Document document = getDocument();
		
		document.setProperty("Documentation", new Value("kap2/timetracker.html"));
		
		// create the ButtonTable and display some important buttons within
		component = addTable("ButtonTable", new Geometry(1, 1, 0, y), getNorthTable());
		component.setBackgroundColor(headerColor);
		((TableComponent)component).setComponentSpacing( 2 );
		((TableComponent)component).setRegion(View.Region.NORTH);
		// The geometry starts one column before the first cell because each button first calls
		// next().
		Geometry bGeometry = new Geometry(1, 1, -1, 0);
		
		// next we create the Row of buttons, just below the menu
		/* ------------------------------ Button: SAVE ------------------------------ */
		bGeometry = bGeometry.next();
		component = addButton(bGeometry, null, "save_i1_16.gif", application
			.getCaption("TimeTracker", "Save changes"), "actionEvent:Save", "ButtonTable");
		component.setOpaque(false);

		/* ------------------------------ Button: Delete ------------------------------ */
		// only shown with the improved time tracker view
		if (model.getProjectile().getDefault().getTimeTracker_ImprovedView()) {
			bGeometry = bGeometry.next();
			component = addButton(bGeometry, null, "delete_document_i1_16.gif", Phrase.delete(BSM.name("Entries")),
					"actionEvent:RemoveEntries", "ButtonTable");
			component.setOpaque(false);
		}
		
		/* ------------------------------ Buttons: COME, GO ----------------------------- */
		if( model.trackWorktime() ) {
			// show buttons for come & go only, if allowed by the access control
			if( application.getAcl().enabledOrNull( new TTActionKey( "ComeAndGo" ), true ) ) {
				bGeometry = bGeometry.next();
				component = addButton( bGeometry, null, "come_and_go_i1_16.gif", application.getCaption("TimeTracker", "Calculate Come and Leave" ), "actionEvent:ComeAndGo", "ButtonTable");
				component.setOpaque(false);
			}
			if( application.getAcl().enabledOrNull( new TTActionKey( "Come" ), true ) ) {
				bGeometry = bGeometry.next();
				component = addButton( bGeometry, null, "come_i1_16.gif", application.getCaption("TimeTracker", "Come Now" ), "actionEvent:Come", "ButtonTable");
				component.setOpaque(false);
			}
			if( application.getAcl().enabledOrNull( new TTActionKey( "Leave" ), true ) ) {
				bGeometry = bGeometry.next();
				component = addButton( bGeometry, null, "leave_i1_16.gif", application.getCaption("TimeTracker", "Leave Now" ), "actionEvent:Leave", "ButtonTable");
				component.setOpaque(false);
			}
		}

		/* ------------------------------ Buttons: FAVORITES ----------------------------- */
		if( config.getShowFavoriteSelector() ) {
			if ( showOnlyFavorites ) {
				bGeometry = bGeometry.next();
				component = addButton(bGeometry, null,
						"up_i1_16.gif", application.getCaption( "TimeTracker", "Show only favorite jobs" ),
						"actionEvent:Favorites", "ButtonTable");
			}
			else {
				bGeometry = bGeometry.next();
				component = addButton(bGeometry, null,
						"down_i1_16.gif", application.getCaption( "TimeTracker", "Show only favorite jobs" ),
						"actionEvent:Favorites", "ButtonTable");
			}
			component.setOpaque(false);
		}

		/* ------------------------------ Buttons: CHART ------------------------------ */
		if (charts != null) {
			int chartIndex = 0;
			for (Iterator i = charts.iterator(); i.hasNext();) {
				String chartValue = ((Value) i.next()).stringValue();
				if (chartValue != null && chartValue.indexOf("=") != -1) {
					String chartName = chartValue.substring(0, chartValue
							.indexOf("="));
					String chartImage = chartValue.substring(chartValue
							.indexOf("=") + 1);
					// Old image names from earlier configs are mapped onto the current icon names;
					// any other name is used as given.
					if (chartImage.toLowerCase().equals("chart.gif")) {
						chartImage = "chart1_i1_16.gif";
					}
					else if (chartImage.toLowerCase().equals("chart1.gif")) {
						chartImage = "chart2_i1_16.gif";
					}
					else if (chartImage.toLowerCase().equals("chart2.gif")) {
						chartImage = "chart3_i1_16.gif";
					}
					bGeometry = bGeometry.next();
					component = addButton(bGeometry, null, chartImage,
							application.getCaption("TimeTracker", chartName),
							"actionEvent:Chart_" + chartName, "ButtonTable");
					component.setOpaque(false);
					chartIndex++;
				}
			}
		}
		
        /* ------------------------------ Buttons: PRINT FOR EFFORTSHEET ------------------------------ */
		boolean showEffortSheet = false;
        Value ttEffortTemplate = application.getSystemProperty("TTEffortSheetTemplate");
        if (ttEffortTemplate != null
                && ttEffortTemplate.stringValue() != null
                && !ttEffortTemplate.stringValue().trim().equals("")) {
            // only if a template for the effort sheet is configured
            showEffortSheet = true;
        }
        if (showEffortSheet) {
			// button to print the entries of the TimeTracker for the current
			// period to an effortsheet
        	bGeometry = bGeometry.next();
			component = addButton(bGeometry, null, "printer_i1_16.gif",
					application.getCaption("TimeTracker", "Print effort sheet"),
					"actionEvent:PrintEffortSheet", "ButtonTable");
			component.setOpaque(false);
        }

		// count the number of hidden buttons
		int spared = 0;
		
		/* ------------------------------ Buttons: ALL_JOBS ------------------------------ */
		if (config.getButton_ShowAll()) {
			bGeometry = bGeometry.next();
			component = addButton(bGeometry, null, "invert_i1_16.gif",
					application.getCaption("TimeTracker",
							"Show all jobs/Show available jobs"),
					"actionEvent:AllJobs", "ButtonTable");
			component.setOpaque(false);
		}
		else {
			spared++;
		}
		
		/* ------------------------------ Buttons: CREATE JOB ------------------------------ */
		if (config.getButton_Create()) {
			bGeometry = bGeometry.next();
			component = addButton(bGeometry, null, "job_i1_16.gif", application
					.getCaption("TimeTracker", "Create new job"),
					"actionEvent:CreateJob", "ButtonTable");
			component.setOpaque(false);
		}
		else {
	        spared++;
		}

        /* ------------------------------ Buttons: CLOSE JOB ------------------------------ */
		if (config.getButton_Close()) {
			bGeometry = bGeometry.next();
			component = addButton(bGeometry, null, "remove_i1_16.gif", application
					.getCaption("TimeTracker", "Close a job"),
					"actionEvent:CloseJob", "ButtonTable");
			component.setOpaque(false);
		}
		else {
			spared++;
		}

        /* ------------------------------ Buttons: SHOW FREE JOBS ------------------------------ */
		if (config.getButton_ShowFreeJobs()) {
			bGeometry = bGeometry.next();
			component = addButton(bGeometry, null, "grabjob_i1_16.gif", application
					.getCaption("TimeTracker", "Show free jobs"),
					"actionEvent:ShowFree", "ButtonTable");
			component.setOpaque(false);
		}
		else {
			spared++;
		}
		
		/* ------------------------------ Buttons: ABSENCE APPLICATION ------------------------------ */
		if (config.getButton_AbsenceApplication()) {
			bGeometry = bGeometry.next();
			component = addButton(bGeometry, null, "windmill_i1_16.gif",
					application
							.getCaption(
									"Value.TimeTrackerConfirmationAction",
									"HolidayApplicationView"),
					"actionEvent:AbsenceApplication",
					"ButtonTable");
			component.setOpaque(false);
		}
		else {
			spared++;
		}

		/* ------------------------------ Buttons: LAST MONTH ------------------------------ */
		if (config.getButton_LastCalendarMonth()) {
			bGeometry = bGeometry.next();
			component = addButton(bGeometry, null,
					"scroll_prevstep_i1_16.gif", application.getCaption(
							"Value.TimeTrackerConfirmationAction",
							"LastCalendarMonth"),
					"actionEvent:LastCalendarMonth",
					"ButtonTable");
			component.setOpaque(false);
		}
		else {
	        spared++;
		}
		
		/* ------------------------------ Buttons: ACTUAL MONTH ------------------------------ */
		if (config.getButton_ActualMonth()) {
			bGeometry = bGeometry.next();
			component = addButton(bGeometry, null,
					"scroll_nextstep_i1_16.gif", application
							.getCaption(
									"Value.TimeTrackerConfirmationAction",
									"ActualMonth"),
					"actionEvent:ActualMonth", "ButtonTable");
			component.setOpaque(false);
		}
		else {
	        spared++;
		}
		
	    /* ------------------------------ Buttons: RELOAD ------------------------------ */
		bGeometry = bGeometry.next();
		component = addButton(bGeometry, null, "reload_i1_16.gif", application
			.getCaption( "Reload" ), "actionEvent:Reload", "ButtonTable");
		component.setOpaque(false);
		
		/* ----------------------- Combobox: TimeTrackerConfirmationAction ----------------------- */	
		prepareActionCollection();
		// The confirmation field is shown when there are confirmation actions or either month
		// button; with a month button configured the combo stays hidden and only carries the month
		// picked by the button.
		if (application.getCollectionManager().getCollection( "AllowedConfirmationActions").size() > 0
				|| config.getButton_LastCalendarMonth()
				|| config.getButton_ActualMonth()) {
			// The field and its properties are set up only once per document, so a reinstall keeps
			// the user's current choice.
			if (!document.hasValue("TimeTrackerConfirmationAction")) {
				document.addValue("TimeTrackerConfirmationAction", new Value((byte) 0), false);
				if(!config.getButton_LastCalendarMonth() && !config.getButton_ActualMonth() ) {
					document.setProperty("TimeTrackerConfirmationAction",
							"OnConfirm", Value
									.create("actionEvent:TriggerConfirmation"));
					document.setProperty("TimeTrackerConfirmationAction",
							"Collection", Value
									.create("AllowedConfirmationActions"));
					document.setProperty(
							"TimeTrackerConfirmationAction",
							"CaptionsCategory",
							Value
									.create("Value.TimeTrackerConfirmationAction"));
					document.setProperty("TimeTrackerConfirmationAction", "ConfirmButton", new Value(true) );
				}
				else {
					document.setProperty("TimeTrackerConfirmationAction", "Visible", new Value(false));
				}
			}
			bGeometry = bGeometry.next();
			component = addField(bGeometry, "TimeTrackerConfirmationAction", "ButtonTable");
			component.setBackgroundColor(headerColor);
			component.setWidth("300");
			component.setListMode( true );
		}
		/* ------------------------ Space: -------------------------- */
		bGeometry = bGeometry.next();
		component = addSpace(bGeometry, "ButtonTable");
		component.setOpaque(false);
		component.setWidth("10");
		
		/* ----------------------- Combobox: TrackingRestriction ---------------------- */
		if (config.getShowRestrictionDate()) {
		    DateTime trackingRestriction = null;
		    if (model.getEmployee() != null) { 
			    	Document employee = model.getEmployee();
		        if (!employee.getValue("TrackingRestriction").isNull()) {
				trackingRestriction = employee.dateValue("TrackingRestriction");
		        }
		    }
			if (!document.has("TrackingRestriction")) {
				document.addValue("TrackingRestriction", new Value((byte) 4));
			}
			// The value is overwritten from the employee on every install, so edits here never
			// last; the field is read only.
			document.setValue("TrackingRestriction", trackingRestriction);
			// Setting the combobox enabled to 0 prevents users from changing
			// the original user entry on TrackingRestriction.
			document.setProperty("TrackingRestriction", "Enabled", new Value("0"));
			bGeometry = bGeometry.next();
			component = addLabel(bGeometry, "<nobr>" + application.getCaption("Document",
					"TrackingRestriction") + " : </nobr>", "ButtonTable");
			component.setOpaque(false);
			bGeometry = bGeometry.next();
			component = addField(bGeometry, "TrackingRestriction", "ButtonTable");
			component.setOpaque(false);
			bGeometry = bGeometry.next();
			component = addSpace(bGeometry, "ButtonTable");
			component.setOpaque(false);
			component.setWidth("10");
		}						
		
		/* ----------------------- Confirmation: NEXT_TRACKING_RESTRICTION ---------------------- */	
		if (config.getShowRestrictionBegin()) { 
			// if no restriction date is set, start with the calculation begin of the employee
			if (document.has("TrackingRestriction")
					&& document.getValue("TrackingRestriction").isNull()) {
				Employee empUtil = new Employee(model.getEmployee());
				DateTime firstDate = empUtil.getCalculationBegin("",  true);
				if (firstDate == null) {
					try {
						firstDate = new DateTime("01.01.2011", true);
					}
					catch (Exception ex) {
						;
					}
				}
				document.setValue("TrackingRestriction", firstDate);
				// mark as unchanged, so that this is not shown as a change
				document.getValue("TrackingRestriction").setUnchanged();
			}

			if (!document.has("TrackingRestrictionPeriod")) {
				document.addValue("TrackingRestrictionPeriod", new Value((byte) 0));
			}						
			document.setProperty("TrackingRestrictionPeriod", "OnConfirm", Value.create
				("actionEvent:ConfirmationTrackingRestrictionPeriod"));
			// The period list is shared through the collection manager and built only once, the
			// first time it is needed.
			if (!application.getCollectionManager().has(
					"TrackingRestrictionPeriods")) {
				ValueList periods = new ValueList();
				periods.add(NamedPeriod.LAST_CALENDAR_WEEK.getName());
				periods.add(NamedPeriod.THIS_WEEK.getName());
				periods.add(NamedPeriod.LAST_CALENDAR_MONTH.getName());
				periods.add(NamedPeriod.THIS_MONTH.getName());
				application.getCollectionManager().setCollection(
						"TrackingRestrictionPeriods", periods);
			}
			document.setProperty("TrackingRestrictionPeriod", "Collection", new Value(
					"TrackingRestrictionPeriods"));
			document.setProperty("TrackingRestrictionPeriod", "CaptionsCategory",
				new Value("Value.ChartPeriod"));
			
			bGeometry = bGeometry.next();
			component = addLabel(bGeometry, "<nobr>" + application.getCaption("Document",
					"NextTrackingRestriction") + " : </nobr>", "ButtonTable");
			component.setOpaque(false);
			bGeometry = bGeometry.next();
			component = addField(bGeometry, "TrackingRestrictionPeriod", "ButtonTable");
			component.setOpaque(false);
			if (!document.has("NextTrackingRestriction")) {
				document.addValue("NextTrackingRestriction", new Value((byte) 4));
			}
			// NextTrackingRestriction is hidden and only carries the end of the chosen period to
			// the restriction check.
			document.setProperty("NextTrackingRestriction", "Visible", new Value(false));								
			bGeometry = bGeometry.next();
			component = addField(bGeometry, "NextTrackingRestriction", "ButtonTable");
			component.setOpaque(false);
			bGeometry = bGeometry.next();
			component = addSpace(bGeometry, "ButtonTable");
			component.setOpaque(false);
			component.setWidth("10");
		}

		/* ----------------------- Confirmation: AUTO_START ---------------------- */
		if (config.getUseAutoStart()) {
			// take the AutoStart flag from the user preferences
			Value autoStart = new Value( false );
			if (userPref.has("projectile.autostart.timeTracker")) {
				autoStart = userPref.get("projectile.autostart.timeTracker");
				// The stored preference is converted to a boolean value so the checkbox can show
				// it.
				autoStart.convertTo( (byte) 3 );
			}
			if (document.has("AutoStart")) {
				document.setValue("AutoStart", autoStart);
			}
			else {
				document.addValue("AutoStart", autoStart);
			}

			// show on main screen
			bGeometry = bGeometry.next();
			component = addField(bGeometry, "AutoStart", "ButtonTable");
			component.setOpaque(false);
			bGeometry = bGeometry.next();
			component = addLabel(bGeometry, "<nobr>"
					+ application.getCaption("TimeTracker",
							"Start time tracker on login") + "</nobr>",
					"ButtonTable");
			component.setOpaque(false);
		}

		/* ------------------------ develop mode -------------------------- */
		if( System.getProperty( "develop", "0" ).equals( "1" ) ) {
			// allow to quickly switch between new and old 
			component = addButton(bGeometry = bGeometry.next(), "Toggle Grid", null, null,
					new MicroCallback(this) {
						@Override
						public void callback() {
							String ttgrid = System.getProperty("ttgrid");
							if( J.isEmpty(ttgrid) ) {
								// get from system properties
								ttgrid = model.getProjectile().getDefault().getTimeTracker_ImprovedView() ? "1" : "0";
							}
							// if new one has been set before, set to old one
							// else set to new one
							if( ttgrid.equals("1")) {
								System.setProperty("ttgrid", "0");
							} else {
								System.setProperty("ttgrid", "1");
							}
							application.showMessage( BSM.untranslated( "please relogin" ) );
						}
					}, "ButtonTable");
			component.setOpaque(false);
		}
		
		/* ------------------------ Space: -------------------------- */
		bGeometry = bGeometry.next();
		component = addSpace(bGeometry, "ButtonTable");
		component.setOpaque(false);
		component.setWidth("30%");
		
		setCaption(application.getCaption("Document", "TimeTracker") + " " + model.getEmployee().getDisplayName(false));
		
		/* ------------------------ add TTUtil -------------------------- */
		y++;
		y++;
		if (ttUtilView != null) {
			component = add((byte) 4, "TTUtil", new Geometry(1, 1, 0, y), getNorthTable().getName());
			((ParentComponent)component).setSubView(ttUtilView);
		}

		/* ---------------------- add DayList & JobList ------------------------- */
		// table will be added to the CenterTable
		y++;
		y++;
		getCenterTable().setWidth("100%");
		// The day list goes in the row before the job list when on top; otherwise it is added at
		// row 0 after the job list.
		if (dayListView != null && dayListOnTop) {
			component = add((byte) 4, "DayList", new Geometry(1, 1, 0, y), getCenterTable().getName());
			((ParentComponent)component).setSubView(dayListView);
			component.setWidth("100%");
			y++;
		}
		y++;
		if (jobListView != null ) {
			component = add((byte) 4, "JobList", new Geometry(1, 1, 0, y), getCenterTable().getName());
			((ParentComponent)component).setSubView(jobListView);
			component.setWidth("100%");
			y++;
		}
		if (dayListView != null && ! dayListOnTop) {
			component = add((byte) 4, "DayList", new Geometry(1, 1, 0, 0), getCenterTable().getName());
			((ParentComponent)component).setSubView(dayListView);
			component.setWidth("100%");
			y++;
		}

		redisplay();
	}
	
	private void prepareActionCollection() {
        Gui5TimeTrackerView.prepareActionCollection(application);
	}

	protected boolean dayChange(ActionEvent e, boolean jobListViewEvent) throws DatastoreException, IOException, ApplicationException {
		// Returns false when the date has not changed, so the caller goes on with its normal event
		// handling.
		if (!dayChange()) return false;
		// After a day change the triggering event is replayed against the view it came from, so
		// the user's action is applied to the new day's model.
		if (jobListViewEvent) {
			try {
				application.performViewAction(jobListView, "actionEvent:" + e.getActionCommand());
			}
			catch (ApplicationException ex) {
				throw ex;
			}
			catch (Exception ex) {
				application.log(ex);
				throw new ApplicationException(ex);
			}
		} else {
			try {
				application.performViewAction(this, "actionEvent:" + e.getActionCommand());
			}
			catch (ApplicationException ex) {
				throw ex;
			}
			catch (Exception ex) {
				application.log(ex);
				throw new ApplicationException(ex);
			}
			
		}
		// recreate the sub views for the new model
		jobListView = new JobListView(model);
		dayListView = new DayListView( model );
		dayListView.setBackgroundColor(new Value(application.getSystemProperty("Shaded1")).colorValue());
		install();
		return true;
	}

	/**
	 * Checks, if the day has changed since the view has been set up. If so,
	 * running entries are stopped, the model is created anew for the new day
	 * and the entries are started again.
	 * 
	 * @return true if something has been done, else false
	 */
	private boolean dayChange() throws DatastoreException, IOException, ApplicationException {
		// Only a change of calendar date counts: both sides are truncated to a date value, so a
		// call made later on the same day returns false and leaves the model untouched.
		if (today.compare(new Value(new DateTime(), (byte) 4).dateTimeValue()) == 0) return false;			
		
		// Running entries are stopped at the new day and started again on the fresh model, so that
		// an entry running across midnight is split at the date border instead of being booked to
		// the old day.
		boolean running = model.isRunning();
		DateTime newDay = new Value(new DateTime(), (byte) 4).dateTimeValue();
		List<DependentTimePeriod> restarts = null;
		if (running) {
			restarts = model.getRunningEntries();
			for(DependentTimePeriod dtp :restarts ) {
				model.stop(dtp.getType(), dtp.getName(), newDay);
			}
			model.save( false );
		}
		// The model is rebuilt with the old start day and the new current day; every reference to
		// the old model (sub views, this field) must be switched before the entries are restarted,
		// else the restarts would go into the discarded model.
		model = new TimeTrackerBase(application, model.getEmployee(), model.getStartDay(), newDay, true, model.getConfig(), model.getProjectile());
		today = new DateTime(newDay);
		model.setTimeTrackerView(this);
		
		// jobListView and dayListView are only switched when they exist, since the config may hide
		// the job list or the day list.
		if (jobListView != null) {
			jobListView.setModel(model);
		}
		if (dayListView != null) {
			dayListView.changeModel(model);
		}
		
		model.setCurrentDay(newDay);
		
		// The entries stopped before the rebuild are started again on the new model, which has no
		// running entries of its own after the stop and save.
		if (running) {
			for (DependentTimePeriod dtp : restarts) {
				model.start(dtp.getType(), dtp.getName(), newDay, null, null);
			}
			model.save(false);
		}
		install();
		return true;
	}

	protected class CloseView extends View {
		
		public CloseView( Application application ) {
			super(application);
			
			// prepare the field for selection
			Document document = getDocument();
			// The value may already exist when the view is rebuilt; the duplicate is ignored.
			try {
				document.addValue("CloseJob", new Value((byte) 7), false );
			} catch (Exception ex) { /* IGNORE */
			}
			document.setProperty("CloseJob",
					"Collection",
					new Value("TimeTracker_CloseJobs"));
			document.setProperty("CloseJob",
					"DefaultType", new Value("DOCUMENT_LINK"));
			document.setProperty("CloseJob",
					"IsSelectBox", new Value("1"));
			document.setProperty("CloseJob",
					"AllowedDocumentType",
					new Value("Job"));
			// prepare the collection
			ValueList jobs = application.getCollectionManager()
					.getCollection("TimeTracker_CloseJobs");
			// The shared collection is emptied first so jobs from an earlier dialog do not remain;
			// jobs already closed in the model are left out.
			jobs.clear();
			CollectionDocument actualJobs = model.getJobsForEmployee();
			for (int i = 0; i < actualJobs.getDocumentCount(); i++) {
				Document job = actualJobs.getDocument(i);
				if (!model.isJobClosed(job.stringValue("Job"))) {
					jobs.add(new Value(new DocumentLink(job)));
				}
			}
			// create view components
			install();	
			
			setCaption( application.getCaption( "TimeTracker", "Close Job"));
		    
			redisplay();
		    
			setActionListener();
		}

	    protected void install() {

	        ViewComponent component = createViewComponent((byte) 2,
	                "Button_Close", 0, 3, 1, 1);
	        ((LabelComponent) component).setCaption(application.getCaption(
	                "TimeTracker", "Close"));
	        ((ButtonComponent) component)
	                .setOnAction("actionEvent:Close");
	        install(component);
	        
	        component = createViewComponent((byte) 3,
	                "CloseJob", 2, 1, 1, 1);
	        install(component);
	        
	        component = createViewComponent((byte) 1,
	                "CloseJob_label", 0, 1, 1, 1);
	        ((LabelComponent) component).setCaption(application.getCaption(
	                "TimeTracker", "Job to Close"));
	        install(component);
	    }

	    protected void setActionListener() {
	        // create own actionListener
	        setActionListener(new ExtendedActionListener() {
	            @Override
	            public void actionPerformed(final ActionEvent e) throws Exception {
	                View view = (View) e.getSource();
					ValueList closeJobs = getDocument().collectionValue("CloseJob");
					for (int i = 0; i < closeJobs.size(); i++) {
						DocumentLink link = closeJobs.get(i).documentLinkValue();
						// An empty selection or a job that is already closed just closes the
						// dialog.
						if (link == null) {
							application.close(view);
							return;
						}
						Document jobDocument = link.checkDocument();
						if (jobDocument.dateTimeValue("Closed") != null) {
							application.close(view);
							return;
						}
						Query allowCloseQuery = new Query();
						allowCloseQuery.setAccessControl(false);
						allowCloseQuery.setDocumentType( DocumentType.TIME_BIT );
						allowCloseQuery.add(Query.exp("Job", "=", new Value(jobDocument.createDocumentLink())));
						allowCloseQuery.add(Query.exp("Time", "!=", new Value(0.0)));
						// Closing is refused while the job has non zero time bits after the
						// current day, because closing would cut off bookings already made.
						allowCloseQuery.add(Query.exp("Date", ">", new Value(model.getDate(model.getCurrentDay()))));
						// not allow to close, if there are trackings after the date
						if (application.perform(allowCloseQuery).getDocumentCount() > 0) {
							view.showDialog(new ViewDialog(
									(byte) 2,
									application.getCaption("Unable to close job: found TimeTrackings after")
											+ " "+ model.getDate(model.getCurrentDay()).getDateString(), null));
							return;
						}
						
						// set the state of the job to 100 percent
                        int jobIndex = model.getJobIndex( jobDocument.stringValue( "Job" ) );
                        // The job is first set to 100 percent and saved through the model before
                        // Closed is written on the job document.
                        model.setJobState(jobIndex, new Value( 100.0 ), false);
                        if( getDocument().hasValue( "JobList_State_Job_" + jobIndex ) ) {
                            getDocument().setValue( "JobList_State_Job_" + jobIndex, 100.0);
                        }
                        try {
                            model.save(false);
                        } catch (DatastoreException ex) {
                            application.handleException(ex);
                        }

                        // close Job
						try {
							// Closed is set and saved twice in a row; both writes use the same
							// date.
							jobDocument.setValue("Closed", new Value(model.getDate(model.getCurrentDay())));
							jobDocument.save(true);
							jobDocument.setValue("Closed", new Value(model.getDate(model.getCurrentDay())));
							jobDocument.save(true);
							model.reload(false, true);
						}
						catch (DatastoreException ex) {
							application.log(ex);
							showDialog(new ViewDialog((byte) 2,
									application.getCaption("Error",
											"DATASTORE_ERROR"), null));
							return;
						}
	
						application.close(view);
					}
	            }
	        });
	    }
	

	}
	
	/* -------------------------------------------------------------- */
	
	public TimeTrackerBase getBase() {
		return model;
	}
	
	/**
	 * Creates the chart of the given name and shows its report selection.
	 * 
	 * @param source
	 * @param chartName
	 * @throws Exception 
	 */
	public static void reportDesigner(View source, String chartName) throws Exception {
	    
        Application application = source.getApplication();
        
		Document parameterData = source.getDocument();
        AbstractChart chart;
		Class chartClass = null;
		try {
			// The chart name from the command is resolved as a class in de.norvovex.charts; it
			// must have a public constructor that takes only the Application.
			chartClass = Class.forName("de.norvovex.charts." + chartName);
		}
		catch (ClassNotFoundException ex) {
			throw new ApplicationException(new LocalizedString("Error",
					"Cannot find specified Chart '$0'", chartName));
		}
		catch (NoClassDefFoundError ex) {
			throw new ApplicationException(new LocalizedString("Error",
					"Cannot find specified Chart '$0'", chartName));
		}
		
        Class[] constructorParameterClasses = new Class[1];
        Object[] constructorParameters = new Object[1];
        constructorParameterClasses[0] = Class.forName(
                "com.infodesire.v20.application.Application");
        constructorParameters[0] = application;
        Constructor constructor = null;
        try {
            constructor = chartClass.getConstructor(constructorParameterClasses);
        }
        catch (NoSuchMethodException ex2) {
        	throw new ApplicationException(new LocalizedString("Error", "Error starting chart; Please assure the correct chart is specified ( '$0' )", chartName));
        }
        chart = (AbstractChart)constructor.newInstance(constructorParameters);
        chart.setPerformingSource("TimeTracker");
        // ChartAction gets a placeholder value.
        parameterData.setValue("ChartAction", "dummy");	   
        
        // Only report based charts open a report selection; for other charts this method creates
        // the chart but shows nothing.
        if( chart instanceof AbstractReportBasedChart ) {
            DocumentTemplate[] reportSamples = ((ReportBasedChart)chart).createReportSamples();

	        CollectionDocument data = new CollectionDocument( application );
	        for( int i = 0; i < reportSamples.length; ++i ) {
	            data.addDocument( reportSamples[i].createQuietly( application, null ) );
	        }
 
        	try {
		        if (chart instanceof ReportBasedChart) {
		        	// get all ReportSelections of this chart
		        	ReportBasedChart reportBasedChart = (ReportBasedChart)chart;
		            DocumentBasedChartParameters parameters = new DocumentBasedChartParameters( parameterData );
		            ReportSelection selection = reportBasedChart.getReportSelection( parameters );

		            ReportManager reportManager = (ReportManager) application.getComponentOfType(ReportManager.class);
		            application.show( reportManager.createReportSelectionView( selection, data, parameters ) );
		        }
        	} catch( Exception ex ) {
        		application.log( ex );
        		application.show( ex );
        	}
        }       	
	}
	
	/**
	 * Starts the chart of the given name.
	 * 
	 * @param chartName
	 * @throws Exception
	 */
	private void startChart(View source, String chartName) throws Exception {		
		Gui5TimeTrackerView.startChart(source, chartName, model, application, this);
	}
		
	/**
	 * Shows the input dialog for the chart of the given name.
	 * 
	 * @param chartName
	 * @throws Exception
	 */
	private void chart(View source, String chartName) throws Exception {
		TimeTrackerView thisView = (TimeTrackerView) source;
		Document employee = thisView.model.getEmployee();
		// get the view from static method and set the needed actionlistener
		View dialog = Gui5TimeTrackerView.createChartInputDialog(chartName, yesterdayAsEnd, employee, application);
		dialog.setActionListener(source.getActionListener());
		application.showView(dialog);
	}
	
	/**
	 * Reload content of TimeTrackerView.
	 * 
	 * @param reloadDayListView
	 *            true, if DayListView shall be reloaded
	 * @param reloadJobListView
	 *            true, if JobListView shall be reloaded
	 */
	public void reloadTimeTrackerView(boolean reloadDayListView,
			boolean reloadJobListView) {
	    if (reloadDayListView) {
	    	if (dayListView != null) {
	    		dayListView.reloadDayListView();
	    	}
	    }
	    if (reloadJobListView) {
	    	if (jobListView != null) {
	    		jobListView.reloadJobListView();
	        }
	    }
	}
	
	/**
	 * Does a loop through all open views and returns TimeTrackerView
	 * 
	 * @param application
	 * @return the TimetrackerView or null
	 */
	public static TimeTrackerView getCurrentlyOpenTimeTracker(Application application) {
		List<View> views = application.getViews();
		TimeTrackerView ttView = null;
		// Returns the first open TimeTrackerView in view order, or null if none is open.
		for (View view : views) {
			if (view instanceof TimeTrackerView) {
				ttView = (TimeTrackerView) view;
				break;
			}
		}
		return ttView;
	}
	
	/**
	 * check that every workday (according to employee's contract and calendar)
	 * has time trackings or working times
	 * 
	 * @param model
	 * @param application
	 * @param period
	 * @return a list of messages containing dates on which time has not been tracked
	 */
	private static List<String> checkDaysWithoutTrackedTime(TimeTrackerBase model, Application application, TimePeriod period) {
		List<String> messages = new ArrayList();
		Projectile projectile = (Projectile) application
				.getComponentOfType(Projectile.class);
		Document employee = model.getEmployee();
		Calendar calendar = projectile.getCalendar(employee.stringValue("Filiale"));		
		DateTime begin = new DateTime(period.getStart());
		begin.setMidnight(false);
		DateTime end = new DateTime(period.getEnd());
		end.setMidnight(false);
		
		// a map: date -> null/TimeTrackerDocument
		SortedMap<DateTime, Document> workDays = new TreeMap();

		// make an empty list of days that have contracts
		SortedMap projectsCache = new TreeMap();
		EmployeeContractCache contractsCache = EmployeeContractCache
				.getEmployeeContractsCache(application.currentTransaction());

		Employee empUtil = new Employee(employee);
		DateTime actualDay = new DateTime(begin);
		// Each day from begin to end, both included, counts as a work day when the branch has a
		// calendar and the contract's estimated time is above zero; if the estimate fails, 8 hours
		// is used, so the day counts.
		while (actualDay.compare(end) <= 0) {
			// estimated working time of the day, 8 hours if it can not be determined
			double estimatedWorkingTime = 8.0;
			try {
				estimatedWorkingTime = empUtil.getEstimatedWorkingTime(
						actualDay, contractsCache, projectsCache);
			}
			catch (DatastoreException ex) {
				application.log(ex);
			}
			// is the day a work day:
			// - has a calendar, which is not null
			// - has a calendar and a working time is specified in contract
			if (calendar != null && estimatedWorkingTime > 0) {
				workDays.put(new DateTime( actualDay ), null);
			}
			actualDay.add(6, 1);
		}

		// determine all JOBs for employee
		Query jobQuery = new Query();
		jobQuery.setAccessControl(false);
		jobQuery.setDocumentType("Job");
		jobQuery.add(Query.exp("Employee",
				"=", new Value(employee
						.createDocumentLink())));
		CollectionDocument allJobs = application.performQuery(jobQuery);
		QueryExpression jobExpression = null;
		// create a QueryExpression, referring to the selected Jobs
		if (allJobs.getDocumentCount() == 1) {
			jobExpression = new QueryExpression("Job",
					(byte) 0, new Value(allJobs.getDocument(0)));
		}
		else if (allJobs.getDocumentCount() > 1) {
			QueryExpression[] subArray = new QueryExpression[allJobs.getDocumentCount()];
			for (int i = 0; i < allJobs.getDocumentCount(); i++) {
				subArray[i] = new QueryExpression("Job",
						(byte) 0, new Value(allJobs.getDocument(i)));
			}
			jobExpression = new QueryExpression(false, subArray);
		}

		// determine all time trackings for Jobs within period
		Query ttQuery = new Query();
		ttQuery.setAccessControl(false);
		ttQuery.setDocumentType(DocumentType.TIME_TRACKING);
		ttQuery.add(Query.exp("Date", ">=", new Value( begin)));
		ttQuery.add(Query.exp("Date", "<=", new Value( end)));
		ttQuery.add(Query.exp("Time", ">", new Value( 0 ) ) );
		if (jobExpression != null) {
			ttQuery.add(jobExpression);
		}
		CollectionDocument tts = application.performQuery(ttQuery);
		for (int t = 0; t < tts.getDocumentCount(); t++) {
			Document ttDoc = tts.getDocument(t);
			DateTime date = ttDoc.dateValue("Date");
			// Only days already known as work days are marked; bookings on other days are ignored.
			if (workDays.containsKey(date)) {
				workDays.put(date, ttDoc);
			}
		}
		// determine all WorkingTimes in period
		Query wtQuery = new Query();
		wtQuery.setAccessControl(false);
		wtQuery.setDocumentType("WorkingTime");
		wtQuery.add(Query.exp("Date",
				">=", new Value(
						begin)));
		wtQuery.add(Query.exp("Date",
				"<=", new Value(
						end)));
		wtQuery.add(Query.exp("Employee",
				"=", new Value(employee
						.createDocumentLink())));
		CollectionDocument wts = application.performQuery(wtQuery);
		for (int t = 0; t < wts.getDocumentCount(); t++) {
			Document wtDoc = wts.getDocument(t);
			DateTime date = wtDoc.dateValue("Date");
			boolean add = true;
			// preliminary working times do not count as tracked
			try {
				WorkingTimeType wtType = WorkingTimeType.forName(wtDoc.stringValue( "Presence" ));
				if( wtType.isPreliminary() ) {
					add = false;
				}
			} catch (Exception ex) { // ignore
			}
			if( add ) {
				if (workDays.containsKey(date)) {
					workDays.put(date, wtDoc);
				}
			}
		}
		// go through all days
		Iterator<DateTime> iterator = workDays.keySet().iterator();
		while (iterator.hasNext()) {
			DateTime date = iterator.next();
			Document doc = workDays.get(date);
			if (doc == null) {
				// no entries exist, so the day is missing time 
				String miss = new LocalizedString("Application",
						"On $0 no time has been tracked", date.getDateString()).toString(application);
				messages.add(miss);
			}
		}
		return messages;
	}

	/**
	 * check that on every day with a presence enough job time has been tracked
	 * to cover the duration of the presence
	 * 
	 * @param model
	 * @param application
	 * @param period
	 * @return a list of messages containing dates on which not enough job time has been tracked
	 */
	private static List<String> checkDayPresentAndTrackedTime( TimeTrackerBase model, Application application, TimePeriod period ) {
		List<String> messages = new ArrayList<String>();
		
		Document employee = model.getEmployee();

		// only check from the tracking restriction date of the employee on, if there is one
		DateTime begin = null;
		DateTime end = new DateTime( period.getEnd() );
		end.setMidnight( false );
		if( ! employee.getValue("TrackingRestriction").isNull() ) {
			DateTime restrictDate = employee.dateTimeValue("TrackingRestriction");
			if( end.compareTo( restrictDate ) > 0 ) {
				begin = new DateTime( restrictDate );
			}
			else {
				begin = new DateTime( period.getStart() );
			}
			begin.setMidnight( false );
		}

		// collect as Collection for the employee the date and duration
		SortedMap<DateTime, Double> presentDayMap = new TreeMap<DateTime, Double>();
		HashMap<DateTime, Double> jobTimesDayMap = new HashMap<DateTime, Double>();
		
		// get first the WorkingTime documents
		Query query = Query.create( false, "WorkingTime" );
		query.add( "Employee", "=", new Value( employee.createDocumentLink() ) );

		if( begin != null ) {
			query.add( "Date", ">=", new Value( begin ) );
		}
		query.add( "Date", "<=", new Value( end ) );
		query.add( "Presence", "=", new Value( WorkingTimeType.PRESENT.toString() ) );
		CollectionDocument presences = application.perform( query );
		for( Document presentDoc : presences ) {
			DateTime presentDate = presentDoc.dateValue( "Date" );
			double presentSum = presentDoc.doubleValue( "Duration" );
			if( presentDayMap.containsKey( presentDate ) ) {
				presentSum += presentDayMap.get( presentDate ).doubleValue();
			}
			presentDayMap.put( presentDate, new Double( presentSum ) );
		}

		// determine all JOBs for employee
		Query jobQuery = new Query();
		jobQuery.setAccessControl(false);
		jobQuery.setDocumentType("Job");
		jobQuery.add(Query.exp("Employee",
				"=", new Value(employee
						.createDocumentLink())));
		CollectionDocument allJobs = application.performQuery(jobQuery);
		QueryExpression jobExpression = null;
		// create a QueryExpression, referring to the selected Jobs
		if (allJobs.getDocumentCount() == 1) {
			jobExpression = new QueryExpression("Job",
					(byte) 0, new Value(allJobs.getDocument(0)));
		}
		else if (allJobs.getDocumentCount() > 1) {
			QueryExpression[] subArray = new QueryExpression[allJobs.getDocumentCount()];
			for (int i = 0; i < allJobs.getDocumentCount(); i++) {
				subArray[i] = new QueryExpression("Job",
						(byte) 0, new Value(allJobs.getDocument(i)));
			}
			jobExpression = new QueryExpression(false, subArray);
		}

		// determine all TimeBits for Jobs within period
		Query ttQuery = new Query();
		ttQuery.setAccessControl(false);
		ttQuery.setDocumentType(DocumentType.TIME_BIT);
		if( begin != null ) {
			ttQuery.add( Query.exp( "Date", ">=", new Value( begin ) ) );
		}
		ttQuery.add(Query.exp("Date", "<=", new Value( end )));
		ttQuery.add(Query.exp("Time", ">", new Value( 0 ) ) );
		if (jobExpression != null) {
			ttQuery.add(jobExpression);
		}
		
		CollectionDocument tts = application.performQuery(ttQuery);
		for (int t = 0; t < tts.getDocumentCount(); t++) {
			Document ttDoc = tts.getDocument(t);
			DateTime date = ttDoc.dateValue("Date");
			double sum = 0.0;
			if (jobTimesDayMap.containsKey(date)) {
				sum = jobTimesDayMap.get(date).doubleValue();
			}
			sum += ttDoc.doubleValue("Time");
			jobTimesDayMap.put(date, new Double(sum));
		}
		// go through all days
		Iterator<DateTime> iterator = presentDayMap.keySet().iterator();
		while(iterator.hasNext()) {
			DateTime date = iterator.next();
			Double presentTime = presentDayMap.get(date);
			Double jobTime = new Double(0.0);
			if (jobTimesDayMap.containsKey(date)) {
				jobTime = jobTimesDayMap.get(date);
			}
			// A day is reported only when presence exceeds job time by more than 0.005 hours, so
			// rounding does not cause false alarms, e.g. 8.00 present against 7.999 tracked
			// passes.
			if (MathUtils.greater(presentTime, jobTime, 0.005)) {
				String miss = new LocalizedString("Application",
						"On $0 not enough job time has been tracked to cover imported time", date.getDateString()).toString(application);
				messages.add(miss);
			}
		}
		
		return messages;
	}
	
	@Override
	public boolean hasUnsavedData( boolean isTopLevel ) {
		boolean unsavedData = false;
		// store the field values of the day list in the model
		DayListView.storeFieldValues( model, dayListView, -1, -1, true );

		// check, if there are messages from plausibilitycheck of records
		if( model.hasErrorMessages() ) {
			// Record errors count as unsaved only when WarnEmptyTimeFields is set; otherwise only
			// scheduled records decide.
			if( model.getConfig().getWarnEmptyTimeFields() ) {
				model.getMessages();
				return true;
			}
		}
		
		// check now if there are records to be saved
		if ( model.getScheduledForSave().size() > 0 ) {			
			Value reloadTTView = application.getSystemProperty( "ReloadTimeTrackerView", new Value( false ) );
			if( reloadTTView.booleanValue() == true ) {
				reloadTimeTrackerView( true, true );
			}

			unsavedData = true;
		}
		
		return unsavedData;
	}
	
	public DayListView getdDayListView() {
		return this.dayListView;
	}
	
	/**
	 * Application for an absence.
	 * @param model
	 * @param application
	 * @throws Exception
	 */
	public static void absenceApplication(TimeTrackerBase model, Application application) throws Exception {
		EmployeeDocument employee = new EmployeeDocument(model.getEmployee());
		CurrentEmployeeAdapter ttEmployeeAdapter = (CurrentEmployeeAdapter) application.getComponentOfType(CurrentEmployeeAdapter.class);
		new AbsenceApplicationView( (WebBasedApplication)application, ttEmployeeAdapter, employee, null );
	}       
	
	/**
	 * Prepare, that tracking time can not be edited for a restricted period
	 */
	private void trackingRestriction() {
		if (hasUnsavedData(true)) {
			MemoryLog messages = model.getMessages();
			if (messages ==  null) messages = new SimpleMemoryLog(application);
			SimpleMemoryLog log = new SimpleMemoryLog(application);
			log.log(LogLevel.WARNING, new LocalizedString("TimeTracker",
					"Data was not saved" ));
			log.logAll(messages);
			showLog(log, false, true);
		}
		else {	
			checkTrackingRestriction(this, application);
		}
	}
	
	public static void checkTrackingRestriction(View ttView, Application application) {
		Document document = ttView.getDocument();
		// check, if the restriction date can be applied:
		// it must be between last restriction date and end of current month
		
		boolean ok = false;
		DateTime lastRestriction = null;
		DateTime nextRestriction = null;
		if( document.hasValue( "TrackingRestriction" ) && ! document.getValue( "TrackingRestriction" ).isNull() ) {
			lastRestriction = document.dateValue( "TrackingRestriction" );
		}
		if( document.hasValue( "NextTrackingRestriction" ) && ! document.getValue( "NextTrackingRestriction" ).isNull() ) {
			nextRestriction = document.dateValue( "NextTrackingRestriction" );
		}
		
		if( nextRestriction == null ) {
			String message = application.getCaption( "TimeTracker", "End of checking interval has to be set" );
			ttView.showDialog( new ViewDialog( (byte) 2, message, null ));
			return;
		}
		
		// last day of the current month
		DateTime actualMonthEnd = new DateTime();
		actualMonthEnd.setMidnight( true );
		actualMonthEnd.set( 5, 1 );
		actualMonthEnd.add( 2, 1 );
		actualMonthEnd.add( 5, -1 );
		
		String message = application.getCaption( "TimeTracker", "Time may only be checked between last restriction date and end of current month" );
		
		// the next restriction must be after the last restriction
		if( nextRestriction.compareTo( lastRestriction ) <= 0 ) {
			ttView.showDialog( new ViewDialog( (byte) 2, message, null ) );
			return;
		}
		
		// the next restriction must not be after the end of the current month
		if( actualMonthEnd.compareTo( nextRestriction ) < 0) {
			ttView.showDialog( new ViewDialog( (byte) 2, message, null ) );
			return;
		}
		
		ok = true;
		
		// let the user confirm this action
		if( ok ) {
			LocalizedString message1 = new LocalizedString( "TimeTracker", "Time tracking before $0 will be disabled after closing. Continue?",
				nextRestriction.getDateString() );
			ViewDialog confirmDialog = new ViewDialog( (byte) 4, message1
					.toString( application ), "actionEvent:ContinueWorkflow", ViewDialog.yesNoOptions(),
					ViewDialog.yesNoCaptions( application ) );
			ttView.showDialog( confirmDialog );
		}
	}
	
	/**
	 * Checks the period to be confirmed and shows the dialog for confirming it.
	 * 
	 * @param view
	 *            the view showing the dialogs
	 * @param model
	 *            the model of the TimeTrackerView
	 * @param application
	 *            the current application
	 * @param selection
	 *            the selection to be performed
	 * @param today
	 *            the date stored as last period
	 */
	public static void periodConfirmation(View view, TimeTrackerBase model, Application application, String selection, DateTime today) throws DatastoreException, ApplicationException {
		TimePeriod period = TimeTrackerUtils.getTimePeriodForTTConfirmation(
				selection, application);
		
		TimePeriod shifted = TimeTrackerUtils.shiftPeriod(period, application);
		if (shifted != null) {
			period = shifted;
		}
		
		Document employee = model.getEmployee();
		if (employee.hasValue("ExportedPeriodEnd")
				&& !employee.getValue("ExportedPeriodEnd").isNull()) {
			DateTime exported = employee.dateValue("ExportedPeriodEnd");
			// Periods that begin before the exported end are refused, because those times have
			// already left the system.
			if (period.getStart().compareTo(exported) < 0) {
				String message = new LocalizedString("Error",
						"Times have already been exported until $0 time frame, work flow can no longer be perforned", exported
								.getDateString()).toString(application);
				application.getCurrentView().showDialog(
						new ViewDialog((byte) 1, message, null));
				return;
			}
		}

		Employee empUtil = new Employee(employee);
		Document contract = empUtil.getContract(application.getLocalTime().now());
		
		// set the last period when confirm has been executed
		if (employee.hasValue("LastPeriod")) {
			employee.setValue("LastPeriod", today);
			employee.save(true);
		}
		
		// fetch some data, if any of them is missing, no further steps are planned
		Boolean transferHours = null;
		Boolean payOutHours = null;
		// fetch the boolean Values from the contract
		if (contract != null && contract.hasValue("TransferHours")
				&& contract.hasValue("PayOutHours")) {
			transferHours = contract.booleanValue("TransferHours");
			payOutHours = contract.booleanValue("PayOutHours");
		}

		// first check for all WorkingTime for Absences, if there are still open WFs
		// those must be resolved before
		boolean checkOpenWF = model.getConfig().getCheckOpenWorkflowsAbsence();
		if (checkOpenWF) {
			Query query = new Query();
			query.setDocumentType("WorkingTime");
			query.setAccessControl(false);
			query.add(Query.exp("Date",
					">=",
					new Value(period.getStart())));
			query.add(Query.exp("Date",
					"<=",
					new Value(period.getEnd())));
			query.add(Query.exp("Employee",
					"=", new Value(model
							.getEmployee().createDocumentLink())));

			CollectionDocument wts = application.performQuery(query);
			for (int wi = 0; wi < wts.getDocumentCount(); wi++) {
				Document wtDoc = wts.getDocument(wi);
				String presence = wtDoc.stringValue("Presence");
				// Any absence still marked AppliedFor in the period blocks the confirmation until
				// it is decided.
				if (presence.startsWith("AppliedFor")) {
					String message = application.getCaption("Warning",
							"There is still a workflow concerning absences for the employee which needs deciding upon");
					application.getCurrentView().showDialog(
							new ViewDialog((byte) 1, message, null));
					return;
				}
			}
		}
		
		// check, if all days ( days of contract with respective times and days within calendar ) have Job assigned
		boolean checkDaysWithoutTrackedTime = model.getConfig().getCheckDaysWithoutTrackedTime();
		if (checkDaysWithoutTrackedTime) {
			List<String> messages = checkDaysWithoutTrackedTime(model, application, period);
			if (messages.size() > 0) {
				String message = "";
				for (int m = 0; m < messages.size(); m++) {
					message += messages.get(m) + "<br>";
				}

				application.getCurrentView().showDialog(
						new ViewDialog((byte) 1, message, null));
				return;
			}
		}
		
		// check, if all days (or presence types) have times tracked on Job
		boolean checkDayPresentAndTrackedTime = model.getConfig().getCheckDayPresentAndTrackedTime();
		if (checkDayPresentAndTrackedTime) {
			List<String> messages = checkDayPresentAndTrackedTime(model, application, period);
			if (messages.size() > 0) {
				String message = "";
				for (int m = 0; m < messages.size(); m++) {
					message += messages.get(m) + "<br>";
				}
				application
						.getCurrentView()
						.showDialog(new ViewDialog((byte) 1, message, null));
				return;
			}
		}
		
		// calculate the target and actual times, if they are to be shown in the confirmation
		DocumentTemplate jobTemplate = application.getTemplate( "Default", "Job" );
		boolean showTargetTime = jobTemplate.getField( "TargetTime" ).getProperty( "ShowInTimetrackingConfirmation", new Value( false ) ).booleanValue();
		boolean showActualTime = jobTemplate.getField( "ActualTime" ).getProperty( "ShowInTimetrackingConfirmation", new Value( false ) ).booleanValue();
		if( showTargetTime || showActualTime ) {
			view.getDocument().setProperty( "2460", true );
			TimeTrackingCache timeTrackingCache = new TimeTrackingCache();
			if( showTargetTime ) {
				double targetWorkingTime = calculateTargetTime( application, period, empUtil );
				view.getDocument().set( "TargetWorkingTime", new Value(targetWorkingTime) );
			}
			if( showActualTime ) {
				// sum up all times of all jobs
				double actualWorkingTime = calculateActualTime(timeTrackingCache, period, employee);
				view.getDocument().set( "ActualWorkingTime", new Value( actualWorkingTime ) );
			}
		}
		
		boolean startWorkFlow = true;
		// if the conditions are met show a dialog for first step, otherwise just start Workflow
		if (transferHours != null && payOutHours != null) {
			startWorkFlow = false;
			// beginning of the current month, or of the last month if it is selected
			DateTime monthBegin = application.getLocalTime().now();
			monthBegin.set(5, 1);
			monthBegin.setMidnight(false);
			if(selection.equals("LastCalendarMonth")) {
				monthBegin.add(2, -1);
			}
			DateTime monthEnd = new DateTime(monthBegin);
			// advance one month
			monthEnd.add(2, 1);
			double flexTimeBegin = employee.doubleValue("FlexibleTime");
			double flexTimeEnd = employee.doubleValue("FlexibleTime");
			// set the flexible time to 0 if DateEntryFlexibleTime is not before start day / end day
			if (employee.dateTimeValue("DateEntryFlexibleTime") != null) {
				DateTime lastBooking = employee.dateTimeValue("DateEntryFlexibleTime");
				// A flex time entry on or after the month start or month end already holds the
				// later balance, so the base for that point is 0 and only the changes computed
				// after it are added.
				if (lastBooking.compare(monthBegin) >= 0) {
					flexTimeBegin = 0;
				}
			}
			if (employee.dateTimeValue("DateEntryFlexibleTime") != null) {
				DateTime lastBooking = employee.dateTimeValue("DateEntryFlexibleTime");
				if (lastBooking.compare(monthEnd) >= 0) {
					flexTimeEnd = 0;
				}
			}
			// Get FlexTime at the beginning of Month
			try {
				if(empUtil.isUnionContract(monthBegin)) {
					try {
						Vector<Document> taChanges = empUtil.calculateFlexibleTime(monthBegin, true);
						for( int i = 0; i < taChanges.size(); i++) {
							flexTimeBegin += taChanges.elementAt( i ).doubleValue( "Amount" );
						}
					} catch (InvalidDateException ex) {
						application.log( ex );
					}
				}
			} catch (DatastoreException ex ) {
				application.log( ex );
			}
			// get FlexTime at the end of the period
			List<Document> excessTimes = new ArrayList<Document>();
			try {
				// add up all TAChanges till the selected monthEnd to flexTimeEnd
				if(empUtil.isUnionContract(monthEnd)) {
					try {
						Vector<Document> taChanges = empUtil.calculateFlexibleTime(monthEnd, true);
						for (int i = 0; i < taChanges.size(); i++) {
							Document etac = taChanges.elementAt(i);
							flexTimeEnd += etac.doubleValue( "Amount" );
							// remember the excess times
							if (etac.hasValue("ExcessTime")
									&& etac.booleanValue("ExcessTime")) {
									excessTimes.add( etac );
							}
						}
					}
					catch (InvalidDateException ex) {
						application.log( ex );
					}
				}
				// the last excess time is added to flexTimeBegin, so that it is not included in OverTimeMonth
				if( excessTimes.size() > 0 ) {
					flexTimeBegin += excessTimes.get( excessTimes.size() - 1 ).doubleValue( "Amount" );
				}
			}
			catch (DatastoreException ex ) {
				application.log( ex );
			}
			double overTimeSum = flexTimeEnd;
			double overTimeMonth = flexTimeEnd - flexTimeBegin;
			
			Double maxOvertime = null;
			// contract is used here without a null check; it cannot be null in this branch,
			// because the branch needs the contract's flags.
			if (contract.hasValue("MaxFlexibleWorkingHours")
					&& !contract.getValue("MaxFlexibleWorkingHours").isNull()) {
				maxOvertime = contract.doubleValue("MaxFlexibleWorkingHours");
			}
			double overtime = flexTimeEnd;
			// if the allowed maxOvertime is less than the flex time, take the maxOvertime, but 
			// only if the contract allows to transfer hours
			if (maxOvertime != null && maxOvertime < flexTimeEnd && transferHours) {
				overtime = maxOvertime;
			}
			// if the maxOvertime has been set to 0, we do not transfer hours
			if (maxOvertime != null && maxOvertime == 0	&& !transferHours) {
				overtime = 0.0;
			}
			// if the contract does not allow to transfer hours, we do not transfer positive hours
			if (!transferHours && overtime > 0.0) {
				overtime = 0;
			}
			double forfeitHours = overTimeSum - overtime;

			Document dialogData = new Document(application);
			dialogData.setProperty( "1865", true );

			// calculate targetWorkingTime, ActualWorkingTime and Capacity
			
			double targetWorkingTime = calculateTargetTime( application, period, empUtil );
			
			TimeTrackingCache timeTrackingCache = new TimeTrackingCache();
			double actualWorkingTime = calculateActualTime(timeTrackingCache, period, employee);

			double actualWorkingTimeForCapacity = actualWorkingTime;
			
			// find all Jobs of the employee, which are not external and related to a project that is not approved
			Query q = new Query();
			q.setAccessControl(false);
			q.setDocumentType("Job");
			q.add(Query.exp("External",
					"=",
					new Value(false)));
			q.add(Query.exp("Employee",
					"=",
					new Value(employee.createDocumentLink())));
			q.add(Query.exp("Job.Project",
					"->", "Project" ) );
			q.add(Query.exp("Project.Approved",
					"=", new Value( false ) ) );
			
			CollectionDocument jobsForCapacity = application.perform( q );
			for( int lineIndex = 0; lineIndex < jobsForCapacity.getDocumentCount(); ++lineIndex ) {
				Document jobForCapacity = (Document)jobsForCapacity.getDocument( lineIndex );
				// Time on internal jobs of unapproved projects is subtracted, so only the rest
				// counts toward capacity.
				actualWorkingTimeForCapacity -= new Job( jobForCapacity ).findTrackedTime( period.getStart().getTime(), period.getEnd().getTime(), timeTrackingCache );
			}
			
			// if target working time is 0, capacity stays 0
			double capacity = 0;
			// Capacity is in percent, e.g. 120 of 160 target hours gives 75; a target of 0 leaves
			// capacity 0 instead of dividing by zero.
			if (targetWorkingTime != 0) {
				capacity = actualWorkingTimeForCapacity / targetWorkingTime * 100;
			}

			try {
				dialogData.addValue("TargetWorkingTime",
						new Value(targetWorkingTime));
				dialogData.addValue("ActualWorkingTime",
						new Value(actualWorkingTime));
				dialogData.addValue("ActualWorkingTimeForCapacity", new Value( actualWorkingTimeForCapacity ) );
				dialogData.addValue("Capacity",	new Value(capacity));
				
				dialogData.addValue("OverTimeMonth", new Value(overTimeMonth),
						false);
				dialogData.addValue("OverTimeSum", new Value(overTimeSum),
						false);
				dialogData.addValue("TransferHours", new Value(overtime), false);
				dialogData.addValue("PayOutHours", new Value(0.0), false);
				dialogData.addValue("ForfeitHours", new Value(forfeitHours),
						false);

				dialogData.addValue("Selection", new Value(selection), false);
				
				dialogData.addValue("MaxOverTime", new Value(
						(byte) 2), false);
				dialogData.addValue("Worksplace", new Value(
						(byte) 0));
				dialogData.addValue("SupplementType",
						(byte) 0);
			} catch (DuplicateValueException ex) { /* IGNORE */ }

			dialogData.setProperty("TargetWorkingTime", "Enabled", new Value("0"));
			dialogData.setProperty("TargetWorkingTime", "Precision", new Value("2"));
			dialogData.setProperty("TargetWorkingTime", "NumberFormat", new Value("#,##0.00"));
			dialogData.setProperty("ActualWorkingTime", "Enabled", new Value("0"));
			dialogData.setProperty("ActualWorkingTime", "Precision", new Value("2"));
			dialogData.setProperty("ActualWorkingTime", "NumberFormat", new Value("#,##0.00"));
			
			dialogData.setProperty("TransferHours", "Precision", new Value("2"));
			dialogData.setProperty("TransferHours", "NumberFormat", new Value("#,##0.00"));
			// Transfer can only be edited when the contract allows both transfer and payout.
			if (!transferHours || !payOutHours) {
				dialogData.setProperty("TransferHours", "Enabled", new Value("0"));
			}
			
			dialogData.setProperty("PayOutHours", "Precision", new Value("2"));
			dialogData.setProperty("PayOutHours", "NumberFormat", new Value("#,##0.00"));
			if (payOutHours == null || !payOutHours) {
				dialogData.setProperty("PayOutHours", "Enabled", new Value("0"));
			}
			
			dialogData.setProperty("OverTimeMonth", "Enabled", new Value("0"));
			dialogData.setProperty("OverTimeMonth", "Precision", new Value("2"));
			dialogData.setProperty("OverTimeMonth", "NumberFormat", new Value("#,##0.00"));
			dialogData.setProperty("OverTimeSum", "Enabled", new Value("0"));
			dialogData.setProperty("OverTimeSum", "Precision", new Value("2"));
			dialogData.setProperty("OverTimeSum", "NumberFormat", new Value("#,##0.00"));
			dialogData.setProperty("ForfeitHours", "Enabled", new Value("0"));
			dialogData.setProperty("ForfeitHours", "Precision", new Value("2"));
			dialogData.setProperty("ForfeitHours", "NumberFormat", new Value("#,##0.00"));

			dialogData.setProperty("Selection", "Visible", new Value("0"));
			dialogData.setProperty("MaxOverTime", "Visible", new Value("0"));
			if (maxOvertime != null) {
				dialogData.setValue("MaxOverTime", maxOvertime.doubleValue() );
			}
			
			dialogData.setProperty("SupplementType",
					"Collection", new Value("SupplementType"));

			// create a Dialog for confirmation
			View activeView = application.getViewManager().createView();

			activeView.setDocument(dialogData);
			activeView.setCaption( application.getCaption( "Application", "Enter times" ) );	
			
			int row = 2;
			ViewComponent component = null;
			
	
			// Target working time
			component = activeView.createViewComponent( (byte) 1, "Label_TargetWorkingTime", 0, row, 1, 1 );
			((LabelComponent)component).setCaption( application.getCaption( "Document", "TargetWorkingTime" ) + ": " );
		    activeView.install( component );
			component = activeView.createViewComponent( (byte) 3, "TargetWorkingTime",
					1, row, 1, 1 );
		    activeView.install( component );

		    // Actual working time
			row += 2;
			component = activeView.createViewComponent( (byte) 1, "Label_ActualWorkingTime", 0, row, 1, 1 );
			((LabelComponent)component).setCaption( application.getCaption( "Document", "ActualWorkingTime" ) + ": " );
		    activeView.install( component );
			component = activeView.createViewComponent( (byte) 3, "ActualWorkingTime",
					1, row, 1, 1 );
		    activeView.install( component );
			/* ----------------- OVERTIME MONTH ------------------ */
			row += 2;
			component = activeView.createViewComponent( (byte) 1, "Label_OverTimeMonth", 0,
					row, 1, 1 );
			((LabelComponent) component).setCaption( application.getCaption( "Document", "OverTimeMonth" ) + ": " );
		    activeView.install(component);
			component = activeView.createViewComponent( (byte) 3, "OverTimeMonth",
					1, row, 1, 1 );
		    activeView.install(component);
			/* ----------------- OVERTIME SUM ------------------ */
			row += 2;
			component = activeView.createViewComponent( (byte) 1, "Label_OverTime", 0, row,
					1, 1 );
			((LabelComponent) component).setCaption( application.getCaption( "Document", "OverTimeSum" ) + ": " );
		    activeView.install(component);
			component = activeView.createViewComponent( (byte) 3, "OverTimeSum",
					1, row, 1, 1 );
		    activeView.install(component);
		    /* ----------------- TRANSFERHOURS ------------------ */
			row += 2;
			component = activeView.createViewComponent( (byte) 1, "Label_Transfer", 0, row,
					1, 1 );
			((LabelComponent) component).setCaption( application.getCaption( "Document", "TransferHours" ) + ": " );
		    activeView.install(component);
			component = activeView.createViewComponent( (byte) 3, "TransferHours",
					1, row, 1, 1 );
		    activeView.install(component);
	    
		    /* ----------------- PAYOUT ------------------ */
		    row += 2;
			component = activeView.createViewComponent( (byte) 1, "Label_Payout", 0, row, 1,
				1 );
		    ((LabelComponent) component).setCaption( application.getCaption(  "Document", "PayOutHours" ) + ": " );
		    activeView.install(component);		
			component = activeView.createViewComponent( (byte) 3, "PayOutHours",
					1, row, 1, 1 );
		    activeView.install(component);		    
	
		    /* ----------------- FORFEIT ------------------ */
		    row += 2;
			component = activeView.createViewComponent( (byte) 1, "Label_Forfeit", 0, row, 1,
				1 );
		    ((LabelComponent) component).setCaption( application.getCaption( "Document", "ForfeitHours" ) + ": " );
		    activeView.install(component);		 
			component = activeView.createViewComponent( (byte) 3, "ForfeitHours",
					1, row, 1, 1 );
		    activeView.install(component);		
	
		    /* ------------------- WORKSPLACE --------------------- */
		    row += 2;
			component = activeView.createViewComponent( (byte) 1, "Label_Worksplace", 0, row,
					1, 1 );
			((LabelComponent) component).setCaption( application.getCaption( "Document",
				"Worksplace" ) + ": " );
		    activeView.install( component );
			component = activeView.createViewComponent( (byte) 3, "Worksplace",
					1, row, 1, 1 );
		    activeView.install( component );
	
		    /* ------------------- SUPPLEMENTTYPE --------------------- */
		    row += 2;
			component = activeView.createViewComponent( (byte) 1, "Label_SupplementType",
					0, row, 1, 1 );
			((LabelComponent) component).setCaption( application.getCaption( "Document",
					"SupplementType" ) + ": " );
		    activeView.install( component );
			component = activeView.createViewComponent( (byte) 3, "SupplementType",
					1, row, 1, 1 );
		    activeView.install( component );
	
		    /* ------------------- OK & Cancel --------------------- */
		    row += 2;
			component = activeView.createViewComponent( (byte) 2, "OK", 1, row, 1, 1 );
			((LabelComponent)component).setCaption( "OK" );
			((ButtonComponent)component).setOnAction( "actionEvent:ConfirmHours" );
			((LabelComponent)component).setImage( "ok_i1_16.gif" );
		    activeView.install( component );
		    
			component = activeView.createViewComponent( (byte) 2, "Cancel", 2, row, 1, 1 );
			((LabelComponent) component).setCaption( application.getCaption( "Application", "Cancel" ) );
			((ButtonComponent)component).setOnAction( "actionEvent:CloseHours" );
			((LabelComponent) component).setImage( "cancel_i1_16.gif" );
		    activeView.install( component );	
	
			// The dialog reuses the calling view's listener so its OK and Cancel buttons reach
			// ConfirmHours and CloseHours.
			activeView.setActionListener(view.getActionListener());
		    application.showView(activeView);
		}
		// otherwise ask the user for confirmation to start the workflow
		Projectile projectile = (Projectile) application
				.getComponentOfType(Projectile.class);
		String ttConfirmPeriodName = projectile.getSettings()
				.getTimeTrackerConfirmationPeriod();
		// In the dialog branch startWorkFlow is false, so the plain confirmation is only shown
		// when the hours dialog was not.
		if (startWorkFlow) {
			ViewDialog confirmDialog = new ViewDialog(
					(byte) 4,
					application
							.getCaption(
									"TimeTracker",
									"Time tracking for "
											+ TimeTrackerUtils.getNamedPeriod(
													selection,
													ttConfirmPeriodName)
													.getName()
											+ " will be disabled after closing. Continue?"),
					"actionEvent:ContinueWorkflow",
					ViewDialog.yesNoOptions(), ViewDialog.yesNoCaptions(
							application));
			view.showDialog(confirmDialog);
		}
	}
	
	/**
	 * Calculates target time for a given period and a given Employee
	 * utility class.
	 * @param application
	 * @param period
	 * @param empUtil
	 * @return the target working time
	 */
	private static double calculateTargetTime( Application application, TimePeriod period, Employee empUtil ) {
		double targetWorkingTime = 0.0;

		// calculate target working time
		EmployeeContractCache contractsCache = EmployeeContractCache.getEmployeeContractsCache( application.currentTransaction() );
		SortedMap projectsCache = new TreeMap();
		try {
			// calculate targetWorkingTime for the period (normed to extent of employment (MaxCapability))
			// the end is moved one day on to include the last day of the period
			DateTime localBegin = period.getStart();
			DateTime localEnd = new DateTime( period.getEnd() );
			// The end is moved on one day because the estimate is taken up to but not including
			// the end, e.g. 1 to 31 May becomes 1 May to 1 June.
			localEnd.add( 6, 1 );
			targetWorkingTime = empUtil.getEstimatedWorkingTime( localBegin, localEnd, contractsCache, projectsCache );
			Document employee = empUtil.getDocument();
			if( employee != null
				&& employee.hasValue( "MaxCapability" )
				&& ! employee.getValue( "MaxCapability" ).isNull() ) {
				// reduce working time to that of employment
				targetWorkingTime = targetWorkingTime * ( employee.doubleValue( "MaxCapability" ) / 100 );
			}
		}
		catch( DatastoreException ex ) {
			application.log( ex );
		}
		return targetWorkingTime;
	}
	
	/**
	 * Calculates actual time for a given period and a given Employee for all
	 * his jobs, including the absent times.
	 * @param timeTrackingCache 
	 * @param period
	 * @param employee
	 * @return the actual working time
	 */
	private static double calculateActualTime(TimeTrackingCache timeTrackingCache, TimePeriod period, Document employee) {
		double actualWorkingTime = 0.0;		
		de.norvovex.pmkernel.Employee employeeEntity = new EmployeeDocument(employee);
		Set<Job> jobs = employeeEntity.getJobs();
		for (Job job : jobs) {
			double trackedTimeJob = job.findTrackedTime( period.getStart().getTime(), period.getEnd().getTime(), timeTrackingCache);
			actualWorkingTime += trackedTimeJob;									
		}
		// Absent times are added to the tracked job time, so the actual time includes absences.
		actualWorkingTime += EmployeeUtils.getAbsentTimes(employee, period.getStart(), period.getEnd());
		return actualWorkingTime;
	}
	
}
