package de.norvovex.projectile.impl;
import com.infodesire.v20.entity.base.AbstractSnapshotEntity;
import com.infodesire.v20.entity.base.SnapshotValue;

import de.norvovex.projectile.TimeTracker;

/**
 * Snapshot-backed time tracker settings. Each option has a getter that falls
 * back to a default when unset, a setter, and null-state accessors. The id
 * delegates to the name property.
 */
public class TimeTrackerSnapshot extends AbstractSnapshotEntity
        implements TimeTracker {

    private SnapshotValue debugAssessableTime;
    private SnapshotValue presetActiveJobs;
    private SnapshotValue expandCalendar;
    private SnapshotValue roundingTolerance;
    private SnapshotValue showRestrictionDate;
    private SnapshotValue showRestrictionBegin;
    private SnapshotValue trackPercentDayPlan;
    private SnapshotValue onlyOneJobTimePerDay;
    private SnapshotValue button_AbsenceApplication;
    private SnapshotValue button_LastCalendarMonth;
    private SnapshotValue button_ActualMonth;
    private SnapshotValue useUnpaidLeaveFlexTime;
    private SnapshotValue useAutoStart;
    private SnapshotValue showPeriodOnDelete;
    private SnapshotValue strictBreaksCheck;
    private SnapshotValue minimumBreakMinutes;
    private SnapshotValue captionsCategoryInternalNote;
    private SnapshotValue warnFlexTimeInMonth;
    private SnapshotValue presetSelectedJobs;
    private SnapshotValue thresholdDaysTTWarning;
    private SnapshotValue limitDaysTTWarning;
    private SnapshotValue limitPercentTTWarning;
    private SnapshotValue tTWarningMailMode;
    private SnapshotValue showCategory;
    private SnapshotValue showProject;
    private SnapshotValue disableTimeColumn;
    private SnapshotValue filterFreeJobsOnlyReleased;
    private SnapshotValue onlySubOccupationsJob;
    private SnapshotValue normalizeTimeMode;
    private SnapshotValue openFreeJobRow;
    private SnapshotValue checkDayPresentAndTrackedTime;
    private SnapshotValue dayListRowClearValues;
    private SnapshotValue checkLoadedTimes;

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
        return getName();
    }

    public void setId( String value ) {
        setName( value );
    }
}
