package de.norvovex.projectile.impl;
import com.infodesire.v20.entity.base.AbstractEntityImpl;
import de.norvovex.projectile.TimeTracker;

import java.util.Collection;

/*
 * Accessors for time tracker settings: each getter reads a stored value with a default, each
 * setter writes it or throws when the field is missing, and each null-check and null-setter
 * handles the unset state.
 */
public class TimeTrackerImpl extends AbstractEntityImpl implements TimeTracker {


    public void setCreateJob_ProjectCaptionIncludeTopProject(boolean value) {
        if (data.has("CreateJob_ProjectCaptionIncludeTopProject")) {
            data.setValue("CreateJob_ProjectCaptionIncludeTopProject", value);
        } else {
            // Setters refuse to create a field: writing to a field missing from this entity is an
            // error, not a silent add. The message includes getCaption(true), which names the
            // entity whose field is missing.
            throw new RuntimeException("Cannot set value in field 'CreateJob_ProjectCaptionIncludeTopProject'.Field does not exist in '" + this.getCaption(true) + "'");
        }
    }

    /**
     * An absent field counts as null, so this returns true both for a field that exists but is
     * unset and for a field that does not exist. Callers that need to know whether a field exists
     * cannot learn it from this method.
     */
    public boolean getNull_CreateJob_ProjectCaptionIncludeTopProject() {
        if (data.has("CreateJob_ProjectCaptionIncludeTopProject")) {
            return data.getNull("CreateJob_ProjectCaptionIncludeTopProject");
        } else {
            return true;
        }
    }


    /**
     * Unlike the value setter above, this calls setNull with no has check first. It therefore does
     * not throw the "Field does not exist" RuntimeException, even for a field this entity lacks.
     * Every setNull_ method in this class follows the same pattern.
     */
    public void setNull_CreateJob_ProjectCaptionIncludeTopProject() {
        data.setNull("CreateJob_ProjectCaptionIncludeTopProject");
    }


    /**
     * Every boolean getter in this class returns false for an absent field. That is the same as a
     * stored false, so a false result alone does not show that the setting was ever made. Pair it
     * with the matching getNull_ method when the difference matters.
     */
    public boolean getCreateJob_JobDescriptionIncludesSkill() {
        if (data.has("CreateJob_JobDescriptionIncludesSkill")) {
            return data.booleanValue("CreateJob_JobDescriptionIncludesSkill");
        } else {
            return false;
        }
    }


    /**
     * Like every value setter here, this writes only when the field already exists and throws a
     * RuntimeException otherwise. Check with the matching getNull_ method or catch the exception
     * where the field may be missing.
     */
    public void setCreateJob_JobDescriptionIncludesSkill(boolean value) {
        if (data.has("CreateJob_JobDescriptionIncludesSkill")) {
            data.setValue("CreateJob_JobDescriptionIncludesSkill", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'CreateJob_JobDescriptionIncludesSkill'.Field does not exist in '" + this.getCaption(true) + "'");
        }
    }


    public boolean getNull_CreateJob_JobDescriptionIncludesSkill() {
        if (data.has("CreateJob_JobDescriptionIncludesSkill")) {
            return data.getNull("CreateJob_JobDescriptionIncludesSkill");
        } else {
            return true;
        }
    }


    public void setNull_CreateJob_JobDescriptionIncludesSkill() {
        data.setNull("CreateJob_JobDescriptionIncludesSkill");
    }


    public boolean getCreateJob_JobPriority0() {
        if (data.has("CreateJob_JobPriority0")) {
            return data.booleanValue("CreateJob_JobPriority0");
        } else {
            return false;
        }
    }


    public void setCreateJob_JobPriority0(boolean value) {
        if (data.has("CreateJob_JobPriority0")) {
            data.setValue("CreateJob_JobPriority0", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'CreateJob_JobPriority0'.Field does not exist in '" + this.getCaption(true) + "'");
        }
    }


    public boolean getNull_CreateJob_JobPriority0() {
        if (data.has("CreateJob_JobPriority0")) {
            return data.getNull("CreateJob_JobPriority0");
        } else {
            return true;
        }
    }


    public void setNull_CreateJob_JobPriority0() {
        data.setNull("CreateJob_JobPriority0");
    }


    public boolean getCreateJob_OnlyActiveProjects() {
        if (data.has("CreateJob_OnlyActiveProjects")) {
            return data.booleanValue("CreateJob_OnlyActiveProjects");
        } else {
            return false;
        }
    }


    public void setCreateJob_OnlyActiveProjects(boolean value) {
        if (data.has("CreateJob_OnlyActiveProjects")) {
            data.setValue("CreateJob_OnlyActiveProjects", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'CreateJob_OnlyActiveProjects'.Field does not exist in '" + this.getCaption(true) + "'");
        }
    }


    public boolean getNull_CreateJob_OnlyActiveProjects() {
        if (data.has("CreateJob_OnlyActiveProjects")) {
            return data.getNull("CreateJob_OnlyActiveProjects");
        } else {
            return true;
        }
    }


    public void setNull_CreateJob_OnlyActiveProjects() {
        // Clears the stored value without the has guard. After a clear,
        // getNull_CreateJob_OnlyActiveProjects reports true, provided the field exists.
        data.setNull("CreateJob_OnlyActiveProjects");
    }


    public boolean getNormalizeTimes() {
        if (data.has("NormalizeTimes")) {
            return data.booleanValue("NormalizeTimes");
        } else {
            return false;
        }
    }


    /**
     * Throws rather than ignoring the write, so a misspelt or removed field name is reported where
     * it is written instead of being lost silently.
     */
    public void setNormalizeTimes(boolean value) {
        if (data.has("NormalizeTimes")) {
            data.setValue("NormalizeTimes", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'NormalizeTimes'.Field does not exist in '" + this.getCaption(true) + "'");
        }
    }


    public boolean getNull_NormalizeTimes() {
        if (data.has("NormalizeTimes")) {
            return data.getNull("NormalizeTimes");
        } else {
            return true;
        }
    }


    public void setNull_NormalizeTimes() {
        data.setNull("NormalizeTimes");
    }


    public boolean getRestrictPresenceCollection() {
        if (data.has("RestrictPresenceCollection")) {
            return data.booleanValue("RestrictPresenceCollection");
        } else {
            return false;
        }
    }


    public void setRestrictPresenceCollection(boolean value) {
        if (data.has("RestrictPresenceCollection")) {
            data.setValue("RestrictPresenceCollection", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'RestrictPresenceCollection'.Field does not exist in '" + this.getCaption(true) + "'");
        }
    }


    public boolean getNull_RestrictPresenceCollection() {
        if (data.has("RestrictPresenceCollection")) {
            return data.getNull("RestrictPresenceCollection");
        } else {
            return true;
        }
    }


    public void setNull_RestrictPresenceCollection() {
        data.setNull("RestrictPresenceCollection");
    }


    /**
     * Read with intValue. The result is a primitive int, so an unset value that still exists in
     * the store comes back as whatever intValue yields for it. Use getNull_MostRecent to detect
     * that case.
     */
    public int getMostRecent() {
        if (data.has("MostRecent")) {
            return data.intValue("MostRecent");
        } else {
            // Defaults to -1, not 0, when the field is absent. A stored -1 reads back the same as
            // no field at all, so code that treats -1 as "none" also treats a genuinely stored -1
            // that way.
            return -1;
        }
    }


    public void setMostRecent(int value) {
        if (data.has("MostRecent")) {
            data.setValue("MostRecent", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'MostRecent'.Field does not exist in '" + this.getCaption(true) + "'");
        }
    }


    /**
     * The has check comes before getNull so the store is never asked about a field it lacks. That
     * missing case is answered with true directly.
     */
    public boolean getNull_MostRecent() {
        if (data.has("MostRecent")) {
            return data.getNull("MostRecent");
        } else {
            return true;
        }
    }


    public void setNull_MostRecent() {
        data.setNull("MostRecent");
    }


    public boolean getFilter_Responsible() {
        if (data.has("Filter_Responsible")) {
            return data.booleanValue("Filter_Responsible");
        } else {
            return false;
        }
    }


    public void setFilter_Responsible(boolean value) {
        if (data.has("Filter_Responsible")) {
            data.setValue("Filter_Responsible", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'Filter_Responsible'.Field does not exist in '" + this.getCaption(true) + "'");
        }
    }


    public boolean getNull_Filter_Responsible() {
        if (data.has("Filter_Responsible")) {
            return data.getNull("Filter_Responsible");
        } else {
            return true;
        }
    }


    public void setNull_Filter_Responsible() {
        data.setNull("Filter_Responsible");
    }


    public boolean getCheckJobBreakTimes() {
        if (data.has("CheckJobBreakTimes")) {
            return data.booleanValue("CheckJobBreakTimes");
        } else {
            return false;
        }
    }


    public void setCheckJobBreakTimes(boolean value) {
        if (data.has("CheckJobBreakTimes")) {
            data.setValue("CheckJobBreakTimes", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'CheckJobBreakTimes'.Field does not exist in '" + this.getCaption(true) + "'");
        }
    }


    public boolean getNull_CheckJobBreakTimes() {
        if (data.has("CheckJobBreakTimes")) {
            return data.getNull("CheckJobBreakTimes");
        } else {
            return true;
        }
    }


    public void setNull_CheckJobBreakTimes() {
        data.setNull("CheckJobBreakTimes");
    }


    public boolean getExcludedPresenceDeleteable() {
        if (data.has("ExcludedPresenceDeleteable")) {
            return data.booleanValue("ExcludedPresenceDeleteable");
        } else {
            return false;
        }
    }


    public void setExcludedPresenceDeleteable(boolean value) {
        if (data.has("ExcludedPresenceDeleteable")) {
            data.setValue("ExcludedPresenceDeleteable", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'ExcludedPresenceDeleteable'.Field does not exist in '" + this.getCaption(true) + "'");
        }
    }


    public boolean getNull_ExcludedPresenceDeleteable() {
        if (data.has("ExcludedPresenceDeleteable")) {
            return data.getNull("ExcludedPresenceDeleteable");
        } else {
            return true;
        }
    }


    public void setNull_ExcludedPresenceDeleteable() {
        data.setNull("ExcludedPresenceDeleteable");
    }


    public boolean getCheckFullDayAbsences() {
        if (data.has("CheckFullDayAbsences")) {
            return data.booleanValue("CheckFullDayAbsences");
        } else {
            return false;
        }
    }


    public void setCheckFullDayAbsences(boolean value) {
        if (data.has("CheckFullDayAbsences")) {
            data.setValue("CheckFullDayAbsences", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'CheckFullDayAbsences'.Field does not exist in '" + this.getCaption(true) + "'");
        }
    }


    public boolean getNull_CheckFullDayAbsences() {
        if (data.has("CheckFullDayAbsences")) {
            return data.getNull("CheckFullDayAbsences");
        } else {
            return true;
        }
    }


    public void setNull_CheckFullDayAbsences() {
        data.setNull("CheckFullDayAbsences");
    }


    /**
     * Read with collectionValue, so this is the one setting here that holds several entries
     * instead of a single flag, number or text.
     */
    public Collection getCheckFullDayAbsencesChoice() {
        if (data.has("CheckFullDayAbsencesChoice")) {
            return data.collectionValue("CheckFullDayAbsencesChoice");
        } else {
            // Returns the DEFAULT_CheckFullDayAbsencesChoice object itself when the field is
            // absent, not a new collection per call. Any caller that changes the returned
            // collection changes what every later caller receives for an absent field.
            return DEFAULT_CheckFullDayAbsencesChoice;
        }
    }


    /**
     * Stores the given collection as passed in the call to setValue. Whatever the store keeps is
     * what getCheckFullDayAbsencesChoice later returns.
     */
    public void setCheckFullDayAbsencesChoice(Collection value) {
        if (data.has("CheckFullDayAbsencesChoice")) {
            data.setValue("CheckFullDayAbsencesChoice", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'CheckFullDayAbsencesChoice'.Field does not exist in '" + this.getCaption(true) + "'");
        }
    }


    public boolean getNull_CheckFullDayAbsencesChoice() {
        if (data.has("CheckFullDayAbsencesChoice")) {
            return data.getNull("CheckFullDayAbsencesChoice");
        } else {
            return true;
        }
    }


    public void setNull_CheckFullDayAbsencesChoice() {
        data.setNull("CheckFullDayAbsencesChoice");
    }


    public boolean getSkipDeniedAbsences() {
        if (data.has("SkipDeniedAbsences")) {
            return data.booleanValue("SkipDeniedAbsences");
        } else {
            return false;
        }
    }


    public void setSkipDeniedAbsences(boolean value) {
        if (data.has("SkipDeniedAbsences")) {
            data.setValue("SkipDeniedAbsences", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'SkipDeniedAbsences'.Field does not exist in '" + this.getCaption(true) + "'");
        }
    }


    public boolean getNull_SkipDeniedAbsences() {
        if (data.has("SkipDeniedAbsences")) {
            return data.getNull("SkipDeniedAbsences");
        } else {
            return true;
        }
    }


    public void setNull_SkipDeniedAbsences() {
        data.setNull("SkipDeniedAbsences");
    }


    public boolean getCheckOpenWorkflowsAbsence() {
        if (data.has("CheckOpenWorkflowsAbsence")) {
            return data.booleanValue("CheckOpenWorkflowsAbsence");
        } else {
            return false;
        }
    }


    public void setCheckOpenWorkflowsAbsence(boolean value) {
        if (data.has("CheckOpenWorkflowsAbsence")) {
            data.setValue("CheckOpenWorkflowsAbsence", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'CheckOpenWorkflowsAbsence'.Field does not exist in '" + this.getCaption(true) + "'");
        }
    }


    public boolean getNull_CheckOpenWorkflowsAbsence() {
        if (data.has("CheckOpenWorkflowsAbsence")) {
            return data.getNull("CheckOpenWorkflowsAbsence");
        } else {
            return true;
        }
    }


    public void setNull_CheckOpenWorkflowsAbsence() {
        data.setNull("CheckOpenWorkflowsAbsence");
    }


    public boolean getCheckDaysWithoutTrackedTime() {
        if (data.has("CheckDaysWithoutTrackedTime")) {
            return data.booleanValue("CheckDaysWithoutTrackedTime");
        } else {
            return false;
        }
    }


    public void setCheckDaysWithoutTrackedTime(boolean value) {
        if (data.has("CheckDaysWithoutTrackedTime")) {
            data.setValue("CheckDaysWithoutTrackedTime", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'CheckDaysWithoutTrackedTime'.Field does not exist in '" + this.getCaption(true) + "'");
        }
    }


    public boolean getNull_CheckDaysWithoutTrackedTime() {
        if (data.has("CheckDaysWithoutTrackedTime")) {
            return data.getNull("CheckDaysWithoutTrackedTime");
        } else {
            return true;
        }
    }


    public void setNull_CheckDaysWithoutTrackedTime() {
        data.setNull("CheckDaysWithoutTrackedTime");
    }


    public boolean getFilterFreeJobsOccupation() {
        if (data.has("FilterFreeJobsOccupation")) {
            return data.booleanValue("FilterFreeJobsOccupation");
        } else {
            return false;
        }
    }


    public void setFilterFreeJobsOccupation(boolean value) {
        if (data.has("FilterFreeJobsOccupation")) {
            data.setValue("FilterFreeJobsOccupation", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'FilterFreeJobsOccupation'.Field does not exist in '" + this.getCaption(true) + "'");
        }
    }


    public boolean getNull_FilterFreeJobsOccupation() {
        if (data.has("FilterFreeJobsOccupation")) {
            return data.getNull("FilterFreeJobsOccupation");
        } else {
            return true;
        }
    }


    public void setNull_FilterFreeJobsOccupation() {
        data.setNull("FilterFreeJobsOccupation");
    }


    public boolean getFilterFreeJobsUnit() {
        if (data.has("FilterFreeJobsUnit")) {
            return data.booleanValue("FilterFreeJobsUnit");
        } else {
            return false;
        }
    }


    public void setFilterFreeJobsUnit(boolean value) {
        if (data.has("FilterFreeJobsUnit")) {
            data.setValue("FilterFreeJobsUnit", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'FilterFreeJobsUnit'.Field does not exist in '" + this.getCaption(true) + "'");
        }
    }


    public boolean getNull_FilterFreeJobsUnit() {
        if (data.has("FilterFreeJobsUnit")) {
            return data.getNull("FilterFreeJobsUnit");
        } else {
            return true;
        }
    }


    public void setNull_FilterFreeJobsUnit() {
        data.setNull("FilterFreeJobsUnit");
    }


    public boolean getFilterFreeJobsProject() {
        if (data.has("FilterFreeJobsProject")) {
            return data.booleanValue("FilterFreeJobsProject");
        } else {
            return false;
        }
    }


    public void setFilterFreeJobsProject(boolean value) {
        if (data.has("FilterFreeJobsProject")) {
            data.setValue("FilterFreeJobsProject", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'FilterFreeJobsProject'.Field does not exist in '" + this.getCaption(true) + "'");
        }
    }


    public boolean getNull_FilterFreeJobsProject() {
        if (data.has("FilterFreeJobsProject")) {
            return data.getNull("FilterFreeJobsProject");
        } else {
            return true;
        }
    }


    public void setNull_FilterFreeJobsProject() {
        data.setNull("FilterFreeJobsProject");
    }


    public boolean getFilterFreeJobsAbstract() {
        if (data.has("FilterFreeJobsAbstract")) {
            return data.booleanValue("FilterFreeJobsAbstract");
        } else {
            return false;
        }
    }


    public void setFilterFreeJobsAbstract(boolean value) {
        if (data.has("FilterFreeJobsAbstract")) {
            data.setValue("FilterFreeJobsAbstract", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'FilterFreeJobsAbstract'.Field does not exist in '" + this.getCaption(true) + "'");
        }
    }


    public boolean getNull_FilterFreeJobsAbstract() {
        if (data.has("FilterFreeJobsAbstract")) {
            return data.getNull("FilterFreeJobsAbstract");
        } else {
            return true;
        }
    }


    public void setNull_FilterFreeJobsAbstract() {
        data.setNull("FilterFreeJobsAbstract");
    }


    /**
     * Defaults to 0 when the field is absent. The method name suggests minutes added to a
     * stopwatch, and 0 adds nothing, but a stored 0 and an absent field cannot be told apart from
     * this result.
     */
    public int getAddMinutesToStopWatch() {
        if (data.has("AddMinutesToStopWatch")) {
            return data.intValue("AddMinutesToStopWatch");
        } else {
            return 0;
        }
    }


    /**
     * The int is passed to setValue as is. No range is checked here, so negative or very large
     * values reach the store unchanged.
     */
    public void setAddMinutesToStopWatch(int value) {
        if (data.has("AddMinutesToStopWatch")) {
            data.setValue("AddMinutesToStopWatch", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'AddMinutesToStopWatch'.Field does not exist in '" + this.getCaption(true) + "'");
        }
    }


    public boolean getNull_AddMinutesToStopWatch() {
        if (data.has("AddMinutesToStopWatch")) {
            return data.getNull("AddMinutesToStopWatch");
        } else {
            return true;
        }
    }


    public void setNull_AddMinutesToStopWatch() {
        data.setNull("AddMinutesToStopWatch");
    }


    /**
     * Read with stringValue. Getters of type String fall back to the text "null", while boolean
     * getters fall back to false and int getters to 0 or -1, depending on the field.
     */
    public String getAddMinutesToStopWatchGroup() {
        if (data.has("AddMinutesToStopWatchGroup")) {
            return data.stringValue("AddMinutesToStopWatchGroup");
        } else {
            // Returns the four-letter text "null" rather than a null reference when the field is
            // absent. A caller that tests the result against null never sees the absent case, and
            // one that prints or stores it gets the word "null" as if it were a real value. Use
            // getNull_AddMinutesToStopWatchGroup to tell absence apart.
            return "null";
        }
    }


    /**
     * A null argument is handed to setValue unchanged, and setNull_AddMinutesToStopWatchGroup is
     * the separate path for clearing the field. The has check still applies, so a missing field
     * throws whatever value is passed.
     */
    public void setAddMinutesToStopWatchGroup(String value) {
        if (data.has("AddMinutesToStopWatchGroup")) {
            data.setValue("AddMinutesToStopWatchGroup", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'AddMinutesToStopWatchGroup'.Field does not exist in '" + this.getCaption(true) + "'");
        }
    }


    public boolean getNull_AddMinutesToStopWatchGroup() {
        if (data.has("AddMinutesToStopWatchGroup")) {
            return data.getNull("AddMinutesToStopWatchGroup");
        } else {
            return true;
        }
    }


    public void setNull_AddMinutesToStopWatchGroup() {
        data.setNull("AddMinutesToStopWatchGroup");
    }


    public String getRestrictAssessableTime() {
        if (data.has("RestrictAssessableTime")) {
            return data.stringValue("RestrictAssessableTime");
        } else {
            // Same rule as the group getter above: an absent field yields the string "null", not a
            // null reference. A stored string that happens to be "null" looks the same to the
            // caller, so only getNull_RestrictAssessableTime can separate the two.
            return "null";
        }
    }


    public void setRestrictAssessableTime(String value) {
        if (data.has("RestrictAssessableTime")) {
            data.setValue("RestrictAssessableTime", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'RestrictAssessableTime'.Field does not exist in '" + this.getCaption(true) + "'");
        }
    }


    public boolean getNull_RestrictAssessableTime() {
        if (data.has("RestrictAssessableTime")) {
            return data.getNull("RestrictAssessableTime");
        } else {
            return true;
        }
    }


    public void setNull_RestrictAssessableTime() {
        data.setNull("RestrictAssessableTime");
    }


    public boolean getPresetOccupation() {
        if (data.has("PresetOccupation")) {
            return data.booleanValue("PresetOccupation");
        } else {
            return false;
        }
    }


    public void setPresetOccupation(boolean value) {
        if (data.has("PresetOccupation")) {
            data.setValue("PresetOccupation", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'PresetOccupation'.Field does not exist in '" + this.getCaption(true) + "'");
        }
    }


    public boolean getNull_PresetOccupation() {
        if (data.has("PresetOccupation")) {
            return data.getNull("PresetOccupation");
        } else {
            return true;
        }
    }


    public void setNull_PresetOccupation() {
        data.setNull("PresetOccupation");
    }


    public boolean getPresetLocation() {
        if (data.has("PresetLocation")) {
            return data.booleanValue("PresetLocation");
        } else {
            return false;
        }
    }


    public void setPresetLocation(boolean value) {
        if (data.has("PresetLocation")) {
            data.setValue("PresetLocation", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'PresetLocation'.Field does not exist in '" + this.getCaption(true) + "'");
        }
    }


    public boolean getNull_PresetLocation() {
        if (data.has("PresetLocation")) {
            return data.getNull("PresetLocation");
        } else {
            return true;
        }
    }


    public void setNull_PresetLocation() {
        data.setNull("PresetLocation");
    }


    public boolean getUpdateOccupation() {
        if (data.has("UpdateOccupation")) {
            return data.booleanValue("UpdateOccupation");
        } else {
            return false;
        }
    }


    public void setUpdateOccupation(boolean value) {
        if (data.has("UpdateOccupation")) {
            data.setValue("UpdateOccupation", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'UpdateOccupation'.Field does not exist in '" + this.getCaption(true) + "'");
        }
    }


    public boolean getNull_UpdateOccupation() {
        if (data.has("UpdateOccupation")) {
            return data.getNull("UpdateOccupation");
        } else {
            return true;
        }
    }


    public void setNull_UpdateOccupation() {
        data.setNull("UpdateOccupation");
    }


}
