package de.norvovex.projectile;

import com.infodesire.v20.entity.Entity;

import java.util.Collection;

/**
 * Every property follows one fixed pattern: a DEFAULT_ constant, a getter, a setter, getNull_X and
 * setNull_X. Adding a property means adding all five members, since implementations of this
 * interface must supply each accessor and callers rely on the pattern being complete.
 */
public interface TimeTracker extends Entity
{

  /**
   * A null default means the property starts out with no value. For String and Collection
   * properties the getter can then return null, so callers must check for it.
   */
  final static String DEFAULT_Name = null;
  String getName();
  void setName( String newValue );
  /**
   * getNull_ flags are separate from the typed value. Primitive properties (boolean, int, double)
   * cannot hold null, so the getter alone cannot show whether a value was ever set. Read the
   * matching getNull_ method to tell "unset" apart from a stored false or 0.
   */
  boolean getNull_Name();
  /**
   * setNull_ takes no argument. Clearing a property therefore goes through this call, not through
   * the setter, and for primitives no setter value can mean "unset".
   */
  void setNull_Name();
  final static String DEFAULT_Role = null;
  String getRole();
  void setRole( String newValue );
  boolean getNull_Role();
  void setNull_Role();
  /**
   * This default is true, unlike most boolean properties here, which default to false. Code that
   * treats an unset flag as false would reverse the meaning of this one.
   */
  final static boolean DEFAULT_UseFeature = true;
  boolean getUseFeature();
  void setUseFeature( boolean newValue );
  boolean getNull_UseFeature();
  void setNull_UseFeature();
  /**
   * The default is a relative path string. Whatever loads it resolves it against a base location
   * that this interface does not fix.
   */
  final static String DEFAULT_ConfigurationScript = "scripts/TimeTrackerConfiguration.js";
  String getConfigurationScript();
  void setConfigurationScript( String newValue );
  boolean getNull_ConfigurationScript();
  void setNull_ConfigurationScript();
  /**
   * The default is a comma-separated list of numbers held in a String, not a Collection. Any
   * change must keep the same format that consumers parse, for example "8,7,4" splits into three
   * entries.
   */
  final static String DEFAULT_ProjectManagerTrackingAccess = "8,7,4";
  String getProjectManagerTrackingAccess();
  void setProjectManagerTrackingAccess( String newValue );
  boolean getNull_ProjectManagerTrackingAccess();
  void setNull_ProjectManagerTrackingAccess();
  /**
   * This has the same comma-separated default as ProjectManagerTrackingAccess. The two are stored
   * independently, so changing one default does not change the other.
   */
  final static String DEFAULT_UnitManagerTrackingAccess = "8,7,4";
  String getUnitManagerTrackingAccess();
  void setUnitManagerTrackingAccess( String newValue );
  boolean getNull_UnitManagerTrackingAccess();
  void setNull_UnitManagerTrackingAccess();
  /**
   * This access list is a raw Collection with a null default, while the manager access lists above
   * are Strings with a non-null default. Element types are not declared, so callers must know what
   * the elements are.
   */
  final static Collection DEFAULT_GeneralGroupTrackingAccess = null;
  Collection getGeneralGroupTrackingAccess();
  void setGeneralGroupTrackingAccess( Collection newValue );
  boolean getNull_GeneralGroupTrackingAccess();
  void setNull_GeneralGroupTrackingAccess();
  final static Collection DEFAULT_GroupTrackingAccess = null;
  Collection getGroupTrackingAccess();
  void setGroupTrackingAccess( Collection newValue );
  boolean getNull_GroupTrackingAccess();
  void setNull_GroupTrackingAccess();
  final static Collection DEFAULT_GeneralGroupTrackingResourceAccess = null;
  Collection getGeneralGroupTrackingResourceAccess();
  void setGeneralGroupTrackingResourceAccess( Collection newValue );
  boolean getNull_GeneralGroupTrackingResourceAccess();
  void setNull_GeneralGroupTrackingResourceAccess();
  final static boolean DEFAULT_Overlapping = false;
  boolean getOverlapping();
  void setOverlapping( boolean newValue );
  boolean getNull_Overlapping();
  void setNull_Overlapping();
  final static boolean DEFAULT_OverlappingStandby = false;
  boolean getOverlappingStandby();
  void setOverlappingStandby( boolean newValue );
  boolean getNull_OverlappingStandby();
  void setNull_OverlappingStandby();
  final static boolean DEFAULT_JobTimesOverlap = false;
  boolean getJobTimesOverlap();
  void setJobTimesOverlap( boolean newValue );
  boolean getNull_JobTimesOverlap();
  void setNull_JobTimesOverlap();
  final static String DEFAULT_UseAssessableTime = null;
  String getUseAssessableTime();
  void setUseAssessableTime( String newValue );
  boolean getNull_UseAssessableTime();
  void setNull_UseAssessableTime();
  final static String DEFAULT_AssessableTimeMode = null;
  String getAssessableTimeMode();
  void setAssessableTimeMode( String newValue );
  boolean getNull_AssessableTimeMode();
  void setNull_AssessableTimeMode();
  final static boolean DEFAULT_Button_ShowAll = false;
  boolean getButton_ShowAll();
  void setButton_ShowAll( boolean newValue );
  boolean getNull_Button_ShowAll();
  void setNull_Button_ShowAll();
  final static boolean DEFAULT_Button_Close = false;
  boolean getButton_Close();
  void setButton_Close( boolean newValue );
  boolean getNull_Button_Close();
  void setNull_Button_Close();
  final static boolean DEFAULT_Button_ShowFreeJobs = false;
  boolean getButton_ShowFreeJobs();
  void setButton_ShowFreeJobs( boolean newValue );
  boolean getNull_Button_ShowFreeJobs();
  void setNull_Button_ShowFreeJobs();
  final static boolean DEFAULT_Button_DuplicateFreeJob = false;
  boolean getButton_DuplicateFreeJob();
  void setButton_DuplicateFreeJob( boolean newValue );
  boolean getNull_Button_DuplicateFreeJob();
  void setNull_Button_DuplicateFreeJob();
  final static boolean DEFAULT_Button_DirectlyCopyFreeJob = false;
  boolean getButton_DirectlyCopyFreeJob();
  void setButton_DirectlyCopyFreeJob( boolean newValue );
  boolean getNull_Button_DirectlyCopyFreeJob();
  void setNull_Button_DirectlyCopyFreeJob();
  final static boolean DEFAULT_HideFilter = false;
  boolean getHideFilter();
  void setHideFilter( boolean newValue );
  boolean getNull_HideFilter();
  void setNull_HideFilter();
  final static boolean DEFAULT_HideDaySelection = false;
  boolean getHideDaySelection();
  void setHideDaySelection( boolean newValue );
  boolean getNull_HideDaySelection();
  void setNull_HideDaySelection();
  final static boolean DEFAULT_ScrollWeeks = false;
  boolean getScrollWeeks();
  void setScrollWeeks( boolean newValue );
  boolean getNull_ScrollWeeks();
  void setNull_ScrollWeeks();
  final static boolean DEFAULT_HideDayList = false;
  boolean getHideDayList();
  void setHideDayList( boolean newValue );
  boolean getNull_HideDayList();
  void setNull_HideDayList();
  final static boolean DEFAULT_HideJobList = false;
  boolean getHideJobList();
  void setHideJobList( boolean newValue );
  boolean getNull_HideJobList();
  void setNull_HideJobList();
  final static boolean DEFAULT_CustomerwiseTimeEntries = false;
  boolean getCustomerwiseTimeEntries();
  void setCustomerwiseTimeEntries( boolean newValue );
  boolean getNull_CustomerwiseTimeEntries();
  void setNull_CustomerwiseTimeEntries();
  final static boolean DEFAULT_StartupCustomerExpanded = false;
  boolean getStartupCustomerExpanded();
  void setStartupCustomerExpanded( boolean newValue );
  boolean getNull_StartupCustomerExpanded();
  void setNull_StartupCustomerExpanded();
  final static String DEFAULT_ShowCustomerIf = null;
  String getShowCustomerIf();
  void setShowCustomerIf( String newValue );
  boolean getNull_ShowCustomerIf();
  void setNull_ShowCustomerIf();
  final static boolean DEFAULT_Occupations = false;
  boolean getOccupations();
  void setOccupations( boolean newValue );
  boolean getNull_Occupations();
  void setNull_Occupations();
  final static boolean DEFAULT_AllSubOccupations = false;
  boolean getAllSubOccupations();
  void setAllSubOccupations( boolean newValue );
  boolean getNull_AllSubOccupations();
  void setNull_AllSubOccupations();
  final static boolean DEFAULT_StartupOccupationExpanded = false;
  boolean getStartupOccupationExpanded();
  void setStartupOccupationExpanded( boolean newValue );
  boolean getNull_StartupOccupationExpanded();
  void setNull_StartupOccupationExpanded();
  final static String DEFAULT_ShowOccupationIf = null;
  String getShowOccupationIf();
  void setShowOccupationIf( String newValue );
  boolean getNull_ShowOccupationIf();
  void setNull_ShowOccupationIf();
  final static boolean DEFAULT_LocationOnTimeEntries = false;
  boolean getLocationOnTimeEntries();
  void setLocationOnTimeEntries( boolean newValue );
  boolean getNull_LocationOnTimeEntries();
  void setNull_LocationOnTimeEntries();
  final static boolean DEFAULT_StartupLocationExpanded = false;
  boolean getStartupLocationExpanded();
  void setStartupLocationExpanded( boolean newValue );
  boolean getNull_StartupLocationExpanded();
  void setNull_StartupLocationExpanded();
  final static String DEFAULT_ShowLocationIf = null;
  String getShowLocationIf();
  void setShowLocationIf( String newValue );
  boolean getNull_ShowLocationIf();
  void setNull_ShowLocationIf();
  final static boolean DEFAULT_ExtraContract = false;
  boolean getExtraContract();
  void setExtraContract( boolean newValue );
  boolean getNull_ExtraContract();
  void setNull_ExtraContract();
  final static boolean DEFAULT_StartupContractExpanded = false;
  boolean getStartupContractExpanded();
  void setStartupContractExpanded( boolean newValue );
  boolean getNull_StartupContractExpanded();
  void setNull_StartupContractExpanded();
  final static String DEFAULT_ShowContractIf = null;
  String getShowContractIf();
  void setShowContractIf( String newValue );
  boolean getNull_ShowContractIf();
  void setNull_ShowContractIf();
  final static boolean DEFAULT_CostUnits = false;
  boolean getCostUnits();
  void setCostUnits( boolean newValue );
  boolean getNull_CostUnits();
  void setNull_CostUnits();
  final static boolean DEFAULT_StartupCostUnitExpanded = false;
  boolean getStartupCostUnitExpanded();
  void setStartupCostUnitExpanded( boolean newValue );
  boolean getNull_StartupCostUnitExpanded();
  void setNull_StartupCostUnitExpanded();
  final static String DEFAULT_ShowCostUnitIf = null;
  String getShowCostUnitIf();
  void setShowCostUnitIf( String newValue );
  boolean getNull_ShowCostUnitIf();
  void setNull_ShowCostUnitIf();
  final static boolean DEFAULT_ShowInternalNoteField = false;
  boolean getShowInternalNoteField();
  void setShowInternalNoteField( boolean newValue );
  boolean getNull_ShowInternalNoteField();
  void setNull_ShowInternalNoteField();
  final static String DEFAULT_InternalNoteFormat = null;
  String getInternalNoteFormat();
  void setInternalNoteFormat( String newValue );
  boolean getNull_InternalNoteFormat();
  void setNull_InternalNoteFormat();
  final static String DEFAULT_InternalNoteMin = null;
  String getInternalNoteMin();
  void setInternalNoteMin( String newValue );
  boolean getNull_InternalNoteMin();
  void setNull_InternalNoteMin();
  final static String DEFAULT_InternalNoteMax = null;
  String getInternalNoteMax();
  void setInternalNoteMax( String newValue );
  boolean getNull_InternalNoteMax();
  void setNull_InternalNoteMax();
  final static String DEFAULT_InternalNoteCollection = null;
  String getInternalNoteCollection();
  void setInternalNoteCollection( String newValue );
  boolean getNull_InternalNoteCollection();
  void setNull_InternalNoteCollection();
  final static boolean DEFAULT_InternalNoteNull = false;
  boolean getInternalNoteNull();
  void setInternalNoteNull( boolean newValue );
  boolean getNull_InternalNoteNull();
  void setNull_InternalNoteNull();
  final static boolean DEFAULT_IndependentStateAndTimeToCompletion = false;
  boolean getIndependentStateAndTimeToCompletion();
  void setIndependentStateAndTimeToCompletion( boolean newValue );
  boolean getNull_IndependentStateAndTimeToCompletion();
  void setNull_IndependentStateAndTimeToCompletion();
  final static boolean DEFAULT_ShowCopyButton = false;
  boolean getShowCopyButton();
  void setShowCopyButton( boolean newValue );
  boolean getNull_ShowCopyButton();
  void setNull_ShowCopyButton();
  final static boolean DEFAULT_Button_NewChart = true;
  boolean getButton_NewChart();
  void setButton_NewChart( boolean newValue );
  boolean getNull_Button_NewChart();
  void setNull_Button_NewChart();
  /**
   * Charts is a raw Collection, and Chart below is a single String. The two are separate
   * properties, and nothing here ties the chosen Chart to an entry in Charts.
   */
  final static Collection DEFAULT_Charts = null;
  Collection getCharts();
  void setCharts( Collection newValue );
  boolean getNull_Charts();
  void setNull_Charts();
  final static String DEFAULT_Chart = null;
  String getChart();
  void setChart( String newValue );
  boolean getNull_Chart();
  void setNull_Chart();
  final static boolean DEFAULT_ShowYesterday_ChartsEnd = false;
  boolean getShowYesterday_ChartsEnd();
  void setShowYesterday_ChartsEnd( boolean newValue );
  boolean getNull_ShowYesterday_ChartsEnd();
  void setNull_ShowYesterday_ChartsEnd();
  final static Collection DEFAULT_JobListOrder = null;
  Collection getJobListOrder();
  void setJobListOrder( Collection newValue );
  boolean getNull_JobListOrder();
  void setNull_JobListOrder();
  /**
   * The default encodes both a field and a direction in one token joined by an underscore, for
   * example "DueTime_ASC". A new value has to follow the same field_DIRECTION shape.
   */
  final static String DEFAULT_DefaultSortingJobListView = "DueTime_ASC";
  String getDefaultSortingJobListView();
  void setDefaultSortingJobListView( String newValue );
  boolean getNull_DefaultSortingJobListView();
  void setNull_DefaultSortingJobListView();
  final static boolean DEFAULT_ProjectNamesFirst = false;
  boolean getProjectNamesFirst();
  void setProjectNamesFirst( boolean newValue );
  boolean getNull_ProjectNamesFirst();
  void setNull_ProjectNamesFirst();
  final static boolean DEFAULT_WithProjectNames = true;
  boolean getWithProjectNames();
  void setWithProjectNames( boolean newValue );
  boolean getNull_WithProjectNames();
  void setNull_WithProjectNames();
  final static boolean DEFAULT_UseNameOfTopProject = false;
  boolean getUseNameOfTopProject();
  void setUseNameOfTopProject( boolean newValue );
  boolean getNull_UseNameOfTopProject();
  void setNull_UseNameOfTopProject();
  final static boolean DEFAULT_UseProjectAndTopProject = false;
  boolean getUseProjectAndTopProject();
  void setUseProjectAndTopProject( boolean newValue );
  boolean getNull_UseProjectAndTopProject();
  void setNull_UseProjectAndTopProject();
  final static boolean DEFAULT_JobDescriptionWithoutEmployee = true;
  boolean getJobDescriptionWithoutEmployee();
  void setJobDescriptionWithoutEmployee( boolean newValue );
  boolean getNull_JobDescriptionWithoutEmployee();
  void setNull_JobDescriptionWithoutEmployee();
  final static boolean DEFAULT_JobDescriptionWithoutNumbers = false;
  boolean getJobDescriptionWithoutNumbers();
  void setJobDescriptionWithoutNumbers( boolean newValue );
  boolean getNull_JobDescriptionWithoutNumbers();
  void setNull_JobDescriptionWithoutNumbers();
  final static boolean DEFAULT_JobDescriptionWithoutDescription = false;
  boolean getJobDescriptionWithoutDescription();
  void setJobDescriptionWithoutDescription( boolean newValue );
  boolean getNull_JobDescriptionWithoutDescription();
  void setNull_JobDescriptionWithoutDescription();
  final static boolean DEFAULT_ProjectDescriptionWithoutNumber = false;
  boolean getProjectDescriptionWithoutNumber();
  void setProjectDescriptionWithoutNumber( boolean newValue );
  boolean getNull_ProjectDescriptionWithoutNumber();
  void setNull_ProjectDescriptionWithoutNumber();
  /**
   * The default cap is 150. Being an int, it cannot be null, so an unset state shows only through
   * getNull_MaxDescriptionLength.
   */
  final static int DEFAULT_MaxDescriptionLength = 150;
  int getMaxDescriptionLength();
  void setMaxDescriptionLength( int newValue );
  boolean getNull_MaxDescriptionLength();
  void setNull_MaxDescriptionLength();
  final static String DEFAULT_JobDescriptionConfig = null;
  String getJobDescriptionConfig();
  void setJobDescriptionConfig( String newValue );
  boolean getNull_JobDescriptionConfig();
  void setNull_JobDescriptionConfig();
  final static boolean DEFAULT_Filter_WithSubProjects = false;
  boolean getFilter_WithSubProjects();
  void setFilter_WithSubProjects( boolean newValue );
  boolean getNull_Filter_WithSubProjects();
  void setNull_Filter_WithSubProjects();
  final static boolean DEFAULT_Filter_FilterCustomers = true;
  boolean getFilter_FilterCustomers();
  void setFilter_FilterCustomers( boolean newValue );
  boolean getNull_Filter_FilterCustomers();
  void setNull_Filter_FilterCustomers();
  final static boolean DEFAULT_Filter_Project_Hierarchy2 = false;
  boolean getFilter_Project_Hierarchy2();
  void setFilter_Project_Hierarchy2( boolean newValue );
  boolean getNull_Filter_Project_Hierarchy2();
  void setNull_Filter_Project_Hierarchy2();
  final static String DEFAULT_Filter_Project_Hierarchy1 = null;
  String getFilter_Project_Hierarchy1();
  void setFilter_Project_Hierarchy1( String newValue );
  boolean getNull_Filter_Project_Hierarchy1();
  void setNull_Filter_Project_Hierarchy1();
  final static boolean DEFAULT_Filter_FilterRelease = false;
  boolean getFilter_FilterRelease();
  void setFilter_FilterRelease( boolean newValue );
  boolean getNull_Filter_FilterRelease();
  void setNull_Filter_FilterRelease();
  final static boolean DEFAULT_ShowNoteFirst = false;
  boolean getShowNoteFirst();
  void setShowNoteFirst( boolean newValue );
  boolean getNull_ShowNoteFirst();
  void setNull_ShowNoteFirst();
  final static boolean DEFAULT_ShowInternalNoteFirst = false;
  boolean getShowInternalNoteFirst();
  void setShowInternalNoteFirst( boolean newValue );
  boolean getNull_ShowInternalNoteFirst();
  void setNull_ShowInternalNoteFirst();
  /**
   * NewFieldCount and AddNewFieldCount both default to 5 but are stored separately.
   */
  final static int DEFAULT_NewFieldCount = 5;
  int getNewFieldCount();
  void setNewFieldCount( int newValue );
  boolean getNull_NewFieldCount();
  void setNull_NewFieldCount();
  final static int DEFAULT_AddNewFieldCount = 5;
  int getAddNewFieldCount();
  void setAddNewFieldCount( int newValue );
  boolean getNull_AddNewFieldCount();
  void setNull_AddNewFieldCount();
  /**
   * Format selectors are plain ints with 0 as the default. The meaning of each number is defined
   * where they are read, not here.
   */
  final static int DEFAULT_DurationFormat = 0;
  int getDurationFormat();
  void setDurationFormat( int newValue );
  boolean getNull_DurationFormat();
  void setNull_DurationFormat();
  final static int DEFAULT_DurationFormatTimeToCompletion = 0;
  int getDurationFormatTimeToCompletion();
  void setDurationFormatTimeToCompletion( int newValue );
  boolean getNull_DurationFormatTimeToCompletion();
  void setNull_DurationFormatTimeToCompletion();
  /**
   * This default is an upper-case token given as a String rather than an enum, so a misspelt value
   * is not caught at compile time.
   */
  final static String DEFAULT_DefaultTimeTrackerPeriod = "SELECTED_DAYS";
  String getDefaultTimeTrackerPeriod();
  void setDefaultTimeTrackerPeriod( String newValue );
  boolean getNull_DefaultTimeTrackerPeriod();
  void setNull_DefaultTimeTrackerPeriod();
  final static boolean DEFAULT_WarnOnOverwrite = false;
  boolean getWarnOnOverwrite();
  void setWarnOnOverwrite( boolean newValue );
  boolean getNull_WarnOnOverwrite();
  void setNull_WarnOnOverwrite();
  final static boolean DEFAULT_IgnoreProjectTimings = false;
  boolean getIgnoreProjectTimings();
  void setIgnoreProjectTimings( boolean newValue );
  boolean getNull_IgnoreProjectTimings();
  void setNull_IgnoreProjectTimings();
  final static boolean DEFAULT_AllowChangeJobs = true;
  boolean getAllowChangeJobs();
  void setAllowChangeJobs( boolean newValue );
  boolean getNull_AllowChangeJobs();
  void setNull_AllowChangeJobs();
  final static boolean DEFAULT_AllowFutureTracking = false;
  boolean getAllowFutureTracking();
  void setAllowFutureTracking( boolean newValue );
  boolean getNull_AllowFutureTracking();
  void setNull_AllowFutureTracking();
  final static boolean DEFAULT_StopRunningJobsOnLeave = true;
  boolean getStopRunningJobsOnLeave();
  void setStopRunningJobsOnLeave( boolean newValue );
  boolean getNull_StopRunningJobsOnLeave();
  void setNull_StopRunningJobsOnLeave();
  final static boolean DEFAULT_SuppressBreaks = false;
  boolean getSuppressBreaks();
  void setSuppressBreaks( boolean newValue );
  boolean getNull_SuppressBreaks();
  void setNull_SuppressBreaks();
  final static boolean DEFAULT_NoWarningProjectTimes = false;
  boolean getNoWarningProjectTimes();
  void setNoWarningProjectTimes( boolean newValue );
  boolean getNull_NoWarningProjectTimes();
  void setNull_NoWarningProjectTimes();
  /**
   * The three daily maxima default to 24 and are doubles, so fractional values are allowed. 24
   * equals the number of hours in a day, so by default these limits do not restrict anything.
   */
  final static double DEFAULT_MaximumAdvisedDailyWorktime = 24;
  double getMaximumAdvisedDailyWorktime();
  void setMaximumAdvisedDailyWorktime( double newValue );
  boolean getNull_MaximumAdvisedDailyWorktime();
  void setNull_MaximumAdvisedDailyWorktime();
  final static double DEFAULT_MaximumAdvisedDailyProjecttime = 24;
  double getMaximumAdvisedDailyProjecttime();
  void setMaximumAdvisedDailyProjecttime( double newValue );
  boolean getNull_MaximumAdvisedDailyProjecttime();
  void setNull_MaximumAdvisedDailyProjecttime();
  final static double DEFAULT_MaximumAdvisedDailyTotaltime = 24;
  double getMaximumAdvisedDailyTotaltime();
  void setMaximumAdvisedDailyTotaltime( double newValue );
  boolean getNull_MaximumAdvisedDailyTotaltime();
  void setNull_MaximumAdvisedDailyTotaltime();
  final static Collection DEFAULT_ExcludePresenceFromTracking = null;
  Collection getExcludePresenceFromTracking();
  void setExcludePresenceFromTracking( Collection newValue );
  boolean getNull_ExcludePresenceFromTracking();
  void setNull_ExcludePresenceFromTracking();
  final static Collection DEFAULT_ExcludePresenceFromTimeTracker = null;
  Collection getExcludePresenceFromTimeTracker();
  void setExcludePresenceFromTimeTracker( Collection newValue );
  boolean getNull_ExcludePresenceFromTimeTracker();
  void setNull_ExcludePresenceFromTimeTracker();
  final static String DEFAULT_CustomerPlausiCheck = null;
  String getCustomerPlausiCheck();
  void setCustomerPlausiCheck( String newValue );
  boolean getNull_CustomerPlausiCheck();
  void setNull_CustomerPlausiCheck();
  final static String DEFAULT_BreaksMonday = null;
  String getBreaksMonday();
  void setBreaksMonday( String newValue );
  boolean getNull_BreaksMonday();
  void setNull_BreaksMonday();
  final static String DEFAULT_BreaksTuesday = null;
  String getBreaksTuesday();
  void setBreaksTuesday( String newValue );
  boolean getNull_BreaksTuesday();
  void setNull_BreaksTuesday();
  final static String DEFAULT_BreaksWednesday = null;
  String getBreaksWednesday();
  void setBreaksWednesday( String newValue );
  boolean getNull_BreaksWednesday();
  void setNull_BreaksWednesday();
  final static String DEFAULT_BreaksThursday = null;
  String getBreaksThursday();
  void setBreaksThursday( String newValue );
  boolean getNull_BreaksThursday();
  void setNull_BreaksThursday();
  final static String DEFAULT_BreaksFriday = null;
  String getBreaksFriday();
  void setBreaksFriday( String newValue );
  boolean getNull_BreaksFriday();
  void setNull_BreaksFriday();
  final static String DEFAULT_BreaksSaturday = null;
  String getBreaksSaturday();
  void setBreaksSaturday( String newValue );
  boolean getNull_BreaksSaturday();
  void setNull_BreaksSaturday();
  final static String DEFAULT_BreaksSunday = null;
  String getBreaksSunday();
  void setBreaksSunday( String newValue );
  boolean getNull_BreaksSunday();
  void setNull_BreaksSunday();
  final static String DEFAULT_JobTimeConfig = null;
  String getJobTimeConfig();
  void setJobTimeConfig( String newValue );
  boolean getNull_JobTimeConfig();
  void setNull_JobTimeConfig();
  final static boolean DEFAULT_Button_Create = true;
  boolean getButton_Create();
  void setButton_Create( boolean newValue );
  boolean getNull_Button_Create();
  void setNull_Button_Create();
  final static boolean DEFAULT_CreateJob_ProjectRestriction = true;
  boolean getCreateJob_ProjectRestriction();
  void setCreateJob_ProjectRestriction( boolean newValue );
  boolean getNull_CreateJob_ProjectRestriction();
  void setNull_CreateJob_ProjectRestriction();
  final static boolean DEFAULT_CreateJob_DefaultOccupation = true;
  boolean getCreateJob_DefaultOccupation();
  void setCreateJob_DefaultOccupation( boolean newValue );
  boolean getNull_CreateJob_DefaultOccupation();
  void setNull_CreateJob_DefaultOccupation();
  final static boolean DEFAULT_CreateJob_HideOccupation = false;
  boolean getCreateJob_HideOccupation();
  void setCreateJob_HideOccupation( boolean newValue );
  boolean getNull_CreateJob_HideOccupation();
  void setNull_CreateJob_HideOccupation();
  final static boolean DEFAULT_CreateJob_OnlyOneJob = true;
  boolean getCreateJob_OnlyOneJob();
  void setCreateJob_OnlyOneJob( boolean newValue );
  boolean getNull_CreateJob_OnlyOneJob();
  void setNull_CreateJob_OnlyOneJob();
  final static boolean DEFAULT_CreateJob_OnlyOneJobPerStructure = true;
  boolean getCreateJob_OnlyOneJobPerStructure();
  void setCreateJob_OnlyOneJobPerStructure( boolean newValue );
  boolean getNull_CreateJob_OnlyOneJobPerStructure();
  void setNull_CreateJob_OnlyOneJobPerStructure();
  final static boolean DEFAULT_CreateJob_ShowAllFields = false;
  boolean getCreateJob_ShowAllFields();
  void setCreateJob_ShowAllFields( boolean newValue );
  boolean getNull_CreateJob_ShowAllFields();
  void setNull_CreateJob_ShowAllFields();
  final static boolean DEFAULT_CreateJob_SubProjectsOnly = false;
  boolean getCreateJob_SubProjectsOnly();
  void setCreateJob_SubProjectsOnly( boolean newValue );
  boolean getNull_CreateJob_SubProjectsOnly();
  void setNull_CreateJob_SubProjectsOnly();
  final static boolean DEFAULT_CreateJob_ProjectCaptionIncludeTopProject = false;
  boolean getCreateJob_ProjectCaptionIncludeTopProject();
  void setCreateJob_ProjectCaptionIncludeTopProject( boolean newValue );
  boolean getNull_CreateJob_ProjectCaptionIncludeTopProject();
  void setNull_CreateJob_ProjectCaptionIncludeTopProject();
  final static boolean DEFAULT_CreateJob_JobDescriptionIncludesSkill = false;
  boolean getCreateJob_JobDescriptionIncludesSkill();
  void setCreateJob_JobDescriptionIncludesSkill( boolean newValue );
  boolean getNull_CreateJob_JobDescriptionIncludesSkill();
  void setNull_CreateJob_JobDescriptionIncludesSkill();
  final static boolean DEFAULT_CreateJob_JobPriority0 = false;
  boolean getCreateJob_JobPriority0();
  void setCreateJob_JobPriority0( boolean newValue );
  boolean getNull_CreateJob_JobPriority0();
  void setNull_CreateJob_JobPriority0();
  final static boolean DEFAULT_CreateJob_OnlyActiveProjects = false;
  boolean getCreateJob_OnlyActiveProjects();
  void setCreateJob_OnlyActiveProjects( boolean newValue );
  boolean getNull_CreateJob_OnlyActiveProjects();
  void setNull_CreateJob_OnlyActiveProjects();
  final static boolean DEFAULT_NormalizeTimes = false;
  boolean getNormalizeTimes();
  void setNormalizeTimes( boolean newValue );
  boolean getNull_NormalizeTimes();
  void setNull_NormalizeTimes();
  final static boolean DEFAULT_RestrictPresenceCollection = false;
  boolean getRestrictPresenceCollection();
  void setRestrictPresenceCollection( boolean newValue );
  boolean getNull_RestrictPresenceCollection();
  void setNull_RestrictPresenceCollection();
  /**
   * The default of -1 lies outside the range of counts. Code reading this value should treat
   * negatives as a distinct case rather than as a count.
   */
  final static int DEFAULT_MostRecent = -1;
  int getMostRecent();
  void setMostRecent( int newValue );
  boolean getNull_MostRecent();
  void setNull_MostRecent();
  final static boolean DEFAULT_Filter_Responsible = false;
  boolean getFilter_Responsible();
  void setFilter_Responsible( boolean newValue );
  boolean getNull_Filter_Responsible();
  void setNull_Filter_Responsible();
  final static boolean DEFAULT_CheckJobBreakTimes = false;
  boolean getCheckJobBreakTimes();
  void setCheckJobBreakTimes( boolean newValue );
  boolean getNull_CheckJobBreakTimes();
  void setNull_CheckJobBreakTimes();
  final static boolean DEFAULT_ExcludedPresenceDeleteable = false;
  boolean getExcludedPresenceDeleteable();
  void setExcludedPresenceDeleteable( boolean newValue );
  boolean getNull_ExcludedPresenceDeleteable();
  void setNull_ExcludedPresenceDeleteable();
  final static boolean DEFAULT_CheckFullDayAbsences = false;
  boolean getCheckFullDayAbsences();
  void setCheckFullDayAbsences( boolean newValue );
  boolean getNull_CheckFullDayAbsences();
  void setNull_CheckFullDayAbsences();
  final static Collection DEFAULT_CheckFullDayAbsencesChoice = null;
  Collection getCheckFullDayAbsencesChoice();
  void setCheckFullDayAbsencesChoice( Collection newValue );
  boolean getNull_CheckFullDayAbsencesChoice();
  void setNull_CheckFullDayAbsencesChoice();
  final static boolean DEFAULT_SkipDeniedAbsences = false;
  boolean getSkipDeniedAbsences();
  void setSkipDeniedAbsences( boolean newValue );
  boolean getNull_SkipDeniedAbsences();
  void setNull_SkipDeniedAbsences();
  final static boolean DEFAULT_CheckOpenWorkflowsAbsence = false;
  boolean getCheckOpenWorkflowsAbsence();
  void setCheckOpenWorkflowsAbsence( boolean newValue );
  boolean getNull_CheckOpenWorkflowsAbsence();
  void setNull_CheckOpenWorkflowsAbsence();
  final static boolean DEFAULT_CheckDaysWithoutTrackedTime = false;
  boolean getCheckDaysWithoutTrackedTime();
  void setCheckDaysWithoutTrackedTime( boolean newValue );
  boolean getNull_CheckDaysWithoutTrackedTime();
  void setNull_CheckDaysWithoutTrackedTime();
  final static boolean DEFAULT_FilterFreeJobsOccupation = false;
  boolean getFilterFreeJobsOccupation();
  void setFilterFreeJobsOccupation( boolean newValue );
  boolean getNull_FilterFreeJobsOccupation();
  void setNull_FilterFreeJobsOccupation();
  final static boolean DEFAULT_FilterFreeJobsUnit = false;
  boolean getFilterFreeJobsUnit();
  void setFilterFreeJobsUnit( boolean newValue );
  boolean getNull_FilterFreeJobsUnit();
  void setNull_FilterFreeJobsUnit();
  final static boolean DEFAULT_FilterFreeJobsProject = false;
  boolean getFilterFreeJobsProject();
  void setFilterFreeJobsProject( boolean newValue );
  boolean getNull_FilterFreeJobsProject();
  void setNull_FilterFreeJobsProject();
  final static boolean DEFAULT_FilterFreeJobsAbstract = false;
  boolean getFilterFreeJobsAbstract();
  void setFilterFreeJobsAbstract( boolean newValue );
  boolean getNull_FilterFreeJobsAbstract();
  void setNull_FilterFreeJobsAbstract();
  final static int DEFAULT_AddMinutesToStopWatch = 0;
  int getAddMinutesToStopWatch();
  void setAddMinutesToStopWatch( int newValue );
  boolean getNull_AddMinutesToStopWatch();
  void setNull_AddMinutesToStopWatch();
  /**
   * The default is the four-letter text "null", not a Java null reference.
   * getAddMinutesToStopWatchGroup() therefore returns a non-null String by default, and a check of
   * "== null" will not detect the default. The same applies to RestrictAssessableTime, the
   * WorkflowChart properties and CaptionsCategoryInternalNote.
   */
  final static String DEFAULT_AddMinutesToStopWatchGroup = "null";
  String getAddMinutesToStopWatchGroup();
  void setAddMinutesToStopWatchGroup( String newValue );
  boolean getNull_AddMinutesToStopWatchGroup();
  void setNull_AddMinutesToStopWatchGroup();
  /**
   * Like AddMinutesToStopWatchGroup, the default is the literal text "null", so an unset value
   * does not compare equal to a Java null.
   */
  final static String DEFAULT_RestrictAssessableTime = "null";
  String getRestrictAssessableTime();
  void setRestrictAssessableTime( String newValue );
  boolean getNull_RestrictAssessableTime();
  void setNull_RestrictAssessableTime();
  final static boolean DEFAULT_PresetOccupation = false;
  boolean getPresetOccupation();
  void setPresetOccupation( boolean newValue );
  boolean getNull_PresetOccupation();
  void setNull_PresetOccupation();
  final static boolean DEFAULT_PresetLocation = false;
  boolean getPresetLocation();
  void setPresetLocation( boolean newValue );
  boolean getNull_PresetLocation();
  void setNull_PresetLocation();
  final static boolean DEFAULT_UpdateOccupation = false;
  boolean getUpdateOccupation();
  void setUpdateOccupation( boolean newValue );
  boolean getNull_UpdateOccupation();
  void setNull_UpdateOccupation();
  final static boolean DEFAULT_CreateJob_InTimeTracker_AccessControl = false;
  boolean getCreateJob_InTimeTracker_AccessControl();
  void setCreateJob_InTimeTracker_AccessControl( boolean newValue );
  boolean getNull_CreateJob_InTimeTracker_AccessControl();
  void setNull_CreateJob_InTimeTracker_AccessControl();
  final static Collection DEFAULT_ExcludePresenceFromFlexTime = null;
  Collection getExcludePresenceFromFlexTime();
  void setExcludePresenceFromFlexTime( Collection newValue );
  boolean getNull_ExcludePresenceFromFlexTime();
  void setNull_ExcludePresenceFromFlexTime();
  final static boolean DEFAULT_ShowFavoriteSelector = false;
  boolean getShowFavoriteSelector();
  void setShowFavoriteSelector( boolean newValue );
  boolean getNull_ShowFavoriteSelector();
  void setNull_ShowFavoriteSelector();
  final static Collection DEFAULT_TicketStatusJob = null;
  Collection getTicketStatusJob();
  void setTicketStatusJob( Collection newValue );
  boolean getNull_TicketStatusJob();
  void setNull_TicketStatusJob();
  final static boolean DEFAULT_CombineFreeJobsToProcess = false;
  boolean getCombineFreeJobsToProcess();
  void setCombineFreeJobsToProcess( boolean newValue );
  boolean getNull_CombineFreeJobsToProcess();
  void setNull_CombineFreeJobsToProcess();
  final static boolean DEFAULT_AllowTrackingOnFreeJobs = false;
  boolean getAllowTrackingOnFreeJobs();
  void setAllowTrackingOnFreeJobs( boolean newValue );
  boolean getNull_AllowTrackingOnFreeJobs();
  void setNull_AllowTrackingOnFreeJobs();
  final static boolean DEFAULT_FilterCustomerAssessableTime = false;
  boolean getFilterCustomerAssessableTime();
  void setFilterCustomerAssessableTime( boolean newValue );
  boolean getNull_FilterCustomerAssessableTime();
  void setNull_FilterCustomerAssessableTime();
  /**
   * These are int sizes with defaults of 300 and 600. DayListHeight below defaults to 0.
   */
  final static int DEFAULT_JobBoxWidth = 300;
  int getJobBoxWidth();
  void setJobBoxWidth( int newValue );
  boolean getNull_JobBoxWidth();
  void setNull_JobBoxWidth();
  final static int DEFAULT_JobDropWidth = 600;
  int getJobDropWidth();
  void setJobDropWidth( int newValue );
  boolean getNull_JobDropWidth();
  void setNull_JobDropWidth();
  final static int DEFAULT_DayListHeight = 0;
  int getDayListHeight();
  void setDayListHeight( int newValue );
  boolean getNull_DayListHeight();
  void setNull_DayListHeight();
  final static boolean DEFAULT_PresentEntryRequiresNote = false;
  boolean getPresentEntryRequiresNote();
  void setPresentEntryRequiresNote( boolean newValue );
  boolean getNull_PresentEntryRequiresNote();
  void setNull_PresentEntryRequiresNote();
  /**
   * All four workflow chart properties default to the literal text "null" rather than a null
   * reference.
   */
  final static String DEFAULT_WorkflowChartGroup1 = "null";
  String getWorkflowChartGroup1();
  void setWorkflowChartGroup1( String newValue );
  boolean getNull_WorkflowChartGroup1();
  void setNull_WorkflowChartGroup1();
  final static String DEFAULT_WorkflowChart1 = "null";
  String getWorkflowChart1();
  void setWorkflowChart1( String newValue );
  boolean getNull_WorkflowChart1();
  void setNull_WorkflowChart1();
  final static String DEFAULT_WorkflowChartGroup2 = "null";
  String getWorkflowChartGroup2();
  void setWorkflowChartGroup2( String newValue );
  boolean getNull_WorkflowChartGroup2();
  void setNull_WorkflowChartGroup2();
  final static String DEFAULT_WorkflowChart2 = "null";
  String getWorkflowChart2();
  void setWorkflowChart2( String newValue );
  boolean getNull_WorkflowChart2();
  void setNull_WorkflowChart2();
  final static boolean DEFAULT_DisplayOverallSum = false;
  boolean getDisplayOverallSum();
  void setDisplayOverallSum( boolean newValue );
  boolean getNull_DisplayOverallSum();
  void setNull_DisplayOverallSum();
  final static boolean DEFAULT_Tickets = false;
  boolean getTickets();
  void setTickets( boolean newValue );
  boolean getNull_Tickets();
  void setNull_Tickets();
  /**
   * Several numeric maxima default to 0 (MaxAssessableTime, MaxActualTime, MaxOverTime and
   * others). A 0 here cannot be told apart from an explicit 0 except through the getNull_ flag.
   */
  final static double DEFAULT_MaxAssessableTime = 0;
  double getMaxAssessableTime();
  void setMaxAssessableTime( double newValue );
  boolean getNull_MaxAssessableTime();
  void setNull_MaxAssessableTime();
  final static boolean DEFAULT_AddFromTo = true;
  boolean getAddFromTo();
  void setAddFromTo( boolean newValue );
  boolean getNull_AddFromTo();
  void setNull_AddFromTo();
  final static boolean DEFAULT_HolidayForEntireDayOnly = false;
  boolean getHolidayForEntireDayOnly();
  void setHolidayForEntireDayOnly( boolean newValue );
  boolean getNull_HolidayForEntireDayOnly();
  void setNull_HolidayForEntireDayOnly();
  final static boolean DEFAULT_WarnJobTimesOnBankHoliday = false;
  boolean getWarnJobTimesOnBankHoliday();
  void setWarnJobTimesOnBankHoliday( boolean newValue );
  boolean getNull_WarnJobTimesOnBankHoliday();
  void setNull_WarnJobTimesOnBankHoliday();
  final static boolean DEFAULT_CapAssessableToActualTime = false;
  boolean getCapAssessableToActualTime();
  void setCapAssessableToActualTime( boolean newValue );
  boolean getNull_CapAssessableToActualTime();
  void setNull_CapAssessableToActualTime();
  final static Collection DEFAULT_OrderOfColumns = null;
  Collection getOrderOfColumns();
  void setOrderOfColumns( Collection newValue );
  boolean getNull_OrderOfColumns();
  void setNull_OrderOfColumns();
  final static Collection DEFAULT_ToolbarActions = null;
  Collection getToolbarActions();
  void setToolbarActions( Collection newValue );
  boolean getNull_ToolbarActions();
  void setNull_ToolbarActions();
  final static boolean DEFAULT_ShowUseJob = false;
  boolean getShowUseJob();
  void setShowUseJob( boolean newValue );
  boolean getNull_ShowUseJob();
  void setNull_ShowUseJob();
  final static boolean DEFAULT_ShowPresence = false;
  boolean getShowPresence();
  void setShowPresence( boolean newValue );
  boolean getNull_ShowPresence();
  void setNull_ShowPresence();
  /**
   * This is an int with a default of 0, and RoundEndOnly below is a separate flag.
   */
  final static int DEFAULT_RoundToFullMinutes = 0;
  int getRoundToFullMinutes();
  void setRoundToFullMinutes( int newValue );
  boolean getNull_RoundToFullMinutes();
  void setNull_RoundToFullMinutes();
  final static boolean DEFAULT_RoundEndOnly = false;
  boolean getRoundEndOnly();
  void setRoundEndOnly( boolean newValue );
  boolean getNull_RoundEndOnly();
  void setNull_RoundEndOnly();
  final static double DEFAULT_MaxActualTime = 0;
  double getMaxActualTime();
  void setMaxActualTime( double newValue );
  boolean getNull_MaxActualTime();
  void setNull_MaxActualTime();
  final static double DEFAULT_MaxActualTimeExternalProject = 0;
  double getMaxActualTimeExternalProject();
  void setMaxActualTimeExternalProject( double newValue );
  boolean getNull_MaxActualTimeExternalProject();
  void setNull_MaxActualTimeExternalProject();
  final static double DEFAULT_MaxActualTimeExternalEmployee = 0;
  double getMaxActualTimeExternalEmployee();
  void setMaxActualTimeExternalEmployee( double newValue );
  boolean getNull_MaxActualTimeExternalEmployee();
  void setNull_MaxActualTimeExternalEmployee();
  final static boolean DEFAULT_InternalNoteExpanded = true;
  boolean getInternalNoteExpanded();
  void setInternalNoteExpanded( boolean newValue );
  boolean getNull_InternalNoteExpanded();
  void setNull_InternalNoteExpanded();
  final static boolean DEFAULT_OnlyOccupationsUsedInProject = false;
  boolean getOnlyOccupationsUsedInProject();
  void setOnlyOccupationsUsedInProject( boolean newValue );
  boolean getNull_OnlyOccupationsUsedInProject();
  void setNull_OnlyOccupationsUsedInProject();
  final static String DEFAULT_StandardLocation = null;
  String getStandardLocation();
  void setStandardLocation( String newValue );
  boolean getNull_StandardLocation();
  void setNull_StandardLocation();
  final static double DEFAULT_MaxOverTime = 0;
  double getMaxOverTime();
  void setMaxOverTime( double newValue );
  boolean getNull_MaxOverTime();
  void setNull_MaxOverTime();
  final static boolean DEFAULT_NoTrackingOnHolidays = false;
  boolean getNoTrackingOnHolidays();
  void setNoTrackingOnHolidays( boolean newValue );
  boolean getNull_NoTrackingOnHolidays();
  void setNull_NoTrackingOnHolidays();
  final static boolean DEFAULT_CreateJob_FromSubprojects = false;
  boolean getCreateJob_FromSubprojects();
  void setCreateJob_FromSubprojects( boolean newValue );
  boolean getNull_CreateJob_FromSubprojects();
  void setNull_CreateJob_FromSubprojects();
  final static boolean DEFAULT_AddPartField = false;
  boolean getAddPartField();
  void setAddPartField( boolean newValue );
  boolean getNull_AddPartField();
  void setNull_AddPartField();
  final static boolean DEFAULT_EnablePartField = false;
  boolean getEnablePartField();
  void setEnablePartField( boolean newValue );
  boolean getNull_EnablePartField();
  void setNull_EnablePartField();
  final static boolean DEFAULT_DisplayPartField = false;
  boolean getDisplayPartField();
  void setDisplayPartField( boolean newValue );
  boolean getNull_DisplayPartField();
  void setNull_DisplayPartField();
  final static boolean DEFAULT_AutomatedReleaseForCopiedJobs = false;
  boolean getAutomatedReleaseForCopiedJobs();
  void setAutomatedReleaseForCopiedJobs( boolean newValue );
  boolean getNull_AutomatedReleaseForCopiedJobs();
  void setNull_AutomatedReleaseForCopiedJobs();
  final static boolean DEFAULT_ProtectCheckedTimes = false;
  boolean getProtectCheckedTimes();
  void setProtectCheckedTimes( boolean newValue );
  boolean getNull_ProtectCheckedTimes();
  void setNull_ProtectCheckedTimes();
  final static boolean DEFAULT_ShiftPeriods = false;
  boolean getShiftPeriods();
  void setShiftPeriods( boolean newValue );
  boolean getNull_ShiftPeriods();
  void setNull_ShiftPeriods();
  final static boolean DEFAULT_RemoveTTConfirmBallotsBeforeTTRestrictionDate = false;
  boolean getRemoveTTConfirmBallotsBeforeTTRestrictionDate();
  void setRemoveTTConfirmBallotsBeforeTTRestrictionDate( boolean newValue );
  boolean getNull_RemoveTTConfirmBallotsBeforeTTRestrictionDate();
  void setNull_RemoveTTConfirmBallotsBeforeTTRestrictionDate();
  final static boolean DEFAULT_OldGUIFreeJobs = false;
  boolean getOldGUIFreeJobs();
  void setOldGUIFreeJobs( boolean newValue );
  boolean getNull_OldGUIFreeJobs();
  void setNull_OldGUIFreeJobs();
  final static boolean DEFAULT_DebugAssessableTime = false;
  boolean getDebugAssessableTime();
  void setDebugAssessableTime( boolean newValue );
  boolean getNull_DebugAssessableTime();
  void setNull_DebugAssessableTime();
  final static boolean DEFAULT_PresetActiveJobs = false;
  boolean getPresetActiveJobs();
  void setPresetActiveJobs( boolean newValue );
  boolean getNull_PresetActiveJobs();
  void setNull_PresetActiveJobs();
  final static boolean DEFAULT_ExpandCalendar = false;
  boolean getExpandCalendar();
  void setExpandCalendar( boolean newValue );
  boolean getNull_ExpandCalendar();
  void setNull_ExpandCalendar();
  final static double DEFAULT_RoundingTolerance = 0;
  double getRoundingTolerance();
  void setRoundingTolerance( double newValue );
  boolean getNull_RoundingTolerance();
  void setNull_RoundingTolerance();
  final static boolean DEFAULT_ShowRestrictionDate = false;
  boolean getShowRestrictionDate();
  void setShowRestrictionDate( boolean newValue );
  boolean getNull_ShowRestrictionDate();
  void setNull_ShowRestrictionDate();
  final static boolean DEFAULT_ShowRestrictionBegin = false;
  boolean getShowRestrictionBegin();
  void setShowRestrictionBegin( boolean newValue );
  boolean getNull_ShowRestrictionBegin();
  void setNull_ShowRestrictionBegin();
  final static boolean DEFAULT_TrackPercentDayPlan = false;
  boolean getTrackPercentDayPlan();
  void setTrackPercentDayPlan( boolean newValue );
  boolean getNull_TrackPercentDayPlan();
  void setNull_TrackPercentDayPlan();
  final static boolean DEFAULT_OnlyOneJobTimePerDay = false;
  boolean getOnlyOneJobTimePerDay();
  void setOnlyOneJobTimePerDay( boolean newValue );
  boolean getNull_OnlyOneJobTimePerDay();
  void setNull_OnlyOneJobTimePerDay();
  final static boolean DEFAULT_Button_AbsenceApplication = false;
  boolean getButton_AbsenceApplication();
  void setButton_AbsenceApplication( boolean newValue );
  boolean getNull_Button_AbsenceApplication();
  void setNull_Button_AbsenceApplication();
  final static boolean DEFAULT_Button_LastCalendarMonth = false;
  boolean getButton_LastCalendarMonth();
  void setButton_LastCalendarMonth( boolean newValue );
  boolean getNull_Button_LastCalendarMonth();
  void setNull_Button_LastCalendarMonth();
  final static boolean DEFAULT_Button_ActualMonth = false;
  boolean getButton_ActualMonth();
  void setButton_ActualMonth( boolean newValue );
  boolean getNull_Button_ActualMonth();
  void setNull_Button_ActualMonth();
  final static boolean DEFAULT_UseUnpaidLeaveFlexTime = false;
  boolean getUseUnpaidLeaveFlexTime();
  void setUseUnpaidLeaveFlexTime( boolean newValue );
  boolean getNull_UseUnpaidLeaveFlexTime();
  void setNull_UseUnpaidLeaveFlexTime();
  final static boolean DEFAULT_UseAutoStart = true;
  boolean getUseAutoStart();
  void setUseAutoStart( boolean newValue );
  boolean getNull_UseAutoStart();
  void setNull_UseAutoStart();
  final static boolean DEFAULT_ShowPeriodOnDelete = true;
  boolean getShowPeriodOnDelete();
  void setShowPeriodOnDelete( boolean newValue );
  boolean getNull_ShowPeriodOnDelete();
  void setNull_ShowPeriodOnDelete();
  final static boolean DEFAULT_StrictBreaksCheck = false;
  boolean getStrictBreaksCheck();
  void setStrictBreaksCheck( boolean newValue );
  boolean getNull_StrictBreaksCheck();
  void setNull_StrictBreaksCheck();
  final static int DEFAULT_MinimumBreakMinutes = 0;
  int getMinimumBreakMinutes();
  void setMinimumBreakMinutes( int newValue );
  boolean getNull_MinimumBreakMinutes();
  void setNull_MinimumBreakMinutes();
  /**
   * The default is the literal text "null", not a null reference.
   */
  final static String DEFAULT_CaptionsCategoryInternalNote = "null";
  String getCaptionsCategoryInternalNote();
  void setCaptionsCategoryInternalNote( String newValue );
  boolean getNull_CaptionsCategoryInternalNote();
  void setNull_CaptionsCategoryInternalNote();
  final static double DEFAULT_WarnFlexTimeInMonth = 0;
  double getWarnFlexTimeInMonth();
  void setWarnFlexTimeInMonth( double newValue );
  boolean getNull_WarnFlexTimeInMonth();
  void setNull_WarnFlexTimeInMonth();
  final static boolean DEFAULT_PresetSelectedJobs = false;
  boolean getPresetSelectedJobs();
  void setPresetSelectedJobs( boolean newValue );
  boolean getNull_PresetSelectedJobs();
  void setNull_PresetSelectedJobs();
  final static double DEFAULT_ThresholdDaysTTWarning = 0;
  double getThresholdDaysTTWarning();
  void setThresholdDaysTTWarning( double newValue );
  boolean getNull_ThresholdDaysTTWarning();
  void setNull_ThresholdDaysTTWarning();
  final static double DEFAULT_LimitDaysTTWarning = 0;
  double getLimitDaysTTWarning();
  void setLimitDaysTTWarning( double newValue );
  boolean getNull_LimitDaysTTWarning();
  void setNull_LimitDaysTTWarning();
  final static double DEFAULT_LimitPercentTTWarning = 0;
  double getLimitPercentTTWarning();
  void setLimitPercentTTWarning( double newValue );
  boolean getNull_LimitPercentTTWarning();
  void setNull_LimitPercentTTWarning();
  /**
   * The default mode is the lowercase word "internally". Consumers compare against this exact
   * text.
   */
  final static String DEFAULT_TTWarningMailMode = "internally";
  String getTTWarningMailMode();
  void setTTWarningMailMode( String newValue );
  boolean getNull_TTWarningMailMode();
  void setNull_TTWarningMailMode();
  final static boolean DEFAULT_ShowCategory = false;
  boolean getShowCategory();
  void setShowCategory( boolean newValue );
  boolean getNull_ShowCategory();
  void setNull_ShowCategory();
  final static boolean DEFAULT_ShowProject = false;
  boolean getShowProject();
  void setShowProject( boolean newValue );
  boolean getNull_ShowProject();
  void setNull_ShowProject();
  final static boolean DEFAULT_DisableTimeColumn = false;
  boolean getDisableTimeColumn();
  void setDisableTimeColumn( boolean newValue );
  boolean getNull_DisableTimeColumn();
  void setNull_DisableTimeColumn();
  final static boolean DEFAULT_FilterFreeJobsOnlyReleased = false;
  boolean getFilterFreeJobsOnlyReleased();
  void setFilterFreeJobsOnlyReleased( boolean newValue );
  boolean getNull_FilterFreeJobsOnlyReleased();
  void setNull_FilterFreeJobsOnlyReleased();
  final static boolean DEFAULT_OnlySubOccupationsJob = false;
  boolean getOnlySubOccupationsJob();
  void setOnlySubOccupationsJob( boolean newValue );
  boolean getNull_OnlySubOccupationsJob();
  void setNull_OnlySubOccupationsJob();
  /**
   * The default is the numeric character "1" stored as a String, not an int. Comparisons must use
   * String equality, so "1" and 1 are not interchangeable.
   */
  final static String DEFAULT_NormalizeTimeMode = "1";
  String getNormalizeTimeMode();
  void setNormalizeTimeMode( String newValue );
  boolean getNull_NormalizeTimeMode();
  void setNull_NormalizeTimeMode();
  final static boolean DEFAULT_OpenFreeJobRow = true;
  boolean getOpenFreeJobRow();
  void setOpenFreeJobRow( boolean newValue );
  boolean getNull_OpenFreeJobRow();
  void setNull_OpenFreeJobRow();
  final static boolean DEFAULT_CheckDayPresentAndTrackedTime = false;
  boolean getCheckDayPresentAndTrackedTime();
  void setCheckDayPresentAndTrackedTime( boolean newValue );
  boolean getNull_CheckDayPresentAndTrackedTime();
  void setNull_CheckDayPresentAndTrackedTime();
  final static boolean DEFAULT_DayListRowClearValues = false;
  boolean getDayListRowClearValues();
  void setDayListRowClearValues( boolean newValue );
  boolean getNull_DayListRowClearValues();
  void setNull_DayListRowClearValues();
  final static boolean DEFAULT_CheckLoadedTimes = false;
  boolean getCheckLoadedTimes();
  void setCheckLoadedTimes( boolean newValue );
  boolean getNull_CheckLoadedTimes();
  void setNull_CheckLoadedTimes();
  /**
   * Unlike every other property in this interface, this one has only a getter: there is no
   * DEFAULT_ constant, setter or getNull_/setNull_ pair. Its value therefore cannot be set or
   * cleared through this interface.
   */
  boolean getWarnEmptyTimeFields();

}
