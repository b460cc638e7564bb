package de.norvovex.projectile.impl;
import com.infodesire.v20.entity.base.AbstractSnapshotEntity;
import com.infodesire.v20.entity.base.SnapshotValue;

import de.norvovex.projectile.TimeTracker;

public class TimeTrackerSnapshot extends AbstractSnapshotEntity implements TimeTracker {

	private SnapshotValue name;
	private SnapshotValue role;
	private SnapshotValue useFeature;
	private SnapshotValue configurationScript;
	private SnapshotValue projectManagerTrackingAccess;
	private SnapshotValue unitManagerTrackingAccess;
	private SnapshotValue generalGroupTrackingAccess;
	private SnapshotValue groupTrackingAccess;
	private SnapshotValue generalGroupTrackingResourceAccess;
	private SnapshotValue overlapping;
	private SnapshotValue overlappingStandby;
	private SnapshotValue jobTimesOverlap;
	private SnapshotValue useAssessableTime;
	private SnapshotValue assessableTimeMode;
	private SnapshotValue button_ShowAll;
	private SnapshotValue button_Close;
	private SnapshotValue button_ShowFreeJobs;
	private SnapshotValue button_DuplicateFreeJob;
	private SnapshotValue button_DirectlyCopyFreeJob;
	private SnapshotValue hideFilter;
	private SnapshotValue hideDaySelection;
	private SnapshotValue scrollWeeks;
	private SnapshotValue hideDayList;
	private SnapshotValue hideJobList;
	private SnapshotValue customerwiseTimeEntries;
	private SnapshotValue startupCustomerExpanded;
	private SnapshotValue showCustomerIf;
	private SnapshotValue occupations;
	private SnapshotValue allSubOccupations;
	private SnapshotValue startupOccupationExpanded;
	private SnapshotValue showOccupationIf;
	private SnapshotValue locationOnTimeEntries;
	private SnapshotValue startupLocationExpanded;
	private SnapshotValue showLocationIf;
	private SnapshotValue extraContract;
	private SnapshotValue startupContractExpanded;
	private SnapshotValue showContractIf;
	private SnapshotValue costUnits;
	private SnapshotValue startupCostUnitExpanded;
	private SnapshotValue showCostUnitIf;
	private SnapshotValue showInternalNoteField;
	private SnapshotValue internalNoteFormat;
	private SnapshotValue internalNoteMin;
	private SnapshotValue internalNoteMax;
	private SnapshotValue internalNoteCollection;
	private SnapshotValue internalNoteNull;
	private SnapshotValue independentStateAndTimeToCompletion;
	private SnapshotValue showCopyButton;
	private SnapshotValue button_NewChart;
	private SnapshotValue charts;
	private SnapshotValue chart;
	private SnapshotValue showYesterday_ChartsEnd;
	private SnapshotValue jobListOrder;
	private SnapshotValue defaultSortingJobListView;
	private SnapshotValue projectNamesFirst;
	private SnapshotValue withProjectNames;
	private SnapshotValue useNameOfTopProject;
	private SnapshotValue useProjectAndTopProject;
	private SnapshotValue jobDescriptionWithoutEmployee;
	private SnapshotValue jobDescriptionWithoutNumbers;
	private SnapshotValue jobDescriptionWithoutDescription;
	private SnapshotValue projectDescriptionWithoutNumber;
	private SnapshotValue maxDescriptionLength;
	private SnapshotValue jobDescriptionConfig;
	private SnapshotValue filter_WithSubProjects;
	private SnapshotValue filter_FilterCustomers;
	private SnapshotValue filter_Project_Hierarchy2;
	private SnapshotValue filter_Project_Hierarchy1;
	private SnapshotValue filter_FilterRelease;
	private SnapshotValue showNoteFirst;
	private SnapshotValue showInternalNoteFirst;
	private SnapshotValue newFieldCount;
	private SnapshotValue addNewFieldCount;
	private SnapshotValue durationFormat;
	private SnapshotValue durationFormatTimeToCompletion;
	private SnapshotValue defaultTimeTrackerPeriod;
	private SnapshotValue warnOnOverwrite;
	private SnapshotValue ignoreProjectTimings;
	private SnapshotValue allowChangeJobs;
	private SnapshotValue allowFutureTracking;
	private SnapshotValue stopRunningJobsOnLeave;
	private SnapshotValue suppressBreaks;
	private SnapshotValue noWarningProjectTimes;
	private SnapshotValue maximumAdvisedDailyWorktime;
	private SnapshotValue maximumAdvisedDailyProjecttime;
	private SnapshotValue maximumAdvisedDailyTotaltime;
	private SnapshotValue excludePresenceFromTracking;
	private SnapshotValue excludePresenceFromTimeTracker;
	private SnapshotValue customerPlausiCheck;
	private SnapshotValue breaksMonday;
	private SnapshotValue breaksTuesday;
	private SnapshotValue breaksWednesday;
	private SnapshotValue breaksThursday;
	private SnapshotValue breaksFriday;
	private SnapshotValue breaksSaturday;
	private SnapshotValue breaksSunday;
	private SnapshotValue jobTimeConfig;
	private SnapshotValue button_Create;
	private SnapshotValue createJob_ProjectRestriction;
	private SnapshotValue createJob_DefaultOccupation;
	private SnapshotValue createJob_HideOccupation;

	@Override
	public boolean has( String field ) {

		if( field.equals( "name" ) ) {
			return name == null;
		} else if( field.equals( "role" ) ) {
			return role == null;
		} else if( field.equals( "useFeature" ) ) {
			return useFeature == null;
		} else if( field.equals( "configurationScript" ) ) {
			return configurationScript == null;
		} else if( field.equals( "projectManagerTrackingAccess" ) ) {
			return projectManagerTrackingAccess == null;
		} else if( field.equals( "unitManagerTrackingAccess" ) ) {
			return unitManagerTrackingAccess == null;
		} else if( field.equals( "generalGroupTrackingAccess" ) ) {
			return generalGroupTrackingAccess == null;
		} else if( field.equals( "groupTrackingAccess" ) ) {
			return groupTrackingAccess == null;
		} else if( field.equals( "generalGroupTrackingResourceAccess" ) ) {
			return generalGroupTrackingResourceAccess == null;
		} else if( field.equals( "overlapping" ) ) {
			return overlapping == null;
		} else if( field.equals( "overlappingStandby" ) ) {
			return overlappingStandby == null;
		} else if( field.equals( "jobTimesOverlap" ) ) {
			return jobTimesOverlap == null;
		} else if( field.equals( "useAssessableTime" ) ) {
			return useAssessableTime == null;
		} else if( field.equals( "assessableTimeMode" ) ) {
			return assessableTimeMode == null;
		} else if( field.equals( "button_ShowAll" ) ) {
			return button_ShowAll == null;
		} else if( field.equals( "button_Close" ) ) {
			return button_Close == null;
		} else if( field.equals( "button_ShowFreeJobs" ) ) {
			return button_ShowFreeJobs == null;
		} else if( field.equals( "button_DuplicateFreeJob" ) ) {
			return button_DuplicateFreeJob == null;
		} else if( field.equals( "button_DirectlyCopyFreeJob" ) ) {
			return button_DirectlyCopyFreeJob == null;
		} else if( field.equals( "hideFilter" ) ) {
			return hideFilter == null;
		} else if( field.equals( "hideDaySelection" ) ) {
			return hideDaySelection == null;
		} else if( field.equals( "scrollWeeks" ) ) {
			return scrollWeeks == null;
		} else if( field.equals( "hideDayList" ) ) {
			return hideDayList == null;
		} else if( field.equals( "hideJobList" ) ) {
			return hideJobList == null;
		} else if( field.equals( "customerwiseTimeEntries" ) ) {
			return customerwiseTimeEntries == null;
		} else if( field.equals( "startupCustomerExpanded" ) ) {
			return startupCustomerExpanded == null;
		} else if( field.equals( "showCustomerIf" ) ) {
			return showCustomerIf == null;
		} else if( field.equals( "occupations" ) ) {
			return occupations == null;
		} else if( field.equals( "allSubOccupations" ) ) {
			return allSubOccupations == null;
		} else if( field.equals( "startupOccupationExpanded" ) ) {
			return startupOccupationExpanded == null;
		} else if( field.equals( "showOccupationIf" ) ) {
			return showOccupationIf == null;
		} else if( field.equals( "locationOnTimeEntries" ) ) {
			return locationOnTimeEntries == null;
		} else if( field.equals( "startupLocationExpanded" ) ) {
			return startupLocationExpanded == null;
		} else if( field.equals( "showLocationIf" ) ) {
			return showLocationIf == null;
		} else if( field.equals( "extraContract" ) ) {
			return extraContract == null;
		} else if( field.equals( "startupContractExpanded" ) ) {
			return startupContractExpanded == null;
		} else if( field.equals( "showContractIf" ) ) {
			return showContractIf == null;
		} else if( field.equals( "costUnits" ) ) {
			return costUnits == null;
		} else if( field.equals( "startupCostUnitExpanded" ) ) {
			return startupCostUnitExpanded == null;
		} else if( field.equals( "showCostUnitIf" ) ) {
			return showCostUnitIf == null;
		} else if( field.equals( "showInternalNoteField" ) ) {
			return showInternalNoteField == null;
		} else if( field.equals( "internalNoteFormat" ) ) {
			return internalNoteFormat == null;
		} else if( field.equals( "internalNoteMin" ) ) {
			return internalNoteMin == null;
		} else if( field.equals( "internalNoteMax" ) ) {
			return internalNoteMax == null;
		} else if( field.equals( "internalNoteCollection" ) ) {
			return internalNoteCollection == null;
		} else if( field.equals( "internalNoteNull" ) ) {
			return internalNoteNull == null;
		} else if( field.equals( "independentStateAndTimeToCompletion" ) ) {
			return independentStateAndTimeToCompletion == null;
		} else if( field.equals( "showCopyButton" ) ) {
			return showCopyButton == null;
		} else if( field.equals( "button_NewChart" ) ) {
			return button_NewChart == null;
		} else if( field.equals( "charts" ) ) {
			return charts == null;
		} else if( field.equals( "chart" ) ) {
			return chart == null;
		} else if( field.equals( "showYesterday_ChartsEnd" ) ) {
			return showYesterday_ChartsEnd == null;
		} else if( field.equals( "jobListOrder" ) ) {
			return jobListOrder == null;
		} else if( field.equals( "defaultSortingJobListView" ) ) {
			return defaultSortingJobListView == null;
		} else if( field.equals( "projectNamesFirst" ) ) {
			return projectNamesFirst == null;
		} else if( field.equals( "withProjectNames" ) ) {
			return withProjectNames == null;
		} else if( field.equals( "useNameOfTopProject" ) ) {
			return useNameOfTopProject == null;
		} else if( field.equals( "useProjectAndTopProject" ) ) {
			return useProjectAndTopProject == null;
		} else if( field.equals( "jobDescriptionWithoutEmployee" ) ) {
			return jobDescriptionWithoutEmployee == null;
		} else if( field.equals( "jobDescriptionWithoutNumbers" ) ) {
			return jobDescriptionWithoutNumbers == null;
		} else if( field.equals( "jobDescriptionWithoutDescription" ) ) {
			return jobDescriptionWithoutDescription == null;
		} else if( field.equals( "projectDescriptionWithoutNumber" ) ) {
			return projectDescriptionWithoutNumber == null;
		} else if( field.equals( "maxDescriptionLength" ) ) {
			return maxDescriptionLength == null;
		} else if( field.equals( "jobDescriptionConfig" ) ) {
			return jobDescriptionConfig == null;
		} else if( field.equals( "filter_WithSubProjects" ) ) {
			return filter_WithSubProjects == null;
		} else if( field.equals( "filter_FilterCustomers" ) ) {
			return filter_FilterCustomers == null;
		} else if( field.equals( "filter_Project_Hierarchy2" ) ) {
			return filter_Project_Hierarchy2 == null;
		} else if( field.equals( "filter_Project_Hierarchy1" ) ) {
			return filter_Project_Hierarchy1 == null;
		} else if( field.equals( "filter_FilterRelease" ) ) {
			return filter_FilterRelease == null;
		} else if( field.equals( "showNoteFirst" ) ) {
			return showNoteFirst == null;
		} else if( field.equals( "showInternalNoteFirst" ) ) {
			return showInternalNoteFirst == null;
		} else if( field.equals( "newFieldCount" ) ) {
			return newFieldCount == null;
		} else if( field.equals( "addNewFieldCount" ) ) {
			return addNewFieldCount == null;
		} else if( field.equals( "durationFormat" ) ) {
			return durationFormat == null;
		} else if( field.equals( "durationFormatTimeToCompletion" ) ) {
			return durationFormatTimeToCompletion == null;
		} else if( field.equals( "defaultTimeTrackerPeriod" ) ) {
			return defaultTimeTrackerPeriod == null;
		} else if( field.equals( "warnOnOverwrite" ) ) {
			return warnOnOverwrite == null;
		} else if( field.equals( "ignoreProjectTimings" ) ) {
			return ignoreProjectTimings == null;
		} else if( field.equals( "allowChangeJobs" ) ) {
			return allowChangeJobs == null;
		} else if( field.equals( "allowFutureTracking" ) ) {
			return allowFutureTracking == null;
		} else if( field.equals( "stopRunningJobsOnLeave" ) ) {
			return stopRunningJobsOnLeave == null;
		} else if( field.equals( "suppressBreaks" ) ) {
			return suppressBreaks == null;
		} else if( field.equals( "noWarningProjectTimes" ) ) {
			return noWarningProjectTimes == null;
		} else if( field.equals( "maximumAdvisedDailyWorktime" ) ) {
			return maximumAdvisedDailyWorktime == null;
		} else if( field.equals( "maximumAdvisedDailyProjecttime" ) ) {
			return maximumAdvisedDailyProjecttime == null;
		} else if( field.equals( "maximumAdvisedDailyTotaltime" ) ) {
			return maximumAdvisedDailyTotaltime == null;
		} else if( field.equals( "excludePresenceFromTracking" ) ) {
			return excludePresenceFromTracking == null;
		} else if( field.equals( "excludePresenceFromTimeTracker" ) ) {
			return excludePresenceFromTimeTracker == null;
		} else if( field.equals( "customerPlausiCheck" ) ) {
			return customerPlausiCheck == null;
		} else if( field.equals( "breaksMonday" ) ) {
			return breaksMonday == null;
		} else if( field.equals( "breaksTuesday" ) ) {
			return breaksTuesday == null;
		} else if( field.equals( "breaksWednesday" ) ) {
			return breaksWednesday == null;
		} else if( field.equals( "breaksThursday" ) ) {
			return breaksThursday == null;
		} else if( field.equals( "breaksFriday" ) ) {
			return breaksFriday == null;
		} else if( field.equals( "breaksSaturday" ) ) {
			return breaksSaturday == null;
		} else if( field.equals( "breaksSunday" ) ) {
			return breaksSunday == null;
		} else if( field.equals( "jobTimeConfig" ) ) {
			return jobTimeConfig == null;
		} else if( field.equals( "button_Create" ) ) {
			return button_Create == null;
		} else if( field.equals( "createJob_ProjectRestriction" ) ) {
			return createJob_ProjectRestriction == null;
		} else if( field.equals( "createJob_DefaultOccupation" ) ) {
			return createJob_DefaultOccupation == null;
		} else if( field.equals( "createJob_HideOccupation" ) ) {
			return createJob_HideOccupation == null;
		} else if( field.equals( "createJob_OnlyOneJob" ) ) {
			return createJob_OnlyOneJob == null;
		} else if( field.equals( "createJob_OnlyOneJobPerStructure" ) ) {
			return createJob_OnlyOneJobPerStructure == null;
		} else if( field.equals( "createJob_ShowAllFields" ) ) {
			return createJob_ShowAllFields == null;
		} else if( field.equals( "createJob_SubProjectsOnly" ) ) {
			return createJob_SubProjectsOnly == null;
		} else if( field.equals( "createJob_ProjectCaptionIncludeTopProject" ) ) {
			return createJob_ProjectCaptionIncludeTopProject == null;
		} else if( field.equals( "createJob_JobDescriptionIncludesSkill" ) ) {
			return createJob_JobDescriptionIncludesSkill == null;
		} else if( field.equals( "createJob_JobPriority0" ) ) {
			return createJob_JobPriority0 == null;
		} else if( field.equals( "createJob_OnlyActiveProjects" ) ) {
			return createJob_OnlyActiveProjects == null;
		} else if( field.equals( "normalizeTimes" ) ) {
			return normalizeTimes == null;
		} else if( field.equals( "restrictPresenceCollection" ) ) {
			return restrictPresenceCollection == null;
		} else if( field.equals( "mostRecent" ) ) {
			return mostRecent == null;
		} else if( field.equals( "filter_Responsible" ) ) {
			return filter_Responsible == null;
		} else if( field.equals( "checkJobBreakTimes" ) ) {
			return checkJobBreakTimes == null;
		} else if( field.equals( "excludedPresenceDeleteable" ) ) {
			return excludedPresenceDeleteable == null;
		} else if( field.equals( "checkFullDayAbsences" ) ) {
			return checkFullDayAbsences == null;
		} else if( field.equals( "checkFullDayAbsencesChoice" ) ) {
			return checkFullDayAbsencesChoice == null;
		} else if( field.equals( "skipDeniedAbsences" ) ) {
			return skipDeniedAbsences == null;
		} else if( field.equals( "checkOpenWorkflowsAbsence" ) ) {
			return checkOpenWorkflowsAbsence == null;
		} else if( field.equals( "checkDaysWithoutTrackedTime" ) ) {
			return checkDaysWithoutTrackedTime == null;
		} else if( field.equals( "filterFreeJobsOccupation" ) ) {
			return filterFreeJobsOccupation == null;
		} else if( field.equals( "filterFreeJobsUnit" ) ) {
			return filterFreeJobsUnit == null;
		} else if( field.equals( "filterFreeJobsProject" ) ) {
			return filterFreeJobsProject == null;
		} else if( field.equals( "filterFreeJobsAbstract" ) ) {
			return filterFreeJobsAbstract == null;
		} else if( field.equals( "addMinutesToStopWatch" ) ) {
			return addMinutesToStopWatch == null;
		} else if( field.equals( "addMinutesToStopWatchGroup" ) ) {
			return addMinutesToStopWatchGroup == null;
		} else if( field.equals( "restrictAssessableTime" ) ) {
			return restrictAssessableTime == null;
		} else if( field.equals( "presetOccupation" ) ) {
			return presetOccupation == null;
		} else if( field.equals( "presetLocation" ) ) {
			return presetLocation == null;
		} else if( field.equals( "updateOccupation" ) ) {
			return updateOccupation == null;
		} else if( field.equals( "createJob_InTimeTracker_AccessControl" ) ) {
			return createJob_InTimeTracker_AccessControl == null;
		} else if( field.equals( "excludePresenceFromFlexTime" ) ) {
			return excludePresenceFromFlexTime == null;
		} else if( field.equals( "showFavoriteSelector" ) ) {
			return showFavoriteSelector == null;
		} else if( field.equals( "ticketStatusJob" ) ) {
			return ticketStatusJob == null;
		} else if( field.equals( "combineFreeJobsToProcess" ) ) {
			return combineFreeJobsToProcess == null;
		} else if( field.equals( "allowTrackingOnFreeJobs" ) ) {
			return allowTrackingOnFreeJobs == null;
		} else if( field.equals( "filterCustomerAssessableTime" ) ) {
			return filterCustomerAssessableTime == null;
		} else if( field.equals( "jobBoxWidth" ) ) {
			return jobBoxWidth == null;
		} else if( field.equals( "jobDropWidth" ) ) {
			return jobDropWidth == null;
		} else if( field.equals( "dayListHeight" ) ) {
			return dayListHeight == null;
		} else if( field.equals( "presentEntryRequiresNote" ) ) {
			return presentEntryRequiresNote == null;
		} else if( field.equals( "workflowChartGroup1" ) ) {
			return workflowChartGroup1 == null;
		} else if( field.equals( "workflowChart1" ) ) {
			return workflowChart1 == null;
		} else if( field.equals( "workflowChartGroup2" ) ) {
			return workflowChartGroup2 == null;
		} else if( field.equals( "workflowChart2" ) ) {
			return workflowChart2 == null;
		} else if( field.equals( "displayOverallSum" ) ) {
			return displayOverallSum == null;
		} else if( field.equals( "tickets" ) ) {
			return tickets == null;
		} else if( field.equals( "maxAssessableTime" ) ) {
			return maxAssessableTime == null;
		} else if( field.equals( "addFromTo" ) ) {
			return addFromTo == null;
		} else if( field.equals( "holidayForEntireDayOnly" ) ) {
			return holidayForEntireDayOnly == null;
		} else if( field.equals( "warnJobTimesOnBankHoliday" ) ) {
			return warnJobTimesOnBankHoliday == null;
		} else if( field.equals( "capAssessableToActualTime" ) ) {
			return capAssessableToActualTime == null;
		} else if( field.equals( "orderOfColumns" ) ) {
			return orderOfColumns == null;
		} else if( field.equals( "toolbarActions" ) ) {
			return toolbarActions == null;
		} else if( field.equals( "showUseJob" ) ) {
			return showUseJob == null;
		} else if( field.equals( "showPresence" ) ) {
			return showPresence == null;
		} else if( field.equals( "roundToFullMinutes" ) ) {
			return roundToFullMinutes == null;
		} else if( field.equals( "roundEndOnly" ) ) {
			return roundEndOnly == null;
		} else if( field.equals( "maxActualTime" ) ) {
			return maxActualTime == null;
		} else if( field.equals( "maxActualTimeExternalProject" ) ) {
			return maxActualTimeExternalProject == null;
		} else if( field.equals( "maxActualTimeExternalEmployee" ) ) {
			return maxActualTimeExternalEmployee == null;
		} else if( field.equals( "internalNoteExpanded" ) ) {
			return internalNoteExpanded == null;
		} else if( field.equals( "onlyOccupationsUsedInProject" ) ) {
			return onlyOccupationsUsedInProject == null;
		} else if( field.equals( "standardLocation" ) ) {
			return standardLocation == null;
		} else if( field.equals( "maxOverTime" ) ) {
			return maxOverTime == null;
		} else if( field.equals( "noTrackingOnHolidays" ) ) {
			return noTrackingOnHolidays == null;
		} else if( field.equals( "createJob_FromSubprojects" ) ) {
			return createJob_FromSubprojects == null;
		} else if( field.equals( "addPartField" ) ) {
			return addPartField == null;
		} else if( field.equals( "enablePartField" ) ) {
			return enablePartField == null;
		} else if( field.equals( "displayPartField" ) ) {
			return displayPartField == null;
		} else if( field.equals( "automatedReleaseForCopiedJobs" ) ) {
			return automatedReleaseForCopiedJobs == null;
		} else if( field.equals( "protectCheckedTimes" ) ) {
			return protectCheckedTimes == null;
		} else if( field.equals( "shiftPeriods" ) ) {
			return shiftPeriods == null;
		} else if( field.equals( "removeTTConfirmBallotsBeforeTTRestrictionDate" ) ) {
			return removeTTConfirmBallotsBeforeTTRestrictionDate == null;
		} else if( field.equals( "oldGUIFreeJobs" ) ) {
			return oldGUIFreeJobs == null;
		} else if( field.equals( "debugAssessableTime" ) ) {
			return debugAssessableTime == null;
		} else if( field.equals( "presetActiveJobs" ) ) {
			return presetActiveJobs == null;
		} else if( field.equals( "expandCalendar" ) ) {
			return expandCalendar == null;
		} else if( field.equals( "roundingTolerance" ) ) {
			return roundingTolerance == null;
		} else if( field.equals( "showRestrictionDate" ) ) {
			return showRestrictionDate == null;
		} else if( field.equals( "showRestrictionBegin" ) ) {
			return showRestrictionBegin == null;
		} else if( field.equals( "trackPercentDayPlan" ) ) {
			return trackPercentDayPlan == null;
		} else if( field.equals( "onlyOneJobTimePerDay" ) ) {
			return onlyOneJobTimePerDay == null;
		} else if( field.equals( "button_AbsenceApplication" ) ) {
			return button_AbsenceApplication == null;
		} else if( field.equals( "button_LastCalendarMonth" ) ) {
			return button_LastCalendarMonth == null;
		} else if( field.equals( "button_ActualMonth" ) ) {
			return button_ActualMonth == null;
		} else if( field.equals( "useUnpaidLeaveFlexTime" ) ) {
			return useUnpaidLeaveFlexTime == null;
		} else if( field.equals( "useAutoStart" ) ) {
			return useAutoStart == null;
		} else if( field.equals( "showPeriodOnDelete" ) ) {
			return showPeriodOnDelete == null;
		} else if( field.equals( "strictBreaksCheck" ) ) {
			return strictBreaksCheck == null;
		} else if( field.equals( "minimumBreakMinutes" ) ) {
			return minimumBreakMinutes == null;
		} else if( field.equals( "captionsCategoryInternalNote" ) ) {
			return captionsCategoryInternalNote == null;
		} else if( field.equals( "warnFlexTimeInMonth" ) ) {
			return warnFlexTimeInMonth == null;
		} else if( field.equals( "presetSelectedJobs" ) ) {
			return presetSelectedJobs == null;
		} else if( field.equals( "thresholdDaysTTWarning" ) ) {
			return thresholdDaysTTWarning == null;
		} else if( field.equals( "limitDaysTTWarning" ) ) {
			return limitDaysTTWarning == null;
		} else if( field.equals( "limitPercentTTWarning" ) ) {
			return limitPercentTTWarning == null;
		} else if( field.equals( "tTWarningMailMode" ) ) {
			return tTWarningMailMode == null;
		} else if( field.equals( "showCategory" ) ) {
			return showCategory == null;
		} else if( field.equals( "showProject" ) ) {
			return showProject == null;
		} else if( field.equals( "disableTimeColumn" ) ) {
			return disableTimeColumn == null;
		} else if( field.equals( "filterFreeJobsOnlyReleased" ) ) {
			return filterFreeJobsOnlyReleased == null;
		} else if( field.equals( "onlySubOccupationsJob" ) ) {
			return onlySubOccupationsJob == null;
		} else if( field.equals( "normalizeTimeMode" ) ) {
			return normalizeTimeMode == null;
		} else if( field.equals( "openFreeJobRow" ) ) {
			return openFreeJobRow == null;
		} else if( field.equals( "checkDayPresentAndTrackedTime" ) ) {
			return checkDayPresentAndTrackedTime == null;
		} else if( field.equals( "dayListRowClearValues" ) ) {
			return dayListRowClearValues == null;
		} else if( field.equals( "checkLoadedTimes" ) ) {
			return checkLoadedTimes == null;
		} else {
			return false;
		}

	}

}
