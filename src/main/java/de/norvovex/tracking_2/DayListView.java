package de.norvovex.tracking_2;
import com.infodesire.v20.cache.MemorySensitiveCache;
import com.infodesire.v20.document.DescriptiveSorting;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Sorting;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.VisualConfig;
import com.infodesire.v20.gui.gui5.Gui5Ref;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.SimpleCompoundKey;
import de.norvovex.pmkernel.EntityFactory;
import de.norvovex.pmkernel.EntityFinder;
import de.norvovex.pmkernel.document.DocumentEntityFactory;
import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.TimeTracker;
import java.lang.reflect.Constructor;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.velocity.Template;
import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionSource;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.StandardCollectionSource;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.template.DocumentField;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.document.template.impl.DocumentBasedTemplate;
import com.infodesire.v20.gui.Geometry;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.cgi.list.ListConfig;
import com.infodesire.v20.gui.cgi.list.RowDocument;
import com.infodesire.v20.gui.view.LabelComponent;
import com.infodesire.v20.gui.view.TableComponent;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DurationDisplayStyle;
import com.infodesire.v20.util.SimpleCompoundComparable;
import com.infodesire.v20.util.StringUtils;
import com.infodesire.v20.util.TimePeriod;
import com.infodesire.v20.util.time.PureDate;
import de.norvovex.calendar.Holiday;
import de.norvovex.modules.dayEmployeeCheck.DayCheckUtils;
import de.norvovex.modules.staffTransfer.StaffTransferUtils;
import de.norvovex.pmkernel.WorkingTimeType;
import de.norvovex.project.EmployeeContractCache;
import de.norvovex.tracking_2.gui5.DayList;
import de.norvovex.util.TimeTrackerUtils;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.common.constants.LogLevel;
import com.infodesire.v20.locale.Phrase;
import com.infodesire.v20.log.LogMessage;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.util.CollectionUtils;
import com.infodesire.v20.util.ComparableUtils;
import com.infodesire.v20.util.Duration;
import com.infodesire.v20.util.MathUtils;
import de.norvovex.consolidator.LastEstimation;
import de.norvovex.pmkernel.EntityAddress;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.OldTimeBit;
import de.norvovex.pmkernel.cache.ProjectHierarchyCache;
import de.norvovex.pmkernel.cache.TimeTrackingCache;
import de.norvovex.pmkernel.document.JobDocument;
import de.norvovex.pmkernel.util.BillingUtils;
import de.norvovex.project.Employee;
import de.norvovex.tracking_2.config.AssessableTimeMode;
import de.norvovex.tracking_2.config.UseAssessableTimeOptions;
import de.norvovex.tracking_2.overwrite.Overwrites;
import de.norvovex.tracking_2.util.TTUtils;
import java.text.ParseException;
import java.util.Calendar;
import com.infodesire.v20.gui.view.LocalizeableComponent;
import com.infodesire.v20.util.TimePeriods;
import java.util.Iterator;
import com.infodesire.v20.document.LoadContext;
import com.infodesire.v20.document.template.CollectionField;
import com.infodesire.v20.gui.ListStyle;
import com.infodesire.v20.gui.cgi.list.GroupAction;
import com.infodesire.v20.gui.cgi.list.RowAction;
import com.infodesire.v20.gui.cgi.list.config.SimpleColumnConfig;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.gui.view.FieldComponent;
import com.infodesire.v20.locale.Captions;
import java.awt.Color;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.util.lang.Nullable;

public class DayListView extends View
		implements TimeTrackerConstants,
		TimeTrackerDayListViewAdapter {


	// the model
	protected TimeTrackerBase model;

	/**
	 * Swaps the model without re-reading its configuration; the settings read in the constructor
	 * from the first model stay in effect.
	 */
	public void changeModel( TimeTrackerBase model ) {
		this.model = model;
	}


	// a cache for the job names
	protected Map<String, String> jobNames
			= new HashMap<String, String>();


	// cache for shown jobs' IDs
	protected Map<String, String> jobIds
			= new HashMap<String, String>();

	
	/**
	 * Holds compound keys of time trackings that are already billed; being a set, a key added
	 * twice is kept once.
	 */
	protected Set<SimpleCompoundKey> billedTimeTrackings 
	    = new HashSet<SimpleCompoundKey>();


	private boolean improvedView;


	/**
	 * Occupation lists are cached by string key in a memory-sensitive cache, so entries may
	 * disappear and have to be rebuilt.
	 */
	private MemorySensitiveCache<String, ValueList> occupationsCache
			= new MemorySensitiveCache<String, ValueList>();

	/**
	 * Templates are cached by name in a plain map that never evicts.
	 */
	private Map<String, Template> tplCache = new HashMap<String, Template>();


	// number of rows with drop down menu
	private int NEW_FIELD_COUNT = 6;

	// number of rows with drop down menu to be added
	// when the button is clicked
	private int ADD_NEW_FIELD_COUNT = 4;


	private int ADD_NEW_JOBS_COUNT = 0;


	// flag whether to show calendar weeks and weekdays
	// in the navigation
	private boolean showDays = false;


	// flag whether the time sum should equal a whole day
	private boolean timeSumEqualsDay = false;



	// flag whether project names rather than job IDs should
	// be shown on the calendar
	private boolean withProjectNames = false;

	// flag whether the project names or the job IDs
	// should be placed first
	private boolean projectNamesFirst = false;


	// flag whether only the top-most project (ignoring the
	// job hierarchy) should be shown (ignored when
	// withProjectNames == false)
	private boolean useNameOfTopProject = false;

	// flag whether jobs (alone) and projects are shown
	private boolean useProjectAndTopProject = false;


	private boolean allowChangeJobs = false;

	private boolean customerExpanded = false;


	private boolean locationExpanded = false;


	private boolean occupationExpanded = false;

	private boolean presetOccupation = false;

	private boolean presetLocation = false;

	private boolean updateOccupation = false;

	private boolean presetDuration = true;


	private boolean onlyOccupationsUsedInProject = true;
	private boolean onlySubOccupationsJob = false;


	private boolean contractExpanded = false;

	private boolean costUnitExpanded = false;


	private int maxDescriptionLength = 50;


	private boolean allSubOccupations = false;


	private boolean jobDescriptionWithoutEmployee = false;
	private boolean jobDescriptionWithoutNumbers = false;
	private boolean jobDescriptionWithoutDescription = false;
	private boolean projectDescriptionWithoutNumber = false;

	private boolean showNoteFirst = false;

	// show internal notes field
	private boolean showInternalNoteField = false;

	// show internal notes first
	private boolean showInternalNoteFirst = false;

	// whether to allow input of from-to times
	private boolean addFromTo = false;


	// format object for internal notes
	private Format internalNoteFormat;

	private String internalNoteFormatString;


	// parsed minimum and maximum values for internal notes
	private Comparable<?> internalNoteMin;
	private Comparable<?> internalNoteMax;


	private boolean internalNoteExpanded = true;


	private EntityFactory entityFactory;

	private EntityFinder entityFinder;

	private Sorting descriptiveSorting;


	// the projectile object
	private Projectile projectile;

	// the template document
	private Document templateDocument;

	// a global list of all jobs for the drop down menu
	private ValueList allJobsDropdown = new ValueListImpl();

	/**
	 * Formats indices as at least two digits, for example 3 as "03" and 12 as "12".
	 */
	private NumberFormat indexFormat = new DecimalFormat( "00" );


	private VisualConfig visual;

	private boolean oldstyle;

	private boolean remainingTimeInput = true;


	private NumberFormat userNumberFormat;

	private boolean useDayEmployeeChecked = false;

	private String jobDescriptionConfig;

	private String internalNoteCollection;


	public DayListView( TimeTrackerBase model ) {
		super( model.getApplication() );

		this.model = model;

		this.setRef( new Gui5Ref( "DayListView", model.getEmployee() ) );
		
		projectile = model.getProjectile();
		// Numbers typed by the user are parsed in the application's locale, not the server
		// default.
		userNumberFormat = NumberFormat.getNumberInstance( application.getLocale() );

		// The improved layout needs both the gui4 client and the global default switch; oldstyle
		// is always its exact opposite.
		improvedView = application.gui4() 
		    && projectile.getDefault().getTimeTracker_ImprovedView();
		
		oldstyle = !improvedView;

		TimeTracker config = model.getConfig();

		descriptiveSorting = new DescriptiveSorting( application );

		visual = VisualConfig.getInstance( application );

		entityFactory    = new DocumentEntityFactory( application.getDatastore( "Default" ) );
		// The finder is the same object as the factory, so this cast relies on
		// DocumentEntityFactory also implementing EntityFinder.
		entityFinder     = (EntityFinder) entityFactory;

		Document projectileConfig = projectile.getCustomization("Projectile");
		// Each customization flag is read only when present, so an absent value keeps the field
		// initializer's default of false.
		if (projectileConfig.hasValue("TimeTracker_ShowDays")) {
			showDays = projectileConfig.booleanValue("TimeTracker_ShowDays");
		}

		if (projectileConfig.hasValue("TimeTracker_TimeSumEqualsDay")) {
			timeSumEqualsDay = projectileConfig.booleanValue("TimeTracker_TimeSumEqualsDay");
		}

		{
			withProjectNames = config.getWithProjectNames();
			projectNamesFirst = config.getProjectNamesFirst();
			useNameOfTopProject = config.getUseNameOfTopProject();
			useProjectAndTopProject = config.getUseProjectAndTopProject();
			allowChangeJobs = config.getAllowChangeJobs();
			// A configured length below 20 is raised to 20; for example 12 becomes 20, while 35
			// stays 35.
			maxDescriptionLength = config.getMaxDescriptionLength();

			// allow max description length in the configuration, however,
			// we never show less than 20 chars
			if( maxDescriptionLength < 20 ) {
				maxDescriptionLength = 20;
			}

			customerExpanded = config.getStartupCustomerExpanded();
			locationExpanded = config.getStartupLocationExpanded();
			occupationExpanded = config.getStartupOccupationExpanded();
			presetOccupation = config.getPresetOccupation();
			presetLocation = config.getPresetLocation();
			updateOccupation = config.getUpdateOccupation();

			contractExpanded = config.getStartupContractExpanded();
			costUnitExpanded = config.getStartupCostUnitExpanded();

			allSubOccupations = config.getAllSubOccupations();

			jobDescriptionConfig = config.getJobDescriptionConfig();
			jobDescriptionWithoutEmployee = config.getJobDescriptionWithoutEmployee();
			jobDescriptionWithoutNumbers = config.getJobDescriptionWithoutNumbers();
			jobDescriptionWithoutDescription = config.getJobDescriptionWithoutDescription();

			projectDescriptionWithoutNumber = config.getProjectDescriptionWithoutNumber();


			showNoteFirst = config.getShowNoteFirst();

			showInternalNoteField = config.getShowInternalNoteField();
			showInternalNoteFirst = config.getShowInternalNoteFirst();

			addFromTo = config.getAddFromTo();


			// internal note format
			if( config.getInternalNoteFormat() != null ) {
				String formatFunction = config.getInternalNoteFormat();
				int colonIndex = formatFunction.indexOf( ':' );
				// A config value without a colon cannot name a class, so construction stops here
				// instead of leaving the internal note format unset.
				if( colonIndex == -1 ) {
					throw new RuntimeException( new LocalizedString( "TimeTracker",
							"Misconfiguration of time tracker: " +
									"'$0' is not a valid format description. " +
									"Syntax: 'FormatClass:FormatString'. " +
									"Example: 'java.text.DecimalFormat:#####0'",
							formatFunction )
							.toString( application ) );
				}

				// in any case save the format string
				internalNoteFormatString = formatFunction.substring( colonIndex + 1 );

				// Only the part before the first colon names the class; the remainder, which may
				// itself contain colons, is handed unchanged to that class's one-String
				// constructor.
				try {
					// get class
					Class<?> clazz = Class.forName(
							formatFunction.substring( 0, colonIndex ) );

					// get constructor
					Constructor<?> constructor
							= clazz.getConstructor( new Class<?>[]
							{ String.class } );

					// now execute constructor
					internalNoteFormat = (Format)
							constructor.newInstance( (Object[]) new String[]
							{ internalNoteFormatString } );
				}
				catch( Exception ex ) {
					// Any reflective failure (unknown class, no String constructor, constructor
					// throwing, result not a Format) ends construction with the same message as a
					// missing colon.
					throw new RuntimeException( new LocalizedString( "TimeTracker",
							"Misconfiguration of time tracker: " +
									"'$0' is not a valid format description. " +
									"Syntax: 'FormatClass:FormatString'. " +
									"Example: 'java.text.DecimalFormat:#####0'",
							formatFunction )
							.toString( application ) );
				}
			} // if getInternalNoteFormat() != null


			// internal note min
			if( (internalNoteFormat != null) && (config.getInternalNoteMin() != null) ) {
				// Bounds are parsed with the configured format, so they only apply once a format
				// was built above; without one, min and max stay null even if configured.
				try {
					// The parsed bound must be Comparable; a format whose parse result is not
					// Comparable fails the cast and is reported as an invalid bound.
					internalNoteMin = (Comparable<?>)
							internalNoteFormat.parseObject( config.getInternalNoteMin() );
				}
				catch( Exception ex ) {
					throw new RuntimeException( new LocalizedString( "TimeTracker",
							"Misconfiguration of time tracker: " +
									"Minimum or Maxmimun value of '$0' is not a valid.",
							config.getInternalNoteMin() )
							.toString( application ) );
				}
			}

			// The null setting is applied between the min and max parsing, independently of
			// whether a format exists.
			setInternalNoteNull( config.getInternalNoteNull() );


			// internal note max
			if( (internalNoteFormat != null) && (config.getInternalNoteMax() != null) ) {
				try {
					internalNoteMax = (Comparable<?>)
							internalNoteFormat.parseObject( config.getInternalNoteMax() );
				}
				catch( Exception ex ) {
					throw new RuntimeException( new LocalizedString( "TimeTracker",
							"Misconfiguration of time tracker: " +
									"Minimum or Maxmimun value of '$0' is not a valid.",
							config.getInternalNoteMax() )
							.toString( application ) );
				}
			}


			// internal note collection
			if( config.getInternalNoteCollection() != null ) {
				setInternalNoteCollection( config.getInternalNoteCollection() );
			}


			// number of rows with drop down menu to be added
			ADD_NEW_FIELD_COUNT = config.getAddNewFieldCount();
			// number of rows with drop down menu
			NEW_FIELD_COUNT = config.getNewFieldCount();

			onlyOccupationsUsedInProject = config.getOnlyOccupationsUsedInProject();
			onlySubOccupationsJob = config.getOnlySubOccupationsJob();

			// whether a "DayEmployeeChecked" template is available
			useDayEmployeeChecked = (application.getTemplate("DayEmployeeChecked") != null);

		}


		// The action listener and install() come last because they receive this view and may rely
		// on every configuration field set above.
		setActionListener( new DayListActions( model, this ) );

		install();
	}

    /**
     * Placeholder period for the new entry rows.
     */
    private class EmptyPeriod extends DependentTimePeriod {

        /**
         * Zero hours, type JOB and mode 0, with every other attribute null. Rows built from this
         * class are treated as new entries: always modifiable and never deletable.
         */
        public EmptyPeriod(DateTime date) {
            super(date, null, null, new Double(0),
                    TTType.JOB, null, null, null, null, null, null,
                    null, null, null, null, null, null, null,
                    null, null, new Integer(0),
                    null, null, (byte) 0, null, new Double(0), false, null);

        }

    }

    /**
     * Rebuilds the whole view from the model. The document is cleared and given a fresh template
     * first, so every field and grid row below is created anew on each call. Day by day it adds
     * caption cells, one row per tracked period plus placeholder rows, a sum row and, in the old
     * layout, the empty entry rows and the fewer or more buttons.
     */
    private void install() {
        Document document = getDocument();
        createSelections();
        clear();
        TimeTracker config = model.getConfig();
        boolean modify;
        boolean delete;
        boolean useIndustrialMinutes = projectile.getSettings().getUseIndustrialMinutes();
        // Clears after createSelections and clear so that no field of the last build survives into
        // the new template.
        document.clear();
        templateDocument = new Document(application);
        templateDocument.setType("DayListView");
        document.setTemplate(new DocumentBasedTemplate(templateDocument, null, false));
        DocumentTemplate projectTemplate = application.getTemplate("Project");
        Value shaded1 = application.getSystemProperty("Shaded1");
        Value shaded2 = application.getSystemProperty("Shaded2");
        Value selectedColor = application.getSystemProperty("Selected");
        ListConfig listConfig = new ListConfig();
        // x is the grid column and y the grid row. y keeps growing across all days, so each day's
        // block starts below the block of the previous day.
        int xStart = 0, yStart = 0, x, y = yStart;
        if (improvedView) {
            addColumnCaptions2(xStart, y, config, listConfig);
            y++;
        }
        if (oldstyle) {
            addColumnCaptions(xStart, y, config);
            y++;
        }
        String filiale = model.getEmployee().stringValue("Filiale");
        EmployeeContractCache contractsCache = EmployeeContractCache.getEmployeeContractsCache(application.currentTransaction());
        // Shared across all days so that project lookups for the branch are reused within one
        // build.
        SortedMap < DateTime, Document > projectsCache = new TreeMap < DateTime, Document > ();
        for (int d = 0; d < model.getDayCount(); d++) {
            x = xStart;
            DateTime date = model.getDate(d);
            // A branch found for the day replaces the employee's own branch and stays in effect
            // for later days until another one is found; holidays are looked up for that branch.
            String currentFiliale = StaffTransferUtils.getProjectFiliale(model.getEmployee(), date, contractsCache, projectsCache);
            if (currentFiliale != null) {
                filiale = currentFiliale;
            }
            String dayNote = "";
            Holiday holiday = projectile.getHoliday(filiale, new PureDate(date));
            // Mode 0 holidays add no note to the caption.
            if (holiday != null && holiday.getMode() != 0) {
                dayNote = " - " + holiday.getDescription();
            }
            String dayCaption = getWeekDay(date) + ", " + date.getDateString() + dayNote;
            if (d == model.getCurrentDay() && oldstyle) {
                dayCaption += " = " + captionTT("Active Day", application);
            }
            if (oldstyle && useDayEmployeeChecked) {
                String checkStatus = " [  " + DayCheckUtils.getDayCheckStatus(date, model.getEmployee()).toString(application) + " ]  ";
                dayCaption += checkStatus;
            }
            Value bgColor = shaded2;
            if (oldstyle) {
                String toolTip = captionTT("Set", application) + " " + date.getDateString() + " " + captionTT("as active Day", application);
                // The day index is part of the command name, e.g. "actionEvent:CurrentDay_2" for
                // the third day; the active day uses Button_Select_ instead.
                String selectCommand = "actionEvent:CurrentDay_" + d;
                String button = "perform_b1_red_22.gif";
                if (d == model.getCurrentDay()) {
                    toolTip = captionTT("Active Day", application);
                    bgColor = selectedColor;
                    selectCommand = "actionEvent:Button_Select_" + d;
                    button = "perform_b1_green_22.gif";
                }
                // The copy and check buttons for this day are added later into this same table by
                // its name, so the table must exist before them.
                ViewComponent component = addTable("DayButtonTable" + d, new Geometry(2, 1, xStart, y));
                ((TableComponent) component).setComponentSpacing(3);
                component.setOpaque(false);
                component.setBackgroundColor(bgColor);
                addButton(new Geometry(0, 0, xStart, 0), "", button, toolTip, selectCommand, "DayButtonTable" + d).setBackgroundColor(bgColor);
                x++;
            }
            if (oldstyle && model.getDayCount() > 1 && model.getConfig().getShowCopyButton()) {
                addButton(new Geometry(0, 0, 1, 0), "", "copy_b1_lightgray_22.gif", captionTT("Copy Day", application), "actionEvent:CopyDay_" + d, "DayButtonTable" + d).setBackgroundColor(bgColor);
            }
            // Column span of the day caption: four base cells plus the cells of each optional
            // column. This must stay in step with the cells the row builders actually add, or the
            // caption and the fewer or more table will not line up. E.g. with days and assessable
            // time shown, 4 + 2 + 2 = 8.
            int fields1 = 4;
            if (showDays) {
                fields1 = fields1 + 2;
            }
            if (model.showAssessableTimeField()) {
                fields1 = fields1 + 2;
            }
            if (model.getConfig().getNormalizeTimes()) {
                fields1 = fields1 + 2;
            }
            if (model.getConfig().getCustomerwiseTimeEntries() && model.showCustomer()) {
                fields1 = fields1 + 2;
            }
            if (model.getConfig().getOccupations() && model.showOccupation()) {
                fields1 = fields1 + 1;
            }
            if (model.getConfig().getLocationOnTimeEntries() && model.showLocation()) {
                fields1 = fields1 + 1;
            }
            if (model.getConfig().getExtraContract() && model.showContract()) {
                fields1 += 2;
            }
            if (model.getConfig().getCostUnits() && model.showCostUnit()) {
                fields1 += 2;
            }
            if (model.getConfig().getTickets() && model.showTicket()) {
                fields1 += 2;
            }
            if (showInternalNoteField) {
                fields1 += 1;
            }
            if (model.getConfig().getAddPartField() && model.getConfig().getDisplayPartField()) {
                fields1 += 4;
            }
            if (oldstyle) {
                addLabel(x, y, fields1, 1, dayCaption, bgColor, null);
                if (useDayEmployeeChecked) {
                    addButton(new Geometry(0, 0, 2, 0), "", "ok_b1_lightgray_22.gif", captionTT("Check Day", application), "actionEvent:CheckDay_" + d, "DayButtonTable" + d).setBackgroundColor(bgColor);
                }
            }
            x += fields1;
            int fields2 = 4;
            if (oldstyle) {
                addLabel(x, y, fields2, 1, "", bgColor, null);
            }
            y++;
            double totalTimeDay = 0;
            // Only JOB entries count toward the day total; presence entries count too when
            // timeSumEqualsDay is set, except PRESENT itself.
            int count = model.periodCount(d, 0, true, true);
            List <DependentTimePeriod> entries = new ArrayList<DependentTimePeriod> (count);
            for (int e = 0; e < count; e++) {
                DependentTimePeriod entry = model.getPeriod(d, e, 0, true, true);
                entries.add(entry);
                if (entry.getType() == TTType.JOB || (timeSumEqualsDay && entry.getType() == TTType.PRESENCE && !entry.getName().equals(WorkingTimeType.PRESENT.toString()))) {
                    totalTimeDay += entry.getHours(false);
                }
            }
            // In the improved view, placeholder rows are appended after the real entries: first
            // one per preset active job, then NEW_FIELD_COUNT empty rows.
            if (improvedView) {
                int offSet = 0;
                if (model.getConfig().getPresetActiveJobs()) {
                    List < Document > jobList = new ArrayList < Document > ();
                    for (int j = 0; j < model.jobCount(); j++) {
                        Document job = model.getJob(j);
                        String jobId = job.getValue("Job").stringValue();
                        // Only jobs with access level 9 that can also be added on this date get a
                        // preset row.
                        if (model.getJobAccess(jobId) == 9) {
                            int modifiable = model.isAddAble(new DependentTimePeriod(model.getDate(d), model.getDate(d), model.getDate(d), null, TTType.JOB, jobId, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, (byte) 0, null, null, false, null));
                            if (modifiable == 0) {
                                jobList.add(job);
                            }
                        }
                    }
                    // Sort key is category, project caption and job name, so jobs with equal keys
                    // collapse into one map entry and only the last of them gets a row. Datastore
                    // errors are logged and access errors ignored; in both cases the job still
                    // sorts, with an empty category and project.
                    DateTime now = new DateTime(model.getDate(d));
                    // sort jobs by project category, project and job name
                    SortedMap < SimpleCompoundComparable, Document > sortMap = new TreeMap < SimpleCompoundComparable, Document > ();
                    for (Document job : jobList) {
                        String id = job.stringValue("Job");
                        DocumentLink jobLink = new DocumentLink("Default", "Job", new Value(id));
                        jobLink.setAccessControl(false);
                        String category = "";
                        String projectCaption = "";
                        String jobCaption = jobNames.get(id);
                        try {
                            if (!job.getValue("Project").isNull()) {
                                Document project = job.followLink("Project", false);
                                if (project != null) {
                                    if (project.hasValue("Category8") && !project.getValue("Category8").isNull()) {
                                        category = project.getLocalizedValue("Category8");
                                    }
                                    projectCaption = project.getDisplayName(false);
                                }
                            }
                        } catch (DatastoreException ex) {
                            application.log(ex);
                        } catch (AccessException ex) {
                            // ignore
                        }
                        SimpleCompoundComparable scc = new SimpleCompoundComparable(category, projectCaption, jobCaption);
                        sortMap.put(scc, job);
                    }
                    for (Document job : sortMap.values()) {
                        String jobId = job.stringValue("Job");
                        EmptyPeriod ep = new EmptyPeriod(now);
                        ep.setName(jobId);
                        DocumentLink customer = null;
                        // The customer is preset only when exactly one candidate exists. Service
                        // customers are used instead of plain customers when the Project template
                        // has that field.
                        if (projectTemplate.hasValue("ServiceCustomers")) {
                            ValueList serviceCustomers = TimeTrackerUtils.getServiceCustomers(jobId, application, null);
                            if (serviceCustomers.size() == 1) {
                                customer = serviceCustomers.get(0).documentLinkValue();
                                ep.setCustomer(customer);
                            }
                        } else {
                            ValueList customers = TimeTrackerUtils.getCustomers(jobId, application, null);
                            if (customers.size() == 1) {
                                customer = customers.get(0).documentLinkValue();
                                ep.setCustomer(customer);
                            }
                        }
                        entries.add(ep);
                        offSet++;
                    }
                    ADD_NEW_JOBS_COUNT += offSet;
                }
                for (int i = 0; i < NEW_FIELD_COUNT; i++) {
                    EmptyPeriod ep = new EmptyPeriod(date);
                    String standardLocation = config.getStandardLocation();
                    if (standardLocation != null) {
                        ep.setLocation(standardLocation);
                    }
                    entries.add(ep);
                }
            }
            // Grid rows are collected in DayListGrid; the old layout does not use it, so rows
            // stays null there.
            ValueList rows = improvedView ? document.collectionValue("DayListGrid") : null;
            for (int e = 0; e < entries.size(); e++) {
                DependentTimePeriod entry = entries.get(e);
                // Scheduled presence types get no row. A name that is no WorkingTimeType leaves
                // wtType null, and the row is kept.
                if (entry.getType() == TTType.PRESENCE) {
                    WorkingTimeType wtType = null;
                    try {
                        wtType = WorkingTimeType.forName(entry.getName());
                        if (wtType.isScheduled()) {
                            continue;
                        }
                    } catch (ClassNotFoundException ex) {
                        // ignore
                    }
                }
                boolean isEmpty = entry instanceof EmptyPeriod;
                RowDocument row = null;
                if (improvedView) {
                    row = new RowDocument(application);
                    row.setType("DayListViewRow");
                    rows.add(new DocumentLink(row));
                    String checkStatus = "";
                    if (useDayEmployeeChecked) {
                        checkStatus = " [  " + DayCheckUtils.getDayCheckStatus(date, model.getEmployee()).toString(application) + " ]  ";
                    }
                    row.addValue("Date", Loc.name("Day").toString(application) + " " + new Value(indexFormat.format(d + 1) + ": " + dayCaption) + checkStatus);
                    row.addValue("DayIndex", new Value(d));
                    row.addValue("EntryIndex", new Value(e));
                    row.addValue("IsNewEntry", new Value(isEmpty));
                    row.setSumInfo(!isEmpty && entry.getType() == TTType.JOB ? "1" : "0");
                    // The first new-entry row of the active day becomes the row that starts
                    // editing; -1 means none has been chosen yet.
                    if (isEmpty && d == model.getCurrentDay() && listConfig.getAutoStartEditingRow() == -1) {
                        listConfig.setAutoStartEditingRow(rows.size() - 1);
                    }
                }
                x = xStart;
                DependentTimePeriod whole = model.getWholePeriod(d, entry);
                // Rights checks return 0 for allowed.
                modify = isEmpty ? true : model.isModifyAble(entry) == 0;
                delete = isEmpty ? false : model.isDeleteAble(entry) == 0;
                boolean workingTime = entry.getType() != TTType.JOB ? true : false;
                if (entry.getType() == TTType.JOB) {
                    // Billed, invoiced, checked-and-protected or to-be-billed job entries are
                    // locked against edit and delete. Billed ones are also recorded by job and
                    // date in billedTimeTrackings.
                    if (entry.getBilled() || entry.getInvoice() != null || entry.getInvoiceLine() != null) {
                        modify = false;
                        delete = false;
                        SimpleCompoundKey sck = new SimpleCompoundKey(entry.getName(), date);
                        billedTimeTrackings.add(sck);
                    }
                    if (config.getProtectCheckedTimes() && entry.getChecked()) {
                        modify = false;
                        delete = false;
                    }
                    if (entry.getToBeBilled() != null && entry.getToBeBilled()) {
                        modify = false;
                        delete = false;
                    }
                }
                boolean excludedPresenceDeleteable = config.getExcludedPresenceDeleteable();
                // Presence types listed as excluded from tracking cannot be deleted unless the
                // configuration allows it.
                if (workingTime && !excludedPresenceDeleteable) {
                    Collection <?> excluded = config.getExcludePresenceFromTracking();
                    if (excluded.contains(new Value(entry.getName()))) {
                        delete = false;
                    }
                }
                if (improvedView) {
                    row.setReadOnly(!modify);
                    row.addValue("Deletable", new Value(delete));
                }
                // The key and the day index identify the entry in every field the cell builders
                // create, and tie those fields back to this entry.
                String key = createKey(entry, e);
                TimePeriod period = new TimePeriod(entry.getStart(), entry.getEnd(), entry.getIndustrialHours());
                // Columns are laid out in the configured order. Each builder returns the next free
                // column x, so a builder must advance x exactly by the cells it adds.
                Collection<Value> orderOfColumns = getOrderOfColumns(config);
                for (Value value : orderOfColumns) {
                    String column = value.stringValue();
                    if (column.equals("assessable")) {
                        x = addNumberCell(x, y, model.showAssessableTimeField(), entry, true, row, "AssessableTime", modify, d, key, whole, 5, useIndustrialMinutes, application.system("h"));
                    } else if (column.equals("contract")) {
                        x = addTextCell(x, y, (model.getConfig().getExtraContract() && model.showContract() && (contractExpanded || improvedView)), entry, true, row, "Contract", StandardCollectionSource.namedQuery("Contracts"), modify, d, key, whole, 40);
                    } else if (column.equals("costUnit")) {
                        x = addTextCell(x, y, (model.getConfig().getCostUnits() && model.showCostUnit() && (costUnitExpanded || improvedView)), entry, true, row, "CostUnit", StandardCollectionSource.namedQuery("CostUnits"), modify, d, key, whole, 40);
                    } else if (column.equals("customer")) {
                        x = addTextCell(x, y, (model.getConfig().getCustomerwiseTimeEntries() && model.showCustomer() && (customerExpanded || improvedView)), entry, true, row, "Customer", StandardCollectionSource.namedQuery("CustomersWithProjects"), modify, d, key, whole, 40);
                    } else if (column.equals("days")) {
                        x = addDays(entry, modify, d, key, x, y, whole, totalTimeDay, workingTime, e, row);
                    } else if (column.equals("delete")) {
                        x = addDeleteButton(entry, modify, d, key, x, y, whole, delete, e, row);
                    } else if (column.equals("duration")) {
                        x = addDuration(entry, (!config.getDisableTimeColumn() && modify), d, key, x, y, whole, useIndustrialMinutes, row);
                    } else if (column.equals("fromTo")) {
                        x = addFromTo(entry, modify, d, key, x, y, whole, period, row);
                    } else if (column.equals("internalNote")) {
                        // Column width follows the length of the format string, or 40 when there
                        // is none.
                        int columns = 0;
                        if (internalNoteFormatString != null) {
                            columns = internalNoteFormatString.length();
                        }
                        if (columns <= 0) {
                            columns = 40;
                        }
                        CollectionSource collectionSource = null;
                        if (internalNoteCollection != null) {
                            collectionSource = StandardCollectionSource.namedCollection(internalNoteCollection);
                        }
                        x = addTextCell(x, y, (showInternalNoteField && (internalNoteExpanded || improvedView)), entry, false, row, "InternalNote", collectionSource, modify, d, key, whole, columns);
                    } else if (column.equals("location")) {
                        x = addTextCell(x, y, (model.getConfig().getLocationOnTimeEntries() && model.showLocation() && (locationExpanded || improvedView)), entry, true, row, "Location", StandardCollectionSource.namedCollection("TimeTracker_Locations"), modify, d, key, whole, 40);
                    } else if (column.equals("name")) {
                        x = addName(entry, modify, d, key, x, y, whole, config, row);
                    } else if (column.equals("normalized")) {
                        x = addNumberCell(x, y, model.getConfig().getNormalizeTimes(), entry, true, row, "NormalizedTime", modify, d, key, whole, 5, useIndustrialMinutes, application.system("h"));
                    } else if (column.equals("note")) {
                        x = addTextCell(x, y, true, entry, false, row, "Note", null, modify, d, key, whole, 40);
                    } else if (column.equals("occupation")) {
                        StandardCollectionSource scs = StandardCollectionSource.namedQuery((allSubOccupations ? "SubOccupations" : "Occupations"));
                        // Sub-occupations of the job's occupation are stored in a collection named
                        // per job, e.g. "Occupations_Of_J1". Any failure is logged and the row
                        // falls back to the standard list.
                        if (onlySubOccupationsJob) {
                            String jobKey = entry.getName();
                            if (jobKey != null) {
                                DocumentLink jobLink = new DocumentLink("Default", "Job", new Value(jobKey));
                                jobLink.setAccessControl(false);
                                try {
                                    Document job = application.getDocument(jobLink);
                                    if (job != null) {
                                        Query query = new Query();
                                        query.setDatastore("Default");
                                        query.setDocumentType("Occupation");
                                        query.add("ParentOccupation", "=", job.getValue("Occupation"));
                                        ValueList subOccs = application.performQuery(query).getCollection();
                                        String collectionName = "Occupations_Of_" + jobKey;
                                        application.getCollectionManager().setCollection(collectionName, subOccs);
                                        scs = StandardCollectionSource.namedCollection(collectionName);
                                    }
                                } catch (Exception ex) {
                                    application.log(ex);
                                }
                            }
                        }
                        // Runs after the sub-occupation step and, for job entries, writes the same
                        // collection name, so the project occupations take precedence.
                        if (onlyOccupationsUsedInProject) {
                            String jobKey = entry.getName();
                            if (entry.getType() == TTType.JOB) {
                                ValueList projectOccupations = TimeTrackerUtils.getProjectOccupations(jobKey, application, occupationsCache);
                                String collectionName = "Occupations_Of_" + jobKey;
                                application.getCollectionManager().setCollection(collectionName, projectOccupations);
                                scs = StandardCollectionSource.namedCollection(collectionName);
                            }
                        }
                        x = addTextCell(x, y, model.getConfig().getOccupations() && model.showOccupation() && (occupationExpanded || improvedView), entry, true, row, "Occupation", scs, modify, d, key, whole, 40);
                    } else if (column.equals("ticket")) {
                        x = addTicket(entry, modify, d, key, x, y, whole, row);
                    } else if (column.equals("networkSection")) {
                        x = addTextCell(x, y, true, entry, true, row, "NetworkSection", StandardCollectionSource.namedCollection("NetworkSection"), modify, d, key, whole, 40);
                    } else if (column.equals("travelType")) {
                        x = addTextCell(x, y, true, entry, true, row, "TravelType", StandardCollectionSource.namedCollection("TravelType"), modify, d, key, whole, 40);
                    } else if (column.equals("travelResource")) {
                        x = addTextCell(x, y, true, entry, true, row, "TravelResource", StandardCollectionSource.namedCollection("TravelResource"), modify, d, key, whole, 40);
                    } else if (column.equals("clearance")) {
                        Value fieldValue = new Value(entry.getClearance());
                        x = addDataField(entry, modify, d, key, x, y, whole, "clearance", row, fieldValue, 40);
                    } else if (column.equals("kilometers")) {
                        // Type code 1 is used for the kilometer value, which stays unset when the
                        // entry has none.
                        Value fieldValue = new Value((byte) 1);
                        Integer kilometers = entry.getKilometers();
                        if (kilometers != null) {
                            fieldValue.setValue(kilometers.intValue());
                        }
                        x = addDataField(entry, modify, d, key, x, y, whole, "kilometers", row, fieldValue, null);
                    } else if (column.equals("durationPart")) {
                        Value fieldValue = new Value((byte) 0);
                        String timeFormatted = "  " + StringUtils.formatDuration(entry.getHours(), 0, DurationDisplayStyle.CLASSIC);
                        fieldValue.setValue(timeFormatted);
                        if (oldstyle) {
                            addLabel(x, y, 1, 1, timeFormatted, whole.getBGColor(), whole.getColor());
                            x++;
                            addLabel(x, y, 1, 1, "h ", whole.getBGColor(), whole.getColor());
                            x++;
                        }
                        if (improvedView) {
                            x = addDataField(entry, modify, d, key, x, y, whole, "durationPart", row, fieldValue, 4);
                        }
                    } else if (column.equals("planPercent")) {
                        Value fieldValue = new Value((byte) 2);
                        Double part = entry.getPercentagePlan();
                        if (part != null) {
                            fieldValue.setValue(part.doubleValue());
                        }
                        boolean enabled = true;
                        x = addDataField(entry, modify && enabled, d, key, x, y, whole, "PercentagePlan", row, fieldValue, 4);
                        if (oldstyle) {
                            addLabel(x, y, 1, 1, "% ", whole.getBGColor(), whole.getColor());
                            x++;
                        }
                    } else if (column.equals("remainingTime")) {
                        // Remaining time is editable only for job rows with a job name when the
                        // lookup gives no value, or as modify allows when it does. Job rows with
                        // no name are always editable, and other rows never are.
                        Value fieldValue = new Value((byte) 2);
                        Double remainingTime = null;
                        boolean modifyField = modify;
                        if (entry.getType() == TTType.JOB) {
                            String jobKey = entry.getName();
                            if (jobKey != null) {
                                DocumentLink jobLink = new DocumentLink("Default", "Job", new Value(jobKey));
                                jobLink.setAccessControl(false);
                                try {
                                    Document job = application.getDocument(jobLink);
                                    if (job != null) {
                                        int jobIndex = model.getJobIndex(job.getValue("Job").stringValue());
                                        if (jobIndex > -1) {
                                            Value timeToCompletion = model.getJobTimeToCompletion(jobIndex, d);
                                            if (!timeToCompletion.isNull()) {
                                                remainingTime = new Double(timeToCompletion.doubleValue());
                                            }
                                        }
                                    }
                                } catch (DatastoreException ex) {
                                    // ignore
                                } catch (AccessException ex) {
                                    // ignore
                                }
                            } else {
                                modifyField = true;
                            }
                        } else {
                            modifyField = false;
                        }
                        if (remainingTime != null) {
                            fieldValue.setValue(remainingTime.doubleValue());
                        }
                        x = addDataField(entry, modifyField, d, key, x, y, whole, "RemainingTime", row, fieldValue, 10);
                        if (oldstyle) {
                            addLabel(x, y, 1, 1, "h ", whole.getBGColor(), whole.getColor());
                            x++;
                        }
                    } else if (column.equals("category")) {
                        Value fieldValue = DayList.getCategory(entry, application);
                        x = addDataField(entry, false, d, key, x, y, whole, "category", row, fieldValue, null);
                    } else if (column.equals("project")) {
                        Value fieldValue = DayList.getProject(entry, application);
                        x = addDataField(entry, false, d, key, x, y, whole, "project", row, fieldValue, null);
                    }
                }
                addEssentialFields(entry, d, key, period, row, config);
                if (improvedView) {
                    // Only entries with mode 1 or 2 stay fully editable. All other modes leave
                    // only Note enabled in the improved row, including the placeholder rows, whose
                    // mode is 0.
                    boolean fullHalfDayAbsence = entry.getMode() == 1 || entry.getMode() == 2 ? false : true;
                    if (!fullHalfDayAbsence) {
                        for (int f = 0; f < row.size(); f++) {
                            DocumentField df = row.getField(f);
                            String nf = df.getName();
                            if (!nf.equals("Note")) {
                                row.setEnabled(nf, false);
                            }
                        }
                    }
                }
                y++;
            }
            x = xStart;
            if (oldstyle) {
                ViewComponent component = createViewComponent((byte) 1, "Label_DaySum_" + d, x, y, 1, 1);
                ((LabelComponent) component).setImage("sum_i1_22.gif");
                component.setOpaque(false);
                x = x + 1;
            }
            // Unless the overall sum is configured, presence time is shown on its own and then
            // zeroed, so it is not added to the project time below.
            double sumPresence = model.getDay(d).getTotalPresenceTime();
            String totalPresenceFormatted = null;
            if (!model.getConfig().getDisplayOverallSum()) {
                if (model.trackWorktime() || sumPresence > 0.0) {
                    totalPresenceFormatted = StringUtils.formatDuration(sumPresence, 0, DurationDisplayStyle.CLASSIC);
                    if (oldstyle) {
                        addLabel(x, y, 1, 1, totalPresenceFormatted + " " + application.system("h") + " ", (Value) null, new Value("#008800"));
                    }
                }
                sumPresence = 0.0;
            }
            if (oldstyle) {
                if (addFromTo) {
                    x += 4;
                } else {
                    x += 2;
                }
            }
            String totalProjectTimeFormatted = "";
            if (!useIndustrialMinutes) {
                double jobTime = 0.0;
                // Reads periods until getPeriod returns null; each period is fetched twice, once
                // for the test and once for use.
                for (int index = 0; model.getDay(d).getPeriod(index, -2, true, true) != null; index++) {
                    DependentTimePeriod dtp = model.getDay(d).getPeriod(index, -2, true, true);
                    if (dtp.getType() == TTType.JOB) {
                        jobTime += dtp.getHours(false);
                    }
                }
                totalProjectTimeFormatted = StringUtils.formatDuration(jobTime + sumPresence, 0, DurationDisplayStyle.CLASSIC);
            } else {
                totalProjectTimeFormatted = StringUtils.formatDuration(model.getDay(d).getTotalProjectTime(true) + sumPresence, 2, DurationDisplayStyle.INDUSTRIAL, userNumberFormat);
            }
            if (oldstyle) {
                addLabel(x, y, 1, 1, totalProjectTimeFormatted + " " + application.system("h") + " ", (Value) null, null);
                if (model.showAssessableTimeField()) {
                    x += 2;
                }
                if (model.getConfig().getNormalizeTimes()) {
                    x += 2;
                }
                if (showDays) {
                    x += 2;
                    if (timeSumEqualsDay) {
                        addLabel(x, y, 1, 1, " 1 ", (Value) null, null);
                    } else {
                        // A zero working day gives "infinite" instead of dividing. Otherwise the
                        // figure is rounded to two places, e.g. 6 h / 8 h = 0.75.
                        if (model.getWorkingHoursDay() == 0f) {
                            addLabel(x, y, 1, 1, " " + captionApp("infinite", application) + " ", (Value) null, null);
                        } else {
                            double pd = totalTimeDay / model.getWorkingHoursDay();
                            pd = Value.round(pd, 2);
                            addLabel(x, y, 1, 1, " " + pd + " ", (Value) null, null);
                        }
                    }
                    x += 1;
                    addLabel(x, y, 1, 1, " " + application.system("Pd") + " ", (Value) null, null);
                }
                y = y + 1;
            }
            if (improvedView) {
                String newStyleSum = null;
                newStyleSum = totalProjectTimeFormatted + " " + application.system("h");
                if (!model.getConfig().getDisplayOverallSum() && J.notEmpty(totalPresenceFormatted)) {
                    newStyleSum += " (" + totalPresenceFormatted + " " + application.system("h") + ")";
                }
                // The day sum is copied onto every grid row of this day; presence time is added in
                // brackets when it is shown separately.
                for (Value value : document.collectionValue("DayListGrid")) {
                    Document row = value.documentLinkValue().checkDocument();
                    if (row.intValue("DayIndex") == d) {
                        row.addValue("SumTime", newStyleSum);
                    }
                }
            }
            // Old layout shows at least one empty entry row. None are shown when new entries are
            // disabled for the user, or when the date is on or before the employee's tracking
            // restriction date.
            int newFields = NEW_FIELD_COUNT - entries.size();
            if (newFields < 1) {
                newFields = 1;
            }
            boolean restict = false;
            DateTime restrictionDate = null;
            Document employee = model.getEmployee();
            if (!employee.getValue("TrackingRestriction").isNull()) {
                restrictionDate = employee.dateValue("TrackingRestriction");
                if (date.compareTo(restrictionDate) <= 0) {
                    restict = true;
                }
            }
            if (!isFieldUserEnabled("NewEntries") || restict) {
                newFields = 0;
            }
            if (oldstyle) {
                for (int n = 0; n < newFields; n++) {
                    addNewFields(xStart, d, y, n, config);
                    y = y + 1;
                }
                // Spans fields1 + fields2 cells, the width of this day's caption row.
                ViewComponent component = addTable("MoreOrLessTable" + d, new Geometry(fields1 + fields2, 1, 0, y));
                ((TableComponent) component).setComponentSpacing(3);
                component.setWidth("100%");
                component.setBackgroundColor(shaded1);
                component = addButton(new Geometry(1, 1, 0, 0), "", "scroll_less_b1_lightgray_16.gif", application.tooltip("Fewer"), "actionEvent:FewerNewRows", "MoreOrLessTable" + d);
                component.setOpaque(false);
                component = addButton(new Geometry(1, 1, 1, 0), "", "scroll_more_b1_lightgray_16.gif", application.tooltip("More"), "actionEvent:MoreNewRows", "MoreOrLessTable" + d);
                component.setOpaque(false);
                component = addSpace(new Geometry(1, 1, 2, 0), "MoreOrLessTable" + d);
                component.setWidth("100%");
                component.setOpaque(false);
                y = y + 1;
                component = addSpace(new Geometry(fields1 + fields2, 1, 0, y));
                component.setOpaque(false);
                y = y + 1;
            }
        }
        // Turns off the character counter on every field created above, so this must run after all
        // fields exist and before redisplay.
        for (int s = 0; s < document.size(); s++) {
            document.setProperty(s, "CharacterCounter", new Value(false));
        }
        redisplay();
    }

    /**
     * Localized week day name of the given date.
     */
    public String getWeekDay(DateTime date) {
        return model.getProjectile().getWeekDay(date);
    }

    /**
     * Whether the given field is enabled for the current user.
     */
    protected boolean isFieldUserEnabled(String field) {
        return DayList.isFieldUserEnabled(application, field);
    }
 
/*
 *	Timetraker View
 *
 */

	/**
	 * Holds one parsed duration: the raw text the user typed and the value in hours. A null user
	 * input means the field was left empty, and the duration is then taken from the start and end
	 * times.
	 */
	static class ParsedDuration {

		private String userInput;
		private double duration;

		public void setUserInput( String userInput ) {
			this.userInput = userInput;
		}

		/**
		 * Stores minutes as hours. For example, 90 minutes are kept as 1.5 hours.
		 */
		public void setMinutes( int minutes ) {
			this.duration = minutes / 60.0;
		}

		/**
		 * Converts hours back to whole minutes, rounded. For example, 1.25 hours give 75, and
		 * 0.3333 hours give 20.
		 */
		public int getMinutes() {
			return (int) Value.round( duration * 60.0, 0 );
		}

		public double getDuration() {
			return duration;
		}

		public void setDuration( double duration ) {
			this.duration = duration;
		}

		public String getUserInput() {
			return userInput;
		}
	}

	/**
	 * A mutable flag object rather than a plain boolean. It is handed to parseDuration, so the
	 * called method can also mark the entry as changed.
	 */
	private static class LocalChange {

		boolean changed= false;

		public void setValue( boolean changed ) {
			this.changed= changed;
		}

		public boolean booleanValue() {
			return changed;
		}
	}

	// //////////////////////////////////////
	// Write from GUI into document data
	// //////////////////////////////////////
	public static void storeFieldValues( TimeTrackerBase model, TimeTrackerDayListViewAdapter ttDayListViewAdapter, int deleteDay, int deleteEntry, boolean testOnly ) {

		// Validates and stores all days of the model. The work runs in two phases. The first loop
		// only checks the input and returns before anything is written. The second loop writes
		// existing entries, then new rows, then breaks, then normalization. deleteDay and
		// deleteEntry select at most one entry to delete, and -1 selects none. When testOnly is
		// true, periods are not shifted at the end.
		Application application= model.getApplication();
		Projectile projectile= model.getProjectile();

		// The log of an earlier save is cleared, so only the messages of this run are shown.
		ttDayListViewAdapter.removeLog();

		MemoryLog log= new MemoryLog( application );

		CustomerPlausiCheck customerPlausi= TTUtils.getCustomerPlausiCheck( model );

		ProjectHierarchyCache cache= ProjectHierarchyCache.getInstance( application );

		// Industrial minutes change how durations and assessable times are parsed, rounded and
		// formatted further down.
		boolean useIndustrialMinutes= projectile.getSettings().getUseIndustrialMinutes();

		// Rounding takes effect only when the value is greater than 1, and only for job entries.
		int roundMinutes= model.getConfig().getRoundToFullMinutes();
		boolean roundEndOnly= model.getConfig().getRoundEndOnly();

		Collection<Value> columns= DayList.getOrderOfColumns( application, model.getConfig() );
		// These flags only decide which "must not be empty" messages are raised for new rows.
		boolean useFromTo= columns.contains( new Value( "fromTo" ) );
		boolean useTime= columns.contains( new Value( "duration" ) );

		// Check fields. Abort if there is a problem.
		for( int d= 0; d < model.getDayCount(); d++ ) {

			// Collects the job names already used on this day. It is used only when just one job
			// time per day is allowed, and is reset for each day.
			Set<String> jobsCollisionSet= new HashSet<String>();

			int oldPeriods= 0;

			// Phase 1, which only validates. Any return in this loop leaves the model untouched.
			int periodCount= model.periodCount( d, 0, true, true );

			double planPercentSum= 0.0;

			for( int i= 0; i < periodCount; i++ ) {

				// Field names are made of the field type, the day index and the row index. For
				// example, day 2, row 5 gives "Field_What_2_5".
				String fieldPrefix= "_" + d + "_" + i;

				if( ttDayListViewAdapter.hasValue( "Field_PercentagePlan" + fieldPrefix, d, i ) ) {
					if( !ttDayListViewAdapter.getValue( "Field_PercentagePlan" + fieldPrefix, d, i ).isNull() ) {
						planPercentSum+= ttDayListViewAdapter.getValue( "Field_PercentagePlan" + fieldPrefix, d, i ).doubleValue();
					}
				}

				if( model.getConfig().getOnlyOneJobTimePerDay() ) {

					if( ttDayListViewAdapter.hasValue( "Field_What" + fieldPrefix, d, i ) ) {

						String what= ttDayListViewAdapter.getValue( "Field_What" + fieldPrefix, d, i ).stringValue();

						String jobId= ttDayListViewAdapter.getJobId( what );

						if( jobId != null ) {

							Document jobDoc= model.getJobInternal( model.getJobIndexInternal( jobId ) );

							if( jobDoc != null ) {
								if( jobsCollisionSet.contains( what ) ) {
									String message= new LocalizedString( "Error", "Job has already been used: $0", what ).toString( application );
									ttDayListViewAdapter.showError( message );
									return;
								} else {
									jobsCollisionSet.add( what );
								}
							}
						}
					}
				}

				// Counts the existing rows, so new rows continue the entry index after them.
				oldPeriods++;
			}

			// New rows are numbered from 0 within their own prefix, but their entry index e
			// continues after the existing periods.
			int newFields= ttDayListViewAdapter.getNewFieldCount( d ) + ttDayListViewAdapter.getAddNewJobsCount();

			// At least one new row is always checked, because the list always offers one empty
			// input row.
			if( newFields < 1 ) {
				newFields= 1;
			}

			for( int n= 0; n < newFields; n++ ) {

				String fieldPrefix= "_" + d + "_" + n;

				int e= oldPeriods + n;

				if( ttDayListViewAdapter.hasValue( "Field_NewPercentagePlan" + fieldPrefix, d, e ) ) {
					if( !ttDayListViewAdapter.getValue( "Field_NewPercentagePlan" + fieldPrefix, d, e ).isNull() ) {
						planPercentSum+= ttDayListViewAdapter.getValue( "Field_NewPercentagePlan" + fieldPrefix, d, e ).doubleValue();
					}
				}

				if( model.getConfig().getOnlyOneJobTimePerDay() ) {

					if( ttDayListViewAdapter.hasValue( "Field_NewWhat" + fieldPrefix, d, e ) ) {

						String what= ttDayListViewAdapter.getValue( "Field_NewWhat" + fieldPrefix, d, e ).stringValue();

						String jobId= ttDayListViewAdapter.getJobId( what );

						if( jobId != null ) {

							Document jobDoc= model.getJobInternal( model.getJobIndexInternal( jobId ) );

							if( jobDoc != null ) {
								if( jobsCollisionSet.contains( what ) ) {
									String message= new LocalizedString( "Error", "Job has already been used: $0", what ).toString( application );
									ttDayListViewAdapter.showError( message );
									return;
								} else {
									jobsCollisionSet.add( what );
								}
							}
						}
					}
				}
			}

			// Percentages of existing and new rows are added up per day. Only a positive sum is
			// checked.
			if( planPercentSum > 0.0 ) {
				if( model.getConfig().getTrackPercentDayPlan() ) {
					// A tolerance of 0.001 absorbs floating point rounding. For example, 33.3333 +
					// 33.3333 + 33.3334 is still accepted.
					if( MathUtils.greater( planPercentSum, 100.0, 0.001 ) ) {
						// the sum exceeds 100%
						ttDayListViewAdapter.showError( "Error", "Sum of daily percentages exceeds 100%" );
						return;
					}
				}
			}
		}

		// write values into model
		for( int d= 0; d < model.getDayCount(); d++ ) {

			// Counts the periods removed so far on this day. Removing a period shifts the
			// positions of the later ones, so the GUI row e is matched against the position e -
			// deleted.
			int deleted= 0;

			DateTime currentDate= model.getDate( d );
			// Typed times carry only a time of day. The year and day of year are copied onto them
			// so they fall on the current day.
			int dayOfYear= currentDate.get( Calendar.DAY_OF_YEAR );
			int year= currentDate.get( Calendar.YEAR );

			List<DependentTimePeriod> oldPeriods= new ArrayList<DependentTimePeriod>();
			int periodCount= model.periodCount( d, 0, true, true );

			// Maps each GUI row to the model index of the period it edits. Rows without an entry
			// here are skipped in the write loop.
			Map<Integer, Integer> indexesForPeriods= new HashMap<Integer, Integer>();

			for( int i= 0; i < periodCount; i++ ) {
				DependentTimePeriod period= model.getPeriod( d, i, 0, true, true );
				oldPeriods.add( period );

				int index= -1;

				// For a period with a non-zero time mode, the edit is applied to the whole period
				// it belongs to. Rows with time mode 1 get no index at all and are therefore not
				// processed.
				if( period.getTimeMode() != 0 ) {
					DependentTimePeriod period2= model.getWholePeriod( d, period );

					if( period.getTimeMode() == 1 ) {
						continue;
					}

					period= period2;

					if( period == null ) {
						continue;
					}

					index= model.getPeriodIndex( d, period );
				} else {
					index= model.getPeriodIndex( d, period );
				}

				indexesForPeriods.put( new Integer( i ), new Integer( index ) );
			}

			// read data from GUI and write into model
			DateTime latestEndJobs= null;
			for( int e= 0; e < oldPeriods.size(); e++ ) {

				DependentTimePeriod oldPeriod= oldPeriods.get( e );

				String key= createKey( oldPeriod, e );

				Integer storedIndex= indexesForPeriods.get( new Integer( e ) );
				// Skips rows whose whole period could not be resolved, or whose time mode is 1.
				if( storedIndex == null || storedIndex.intValue() == -1 ) {
					continue;
				}
				int index= storedIndex;

				// e - deleted is the row's current position after earlier removals on this day.
				if( deleteDay == d && deleteEntry == (e - deleted) ) {

					int deleteAmount= deleteEntry( model, d, index, (e - deleted) );
					deleted+= deleteAmount;

					// Both selectors are reset, so at most one entry is deleted per call.
					deleteDay= -1;
					deleteEntry= -1;

				} else {

					if( oldPeriod == null ) {
						ttDayListViewAdapter.showError( "Error", "Unable to get TimeTrackerEntry" );
						return;
					}

					// Only periods for which isModifyAble returns 0 are read back from the GUI.
					// All other rows are left as they are.
					if( model.isModifyAble( oldPeriod ) == 0 ) {

						// Planned presences on today or earlier are removed when the setting asks
						// for it. Processing of the row still continues after the removal.
						if( projectile.getSettings().getRemovePlannedPresencesPast() ) {
							if( ( oldPeriod.getType() == TTType.PRESENCE ) && ( oldPeriod.getName().equals( WorkingTimeType.PRESENT_PLANNED.toString() ) ) ) {
								DateTime today= application.getLocalTime().now();
								if( currentDate.compare( today ) <= 0 ) {
									model.removePeriod( d, index );
									deleted++;
								}
							}
						}

						// Every field compared below sets this flag when it differs from the
						// stored period. The period is written back only if the flag is set.
						LocalChange localChange= new LocalChange();

						boolean startChange= false;
						boolean endChange= false;
						Value timeChange= new Value( false );

						// Fields of existing rows are keyed by the period key from createKey, not
						// by a plain row number.
						String suffix= d + "_" + key;
						String what= null;

						if( ttDayListViewAdapter.hasValue( "Field_What_" + suffix, d, e ) ) {

							what= ttDayListViewAdapter.getValue( "Field_What_" + suffix, d, e ).stringValue();

							String whatEnglish= null;
							// An empty job selection only produces an error message. The row is
							// then left unchanged.
							if( what == null ) {

								model.addMessage( model.getDate( d ), LogLevel.ERROR, Phrase.mustNotBeEmpty( new LocalizedString( "Document", "Job" ) ) );

							} else {

								// whatEnglish stays null for jobs. For non-jobs it holds the
								// internal name of the selected entry.
								if( !ttDayListViewAdapter.isJob( what ) ) {
									whatEnglish= ttDayListViewAdapter.getInternalName( what );
								}

								Double partPercent= null;
								Double planPercent= null;

								TTType type= model.getModel().getType( whatEnglish );

								if( type == null ) {
									// Internal names listed in TrackPresence, or starting with
									// "AppliedFor", count as presences even when the model gives
									// them no type.
									if(
										( application.getCollectionManager().getCollection( "TrackPresence" ).contains( new Value( whatEnglish ) ) )
										||
											( ( whatEnglish != null ) && ( whatEnglish.startsWith( "AppliedFor" ) ) )
										) {

										type= TTType.PRESENCE;
									}
								}

								String name= whatEnglish;

								// A job is stored under its job id. A caption that is not a job
								// but is listed in one of the presence collections is stored as a
								// presence under its caption.
								if( whatEnglish == null ) {

									type= TTType.JOB;

									name= ttDayListViewAdapter.getJobId( what );

									if( name == null ) {
										if( ( application.getCollectionManager().getCollection( "Presence" ).contains( new Value( what ) ) ) ||
												( application.getCollectionManager().getCollection( "TrackPresence" ).contains( new Value( what ) ) ) ) {
											name= what;
											type= TTType.PRESENCE;
										} else {
											model.addMessage( model.getDate( d ), LogLevel.ERROR, Phrase.mustNotBeEmpty( new LocalizedString( "Document", "Job" ) ) );
											continue;
										}
									}
								} else {

									// The Come, Leave and ComeAndLeave choices are all stored as
									// the PRESENT working time type.
									if( whatEnglish.equals( "ComeAndLeave" ) || whatEnglish.equals( "Come" ) || whatEnglish.equals( "Leave" ) ) {
										type= TTType.PRESENCE;
										name= WorkingTimeType.PRESENT.toString();
									}
								}

								if( ( type != null ) && ( name != null ) ) {
									// checkHalfDayModeName is used in the comparison, so a
									// half-day entry is not counted as a type change when its
									// stored name differs only by the half-day mode.
									if( ( type != oldPeriod.getType() ) ||
											( !name.equals( checkHalfDayModeName( oldPeriod ) ) ) ) {
										localChange.setValue( true );

										// When the job changes, the occupation is taken from the
										// new job. It goes into the field if the field is shown,
										// otherwise straight into the period.
										if( ttDayListViewAdapter.getUpdateOccupation() ) {
											if( ttDayListViewAdapter.hasValue( "Field_Occupation_" + suffix, d, e ) ) {

												// update occupation
												String jobId= ttDayListViewAdapter.getJobId( what );
												if( jobId != null ) {

													Document jobDoc= model.getJobInternal( model.getJobIndexInternal( jobId ) );

													if( jobDoc != null ) {
														ttDayListViewAdapter.setValue( "Field_Occupation_" + suffix, d, e, jobDoc.getValue( "Occupation" ) );
													}
												}

											} else {

												String jobId= ttDayListViewAdapter.getJobId( what );
												if( jobId != null ) {

													Document jobDoc= model.getJobInternal( model.getJobIndexInternal( jobId ) );

													if( jobDoc != null ) {
														oldPeriod.setOccupation( jobDoc.documentLinkValue( "Occupation" ) );
													}
												}
											}
										}

										// update part field:
										if( model.getConfig().getAddPartField() ) {
											String jobId= ttDayListViewAdapter.getJobId( what );
											if( jobId != null ) {
												Document jobDoc= model.getJobInternal( model.getJobIndexInternal( jobId ) );
												if( jobDoc != null ) {
													if( jobDoc.hasValue( "OnCallDuty" ) ) {
														if( !jobDoc.getValue( "OnCallDuty" ).isNull() ) {
															partPercent= new Double( jobDoc.doubleValue( "OnCallDuty" ) );
														}
													}
												}
											}
										}

										// The assessable time of a job that is being replaced is
										// cleared, so it does not carry over to the new job.
										if( oldPeriod.getType() == TTType.JOB ) {
											oldPeriod.setAssessableTime( null );
										}
									}

									// ermitteln Startzeit
									byte oldTimeMode= oldPeriod.getTimeMode();
									Value value= null;
									// Time mode 1 shows no start field, and time mode 2 shows no
									// end field. The matching value is therefore not read.
									if( oldTimeMode != 1 ) {
										if( ttDayListViewAdapter.hasValue( "Field_Start_" + suffix, d, e ) ) {
											value= ttDayListViewAdapter.getValue( "Field_Start_" + suffix, d, e );
										}
									}

									String start= null;
									if( value != null ) {
										start= value.stringValue();
									}

									// Both sides are compared as type 6 values, so the stored time
									// and the typed text are compared as times and not as strings.
									if( ( ( start != null ) || ( oldPeriod.getStart() != null ) ) && ( !new Value( oldPeriod.getStart(), (byte) 6 ).equals( new Value( start, (byte) 6 ) ) ) ) {
										localChange.setValue( true );
										startChange= true;
									}

									String end= null;

									if( oldTimeMode != 2 ) {
										if( ttDayListViewAdapter.hasValue( "Field_End_" + suffix, d, e ) ) {
											end= ttDayListViewAdapter.getValue( "Field_End_" + suffix, d, e ).stringValue();

											if( ( ( end != null ) || ( oldPeriod.getEnd() != null ) ) && ( !new Value( oldPeriod.getEnd(), (byte) 6 ).equals( new Value( end, (byte) 6 ) ) ) ) {
												localChange.setValue( true );
												endChange= true;
											}
										}
									}

									ParsedDuration parsedDuration;

									try {
										// parseDuration may also set localChange and timeChange.
										// Both are read below.
										parsedDuration= parseDuration( suffix, useIndustrialMinutes, oldPeriod, localChange, timeChange, d, e, model, ttDayListViewAdapter );
									} catch( ParseException ex ) {

										// A duration that is not a number skips only this row.
										// Other rows are still saved, and their errors are still
										// collected.
										ttDayListViewAdapter.showError( application.error( "Time input not a number" ) );

										// give up on this one and keep all errors
										continue;

									}

									// A negative duration is rejected by its leading minus sign
									// before any time arithmetic takes place.
									if( ( parsedDuration.getUserInput() != null ) && ( parsedDuration.getUserInput().startsWith( "-" ) ) ) {
										// duration negative
										model.addMessage( model.getDate( d ), LogLevel.ERROR, Phrase.notAllowed( captionApp( "Time", application ) + " < 0" ) );
										continue;
									}

									// read start time.
									if( ( start != null ) ^ ( oldPeriod.getStart() != null ) ) {
										// values differ
										localChange.setValue( true );
									} else if( ( oldPeriod.getStart() != null ) && ( !ttDayListViewAdapter.getManualDateTimeString( oldPeriod.getStart() ).equals( start ) ) ) {
										localChange.setValue( true );
									}

									DateTime startTime= null;
									if( ( start != null ) && ( !start.equals( "" ) ) ) {

										startTime= new Value( start, (byte) 6 ).dateTimeValue();
										startTime.set( Calendar.YEAR, year );
										startTime.set( Calendar.DAY_OF_YEAR, dayOfYear );

										// evtl Startzeit nach Rundungsvorgaben runden:
										if( ( roundMinutes > 1 ) && ( !roundEndOnly ) ) {
											if( type == TTType.JOB ) {
												// round start

												DateTime before= new DateTime( startTime );
												startTime.roundMinutes( roundMinutes );

												if( !startTime.equals( before ) ) {
													localChange.setValue( true );

													if( oldTimeMode != 1 ) {
														if( ttDayListViewAdapter.hasValue( "Field_Start_" + suffix, d, e ) ) {
															// The field is updated so the user sees the rounded
															// start.
															ttDayListViewAdapter.setValue( "Field_Start_" + suffix, d, e, new Value( startTime.getTimeString() ) );
														}
													}

													log.log( LogLevel.INFO, Loc.add( what + ": ", localTT( "Time was rounded to full $0 minutes", roundMinutes ) ) );
												}
											}
										}
									}

									DateTime endTime= null;
									if( ( end != null ) && ( !end.equals( "" ) ) ) {

										// read end time.
										endTime= new Value( end, (byte) 6 ).dateTimeValue();
										endTime.set( Calendar.YEAR, year );
										endTime.set( Calendar.DAY_OF_YEAR, dayOfYear );

										// An end of "24…", or an end of 00:00 after a start other
										// than midnight, means midnight of the next day. For
										// example, 22:00 to 00:00 becomes a 2 hour period and not
										// a negative one.
										if( ( ( end.startsWith( "24" ) ) || ( ( endTime.get( Calendar.HOUR_OF_DAY ) == 0 ) && ( endTime.get( Calendar.MINUTE ) == 0 ) && ( startTime != null ) && ( startTime.get( Calendar.HOUR_OF_DAY ) != 0 || startTime.get( Calendar.MINUTE ) != 0 ) ) ) ) {

											// add one day
											endTime.add( Calendar.DAY_OF_YEAR, 1 );
										}

										if( roundMinutes > 1 ) {
											if( type == TTType.JOB ) {
												// round end

												DateTime before= new DateTime( endTime );
												if( roundEndOnly ) {
													if( startTime != null ) {
														// roundEnd rounds relative to the start, so it needs
														// the start. Without a start the end is left
														// unrounded.
														endTime= roundEnd( startTime, endTime, roundMinutes );
													}
												} else {
													endTime.roundMinutes( roundMinutes );
												}

												if( !endTime.equals( before ) ) {
													localChange.setValue( true );

													if( oldTimeMode != 2 ) {
														if( ttDayListViewAdapter.hasValue( "Field_End_" + suffix, d, e ) ) {
															ttDayListViewAdapter.setValue( "Field_End_" + suffix, d, e, new Value( endTime.getTimeString() ) );
														}
													}

													log.log( LogLevel.INFO, Loc.add( what + ": ", localTT( "Time was rounded to full $0 minutes", roundMinutes ) ) );
												}

											}
										}

										// Only job entries move latestEndJobs forward. Presences
										// do not.
										if( oldPeriod.getType() == TTType.JOB ) {
											if( latestEndJobs == null ) {
												latestEndJobs= new DateTime( endTime );
											} else {
												if( latestEndJobs.compare( endTime ) < 0 ) {
													latestEndJobs= new DateTime( endTime );
												}
											}
										}
									}

									// Rounding messages are shown right away. Processing
									// continues.
									if( !log.isEmpty() ) {
										ttDayListViewAdapter.showLog( log );
									}

									String note= null;

									if( ttDayListViewAdapter.hasValue( "Field_Note_" + suffix, d, e ) ) {

										note= ttDayListViewAdapter.getValue( "Field_Note_" + suffix, d, e ).stringValue();

										// check if value changed

										if( ( note != null ) || ( oldPeriod.getNote() != null ) ) {
											if( note == null ) {
												if( oldPeriod.getNote() != null ) {
													localChange.setValue( true );
												}
											} else if( !note.equals( oldPeriod.getNote() ) ) {
												localChange.setValue( true );
											}
										}
									}

									String internalNote= null;

									if( ttDayListViewAdapter.hasValue( "Field_InternalNote_" + suffix, d, e ) ) {

										internalNote= ttDayListViewAdapter.getValue( "Field_InternalNote_" + suffix, d, e ).stringValue();

										// check if value changed

										if( ( whatEnglish != null ) && ( whatEnglish.equals( "Break" ) ) ) {
											// internal note can be null
										} else if( type != TTType.PRESENCE ) {
											if( !ttDayListViewAdapter.getInternalNoteNull() ) {
												if( ( internalNote == null ) || ( internalNote.trim().length() == 0 ) ) {

													// The stored internal note is restored before the
													// row is skipped. Later code in this loop does not
													// run for this row.
													internalNote= oldPeriod.getInternalNote();

													ttDayListViewAdapter.showError( application.error( "Field may not be null:" ) + " " + application.name( "InternalNote" ) );

													// cannot store document for missing field
													continue;
												}
											}
										}

										// A first change check on the raw input. It is repeated
										// after formatting, because formatting can rewrite the
										// text.
										boolean changedInternalNote= !StringUtils.equal( internalNote, oldPeriod.getInternalNote(), true, false, false );

										if( changedInternalNote ) {
											localChange.setValue( true );
										}

										Format internalNoteFormat= ttDayListViewAdapter.getInternalNoteFormat();

										if( internalNoteFormat != null ) {
											Object parsed= null;

											if( internalNote != null ) {
												try {
													// Parsing and formatting again brings the note into
													// the form of the configured format. When the input
													// cannot be parsed, only a warning is shown and the
													// raw text is kept.
													parsed= internalNoteFormat.parseObject( internalNote );

													internalNote= internalNoteFormat.format( parsed );
												} catch( Exception ex ) {
													ttDayListViewAdapter.showWarning( new LocalizedString( "TimeTracker", "Illegal format: '$0'. Format syntax: '$1'.", internalNote, ttDayListViewAdapter.getInternalNoteFormatString() ).toString( application ) );
												}
											}

											Comparable<?> internalNoteMin= ttDayListViewAdapter.getInternalNoteMin();
											Comparable<?> internalNoteMax= ttDayListViewAdapter.getInternalNoteMax();

											try {
												// Minimum and maximum are only warnings. If parsed
												// and the limit are of types that cannot be
												// compared, the check is silently skipped.
												if( ( internalNoteMin != null ) && ( parsed != null ) && ( ComparableUtils.compare( (Comparable) parsed, internalNoteMin ) < 0 ) ) {
													ttDayListViewAdapter.showWarning( new LocalizedString( "TimeTracker", "Illegal input: '$0'. Minimum is: '$1'.",internalNote, internalNoteMin ).toString( application ) );
												}
											} catch( ClassCastException ex ) {
											}

											try {
												if( ( internalNoteMax != null ) && ( parsed != null ) && ( ComparableUtils.compare( (Comparable) parsed, internalNoteMax ) > 0 ) ) {
													ttDayListViewAdapter.showWarning( new LocalizedString( "TimeTracker", "Illegal input: '$0'. Maximum is: '$1'.", internalNote, internalNoteMax ).toString( application ) );
												}
											} catch( ClassCastException ex ) {
											}

											changedInternalNote= !StringUtils.equal( internalNote, oldPeriod.getInternalNote(), true, false, false );

											if( changedInternalNote ) {
												localChange.setValue( true );
											}
										}
									}

									// With the UseResource setting, an empty internal note becomes
									// "1" when the job has a resource item.
									if( internalNote == null ) {
										String internalNoteCollection= model.getConfig().getInternalNoteCollection();
										if( ( internalNoteCollection != null ) && ( internalNoteCollection.equals( "UseResource" ) ) ) {
											String jobId= ttDayListViewAdapter.getJobId( what );
											if( jobId != null ) {
												Document jobDoc= model.getJobInternal( model.getJobIndexInternal( jobId ) );
												if( jobDoc != null ) {
													if( jobDoc.hasValue( "ResourceItem" ) ) {
														if( !jobDoc.getValue( "ResourceItem" ).isNull() ) {
															internalNote= "1";

														}
													}
												}
											}
										}
									}

									Value assessableTime= null;
									boolean calculatePercentageAssTime= true;

									NumberFormat userNumberFormat= ttDayListViewAdapter.getUserNumberFormat();

									if( ttDayListViewAdapter.hasValue( "Field_AssessableTime_" + suffix, d, e ) ) {

										String assessableTimeString= ttDayListViewAdapter.getValue( "Field_AssessableTime_" + suffix, d, e ).stringValue();
										if( assessableTimeString != null ) {
											// An empty text field leaves assessableTime null. That
											// counts as no input, and the value may then be preset
											// further down.
											double hours= 0.0;
											if( !useIndustrialMinutes ) {

												// The user's number format is used only for plain
												// decimal input. For example, "1,5" becomes 1.5.
												// Text containing a colon is left for Duration to
												// read as hours and minutes.
												if( ( userNumberFormat != null ) && ( J.notEmpty( assessableTimeString ) ) && ( assessableTimeString.indexOf( ':' ) == -1 ) ) {
													try {
														assessableTimeString= new Value( userNumberFormat.parse( assessableTimeString ).doubleValue() ).stringValue();
													} catch( ParseException ex ) {
													}
												}

												hours= new Duration( 24.0, assessableTimeString ).getHours();
											} else {

												hours= ttDayListViewAdapter.getValue( "Field_AssessableTime_" + suffix, d, e ).doubleValue();

												// In industrial mode the user's number format, if it
												// can parse the text, overrides the value read from
												// the field. The result is rounded to 2 decimals.
												if( ( userNumberFormat != null ) && ( J.notEmpty( assessableTimeString ) ) ) {
													try {
														hours= userNumberFormat.parse( assessableTimeString ).doubleValue();
													} catch( ParseException ex ) {
													}
												}
												hours= Value.round( hours, 2 );
											}

											// A negative assessable time is stored as its absolute
											// value. For example, -2 becomes 2.
											if( hours < 0 ) {
												hours= -1.0 * hours;
											}
											assessableTime= new Value( hours );

											// A value entered by the user is not scaled by the
											// part percentage later.
											calculatePercentageAssTime= false;
										}

										if( ( assessableTime != null ) && ( !assessableTime.isNull() ) ) {
											if( !TTUtils.equals( model.getConfig().getUseAssessableTime(), UseAssessableTimeOptions.NONE, true ) ) {
												if( model.getAssessableTimeMode() != AssessableTimeMode.NONE ) {

													String jobId= ttDayListViewAdapter.getJobId( what );

													// In EXTERNAL_JOB mode only external jobs may have
													// an assessable time. Otherwise the project of the
													// job must be external when the mode is
													// EXTERNAL_PROJECT.
													if( model.getAssessableTimeMode() == AssessableTimeMode.EXTERNAL_JOB ) {
														Document jobDoc= model.getJobInternal( model.getJobIndexInternal( jobId ) );
														if( jobDoc != null ) {
															if( !jobDoc.booleanValue( "External" ) ) {
																// dropping AssessableTime, because
																// it may not be stored for this jobs
																assessableTime= null;

																LocalizedString reason= new LocalizedString( "TimeTracker", "Reason: No external job" );
																LocalizedString message= new LocalizedString( "TimeTracker", "Cannot track assessable time for entry $0.", "'" + oldPeriod.toString( (byte) 0 ) + "' '" + what + "'" );
																message.append( reason );

																ttDayListViewAdapter.addLogMessage( new LogMessage( LogLevel.WARNING, message ), false, true );
															}
														}
													} else {

														Document project= cache.getProjectOfJob( jobId );
														if( project != null ) {
															if( model.getAssessableTimeMode() == AssessableTimeMode.EXTERNAL_PROJECT ) {
																if( !project.booleanValue( "External" ) ) {
																	// dropping AssessableTime,
																	// because assessable time may
																	// not be stored for this jobs
																	assessableTime= null;

																	LocalizedString reason= new LocalizedString( "TimeTracker", "Reason: No external project" );
																	LocalizedString message= new LocalizedString( "TimeTracker", "Cannot track assessable time for entry $0.", "'" + oldPeriod.toString( (byte) 0 ) + "' '" + what + "'" );
																	message.append( reason );

																	ttDayListViewAdapter.addLogMessage( new LogMessage( LogLevel.WARNING, message ), false, true );
																}
															}
														}
													}
												}
											}

											if( assessableTime != null ) {

												// The value is rounded to 6 decimals before it is
												// formatted back into the field, so the shown text
												// does not carry float noise.
												double roundAss= Value.round( assessableTime.doubleValue(), 6 );

												TimePeriod temp= new TimePeriod();
												temp.setTimeInHours( roundAss );

												String setAssTime= "";
												if( !useIndustrialMinutes ) {
													setAssTime= temp.getDuration().hoursString();
												} else {
													setAssTime= StringUtils.formatDuration( assessableTime.doubleValue(), 2, DurationDisplayStyle.INDUSTRIAL, userNumberFormat );
												}
												ttDayListViewAdapter.setValue( "Field_AssessableTime_" + suffix, d, e, new Value( setAssTime ) );
											} else {
												if( !oldPeriod.getAssessableTime().isNull() ) {
													localChange.setValue( true );
												}
											}
										}

										String jobId= ttDayListViewAdapter.getJobId( what );

										// When no usable value was entered and assessable time is
										// shown, external entries get 0.0. This marks them as
										// assessable without granting time.
										if( assessableTime == null ) {

											if( !oldPeriod.getAssessableTime().isNull() ) {
												localChange.setValue( true );
											}

											if( TTUtils.equals( model.getConfig().getUseAssessableTime(), UseAssessableTimeOptions.USE_AND_SHOW, true ) ) {
												if( model.getAssessableTimeMode() == AssessableTimeMode.EXTERNAL_JOB ) {
													Document jobDoc= model.getJobInternal( model.getJobIndexInternal( jobId ) );
													if( jobDoc != null ) {
														if( jobDoc.booleanValue( "External" ) ) {
															assessableTime= new Value( 0.0 );
														}
													}
												} else {
													Document project= cache.getProjectOfJob( jobId );
													if( project != null ) {
														if( model.getAssessableTimeMode() == AssessableTimeMode.EXTERNAL_PROJECT ) {
															if( project.booleanValue( "External" ) ) {
																assessableTime= new Value( 0.0 );
															}
														}
													}
												}
											}
										} else {
											// A tolerance of 0.009 hours, about half a minute,
											// keeps a reformatted value from counting as a change.
											if( !MathUtils.equal( oldPeriod.getAssessableTime().doubleValue(), assessableTime.doubleValue(), 0.009 ) ) {
												localChange.setValue( true );
											}
										}

									} else {
										// no assessable time field
										assessableTime= oldPeriod.getAssessableTime();
									}

									Value normalizedTime= null;

									String fieldName= "Field_NormalizedTime_" + suffix;

									if( model.getConfig().getNormalizeTimes() ) {

										if( ttDayListViewAdapter.hasValue( fieldName, d, e ) ) {
											String normalizedTimeString= ttDayListViewAdapter.getValue( fieldName, d, e ).stringValue();
											if( normalizedTimeString != null ) {
												// The normalized time is parsed as a duration, and
												// the field is then rewritten in the standard hours
												// format.
												normalizedTime= new Value( new Duration( 24.0, normalizedTimeString ).getHours() );
											}

											if( ( normalizedTime != null ) && ( !normalizedTime.isNull() ) ) {

												TimePeriod temp= new TimePeriod();
												temp.setTimeInHours( normalizedTime.doubleValue() );
												ttDayListViewAdapter.setValue( fieldName, d, e, new Value( temp.getDuration().hoursString() ) );
											}

											if( normalizedTime == null ) {
												if( !oldPeriod.getNormalizedTime().isNull() ) {
													localChange.setValue( true );
												}
											} else {
												if( !MathUtils.equal( oldPeriod.getNormalizedTime().doubleValue(), normalizedTime.doubleValue(), 0.009 ) ) {
													localChange.setValue( true );
												}
											}
										}
									}

									// The following link and text fields all work the same way. A
									// shown field replaces the stored value, a missing field keeps
									// it, and any difference marks the row as changed.
									DocumentLink customer= null;
									if( ttDayListViewAdapter.hasValue( "Field_Customer_" + suffix, d, e ) ) {
										customer= ttDayListViewAdapter.getValue( "Field_Customer_" + suffix, d, e ).documentLinkValue();
									} else {
										customer= oldPeriod.getCustomer();
									}

									if( customer == null ) {
										if( oldPeriod.getCustomer() != null ) {
											localChange.setValue( true );
										}
									} else {
										if( !customer.equals( oldPeriod.getCustomer() ) ) {
											localChange.setValue( true );
										}
									}

									DocumentLink occupation= null;
									if( ttDayListViewAdapter.hasValue( "Field_Occupation_" + suffix, d, e ) ) {
										occupation= ttDayListViewAdapter.getValue( "Field_Occupation_" + suffix, d, e ).documentLinkValue();
									} else {
										occupation= oldPeriod.getOccupation();
									}

									if( occupation == null ) {
										if( oldPeriod.getOccupation() != null ) {
											localChange.setValue( true );
										}
									} else {
										if( !occupation.equals( oldPeriod.getOccupation() ) ) {
											localChange.setValue( true );
										}
									}

									String location= null;

									if( ttDayListViewAdapter.hasValue( "Field_Location_" + suffix, d, e ) ) {
										location= ttDayListViewAdapter.getValue( "Field_Location_" + suffix, d, e ).stringValue();
									} else {
										// no location field
										location= oldPeriod.getLocation();
									}

									if( location == null ) {
										if( oldPeriod.getLocation() != null ) {
											localChange.setValue( true );
										}
									} else {
										if( !location.equals( oldPeriod.getLocation() ) ) {
											localChange.setValue( true );
										}
									}

									DocumentLink contract= null;
									if( ttDayListViewAdapter.hasValue( "Field_Contract_" + suffix, d, e ) ) {
										contract= ttDayListViewAdapter.getValue( "Field_Contract_" + suffix, d, e ).documentLinkValue();
									} else {
										contract= oldPeriod.getContract();
									}

									if( contract == null ) {
										if( oldPeriod.getContract() != null ) {
											localChange.setValue( true );
										}
									} else {
										if( !contract.equals( oldPeriod.getContract() ) ) {
											localChange.setValue( true );
										}
									}

									DocumentLink costUnit= null;
									if( ttDayListViewAdapter.hasValue( "Field_CostUnit_" + suffix, d, e ) ) {
										costUnit= ttDayListViewAdapter.getValue( "Field_CostUnit_" + suffix, d, e ).documentLinkValue();
									} else {
										costUnit= oldPeriod.getCostUnit();
									}

									if( costUnit == null ) {
										if( oldPeriod.getCostUnit() != null ) {
											localChange.setValue( true );
										}
									} else {
										if( !costUnit.equals( oldPeriod.getCostUnit() ) ) {
											localChange.setValue( true );
										}
									}

									DocumentLink ticket= null;
									if( ttDayListViewAdapter.hasValue( "Field_Ticket_" + suffix, d, e ) ) {
										ticket= ttDayListViewAdapter.getValue( "Field_Ticket_" + suffix, d, e ).documentLinkValue();
									} else {
										ticket= oldPeriod.getTicket();
									}

									if( ticket == null ) {
										if( oldPeriod.getTicket() != null ) {
											localChange.setValue( true );
										}
									} else {
										if( !ticket.equals( oldPeriod.getTicket() ) ) {
											localChange.setValue( true );
										}
									}

									// The export state is never edited here. It is only carried
									// over into an updated or re-added period.
									String diamantExportState= oldPeriod.getDiamantExportState();

									String networkSection= null;

									if( ttDayListViewAdapter.hasValue( "Field_NetworkSection_" + suffix, d, e ) ) {
										networkSection= ttDayListViewAdapter.getValue( "Field_NetworkSection_" + suffix, d, e ).stringValue();
									} else {
										// no networkSection field
										networkSection= oldPeriod.getNetworkSection();
									}

									if( networkSection == null ) {
										if( oldPeriod.getNetworkSection() != null ) {
											localChange.setValue( true );
										}
									} else {
										if( !networkSection.equals( oldPeriod.getNetworkSection() ) ) {
											localChange.setValue( true );
										}
									}

									String travelType= null;

									if( ttDayListViewAdapter.hasValue( "Field_TravelType_" + suffix, d, e ) ) {
										travelType= ttDayListViewAdapter.getValue( "Field_TravelType_" + suffix, d, e ).stringValue();
									} else {
										// no travelType field
										travelType= oldPeriod.getTravelType();
									}

									if( travelType == null ) {
										if( oldPeriod.getTravelType() != null ) {
											localChange.setValue( true );
										}
									} else {
										if( !travelType.equals( oldPeriod.getTravelType() ) ) {
											localChange.setValue( true );
										}
									}

									String travelResource= null;

									if( ttDayListViewAdapter.hasValue( "Field_TravelResource_" + suffix, d, e ) ) {
										travelResource= ttDayListViewAdapter.getValue( "Field_TravelResource_" + suffix, d, e ).stringValue();
									} else {
										// no travelResource field
										travelResource= oldPeriod.getTravelResource();
									}

									if( travelResource == null ) {
										if( oldPeriod.getTravelResource() != null ) {
											localChange.setValue( true );
										}
									} else {
										if( !travelResource.equals( oldPeriod.getTravelResource() ) ) {
											localChange.setValue( true );
										}
									}

									String clearance= null;

									if( ttDayListViewAdapter.hasValue( "Field_clearance_" + suffix, d, e ) ) {
										clearance= ttDayListViewAdapter.getValue( "Field_clearance_" + suffix, d, e ).stringValue();
									} else {
										// no clearance field
										clearance= oldPeriod.getClearance();
									}

									if( clearance == null ) {
										if( oldPeriod.getClearance() != null ) {
											localChange.setValue( true );
										}
									} else {
										if( !clearance.equals( oldPeriod.getClearance() ) ) {
											localChange.setValue( true );
										}
									}

									Integer kilometers= null;

									if( ttDayListViewAdapter.hasValue( "Field_kilometers_" + suffix, d, e ) ) {
										if( !ttDayListViewAdapter.getValue( "Field_kilometers_" + suffix, d, e ).isNull() ) {
											// kilometers comes from a non-null field value and is
											// compared by value with equals.
											kilometers= ttDayListViewAdapter.getValue( "Field_kilometers_" + suffix, d, e ).intValue();
										}
									} else {
										// no kilometers field
										kilometers= oldPeriod.getKilometers();
									}

									if( kilometers == null ) {
										if( oldPeriod.getKilometers() != null ) {
											localChange.setValue( true );
										}
									} else {
										if( !kilometers.equals( oldPeriod.getKilometers() ) ) {
											localChange.setValue( true );
										}
									}

									if( planPercent == null ) {

										if( ttDayListViewAdapter.hasValue( "Field_PercentagePlan_" + suffix, d, e ) ) {
											if( !ttDayListViewAdapter.getValue( "Field_PercentagePlan_" + suffix, d, e ).isNull() ) {
												planPercent= ttDayListViewAdapter.getValue( "Field_PercentagePlan_" + suffix, d, e ).doubleValue();
												// Percentages above 100 are capped, and the field is
												// corrected. Values below 0 are raised to 0.
												if( planPercent > 100.0 ) {
													planPercent= 100.0;
													ttDayListViewAdapter.setValue( "Field_PercentagePlan_" + suffix, d, e, new Value( "100" ) );
												}
											}
										} else {
											// no planPercent field
											planPercent= oldPeriod.getPercentagePlan();
										}

										if( planPercent == null ) {
											if( oldPeriod.getPercentagePlan() != null ) {
												localChange.setValue( true );
											}
										} else {
											if( planPercent < 0 ) {
												planPercent= new Double( 0.0 );
											}
											if( !MathUtils.equal( planPercent, oldPeriod.getPercentagePlan(), false, 0.009 ) ) {
												localChange.setValue( true );
											}
										}
									}

									// A remaining time is stored per job and day, separately from
									// the period. This is why it is written here right away, ahead
									// of the period update.
									if( ttDayListViewAdapter.getRemainingTimeInput() ) {
										if( ttDayListViewAdapter.hasValue( "Field_RemainingTime_" + suffix, d, e ) ) {

											String jobId2= ttDayListViewAdapter.getJobId( what );
											if( jobId2 != null ) {

												int jobIndex= model.getJobIndex( jobId2 );

												Value restOld= model.getDay( d ).getTimeToCompletion( jobId2 );

												// A null Value is treated the same as no remaining
												// time.
												if( ( restOld != null ) && ( restOld.isNull() ) ) {
													restOld= null;
												}

												if( !ttDayListViewAdapter.getValue( "Field_RemainingTime_" + suffix, d, e ).isNull() ) {

													double remainingTime= ttDayListViewAdapter.getValue( "Field_RemainingTime_" + suffix, d, e ).doubleValue();

													if( remainingTime < 0 ) {
														remainingTime= 0.0;
													}


													remainingTime= Value.round( remainingTime, 2 );


													// check for change
													if( remainingTime > 0 ) {
														if( restOld != null ) {
															if( !( MathUtils.equal( Double.valueOf( restOld.doubleValue() ), Double.valueOf( remainingTime ), false, 0.009 ) ) ) {
																localChange.setValue( true );
															}
														} else {
															localChange.setValue( true );
														}

														// store
														if( localChange.booleanValue() ) {
															// The job state is set again with its value rounded
															// to 2 decimals after the remaining time has
															// changed.
															model.setJobTimeToCompletion( jobIndex, new Value( Value.round( remainingTime, 2 ) ), true, d );

															Value state= model.getJobState( jobIndex );
															model.setJobState( jobIndex, new Value( Value.round( state.doubleValue(), 2 ) ), false, d );
														}
													} else {
														// remainingTime == 0

														// does the job exist ?
														Document jobDoc= model.getJobInternal( model.getJobIndexInternal( jobId2 ) );
														if( jobDoc != null ) {

															// check if it is closed ?
															if( jobDoc.getValue( "Closed" ).isNull() ) {

																// no, drop time forecasting
																// raise error
																String docType= application.getCaption( "Document", "Job" );

																String jobName= application.getCaption( jobDoc.createDocumentLink(), false );

																LocalizedString message= new LocalizedString( "TimeTracker", "Forecasting 0h remaining time not allowed. Please close $0 $1 instead", docType, jobName );
																ttDayListViewAdapter.addLogMessage( new LogMessage( LogLevel.ERROR, message ), false, true );

																// restore old value
																ttDayListViewAdapter.setValue( "Field_RemainingTime_" + suffix, d, e, restOld );
															}
														}
													}
												} else {
													// no remainingTime
													if( restOld != null ) {
														localChange.setValue( true );
														model.setJobTimeToCompletion( jobIndex, new Value( (byte) 2 ), false, d );
														model.setJobState( jobIndex, new Value( (byte) 2 ), false, d );
													}
												}
											}
										}
									}

									/*
									 * Change document
									 */
									if( localChange.booleanValue() ) {

										// es hat sich was geändert, nun wird das Zeitelement geändert
										// Damit alte geänderte Zeitperioden (20:00 -> 21:00) beim
										// Ändern der Dauer richtig behandelt werden, müssen die
										// fehlende Start- und Endzeiten sowie Dauer
										// nach folgenden Regeln ergänzt werden:
										// Regeln:
										// Start fehlt, wird aus Ende bestimmt.
										// Ende fehlt, wird aus Start bestimmt.
										// Start und Ende fehlen, wird aus Zeitdauer ab Standardstartzeit
										// bestimmt.

										if( parsedDuration.getUserInput() == null ) {
											TimePeriod temp= new TimePeriod( startTime, endTime );
											double input= new Duration( 24.0, temp.getHours() ).getHours();
											parsedDuration.setDuration( input );
										}

										TimePeriod timePeriod= null;

										// now fill in missing values
										if( ( startTime != null ) && ( endTime != null ) ) {

											// Start and end set the period unless only the
											// duration changed. In that case the period is rebuilt
											// from the duration further down.
											if( ( endChange ) || ( !timeChange.booleanValue() ) ) {

												timePeriod= new TimePeriod( startTime, endTime );

												if( startTime.compare( endTime ) >= 0 ) {

													// Start at or after end is silently ignored for a
													// closed period. An open period may have start equal
													// to end.
													if( !oldPeriod.isOpen() ) {

														// Fehler: Startzeit nach Endzeit: wird ignoriert
														continue;
													}
												}
											}
										}

										// In industrial mode the duration follows the edited
										// times. A changed end keeps the end and moves the start
										// back by the duration, so an end of 12:00 with 90 minutes
										// gives a start of 10:30. A changed start keeps the start
										// and moves the end.
										if( useIndustrialMinutes ) {
											if( ( ( startChange ) || ( endChange ) ) && ( !timeChange.booleanValue() ) ) {

												TimePeriod temp= new TimePeriod( startTime, endTime );

												// An inverted range skips the row, because no
												// duration can be taken from it.
												if( startTime.compare( endTime ) >= 0 ) {

													continue;
												}

												parsedDuration.setDuration( Value.round( temp.getHours(), 2 ) );
											}

											if( ( ( startChange ) || ( endChange ) ) && ( timeChange.booleanValue() ) ) {
												timePeriod= new TimePeriod( startTime, endTime );

												if( endChange ) {
													timePeriod.setStart( new DateTime( endTime ) );
													timePeriod.getStart().add( Calendar.MINUTE, ( 0 - parsedDuration.getMinutes() ) );
												} else {
													timePeriod.setEnd( new DateTime( startTime ) );
													timePeriod.getEnd().add( Calendar.MINUTE, ( +1 * parsedDuration.getMinutes() ) );
												}

												parsedDuration.setDuration( Value.round( timePeriod.getHours(), 2 ) );
											}
										}

										if( parsedDuration.getUserInput() != null ) {
											// evtl Dauer nach Rundungsvorgaben runden:
											if( roundMinutes > 1 ) {
												if( type == TTType.JOB ) {

													// A typed duration is rounded to the configured
													// minute step for jobs, and the rounded minutes are
													// written back to the time field.
													int before= (int) parsedDuration.getMinutes();
													int minutes= (int) J.roundInt( (int) before, (int) roundMinutes );
													if( minutes != before ) {
														parsedDuration.setMinutes( minutes );
														localChange.setValue( true );

														// update field:

														if( ttDayListViewAdapter.hasValue( "Field_Time_" + suffix, d, e ) ) {
															ttDayListViewAdapter.setValue( "Field_Time_" + suffix, d, e, new Value( minutes ) );
														}

														if( minutes > 0 ) {
															log.log( LogLevel.INFO, Loc.add( what + ": ", localTT( "Time was rounded to full $0 minutes", roundMinutes ) ) );

															ttDayListViewAdapter.showLog( log );
														}
													}
												}
											}
										}

										// parsedDuration and startTime, endTime might have changed
										// once again, fill in missing values
										if( ( timePeriod == null ) && ( startTime != null ) ) {

											// end has changed
											endTime= new DateTime( startTime );
											endTime.add( Calendar.MINUTE, 0 + parsedDuration.getMinutes() );

											timePeriod= new TimePeriod( startTime, endTime );
										}

										if( ( timePeriod == null ) && ( endTime != null ) ) {

											// start has changed
											startTime= new DateTime( endTime );
											startTime.add( Calendar.MINUTE, 0 + parsedDuration.getMinutes() * -1 );

											timePeriod= new TimePeriod( startTime, endTime );
										}

										// With a duration only, a job is placed after the latest
										// job end of the day, and anything else at the day's
										// default start. For example, a latest job end of 11:00
										// and 30 minutes give 11:00 to 11:30.
										if( ( timePeriod == null ) && ( parsedDuration.getMinutes() > 0 ) ) {

											// only duration
											if( ( latestEndJobs != null ) && ( oldPeriod.getType() == TTType.JOB ) ) {

												startTime= new DateTime( latestEndJobs );
											} else {
												startTime= model.getDefaultStartTime( d );
											}

											endTime= new DateTime( startTime );
											endTime.add( Calendar.MINUTE, 0 + parsedDuration.getMinutes() );

											timePeriod= new TimePeriod( startTime, endTime );

											if( oldPeriod.getType() == TTType.JOB ) {
												latestEndJobs= new DateTime( endTime );
											}
										}

										// An open period is kept with zero length at its start,
										// whatever the other fields say.
										if( oldPeriod.isOpen() ) {
											// still open
											timePeriod= new TimePeriod( startTime, startTime );
										}

										// The customer check runs on the final values. Its
										// messages are shown, and an error skips only this row.
										if( customerPlausi != null ) {
											MemoryLog subLog= new MemoryLog( application );

											PlausiData plausiData= new PlausiData( subLog, model.getEmployee(), new PureDate( currentDate ), PlausiData.Type.Single );
											PlausiData.Row row= plausiData.newRow();
											row.setType( type );
											row.setNote( note );
											row.setInternalNote( internalNote );
											row.setLocation( location );
											row.setWhat( what );
											row.setMinutes( parsedDuration.getMinutes() );

											if( type.equals( TTType.JOB ) ) {
												String jobName= name;
												int jobIndex= model.getJobIndex( jobName );

												if( jobIndex > -1 ) {
													Document jobDoc= model.getJob( jobIndex );
													row.setJob( jobDoc );
												}
											}

											customerPlausi.check( plausiData );

											if( subLog.size() > 0 ) {
												log.logAll( subLog );
												ttDayListViewAdapter.showLog( log );

												if( subLog.hasErrors() ) {
													continue;
												}
											}
										}

										// A period that came down to zero hours is removed instead
										// of stored. Two positions are counted unless the period
										// at the current position has time mode 0, and one
										// position is counted when the lookup fails.
										if( ( timePeriod == null && oldPeriod.getHours( false ) == 0.0 ) || ( oldPeriod.isHoursOnly() && oldPeriod.getHours( false ) == 0.0 && parsedDuration.getMinutes() == 0 ) ) {
											// Something came to zero.
											// Delete that time entry

											int deleteAmount= 2;

											try {
												if( model.getPeriod( d, e - deleted, 0, true, true ).getTimeMode() == 0 ) {
													deleteAmount= 1;
												}
											} catch( Exception ex ) {
												// period not found
											}

											model.removePeriod( d, index );
											deleted+= deleteAmount;

										} else {

											boolean needReinsert= false;

											// With the same type and name, the period is re-added
											// only if it vanished from the model at index with
											// mode -2.
											if( ( type == oldPeriod.getType() ) && ( name.equals( oldPeriod.getName() ) ) ) {

												DependentTimePeriod dependentPeriod= model.getPeriod( d, index, -2, true, true );
												if( dependentPeriod == null ) {
													needReinsert= true; // Eintrag wurde gelöscht
												}
											} else {

												// A half-day variant chosen in place of the matching
												// full-day entry leaves the period in place. Every
												// other change of type or name removes it and adds
												// it again.
												if( ( name.equals( WorkingTimeType.HALF_SICKNESS.toString() ) ) && ( oldPeriod.getName().equals( WorkingTimeType.SICKNESS.toString() ) ) ) {
													// unverändert, falls "Halber Tag krank" statt "Krank"
												} else if( ( name.equals( WorkingTimeType.HALF_ACCIDENT.toString() ) ) && ( oldPeriod.getName().equals( WorkingTimeType.ACCIDENT.toString() ) ) ) {
													// unverändert, falls "Halber Tag Unfall" statt "Unfall"
												} else if( ( name.equals( WorkingTimeType.HALF_VACATION.toString() ) ) && ( oldPeriod.getName().equals( WorkingTimeType.HOLIDAY.toString() ) ) ) {
													// unverändert, falls "Halber Tag Urlaub" statt "Urlaub"
												} else if( ( name.equals( WorkingTimeType.HALF_SPARE_TIME_COMPENSATION.toString() ) ) && ( oldPeriod.getName().equals( WorkingTimeType.SPARE_TIME_COMPENSATION.toString() ) ) ) {
													// unverändert, falls "Halber Tag Freizeitausgleich" statt "Freizeitausgleich"
												} else {
													model.removePeriod( d, index );
													needReinsert= true;
												}
											}

											boolean presetAssTime= false;

											// When assessable time is used but hidden, it is
											// preset from the tracked time. Entries with an ITSM
											// record keep their own value.
											if( !model.showAssessableTimeField() && TTUtils.equals( model.getConfig().getUseAssessableTime(), UseAssessableTimeOptions.USE_BUT_HIDE, true ) ) {

												presetAssTime= true;

												if( oldPeriod.getITSMRecord() != null ) {
													presetAssTime= false;
												}
											}

											if( presetAssTime || needReinsert ) {

												if( !TTUtils.equals( model.getConfig().getUseAssessableTime(), UseAssessableTimeOptions.NONE, true ) ) {
													if( ( ( oldPeriod.getType() == TTType.JOB ) || ( type == TTType.JOB ) ) && ( model.getAssessableTimeMode() != AssessableTimeMode.NONE ) ) {

														String jobId= ttDayListViewAdapter.getJobId( what );

														boolean setAssessableTime= false;

														// set AssessableTime, dependent on configuration of TimeTracker and Job document
														if( model.getAssessableTimeMode() == AssessableTimeMode.EXTERNAL_JOB ) {

															Document jobDoc= model.getJobInternal( model.getJobIndexInternal( jobId ) );

															if( jobDoc != null ) {
																if( jobDoc.booleanValue( "External" ) ) {
																	setAssessableTime= true;
																}
															}
														} else {

															Document project= cache.getProjectOfJob( jobId );
															if( project != null ) {
																if( model.getAssessableTimeMode() == AssessableTimeMode.EXTERNAL_PROJECT ) {
																	if( project.booleanValue( "External" ) ) {
																		setAssessableTime= true;
																	}
																} else {
																	setAssessableTime= true;
																}
															}
														}

														if( setAssessableTime ) {
															// Hours-only periods take their assessable time from
															// the duration. Ranged periods take it from the
															// period's length.
															if( oldPeriod.isHoursOnly() ) {
																assessableTime= new Value( parsedDuration.getDuration() );
															} else {
																if( timePeriod != null ) {
																	assessableTime= new Value( timePeriod.getHours() );
																}
															}
														}
													}
												}

												// A job that was re-added gets its internal note
												// from the new job's resource item. The note is "1"
												// when the item is set and null otherwise.
												if( needReinsert ) {
													String internalNoteCollection= model.getConfig().getInternalNoteCollection();
													if( ( internalNoteCollection != null ) && ( internalNoteCollection.equals( "UseResource" ) ) ) {
														String jobId= ttDayListViewAdapter.getJobId( what );
														if( jobId != null ) {
															Document jobDoc= model.getJobInternal( model.getJobIndexInternal( jobId ) );
															if( jobDoc != null ) {

																// add or remove internal note
																if( jobDoc.hasValue( "ResourceItem" ) ) {

																	if( !jobDoc.getValue( "ResourceItem" ).isNull() ) {
																		internalNote= "1";
																	} else {
																		internalNote= null;
																	}

																}
															}
														}
													}

												}
											}

											if( assessableTime != null ) {

												// For example, 8 h at an OnCallDuty of 50 give an
												// assessable time of 4 h. User input is not scaled.
												if( calculatePercentageAssTime ) {
													if( partPercent != null ) {
														assessableTime= new Value( assessableTime.doubleValue() * ( partPercent / 100.0 ) );
													}
												}

												// The configured maximum caps the assessable time
												// unless it is marked as null.
												if( !model.getConfig().getNull_MaxAssessableTime() ) {
													double max= model.getConfig().getMaxAssessableTime();
													if( max < assessableTime.doubleValue() ) {
														assessableTime= new Value( max );
													}
												}
											}

											// ... and finally shorten timePeriod out of overwrites
											// this can be more than one piece
											Set<TimePeriod> cutPieces= new HashSet<>();
											Set<TimePeriod> oldPeriodPieces= new HashSet<>();

											Overwrites overwrites= model.getOverwrites( false );
											if( overwrites != null ) {
												for( TimePeriod overwrittenPeriod : overwrites.getOverwritten() ) {
													if( timePeriod.trueOverlap( overwrittenPeriod ) ) {
														CollectionUtils.add( cutPieces, timePeriod.cutOut( overwrittenPeriod ).iterator() );
													}
													if( oldPeriod.trueOverlap( overwrittenPeriod ) ) {
														CollectionUtils.add( oldPeriodPieces, oldPeriod.cutOut( overwrittenPeriod ).iterator() );
													}
												}
											}

											boolean periodChanged= true;
											if( cutPieces.size() == 0 ) {
												cutPieces.add( timePeriod );
												// With no overlap, the whole period is stored once
												// and the assessable time is left as it is.
												periodChanged= false; // just set
											}

											// now store each piece
											for( TimePeriod cutPiece : cutPieces ) {

												if( cutPiece != null ) {
													// The same timePeriod object is moved onto each
													// piece in turn. Every piece is stored right away,
													// before the next one moves it again.
													timePeriod.set( cutPiece.getStart(), cutPiece.getEnd() );

													// For a cut piece, the assessable time follows the
													// length of that piece, within the same mode rules
													// as above.
													if( periodChanged ) {
														// adjust assessable time, if necessary

														if( ( assessableTime != null ) &&
																( !TTUtils.equals( model.getConfig().getUseAssessableTime(), UseAssessableTimeOptions.NONE, true ) ) &&
																( model.getAssessableTimeMode() != AssessableTimeMode.NONE )
															) {

															String jobId= ttDayListViewAdapter.getJobId( what );
															if( jobId != null ) {

																Document jobDoc= model.getJobInternal( model.getJobIndexInternal( jobId ) );
																if( jobDoc != null ) {

																	if( model.getAssessableTimeMode() == AssessableTimeMode.EXTERNAL_JOB ) {
																		if( jobDoc.booleanValue( "External" ) ) {
																			assessableTime= new Value( timePeriod.getHours() );
																		}
																	} else if( model.getAssessableTimeMode() == AssessableTimeMode.EXTERNAL_PROJECT ) {
																		Document project= cache.getProjectOfJob( jobId );
																		if( project != null ) {
																			if( project.booleanValue( "External" ) ) {
																				assessableTime= new Value( timePeriod.getHours() );
																			}
																		}
																	} else {
																		assessableTime= new Value( timePeriod.getHours() );
																	}
																}
															}
														}

													}
												}

												if( needReinsert ) {

													if( oldPeriod.isHoursOnly() ) {
														// Hours-only entries pass the duration in place of a
														// range.
														model.addPeriod( d, type, name, note, internalNote, assessableTime, normalizedTime, null, new Double( parsedDuration.getDuration() ), customer, occupation, location, contract, costUnit, ticket, (byte) 0, true, new Double( parsedDuration.getDuration() ), networkSection, travelType, travelResource, clearance, kilometers, partPercent, planPercent, diamantExportState, false );
													} else {
														// insert period range, not only hours
														model.addPeriod( d, type, name, note, internalNote, assessableTime, normalizedTime, timePeriod, null, customer, occupation, location, contract, costUnit, ticket, (byte) 0, true, new Double( parsedDuration.getDuration() ), networkSection, travelType, travelResource, clearance, kilometers, partPercent, planPercent, diamantExportState, false );
													}

												} else {

													// normal update of duration

													if( oldPeriod.isHoursOnly() ) {

														// oldPeriodPieces tell updatePeriod which parts of
														// the old period lay outside the overwrites.
														model.updatePeriod( d, note, internalNote, assessableTime, normalizedTime, null, new Double( parsedDuration.getDuration() ), customer, occupation, location, contract, costUnit, ticket, oldPeriod, oldPeriodPieces, parsedDuration.getDuration(), oldPeriod.getChecked(), networkSection, travelType, travelResource, clearance, kilometers, partPercent, planPercent, diamantExportState );

													} else {

														model.updatePeriod( d, note, internalNote, assessableTime, normalizedTime, timePeriod, null, customer, occupation, location, contract, costUnit, ticket, oldPeriod, oldPeriodPieces, parsedDuration.getDuration(), oldPeriod.getChecked(), networkSection, travelType, travelResource, clearance, kilometers, partPercent, planPercent, diamantExportState );
													}
												}
											}
										}
									}
								} else {

									int deleteAmount= 2;

									try {
										if( model.getPeriod( d, e - deleted, 0, true, true ).getTimeMode() == 0 ) {
											deleteAmount= 1;
										}
									} catch( Exception ex ) {
										// period not found
									}

									model.removePeriod( d, index );
									deleted+= deleteAmount;
								}

							}
						}
					}
				}
			}

			// Breaks from new rows are collected and added only after all other new rows of the
			// day.
			List<DependentTimePeriod> breakPeriods= new ArrayList<DependentTimePeriod>();

			int newFields= ttDayListViewAdapter.getNewFieldCount( d ) + ttDayListViewAdapter.getAddNewJobsCount();
			if( newFields < 1 ) {
				newFields= 1;
			}

			// Pass 1 checks every new row. One failing row blocks all new rows of the day, because
			// the second loop only runs while linesOK is true.
			boolean linesOK_Pass1= true;

			for( int n= 0; n < newFields; n++ ) {

				String fieldPrefix= "_" + d + "_" + n;
				int e= oldPeriods.size() + n;

				// New rows are contiguous. The first row index without a what-field ends the list.
				if( !ttDayListViewAdapter.hasValue( "Field_NewWhat" + fieldPrefix, d, e ) ) {
					// no more new entries: abort
					break;
				}

				String what= ttDayListViewAdapter.getValue( "Field_NewWhat" + fieldPrefix, d, e ).stringValue();

				String from= getString( ttDayListViewAdapter, "Field_NewFrom" + fieldPrefix, d, e );

				String to= getString( ttDayListViewAdapter, "Field_NewTo" + fieldPrefix, d, e );

				String time= getString( ttDayListViewAdapter, "Field_NewTime" + fieldPrefix, d, e );

				// A row counts only when something was typed into it. Completely empty rows are
				// skipped.
				if( ( what != null && what.trim().length() > 0 ) ||
						( from != null ) || ( to != null ) || ( time != null ) ) {

					boolean emptyWhat= ( what == null ) || ( what.trim().isEmpty() );
					boolean emptyTime= ( time == null ) || ( time.isEmpty() );
					boolean emptyFrom= ( from == null ) || ( from.isEmpty() );
					boolean emptyTo= ( to == null ) || ( to.isEmpty() );

					if( emptyWhat ) {
						model.addMessage(
								model.getDate( d ),
								LogLevel.ERROR,
								Phrase.mustNotBeEmpty( new LocalizedString( "Document", "Job" ) )
								);

						// skip entry
						linesOK_Pass1= false;

					} else if( ( !emptyTime ) && ( time.startsWith( "-" ) ) ) {
						// duration negative

						model.addMessage( model.getDate( d ), LogLevel.ERROR, Phrase.notAllowed( captionApp( "Time", application ) + " < 0" ) );

						// skip entry
						linesOK_Pass1= false;

					} else if( ( model.getConfig().getWarnEmptyTimeFields() ) && ( ( !emptyWhat ) && ( emptyTime ) && ( ( emptyFrom ) || ( emptyTo ) ) ) ) {

						// With a missing duration and start or end, messages are raised only for
						// the columns that are shown.
						if( useTime ) {
							model.addMessage( model.getDate( d ), LogLevel.ERROR, Phrase.mustNotBeEmpty( captionApp( "Time", application ) ) );
						}

						if( useFromTo ) {
							if( emptyFrom ) {

								model.addMessage( model.getDate( d ), LogLevel.ERROR, Phrase.mustNotBeEmpty( captionApp( "From", application ) ) );
							}
						}

						if( useFromTo ) {
							if( emptyTo ) {
								model.addMessage( model.getDate( d ), LogLevel.ERROR, Phrase.mustNotBeEmpty( captionApp( "To", application ) ) );

							}
						}

						linesOK_Pass1= false;
					}
				}
			}

			boolean linesOK= linesOK_Pass1;

			for( int n= 0; ( n < newFields ) && ( linesOK ); n++ ) {

				String fieldPrefix= "_" + d + "_" + n;
				int e= oldPeriods.size() + n;

				if( !ttDayListViewAdapter.hasValue( "Field_NewWhat" + fieldPrefix, d, e ) ) {
					// no more new entries: abort
					break;
				}

				String what= ttDayListViewAdapter.getValue( "Field_NewWhat" + fieldPrefix, d, e ).stringValue();

				String from= getString( ttDayListViewAdapter, "Field_NewFrom" + fieldPrefix, d, e );

				String to= getString( ttDayListViewAdapter, "Field_NewTo" + fieldPrefix, d, e );

				String time= getString( ttDayListViewAdapter, "Field_NewTime" + fieldPrefix, d, e );

				String note= ( ttDayListViewAdapter.hasValue( "Field_NewNote" + fieldPrefix, d, e ) ? ttDayListViewAdapter.getValue( "Field_NewNote" + fieldPrefix, d, e ).stringValue() : null );

				String internalNote= null;

				if( ttDayListViewAdapter.hasValue( "Field_NewInternalNote" + fieldPrefix, d, e ) ) {
					internalNote= ttDayListViewAdapter.getValue( "Field_NewInternalNote" + fieldPrefix, d, e ).stringValue();
				}

				if( ( ( what != null ) && ( what.trim().length() > 0 ) ) || ( from != null ) || ( to != null ) || ( time != null ) ) {

					if( ( what == null ) || ( what.trim().length() == 0 ) ) {

						model.addMessage( model.getDate( d ), LogLevel.ERROR, Phrase.mustNotBeEmpty( new LocalizedString( "Document", "Job" ) ) );
					} else {

						String whatEnglish= null;

						if( !ttDayListViewAdapter.isJob( what ) ) {
							whatEnglish= ttDayListViewAdapter.getInternalName( what );

							if( whatEnglish == null ) {
								if( ( application.getCollectionManager().getCollection( "Presence" ).contains( new Value( what ) ) ) || ( application.getCollectionManager().getCollection( "TrackPresence" ).contains( new Value( what ) ) )

								) {
									whatEnglish= what;
								}
							}
						}

						// A half vacation is stored as HOLIDAY with day mode 1. It is refused when
						// any vacation is already tracked on that day.
						if( ( whatEnglish != null ) && ( whatEnglish.equals( WorkingTimeType.HALF_VACATION.toString() ) ) ) {
							if( model.getUnfixedTime( d, TTType.PRESENCE, WorkingTimeType.HOLIDAY.toString() ) != 0 ) {

								model.addMessage( d, LogLevel.ERROR, new LocalizedString( "TimeTracker", "Vacation for this day already tracked" ) );
							} else {
								model.addPresence( d, WorkingTimeType.HOLIDAY.toString(), (byte) 1, null, note, internalNote );
							}
						} else {

							Double planPercent= null;
							if( model.getConfig().getTrackPercentDayPlan() ) {
								if( ttDayListViewAdapter.hasValue( "Field_NewPercentagePlan" + fieldPrefix, d, e ) ) {
									if( !ttDayListViewAdapter.getValue( "Field_NewPercentagePlan" + fieldPrefix, d, e ).isNull() ) {
										planPercent= new Double( ttDayListViewAdapter.getValue( "Field_NewPercentagePlan" + fieldPrefix, d, e ).doubleValue() );
									}
								}
							}

							// Full vacations and half time-off compensations are handled by day
							// mode unless a plan percentage was typed.
							if( ( planPercent == null ) && ( whatEnglish != null ) && ( ( whatEnglish.equals( WorkingTimeType.HOLIDAY.toString() ) ) || ( whatEnglish.equals( WorkingTimeType.HALF_SPARE_TIME_COMPENSATION.toString() ) ) ) ) {
								try {

									if( whatEnglish.equals( WorkingTimeType.HOLIDAY.toString() ) ) {
										if( model.getUnfixedTime( d, TTType.PRESENCE, WorkingTimeType.HOLIDAY.toString() ) != 0 ) {

											model.addMessage( d, LogLevel.ERROR, new LocalizedString( "TimeTracker", "Vacation for this day already tracked" ) );

											// skip
											continue;
										}
									}

									if( whatEnglish.equals( WorkingTimeType.HALF_SPARE_TIME_COMPENSATION.toString() ) ) {
										if( model.getUnfixedTime( d, TTType.PRESENCE, WorkingTimeType.SPARE_TIME_COMPENSATION.toString() ) != 0 ) {

											model.addMessage( d, LogLevel.ERROR, new LocalizedString( "TimeTracker", "Sparetime compensation for this day already tracked" ) );

											// skip
											continue;
										}
									}

									boolean modeDay= false;

									// With hourly vacations, a holiday becomes a full day only
									// when no time was typed or the typed time reaches the
									// employee's estimated working time. For example, 8 h on an 8
									// h day counts as a full day. Otherwise it is stored as an
									// hourly period further down.
									if( model.getHourlyVacations() ) {

										DateTime date= model.getDate( d );

										try {
											if( ( time != null ) && ( !time.trim().equals( "" ) ) ) {

												TimeInput timeInput= TimeInput.read(
														ttDayListViewAdapter,
														model,
														currentDate,
														true,
														fieldPrefix,
														d,
														e,
														ttDayListViewAdapter.getUserNumberFormat(),
														ttDayListViewAdapter.getImprovedView()
														);

												if( ( !timeInput.startAfterEnd() ) && ( !timeInput.isNull() ) ) {
													Document employee= model.getEmployee();
													Employee empUtil= new Employee( employee );
													double workingTime= empUtil.getEstimatedWorkingTime( date );

													if( workingTime > 0 ) {
														if( ( timeInput.getMinutes() / 60.0 ) >= workingTime ) {
															modeDay= true;
														}
													}
												}

											} else {
												modeDay= true;
											}
										} catch( Exception ex ) {
											application.log( ex );
										}

									} else {

										modeDay= true;
									}

									if( whatEnglish.equals( WorkingTimeType.HOLIDAY.toString() ) && ( modeDay ) ) {

										model.addPresence( d, WorkingTimeType.HOLIDAY.toString(), (byte) 2, null, note, internalNote );

										continue;
									}

									if( whatEnglish.equals( WorkingTimeType.HALF_SPARE_TIME_COMPENSATION.toString() ) ) {

										model.addPresence( d, WorkingTimeType.SPARE_TIME_COMPENSATION.toString(), (byte) 1, null, note, internalNote );

										continue;
									}

								} catch( Exception ex ) {

									application.log( ex );

									// fall through
								}
							}

							// A half sickness is stored as SICKNESS with day mode 1, unless
							// sickness is already tracked.
							if( ( whatEnglish != null ) && ( whatEnglish.equals( WorkingTimeType.HALF_SICKNESS.toString() ) ) ) {

								if( model.getUnfixedTime( d, TTType.PRESENCE, WorkingTimeType.SICKNESS.toString() ) != 0 ) {

									model.addMessage( d, LogLevel.ERROR, new LocalizedString( "TimeTracker", "Vacation for this day already tracked" ) );
								} else {
									model.addPresence( d, WorkingTimeType.SICKNESS.toString(), (byte) 1, null, note, internalNote );
								}
							} else {

								TimeInput timeInput= TimeInput.read(
										ttDayListViewAdapter,
										model,
										currentDate,
										true,
										fieldPrefix,
										d,
										e,
										ttDayListViewAdapter.getUserNumberFormat(),
										ttDayListViewAdapter.getImprovedView()
										);

								if( timeInput.startAfterEnd() ) {
									// Fehler: Startzeit nach Endzeit
									model.addMessage( d, LogLevel.ERROR, Phrase.wrongDateSpanOrder( Loc.name( "" ) ) );
								} else if( !timeInput.isNull() ) {

									String jobId= ttDayListViewAdapter.getJobId( what );

									if( jobId != null ) {

										Document jobDoc= model.getJobInternal( model.getJobIndexInternal( jobId ) );

										if( jobDoc != null ) {

											SimpleCompoundKey sck= new SimpleCompoundKey( jobId, currentDate );

											// Job time on a day that is already billed cannot be
											// added. This aborts the whole save.
											if( ttDayListViewAdapter.getBilledTimeTrackings().contains( sck ) ) {

												String message= captionTT( "Error: unable to insert period", application ) + " : " + application.getCaption( "TimeTracker", "Job time has already been billed on this day" );
												ttDayListViewAdapter.showError( message );
												return;
											}
										}
									}

									if( ttDayListViewAdapter.hasValue( "Field_NewInternalNote" + fieldPrefix, d, e ) ) {

										// An internal note is required only for jobs, not for
										// breaks, and only when the adapter forbids null.
										if( ( whatEnglish != null ) && ( whatEnglish.equals( "Break" ) ) ) {
											// internal note can be null
										} else if( ( jobId != null ) && ( !ttDayListViewAdapter.getInternalNoteNull() ) ) {
											if( ( internalNote == null ) || ( internalNote.trim().length() == 0 ) ) {

												ttDayListViewAdapter.showError( application.error( "Field may not be null:" ) + " " + application.name( "InternalNote" ) );

												// cannot store document for missing field
												continue;
											}
										}

										Format internalNoteFormat= ttDayListViewAdapter.getInternalNoteFormat();

										if( internalNoteFormat != null ) {
											Object parsed= null;

											if( internalNote != null ) {
												try {
													// Unlike existing rows, a note that does not fit the
													// format is reported as an error here. The row is
													// still saved.
													parsed= internalNoteFormat.parseObject( internalNote == null ? "" : internalNote );

													internalNote= internalNoteFormat.format( parsed );
												} catch( Exception ex ) {
													ttDayListViewAdapter.showError( new LocalizedString( "TimeTracker", "Illegal format: '$0'. Format syntax: '$1'.", internalNote, ttDayListViewAdapter.getInternalNoteFormatString() ).toString( application ) );
												}
											}

											Comparable<?> internalNoteMin= ttDayListViewAdapter.getInternalNoteMin();
											Comparable<?> internalNoteMax= ttDayListViewAdapter.getInternalNoteMax();

											try {
												if( ( internalNoteMin != null ) && ( parsed != null ) && ( ComparableUtils.compare( (Comparable) parsed, internalNoteMin ) < 0 ) ) {
													ttDayListViewAdapter.showWarning( new LocalizedString( "TimeTracker", "Illegal input: '$0'. Minimum is: '$1'.",internalNote, internalNoteMin ).toString( application ) );
												}
											} catch( ClassCastException ex ) {
											}

											try {
												if( ( internalNoteMax != null ) && ( parsed != null ) && ( ComparableUtils.compare( (Comparable) parsed, internalNoteMax ) > 0 ) ) {
													ttDayListViewAdapter.showWarning( new LocalizedString( "TimeTracker", "Illegal input: '$0'. Maximum is: '$1'.", internalNote, internalNoteMax ).toString( application ) );
												}
											} catch( ClassCastException ex ) {
											}
										}
									}

									if( ( model.getConfig().getInternalNoteCollection() != null ) && ( model.getConfig().getInternalNoteCollection().equals( "UseResource" ) ) ) {
										if( jobId != null ) {

											Document jobDoc= model.getJobInternal( model.getJobIndexInternal( jobId ) );

											if( jobDoc != null ) {

												// add internal note

												if( jobDoc.hasValue( "ResourceItem" ) ) {

													if( !jobDoc.getValue( "ResourceItem" ).isNull() ) {
														internalNote= "1";
													}
												}
											}
										}
									}

									DocumentLink customer= null;

									if( ttDayListViewAdapter.hasValue( "Field_NewCustomer" + fieldPrefix, d, e ) ) {

										customer= ttDayListViewAdapter.getValue( "Field_NewCustomer" + fieldPrefix, d, e ).documentLinkValue();
									}

									DocumentLink occupation= null;

									if( ttDayListViewAdapter.hasValue( "Field_NewOccupation" + fieldPrefix, d, e ) ) {

										occupation= ttDayListViewAdapter.getValue( "Field_NewOccupation" + fieldPrefix, d, e ).documentLinkValue();
									}

									String location= null;

									if( ttDayListViewAdapter.hasValue( "Field_NewLocation" + fieldPrefix, d, e ) ) {

										location= ttDayListViewAdapter.getValue( "Field_NewLocation" + fieldPrefix, d, e ).stringValue();
									}

									DocumentLink contract= null;

									if( ttDayListViewAdapter.hasValue( "Field_NewContract" + fieldPrefix, d, e ) ) {

										contract= ttDayListViewAdapter.getValue( "Field_NewContract" + fieldPrefix, d, e ).documentLinkValue();
									}

									DocumentLink costUnit= null;

									if( ttDayListViewAdapter.hasValue( "Field_NewCostUnit" + fieldPrefix, d, e ) ) {

										costUnit= ttDayListViewAdapter.getValue( "Field_NewCostUnit" + fieldPrefix, d, e ).documentLinkValue();
									}

									DocumentLink ticket= null;

									if( ttDayListViewAdapter.hasValue( "Field_NewTicket" + fieldPrefix, d, e ) ) {

										ticket= ttDayListViewAdapter.getValue( "Field_NewTicket" + fieldPrefix, d, e ).documentLinkValue();
									}

									// New rows always start without an export state.
									String diamantExportState= null;

									String networkSection= null;

									if( ttDayListViewAdapter.hasValue( "Field_NewNetworkSection" + fieldPrefix, d, e ) ) {

										networkSection= ttDayListViewAdapter.getValue( "Field_NewNetworkSection" + fieldPrefix, d, e ).stringValue();
									}

									String travelType= null;

									if( ttDayListViewAdapter.hasValue( "Field_NewTravelType" + fieldPrefix, d, e ) ) {

										travelType= ttDayListViewAdapter.getValue( "Field_NewTravelType" + fieldPrefix, d, e ).stringValue();
									}

									String travelResource= null;

									if( ttDayListViewAdapter.hasValue( "Field_NewTravelResource" + fieldPrefix, d, e ) ) {

										travelResource= ttDayListViewAdapter.getValue( "Field_NewTravelResource" + fieldPrefix, d, e ).stringValue();
									}

									String clearance= null;

									if( ttDayListViewAdapter.hasValue( "Field_NewClearance" + fieldPrefix, d, e ) ) {

										clearance= ttDayListViewAdapter.getValue( "Field_NewClearance" + fieldPrefix, d, e ).stringValue();
									}

									Integer kilometers= null;

									if( ttDayListViewAdapter.hasValue( "Field_NewKilometers" + fieldPrefix, d, e ) ) {
										if( !ttDayListViewAdapter.getValue( "Field_NewKilometers" + fieldPrefix, d, e ).isNull() ) {
											kilometers= new Integer( ttDayListViewAdapter.getValue( "Field_NewKilometers" + fieldPrefix, d, e ).intValue() );
										}
									}

									Double partPercent= null;
									if( model.getConfig().getAddPartField() ) {
										if( jobId != null ) {
											Document jobDoc= model.getJobInternal( model.getJobIndexInternal( jobId ) );
											if( jobDoc != null ) {
												if( jobDoc.hasValue( "OnCallDuty" ) ) {
													if( !jobDoc.getValue( "OnCallDuty" ).isNull() ) {
														partPercent= new Double( jobDoc.doubleValue( "OnCallDuty" ) );
													}
												}
											}
										}
									}

									// Without typed time, only presences may get a preset
									// duration, and only when presets are enabled. Other rows are
									// skipped.
									if( timeInput.isNull() ) {

										if( !ttDayListViewAdapter.getPresetDuration() || J.isNull( whatEnglish ) ) {
											continue;
										}

										DateTime date= model.getDate( d );

										Document employee= model.getEmployee();

										if( ( date != null ) && ( employee != null ) ) {

											Employee empUtil= new Employee( employee );

											try {
												double workingTime= empUtil.getEstimatedWorkingTime( date );

												if( whatEnglish.equals( WorkingTimeType.HOLIDAY.toString() ) ) {
													// Vacation gets the whole estimated working time,
													// and a half vacation gets half of it. For example,
													// 8 h give 480 and 240 minutes.
													timeInput.setMinutes( (int) ( workingTime * 60 ) );
												}

												if( whatEnglish.equals( WorkingTimeType.HALF_VACATION.toString() ) ) {
													timeInput.setMinutes( (int) ( workingTime * 30 ) );
												}
											} catch( Exception ex ) {
												application.log( ex );
											}
										}
									}

									// Entries for a job closed on this date are not added. The
									// user gets a warning only.
									if( ( jobId != null ) && ( model.isJobClosed( jobId, model.getDate( d ) ) ) ) {
										ttDayListViewAdapter.showWarning( what + " " + captionTT( "was closed on", application ) + " " + model.getDate( d ).getDateString() );

									} else {

										TTType type= model.getModel().getType( whatEnglish );
										String name= whatEnglish;

										if( whatEnglish == null ) {
											type= TTType.JOB;

											if( jobId != null ) {
												name= jobId;
											}
										} else {
											if( whatEnglish.equals( "ComeAndLeave" ) || whatEnglish.equals( "Come" ) || whatEnglish.equals( "Leave" ) ) {
												type= TTType.PRESENCE;
												name= WorkingTimeType.PRESENT.toString();
											}
										}

										if( type != null ) {
											if( name == null ) {
												// The field is cleared when no name could be
												// resolved.
												ttDayListViewAdapter.setValue( "Field_NewWhat" + fieldPrefix, d, e, new Value( "" ) );
											} else {

												// evtl Endzeit nach Rundungsvorgaben runden:
												if( ( roundMinutes > 1 ) && ( type == TTType.JOB ) ) {
													// If rounding leaves no time at all, the row is
													// cleared in the GUI.
													if( timeInput.round( roundMinutes, roundEndOnly ) ) {
														if( timeInput.getMinutes() > 0 ) {
															log.log( LogLevel.INFO, Loc.add( what + ": ", localTT( "Time was rounded to full $0 minutes", roundMinutes ) ) );
															ttDayListViewAdapter.showLog( log );
														} else {
															ttDayListViewAdapter.setValue( "Field_NewWhat" + fieldPrefix, d, e, new Value( "" ) );
															if( ttDayListViewAdapter.hasValue( "Field_NewFrom", d, e ) ) {
																ttDayListViewAdapter.setValue( "Field_NewFrom" + fieldPrefix, d, e, new Value( "" ) );
															}
															if( ttDayListViewAdapter.hasValue( "Field_NewTo", d, e ) ) {
																ttDayListViewAdapter.setValue( "Field_NewTo" + fieldPrefix, d, e, new Value( "" ) );
															}

															ttDayListViewAdapter.setValue( "Field_NewTime" + fieldPrefix, d, e, new Value( "" ) );

															ttDayListViewAdapter.setValue( "Field_NewNote" + fieldPrefix, d, e, new Value( "" ) );
														}
													}
												}

												if( customerPlausi != null ) {
													MemoryLog subLog= new MemoryLog( application );

													PlausiData plausiData= new PlausiData( subLog, model.getEmployee(), new PureDate( currentDate ), PlausiData.Type.Single );
													PlausiData.Row row= plausiData.newRow();
													row.setType( type );
													row.setNote( note );
													row.setInternalNote( internalNote );
													row.setLocation( location );
													row.setWhat( what );
													row.setMinutes( timeInput.getMinutes() );

													customerPlausi.check( plausiData );

													if( subLog.size() > 0 ) {
														log.logAll( subLog );
														ttDayListViewAdapter.showLog( log );

														if( subLog.hasErrors() ) {
															continue;
														}
													}
												}

												// With only an end time given, the start is taken
												// from the model for this type and name, and the
												// duration follows from it.
												if( ( timeInput.getPeriod() == null ) && ( timeInput.getMinutes() == 0 ) && ( to != null ) && ( !to.trim().equals( "" ) ) ) {

													DateTime startTime= model.getStartTime( d, type, name );
													DateTime endTime= null;

													if( to != null ) {
														endTime= new Value( to, (byte) 6 ).dateTimeValue();
														endTime.set( Calendar.YEAR, year );
														endTime.set( Calendar.DAY_OF_YEAR, dayOfYear );

														if( ( to.startsWith( "24" ) ) || ( ( endTime.get( Calendar.HOUR_OF_DAY ) == 0 ) && ( endTime.get( Calendar.MINUTE ) == 0 ) && ( startTime != null ) && ( startTime.get( Calendar.HOUR_OF_DAY ) != 0 || startTime.get( Calendar.MINUTE ) != 0 ) ) ) {

															// add one day
															endTime.add( Calendar.DAY_OF_YEAR, 1 );
														}

														if( roundMinutes > 1 ) {
															if( type == TTType.JOB ) {
																if( roundEndOnly ) {
																	if( startTime != null ) {
																		endTime= roundEnd( startTime, endTime, roundMinutes );
																	}
																} else {
																	endTime.roundMinutes( roundMinutes );
																}
															}
														}

														if( ( startTime != null ) && ( endTime != null ) ) {

															if( startTime.compare( endTime ) < 0 ) {

																String start= startTime.getTimeString();
																// Keeps the hours and minutes only. For example,
																// "09:00:00" becomes "09:00".
																start= start.substring( 0, 5 );
																ttDayListViewAdapter.setValue( "Field_NewFrom" + fieldPrefix, d, e, new Value( start ) );

																long diff= endTime.getTime().getTime() - startTime.getTime().getTime();
																// 3.6E06 milliseconds make one hour. For example,
																// 5400000 ms give 1.5 h, which is 90 minutes.
																double hours= diff / 3.6E06;
																int minutes= (int) Value.round( hours * 60.0, 0 );

																timeInput.setStartTime( startTime );
																timeInput.setEndTime( endTime );
																timeInput.setMinutes( minutes );
															}
														}
													}
												}

												/**
												 * If no time period but minutes are known, try to autocreate new period.
												 */
												byte autoPeriodState= -1;
												if( ( timeInput.getPeriod() == null ) && ( timeInput.getMinutes() > 0 ) ) {
													AutoPeriod autoPeriod= new AutoPeriod( timeInput.getStartTime(), timeInput.getEndTime(), ttDayListViewAdapter.getValue( "Field_NewTime" + fieldPrefix, d, e ) );

													Double inputAssessableTime= null;

													if( ttDayListViewAdapter.hasValue( "Field_NewAssessableTime" + fieldPrefix, d, e ) ) {
														if( !ttDayListViewAdapter.getValue( "Field_NewAssessableTime" + fieldPrefix, d, e ).isNull() ) {
															String input= ttDayListViewAdapter.getValue( "Field_NewAssessableTime" + fieldPrefix, d, e ).stringValue();
															inputAssessableTime= new Duration( 24.0, input ).getHours();
														}
													}

													autoPeriodState= autoCreatePeriod(
														model,
														type,
														d,
														name,
														timeInput.getMinutes(),
														inputAssessableTime,
														note,
														internalNote,
														customer,
														occupation,
														location,
														contract,
														costUnit,
														ticket,
														cache,
														useIndustrialMinutes,
														jobId,
														ttDayListViewAdapter.getPresetOccupation(),
														ttDayListViewAdapter.getPresetLocation(),
														autoPeriod,
														networkSection,
														travelType,
														travelResource,
														clearance,
														kilometers,
														partPercent,
														planPercent,
														diamantExportState
														);

													DateTime startTime= autoPeriod.getStartTime();
													DateTime endTime= autoPeriod.getEndTime();

													ttDayListViewAdapter.setValue( "Field_NewTime" + fieldPrefix, d, e, autoPeriod.getNewTime() );

													TimePeriod period= autoPeriod.getPeriod();

													timeInput.setPeriod( period );
													timeInput.setStartTime( startTime );
													timeInput.setEndTime( endTime );
												}

												// Leave without a range closes the open presence at
												// the given end time.
												if( ( timeInput.getPeriod() == null ) && ( whatEnglish != null ) && ( whatEnglish.equals( "Leave" ) ) ) {

													// finish open tracking

													if( timeInput.getEndTime() != null ) {
														model.stop( d, type, name, timeInput.getEndTime() );
													}
												}

												if( timeInput.getPeriod() != null ) {

													if( ( whatEnglish != null ) && ( ( whatEnglish.equals( "Come" ) ) || ( whatEnglish.equals( "Leave" ) ) ) ) {

														if( whatEnglish.equals( "Come" ) ) {

															if( ( timeInput.getStartTime() != null ) && ( timeInput.getEndTime() != null ) ) {

																// Come opens a period at the start. A non-zero
																// result is shown as an error, and the save
																// continues.
																byte result= model.start( d, type, name, timeInput.getPeriod().getStart(), note );

																if( result != 0 ) {

																	// error

																	LocalizedString reason= TimeTrackerMessages.get( result );
																	String message= captionTT( "Error: unable to insert period", application ) + " : " + reason.toString( application );

																	ttDayListViewAdapter.showError( message );
																}
															}
														} else {

															model.stop( d, type, name, timeInput.getPeriod().getEnd() );
															model.addPeriod( d, type, name, null, null, null, null, timeInput.getPeriod(), null, null, null, null, null, null, null, (byte) 0, true, null, null, null, null, null, null, null, null, null, false ); // no internal note
														}
													} else {

														byte result= 0;

														Value assessableTime= null;
														Value normalizedTime= null;

														// Customer and occupation apply to jobs only, so
														// they are dropped for every other type.
														if( type != TTType.JOB ) {
															customer= null;
															occupation= null;
														} else {

															// es gibt einen Job
															if( !TTUtils.equals( model.getConfig().getUseAssessableTime(), UseAssessableTimeOptions.NONE, true ) ) {
																if( model.getAssessableTimeMode() != AssessableTimeMode.NONE ) {

																	double inputAssessableTime= timeInput.getPeriod().getHours();

																	if( ttDayListViewAdapter.hasValue( "Field_NewAssessableTime" + fieldPrefix, d, e ) ) {
																		if( !ttDayListViewAdapter.getValue( "Field_NewAssessableTime" + fieldPrefix, d, e ).isNull() ) {
																			String input= ttDayListViewAdapter.getValue( "Field_NewAssessableTime" + fieldPrefix, d, e ).stringValue();
																			inputAssessableTime= new Duration( 24.0, input ).getHours();
																		}
																	}

																	if( model.getAssessableTimeMode() == AssessableTimeMode.EXTERNAL_JOB ) {

																		Document jobDoc= model.getJobInternal( model.getJobIndexInternal( jobId ) );
																		if( jobDoc != null ) {
																			if( jobDoc.booleanValue( "External" ) ) {
																				if( !useIndustrialMinutes ) {
																					assessableTime= new Value( inputAssessableTime );
																				} else {
																					assessableTime= new Value( Value.round( inputAssessableTime, 2 ) );
																				}
																			}
																		}
																	} else {
																		Document project= cache.getProjectOfJob( jobId );
																		if( project != null ) {
																			if( model.getAssessableTimeMode() == AssessableTimeMode.EXTERNAL_PROJECT ) {
																				if( project.booleanValue( "External" ) ) {
																					if( !useIndustrialMinutes ) {
																						assessableTime= new Value( inputAssessableTime );
																					} else {
																						assessableTime= new Value( Value.round( inputAssessableTime, 2 ) );
																					}
																				}
																			} else {
																				if( !useIndustrialMinutes ) {
																					assessableTime= new Value( inputAssessableTime );
																				} else {
																					assessableTime= new Value( Value.round( inputAssessableTime, 2 ) );
																				}
																			}
																		}
																	}
																}
															}

															// Rounding by the project's billing rules comes
															// before the part percentage is applied.
															assessableTime= BillingUtils.roundAssessableTime( assessableTime, cache.getProjectOfJob( jobId ) );

															if( assessableTime != null ) {
																if( partPercent != null ) {
																	assessableTime= new Value( assessableTime.doubleValue() * ( partPercent / 100.0 ) );
																}
															}

															if( model.getConfig().getNormalizeTimes() ) {
																normalizedTime= new Value( timeInput.getPeriod().getHours() );
															}

															if( ttDayListViewAdapter.getPresetOccupation() ) {
																if( model.getConfig().getOccupations() ) {
																	if( occupation == null ) {
																		Document jobDoc= model.getJobInternal( model.getJobIndexInternal( jobId ) );
																		if( jobDoc != null ) {
																			occupation= jobDoc.documentLinkValue( "Occupation" );
																		}
																	}
																}
															}
															if( ttDayListViewAdapter.getPresetLocation() ) {

																// try to use JobLocation
																Document jobDoc= model.getJobInternal( model.getJobIndexInternal( jobId ) );
																if( jobDoc != null ) {
																	if( jobDoc.hasValue( "JobLocation" ) ) {
																		if( !jobDoc.getValue( "JobLocation" ).isNull() ) {
																			location= jobDoc.stringValue( "JobLocation" );
																		}
																	}
																}
															}
														}

														Double industrialHours= null;
														if( useIndustrialMinutes ) {
															industrialHours= new Double( Value.round( timeInput.getPeriod().getHours(), 2 ) );
														}

														if( ( name != null ) && ( name.equals( "Break" ) ) ) {

															// collect breaks that will be inserted later

															DependentTimePeriod dtp= new DependentTimePeriod( model.getDate( d ), timeInput.getPeriod().getStart(), timeInput.getPeriod().getEnd(), null, TTType.CUSTOM, name, note, internalNote, null, null, customer, occupation, location, contract, costUnit, ticket, networkSection, travelType, travelResource, clearance, kilometers, partPercent, planPercent, (byte) 0, null, null, false, diamantExportState );

															breakPeriods.add( dtp );
														} else {

															// time period inserted at the end of the list

															result= autoPeriodState;
															// An automatically created job period is not added a
															// second time. Presences are always added.
															if( ( result == -1 ) ||
																	( type == TTType.PRESENCE ) ) {
																result= model.addPeriod( d, type, name, note, internalNote, assessableTime, normalizedTime, timeInput.getPeriod(), null, customer, occupation, location, contract, costUnit, ticket, (byte) 0, true, industrialHours, networkSection, travelType, travelResource, clearance, kilometers, partPercent, planPercent, diamantExportState, false );
															}

															if( result != 0 ) {

																// error

																LocalizedString reason= TimeTrackerMessages.get( result );

																String message= captionTT( "Error: unable to insert period", application ) + " : " + reason.toString( application );

																ttDayListViewAdapter.showError( message );

																// A failed insert stops the save. Rows already
																// stored stay in the model.
																return;
															}

															Document jobDoc= model.getJobInternal( model.getJobIndexInternal( jobId ) );

															if( jobDoc != null ) {
																Job jobEntity= new JobDocument( jobDoc );

																DateTime today= application.getLocalTime().today();

																// A warning is shown when time is tracked for a day
																// before the job's latest estimation. Saving is not
																// blocked.
																LastEstimation lastEstimationTT= jobEntity.findLastEstimation( today.getTime(), TimeTrackingCache.NO_CACHE );

																if( lastEstimationTT != null ) {
																	if( lastEstimationTT.getDate().after( model.getDate( d ).getTime() ) ) {
																		String dateString= new DateTime( lastEstimationTT.getDate() ).getDateString();
																		String restString= StringUtils.formatDuration( lastEstimationTT.getTimeToCompletion(), 2, DurationDisplayStyle.CLASSIC );
																		log.log( LogLevel.WARNING, Loc.add( application.getCaption( "TimeTracker", "Tracking of time prior to existing time estimations is not recommended" ), "( " + dateString + ": " + restString + " h " + application.getCaption( "Document", "TimeToCompletion" ) + " ) " ) );
																		ttDayListViewAdapter.showLog( log );
																	}
																}

																if( ttDayListViewAdapter.hasValue( "Field_NewRemainingTime" + fieldPrefix, d, e ) ) {

																	if( !ttDayListViewAdapter.getValue( "Field_NewRemainingTime" + fieldPrefix, d, e ).isNull() ) {

																		double input= ttDayListViewAdapter.getValue( "Field_NewRemainingTime" + fieldPrefix, d, e ).doubleValue();

																		// For new rows only a positive remaining time is
																		// stored.
																		if( input > 0 ) {

																			if( jobId != null ) {

																				int jobIndex= model.getJobIndex( jobId );

																				model.setJobTimeToCompletion( jobIndex, new Value( Value.round( input, 2 ) ), true, d );
																				Value state= model.getJobState( jobIndex );
																				model.setJobState( jobIndex, new Value( Value.round( state.doubleValue(), 2 ) ), false, d );
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}

			// now insert breaks

			for( DependentTimePeriod dtp : breakPeriods ) {

				// Breaks are added only to days that already hold a job or a presence.
				boolean addBreaks= false;
				Day day= model.getDay( d );
				List<DependentTimePeriod> periods= day.getPeriods( true, true, true );
				for( int i= 0; i < periods.size(); i++ ) {
					DependentTimePeriod period= periods.get( i );

					if( ( period.getType() == TTType.JOB ) || ( period.getType() == TTType.PRESENCE ) ) {

						addBreaks= true;
					}
				}

				if( addBreaks ) {

					byte result= model.addPeriod( d, true, dtp );

					if( result != 0 ) {

						// error

						LocalizedString reason= TimeTrackerMessages.get( result );

						String message= captionTT( "Error: unable to insert period", application ) + " : " + reason.toString( application );

						ttDayListViewAdapter.showError( message );

						return;
					}
				}
			}

			// /////////////////////////////
			// time normalization
			// /////////////////////////////
			if( model.getConfig().getNormalizeTimes() ) {

				// For employees whose contract has no union agreement, job hours are normalized
				// against the working hours of the day.
				boolean hasNoUnionContract= false;

				Document employee= model.getEmployee();

				DateTime dayDate= model.getDate( d );

				Employee empUtil= new Employee( employee );
				if( empUtil.useContracts() ) {
					Document contract= empUtil.getContract( dayDate );
					if( contract != null ) {
						if( contract.booleanValue( "NoUnionContract" ) ) {
							hasNoUnionContract= true;
						}
					}
				}

				AssessableTimeRestrictions restrictions= null;

				if( hasNoUnionContract ) {

					// Entities ermitteln
					restrictions= new AssessableTimeRestrictions();

					restrictions.setMaxHours( model.getWorkingHoursDay() );
					restrictions.setMode( (byte) 2 );

					restrictions.setPreferedOccupationsForNormalization( application.getCollectionManager().getCollection( "PreferedOccupationsForNormalization" ) );
					restrictions.setNormalizeMode( "1" );

					if( model.getConfig().getNormalizeTimeMode() != null ) {
						restrictions.setNormalizeMode( model.getConfig().getNormalizeTimeMode() );
					}

					Day day= model.getDay( d );
					List<DependentTimePeriod> periods= day.getPeriods( true, true, true );
					for( int i= 0; i < periods.size(); i++ ) {
						DependentTimePeriod period= periods.get( i );
						if( period.getType() == TTType.JOB ) {

							Job job= (Job) ttDayListViewAdapter.getEntityFinder().find( new EntityAddress( EntityType.JOB, period.getName() ) );
							OldTimeBit timeBit= new OldTimeBit( job );
							// The id is the period's position in the list. Both loops build the
							// same ids, so the calculated values go back to the right period.
							timeBit.setId( "" + i );

							double normalizedTime= period.getHours( false );

							restrictions.add( timeBit, normalizedTime );
						}
					}

					// real calculation
					restrictions.calculate();

					// now adjust normalized time
					for( int i= 0; i < periods.size(); i++ ) {
						DependentTimePeriod period= periods.get( i );
						if( period.getType() == TTType.JOB ) {

							Job job= (Job) ttDayListViewAdapter.getEntityFinder().find( new EntityAddress( EntityType.JOB, period.getName() ) );
							OldTimeBit timeBit= new OldTimeBit( job );
							timeBit.setId( "" + i );

							double normalizedTime= restrictions.getAssessableTime( timeBit );

							// update document with normalizedTime

							double normTimeBefore= period.getNormalizedTime().doubleValue();

							// A normalized time is written only when it differs by more than 0.009
							// hours.
							if( !MathUtils.equal( normTimeBefore, normalizedTime, 0.009 ) ) {

								period.setNormalizedTime( Value.create( normalizedTime ) );

								day.updatePeriod( period );
							}
						}
					}
				}
			}

			// A test run skips shifting the periods.
			if( !testOnly ) {
				model.shiftPeriods( d );
			}

			if( model.getConfig().getDebugAssessableTime() ) {

				// Debug-Code: prüft, ob die Stundensummen mit den assessable times übereinstimmen

				Day day= model.getDay( d );
				List<DependentTimePeriod> periods= day.getPeriods( true, true, true );

				for( int i= 0; i < periods.size(); i++ ) {
					DependentTimePeriod period= periods.get( i );

					if( period.getType() == TTType.JOB ) {

						Job job= (Job) ttDayListViewAdapter.getEntityFinder().find( new EntityAddress( EntityType.JOB, period.getName() ) );

						if( job != null ) {

							if( job.getExternal() ) {

								double trackedTime= period.getHours();

								double assTime= trackedTime;

								Value at= period.getAssessableTime();
								if( at != null ) {
									if( !at.isNull() ) {
										assTime= at.doubleValue();
									}
								}

								LocalizedString message= null;

								// A debug check that warns when the assessable time of an external
								// job differs from its tracked hours by more than 0.005.
								if( !MathUtils.equal( trackedTime, assTime, 0.005 ) ) {
									message= new LocalizedString( "Error", "Assessable time differs from tracked time by $0 h", StringUtils.printPrecision( assTime - trackedTime, 2 ) );

									message.append( " " + period.toString() );
									log.log( LogLevel.WARNING, message );

									ttDayListViewAdapter.showLog( log );
								}
							}
						}
					}
				}
			}
		}

		// Remaining time input is switched back on after every complete save.
		ttDayListViewAdapter.setRemainingTimeInput( true );
	}
 
/*
 * View behind the day list of the time tracker. Its static storeFieldValues reads every field of a
 * shown day list through a TimeTrackerDayListViewAdapter and writes the result into a
 * TimeTrackerBase model.
 */

	/**
	 * @return Anzahl, um die sich die Eintragsindizes verschieben; 0, wenn nicht geloescht wurde.
	 */
	private static int deleteEntry(
			TimeTrackerBase model,
			int dayIndex,
			int entryIndex,
			int e_minus_deleted ) {
		// Deletes only when isDeleteAble returns 0. The return value is 2 unless the period at
		// e_minus_deleted is in time mode 0, in which case it is 1; the caller subtracts this from
		// the following indices.
		if( model.isDeleteAble(
				model.getPeriod( dayIndex, entryIndex, -2, true, true ) ) == 0 ) {
			int deleteAmount = 2;
			if( model.getPeriod( dayIndex, e_minus_deleted, 0, true, true )
					.getTimeMode() == 0 ) {
				deleteAmount = 1;
			}
			model.removePeriod( dayIndex, entryIndex, true );
			return deleteAmount;
		}
		return 0;
	}

	public static void deleteEntries( TimeTrackerBase model, ValueList entries ) {
		for( int d = 0; d < model.getDayCount(); d++ ) {
			int deleted = 0;
			// Entries are processed day by day; within one day, each successful deletion shifts
			// later entry indices down, so the running count is subtracted from every following
			// index. This assumes the entries of a day arrive in ascending index order.
			for( Iterator<Value> it = entries.iterator(); it.hasNext(); ) {
				Document row = it.next().documentLinkValue().checkDocument();
				int dayIndex = row.intValue( "DayIndex" );
				if( dayIndex == d ) {
					int entryIndex = row.intValue( "EntryIndex" );
					// bereits geloeschte Eintraege verschieben die Indizes
					deleted = deleted
							+ deleteEntry(
									model,
									dayIndex,
									entryIndex - deleted,
									entryIndex - deleted );
				}
			}
		}
	}

	/**
	 * Reads the time field of one row and turns it into hours. It sets localChange and timeChange
	 * whenever the value differs from the old period. Without a time field, rows in mode 1 or 2
	 * keep their old hours.
	 */
	private static ParsedDuration parseDuration(
			String suffix,
			boolean useIndustrialMinutes,
			DependentTimePeriod oldPeriod,
			LocalChange localChange,
			Value timeChange,
			int d,
			int e,
			TimeTrackerBase model,
			TimeTrackerDayListViewAdapter ttViewAdapter
			) throws ParseException {

		ParsedDuration parsedDuration = new ParsedDuration();

		if( ttViewAdapter.hasValue( "Field_Time_" + suffix, d, e ) ) {
			String userInput = ttViewAdapter.getValue( "Field_Time_" + suffix, d, e )
					.stringValue();

			// With an empty time field, a plan percentage is converted into hours. It is capped at
			// 100, and values of 0 or below are ignored. Example: an estimated working time of 8 h
			// at 50% gives 4 h.
			if( userInput == null && ttViewAdapter.hasValue( "Field_PercentagePlan_" + suffix, d, e ) ) {
				String planPercent = ttViewAdapter.getValue( "Field_PercentagePlan_" + suffix, d, e )
						.stringValue();
				if( planPercent != null ) {
					double percent = new Value( planPercent ).doubleValue();
					if( percent > 100 ) {
						percent = 100;
					}
					if( percent > 0 ) {
						try {
							DateTime date = model.getDate( d );
							Employee employee = new Employee( model.getEmployee() );
							double estimatedTime = employee.getEstimatedWorkingTime( date );
							double t = ( estimatedTime * percent ) / 100;
							parsedDuration.setDuration( new Duration( 24.0, t ).getHours() );
							userInput = new Duration( 24.0, t ).hoursString();
							// A day with no planned time clears the percentage field and shows an
							// error. The duration computed above is kept anyway. Any exception in
							// this block is swallowed, so the input simply stays empty.
							if( estimatedTime <= 0 ) {
								ttViewAdapter.setValue( "Field_PercentagePlan_" + suffix, d, e, new Value( "" ) );
								String message = new LocalizedString(
										"Error",
										"No planned time on given day: $0",
										date.getDateString() )
												.toString( model.getApplication() );
								ttViewAdapter.showError( message );
							}
						} catch( Exception e1 ) {
						}
					}
				}
			}

			NumberFormat userNumberFormat = ttViewAdapter.getUserNumberFormat();
			// Decimal input without ':' is normalized from the user's locale format into the Value
			// format. In the improved view this only happens when the text equals the formatted
			// old industrial hours.
			if( userNumberFormat != null
					&& J.notEmpty( userInput )
					&& userInput.indexOf( ':' ) == -1
					&& (
							! ttViewAdapter.getImprovedView()
							||
							(
									useIndustrialMinutes
									&& userInput.equals( userNumberFormat.format( oldPeriod.getIndustrialHours() ) )
							)
						)
				)
			{
				Number n = userNumberFormat.parse( userInput );
				userInput = new Value( n.doubleValue() ).stringValue();
			}

			parsedDuration.setUserInput( userInput );

			// In clock mode the comparison is against the old duration's hour string, and open
			// periods are never marked as changed.
			if( ! useIndustrialMinutes ) {
				if( ! oldPeriod.getDuration( false ).hoursString().equals( userInput )
						&&
						! oldPeriod.isOpen() )
				{
					localChange.setValue( true );
					timeChange.setValue( true );
				}
				parsedDuration.setDuration( new Duration( 24.0, userInput ).getHours() );
			} else {
				// In industrial mode both sides are rounded to 2 decimals before the comparison,
				// so rounding noise does not count as a change. The old value prefers the stored
				// industrial hours.
				Double industrialTimeOld = oldPeriod.getIndustrialHours();

				double oldTime = oldPeriod.getHours( false );
				if( industrialTimeOld != null ) {
					oldTime = industrialTimeOld.doubleValue();
				}

				oldTime = Value.round( oldTime, 2 );
				oldTime = new Double( oldTime );

				// Input containing ':' is read as a clock duration, and anything else as decimal
				// hours. Empty input leaves the duration at 0 or at the value from the percentage.
				if( J.notEmpty( userInput ) ) {
					if( userInput.indexOf( ':' ) != -1 ) {
						parsedDuration.setDuration( new Duration( 24.0, userInput ).getHours() );
					} else {
						parsedDuration.setDuration( new Value( userInput, (byte) 2 ).doubleValue() );
					}
				}
				parsedDuration.setDuration( Value.round( parsedDuration.getDuration(), 2 ) );
				if( oldTime != parsedDuration.getDuration() ) {
					localChange.setValue( true );
					timeChange.setValue( true );
				}
			}

		} else if( oldPeriod.getMode() == 1
				|| oldPeriod.getMode() == 2 ) {
			parsedDuration.setDuration(
					new Duration( 24.0, oldPeriod.getHours() ).getHours() );
			String userInput = new Duration( 24.0, oldPeriod.getHours() ).hoursString();
			parsedDuration.setUserInput( userInput );
		}

		return parsedDuration;

	}

	private static String getString(
			TimeTrackerDayListViewAdapter ttViewAdapter,
			String fieldName,
			int d,
			int e ) {
		return ttViewAdapter.hasValue( fieldName, d, e )
			? J.trim( ttViewAdapter.getValue( fieldName, d, e ).stringValue() )
			: null;
	}

	/**
	 * Legt fuer einen Tag automatisch Perioden mit der angegebenen Dauer an. Bei Jobs werden
	 * zuerst die freien Anwesenheitszeiten belegt.
	 *
	 * @param presetOccupation Wenn gesetzt und keine Taetigkeit uebergeben wurde, wird die Taetigkeit des Jobs uebernommen.
	 * @param presetLocation Wenn gesetzt, wird der Ort des Jobs uebernommen.
	 *
	 * @return Status von addPeriod
	 */
	public static byte autoCreatePeriod(
			TimeTrackerBase model,
			TTType type,
			int d,
			String name,
			int minutes,
			Double assessableTime,
			String note,
			String internalNote,
			DocumentLink customer,
			DocumentLink occupation,
			String location,
			DocumentLink contract,
			DocumentLink costUnit,
			DocumentLink ticket,
			ProjectHierarchyCache cache,
			boolean useIndustrialMinutes,
			String jobId,
			boolean presetOccupation,
			boolean presetLocation,
			AutoPeriod autoPeriod,
			String networkSection,
			String travelType,
			String travelResource,
			String clearance,
			Integer kilometers,
			Double partPercent,
			Double planPercent,
			String diamantExportState
			)
	{

		// The status stays 0 unless a JOB period is added at the end. Non-job types only compute
		// autoPeriod and never call addPeriod.
		byte status = 0;

		if( type == TTType.JOB ) {

			// Free presence time is presence minus the periods already in all tables that belong
			// to this job. Jobs fill these gaps first.
			TimePeriods presenceTime =
					model.getPeriods( d, TTType.PRESENCE, WorkingTimeType.PRESENT.toString() );
			List<String> affectedTables = model.getModel().findTables( type, name );
			for( int t = 0; t < affectedTables.size(); t++ ) {
				presenceTime = presenceTime.cutOut(
						model.getDay( d ).getPeriodsOfTable( affectedTables.get( t ) ) );
			}

			for( int p = 0; p < presenceTime.periodCount(); p++ ) {

				TimePeriod currentPeriod = new TimePeriod( presenceTime.getPeriod( p ) );
				// A gap is converted to whole minutes. Example: 1.5 h becomes 90. If the gap is
				// longer than the remaining minutes, it is shortened from its end and the
				// remainder drops to 0.
				int periodTime = (int) Value.round( currentPeriod.getHours() * 60.0, 0 );

				if( periodTime > minutes ) {
					int exceededBy = periodTime - minutes;
					DateTime currentEnd = currentPeriod.getEnd();
					currentEnd.add( Calendar.MINUTE, exceededBy * -1 );
					currentPeriod.setEnd( currentEnd );
					minutes = 0;
				} else {
					minutes = minutes - periodTime;
				}

				model.addPeriod(
						d, type, name, note, internalNote,
						null,
						null,
						currentPeriod,
						null,
						customer, occupation, location, contract, costUnit, ticket,
						(byte) 0, true, null,
						networkSection,
						travelType,
						travelResource,
						clearance,
						kilometers,
						partPercent,
						planPercent,
						diamantExportState,
						false );

				if( minutes == 0 ) {
					break;
				}
			}

			// Minutes that do not fit into presence gaps become one extra period, starting at the
			// model's start time for this job.
			if( minutes > 0 ) {
				autoPeriod.startTime = model.getStartTime( d, type, name );
				autoPeriod.endTime = new DateTime( autoPeriod.startTime );
				// When the start time already falls on another calendar day, the extra period gets
				// zero length.
				if( model.getDate( d ).get( Calendar.DAY_OF_MONTH )
						!= autoPeriod.startTime.get( Calendar.DAY_OF_MONTH ) )
				{
					minutes = 0;
				}
				autoPeriod.endTime.add( Calendar.MINUTE, minutes );

				boolean periodCut = false;

				// A period that would cross midnight is cut at midnight and a warning is logged.
				// In industrial mode newTime then takes the shortened hours.
				if( autoPeriod.startTime.get( Calendar.DAY_OF_MONTH )
						!= autoPeriod.endTime.get( Calendar.DAY_OF_MONTH ) )
				{
					autoPeriod.endTime.setMidnight( false );
					periodCut = true;
					DateTime date = autoPeriod.startTime;
					model.addMessage( date, LogLevel.WARNING,
							new LocalizedString(
									null,
									date.getDateString() + ", " + model.getApplication()
											.getCaption( "TimeTracker", "Time period has been shortened "
													+ "because it already reached the next day" ) ) );
				}

				TimePeriod timePeriod = new TimePeriod( autoPeriod.startTime, autoPeriod.endTime );

				if( useIndustrialMinutes && periodCut ) {
					autoPeriod.newTime = new Value( Value.round( timePeriod.getHours(), 2 ) );
				}

				Value assessableTimeValue = null;
				// Assessable time is only set when it is enabled in the configuration and in the
				// mode. Depending on the mode, the external flag of the job or of the project
				// decides. Otherwise every project counts. A passed assessableTime takes priority
				// over the period's hours.
				if( ! TTUtils.equals( model.getConfig().getUseAssessableTime(), UseAssessableTimeOptions.NONE, true )
						&& model.getAssessableTimeMode() != AssessableTimeMode.NONE )
				{
					if( model.getAssessableTimeMode() == AssessableTimeMode.EXTERNAL_JOB ) {
						Document jobDoc =
								model.getJobInternal( model.getJobIndexInternal( jobId ) );
						if( jobDoc != null ) {
							if( jobDoc.booleanValue( "External" ) ) {
								if( ! useIndustrialMinutes ) {
									if( assessableTime != null ) {
										assessableTimeValue = new Value( assessableTime.doubleValue() );
									} else {
										assessableTimeValue = new Value( Value.round( timePeriod.getHours(), 2 ) );
									}
								} else {
									// This branch reads autoPeriod.newTime, which must be non-null
									// whenever useIndustrialMinutes is set. A ',' in its text
									// selects newTime over the period's hours.
									String temp = autoPeriod.newTime.stringValue();
									if( assessableTime != null ) {
										assessableTimeValue = new Value( Value.round( assessableTime.doubleValue(), 2 ) );
									} else if( temp.indexOf( "," ) < 0 ) {
										assessableTimeValue = new Value( Value.round( timePeriod.getHours(), 2 ) );
									} else {
										assessableTimeValue = new Value( Value.round( autoPeriod.newTime.doubleValue(), 2 ) );
									}
								}
							}
						}
					} else {

						Document project = cache.getProjectOfJob( jobId );

						if( project != null ) {

							if( model.getAssessableTimeMode() == AssessableTimeMode.EXTERNAL_PROJECT ) {
								if( project.booleanValue( "External" ) ) {
									if( ! useIndustrialMinutes ) {
										if( assessableTime != null ) {
											assessableTimeValue = new Value( assessableTime.doubleValue() );
										} else {
											assessableTimeValue = new Value( timePeriod.getHours() );
										}
									} else {
										String temp = autoPeriod.newTime.stringValue();
										if( assessableTime != null ) {
											assessableTimeValue = new Value( Value.round( assessableTime.doubleValue(), 2 ) );
										} else if( temp.indexOf( "," ) < 0 ) {
											assessableTimeValue = new Value( Value.round( timePeriod.getHours(), 2 ) );
										} else {
											assessableTimeValue = new Value( Value.round( autoPeriod.newTime.doubleValue(), 2 ) );
										}
									}
								}
							} else {

								if( ! useIndustrialMinutes ) {
									if( assessableTime != null ) {
										assessableTimeValue = new Value( assessableTime.doubleValue() );
									} else {
										assessableTimeValue = new Value( timePeriod.getHours() );
									}
								} else {
									String temp = autoPeriod.newTime.stringValue();
									if( assessableTime != null ) {
										assessableTimeValue = new Value( Value.round( assessableTime.doubleValue(), 2 ) );
									} else if( temp.indexOf( "," ) < 0 ) {
										assessableTimeValue = new Value( Value.round( timePeriod.getHours(), 2 ) );
									} else {
										assessableTimeValue = new Value( Value.round( autoPeriod.newTime.doubleValue(), 2 ) );
									}
								}

							}
						}

					}

				}

				Value normalizedTime = null;
				if( model.getConfig().getNormalizeTimes() ) {
					normalizedTime = new Value( timePeriod.getHours() );
				}

				if( presetOccupation && model.getConfig().getOccupations() && occupation == null ) {
					Document projectAdditionals =
							model.getJobInternal( model.getJobIndexInternal( jobId ) );
					if( projectAdditionals != null ) {
						occupation = projectAdditionals.documentLinkValue( "Occupation" );
					}
				}

				if( presetLocation ) {
					Document pa = model.getJobInternal( model.getJobIndexInternal( jobId ) );
					if( pa != null && pa.hasValue( "JobLocation" )
							&& ! pa.getValue( "JobLocation" ).isNull() )
					{
						location = pa.stringValue( "JobLocation" );
					}
				}

				// Industrial hours are stored with 2 decimals, both on the period and as the
				// argument to addPeriod.
				Double thisIndustrialHours = null;
				if( useIndustrialMinutes ) {
					String temp = autoPeriod.newTime.stringValue();
					if( temp.indexOf( "," ) < 0 ) {
						thisIndustrialHours = new Double( Value.round( timePeriod.getHours(), 2 ) );
					} else {
						thisIndustrialHours = Value.round( autoPeriod.newTime.doubleValue(), 2 );
					}
					timePeriod.setIndustrialHours( thisIndustrialHours );
				}

				// The order matters: project rounding comes first, then the partPercent share,
				// then the configured maximum. Example: 2 h at 50% gives 1 h, which is then capped
				// at max.
				assessableTimeValue =
						BillingUtils.roundAssessableTime(
								assessableTimeValue, cache.getProjectOfJob(
										jobId ) );

				if( assessableTimeValue != null && partPercent != null ) {
					assessableTimeValue = new Value( assessableTimeValue.doubleValue() *
							(partPercent.doubleValue() / 100.0) );
				}

				if( assessableTimeValue != null
						&& ! model.getConfig().getNull_MaxAssessableTime() )
				{

					double max = model.getConfig().getMaxAssessableTime();

					if( max < assessableTimeValue.doubleValue() ) {
						assessableTimeValue = new Value( max );
					}

				}

				status = model.addPeriod(
						d, type, name, note, internalNote,
						assessableTimeValue,
						normalizedTime,
						timePeriod,
						null,
						customer, occupation, location, contract, costUnit, ticket,
						(byte) 0, true, thisIndustrialHours,
						networkSection,
						travelType,
						travelResource,
						clearance,
						kilometers,
						partPercent,
						planPercent,
						diamantExportState,
						false );

			}

		} else {
			autoPeriod.startTime = model.getStartTime( d, type, name );
			autoPeriod.endTime = new DateTime( autoPeriod.startTime );
			autoPeriod.endTime.add( Calendar.MINUTE, minutes );
			autoPeriod.period = new TimePeriod( autoPeriod.startTime, autoPeriod.endTime );
		}

		// A period is built afterwards only if none exists yet and an end time was set. It also
		// requires start before end, so zero-length periods are dropped.
		if( autoPeriod.period == null && autoPeriod.endTime != null ) {
			if( autoPeriod.startTime == null ) {
				autoPeriod.startTime = model.getStartTime( d, type, name );
			}
			if( autoPeriod.startTime.compare( autoPeriod.endTime ) == -1 ) {
				autoPeriod.period =
						new TimePeriod( autoPeriod.startTime, autoPeriod.endTime );
			}
		}

		return status;

	}

	public void expandCustomer( boolean expand ) {
		this.customerExpanded = expand;
	}

	public void expandContract( boolean expand ) {
		this.contractExpanded = expand;
	}

	public void expandCostUnit( boolean expand ) {
		this.costUnitExpanded = expand;
	}

	public void expandOccupation( boolean expand ) {
		this.occupationExpanded = expand;
	}

	public void expandLocation( boolean expand ) {
		this.locationExpanded = expand;
	}

	public void expandInternalNote( boolean expand ) {
		this.internalNoteExpanded = expand;
	}

	public void reinstall() {
		install();
	}

	public void moreNewRows() {
		NEW_FIELD_COUNT = NEW_FIELD_COUNT + ADD_NEW_FIELD_COUNT;
		install();
	}

	public void fewerNewRows() {
		// The count is clamped to 0 so that install never gets a negative row count.
		NEW_FIELD_COUNT = NEW_FIELD_COUNT - ADD_NEW_FIELD_COUNT;
		if( NEW_FIELD_COUNT < 0 ) {
			NEW_FIELD_COUNT = 0;
		}
		install();
	}

	protected String getJobCaption( String jobId ) {
		return DayList.getJobCaption( jobId, this.jobNames, this.jobIds, this.model, this.application );
	}

	private ValueList getSelection( int day ) {
		return application.getCollectionManager().getCollection( getSelectionName( day ) );
	}

	private String getSelectionName( int day ) {
		return "JobsToDo_" + model.getDate( day ).getDateString();
	}

	/**
	 * The first pass fills jobNames and jobIds through getJobCaption for every job that can be
	 * added on any day. The second pass builds one selection per day from these captions, so the
	 * order of the passes matters.
	 */
	private void createSelections() {

		jobNames.clear();
		jobIds.clear();
		allJobsDropdown.clear();

		for( int day = 0; day < model.getDayCount(); day++ ) {
			for( int j = 0; j < model.jobCount(); j++ ) {
				Document job = model.getJob( j );
				String jobId = job.getValue( "Job" ).stringValue();
				if( model.getJobAccess( jobId ) == 9
						&& model.isAddAble( new DependentTimePeriod(
								model.getDate( day ), model.getDate( day ), model.getDate( day ),
								null, TTType.JOB, jobId, null, null, null, null, null,
								null, null, null, null, null, null, null, null, null, null,
								null, null, (byte) 0, null, null, false,
								null ) ) == 0 )
				{
					getJobCaption( jobId );
				}
			}
		}

		for( int day = 0; day < model.getDayCount(); day++ ) {

			ValueList selection = getSelection( day );
			selection.clear();

			ValueList jobList = new ValueListImpl( application );

			for( int j = 0; j < model.jobCount(); j++ ) {
				Document job = model.getJob( j );
				String jobId = job.getValue( "Job" ).stringValue();
				if( model.getJobAccess( jobId ) == 9
						&& model.isAddAble( new DependentTimePeriod(
								model.getDate( day ), model.getDate( day ), model.getDate( day ),
								null, TTType.JOB, jobId, null, null, null, null, null,
								null, null, null, null, null, null, null, null, null, null,
								null, null, (byte) 0, null, null, false,
								null ) ) == 0 )
				{

					jobList.add( new Value( jobNames.get( jobId ) ) );
				}
			}

			int count = model.periodCount( day, -2, true, true );

			// Jobs that already have periods on the day are added even if they are not in the
			// general job list. If they already have a caption, they are added with flag 1.
			for( int i = 0; i < count; i++ ) {
				DependentTimePeriod period = model.getPeriod( day, i, -2, true, true );
				if( period.getType() == TTType.JOB ) {

					if( jobNames.get( period.getName() ) == null ) {
						Document job = model.getJobInternal( model.getJobIndexInternal( period.getName() ) );
						String jobId = job.getValue( "Job" ).stringValue();

						if( model.isAddAble( new DependentTimePeriod(
								model.getDate( day ), model.getDate( day ), model.getDate( day ),
								null, TTType.JOB, jobId, null, null, null, null, null,
								null, null, null, null, null, null, null, null, null, null,
								null, null, (byte) 0, null, null, false,
								null ) ) == 0 )
						{

							String description =
									TimeTrackerBase.createJobCaption( model.getConfig(), application, job,
											jobIds );
							jobNames.put( period.getName(), description );
							jobIds.put(
									StringUtils.trimAll( description, " " ),
									StringUtils.trimAll( period.getName(), " " ) );

							jobList.add( new Value( description ) );
						}
					} else {
						jobList.add( new Value( jobNames.get( period.getName() ) ), (byte) 1 );
					}
				}
			}

			jobList.sort( new Sorting().getComparator( application ) );
			selection.add( jobList, false );
			allJobsDropdown.add( jobList, false, (byte) 1 );

			// The Come, Leave and ComeAndLeave entries are offered only when worktime tracking and
			// presence tracking are allowed and presence access is 9.
			if( model.trackWorktime()
					&& model.checkAllowTrackingOfPresence( WorkingTimeType.PRESENT.toString() )
					&& model.getPresenceAccess() == 9 )
			{

				selection.add( new Value( captionTT( "Come", application ) ) );
				selection.add( new Value( captionTT( "Leave", application ) ) );
				selection.add( new Value( captionTT( "ComeAndLeave", application ) ) );

				allJobsDropdown.add( new Value( captionTT( "Come", application ) ), (byte) 1 );
				allJobsDropdown.add( new Value( captionTT( "Leave", application ) ), (byte) 1 );
				allJobsDropdown.add( new Value( captionTT( "ComeAndLeave", application ) ), (byte) 1 );
			}

			ValueList presences = model.getPresences( day, true );
			selection.addAll( presences );
			allJobsDropdown.add( presences, false, (byte) 1 );

		}
	}

	private void addLabel(
			int x,
			int y,
			int w,
			int h,
			String caption,
			String background,
			String foreground )
	{
		addLabel(
				x, y, w, h, caption,
				background == null ? null : new Value( background ),
						foreground == null ? null
								: new Value( foreground ) );
	}

	private void addLabel(
			int x,
			int y,
			int c,
			int r,
			String caption,
			Value background,
			Value foreground )
	{
		ViewComponent component =
				createViewComponent( (byte) 1, "Label_" + x + "_" + y, x, y, c, r );
		((LabelComponent) component).setCaption( caption );
		((LocalizeableComponent) component).setAutoTranslate( false );
		if( foreground != null ) {
			component.setForegroundColor( foreground );
		}
		if( background != null ) {
			component.setOpaque( true );
			component.setBackgroundColor( background );
		} else {
			component.setOpaque( false );
		}
	}

	/**
	 * The key is built from type and name. Hours-only periods add the index, while timed periods
	 * add start and end with ':' replaced by '_'.
	 */
	private static String createKey( DependentTimePeriod period, int index ) {
		if( period.isHoursOnly() ) {
			return period.getType() + "," + period.getName() + "," + index;
		}
		String startTime = period.getStart().getTimeString().replace( ':', '_' );
		String endTime = period.getEnd().getTimeString().replace( ':', '_' );
		return period.getType() + "," + period.getName() + "," + startTime + "," + endTime;
	}

    /**
     * Supplies the job document belonging to a row of the day list grid.
     */
    private class CurrentRowContext implements LoadContext {

        @Override
        public Document getContextDocument(int gridRow) {
            // Negative rows and rows past the end of the grid yield null, as do rows whose "What"
            // caption is not a known job, so callers must handle a null context document.
            if (gridRow >= 0) {
                ValueList collection = getDocument().collectionValue("DayListGrid");

                if (gridRow < collection.size()) {
                    Value row = collection.get(gridRow);
                    Document document = row.documentLinkValue().checkDocument();
                    String name = document.stringValue("What");

                    if (isJob(name)) {
                        // Job ids are keyed by the caption with all spaces trimmed, so the lookup
                        // must trim the same way as isJob does or padded captions will miss.
                        String jobId = jobIds.get(StringUtils.trimAll(name, " "));
                        int jobIndex = model.getJobIndex(jobId);
                        Document job = model.getJob(jobIndex);

                        return job;
                    }
                }
            }

            return null;
        }

        @Override
        public boolean isNull() {
            // This context always reports itself as present; an absent document is signalled by a
            // null from getContextDocument instead.
            return false;
        }

    }

    @Override
    public boolean isJob(String name) {
        Captions captions = model.getApplication().getCaptions();
        String language = application.getLanguage();

        String internalName = name;

        if (captions.hasLanguage(language)) {
            // The shown caption is translated back to its internal name before it is compared with
            // the fixed non-job kinds, so a localized "Holiday" caption is still recognized as not
            // a job.
            internalName = captions.getBack("TimeTracker", name, language);
        }

        // Half vacation, holiday and the come/leave entries are never jobs, even when a job with
        // the same trimmed caption exists in jobIds.
        if (internalName != null && (internalName.equals(WorkingTimeType.HALF_VACATION.toString())
                || internalName.equals(WorkingTimeType.HOLIDAY.toString()) || internalName.equals("ComeAndLeave")
                || internalName.equals("Come") || internalName.equals("Leave"))) {
            return false;
        }

        // The job lookup uses the displayed name, not the translated internal name, because jobIds
        // is keyed by caption text.
        if (jobIds.containsKey(StringUtils.trimAll(name, " "))) {
            return true;
        }
        return false;
    }

    /**
     * Adds an empty text field for a new note of day d, entry n, at grid position x, y, creating
     * the document value only on first use so repeated layouts keep typed text.
     */
    private void addNewNoteField(int d, int n, int x, int y) {
        Document document = getDocument();
        String fieldName = "Field_NewNote_" + d + "_" + n;

        if (!document.hasValue(fieldName)) {
            // The value is added with a false flag and auto translation is switched off so the
            // note text is shown exactly as entered.
            document.addValue(fieldName, new Value((byte) 0), false);
            document.setProperty(fieldName, "AutoTranslate", new Value(false));
        }

        ViewComponent component = createViewComponent((byte) 3, fieldName, x, y, 1, 1);

        ((FieldComponent) component).setTextColumns(40);
        component.setOpaque(false);
    }

    /**
     * Like addNewNoteField but for the internal note, optionally bound to a value collection and
     * sized from the format string.
     */
    private void addNewInternalNoteField(int d, int n, int x, int y) {
        Document document = getDocument();
        String fieldName = "Field_NewInternalNote_" + d + "_" + n;

        if (!document.hasValue(fieldName)) {
            document.addValue(fieldName, new Value((byte) 0), false);
            document.setProperty(fieldName, "AutoTranslate", new Value(false));
        }

        if (internalNoteCollection != null) {
            document.setProperty(fieldName, "Collection", new Value(internalNoteCollection));
        }

        ViewComponent component = createViewComponent((byte) 3, fieldName, x, y, 1, 1);

        int columns = 0;

        // The field width follows the format string length; a null or empty format string falls
        // back to 40 columns, as for the plain note.
        if (internalNoteFormatString != null) {
            columns = internalNoteFormatString.length();
        }

        if (columns <= 0) {
            columns = 40;
        }

        ((FieldComponent) component).setTextColumns(columns);
        component.setOpaque(false);
    }

    public String getInternalNoteCollection() {
        return internalNoteCollection;
    }

    public void setInternalNoteCollection(String internalNoteCollection) {
        this.internalNoteCollection = internalNoteCollection;
    }

    private boolean internalNoteNull = true;

    @Override
    public boolean getInternalNoteNull() {
        return internalNoteNull;
    }

    public void setInternalNoteNull(boolean internalNoteNull) {
        this.internalNoteNull = internalNoteNull;
    }

    public void reloadDayListView() {
        reinstall();
    }

    /**
     * Lays out one caption row from x rightwards in the configured column order; every column that
     * is shown must advance x by exactly the number of cells its data row uses, or captions drift
     * out of line with the data.
     */
    private void addColumnCaptions(int x, int y, TimeTracker config) {
        Value white = new Value(Color.white);
        Collection<Value> orderOfColumns = getOrderOfColumns(config);

        for (Value value : orderOfColumns) {
            String column = value.stringValue();

            if (column.equals("assessable")) {
                if (model.showAssessableTimeField()) {
                    // Assessable time takes two cells, the caption and an empty one, matching its
                    // two-cell data column.
                    addLabel(x++, y, 1, 1, captionTT("Assessable Time", application) + " ", white, null);
                    addLabel(x++, y, 1, 1, "", white, null);
                }

                continue;
            } else if (column.equals("contract")) {
                if (model.getConfig().getExtraContract() && model.showContract()) {
                    // Expandable columns show a collapse button with the caption when expanded and
                    // only an expand icon when collapsed; both occupy one cell.
                    if (contractExpanded) {
                        ViewComponent component = createViewComponent((byte) 2,
                                "Button_ContractCollapse", x, y, 1, 1);

                        ((LabelComponent) component).setImage("reduce_b1_lightgray_22.gif");
                        ((LabelComponent) component).setCaption(application.name("Contract") + " ");
                        component.setBackgroundColor(Color.white);
                        ((LabelComponent) component).setToolTip(captionTT("Collapse Contract Column",
                                application));
                        ((ButtonComponent) component).setOnAction("actionEvent:ContractCollapse");
                    } else {
                        ViewComponent component = createViewComponent((byte) 2,
                                "Button_ContractExpand", x, y, 1, 1);

                        ((LabelComponent) component).setImage("expand_b1_lightgray_22.gif");
                        ((LabelComponent) component).setCaption(" ");
                        component.setBackgroundColor(Color.white);
                        ((LabelComponent) component).setToolTip(captionTT("Expand Contract Column", application));
                        ((ButtonComponent) component).setOnAction("actionEvent:ContractExpand");
                    }

                    x++;
                }

                continue;
            } else if (column.equals("costUnit")) {
                if (model.getConfig().getCostUnits() && model.showCostUnit()) {
                    if (costUnitExpanded) {
                        ViewComponent component = createViewComponent((byte) 2,
                                "Button_CostUnitCollapse", x, y, 1, 1);

                        ((LabelComponent) component).setImage("reduce_b1_lightgray_22.gif");
                        ((LabelComponent) component).setCaption(application.name("CostUnit") + " ");
                        component.setBackgroundColor(Color.white);
                        ((LabelComponent) component).setToolTip(captionTT("Collapse Cost unit Column",
                                application));
                        ((ButtonComponent) component).setOnAction("actionEvent:CostUnitCollapse");
                    } else {
                        ViewComponent component = createViewComponent((byte) 2,
                                "Button_CostUnitExpand", x, y, 1, 1);

                        ((LabelComponent) component).setImage("expand_b1_lightgray_22.gif");
                        ((LabelComponent) component).setCaption(" ");
                        component.setBackgroundColor(Color.white);
                        ((LabelComponent) component).setToolTip(captionTT("Expand Cost unit Column", application));
                        ((ButtonComponent) component).setOnAction("actionEvent:CostUnitExpand");
                    }

                    x++;
                }

                continue;
            } else if (column.equals("customer")) {
                if (model.getConfig().getCustomerwiseTimeEntries() && model.showCustomer()) {
                    if (customerExpanded) {
                        ViewComponent component = createViewComponent((byte) 2,
                                "Button_CustomerCollapse", x, y, 1, 1);

                        ((LabelComponent) component).setImage("reduce_b1_lightgray_22.gif");
                        ((LabelComponent) component).setCaption(captionApp("Customer", application) + " ");
                        component.setBackgroundColor(Color.white);
                        ((LabelComponent) component).setToolTip(captionTT("Collapse Customer Column",
                                application));
                        ((ButtonComponent) component).setOnAction("actionEvent:CustomerCollapse");
                    } else {
                        ViewComponent component = createViewComponent((byte) 2,
                                "Button_CustomerExpand", x, y, 1, 1);

                        ((LabelComponent) component).setImage("expand_b1_lightgray_22.gif");
                        ((LabelComponent) component).setCaption(" ");
                        component.setBackgroundColor(Color.white);
                        ((LabelComponent) component).setToolTip(captionTT("Expand Customer Column", application));
                        ((ButtonComponent) component).setOnAction("actionEvent:CustomerExpand");
                    }

                    x++;
                }

                continue;
            } else if (column.equals("days")) {
                if (showDays) {
                    // Spanning labels advance x once in the call and once more after it, since the
                    // label covers two cells.
                    addLabel(x++, y, 2, 1, captionTT("Time Pd", application) + " ", white, null);
                    x++;
                }

                continue;
            } else if (column.equals("delete")) {
                addLabel(x++, y, 1, 1, " ", white, null);
            } else if (column.equals("duration")) {
                addLabel(x++, y, 2, 1, captionApp("Time", application) + " ", white, null);
                x++;
            } else if (column.equals("fromTo")) {
                if (addFromTo) {
                    addLabel(x++, y, 2, 1, captionApp("From", application) + " ", white, null);
                    x++;
                    addLabel(x++, y, 2, 1, captionApp("To", application) + " ", white, null);
                    x++;
                }
            } else if (column.equals("internalNote")) {
                // When the internal note is shown first it is captioned in the "note" branch
                // instead, so it is skipped here to avoid a duplicate caption.
                if (showInternalNoteField && !showInternalNoteFirst) {
                    // If this configuration setting is null the internal note column is not
                    // collapsible and gets a plain caption.
                    if (config.getNull_InternalNoteExpanded()) {
                        addLabel(x++, y, 1, 1, captionApp("InternalNote", application) + " ", white, null);
                    } else {
                        if (internalNoteExpanded) {
                            ViewComponent component = createViewComponent((byte) 2,
                                    "Button_InternalNoteCollapse", x, y, 1, 1);

                            ((LabelComponent) component).setImage("reduce_b1_lightgray_22.gif");
                            ((LabelComponent) component).setCaption(captionApp("InternalNote", application)
                                    + " ");
                            component.setBackgroundColor(Color.white);
                            ((LabelComponent) component).setToolTip(captionTT(
                                    "Collapse Internal Note Column", application));
                            ((ButtonComponent) component).setOnAction("actionEvent:InternalNoteCollapse");
                            x++;
                            // Skip the expand button below; x has already been advanced for the
                            // collapse button.
                            continue;
                        }

                        ViewComponent component = createViewComponent((byte) 2,
                                "Button_InternalNoteExpand", x, y, 1, 1);

                        ((LabelComponent) component).setImage("expand_b1_lightgray_22.gif");
                        ((LabelComponent) component).setCaption(" ");
                        component.setBackgroundColor(Color.white);
                        ((LabelComponent) component).setToolTip(captionTT("Expand Internal Note Column",
                                application));
                        ((ButtonComponent) component).setOnAction("actionEvent:InternalNoteExpand");
                        x++;
                    }
                }

                continue;
            } else if (column.equals("location")) {
                if (model.getConfig().getLocationOnTimeEntries() && model.showLocation()) {
                    if (locationExpanded) {
                        ViewComponent component = createViewComponent((byte) 2,
                                "Button_LocationCollapse", x, y, 1, 1);

                        ((LabelComponent) component).setImage("reduce_b1_lightgray_22.gif");
                        ((LabelComponent) component).setCaption(captionApp("Location", application) + " ");
                        component.setBackgroundColor(Color.white);
                        ((LabelComponent) component).setToolTip(captionTT("Collapse Location Column",
                                application));
                        ((ButtonComponent) component).setOnAction("actionEvent:LocationCollapse");
                    } else {
                        ViewComponent component = createViewComponent((byte) 2,
                                "Button_LocationExpand", x, y, 1, 1);

                        ((LabelComponent) component).setImage("expand_b1_lightgray_22.gif");
                        ((LabelComponent) component).setCaption(" ");
                        component.setBackgroundColor(Color.white);
                        ((LabelComponent) component).setToolTip(captionTT("Expand Location Column", application));
                        ((ButtonComponent) component).setOnAction("actionEvent:LocationExpand");
                    }

                    x++;
                }

                continue;
            } else if (column.equals("name")) {
                // With showNoteFirst the note caption directly follows the job name, and the
                // "note" column later adds nothing.
                addLabel(x++, y, 1, 1, captionTT("JobShort", application) + " ", white, null);

                if (showNoteFirst) {
                    addLabel(x++, y, 1, 1, captionApp("Note", application) + " ", white, null);
                }
            } else if (column.equals("normalized")) {
                if (model.getConfig().getNormalizeTimes()) {
                    addLabel(x++, y, 1, 1, captionTT("Normalized Time", application) + " ", white, null);
                    addLabel(x++, y, 1, 1, "", white, null);
                }

                continue;
            } else if (column.equals("note")) {
                if (!showNoteFirst) {
                    // The internal note caption is placed before the note only when it is
                    // configured to come first.
                    if (showInternalNoteField && showInternalNoteFirst) {
                        addLabel(x++, y, 1, 1, captionApp("InternalNote", application) + " ", white, null);
                    }

                    addLabel(x++, y, 1, 1, captionApp("Note", application) + " ", white, null);
                }

                continue;
            } else if (column.equals("occupation")) {
                if (model.getConfig().getOccupations() && model.showOccupation()) {
                    if (occupationExpanded) {
                        ViewComponent component = createViewComponent((byte) 2,
                                "Button_OccupationCollapse", x, y, 1, 1);

                        ((LabelComponent) component).setImage("reduce_b1_lightgray_22.gif");
                        ((LabelComponent) component).setCaption(captionApp("Occupation", application) + " ");
                        component.setBackgroundColor(Color.white);
                        ((LabelComponent) component).setToolTip(captionTT("Collapse Occupation Column",
                                application));
                        ((ButtonComponent) component).setOnAction("actionEvent:OccupationCollapse");
                    } else {
                        ViewComponent component = createViewComponent((byte) 2,
                                "Button_OccupationExpand", x, y, 1, 1);

                        ((LabelComponent) component).setImage("expand_b1_lightgray_22.gif");
                        ((LabelComponent) component).setCaption(" ");
                        component.setBackgroundColor(Color.white);
                        ((LabelComponent) component).setToolTip(captionTT("Expand Occupation Column",
                                application));
                        ((ButtonComponent) component).setOnAction("actionEvent:OccupationExpand");
                    }

                    x++;
                }

                continue;
            } else if (column.equals("ticket")) {
                if (config.getTickets()) {
                    addLabel(x++, y, 1, 1, captionApp("Ticket", application) + " ", white, null);
                }

                continue;
            } else if (column.equals("networkSection")) {
                addLabel(x++, y, 1, 1, captionApp("Network section", application) + " ", white, null);
            } else if (column.equals("travelType")) {
                addLabel(x++, y, 1, 1, captionApp("Travel type", application) + " ", white, null);
            } else if (column.equals("travelResource")) {
                addLabel(x++, y, 1, 1, captionApp("Travel resource", application) + " ", white, null);
            } else if (column.equals("clearance")) {
                addLabel(x++, y, 1, 1, captionApp("Clearance", application) + " ", white, null);
            } else if (column.equals("kilometers")) {
                addLabel(x++, y, 1, 1, captionApp("Kilometers", application) + " ", white, null);
            } else if (column.equals("partPercent")) {
                addLabel(x++, y, 1, 1, captionApp("PercentagePart", application) + " ", white, null);
                addLabel(x++, y, 1, 1, " ", white, null);
            } else if (column.equals("planPercent")) {
                addLabel(x++, y, 1, 1, captionApp("PercentagePlan", application) + " ", white, null);
                addLabel(x++, y, 1, 1, " ", white, null);
            } else if (column.equals("durationPart")) {
                addLabel(x++, y, 1, 1, captionApp("DurationPart", application) + " ", white, null);
                addLabel(x++, y, 1, 1, " ", white, null);
            } else if (column.equals("remainingTime")) {
                addLabel(x++, y, 1, 1, captionApp("RemainingTime", application) + " ", white, null);
                addLabel(x++, y, 1, 1, " ", white, null);
            } else if (column.equals("category")) {
                addLabel(x++, y, 1, 1, captionApp("Category", application) + " ", white, null);
                addLabel(x++, y, 1, 1, " ", white, null);
            } else if (column.equals("project")) {
                // The project column reuses the "Category" caption.
                addLabel(x++, y, 1, 1, captionApp("Category", application) + " ", white, null);
                addLabel(x++, y, 1, 1, " ", white, null);
            }
        }
    }

    /**
     * Builds the day list as a single editor grid over the "DayListGrid" collection, sharing the
     * collection in the view document and the template document, then attaches the column and list
     * configurations.
     */
    private void addColumnCaptions2(int x, int y, TimeTracker config, ListConfig listConfig) {
        Document document = getDocument();
        SimpleColumnConfig columnConfig = new SimpleColumnConfig(application);

        document.addValue("DayListGrid", (byte) 7);
        // The template document needs the same collection type so the collection field built from
        // it matches the view document.
        templateDocument.addValue("DayListGrid", (byte) 7); // same collection

        CollectionField collectionField = new CollectionField(templateDocument, "DayListGrid");
        collectionField.setStyle(ListStyle.EditorGrid);
        collectionField.hideAllTools();

        LoadContext currentRowContext = new CurrentRowContext();

        DayList.createColumnConfig(x, y, columnConfig, model, application, occupationsCache, allJobsDropdown,
                currentRowContext);
        DayList.createListConfig(listConfig, config);

        // Day selection and copy act on groups of days, so they are only offered when more than
        // one day is shown; a single day gets no group collapse.
        if (model.getDayCount() > 1) {
            listConfig.addGroupAction(new GroupAction("SetActiveDay", localTT("Select day"),
                    "actionEvent:GroupSetActiveDay_", this));

            if (model.getConfig().getShowCopyButton()) {
                listConfig.addGroupAction(new GroupAction("CopyDay", Loc.system("Copy"),
                        "actionEvent:GroupCopyDay_", this));
            }
        } else {
            listConfig.setGroupCollapse(false);
        }

        listConfig.addRowAction(new RowAction("Delete", "delete_document", localTT("Delete entry"),
                "actionEvent:DayListView_DeleteRow"));

        if (useDayEmployeeChecked) {
            // When day checking is enabled, the check-day group action is added regardless of the
            // day count, so it also appears for a single-day list.
            listConfig.addGroupAction(new GroupAction("CheckDay", localTT("Check Day"),
                    "actionEvent:GroupCheckDay_", this));
        }

        FieldComponent field = addField(new Geometry(15, 1, x, y), "DayListGrid");

        field.setColumnConfig(columnConfig);
        field.setListConfig(listConfig);
    }

    private static LocalizedString localApp(String caption, Application application) {
        return DayList.localApp(caption);
    }

    private static LocalizedString localTT(String caption, Object... replacements) {
        return DayList.localTT(caption, replacements);
    }

    private static String captionTT(String message, Application application) {
        return DayList.captionTT(message, application);
    }

    private static String captionApp(String message, Application application) {
        return localApp(message, application).toString(application);
    }

    /**
     * Adds the cell for one column of one entry and returns the next free x. In the improved view
     * the value goes into the grid row; in the old style it becomes a separate document field or a
     * label, and x advances only when the column is visible.
     */
    private int addTextCell(int x, int y, boolean visible, DependentTimePeriod entry,
                            boolean forJobsOnly, RowDocument row, String columnName,
                            CollectionSource collectionSource, boolean modify, int d,
                            String key, DependentTimePeriod whole, int columns) {
        Document document = getDocument();

        if (improvedView) {
            if (visible) {
                if (entry.getType() == TTType.JOB || !forJobsOnly) {
                    // Entries in time mode 1 get an empty, disabled cell instead of their value.
                    if (entry.getTimeMode() == 1) {
                        row.addValue(columnName, new Value((byte) 0));
                        row.setEnabled(columnName, false);
                    } else {
                        row.addValue(columnName, entry.get(columnName));

                        if (columnName.equals("InternalNote")) {
                            String capCat = model.getConfig().getCaptionsCategoryInternalNote();

                            if (capCat != null) {
                                // The collection and captions category are set only when a
                                // captions category is configured; otherwise the internal note is
                                // plain text.
                                row.setProperty(columnName, "Collection", new Value(model.getConfig().getInternalNoteCollection()));
                                row.setProperty(columnName, "CaptionsCategory", new Value(capCat));
                            }
                        }
                    }
                } else {
                    row.addValue(columnName, new Value((byte) 0));
                    row.setEnabled(columnName, false);
                }
            }
        }

        if (oldstyle) {
            String fieldName = "";

            if (visible) {
                // In the old style only jobs get cells with content, plus the note of presence
                // entries outside time mode 1; every other visible entry gets an empty label so
                // the columns stay aligned.
                if (entry.getType() == TTType.JOB
                        || (entry.getType() == TTType.PRESENCE && columnName.equals("Note")
                        && entry.getTimeMode() != 1)) {
                    fieldName = "Field_" + columnName + "_" + d + "_" + key;

                    // An existing field is only updated, so its collection properties are set
                    // once, when the field is first created.
                    if (document.hasValue(fieldName)) {
                        document.setValue(fieldName, entry.get(columnName));
                    } else {
                        document.addValue(fieldName, entry.get(columnName));

                        if (collectionSource != null) {
                            collectionSource.setFieldProperty(document, fieldName);
                        }
                    }

                    document.setProperty(fieldName, "ShowPaste", new Value(false));
                    document.setProperty(fieldName, "ShowRemove", new Value(false));
                    document.setProperty(fieldName, "ShowGoto", new Value(false));

                    // Editable fields are shown only when the user may edit the column and
                    // modification is allowed; otherwise the value is rendered read-only as a
                    // label.
                    if (isFieldUserEnabled(columnName) && modify) {
                        ViewComponent component = createViewComponent((byte) 3,
                                fieldName, x, y, 1, 1);

                        ((FieldComponent) component).setTextColumns(columns);
                        component.setOpaque(false);

                        // A background colour from the whole period makes the field opaque so the
                        // colour is visible.
                        if (whole.getBGColor() != null) {
                            component.setOpaque(true);
                            component.setBackgroundColor(Value.create(whole.getBGColor()));
                        }

                        if (whole.getColor() != null) {
                            component.setForegroundColor(Value.create(whole.getColor()));
                        }
                    } else {
                        Value value = entry.get(columnName);
                        String caption = "";

                        if (!value.isNull()) {
                            // Type 8 values are document links and are shown by the caption of the
                            // linked document rather than by their string form.
                            if (value.getType() == 8) {
                                caption = application.getCaption(value.documentLinkValue(), false);
                            } else {
                                caption = value.stringValue();
                            }
                        }

                        addLabel(x, y, 1, 1, caption, whole.getBGColor(), whole.getColor());
                    }
                } else {
                    addLabel(x, y, 1, 1, "", whole.getBGColor(), whole.getColor());
                }

                x++;
            }
        }

        return x;
    }
 
/*
 * Day list view of the time tracker: builds the column captions and the per-entry cells of the day
 * grid, either as the grid collection "DayListGrid" or as individual fields named by day and key.
 */

   /**
    * Add ticket part.
    *
    * @param entry the entry
    * @param modify true, if widget is to be editable, else false
    * @param d the d
    * @param key the key
    * @param x0 - x0
    * @param y the y
    * @param whole the whole
    * @param row the row
    */
   private int addTicket(final DependentTimePeriod entry, final boolean modify, final int d, final String key, final int x0,
      final int y, final DependentTimePeriod whole, final RowDocument row) {
      // Each add* method takes the start column and returns the next free column, so the caller
      // can chain the parts of a row. In the improved view this method only fills the row document
      // and never moves x.
      int x = x0;
      if (model.getConfig().getTickets() && model.showTicket()) {
         final String columnName = "Ticket";
         final Document document = getDocument();
         if (improvedView) {
            // Only job entries whose time mode is not 1 can carry a ticket. Any other entry gets a
            // fixed placeholder and a disabled cell.
            if (entry.getType() != TTType.JOB || entry.getTimeMode() == 1) {
               row.addValue(columnName, new Value((byte) 8));
               row.setEnabled(columnName, false);
            } else {
               row.addValue(columnName, entry.get(columnName));
            }
         } else {
            if (entry.getType() == TTType.JOB && entry.getTimeMode() != 1) {
               String fieldName = "";
               fieldName = "Field_Ticket_" + d + "_" + key;
               // The ticket lookup below runs only when the field is first created. Later rebuilds
               // just refresh the value and keep the collection already set on the field.
               if (document.hasValue(fieldName)) {
                  document.setValue(fieldName, entry.getTicket());
               } else {
                  document.addValue(fieldName, new Value(entry.getTicket()), false);
                  final String jobKey = entry.getName();
                  final DocumentLink jobLink = new DocumentLink("Default", "Job", new Value(jobKey));
                  final Query query = Query.create(true, "Ticket");
                  query.add(Query.exp("Jobs", "contains", new Value(jobLink)));
                  final ValueList tickets = application.performQuery(query).getCollection();
                  // A collection is registered only when the job has tickets, so the field then
                  // offers that job's tickets. With no tickets, the field has no collection
                  // property.
                  if (tickets.size() > 0) {
                     final String collectionName = "Tickets_Of_" + jobKey;
                     application.getCollectionManager().setCollection(collectionName, tickets);
                     document.setProperty(fieldName, "Collection", new Value(collectionName));
                  }
               }
               document.setProperty(fieldName, "ShowPaste", new Value(false));
               document.setProperty(fieldName, "ShowRemove", new Value(false));
               document.setProperty(fieldName, "ShowGoto", new Value(false));
               document.setProperty(fieldName, "ShowFind", new Value(false));
               document.setProperty(fieldName, "FilterCombo", false);
               if (isFieldUserEnabled("Ticket") && modify) {
                  final ViewComponent component = createViewComponent((byte) 3, fieldName, x, y, 1, 1);
                  ((FieldComponent) component).setTextColumns(40);
                  component.setOpaque(false);
                  if (whole.getBGColor() != null) {
                     component.setOpaque(true);
                     component.setBackgroundColor(Value.create(whole.getBGColor()));
                  }
                  if (whole.getColor() != null) {
                     component.setForegroundColor(Value.create(whole.getColor()));
                  }
               } else {
                  final DocumentLink ticketLink = entry.getTicket();
                  String ticket = "";
                  if (ticketLink != null) {
                     ticket = application.getCaption(ticketLink, false);
                  }
                  addLabel(x, y, 1, 1, ticket, whole.getBGColor(), whole.getColor());
               }
            } else {
               addLabel(x, y, 1, 1, "", whole.getBGColor(), whole.getColor());
            }
            // The ticket column always takes one cell in the old layout, even when it holds an
            // empty label, so later columns stay aligned.
            x++;
         }
      }
      return x;
   }

   /**
    * Add days part.
    *
    * @param entry the entry
    * @param modify true, if widget is to be editable, else false
    * @param d the d
    * @param key the key
    * @param x0 - x0
    * @param y the y
    * @param whole the whole
    * @param totalTimeDay the total time day
    * @param workingTime true, if working time entry
    * @param e the e
    * @param row the row
    */
   private int addDays(final DependentTimePeriod entry, boolean modify, final int d, final String key, final int x0,
      final int y, final DependentTimePeriod whole, final double totalTimeDay, final boolean workingTime, final int e,
      final Document row) {
      int x = x0;
      final Document document = getDocument();
      if (showDays) {
         double durationPd = 0.0;
         Value displayValue = null;
         // The result is a day fraction: hours divided by the working hours per day, rounded to
         // two places. For example, 6 h with an 8 h day gives 0.75. A zero working-day length
         // gives -1.0 instead of dividing by zero.
         if (workingTime && entry.getMode() == 0) {
            durationPd = whole.getHours(false);
            // When the time sum equals the day, working-time entries keep their raw hours and are
            // not rounded here.
            if (!timeSumEqualsDay) {
               if (model.getWorkingHoursDay() != 0) {
                  durationPd = durationPd / model.getWorkingHoursDay();
               } else {
                  durationPd = -1.0;
               }
               durationPd = Value.round(durationPd, 2);
            }
            displayValue = new Value(durationPd);
         } else if (entry.getType() != TTType.PRESENCE || !entry.getName().equals(WorkingTimeType.PRESENT.toString())) {
            durationPd = whole.getHours(false);
            if (!timeSumEqualsDay) {
               if (model.getWorkingHoursDay() != 0) {
                  durationPd = durationPd / model.getWorkingHoursDay();
               } else {
                  durationPd = -1.0;
               }
            } else if (totalTimeDay != 0) {
               durationPd = durationPd / totalTimeDay;
            } else {
               durationPd = 1;
            }
            durationPd = Value.round(durationPd, 2);
            displayValue = new Value(durationPd);
         }

         if (improvedView) {
            if (entry.getTimeMode() != 2) {
               row.addValue("TimePd", entry instanceof EmptyPeriod ? new Value((byte) 2) : displayValue);
            }
         }
         if (oldstyle) {
            // This field is keyed by the entry index e, not by key as the other fields are.
            String fieldName = "Field_TimePd_" + d + "_" + e;
            // Every branch below takes exactly two columns, value and "Pd" unit, so rows with and
            // without a per-day value stay aligned.
            if (workingTime && entry.getMode() == 0) {
               if (!timeSumEqualsDay) {
                  if (document.hasValue(fieldName)) {
                     document.setValue(fieldName, displayValue);
                  } else {
                     document.addValue(fieldName, displayValue, false);
                  }
                  String text = displayValue.stringValue();
                  if (userNumberFormat != null) {
                     text = userNumberFormat.format(displayValue.doubleValue());
                  }
                  addLabel(x, y, 1, 1, " " + text + " ", whole.getBGColor(), whole.getColor());
                  x++;
                  addLabel(x, y, 1, 1, " " + application.system("Pd") + " ", whole.getBGColor(), whole.getColor());
               } else {
                  // When the time sum equals the day, both columns are skipped with no labels.
                  x++;
               }
               x++;
            } else if (entry.getType() != TTType.PRESENCE || !entry.getName().equals(WorkingTimeType.PRESENT.toString())) {
               if (document.hasValue(fieldName)) {
                  document.setValue(fieldName, displayValue);
               } else {
                  document.addValue(fieldName, displayValue, false);
               }
               String text = displayValue.stringValue();
               if (userNumberFormat != null) {
                  text = userNumberFormat.format(displayValue.doubleValue());
               }
               addLabel(x, y, 1, 1, " " + text + " ", whole.getBGColor(), whole.getColor());
               x++;
               addLabel(x, y, 1, 1, " " + application.system("Pd") + " ", whole.getBGColor(), whole.getColor());
               x++;
            } else {
               x += 2;
            }
         }
      }
      return x;
   }

   /**
    * Add number cell part.
    *
    * @param x0 - x0
    * @param y the y
    * @param show the show
    * @param entry the entry
    * @param forJobsOnly the for jobs only
    * @param row the row
    * @param columnName the column name
    * @param modify true, if widget is to be editable, else false
    * @param d the d
    * @param key the key
    * @param whole the whole
    * @param columns the columns
    * @param decimalHours the decimal hours
    * @param unit the unit
    */
   private int addNumberCell(final int x0, final int y, boolean show, final DependentTimePeriod entry,
      final boolean forJobsOnly, final RowDocument row, final String columnName, final boolean modify, final int d,
      final String key, final DependentTimePeriod whole, final int columns, final boolean decimalHours, final String unit) {
      int x = x0;
      final Document document = getDocument();
      String fieldName = "";
      String stringValue = "";
      // Only hour-based job entries with a time mode other than 2 have an assessable or normalized
      // time. For all others, stringValue stays empty.
      if (entry.getMode() == 0 && entry.getTimeMode() != 2 && entry.getType() == TTType.JOB) {
         Value fieldValue = whole.getAssessableTime();
         if (columnName.equals("NormalizedTime")) {
            fieldValue = whole.getNormalizedTime();
         }
         if (!fieldValue.isNull()) {
            final TimePeriod temp = new TimePeriod();
            temp.setTimeInHours(fieldValue.doubleValue());
            // The time is shown as hours and minutes, or as industrial (decimal) hours with two
            // places in the user's number format.
            if (!decimalHours) {
               stringValue = temp.getDuration().hoursString();
            } else {
               stringValue = StringUtils.formatDuration(fieldValue.doubleValue(), 2, DurationDisplayStyle.INDUSTRIAL,
                  userNumberFormat);
            }
         }
         if (improvedView) {
            row.addValue(columnName, stringValue);
         }
         if (oldstyle) {
            // fieldName is set only here. The editable component below is created only in this
            // same job branch, so it never gets an empty name.
            fieldName = "Field_" + columnName + "_" + d + "_" + key;
            if (document.hasValue(fieldName)) {
               document.setValue(fieldName, stringValue);
            } else {
               document.addValue(fieldName, new Value(stringValue), false);
            }
         }
      }
      if (oldstyle) {
         if (entry.getMode() == 0 && entry.getTimeMode() != 2 && entry.getType() == TTType.JOB) {
            if (isFieldUserEnabled(columnName) && modify) {
               if (show) {
                  final ViewComponent component = createViewComponent((byte) 3, fieldName, x, y, 1, 1);
                  component.setOpaque(false);
                  if (whole.getBGColor() != null) {
                     component.setOpaque(true);
                     component.setBackgroundColor(Value.create(whole.getBGColor()));
                  }
                  if (whole.getColor() != null) {
                     component.setForegroundColor(Value.create(whole.getColor()));
                  }
                  ((FieldComponent) component).setTextColumns(columns);
               }
            } else {
               if (show) {
                  addLabel(x, y, 1, 1, stringValue, whole.getBGColor(), whole.getColor());
               }
            }
         } else {
            if (show) {
               addLabel(x, y, 1, 1, "", whole.getBGColor(), whole.getColor());
            }
         }
         // The unit label and its extra column are added only when a unit is given. Non-job cells
         // show an empty unit label to keep the width.
         if (show) {
            if (unit != null) {
               x++;
               if (entry.getTimeMode() != 2 && entry.getType() == TTType.JOB) {
                  addLabel(x, y, 1, 1, " " + unit + " ", whole.getBGColor(), whole.getColor());
               } else {
                  addLabel(x, y, 1, 1, "", whole.getBGColor(), whole.getColor());
               }
               x++;
            }
         }
      }
      return x;
   }

   /**
    * Add Job/what part.
    *
    * @param entry the entry
    * @param modify true, if widget is to be editable, else false
    * @param d the d
    * @param key the key
    * @param x0 - x0
    * @param y the y
    * @param whole the whole
    * @param config the config
    * @param row the row
    */
   private int addName(final DependentTimePeriod entry, final boolean modify, final int d, final String key, final int x0,
      final int y, final DependentTimePeriod whole, final TimeTracker config, final RowDocument row) {
      final Document document = getDocument();
      // Order matters: the half-day name comes first, then the fixed captions for hidden and
      // come-and-leave entries, and job entries last take the job caption over all of these.
      final String name = checkHalfDayModeName(entry);
      String fieldName = "";
      Value value = new Value(captionTT(name, application));

      if (entry.getType() == TTType.CUSTOM && entry.getName().startsWith("Existence")) {
         value = new Value(captionTT("Hidden", application));
      } else if (entry.getType() == TTType.PRESENCE && entry.getName().equals("Present")) {
         value = new Value(captionTT("ComeAndLeave", application));
      }
      if (entry.getType() == TTType.JOB) {
         value = new Value(getJobCaption(entry.getName()));
      }
      int x = x0;
      if (oldstyle) {
         fieldName = "Field_What_" + d + "_" + key;
         ViewComponent component = createViewComponent((byte) 3, fieldName, x, y, 1, 1);
         component.setWidth("" + config.getJobBoxWidth());
         ((FieldComponent) component).setDropDownWidth(config.getJobDropWidth());
         // The field is created empty once and filled below with setValue on every rebuild.
         if (!document.hasValue(fieldName)) {
            document.addValue(fieldName, new Value(""), false);
         }
         if (occupationExpanded && updateOccupation) {
            document.setProperty(fieldName, "OnConfirm", new Value("actionEvent:OnConfirm_" + d + "_" + key));
         }
         // Open entries get a read-only label in place of the field, but still go through the same
         // property and colour setup.
         if (entry.isOpen()) {
            component = createViewComponent((byte) 1, fieldName, x, y, 1, 1);
            final LabelComponent lc = (LabelComponent) component;
            lc.setCaption(value.stringValue());
         }
         document.setProperty(fieldName, "Collection", getSelectionName(d));

         document.setProperty(fieldName, "AutoTranslate", false);
         document.setValue(fieldName, value);
         component.setOpaque(false);
         if (whole.getBGColor() != null) {
            component.setOpaque(true);
            component.setBackgroundColor(Value.create(whole.getBGColor()));
         }
         if (whole.getColor() != null) {
            component.setForegroundColor(Value.create(whole.getColor()));
         }
         // Half-day (mode 1) and full-day (mode 2) entries cannot switch their job. Whenever
         // changing is not allowed, the field is swapped for a label showing its current value.
         final boolean allowChangeOfJob = (entry.getMode() != 1 && entry.getMode() != 2);
         if (!isFieldUserEnabled("Job") || !modify || !allowChangeJobs || !allowChangeOfJob) {
            removeComponent(component, null);
            addLabel(x, y, 1, 1, document.stringValue(fieldName), whole.getBGColor(), whole.getColor());
         }
         x++;
      }
      if (improvedView) {
         row.addValue("What", value);
         if (entry.isOpen()) {
            row.setEnabled("What", false);
         }
      }
      return x;
   }

   /**
    * For half-day entries (mode 1), sickness, accident, holiday and spare-time compensation map to
    * their half-day types. Any other name, or any other mode, is returned unchanged.
    */
   public static String checkHalfDayModeName(final DependentTimePeriod entry) {
      String name = entry.getName();
      if (entry.getMode() == 1) {
         if (name.equals(WorkingTimeType.SICKNESS.toString())) {
            name = WorkingTimeType.HALF_SICKNESS.toString();
         } else if (name.equals(WorkingTimeType.ACCIDENT.toString())) {
            name = WorkingTimeType.HALF_ACCIDENT.toString();
         } else if (name.equals(WorkingTimeType.HOLIDAY.toString())) {
            name = WorkingTimeType.HALF_VACATION.toString();
         } else if (name.equals(WorkingTimeType.SPARE_TIME_COMPENSATION.toString())) {
            name = WorkingTimeType.HALF_SPARE_TIME_COMPENSATION.toString();
         }
      }
      return name;
   }

   /**
    * Add delete button.
    *
    * @param entry the entry
    * @param modify true, if widget is to be editable, else false
    * @param d the d
    * @param key the key
    * @param x0 - x0
    * @param y the y
    * @param whole the whole
    * @param enableDelete the enable delete
    * @param e the e
    * @param row the row
    */
   private int addDeleteButton(final DependentTimePeriod entry, final boolean modify, final int d, final String key,
      final int x0, final int y, final DependentTimePeriod whole, final boolean enableDelete, final int e, final Document row) {
      if (!oldstyle) {
         return x0;
      }
      int x = x0;
      // The button and its action both use the suffix d_e, so the action handler can identify the
      // day and entry. Entries with time mode 1 get no delete button.
      if (isFieldUserEnabled("Delete") && enableDelete && entry.getTimeMode() != 1) {
         final ViewComponent component = createViewComponent((byte) 2, "Button_Delete_" + d + "_" + e, x, y, 1, 1);
         component.setOpaque(false);
         ((LabelComponent) component).setToolTip(captionTT("Delete entry", application));
         if (whole.getBGColor() != null) {
            component.setOpaque(true);
            component.setBackgroundColor(Value.create(whole.getBGColor()));
         }
         if (whole.getColor() != null) {
            component.setForegroundColor(Value.create(whole.getColor()));
         }
         ((LabelComponent) component).setImage("remove_b1_lightgray_22.gif");
         ((ButtonComponent) component).setOnAction("actionEvent:RequestDelete_" + d + "_" + e);
      } else {
         addLabel(x, y, 1, 1, "", whole.getBGColor(), whole.getColor());
      }
      // The delete column always takes one cell, either as a button or as an empty label.
      x++;
      return x;
   }

   private int addDuration(final DependentTimePeriod entry, final boolean modify, final int d, final String key,
      final int x0, final int y, final DependentTimePeriod whole, final boolean enableDecimalHours, final Document row) {
      final Document document = getDocument();
      String durationString = "";
      int x = x0;
      if (!enableDecimalHours) {
         durationString = whole.getDuration(false).hoursString();
      } else {
         // A missing industrial-hours value is shown as 0.
         final Double hoursDbl = whole.getIndustrialHours();
         double hours = 0.0;
         if (hoursDbl != null) {
            hours = hoursDbl.doubleValue();
         }
         durationString = StringUtils.formatDuration(hours, 2, DurationDisplayStyle.INDUSTRIAL, userNumberFormat);
      }
      if (improvedView) {
         // Only the first entry that writes "Time" to a row sets it. Later entries for the same
         // row leave it as it is.
         if (entry.getTimeMode() != 2 && !row.has("Time")) {
            row.addValue("Time", entry instanceof EmptyPeriod ? new Value((byte) 0) : new Value(durationString));
            row.setProperty("Time", "Enabled", modify);
         }
      }
      if (oldstyle) {
         String fieldName = "";
         if (entry.getTimeMode() != 2) {
            fieldName = "Field_Time_" + d + "_" + key;
            // Only hour-based entries (mode 0) get an editable duration. Mode 1 shows "1/2" and
            // other modes show "1", with the unit "d" instead of "h".
            if (entry.getMode() == 0) {
               if (document.hasValue(fieldName)) {
                  document.setValue(fieldName, durationString);
               } else {
                  document.addValue(fieldName, new Value(durationString), false);
               }
               if (isFieldUserEnabled("Time") && modify) {
                  final ViewComponent component = createViewComponent((byte) 3, fieldName, x, y, 1, 1);
                  component.setOpaque(false);
                  if (whole.getBGColor() != null) {
                     component.setOpaque(true);
                     component.setBackgroundColor(Value.create(whole.getBGColor()));
                  }
                  if (whole.getColor() != null) {
                     component.setForegroundColor(Value.create(whole.getColor()));
                  }
                  ((FieldComponent) component).setTextColumns(5);
               } else {
                  addLabel(x, y, 1, 1, durationString, whole.getBGColor(), whole.getColor());
               }
            } else if (entry.getMode() == 1) {
               addLabel(x, y, 1, 1, "1/2", whole.getBGColor(), whole.getColor());
            } else {
               addLabel(x, y, 1, 1, "1", whole.getBGColor(), whole.getColor());
            }
         } else {
            addLabel(x, y, 1, 1, "", whole.getBGColor(), whole.getColor());
         }
         // The old layout always takes two columns here, duration and unit, whatever the mode.
         x++;
         if (entry.getTimeMode() != 2) {
            if (entry.getMode() == 0) {
               addLabel(x, y, 1, 1, " " + application.system("h") + " ", whole.getBGColor(), whole.getColor());
            } else {
               addLabel(x, y, 1, 1, " " + application.system("d") + " ", whole.getBGColor(), whole.getColor());
            }
         } else {
            addLabel(x, y, 1, 1, "", whole.getBGColor(), whole.getColor());
         }
         x++;
      }
      return x;
   }

   private int addFromTo(final DependentTimePeriod entry, final boolean modify, final int d, final String key, final int x0,
      final int y, final DependentTimePeriod whole, final TimePeriod period, final Document row) {
      final Document document = getDocument();
      // period.toString() must contain "-". The text before the first "-" is the start and the
      // rest is the end. Without a "-", substring(0, -1) throws.
      final String totalTime = period.toString();
      String endTime = totalTime.substring(totalTime.indexOf("-") + 1);
      String startTime = totalTime.substring(0, totalTime.indexOf("-"));
      int x = x0;
      if (improvedView) {
         // Start and End are seeded once per row, so a later entry in the same row only overwrites
         // the side its time mode allows.
         if (!row.hasValue("Start") && !row.hasValue("End")) {
            row.addValue("Start", new Value((byte) 0));
            row.addValue("End", new Value((byte) 0));
         }
         if (!(entry instanceof EmptyPeriod)) {
            if (!entry.isHoursOnly()) {
               // Time mode 1 leaves the start open and time mode 2 leaves the end open. Hours-only
               // entries disable both cells instead.
               if (entry.getTimeMode() != 1) {
                  row.setValue("Start", new Value(startTime));
               }
               if (entry.getTimeMode() != 2) {
                  row.setValue("End", new Value(endTime));
               }
            } else {
               row.setProperty("Start", "Enabled", false);
               row.setProperty("End", "Enabled", false);
            }
         }
      }
      if (oldstyle) {
         String fieldName = "";
         // The start value is stored in the document even when addFromTo is off. Only the visible
         // widget depends on addFromTo.
         if (!entry.isHoursOnly() && entry.getTimeMode() != 1) {
            fieldName = "Field_Start_" + d + "_" + key;
            if (document.hasValue(fieldName)) {
               document.setValue(fieldName, startTime);
            } else {
               document.addValue(fieldName, new Value(startTime), false);
            }
            if (addFromTo) {
               if (isFieldUserEnabled("Time") && modify) {
                  ViewComponent component = createViewComponent((byte) 3, fieldName, x, y, 1, 1);
                  ((FieldComponent) component).setTextColumns(5);
                  component.setOpaque(false);
                  if (whole.getBGColor() != null) {
                     component.setOpaque(true);
                     component.setBackgroundColor(Value.create(whole.getBGColor()));
                  }
                  if (whole.getColor() != null) {
                     component.setForegroundColor(Value.create(whole.getColor()));
                  }
               } else {
                  addLabel(x, y, 1, 1, startTime, whole.getBGColor(), whole.getColor());
               }
               x++;
            }
         } else {
            x++;
         }
         if (addFromTo) {
            // The " - " and " = " separators appear only for complete from-to entries (time mode
            // 0, not hours-only).
            if (!entry.isHoursOnly() && entry.getTimeMode() == 0) {
               addLabel(x, y, 1, 1, " - ", whole.getBGColor(), whole.getColor());
            } else {
               addLabel(x, y, 1, 1, "", whole.getBGColor(), whole.getColor());
            }
            x++;
         }

         if (!entry.isHoursOnly() && entry.getTimeMode() != 2) {
            fieldName = "Field_End_" + d + "_" + key;
            if (document.hasValue(fieldName)) {
               document.setValue(fieldName, endTime);
            } else {
               document.addValue(fieldName, new Value(endTime), false);
            }
            if (addFromTo) {
               if (isFieldUserEnabled("Time") && modify) {
                  final ViewComponent component = createViewComponent((byte) 3, fieldName, x, y, 1, 1);
                  ((FieldComponent) component).setTextColumns(5);
                  component.setOpaque(false);
                  if (whole.getBGColor() != null) {
                     component.setOpaque(true);
                     component.setBackgroundColor(Value.create(whole.getBGColor()));
                  }
                  if (whole.getColor() != null) {
                     component.setForegroundColor(Value.create(whole.getColor()));
                  }
               } else {
                  addLabel(x, y, 1, 1, endTime, whole.getBGColor(), whole.getColor());
               }
            }
         } else {
            addLabel(x, y, 1, 1, "", whole.getBGColor(), whole.getColor());
         }
         if (addFromTo) {
            x++;
            if (!entry.isHoursOnly() && entry.getTimeMode() == 0) {
               addLabel(x, y, 1, 1, " = ", whole.getBGColor(), whole.getColor());
            } else {
               addLabel(x, y, 1, 1, "", whole.getBGColor(), whole.getColor());
            }
            x++;
         }
      }
      return x;
   }

	/**
	 * Adds one data cell for a period, into doc in the improved view and/or into the view's own
	 * document in the old-style grid, and returns the next free column.
	 */
	private int addDataField(
			DependentTimePeriod tp,
			boolean editorField,
			int d,
			String index,
			int column,
			int row,
			DependentTimePeriod d_times,
			String fieldName,
			Document doc,
			Value value,
			Integer textColums ){

       	Document times=getDocument();
 		if( improvedView ){
			doc.addValue(fieldName, value);
			if( !editorField ) doc.setProperty( fieldName, "Enabled", new Value( "0" ));
		}

       	if( oldstyle ){
			// Field names carry the day index and row index, e.g. field "Note", day 3, index "2"
			// gives "Field_Note_3_2"; they must stay unique per day and row within the shared
			// document.
			String documentFieldName="Field_" +fieldName+ "_"+ d+ "_"+ index;
			// Only job periods whose time mode is not 1 get a value or field; any other period
			// still fills its grid cell with an empty label, keeping the columns aligned.
			if( tp.getType()==TTType.JOB&&tp.getTimeMode()!=1 ){
	    		// A rebuilt view reuses the existing document value instead of adding a duplicate
	    		// name.
	    		if( times.hasValue( documentFieldName ))
					times.setValue( documentFieldName, value );
	    		else
					times.addValue( documentFieldName, value );

				if( isFieldUserEnabled( fieldName )&&editorField ){
					ViewComponent vc=
		      	  		createViewComponent( (byte) 3, documentFieldName, column, row, 1, 1 );
					if(textColums!=null)((FieldComponent)vc).setTextColumns(textColums);

   					vc.setOpaque( false );

	                if( null!=d_times.getBGColor()){
	                	vc.setOpaque( true );
		               	vc.setBackgroundColor( Value.create( d_times.getBGColor()));
	                }

                    if( null!=d_times.getColor()){
		                vc.setForegroundColor( Value.create( d_times.getColor()));
                    }
				} else{
					// A null or null-valued entry shows as blank text rather than failing in
					// toString.
					String media="";
					if(null!=value&&!value.isNull())media =value.toString();
					addLabel( column, row, 1, 1, "   "+media, d_times.getBGColor(), d_times.getColor() );
				}
			}else{
				addLabel( column, row, 1, 1, "", d_times.getBGColor(), d_times.getColor());
			}
        	// The column advances whenever oldstyle is set, whichever branch drew the cell;
        	// without oldstyle the caller's column is returned unchanged.
        	column++;
		}
		return column;
	}

	/**
	 * Seeds the start and end values of a period from its time span, for the improved view's doc
	 * and for the old-style per-row fields.
	 */
	private void addEssentialFields(
			DependentTimePeriod tp,
			int d,
			String index,
			TimePeriod tws,
			Document doc,
			TimeTracker tc){
				
       	Document times=getDocument();
		
		String us=tws.toString();
		// Splits the period's text at its first "-": e.g. "08:00-12:30" gives start "08:00" and
		// end "12:30". With no "-", indexOf is -1, so end becomes the whole string and
		// substring(0,-1) throws.
		String end=us.substring( us.indexOf( "-" )+1 );
		String start=us.substring( 0, us.indexOf( "-" ));
		if(improvedView){
			// Time, Start and End are added only once per doc, so later calls for the same doc
			// only update their values.
			if(!doc.hasValue("Time")){
				doc.addValue("Time",new Value((byte)0));
				doc.setProperty("Time","Enabled",!tc.getDisableTimeColumn());
			}

			if(!doc.hasValue("Start")&&!doc.hasValue("End")){
				doc.addValue("Start",new Value((byte)0));
				doc.addValue("End",new Value((byte)0));
			}
			// The placeholder line keeps Start and End empty; periods with hours only get both
			// fields disabled instead.
			if( !(tp instanceof EmptyPeriod ))
				if( !tp.isHoursOnly() ){
					// Time mode 1 leaves Start untouched and time mode 2 leaves End untouched.
					if(tp.getTimeMode()!=1)
						doc.setValue("Start",new Value(us.substring(0,us.indexOf("-"))));
					if(tp.getTimeMode()!=2)
						doc.setValue("End",new Value(end));
				}
				else{
					doc.setProperty("Start","Enabled",false);
					doc.setProperty("End","Enabled",false);
				}
		}
		// Old-style start and end fields are seeded only on the first build; existing values,
		// possibly user edits, are kept.
		if(!(tp.isHoursOnly()||tp.getTimeMode()==1)){
			String index2="Field_Start_"+d+"_"+index;
			if(!times.hasValue(index2))times.addValue(index2,new Value(start),false);
			index2="Field_End_"+d+"_"+index;
			if(!times.hasValue(index2))times.addValue(index2,new Value(end),false);
		}
	}

	/**
	 * Builds the input row for a new entry on day d, row i, following the configured column order.
	 * Returns the column after the last cell.
	 */
	private int addNewFields(
			int column2,
			int d,
			int row,
			int i,
			TimeTracker tc){

       	Document times=getDocument();

		// Every branch must advance x by the same number of cells the existing rows use for that
		// column, otherwise the new row drifts out of line with them; read-only columns such as
		// "project" or "category" just skip two cells.
		int y=row;
		int x=column2;
		ViewComponent vc=
		      createViewComponent((byte) 1, "Label_"+d+"_New_" + i, x,y, 1,1);
		((LabelComponent)vc).setCaption(" * ");
		vc.setOpaque(false);
		x++;

		String name="";
		Collection<Value> order=getOrderOfColumns( tc );
		// Names in the order that match no branch add no cell and do not move x.
		for(Value val:order){
			String item=val.stringValue();

			// The document value is always created, even when the time column is disabled and no
			// field is shown, so later reads of the name find it.
			if(item.equals("duration")){
				name="Field_NewTime_"+d+"_"+i;
				if(!times.hasValue(name))times.addValue(name,new Value((byte)0),false);
				if(!tc.getDisableTimeColumn()){
					vc=
					createViewComponent((byte) 3, name, x, y, 1,1);
					((FieldComponent)vc).setTextColumns(5);
					vc.setOpaque(false);
				}
				x++;
				addLabel( x, y, 1, 1, " "+application.system( "h" )+" ", (Value) null, null );
				x++;
			} else
			if(item.equals("normalized")){
				if(model.getConfig().getNormalizeTimes()){
					x+=2;
				}
			} else
			if(item.equals("partPercent")){
				x+=2;
			} else
			if(item.equals("durationPart")){
				x+=2;
			} else
			if(item.equals("assessable")){
				if(model.showAssessableTimeField()){
					name="Field_NewAssessableTime_"+d+"_"+i;
					if(!times.hasValue(name))times.addValue(name,new Value((byte)0),false);
					vc=
					createViewComponent((byte) 3, name, x, y, 1,1);
					((FieldComponent)vc).setTextColumns(5);
					vc.setOpaque(false);
					x++;
					addLabel( x, y, 1, 1, " "+application.system( "h" )+" ", (Value) null, null );
					x++;
				}
			} else
			if(item.equals("planPercent")){
				// The plan percentage column also ensures the new-time value exists, because that
				// value is created in the duration branch only if "duration" appears in the order.
				name="Field_NewTime_"+d+"_"+i;
				if(!times.hasValue(name))times.addValue(name,new Value((byte)0),false);
				name="Field_NewPercentagePlan_"+d+"_"+i;
				if(times.hasValue(name))
				times.setValue(name, new Value((byte)2));
				else
				times.addValue(name, new Value((byte)2),false);
				if(isFieldUserEnabled( "PercentagePlan" )){
					vc=createViewComponent((byte) 3, name, x,y, 1,1); vc.setOpaque(false);
				}
			x++;
			} else
			if(item.equals("remainingTime")){
				name="Field_NewRemainingTime_"+d+"_"+i;
				if(times.hasValue(name))
					times.setValue(name, new Value((byte)2));
				else
					times.addValue(name, new Value((byte)2),false);
				if(isFieldUserEnabled( "RemainingTime" )){
		  			vc=createViewComponent((byte) 3, name, x,y, 1,1); vc.setOpaque(false);
				}
				x++;
			} else
			if(item.equals("fromTo")){
				name="Field_NewFrom_"+d+"_"+i;
				if(!times.hasValue(name))times.addValue(name,new Value((byte)0),false);
				// The from and to values exist even when addFromTo is off; only the fields and the
				// separator labels depend on it, taking four cells when shown.
				if(addFromTo){
					vc=
					createViewComponent((byte) 3, name, x, y, 1,1);
					((FieldComponent)vc).setTextColumns(5);
					vc.setOpaque(false);
					x++;
					addLabel( x, y, 1, 1, " - ", (Value) null, null );
					x++;
				}
				name="Field_NewTo_"+d+"_"+i;
				if(!times.hasValue(name))times.addValue(name,new Value((byte)0),false);
				if(addFromTo){
					vc=
					createViewComponent((byte) 3, name, x, y, 1,1);
					((FieldComponent)vc).setTextColumns(5);
					vc.setOpaque(false);
					x++;
					addLabel( x, y, 1, 1, " = ", (Value) null, null );
					x++;
				}
			} else
			if(item.equals("delete")){
			} else
			if(item.equals("name")){
				name="Field_NewWhat_"+d+"_"+i;
				// Collection and confirm action are set only when the value is first created, so a
				// rebuild keeps the first settings.
				if(!times.hasValue(name)){
					times.addValue(name,new Value((byte)0),false);
                    times.setProperty( name, "Collection", Value.create(getSelectionName( d ) ) );
                    times.setProperty( name,"AutoTranslate",new Value(false));
					if(occupationExpanded&&presetOccupation ){
						times.setProperty(name,"OnConfirm", new Value("actionEvent:OnConfirm_" + d + "_" + i));
					}
				}
				vc=
					createViewComponent((byte) 3, name, x, y, 1,1);
					vc.setWidth(""+tc.getJobBoxWidth());
					((FieldComponent)vc).setDropDownWidth(tc.getJobDropWidth());
					vc.setOpaque(false);
				x++;
				// With showNoteFirst the note follows the name directly, and the "note" branch
				// then adds nothing, so the note never appears twice.
				if(showNoteFirst){
					addNewNoteField(d,i,x,y);
					x++;
				}
			} else
			if(item.equals("occupation")){
				if(model.getConfig().getOccupations()&&model.showOccupation()){
					// The occupation cell is counted whenever occupations are configured and
					// shown, even when collapsed or disabled for the user, to keep later columns
					// aligned.
					if(allSubOccupations){
						if(occupationExpanded){
							name="Field_NewOccupation_"+d+"_"+i;
							if(times.hasValue(name))times.setValue(name,new Value((byte)8));
							else times.addValue(name,new Value((byte)8),false);
							times.setProperty(name,"ShowPaste",new Value(false));
							times.setProperty(name,"ShowRemove",new Value(false));
							times.setProperty(name,"ShowGoto",new Value(false));
						if(isFieldUserEnabled( "Occupation" )){
							vc=
							createViewComponent((byte) 3, name, x, y, 1,1);
							((FieldComponent)vc).setTextColumns(40);
							vc.setOpaque(false);
								((FieldComponent)vc).setQuery("SubOccupations");
							}
						}
					} else{
						if(occupationExpanded){
							name="Field_NewOccupation_"+d+"_"+i;
							if(times.hasValue(name))times.setValue(name,new Value((byte)8));
							else times.addValue(name,new Value((byte)8),false);
							times.setProperty(name,"ShowPaste",new Value(false));
							times.setProperty(name,"ShowRemove",new Value(false));
							times.setProperty(name,"ShowGoto",new Value(false));
							if(isFieldUserEnabled( "Occupation" )) {
								vc = createViewComponent((byte) 3, name, x, y, 1, 1);
								((FieldComponent) vc).setTextColumns(40);
								vc.setOpaque(false);
								// Without a query set here the field uses its default lookup; the
								// "Occupations" query applies only when not limited to the
								// project's occupations.
								if (!onlyOccupationsUsedInProject)
									((FieldComponent) vc).setQuery("Occupations");
							}
						}
					}
					x++;
				}
			} else
			if(item.equals("contract")){
				if(model.getConfig().getExtraContract()&&model.showContract()){
					if(contractExpanded){
						name="Field_NewContract_"+d+"_" + i;
						if(times.hasValue(name))times.setValue(name,new Value((byte)8));else times.addValue(name,new Value((byte)8),false);
						times.setProperty(name,"ShowPaste",new Value(false));
						times.setProperty(name,"ShowRemove",new Value(false));
						times.setProperty(name,"ShowGoto",new Value(false));
						times.setProperty(name,"Query",new Value("Contracts"));
						if(isFieldUserEnabled( "Contract" )){
							vc=createViewComponent((byte) 3, name, x, y, 1,1); ((FieldComponent)vc).setTextColumns(40); vc.setOpaque(false);
						}
					}
					x++;
				}
			} else
			if(item.equals("costUnit")){
				if(model.getConfig().getCostUnits()){
					if(model.showCostUnit()){
						if(costUnitExpanded){
							name="Field_NewCostUnit_"+d+"_"+i;
							if(times.hasValue(name))times.setValue(name,new Value((byte)8));else times.addValue(name,new Value((byte)8),false);
							times.setProperty(name,"ShowPaste",new Value(false));
							times.setProperty(name,"ShowRemove",new Value(false));
							times.setProperty(name,"ShowGoto",new Value(false));
							times.setProperty(name,"FilterCombo",false);
							times.setProperty(name,"Query",new Value("CostUnits"));
							if(isFieldUserEnabled( "CostUnit" )){
								vc=createViewComponent((byte) 3, name, x, y, 1,1); ((FieldComponent)vc).setTextColumns(40); vc.setOpaque(false);
							}
						}
						x++;
					}
				}
			} else
			if(item.equals("ticket")){
				if(model.getConfig().getTickets()){
					if(model.showTicket()){
						name="Field_NewTicket_"+d+"_"+i;
						if(times.hasValue(name))
							times.setValue(name,new Value((byte)8));
						else
							times.addValue(name,new Value((byte)8),false);
						times.setProperty(name,"ShowPaste",new Value(false));
						times.setProperty(name,"ShowRemove",new Value(false));
						times.setProperty(name,"ShowGoto",new Value(false));
						times.setProperty(name,"FilterCombo",false);
						times.setProperty(name,"Query",new Value("Tickets"));
						// The new ticket value is created disabled in the document.
						times.setProperty(name,"Enabled",new Value("0"));
						if(isFieldUserEnabled( "Ticket" )){
							vc=createViewComponent((byte) 3, name, x, y, 1,1); ((FieldComponent)vc).setTextColumns(40); vc.setOpaque(false);
						}
						x++;
					}
				}
			} else
			if(item.equals("networkSection")){
				name="Field_NewNetworkSection_"+d+"_"+i;
				if(times.hasValue(name))times.setValue(name,new Value((byte)0));else times.addValue(name,new Value((byte)0),false);
				times.setProperty(name,"Collection",new Value("NetworkSection"));
				if(isFieldUserEnabled( "NetworkSection" )){
					vc=createViewComponent((byte) 3, name, x, y, 1,1); ((FieldComponent)vc).setTextColumns(40); vc.setOpaque(false);
				}
				x++;
			} else
			if(item.equals("travelType")){
				name="Field_NewTravelType_"+d+"_"+i;
				if(times.hasValue(name))times.setValue(name,new Value((byte)0));else times.addValue(name,new Value((byte)0),false);
				times.setProperty(name,"Collection",new Value("TravelType"));
				if(isFieldUserEnabled( "TravelType" )){
					vc=createViewComponent((byte) 3, name, x, y, 1,1); ((FieldComponent)vc).setTextColumns(40); vc.setOpaque(false);
				}
				x++;
			} else
			if(item.equals("travelResource")){
				name="Field_NewTravelResource_"+d+"_"+i;
				if(times.hasValue(name))times.setValue(name,new Value((byte)0));else times.addValue(name,new Value((byte)0),false);
				times.setProperty(name,"Collection",new Value("TravelResource"));
				if(isFieldUserEnabled( "TravelResource" )){
					vc=createViewComponent((byte) 3, name, x, y, 1,1); ((FieldComponent)vc).setTextColumns(40); vc.setOpaque(false);
				}
				x++;
			} else
			if(item.equals("clearance")){
				name="Field_NewClearance_"+d+"_"+i;
				if(times.hasValue(name))times.setValue(name,new Value((byte)0));else times.addValue(name,new Value((byte)0),false);
				if(isFieldUserEnabled( "Clearance" )){
					vc=createViewComponent((byte) 3, name, x, y, 1,1); ((FieldComponent)vc).setTextColumns(40); vc.setOpaque(false);
				}
				x++;
			} else
			if(item.equals("kilometers")){
				name="Field_NewKilometers_"+d+"_"+i;
				if(times.hasValue(name))times.setValue(name,new Value((byte)1));else times.addValue(name,new Value((byte)1),false);
				if(isFieldUserEnabled( "Kilometers" )){
					vc=createViewComponent((byte) 3, name, x, y, 1,1); vc.setOpaque(false);
				}
				x++;
			} else
			if(item.equals("project")){
				x+=2;
			} else
			if(item.equals("category")){
				x+=2;
			} else
			if(item.equals("days")){
				if(showDays)
				x+=2;
			} else
			if(item.equals("location")){
				if(model.getConfig().getLocationOnTimeEntries()&&model.showLocation()){
					if(locationExpanded){
						name="Field_NewLocation_"+d+"_"+i;
						Value ds=new Value((byte)0);
						// A new location defaults to the tracker's standard location when one is
						// set.
						String sd=tc.getStandardLocation();if(sd!=null)ds=new Value(sd);
						if(times.hasValue(name))times.setValue(name,ds);else times.addValue(name,ds,false);
						times.setProperty(name,"Collection",new Value("TimeTracker_Locations"));
						if(isFieldUserEnabled( "Location" )){
							vc=createViewComponent((byte) 3, name, x, y, 1,1); ((FieldComponent)vc).setTextColumns(40); vc.setOpaque(false);
						}
					}
					x++;
				}
			} else
			if(item.equals("customer")){
				if(model.getConfig().getCustomerwiseTimeEntries()&&model.showCustomer()){
					if(customerExpanded){
						name="Field_NewCustomer_"+d+"_"+i;
						if(times.hasValue(name))times.setValue(name,new Value((byte)8));else times.addValue(name,new Value((byte)8),false);
						times.setProperty(name,"ShowPaste",new Value(false));
						times.setProperty(name,"ShowRemove",new Value(false));
						times.setProperty(name,"ShowGoto",new Value(false));
						if(isFieldUserEnabled( "Customer" )){
							vc=
							createViewComponent((byte) 3, name, x, y, 1,1);
							if(model.getConfig().getCostUnits()){
								if(model.showCostUnit()){
									if(costUnitExpanded){
										name="Field_NewCostUnit_"+d+"_"+i;
										if(times.hasValue(name))times.setValue(name,new Value((byte)8));else times.addValue(name,new Value((byte)8),false);
										times.setProperty(name,"ShowPaste",new Value(false));
										times.setProperty(name,"ShowRemove",new Value(false));
										times.setProperty(name,"ShowGoto",new Value(false));
										times.setProperty(name,"FilterCombo",false);
										times.setProperty(name,"Query",new Value("CostUnits"));
										if(isFieldUserEnabled( "CostUnit" )){
											vc=createViewComponent((byte) 3, name, x, y, 1,1); ((FieldComponent)vc).setTextColumns(40); vc.setOpaque(false);
										}
									}
									// This x++ runs inside the customer branch, so when cost units
									// are shown the customer column takes two grid cells instead
									// of one.
									x++;
								}
							}
							((FieldComponent)vc).setTextColumns(40);
							vc.setOpaque(false);
							((FieldComponent)vc).setQuery("CustomersWithProjects");
						}
					}
					x++;
				}
			} else
			if(item.equals("note" ) ){
				if( !showNoteFirst ){
					// When the internal note goes first it is placed directly before the note; the
					// "internalNote" branch then skips it.
					if(showInternalNoteField&&showInternalNoteFirst){
						addNewInternalNoteField(d,i,x,y);
						x++;
					}
					addNewNoteField(d,i,x,y);
					x++;
				}
        	} else
			if(item.equals("internalNote")){
				if(showInternalNoteField&&!showInternalNoteFirst){
					// A collapsed internal note still takes its cell.
					if(internalNoteExpanded)
						addNewInternalNoteField(d,i,x,y);
					x++;
				}
			}
		}

		return x;
	}

	private Collection<Value> getOrderOfColumns( TimeTracker tc ){
		return DayList.getOrderOfColumns( application, tc );
	}

    static class TimeInput implements Nullable {
        private DateTime startTime;
        private DateTime endTime;
        private TimePeriod period;
        private int minutes;

        /**
         * Reads start, end, duration and planned percentage of an entry and derives the missing parts
         */
        static TimeInput read( TimeTrackerDayListViewAdapter dayListView, TimeTrackerBase model, DateTime currentDate,
                boolean newEntry, String fieldPrefix, int d, int e, NumberFormat userNumberFormat, boolean improvedView ){
            int minutes=0;
            String from=DayListView.getString( dayListView, "Field_NewFrom" + fieldPrefix, d, e );
            String to=DayListView.getString( dayListView, "Field_NewTo" + fieldPrefix, d, e );
            String time=DayListView.getString( dayListView, "Field_NewTime" + fieldPrefix, d, e );
            String planPercent=DayListView.getString( dayListView, "Field_NewPercentagePlan" + fieldPrefix, d, e );
            if( planPercent != null ){
                double percent=new Value( planPercent ).doubleValue();
                // Percentages above 100 are capped so the derived duration never exceeds the
                // planned working time of the day.
                if( percent > 100.0 ){
                    percent=100.0;
                }
                if( percent > 0.0 ){
                    try {
                        Employee employee=new Employee( model.getEmployee() );
                        double estimatedTime=employee.getEstimatedWorkingTime( currentDate );
                        // Planned hours for the day times the percentage, in minutes; for example
                        // 8.0 hours at 50 percent gives 8.0 * 50 / 100 * 60 = 240 minutes.
                        double actTime=estimatedTime * percent / 100.0 * 60.0;
                        actTime=Value.round( actTime, 0 );
                        minutes=new Value( actTime ).intValue();
                        // With no planned time the percentage field is cleared and an error shown;
                        // minutes stays at 0 because the product is 0.
                        if( estimatedTime <= 0.0 ){
                            dayListView.setValue( "Field_PercentagePlan_" + fieldPrefix, d, e, new Value( "" ) );
                            String message=new LocalizedString( "Error", "No planned time on given day: $0",
                                    currentDate.getDateString() ).toString( model.getApplication() );
                            dayListView.showError( message );
                        }
                    } catch( Exception ex ){}
                }
            }
            // a duration without ':' is a decimal number in the user's number format
            if( userNumberFormat != null && J.notEmpty( time ) && time.indexOf( ':' ) == -1 && !improvedView ){
                try {
                    time=new Value( userNumberFormat.parse( time ).doubleValue() ).stringValue();
                } catch( ParseException ex ){}
            }
            int dayOfYear=currentDate.get( Calendar.DAY_OF_YEAR );
            int year=currentDate.get( Calendar.YEAR );
            DateTime startTime=null;
            if( from != null ){
                // Only the time of day is taken from the input; year and day of year are then
                // forced onto the current date so the entry lands on the day being edited.
                startTime=new Value( from, (byte)6 ).dateTimeValue();
                startTime.set( Calendar.YEAR, year );
                startTime.set( Calendar.DAY_OF_YEAR, dayOfYear );
            }
            DateTime endTime=null;
            if( to != null ){
                endTime=new Value( to, (byte)6 ).dateTimeValue();
                endTime.set( Calendar.YEAR, year );
                endTime.set( Calendar.DAY_OF_YEAR, dayOfYear );
                // an end at midnight belongs to the following day
                if( to.startsWith( "24" ) || endTime.get( Calendar.HOUR_OF_DAY ) == 0 && endTime.get( Calendar.MINUTE ) == 0 && startTime != null
                        && ( startTime.get( Calendar.HOUR_OF_DAY ) != 0 || startTime.get( Calendar.MINUTE ) != 0 ) ){
                    endTime.add( Calendar.DAY_OF_YEAR, 1 );
                }
            }
            if( time != null ){
                // An explicit duration overrides the minutes derived from the planned percentage,
                // since it is read after it.
                double input=new Duration( 24.0, time ).getHours();
                minutes=(int)Value.round( input * 60.0, 0 );
            }
            TimePeriod period=null;
            if( startTime != null && endTime != null ){
                period=new TimePeriod( startTime, endTime );
            }
            // Start without end: the end is start plus the duration, so an empty duration gives a
            // zero-length period at the start time.
            if( period == null && startTime != null ){
                endTime=new DateTime( startTime );
                endTime.add( Calendar.MINUTE, minutes );
                if( startTime.get( Calendar.DAY_OF_MONTH ) != endTime.get( Calendar.DAY_OF_MONTH ) ){
                    // When the computed end crosses into the next day, it is clamped to the end of
                    // the start's day, so an entry never spans two calendar days.
                    endTime.setMidnight( false );
                }
                period=new TimePeriod( startTime, endTime );
            }
            // A start is derived backwards from the end only for a positive duration; an end alone
            // with no duration leaves the period null.
            if( period == null && endTime != null && time != null && minutes > 0.0 ){
                startTime=new DateTime( endTime );
                startTime.add( Calendar.MINUTE, minutes * -1 );
                if( startTime.get( Calendar.DAY_OF_MONTH ) != endTime.get( Calendar.DAY_OF_MONTH ) ){
                    // When subtracting the duration crosses back into the previous day, the start
                    // is clamped to the beginning of the end's day, keeping the entry on one
                    // calendar day.
                    startTime.setMidnight( true );
                }
                period=new TimePeriod( startTime, endTime );
            }
            return new TimeInput( startTime, endTime, period, minutes );
        }

        public TimeInput( DateTime startTime, DateTime endTime, TimePeriod period, int minutes ){
            this.startTime=startTime;
            this.endTime=endTime;
            this.period=period;
            this.minutes=minutes;
        }

        /**
         * Rounds start and end to the given minute step and recomputes minutes; returns true if
         * any value changed. With roundEndOnly the start stays fixed and only the length is
         * rounded.
         */
        public boolean round( int roundMinutes, boolean roundEndOnly ){
            boolean wasRounded=false;
            if( startTime != null && !roundEndOnly ){
                DateTime before=new DateTime( startTime );
                startTime.roundMinutes( roundMinutes );
                if( !before.equals( startTime ) ){
                    wasRounded=true;
                }
            }
            if( endTime != null ){
                DateTime before=new DateTime( endTime );
                if( roundEndOnly ){
                    if( startTime != null ){
                        endTime=DayListView.roundEnd( startTime, endTime, roundMinutes );
                    }
                } else {
                    endTime.roundMinutes( roundMinutes );
                }
                if( !before.equals( endTime ) ){
                    wasRounded=true;
                }
            }
            // With both ends present the minutes come from the rounded period; otherwise the
            // duration itself is rounded, so a 47-minute entry with a 15-minute step becomes 45.
            if( startTime != null && endTime != null ){
                period=new TimePeriod( startTime, endTime );
                minutes=(int)period.getMinutes();
            } else {
                if( period != null ){
                    minutes=(int)period.getMinutes();
                }
                int before=minutes;
                minutes=J.roundInt( minutes, roundMinutes );
                if( minutes != before ){
                    wasRounded=true;
                }
                if( period != null ){
                    period.setMinutes( minutes );
                }
            }
            return wasRounded;
        }

        public void setEndTime( DateTime endTime ){
            this.endTime=endTime;
        }

        public void setStartTime( DateTime startTime ){
            this.startTime=startTime;
        }

        public void setPeriod( TimePeriod period ){
            this.period=period;
        }

        public void setMinutes( int minutes ){
            this.minutes=minutes;
        }

        public DateTime getEndTime(){
            return endTime;
        }

        public DateTime getStartTime(){
            return startTime;
        }

        public int getMinutes(){
            return minutes;
        }

        public TimePeriod getPeriod(){
            return period;
        }

        /**
         * An entry counts as empty only when it has neither start, end nor a nonzero duration.
         */
        public boolean isNull(){
            return startTime == null && endTime == null && minutes == 0;
        }

        /**
         * False whenever either end is missing.
         */
        public boolean startAfterEnd(){
            return startTime != null && endTime != null && startTime.compare( endTime ) > 0;
        }
    }

    /**
     * In the improved view the values live in grid rows keyed by day and entry index; a
     * "Field_New" name matches only rows flagged as new entries, and an existing row never answers
     * for a new field.
     */
    @Override
    public boolean hasValue( String field, int dayIndex, int entryIndex ){
        if( improvedView ){
            Document row=findRow( dayIndex, entryIndex );
            if( row == null ){
                return false;
            }
            boolean needNew=field.startsWith( "Field_New" );
            boolean isNew=row.booleanValue( "IsNewEntry" );
            if( needNew != isNew ){
                return false;
            }
            String fieldName=getFieldName( field );
            return row.has( fieldName );
        } else {
            return getDocument().has( field );
        }
    }

    @Override
    public Value getValue( String field, int dayIndex, int entryIndex ){
        if( improvedView ){
            // Unlike hasValue, a missing row is not checked here, so callers should test hasValue
            // first.
            Document row=findRow( dayIndex, entryIndex );
            String fieldName=getFieldName( field );
            return row.get( fieldName );
        } else {
            return getDocument().get( field );
        }
    }

    private void setValue( String field, int dayIndex, int entryIndex, String value ){
        setValue( field, dayIndex, entryIndex, new Value( value ) );
    }

    @Override
    public void setValue( String field, int dayIndex, int entryIndex, Value value ){
        Document document=getDocument();
        if( improvedView ){
            Document row=findRow( dayIndex, entryIndex );
            String fieldName=getFieldName( field );
            row.setValue( fieldName, value );
        } else {
            document.setValue( field, value );
        }

    }

    /**
     * Linear search through the grid; returns null when no row has this day and entry index.
     */
    private Document findRow( int dayIndex, int entryIndex ){
        for( Value value : getDocument().collectionValue( "DayListGrid" ) ){
            Document row=value.documentLinkValue().checkDocument();
            if( dayIndex == row.intValue( "DayIndex" ) && entryIndex == row.intValue( "EntryIndex" ) ){
                return row;
            }
        }
        return null;
    }

    /**
     * Maps a form field name to a row column: the prefix and everything from the first underscore
     * after it are dropped, and From/To become Start/End, so "Field_NewFrom_3" gives "Start".
     */
    private String getFieldName( String field ){
        if( field.startsWith( "Field_New" ) ){
            field=J.after( field, "Field_New" );
        } else {
            field=J.after( field, "Field_" );
        }
        field=J.beforeFirst( field, "_" );
        if( field.equals( "From" ) ){
            field="Start";
        } else if( field.equals( "To" ) ){
            field="End";
        }
        return field;
    }

    public ValueList getSelectedEntries(){
        return getDocument().collectionValue( "DayListGrid" ).getSelected();
    }

    public void removeEntries( ValueList selected ){
        Document document=getDocument();
        deleteEntries( model, selected );
        try {
            // When the plausibility check fails, the deletion is still saved with the flag set to
            // true, and the warning log is shown instead of a redisplay.
            boolean savingIsOk=model.plausibilityCheck();
            MemoryLog messages=model.getMessages();
            if( savingIsOk ){
                if( messages != null ){
                    model.getTimeTrackerView().showLog( messages, false, true );
                }
                model.save( false );
                // Selection is cleared before the grid is reloaded so no stale rows stay selected.
                document.collectionValue( "DayListGrid" ).selectAll( false );
                reloadColumnConfiguration( "DayListGrid" );
                redisplay();
            } else {
                MemoryLog log=new MemoryLog( application );
                log.log( LogLevel.WARNING, new LocalizedString( "TimeTracker", "Data was not saved" ) );
                log.logAll( messages );
                showLog( log, false, true );
                model.save( true );
            }
        } catch( DatastoreException ex ){
            show( ex );
        } catch( ApplicationException ex ){
            show( ex );
        }
    }

    public int getDayForRow( int row ){
        ValueList rows=getDocument().collectionValue( "DayListGrid" );
        Document rowDocument=rows.get( row ).documentLinkValue().checkDocument();
        return rowDocument.intValue( "DayIndex" );
    }

    @Override
    public void setRemainingTimeInput( boolean flag ){
        remainingTimeInput=flag;

    }

    @Override
    public NumberFormat getUserNumberFormat(){
        return userNumberFormat;
    }

    @Override
    public boolean getImprovedView(){
        return improvedView;
    }

    @Override
    public Format getInternalNoteFormat(){
        return internalNoteFormat;
    }

    @Override
    public String getInternalNoteFormatString(){
        return internalNoteFormatString;
    }

    @Override
    public Comparable<?> getInternalNoteMin(){
        return this.internalNoteMin;
    }

    @Override
    public Comparable<?> getInternalNoteMax(){
        return this.internalNoteMax;
    }

    @Override
    public String getJobId( String what ){
        return jobIds.get( StringUtils.trimAll( what, " " ) );
    }

    @Override
    public EntityFinder getEntityFinder(){
        return entityFinder;
    }

    @Override
    public boolean getRemainingTimeInput(){
        return remainingTimeInput;
    }

    @Override
    public int getNewFieldCount( int day ){
        return NEW_FIELD_COUNT;
    }

    @Override
    public int getAddNewJobsCount(){
        return ADD_NEW_JOBS_COUNT;
    }

    @Override
    public boolean getUpdateOccupation(){
        return updateOccupation;
    }

    @Override
    public Set<SimpleCompoundKey> getBilledTimeTrackings(){
        return billedTimeTrackings;
    }

    @Override
    public boolean getPresetDuration(){
        return presetDuration;
    }

    @Override
    public boolean getPresetLocation(){
        return presetLocation;
    }

    @Override
    public boolean getPresetOccupation(){
        return presetOccupation;
    }

    @Override
    public String getManualDateTimeString( DateTime dateTime ){
        return dateTime.getManualDateTimeString( false, true, false );
    }

    @Override
    public String getInternalName( String what ){
        return model.getApplication().getCaptionBack( "TimeTracker", what );
    }

    /**
     * Keeps the start and rounds the length: a start of 9:00 and an end of 10:07 with a 15-minute
     * step gives 10:00.
     */
    private static DateTime roundEnd( DateTime start, DateTime end, int roundMinutes ){
        long diff=end.getTimeMillis() - start.getTimeMillis();
        // The cast applies to diff before the division, so a difference above the int range in
        // milliseconds (about 24.8 days) would wrap.
        int minutes=(int)diff / 1000 / 60;
        minutes=J.roundInt( minutes, roundMinutes );
        end=new DateTime( start );
        end.add( Calendar.MINUTE, minutes );
        return end;
    }

}
