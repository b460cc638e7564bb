package de.norvovex.projectPlanning.gui5;

import com.infodesire.v20.access.BsmAccessLogic;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.gui.gui5.GUI5;
import com.infodesire.v20.gui.gui5.action.ActionString;
import com.infodesire.v20.gui.gui5.protocol.Action;
import com.infodesire.v20.gui.gui5.protocol.Menu;
import com.infodesire.v20.gui.gui5.protocol.Toolbar;
import com.infodesire.v20.gui.gui5.protocol.Xtype;
import com.infodesire.v20.gui.gui5.views.TreeView;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.locale.Phrase;
import de.norvovex.projectile.Projectile;
import de.norvovex.util.ProjectTemplate;
import java.util.HashMap;
import java.util.Map;

/**
 * Tree view for project planning. Its toolbar and misc menu are rebuilt from the view document.
 * Each menu checkbox is backed by a document field named after treeFieldName, and that field is
 * created only when it is absent.
 */
public class Gui5ProjectPlanning extends TreeView {
	/**
	 * Menu checkboxes whose document field is named treeFieldName + "_config_" + getOption().
	 */
	private enum MenuOption {

		ShowWorkload("menu", "workload"),

		ShowAbstractEmployees("menu", "loadAbstract"),

		ShowSuitableEmployees("menu", "suitableemployees"),

		ExpandAll("menu", "expandAll"),

		MovePlanning("menu", "movePlanning"),

		ShowProtocol("menu", "showProtocol"); 

		String category, name;

		private MenuOption(String category, String name) {
			this.category = category;
			this.name = name;
		}

		/**
		 * Returns the key as "category.name", for example "menu.workload". The field name
		 * treeFieldName + "_config_menu.workload" is built from this key.
		 */
		public String getOption() {
			return category + "." + name;
		}

		/**
		 * Returns false for null. Otherwise returns true only for the workload, abstract-employees
		 * and suitable-employees options.
		 */
		public static boolean isEmployeeOption(String option) {
			return option != null && (option.equals(ShowAbstractEmployees.getOption()) || 
					option.equals(ShowSuitableEmployees.getOption()) || 
					option.equals(ShowWorkload.getOption()));
		}

	}

	/**
	 * Period choices for the periodic view. name is compared with the stored period string.
	 * caption is looked up as a caption in the "DateIntervals" category.
	 */
	private enum PeriodMode {
		Day("day", "1"),
		Week("week", "2"),
		Month("month", "3"),
		Quarter("quarter", "4"),
		Year("year", "5");

		String name, caption;

		private PeriodMode(String name, String caption) {
			this.name = name;
			this.caption = caption;
		}
	}

	private Projectile projectile;

	private Config config;

	/** forward / backward calculation is disabled while saveMode is 1 */
	private byte saveMode = 0;

	private int viewMode = 0; 

	/**
	 * @return Toolbar for this view, never null
	 */
	protected Toolbar getToolbar() {

		// This map is reused for every action below. Each block clears it and fills in its own
		// keys before building its action, so a block that skips the clear keeps whatever keys the
		// previous block left behind.
		Map<String, Value> parameters = new HashMap<>();
		Document document = getDocument();

		Toolbar toolbar = new Toolbar();

		// This flag is read once, when the toolbar is built. Every periodic/non-periodic branch
		// below follows this snapshot, so changing the field only takes effect the next time the
		// toolbar is built.
		boolean isPeriodicMode = document.booleanValue(treeFieldName + "_modeperiodic");

		/* SAVE, RELOAD */

		Action action = new Action( ActionString.viewAction(getRef(), "Save"));
		action.setIcon(GUI5.iconUrl("save",false));
		action.setCaption(new LocalizedString("Tooltip","Save").toString(application));
		action.setIconOnly(true);
		toolbar.addAction(action);
		
		action = new Action(ActionString.viewAction(getRef(), "Reload"));
		action.setIcon(GUI5.iconUrl("reload",false));
		action.setCaption(new LocalizedString("Tooltip","Reload").toString(application));
		action.setIconOnly(true);
		toolbar.addAction(action);

		/* Calculate forwards / backwards */

		if(!isPeriodicMode) {
			if (Utils.getAccess("ForwardCalculation",application)){
				action = new Action( ActionString.viewAction(getRef(), "calculateForward"));
				action.setIcon("images/calc_right_i1_16.gif");
				action.setCaption(new LocalizedString("ProjectPlanning","Calculate forwards").toString(application));
				action.setIconOnly(true);
				action.setDisabled(saveMode == 1 || document.booleanValue(treeFieldName + "_modeperiodic"));
				toolbar.addAction(action);
			}
			if (Utils.getAccess("BackwardCalculation",application)){
				action = new Action( ActionString.viewAction(getRef(), "calculateBackward"));
				action.setIcon("images/calc_left_i1_16.gif");
				action.setCaption(new LocalizedString("ProjectPlanning","Calculate backwards").toString(application));
				action.setIconOnly(true);
				action.setDisabled(saveMode == 1 || document.booleanValue(treeFieldName + "_modeperiodic"));
				toolbar.addAction(action);
			}
		} // if

		/* EXPAND AND COLLAPSE ALL */

		toolbar.addSeparator();
		action = new Action( ActionString.viewAction(getRef(), "expandAll"));
		action.setIcon( GUI5.iconUrl("expand_all",true) );
		action.setCaption(new LocalizedString("ProjectPlanning","Expand projects").toString(application));
		action.setIconOnly(true);
		toolbar.addAction( action );
		action = new Action( ActionString.viewAction(getRef(), "collapseAll"));
		action.setIcon( GUI5.iconUrl("collapse_all",true) );
		action.setCaption(new LocalizedString("ProjectPlanning","Collapse projects").toString(application));
		action.setIconOnly(true);
		toolbar.addAction( action );

		toolbar.addSeparator();

		Document project = getProject().getDocument();

		// Create project
		if( BsmAccessLogic.allowCreateNewDocumentViaField(project,"Subprojects") ) {

			if (Utils.getAccess("CreateProject",application)) {

				parameters.clear();
				parameters.put("Field", new Value("Subprojects"));
				parameters.put("Selection", new Value( (byte) 7 ));

				action = new Action( ActionString.viewAction(getRef(), "Create", parameters));
				action.setIcon( GUI5.iconUrl("fff_book_add",false) );
				action.setCaption(new LocalizedString("ProjectPlanning","Add Project").toString(application));
				action.setIconOnly(true);
				toolbar.addAction( action );

			} // if

			/* Create additional project  */

			if ( config.getCreateAdditionalProject() ) {

				if (Utils.getAccess("CreateAdditionalProject",application)) {

					// The map is not cleared here. It may still hold the keys from the "Add
					// Project" block, but both keys are overwritten with the same values.
					parameters.put("Field", new Value("Subprojects"));
					parameters.put("Selection", new Value( (byte) 7 ));

					action = new Action( ActionString.viewAction(getRef(), "createAdditionalProject", parameters));
					action.setIcon( GUI5.iconUrl("project_add_passive",false) );
					action.setCaption(Phrase.add(
							new LocalizedString("Value.SubProjectType","additional project")).toString(application));
					action.setIconOnly(true);
					toolbar.addAction( action );

				} // if

			} // if

		} // if

		/* New/Split process */

		if( BsmAccessLogic.allowCreateNewDocumentViaField(project,"Processes")
				|| BsmAccessLogic.allowCreateNewDocumentViaField(project,"Jobs") ) {
			if (Utils.getAccess("CreateJob",application)) {
				parameters.clear();
				parameters.put("Field", new Value( "Processes" ));
				parameters.put("Selection", new Value( (byte) 7 ));

				action = new Action( ActionString.viewAction(getRef(), "Create", parameters));
				action.setIcon(GUI5.iconUrl("process",false) );
				action.setCaption(new LocalizedString("ProjectPlanning","Add Process").toString(application));
				action.setIconOnly(true);
				toolbar.addAction( action );
			}


			if (Utils.getAccess("SplitJob",application)) {
				parameters.clear();
				parameters.put("Field", new Value( "Jobs" ));
				parameters.put("Selection", new Value( (byte) 7 ));

				action = new Action(ActionString.viewAction(getRef(), "Create",parameters));
				action.setIcon( GUI5.iconUrl("job",false) );
				action.setCaption(new LocalizedString("ProjectPlanning","Divide Process").toString(application));
				action.setIconOnly(true);
				toolbar.addAction(action);

			}

			// "Create number of jobs" is offered only when the Job template has a
			// "NumberEmployeesProcess" value.
			if( application.getTemplate("Job").hasValue("NumberEmployeesProcess") ) {
				if (Utils.getAccess("CreateNumberOfJobs",application)) {
					parameters.clear();
					parameters.put("Field", new Value( "Jobs" ));
					parameters.put("Selection", new Value( (byte) 7 ));

					action = new Action( ActionString.viewAction(getRef(), "createNumberOfJobs", parameters));
					action.setIcon(GUI5.iconUrl("copy",false) );
					action.setCaption(new LocalizedString("ProjectPlanning","Create number of jobs").toString(application));
					action.setIconOnly(true);
					toolbar.addAction( action );

				}
			}

		} // if

		/* New Milestone */
		if( BsmAccessLogic.allowCreateNewDocumentViaField(project,"Milestones") ) {
			if (Utils.getAccess("CreateMilestone",application)) {

				parameters.clear();
				parameters.put("Field", new Value("Milestones"));
				parameters.put("Selection", new Value( (byte) 7 ));

				action = new Action( ActionString.viewAction( getRef(), "Create", parameters));
				action.setIcon(GUI5.iconUrl("milestone",false) );
				action.setCaption(new LocalizedString("ProjectPlanning","Add Milestone").toString(application));
				action.setIconOnly(true);

				toolbar.addAction(action);
			}
		} // if

		/* Stretch Jobs to fill the process duration */
		toolbar.addSeparator();

		parameters.clear();;
		parameters.put("Selection", new Value( (byte) 7 ));
		action = new Action(ActionString.viewAction(getRef(), "stretchJobs",parameters));
		action.setIcon( GUI5.iconUrl("fff_text_padding_top",false) );
		action.setCaption(new LocalizedString("ProjectPlanning","Stretch Jobs to Process").toString(application));
		action.setIconOnly(true);
		toolbar.addAction(action);

		/* Delete selected entries */
		toolbar.addSeparator();

		parameters.clear();
		parameters.put("Selection", new Value( (byte) 7 ));
		action = new Action(ActionString.viewAction(getRef(), "Remove",parameters));
		action.setIcon( GUI5.iconUrl("fff_delete",false) );
		action.setCaption(new LocalizedString("Document","Delete").toString(application));
		toolbar.addAction(action);

		/* Undo */
		toolbar.addSeparator();

		action = new Action(ActionString.viewAction(getRef(), "undo"));
		action.setIcon(GUI5.iconUrl("fff_arrow_left",false) );
		action.setCaption(new LocalizedString("Tooltip","Undo").toString(application));
		action.setIconOnly(true);
		toolbar.addAction(action);

		/* Misc menu */
		toolbar.addSeparator();
		Menu miscMenu = toolbar.addMenu();
		miscMenu.setCaption(new LocalizedString("Document", "Misc").toString(application));

		/* durationFormat */
		String fieldName = treeFieldName + "_durationFormat";
		miscMenu.addField(createField(fieldName, Xtype.STRING));

		/* sorted */
		fieldName = treeFieldName + "_config_menu.sorted";
		// The pattern used for every config checkbox: create the field once, using the user
		// preference with the config value as fallback, and set its caption. Later builds keep the
		// value the user has toggled in the document.
		if(!document.hasValue(fieldName)) {
			document.addValue(fieldName, new Value(isUserPrefConfig("menu", "sorted", config.getDefaultSorting())));
			document.setProperty(fieldName, "Caption","Standard Sorting");
			document.setProperty(fieldName, "CaptionsCategory", "ProjectPlanning");
		} // if
		miscMenu.addField(createField(fieldName,Xtype.BOOLEAN));

		/* calcEndDates */
		fieldName = treeFieldName + "_config_menu.calcEndDates" ;
		if(!document.hasValue(fieldName)) {
			document.addValue(fieldName, new Value(isUserPrefConfig("menu", "calcEndDates", config.getCalcEndDates())));
			document.setProperty(fieldName, "Caption","Calculate end dates");
			document.setProperty(fieldName, "CaptionsCategory", "ProjectPlanning");
		} // if
		miscMenu.addField(createField(fieldName, Xtype.BOOLEAN));

		/* calculateJobPT */
		fieldName = treeFieldName + "_config_menu.calculateJobPT";
		if(!document.hasValue(fieldName)) {
			document.addValue(fieldName, new Value(isUserPrefConfig("menu", "calculateJobPT", config.getCalculateJobPT())));
			document.setProperty(fieldName, "Caption","Split job time");
			document.setProperty(fieldName, "CaptionsCategory", "ProjectPlanning");
		} // if
		miscMenu.addField(createField(fieldName,Xtype.BOOLEAN));

		/* Showtracked */

		if(!isPeriodicMode) {
			fieldName = treeFieldName + "_config_menu.showTrackings";
			if(!document.hasValue(fieldName)) {
				document.addValue(fieldName, new Value(isUserPrefConfig("menu", "showTrackings", config.getShowTrackings())));
				document.setProperty(fieldName, "Caption", "ShowTrackings");
				document.setProperty(fieldName, "CaptionsCategory", "ProjectPlanning");
			} // if
			miscMenu.addField(createField(fieldName, Xtype.BOOLEAN));
		}

		miscMenu.addSeparator();

		/* Convert project / process / milestone */
		if(!isPeriodicMode) {
			parameters.clear();
			parameters.put("Field", new Value( "Subprojects" ));
			parameters.put("Selection", new Value( (byte) 7 ));
			action = new Action(ActionString.viewAction(getRef(), "convert",parameters));
			action.setIcon(GUI5.iconUrl("fff_book_link",false) );
			action.setCaption(new LocalizedString("ProjectPlanning","Convert to Project").toString(application));
			miscMenu.addAction(action);

			parameters.clear();
			parameters.put("Field", new Value( "Processes" ));
			parameters.put("Selection", new Value( (byte) 7 ));
			action = new Action(ActionString.viewAction(getRef(), "convert",parameters));
			action.setIcon(GUI5.iconUrl("process",false) );
			action.setCaption(new LocalizedString("ProjectPlanning","Convert to Process").toString(application));
			miscMenu.addAction(action);

			parameters.clear();
			parameters.put("Field", new Value( "Milestones" ));
			parameters.put("Selection", new Value( (byte) 7 ));
			action = new Action(ActionString.viewAction(getRef(), "convert",parameters));
			action.setIcon(GUI5.iconUrl("milestone",false) );
			action.setCaption(new LocalizedString("ProjectPlanning","Convert to Milestone").toString(application));
			miscMenu.addAction(action);

			miscMenu.addSeparator();

			action = new Action(ActionString.viewAction(getRef(), "suggest"));
			action.setIcon(GUI5.iconUrl("fff_clock_play",false) );
			action.setCaption(new LocalizedString("ProjectPlanning","Project structure suggestion").toString(application));
			miscMenu.addAction(action);

			action = new Action(ActionString.viewAction(getRef(), "editTimings"));
			action.setIcon(GUI5.iconUrl("fff_clock_edit",false) );
			action.setCaption(new LocalizedString("ProjectPlanning","Edit project timings").toString(application));
			miscMenu.addAction(action);
		} else {
			parameters.clear();
			parameters.put("Selection", new Value( (byte) 7 ));
			action = new Action(ActionString.viewAction(getRef(), "transferPlan",parameters));
			action.setIcon(GUI5.iconUrl("times_sum",false) );
			action.setCaption(application.getCaption("ProjectPlanning","Sum estimated time"));
			miscMenu.addAction(action);

			parameters.clear();
			parameters.put("Selection", new Value( (byte) 7 ));
			action = new Action(ActionString.viewAction(getRef(), "createPlan",parameters));
			action.setIcon(GUI5.iconUrl("times_distribute",false) );
			action.setCaption(application.getCaption("ProjectPlanning","Distribute estimated time"));
			miscMenu.addAction(action);

			// "Distribute tracked time" appears only when the config enables a detail plan from
			// tracked time.
			if(config.getCreateDetailPlanFromTracked()) {
				parameters.clear();
				parameters.put("Selection", new Value( (byte) 7 ));
				action = new Action(ActionString.viewAction(getRef(), "createPlanFromTracked",parameters));
				action.setIcon(GUI5.iconUrl("times_distribute_end",false) );
				action.setCaption(application.getCaption("ProjectPlanning","Distribute tracked time"));
				miscMenu.addAction(action);
			}	

		} // if

		/* Clone project hierarchy */
		if (config.getDuplicateProject()) {
			if (Utils.getAccess("DuplicateProject",application,true)) {

				miscMenu.addSeparator();

				parameters.clear();
				parameters.put("Selection", new Value( (byte) 7 ));

				action = new Action( ActionString.viewAction( getRef(), "DuplicateProject", parameters));
				action.setIcon(GUI5.iconUrl("fff_book",false) );
				action.setCaption(new LocalizedString("Application","Duplicate project hierarchy").toString(application));
				action.setIconOnly(true);
				miscMenu.addAction(action);

				Menu templateMenu = miscMenu.addMenu();
				templateMenu.setCaption(new LocalizedString("Document", "ProjectTemplate").toString(application));

				// Adds one template entry per file from getFileNames(). The file name is sent as
				// the "file" parameter and labelled by ProjectTemplate.
				for(String file : getFileNames()) {
					parameters.clear();
					parameters.put("Selection", new Value((byte) 7));
					parameters.put("file", new Value(file, (byte) 0));

					action = new Action(ActionString.viewAction(getRef(), "ProjectTemplate", parameters));
					action.setCaption(ProjectTemplate.getTemplateName(application, file));
					templateMenu.addAction(action);
				}
			}

		} // if

		/* Toggle view */
		miscMenu.addSeparator();
		Menu viewMenu = miscMenu.addMenu();
		viewMenu.setCaption(new LocalizedString("ProjectPlanning","Toggle view").toString(application));
		viewMenu.setIcon(GUI5.iconUrl("fff_application_tile_horizontal",false) );

		for (Config.ViewMode mode : config.getViewModes(viewMode)) {

			// Puts a separator before a mode with id 0, except when it would be the first entry in
			// the menu.
			if (mode.id == 0 && viewMenu.size() > 0) {
				viewMenu.addSeparator();
			}

			fieldName = treeFieldName + "_config_viewMode-" + mode.id;

			// A view-mode field is seeded once from mode.checked. After that, the document value
			// wins.
			if (!document.has(fieldName)) {
				document.addValue(fieldName, new Value(mode.checked));
				document.setProperty(fieldName, "Caption", mode.caption.toString(application));
			}
			viewMenu.addField(createField(fieldName, Xtype.BOOLEAN));

		}

		/* Configuration */
		miscMenu.addSeparator();

		/* hideAbsences */
		fieldName = treeFieldName + "_config_menu.hideAbsences";
		if(!document.hasValue(fieldName)) {
			document.addValue(fieldName, new Value(isUserPrefConfig("menu", "hideAbsences", config.getHideAbsences())));
			document.setProperty(fieldName, "Caption", "Hide absences");
			document.setProperty(fieldName, "CaptionsCategory", "Tooltip");
		} // if
		miscMenu.addField(createField(fieldName, Xtype.BOOLEAN));

		/* Show employees */
		fieldName = treeFieldName + "_config_" + MenuOption.ShowSuitableEmployees.getOption();
		if(!document.hasValue(fieldName)) {
			document.addValue(fieldName, new Value(isActive(MenuOption.ShowSuitableEmployees, config.getSuitableEmployees())));
			document.setProperty(fieldName, "Caption", "Show suitable employees");
			document.setProperty(fieldName, "CaptionsCategory", "Tooltip");
		} // if
		miscMenu.addField(createField(fieldName,Xtype.BOOLEAN));

		/* Workload */
		if(useCapacity()) {
			fieldName = treeFieldName + "_config_" + MenuOption.ShowWorkload.getOption();
			if(!document.hasValue(fieldName)) {
				document.addValue(fieldName, new Value(isActive(MenuOption.ShowWorkload, config.getWorkload())));
				document.setProperty(fieldName, "Caption", "Calculate workload");
				document.setProperty(fieldName, "CaptionsCategory", "Tooltip");
			} // if
			miscMenu.addField(createField(fieldName,Xtype.BOOLEAN));
		}

		/* Use abstract employees */
		DocumentTemplate teamAssignmentTemplate = application.getTemplate("TeamAssignment");
		// The abstract-employees option appears only when a "TeamAssignment" template exists.
		if (teamAssignmentTemplate != null) {
			fieldName = treeFieldName + "_config_" + MenuOption.ShowAbstractEmployees.getOption();
			if(!document.hasValue(fieldName)) {
				document.addValue(fieldName, new Value(isActive(MenuOption.ShowAbstractEmployees, config.getLoadAbstract())));
				document.setProperty(fieldName, "Caption", "Calculate workload abstract");
				document.setProperty(fieldName, "CaptionsCategory", "Tooltip");
			} // if
			miscMenu.addField(createField(fieldName,Xtype.BOOLEAN));
		}



		/* expandAll */
		fieldName = treeFieldName + "_config_" + MenuOption.ExpandAll.getOption();
		if(!document.hasValue(fieldName)){
			document.addValue(fieldName, new Value(isActive(MenuOption.ExpandAll, config.getExpandAll())));
			document.setProperty(fieldName, "Caption", "Expand processes");
			document.setProperty(fieldName, "CaptionsCategory", "ProjectPlanning");
		}
		miscMenu.addField(createField(fieldName,Xtype.BOOLEAN));

		fieldName = treeFieldName + "_config_" + MenuOption.MovePlanning.getOption();
		if(!document.hasValue(fieldName)) {
			document.addValue(fieldName, new Value(isActive(MenuOption.MovePlanning, config.getMovePlanning())));
			document.setProperty(fieldName, "Caption", "Move planned time");
		}

		miscMenu.addField(createField(fieldName,Xtype.BOOLEAN));

		miscMenu.addSeparator();
		Menu timelineMenu = miscMenu.addMenu();
		timelineMenu.setCaption(new LocalizedString("Timeline","Timeline").toString(application));

		// years, quarter, month
		fieldName = treeFieldName + "_config_periods.year";
		// Timeline rows default to year, month and day on, and to quarter, week and day-of-month
		// off, unless a user preference says otherwise.
		if(!document.hasValue(fieldName)) {
			document.addValue(fieldName, new Value(isUserPrefConfig("periods","year", true)));
			document.setProperty(fieldName, "Caption", "Year");
			document.setProperty(fieldName, "CaptionsCategory", "Timeline");
		}
		timelineMenu.addField(createField(fieldName,Xtype.BOOLEAN));

		fieldName = treeFieldName +"_config_periods.quarter";
		if(!document.hasValue(fieldName)) {
			document.addValue(fieldName, new Value(isUserPrefConfig("periods","quarter", false)));
			document.setProperty(fieldName, "Caption", "Quarter");
			document.setProperty(fieldName, "CaptionsCategory", "Timeline");
		}
		timelineMenu.addField(createField(fieldName,Xtype.BOOLEAN));

		fieldName = treeFieldName +"_config_periods.month";
		if(!document.hasValue(fieldName)) {
			document.addValue(fieldName, new Value(isUserPrefConfig("periods","month", true)));
			document.setProperty(fieldName, "Caption", "Month");
			document.setProperty(fieldName, "CaptionsCategory", "Timeline");
		}
		timelineMenu.addField(createField(fieldName,Xtype.BOOLEAN));
		// week
		fieldName = treeFieldName +"_config_periods.week";
		if(!document.hasValue(fieldName)) {
			document.addValue(fieldName, new Value(isUserPrefConfig("periods","week", false)));
			document.setProperty(fieldName, "Caption", "Week");
			document.setProperty(fieldName, "CaptionsCategory", "Timeline");
		}
		timelineMenu.addField(createField(fieldName,Xtype.BOOLEAN));
		// dayNR
		fieldName = treeFieldName +"_config_periods.dayNr";
		if(!document.hasValue(fieldName)) {
			document.addValue(fieldName, new Value(isUserPrefConfig("periods","dayNr", false)));
			document.setProperty(fieldName, "Caption", "DayOfMonth");
			document.setProperty(fieldName, "CaptionsCategory", "Timeline");
		}
		timelineMenu.addField(createField(fieldName,Xtype.BOOLEAN));
		// day
		fieldName = treeFieldName +"_config_periods.day";
		if(!document.hasValue(fieldName)) {
			document.addValue(fieldName, new Value(isUserPrefConfig("periods","day", true)));
			document.setProperty(fieldName, "Caption", "Day");
			document.setProperty(fieldName, "CaptionsCategory", "Timeline");
		}
		timelineMenu.addField(createField(fieldName,Xtype.BOOLEAN));

		Menu chartMenu = miscMenu.addMenu();
		chartMenu.setCaption(new LocalizedString("Document", "Charts").toString(application));

		// Charts
		parameters.clear();
		// The print button at the end of the toolbar uses the same chart id as this entry.
		parameters.put("id", new Value( 23, (byte) 1 )); // Gantt chart

		action = new Action( ActionString.viewAction(getRef(), "chart", parameters));
		action.setCaption(new LocalizedString("Chart","Chart_Gantt3").toString(application));
		chartMenu.addAction(action);

		// Chart 13 and chart 24 share one access check. Chart 24 reuses chart 13's caption with
		// the localized "Process" appended, for example "<caption 13> (Process)". The "id" key is
		// simply overwritten for each entry.
		if( Utils.getAccess((byte)13, application) ) {
			parameters.put("id", new Value( 13, (byte) 1 ));

			action = new Action( ActionString.viewAction(getRef(), "chart", parameters));

			String caption = new LocalizedString("Value.ProjectPlanningEvaluationActions","13").toString(application);
			action.setCaption(caption);
			chartMenu.addAction(action);

			parameters.put("id", new Value( 24, (byte) 1 ));
			action = new Action( ActionString.viewAction(getRef(), "chart", parameters));
			caption += " (" + new LocalizedString("Document","Process").toString(application)+ ")";
			action.setCaption(caption);
			chartMenu.addAction(action);
		} // if
		
		// The menu lists these charts in array order. Each one appears only if the user has access
		// to its id, and its caption comes from "Value.ProjectPlanningEvaluationActions" keyed by
		// the id.
		Byte[] charts = {
			(byte) 3,
			(byte) 17,
			(byte) 7,
			(byte) 25,
			(byte) 15,
			(byte) 6,
			(byte) 5,
			(byte) 4,
			(byte) 14,
			(byte) 2,
			(byte) 12,
			(byte) 11,
			(byte) 1,
			(byte) 16,
			(byte) 26,
			(byte) 27,
			(byte) 28};
		
		DocumentTemplate earnedTemp = application.getTemplate("EarnedValue");
		Value ev = earnedTemp.getProperty("Action_PerformReportEarnedValue");
				
		DocumentTemplate projectTemp = application.getTemplate("Project");
		Value dt =  projectTemp.getProperty("Action_ExecuteReportDailyTrackedTime");
		Value mt =  projectTemp.getProperty("Action_ExecuteReportProjectMonthlyEfforts");
		
		for(Byte id : charts) {
			if (Utils.getAccess(id.byteValue() , application)) {
				boolean add = true;
				// Charts 25, 26 and 27 are each tied to a report action property. The chart is
				// hidden when that property is missing, null, or blank after trimming.
				if (id == 25) {
					if (ev == null) add = false;
					else if (ev.isNull()) add = false;
					else if (ev.stringValue().trim().equals("")) add = false;
				} 
				
				if (id == 26) {
					if (dt == null) add = false;
					else if (dt.isNull()) add = false;
					else if (dt.stringValue().trim().equals("")) add = false;
				}
				
				if (id == 27) {
					if (mt == null) add = false;
					else if (mt.isNull()) add = false;
					else if (mt.stringValue().trim().equals("")) add = false;
				}
				
				if (add) {
					parameters.put("id", new Value(id.byteValue(), (byte) 1));
					action = new Action(ActionString.viewAction(getRef(), "chart", parameters));
					action.setCaption(
							new LocalizedString("Value.ProjectPlanningEvaluationActions",id.toString()).toString(application)
							);
					
					chartMenu.addAction(action);
				}
			}
		}

		// The protocol option appears only when the application settings enable the calculation
		// protocol. Its default is off.
		if (projectile.getSettings().getShowCalculationProtocol()) {
			miscMenu.addSeparator();

			fieldName = treeFieldName + "_config_" + MenuOption.ShowProtocol.getOption();
			if(!document.hasValue(fieldName)){
				document.addValue(fieldName, new Value(isActive(MenuOption.ShowProtocol, false)));
				document.setProperty(fieldName, "Caption", "${Phrases:show $0}:::Protocol");
			}

			miscMenu.addField(createField(fieldName,Xtype.BOOLEAN));
		}

		/* Period */
		String period = getUserPref(null,"_period");
		// Without a stored user preference, the period defaults to "month".
		if(period==null){period="month"; }

		toolbar.addSeparator();
		fieldName = treeFieldName + "_period";
		// On the first build this creates the "_period" field and then switches fieldName to
		// "_modeperiodic", so the caption properties land on the mode field. Both branches leave
		// fieldName pointing at "_modeperiodic" for the toolbar toggle below.
		if (!document.hasValue(fieldName)) {
			document.addValue(fieldName, new Value(period));
			
			fieldName = treeFieldName + "_modeperiodic";
			
			document.setProperty(fieldName, "Caption", "1");
			document.setProperty(fieldName, "CaptionsCategory", "Value.ProjectPlanningViewMode");
		} else {
			fieldName = treeFieldName + "_modeperiodic";
		}

		toolbar.addField(createField(fieldName, Xtype.BOOLEAN));

		if( isPeriodicMode ) {

			Menu periodMenu = toolbar.addMenu();

			periodMenu.setCaption(application.getCaption("Document","Periods"));

			String prefix = treeFieldName + "_period_";
			for( PeriodMode mode : PeriodMode.values() ) {

				fieldName = prefix + mode.name;

				if (!document.hasValue(fieldName)) {
					// When a period field is first created, only the mode whose name equals the
					// stored period starts checked. For example, with "month" only the
					// "_period_month" field is true.
					document.addValue(fieldName, new Value(period.equals(mode.name)));
					document.setProperty(fieldName, "Caption", mode.caption);
					document.setProperty(fieldName, "CaptionsCategory", "DateIntervals");
				} // if                

				periodMenu.addField(createField(fieldName, Xtype.BOOLEAN));                            

			} // for

		}

		toolbar.addSeparator();

		// Print
		parameters.clear();
		parameters.put("id", new Value( 23, (byte) 1 )); // Gantt chart

		action = new Action( ActionString.viewAction(getRef(), "chart", parameters));
		action.setIcon(GUI5.iconUrl("printer",false) );
		action.setCaption(new LocalizedString("Chart","Chart_Gantt3").toString(application));
		action.setIconOnly(true);
		toolbar.addAction(action);

		return toolbar;
	}
}
