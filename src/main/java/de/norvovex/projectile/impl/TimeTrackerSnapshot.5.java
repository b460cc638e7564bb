package de.norvovex.projectile.impl;
import com.infodesire.v20.entity.base.AbstractSnapshotEntity;
import com.infodesire.v20.entity.base.SnapshotValue;

import de.norvovex.projectile.TimeTracker;

public class TimeTrackerSnapshot
            extends AbstractSnapshotEntity
            implements TimeTracker {


        private SnapshotValue normalizeTimes;
        private SnapshotValue restrictPresenceCollection;
        private SnapshotValue mostRecent;
        private SnapshotValue filter_Responsible;
        private SnapshotValue checkJobBreakTimes;
        private SnapshotValue excludedPresenceDeleteable;
        private SnapshotValue checkFullDayAbsences;
        private SnapshotValue checkFullDayAbsencesChoice;
        private SnapshotValue skipDeniedAbsences;
        private SnapshotValue checkOpenWorkflowsAbsence;
        private SnapshotValue checkDaysWithoutTrackedTime;
        private SnapshotValue filterFreeJobsOccupation;
        private SnapshotValue filterFreeJobsUnit;
        private SnapshotValue filterFreeJobsProject;
        private SnapshotValue filterFreeJobsAbstract;
        private SnapshotValue addMinutesToStopWatch;
        private SnapshotValue addMinutesToStopWatchGroup;
        private SnapshotValue restrictAssessableTime;
        private SnapshotValue presetOccupation;
        private SnapshotValue presetLocation;
        private SnapshotValue updateOccupation;
        private SnapshotValue createJob_InTimeTracker_AccessControl;
        private SnapshotValue excludePresenceFromFlexTime;
        private SnapshotValue showFavoriteSelector;
        private SnapshotValue ticketStatusJob;
        private SnapshotValue combineFreeJobsToProcess;
        private SnapshotValue allowTrackingOnFreeJobs;
        private SnapshotValue filterCustomerAssessableTime;
        private SnapshotValue jobBoxWidth;
        private SnapshotValue jobDropWidth;
        private SnapshotValue dayListHeight;
        private SnapshotValue presentEntryRequiresNote;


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

    }
