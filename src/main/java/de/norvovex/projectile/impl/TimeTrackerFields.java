package de.norvovex.projectile.impl;

/**
 * Holds the string keys of the time tracker configuration fields. Members of an interface are
 * implicitly public, static and final, so the modifiers written on each line change nothing. Each
 * constant is a compile-time constant, so its value is copied into every class that reads it.
 * After changing a value, recompile all users, not only this file.
 */
public interface TimeTrackerFields {

	// Konfigurationsfelder
	public static final String FIELD_NAME = "Name";
	/**
	 * The string value is the key, not the Java name. A constant can be renamed freely, but
	 * editing a value changes which key is written and looked up. Keys are case-sensitive, so
	 * "Role" and "role" would be two different fields.
	 */
	public static final String FIELD_ROLE = "Role";
	public static final String FIELD_USE_FEATURE = "UseFeature";
	public static final String FIELD_CONFIGURATION_SCRIPT = "ConfigurationScript";
	public static final String FIELD_PROJECT_MANAGER_TRACKING_ACCESS = "ProjectManagerTrackingAccess";
	public static final String FIELD_UNIT_MANAGER_TRACKING_ACCESS = "UnitManagerTrackingAccess";
	public static final String FIELD_GENERAL_GROUP_TRACKING_ACCESS = "GeneralGroupTrackingAccess";
	public static final String FIELD_GROUP_TRACKING_ACCESS = "GroupTrackingAccess";
	public static final String FIELD_GENERAL_GROUP_TRACKING_RESOURCE_ACCESS = "GeneralGroupTrackingResourceAccess";
	public static final String FIELD_OVERLAPPING = "Overlapping";
	public static final String FIELD_OVERLAPPING_STANDBY = "OverlappingStandby";
	public static final String FIELD_JOB_TIMES_OVERLAP = "JobTimesOverlap";
	public static final String FIELD_USE_ASSESSABLE_TIME = "UseAssessableTime";
	public static final String FIELD_ASSESSABLE_TIME_MODE = "AssessableTimeMode";
	/**
	 * The key keeps its underscore, as in "Button_ShowAll". The Java name is derived by inserting
	 * an underscore between words, so the separator in the name and the separator in the value do
	 * not line up.
	 */
	public static final String FIELD_BUTTON_SHOW_ALL = "Button_ShowAll";
	public static final String FIELD_BUTTON_CLOSE = "Button_Close";
	public static final String FIELD_BUTTON_SHOW_FREE_JOBS = "Button_ShowFreeJobs";
	public static final String FIELD_BUTTON_DUPLICATE_FREE_JOB = "Button_DuplicateFreeJob";
	public static final String FIELD_BUTTON_DIRECTLY_COPY_FREE_JOB = "Button_DirectlyCopyFreeJob";
	public static final String FIELD_HIDE_FILTER = "HideFilter";
	public static final String FIELD_HIDE_DAY_SELECTION = "HideDaySelection";
	public static final String FIELD_SCROLL_WEEKS = "ScrollWeeks";
	public static final String FIELD_HIDE_DAY_LIST = "HideDayList";
	public static final String FIELD_HIDE_JOB_LIST = "HideJobList";
	public static final String FIELD_CUSTOMERWISE_TIME_ENTRIES = "CustomerwiseTimeEntries";
	public static final String FIELD_STARTUP_CUSTOMER_EXPANDED = "StartupCustomerExpanded";
	public static final String FIELD_SHOW_CUSTOMER_IF = "ShowCustomerIf";
	public static final String FIELD_OCCUPATIONS = "Occupations";
	public static final String FIELD_ALL_SUB_OCCUPATIONS = "AllSubOccupations";
	public static final String FIELD_STARTUP_OCCUPATION_EXPANDED = "StartupOccupationExpanded";
	public static final String FIELD_SHOW_OCCUPATION_IF = "ShowOccupationIf";
	public static final String FIELD_LOCATION_ON_TIME_ENTRIES = "LocationOnTimeEntries";
	public static final String FIELD_STARTUP_LOCATION_EXPANDED = "StartupLocationExpanded";
	public static final String FIELD_SHOW_LOCATION_IF = "ShowLocationIf";
	public static final String FIELD_EXTRA_CONTRACT = "ExtraContract";
	public static final String FIELD_STARTUP_CONTRACT_EXPANDED = "StartupContractExpanded";
	public static final String FIELD_SHOW_CONTRACT_IF = "ShowContractIf";
	public static final String FIELD_COST_UNITS = "CostUnits";
	public static final String FIELD_STARTUP_COST_UNIT_EXPANDED = "StartupCostUnitExpanded";
	public static final String FIELD_SHOW_COST_UNIT_IF = "ShowCostUnitIf";
	public static final String FIELD_SHOW_INTERNAL_NOTE_FIELD = "ShowInternalNoteField";
	public static final String FIELD_INTERNAL_NOTE_FORMAT = "InternalNoteFormat";
	public static final String FIELD_INTERNAL_NOTE_MIN = "InternalNoteMin";
	public static final String FIELD_INTERNAL_NOTE_MAX = "InternalNoteMax";
	public static final String FIELD_INTERNAL_NOTE_COLLECTION = "InternalNoteCollection";
	/**
	 * The key itself contains the word "Null". It is an ordinary field name and has no tie to Java
	 * null.
	 */
	public static final String FIELD_INTERNAL_NOTE_NULL = "InternalNoteNull";
	public static final String FIELD_INDEPENDENT_STATE_AND_TIME_TO_COMPLETION = "IndependentStateAndTimeToCompletion";
	public static final String FIELD_SHOW_COPY_BUTTON = "ShowCopyButton";
	public static final String FIELD_BUTTON_NEW_CHART = "Button_NewChart";
	public static final String FIELD_CHARTS = "Charts";
	public static final String FIELD_CHART = "Chart";
	/**
	 * The key "ShowYesterday_ChartsEnd" mixes the underscore with camel case. The Java name
	 * flattens both into single underscores, so the name alone cannot rebuild the key.
	 */
	public static final String FIELD_SHOW_YESTERDAY_CHARTS_END = "ShowYesterday_ChartsEnd";
	public static final String FIELD_JOB_LIST_ORDER = "JobListOrder";
	public static final String FIELD_DEFAULT_SORTING_JOB_LIST_VIEW = "DefaultSortingJobListView";
	public static final String FIELD_PROJECT_NAMES_FIRST = "ProjectNamesFirst";
	public static final String FIELD_WITH_PROJECT_NAMES = "WithProjectNames";
	public static final String FIELD_USE_NAME_OF_TOP_PROJECT = "UseNameOfTopProject";
	public static final String FIELD_USE_PROJECT_AND_TOP_PROJECT = "UseProjectAndTopProject";
	public static final String FIELD_JOB_DESCRIPTION_WITHOUT_EMPLOYEE = "JobDescriptionWithoutEmployee";
	public static final String FIELD_JOB_DESCRIPTION_WITHOUT_NUMBERS = "JobDescriptionWithoutNumbers";
	public static final String FIELD_JOB_DESCRIPTION_WITHOUT_DESCRIPTION = "JobDescriptionWithoutDescription";
	public static final String FIELD_PROJECT_DESCRIPTION_WITHOUT_NUMBER = "ProjectDescriptionWithoutNumber";
	public static final String FIELD_MAX_DESCRIPTION_LENGTH = "MaxDescriptionLength";
	public static final String FIELD_JOB_DESCRIPTION_CONFIG = "JobDescriptionConfig";
	public static final String FIELD_FILTER_WITH_SUB_PROJECTS = "Filter_WithSubProjects";
	public static final String FIELD_FILTER_FILTER_CUSTOMERS = "Filter_FilterCustomers";
	/**
	 * Hierarchy2 is declared before Hierarchy1. Declaration order in an interface has no effect on
	 * the values, so the lines may be reordered without changing behaviour.
	 */
	public static final String FIELD_FILTER_PROJECT_HIERARCHY2 = "Filter_Project_Hierarchy2";
	public static final String FIELD_FILTER_PROJECT_HIERARCHY1 = "Filter_Project_Hierarchy1";
	public static final String FIELD_FILTER_FILTER_RELEASE = "Filter_FilterRelease";
	public static final String FIELD_SHOW_NOTE_FIRST = "ShowNoteFirst";
	public static final String FIELD_SHOW_INTERNAL_NOTE_FIRST = "ShowInternalNoteFirst";
	public static final String FIELD_NEW_FIELD_COUNT = "NewFieldCount";
	public static final String FIELD_ADD_NEW_FIELD_COUNT = "AddNewFieldCount";
	public static final String FIELD_DURATION_FORMAT = "DurationFormat";
	public static final String FIELD_DURATION_FORMAT_TIME_TO_COMPLETION = "DurationFormatTimeToCompletion";
	public static final String FIELD_DEFAULT_TIME_TRACKER_PERIOD = "DefaultTimeTrackerPeriod";
	public static final String FIELD_WARN_ON_OVERWRITE = "WarnOnOverwrite";
	public static final String FIELD_IGNORE_PROJECT_TIMINGS = "IgnoreProjectTimings";
	public static final String FIELD_ALLOW_CHANGE_JOBS = "AllowChangeJobs";
	public static final String FIELD_ALLOW_FUTURE_TRACKING = "AllowFutureTracking";
	public static final String FIELD_STOP_RUNNING_JOBS_ON_LEAVE = "StopRunningJobsOnLeave";
	public static final String FIELD_SUPPRESS_BREAKS = "SuppressBreaks";
	public static final String FIELD_NO_WARNING_PROJECT_TIMES = "NoWarningProjectTimes";
	public static final String FIELD_MAXIMUM_ADVISED_DAILY_WORKTIME = "MaximumAdvisedDailyWorktime";
	/**
	 * The three "MaximumAdvised..." keys spell their last word in lower case after "Daily"
	 * ("Worktime", "Projecttime", "Totaltime"). Keys are compared as exact strings, so keep that
	 * casing.
	 */
	public static final String FIELD_MAXIMUM_ADVISED_DAILY_PROJECTTIME = "MaximumAdvisedDailyProjecttime";
	public static final String FIELD_MAXIMUM_ADVISED_DAILY_TOTALTIME = "MaximumAdvisedDailyTotaltime";
	public static final String FIELD_EXCLUDE_PRESENCE_FROM_TRACKING = "ExcludePresenceFromTracking";
	/**
	 * This key and "ExcludePresenceFromTracking" above differ only in their last word. The two are
	 * separate fields and are not aliases of each other.
	 */
	public static final String FIELD_EXCLUDE_PRESENCE_FROM_TIME_TRACKER = "ExcludePresenceFromTimeTracker";
	public static final String FIELD_CUSTOMER_PLAUSI_CHECK = "CustomerPlausiCheck";
	/**
	 * There is one breaks key per weekday, from Monday to Sunday. Adding or removing a day means
	 * adding or removing a constant, because no list or array groups them.
	 */
	public static final String FIELD_BREAKS_MONDAY = "BreaksMonday";
	public static final String FIELD_BREAKS_TUESDAY = "BreaksTuesday";
	public static final String FIELD_BREAKS_WEDNESDAY = "BreaksWednesday";
	public static final String FIELD_BREAKS_THURSDAY = "BreaksThursday";
	public static final String FIELD_BREAKS_FRIDAY = "BreaksFriday";
	public static final String FIELD_BREAKS_SATURDAY = "BreaksSaturday";
	public static final String FIELD_BREAKS_SUNDAY = "BreaksSunday";
	public static final String FIELD_JOB_TIME_CONFIG = "JobTimeConfig";
	public static final String FIELD_BUTTON_CREATE = "Button_Create";
	/**
	 * The group "CreateJob_" is marked only by the prefix of each key. Nothing in this interface
	 * enforces the grouping, and each key is matched as a whole string.
	 */
	public static final String FIELD_CREATE_JOB_PROJECT_RESTRICTION = "CreateJob_ProjectRestriction";
	public static final String FIELD_CREATE_JOB_DEFAULT_OCCUPATION = "CreateJob_DefaultOccupation";
	public static final String FIELD_CREATE_JOB_HIDE_OCCUPATION = "CreateJob_HideOccupation";
	public static final String FIELD_CREATE_JOB_ONLY_ONE_JOB = "CreateJob_OnlyOneJob";
	public static final String FIELD_CREATE_JOB_ONLY_ONE_JOB_PER_STRUCTURE = "CreateJob_OnlyOneJobPerStructure";
	public static final String FIELD_CREATE_JOB_SHOW_ALL_FIELDS = "CreateJob_ShowAllFields";
	public static final String FIELD_CREATE_JOB_SUB_PROJECTS_ONLY = "CreateJob_SubProjectsOnly";
	public static final String FIELD_CREATE_JOB_PROJECT_CAPTION_INCLUDE_TOP_PROJECT = "CreateJob_ProjectCaptionIncludeTopProject";
	public static final String FIELD_CREATE_JOB_JOB_DESCRIPTION_INCLUDES_SKILL = "CreateJob_JobDescriptionIncludesSkill";
	/**
	 * The trailing 0 belongs to the key "CreateJob_JobPriority0". It is not a separate index or a
	 * default value.
	 */
	public static final String FIELD_CREATE_JOB_JOB_PRIORITY0 = "CreateJob_JobPriority0";
	public static final String FIELD_CREATE_JOB_ONLY_ACTIVE_PROJECTS = "CreateJob_OnlyActiveProjects";
	public static final String FIELD_NORMALIZE_TIMES = "NormalizeTimes";
	public static final String FIELD_RESTRICT_PRESENCE_COLLECTION = "RestrictPresenceCollection";
	public static final String FIELD_MOST_RECENT = "MostRecent";
	public static final String FIELD_FILTER_RESPONSIBLE = "Filter_Responsible";
	public static final String FIELD_CHECK_JOB_BREAK_TIMES = "CheckJobBreakTimes";
	public static final String FIELD_EXCLUDED_PRESENCE_DELETEABLE = "ExcludedPresenceDeleteable";
	public static final String FIELD_CHECK_FULL_DAY_ABSENCES = "CheckFullDayAbsences";
	public static final String FIELD_CHECK_FULL_DAY_ABSENCES_CHOICE = "CheckFullDayAbsencesChoice";
	public static final String FIELD_SKIP_DENIED_ABSENCES = "SkipDeniedAbsences";
	public static final String FIELD_CHECK_OPEN_WORKFLOWS_ABSENCE = "CheckOpenWorkflowsAbsence";
	public static final String FIELD_CHECK_DAYS_WITHOUT_TRACKED_TIME = "CheckDaysWithoutTrackedTime";
	public static final String FIELD_FILTER_FREE_JOBS_OCCUPATION = "FilterFreeJobsOccupation";
	public static final String FIELD_FILTER_FREE_JOBS_UNIT = "FilterFreeJobsUnit";
	public static final String FIELD_FILTER_FREE_JOBS_PROJECT = "FilterFreeJobsProject";
	public static final String FIELD_FILTER_FREE_JOBS_ABSTRACT = "FilterFreeJobsAbstract";
	public static final String FIELD_ADD_MINUTES_TO_STOP_WATCH = "AddMinutesToStopWatch";
	public static final String FIELD_ADD_MINUTES_TO_STOP_WATCH_GROUP = "AddMinutesToStopWatchGroup";
	public static final String FIELD_RESTRICT_ASSESSABLE_TIME = "RestrictAssessableTime";
	public static final String FIELD_PRESET_OCCUPATION = "PresetOccupation";
	public static final String FIELD_PRESET_LOCATION = "PresetLocation";
	public static final String FIELD_UPDATE_OCCUPATION = "UpdateOccupation";
	/**
	 * The Java name turns the two underscores of "CreateJob_InTimeTracker_AccessControl" into
	 * separators within one name. The value must be kept exactly as written.
	 */
	public static final String FIELD_CREATE_JOB_IN_TIME_TRACKER_ACCESS_CONTROL = "CreateJob_InTimeTracker_AccessControl";
	/**
	 * This is a third, separate "ExcludePresenceFrom..." key, ending in "FlexTime". Keep it
	 * distinct from the two similar keys above.
	 */
	public static final String FIELD_EXCLUDE_PRESENCE_FROM_FLEX_TIME = "ExcludePresenceFromFlexTime";
	public static final String FIELD_SHOW_FAVORITE_SELECTOR = "ShowFavoriteSelector";
	public static final String FIELD_TICKET_STATUS_JOB = "TicketStatusJob";
	public static final String FIELD_COMBINE_FREE_JOBS_TO_PROCESS = "CombineFreeJobsToProcess";
	public static final String FIELD_ALLOW_TRACKING_ON_FREE_JOBS = "AllowTrackingOnFreeJobs";
	public static final String FIELD_FILTER_CUSTOMER_ASSESSABLE_TIME = "FilterCustomerAssessableTime";
	public static final String FIELD_JOB_BOX_WIDTH = "JobBoxWidth";
	public static final String FIELD_JOB_DROP_WIDTH = "JobDropWidth";
	public static final String FIELD_DAY_LIST_HEIGHT = "DayListHeight";
	public static final String FIELD_PRESENT_ENTRY_REQUIRES_NOTE = "PresentEntryRequiresNote";
	/**
	 * The workflow chart keys come in numbered pairs, a group and a chart for 1 and for 2. A third
	 * pair would need two new constants.
	 */
	public static final String FIELD_WORKFLOW_CHART_GROUP1 = "WorkflowChartGroup1";
	public static final String FIELD_WORKFLOW_CHART1 = "WorkflowChart1";
	public static final String FIELD_WORKFLOW_CHART_GROUP2 = "WorkflowChartGroup2";
	public static final String FIELD_WORKFLOW_CHART2 = "WorkflowChart2";
	public static final String FIELD_DISPLAY_OVERALL_SUM = "DisplayOverallSum";
	public static final String FIELD_TICKETS = "Tickets";
	public static final String FIELD_MAX_ASSESSABLE_TIME = "MaxAssessableTime";
	public static final String FIELD_ADD_FROM_TO = "AddFromTo";
	public static final String FIELD_HOLIDAY_FOR_ENTIRE_DAY_ONLY = "HolidayForEntireDayOnly";
	public static final String FIELD_WARN_JOB_TIMES_ON_BANK_HOLIDAY = "WarnJobTimesOnBankHoliday";
	public static final String FIELD_CAP_ASSESSABLE_TO_ACTUAL_TIME = "CapAssessableToActualTime";
	public static final String FIELD_ORDER_OF_COLUMNS = "OrderOfColumns";
	public static final String FIELD_TOOLBAR_ACTIONS = "ToolbarActions";
	public static final String FIELD_SHOW_USE_JOB = "ShowUseJob";
	public static final String FIELD_SHOW_PRESENCE = "ShowPresence";
	public static final String FIELD_ROUND_TO_FULL_MINUTES = "RoundToFullMinutes";
	public static final String FIELD_ROUND_END_ONLY = "RoundEndOnly";
	public static final String FIELD_MAX_ACTUAL_TIME = "MaxActualTime";
	public static final String FIELD_MAX_ACTUAL_TIME_EXTERNAL_PROJECT = "MaxActualTimeExternalProject";
	public static final String FIELD_MAX_ACTUAL_TIME_EXTERNAL_EMPLOYEE = "MaxActualTimeExternalEmployee";
	public static final String FIELD_INTERNAL_NOTE_EXPANDED = "InternalNoteExpanded";
	public static final String FIELD_ONLY_OCCUPATIONS_USED_IN_PROJECT = "OnlyOccupationsUsedInProject";
	public static final String FIELD_STANDARD_LOCATION = "StandardLocation";
	public static final String FIELD_MAX_OVER_TIME = "MaxOverTime";
	public static final String FIELD_NO_TRACKING_ON_HOLIDAYS = "NoTrackingOnHolidays";
	public static final String FIELD_CREATE_JOB_FROM_SUBPROJECTS = "CreateJob_FromSubprojects";
	public static final String FIELD_ADD_PART_FIELD = "AddPartField";
	public static final String FIELD_ENABLE_PART_FIELD = "EnablePartField";
	public static final String FIELD_DISPLAY_PART_FIELD = "DisplayPartField";
	public static final String FIELD_AUTOMATED_RELEASE_FOR_COPIED_JOBS = "AutomatedReleaseForCopiedJobs";
	public static final String FIELD_PROTECT_CHECKED_TIMES = "ProtectCheckedTimes";
	public static final String FIELD_SHIFT_PERIODS = "ShiftPeriods";
	/**
	 * "TTConfirm" and "TTRestriction" appear in capitals in the key but without separators in the
	 * Java name. Look up this field by its value, not by a name rebuilt from the constant.
	 */
	public static final String FIELD_REMOVE_TTCONFIRM_BALLOTS_BEFORE_TTRESTRICTION_DATE = "RemoveTTConfirmBallotsBeforeTTRestrictionDate";
	/**
	 * The Java name OLD_GUIFREE_JOBS has no underscore between GUI and FREE, while the key is
	 * "OldGUIFreeJobs". A name derived by splitting the key at capitals would not match this
	 * constant.
	 */
	public static final String FIELD_OLD_GUIFREE_JOBS = "OldGUIFreeJobs";
	public static final String FIELD_DEBUG_ASSESSABLE_TIME = "DebugAssessableTime";
	public static final String FIELD_PRESET_ACTIVE_JOBS = "PresetActiveJobs";
	public static final String FIELD_EXPAND_CALENDAR = "ExpandCalendar";
	public static final String FIELD_ROUNDING_TOLERANCE = "RoundingTolerance";
	public static final String FIELD_SHOW_RESTRICTION_DATE = "ShowRestrictionDate";
	public static final String FIELD_SHOW_RESTRICTION_BEGIN = "ShowRestrictionBegin";
	public static final String FIELD_TRACK_PERCENT_DAY_PLAN = "TrackPercentDayPlan";
	public static final String FIELD_ONLY_ONE_JOB_TIME_PER_DAY = "OnlyOneJobTimePerDay";
	public static final String FIELD_BUTTON_ABSENCE_APPLICATION = "Button_AbsenceApplication";
	public static final String FIELD_BUTTON_LAST_CALENDAR_MONTH = "Button_LastCalendarMonth";
	public static final String FIELD_BUTTON_ACTUAL_MONTH = "Button_ActualMonth";
	public static final String FIELD_USE_UNPAID_LEAVE_FLEX_TIME = "UseUnpaidLeaveFlexTime";
	public static final String FIELD_USE_AUTO_START = "UseAutoStart";
	public static final String FIELD_SHOW_PERIOD_ON_DELETE = "ShowPeriodOnDelete";
	public static final String FIELD_STRICT_BREAKS_CHECK = "StrictBreaksCheck";
	public static final String FIELD_MINIMUM_BREAK_MINUTES = "MinimumBreakMinutes";
	public static final String FIELD_CAPTIONS_CATEGORY_INTERNAL_NOTE = "CaptionsCategoryInternalNote";
	public static final String FIELD_WARN_FLEX_TIME_IN_MONTH = "WarnFlexTimeInMonth";
	public static final String FIELD_PRESET_SELECTED_JOBS = "PresetSelectedJobs";
	/**
	 * "TTWARNING" in the Java name stands for "TTWarning" in the key. The three TTWarning keys
	 * here and the mail mode key below differ only in their leading words.
	 */
	public static final String FIELD_THRESHOLD_DAYS_TTWARNING = "ThresholdDaysTTWarning";
	public static final String FIELD_LIMIT_DAYS_TTWARNING = "LimitDaysTTWarning";
	public static final String FIELD_LIMIT_PERCENT_TTWARNING = "LimitPercentTTWarning";
	public static final String FIELD_TTWARNING_MAIL_MODE = "TTWarningMailMode";
	public static final String FIELD_SHOW_CATEGORY = "ShowCategory";
	public static final String FIELD_SHOW_PROJECT = "ShowProject";
	public static final String FIELD_DISABLE_TIME_COLUMN = "DisableTimeColumn";
	public static final String FIELD_FILTER_FREE_JOBS_ONLY_RELEASED = "FilterFreeJobsOnlyReleased";
	public static final String FIELD_ONLY_SUB_OCCUPATIONS_JOB = "OnlySubOccupationsJob";
	public static final String FIELD_NORMALIZE_TIME_MODE = "NormalizeTimeMode";
	public static final String FIELD_OPEN_FREE_JOB_ROW = "OpenFreeJobRow";
	public static final String FIELD_CHECK_DAY_PRESENT_AND_TRACKED_TIME = "CheckDayPresentAndTrackedTime";
	/**
	 * No duplicate values appear among the keys. A new constant should use a value not already
	 * present, or two names would address the same field.
	 */
	public static final String FIELD_DAY_LIST_ROW_CLEAR_VALUES = "DayListRowClearValues";
	public static final String FIELD_CHECK_LOADED_TIMES = "CheckLoadedTimes";

}
