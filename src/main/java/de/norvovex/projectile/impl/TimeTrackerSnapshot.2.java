package de.norvovex.projectile.impl;
import com.infodesire.v20.entity.base.AbstractSnapshotEntity;
import com.infodesire.v20.entity.base.SnapshotValue;

import de.norvovex.projectile.TimeTracker;

import java.util.Collection;

public class TimeTrackerSnapshot extends AbstractSnapshotEntity implements TimeTracker {

        
  public TimeTrackerSnapshot(TimeTracker original) {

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
    setCheckLoadedTimes(original.getCheckLoadedTimes());
    
  }
        
  private SnapshotValue name;
  public String getName() {
    if( getNull_Name() ) {
      return DEFAULT_Name;
    }
    else {
      return name.stringValue();
    }
  }
  public void setName(String value) {
    this.name = new SnapshotValue(value);
  }
  public boolean getNull_Name() {
    return this.name == null || this.name.isNull();
  }
  public void setNull_Name() {
    this.name = null;
  }
        
  private SnapshotValue role;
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
        
  private SnapshotValue useFeature;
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
        
  private SnapshotValue configurationScript;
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
        
  private SnapshotValue projectManagerTrackingAccess;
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
        
  private SnapshotValue unitManagerTrackingAccess;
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
        
  private SnapshotValue generalGroupTrackingAccess;
  public Collection getGeneralGroupTrackingAccess() {
    if( getNull_GeneralGroupTrackingAccess() ) {
      return DEFAULT_GeneralGroupTrackingAccess;
    }
    else {
      return generalGroupTrackingAccess.collectionValue();
    }
  }
  public void setGeneralGroupTrackingAccess(Collection value) {
    this.generalGroupTrackingAccess = new SnapshotValue(value);
  }
  public boolean getNull_GeneralGroupTrackingAccess() {
    return this.generalGroupTrackingAccess == null || this.generalGroupTrackingAccess.isNull();
  }
  public void setNull_GeneralGroupTrackingAccess() {
    this.generalGroupTrackingAccess = null;
  }
        
  private SnapshotValue groupTrackingAccess;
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
        
  private SnapshotValue generalGroupTrackingResourceAccess;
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
        
  private SnapshotValue overlapping;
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
        
}
