package de.norvovex.projectile.impl;
import com.infodesire.v20.access.model.IndividualAccessRights;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.UpdateHints;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.entity.Entity;
import com.infodesire.v20.entity.EntityRealm;
import com.infodesire.v20.entity.EntityType;
import com.infodesire.v20.entity.base.AbstractSnapshotEntity;
import com.infodesire.v20.entity.base.SnapshotValue;
import com.infodesire.v20.gui.View;

import de.norvovex.projectile.TimeTracker;

import java.util.Collection;

/**
 * Snapshot of a time tracker, holding one snapshot value per setting.
 */
public class TimeTrackerSnapshot extends AbstractSnapshotEntity implements TimeTracker {

	/**
	 * Each setting lives in its own SnapshotValue field. A null field reference means the setting
	 * was never set or was cleared with its setNull_ method, and the getter then returns the
	 * setting's default. The SnapshotValue itself may still report a null value. To add a setting,
	 * add a field here, a copy line in the copying constructor, a getter, setter, getNull_ and
	 * setNull_ group, and a branch in has(). A setting left out of the constructor or has() is
	 * silently dropped from copies or reported as absent.
	 */
	private SnapshotValue
			name,
			role,
			useFeature,
			configurationScript,
			projectManagerTrackingAccess,
			unitManagerTrackingAccess,
			generalGroupTrackingAccess,
			groupTrackingAccess,
			generalGroupTrackingResourceAccess,
			overlapping,
			overlappingStandby,
			jobTimesOverlap,
			useAssessableTime,
			assessableTimeMode,
			button_ShowAll,
			button_Close,
			button_ShowFreeJobs,
			button_DuplicateFreeJob,
			button_DirectlyCopyFreeJob,
			hideFilter,
			hideDaySelection,
			scrollWeeks,
			hideDayList,
			hideJobList,
			customerwiseTimeEntries,
			startupCustomerExpanded,
			showCustomerIf,
			occupations,
			allSubOccupations,
			startupOccupationExpanded,
			showOccupationIf,
			locationOnTimeEntries,
			startupLocationExpanded,
			showLocationIf,
			extraContract,
			startupContractExpanded,
			showContractIf,
			costUnits,
			startupCostUnitExpanded,
			showCostUnitIf,
			showInternalNoteField,
			internalNoteFormat,
			internalNoteMin,
			internalNoteMax,
			internalNoteCollection,
			internalNoteNull,
			independentStateAndTimeToCompletion,
			showCopyButton,
			button_NewChart,
			charts,
			chart,
			showYesterday_ChartsEnd,
			jobListOrder,
			defaultSortingJobListView,
			projectNamesFirst,
			withProjectNames,
			useNameOfTopProject,
			useProjectAndTopProject,
			jobDescriptionWithoutEmployee,
			jobDescriptionWithoutNumbers,
			jobDescriptionWithoutDescription,
			projectDescriptionWithoutNumber,
			maxDescriptionLength,
			jobDescriptionConfig,
			filter_WithSubProjects,
			filter_FilterCustomers,
			filter_Project_Hierarchy2,
			filter_Project_Hierarchy1,
			filter_FilterRelease,
			showNoteFirst,
			showInternalNoteFirst,
			newFieldCount,
			addNewFieldCount,
			durationFormat,
			durationFormatTimeToCompletion,
			defaultTimeTrackerPeriod,
			warnOnOverwrite,
			ignoreProjectTimings,
			allowChangeJobs,
			allowFutureTracking,
			stopRunningJobsOnLeave,
			suppressBreaks,
			noWarningProjectTimes,
			maximumAdvisedDailyWorktime,
			maximumAdvisedDailyProjecttime,
			maximumAdvisedDailyTotaltime,
			excludePresenceFromTracking,
			excludePresenceFromTimeTracker,
			customerPlausiCheck,
			breaksMonday,
			breaksTuesday,
			breaksWednesday,
			breaksThursday,
			breaksFriday,
			breaksSaturday,
			breaksSunday,
			jobTimeConfig,
			button_Create,
			createJob_ProjectRestriction,
			createJob_DefaultOccupation,
			createJob_HideOccupation,
			createJob_OnlyOneJob,
			createJob_OnlyOneJobPerStructure,
			createJob_ShowAllFields,
			createJob_SubProjectsOnly,
			createJob_ProjectCaptionIncludeTopProject,
			createJob_JobDescriptionIncludesSkill,
			createJob_JobPriority0,
			createJob_OnlyActiveProjects,
			normalizeTimes,
			restrictPresenceCollection,
			mostRecent,
			filter_Responsible,
			checkJobBreakTimes,
			excludedPresenceDeleteable,
			checkFullDayAbsences,
			checkFullDayAbsencesChoice,
			skipDeniedAbsences,
			checkOpenWorkflowsAbsence,
			checkDaysWithoutTrackedTime,
			filterFreeJobsOccupation,
			filterFreeJobsUnit,
			filterFreeJobsProject,
			filterFreeJobsAbstract,
			addMinutesToStopWatch,
			addMinutesToStopWatchGroup,
			restrictAssessableTime,
			presetOccupation,
			presetLocation,
			updateOccupation,
			createJob_InTimeTracker_AccessControl,
			excludePresenceFromFlexTime,
			showFavoriteSelector,
			ticketStatusJob,
			combineFreeJobsToProcess,
			allowTrackingOnFreeJobs,
			filterCustomerAssessableTime,
			jobBoxWidth,
			jobDropWidth,
			dayListHeight,
			presentEntryRequiresNote,
			workflowChartGroup1,
			workflowChart1,
			workflowChartGroup2,
			workflowChart2,
			displayOverallSum,
			tickets,
			maxAssessableTime,
			addFromTo,
			holidayForEntireDayOnly,
			warnJobTimesOnBankHoliday,
			capAssessableToActualTime,
			orderOfColumns,
			toolbarActions,
			showUseJob,
			showPresence,
			roundToFullMinutes,
			roundEndOnly,
			maxActualTime,
			maxActualTimeExternalProject,
			maxActualTimeExternalEmployee,
			internalNoteExpanded,
			onlyOccupationsUsedInProject,
			standardLocation,
			maxOverTime,
			noTrackingOnHolidays,
			createJob_FromSubprojects,
			addPartField,
			enablePartField,
			displayPartField,
			automatedReleaseForCopiedJobs,
			protectCheckedTimes,
			shiftPeriods,
			removeTTConfirmBallotsBeforeTTRestrictionDate,
			oldGUIFreeJobs,
			debugAssessableTime,
			presetActiveJobs,
			expandCalendar,
			roundingTolerance,
			showRestrictionDate,
			showRestrictionBegin,
			trackPercentDayPlan,
			onlyOneJobTimePerDay,
			button_AbsenceApplication,
			button_LastCalendarMonth,
			button_ActualMonth,
			useUnpaidLeaveFlexTime,
			useAutoStart,
			showPeriodOnDelete,
			strictBreaksCheck,
			minimumBreakMinutes,
			captionsCategoryInternalNote,
			warnFlexTimeInMonth,
			presetSelectedJobs,
			thresholdDaysTTWarning,
			limitDaysTTWarning,
			limitPercentTTWarning,
			tTWarningMailMode,
			showCategory,
			showProject,
			disableTimeColumn,
			filterFreeJobsOnlyReleased,
			onlySubOccupationsJob,
			normalizeTimeMode,
			openFreeJobRow,
			checkDayPresentAndTrackedTime,
			dayListRowClearValues,
			checkLoadedTimes;

	/**
	 * Every field starts as a null reference. A snapshot built this way returns the default from
	 * every getter, and has() is false for every name until a setter runs.
	 */
	public TimeTrackerSnapshot() {
		super();
	}


        
  /**
   * Copies the original setting by setting through its public getters. The getters already apply
   * defaults, so an unset value on the original is stored here as its default value. Afterwards
   * has() is true for every copied name. The snapshot can no longer tell "unset" from "set to the
   * default", except where SnapshotValue reports the copied value as null. The original must not
   * be null.
   */
  public TimeTrackerSnapshot(TimeTracker original) {

    // Each line reads one getter and calls one setter, and the setters only assign their own
    // field. The order of these lines carries no meaning, and reordering them changes nothing.
    setName(original.getName());
    setRole(original.getRole());
    setUseFeature(original.getUseFeature());
    setConfigurationScript(original.getConfigurationScript());
    setProjectManagerTrackingAccess(original.getProjectManagerTrackingAccess());
    setUnitManagerTrackingAccess(original.getUnitManagerTrackingAccess());
    setGeneralGroupTrackingAccess(original.getGeneralGroupTrackingAccess());
    setGroupTrackingAccess(original.getGroupTrackingAccess());
    setGeneralGroupTrackingResourceAccess(original.getGeneralGroupTrackingResourceAccess());
    setOverlapping(original.getOverlapping());
    setOverlappingStandby(original.getOverlappingStandby());
    setJobTimesOverlap(original.getJobTimesOverlap());
    setUseAssessableTime(original.getUseAssessableTime());
    setAssessableTimeMode(original.getAssessableTimeMode());
    setButton_ShowAll(original.getButton_ShowAll());
    setButton_Close(original.getButton_Close());
    setButton_ShowFreeJobs(original.getButton_ShowFreeJobs());
    setButton_DuplicateFreeJob(original.getButton_DuplicateFreeJob());
    setButton_DirectlyCopyFreeJob(original.getButton_DirectlyCopyFreeJob());
    setHideFilter(original.getHideFilter());
    setHideDaySelection(original.getHideDaySelection());
    setScrollWeeks(original.getScrollWeeks());
    setHideDayList(original.getHideDayList());
    setHideJobList(original.getHideJobList());
    setCustomerwiseTimeEntries(original.getCustomerwiseTimeEntries());
    setStartupCustomerExpanded(original.getStartupCustomerExpanded());
    setShowCustomerIf(original.getShowCustomerIf());
    setOccupations(original.getOccupations());
    setAllSubOccupations(original.getAllSubOccupations());
    setStartupOccupationExpanded(original.getStartupOccupationExpanded());
    setShowOccupationIf(original.getShowOccupationIf());
    setLocationOnTimeEntries(original.getLocationOnTimeEntries());
    setStartupLocationExpanded(original.getStartupLocationExpanded());
    setShowLocationIf(original.getShowLocationIf());
    setExtraContract(original.getExtraContract());
    setStartupContractExpanded(original.getStartupContractExpanded());
    setShowContractIf(original.getShowContractIf());
    setCostUnits(original.getCostUnits());
    setStartupCostUnitExpanded(original.getStartupCostUnitExpanded());
    setShowCostUnitIf(original.getShowCostUnitIf());
    setShowInternalNoteField(original.getShowInternalNoteField());
    setInternalNoteFormat(original.getInternalNoteFormat());
    setInternalNoteMin(original.getInternalNoteMin());
    setInternalNoteMax(original.getInternalNoteMax());
    setInternalNoteCollection(original.getInternalNoteCollection());
    setInternalNoteNull(original.getInternalNoteNull());
    setIndependentStateAndTimeToCompletion(original.getIndependentStateAndTimeToCompletion());
    setShowCopyButton(original.getShowCopyButton());
    setButton_NewChart(original.getButton_NewChart());
    setCharts(original.getCharts());
    setChart(original.getChart());
    setShowYesterday_ChartsEnd(original.getShowYesterday_ChartsEnd());
    setJobListOrder(original.getJobListOrder());
    setDefaultSortingJobListView(original.getDefaultSortingJobListView());
    setProjectNamesFirst(original.getProjectNamesFirst());
    setWithProjectNames(original.getWithProjectNames());
    setUseNameOfTopProject(original.getUseNameOfTopProject());
    setUseProjectAndTopProject(original.getUseProjectAndTopProject());
    setJobDescriptionWithoutEmployee(original.getJobDescriptionWithoutEmployee());
    setJobDescriptionWithoutNumbers(original.getJobDescriptionWithoutNumbers());
    setJobDescriptionWithoutDescription(original.getJobDescriptionWithoutDescription());
    setProjectDescriptionWithoutNumber(original.getProjectDescriptionWithoutNumber());
    setMaxDescriptionLength(original.getMaxDescriptionLength());
    setJobDescriptionConfig(original.getJobDescriptionConfig());
    setFilter_WithSubProjects(original.getFilter_WithSubProjects());
    setFilter_FilterCustomers(original.getFilter_FilterCustomers());
    setFilter_Project_Hierarchy2(original.getFilter_Project_Hierarchy2());
    setFilter_Project_Hierarchy1(original.getFilter_Project_Hierarchy1());
    setFilter_FilterRelease(original.getFilter_FilterRelease());
    setShowNoteFirst(original.getShowNoteFirst());
    setShowInternalNoteFirst(original.getShowInternalNoteFirst());
    setNewFieldCount(original.getNewFieldCount());
    setAddNewFieldCount(original.getAddNewFieldCount());
    setDurationFormat(original.getDurationFormat());
    setDurationFormatTimeToCompletion(original.getDurationFormatTimeToCompletion());
    setDefaultTimeTrackerPeriod(original.getDefaultTimeTrackerPeriod());
    setWarnOnOverwrite(original.getWarnOnOverwrite());
    setIgnoreProjectTimings(original.getIgnoreProjectTimings());
    setAllowChangeJobs(original.getAllowChangeJobs());
    setAllowFutureTracking(original.getAllowFutureTracking());
    setStopRunningJobsOnLeave(original.getStopRunningJobsOnLeave());
    setSuppressBreaks(original.getSuppressBreaks());
    setNoWarningProjectTimes(original.getNoWarningProjectTimes());
    setMaximumAdvisedDailyWorktime(original.getMaximumAdvisedDailyWorktime());
    setMaximumAdvisedDailyProjecttime(original.getMaximumAdvisedDailyProjecttime());
    setMaximumAdvisedDailyTotaltime(original.getMaximumAdvisedDailyTotaltime());
    setExcludePresenceFromTracking(original.getExcludePresenceFromTracking());
    setExcludePresenceFromTimeTracker(original.getExcludePresenceFromTimeTracker());
    setCustomerPlausiCheck(original.getCustomerPlausiCheck());
    setBreaksMonday(original.getBreaksMonday());
    setBreaksTuesday(original.getBreaksTuesday());
    setBreaksWednesday(original.getBreaksWednesday());
    setBreaksThursday(original.getBreaksThursday());
    setBreaksFriday(original.getBreaksFriday());
    setBreaksSaturday(original.getBreaksSaturday());
    setBreaksSunday(original.getBreaksSunday());
    setJobTimeConfig(original.getJobTimeConfig());
    setButton_Create(original.getButton_Create());
    setCreateJob_ProjectRestriction(original.getCreateJob_ProjectRestriction());
    setCreateJob_DefaultOccupation(original.getCreateJob_DefaultOccupation());
    setCreateJob_HideOccupation(original.getCreateJob_HideOccupation());
    setCreateJob_OnlyOneJob(original.getCreateJob_OnlyOneJob());
    setCreateJob_OnlyOneJobPerStructure(original.getCreateJob_OnlyOneJobPerStructure());
    setCreateJob_ShowAllFields(original.getCreateJob_ShowAllFields());
    setCreateJob_SubProjectsOnly(original.getCreateJob_SubProjectsOnly());
    setCreateJob_ProjectCaptionIncludeTopProject(original.getCreateJob_ProjectCaptionIncludeTopProject());
    setCreateJob_JobDescriptionIncludesSkill(original.getCreateJob_JobDescriptionIncludesSkill());
    setCreateJob_JobPriority0(original.getCreateJob_JobPriority0());
    setCreateJob_OnlyActiveProjects(original.getCreateJob_OnlyActiveProjects());
    setNormalizeTimes(original.getNormalizeTimes());
    setRestrictPresenceCollection(original.getRestrictPresenceCollection());
    setMostRecent(original.getMostRecent());
    setFilter_Responsible(original.getFilter_Responsible());
    setCheckJobBreakTimes(original.getCheckJobBreakTimes());
    setExcludedPresenceDeleteable(original.getExcludedPresenceDeleteable());
    setCheckFullDayAbsences(original.getCheckFullDayAbsences());
    setCheckFullDayAbsencesChoice(original.getCheckFullDayAbsencesChoice());
    setSkipDeniedAbsences(original.getSkipDeniedAbsences());
    setCheckOpenWorkflowsAbsence(original.getCheckOpenWorkflowsAbsence());
    setCheckDaysWithoutTrackedTime(original.getCheckDaysWithoutTrackedTime());
    setFilterFreeJobsOccupation(original.getFilterFreeJobsOccupation());
    setFilterFreeJobsUnit(original.getFilterFreeJobsUnit());
    setFilterFreeJobsProject(original.getFilterFreeJobsProject());
    setFilterFreeJobsAbstract(original.getFilterFreeJobsAbstract());
    setAddMinutesToStopWatch(original.getAddMinutesToStopWatch());
    setAddMinutesToStopWatchGroup(original.getAddMinutesToStopWatchGroup());
    setRestrictAssessableTime(original.getRestrictAssessableTime());
    setPresetOccupation(original.getPresetOccupation());
    setPresetLocation(original.getPresetLocation());
    setUpdateOccupation(original.getUpdateOccupation());
    setCreateJob_InTimeTracker_AccessControl(original.getCreateJob_InTimeTracker_AccessControl());
    setExcludePresenceFromFlexTime(original.getExcludePresenceFromFlexTime());
    setShowFavoriteSelector(original.getShowFavoriteSelector());
    setTicketStatusJob(original.getTicketStatusJob());
    setCombineFreeJobsToProcess(original.getCombineFreeJobsToProcess());
    setAllowTrackingOnFreeJobs(original.getAllowTrackingOnFreeJobs());
    setFilterCustomerAssessableTime(original.getFilterCustomerAssessableTime());
    setJobBoxWidth(original.getJobBoxWidth());
    setJobDropWidth(original.getJobDropWidth());
    setDayListHeight(original.getDayListHeight());
    setPresentEntryRequiresNote(original.getPresentEntryRequiresNote());
    setWorkflowChartGroup1(original.getWorkflowChartGroup1());
    setWorkflowChart1(original.getWorkflowChart1());
    setWorkflowChartGroup2(original.getWorkflowChartGroup2());
    setWorkflowChart2(original.getWorkflowChart2());
    setDisplayOverallSum(original.getDisplayOverallSum());
    setTickets(original.getTickets());
    setMaxAssessableTime(original.getMaxAssessableTime());
    setAddFromTo(original.getAddFromTo());
    setHolidayForEntireDayOnly(original.getHolidayForEntireDayOnly());
    setWarnJobTimesOnBankHoliday(original.getWarnJobTimesOnBankHoliday());
    setCapAssessableToActualTime(original.getCapAssessableToActualTime());
    setOrderOfColumns(original.getOrderOfColumns());
    setToolbarActions(original.getToolbarActions());
    setShowUseJob(original.getShowUseJob());
    setShowPresence(original.getShowPresence());
    setRoundToFullMinutes(original.getRoundToFullMinutes());
    setRoundEndOnly(original.getRoundEndOnly());
    setMaxActualTime(original.getMaxActualTime());
    setMaxActualTimeExternalProject(original.getMaxActualTimeExternalProject());
    setMaxActualTimeExternalEmployee(original.getMaxActualTimeExternalEmployee());
    setInternalNoteExpanded(original.getInternalNoteExpanded());
    setOnlyOccupationsUsedInProject(original.getOnlyOccupationsUsedInProject());
    setStandardLocation(original.getStandardLocation());
    setMaxOverTime(original.getMaxOverTime());
    setNoTrackingOnHolidays(original.getNoTrackingOnHolidays());
    setCreateJob_FromSubprojects(original.getCreateJob_FromSubprojects());
    setAddPartField(original.getAddPartField());
    setEnablePartField(original.getEnablePartField());
    setDisplayPartField(original.getDisplayPartField());
    setAutomatedReleaseForCopiedJobs(original.getAutomatedReleaseForCopiedJobs());
    setProtectCheckedTimes(original.getProtectCheckedTimes());
    setShiftPeriods(original.getShiftPeriods());
    setRemoveTTConfirmBallotsBeforeTTRestrictionDate(original.getRemoveTTConfirmBallotsBeforeTTRestrictionDate());
    setOldGUIFreeJobs(original.getOldGUIFreeJobs());
    setDebugAssessableTime(original.getDebugAssessableTime());
    setPresetActiveJobs(original.getPresetActiveJobs());
    setExpandCalendar(original.getExpandCalendar());
    setRoundingTolerance(original.getRoundingTolerance());
    setShowRestrictionDate(original.getShowRestrictionDate());
    setShowRestrictionBegin(original.getShowRestrictionBegin());
    setTrackPercentDayPlan(original.getTrackPercentDayPlan());
    setOnlyOneJobTimePerDay(original.getOnlyOneJobTimePerDay());
    setButton_AbsenceApplication(original.getButton_AbsenceApplication());
    setButton_LastCalendarMonth(original.getButton_LastCalendarMonth());
    setButton_ActualMonth(original.getButton_ActualMonth());
    setUseUnpaidLeaveFlexTime(original.getUseUnpaidLeaveFlexTime());
    setUseAutoStart(original.getUseAutoStart());
    setShowPeriodOnDelete(original.getShowPeriodOnDelete());
    setStrictBreaksCheck(original.getStrictBreaksCheck());
    setMinimumBreakMinutes(original.getMinimumBreakMinutes());
    setCaptionsCategoryInternalNote(original.getCaptionsCategoryInternalNote());
    setWarnFlexTimeInMonth(original.getWarnFlexTimeInMonth());
    setPresetSelectedJobs(original.getPresetSelectedJobs());
    setThresholdDaysTTWarning(original.getThresholdDaysTTWarning());
    setLimitDaysTTWarning(original.getLimitDaysTTWarning());
    setLimitPercentTTWarning(original.getLimitPercentTTWarning());
    setTTWarningMailMode(original.getTTWarningMailMode());
    setShowCategory(original.getShowCategory());
    setShowProject(original.getShowProject());
    setDisableTimeColumn(original.getDisableTimeColumn());
    setFilterFreeJobsOnlyReleased(original.getFilterFreeJobsOnlyReleased());
    setOnlySubOccupationsJob(original.getOnlySubOccupationsJob());
    setNormalizeTimeMode(original.getNormalizeTimeMode());
    setOpenFreeJobRow(original.getOpenFreeJobRow());
    setCheckDayPresentAndTrackedTime(original.getCheckDayPresentAndTrackedTime());
    setDayListRowClearValues(original.getDayListRowClearValues());
    // This must stay the last field in sync with the field list. A setting without a line here
    // comes out unset in the copy and reads as its default.
    setCheckLoadedTimes(original.getCheckLoadedTimes());
    
  }
        
  /**
   * Falls back to DEFAULT_Name when unset. getId goes through this method, so an unnamed snapshot
   * reports that default as its id.
   */
  public String getName() {
    // The null check has to run before stringValue(), because the field reference itself is null
    // after setNull_Name or in a fresh snapshot, and the dereference would throw.
    if( getNull_Name() ) {
      return DEFAULT_Name;
    }
    else {
      return name.stringValue();
    }
  }
  /**
   * Always wraps the argument, even a null String, so afterwards has("name") is true. getNull_Name
   * then depends on how the SnapshotValue reports a wrapped null. setId writes through here too.
   */
  public void setName(String value) {
    this.name = new SnapshotValue(value);
  }
  /**
   * True in two cases: the field was never set or was cleared, or the stored SnapshotValue itself
   * reports null. has("name") looks only at the first case, so the two can disagree.
   */
  public boolean getNull_Name() {
    return this.name == null || this.name.isNull();
  }
  /**
   * Drops the value entirely. Unlike setName(null), this also makes has("name") return false.
   */
  public void setNull_Name() {
    this.name = null;
  }
        
  public String getRole() {
    if( getNull_Role() ) {
      return DEFAULT_Role;
    }
    else {
      return role.stringValue();
    }
  }
  public void setRole(String value) {
    this.role = new SnapshotValue(value);
  }
  public boolean getNull_Role() {
    return this.role == null || this.role.isNull();
  }
  public void setNull_Role() {
    this.role = null;
  }
        
  /**
   * One of the few flags that read as true when unset. Leaving it out of a stored configuration
   * therefore enables the feature, while an explicit false disables it.
   */
  public boolean getUseFeature() {
    if( getNull_UseFeature() ) {
      return true;
    }
    else {
      return useFeature.booleanValue();
    }
  }
  public void setUseFeature(boolean value) {
    this.useFeature = new SnapshotValue(value);
  }
  public boolean getNull_UseFeature() {
    return this.useFeature == null || this.useFeature.isNull();
  }
  public void setNull_UseFeature() {
    this.useFeature = null;
  }
        
  /**
   * When unset, the built-in script path is returned as plain text. This method neither checks nor
   * resolves the path.
   */
  public String getConfigurationScript() {
    if( getNull_ConfigurationScript() ) {
      return "scripts/TimeTrackerConfiguration.js";
    }
    else {
      return configurationScript.stringValue();
    }
  }
  public void setConfigurationScript(String value) {
    this.configurationScript = new SnapshotValue(value);
  }
  public boolean getNull_ConfigurationScript() {
    return this.configurationScript == null || this.configurationScript.isNull();
  }
  public void setNull_ConfigurationScript() {
    this.configurationScript = null;
  }
        
  /**
   * The default is returned verbatim as one comma-separated string. Splitting it and interpreting
   * the parts is left to the caller, and a stored value is returned just as raw.
   */
  public String getProjectManagerTrackingAccess() {
    if( getNull_ProjectManagerTrackingAccess() ) {
      return "8,7,4";
    }
    else {
      return projectManagerTrackingAccess.stringValue();
    }
  }
  public void setProjectManagerTrackingAccess(String value) {
    this.projectManagerTrackingAccess = new SnapshotValue(value);
  }
  public boolean getNull_ProjectManagerTrackingAccess() {
    return this.projectManagerTrackingAccess == null || this.projectManagerTrackingAccess.isNull();
  }
  public void setNull_ProjectManagerTrackingAccess() {
    this.projectManagerTrackingAccess = null;
  }
        
  /**
   * The same literal default as the project manager setting. The two are kept apart, so changing
   * one default does not change the other.
   */
  public String getUnitManagerTrackingAccess() {
    if( getNull_UnitManagerTrackingAccess() ) {
      return "8,7,4";
    }
    else {
      return unitManagerTrackingAccess.stringValue();
    }
  }
  public void setUnitManagerTrackingAccess(String value) {
    this.unitManagerTrackingAccess = new SnapshotValue(value);
  }
  public boolean getNull_UnitManagerTrackingAccess() {
    return this.unitManagerTrackingAccess == null || this.unitManagerTrackingAccess.isNull();
  }
  public void setNull_UnitManagerTrackingAccess() {
    this.unitManagerTrackingAccess = null;
  }
        
  /**
   * For an unset value the shared DEFAULT_ constant itself is handed out, not a copy. Writing to
   * the returned collection would change what every unset snapshot returns.
   */
  public Collection getGeneralGroupTrackingAccess() {
    if( getNull_GeneralGroupTrackingAccess() ) {
      return DEFAULT_GeneralGroupTrackingAccess;
    }
    else {
      return generalGroupTrackingAccess.collectionValue();
    }
  }
  /**
   * Wraps the collection reference as given. A null argument still leaves a non-null field, so
   * has() turns true.
   */
  public void setGeneralGroupTrackingAccess(Collection value) {
    this.generalGroupTrackingAccess = new SnapshotValue(value);
  }
  public boolean getNull_GeneralGroupTrackingAccess() {
    return this.generalGroupTrackingAccess == null || this.generalGroupTrackingAccess.isNull();
  }
  public void setNull_GeneralGroupTrackingAccess() {
    this.generalGroupTrackingAccess = null;
  }
        
  /**
   * Returns the shared default constant when unset, just like the general group access list. Treat
   * the result as read-only.
   */
  public Collection getGroupTrackingAccess() {
    if( getNull_GroupTrackingAccess() ) {
      return DEFAULT_GroupTrackingAccess;
    }
    else {
      return groupTrackingAccess.collectionValue();
    }
  }
  public void setGroupTrackingAccess(Collection value) {
    this.groupTrackingAccess = new SnapshotValue(value);
  }
  public boolean getNull_GroupTrackingAccess() {
    return this.groupTrackingAccess == null || this.groupTrackingAccess.isNull();
  }
  public void setNull_GroupTrackingAccess() {
    this.groupTrackingAccess = null;
  }
        
  /**
   * Returns the shared default constant when unset. Treat the result as read-only.
   */
  public Collection getGeneralGroupTrackingResourceAccess() {
    if( getNull_GeneralGroupTrackingResourceAccess() ) {
      return DEFAULT_GeneralGroupTrackingResourceAccess;
    }
    else {
      return generalGroupTrackingResourceAccess.collectionValue();
    }
  }
  public void setGeneralGroupTrackingResourceAccess(Collection value) {
    this.generalGroupTrackingResourceAccess = new SnapshotValue(value);
  }
  public boolean getNull_GeneralGroupTrackingResourceAccess() {
    return this.generalGroupTrackingResourceAccess == null || this.generalGroupTrackingResourceAccess.isNull();
  }
  public void setNull_GeneralGroupTrackingResourceAccess() {
    this.generalGroupTrackingResourceAccess = null;
  }
        
  /**
   * Unset reads as false, so an absent value and an explicit false look the same here. Use
   * getNull_Overlapping to tell them apart.
   */
  public boolean getOverlapping() {
    if( getNull_Overlapping() ) {
      return false;
    }
    else {
      return overlapping.booleanValue();
    }
  }
  public void setOverlapping(boolean value) {
    this.overlapping = new SnapshotValue(value);
  }
  public boolean getNull_Overlapping() {
    return this.overlapping == null || this.overlapping.isNull();
  }
  public void setNull_Overlapping() {
    this.overlapping = null;
  }

/*
 * Time tracker settings stored as snapshot values.
 */



    public boolean getOverlappingStandby() {
        if ( getNull_OverlappingStandby() ) {
            return false;
        }
        else {
            return overlappingStandby.booleanValue();
        }
    }
    
    public void setOverlappingStandby( boolean value ) {
        overlappingStandby = new SnapshotValue( value );
    }
    
    public boolean getNull_OverlappingStandby() {
        return overlappingStandby == null || overlappingStandby.isNull();
    }
    
    public void setNull_OverlappingStandby() {
        this.overlappingStandby = null;
    }
    public boolean getJobTimesOverlap() {
        if ( getNull_JobTimesOverlap() ) {
            return false;
        }
        else {
            return jobTimesOverlap.booleanValue();
        }
    }
    
    public void setJobTimesOverlap( boolean value ) {
        jobTimesOverlap = new SnapshotValue( value );
    }
    
    public boolean getNull_JobTimesOverlap() {
        return jobTimesOverlap == null || jobTimesOverlap.isNull();
    }
    
    public void setNull_JobTimesOverlap() {
        this.jobTimesOverlap = null;
    }
    /**
     * This setting is a String, not a flag, even though its name reads like a switch. Unset yields
     * DEFAULT_UseAssessableTime.
     */
    public String getUseAssessableTime() {
        if ( getNull_UseAssessableTime() ) {
            return DEFAULT_UseAssessableTime;
        }
        else {
            return useAssessableTime.stringValue();
        }
    }
    
    public void setUseAssessableTime( String value ) {
        useAssessableTime = new SnapshotValue( value );
    }
    
    public boolean getNull_UseAssessableTime() {
        return useAssessableTime == null || useAssessableTime.isNull();
    }
    
    public void setNull_UseAssessableTime() {
        this.useAssessableTime = null;
    }
    /**
     * String setting; unset yields DEFAULT_AssessableTimeMode.
     */
    public String getAssessableTimeMode() {
        if ( getNull_AssessableTimeMode() ) {
            return DEFAULT_AssessableTimeMode;
        }
        else {
            return assessableTimeMode.stringValue();
        }
    }
    
    public void setAssessableTimeMode( String value ) {
        assessableTimeMode = new SnapshotValue( value );
    }
    
    public boolean getNull_AssessableTimeMode() {
        return assessableTimeMode == null || assessableTimeMode.isNull();
    }
    
    public void setNull_AssessableTimeMode() {
        this.assessableTimeMode = null;
    }
    /**
     * Button flags default to false, so a button stays off unless it is set explicitly.
     * button_NewChart is the exception and defaults to true.
     */
    public boolean getButton_ShowAll() {
        if ( getNull_Button_ShowAll() ) {
            return false;
        }
        else {
            return button_ShowAll.booleanValue();
        }
    }
    
    public void setButton_ShowAll( boolean value ) {
        button_ShowAll = new SnapshotValue( value );
    }
    
    public boolean getNull_Button_ShowAll() {
        return button_ShowAll == null || button_ShowAll.isNull();
    }
    
    public void setNull_Button_ShowAll() {
        this.button_ShowAll = null;
    }
    public boolean getButton_Close() {
        if ( getNull_Button_Close() ) {
            return false;
        }
        else {
            return button_Close.booleanValue();
        }
    }
    
    public void setButton_Close( boolean value ) {
        button_Close = new SnapshotValue( value );
    }
    
    public boolean getNull_Button_Close() {
        return button_Close == null || button_Close.isNull();
    }
    
    public void setNull_Button_Close() {
        this.button_Close = null;
    }
    public boolean getButton_ShowFreeJobs() {
        if ( getNull_Button_ShowFreeJobs() ) {
            return false;
        }
        else {
            return button_ShowFreeJobs.booleanValue();
        }
    }
    
    public void setButton_ShowFreeJobs( boolean value ) {
        button_ShowFreeJobs = new SnapshotValue( value );
    }
    
    public boolean getNull_Button_ShowFreeJobs() {
        return button_ShowFreeJobs == null || button_ShowFreeJobs.isNull();
    }
    
    public void setNull_Button_ShowFreeJobs() {
        this.button_ShowFreeJobs = null;
    }
    public boolean getButton_DuplicateFreeJob() {
        if ( getNull_Button_DuplicateFreeJob() ) {
            return false;
        }
        else {
            return button_DuplicateFreeJob.booleanValue();
        }
    }
    
    public void setButton_DuplicateFreeJob( boolean value ) {
        button_DuplicateFreeJob = new SnapshotValue( value );
    }
    
    public boolean getNull_Button_DuplicateFreeJob() {
        return button_DuplicateFreeJob == null || button_DuplicateFreeJob.isNull();
    }
    
    public void setNull_Button_DuplicateFreeJob() {
        this.button_DuplicateFreeJob = null;
    }
    public boolean getButton_DirectlyCopyFreeJob() {
        if ( getNull_Button_DirectlyCopyFreeJob() ) {
            return false;
        }
        else {
            return button_DirectlyCopyFreeJob.booleanValue();
        }
    }
    
    public void setButton_DirectlyCopyFreeJob( boolean value ) {
        button_DirectlyCopyFreeJob = new SnapshotValue( value );
    }
    
    public boolean getNull_Button_DirectlyCopyFreeJob() {
        return button_DirectlyCopyFreeJob == null || button_DirectlyCopyFreeJob.isNull();
    }
    
    public void setNull_Button_DirectlyCopyFreeJob() {
        this.button_DirectlyCopyFreeJob = null;
    }
    public boolean getHideFilter() {
        if ( getNull_HideFilter() ) {
            return false;
        }
        else {
            return hideFilter.booleanValue();
        }
    }
    
    public void setHideFilter( boolean value ) {
        hideFilter = new SnapshotValue( value );
    }
    
    public boolean getNull_HideFilter() {
        return hideFilter == null || hideFilter.isNull();
    }
    
    public void setNull_HideFilter() {
        this.hideFilter = null;
    }
    public boolean getHideDaySelection() {
        if ( getNull_HideDaySelection() ) {
            return false;
        }
        else {
            return hideDaySelection.booleanValue();
        }
    }
    
    public void setHideDaySelection( boolean value ) {
        hideDaySelection = new SnapshotValue( value );
    }
    
    public boolean getNull_HideDaySelection() {
        return hideDaySelection == null || hideDaySelection.isNull();
    }
    
    public void setNull_HideDaySelection() {
        this.hideDaySelection = null;
    }
    public boolean getScrollWeeks() {
        if ( getNull_ScrollWeeks() ) {
            return false;
        }
        else {
            return scrollWeeks.booleanValue();
        }
    }
    
    public void setScrollWeeks( boolean value ) {
        scrollWeeks = new SnapshotValue( value );
    }
    
    public boolean getNull_ScrollWeeks() {
        return scrollWeeks == null || scrollWeeks.isNull();
    }
    
    public void setNull_ScrollWeeks() {
        this.scrollWeeks = null;
    }
    public boolean getHideDayList() {
        if ( getNull_HideDayList() ) {
            return false;
        }
        else {
            return hideDayList.booleanValue();
        }
    }
    
    public void setHideDayList( boolean value ) {
        hideDayList = new SnapshotValue( value );
    }
    
    public boolean getNull_HideDayList() {
        return hideDayList == null || hideDayList.isNull();
    }
    
    public void setNull_HideDayList() {
        this.hideDayList = null;
    }
    public boolean getHideJobList() {
        if ( getNull_HideJobList() ) {
            return false;
        }
        else {
            return hideJobList.booleanValue();
        }
    }
    
    public void setHideJobList( boolean value ) {
        hideJobList = new SnapshotValue( value );
    }
    
    public boolean getNull_HideJobList() {
        return hideJobList == null || hideJobList.isNull();
    }
    
    public void setNull_HideJobList() {
        this.hideJobList = null;
    }
    public boolean getCustomerwiseTimeEntries() {
        if ( getNull_CustomerwiseTimeEntries() ) {
            return false;
        }
        else {
            return customerwiseTimeEntries.booleanValue();
        }
    }
    
    public void setCustomerwiseTimeEntries( boolean value ) {
        customerwiseTimeEntries = new SnapshotValue( value );
    }
    
    public boolean getNull_CustomerwiseTimeEntries() {
        return customerwiseTimeEntries == null || customerwiseTimeEntries.isNull();
    }
    
    public void setNull_CustomerwiseTimeEntries() {
        this.customerwiseTimeEntries = null;
    }
    public boolean getStartupCustomerExpanded() {
        if ( getNull_StartupCustomerExpanded() ) {
            return false;
        }
        else {
            return startupCustomerExpanded.booleanValue();
        }
    }
    
    public void setStartupCustomerExpanded( boolean value ) {
        startupCustomerExpanded = new SnapshotValue( value );
    }
    
    public boolean getNull_StartupCustomerExpanded() {
        return startupCustomerExpanded == null || startupCustomerExpanded.isNull();
    }
    
    public void setNull_StartupCustomerExpanded() {
        this.startupCustomerExpanded = null;
    }
    /**
     * Unset yields DEFAULT_ShowCustomerIf. The stored text is returned without evaluation.
     */
    public String getShowCustomerIf() {
        if ( getNull_ShowCustomerIf() ) {
            return DEFAULT_ShowCustomerIf;
        }
        else {
            return showCustomerIf.stringValue();
        }
    }
    
    public void setShowCustomerIf( String value ) {
        showCustomerIf = new SnapshotValue( value );
    }
    
    public boolean getNull_ShowCustomerIf() {
        return showCustomerIf == null || showCustomerIf.isNull();
    }
    
    public void setNull_ShowCustomerIf() {
        this.showCustomerIf = null;
    }
    public boolean getOccupations() {
        if ( getNull_Occupations() ) {
            return false;
        }
        else {
            return occupations.booleanValue();
        }
    }
    
    public void setOccupations( boolean value ) {
        occupations = new SnapshotValue( value );
    }
    
    public boolean getNull_Occupations() {
        return occupations == null || occupations.isNull();
    }
    
    public void setNull_Occupations() {
        this.occupations = null;
    }
    public boolean getAllSubOccupations() {
        if ( getNull_AllSubOccupations() ) {
            return false;
        }
        else {
            return allSubOccupations.booleanValue();
        }
    }
    
    public void setAllSubOccupations( boolean value ) {
        allSubOccupations = new SnapshotValue( value );
    }
    
    public boolean getNull_AllSubOccupations() {
        return allSubOccupations == null || allSubOccupations.isNull();
    }
    
    public void setNull_AllSubOccupations() {
        this.allSubOccupations = null;
    }
    public boolean getStartupOccupationExpanded() {
        if ( getNull_StartupOccupationExpanded() ) {
            return false;
        }
        else {
            return startupOccupationExpanded.booleanValue();
        }
    }
    
    public void setStartupOccupationExpanded( boolean value ) {
        startupOccupationExpanded = new SnapshotValue( value );
    }
    
    public boolean getNull_StartupOccupationExpanded() {
        return startupOccupationExpanded == null || startupOccupationExpanded.isNull();
    }
    
    public void setNull_StartupOccupationExpanded() {
        this.startupOccupationExpanded = null;
    }
    /**
     * Unset yields DEFAULT_ShowOccupationIf. The stored text is returned without evaluation.
     */
    public String getShowOccupationIf() {
        if ( getNull_ShowOccupationIf() ) {
            return DEFAULT_ShowOccupationIf;
        }
        else {
            return showOccupationIf.stringValue();
        }
    }
    
    public void setShowOccupationIf( String value ) {
        showOccupationIf = new SnapshotValue( value );
    }
    
    public boolean getNull_ShowOccupationIf() {
        return showOccupationIf == null || showOccupationIf.isNull();
    }
    
    public void setNull_ShowOccupationIf() {
        this.showOccupationIf = null;
    }
    public boolean getLocationOnTimeEntries() {
        if ( getNull_LocationOnTimeEntries() ) {
            return false;
        }
        else {
            return locationOnTimeEntries.booleanValue();
        }
    }
    
    public void setLocationOnTimeEntries( boolean value ) {
        locationOnTimeEntries = new SnapshotValue( value );
    }
    
    public boolean getNull_LocationOnTimeEntries() {
        return locationOnTimeEntries == null || locationOnTimeEntries.isNull();
    }
    
    public void setNull_LocationOnTimeEntries() {
        this.locationOnTimeEntries = null;
    }
    public boolean getStartupLocationExpanded() {
        if ( getNull_StartupLocationExpanded() ) {
            return false;
        }
        else {
            return startupLocationExpanded.booleanValue();
        }
    }
    
    public void setStartupLocationExpanded( boolean value ) {
        startupLocationExpanded = new SnapshotValue( value );
    }
    
    public boolean getNull_StartupLocationExpanded() {
        return startupLocationExpanded == null || startupLocationExpanded.isNull();
    }
    
    public void setNull_StartupLocationExpanded() {
        this.startupLocationExpanded = null;
    }
    /**
     * Unset yields DEFAULT_ShowLocationIf. The stored text is returned without evaluation.
     */
    public String getShowLocationIf() {
        if ( getNull_ShowLocationIf() ) {
            return DEFAULT_ShowLocationIf;
        }
        else {
            return showLocationIf.stringValue();
        }
    }
    
    public void setShowLocationIf( String value ) {
        showLocationIf = new SnapshotValue( value );
    }
    
    public boolean getNull_ShowLocationIf() {
        return showLocationIf == null || showLocationIf.isNull();
    }
    
    public void setNull_ShowLocationIf() {
        this.showLocationIf = null;
    }
    public boolean getExtraContract() {
        if ( getNull_ExtraContract() ) {
            return false;
        }
        else {
            return extraContract.booleanValue();
        }
    }
    
    public void setExtraContract( boolean value ) {
        extraContract = new SnapshotValue( value );
    }
    
    public boolean getNull_ExtraContract() {
        return extraContract == null || extraContract.isNull();
    }
    
    public void setNull_ExtraContract() {
        this.extraContract = null;
    }
    public boolean getStartupContractExpanded() {
        if ( getNull_StartupContractExpanded() ) {
            return false;
        }
        else {
            return startupContractExpanded.booleanValue();
        }
    }
    
    public void setStartupContractExpanded( boolean value ) {
        startupContractExpanded = new SnapshotValue( value );
    }
    
    public boolean getNull_StartupContractExpanded() {
        return startupContractExpanded == null || startupContractExpanded.isNull();
    }
    
    public void setNull_StartupContractExpanded() {
        this.startupContractExpanded = null;
    }
    /**
     * Unset yields DEFAULT_ShowContractIf. The stored text is returned without evaluation.
     */
    public String getShowContractIf() {
        if ( getNull_ShowContractIf() ) {
            return DEFAULT_ShowContractIf;
        }
        else {
            return showContractIf.stringValue();
        }
    }
    
    public void setShowContractIf( String value ) {
        showContractIf = new SnapshotValue( value );
    }
    
    public boolean getNull_ShowContractIf() {
        return showContractIf == null || showContractIf.isNull();
    }
    
    public void setNull_ShowContractIf() {
        this.showContractIf = null;
    }
    public boolean getCostUnits() {
        if ( getNull_CostUnits() ) {
            return false;
        }
        else {
            return costUnits.booleanValue();
        }
    }
    
    public void setCostUnits( boolean value ) {
        costUnits = new SnapshotValue( value );
    }
    
    public boolean getNull_CostUnits() {
        return costUnits == null || costUnits.isNull();
    }
    
    public void setNull_CostUnits() {
        this.costUnits = null;
    }
    public boolean getStartupCostUnitExpanded() {
        if ( getNull_StartupCostUnitExpanded() ) {
            return false;
        }
        else {
            return startupCostUnitExpanded.booleanValue();
        }
    }
    
    public void setStartupCostUnitExpanded( boolean value ) {
        startupCostUnitExpanded = new SnapshotValue( value );
    }
    
    public boolean getNull_StartupCostUnitExpanded() {
        return startupCostUnitExpanded == null || startupCostUnitExpanded.isNull();
    }
    
    public void setNull_StartupCostUnitExpanded() {
        this.startupCostUnitExpanded = null;
    }
    /**
     * Unset yields DEFAULT_ShowCostUnitIf. The stored text is returned without evaluation.
     */
    public String getShowCostUnitIf() {
        if ( getNull_ShowCostUnitIf() ) {
            return DEFAULT_ShowCostUnitIf;
        }
        else {
            return showCostUnitIf.stringValue();
        }
    }
    
    public void setShowCostUnitIf( String value ) {
        showCostUnitIf = new SnapshotValue( value );
    }
    
    public boolean getNull_ShowCostUnitIf() {
        return showCostUnitIf == null || showCostUnitIf.isNull();
    }
    
    public void setNull_ShowCostUnitIf() {
        this.showCostUnitIf = null;
    }
    public boolean getShowInternalNoteField() {
        if ( getNull_ShowInternalNoteField() ) {
            return false;
        }
        else {
            return showInternalNoteField.booleanValue();
        }
    }
    
    public void setShowInternalNoteField( boolean value ) {
        showInternalNoteField = new SnapshotValue( value );
    }
    
    public boolean getNull_ShowInternalNoteField() {
        return showInternalNoteField == null || showInternalNoteField.isNull();
    }
    
    public void setNull_ShowInternalNoteField() {
        this.showInternalNoteField = null;
    }
    public String getInternalNoteFormat() {
        if ( getNull_InternalNoteFormat() ) {
            return DEFAULT_InternalNoteFormat;
        }
        else {
            return internalNoteFormat.stringValue();
        }
    }
    
    public void setInternalNoteFormat( String value ) {
        internalNoteFormat = new SnapshotValue( value );
    }
    
    public boolean getNull_InternalNoteFormat() {
        return internalNoteFormat == null || internalNoteFormat.isNull();
    }
    
    public void setNull_InternalNoteFormat() {
        this.internalNoteFormat = null;
    }
    /**
     * The minimum is kept as a String, and its default comes from DEFAULT_InternalNoteMin. Any
     * numeric conversion happens in the caller.
     */
    public String getInternalNoteMin() {
        if ( getNull_InternalNoteMin() ) {
            return DEFAULT_InternalNoteMin;
        }
        else {
            return internalNoteMin.stringValue();
        }
    }
    
    public void setInternalNoteMin( String value ) {
        internalNoteMin = new SnapshotValue( value );
    }
    
    public boolean getNull_InternalNoteMin() {
        return internalNoteMin == null || internalNoteMin.isNull();
    }
    
    public void setNull_InternalNoteMin() {
        this.internalNoteMin = null;
    }
    /**
     * Kept as a String like the minimum. Nothing here keeps the minimum below the maximum.
     */
    public String getInternalNoteMax() {
        if ( getNull_InternalNoteMax() ) {
            return DEFAULT_InternalNoteMax;
        }
        else {
            return internalNoteMax.stringValue();
        }
    }
    
    public void setInternalNoteMax( String value ) {
        internalNoteMax = new SnapshotValue( value );
    }
    
    public boolean getNull_InternalNoteMax() {
        return internalNoteMax == null || internalNoteMax.isNull();
    }
    
    public void setNull_InternalNoteMax() {
        this.internalNoteMax = null;
    }
    /**
     * A String setting despite the name. Unset yields DEFAULT_InternalNoteCollection.
     */
    public String getInternalNoteCollection() {
        if ( getNull_InternalNoteCollection() ) {
            return DEFAULT_InternalNoteCollection;
        }
        else {
            return internalNoteCollection.stringValue();
        }
    }
    
    public void setInternalNoteCollection( String value ) {
        internalNoteCollection = new SnapshotValue( value );
    }
    
    public boolean getNull_InternalNoteCollection() {
        return internalNoteCollection == null || internalNoteCollection.isNull();
    }
    
    public void setNull_InternalNoteCollection() {
        this.internalNoteCollection = null;
    }
    /**
     * This is the setting named InternalNoteNull, which reads as false when unset. Whether that
     * setting itself is absent is answered by getNull_InternalNoteNull, not by this getter.
     */
    public boolean getInternalNoteNull() {
        if ( getNull_InternalNoteNull() ) {
            return false;
        }
        else {
            return internalNoteNull.booleanValue();
        }
    }
    
    public void setInternalNoteNull( boolean value ) {
        internalNoteNull = new SnapshotValue( value );
    }

/*
 * Snapshot-backed implementation of TimeTracker. Each setting has a getter that falls back to
 * its default when unset, a setter, and a null check and reset.
 */



  @Override
  public boolean getNull_InternalNoteNull() {
    // The null-state check for the InternalNoteNull setting. Do not confuse it with the setting's
    // own value.
    return internalNoteNull == null || internalNoteNull.isNull();
  }

  @Override
  public void setNull_InternalNoteNull() {
    internalNoteNull = null;
  }

  @Override
  public boolean getIndependentStateAndTimeToCompletion() {

    if ( getNull_IndependentStateAndTimeToCompletion() ) {
      return false;
    }

    return independentStateAndTimeToCompletion.booleanValue();

  }

  @Override
  public void setIndependentStateAndTimeToCompletion( boolean value ) {
    independentStateAndTimeToCompletion = new SnapshotValue(value);
  }

  @Override
  public boolean getNull_IndependentStateAndTimeToCompletion() {
    return independentStateAndTimeToCompletion == null || independentStateAndTimeToCompletion.isNull();
  }

  @Override
  public void setNull_IndependentStateAndTimeToCompletion() {
    independentStateAndTimeToCompletion = null;
  }

  @Override
  public boolean getShowCopyButton() {

    if ( getNull_ShowCopyButton() ) {
      return false;
    }

    return showCopyButton.booleanValue();

  }

  @Override
  public void setShowCopyButton( boolean value ) {
    showCopyButton = new SnapshotValue(value);
  }

  @Override
  public boolean getNull_ShowCopyButton() {
    return showCopyButton == null || showCopyButton.isNull();
  }

  @Override
  public void setNull_ShowCopyButton() {
    showCopyButton = null;
  }

  /**
   * Reads as true when unset, unlike the other button flags, which default to false.
   */
  @Override
  public boolean getButton_NewChart() {

    if ( getNull_Button_NewChart() ) {
      return true;
    }

    return button_NewChart.booleanValue();

  }

  @Override
  public void setButton_NewChart( boolean value ) {
    button_NewChart = new SnapshotValue(value);
  }

  @Override
  public boolean getNull_Button_NewChart() {
    return button_NewChart == null || button_NewChart.isNull();
  }

  @Override
  public void setNull_Button_NewChart() {
    button_NewChart = null;
  }

  /**
   * Unset yields the shared DEFAULT_Charts constant itself. Treat the result as read-only.
   */
  public Collection getCharts() {

    if ( getNull_Charts() ) {
      return DEFAULT_Charts;
    }

    return charts.collectionValue();

  }

  @Override
  public void setCharts( Collection value ) {
    charts = new SnapshotValue(value);
  }

  @Override
  public boolean getNull_Charts() {
    return charts == null || charts.isNull();
  }

  @Override
  public void setNull_Charts() {
    charts = null;
  }

  /**
   * A single chart setting kept apart from the charts collection. Unset yields DEFAULT_Chart.
   */
  public String getChart() {

    if ( getNull_Chart() ) {
      return DEFAULT_Chart;
    }

    return chart.stringValue();

  }

  @Override
  public void setChart( String value ) {
    chart = new SnapshotValue(value);
  }

  @Override
  public boolean getNull_Chart() {
    return chart == null || chart.isNull();
  }

  @Override
  public void setNull_Chart() {
    chart = null;
  }

  public boolean getShowYesterday_ChartsEnd() {

    if ( getNull_ShowYesterday_ChartsEnd() ) {
      return false;
    }

    return showYesterday_ChartsEnd.booleanValue();

  }

  @Override
  public void setShowYesterday_ChartsEnd( boolean value ) {
    showYesterday_ChartsEnd = new SnapshotValue(value);
  }

  @Override
  public boolean getNull_ShowYesterday_ChartsEnd() {
    return showYesterday_ChartsEnd == null || showYesterday_ChartsEnd.isNull();
  }

  @Override
  public void setNull_ShowYesterday_ChartsEnd() {
    showYesterday_ChartsEnd = null;
  }

  /**
   * Unset yields the shared DEFAULT_JobListOrder constant. The order of its elements is whatever
   * that constant holds.
   */
  public Collection getJobListOrder() {

    if ( getNull_JobListOrder() ) {
      return DEFAULT_JobListOrder;
    }

    return jobListOrder.collectionValue();

  }

  @Override
  public void setJobListOrder( Collection value ) {
    jobListOrder = new SnapshotValue(value);
  }

  @Override
  public boolean getNull_JobListOrder() {
    return jobListOrder == null || jobListOrder.isNull();
  }

  @Override
  public void setNull_JobListOrder() {
    jobListOrder = null;
  }

  /**
   * Unset yields the sort key text "DueTime_ASC" as a literal. It is not checked against any list
   * of valid keys here.
   */
  public String getDefaultSortingJobListView() {

    if ( getNull_DefaultSortingJobListView() ) {
      return "DueTime_ASC";
    }

    return defaultSortingJobListView.stringValue();

  }

  @Override
  public void setDefaultSortingJobListView( String value ) {
    defaultSortingJobListView = new SnapshotValue(value);
  }

  @Override
  public boolean getNull_DefaultSortingJobListView() {
    return defaultSortingJobListView == null || defaultSortingJobListView.isNull();
  }

  @Override
  public void setNull_DefaultSortingJobListView() {
    defaultSortingJobListView = null;
  }

  public boolean getProjectNamesFirst() {

    if ( getNull_ProjectNamesFirst() ) {
      return false;
    }

    return projectNamesFirst.booleanValue();

  }

  @Override
  public void setProjectNamesFirst( boolean value ) {
    projectNamesFirst = new SnapshotValue(value);
  }

  @Override
  public boolean getNull_ProjectNamesFirst() {
    return projectNamesFirst == null || projectNamesFirst.isNull();
  }

  @Override
  public void setNull_ProjectNamesFirst() {
    projectNamesFirst = null;
  }

  /**
   * Reads as true when unset, so project names are included unless switched off explicitly.
   */
  public boolean getWithProjectNames() {

    if ( getNull_WithProjectNames() ) {
      return true;
    }

    return withProjectNames.booleanValue();

  }

  @Override
  public void setWithProjectNames( boolean value ) {
    withProjectNames = new SnapshotValue(value);
  }

  @Override
  public boolean getNull_WithProjectNames() {
    return withProjectNames == null || withProjectNames.isNull();
  }

  @Override
  public void setNull_WithProjectNames() {
    withProjectNames = null;
  }

  public boolean getUseNameOfTopProject() {

    if ( getNull_UseNameOfTopProject() ) {
      return false;
    }

    return useNameOfTopProject.booleanValue();

  }

  @Override
  public void setUseNameOfTopProject( boolean value ) {
    useNameOfTopProject = new SnapshotValue(value);
  }

  @Override
  public boolean getNull_UseNameOfTopProject() {
    return useNameOfTopProject == null || useNameOfTopProject.isNull();
  }

  @Override
  public void setNull_UseNameOfTopProject() {
    useNameOfTopProject = null;
  }

  public boolean getUseProjectAndTopProject() {

    if ( getNull_UseProjectAndTopProject() ) {
      return false;
    }

    return useProjectAndTopProject.booleanValue();

  }

  @Override
  public void setUseProjectAndTopProject( boolean value ) {
    useProjectAndTopProject = new SnapshotValue(value);
  }

  @Override
  public boolean getNull_UseProjectAndTopProject() {
    return useProjectAndTopProject == null || useProjectAndTopProject.isNull();
  }

  @Override
  public void setNull_UseProjectAndTopProject() {
    useProjectAndTopProject = null;
  }

  /**
   * Reads as true when unset, while the sibling "without" flags for numbers and description
   * default to false.
   */
  public boolean getJobDescriptionWithoutEmployee() {

    if ( getNull_JobDescriptionWithoutEmployee() ) {
      return true;
    }

    return jobDescriptionWithoutEmployee.booleanValue();

  }

  @Override
  public void setJobDescriptionWithoutEmployee( boolean value ) {
    jobDescriptionWithoutEmployee = new SnapshotValue(value);
  }

  @Override
  public boolean getNull_JobDescriptionWithoutEmployee() {
    return jobDescriptionWithoutEmployee == null || jobDescriptionWithoutEmployee.isNull();
  }

  @Override
  public void setNull_JobDescriptionWithoutEmployee() {
    jobDescriptionWithoutEmployee = null;
  }

  public boolean getJobDescriptionWithoutNumbers() {

    if ( getNull_JobDescriptionWithoutNumbers() ) {
      return false;
    }

    return jobDescriptionWithoutNumbers.booleanValue();

  }

  @Override
  public void setJobDescriptionWithoutNumbers( boolean value ) {
    jobDescriptionWithoutNumbers = new SnapshotValue(value);
  }

  @Override
  public boolean getNull_JobDescriptionWithoutNumbers() {
    return jobDescriptionWithoutNumbers == null || jobDescriptionWithoutNumbers.isNull();
  }

  @Override
  public void setNull_JobDescriptionWithoutNumbers() {
    jobDescriptionWithoutNumbers = null;
  }

  public boolean getJobDescriptionWithoutDescription() {

    if ( getNull_JobDescriptionWithoutDescription() ) {
      return false;
    }

    return jobDescriptionWithoutDescription.booleanValue();

  }

  @Override
  public void setJobDescriptionWithoutDescription( boolean value ) {
    jobDescriptionWithoutDescription = new SnapshotValue(value);
  }

  @Override
  public boolean getNull_JobDescriptionWithoutDescription() {
    return jobDescriptionWithoutDescription == null || jobDescriptionWithoutDescription.isNull();
  }

  @Override
  public void setNull_JobDescriptionWithoutDescription() {
    jobDescriptionWithoutDescription = null;
  }

  public boolean getProjectDescriptionWithoutNumber() {

    if ( getNull_ProjectDescriptionWithoutNumber() ) {
      return false;
    }

    return projectDescriptionWithoutNumber.booleanValue();

  }

  @Override
  public void setProjectDescriptionWithoutNumber( boolean value ) {
    projectDescriptionWithoutNumber = new SnapshotValue(value);
  }

  @Override
  public boolean getNull_ProjectDescriptionWithoutNumber() {
    return projectDescriptionWithoutNumber == null || projectDescriptionWithoutNumber.isNull();
  }

  @Override
  public void setNull_ProjectDescriptionWithoutNumber() {
    projectDescriptionWithoutNumber = null;
  }

  /**
   * Unset yields 150. A stored value is returned as is, with no lower or upper bound applied here,
   * so zero or negative values pass through.
   */
  public int getMaxDescriptionLength() {

    if ( getNull_MaxDescriptionLength() ) {
      return 150;
    }

    return maxDescriptionLength.intValue();

  }

  @Override
  public void setMaxDescriptionLength( int value ) {
    maxDescriptionLength = new SnapshotValue(value);
  }

  @Override
  public boolean getNull_MaxDescriptionLength() {
    return maxDescriptionLength == null || maxDescriptionLength.isNull();
  }

  @Override
  public void setNull_MaxDescriptionLength() {
    maxDescriptionLength = null;
  }

  /**
   * Unset yields DEFAULT_JobDescriptionConfig. The text is returned without parsing.
   */
  public String getJobDescriptionConfig() {

    if ( getNull_JobDescriptionConfig() ) {
      return DEFAULT_JobDescriptionConfig;
    }

    return jobDescriptionConfig.stringValue();

  }

  @Override
  public void setJobDescriptionConfig( String value ) {
    jobDescriptionConfig = new SnapshotValue(value);
  }

  @Override
  public boolean getNull_JobDescriptionConfig() {
    return jobDescriptionConfig == null || jobDescriptionConfig.isNull();
  }

  @Override
  public void setNull_JobDescriptionConfig() {
    jobDescriptionConfig = null;
  }

  public boolean getFilter_WithSubProjects() {

    if ( getNull_Filter_WithSubProjects() ) {
      return false;
    }

    return filter_WithSubProjects.booleanValue();

  }

  @Override
  public void setFilter_WithSubProjects( boolean value ) {
    filter_WithSubProjects = new SnapshotValue(value);
  }

  @Override
  public boolean getNull_Filter_WithSubProjects() {
    return filter_WithSubProjects == null || filter_WithSubProjects.isNull();
  }

  @Override
  public void setNull_Filter_WithSubProjects() {
    filter_WithSubProjects = null;
  }

  /**
   * Reads as true when unset, unlike the other filter flags, which default to false.
   */
  public boolean getFilter_FilterCustomers() {

    if ( getNull_Filter_FilterCustomers() ) {
      return true;
    }

    return filter_FilterCustomers.booleanValue();

  }

  @Override
  public void setFilter_FilterCustomers( boolean value ) {
    filter_FilterCustomers = new SnapshotValue(value);
  }

  @Override
  public boolean getNull_Filter_FilterCustomers() {
    return filter_FilterCustomers == null || filter_FilterCustomers.isNull();
  }

  @Override
  public void setNull_Filter_FilterCustomers() {
    filter_FilterCustomers = null;
  }

  public boolean getFilter_Project_Hierarchy2() {

    if ( getNull_Filter_Project_Hierarchy2() ) {
      return false;
    }

    return filter_Project_Hierarchy2.booleanValue();

  }

  @Override
  public void setFilter_Project_Hierarchy2( boolean value ) {
    filter_Project_Hierarchy2 = new SnapshotValue(value);
  }

  @Override
  public boolean getNull_Filter_Project_Hierarchy2() {
    return filter_Project_Hierarchy2 == null || filter_Project_Hierarchy2.isNull();
  }

  @Override
  public void setNull_Filter_Project_Hierarchy2() {
    filter_Project_Hierarchy2 = null;
  }

  /**
   * Hierarchy1 is a String setting while Hierarchy2 is a boolean, so the two are not
   * interchangeable. Unset yields DEFAULT_Filter_Project_Hierarchy1.
   */
  public String getFilter_Project_Hierarchy1() {

    if ( getNull_Filter_Project_Hierarchy1() ) {
      return DEFAULT_Filter_Project_Hierarchy1;
    }

    return filter_Project_Hierarchy1.stringValue();

  }

  @Override
  public void setFilter_Project_Hierarchy1( String value ) {
    filter_Project_Hierarchy1 = new SnapshotValue(value);
  }

  @Override
  public boolean getNull_Filter_Project_Hierarchy1() {
    return filter_Project_Hierarchy1 == null || filter_Project_Hierarchy1.isNull();
  }

  @Override
  public void setNull_Filter_Project_Hierarchy1() {
    filter_Project_Hierarchy1 = null;
  }

  public boolean getFilter_FilterRelease() {

    if ( getNull_Filter_FilterRelease() ) {
      return false;
    }

    return filter_FilterRelease.booleanValue();

  }

  @Override
  public void setFilter_FilterRelease( boolean value ) {
    filter_FilterRelease = new SnapshotValue(value);
  }

  @Override
  public boolean getNull_Filter_FilterRelease() {
    return filter_FilterRelease == null || filter_FilterRelease.isNull();
  }

  @Override
  public void setNull_Filter_FilterRelease() {
    filter_FilterRelease = null;
  }

  public boolean getShowNoteFirst() {

    if ( getNull_ShowNoteFirst() ) {
      return false;
    }

    return showNoteFirst.booleanValue();

  }

  @Override
  public void setShowNoteFirst( boolean value ) {
    showNoteFirst = new SnapshotValue(value);
  }

  @Override
  public boolean getNull_ShowNoteFirst() {
    return showNoteFirst == null || showNoteFirst.isNull();
  }

  @Override
  public void setNull_ShowNoteFirst() {
    showNoteFirst = null;
  }

  public boolean getShowInternalNoteFirst() {

    if ( getNull_ShowInternalNoteFirst() ) {
      return false;
    }

    return showInternalNoteFirst.booleanValue();

  }

  @Override
  public void setShowInternalNoteFirst( boolean value ) {
    showInternalNoteFirst = new SnapshotValue(value);
  }

  @Override
  public boolean getNull_ShowInternalNoteFirst() {
    return showInternalNoteFirst == null || showInternalNoteFirst.isNull();
  }

  @Override
  public void setNull_ShowInternalNoteFirst() {
    showInternalNoteFirst = null;
  }

  /**
   * Unset yields 5. No range check is applied, so a stored 0 or a negative number is returned
   * unchanged.
   */
  public int getNewFieldCount() {

    if ( getNull_NewFieldCount() ) {
      return 5;
    }

    return newFieldCount.intValue();

  }

  @Override
  public void setNewFieldCount( int value ) {
    newFieldCount = new SnapshotValue(value);
  }

  @Override
  public boolean getNull_NewFieldCount() {
    return newFieldCount == null || newFieldCount.isNull();
  }

  @Override
  public void setNull_NewFieldCount() {
    newFieldCount = null;
  }

  /**
   * Also defaults to 5, but independently of newFieldCount. Changing one default leaves the other
   * alone.
   */
  public int getAddNewFieldCount() {

    if ( getNull_AddNewFieldCount() ) {
      return 5;
    }

    return addNewFieldCount.intValue();

  }

  @Override
  public void setAddNewFieldCount( int value ) {
    addNewFieldCount = new SnapshotValue(value);
  }

  @Override
  public boolean getNull_AddNewFieldCount() {
    return addNewFieldCount == null || addNewFieldCount.isNull();
  }

  @Override
  public void setNull_AddNewFieldCount() {
    addNewFieldCount = null;
  }

  /**
   * Unset yields 0, the same as an explicit 0, so only getNull_DurationFormat can tell them apart.
   */
  public int getDurationFormat() {

    if ( getNull_DurationFormat() ) {
      return 0;
    }

    return durationFormat.intValue();

  }

  @Override
  public void setDurationFormat( int value ) {
    durationFormat = new SnapshotValue(value);
  }

  @Override
  public boolean getNull_DurationFormat() {
    return durationFormat == null || durationFormat.isNull();
  }

  @Override
  public void setNull_DurationFormat() {
    durationFormat = null;
  }

  /**
   * Defaults to 0 independently of durationFormat. Both are plain ints with no range check.
   */
  public int getDurationFormatTimeToCompletion() {

    if ( getNull_DurationFormatTimeToCompletion() ) {
      return 0;
    }

    return durationFormatTimeToCompletion.intValue();

  }

  @Override
  public void setDurationFormatTimeToCompletion( int value ) {
    durationFormatTimeToCompletion = new SnapshotValue(value);
  }

  @Override
  public boolean getNull_DurationFormatTimeToCompletion() {
    return durationFormatTimeToCompletion == null || durationFormatTimeToCompletion.isNull();
  }

  @Override
  public void setNull_DurationFormatTimeToCompletion() {
    durationFormatTimeToCompletion = null;
  }

  /**
   * Unset yields the literal period key "SELECTED_DAYS". Stored values are returned without
   * validation.
   */
  public String getDefaultTimeTrackerPeriod() {

    if ( getNull_DefaultTimeTrackerPeriod() ) {
      return "SELECTED_DAYS";
    }

    return defaultTimeTrackerPeriod.stringValue();

  }

  @Override
  public void setDefaultTimeTrackerPeriod( String value ) {
    defaultTimeTrackerPeriod = new SnapshotValue(value);
  }

  @Override
  public boolean getNull_DefaultTimeTrackerPeriod() {
    return defaultTimeTrackerPeriod == null || defaultTimeTrackerPeriod.isNull();
  }

  @Override
  public void setNull_DefaultTimeTrackerPeriod() {
    defaultTimeTrackerPeriod = null;
  }

  public boolean getWarnOnOverwrite() {

    if ( getNull_WarnOnOverwrite() ) {
      return false;
    }

    return warnOnOverwrite.booleanValue();

  }

  @Override
  public void setWarnOnOverwrite( boolean value ) {
    warnOnOverwrite = new SnapshotValue(value);
  }

  @Override
  public boolean getNull_WarnOnOverwrite() {
    return warnOnOverwrite == null || warnOnOverwrite.isNull();
  }

  @Override
  public void setNull_WarnOnOverwrite() {
    warnOnOverwrite = null;
  }

  public boolean getIgnoreProjectTimings() {

    if ( getNull_IgnoreProjectTimings() ) {
      return false;
    }

    return ignoreProjectTimings.booleanValue();

  }

  @Override
  public void setIgnoreProjectTimings( boolean value ) {
    ignoreProjectTimings = new SnapshotValue(value);
  }

  @Override
  public boolean getNull_IgnoreProjectTimings() {
    return ignoreProjectTimings == null || ignoreProjectTimings.isNull();
  }

  @Override
  public void setNull_IgnoreProjectTimings() {
    ignoreProjectTimings = null;
  }

  /**
   * Reads as true when unset. Its setter, getNull_ and setNull_ methods sit further down next to
   * allowFutureTracking and must be kept consistent with this getter.
   */
  public boolean getAllowChangeJobs() {

    if ( getNull_AllowChangeJobs() ) {
      return true;
    }

    return allowChangeJobs.booleanValue();

  }





        @Override
        public boolean getNormalizeTimes()  {
            if ( getNull_NormalizeTimes() ) return false;
            return normalizeTimes.booleanValue();
        }


        @Override
        public void setNormalizeTimes(boolean normalizeTimes) {
            this.normalizeTimes = new SnapshotValue(normalizeTimes);
        }


        @Override
        public boolean getNull_NormalizeTimes() {
            return normalizeTimes == null || normalizeTimes.isNull();
        }


        @Override
        public void setNull_NormalizeTimes() {
            this.normalizeTimes = null;
        }


        @Override
        public boolean getRestrictPresenceCollection()  {
            if ( getNull_RestrictPresenceCollection() ) return false;
            return restrictPresenceCollection.booleanValue();
        }


        @Override
        public void setRestrictPresenceCollection(boolean restrictPresenceCollection) {
            this.restrictPresenceCollection = new SnapshotValue(restrictPresenceCollection);
        }


        @Override
        public boolean getNull_RestrictPresenceCollection() {
            return restrictPresenceCollection == null || restrictPresenceCollection.isNull();
        }


        @Override
        public void setNull_RestrictPresenceCollection() {
            this.restrictPresenceCollection = null;
        }


        /**
         * Unset yields -1, not 0. That lets a caller tell "no value" from a stored 0 without
         * calling getNull_MostRecent.
         */
        @Override
        public int getMostRecent()  {
            if ( getNull_MostRecent() ) return -1;
            return mostRecent.intValue();
        }


        @Override
        public void setMostRecent(int mostRecent) {
            this.mostRecent = new SnapshotValue(mostRecent);
        }


        @Override
        public boolean getNull_MostRecent() {
            return mostRecent == null || mostRecent.isNull();
        }


        @Override
        public void setNull_MostRecent() {
            this.mostRecent = null;
        }


        @Override
        public boolean getFilter_Responsible()  {
            if ( getNull_Filter_Responsible() ) return false;
            return filter_Responsible.booleanValue();
        }


        @Override
        public void setFilter_Responsible(boolean filter_Responsible) {
            this.filter_Responsible = new SnapshotValue(filter_Responsible);
        }


        @Override
        public boolean getNull_Filter_Responsible() {
            return filter_Responsible == null || filter_Responsible.isNull();
        }


        @Override
        public void setNull_Filter_Responsible() {
            this.filter_Responsible = null;
        }


        @Override
        public boolean getCheckJobBreakTimes()  {
            if ( getNull_CheckJobBreakTimes() ) return false;
            return checkJobBreakTimes.booleanValue();
        }


        @Override
        public void setCheckJobBreakTimes(boolean checkJobBreakTimes) {
            this.checkJobBreakTimes = new SnapshotValue(checkJobBreakTimes);
        }


        @Override
        public boolean getNull_CheckJobBreakTimes() {
            return checkJobBreakTimes == null || checkJobBreakTimes.isNull();
        }


        @Override
        public void setNull_CheckJobBreakTimes() {
            this.checkJobBreakTimes = null;
        }


        @Override
        public boolean getExcludedPresenceDeleteable()  {
            if ( getNull_ExcludedPresenceDeleteable() ) return false;
            return excludedPresenceDeleteable.booleanValue();
        }


        @Override
        public void setExcludedPresenceDeleteable(boolean excludedPresenceDeleteable) {
            this.excludedPresenceDeleteable = new SnapshotValue(excludedPresenceDeleteable);
        }


        @Override
        public boolean getNull_ExcludedPresenceDeleteable() {
            return excludedPresenceDeleteable == null || excludedPresenceDeleteable.isNull();
        }


        @Override
        public void setNull_ExcludedPresenceDeleteable() {
            this.excludedPresenceDeleteable = null;
        }


        @Override
        public boolean getCheckFullDayAbsences()  {
            if ( getNull_CheckFullDayAbsences() ) return false;
            return checkFullDayAbsences.booleanValue();
        }


        @Override
        public void setCheckFullDayAbsences(boolean checkFullDayAbsences) {
            this.checkFullDayAbsences = new SnapshotValue(checkFullDayAbsences);
        }


        @Override
        public boolean getNull_CheckFullDayAbsences() {
            return checkFullDayAbsences == null || checkFullDayAbsences.isNull();
        }


        @Override
        public void setNull_CheckFullDayAbsences() {
            this.checkFullDayAbsences = null;
        }


        
        /**
         * Unset yields the shared DEFAULT_CheckFullDayAbsencesChoice constant. Treat the result as
         * read-only.
         */
        @Override
        public java.util.Collection getCheckFullDayAbsencesChoice() {
            if ( getNull_CheckFullDayAbsencesChoice() ) return DEFAULT_CheckFullDayAbsencesChoice;
            return checkFullDayAbsencesChoice.collectionValue();
        }


        
        @Override
        public void setCheckFullDayAbsencesChoice(java.util.Collection checkFullDayAbsencesChoice) {
            this.checkFullDayAbsencesChoice = new SnapshotValue(checkFullDayAbsencesChoice);
        }


        @Override
        public boolean getNull_CheckFullDayAbsencesChoice() {
            return checkFullDayAbsencesChoice == null || checkFullDayAbsencesChoice.isNull();
        }


        @Override
        public void setNull_CheckFullDayAbsencesChoice() {
            this.checkFullDayAbsencesChoice = null;
        }


        @Override
        public boolean getSkipDeniedAbsences()  {
            if ( getNull_SkipDeniedAbsences() ) return false;
            return skipDeniedAbsences.booleanValue();
        }


        @Override
        public void setSkipDeniedAbsences(boolean skipDeniedAbsences) {
            this.skipDeniedAbsences = new SnapshotValue(skipDeniedAbsences);
        }


        @Override
        public boolean getNull_SkipDeniedAbsences() {
            return skipDeniedAbsences == null || skipDeniedAbsences.isNull();
        }


        @Override
        public void setNull_SkipDeniedAbsences() {
            this.skipDeniedAbsences = null;
        }


        @Override
        public boolean getCheckOpenWorkflowsAbsence()  {
            if ( getNull_CheckOpenWorkflowsAbsence() ) return false;
            return checkOpenWorkflowsAbsence.booleanValue();
        }


        @Override
        public void setCheckOpenWorkflowsAbsence(boolean checkOpenWorkflowsAbsence) {
            this.checkOpenWorkflowsAbsence = new SnapshotValue(checkOpenWorkflowsAbsence);
        }


        @Override
        public boolean getNull_CheckOpenWorkflowsAbsence() {
            return checkOpenWorkflowsAbsence == null || checkOpenWorkflowsAbsence.isNull();
        }


        @Override
        public void setNull_CheckOpenWorkflowsAbsence() {
            this.checkOpenWorkflowsAbsence = null;
        }


        @Override
        public boolean getCheckDaysWithoutTrackedTime()  {
            if ( getNull_CheckDaysWithoutTrackedTime() ) return false;
            return checkDaysWithoutTrackedTime.booleanValue();
        }


        @Override
        public void setCheckDaysWithoutTrackedTime(boolean checkDaysWithoutTrackedTime) {
            this.checkDaysWithoutTrackedTime = new SnapshotValue(checkDaysWithoutTrackedTime);
        }


        @Override
        public boolean getNull_CheckDaysWithoutTrackedTime() {
            return checkDaysWithoutTrackedTime == null || checkDaysWithoutTrackedTime.isNull();
        }


        @Override
        public void setNull_CheckDaysWithoutTrackedTime() {
            this.checkDaysWithoutTrackedTime = null;
        }


        @Override
        public boolean getFilterFreeJobsOccupation()  {
            if ( getNull_FilterFreeJobsOccupation() ) return false;
            return filterFreeJobsOccupation.booleanValue();
        }


        @Override
        public void setFilterFreeJobsOccupation(boolean filterFreeJobsOccupation) {
            this.filterFreeJobsOccupation = new SnapshotValue(filterFreeJobsOccupation);
        }


        @Override
        public boolean getNull_FilterFreeJobsOccupation() {
            return filterFreeJobsOccupation == null || filterFreeJobsOccupation.isNull();
        }


        @Override
        public void setNull_FilterFreeJobsOccupation() {
            this.filterFreeJobsOccupation = null;
        }


        @Override
        public boolean getFilterFreeJobsUnit()  {
            if ( getNull_FilterFreeJobsUnit() ) return false;
            return filterFreeJobsUnit.booleanValue();
        }


        @Override
        public void setFilterFreeJobsUnit(boolean filterFreeJobsUnit) {
            this.filterFreeJobsUnit = new SnapshotValue(filterFreeJobsUnit);
        }


        @Override
        public boolean getNull_FilterFreeJobsUnit() {
            return filterFreeJobsUnit == null || filterFreeJobsUnit.isNull();
        }


        @Override
        public void setNull_FilterFreeJobsUnit() {
            this.filterFreeJobsUnit = null;
        }


        @Override
        public boolean getFilterFreeJobsProject()  {
            if ( getNull_FilterFreeJobsProject() ) return false;
            return filterFreeJobsProject.booleanValue();
        }


        @Override
        public void setFilterFreeJobsProject(boolean filterFreeJobsProject) {
            this.filterFreeJobsProject = new SnapshotValue(filterFreeJobsProject);
        }


        @Override
        public boolean getNull_FilterFreeJobsProject() {
            return filterFreeJobsProject == null || filterFreeJobsProject.isNull();
        }


        @Override
        public void setNull_FilterFreeJobsProject() {
            this.filterFreeJobsProject = null;
        }


        @Override
        public boolean getFilterFreeJobsAbstract()  {
            if ( getNull_FilterFreeJobsAbstract() ) return false;
            return filterFreeJobsAbstract.booleanValue();
        }


        @Override
        public void setFilterFreeJobsAbstract(boolean filterFreeJobsAbstract) {
            this.filterFreeJobsAbstract = new SnapshotValue(filterFreeJobsAbstract);
        }


        @Override
        public boolean getNull_FilterFreeJobsAbstract() {
            return filterFreeJobsAbstract == null || filterFreeJobsAbstract.isNull();
        }


        @Override
        public void setNull_FilterFreeJobsAbstract() {
            this.filterFreeJobsAbstract = null;
        }


        /**
         * Unset yields 0 minutes, the same as an explicit 0. Negative values are stored and
         * returned unchanged.
         */
        @Override
        public int getAddMinutesToStopWatch()  {
            if ( getNull_AddMinutesToStopWatch() ) return 0;
            return addMinutesToStopWatch.intValue();
        }


        @Override
        public void setAddMinutesToStopWatch(int addMinutesToStopWatch) {
            this.addMinutesToStopWatch = new SnapshotValue(addMinutesToStopWatch);
        }


        @Override
        public boolean getNull_AddMinutesToStopWatch() {
            return addMinutesToStopWatch == null || addMinutesToStopWatch.isNull();
        }


        @Override
        public void setNull_AddMinutesToStopWatch() {
            this.addMinutesToStopWatch = null;
        }


        
        /**
         * Unset yields the four-character text "null", not a null reference. A caller testing the
         * result against null never sees an unset value, so use getNull_AddMinutesToStopWatchGroup
         * for that.
         */
        @Override
        public String getAddMinutesToStopWatchGroup() {
            if ( getNull_AddMinutesToStopWatchGroup() ) return "null";
            return addMinutesToStopWatchGroup.stringValue();
        }


        
        @Override
        public void setAddMinutesToStopWatchGroup(String addMinutesToStopWatchGroup) {
            this.addMinutesToStopWatchGroup = new SnapshotValue(addMinutesToStopWatchGroup);
        }


        @Override
        public boolean getNull_AddMinutesToStopWatchGroup() {
            return addMinutesToStopWatchGroup == null || addMinutesToStopWatchGroup.isNull();
        }


        @Override
        public void setNull_AddMinutesToStopWatchGroup() {
            this.addMinutesToStopWatchGroup = null;
        }


        
        /**
         * Unset returns the text "null", not a null reference. Check
         * getNull_RestrictAssessableTime to detect absence.
         */
        @Override
        public String getRestrictAssessableTime() {
            if ( getNull_RestrictAssessableTime() ) return "null";
            return restrictAssessableTime.stringValue();
        }


        
        @Override
        public void setRestrictAssessableTime(String restrictAssessableTime) {
            this.restrictAssessableTime = new SnapshotValue(restrictAssessableTime);
        }


        @Override
        public boolean getNull_RestrictAssessableTime() {
            return restrictAssessableTime == null || restrictAssessableTime.isNull();
        }


        @Override
        public void setNull_RestrictAssessableTime() {
            this.restrictAssessableTime = null;
        }


        @Override
        public boolean getPresetOccupation()  {
            if ( getNull_PresetOccupation() ) return false;
            return presetOccupation.booleanValue();
        }


        @Override
        public void setPresetOccupation(boolean presetOccupation) {
            this.presetOccupation = new SnapshotValue(presetOccupation);
        }


        @Override
        public boolean getNull_PresetOccupation() {
            return presetOccupation == null || presetOccupation.isNull();
        }


        @Override
        public void setNull_PresetOccupation() {
            this.presetOccupation = null;
        }


        @Override
        public boolean getPresetLocation()  {
            if ( getNull_PresetLocation() ) return false;
            return presetLocation.booleanValue();
        }


        @Override
        public void setPresetLocation(boolean presetLocation) {
            this.presetLocation = new SnapshotValue(presetLocation);
        }


        @Override
        public boolean getNull_PresetLocation() {
            return presetLocation == null || presetLocation.isNull();
        }


        @Override
        public void setNull_PresetLocation() {
            this.presetLocation = null;
        }


        @Override
        public boolean getUpdateOccupation()  {
            if ( getNull_UpdateOccupation() ) return false;
            return updateOccupation.booleanValue();
        }


        @Override
        public void setUpdateOccupation(boolean updateOccupation) {
            this.updateOccupation = new SnapshotValue(updateOccupation);
        }


        @Override
        public boolean getNull_UpdateOccupation() {
            return updateOccupation == null || updateOccupation.isNull();
        }


        @Override
        public void setNull_UpdateOccupation() {
            this.updateOccupation = null;
        }


        @Override
        public boolean getCreateJob_InTimeTracker_AccessControl()  {
            if ( getNull_CreateJob_InTimeTracker_AccessControl() ) return false;
            return createJob_InTimeTracker_AccessControl.booleanValue();
        }


        @Override
        public void setCreateJob_InTimeTracker_AccessControl(boolean createJob_InTimeTracker_AccessControl) {
            this.createJob_InTimeTracker_AccessControl = new SnapshotValue(createJob_InTimeTracker_AccessControl);
        }


        @Override
        public boolean getNull_CreateJob_InTimeTracker_AccessControl() {
            return createJob_InTimeTracker_AccessControl == null || createJob_InTimeTracker_AccessControl.isNull();
        }


        @Override
        public void setNull_CreateJob_InTimeTracker_AccessControl() {
            this.createJob_InTimeTracker_AccessControl = null;
        }


        
        /**
         * Unset yields the shared DEFAULT_ExcludePresenceFromFlexTime constant. Treat the result
         * as read-only.
         */
        @Override
        public java.util.Collection getExcludePresenceFromFlexTime() {
            if ( getNull_ExcludePresenceFromFlexTime() ) return DEFAULT_ExcludePresenceFromFlexTime;
            return excludePresenceFromFlexTime.collectionValue();
        }


        
        @Override
        public void setExcludePresenceFromFlexTime(java.util.Collection excludePresenceFromFlexTime) {
            this.excludePresenceFromFlexTime = new SnapshotValue(excludePresenceFromFlexTime);
        }


        @Override
        public boolean getNull_ExcludePresenceFromFlexTime() {
            return excludePresenceFromFlexTime == null || excludePresenceFromFlexTime.isNull();
        }


        @Override
        public void setNull_ExcludePresenceFromFlexTime() {
            this.excludePresenceFromFlexTime = null;
        }


        @Override
        public boolean getShowFavoriteSelector()  {
            if ( getNull_ShowFavoriteSelector() ) return false;
            return showFavoriteSelector.booleanValue();
        }


        @Override
        public void setShowFavoriteSelector(boolean showFavoriteSelector) {
            this.showFavoriteSelector = new SnapshotValue(showFavoriteSelector);
        }


        @Override
        public boolean getNull_ShowFavoriteSelector() {
            return showFavoriteSelector == null || showFavoriteSelector.isNull();
        }


        @Override
        public void setNull_ShowFavoriteSelector() {
            this.showFavoriteSelector = null;
        }


        
        /**
         * Unset yields the shared DEFAULT_TicketStatusJob constant. Treat the result as read-only.
         */
        @Override
        public java.util.Collection getTicketStatusJob() {
            if ( getNull_TicketStatusJob() ) return DEFAULT_TicketStatusJob;
            return ticketStatusJob.collectionValue();
        }


        
        @Override
        public void setTicketStatusJob(java.util.Collection ticketStatusJob) {
            this.ticketStatusJob = new SnapshotValue(ticketStatusJob);
        }


        @Override
        public boolean getNull_TicketStatusJob() {
            return ticketStatusJob == null || ticketStatusJob.isNull();
        }


        @Override
        public void setNull_TicketStatusJob() {
            this.ticketStatusJob = null;
        }


        @Override
        public boolean getCombineFreeJobsToProcess()  {
            if ( getNull_CombineFreeJobsToProcess() ) return false;
            return combineFreeJobsToProcess.booleanValue();
        }


        @Override
        public void setCombineFreeJobsToProcess(boolean combineFreeJobsToProcess) {
            this.combineFreeJobsToProcess = new SnapshotValue(combineFreeJobsToProcess);
        }


        @Override
        public boolean getNull_CombineFreeJobsToProcess() {
            return combineFreeJobsToProcess == null || combineFreeJobsToProcess.isNull();
        }


        @Override
        public void setNull_CombineFreeJobsToProcess() {
            this.combineFreeJobsToProcess = null;
        }


        @Override
        public boolean getAllowTrackingOnFreeJobs()  {
            if ( getNull_AllowTrackingOnFreeJobs() ) return false;
            return allowTrackingOnFreeJobs.booleanValue();
        }


        @Override
        public void setAllowTrackingOnFreeJobs(boolean allowTrackingOnFreeJobs) {
            this.allowTrackingOnFreeJobs = new SnapshotValue(allowTrackingOnFreeJobs);
        }


        @Override
        public boolean getNull_AllowTrackingOnFreeJobs() {
            return allowTrackingOnFreeJobs == null || allowTrackingOnFreeJobs.isNull();
        }


        @Override
        public void setNull_AllowTrackingOnFreeJobs() {
            this.allowTrackingOnFreeJobs = null;
        }


        @Override
        public boolean getFilterCustomerAssessableTime()  {
            if ( getNull_FilterCustomerAssessableTime() ) return false;
            return filterCustomerAssessableTime.booleanValue();
        }


        @Override
        public void setFilterCustomerAssessableTime(boolean filterCustomerAssessableTime) {
            this.filterCustomerAssessableTime = new SnapshotValue(filterCustomerAssessableTime);
        }


        @Override
        public boolean getNull_FilterCustomerAssessableTime() {
            return filterCustomerAssessableTime == null || filterCustomerAssessableTime.isNull();
        }


        @Override
        public void setNull_FilterCustomerAssessableTime() {
            this.filterCustomerAssessableTime = null;
        }


        /**
         * Unset yields a width of 300. No bounds are applied to stored values.
         */
        @Override
        public int getJobBoxWidth()  {
            if ( getNull_JobBoxWidth() ) return 300;
            return jobBoxWidth.intValue();
        }


        @Override
        public void setJobBoxWidth(int jobBoxWidth) {
            this.jobBoxWidth = new SnapshotValue(jobBoxWidth);
        }


        @Override
        public boolean getNull_JobBoxWidth() {
            return jobBoxWidth == null || jobBoxWidth.isNull();
        }


        @Override
        public void setNull_JobBoxWidth() {
            this.jobBoxWidth = null;
        }


        /**
         * Unset yields 600. This default is independent of jobBoxWidth, and nothing here keeps the
         * two in proportion.
         */
        @Override
        public int getJobDropWidth()  {
            if ( getNull_JobDropWidth() ) return 600;
            return jobDropWidth.intValue();
        }


        @Override
        public void setJobDropWidth(int jobDropWidth) {
            this.jobDropWidth = new SnapshotValue(jobDropWidth);
        }


        @Override
        public boolean getNull_JobDropWidth() {
            return jobDropWidth == null || jobDropWidth.isNull();
        }


        @Override
        public void setNull_JobDropWidth() {
            this.jobDropWidth = null;
        }


        /**
         * Unset yields 0, the same as an explicit 0. Use getNull_DayListHeight to tell them apart.
         */
        @Override
        public int getDayListHeight()  {
            if ( getNull_DayListHeight() ) return 0;
            return dayListHeight.intValue();
        }


        @Override
        public void setDayListHeight(int dayListHeight) {
            this.dayListHeight = new SnapshotValue(dayListHeight);
        }


        @Override
        public boolean getNull_DayListHeight() {
            return dayListHeight == null || dayListHeight.isNull();
        }


        @Override
        public void setNull_DayListHeight() {
            this.dayListHeight = null;
        }


        @Override
        public boolean getPresentEntryRequiresNote()  {
            if ( getNull_PresentEntryRequiresNote() ) return false;
            return presentEntryRequiresNote.booleanValue();
        }


        @Override
        public void setPresentEntryRequiresNote(boolean presentEntryRequiresNote) {
            this.presentEntryRequiresNote = new SnapshotValue(presentEntryRequiresNote);
        }


        @Override
        public boolean getNull_PresentEntryRequiresNote() {
            return presentEntryRequiresNote == null || presentEntryRequiresNote.isNull();
        }


        @Override
        public void setNull_PresentEntryRequiresNote() {
            this.presentEntryRequiresNote = null;
        }

/*
 * Snapshot-backed getters, setters and null checks for time tracker settings: workflow charts,
 * sums, tickets, time limits, column and toolbar layout, and several boolean switches.
 */


































  public String getWorkflowChartGroup1() {
    // Unset yields the text "null" rather than a null reference. The same holds for the other
    // three workflow chart settings.
    if ( getNull_WorkflowChartGroup1() ) {
      return "null";
    }
    return workflowChartGroup1.stringValue();
  }

  public void setWorkflowChartGroup1( String value ) {
    workflowChartGroup1 = new SnapshotValue( value );
  }

  public boolean getNull_WorkflowChartGroup1() {
    return workflowChartGroup1 == null || workflowChartGroup1.isNull();
  }

  public void setNull_WorkflowChartGroup1() {
    workflowChartGroup1 = null;
  }

  public String getWorkflowChart1() {
    if ( getNull_WorkflowChart1() ) {
      return "null";
    }
    return workflowChart1.stringValue();
  }

  public void setWorkflowChart1( String value ) {
    workflowChart1 = new SnapshotValue( value );
  }

  public boolean getNull_WorkflowChart1() {
    return workflowChart1 == null || workflowChart1.isNull();
  }

  public void setNull_WorkflowChart1() {
    workflowChart1 = null;
  }

  public String getWorkflowChartGroup2() {
    if ( getNull_WorkflowChartGroup2() ) {
      return "null";
    }
    return workflowChartGroup2.stringValue();
  }

  public void setWorkflowChartGroup2( String value ) {
    workflowChartGroup2 = new SnapshotValue( value );
  }

  public boolean getNull_WorkflowChartGroup2() {
    return workflowChartGroup2 == null || workflowChartGroup2.isNull();
  }

  public void setNull_WorkflowChartGroup2() {
    workflowChartGroup2 = null;
  }

  public String getWorkflowChart2() {
    if ( getNull_WorkflowChart2() ) {
      return "null";
    }
    return workflowChart2.stringValue();
  }

  public void setWorkflowChart2( String value ) {
    workflowChart2 = new SnapshotValue( value );
  }

  public boolean getNull_WorkflowChart2() {
    return workflowChart2 == null || workflowChart2.isNull();
  }

  public void setNull_WorkflowChart2() {
    workflowChart2 = null;
  }

  public boolean getDisplayOverallSum() {
    if ( getNull_DisplayOverallSum() ) {
      return false;
    }
    return displayOverallSum.booleanValue();
  }

  public void setDisplayOverallSum( boolean value ) {
    displayOverallSum = new SnapshotValue( value );
  }

  public boolean getNull_DisplayOverallSum() {
    return displayOverallSum == null || displayOverallSum.isNull();
  }

  public void setNull_DisplayOverallSum() {
    displayOverallSum = null;
  }

  public boolean getTickets() {
    if ( getNull_Tickets() ) {
      return false;
    }
    return tickets.booleanValue();
  }

  public void setTickets( boolean value ) {
    tickets = new SnapshotValue( value );
  }

  public boolean getNull_Tickets() {
    return tickets == null || tickets.isNull();
  }

  public void setNull_Tickets() {
    tickets = null;
  }

  /**
   * Unset yields 0.0, the same as an explicit zero limit. Use getNull_MaxAssessableTime to tell
   * them apart.
   */
  public double getMaxAssessableTime() {
    if ( getNull_MaxAssessableTime() ) {
      return 0.0d;
    }
    return maxAssessableTime.doubleValue();
  }

  public void setMaxAssessableTime( double value ) {
    maxAssessableTime = new SnapshotValue( value );
  }

  public boolean getNull_MaxAssessableTime() {
    return maxAssessableTime == null || maxAssessableTime.isNull();
  }

  public void setNull_MaxAssessableTime() {
    maxAssessableTime = null;
  }

  /**
   * Reads as true when unset, so leaving the value out enables it.
   */
  public boolean getAddFromTo() {
    if ( getNull_AddFromTo() ) {
      return true;
    }
    return addFromTo.booleanValue();
  }

  public void setAddFromTo( boolean value ) {
    addFromTo = new SnapshotValue( value );
  }

  public boolean getNull_AddFromTo() {
    return addFromTo == null || addFromTo.isNull();
  }

  public void setNull_AddFromTo() {
    addFromTo = null;
  }

  public boolean getHolidayForEntireDayOnly() {
    if ( getNull_HolidayForEntireDayOnly() ) {
      return false;
    }
    return holidayForEntireDayOnly.booleanValue();
  }

  public void setHolidayForEntireDayOnly( boolean value ) {
    holidayForEntireDayOnly = new SnapshotValue( value );
  }

  public boolean getNull_HolidayForEntireDayOnly() {
    return holidayForEntireDayOnly == null || holidayForEntireDayOnly.isNull();
  }

  public void setNull_HolidayForEntireDayOnly() {
    holidayForEntireDayOnly = null;
  }

  public boolean getWarnJobTimesOnBankHoliday() {
    if ( getNull_WarnJobTimesOnBankHoliday() ) {
      return false;
    }
    return warnJobTimesOnBankHoliday.booleanValue();
  }

  public void setWarnJobTimesOnBankHoliday( boolean value ) {
    warnJobTimesOnBankHoliday = new SnapshotValue( value );
  }

  public boolean getNull_WarnJobTimesOnBankHoliday() {
    return warnJobTimesOnBankHoliday == null || warnJobTimesOnBankHoliday.isNull();
  }

  public void setNull_WarnJobTimesOnBankHoliday() {
    warnJobTimesOnBankHoliday = null;
  }

  public boolean getCapAssessableToActualTime() {
    if ( getNull_CapAssessableToActualTime() ) {
      return false;
    }
    return capAssessableToActualTime.booleanValue();
  }

  public void setCapAssessableToActualTime( boolean value ) {
    capAssessableToActualTime = new SnapshotValue( value );
  }

  public boolean getNull_CapAssessableToActualTime() {
    return capAssessableToActualTime == null || capAssessableToActualTime.isNull();
  }

  public void setNull_CapAssessableToActualTime() {
    capAssessableToActualTime = null;
  }

  /**
   * Unset yields the shared DEFAULT_OrderOfColumns constant. The element order in the returned
   * collection is significant to callers and must not be changed in place.
   */
  public Collection getOrderOfColumns() {
    if ( getNull_OrderOfColumns() ) {
      return DEFAULT_OrderOfColumns;
    }
    return orderOfColumns.collectionValue();
  }

  public void setOrderOfColumns( Collection value ) {
    orderOfColumns = new SnapshotValue( value );
  }

  public boolean getNull_OrderOfColumns() {
    return orderOfColumns == null || orderOfColumns.isNull();
  }

  public void setNull_OrderOfColumns() {
    orderOfColumns = null;
  }

  /**
   * Unset yields the shared DEFAULT_ToolbarActions constant. Treat the result as read-only.
   */
  public Collection getToolbarActions() {
    if ( getNull_ToolbarActions() ) {
      return DEFAULT_ToolbarActions;
    }
    return toolbarActions.collectionValue();
  }

  public void setToolbarActions( Collection value ) {
    toolbarActions = new SnapshotValue( value );
  }

  public boolean getNull_ToolbarActions() {
    return toolbarActions == null || toolbarActions.isNull();
  }

  public void setNull_ToolbarActions() {
    toolbarActions = null;
  }

  public boolean getShowUseJob() {
    if ( getNull_ShowUseJob() ) {
      return false;
    }
    return showUseJob.booleanValue();
  }

  public void setShowUseJob( boolean value ) {
    showUseJob = new SnapshotValue( value );
  }

  public boolean getNull_ShowUseJob() {
    return showUseJob == null || showUseJob.isNull();
  }

  public void setNull_ShowUseJob() {
    showUseJob = null;
  }

  public boolean getShowPresence() {
    if ( getNull_ShowPresence() ) {
      return false;
    }
    return showPresence.booleanValue();
  }

  public void setShowPresence( boolean value ) {
    showPresence = new SnapshotValue( value );
  }

  public boolean getNull_ShowPresence() {
    return showPresence == null || showPresence.isNull();
  }

  public void setNull_ShowPresence() {
    showPresence = null;
  }

  /**
   * An int setting, unlike the boolean rounding flags. Unset yields 0, the same as an explicit 0.
   */
  public int getRoundToFullMinutes() {
    if ( getNull_RoundToFullMinutes() ) {
      return 0;
    }
    return roundToFullMinutes.intValue();
  }

  public void setRoundToFullMinutes( int value ) {
    roundToFullMinutes = new SnapshotValue( value );
  }

  public boolean getNull_RoundToFullMinutes() {
    return roundToFullMinutes == null || roundToFullMinutes.isNull();
  }

  public void setNull_RoundToFullMinutes() {
    roundToFullMinutes = null;
  }

  public boolean getRoundEndOnly() {
    if ( getNull_RoundEndOnly() ) {
      return false;
    }
    return roundEndOnly.booleanValue();
  }

  public void setRoundEndOnly( boolean value ) {
    roundEndOnly = new SnapshotValue( value );
  }

  public boolean getNull_RoundEndOnly() {
    return roundEndOnly == null || roundEndOnly.isNull();
  }

  public void setNull_RoundEndOnly() {
    roundEndOnly = null;
  }

  /**
   * Unset yields 0.0, indistinguishable from an explicit zero limit. The external project and
   * employee limits below follow the same rule, each with its own independent field.
   */
  public double getMaxActualTime() {
    if ( getNull_MaxActualTime() ) {
      return 0.0d;
    }
    return maxActualTime.doubleValue();
  }

  public void setMaxActualTime( double value ) {
    maxActualTime = new SnapshotValue( value );
  }

  public boolean getNull_MaxActualTime() {
    return maxActualTime == null || maxActualTime.isNull();
  }

  public void setNull_MaxActualTime() {
    maxActualTime = null;
  }

  public double getMaxActualTimeExternalProject() {
    if ( getNull_MaxActualTimeExternalProject() ) {
      return 0.0d;
    }
    return maxActualTimeExternalProject.doubleValue();
  }

  public void setMaxActualTimeExternalProject( double value ) {
    maxActualTimeExternalProject = new SnapshotValue( value );
  }

  public boolean getNull_MaxActualTimeExternalProject() {
    return maxActualTimeExternalProject == null || maxActualTimeExternalProject.isNull();
  }

  public void setNull_MaxActualTimeExternalProject() {
    maxActualTimeExternalProject = null;
  }

  public double getMaxActualTimeExternalEmployee() {
    if ( getNull_MaxActualTimeExternalEmployee() ) {
      return 0.0d;
    }
    return maxActualTimeExternalEmployee.doubleValue();
  }

  public void setMaxActualTimeExternalEmployee( double value ) {
    maxActualTimeExternalEmployee = new SnapshotValue( value );
  }

  public boolean getNull_MaxActualTimeExternalEmployee() {
    return maxActualTimeExternalEmployee == null || maxActualTimeExternalEmployee.isNull();
  }

  public void setNull_MaxActualTimeExternalEmployee() {
    maxActualTimeExternalEmployee = null;
  }

  /**
   * Reads as true when unset, so the internal note starts expanded unless set otherwise.
   */
  public boolean getInternalNoteExpanded() {
    if ( getNull_InternalNoteExpanded() ) {
      return true;
    }
    return internalNoteExpanded.booleanValue();
  }

  public void setInternalNoteExpanded( boolean value ) {
    internalNoteExpanded = new SnapshotValue( value );
  }

  public boolean getNull_InternalNoteExpanded() {
    return internalNoteExpanded == null || internalNoteExpanded.isNull();
  }

  public void setNull_InternalNoteExpanded() {
    internalNoteExpanded = null;
  }

  public boolean getOnlyOccupationsUsedInProject() {
    if ( getNull_OnlyOccupationsUsedInProject() ) {
      return false;
    }
    return onlyOccupationsUsedInProject.booleanValue();
  }

  public void setOnlyOccupationsUsedInProject( boolean value ) {
    onlyOccupationsUsedInProject = new SnapshotValue( value );
  }

  public boolean getNull_OnlyOccupationsUsedInProject() {
    return onlyOccupationsUsedInProject == null || onlyOccupationsUsedInProject.isNull();
  }

  public void setNull_OnlyOccupationsUsedInProject() {
    onlyOccupationsUsedInProject = null;
  }

  /**
   * Unset yields DEFAULT_StandardLocation. The location value is returned as stored, without
   * lookup.
   */
  public String getStandardLocation() {
    if ( getNull_StandardLocation() ) {
      return DEFAULT_StandardLocation;
    }
    return standardLocation.stringValue();
  }

  public void setStandardLocation( String value ) {
    standardLocation = new SnapshotValue( value );
  }

  public boolean getNull_StandardLocation() {
    return standardLocation == null || standardLocation.isNull();
  }

  public void setNull_StandardLocation() {
    standardLocation = null;
  }

  /**
   * Unset yields 0.0, the same as an explicit zero. Use getNull_MaxOverTime to tell them apart.
   */
  public double getMaxOverTime() {
    if ( getNull_MaxOverTime() ) {
      return 0.0d;
    }
    return maxOverTime.doubleValue();
  }

  public void setMaxOverTime( double value ) {
    maxOverTime = new SnapshotValue( value );
  }

  public boolean getNull_MaxOverTime() {
    return maxOverTime == null || maxOverTime.isNull();
  }

  public void setNull_MaxOverTime() {
    maxOverTime = null;
  }

  public boolean getNoTrackingOnHolidays() {
    if ( getNull_NoTrackingOnHolidays() ) {
      return false;
    }
    return noTrackingOnHolidays.booleanValue();
  }

  public void setNoTrackingOnHolidays( boolean value ) {
    noTrackingOnHolidays = new SnapshotValue( value );
  }

  public boolean getNull_NoTrackingOnHolidays() {
    return noTrackingOnHolidays == null || noTrackingOnHolidays.isNull();
  }

  public void setNull_NoTrackingOnHolidays() {
    noTrackingOnHolidays = null;
  }

  public boolean getCreateJob_FromSubprojects() {
    if ( getNull_CreateJob_FromSubprojects() ) {
      return false;
    }
    return createJob_FromSubprojects.booleanValue();
  }

  public void setCreateJob_FromSubprojects( boolean value ) {
    createJob_FromSubprojects = new SnapshotValue( value );
  }

  public boolean getNull_CreateJob_FromSubprojects() {
    return createJob_FromSubprojects == null || createJob_FromSubprojects.isNull();
  }

  public void setNull_CreateJob_FromSubprojects() {
    createJob_FromSubprojects = null;
  }

  public boolean getAddPartField() {
    if ( getNull_AddPartField() ) {
      return false;
    }
    return addPartField.booleanValue();
  }

  public void setAddPartField( boolean value ) {
    addPartField = new SnapshotValue( value );
  }

  public boolean getNull_AddPartField() {
    return addPartField == null || addPartField.isNull();
  }

  public void setNull_AddPartField() {
    addPartField = null;
  }

  public boolean getEnablePartField() {
    if ( getNull_EnablePartField() ) {
      return false;
    }
    return enablePartField.booleanValue();
  }

  public void setEnablePartField( boolean value ) {
    enablePartField = new SnapshotValue( value );
  }

  public boolean getNull_EnablePartField() {
    return enablePartField == null || enablePartField.isNull();
  }

  public void setNull_EnablePartField() {
    enablePartField = null;
  }

  public boolean getDisplayPartField() {
    if ( getNull_DisplayPartField() ) {
      return false;
    }
    return displayPartField.booleanValue();
  }

  public void setDisplayPartField( boolean value ) {
    displayPartField = new SnapshotValue( value );
  }

  public boolean getNull_DisplayPartField() {
    return displayPartField == null || displayPartField.isNull();
  }

  public void setNull_DisplayPartField() {
    displayPartField = null;
  }

  public boolean getAutomatedReleaseForCopiedJobs() {
    if ( getNull_AutomatedReleaseForCopiedJobs() ) {
      return false;
    }
    return automatedReleaseForCopiedJobs.booleanValue();
  }

  public void setAutomatedReleaseForCopiedJobs( boolean value ) {
    automatedReleaseForCopiedJobs = new SnapshotValue( value );
  }

  public boolean getNull_AutomatedReleaseForCopiedJobs() {
    return automatedReleaseForCopiedJobs == null || automatedReleaseForCopiedJobs.isNull();
  }

  public void setNull_AutomatedReleaseForCopiedJobs() {
    automatedReleaseForCopiedJobs = null;
  }

  public boolean getProtectCheckedTimes() {
    if ( getNull_ProtectCheckedTimes() ) {
      return false;
    }
    return protectCheckedTimes.booleanValue();
  }

  public void setProtectCheckedTimes( boolean value ) {
    protectCheckedTimes = new SnapshotValue( value );
  }

  public boolean getNull_ProtectCheckedTimes() {
    return protectCheckedTimes == null || protectCheckedTimes.isNull();
  }

  public void setNull_ProtectCheckedTimes() {
    protectCheckedTimes = null;
  }

  public boolean getShiftPeriods() {
    if ( getNull_ShiftPeriods() ) {
      return false;
    }
    return shiftPeriods.booleanValue();
  }

  public void setShiftPeriods( boolean value ) {
    shiftPeriods = new SnapshotValue( value );
  }

  public boolean getNull_ShiftPeriods() {
    return shiftPeriods == null || shiftPeriods.isNull();
  }

  public void setNull_ShiftPeriods() {
    shiftPeriods = null;
  }

  public boolean getRemoveTTConfirmBallotsBeforeTTRestrictionDate() {
    if ( getNull_RemoveTTConfirmBallotsBeforeTTRestrictionDate() ) {
      return false;
    }
    return removeTTConfirmBallotsBeforeTTRestrictionDate.booleanValue();
  }

  public void setRemoveTTConfirmBallotsBeforeTTRestrictionDate( boolean value ) {
    removeTTConfirmBallotsBeforeTTRestrictionDate = new SnapshotValue( value );
  }

  public boolean getNull_RemoveTTConfirmBallotsBeforeTTRestrictionDate() {
    return removeTTConfirmBallotsBeforeTTRestrictionDate == null || removeTTConfirmBallotsBeforeTTRestrictionDate.isNull();
  }

  public void setNull_RemoveTTConfirmBallotsBeforeTTRestrictionDate() {
    removeTTConfirmBallotsBeforeTTRestrictionDate = null;
  }

  public boolean getOldGUIFreeJobs() {
    if ( getNull_OldGUIFreeJobs() ) {
      return false;
    }
    return oldGUIFreeJobs.booleanValue();
  }

  public void setOldGUIFreeJobs( boolean value ) {
    oldGUIFreeJobs = new SnapshotValue( value );
  }

  public boolean getNull_OldGUIFreeJobs() {
    return oldGUIFreeJobs == null || oldGUIFreeJobs.isNull();
  }

  public void setNull_OldGUIFreeJobs() {
    oldGUIFreeJobs = null;
  }

/*
 * Snapshot-backed time tracker settings. Each option has a getter that falls
 * back to a default when unset, a setter, and null-state accessors. The id
 * delegates to the name property.
 */



    /**
     * Debug assessable time option; false when unset.
     */
    @Override
    public boolean getDebugAssessableTime() {
        if( getNull_DebugAssessableTime() ) {
            return false;
        }
        return debugAssessableTime.booleanValue();
    }

    @Override
    public void setDebugAssessableTime(boolean value ) {
        this.debugAssessableTime = new SnapshotValue(value);
    }

    @Override
    public boolean getNull_DebugAssessableTime() {
        return debugAssessableTime == null || debugAssessableTime.isNull();
    }

    @Override
    public void setNull_DebugAssessableTime() {
        debugAssessableTime = null;
    }
    /**
     * Whether active jobs are preselected; false when unset.
     */
    @Override
    public boolean getPresetActiveJobs() {
        if( getNull_PresetActiveJobs() ) {
            return false;
        }
        return presetActiveJobs.booleanValue();
    }

    @Override
    public void setPresetActiveJobs(boolean value ) {
        this.presetActiveJobs = new SnapshotValue(value);
    }

    @Override
    public boolean getNull_PresetActiveJobs() {
        return presetActiveJobs == null || presetActiveJobs.isNull();
    }

    @Override
    public void setNull_PresetActiveJobs() {
        presetActiveJobs = null;
    }
    /**
     * Whether the calendar is expanded; false when unset.
     */
    @Override
    public boolean getExpandCalendar() {
        if( getNull_ExpandCalendar() ) {
            return false;
        }
        return expandCalendar.booleanValue();
    }

    @Override
    public void setExpandCalendar(boolean value ) {
        this.expandCalendar = new SnapshotValue(value);
    }

    @Override
    public boolean getNull_ExpandCalendar() {
        return expandCalendar == null || expandCalendar.isNull();
    }

    @Override
    public void setNull_ExpandCalendar() {
        expandCalendar = null;
    }
    /**
     * Rounding tolerance; 0 when unset.
     */
    @Override
    public double getRoundingTolerance() {
        if( getNull_RoundingTolerance() ) {
            return 0;
        }
        return roundingTolerance.doubleValue();
    }

    @Override
    public void setRoundingTolerance(double value ) {
        this.roundingTolerance = new SnapshotValue(value);
    }

    @Override
    public boolean getNull_RoundingTolerance() {
        return roundingTolerance == null || roundingTolerance.isNull();
    }

    @Override
    public void setNull_RoundingTolerance() {
        roundingTolerance = null;
    }
    /**
     * Whether the restriction date is shown; false when unset.
     */
    @Override
    public boolean getShowRestrictionDate() {
        if( getNull_ShowRestrictionDate() ) {
            return false;
        }
        return showRestrictionDate.booleanValue();
    }

    @Override
    public void setShowRestrictionDate(boolean value ) {
        this.showRestrictionDate = new SnapshotValue(value);
    }

    @Override
    public boolean getNull_ShowRestrictionDate() {
        return showRestrictionDate == null || showRestrictionDate.isNull();
    }

    @Override
    public void setNull_ShowRestrictionDate() {
        showRestrictionDate = null;
    }
    /**
     * Whether the restriction begin is shown; false when unset.
     */
    @Override
    public boolean getShowRestrictionBegin() {
        if( getNull_ShowRestrictionBegin() ) {
            return false;
        }
        return showRestrictionBegin.booleanValue();
    }

    @Override
    public void setShowRestrictionBegin(boolean value ) {
        this.showRestrictionBegin = new SnapshotValue(value);
    }

    @Override
    public boolean getNull_ShowRestrictionBegin() {
        return showRestrictionBegin == null || showRestrictionBegin.isNull();
    }

    @Override
    public void setNull_ShowRestrictionBegin() {
        showRestrictionBegin = null;
    }
    /**
     * Whether the percent of the day plan is tracked; false when unset.
     */
    @Override
    public boolean getTrackPercentDayPlan() {
        if( getNull_TrackPercentDayPlan() ) {
            return false;
        }
        return trackPercentDayPlan.booleanValue();
    }

    @Override
    public void setTrackPercentDayPlan(boolean value ) {
        this.trackPercentDayPlan = new SnapshotValue(value);
    }

    @Override
    public boolean getNull_TrackPercentDayPlan() {
        return trackPercentDayPlan == null || trackPercentDayPlan.isNull();
    }

    @Override
    public void setNull_TrackPercentDayPlan() {
        trackPercentDayPlan = null;
    }
    /**
     * Whether only one job time per day is allowed; false when unset.
     */
    @Override
    public boolean getOnlyOneJobTimePerDay() {
        if( getNull_OnlyOneJobTimePerDay() ) {
            return false;
        }
        return onlyOneJobTimePerDay.booleanValue();
    }

    @Override
    public void setOnlyOneJobTimePerDay(boolean value ) {
        this.onlyOneJobTimePerDay = new SnapshotValue(value);
    }

    @Override
    public boolean getNull_OnlyOneJobTimePerDay() {
        return onlyOneJobTimePerDay == null || onlyOneJobTimePerDay.isNull();
    }

    @Override
    public void setNull_OnlyOneJobTimePerDay() {
        onlyOneJobTimePerDay = null;
    }
    /**
     * Whether the "Absence Application" button is shown; false when unset.
     */
    @Override
    public boolean getButton_AbsenceApplication() {
        if( getNull_Button_AbsenceApplication() ) {
            return false;
        }
        return button_AbsenceApplication.booleanValue();
    }

    @Override
    public void setButton_AbsenceApplication(boolean value ) {
        this.button_AbsenceApplication = new SnapshotValue(value);
    }

    @Override
    public boolean getNull_Button_AbsenceApplication() {
        return button_AbsenceApplication == null || button_AbsenceApplication.isNull();
    }

    @Override
    public void setNull_Button_AbsenceApplication() {
        button_AbsenceApplication = null;
    }
    /**
     * Whether the "Last Calendar Month" button is shown; false when unset.
     */
    @Override
    public boolean getButton_LastCalendarMonth() {
        if( getNull_Button_LastCalendarMonth() ) {
            return false;
        }
        return button_LastCalendarMonth.booleanValue();
    }

    @Override
    public void setButton_LastCalendarMonth(boolean value ) {
        this.button_LastCalendarMonth = new SnapshotValue(value);
    }

    @Override
    public boolean getNull_Button_LastCalendarMonth() {
        return button_LastCalendarMonth == null || button_LastCalendarMonth.isNull();
    }

    @Override
    public void setNull_Button_LastCalendarMonth() {
        button_LastCalendarMonth = null;
    }
    /**
     * Whether the "Actual Month" button is shown; false when unset.
     */
    @Override
    public boolean getButton_ActualMonth() {
        if( getNull_Button_ActualMonth() ) {
            return false;
        }
        return button_ActualMonth.booleanValue();
    }

    @Override
    public void setButton_ActualMonth(boolean value ) {
        this.button_ActualMonth = new SnapshotValue(value);
    }

    @Override
    public boolean getNull_Button_ActualMonth() {
        return button_ActualMonth == null || button_ActualMonth.isNull();
    }

    @Override
    public void setNull_Button_ActualMonth() {
        button_ActualMonth = null;
    }
    /**
     * Whether unpaid leave is taken into account for the flextime; false when unset.
     */
    @Override
    public boolean getUseUnpaidLeaveFlexTime() {
        if( getNull_UseUnpaidLeaveFlexTime() ) {
            return false;
        }
        return useUnpaidLeaveFlexTime.booleanValue();
    }

    @Override
    public void setUseUnpaidLeaveFlexTime(boolean value ) {
        this.useUnpaidLeaveFlexTime = new SnapshotValue(value);
    }

    @Override
    public boolean getNull_UseUnpaidLeaveFlexTime() {
        return useUnpaidLeaveFlexTime == null || useUnpaidLeaveFlexTime.isNull();
    }

    @Override
    public void setNull_UseUnpaidLeaveFlexTime() {
        useUnpaidLeaveFlexTime = null;
    }
    /**
     * Whether the time tracker starts automatically; true when unset.
     */
    @Override
    public boolean getUseAutoStart() {
        if( getNull_UseAutoStart() ) {
            return true;
        }
        return useAutoStart.booleanValue();
    }

    @Override
    public void setUseAutoStart(boolean value ) {
        this.useAutoStart = new SnapshotValue(value);
    }

    @Override
    public boolean getNull_UseAutoStart() {
        return useAutoStart == null || useAutoStart.isNull();
    }

    @Override
    public void setNull_UseAutoStart() {
        useAutoStart = null;
    }
    /**
     * Whether the period is shown when a time is deleted; true when unset.
     */
    @Override
    public boolean getShowPeriodOnDelete() {
        if( getNull_ShowPeriodOnDelete() ) {
            return true;
        }
        return showPeriodOnDelete.booleanValue();
    }

    @Override
    public void setShowPeriodOnDelete(boolean value ) {
        this.showPeriodOnDelete = new SnapshotValue(value);
    }

    @Override
    public boolean getNull_ShowPeriodOnDelete() {
        return showPeriodOnDelete == null || showPeriodOnDelete.isNull();
    }

    @Override
    public void setNull_ShowPeriodOnDelete() {
        showPeriodOnDelete = null;
    }
    /**
     * Whether breaks between times are strictly checked; false when unset.
     */
    @Override
    public boolean getStrictBreaksCheck() {
        if( getNull_StrictBreaksCheck() ) {
            return false;
        }
        return strictBreaksCheck.booleanValue();
    }

    @Override
    public void setStrictBreaksCheck(boolean value ) {
        this.strictBreaksCheck = new SnapshotValue(value);
    }

    @Override
    public boolean getNull_StrictBreaksCheck() {
        return strictBreaksCheck == null || strictBreaksCheck.isNull();
    }

    @Override
    public void setNull_StrictBreaksCheck() {
        strictBreaksCheck = null;
    }
    /**
     * Minimum break between times in minutes; 0 when unset.
     */
    @Override
    public int getMinimumBreakMinutes() {
        if( getNull_MinimumBreakMinutes() ) {
            return 0;
        }
        return minimumBreakMinutes.intValue();
    }

    @Override
    public void setMinimumBreakMinutes(int value ) {
        this.minimumBreakMinutes = new SnapshotValue(value);
    }

    @Override
    public boolean getNull_MinimumBreakMinutes() {
        return minimumBreakMinutes == null || minimumBreakMinutes.isNull();
    }

    @Override
    public void setNull_MinimumBreakMinutes() {
        minimumBreakMinutes = null;
    }
    /**
     * Caption for the internal note of categories; the text "null" when unset.
     */
    @Override
    public String getCaptionsCategoryInternalNote() {
        if( getNull_CaptionsCategoryInternalNote() ) {
            return "null";
        }
        return captionsCategoryInternalNote.stringValue();
    }

    @Override
    public void setCaptionsCategoryInternalNote(String value ) {
        this.captionsCategoryInternalNote = new SnapshotValue(value);
    }

    @Override
    public boolean getNull_CaptionsCategoryInternalNote() {
        return captionsCategoryInternalNote == null || captionsCategoryInternalNote.isNull();
    }

    @Override
    public void setNull_CaptionsCategoryInternalNote() {
        captionsCategoryInternalNote = null;
    }
    /**
     * Flextime threshold per month for a warning; 0 when unset.
     */
    @Override
    public double getWarnFlexTimeInMonth() {
        if( getNull_WarnFlexTimeInMonth() ) {
            return 0;
        }
        return warnFlexTimeInMonth.doubleValue();
    }

    @Override
    public void setWarnFlexTimeInMonth(double value ) {
        this.warnFlexTimeInMonth = new SnapshotValue(value);
    }

    @Override
    public boolean getNull_WarnFlexTimeInMonth() {
        return warnFlexTimeInMonth == null || warnFlexTimeInMonth.isNull();
    }

    @Override
    public void setNull_WarnFlexTimeInMonth() {
        warnFlexTimeInMonth = null;
    }
    /**
     * Whether selected jobs are preselected again; false when unset.
     */
    @Override
    public boolean getPresetSelectedJobs() {
        if( getNull_PresetSelectedJobs() ) {
            return false;
        }
        return presetSelectedJobs.booleanValue();
    }

    @Override
    public void setPresetSelectedJobs(boolean value ) {
        this.presetSelectedJobs = new SnapshotValue(value);
    }

    @Override
    public boolean getNull_PresetSelectedJobs() {
        return presetSelectedJobs == null || presetSelectedJobs.isNull();
    }

    @Override
    public void setNull_PresetSelectedJobs() {
        presetSelectedJobs = null;
    }
    /**
     * Threshold in days for the time tracking warning; 0 when unset.
     */
    @Override
    public double getThresholdDaysTTWarning() {
        if( getNull_ThresholdDaysTTWarning() ) {
            return 0;
        }
        return thresholdDaysTTWarning.doubleValue();
    }

    @Override
    public void setThresholdDaysTTWarning(double value ) {
        this.thresholdDaysTTWarning = new SnapshotValue(value);
    }

    @Override
    public boolean getNull_ThresholdDaysTTWarning() {
        return thresholdDaysTTWarning == null || thresholdDaysTTWarning.isNull();
    }

    @Override
    public void setNull_ThresholdDaysTTWarning() {
        thresholdDaysTTWarning = null;
    }
    /**
     * Limit in days for the time tracking warning; 0 when unset.
     */
    @Override
    public double getLimitDaysTTWarning() {
        if( getNull_LimitDaysTTWarning() ) {
            return 0;
        }
        return limitDaysTTWarning.doubleValue();
    }

    @Override
    public void setLimitDaysTTWarning(double value ) {
        this.limitDaysTTWarning = new SnapshotValue(value);
    }

    @Override
    public boolean getNull_LimitDaysTTWarning() {
        return limitDaysTTWarning == null || limitDaysTTWarning.isNull();
    }

    @Override
    public void setNull_LimitDaysTTWarning() {
        limitDaysTTWarning = null;
    }
    /**
     * Percentage limit for the time tracking warning; 0 when unset.
     */
    @Override
    public double getLimitPercentTTWarning() {
        if( getNull_LimitPercentTTWarning() ) {
            return 0;
        }
        return limitPercentTTWarning.doubleValue();
    }

    @Override
    public void setLimitPercentTTWarning(double value ) {
        this.limitPercentTTWarning = new SnapshotValue(value);
    }

    @Override
    public boolean getNull_LimitPercentTTWarning() {
        return limitPercentTTWarning == null || limitPercentTTWarning.isNull();
    }

    @Override
    public void setNull_LimitPercentTTWarning() {
        limitPercentTTWarning = null;
    }
    /**
     * How the time tracking warning is sent; "internally" when unset.
     */
    @Override
    public String getTTWarningMailMode() {
        if( getNull_TTWarningMailMode() ) {
            return "internally";
        }
        return tTWarningMailMode.stringValue();
    }

    @Override
    public void setTTWarningMailMode(String value ) {
        this.tTWarningMailMode = new SnapshotValue(value);
    }

    @Override
    public boolean getNull_TTWarningMailMode() {
        return tTWarningMailMode == null || tTWarningMailMode.isNull();
    }

    @Override
    public void setNull_TTWarningMailMode() {
        tTWarningMailMode = null;
    }
    /**
     * Whether the category of occupations is shown; false when unset.
     */
    @Override
    public boolean getShowCategory() {
        if( getNull_ShowCategory() ) {
            return false;
        }
        return showCategory.booleanValue();
    }

    @Override
    public void setShowCategory(boolean value ) {
        this.showCategory = new SnapshotValue(value);
    }

    @Override
    public boolean getNull_ShowCategory() {
        return showCategory == null || showCategory.isNull();
    }

    @Override
    public void setNull_ShowCategory() {
        showCategory = null;
    }
    /**
     * Whether the project of occupations is shown; false when unset.
     */
    @Override
    public boolean getShowProject() {
        if( getNull_ShowProject() ) {
            return false;
        }
        return showProject.booleanValue();
    }

    @Override
    public void setShowProject(boolean value ) {
        this.showProject = new SnapshotValue(value);
    }

    @Override
    public boolean getNull_ShowProject() {
        return showProject == null || showProject.isNull();
    }

    @Override
    public void setNull_ShowProject() {
        showProject = null;
    }
    /**
     * Whether the time column is disabled; false when unset.
     */
    @Override
    public boolean getDisableTimeColumn() {
        if( getNull_DisableTimeColumn() ) {
            return false;
        }
        return disableTimeColumn.booleanValue();
    }

    @Override
    public void setDisableTimeColumn(boolean value ) {
        this.disableTimeColumn = new SnapshotValue(value);
    }

    @Override
    public boolean getNull_DisableTimeColumn() {
        return disableTimeColumn == null || disableTimeColumn.isNull();
    }

    @Override
    public void setNull_DisableTimeColumn() {
        disableTimeColumn = null;
    }
    /**
     * Whether free jobs are filtered to released ones only; false when unset.
     */
    @Override
    public boolean getFilterFreeJobsOnlyReleased() {
        if( getNull_FilterFreeJobsOnlyReleased() ) {
            return false;
        }
        return filterFreeJobsOnlyReleased.booleanValue();
    }

    @Override
    public void setFilterFreeJobsOnlyReleased(boolean value ) {
        this.filterFreeJobsOnlyReleased = new SnapshotValue(value);
    }

    @Override
    public boolean getNull_FilterFreeJobsOnlyReleased() {
        return filterFreeJobsOnlyReleased == null || filterFreeJobsOnlyReleased.isNull();
    }

    @Override
    public void setNull_FilterFreeJobsOnlyReleased() {
        filterFreeJobsOnlyReleased = null;
    }
    /**
     * Whether only sub occupation jobs are allowed; false when unset.
     */
    @Override
    public boolean getOnlySubOccupationsJob() {
        if( getNull_OnlySubOccupationsJob() ) {
            return false;
        }
        return onlySubOccupationsJob.booleanValue();
    }

    @Override
    public void setOnlySubOccupationsJob(boolean value ) {
        this.onlySubOccupationsJob = new SnapshotValue(value);
    }

    @Override
    public boolean getNull_OnlySubOccupationsJob() {
        return onlySubOccupationsJob == null || onlySubOccupationsJob.isNull();
    }

    @Override
    public void setNull_OnlySubOccupationsJob() {
        onlySubOccupationsJob = null;
    }
    /**
     * Mode of time normalization; "1" when unset.
     */
    @Override
    public String getNormalizeTimeMode() {
        if( getNull_NormalizeTimeMode() ) {
            return "1";
        }
        return normalizeTimeMode.stringValue();
    }

    @Override
    public void setNormalizeTimeMode(String value ) {
        this.normalizeTimeMode = new SnapshotValue(value);
    }

    @Override
    public boolean getNull_NormalizeTimeMode() {
        return normalizeTimeMode == null || normalizeTimeMode.isNull();
    }

    @Override
    public void setNull_NormalizeTimeMode() {
        normalizeTimeMode= null;
    }
    /**
     * Whether the free job row is opened; true when unset.
     */
    @Override
    public boolean getOpenFreeJobRow() {
        if( getNull_OpenFreeJobRow() ) {
            return true;
        }
        return openFreeJobRow.booleanValue();
    }

    @Override
    public void setOpenFreeJobRow(boolean value ) {
        this.openFreeJobRow = new SnapshotValue(value);
    }

    @Override
    public boolean getNull_OpenFreeJobRow() {
        return openFreeJobRow == null || openFreeJobRow.isNull();
    }

    @Override
    public void setNull_OpenFreeJobRow() {
        openFreeJobRow = null;
    }
    /**
     * Whether present and tracked time of a day are checked; false when unset.
     */
    @Override
    public boolean getCheckDayPresentAndTrackedTime() {
        if( getNull_CheckDayPresentAndTrackedTime() ) {
            return false;
        }
        return checkDayPresentAndTrackedTime.booleanValue();
    }

    @Override
    public void setCheckDayPresentAndTrackedTime(boolean value ) {
        this.checkDayPresentAndTrackedTime = new SnapshotValue(value);
    }

    @Override
    public boolean getNull_CheckDayPresentAndTrackedTime() {
        return checkDayPresentAndTrackedTime == null || checkDayPresentAndTrackedTime.isNull();
    }

    @Override
    public void setNull_CheckDayPresentAndTrackedTime() {
        checkDayPresentAndTrackedTime = null;
    }
    /**
     * Whether rows of the day list clear their values; false when unset.
     */
    @Override
    public boolean getDayListRowClearValues() {
        if( getNull_DayListRowClearValues() ) {
            return false;
        }
        return dayListRowClearValues.booleanValue();
    }

    @Override
    public void setDayListRowClearValues(boolean value ) {
        this.dayListRowClearValues = new SnapshotValue(value);
    }

    @Override
    public boolean getNull_DayListRowClearValues() {
        return dayListRowClearValues == null || dayListRowClearValues.isNull();
    }

    @Override
    public void setNull_DayListRowClearValues() {
        dayListRowClearValues= null;
    }
    /**
     * Whether loaded times are checked; false when unset.
     */
    @Override
    public boolean getCheckLoadedTimes() {
        if( getNull_CheckLoadedTimes() ) {
            return false;
        }
        return checkLoadedTimes.booleanValue();
    }

    @Override
    public void setCheckLoadedTimes(boolean value ) {
        this.checkLoadedTimes = new SnapshotValue(value);
    }

    @Override
    public boolean getNull_CheckLoadedTimes() {
        return checkLoadedTimes == null || checkLoadedTimes.isNull();
    }

    @Override
    public void setNull_CheckLoadedTimes() {
        checkLoadedTimes= null;
    }

    /**
     * The id is the name.
     */
    @Override
    public String getId( ) {
        // Because this delegates to getName, an unset name yields DEFAULT_Name as the id, and
        // getNull_Name is the only way to see that no id was stored.
        return getName();
    }

    /**
     * Writes the name field, so changing the id renames the snapshot, and has("name") becomes
     * true.
     */
    public void setId( String value ) {
        setName( value );
    }



	/**
	 * Reports whether a field reference is present, not whether its value is non-null. After
	 * setX(null) on a String or Collection setting, has() is true while getNull_X is also true.
	 * After setNull_X both agree that the setting is absent. Names must match the Java field names
	 * exactly, including case and underscores. For example, "tTWarningMailMode" matches, but
	 * "TTWarningMailMode" falls through to false.
	 */
	@Override
	public boolean has( String field ) {

		// The field argument must not be null, since equals is called on it and a null argument
		// throws a NullPointerException. The chain is checked in order, so a lookup costs one
		// comparison per preceding name.
		if( field.equals( "name" ) ) {
			return name != null;
		} else if( field.equals( "role" ) ) {
			return role != null;
		} else if( field.equals( "useFeature" ) ) {
			return useFeature != null;
		} else if( field.equals( "configurationScript" ) ) {
			return configurationScript != null;
		} else if( field.equals( "projectManagerTrackingAccess" ) ) {
			return projectManagerTrackingAccess != null;
		} else if( field.equals( "unitManagerTrackingAccess" ) ) {
			return unitManagerTrackingAccess != null;
		} else if( field.equals( "generalGroupTrackingAccess" ) ) {
			return generalGroupTrackingAccess != null;
		} else if( field.equals( "groupTrackingAccess" ) ) {
			return groupTrackingAccess != null;
		} else if( field.equals( "generalGroupTrackingResourceAccess" ) ) {
			return generalGroupTrackingResourceAccess != null;
		} else if( field.equals( "overlapping" ) ) {
			return overlapping != null;
		} else if( field.equals( "overlappingStandby" ) ) {
			return overlappingStandby != null;
		} else if( field.equals( "jobTimesOverlap" ) ) {
			return jobTimesOverlap != null;
		} else if( field.equals( "useAssessableTime" ) ) {
			return useAssessableTime != null;
		} else if( field.equals( "assessableTimeMode" ) ) {
			return assessableTimeMode != null;
		} else if( field.equals( "button_ShowAll" ) ) {
			return button_ShowAll != null;
		} else if( field.equals( "button_Close" ) ) {
			return button_Close != null;
		} else if( field.equals( "button_ShowFreeJobs" ) ) {
			return button_ShowFreeJobs != null;
		} else if( field.equals( "button_DuplicateFreeJob" ) ) {
			return button_DuplicateFreeJob != null;
		} else if( field.equals( "button_DirectlyCopyFreeJob" ) ) {
			return button_DirectlyCopyFreeJob != null;
		} else if( field.equals( "hideFilter" ) ) {
			return hideFilter != null;
		} else if( field.equals( "hideDaySelection" ) ) {
			return hideDaySelection != null;
		} else if( field.equals( "scrollWeeks" ) ) {
			return scrollWeeks != null;
		} else if( field.equals( "hideDayList" ) ) {
			return hideDayList != null;
		} else if( field.equals( "hideJobList" ) ) {
			return hideJobList != null;
		} else if( field.equals( "customerwiseTimeEntries" ) ) {
			return customerwiseTimeEntries != null;
		} else if( field.equals( "startupCustomerExpanded" ) ) {
			return startupCustomerExpanded != null;
		} else if( field.equals( "showCustomerIf" ) ) {
			return showCustomerIf != null;
		} else if( field.equals( "occupations" ) ) {
			return occupations != null;
		} else if( field.equals( "allSubOccupations" ) ) {
			return allSubOccupations != null;
		} else if( field.equals( "startupOccupationExpanded" ) ) {
			return startupOccupationExpanded != null;
		} else if( field.equals( "showOccupationIf" ) ) {
			return showOccupationIf != null;
		} else if( field.equals( "locationOnTimeEntries" ) ) {
			return locationOnTimeEntries != null;
		} else if( field.equals( "startupLocationExpanded" ) ) {
			return startupLocationExpanded != null;
		} else if( field.equals( "showLocationIf" ) ) {
			return showLocationIf != null;
		} else if( field.equals( "extraContract" ) ) {
			return extraContract != null;
		} else if( field.equals( "startupContractExpanded" ) ) {
			return startupContractExpanded != null;
		} else if( field.equals( "showContractIf" ) ) {
			return showContractIf != null;
		} else if( field.equals( "costUnits" ) ) {
			return costUnits != null;
		} else if( field.equals( "startupCostUnitExpanded" ) ) {
			return startupCostUnitExpanded != null;
		} else if( field.equals( "showCostUnitIf" ) ) {
			return showCostUnitIf != null;
		} else if( field.equals( "showInternalNoteField" ) ) {
			return showInternalNoteField != null;
		} else if( field.equals( "internalNoteFormat" ) ) {
			return internalNoteFormat != null;
		} else if( field.equals( "internalNoteMin" ) ) {
			return internalNoteMin != null;
		} else if( field.equals( "internalNoteMax" ) ) {
			return internalNoteMax != null;
		} else if( field.equals( "internalNoteCollection" ) ) {
			return internalNoteCollection != null;
		} else if( field.equals( "internalNoteNull" ) ) {
			return internalNoteNull != null;
		} else if( field.equals( "independentStateAndTimeToCompletion" ) ) {
			return independentStateAndTimeToCompletion != null;
		} else if( field.equals( "showCopyButton" ) ) {
			return showCopyButton != null;
		} else if( field.equals( "button_NewChart" ) ) {
			return button_NewChart != null;
		} else if( field.equals( "charts" ) ) {
			return charts != null;
		} else if( field.equals( "chart" ) ) {
			return chart != null;
		} else if( field.equals( "showYesterday_ChartsEnd" ) ) {
			return showYesterday_ChartsEnd != null;
		} else if( field.equals( "jobListOrder" ) ) {
			return jobListOrder != null;
		} else if( field.equals( "defaultSortingJobListView" ) ) {
			return defaultSortingJobListView != null;
		} else if( field.equals( "projectNamesFirst" ) ) {
			return projectNamesFirst != null;
		} else if( field.equals( "withProjectNames" ) ) {
			return withProjectNames != null;
		} else if( field.equals( "useNameOfTopProject" ) ) {
			return useNameOfTopProject != null;
		} else if( field.equals( "useProjectAndTopProject" ) ) {
			return useProjectAndTopProject != null;
		} else if( field.equals( "jobDescriptionWithoutEmployee" ) ) {
			return jobDescriptionWithoutEmployee != null;
		} else if( field.equals( "jobDescriptionWithoutNumbers" ) ) {
			return jobDescriptionWithoutNumbers != null;
		} else if( field.equals( "jobDescriptionWithoutDescription" ) ) {
			return jobDescriptionWithoutDescription != null;
		} else if( field.equals( "projectDescriptionWithoutNumber" ) ) {
			return projectDescriptionWithoutNumber != null;
		} else if( field.equals( "maxDescriptionLength" ) ) {
			return maxDescriptionLength != null;
		} else if( field.equals( "jobDescriptionConfig" ) ) {
			return jobDescriptionConfig != null;
		} else if( field.equals( "filter_WithSubProjects" ) ) {
			return filter_WithSubProjects != null;
		} else if( field.equals( "filter_FilterCustomers" ) ) {
			return filter_FilterCustomers != null;
		} else if( field.equals( "filter_Project_Hierarchy2" ) ) {
			return filter_Project_Hierarchy2 != null;
		} else if( field.equals( "filter_Project_Hierarchy1" ) ) {
			return filter_Project_Hierarchy1 != null;
		} else if( field.equals( "filter_FilterRelease" ) ) {
			return filter_FilterRelease != null;
		} else if( field.equals( "showNoteFirst" ) ) {
			return showNoteFirst != null;
		} else if( field.equals( "showInternalNoteFirst" ) ) {
			return showInternalNoteFirst != null;
		} else if( field.equals( "newFieldCount" ) ) {
			return newFieldCount != null;
		} else if( field.equals( "addNewFieldCount" ) ) {
			return addNewFieldCount != null;
		} else if( field.equals( "durationFormat" ) ) {
			return durationFormat != null;
		} else if( field.equals( "durationFormatTimeToCompletion" ) ) {
			return durationFormatTimeToCompletion != null;
		} else if( field.equals( "defaultTimeTrackerPeriod" ) ) {
			return defaultTimeTrackerPeriod != null;
		} else if( field.equals( "warnOnOverwrite" ) ) {
			return warnOnOverwrite != null;
		} else if( field.equals( "ignoreProjectTimings" ) ) {
			return ignoreProjectTimings != null;
		} else if( field.equals( "allowChangeJobs" ) ) {
			return allowChangeJobs != null;
		} else if( field.equals( "allowFutureTracking" ) ) {
			return allowFutureTracking != null;
		} else if( field.equals( "stopRunningJobsOnLeave" ) ) {
			return stopRunningJobsOnLeave != null;
		} else if( field.equals( "suppressBreaks" ) ) {
			return suppressBreaks != null;
		} else if( field.equals( "noWarningProjectTimes" ) ) {
			return noWarningProjectTimes != null;
		} else if( field.equals( "maximumAdvisedDailyWorktime" ) ) {
			return maximumAdvisedDailyWorktime != null;
		} else if( field.equals( "maximumAdvisedDailyProjecttime" ) ) {
			return maximumAdvisedDailyProjecttime != null;
		} else if( field.equals( "maximumAdvisedDailyTotaltime" ) ) {
			return maximumAdvisedDailyTotaltime != null;
		} else if( field.equals( "excludePresenceFromTracking" ) ) {
			return excludePresenceFromTracking != null;
		} else if( field.equals( "excludePresenceFromTimeTracker" ) ) {
			return excludePresenceFromTimeTracker != null;
		} else if( field.equals( "customerPlausiCheck" ) ) {
			return customerPlausiCheck != null;
		} else if( field.equals( "breaksMonday" ) ) {
			return breaksMonday != null;
		} else if( field.equals( "breaksTuesday" ) ) {
			return breaksTuesday != null;
		} else if( field.equals( "breaksWednesday" ) ) {
			return breaksWednesday != null;
		} else if( field.equals( "breaksThursday" ) ) {
			return breaksThursday != null;
		} else if( field.equals( "breaksFriday" ) ) {
			return breaksFriday != null;
		} else if( field.equals( "breaksSaturday" ) ) {
			return breaksSaturday != null;
		} else if( field.equals( "breaksSunday" ) ) {
			return breaksSunday != null;
		} else if( field.equals( "jobTimeConfig" ) ) {
			return jobTimeConfig != null;
		} else if( field.equals( "button_Create" ) ) {
			return button_Create != null;
		} else if( field.equals( "createJob_ProjectRestriction" ) ) {
			return createJob_ProjectRestriction != null;
		} else if( field.equals( "createJob_DefaultOccupation" ) ) {
			return createJob_DefaultOccupation != null;
		} else if( field.equals( "createJob_HideOccupation" ) ) {
			return createJob_HideOccupation != null;
		} else if( field.equals( "createJob_OnlyOneJob" ) ) {
			return createJob_OnlyOneJob != null;
		} else if( field.equals( "createJob_OnlyOneJobPerStructure" ) ) {
			return createJob_OnlyOneJobPerStructure != null;
		} else if( field.equals( "createJob_ShowAllFields" ) ) {
			return createJob_ShowAllFields != null;
		} else if( field.equals( "createJob_SubProjectsOnly" ) ) {
			return createJob_SubProjectsOnly != null;
		} else if( field.equals( "createJob_ProjectCaptionIncludeTopProject" ) ) {
			return createJob_ProjectCaptionIncludeTopProject != null;
		} else if( field.equals( "createJob_JobDescriptionIncludesSkill" ) ) {
			return createJob_JobDescriptionIncludesSkill != null;
		} else if( field.equals( "createJob_JobPriority0" ) ) {
			return createJob_JobPriority0 != null;
		} else if( field.equals( "createJob_OnlyActiveProjects" ) ) {
			return createJob_OnlyActiveProjects != null;
		} else if( field.equals( "normalizeTimes" ) ) {
			return normalizeTimes != null;
		} else if( field.equals( "restrictPresenceCollection" ) ) {
			return restrictPresenceCollection != null;
		} else if( field.equals( "mostRecent" ) ) {
			return mostRecent != null;
		} else if( field.equals( "filter_Responsible" ) ) {
			return filter_Responsible != null;
		} else if( field.equals( "checkJobBreakTimes" ) ) {
			return checkJobBreakTimes != null;
		} else if( field.equals( "excludedPresenceDeleteable" ) ) {
			return excludedPresenceDeleteable != null;
		} else if( field.equals( "checkFullDayAbsences" ) ) {
			return checkFullDayAbsences != null;
		} else if( field.equals( "checkFullDayAbsencesChoice" ) ) {
			return checkFullDayAbsencesChoice != null;
		} else if( field.equals( "skipDeniedAbsences" ) ) {
			return skipDeniedAbsences != null;
		} else if( field.equals( "checkOpenWorkflowsAbsence" ) ) {
			return checkOpenWorkflowsAbsence != null;
		} else if( field.equals( "checkDaysWithoutTrackedTime" ) ) {
			return checkDaysWithoutTrackedTime != null;
		} else if( field.equals( "filterFreeJobsOccupation" ) ) {
			return filterFreeJobsOccupation != null;
		} else if( field.equals( "filterFreeJobsUnit" ) ) {
			return filterFreeJobsUnit != null;
		} else if( field.equals( "filterFreeJobsProject" ) ) {
			return filterFreeJobsProject != null;
		} else if( field.equals( "filterFreeJobsAbstract" ) ) {
			return filterFreeJobsAbstract != null;
		} else if( field.equals( "addMinutesToStopWatch" ) ) {
			return addMinutesToStopWatch != null;
		} else if( field.equals( "addMinutesToStopWatchGroup" ) ) {
			return addMinutesToStopWatchGroup != null;
		} else if( field.equals( "restrictAssessableTime" ) ) {
			return restrictAssessableTime != null;
		} else if( field.equals( "presetOccupation" ) ) {
			return presetOccupation != null;
		} else if( field.equals( "presetLocation" ) ) {
			return presetLocation != null;
		} else if( field.equals( "updateOccupation" ) ) {
			return updateOccupation != null;
		} else if( field.equals( "createJob_InTimeTracker_AccessControl" ) ) {
			return createJob_InTimeTracker_AccessControl != null;
		} else if( field.equals( "excludePresenceFromFlexTime" ) ) {
			return excludePresenceFromFlexTime != null;
		} else if( field.equals( "showFavoriteSelector" ) ) {
			return showFavoriteSelector != null;
		} else if( field.equals( "ticketStatusJob" ) ) {
			return ticketStatusJob != null;
		} else if( field.equals( "combineFreeJobsToProcess" ) ) {
			return combineFreeJobsToProcess != null;
		} else if( field.equals( "allowTrackingOnFreeJobs" ) ) {
			return allowTrackingOnFreeJobs != null;
		} else if( field.equals( "filterCustomerAssessableTime" ) ) {
			return filterCustomerAssessableTime != null;
		} else if( field.equals( "jobBoxWidth" ) ) {
			return jobBoxWidth != null;
		} else if( field.equals( "jobDropWidth" ) ) {
			return jobDropWidth != null;
		} else if( field.equals( "dayListHeight" ) ) {
			return dayListHeight != null;
		} else if( field.equals( "presentEntryRequiresNote" ) ) {
			return presentEntryRequiresNote != null;
		} else if( field.equals( "workflowChartGroup1" ) ) {
			return workflowChartGroup1 != null;
		} else if( field.equals( "workflowChart1" ) ) {
			return workflowChart1 != null;
		} else if( field.equals( "workflowChartGroup2" ) ) {
			return workflowChartGroup2 != null;
		} else if( field.equals( "workflowChart2" ) ) {
			return workflowChart2 != null;
		} else if( field.equals( "displayOverallSum" ) ) {
			return displayOverallSum != null;
		} else if( field.equals( "tickets" ) ) {
			return tickets != null;
		} else if( field.equals( "maxAssessableTime" ) ) {
			return maxAssessableTime != null;
		} else if( field.equals( "addFromTo" ) ) {
			return addFromTo != null;
		} else if( field.equals( "holidayForEntireDayOnly" ) ) {
			return holidayForEntireDayOnly != null;
		} else if( field.equals( "warnJobTimesOnBankHoliday" ) ) {
			return warnJobTimesOnBankHoliday != null;
		} else if( field.equals( "capAssessableToActualTime" ) ) {
			return capAssessableToActualTime != null;
		} else if( field.equals( "orderOfColumns" ) ) {
			return orderOfColumns != null;
		} else if( field.equals( "toolbarActions" ) ) {
			return toolbarActions != null;
		} else if( field.equals( "showUseJob" ) ) {
			return showUseJob != null;
		} else if( field.equals( "showPresence" ) ) {
			return showPresence != null;
		} else if( field.equals( "roundToFullMinutes" ) ) {
			return roundToFullMinutes != null;
		} else if( field.equals( "roundEndOnly" ) ) {
			return roundEndOnly != null;
		} else if( field.equals( "maxActualTime" ) ) {
			return maxActualTime != null;
		} else if( field.equals( "maxActualTimeExternalProject" ) ) {
			return maxActualTimeExternalProject != null;
		} else if( field.equals( "maxActualTimeExternalEmployee" ) ) {
			return maxActualTimeExternalEmployee != null;
		} else if( field.equals( "internalNoteExpanded" ) ) {
			return internalNoteExpanded != null;
		} else if( field.equals( "onlyOccupationsUsedInProject" ) ) {
			return onlyOccupationsUsedInProject != null;
		} else if( field.equals( "standardLocation" ) ) {
			return standardLocation != null;
		} else if( field.equals( "maxOverTime" ) ) {
			return maxOverTime != null;
		} else if( field.equals( "noTrackingOnHolidays" ) ) {
			return noTrackingOnHolidays != null;
		} else if( field.equals( "createJob_FromSubprojects" ) ) {
			return createJob_FromSubprojects != null;
		} else if( field.equals( "addPartField" ) ) {
			return addPartField != null;
		} else if( field.equals( "enablePartField" ) ) {
			return enablePartField != null;
		} else if( field.equals( "displayPartField" ) ) {
			return displayPartField != null;
		} else if( field.equals( "automatedReleaseForCopiedJobs" ) ) {
			return automatedReleaseForCopiedJobs != null;
		} else if( field.equals( "protectCheckedTimes" ) ) {
			return protectCheckedTimes != null;
		} else if( field.equals( "shiftPeriods" ) ) {
			return shiftPeriods != null;
		} else if( field.equals( "removeTTConfirmBallotsBeforeTTRestrictionDate" ) ) {
			return removeTTConfirmBallotsBeforeTTRestrictionDate != null;
		} else if( field.equals( "oldGUIFreeJobs" ) ) {
			return oldGUIFreeJobs != null;
		} else if( field.equals( "debugAssessableTime" ) ) {
			return debugAssessableTime != null;
		} else if( field.equals( "presetActiveJobs" ) ) {
			return presetActiveJobs != null;
		} else if( field.equals( "expandCalendar" ) ) {
			return expandCalendar != null;
		} else if( field.equals( "roundingTolerance" ) ) {
			return roundingTolerance != null;
		} else if( field.equals( "showRestrictionDate" ) ) {
			return showRestrictionDate != null;
		} else if( field.equals( "showRestrictionBegin" ) ) {
			return showRestrictionBegin != null;
		} else if( field.equals( "trackPercentDayPlan" ) ) {
			return trackPercentDayPlan != null;
		} else if( field.equals( "onlyOneJobTimePerDay" ) ) {
			return onlyOneJobTimePerDay != null;
		} else if( field.equals( "button_AbsenceApplication" ) ) {
			return button_AbsenceApplication != null;
		} else if( field.equals( "button_LastCalendarMonth" ) ) {
			return button_LastCalendarMonth != null;
		} else if( field.equals( "button_ActualMonth" ) ) {
			return button_ActualMonth != null;
		} else if( field.equals( "useUnpaidLeaveFlexTime" ) ) {
			return useUnpaidLeaveFlexTime != null;
		} else if( field.equals( "useAutoStart" ) ) {
			return useAutoStart != null;
		} else if( field.equals( "showPeriodOnDelete" ) ) {
			return showPeriodOnDelete != null;
		} else if( field.equals( "strictBreaksCheck" ) ) {
			return strictBreaksCheck != null;
		} else if( field.equals( "minimumBreakMinutes" ) ) {
			return minimumBreakMinutes != null;
		} else if( field.equals( "captionsCategoryInternalNote" ) ) {
			return captionsCategoryInternalNote != null;
		} else if( field.equals( "warnFlexTimeInMonth" ) ) {
			return warnFlexTimeInMonth != null;
		} else if( field.equals( "presetSelectedJobs" ) ) {
			return presetSelectedJobs != null;
		} else if( field.equals( "thresholdDaysTTWarning" ) ) {
			return thresholdDaysTTWarning != null;
		} else if( field.equals( "limitDaysTTWarning" ) ) {
			return limitDaysTTWarning != null;
		} else if( field.equals( "limitPercentTTWarning" ) ) {
			return limitPercentTTWarning != null;
		} else if( field.equals( "tTWarningMailMode" ) ) {
			return tTWarningMailMode != null;
		} else if( field.equals( "showCategory" ) ) {
			return showCategory != null;
		} else if( field.equals( "showProject" ) ) {
			return showProject != null;
		} else if( field.equals( "disableTimeColumn" ) ) {
			return disableTimeColumn != null;
		} else if( field.equals( "filterFreeJobsOnlyReleased" ) ) {
			return filterFreeJobsOnlyReleased != null;
		} else if( field.equals( "onlySubOccupationsJob" ) ) {
			return onlySubOccupationsJob != null;
		} else if( field.equals( "normalizeTimeMode" ) ) {
			return normalizeTimeMode != null;
		} else if( field.equals( "openFreeJobRow" ) ) {
			return openFreeJobRow != null;
		} else if( field.equals( "checkDayPresentAndTrackedTime" ) ) {
			return checkDayPresentAndTrackedTime != null;
		} else if( field.equals( "dayListRowClearValues" ) ) {
			return dayListRowClearValues != null;
		} else if( field.equals( "checkLoadedTimes" ) ) {
			// This is the last known name. A new setting's branch must go before the final else,
			// or has() reports it as absent.
			return checkLoadedTimes != null;
		} else {
			// An unknown name and a known but unset name both give false here, so this cannot be
			// used to validate a name.
			return false;
		}

	}

  /**
   * The setter for allowChangeJobs. Its getter, which defaults to true, sits earlier in the class.
   */
  public void setAllowChangeJobs( boolean value ) {
    allowChangeJobs = new SnapshotValue( value );
  }
  public boolean getNull_AllowChangeJobs() {
    return allowChangeJobs == null || allowChangeJobs.isNull();
  }
  public void setNull_AllowChangeJobs() {
    allowChangeJobs = null;
  }

  /**
   * Unlike most boolean getters here, the unset value comes from the constant
   * DEFAULT_AllowFutureTracking rather than a literal. The following settings up to
   * createJob_OnlyActiveProjects follow the same rule.
   */
  public boolean getAllowFutureTracking() {
    if( getNull_AllowFutureTracking() ) {
      return DEFAULT_AllowFutureTracking;
    }
    return allowFutureTracking.booleanValue();
  }
  public void setAllowFutureTracking( boolean value ) {
    allowFutureTracking = new SnapshotValue( value );
  }
  public boolean getNull_AllowFutureTracking() {
    return allowFutureTracking == null || allowFutureTracking.isNull();
  }
  public void setNull_AllowFutureTracking() {
    allowFutureTracking = null;
  }

  public boolean getStopRunningJobsOnLeave() {
    if( getNull_StopRunningJobsOnLeave() ) {
      return DEFAULT_StopRunningJobsOnLeave;
    }
    return stopRunningJobsOnLeave.booleanValue();
  }
  public void setStopRunningJobsOnLeave( boolean value ) {
    stopRunningJobsOnLeave = new SnapshotValue( value );
  }
  public boolean getNull_StopRunningJobsOnLeave() {
    return stopRunningJobsOnLeave == null || stopRunningJobsOnLeave.isNull();
  }
  public void setNull_StopRunningJobsOnLeave() {
    stopRunningJobsOnLeave = null;
  }

  public boolean getSuppressBreaks() {
    if( getNull_SuppressBreaks() ) {
      return DEFAULT_SuppressBreaks;
    }
    return suppressBreaks.booleanValue();
  }
  public void setSuppressBreaks( boolean value ) {
    suppressBreaks = new SnapshotValue( value );
  }
  public boolean getNull_SuppressBreaks() {
    return suppressBreaks == null || suppressBreaks.isNull();
  }
  public void setNull_SuppressBreaks() {
    suppressBreaks = null;
  }

  public boolean getNoWarningProjectTimes() {
    if( getNull_NoWarningProjectTimes() ) {
      return DEFAULT_NoWarningProjectTimes;
    }
    return noWarningProjectTimes.booleanValue();
  }
  public void setNoWarningProjectTimes( boolean value ) {
    noWarningProjectTimes = new SnapshotValue( value );
  }
  public boolean getNull_NoWarningProjectTimes() {
    return noWarningProjectTimes == null || noWarningProjectTimes.isNull();
  }
  public void setNull_NoWarningProjectTimes() {
    noWarningProjectTimes = null;
  }

  /**
   * Unset yields DEFAULT_MaximumAdvisedDailyWorktime. A stored value is returned as is, so an
   * explicit 0 is not replaced by the default.
   */
  public double getMaximumAdvisedDailyWorktime() {
    if( getNull_MaximumAdvisedDailyWorktime() ) {
      return DEFAULT_MaximumAdvisedDailyWorktime;
    }
    return maximumAdvisedDailyWorktime.doubleValue();
  }
  public void setMaximumAdvisedDailyWorktime( double value ) {
    maximumAdvisedDailyWorktime = new SnapshotValue( value );
  }
  public boolean getNull_MaximumAdvisedDailyWorktime() {
    return maximumAdvisedDailyWorktime == null || maximumAdvisedDailyWorktime.isNull();
  }
  public void setNull_MaximumAdvisedDailyWorktime() {
    maximumAdvisedDailyWorktime = null;
  }

  /**
   * Unset yields DEFAULT_MaximumAdvisedDailyProjecttime. This limit is separate from the worktime
   * and total-time limits, and nothing here relates the three.
   */
  public double getMaximumAdvisedDailyProjecttime() {
    if( getNull_MaximumAdvisedDailyProjecttime() ) {
      return DEFAULT_MaximumAdvisedDailyProjecttime;
    }
    return maximumAdvisedDailyProjecttime.doubleValue();
  }
  public void setMaximumAdvisedDailyProjecttime( double value ) {
    maximumAdvisedDailyProjecttime = new SnapshotValue( value );
  }
  public boolean getNull_MaximumAdvisedDailyProjecttime() {
    return maximumAdvisedDailyProjecttime == null || maximumAdvisedDailyProjecttime.isNull();
  }
  public void setNull_MaximumAdvisedDailyProjecttime() {
    maximumAdvisedDailyProjecttime = null;
  }

  /**
   * Unset yields DEFAULT_MaximumAdvisedDailyTotaltime. Nothing here checks it against the worktime
   * or project time limits.
   */
  public double getMaximumAdvisedDailyTotaltime() {
    if( getNull_MaximumAdvisedDailyTotaltime() ) {
      return DEFAULT_MaximumAdvisedDailyTotaltime;
    }
    return maximumAdvisedDailyTotaltime.doubleValue();
  }
  public void setMaximumAdvisedDailyTotaltime( double value ) {
    maximumAdvisedDailyTotaltime = new SnapshotValue( value );
  }
  public boolean getNull_MaximumAdvisedDailyTotaltime() {
    return maximumAdvisedDailyTotaltime == null || maximumAdvisedDailyTotaltime.isNull();
  }
  public void setNull_MaximumAdvisedDailyTotaltime() {
    maximumAdvisedDailyTotaltime = null;
  }

  /**
   * Unset yields the shared DEFAULT_ExcludePresenceFromTracking constant. Treat the result as
   * read-only.
   */
  public Collection getExcludePresenceFromTracking() {
    if( getNull_ExcludePresenceFromTracking() ) {
      return DEFAULT_ExcludePresenceFromTracking;
    }
    return excludePresenceFromTracking.collectionValue();
  }
  public void setExcludePresenceFromTracking( Collection value ) {
    excludePresenceFromTracking = new SnapshotValue( value );
  }
  public boolean getNull_ExcludePresenceFromTracking() {
    return excludePresenceFromTracking == null || excludePresenceFromTracking.isNull();
  }
  public void setNull_ExcludePresenceFromTracking() {
    excludePresenceFromTracking = null;
  }

  /**
   * A separate setting from excludePresenceFromTracking, with its own default constant. Treat the
   * returned collection as read-only.
   */
  public Collection getExcludePresenceFromTimeTracker() {
    if( getNull_ExcludePresenceFromTimeTracker() ) {
      return DEFAULT_ExcludePresenceFromTimeTracker;
    }
    return excludePresenceFromTimeTracker.collectionValue();
  }
  public void setExcludePresenceFromTimeTracker( Collection value ) {
    excludePresenceFromTimeTracker = new SnapshotValue( value );
  }
  public boolean getNull_ExcludePresenceFromTimeTracker() {
    return excludePresenceFromTimeTracker == null || excludePresenceFromTimeTracker.isNull();
  }
  public void setNull_ExcludePresenceFromTimeTracker() {
    excludePresenceFromTimeTracker = null;
  }

  /**
   * A String setting. Unset yields DEFAULT_CustomerPlausiCheck.
   */
  public String getCustomerPlausiCheck() {
    if( getNull_CustomerPlausiCheck() ) {
      return DEFAULT_CustomerPlausiCheck;
    }
    return customerPlausiCheck.stringValue();
  }
  public void setCustomerPlausiCheck( String value ) {
    customerPlausiCheck = new SnapshotValue( value );
  }
  public boolean getNull_CustomerPlausiCheck() {
    return customerPlausiCheck == null || customerPlausiCheck.isNull();
  }
  public void setNull_CustomerPlausiCheck() {
    customerPlausiCheck = null;
  }

  /**
   * Each weekday has its own String field and its own default constant. Setting or clearing Monday
   * leaves the other six days untouched, and the text is returned unparsed.
   */
  public String getBreaksMonday() {
    if( getNull_BreaksMonday() ) {
      return DEFAULT_BreaksMonday;
    }
    return breaksMonday.stringValue();
  }
  public void setBreaksMonday( String value ) {
    breaksMonday = new SnapshotValue( value );
  }
  public boolean getNull_BreaksMonday() {
    return breaksMonday == null || breaksMonday.isNull();
  }
  public void setNull_BreaksMonday() {
    breaksMonday = null;
  }

  public String getBreaksTuesday() {
    if( getNull_BreaksTuesday() ) {
      return DEFAULT_BreaksTuesday;
    }
    return breaksTuesday.stringValue();
  }
  public void setBreaksTuesday( String value ) {
    breaksTuesday = new SnapshotValue( value );
  }
  public boolean getNull_BreaksTuesday() {
    return breaksTuesday == null || breaksTuesday.isNull();
  }
  public void setNull_BreaksTuesday() {
    breaksTuesday = null;
  }

  public String getBreaksWednesday() {
    if( getNull_BreaksWednesday() ) {
      return DEFAULT_BreaksWednesday;
    }
    return breaksWednesday.stringValue();
  }
  public void setBreaksWednesday( String value ) {
    breaksWednesday = new SnapshotValue( value );
  }
  public boolean getNull_BreaksWednesday() {
    return breaksWednesday == null || breaksWednesday.isNull();
  }
  public void setNull_BreaksWednesday() {
    breaksWednesday = null;
  }

  public String getBreaksThursday() {
    if( getNull_BreaksThursday() ) {
      return DEFAULT_BreaksThursday;
    }
    return breaksThursday.stringValue();
  }
  public void setBreaksThursday( String value ) {
    breaksThursday = new SnapshotValue( value );
  }
  public boolean getNull_BreaksThursday() {
    return breaksThursday == null || breaksThursday.isNull();
  }
  public void setNull_BreaksThursday() {
    breaksThursday = null;
  }

  public String getBreaksFriday() {
    if( getNull_BreaksFriday() ) {
      return DEFAULT_BreaksFriday;
    }
    return breaksFriday.stringValue();
  }
  public void setBreaksFriday( String value ) {
    breaksFriday = new SnapshotValue( value );
  }
  public boolean getNull_BreaksFriday() {
    return breaksFriday == null || breaksFriday.isNull();
  }
  public void setNull_BreaksFriday() {
    breaksFriday = null;
  }

  public String getBreaksSaturday() {
    if( getNull_BreaksSaturday() ) {
      return DEFAULT_BreaksSaturday;
    }
    return breaksSaturday.stringValue();
  }
  public void setBreaksSaturday( String value ) {
    breaksSaturday = new SnapshotValue( value );
  }
  public boolean getNull_BreaksSaturday() {
    return breaksSaturday == null || breaksSaturday.isNull();
  }
  public void setNull_BreaksSaturday() {
    breaksSaturday = null;
  }

  public String getBreaksSunday() {
    if( getNull_BreaksSunday() ) {
      return DEFAULT_BreaksSunday;
    }
    return breaksSunday.stringValue();
  }
  public void setBreaksSunday( String value ) {
    breaksSunday = new SnapshotValue( value );
  }
  public boolean getNull_BreaksSunday() {
    return breaksSunday == null || breaksSunday.isNull();
  }
  public void setNull_BreaksSunday() {
    breaksSunday = null;
  }

  /**
   * Unset yields DEFAULT_JobTimeConfig. The configuration text is returned without parsing.
   */
  public String getJobTimeConfig() {
    if( getNull_JobTimeConfig() ) {
      return DEFAULT_JobTimeConfig;
    }
    return jobTimeConfig.stringValue();
  }
  public void setJobTimeConfig( String value ) {
    jobTimeConfig = new SnapshotValue( value );
  }
  public boolean getNull_JobTimeConfig() {
    return jobTimeConfig == null || jobTimeConfig.isNull();
  }
  public void setNull_JobTimeConfig() {
    jobTimeConfig = null;
  }

  /**
   * Unlike the other button flags, the unset value comes from the DEFAULT_Button_Create constant
   * rather than a literal false.
   */
  public boolean getButton_Create() {
    if( getNull_Button_Create() ) {
      return DEFAULT_Button_Create;
    }
    return button_Create.booleanValue();
  }
  public void setButton_Create( boolean value ) {
    button_Create = new SnapshotValue( value );
  }
  public boolean getNull_Button_Create() {
    return button_Create == null || button_Create.isNull();
  }
  public void setNull_Button_Create() {
    button_Create = null;
  }

  /**
   * The createJob_ settings each read their own DEFAULT_ constant when unset.
   * createJob_InTimeTracker_AccessControl and createJob_FromSubprojects are the exceptions: they
   * sit elsewhere in the class and default to a literal false.
   */
  public boolean getCreateJob_ProjectRestriction() {
    if( getNull_CreateJob_ProjectRestriction() ) {
      return DEFAULT_CreateJob_ProjectRestriction;
    }
    return createJob_ProjectRestriction.booleanValue();
  }
  public void setCreateJob_ProjectRestriction( boolean value ) {
    createJob_ProjectRestriction = new SnapshotValue( value );
  }
  public boolean getNull_CreateJob_ProjectRestriction() {
    return createJob_ProjectRestriction == null || createJob_ProjectRestriction.isNull();
  }
  public void setNull_CreateJob_ProjectRestriction() {
    createJob_ProjectRestriction = null;
  }

  public boolean getCreateJob_DefaultOccupation() {
    if( getNull_CreateJob_DefaultOccupation() ) {
      return DEFAULT_CreateJob_DefaultOccupation;
    }
    return createJob_DefaultOccupation.booleanValue();
  }
  public void setCreateJob_DefaultOccupation( boolean value ) {
    createJob_DefaultOccupation = new SnapshotValue( value );
  }
  public boolean getNull_CreateJob_DefaultOccupation() {
    return createJob_DefaultOccupation == null || createJob_DefaultOccupation.isNull();
  }
  public void setNull_CreateJob_DefaultOccupation() {
    createJob_DefaultOccupation = null;
  }

  public boolean getCreateJob_HideOccupation() {
    if( getNull_CreateJob_HideOccupation() ) {
      return DEFAULT_CreateJob_HideOccupation;
    }
    return createJob_HideOccupation.booleanValue();
  }
  public void setCreateJob_HideOccupation( boolean value ) {
    createJob_HideOccupation = new SnapshotValue( value );
  }
  public boolean getNull_CreateJob_HideOccupation() {
    return createJob_HideOccupation == null || createJob_HideOccupation.isNull();
  }
  public void setNull_CreateJob_HideOccupation() {
    createJob_HideOccupation = null;
  }

  public boolean getCreateJob_OnlyOneJob() {
    if( getNull_CreateJob_OnlyOneJob() ) {
      return DEFAULT_CreateJob_OnlyOneJob;
    }
    return createJob_OnlyOneJob.booleanValue();
  }
  public void setCreateJob_OnlyOneJob( boolean value ) {
    createJob_OnlyOneJob = new SnapshotValue( value );
  }
  public boolean getNull_CreateJob_OnlyOneJob() {
    return createJob_OnlyOneJob == null || createJob_OnlyOneJob.isNull();
  }
  public void setNull_CreateJob_OnlyOneJob() {
    createJob_OnlyOneJob = null;
  }

  public boolean getCreateJob_OnlyOneJobPerStructure() {
    if( getNull_CreateJob_OnlyOneJobPerStructure() ) {
      return DEFAULT_CreateJob_OnlyOneJobPerStructure;
    }
    return createJob_OnlyOneJobPerStructure.booleanValue();
  }
  public void setCreateJob_OnlyOneJobPerStructure( boolean value ) {
    createJob_OnlyOneJobPerStructure = new SnapshotValue( value );
  }
  public boolean getNull_CreateJob_OnlyOneJobPerStructure() {
    return createJob_OnlyOneJobPerStructure == null || createJob_OnlyOneJobPerStructure.isNull();
  }
  public void setNull_CreateJob_OnlyOneJobPerStructure() {
    createJob_OnlyOneJobPerStructure = null;
  }

  public boolean getCreateJob_ShowAllFields() {
    if( getNull_CreateJob_ShowAllFields() ) {
      return DEFAULT_CreateJob_ShowAllFields;
    }
    return createJob_ShowAllFields.booleanValue();
  }
  public void setCreateJob_ShowAllFields( boolean value ) {
    createJob_ShowAllFields = new SnapshotValue( value );
  }
  public boolean getNull_CreateJob_ShowAllFields() {
    return createJob_ShowAllFields == null || createJob_ShowAllFields.isNull();
  }
  public void setNull_CreateJob_ShowAllFields() {
    createJob_ShowAllFields = null;
  }

  public boolean getCreateJob_SubProjectsOnly() {
    if( getNull_CreateJob_SubProjectsOnly() ) {
      return DEFAULT_CreateJob_SubProjectsOnly;
    }
    return createJob_SubProjectsOnly.booleanValue();
  }
  public void setCreateJob_SubProjectsOnly( boolean value ) {
    createJob_SubProjectsOnly = new SnapshotValue( value );
  }
  public boolean getNull_CreateJob_SubProjectsOnly() {
    return createJob_SubProjectsOnly == null || createJob_SubProjectsOnly.isNull();
  }
  public void setNull_CreateJob_SubProjectsOnly() {
    createJob_SubProjectsOnly = null;
  }

  public boolean getCreateJob_ProjectCaptionIncludeTopProject() {
    if( getNull_CreateJob_ProjectCaptionIncludeTopProject() ) {
      return DEFAULT_CreateJob_ProjectCaptionIncludeTopProject;
    }
    return createJob_ProjectCaptionIncludeTopProject.booleanValue();
  }
  public void setCreateJob_ProjectCaptionIncludeTopProject( boolean value ) {
    createJob_ProjectCaptionIncludeTopProject = new SnapshotValue( value );
  }
  public boolean getNull_CreateJob_ProjectCaptionIncludeTopProject() {
    return createJob_ProjectCaptionIncludeTopProject == null || createJob_ProjectCaptionIncludeTopProject.isNull();
  }
  public void setNull_CreateJob_ProjectCaptionIncludeTopProject() {
    createJob_ProjectCaptionIncludeTopProject = null;
  }

  public boolean getCreateJob_JobDescriptionIncludesSkill() {
    if( getNull_CreateJob_JobDescriptionIncludesSkill() ) {
      return DEFAULT_CreateJob_JobDescriptionIncludesSkill;
    }
    return createJob_JobDescriptionIncludesSkill.booleanValue();
  }
  public void setCreateJob_JobDescriptionIncludesSkill( boolean value ) {
    createJob_JobDescriptionIncludesSkill = new SnapshotValue( value );
  }
  public boolean getNull_CreateJob_JobDescriptionIncludesSkill() {
    return createJob_JobDescriptionIncludesSkill == null || createJob_JobDescriptionIncludesSkill.isNull();
  }
  public void setNull_CreateJob_JobDescriptionIncludesSkill() {
    createJob_JobDescriptionIncludesSkill = null;
  }

  public boolean getCreateJob_JobPriority0() {
    if( getNull_CreateJob_JobPriority0() ) {
      return DEFAULT_CreateJob_JobPriority0;
    }
    return createJob_JobPriority0.booleanValue();
  }
  public void setCreateJob_JobPriority0( boolean value ) {
    createJob_JobPriority0 = new SnapshotValue( value );
  }
  public boolean getNull_CreateJob_JobPriority0() {
    return createJob_JobPriority0 == null || createJob_JobPriority0.isNull();
  }
  public void setNull_CreateJob_JobPriority0() {
    createJob_JobPriority0 = null;
  }

  public boolean getCreateJob_OnlyActiveProjects() {
    if( getNull_CreateJob_OnlyActiveProjects() ) {
      return DEFAULT_CreateJob_OnlyActiveProjects;
    }
    return createJob_OnlyActiveProjects.booleanValue();
  }
  public void setCreateJob_OnlyActiveProjects( boolean value ) {
    createJob_OnlyActiveProjects = new SnapshotValue( value );
  }
  public boolean getNull_CreateJob_OnlyActiveProjects() {
    return createJob_OnlyActiveProjects == null || createJob_OnlyActiveProjects.isNull();
  }
  public void setNull_CreateJob_OnlyActiveProjects() {
    createJob_OnlyActiveProjects = null;
  }

  /**
   * The snapshot holds no value for this flag; it reads as false, as an absent field does.
   */
  public boolean getWarnEmptyTimeFields() {
    return false;
  }


    @Override
    public EntityType getEntityType() {
        return null;
    }

    @Override
    public EntityRealm getRealm() {
        return null;
    }

    @Override
    public DocumentValidity checkValid() {
        return null;
    }

    @Override
    public void save() throws ApplicationException, DatastoreException {
    }

    @Override
    public void save( UpdateHints updateHints ) throws ApplicationException, DatastoreException {
    }

    @Override
    public void remove() throws ApplicationException, DatastoreException {
    }

    @Override
    public boolean getRemoveAllowed() {
        return false;
    }

    @Override
    public boolean getUpdateAllowed() {
        return true;
    }

    @Override
    public String getCaption( boolean includeType ) {
        return null;
    }

    @Override
    public void reload() throws DatastoreException {

    }

    public boolean equals( Entity other ) {
        return false;
    }

    public boolean isPersistent() {
        return false;
    }

    @Override
    public boolean getReadAllowed() {
        return true;
    }

    @Override
    public View createView( Application application ) {
        return null;
    }

    @Override
    public IndividualAccessRights getIndividualAccessRights() {
        return null;
    }

    @Override
    public void setIndividualAccessRights( IndividualAccessRights individualAccessRights ) {

    }

    @Override
    public boolean rightsHaveChanged() {
        return false;
    }

}
