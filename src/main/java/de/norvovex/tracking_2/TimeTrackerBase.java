package de.norvovex.tracking_2;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.access.AccessManager;
import com.infodesire.v20.access.Group;
import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.common.constants.LogLevel;
import com.infodesire.v20.datastore.CollectionManager;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.datastore.QueryManager;
import com.infodesire.v20.document.CircleException;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Sorting;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.document.link.Links;
import com.infodesire.v20.document.template.DocumentField;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.figures.FigureParam;
import com.infodesire.v20.figures.Result;
import com.infodesire.v20.figures.base.BasicParam;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.velocity.engine.VelocityComponent;
import com.infodesire.v20.locale.LocalizeableObject;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.log.LogMessage;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.log.base.SimpleMemoryLog;
import com.infodesire.v20.parser.query.ParseException;
import com.infodesire.v20.templating.velocity.VelocityTemplateAdapter;
import com.infodesire.v20.templating.velocity.impl.StringTemplateAdapter;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DateUtils;
import com.infodesire.v20.util.DoubleHashtable;
import com.infodesire.v20.util.DurationDisplayStyle;
import com.infodesire.v20.util.MathUtils;
import com.infodesire.v20.util.StringUtils;
import com.infodesire.v20.util.TimePeriod;
import com.infodesire.v20.util.TimePeriodUtils;
import com.infodesire.v20.util.TimePeriods;
import com.infodesire.v20.util.time.PureDate;

import de.norvovex.calendar.Calendar;
import de.norvovex.entity.entities.Employees;
import de.norvovex.pmkernel.Customer;
import de.norvovex.pmkernel.DocumentType;
import de.norvovex.pmkernel.EntityList;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.StandbyMode;
import de.norvovex.pmkernel.WorkingTimeType;
import de.norvovex.pmkernel.cache.ProjectHierarchyCache;
import de.norvovex.pmkernel.document.JobDocument;
import de.norvovex.pmkernel.model.EntityListImpl;
import de.norvovex.project.Employee;
import de.norvovex.project.EmployeeContractCache;
import de.norvovex.project.Job;
import de.norvovex.projectWorkflow.ProjectWorkflowConfig;
import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.TimeTracker;
import de.norvovex.tracking.access.TTPresenceKey;
import de.norvovex.tracking_2.breaks.BreaksManager;
import de.norvovex.tracking_2.breaks.impl.BreaksManagerImpl;
import de.norvovex.tracking_2.breaks.impl.StandardBreaksConfig;
import de.norvovex.tracking_2.config.AssessableTimeMode;
import de.norvovex.tracking_2.config.TTConfigAdapter;
import de.norvovex.tracking_2.config.TTScriptConfig;
import de.norvovex.tracking_2.config.UseAssessableTimeOptions;
import de.norvovex.tracking_2.gui5.Gui5TimeTrackerView;
import de.norvovex.tracking_2.overwrite.Overwrites;
import de.norvovex.tracking_2.util.TTUtils;
import de.norvovex.util.TimeTrackerUtils;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;

public class TimeTrackerBase implements TimeTrackerConstants, JobAccessProvider, PresenceAccessProvider {

	private TimeTracker config;
	private TimeTrackerModel model = new TimeTrackerModelImpl();
	private Application application;
	private Projectile projectile;
	private Calendar calendar;
	private TimeTrackerView timeTrackerView;
	private TimeTrackerViewAdapter ttViewAdapter;
	/**
	 * Day index, then type, then names waiting to be saved.
	 */
	private Map<Integer,Map<TTType,Set<String>>> scheduledForSave = new HashMap<Integer,Map<TTType,Set<String>>>();
	private MemoryLog messages;
	private Document employee;
	private CollectionDocument jobsForEmployee;
	private CollectionDocument allJobsForEmployee;
    public Map<Integer, Map<TTType, Set<String>>> getScheduledForSave() {
		return scheduledForSave;
	}

	private boolean activeOnly = true;
	private DateTime begin;
	private DateTime end;
	private List<Day> days;
	private DoubleHashtable restrictions;
	private int currentDay;
	private Map<String, Double> workingTimeJob;
	private ValueList otherNames;
	private DateTime actualDay;
    private boolean useAccess = true;
	private int accessJob = 9;
	private int accessPresence = 9;
	private int accessProject = 4;
	private Document projectileUser;
	private boolean showAssessableTimeField;
	private AssessableTimeMode assessableTimeMode;
	private boolean overrideAllowPresenceTracking;
	private Map<String, Integer> jobIndices;
    private Map<String, Integer> jobIndicesInternal;
	private boolean filter_withSubProjects;
	private boolean filter_project_hierarchy2;
	private String filter_project_hierarchy1;
	private boolean filter_filterCustomers;
	private Document filterCustomer;
	private Document filterProject;
	private boolean filter_filterRelease;
	private boolean noWarningProjectTimes;
	private Map<String, Double> jobTimeLimitConfig;
	/**
	 * Column visibility per key, filled by evaluateJobQueries.
	 */
	private Map<String, Boolean> jobQueryResults = new HashMap<String, Boolean>();
	private BreaksManager breaksManager;
	private TimeRestrictions timeRestrictions;
	private boolean favoritesOnly = false;
	private boolean noWorkingTimes = true;
	private boolean hourlyVacation = true;
	
	public boolean getHourlyVacations() {
		return hourlyVacation;
	}

	private boolean fullReloadRequired = false;
	public void setFullReloadRequired(boolean fullReloadRequired) {
		this.fullReloadRequired = fullReloadRequired;
	}

	public TimeTrackerBase(
			Application application,
			Document employee,
			DateTime begin,
			DateTime end,
			boolean useAccess,
			TTConfigAdapter configAdapter,
			Projectile projectile )
	{
		this (
				application,
				employee,
				begin,
				end,
				useAccess,
				configAdapter.getConfig(),
				projectile );
	}

	public TimeTrackerBase(
			Application application,
			Document employee,
			DateTime begin,
			DateTime end,
			boolean useAccess,
			TTConfigAdapter configAdapter,
			Projectile projectile,
			boolean favoritesOnly )
	{
		this (
				application,
				employee,
				begin,
				end,
				useAccess,
				configAdapter.getConfig(),
				projectile,
				false,
				favoritesOnly );
	}

	public TimeTrackerBase(
			Application application,
			Document employee,
			DateTime begin,
			DateTime end,
			boolean useAccess,
			TimeTracker config,
			Projectile projectile )
    {
        this(application, employee, begin, end, useAccess, config, projectile, false, false);
    }

	public TimeTrackerBase(
			Application application,
			Document employee,
			DateTime begin,
			DateTime end,
			boolean useAccess,
			TimeTracker config,
			Projectile projectile,
			boolean ignoreTimeRestrictions )
	{
		this(application, employee, begin, end, useAccess, config, projectile, ignoreTimeRestrictions, false);
	}

    /**
     * begin and end are copied, so the caller's objects are never changed. Null stands for today.
     */
    public TimeTrackerBase(
			Application application,
			Document employee,
			DateTime begin,
			DateTime end,
			boolean useAccess,
			TimeTracker config,
			Projectile projectile,
			boolean ignoreTimeRestrictions,
			boolean favoritesOnly )
	{
		this.application = application;
		this.employee = employee;
		this.begin = begin != null ? new DateTime(begin) : new DateTime();
		this.end = end != null ? new DateTime(end) : new DateTime();
		this.config = config;
		this.projectile = projectile;
        this.useAccess = useAccess;
		// The favorites filter is only honored when the configuration shows the selector;
		// otherwise all jobs are listed.
		if (config.getShowFavoriteSelector()) {
			this.favoritesOnly = favoritesOnly;
		}
		currentDay = 0;
		otherNames = new ValueListImpl(application);
		if (this.employee == null) {
			this.employee = projectile.getUser();
		}
		calendar = projectile.getCalendar(getEmployee().stringValue("Filiale"));
		// A broken configuration script aborts construction, because restrictions, tables and
		// colors all come from it.
		try {
			TTScriptConfig ttScriptConfig = new TimeTrackerScriptConfigurator(application);
			timeRestrictions = new TimeRestrictions(application, this.employee, this, this, ttScriptConfig);
            timeRestrictions.setIgnoreTimeRestrictions(ignoreTimeRestrictions);
			createRestrictions(timeRestrictions.getRestrictions()); //restrictions from script
			model.createTemplates(application, timeRestrictions.getTables());
			createColorization(timeRestrictions.getColors());
		} catch (Exception ex) {
			application.log("Error in time tracker configuration script: " + ex);
			application.log(ex);
			throw new RuntimeException("Error in time tracker configuration script: " + ex.getMessage());
		}
		this.begin.setMidnight(false);
		this.end.setMidnight(false);
		actualDay = new DateTime();
		actualDay.setMidnight(false);
		// Without future tracking the range is clamped to today, and begin is then clamped to end
		// so the range is never reversed.
		if (!config.getAllowFutureTracking()) {
			if (this.begin.compare(actualDay) > 0) {
				this.begin = new DateTime(actualDay);
			}
			if (this.end.compare(actualDay) > 0) {
				this.end = new DateTime(actualDay);
			}
		}
		if (this.begin.compare(this.end) > 0) {
			this.begin = new DateTime(this.end);
		}
		showAssessableTimeField =false;
		if (application.getTemplate(DocumentType.TIME_TRACKING_DONE).hasValue("AssessableTime")) {
			showAssessableTimeField = TTUtils.equals(config.getUseAssessableTime(), UseAssessableTimeOptions.USE_AND_SHOW, true);
		}
		assessableTimeMode = TTUtils.parseAssessableTimeMode(config.getAssessableTimeMode(), true);
		filter_project_hierarchy2 = config.getFilter_Project_Hierarchy2();
		filter_withSubProjects = false;
		if (!useFilterProjectHierarchy2())
			filter_withSubProjects = config.getFilter_WithSubProjects();
		filter_filterCustomers = config.getFilter_FilterCustomers();
		filter_project_hierarchy1 = config.getFilter_Project_Hierarchy1();
		filter_filterRelease = config.getFilter_FilterRelease();
		noWarningProjectTimes = config.getNoWarningProjectTimes();
		// Must run before the names are registered below, because it fills jobsForEmployee.
		reload(false, true);
		if (getModel().getAllDefinedTypes().contains(TTType.PRESENCE)) {
			CollectionManager collectionManager = application.getCollectionManager();
			ValueList collection = collectionManager.getCollection("Presence");
			for (int i = 0; i < collection.size(); i++) {
				String name = collection.get(i).stringValue();
				model.addName(application, name, TTType.PRESENCE);
				otherNames.add(new Value(name), (byte) 1);
			}
			// ApplyForPresence names are known to the model but are not offered in otherNames.
			collection = collectionManager.getCollection("ApplyForPresence");
			for (int i = 0; i < collection.size(); i++) {
				String name = collection.get(i).stringValue();
				model.addName(application, name, TTType.PRESENCE);
			}
		}
		model.addName(application, "Break", TTType.CUSTOM);
		if (!config.getSuppressBreaks())
			otherNames.add(new Value("Break"), (byte) 1);
		for (int i = 0; i < jobsForEmployee.getDocumentCount(); i++) {
			Document job = jobsForEmployee.getDocument(i);
			model.addName(application, job.stringValue("Job"), TTType.JOB);
		}
		// Present is handled through come and leave, so it is removed from the list of selectable
		// names.
		int presentIndex = otherNames.getIndex(new Value(WorkingTimeType.PRESENT.toString()));
		if (presentIndex != -1) {
			otherNames.remove(presentIndex);
		}
		Document projectileConfig = projectile.getCustomization("Projectile");
		if(projectileConfig.hasValue("TimeTracker_NoWorkingTimes"))
		{
			noWorkingTimes = projectileConfig.booleanValue("TimeTracker_NoWorkingTimes");
		}
		if (projectileConfig.hasValue("HourlyVacations")) {
			hourlyVacation = projectileConfig.booleanValue("HourlyVacations");
		}
	}

	/**
	 * A date outside the range is ignored.
	 */
	public void scheduleForSave(DateTime day, TTType type, String name) {
		for (int i = 0; i < getDayCount(); i++) {
			if (getDay(i).getDay().compare(day) == 0) {
				scheduleForSave(i, type, name);
				break;
			}
		}
	}


    /**
     * Pending work is keyed by day index, then type, then name. Duplicate names are kept only
     * once. The indices become invalid after a reload, which clears this map.
     */
    public void scheduleForSave(int day, TTType type, String name) {
        Map<TTType, Set<String>> daySchedule = scheduledForSave.get(new Integer(day));
        if (daySchedule == null) {
            daySchedule = new HashMap<TTType, Set<String>>();
            scheduledForSave.put(new Integer(day), daySchedule);
        }
        Set<String> typedDaySchedule = daySchedule.get(type);
        if (typedDaySchedule == null) {
            typedDaySchedule = new HashSet<String>();
            daySchedule.put(type, typedDaySchedule);
        }
        if (!typedDaySchedule.contains(name)) {
            typedDaySchedule.add(name);
        }
    }

    public boolean saveAndCheck() throws DatastoreException, ApplicationException {
		if (plausibilityCheck(true)) {
			save(false);
			return true;
		}
		return false;
	}

	/**
	 * Days are saved in ascending index order. The schedule is cleared before the view refresh, so
	 * a refresh cannot save anything twice. A full reload goes through the view's Reload action;
	 * its failure is only logged.
	 */
	public void save(boolean showOnly) throws DatastoreException, ApplicationException {
		if (showOnly)
		{
			reloadView();
			return;
		}

        boolean hasSaved = false;

        // days are saved in ascending order
        SortedSet<Integer> scheduledSorted = new TreeSet<Integer>();
        for (Integer dayIndex : scheduledForSave.keySet()) {
            scheduledSorted.add(dayIndex);
        }

        for (Integer dayIndex : scheduledSorted) {
            getDay(dayIndex.intValue()).save(scheduledForSave.get(dayIndex));
            hasSaved = true;
        }

		scheduledForSave.clear();

        if (hasSaved) {
            if (fullReloadRequired) {
                try {
                    application.performViewAction(timeTrackerView, "actionEvent:Reload");
                } catch (Exception e) {
                    application.log(e);
                }
            } else {
                reloadView();
            }
        }
	}

    private void reloadView() {
		if (timeTrackerView != null) {
			timeTrackerView.reloadTimeTrackerView(true, true);
		}
		if (ttViewAdapter != null) {
			ttViewAdapter.reloadView(true, true);
		}
	}

	public byte addPresence(int day, String name, byte mode, String subType ) {
		return addPresence(day, name, mode, subType, null, null );
	}

	/**
	 * With a PlanPercents field, mode 1 books 50 % of the plan and every other mode 100 %. Without
	 * that field no percentage is passed.
	 */
	public byte addPresence(int day, String name, byte mode, String subType, String note, String internalNote) {
		DocumentTemplate wtTemplate = application.getTemplate("WorkingTime");
		if (wtTemplate.hasValue("PlanPercents")) {
			Double planPercents = new Double(100);
			if (mode == 1)
				planPercents = new Double(50);
			return getDay(day).add(
					TTType.PRESENCE,
					name,//item
					note,//note
					internalNote,//internalNote
					null,//assessableTime
					null,//normalizedTime
					null,//period
					null,//time
					null,//customer
					null,//occupation
					null,//location
					null,//contract
					null,//costUnit
					null,//ticket
					mode,//tpMode
					true,//useAccess
					subType,//subType
					null,//industrialHours
					null,//networkSection
					null,//travelType
					null,//travelResource
					null,//clearance
					null,//kilometers
					null,
					planPercents,//planpercents
					null,//diamantExportState
					false);//checked
		} else {
			return getDay(day).add(
					TTType.PRESENCE,
					name,//item
					note,//note
					internalNote,//internalNote
					null,//assessableTime
					null,//normalizedTime
					null,//period
					null,//time
					null,//customer
					null,//occupation
					null,//location
					null,//contract
					null,//costUnit
					null,//ticket
					mode,//tpMode
					true,//useAccess
					subType,//subType
					null,//industrialHours
					null,//networkSection
					null,//travelType
					null,//travelResource
					null,//clearance
					null,//kilometers
					null,
					null,//planpercents
					null,//diamantExportState
					false);//checked
		}
	}

	public byte addPeriod(
			int day,
			boolean useAccess,
			DependentTimePeriod dtp)
	{
		return addPeriod(
				day,
				dtp.getType(),
				dtp.getName(),
				dtp.getNote(),
				dtp.getInternalNote(),
				dtp.getAssessableTime(),
				dtp.getNormalizedTime(),
				dtp,
				null,
				dtp.getCustomer(),
				dtp.getOccupation(),
				dtp.getLocation(),
				dtp.getContract(),
				dtp.getCostUnit(),
                dtp.getTicket(),
				dtp.getMode(),
				useAccess,
				dtp.getIndustrialHours(),
				dtp.getNetworkSection(),
				dtp.getTravelType(),
				dtp.getTravelResource(),
				dtp.getClearance(),
				dtp.getKilometers(),
				null,
				dtp.getPercentagePlan(),
				dtp.getDiamantExportState(),
				dtp.getChecked());
	}

	/**
	 * Checks run in this order: permission, then a passive project, then filling, capping and
	 * limiting the assessable time. A missing permission returns 4 for jobs and 5 for presences, a
	 * passive project 43. All other results come from the Day.
	 */
	public byte addPeriod(int day, TTType type, String name, String note, String internalNote, Value assessableTime, Value normalizedTime, TimePeriod period, Double time, DocumentLink customer, DocumentLink occupation, String location, DocumentLink contract, DocumentLink costUnit, DocumentLink ticket, byte mode, boolean useAccess, Double industrialHours, String networkSection, String travelType, String travelResource, String clearance, Integer kilometers, Double partPercent, Double planPercent, String diamantExportState, boolean checked)
	{
		if (useAccess) {
			if ((type == TTType.JOB) && (getJobAccess(name) != 9)) {
				addMessage(day, LogLevel.ERROR, new LocalizedString("TimeTracker","You don't have the permission to add a Timeperiod for $0", name));
				return 4;
			} else if ((type == TTType.PRESENCE) && (getPresenceAccess() != 9)) {
				addMessage(day, LogLevel.ERROR, new LocalizedString("TimeTracker","You don't have the permission to add a Timeperiod for a Presence"));
				return 5;
			}
		}
		if (type == TTType.JOB) {
			boolean projectIsPassive = projectIsPassive(name);
			if (projectIsPassive) {
 				return 43;
			}
            // An empty assessable time is filled with the tracked hours only when the job, or its
            // project, is external under the matching mode. When period is null, time must then be
            // non-null.
            if (J.isNull(assessableTime)) {
				Document job = getJobInternal(getJobIndexInternal(name));
				if (!TTUtils.equals(getConfig().getUseAssessableTime(), UseAssessableTimeOptions.NONE, true)) {
					if (assessableTimeMode != AssessableTimeMode.NONE) {
						if (assessableTimeMode == AssessableTimeMode.EXTERNAL_JOB) {
							if (new Job(job).isExternal())
							{
								if (period != null) {
									assessableTime = new Value(period.getHours());
								} else {
									assessableTime = new Value(time.doubleValue());
								}
							}
						}
						if (assessableTimeMode == AssessableTimeMode.EXTERNAL_PROJECT) {
							Job jobUtil = new Job(job);
							Document project = jobUtil.getProject(false);
							if (project != null && project.booleanValue("External")) {
								if (period != null) {
									assessableTime = new Value(period.getHours());
								} else {
									assessableTime = new Value(time.doubleValue());
								}
							}
						}
					}
				}
			}

			// Capping to the tracked time happens before the configured maximum. Example:
			// assessable 5 h, tracked 4 h, maximum 3 h ends at 3 h.
			if (getConfig().getCapAssessableToActualTime()) {
				if (assessableTime != null) {
					double newHours = 0;
					if (period != null) {
						newHours = period.getHours();
					} else {
						newHours = time;
					}
					if (assessableTime.doubleValue() > newHours) {
						addMessage(day, LogLevel.ERROR, new LocalizedString(null,getDay(day).getDay().getDateString() + ": " +
								new LocalizedString("TimeTracker","Assessable time $0 exceeded tracked time $1",
								StringUtils.formatDuration(assessableTime.doubleValue(),2,DurationDisplayStyle.CLASSIC) + " h",
								StringUtils.formatDuration(newHours,2,DurationDisplayStyle.CLASSIC) + " h")
								.toString(application)));
						assessableTime = new Value(newHours);
					}
				}
			}

			if (assessableTime != null && !getConfig().getNull_MaxAssessableTime()) {
				double max = getConfig().getMaxAssessableTime();
				if (max < assessableTime.doubleValue())
					assessableTime = new Value(max);
			}
		}
		return getDay(day).add(type, name, note, internalNote, assessableTime, normalizedTime, period, time, customer, occupation, location, contract, costUnit, ticket, mode, useAccess, null, industrialHours, networkSection, travelType, travelResource, clearance, kilometers, partPercent, planPercent, diamantExportState, checked);
	}

	/**
	 * Records a Present entry that covers each job period of the current day, so the job times
	 * fall inside presence. When configured, such entries get the default caption as note, since
	 * Present entries may require one.
	 */
	public void comeAndGo() {

		TimePeriods jobPeriods = getPeriods(currentDay, TTType.JOB);
		if (jobPeriods.periodCount() > 0) {
			boolean presentRequiresNote = getConfig().getPresentEntryRequiresNote();
			String note = null;
			if (presentRequiresNote) {
				note = application.getCaption("Workflow", "No comment");
			}
			for (int i = 0; i < jobPeriods.periodCount(); i++) {
				TimePeriod timePeriod = jobPeriods.getPeriod(i);
				addPeriod(currentDay,
						TTType.PRESENCE,
						WorkingTimeType.PRESENT.toString(),
						note,//note
						null,//internalNote
						null,//assessableTime
						null,//normalizedTime
						timePeriod,//period
						null,//time
						null,//customer
						null,//occupation
						null,//location
						null,//contract
						null,//costUnit
                        null,//ticket
						(byte) 0,//mode
						true,//useAccess
						null,//industrialHours
						null,//networkSection
						null,//travelType
						null,//travelResource
						null,//clearance
						null,//Kilometers
						null,//Partpercent
						null,//planPercent
						null,//diamant export state
						false);//Checked
			}
		}
	}

	public Day getDay(int day) {
		return days.get(day);
	}

	public Day getDay(DateTime date) {
		return days.get(getDayIndex(date));
	}

	public int getDayIndex(DateTime date) {
		for (int i = 0; i < days.size(); i++) {
			if (days.get(i).getDay().equals(date)) {
				return i;
			}
		}
		return -1;
	}

	public Projectile getProjectile() {
		return projectile;
	}

	public void restrictHoursPeriod(DependentTimePeriod period) {
		DateTime day = period.getDay();
		// The Day is found by its distance in days from begin, so the period must lie within the
		// range.
		Day dependent = getDay((int) begin.daysTill(day));
		restrictHoursPeriod(period, dependent, day);
	}

	/**
	 * First, the part of the day that the restriction allows, minus the time already booked in the
	 * same tables, limits the period. Then each table's MaxTime limits it further: 0 means no
	 * limit and -1 means the employee's working time for the day. Example: MaxTime 8 h with 6 h
	 * booked leaves 2 h.
	 */
	public void restrictHoursPeriod(DependentTimePeriod period, Day dependent, DateTime day) {
		double time = period.getHours();
		Restriction restriction = (Restriction) restrictions.get(period.getType(), period.getName());
		if (restriction != null) {
			List<String> tables = model.findTables(period.getType(), period.getName());
			TimePeriods overlappingTime = new TimePeriods();
			for (int i = 0; i < tables.size(); i++) {
				overlappingTime.add(dependent.getPeriodsOfTable(tables.get(i)));
			}
			TimePeriods allowedTime = new TimePeriods();
			DateTime dayBegin = new DateTime(day);
			DateTime dayEnd = new DateTime(dayBegin);
			// Field 5 is the day of month, so the allowed window is the whole day from midnight to
			// the next midnight.
			dayEnd.add(5, 1);
			allowedTime.add(new TimePeriod(dayBegin, dayEnd));
			allowedTime = restriction.restrict(allowedTime, dependent, period.getType(), period.getName(), false);
			allowedTime.cutOut(overlappingTime);
			double availableTime = allowedTime.getTimeInHours();
			if (time > availableTime) {
				period.setTimeInHours(availableTime);
				addMessage(period.getDay(),LogLevel.WARNING,new LocalizedString(null,application.getCaption("Value.Presence", period.getName())
						+ ": "
						+ application.getCaption("TimeTracker", "Only")
						+ " "
						+ availableTime
						+ "h "
						+ application.getCaption("TimeTracker", "of")
						+ " "
						+ time
						+ "h " + application.getCaption("TimeTracker", "were allowed due to overlapping time" )+ " "));
			}
			for (int i = 0; i < tables.size(); i++) {
				String tableName = tables.get(i);
				String maxTime = model.getTableAttribute(tableName, "MaxTime");
				double hours = new Value(maxTime).doubleValue();
				if (hours != 0) {
					if (hours == -1) {
						hours = getWorkingTimeDay(day);
					}
					double actual = dependent.getTableTotal(tableName);
					if (hours - actual < availableTime) {
						availableTime = hours - actual;
					}
				}
			}
			if (period.getHours() > availableTime) {
				period.setTimeInHours(availableTime);
				addMessage(period.getDay(),LogLevel.WARNING,new LocalizedString(null,application.getCaption("Value.Presence", period.getName())
						+ ": "
						+ application.getCaption("TimeTracker", "Only")
						+ " "
						+ availableTime
						+ "h "
						+ application.getCaption("TimeTracker", "of")
						+ " "
						+ time
						+ "h " + application.getCaption("TimeTracker", "were allowed due to maximum time of the tables" ) + " "));
			}
			// For a non-zero mode the entry is all or nothing. If any cut happened, the hours drop
			// to 0 and an error is logged.
			if (period.getMode() != 0) {
				if (time != period.getHours()) {
					period.setTimeInHours(0);
					addMessage(period.getDay(),LogLevel.ERROR,new LocalizedString(null,application.getCaption("Value.Presence", period.getName())
							+ ": "
							+ application.getCaption("TimeTracker", "Could not add entry: not enougth free time on day available")));
				}
			}
		}
	}

	/**
	 * Returns 35 when project, working or total time exceeds the hours of the date. Exceeding the
	 * advised values only warns. The period's own hours count toward its type and are not in the
	 * total.
	 */
	public byte checkHoursPeriod(DependentTimePeriod period, Day dependent, DateTime date) {
		byte result = 0;
		double time = period.getHours();
		Day day = getDay(date);
		TimePeriods projectTimePeriods = day.getPeriods(TTType.JOB);
		double projectTimeUnfixed = day.getUnfixedTime(TTType.JOB);
		double projectTime = projectTimePeriods.getTimeInHours() + projectTimeUnfixed;
		if (period.getType() == TTType.JOB) {
			projectTime += time;
		}
		TimePeriods workTimePeriods = day.getPeriods(TTType.PRESENCE);
		double workTimeUnfixed = day.getUnfixedTime(TTType.PRESENCE);
		double workTime = workTimePeriods.getTimeInHours() + workTimeUnfixed;
		if (period.getType() == TTType.PRESENCE) {
			workTime += time;
		}
		TimePeriods totalTimePeriods = new TimePeriods(projectTimePeriods);
		totalTimePeriods.add(workTimePeriods);
		double totalTime = totalTimePeriods.getTimeInHours() + projectTimeUnfixed + workTimeUnfixed;
		double maxHours = DateUtils.getHours(date);
		if (projectTime > maxHours) {
			addMessage(date,LogLevel.ERROR,new LocalizedString(null,date.getDateString() + ", " + application.getCaption("TimeTracker", "Project time") + " > " + maxHours + "h"));
			result = 35;
		} else if (projectTime > config.getMaximumAdvisedDailyProjecttime()) {
			addMessage(date,LogLevel.WARNING,new LocalizedString(null,date.getDateString() + ", " + application.getCaption("TimeTracker","tracked time exceeds advised daily projecttime of $0 h", new Double(config.getMaximumAdvisedDailyProjecttime()).toString())));
		}
		if (workTime > maxHours) {
			addMessage(date,LogLevel.ERROR,new LocalizedString(null,date.getDateString() + ", " + application.getCaption("TimeTracker", "Working time") + " > " + maxHours + "h"));
			result = 35;
		} else if (workTime > config.getMaximumAdvisedDailyWorktime()) {
			addMessage(date,LogLevel.WARNING,new LocalizedString(null,date.getDateString() + ", " + application.getCaption("TimeTracker","tracked time exceeds advised daily worktime of $0 h", new Double(config.getMaximumAdvisedDailyWorktime()).toString())));
		}
		if (totalTime > maxHours) {
			addMessage(date,LogLevel.ERROR,new LocalizedString(null,date.getDateString() + ", " + application.getCaption("TimeTracker", "Total time") + " > " + maxHours + "h"));
			result = 35;
		} else if (totalTime > config.getMaximumAdvisedDailyTotaltime()) {
			addMessage(date,LogLevel.WARNING,new LocalizedString(null,date.getDateString() + ", " + application.getCaption("TimeTracker","tracked time exceeds advised daily totaltime of $0 h", new Double(config.getMaximumAdvisedDailyTotaltime()).toString())));
		}
		return result;
	}

	public Calendar getCalendar() {
		return calendar;
	}

	public TimeTrackerView getTimeTrackerView() {
		return timeTrackerView;
	}

	public void setTimeTrackerView(TimeTrackerView timeTrackerView) {
		this.timeTrackerView = timeTrackerView;
	}

	public void setTimeTrackerViewAdapter(TimeTrackerViewAdapter ttViewAdapter) {
		this.ttViewAdapter = ttViewAdapter;
	}

	public boolean checkDayChange(ActionEvent actionEvent, boolean jobListViewEvent) throws DatastoreException, IOException, ApplicationException {
		return timeTrackerView.dayChange(actionEvent, jobListViewEvent);
	}

	/**
	 * Hands the collected messages to the caller and starts a new log, so each message is
	 * delivered once.
	 */
	public MemoryLog getMessages() {
		MemoryLog result = messages;
		messages = null;
		return result;
	}

	public boolean hasErrorMessages() {
		if (messages != null) {
			Iterator<?> iterator = messages.iterator();
			while (iterator.hasNext()) {
				LogMessage logMessage = (LogMessage) iterator.next();
				if (logMessage.getLevel() == LogLevel.ERROR)
					return true;
			}
		}
		return false;
	}

	public void addMessage(DateTime day, LogLevel type, LocalizeableObject message) {
		if (messages == null) {
			messages = new SimpleMemoryLog(application);
		}
		if (day != null && getDayCount() != 1) {
			LocalizedString messageDate = new LocalizedString(null,day.getDateString() + ": ");
			messageDate.append(message);
			messages.log(type, message);
		} else {
			messages.log(type, message);
		}
	}

	public void addMessage(int dayIndex, LogLevel type, LocalizedString message) {
		// -1 means a message without a date.
		DateTime day = dayIndex == -1 ? null : getDate(dayIndex);
		addMessage(day, type, message);
	}

	public boolean isDayType(DateTime day, DayType dayType) {
		boolean result = false;
		if (dayType == DayType.ANY_DAY) {
			result = true;
		} else if (dayType == DayType.ACTUAL_DAY) {
			DateTime actualDay = new DateTime();
			// same day of year (6) and same year (1)
			if (day.get(6) == actualDay
					.get(6)
					&& day.get(1) == actualDay.get(1)) {
				result = true;
			} else {
				result = false;
			}
		} else if (dayType == DayType.WORK_DAY) {
			double estimatedTimeOnDay = getWorkingTimeDay(day);
			if (estimatedTimeOnDay > 0)
				result = true;
		} else if (dayType == DayType.HOLIDAY) {
			EmployeeContractCache contractsCache = EmployeeContractCache
					.getEmployeeContractsCache(application.currentTransaction());
			SortedMap<DateTime, Document> projectsCache = new TreeMap<DateTime, Document>();
			result = projectile.isHoliday(getCalendar().getFiliale(),
					getEmployee(), new PureDate(day), contractsCache,
					projectsCache) == 2;
		} else if (dayType == DayType.MONDAY) {
			result = day.get(7) == 2;
		} else if (dayType == DayType.TUESDAY) {
			result = day.get(7) == 3;
		} else if (dayType == DayType.WEDNESDAY) {
			result = day.get(7) == 4;
		} else if (dayType == DayType.THURSDAY) {
			result = day.get(7) == 5;
		} else if (dayType == DayType.FRIDAY) {
			result = day.get(7) == 6;
		} else if (dayType == DayType.SATURDAY) {
			result = day.get(7) == 7;
		} else if (dayType == DayType.SUNDAY) {
			result = day.get(7) == 1;
		}
		return result;
	}

	private void createRestrictions(ValueList allRestrictions) {
		restrictions = new DoubleHashtable();
		for (int i = 0; i < allRestrictions.size(); i++) {
			DocumentLink restrictionLink = allRestrictions.get(i).documentLinkValue();
			if (restrictionLink != null) {
				restrictionLink.setAccessControl(false);
				Document restriction = null;
				restriction = restrictionLink.checkDocument();
				try {
					addRestriction(restriction);
				} catch (ClassNotFoundException ex) {
					application.log(ex, "Problem in restriction definition: " + restriction.debug());
				}
			}
		}
	}

	private void addRestriction(Document restrictionDoc) throws ClassNotFoundException {
		String name = restrictionDoc.stringValue("Item");
		TTType type = TTType.forName(restrictionDoc.stringValue("Type"));
		restrictions.put(type, name, createRestriction(restrictionDoc));
	}

	protected Restriction createRestriction(Document restrictionDoc) throws ClassNotFoundException {
		ValueList allow = restrictionDoc.collectionValue("Allow");
		ValueList deny = restrictionDoc.collectionValue("Deny");
		Restriction restriction = new Restriction(this);
		ValueList special = restrictionDoc.collectionValue("Special");
		if (special != null) {
			for (int i = 0; i < special.size(); i++) {
				restriction.setSpecial(special.get(i).stringValue());
			}
		}
		for (int i = 0; i < allow.size(); i++) {
			DocumentLink dayLink = allow.get(i).documentLinkValue();
			if (dayLink != null) {
				dayLink.setAccessControl(false);
				Document day = dayLink.checkDocument();
				DayType dayType = DayType.forName(day
						.stringValue("Type"));
				ValueList periods = day.collectionValue("Periods");
				for (int j = 0; j < periods.size(); j++) {
					DocumentLink timeLink = periods.get(j).documentLinkValue();
					if (timeLink != null) {
						timeLink.setAccessControl(false);
						Document time = timeLink.checkDocument();
						String begin = time.stringValue("Begin");
						String end = time.stringValue("End");
						try {
							DateTime beginTime = new DateTime();
							beginTime.setTime(begin, false);
							DateTime endTime = new DateTime();
							endTime.setTime(end, false);
							restriction.allow(dayType, new TimePeriod(
									beginTime, endTime));
						} catch (Exception ex) {
							application.log(ex);
						}
					}
				}
			}
		}
		for (int i = 0; i < deny.size(); i++) {
			DocumentLink dayLink = deny.get(i).documentLinkValue();
			if (dayLink != null) {
				dayLink.setAccessControl(false);
				Document day = dayLink.checkDocument();
				DayType dayType = DayType.forName(day.stringValue("Type"));
				ValueList periods = day.collectionValue("Periods");
				for (int j = 0; j < periods.size(); j++) {
					DocumentLink timeLink = periods.get(j).documentLinkValue();
					if (timeLink != null) {
						timeLink.setAccessControl(false);
						Document time = timeLink.checkDocument();
						String begin = time.stringValue("Begin");
						String end = time.stringValue("End");
						try {
							DateTime beginTime = new DateTime();
							beginTime.setTime(begin, false);
							DateTime endTime = new DateTime();
							endTime.setTime(end, false);
							restriction.deny(dayType, new TimePeriod(
									beginTime, endTime));
						} catch (Exception ex) {
							application.log(ex);
						}
					}
				}
			}
		}
		return restriction;
	}

	public void setTime(DateTime start, DateTime end) {
		setTime(start, end, config.getAllowFutureTracking());
	}

	/**
	 * Both ends are rounded at field 5, the day of month, and clamped like in the constructor.
	 * currentDay goes back to 0 so the reload can pick the last weekday.
	 */
	public void setTime(DateTime start, DateTime end, boolean allowFutureTracking) {
		begin = start != null ? new DateTime(start) : new DateTime();
		this.end = end != null ? new DateTime(end) : new DateTime();
		begin.round(5, true);
		this.end.round(5, true);
		DateTime actualDay = new DateTime();
		actualDay.round(5, true);
		if (!allowFutureTracking) {
			if (begin.compare(actualDay) > 0) {
				begin = new DateTime(actualDay);
			}
			if (this.end.compare(actualDay) > 0) {
				this.end = new DateTime(actualDay);
			}
		}
		if (begin.compare(this.end) > 0) {
			begin = new DateTime(this.end);
		}
		currentDay = 0;
		reload(false, true);
	}

	/**
	 * A step of exactly 7 days is treated as a week move. The start snaps to Monday, and the end
	 * to Sunday with the employee's weekend option or to Friday without it. Any other step moves a
	 * single day with begin equal to end.
	 */
	public void changeDay(int difference) {
		DateTime start = new DateTime(begin);
		boolean week = Math.abs(difference) == 7;
		start.add(5, difference);
		if (week) {
			// field 7 is the day of week: 1 = Sunday, 2 = Monday, ...
			if (start.get(7) > 2) {
				start.set(7, 2);
			} else if (start.get(7) == 1) {
				if (difference < 0) {
					start.add(7,1);
				} else if (difference > 0) {
					start.set(7, 2);
				}
			}
		}
		DateTime end = new DateTime(start);
		if (week) {
			if (
					employee.hasValue("TimeTrackerPeriodWithWeekend") &&
							employee.booleanValue("TimeTrackerPeriodWithWeekend")
					) {
				end.set(7, 1);
			} else {
				end.set(7, 6);
			}
		}
		setTime(start, end);
	}

	public boolean plausibilityCheck() {
		return plausibilityCheck(true);
	}

	/**
	 * All days are checked and every message is collected before the verdict. Any failed check
	 * makes the result false, but later checks still run so that the user sees all problems. Job
	 * time limits are summed per job across all days first and checked against the estimate
	 * afterwards.
	 */
	public boolean plausibilityCheck(boolean logWarnings) {
		boolean savingIsAllowed = true;
		Hashtable<String,Double> jobTimeSumHT = new Hashtable<String,Double>();
		Hashtable<String,List<Value>> jobTimeDatesHT = new Hashtable<String,List<Value>>();
		Hashtable<String,DateTime> jobTimeDayHT = new Hashtable<String,DateTime>();
		Hashtable<String,Double> actualTimeProject = new Hashtable<String,Double>();
		Hashtable<String,Double> estimatedTimeProject = new Hashtable<String,Double>();
		boolean useNoteCheck = application.getTemplate("Job").hasValue("TTNoteNotNull");
		for (int i = 0; i < getDayCount(); i++) {
			Day day = getDay(i);
			DateTime date = day.getDay();
			TimePeriods jobTimePeriods = day.getPeriods(TTType.JOB);
			if(!day.plausibilityCheck(logWarnings))
			{
				savingIsAllowed=false;
			}
			if (jobTimePeriods.size() > 0) {
				List<DependentTimePeriod> allTimePeriods = day.getPeriods(false, true, true);
				for (int j = 0; j < allTimePeriods.size(); j++) {
					DependentTimePeriod period = allTimePeriods.get(j);
					if (period.getType() == TTType.JOB) {
						String jobName = period.getName();
						int jobIndex = getJobIndex(jobName);
						if (jobIndex > -1) {
							Document projectDoc = null;
							Document jobDoc = getJob(jobIndex);
							try {
								// The job and its project are reloaded so the limit flags reflect
								// the stored state, not a cached copy.
								jobDoc.reload();
							} catch (Exception ex) {
								application.log(ex);
							}
							boolean limitTimeTracking = jobDoc.booleanValue("LimitTimeTracking");
							boolean limitTimeProcess = jobDoc.booleanValue("LimitTimeProcess");
							boolean limitTimeProject = false;
							try {
								if (J.notNull(jobDoc.getValue("Project"))) {
									projectDoc = jobDoc.followLink("Project", false);
									if (projectDoc != null) {
										projectDoc.reload();
										limitTimeProject = projectDoc.booleanValue("LimitTimeProject");
									}
								}
							} catch (Exception e) {
								application.log(e);
							}

							if (useNoteCheck && jobDoc.booleanValue("TTNoteNotNull")) {
								String note = period.getNote();
								if (note == null || note.isEmpty()) {
									savingIsAllowed = false;
									addMessage(date,LogLevel.ERROR, new LocalizedString("TimeTracker","Note must be filled '$0', therefore saving is not possible.", jobDoc.getDisplayName(true)));
								}
							}

							if (limitTimeTracking || limitTimeProcess || limitTimeProject) {
								// Only jobs with some time limit are summed. The dates are
								// remembered so the stored times on those dates can be left out of
								// the query below.
								double addTime = period.getHours(false);
								Double jobSumDay = new Double(0);
								if (jobTimeSumHT.containsKey(jobName)) {
									jobSumDay = jobTimeSumHT.get(jobName);
								}
								jobSumDay = new Double(jobSumDay.doubleValue() + addTime);
								jobTimeSumHT.put(jobName, jobSumDay);

								List<Value> jobDates = new ArrayList<Value>();
								if (jobTimeDatesHT.containsKey(jobName)) {
									jobDates = jobTimeDatesHT.get(jobName);
								}
								jobDates.add(new Value(date));
								jobTimeDatesHT.put(jobName, jobDates);
								jobTimeDayHT.put(jobName, date);
							}
						}
					}
				}
			}
			// actualTimeOK runs only while saving is still allowed, and capping only after it
			// passes. Once one day fails, later days are neither checked nor capped.
			if(savingIsAllowed)
			{
				savingIsAllowed = TimeTrackerUtils.actualTimeOK(this, day.getPeriods(true, true, true), day, i);
			}
			if(savingIsAllowed){
				TimeTrackerUtils.capDayTimes(this,day.getPeriods(true, true, true),day);
			}
		}
		Iterator<String> iterator = jobTimeSumHT.keySet().iterator();
		while (iterator.hasNext()) {
			String jobName = iterator.next();
			int jobIndex = getJobIndex(jobName);
			List<Value> jobDates = jobTimeDatesHT.get(jobName);
			DateTime date = jobTimeDayHT.get(jobName);
			if (jobIndex > -1) {
				Document projectDoc = null;
				DocumentLink projectLink = null;
				Document jobDoc = getJob(jobIndex);
				DocumentLink jobLink = jobDoc.createDocumentLink();
				boolean limitTimeTracking = jobDoc.booleanValue("LimitTimeTracking");
				boolean limitTimeProcess = jobDoc.booleanValue("LimitTimeProcess");
				boolean limitTimeProject = false;
				try {
					if (J.notNull(jobDoc.getValue("Project"))) {
						projectLink = jobDoc.documentLinkValue("Project");
						projectDoc = application.load(projectLink);
						if (projectDoc != null) {
							limitTimeProject = projectDoc.booleanValue("LimitTimeProject");
						}
					}
				} catch (DataNotFoundException e) {
					application.log(e);
				}
				if (limitTimeTracking || limitTimeProcess || limitTimeProject) {
					double estimatedTime = jobDoc.doubleValue("EstimatedTime");
					double estimatedTimeAll = 0;
					double projectActualTime = 0;
					double addTimeAll = 0;
					double actualTime = 0;
					double actualTime2 = 0;
					double estimatedTime2 = 0;
					double addTime = jobTimeSumHT.get(jobName).doubleValue();
					EntityList<de.norvovex.pmkernel.Job> jobs = new EntityListImpl<de.norvovex.pmkernel.Job>();
					de.norvovex.pmkernel.Job job = new de.norvovex.pmkernel.Job(jobDoc);
					de.norvovex.pmkernel.Process process = job.getProcess();
					actualTime2 = process.getActualTime();
					estimatedTime2 = process.getEstimatedTime();
					// A process limit without a job limit compares against the summed estimates of
					// all jobs in the process. The jobs list stays empty otherwise, and the query
					// below then matches this job only.
					if (limitTimeProcess && !limitTimeTracking) {
						estimatedTime = 0;
						jobs = process.getJobs();
						int max = jobs.size();
						for (int j = 0; j < max; j++) {
							de.norvovex.pmkernel.Job jobEntity = jobs.get(j);
							estimatedTime = estimatedTime + jobEntity.getEstimatedTime();
						}
					}
					Query query = new Query();
					query.setAccessControl(false);
					query.setDocumentType(DocumentType.TIME_BIT);
					if (jobDoc.booleanValue("LimitTimeTracking")) {
						query.add("Job", "=", new Value(jobLink));
					} else {
						int max = jobs.size();
						if (max <= 1) {
							query.add("Job", "=", new Value(jobLink));
						} else if (max > 1) {
							QueryExpression[] exp = new QueryExpression[max];
							for (int j = 0; j < max; j++) {
								de.norvovex.pmkernel.Job jobEntity = jobs.get(j);
								exp[j] = Query.exp
										("Job", "=",
										new Value(jobEntity.getDocument().createDocumentLink())
								);
							}
							query.add( new QueryExpression(false, exp) );
						}
					}
					// For each date that has entries for this job in the tracker, a combined
					// condition on that date and job is added. The third QueryExpression argument
					// decides how that condition applies to the stored entries.
					for (int dateIndex = 0; dateIndex < jobDates.size(); dateIndex++) {
						QueryExpression[] exp = new QueryExpression[2];
						exp[0] = Query.exp("Date", "=", jobDates.get(dateIndex));
						exp[1] = Query.exp("Job", "=", new Value(jobLink));
						query.add(new QueryExpression(true, exp, true));
					}
					query.setSpecialProperty("SQL_FieldRequired_1", new Value("Time"));
					CollectionDocument jobTimesTracked = application.performQuery(query);
					for (int ttIndex = 0; ttIndex < jobTimesTracked.getDocumentCount(); ttIndex++) {
						Document ttDoc = jobTimesTracked.getDocument(ttIndex);
						actualTime += ttDoc.doubleValue("Time");
					}
					double tolerance = getConfig().getRoundingTolerance();
					// The project limit compares the project's planned time against its actual
					// time. The actual time has the stored entries on the tracked dates removed
					// and the tracker's unsaved times of all project jobs added instead.
					if (limitTimeProject) {
						try {
							FigureParam figureParam = BasicParam.total(projectDoc,true);
							String projectName = Links.getFirstKey(application, projectLink);
							// The planning and actual figures are cached per project name for this
							// check, since several jobs can share a project.
							if (estimatedTimeProject.containsKey(projectName)) {
								estimatedTimeAll = ((Double) estimatedTimeProject.get(projectName)).doubleValue();
							} else {
								FigureAgeDefinition maxAge = new FigureAgeDefinition(0);
								Result result = projectDoc.getFigure(application.getFiguresManager(), projectDoc.getIndex("ProjectTimePlanning"),figureParam, maxAge, true);
								estimatedTimeAll = result.getValue().getValue().doubleValue();
								estimatedTimeProject.put(projectName, estimatedTimeAll);
							}
							if (actualTimeProject.containsKey(projectName)) {
								projectActualTime = ((Double) actualTimeProject.get(projectName)).doubleValue();
							} else {
								FigureAgeDefinition maxAge = new FigureAgeDefinition(0);
								Result result = projectDoc.getFigure(application.getFiguresManager(), projectDoc.getIndex("ActualTime"),figureParam, maxAge, true);
								projectActualTime = result.getValue().getValue().doubleValue();
								actualTimeProject.put(projectName, projectActualTime);
							}
							addTimeAll = excludeTimesFromActualTT(jobDates, projectLink,jobTimeSumHT, true);
							projectActualTime = projectActualTime - excludeTimesFromActualTT(jobDates, projectLink,jobTimeSumHT, false);
						} catch (DataNotFoundException e) {
							application.log(e);
						}
					}
					// The tolerance from the configuration allows for rounding. Example: estimate
					// 10 h, tolerance 0.05, actual 7 h plus 3.04 h new is still accepted.
					if ((limitTimeTracking || limitTimeProcess) && MathUtils.greater(actualTime + addTime, estimatedTime, tolerance)) {
						savingIsAllowed = false;
						if (limitTimeTracking) {
							addMessage(date,LogLevel.ERROR, new LocalizedString("TimeTracker","No further time must be tracked for job $0 as estimated time ($1 h) would be exceeded thereby",
									jobDoc.getDisplayName(false),StringUtils.printPrecision(estimatedTime, 2)));
						} else {
							addMessage
									(date,
									LogLevel.ERROR,
									new LocalizedString("TimeTracker","Total effort of process has been exceeded, therefore saving the document $2 is not possible. Estimated time of process: $0/ Actual time of process: $1",
											StringUtils.printPrecision(estimatedTime2, 2),
											StringUtils.printPrecision(actualTime2, 2),
											jobDoc.getDisplayName(false) )
											);

						}
					} else if (limitTimeProject && MathUtils.greater((projectActualTime + addTimeAll), estimatedTimeAll, tolerance)) {
						savingIsAllowed = false;
						addMessage(date,LogLevel.ERROR, new LocalizedString("TimeTracker",
								"Total effort of '$0' has been exceeded, '$1', therefore saving the document is not possible. Estimated time of project: $2",
								projectDoc.getDisplayName(false), jobDoc.getDisplayName(true),StringUtils.printPrecision(estimatedTimeAll, 2)));
					} else {
						// check whether an additional plan should be requested
						boolean checkRest = false;
						// The additional-plan dialog is only offered for jobs that have unsaved
						// edits, not for every job with a limit.
						Map<Integer, Map<TTType, Set<String>>> scheduledForSave = getScheduledForSave();
						if (scheduledForSave.size() > 0) {
							for (int i = 0; i < getDayCount(); i++) {
								Map<TTType, Set<String>> typeMap = scheduledForSave.get(new Integer(i));
								if (typeMap != null) {
									if (typeMap.containsKey(TTType.JOB)) {
										Set<String> jobSet = typeMap.get(TTType.JOB);
										if (jobSet.contains(jobDoc.stringValue("Job")))
											checkRest = true;
									}
								}
							}
						}
						if (checkRest) {
							// Example: estimate 10 h, actual 6 h, new 3 h gives diffRest 1 h. With
							// threshold 5 and limit 2 days, 10 > 5 and 2 > 1, so the dialog is
							// shown. The percent rule gives 1 / 10 * 100 = 10 %, which triggers
							// for a limit of 15 %. The percent rule is only checked when the days
							// rule did not already trigger.
							double diffRest = estimatedTime - actualTime - addTime;
							double thresholdDaysTTWarning = getConfig().getThresholdDaysTTWarning();
							double limitDaysTTWarning = getConfig().getLimitDaysTTWarning();
							double limitPercentTTWarning = getConfig().getLimitPercentTTWarning();
							boolean warningRequired = false;
							if (thresholdDaysTTWarning > 0 && limitDaysTTWarning > 0) {
								if (MathUtils.greater(estimatedTime, thresholdDaysTTWarning, 0.02)) {
									if (MathUtils.greater(limitDaysTTWarning, diffRest, 0.02)) {
										warningRequired = true;
									}
								}
							}
							if (limitPercentTTWarning > 0 && warningRequired == false) {
								double diffPlanPercent = 0;
								if (estimatedTime > 0) {
									diffPlanPercent = diffRest / estimatedTime * 100;
									if (MathUtils.greater(limitPercentTTWarning, diffPlanPercent, 0.02)) {
										warningRequired = true;
									}
								}
							}

							if (warningRequired) {
								View dialog = Gui5TimeTrackerView.creatAdditionalPlanRequestDialog(jobDoc, employee, diffRest, application);
								if (timeTrackerView != null) {
									dialog.setActionListener(timeTrackerView.getActionListener());
								}
								if (ttViewAdapter != null) {
									// When both views exist, the adapter's listener is set last.
									dialog.setActionListener(ttViewAdapter.getViewActionListener());
								}
								application.showView(dialog);
							}
						}
					}
				}
			}
		}
		return savingIsAllowed;
	}

	/**
	 * With ttOpen, returns the tracker's unsaved hours summed over the project's jobs, counting
	 * each job once. Without it, returns the stored hours of that project's jobs on the given
	 * dates. Load and query errors are logged and yield what was summed so far.
	 */
	private double excludeTimesFromActualTT(List<Value> jobDates, DocumentLink projectLink, Hashtable<String, Double> jobs, boolean ttOpen) {
		double addTime=0;
		ValueList getJobs = new ValueList();
		Query query2 = Query.create(false, DocumentType.TIME_BIT);
		if (ttOpen) {
			try {
				Document project = application.load(projectLink);
				if (project != null) {
					ValueList jobsList = project.collectionValue("Jobs");
					for (Value jobValue : jobsList) {
						String jobName = Links.getFirstKey(application, jobValue .documentLinkValue());
						if (!getJobs.contains(new Value(jobName)) && jobs.containsKey(jobName)) {
							addTime = addTime + ((Double) jobs.get(jobName)).doubleValue();
							getJobs.add(new Value(jobName));
						}
					}
				}
			} catch (DataNotFoundException e1) {
				application.log(e1);
			}
		} else {
			for (int dateIndex = 0; dateIndex < jobDates.size(); dateIndex++) {
				QueryExpression[] exp = new QueryExpression[3];
				exp[0] = Query.exp("Date", "=", jobDates .get(dateIndex));
				exp[1] = Query.exp("Job", "->", "Job");
				exp[2] = Query.exp("Job.Project", "=", new Value(projectLink));
				query2.add(new QueryExpression(true, exp, false) );
			}
			query2.setSpecialProperty
					("SQL_FieldRequired_1",
							new Value("Time"));
			CollectionDocument jobTimesTrackedExcluce = application
					.performQuery(query2);
			try {
				for (int ttIndex = 0; ttIndex < jobTimesTrackedExcluce
						.getDocumentCount(); ttIndex++) {
					Document ttDoc = jobTimesTrackedExcluce
							.getDocument(ttIndex);
					addTime = addTime
							+ ttDoc.doubleValue("Time");
				}
			} catch (Exception e) {
				application.log(e);
			}
		}
		return addTime;
	}

	public double getWorkingTimeDay(DateTime day) {
		try {
			Employee empUtil = new Employee(getEmployee());
			double estimatedTime = empUtil.getEstimatedWorkingTime(day);
			return estimatedTime;
		} catch (DatastoreException ex) {
			application.log(ex);
		}
		return 0;
	}

	/**
	 * Returns free jobs of active projects, plus jobs without a project, filtered in turn by the
	 * project's employee list, the units, the skills, the abstract team assignments and the
	 * representing employees. Free jobs already copied for this employee are removed. A template
	 * without a Free field yields an empty list.
	 */
	public ValueList getFreeJobs(
			boolean filterSkills, boolean filterUnits, boolean filterProjects,
			boolean filterAbstract, boolean filterReleased, QueryExpression extraFilter)
	{
		if (application.getTemplate("Job").hasValue("Free")) {
			Query q = new Query();
			q.setAccessControl(false);
			q.setSpecialProperty("SQL_LoadAll", new Value(true));
			q.setDocumentType("Job");
			q.add(Query.exp("Free", "=", new Value(true)));
			if (filterReleased) {
				q.add(Query.exp("AutomatedReleaseForTimeTracker", "=", new Value(true)));
			}
			ProjectWorkflowConfig projectWorkflowConfig = (ProjectWorkflowConfig) application.getComponentOfType(ProjectWorkflowConfig.class);
			Collection<?> states = projectWorkflowConfig.getActiveStates();
			q.add("Project","->","Project");
			QueryExpression[] expressions = new QueryExpression[states.size() + 1];
			int i=0;
			for (Object state : states) {
				expressions[i++] = Query.exp("Project.Active","=", (Value)state);
			}
			expressions[i++] = Query.exp("Project.Active","=", new Value((byte) 8));
			q.add (Query.or(expressions));
			if (application.getTemplate("Job").getField("Free").getProperty("ForProjectTeamOnly", new Value(false)).booleanValue())
			{
				q.add(Query.exp("Project.ProjectTeam","~", new Value(getEmployee().createDocumentLink())));
			}

			if (extraFilter != null)
				q.add(extraFilter);

			CollectionDocument freeJobs = application.performQuery(q);
			Document employee = getEmployee();

			//free jobs
			ValueList localFree = new ValueListImpl(freeJobs.getCollection());
			ValueList activeProjects = new ValueListImpl(application);
			for (int freeIndex = 0; freeIndex < localFree.size(); freeIndex++) {
				Document job = localFree.get(freeIndex).documentLinkValue().checkDocument();
				if (job.documentLinkValue("Project") == null) {
					activeProjects.add(new Value(new DocumentLink(job)));
				} else {
					boolean addJob = true;
					try {
						if (filterProjects) {
							DocumentLink projectLink = job.documentLinkValue("Project");
							projectLink.setAccessControl(false);
							Document project = application.getDocument(projectLink);
							// An empty FreeJobsEmployees list allows every employee; a non-empty
							// one allows only its members.
							if (project.hasValue("FreeJobsEmployees")) {
								ValueList freeJobsEmployees = project.collectionValue("FreeJobsEmployees");
								if (freeJobsEmployees.size() > 0) {
									if (!freeJobsEmployees.contains(new Value(employee.createDocumentLink()))) {
										addJob = false;
									}
								}
							}
						}
					} catch (Exception ex) {
						application.log(ex);
					}
					if (addJob) {
						activeProjects.add(new Value(new DocumentLink(job)));
					}
				}
			}
			localFree = activeProjects;

			//free jobs for the units of the employee
			ValueList directUnits = employee.collectionValue("Unit");
			if (filterUnits) {
				ValueList units = new ValueListImpl(application);
				for (int unitIndex = 0; unitIndex < directUnits.size(); unitIndex++) {
					addUnit(directUnits.get(unitIndex).documentLinkValue(),units);
				}
				// Filtering by unit with no units, or by skill with no skills, yields nothing
				// rather than everything.
				if (units.size() == 0) {
					return new ValueListImpl(application);
				}
				ValueList jobs = new ValueListImpl(application);
				for (int freeIndex = 0; freeIndex < localFree.size(); freeIndex++) {
					Document job = localFree.get(freeIndex).documentLinkValue().checkDocument();
					if (job.documentLinkValue("Project") != null) {
						DocumentLink projectLink = job.documentLinkValue("Project");
						projectLink.setAccessControl(false);
						// The parent chain is walked until some project's unit is one of the
						// employee's units. A project that cannot be read ends the walk for that
						// job.
						while (projectLink != null) {
							try {
								Document project = application.getDocument(projectLink);
								projectLink = project.documentLinkValue("ParentProject");
								if (project.documentLinkValue("Unit") != null && units.contains(project.getValue("Unit"))) {
									jobs.add(new Value(new DocumentLink(job)));
									break;
								}
							} catch (AccessException ex) {
								break;
							} catch (DatastoreException ex) {
								application.log(ex);
								break;
							}
						}
					}
				}
				localFree = jobs;

				if (filterSkills) {
					//free jobs for the skills of the employee
					Query q1 = new Query();
					ValueList skills = employee.collectionValue("Skills");
					if (employee.hasValue("Occupation")) {
						// When the occupation is marked for filtering, it replaces the employee's
						// skill list.
						Value filter = employee.getProperty("Occupation", "FilterFreeJobs");
						if (filter != null && !filter.isNull() && filter.booleanValue()) {
							employee.recalculateFigure("Occupation", new FigureAgeDefinition(0), false, true, true);
							if (!employee.getValue("Occupation").isNull()) {
								skills.clear();
								skills.add(employee.getValue("Occupation"));
							}
						}
					}
					if (skills.size() == 0) {
						return new ValueListImpl(application);
					}
					List<QueryExpression> expressions1 = new ArrayList<QueryExpression>();
					for (int skillIndex = 0; skillIndex < skills.size(); skillIndex++) {
						addExpressionsForSkill(skills.get(skillIndex).documentLinkValue(), expressions1);
					}
					if (expressions1.size() == 1) {
						q1.add(expressions1.get(0));
					} else {
						QueryExpression[] subExpression = new QueryExpression[expressions1.size()];
						for (int expressionIndex = 0; expressionIndex < expressions1.size(); expressionIndex++) {
							subExpression[expressionIndex] = (QueryExpression) expressions1.get(expressionIndex);
						}
						q1.add(new QueryExpression(false, subExpression));
					}
					CollectionDocument tmp = new CollectionDocument(application, "", localFree);
					localFree = tmp.filterDocuments2(q1).getCollection();
				}
			} else if (filterSkills) {
				//free jobs for the skills of the employee
				Query q1 = new Query();
				ValueList skills = employee.collectionValue("Skills");
				if (employee.hasValue("Occupation")) {
					Value filter = employee.getProperty("Occupation", "FilterFreeJobs");
					if (filter != null && !filter.isNull() && filter.booleanValue()) {
						employee.recalculateFigure("Occupation", new FigureAgeDefinition(0), false, true, true);
						if (!employee.getValue("Occupation").isNull()) {
							skills.clear();
							skills.add(employee.getValue("Occupation"));
						}
					}
				}
				if (skills.size() == 0) {
					return new ValueListImpl(application);
				}
				List<QueryExpression> expressions1 = new Vector<QueryExpression>();
				for (int skillIndex = 0; skillIndex < skills.size(); skillIndex++) {
					addExpressionsForSkill(skills.get(skillIndex).documentLinkValue(), expressions1);
				}
				if (expressions1.size() == 1) {
					q1.add(expressions1.get(0));
				} else {
					QueryExpression[] subExpression = new QueryExpression[expressions1.size()];
					for (int expressionIndex = 0; expressionIndex < expressions1.size(); expressionIndex++) {
						subExpression[expressionIndex] = (QueryExpression) expressions1.get(expressionIndex);
					}
					q1.add(new QueryExpression(false, subExpression));
				}
				CollectionDocument tmp = new CollectionDocument(application, "", localFree);
				localFree = tmp.filterDocuments2(q1).getCollection();
			}

			if (filterAbstract) {
				DocumentTemplate teamAssignmentTemplate = application.getTemplate("TeamAssignment");
				if (teamAssignmentTemplate != null) {
					ValueList jobs = new ValueListImpl(application);
					Query query = Query.create(false, "TeamAssignment");
					query.add("Employee", "=", new Value(employee.createDocumentLink()));
					CollectionDocument result = application.performQuery(query);
					ValueList abstracts = new ValueList(application);
					for (int assignmentIndex = 0; assignmentIndex < result.getDocumentCount(); assignmentIndex++) {
						Document teamAssignment = result.get(assignmentIndex);
						abstracts.add(teamAssignment.getValue("AbstractEmployee"));
						try {
							Document abstractEmployee = teamAssignment.followLink("AbstractEmployee", false);
							// The abstract employee chain is followed through team assignments, so
							// jobs of higher abstract levels are included as well.
							while (abstractEmployee != null) {
								Query queryInner = Query.create(false,"TeamAssignment");
								queryInner.add("Employee", "=", new Value(abstractEmployee.createDocumentLink()));
								CollectionDocument resultInner = application.performQuery(queryInner);
								if (resultInner.getDocumentCount() > 0) {
									for (int ai = 0; ai < resultInner.getDocumentCount(); ai++) {
										Document teamAssignmentInner = resultInner.get(ai);
										abstracts.add(teamAssignmentInner.getValue("AbstractEmployee"));
										abstractEmployee = teamAssignmentInner.followLink("AbstractEmployee", false);
									}
								} else {
									abstractEmployee = null;
								}
							}
						} catch (Exception ex) {
							application.log(ex);
						}
					}
					for (int j = 0; j < localFree.size(); j++) {
						DocumentLink jobLink = localFree.get(j).documentLinkValue();
						jobLink.setAccessControl(false);
						try {
							Document freeJob = application.getDocument(jobLink);
							if (freeJob != null && !freeJob.getValue("Employee").isNull()) {
								Document abstractEmp = freeJob.followLink("Employee", false);
								if (!abstractEmp.getValue("Status").isNull()
										&& abstractEmp.stringValue("Status").equals(Employees.Status.Abstract.toString())) {
									if (abstracts.contains(new Value(abstractEmp.createDocumentLink()))) {
										jobs.add(new Value(freeJob.createDocumentLink()));
									}
								}
							}
						} catch (Exception ex) {
							application.log(ex);
						}
					}
					localFree = jobs;
				}
			}
			DocumentField representingEmployee = (DocumentField) application.getTemplate("Unit").getField("RepresentingEmployee");
			if (representingEmployee != null && representingEmployee.getProperty("Visible").booleanValue()) {
				ValueList jobs = new ValueListImpl(application);
				for (int j = 0; j < localFree.size(); j++) {
					DocumentLink jobLink = localFree.get(j).documentLinkValue();
					jobLink.setAccessControl(false);
					try {
						Document freeJob = application.getDocument(jobLink);
						if (freeJob.hasValue("Unit") && !freeJob.getValue("Unit").isNull()) {
							for (int unitIndex = 0; unitIndex < directUnits.size(); unitIndex++) {
								Document unit = application.getDocument(directUnits.get(unitIndex).documentLinkValue());
								if (unit != null && freeJob.getValue("Employee").compareTo((byte) 0, unit.getValue("RepresentingEmployee"))
										&& unit.hasValue("RepresentingEmployee") && !unit.getValue("RepresentingEmployee").isNull()) {
									jobs.add(new Value(freeJob.createDocumentLink()), (byte) 1);
								}
							}
						} else {
							jobs.add(new Value(freeJob.createDocumentLink()), (byte) 1);
						}
					} catch (DatastoreException ex) {
						application.log(ex);
					} catch (AccessException ex) {

					}
				}
				localFree = jobs;
			}
			DocumentTemplate jobTemplate = application.getTemplate("Job");
			if(jobTemplate.hasValue("OriginalFreeJob"))
			{
				Query q1 = Query.create(false, "Job");
				q1.add("OriginalFreeJob", "!=", new Value(""));
				q1.add(Query.exp("Job.Employee", "=", new Value(employee.createDocumentLink())));
				CollectionDocument copies = application.perform(q1);
				for(int c = 0; c < copies.getDocumentCount(); c++)
				{
					Document copy	= copies.getDocument(c);
					Value cv = copy.getValue("OriginalFreeJob");
					if(localFree.contains(cv))
						localFree.remove(cv);
				}
			}
			return localFree;
		} else {
			return new ValueListImpl(application);
		}
	}

	/**
	 * Adds the skill and, recursively, all sub-occupations, so a job that requires a narrower
	 * skill still matches.
	 */
	private void addExpressionsForSkill(DocumentLink skillLink, List<QueryExpression> expressions) {
		if (skillLink != null) {
			expressions.add(new QueryExpression("Occupation", (byte) 0, new Value(skillLink)));
			skillLink.setAccessControl(false);
			try {
				Document skill = application.getDocument(skillLink);
				if (skill.hasValue("SubOccupations")) {
					ValueList skills = skill.collectionValue("SubOccupations");
					for (int i = 0; i < skills.size(); i++) {
						addExpressionsForSkill(skills.get(i).documentLinkValue(), expressions);
					}
				}
			} catch (Exception ex) {
				application.log(ex);
			}
		}
	}

	/**
	 * Adds the unit and all subunits recursively; the mode byte 1 on add is used for every unit.
	 */
	private void addUnit(DocumentLink unitLink, ValueList units) {
		if (unitLink != null) {
			units.add(new Value(unitLink), (byte) 1);
			unitLink.setAccessControl(false);
			try {
				Document unit = application.getDocument(unitLink);
				if (unit.hasValue("Subunits")) {
					ValueList subUnits = unit.collectionValue("Subunits");
					for (int i = 0; i < subUnits.size(); i++) {
						addUnit(subUnits.get(i).documentLinkValue(), units);
					}
				}
			} catch (Exception ex) {
				application.log(ex);
			}
		}
	}

	public Document getFilterCustomer() {
		return filterCustomer;
	}

	public Document getFilterProject() {
		return filterProject;
	}

	public void setFilterCustomer(DocumentLink filter) {
		if (filter == null) {
			setFilterCustomer((Document) null);
		} else {
			filter.setAccessControl(false);
			try {
				setFilterCustomer(application.getDocument(filter));
				return;
			} catch (Exception ex) {
				application.log(ex);
			}
		}
	}

	public void setFilterProject(DocumentLink filter) {
		if (filter == null) {
			setFilterProject((Document) null);
		} else {
			filter.setAccessControl(false);
			try {
				setFilterProject(application.getDocument(filter));
				return;
			} catch (Exception ex) {
				application.log(ex);
			}
		}
	}

	private void setFilterProject(Document filter) {
		filterProject = filter;
	    setAllJobsForEmployee();
		reloadView();
	}

	/**
	 * Choosing a customer clears the project filter and rebuilds the project choices for that
	 * customer.
	 */
	private void setFilterCustomer(Document filter) {
		filterCustomer = filter;
		filterProject = null;
		createFilterProjectQuery();
		setAllJobsForEmployee();
		reloadView();
	}

	/**
	 * Fills the shared collection with the distinct customers of the listed jobs, sorted.
	 */
	public void createFilterCustomerQuery() {
		ValueList customers = application.getCollectionManager().getCollection("TimeTracker_FilterCustomers");
		customers.clear();
		for (Document job : jobsForEmployee) {
			Value customer = job.getLinked("Project.Customer", false);
			if (customer != null && !customer.isNull()) {
				if (!customers.contains(customer)) {
					customers.add(customer);
				}
			}
		}
		customers.sort(application);
	}

	/**
	 * Fills the shared collection with the projects of released, open jobs, or with their top
	 * projects when hierarchy 2 is used. Without activeOnly, projects in closed states are left
	 * out.
	 */
	public void createFilterProjectQuery() {
		ValueList projects = application.getCollectionManager().getCollection("TimeTracker_FilterProjects");
		projects.clear();
		ProjectWorkflowConfig projectWorkflowConfig = (ProjectWorkflowConfig) application.getComponentOfType(ProjectWorkflowConfig.class);
		Collection<?> activeStates = projectWorkflowConfig.getActiveStates();
		Collection<?> closedStates = projectWorkflowConfig.getClosedStates();
		Collection<?> ticketStates = (Collection<?>)getConfig().getTicketStatusJob();
		int allJobCount = allJobsForEmployee.getDocumentCount();
		for (int j = 0; j < allJobCount; j++) {
			DocumentLink projectLink = null;
			Document projectDoc = null;
			Document jobDoc = allJobsForEmployee.getDocument(j);
			if (
					(!jobDoc.hasValue("AutomatedReleaseForTimeTracker"))
					|| jobDoc.booleanValue("AutomatedReleaseForTimeTracker")
					) {
				DateTime closed = jobDoc.dateTimeValue("Closed");
				if (closed == null) {
					if (!jobDoc.getValue("Project").isNull()) {
						projectLink = jobDoc.documentLinkValue("Project");
						projectLink.setAccessControl(false);
						try {
							projectDoc = application.getDocument(projectLink);
						} catch (AccessException ex) {
							projectDoc = null;
						} catch (DatastoreException ex) {
							application.log(ex);
							projectDoc = null;
						}
						projectLink.setAccessControl(true);
						if (projectDoc != null) {
							Value active = projectDoc.getValue("Active");
							if (active != null) {
								if (!activeOnly() || activeStates.contains(active)) {
									if (activeOnly() || !closedStates.contains(active)) {
										if (filterCustomer == null || !(projectDoc .getValue("Customer").compareTo ((byte) 1, new Value(new DocumentLink(filterCustomer))))) {
											if (!filter_project_hierarchy2) {
												projects.add( jobDoc.getValue("Project"), (byte) 1);
											} else if (!projectDoc.getValue("TopProject").isNull()) {
												projects.add( projectDoc.getValue("TopProject"), (byte) 1);
											}
										}
									}
								}
							}
						}
					}
					ValueList tickets = jobDoc.has("Tickets")?jobDoc.collectionValue("Tickets") : null;
					if (ticketStates != null && ticketStates.size() > 0 && tickets != null && tickets.size() >0) {
						boolean activeTicketFound = false;
						for (int t = 0; t < tickets.size(); t++) {
							DocumentLink tLink = tickets.get(t).documentLinkValue();
							tLink.setAccessControl(false);
							Document ticketDoc;
							try {
								ticketDoc = application.getDocument(tLink);
								Value status = ticketDoc.getValue("Status");
								if (ticketStates.contains(status)) {
									activeTicketFound = true;
								}
							} catch (AccessException ex) {
							} catch (DatastoreException ex) {
								application.log(ex);
							}
						}
					}
				}
			}
		}
		projects.sort(application);
	}

	private boolean checkFilter(Document job, MostRecentFilter mostRecentFilter) {
		// check project.
		if (!checkFilterProject(job)) {
			return false;
		}

		// check customer.
		if (!checkFilterCustomer(job)) {
			return false;
		}

		if (mostRecentFilter != null && ! mostRecentFilter.contains(job)) {
			return false;
		}

		return true;
	}

	/**
	 * Without a project filter every job passes. With filter_withSubProjects set, only the job's
	 * own project is compared. Otherwise parent projects are walked until one matches.
	 */
	private boolean checkFilterProject(Document job) {

		DocumentLink filterLink = new DocumentLink(filterProject);

		if (filterProject != null) {
			for (
					DocumentLink projectLink = job.documentLinkValue("Project");
					projectLink != null;
					){
				if (filterLink.equals(projectLink)) {
					return true;
				} else {
					if (filter_withSubProjects) {
						return false;
					} else {
						projectLink.setAccessControl(false);
						Document project = null;
						try {
							project = application.getDocument(projectLink);
						} catch (Exception ex) {
							application.log(ex);
							return false;
						}
						projectLink = project.documentLinkValue("ParentProject");
					}
				}
			}
			return false;
		} else {
			return true;
		}
	}

	private boolean checkFilterCustomer(Document job) {

		DocumentLink filterLink = new DocumentLink(filterCustomer);

		if (filterCustomer!= null) {
			{
				DocumentLink projectLink = job.documentLinkValue("Project");
				if (projectLink != null) {
					projectLink.setAccessControl(false);
					Document project = null;
					try {
						project = application.getDocument(projectLink);
					} catch (Exception ex) {
						application.log(ex);
						return false;
					}
					if (filterLink.equals(project.documentLinkValue("Customer"))) {
						return true;
					}
				}
			}
			return false;
		} else {
			return true;
		}
	}

    @Override
	public int getJobAccess(String job) {
		return getJobAccess(getJobInternal(getJobIndexInternal(job)));
	}

	/**
	 * A job level of 9 wins at once. Otherwise the higher of the job-derived and the
	 * project-derived level is used. Example: job gives 7, project gives 8, so the result is 8.
	 */
	public int getJobAccess(Document job) {
        int access =  getJobAccessInternal(job, accessJob);
        if (access == 9) {
            return 9;
        }
        // The field accessProject is passed here as the level to evaluate, so the project grant
        // goes through the same mapping as the job grant.
        int accessProject = getJobAccessInternal(job, this.accessProject);
        if (access > accessProject) {
            return access;
        }
        return accessProject;
    }

	/**
	 * The parameter shadows the field of the same name, but accessProject inside this method is
	 * still the field. A job level of 9 is final. A level of -1, 7 or 8 is returned unchanged
	 * unless the project level reaches 2, 3 or 4. If the current user manages the job's project,
	 * the project levels 2, 3 and 4 map to 7, 8 and 9. Every other value falls back to 7.
	 */
	private int getJobAccessInternal(Document job, int accessJob) {
		switch (accessJob) {
			case -1:
				if (!(accessProject >= 2)) {
					return -1;
				}
				break;
			case 7:
				if (!(accessProject >= 3)) {
					return 7;
				}
				break;
			case 8:
				if (!(accessProject == 4)) {
					return 8;
				}
				break;
			case 9:
				return 9;
		}

		if (!isProjectManager(job)) {
			if (accessJob == 8
					|| accessJob == 7
					|| accessJob == -1) {
				return accessJob;
			} else {
				return 7;
			}
		} else {
			switch (accessJob) {
				case 2:
					return 7;
				case 3:
					return 8;
				case 4:
					return 9;
			}
			if (accessJob == 8
					|| accessJob == 7
					|| accessJob == -1) {
				return accessJob;
			} else {
				return 7;
			}
		}
	}

	@Override
	public int getPresenceAccess() {
		if (accessPresence == 9
				|| accessPresence == 8
				|| accessPresence == -1) {
			return accessPresence;
		} else {
			return 7;
		}
	}

	/**
	 * All three levels start at -1 so that only explicit grants raise them. Tracking one's own
	 * times returns early with full job and presence access. In that case accessProject stays -1
	 * and no group rule is consulted.
	 */
	protected void setAccessMode() {
		accessJob = -1;
		accessPresence = -1;
		accessProject = -1;
		projectileUser = projectile.getUser();
		// Access cannot be derived without a logged-in user.
		if (projectileUser == null) throw new NullPointerException("Not a Projectile User");
		if (projectileUser.stringValue("Employee").equals(employee.stringValue("Employee"))) {
			accessJob = 9;
			accessPresence = 9;
			return;
		}
		AccessManager accessManager = application.getAccessManager();
		Collection<?> generalAccess = config.getGeneralGroupTrackingAccess();
		if (generalAccess.size() != 0) {
			String userName = projectileUser.stringValue("Employee");
			List<Group> roles = accessManager.getRoleGroups(application.getClientId());
			List<String> usergroupsForThisEmployee = new ArrayList<String>();
			for (Group group : roles) {
				User user = accessManager.getUserByName(application.getClientId(), userName);
				if (user != null && accessManager.hasUser(group, user, true)) {
					usergroupsForThisEmployee.add(group.getName());
				}
			}
			for (int i=0; i<usergroupsForThisEmployee.size();i++) {
				// The trailing "=" makes the prefix match the whole group name, so group "Dev"
				// does not pick up an entry for "Developers".
				String group = usergroupsForThisEmployee.get(i) + "=";
				for (Iterator<?> j = generalAccess.iterator(); j.hasNext();) {
					String name = ((Value) j.next()).stringValue();
					if (name.startsWith(group)) {
						increaseAccess(name.substring(name.indexOf("=") + 1));
					}
				}
			}
		}
		Collection<?> groupAccess = config.getGroupTrackingAccess();
		for (Iterator<?> i = groupAccess.iterator(); i.hasNext();) {
			String groupName = ((Value) i.next()).stringValue();
			// Each entry has the form "Group=access". The part after the first "=" goes to
			// increaseAccess and the part before it is the group name.
			String access = groupName.substring(groupName.indexOf("=") + 1);
			groupName = groupName.substring(0, groupName.indexOf("="));
			try {
				if (accessManager.isUserInGroup(application.getClientId(), projectileUser.stringValue("Employee"), groupName)) {
					increaseAccess(access);
				}
			} catch (Exception ex) {
				application.log(ex);
			}
		}
		// Only the first job that makes the user a project manager or unit manager grants extra
		// access, because the loop breaks after one grant. Project manager is tested before unit
		// manager for each job.
		for (int j = 0; j < jobCountInternal(); j++) {
			Document job = getJobInternal(j);
			if (isProjectManager(job)) {
				increaseAccess(config.getProjectManagerTrackingAccess());
				break;
			} else if (isUnitManager(job)) {
				increaseAccess(config.getUnitManagerTrackingAccess());
				break;
			}
		}
	}

	/**
	 * The access string has the form "job,presence" or "job,presence,project", for example
	 * "8,9,3". A string without a comma is ignored. Each part can only raise the current level,
	 * never lower it, so several grants combine to their maximum.
	 */
	protected void increaseAccess(String access) {
		if (access == null) return;
		if (access.indexOf(",") == -1) return;
		String job = access.substring(0, access.indexOf(","));
		String presence = access.substring(access.indexOf(",") + 1);
		// The project part exists only when a second comma follows. With "8,9,3" the project level
		// becomes 3 and the presence part is cut back to "9".
		if (presence.indexOf(",") != -1) {
			String project = presence.substring(presence.indexOf(",") + 1);
			presence = presence.substring(0, presence.indexOf(","));
			int projectValue = new Value(project).intValue();
			if (projectValue > accessProject) {
				accessProject = projectValue;
			}
		}
		int jobValue = new Value(job).intValue();
		if (jobValue > accessJob) {
			accessJob = jobValue;
		}
		int presenceValue = new Value(presence).intValue();
		if (presenceValue > accessPresence) {
			accessPresence = presenceValue;
		}
	}

	protected boolean isProjectManager(String job) {
		return isProjectManager(getJob(getJobIndex(job)));
	}

	protected boolean isProjectManager(Document job) {
		if (job == null) {
			application.log("Could not load job document, please check group access rights");
		} else {
			DocumentLink projectLink = job.documentLinkValue("Project");
			if (projectLink != null) {
				projectLink.setAccessControl(false);
				Document project = null;
				try {
					project = application.getDocument(projectLink);
				} catch (Exception ex) {
					application.log(ex);
					return false;
				}
				ValueList projectLeaders = project.collectionValue("ProjectManagers");
				DocumentLink employeeLink = new DocumentLink(projectile.getUser());
				for (int i = 0; i < projectLeaders.size(); i++) {
					if (projectLeaders.get(i).documentLinkValue()
							.equals(employeeLink)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	protected boolean isUnitManager(Document job) {
		Document userEmployeeDoc = projectile.getUser();
		ValueList subordinates = Employee.getUnitSubordinates(userEmployeeDoc,
				application);
		if (!job.getValue("Employee").isNull()) {
			if (subordinates.contains(job.getValue("Employee"))) {
				return true;
			}
			return false;
		}
		return false;
	}

	public TimePeriods getPeriods(int day, TTType type) {
		return getDay(day).getPeriods(type);
	}

	public TimePeriods getPeriods(int day, TTType type, String name) {
		return getDay(day).getPeriods(type, name);
	}

	public double getUnfixedTime(int day, TTType type, String name) {
		return getDay(day).getUnfixedTime(type, name);
	}

	public double getUnfixedTime(int day, TTType type) {
		return getDay(day).getUnfixedTime(type);
	}

	public DateTime getDefaultStartTime() {
		Employee employee = new Employee(getEmployee());
		return employee.getWorkBegin();
	}

	public ValueList getOtherNames() {
		return otherNames;
	}

	public double getWorkingHoursDay() {
		return projectile.getCalendar(employee.stringValue("Filiale")).getWorkingHoursDay();
	}

	/**
	 * Any non-empty Closed value counts; an unknown job is not closed.
	 */
	public boolean isJobClosed(String job) {
		int index = getJobIndexInternal(job);
		if (index < 0)return false;
		Document jobDocument = getJobInternal(index);
		Value closed = jobDocument.getValue("Closed");
		if (closed != null && !closed.isNull() && !closed.stringValue().equals("")) {
			return true;
		}
		return false;
	}

	/**
	 * Closed only when the closing date is before the given day.
	 */
	@Override
	public boolean isJobClosed(String job, DateTime day) {
		int index = getJobIndexInternal(job);
		if (index < 0) return false;
		Document jobDocument = getJobInternal(index);
		Value closed = jobDocument.getValue("Closed");
		if (closed != null && !closed.isNull() && closed.dateTimeValue().compare(day) == -1) {
			return true;
		}
		return false;
	}

	/**
	 * Entries only run on today's date, so any other day reports false.
	 */
	public boolean isRunning(TTType type, String job) {
		if (getDate(getCurrentDay()).compare(actualDay) != 0)
			return false;
		return getDay(getCurrentDay()).isRunning(type, job);
	}

	public boolean isRunning(int day, TTType type, String job) {
		if (getDate(day).compare(actualDay) != 0)
			return false;
		return getDay(day).isRunning(type, job);
	}

	/**
	 * The total comes from the TimeFull figure if the template has it, else from the ActualTime
	 * field. Otherwise it is the stored total outside the range plus the current in-tracker times.
	 * A job missing from the lists triggers one full reload before giving up.
	 */
	public double getWorkingTimeJob(String job) {
		DocumentTemplate jobTemplate = application.getTemplate("Job");
		if (jobTemplate.hasValue("TimeFull")) {
			Document jobDocument = getJob(getJobIndex(job));
			if (jobDocument == null) {
				reload(false, true);
				jobDocument = getJob(getJobIndex(job));
				if (jobDocument == null) {
					application.log(new Exception("No time for job " + job));
				}
			}
			jobDocument.recalculateFigure("TimeFull", new FigureAgeDefinition(0), false, true, true);
			return jobDocument.doubleValue("TimeFull");
		} else if (jobTemplate.hasValue("ActualTime")) {
			Document jobDocument = getJob(getJobIndex(job));
			if (jobDocument == null) {
				reload(false, true);
				jobDocument = getJob(getJobIndex(job));
				if (jobDocument == null) {
					application.log(new Exception("No time for job " + job));
				}
			}
			return jobDocument.doubleValue("ActualTime");
		} else {
			// Without a stored value even after a reload, only the in-tracker time is returned and
			// the miss is logged.
			Double time = workingTimeJob.get(job);
			if (time != null) {
				return time
						+ getWorkingTimeJobInternal(job);
			} else {
				reload(false, true);
				time = workingTimeJob.get(job);
				if (time != null) {
					return time + getWorkingTimeJobInternal(job);
				}
			}
			application.log(new Exception("No time for job " + job));
			return getWorkingTimeJobInternal(job);
		}
	}

	public double getWorkingTimeJobInternal(String job) {
		double time = 0;
		for (int i = 0; i < getDayCount(); i++) {
			time += getPeriods(i, TTType.JOB, job).getTimeInHours();
			time += getUnfixedTime(i, TTType.JOB, job);
		}
		return time;
	}

	public int jobCount() {
		return jobsForEmployee.getDocumentCount();
	}

	public Document getJob(int jobIndex) {
		return jobsForEmployee.getDocument(jobIndex);
	}

	public Value getJobState(int jobIndex) {
		String job = getJob(jobIndex).getValue("Job").stringValue();
		Value tmp = getDay(currentDay).getState(job);
		if (tmp == null) {
			return new Value((byte) 2);
		} else {
			return new Value(tmp,(byte) 2);
		}
	}

	public Value getJobTimeToCompletion(int jobIndex) {
		String job = getJob(jobIndex).getValue("Job").stringValue();
		Value tmp = getDay(currentDay).getTimeToCompletion(job);
		if (tmp == null) {
			return new Value((byte) 2);
		} else {
			return new Value(tmp,(byte) 2);
		}
	}

	public Value getJobTimeToCompletion(int jobIndex, int day) {
		String job = getJob(jobIndex).getValue("Job").stringValue();
		Value tmp = getDay(day).getTimeToCompletion(job);
		if (tmp == null) {
			return new Value((byte) 2);
		} else {
			return new Value(tmp,(byte) 2);
		}
	}

	public double getProcessCurrentTime(DocumentLink jobLink) {
		return getDay(currentDay).getProcessCurrentTime(jobLink);
	}

	/**
	 * -1 for a job that is not in the visible list.
	 */
	public int getJobIndex(String job) {
		if (jobIndices.get(job) == null) {
			return -1;
		}
		return jobIndices.get(job).intValue();
	}

	public int getCurrentDay() {
		return currentDay;
	}

	public DateTime getStartDay() {
		return getDay(0).getDay();
	}

	public DateTime getDate(int day) {
		return getDay(day).getDay();
	}

	public List<DependentTimePeriod> getRunningEntries() {
		for (Iterator<Day> iterator = days.iterator(); iterator.hasNext();) {
			Day day = iterator.next();
			if (day.getDay().compare(actualDay) == 0) {
				return day.getRunningEntries();
			}
		}
		return new ArrayList<DependentTimePeriod>();
	}

	public boolean isRunning() {
		if (getDate(getCurrentDay()).compare(actualDay) != 0)
			return false;
		return getDay(getCurrentDay()).isRunning();
	}

	public boolean validate() {
		return true;
	}

	public void setJobState(int jobIndex, Value state, boolean calculateTime)
	{
		String job = getJob(jobIndex).getValue("Job").stringValue();
		getDay(currentDay).setState(job, state, calculateTime);
	}

	public void setJobState(int jobIndex, Value state, boolean calculateTime, int day)
	{
		String job = getJob(jobIndex).getValue("Job").stringValue();
		getDay(day).setState(job, state, calculateTime);
	}

	public void setJobState(String jobId, Value state, boolean calculateTime)
	{
		getDay(currentDay).setState(jobId, state, calculateTime);
	}

    public AssessableTimeMode getAssessableTimeMode() {
        return assessableTimeMode;
    }

    public boolean showAssessableTimeField() {
		return showAssessableTimeField;
	}

	public void setJobTimeToCompletion(int jobIndex, Value completion,boolean calculateState)
	{
		String job = getJob(jobIndex).getValue("Job").stringValue();
		getDay(currentDay).setTimeToCompletion(job, completion,calculateState);
	}

	public void setJobTimeToCompletion(int jobIndex, Value completion, boolean calculateState, int day)
	{
		String job = getJob(jobIndex).getValue("Job").stringValue();
		getDay(day).setTimeToCompletion(job, completion,calculateState);
	}

	public void setActiveOnly(boolean activeOnly)
	{
		this.activeOnly = activeOnly;
		reload(false, true);
	}

	/**
	 * Stopping Present skips the today-and-running check. With StopRunningJobsOnLeave it also
	 * stops every other running entry at the same time.
	 */
	public void stop(TTType type, String job, DateTime time)
	{
		if (type != TTType.PRESENCE || !job.equals(WorkingTimeType.PRESENT.toString())) {
			if (getDay(getCurrentDay()).getDay().compare(actualDay) != 0)
				return;
			if (!isRunning(type, job)) {
				return;
			}
		}
		getDay(getCurrentDay()).stop(type, job, time);
		if (config.getStopRunningJobsOnLeave() && type == TTType.PRESENCE && job.equals(WorkingTimeType.PRESENT.toString())) {
			for (DependentTimePeriod period : getRunningEntries()) {
				if (period.getType() != type || !StringUtils.equal(period.getName(), job, true, true,false)) {
					stop(period.getType(), period.getName(), new DateTime(time));
				}
			}
		}
	}

	public void stop(int day, TTType type, String job, DateTime time) {
		if (type != TTType.PRESENCE || !WorkingTimeType.PRESENT.toString().equals(job)) {
			if (getDay(day).getDay().compare(actualDay) != 0)
				return;
			if (!isRunning(day, type, job)) {
				return;
			}
		}
		getDay(day).stop(type, job, time);
	}

	/**
	 * Rounding applies only while another entry is running, so the handover is rounded. Seconds of
	 * 30 or more round up to the next full minute. Below 30 the time is left as given.
	 */
	public void start(TTType type, String job, DateTime time, String note,
			DocumentLink ticket) {
		if (getRunningEntries().size() > 0) {
			// round to the nearest minute (13 = second, 14 = millisecond, 12 = minute)
			int seconds = time.get(13);
			if (seconds >= 30) {
				time.set(13, 0);
				time.set(14, 0);
				time.add(12, 1);
			}
		}
		// Present may be started on any day. Every other type only on today, and a running entry
		// with the same name is stopped first.
		if (type != TTType.PRESENCE || !WorkingTimeType.PRESENT.toString().equals(job)) {
			if (getDay(getCurrentDay()).getDay().compare(actualDay) != 0)
				return;
			stop(type, job, new DateTime(time));
		}
		getDay(getCurrentDay()).start(type, job, time, note, ticket);
	}

	public byte start(int day, TTType type, String job, DateTime time,
			String note) {
		if (type != TTType.PRESENCE || !WorkingTimeType.PRESENT.toString().equals(job)) {
			if (getDay(day).getDay().compare(actualDay) != 0)
				return 0;
			stop(day, type, job, new DateTime(time));
		}
		return getDay(day).start(type, job, time, note, null);
	}

	public void setCurrentDay(DateTime time) {
		for (int i = 0; i < getDayCount(); i++) {
			if (time.compare(getDay(i).getDay()) == 0) {
				setCurrentDay(i);
				break;
			}
		}
	}

	public void setCurrentDay(int i) {
		currentDay = i;
		reloadView();
	}

	public boolean trackWorktime() {
		return projectile.getSystemDocument().getOptionWorkTime();
	}

	public int getPeriodIndex(int d, DependentTimePeriod period) {
		return getDay(d).getPeriodIndex(period);
	}

	public void checkProjectTime() {
		if (!noWarningProjectTimes) {
			for (int i = 0; i < getDayCount(); i++) {
				TimePeriods present = getPeriods(i, TTType.PRESENCE, WorkingTimeType.PRESENT.toString());
				present = TimePeriodUtils.noNullLengthPeriods(present);
				if (present.periodCount() > 0) {
					TimePeriods jobTimes = getPeriods(i, TTType.JOB);
					TimePeriods warningTimes = jobTimes.cutOut(present);
					warningTimes = TimePeriodUtils.noNullLengthPeriods(warningTimes);
					if (warningTimes.periodCount() > 0) {
						addMessage(i,LogLevel.ERROR, new LocalizedString("TimeTracker","JobTimes not during Presence: $0", warningTimes));
					}
				}
			}
		}
	}

	public int jobCountInternal() {
		return allJobsForEmployee.getDocumentCount();
	}

	/**
	 * Returns null for any index out of range, including -1 from a failed lookup.
	 */
	@Override
	public Document getJobInternal(int jobIndex) {
		try {
			return allJobsForEmployee.getDocument(jobIndex);
		} catch (IndexOutOfBoundsException ex) {
			return null;
		}
	}

	@Override
	public int getJobIndexInternal(String job) {
		if (jobIndicesInternal.get(job) == null)
		{
			return -1;
		}
		return jobIndicesInternal.get(job).intValue();
	}

	/**
	 * Rebuilds one Day per calendar date from begin to end, both included. A full reload also
	 * re-reads the employee and the job lists first. Pending saves are dropped because they are
	 * keyed by day index, and the indices are rebuilt here.
	 */
	public void reload(boolean timesOnly, boolean reloadDayListView) {
		if (!timesOnly) {
			try {
				employee.reload();
			} catch (DatastoreException ex) {
				application.log(ex);
			}
			setAllJobsForEmployee();
		}
		int indexCurrentDay  = -1;
		int indexLastWorkDay = 0;
		days = new ArrayList<Day>();
		DateTime actualDay = new DateTime(begin);
		// compare returns 1 only once the date passes end, so end itself still gets a Day.
		while (actualDay.compare(end) != 1) {
			Day timeTrackerDay = new Day(this, actualDay, getBreaksManager());
			days.add(timeTrackerDay);
			indexCurrentDay++;
			// day of week (7): not Saturday (7) and not Sunday (1)
			if (actualDay.get(7) != 7 && actualDay.get(7) != 1) {
				indexLastWorkDay = indexCurrentDay;
			}
			actualDay.add(6, 1);
		}
		// Needs the freshly built days, because it subtracts their times from each job's stored
		// total.
		setWorkingTimesInternal();
		// Only a currentDay of 0, the value set by the constructor and setTime, is moved, and only
		// for ranges longer than one day. The move goes to the last weekday. Example: a
		// Monday-to-Sunday range selects index 4, the Friday.
		if (days.size() > 1 && currentDay == 0) {
			currentDay = indexLastWorkDay;
		}
		// setupComplete runs only after every Day exists, so no Day finishes setup while the list
		// is still incomplete.
		for (Iterator<Day> iterator = days.iterator(); iterator.hasNext();) {
			Day day = iterator.next();
			day.setupComplete();
		}
		// Scheduled entries are dropped even on a times-only reload; unsaved edits are lost here.
		scheduledForSave.clear();
		boolean reloadJobListView = true;
		if (timeTrackerView != null) {
			timeTrackerView.reloadTimeTrackerView(reloadDayListView, reloadJobListView);
		}
		if (ttViewAdapter != null) {
			ttViewAdapter.reloadView(reloadDayListView, reloadJobListView);
		}
	}

	/**
	 * The default start time keeps its clock time but takes year and day of year from the given
	 * day.
	 */
	public DateTime getDefaultStartTime(int day) {
		DateTime time = getDefaultStartTime();
		time.set(1, getDate(day).get(1));
		time.set(6, getDate(day).get(6));
		return time;
	}

	/**
	 * Falls back from the entry's own start to the day's first time, then to the default start.
	 */
	public DateTime getStartTime(int day, TTType type, String name) {
		DateTime startTime = getDay(day).getStartTime(type, name);
		if (startTime != null) {
			return startTime;
		}
		startTime = getDay(day).getFirstTime();
		if (startTime != null) {
			return startTime;
		}
		return getDefaultStartTime(day);
	}

	public int getDayCount() {
		return days.size();
	}

	public Application getApplication() {
		return application;
	}

	public Document getEmployee() {
		return employee;
	}

	public CollectionDocument getJobsForEmployee() {
		if (jobsForEmployee == null) {
			return null;
		}
		return new CollectionDocument(jobsForEmployee);
	}

	public CollectionDocument getAllJobsForEmployee() {
		if (allJobsForEmployee == null)	{
			return null;
		}
		return new CollectionDocument(allJobsForEmployee);
	}

	/**
	 * Rebuilds both job lists and their indices. allJobsForEmployee holds every job of the
	 * employee, sorted by "Job". jobsForEmployee holds the subset that passes the release,
	 * favorite, date, filter, project-state and ticket checks. After the lists are built, the
	 * column queries are evaluated and access is recomputed.
	 */
	public void setAllJobsForEmployee() {
		jobIndices = new HashMap<String, Integer>();
        jobIndicesInternal = new HashMap<String, Integer>();
		Sorting s = new Sorting();
		s.sort("Job", true);
		DocumentTemplate jobTemplate = application.getTemplate("Job");
		Query jobs = new Query();
		for (int i = 0; i < jobTemplate.size(); i++) {
			DocumentField field = (DocumentField) jobTemplate.getField(i);
			if (field.getType() != 7) {
				jobs.setSpecialProperty("SQL_FieldRequired_" + i, new Value(jobTemplate.getName(i)));
			}
		}
		jobs.setDocumentType("Job");
		jobs.setAccessControl(false);
		jobs.addQueryExpression(new QueryExpression("Employee", (byte) 0, new Value(new DocumentLink(employee))));
		// When free jobs may not be tracked, only jobs whose Free flag is false or empty are
		// loaded.
		if (jobTemplate.hasValue("Free") && !config.getAllowTrackingOnFreeJobs()) {
			jobs.add(Query.or(
							Query.exp("Free", "=", new Value(false)),
							Query.exp("Free", "=", new Value(""))));
		}
		jobs.setSorting(s);
		allJobsForEmployee = application.performQuery(jobs);
		jobsForEmployee = new CollectionDocument(application, "");
		Map<de.norvovex.pmkernel.Process, Boolean> fulfilledCache = new HashMap<de.norvovex.pmkernel.Process, Boolean>();
		// The most-recent filter is only built for a positive configured count.
		MostRecentFilter mostRecentFilter = config.getMostRecent() > 0 ?
				new MostRecentFilter(allJobsForEmployee, config.getMostRecent())
				: null;
		ProjectWorkflowConfig projectWorkflowConfig = (ProjectWorkflowConfig) application.getComponentOfType(ProjectWorkflowConfig.class);
		Collection<?> activeStates = projectWorkflowConfig.getActiveStates();
		Collection<?> closedStates = projectWorkflowConfig.getClosedStates();
		Collection<?> ticketStates = (Collection<?>)getConfig().getTicketStatusJob();
		for (int i = 0; i < allJobsForEmployee.getDocumentCount(); i++) {
			DocumentLink projectLink = null;
			Document job = allJobsForEmployee.getDocument(i);
			// The internal index covers every job, including those filtered out below. This lets
			// existing entries on hidden jobs still be resolved by name.
			jobIndicesInternal.put(job.stringValue("Job"), new Integer(i));
			projectLink = job.documentLinkValue("Project");
			if (
					(!jobTemplate.hasValue("AutomatedReleaseForTimeTracker"))
					|| job.booleanValue("AutomatedReleaseForTimeTracker")
			)
			{
				if (!favoritesOnly
						|| !jobTemplate.hasValue("Favorite")
						|| job.booleanValue("Favorite")
						)
				{
					DateTime closed = job.dateTimeValue("Closed");
					// A closed job stays listed if it was closed on or after the first day of the
					// range.
					if (closed == null || closed.compare(begin) != -1) {
						boolean limitBegin = false;
						boolean limitEnd = false;
						DateTime jobBegin = job.dateValue("BeginDatePlanning");
						DateTime jobEnd = job.dateValue("EndDatePlanning");
						if (job.hasValue("LimitTrackBegin")) {
							limitBegin = job.booleanValue("LimitTrackBegin");
						}
						if (job.hasValue("LimitTrackEnd")) {
							limitEnd = job.booleanValue("LimitTrackEnd");
						}
						// With both limits set, the job must overlap the tracked range. With only
						// the begin limit, it is skipped when the range ends before the job
						// begins. With only the end limit, it is skipped when the job ended before
						// the range begins.
						if (limitBegin && limitEnd) {
							TimePeriod ttPeriod = new TimePeriod(begin, end);
							TimePeriod jobPeriod = new TimePeriod(jobBegin, jobEnd);
							if (!ttPeriod.overlaps(jobPeriod)) {
								continue;
							}
						} else {
							if (limitBegin ? end.compare(jobBegin) < 0 : (limitEnd && jobEnd.compare(begin) < 0)) {
								continue;
							}
						}
						if (checkFilter(job, mostRecentFilter)) {
							// Jobs without a project skip the project-state and ticket checks
							// entirely.
							if (projectLink == null) {
								jobsForEmployee.addDocument(job);
								jobIndices.put(job.stringValue("Job"), new Integer( jobsForEmployee.getDocumentCount() - 1));
							} else {
								if (!activeOnly() || config.getIgnoreProjectTimings() || isJobTimingFulfilled(job,fulfilledCache)) {
									ValueList tickets = job.has("Tickets")?job.collectionValue("Tickets") : null;
									// Tickets matter only when ticket states are configured and
									// the job has tickets. Without any ticket in one of those
									// states the job is hidden unless the feature is enabled.
									// Tickets the user may not read count as not active.
									if (ticketStates != null && ticketStates.size() > 0 && tickets != null && tickets.size() >0) {
										boolean activeTicketFound = false;
										for (int t = 0; t < tickets.size(); t++) {
											DocumentLink tLink = tickets.get(t).documentLinkValue();
											tLink.setAccessControl(false);
											Document ticketDoc;
											try {
												ticketDoc = application.getDocument(tLink);
												Value status = ticketDoc.getValue("Status");
												if (ticketStates.contains(status)) {
													activeTicketFound = true;
												}
											} catch (AccessException ex) {
											} catch (DatastoreException ex) {
												application.log(ex);
											}
										}
										if (!application.hasFeature("11649") && !activeTicketFound) {
											continue;
										}
									}
									try {
										Document project = application.load(projectLink);
										Value active = project.getValue("Active");
										if (active != null) {
											// With activeOnly the project must be in an active
											// state; without it, any state that is not closed is
											// accepted. A null Active value hides the job in both
											// modes.
											if (activeOnly() && activeStates.contains(active)) {
												jobsForEmployee.addDocument(job);
												jobIndices.put(job.stringValue("Job"),
														new Integer(jobsForEmployee.getDocumentCount() - 1));
											} else if (!activeOnly() && !closedStates.contains(active)) {
												jobsForEmployee.addDocument(job);
												jobIndices.put(job.stringValue("Job"),
														new Integer(jobsForEmployee.getDocumentCount() - 1));
											}
										}
									} catch (Exception ex) {
										jobsForEmployee.addDocument(job);
										jobIndices.put(job.stringValue("Job"),
												new Integer(jobsForEmployee.getDocumentCount() - 1));
									}
								}
							}
						}
					}
				}
			}
		}
		evaluateJobQueries();
		// This runs last because setAccessMode walks allJobsForEmployee, which is only filled
		// above.
		if (useAccess) {
            setAccessMode();
        }
	}

	public boolean activeOnly() {
		return activeOnly;
	}


	public void removePeriod(int day, int index) {
		removePeriod(day,index,false);
	}
	public void removePeriod(int day, int index, boolean deleteNoUpdate) {
		getDay(day).remove(index, deleteNoUpdate);
	}
	public int periodCount(int day, int splitMode, boolean fixed, boolean unfixed) {
		return getDay(day).periodCount(splitMode, fixed, unfixed);
	}
	public DependentTimePeriod getPeriod(int day, int index, int splitMode, boolean fixed, boolean unfixed) {
		return getDay(day).getPeriod(index, splitMode, fixed, unfixed);
	}
	public DependentTimePeriod getWholePeriod(int day, DependentTimePeriod period) {
		return getDay(day).getWholePeriod(period);
	}

	/**
	 * The job is re-read to see if it still exists. If it does not, the error is logged and the
	 * lists are reloaded, so the stale job disappears.
	 */
	@Override
	public boolean jobExists(String jobName, String message)
	{
		int jobIndex = getJobIndexInternal(jobName);
		if (jobIndex == -1)
		{
			return false;
		}
		Document job = getJobInternal(jobIndex);
		DocumentLink jobLink = new DocumentLink(job);
		jobLink.setAccessControl(false);
		boolean hasJob = false;
		try {
			if (application.getDocument(jobLink) != null) {
				hasJob = true;
			}
		} catch (Exception ex) {
		}
		if (!hasJob) {
			addMessage(-1, LogLevel.ERROR, new LocalizedString("TimeTracker", message, job.getDisplayName()));
			reload(false, true);
			return false;
		}
		return true;
	}

	protected boolean jobExists(String jobName, String message, String parameter1)
	{
		int jobIndex = getJobIndexInternal(jobName);
		if (jobIndex == -1)
		{
			return false;
		}
		Document job = getJobInternal(jobIndex);
		DocumentLink jobLink = new DocumentLink(job);
		jobLink.setAccessControl(false);
		boolean hasJob = false;
		try {
			if (application.getDocument(jobLink) != null) {
				hasJob = true;
			}
		} catch (Exception ex) {
		}
		if (!hasJob) {
			addMessage(-1, LogLevel.ERROR, new LocalizedString("TimeTracker", message, job.getDisplayName(), parameter1));
			reload(false, true);
			return false;
		}
		return true;
	}

	public void updatePeriod(
			int day,
			String note,
			String internalNote,
			Value assessableTime,
			Value normalizedTime,
			TimePeriod period,
			Double time,
			DocumentLink customer,
			DocumentLink occupation,
			String location,
			DocumentLink contract,
			DocumentLink costUnit,
            DocumentLink ticket,
			DependentTimePeriod oldPeriod,
			Set<TimePeriod> oldPeriodPieces,
			Double industrialHours,
			boolean checked,
			String networkSection,
			String travelType,
			String travelResource,
			String clearance,
			Integer kilometers,
			Double partPercent,
			Double planPercent,
			String diamantExportState) {
        // Edits need full access to the job or presence. Present entries also need a non-blank
        // note when configured.
        boolean proceed = true;
        if (oldPeriod.getType() == TTType.JOB) {
            if (getJobAccess(oldPeriod.getName()) != 9) {
				addMessage(day,LogLevel.ERROR,new LocalizedString("TimeTracker", "You don't have the permission to modify a Timeperiod for $0", oldPeriod.getName()));
                proceed = false;
            }
        } else if (oldPeriod.getType() == TTType.PRESENCE) {
            if (getPresenceAccess() != 9) {
                addMessage(day,LogLevel.ERROR,new LocalizedString("TimeTracker", "You don't have the permission to modify a Timeperiod for a Presence"));
                proceed = false;
            } else {
            	boolean presentRequiresNote = getConfig().getPresentEntryRequiresNote();
            	if (oldPeriod.getName().equals(WorkingTimeType.PRESENT.toString()) && presentRequiresNote)
            	{
            		if (note == null || note.trim().equals(""))
            		{
            			addMessage(day, LogLevel.ERROR, new LocalizedString("TimeTracker", "Present entries require a note"));
            			proceed = false;
            		}
            	}
			}
        }
        if (proceed) {
			getDay(day).updatePeriod(
					note,
					internalNote,
					assessableTime,
					normalizedTime,
					period,
					time,
					customer,
					occupation,
					location,
					contract,
					costUnit,
                    ticket,
					oldPeriod,
					oldPeriodPieces,
					industrialHours,
					checked,
					networkSection,
					travelType,
					travelResource,
					clearance,
					kilometers, partPercent, planPercent, diamantExportState);
        }
	}

	/**
	 * workingTimeJob keeps each job's time outside this tracker's days. The stored ActualTime
	 * minus what the days already show, so adding the day times back does not count them twice.
	 * Example: ActualTime 20 h with 3 h shown here gives 17 h.
	 */
	protected void setWorkingTimesInternal() {
		workingTimeJob = new HashMap<String, Double>();

		for (int i = 0; i < allJobsForEmployee.getDocumentCount(); i++) {
			Document job = allJobsForEmployee.getDocument(i);
			if (job.hasValue("ActualTime")) {
				if (job.getValue("ActualTime").isNull()) {
					// Actions are switched off while the workflow information is recomputed and
					// switched on again afterwards. If updateWorkflowInformation throws, the error
					// is logged and actions are still re-enabled.
					job.getDatastore().activateActions(false);
					try {
						Job.updateWorkflowInformation(job);
					} catch (Exception ex) {
						application.log(ex);
					}
					job.getDatastore().activateActions(true);
				}
				double time = job.doubleValue("ActualTime");
				for (int j = 0; j < getDayCount(); j++) {
					time = time - getDay(j).getPeriods(TTType.JOB, job.stringValue("Job")).getTimeInHours();
					time = time - getDay(j).getUnfixedTime(TTType.JOB, job.stringValue("Job"));
				}
				workingTimeJob.put(job.stringValue("Job") ,new Double(time));
			} else {
				Query query = new Query();
				query.setDocumentType(DocumentType.TIME_TRACKING);
				query.setSpecialProperty("SQL_LoadAll", new Value(true));
				query.setAccessControl(false);
				query.addQueryExpression(new QueryExpression("Job",	(byte) 0, job.getValue("Job")));
				QueryExpression[] dateExpression = new QueryExpression[2];
				dateExpression[0] = new QueryExpression("Date",(byte) 2,new Value(begin));
				dateExpression[1] = new QueryExpression("Date",(byte) 4,new Value(end));
				query.addQueryExpression(new QueryExpression(false,dateExpression));
				CollectionDocument timeTrackingsOfJob = application.performQuery(query);
				setWorkingTimeJob(job.stringValue("Job"), timeTrackingsOfJob);
			}
		}
	}

	protected void setWorkingTimeJob(String job, CollectionDocument tracking) {
		double time = 0;
		for (int i = 0; i < tracking.getDocumentCount(); i++) {
			Value temp = tracking.getDocument(i).getValue("Time");
			if (temp != null && !temp.isNull()) {
				time += temp.doubleValue();
			}
		}
		workingTimeJob.put(job, new Double(time));
	}

	public double workingHoursDay() {
		return calendar.getWorkingHoursDay();
	}

	public TimePeriods restrictPeriod(DependentTimePeriod period) {
		TimePeriods periods = new TimePeriods();
		periods.add(period);
		DateTime date = new DateTime(period.getStart());
		date.setMidnight(false);
		Day dependent = getDay((int) begin.daysTill(date));
		Restriction restriction = (Restriction) restrictions.get(period.getType(), period.getName());
		if (restriction != null) {
			periods = restriction.restrict(periods, dependent, period.getType(), period.getName());
		}
		return periods;
	}

	public TimePeriods restrictPeriod(DependentTimePeriod period, Day dependent) {
		TimePeriods periods = new TimePeriods();
		periods.add(period);
		Restriction restriction = (Restriction) restrictions.get(period.getType(), period.getName());
		if (restriction != null) {
			periods = restriction.restrict(periods, dependent, period.getType(), period.getName());
		}
		return periods;
	}

	private boolean isBilled(DependentTimePeriod period) {
		return period.getBilled()
			|| period.getInvoice() != null
			|| period.getInvoiceLine() != null;
	}

	private boolean isChecked(DependentTimePeriod period) {
		return config.getProtectCheckedTimes() && period.getChecked();
	}

	private boolean isToBeBilled(DependentTimePeriod period) {
		return period.getToBeBilled()!=null && period.getToBeBilled();
	}

	/**
	 * Billed is checked before checked, which is checked before to-be-billed. A missing period
	 * gives 13. Only when none applies do the script restrictions decide.
	 */
	public byte isDeleteAble(DependentTimePeriod period) {
		if (period == null) {
			return 13;
		} else if (isBilled(period)) {
			return 45;
		} else if (isChecked(period)) {
			return 50;
		} else if (isToBeBilled(period)) {
			return 51;
		}
		return timeRestrictions.isDeleteAble(period);
	}

	public byte isModifyAble(DependentTimePeriod period) {
		if (period == null) {
			return 13;
		} else if (isBilled(period)) {
			return 45;
		} else if (isChecked(period)) {
			return 50;
		} else if (isToBeBilled(period)) {
			return 51;
		}
		return timeRestrictions.isModifyAble(period);
	}

	public byte isAddAble(DependentTimePeriod period) {
        return timeRestrictions.isAddAble(period);
	}

	/**
	 * With a TrackingRestriction date, only days after it accept new entries, unless time
	 * restrictions are ignored.
	 */
	public boolean isAddable(int day) {
		Document employee = getEmployee();
		if(!timeRestrictions.ignoreTimeRestrictions() && employee.hasValue("TrackingRestriction")) {
			DateTime date = getDate(day);
			DateTime restrictionDate = employee.dateTimeValue("TrackingRestriction");
			return restrictionDate == null || date.compareTo(restrictionDate) > 0;
		}
		return true;
	}

	/**
	 * A job without a project is never passive. A project with a null Active value counts as
	 * passive, and one that cannot be loaded does not.
	 */
	private boolean projectIsPassive(String jobName) {
		Document job = getJobInternal(getJobIndexInternal(jobName));
		if (!job.getValue("Project").isNull()) {
			DocumentLink projectLink = job.documentLinkValue("Project");
			return projectIsPassive(projectLink);
		}
		return false;
	}

	protected boolean projectIsPassive(DocumentLink projectLink) {
		boolean isPassive = false;
		if (projectLink != null) {
			projectLink.setAccessControl(false);
			Document project = null;
			try {
				project = application.getDocument(projectLink, true);
			} catch (Exception ex) {
				application.log(ex);
				return false;
			}
			ProjectWorkflowConfig projectWorkflowConfig = (ProjectWorkflowConfig) application.getComponentOfType(ProjectWorkflowConfig.class);
			Collection<?> passiveStates = projectWorkflowConfig.getPassiveStates();
			Value active = project.getValue("Active");
			if (active.isNull() || passiveStates.contains(active)) {
				isPassive = true;
			}
		}
		return isPassive;
	}

	public static boolean checkAllowTrackingOfPresence(String presence,
			Application application) {
		return application.getAcl().enabledOrNull(new TTPresenceKey(presence), true);
	}

	/**
	 * The override wins over the exclusion list, which wins over the access list.
	 */
	@Override
	public boolean checkAllowTrackingOfPresence(String presence) {
		if (overrideAllowPresenceTracking) {
			return true;
		}
		if (config.getExcludePresenceFromTracking() != null && config.getExcludePresenceFromTracking().contains(new Value(presence))) {
			return false;
		}
		return checkAllowTrackingOfPresence(presence, application);
	}

	public void setOverrideAllowPresenceTracking(
			boolean overrideAllowPresenceTracking) {
		this.overrideAllowPresenceTracking = overrideAllowPresenceTracking;
	}

	public boolean useFilterCustomers() {
		return filter_filterCustomers;
	}

	public boolean useFilterProjectHierarchy2() {
		return filter_project_hierarchy2;
	}

	public boolean useFilterProjectHierarchy1() {
		return filter_project_hierarchy1 != null;
	}

	public String getFilterProjectHierarchy1() {
		return filter_project_hierarchy1;
	}

	public boolean useFilterRelease() {
		return filter_filterRelease;
	}


	public void setTrackEmployeePresencesView() {
		config.setAllowFutureTracking(true);
		setOverrideAllowPresenceTracking(true);
	}

	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append("TimeTracker " + employee.getDisplayName() + ", "	+ begin.getDateString() + "-" + end.getDateString() + "\n");
		result.append(model.toString() + "\n");
		for (int d = 0; d < getDayCount(); d++) {
			Day day = getDay(d);
			int periodCount = day.periodCount(0, true, true);
			if (periodCount > 0) {
				result.append("  Day #" + (d+1) + ": " + day.getDay().getDateString() + "\n");
				for (int p = 0; p < periodCount; p++) {
					DependentTimePeriod period = day.getPeriod(p, 0, true, true);
					result.append("    Entry #" + (p+1) + ": " + period.debug() + "\n");
				}
			}
			result.append("-- internals -----------------------\n");
			result.append(day.toString());
		}
		String text = allJobsForEmployee.getCollection().toString();
		text = StringUtils.replace(text, " DOCUMENT_LINK \"^.|Default|Job|1|", ") ");
		text = StringUtils.replace(text, "\", ", ", ");
		text = StringUtils.replace(text, "Collection size=", "size=");
		result.append("  All Jobs for Employee:\n    " + text + "\n");
		text = jobsForEmployee.getCollection().toString();
		text = StringUtils.replace(text, " DOCUMENT_LINK \"^.|Default|Job|1|", ") ");
		text = StringUtils.replace(text, "\", ", ", ");
		text = StringUtils.replace(text, "Collection size=", "size=");
		result.append("  Trackable Jobs for Employee:\n    " + text + "\n");
		result.append("***");
		return result.toString();
	}

	public void setMostRecent(int mostRecent) {
		config.setMostRecent(mostRecent);
		setAllJobsForEmployee();
		reloadView();
	}

	public TimeTrackerModel getModel() {
		return model;
	}

	public void createColorization(ValueList allColors) {
		Colorization colorization = new Colorization(this);
		model.setColorization(colorization);
		for (int i = 0; i < allColors.size(); i++) {
			DocumentLink link = allColors.get(i).documentLinkValue();
			if (link != null) {
				link.setAccessControl(false);
				Document color = link.checkDocument();
				try {
					colorization.addDefinition(color);
				} catch (ClassNotFoundException ex) {
					application.log(ex, "Problem in color definition: " + color.debug());
				}
			}
		}
	}

	public TimeTracker getConfig() {
		return config;
	}

	/**
	 * The result is cached per process, because many jobs share one process and findStartAllowed
	 * is evaluated once per process. A cyclic process is logged and treated as fulfilled.
	 */
	private boolean isJobTimingFulfilled(Document jobDocument,
			Map<de.norvovex.pmkernel.Process, Boolean> cache) {
		try {
			de.norvovex.pmkernel.Job job = new JobDocument(jobDocument);
			de.norvovex.pmkernel.Process process = job.getProcess();
			Boolean startable = cache.get(process);
			if (startable == null) {
				startable = new Boolean(process.findStartAllowed());
				cache.put(process, startable);
			}
			return startable.booleanValue();
		} catch (CircleException ex) {
			application.log(ex);
		}
		return true;
	}

	public boolean equalCustomers(DependentTimePeriod period1,
			DependentTimePeriod period2) {
		if (period1.getType() == TTType.JOB && period2.getType() == TTType.JOB) {
			de.norvovex.pmkernel.Job job1 = new JobDocument(getJobInternal(getJobIndexInternal(period1.getName())));
			de.norvovex.pmkernel.Job job2 = new JobDocument(getJobInternal(getJobIndexInternal(period2.getName())));
			return equalCustomers(job1, job2);
		}
		return false;
	}

	/**
	 * Same job counts as equal. Without both projects and both customers the result is false.
	 */
	public static boolean equalCustomers(de.norvovex.pmkernel.Job job1, de.norvovex.pmkernel.Job job2) {
		if (job1.equals(job2)) {
			return true;
		}
		Project p1 = job1.getProject();
		Project p2 = job2.getProject();
		if (p1 != null && p2 != null) {
			Customer c1 = p1.getCustomer();
			Customer c2 = p2.getCustomer();
			if (c1 != null && c2 != null) {
				return c1.equals(c2);
			}
			return false;
		}
		return false;
	}

	public Map<String, Double> getJobTimeLimitConfig() {
		return jobTimeLimitConfig;
	}

	public void setJobTimeLimitConfig(Map<String, Double> jobTimeLimitConfig) {
		this.jobTimeLimitConfig = jobTimeLimitConfig;
	}

	/**
	 * Two job entries may overlap when they are the same, when overlap is allowed and the
	 * customers differ, when job overlap is allowed in general, or when both jobs have different,
	 * non-NONE standby modes.
	 */
	public boolean mayOverlap(DependentTimePeriod period1, DependentTimePeriod period2) {
		if (period1.getType() == TTType.JOB && period2.getType() == TTType.JOB) {
			if (period1.equals(period2)) {
				return true;
			} else if (config.getOverlapping() && !equalCustomers(period1, period2)) {
				return true;
			} else if (config.getJobTimesOverlap()) {
				return true;
			} else if (config.getOverlappingStandby()) {
				de.norvovex.pmkernel.Job job1 = new JobDocument(getJobInternal(getJobIndexInternal(period1.getName())));
				de.norvovex.pmkernel.Job job2 = new JobDocument(getJobInternal(getJobIndexInternal(period2.getName())));
				StandbyMode standbyMode1 = job1.getStandbyMode();
				StandbyMode standbyMode2 = job2.getStandbyMode();
				if (standbyMode1 != StandbyMode.NONE && standbyMode2 != StandbyMode.NONE) {
					if (standbyMode1 != standbyMode2) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns null for a blank text, a parse error or a query that does not return jobs.
	 */
	public Query getQuery(String idql) {
		if (idql != null && idql.trim().length() != 0) {
			Query query = null;
			try {
				query = QueryManager.parse(idql,
						Server.getServer(), true);
				if (!query.getType().equals("Job")) {
					query = null;
					application.log("Cannot use IDQL query, because query result must be of type 'Job': '"
							+ idql + "'");
				}
			} catch (ParseException ex) {
				application.log(ex,
						"Cannot parse IDQL query. Please check Time tracker configuration");
			}
			return query;
		}
		return null;
	}

	/**
	 * The loop ends early once every configured column is shown by at least one job. A column
	 * without a query is always shown. Cost unit and ticket are never stored here, so showColumn
	 * shows them by default.
	 */
	private void evaluateJobQueries() {
		jobQueryResults.clear();
		Query showCustomerIf = getQuery(config.getShowCustomerIf());
		Query showOccupationIf = getQuery(config.getShowOccupationIf());
		Query showLocationIf = getQuery(config.getShowLocationIf());
		Query showContractIf = getQuery(config.getShowContractIf());
		
		Boolean showCustomer = showCustomerIf == null ? Boolean.TRUE : null;
		Boolean showOccupation = showOccupationIf == null ? Boolean.TRUE : null;
		Boolean showLocation = showLocationIf == null ? Boolean.TRUE : null;
		Boolean showContract = showContractIf == null ? Boolean.TRUE : null;
		for (int i = 0; i < jobsForEmployee.getDocumentCount()
				&& (showCustomer == null
						|| showOccupation == null
						|| showLocation == null
						|| showContract == null); i++) {
			Document jobDocument = jobsForEmployee.getDocument(i);
			if (showCustomerIf != null) {
				if (showCustomerIf.evaluateDocument(jobDocument)) {
					showCustomer = Boolean.TRUE;
				}
			}
			if (showOccupationIf != null) {
				if (showOccupationIf.evaluateDocument(jobDocument)) {
					showOccupation = Boolean.TRUE;
				}
			}
			if (showLocationIf != null) {
				if (showLocationIf.evaluateDocument(jobDocument)) {
					showLocation = Boolean.TRUE;
				}
			}
			if (showContractIf != null) {
				if (showContractIf.evaluateDocument(jobDocument)) {
					showContract = Boolean.TRUE;
				}
			}
		}
		// null means that no job of the employee satisfied the query, so the
		// column is hidden; a column without a query is always shown.
		jobQueryResults.put("SHOW_CUSTOMER",
				(showCustomer == null) ? new Boolean(showCustomerIf == null)
						: showCustomer);
		jobQueryResults.put("SHOW_OCCUPATION",
				(showOccupation == null) ? new Boolean(showOccupationIf == null)
						: showOccupation);
		jobQueryResults.put("SHOW_LOCATION",
				(showLocation == null) ? new Boolean(showLocationIf == null)
						: showLocation);
		jobQueryResults.put("SHOW_CONTRACT",
				(showContract == null) ? new Boolean(showContractIf == null)
						: showContract);
	}

	public boolean showCustomer() {
		return showColumn("SHOW_CUSTOMER");
	}

	public boolean showOccupation() {
		return showColumn("SHOW_OCCUPATION");
	}

	public boolean showLocation() {
		return showColumn("SHOW_LOCATION");
	}

	public boolean showContract() {
		return showColumn("SHOW_CONTRACT");
	}
	
	public boolean showCostUnit() {
		return showColumn("SHOW_COSTUNIT");
	}

	public boolean showTicket() {
		return showColumn("SHOW_TICKET");
	}

	private boolean showColumn(String column) {
		Boolean result = (Boolean) jobQueryResults.get(column);
		return result == null ? true : result.booleanValue();
	}

	/**
	 * Created on first use from the current configuration.
	 */
	public BreaksManager getBreaksManager() {
		if (breaksManager == null) {
			breaksManager = new BreaksManagerImpl(
					new StandardBreaksConfig(config),
					application
			);
		}
		return breaksManager;
	}

	public Value getAttribute(DependentTimePeriod period, String attributeName) {
		return timeRestrictions.getAttribute(period, attributeName);
	}

	/**
	 * Stored in the current transaction, so overwrites live only as long as that transaction.
	 */
	public Overwrites getOverwrites(boolean create) {

		Overwrites overwrites = (Overwrites) application.currentTransaction().get(this, "timeTracker.Overwrites");
		if (overwrites == null && create) {
			overwrites = new Overwrites();
			application.currentTransaction().put(this, "timeTracker.Overwrites", overwrites);
		}
		return overwrites;
	}

	public void come() {
		String note = null;
		if (getConfig().getPresentEntryRequiresNote()) {
			note = application.getCaption("Workflow", "No comment");
		}
		start(
				TTType.PRESENCE,
				WorkingTimeType.PRESENT.toString(),
				getApplication().now(),
				note,
				null);
	}

	public void leave() {
		stop(TTType.PRESENCE,
				WorkingTimeType.PRESENT.toString(),
				getApplication().now());
	}

	public void setFavoritesOnly(boolean favoritesOnly) {
		this.favoritesOnly = favoritesOnly;
	}

	/**
	 * Offers nothing when working times are switched off. Present is never offered, because come
	 * and leave handle it.
	 */
	public ValueList getPresences(int day, boolean localized) {

		ValueList presences = new ValueListImpl();
		if(!noWorkingTimes)
		{
			if (checkAllowTrackingOfPresence("Holyday") &&
					!hourlyVacation) {
				presences.add(new Value(application.getCaption("TimeTracker", "HalfVacation")));
				presences.add(new Value(application.getCaption("TimeTracker", WorkingTimeType.HOLIDAY.toString())));
			}
			boolean restrictPresenceCollection = getConfig().getRestrictPresenceCollection();
			DateTime currentDate = getDate(day);
			Document employee = getEmployee();
			if (restrictPresenceCollection) {
				if (employee.getValue("TrackingRestriction").isNull()) {
					restrictPresenceCollection = false;
				} else {
					DateTime restrictionDate = employee.dateValue("TrackingRestriction");
					// The presence list is emptied of presences on days up to and including the
					// restriction date.
					if (currentDate.compare(restrictionDate) <= 0) {
						restrictPresenceCollection = true;
					} else {
						restrictPresenceCollection = false;
					}
				}
			}

			ValueList workingTimeNames = getOtherNames();
			for (int i = 0; i < workingTimeNames.size(); i++) {
				String name =  workingTimeNames.get(i).stringValue();
				TTType type = getModel().getType(name);
				// A presence is listed only with full presence access, when tracking of it is
				// allowed, and not Holyday while hourly vacation is off.
				if (
						!(type == TTType.PRESENCE && this.getPresenceAccess() != 9)
								&& !(type == TTType.PRESENCE && name.equals(WorkingTimeType.PRESENT.toString()))
								&& !((!hourlyVacation) && type == TTType.PRESENCE && (name.equals("Holyday")))
								&& !(type == TTType.PRESENCE && !this.checkAllowTrackingOfPresence(name))
								&& !(type == TTType.PRESENCE && restrictPresenceCollection)
						)
				{
					if (localized) {
						name = application.getCaption("TimeTracker", name);
					}
					presences.add(new Value(name));
				}
			}
		}
		return presences;
	}

	/**
	 * The description length has a floor of 20. A caption longer than max minus 5 is cut to max
	 * minus 5 characters plus "... " and a number. Example: max 30 and 40 characters become 25
	 * characters, "... " and 1. The number is the first one whose trimmed caption is not yet a key
	 * in jobIds.
	 */
	public static String createJobCaption(TimeTracker config,
			Application application,
			Document job,
			Map<String, String> jobIds) {
		StringBuffer caption = new StringBuffer();
		if (job == null) return caption.toString();
		String jobDescriptionConfig = config.getJobDescriptionConfig();
		boolean jobDescriptionWithoutEmployee = config.getJobDescriptionWithoutEmployee();
		boolean jobDescriptionWithoutNumbers = config.getJobDescriptionWithoutNumbers();
		boolean jobDescriptionWithoutDescription = config.getJobDescriptionWithoutDescription();
		boolean projectDescriptionWithoutNumber = config.getProjectDescriptionWithoutNumber();
		boolean withProjectNames = config.getWithProjectNames();
		boolean projectNamesFirst = config.getProjectNamesFirst();
		boolean useNameOfTopProject = config.getUseNameOfTopProject();
		boolean useProjectAndTopProject = config.getUseProjectAndTopProject();
		int maxDescriptionLength = config.getMaxDescriptionLength();
		if (maxDescriptionLength < 20) {
			maxDescriptionLength = 20;
		}
		if (jobDescriptionConfig != null && jobDescriptionConfig.trim().length() > 0) {
			// A description configuration starting with "#" is a Velocity script whose variable
			// "text" is the caption. Otherwise it is a comma-separated list of field paths joined
			// by spaces.
			if (jobDescriptionConfig.startsWith("#")) {
				try {
					caption.append((String)applyVelocityScript(job, application, jobDescriptionConfig, "text"));
				} catch (ClassCastException e) {
					application.log(e);
				}
			} else {
				StringTokenizer fields = new StringTokenizer(jobDescriptionConfig, ",");
				String sep = "";
				while (fields.hasMoreTokens()) {
					String field = fields.nextToken().trim();
					Value value = job.getLinked(field);
					if (value != null && !value.isNull() && value.stringValue().trim().length() > 0) {
						caption.append(sep + value.stringValue());
						sep = " ";
					}
				}
			}
		} else {
			int appendIndex = 0;

			for (int i = 0; i < job.size(); i++) {
				if (job.isDescriptive(i)) {
					String name = job.getName(i);
					if ((jobDescriptionWithoutEmployee && name.equals("Employee"))
							|| (jobDescriptionWithoutNumbers && (name.equals("Job") || name.equals("Number") || name.equals("ProcessNumber")))
							|| (jobDescriptionWithoutDescription && name.equals("Description"))) {
						continue;
					} else {
						if (name.equals("EstimationState")) {
							caption.append(
									(appendIndex > 0 ? " - " : "")
											+ job.getLocalizedValue(i));
						} else {
							caption.append(
									(appendIndex > 0 ? " " : "")
											+ job.getLocalizedValue(i));
						}
						appendIndex += 1;
					}
				}
			}
			if (withProjectNames) {
				Document topProject = null;
				String projectName = "";
				DocumentLink projectLink = job.documentLinkValue("Project");
				if (useNameOfTopProject) {

					ProjectHierarchyCache cache = ProjectHierarchyCache.getInstance(application);
					Document project = cache.getProjectOfJob(job);
					if (project != null) {
						// With both options, the top project is shown before the project and is
						// dropped when it is the project itself.
						if (useProjectAndTopProject) {
							topProject = cache.getTopProject(project);
							if (topProject != null
									&& project.stringValue("Project").equals(topProject.stringValue("Project"))) {
								topProject = null;
							}
						} else {
							project = cache.getTopProject(project);
						}
					}
					if (project == null) {
						projectLink = null;
					} else {
						projectLink = new DocumentLink(project);
					}
				}
				if (projectLink == null) {
					projectName = projectName
							+ application.getCaption("TimeTracker", "No Project");
				} else {
					projectLink.setAccessControl(false);
					try {
						appendIndex = 0;
						if (topProject!=null) {
							for (int i=0; i<topProject.size(); i++) {
								if (topProject.isDescriptive(i)) {
									String name = topProject.getName(i);
									if ((jobDescriptionWithoutNumbers || projectDescriptionWithoutNumber) && (name.equals("Number") || name.equals("Project")))
										continue;

									projectName = projectName + (appendIndex > 0 ? " " : "") + topProject.getLocalizedValue(i);
									appendIndex += 1;
								}
							}
							projectName += " - ";
						}
						Document project = application.getDocument(projectLink);
						appendIndex = 0;
						for (int i = 0; i < project.size(); i++) {
							if (project.isDescriptive(i)) {
								String name = project.getName(i);
								if ((jobDescriptionWithoutNumbers || projectDescriptionWithoutNumber) && (name.equals("Number") || name.equals("Project")))
									continue;

								projectName = projectName	+ (appendIndex > 0 ? " " : "") + project.getLocalizedValue(i);
								appendIndex += 1;
							}
						}
					} catch (Exception ex) {
						projectName = projectName
								+ application
								.error("Error while loading Project-Document");
					}
				}
				if (projectNamesFirst) {
					caption.insert(0, projectName + " - ");
				} else {
					caption.append(" - " + projectName);
				}
			}
		}
		if (caption.length() > maxDescriptionLength - 5) {
			caption = new StringBuffer(caption.substring(0, maxDescriptionLength - 5) + "... ");
			int captionIndex = 1;
			if (jobIds != null) {
				// find the first suffix not yet used by another caption
				while (jobIds.get((caption.toString() + captionIndex).trim()) != null) {
					captionIndex++;
				}
			}
			caption.append(captionIndex);
		}
		caption = new StringBuffer(StringUtils.replace(caption.toString(), "\n", " "));
		caption = new StringBuffer(StringUtils.replace(caption.toString(), "\r", " "));
		return caption.toString();
	}

	/**
	 * Returns the value of the named context variable after the merge. If the script does not set
	 * it, or fails, the document's display name is used instead. An empty script returns null.
	 */
	public static Object applyVelocityScript(Document document,
	                                         Application application,
	                                         String script,
	                                         String resultProperty) {
		if (J.isEmpty(script)) return null;
		VelocityComponent velocity = VelocityComponent.getInstance(application);
		VelocityTemplateAdapter templateAdapter = new StringTemplateAdapter("Job", script);
		try {
			Template template = velocity.getTemplate(templateAdapter);
			StringWriter result = new StringWriter();
			VelocityContext velocityContext = new VelocityContext();
			velocityContext.put("application", application);
			velocityContext.put("document", document);
			template.merge(velocityContext, result);
			if (velocityContext.containsKey(resultProperty))
				return "" + velocityContext.get(resultProperty);
		} catch (Exception ex) {
			application.log(ex);
		}
		return document.getDisplayName(false);
	}

	/**
	 * Only with ShiftPeriods. Deletable entries are removed, then the snapshot taken before is
	 * written back packed end to end from the employee's default start time. Entries that are
	 * open, hours-only, custom or of zero length are not moved.
	 */
	public void shiftPeriods(int d) {
		if (config.getShiftPeriods()) {
			Day day = getDay(d);
			List<DependentTimePeriod> periods = day.getPeriods(true, true, true);
			DateTime earliestBegin = getDefaultStartTime(d);
			DependentTimePeriod lastPeriod = null;

			List<DependentTimePeriod> removePeriods = day.getPeriods(true, true, true);
			int numberToRemove = removePeriods.size();
			int removeIndex = 0;
			while (numberToRemove > 0) {
				// 0 means deletable. Deleting shifts the later entries down, so the index stays
				// and the count is re-read; an entry that may not be deleted is stepped over.
				if (isDeleteAble(getPeriod(d, removeIndex, 0, true, true)) == 0){
					removePeriod(d,removeIndex,true);
					removePeriods = day.getPeriods(true, true, true);
					numberToRemove = removePeriods.size();
				} else {
					numberToRemove--;
					removeIndex++;
				}
			}

			for (int i = 0; i < periods.size(); i++) {
				DependentTimePeriod period = periods.get(i);
				if (period.getType() == TTType.CUSTOM) continue;
				if (period.isOpen() || period.isHoursOnly()) {
					day.updatePeriod(period);
					continue;
				}
				if (period.getHours() <= 0) continue;
				DateTime periodBegin = period.getStart();
				if (i == 0) {
					if (periodBegin != null && earliestBegin.compare(periodBegin) < 0) {
						TimePeriod diff = new TimePeriod(earliestBegin, periodBegin);
						int diffTime = (int)diff.getMinutes();
						DependentTimePeriod shiftPeriod = new DependentTimePeriod(period);
						shiftPeriod.shiftByMinutes(0 - diffTime);
						day.updatePeriod(shiftPeriod);
						lastPeriod = shiftPeriod;
					} else {
						lastPeriod = period;
						day.updatePeriod(period);
					}
				} else {
					DateTime lastEnd = null;
					if (lastPeriod != null) {
						lastEnd = lastPeriod.getEnd();
					} else {
						lastEnd = periods.get(i - 1).getEnd();
					}
					if (lastEnd == null) lastEnd = earliestBegin;
					// The gap may be negative when periods overlap; the sign makes the shift move
					// the entry later instead of earlier.
					if (lastEnd != null && lastEnd.compare(periodBegin) != 0) {
						TimePeriod diff = new TimePeriod(lastEnd, periodBegin);
						int diffTime = (int)diff.getMinutes();
						if (periodBegin.compare(lastEnd) < 0) {
							diffTime = 0 - diffTime;
						}
						DependentTimePeriod shiftPeriod = new DependentTimePeriod(period);
						shiftPeriod.shiftByMinutes(0 - diffTime);

						DateTime shiftStart = shiftPeriod.getStart();
						DateTime shiftEnd = shiftPeriod.getEnd();

						// day of month (5) differs: the period runs past midnight
						if (shiftStart.get(5) != shiftEnd.get(5)) {
							DateTime midnight = new DateTime(shiftStart);
							midnight.setMidnight(true);

							double before = shiftPeriod.getHours();
							shiftPeriod.setEnd(midnight);
							double after = shiftPeriod.getHours();
							double cut = Value.round(before-after, 2);

							if (cut > 0) {
								LocalizedString message = new LocalizedString("TimeTracker", "Day change encountered, last period has been cut by $0 h",
										StringUtils.printPrecision(cut, 2));
                                addMessage(d, LogLevel.WARNING,message);
                            }

						}

						day.updatePeriod(shiftPeriod);
						lastPeriod = shiftPeriod;
					} else {
						DateTime shiftStart = period.getStart();
						DateTime shiftEnd = period.getEnd();

						if (shiftStart.get(5) != shiftEnd.get(5)) {
							DateTime midnight = new DateTime(shiftStart);
							midnight.setMidnight(true);

							double before = period.getHours();
							period.setEnd(midnight);
							double after = period.getHours();
							double cut = Value.round(before-after,2);

							if (cut > 0) {
                                LocalizedString message = new LocalizedString("TimeTracker", "Day change encountered, last period has been cut by $0 h",
                                        StringUtils.printPrecision(cut, 2));
                                addMessage(d, LogLevel.WARNING, message);
                            }
						}
						lastPeriod = period;
						day.updatePeriod(period);
					}
				}
			}
		}
	}

}
