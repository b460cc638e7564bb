package de.norvovex.projectile.impl;

import com.infodesire.v20.entity.base.AbstractEntityImpl;
import de.norvovex.projectile.TimeTracker;

/*
 * Accessors for the time tracker's settings, each reading or writing a named data entry
 * and offering a null check. The id accessors delegate to the name.
 */
public class TimeTrackerImpl extends AbstractEntityImpl implements TimeTracker {

	@Override
	public boolean getNull_OnlyOneJobTimePerDay() {
		// Every getNull_ accessor returns true when the field is absent, so "missing" and "set to
		// null" give the same answer.
		if (data.has("OnlyOneJobTimePerDay")) {
			return data.getNull("OnlyOneJobTimePerDay");
		}
		return true;
	}

	@Override
	public void setNull_OnlyOneJobTimePerDay() {
		// Every setNull_ accessor writes straight to data without first checking has, unlike the
		// value setters, which throw on an absent field.
		data.setNull("OnlyOneJobTimePerDay");
	}

	/**
	 * An absent field reads as false, the same as a stored false; only
	 * getNull_Button_AbsenceApplication separates the two.
	 */
	@Override
	public boolean getButton_AbsenceApplication() {
		if (data.has("Button_AbsenceApplication")) {
			return data.booleanValue("Button_AbsenceApplication");
		}
		return false;
	}

	@Override
	public void setButton_AbsenceApplication(boolean value) {
		if (data.has("Button_AbsenceApplication")) {
			data.setValue("Button_AbsenceApplication", value);
		} else {
			// Every setter throws when the field is absent, so a value can only be written into a
			// field the record already carries; nothing adds new fields.
			throw new RuntimeException("Cannot set value in field 'Button_AbsenceApplication'." + "Field does not exist in '" + getCaption(true) + "'");
		}
	}

	@Override
	public boolean getNull_Button_AbsenceApplication() {
		if (data.has("Button_AbsenceApplication")) {
			return data.getNull("Button_AbsenceApplication");
		}
		return true;
	}

	@Override
	public void setNull_Button_AbsenceApplication() {
		data.setNull("Button_AbsenceApplication");
	}

	/**
	 * An absent field reads as false, the same as a stored false.
	 */
	@Override
	public boolean getButton_LastCalendarMonth() {
		if (data.has("Button_LastCalendarMonth")) {
			return data.booleanValue("Button_LastCalendarMonth");
		}
		return false;
	}

	@Override
	public void setButton_LastCalendarMonth(boolean value) {
		if (data.has("Button_LastCalendarMonth")) {
			data.setValue("Button_LastCalendarMonth", value);
		} else {
			throw new RuntimeException("Cannot set value in field 'Button_LastCalendarMonth'." + "Field does not exist in '" + getCaption(true) + "'");
		}
	}

	@Override
	public boolean getNull_Button_LastCalendarMonth() {
		if (data.has("Button_LastCalendarMonth")) {
			return data.getNull("Button_LastCalendarMonth");
		}
		return true;
	}

	@Override
	public void setNull_Button_LastCalendarMonth() {
		data.setNull("Button_LastCalendarMonth");
	}

	/**
	 * An absent field reads as false, the same as a stored false.
	 */
	@Override
	public boolean getButton_ActualMonth() {
		if (data.has("Button_ActualMonth")) {
			return data.booleanValue("Button_ActualMonth");
		}
		return false;
	}

	@Override
	public void setButton_ActualMonth(boolean value) {
		if (data.has("Button_ActualMonth")) {
			data.setValue("Button_ActualMonth", value);
		} else {
			throw new RuntimeException("Cannot set value in field 'Button_ActualMonth'." + "Field does not exist in '" + getCaption(true) + "'");
		}
	}

	@Override
	public boolean getNull_Button_ActualMonth() {
		if (data.has("Button_ActualMonth")) {
			return data.getNull("Button_ActualMonth");
		}
		return true;
	}

	@Override
	public void setNull_Button_ActualMonth() {
		data.setNull("Button_ActualMonth");
	}

	/**
	 * An absent field reads as false, the same as a stored false.
	 */
	@Override
	public boolean getUseUnpaidLeaveFlexTime() {
		if (data.has("UseUnpaidLeaveFlexTime")) {
			return data.booleanValue("UseUnpaidLeaveFlexTime");
		}
		return false;
	}

	@Override
	public void setUseUnpaidLeaveFlexTime(boolean value) {
		if (data.has("UseUnpaidLeaveFlexTime")) {
			data.setValue("UseUnpaidLeaveFlexTime", value);
		} else {
			throw new RuntimeException("Cannot set value in field 'UseUnpaidLeaveFlexTime'." + "Field does not exist in '" + getCaption(true) + "'");
		}
	}

	@Override
	public boolean getNull_UseUnpaidLeaveFlexTime() {
		if (data.has("UseUnpaidLeaveFlexTime")) {
			return data.getNull("UseUnpaidLeaveFlexTime");
		}
		return true;
	}

	@Override
	public void setNull_UseUnpaidLeaveFlexTime() {
		data.setNull("UseUnpaidLeaveFlexTime");
	}

	@Override
	public boolean getUseAutoStart() {
		if (data.has("UseAutoStart")) {
			return data.booleanValue("UseAutoStart");
		}
		// Unlike most flags here, an absent UseAutoStart reads as true, so a record without the
		// field behaves as if auto start were on.
		return true;
	}

	@Override
	public void setUseAutoStart(boolean value) {
		if (data.has("UseAutoStart")) {
			data.setValue("UseAutoStart", value);
		} else {
			throw new RuntimeException("Cannot set value in field 'UseAutoStart'." + "Field does not exist in '" + getCaption(true) + "'");
		}
	}

	@Override
	public boolean getNull_UseAutoStart() {
		if (data.has("UseAutoStart")) {
			return data.getNull("UseAutoStart");
		}
		return true;
	}

	@Override
	public void setNull_UseAutoStart() {
		data.setNull("UseAutoStart");
	}

	@Override
	public boolean getShowPeriodOnDelete() {
		if (data.has("ShowPeriodOnDelete")) {
			return data.booleanValue("ShowPeriodOnDelete");
		}
		// An absent ShowPeriodOnDelete reads as true, not false like most other flags.
		return true;
	}

	@Override
	public void setShowPeriodOnDelete(boolean value) {
		if (data.has("ShowPeriodOnDelete")) {
			data.setValue("ShowPeriodOnDelete", value);
		} else {
			throw new RuntimeException("Cannot set value in field 'ShowPeriodOnDelete'." + "Field does not exist in '" + getCaption(true) + "'");
		}
	}

	@Override
	public boolean getNull_ShowPeriodOnDelete() {
		if (data.has("ShowPeriodOnDelete")) {
			return data.getNull("ShowPeriodOnDelete");
		}
		return true;
	}

	@Override
	public void setNull_ShowPeriodOnDelete() {
		data.setNull("ShowPeriodOnDelete");
	}

	/**
	 * An absent field reads as false, the same as a stored false.
	 */
	@Override
	public boolean getStrictBreaksCheck() {
		if (data.has("StrictBreaksCheck")) {
			return data.booleanValue("StrictBreaksCheck");
		}
		return false;
	}

	@Override
	public void setStrictBreaksCheck(boolean value) {
		if (data.has("StrictBreaksCheck")) {
			data.setValue("StrictBreaksCheck", value);
		} else {
			throw new RuntimeException("Cannot set value in field 'StrictBreaksCheck'." + "Field does not exist in '" + getCaption(true) + "'");
		}
	}

	@Override
	public boolean getNull_StrictBreaksCheck() {
		if (data.has("StrictBreaksCheck")) {
			return data.getNull("StrictBreaksCheck");
		}
		return true;
	}

	@Override
	public void setNull_StrictBreaksCheck() {
		data.setNull("StrictBreaksCheck");
	}

	/**
	 * An absent field reads as 0, so a record without MinimumBreakMinutes cannot be told from one
	 * storing 0 except through getNull_MinimumBreakMinutes.
	 */
	@Override
	public int getMinimumBreakMinutes() {
		if (data.has("MinimumBreakMinutes")) {
			return data.intValue("MinimumBreakMinutes");
		}
		return 0;
	}

	@Override
	public void setMinimumBreakMinutes(int value) {
		if (data.has("MinimumBreakMinutes")) {
			data.setValue("MinimumBreakMinutes", value);
		} else {
			throw new RuntimeException("Cannot set value in field 'MinimumBreakMinutes'." + "Field does not exist in '" + getCaption(true) + "'");
		}
	}

	@Override
	public boolean getNull_MinimumBreakMinutes() {
		if (data.has("MinimumBreakMinutes")) {
			return data.getNull("MinimumBreakMinutes");
		}
		return true;
	}

	@Override
	public void setNull_MinimumBreakMinutes() {
		data.setNull("MinimumBreakMinutes");
	}

	@Override
	public String getCaptionsCategoryInternalNote() {
		if (data.has("CaptionsCategoryInternalNote")) {
			return data.stringValue("CaptionsCategoryInternalNote");
		}
		// When the field is absent this returns the four-letter text "null", not a Java null, so a
		// caller's null test will not catch the missing case.
		return "null";
	}

	/**
	 * The value goes to data unchanged, so passing null stores whatever data makes of a null
	 * string rather than the "null" text the getter returns for an absent field.
	 */
	@Override
	public void setCaptionsCategoryInternalNote(String value) {
		if (data.has("CaptionsCategoryInternalNote")) {
			data.setValue("CaptionsCategoryInternalNote", value);
		} else {
			throw new RuntimeException("Cannot set value in field 'CaptionsCategoryInternalNote'." + "Field does not exist in '" + getCaption(true) + "'");
		}
	}

	@Override
	public boolean getNull_CaptionsCategoryInternalNote() {
		if (data.has("CaptionsCategoryInternalNote")) {
			return data.getNull("CaptionsCategoryInternalNote");
		}
		return true;
	}

	@Override
	public void setNull_CaptionsCategoryInternalNote() {
		data.setNull("CaptionsCategoryInternalNote");
	}

	/**
	 * An absent field reads as 0.0; check getNull_WarnFlexTimeInMonth to tell it apart from a
	 * stored zero.
	 */
	@Override
	public double getWarnFlexTimeInMonth() {
		if (data.has("WarnFlexTimeInMonth")) {
			return data.doubleValue("WarnFlexTimeInMonth");
		}
		return 0;
	}

	@Override
	public void setWarnFlexTimeInMonth(double value) {
		if (data.has("WarnFlexTimeInMonth")) {
			data.setValue("WarnFlexTimeInMonth", value);
		} else {
			throw new RuntimeException("Cannot set value in field 'WarnFlexTimeInMonth'." + "Field does not exist in '" + getCaption(true) + "'");
		}
	}

	@Override
	public boolean getNull_WarnFlexTimeInMonth() {
		if (data.has("WarnFlexTimeInMonth")) {
			return data.getNull("WarnFlexTimeInMonth");
		}
		return true;
	}

	@Override
	public void setNull_WarnFlexTimeInMonth() {
		data.setNull("WarnFlexTimeInMonth");
	}

	/**
	 * An absent field reads as false, the same as a stored false.
	 */
	@Override
	public boolean getPresetSelectedJobs() {
		if (data.has("PresetSelectedJobs")) {
			return data.booleanValue("PresetSelectedJobs");
		}
		return false;
	}

	@Override
	public void setPresetSelectedJobs(boolean value) {
		if (data.has("PresetSelectedJobs")) {
			data.setValue("PresetSelectedJobs", value);
		} else {
			throw new RuntimeException("Cannot set value in field 'PresetSelectedJobs'." + "Field does not exist in '" + getCaption(true) + "'");
		}
	}

	@Override
	public boolean getNull_PresetSelectedJobs() {
		if (data.has("PresetSelectedJobs")) {
			return data.getNull("PresetSelectedJobs");
		}
		return true;
	}

	@Override
	public void setNull_PresetSelectedJobs() {
		data.setNull("PresetSelectedJobs");
	}

	/**
	 * An absent field reads as 0.0; check getNull_ThresholdDaysTTWarning to tell it apart from a
	 * stored zero.
	 */
	@Override
	public double getThresholdDaysTTWarning() {
		if (data.has("ThresholdDaysTTWarning")) {
			return data.doubleValue("ThresholdDaysTTWarning");
		}
		return 0;
	}

	@Override
	public void setThresholdDaysTTWarning(double value) {
		if (data.has("ThresholdDaysTTWarning")) {
			data.setValue("ThresholdDaysTTWarning", value);
		} else {
			throw new RuntimeException("Cannot set value in field 'ThresholdDaysTTWarning'." + "Field does not exist in '" + getCaption(true) + "'");
		}
	}

	@Override
	public boolean getNull_ThresholdDaysTTWarning() {
		if (data.has("ThresholdDaysTTWarning")) {
			return data.getNull("ThresholdDaysTTWarning");
		}
		return true;
	}

	@Override
	public void setNull_ThresholdDaysTTWarning() {
		data.setNull("ThresholdDaysTTWarning");
	}

	/**
	 * An absent field reads as 0.0; check getNull_LimitDaysTTWarning to tell it apart from a
	 * stored zero.
	 */
	@Override
	public double getLimitDaysTTWarning() {
		if (data.has("LimitDaysTTWarning")) {
			return data.doubleValue("LimitDaysTTWarning");
		}
		return 0;
	}

	@Override
	public void setLimitDaysTTWarning(double value) {
		if (data.has("LimitDaysTTWarning")) {
			data.setValue("LimitDaysTTWarning", value);
		} else {
			throw new RuntimeException("Cannot set value in field 'LimitDaysTTWarning'." + "Field does not exist in '" + getCaption(true) + "'");
		}
	}

	@Override
	public boolean getNull_LimitDaysTTWarning() {
		if (data.has("LimitDaysTTWarning")) {
			return data.getNull("LimitDaysTTWarning");
		}
		return true;
	}

	@Override
	public void setNull_LimitDaysTTWarning() {
		data.setNull("LimitDaysTTWarning");
	}

	/**
	 * An absent field reads as 0.0; check getNull_LimitPercentTTWarning to tell it apart from a
	 * stored zero.
	 */
	@Override
	public double getLimitPercentTTWarning() {
		if (data.has("LimitPercentTTWarning")) {
			return data.doubleValue("LimitPercentTTWarning");
		}
		return 0;
	}

	@Override
	public void setLimitPercentTTWarning(double value) {
		if (data.has("LimitPercentTTWarning")) {
			data.setValue("LimitPercentTTWarning", value);
		} else {
			throw new RuntimeException("Cannot set value in field 'LimitPercentTTWarning'." + "Field does not exist in '" + getCaption(true) + "'");
		}
	}

	@Override
	public boolean getNull_LimitPercentTTWarning() {
		if (data.has("LimitPercentTTWarning")) {
			return data.getNull("LimitPercentTTWarning");
		}
		return true;
	}

	@Override
	public void setNull_LimitPercentTTWarning() {
		data.setNull("LimitPercentTTWarning");
	}

	@Override
	public String getTTWarningMailMode() {
		if (data.has("TTWarningMailMode")) {
			return data.stringValue("TTWarningMailMode");
		}
		// An absent field reads as "internally", so callers always get a non-null mode; use
		// getNull_TTWarningMailMode to tell a stored value from this default.
		return "internally";
	}

	@Override
	public void setTTWarningMailMode(String value) {
		if (data.has("TTWarningMailMode")) {
			data.setValue("TTWarningMailMode", value);
		} else {
			throw new RuntimeException("Cannot set value in field 'TTWarningMailMode'." + "Field does not exist in '" + getCaption(true) + "'");
		}
	}

	@Override
	public boolean getNull_TTWarningMailMode() {
		if (data.has("TTWarningMailMode")) {
			return data.getNull("TTWarningMailMode");
		}
		return true;
	}

	@Override
	public void setNull_TTWarningMailMode() {
		data.setNull("TTWarningMailMode");
	}

	/**
	 * An absent field reads as false, the same as a stored false.
	 */
	@Override
	public boolean getShowCategory() {
		if (data.has("ShowCategory")) {
			return data.booleanValue("ShowCategory");
		}
		return false;
	}

	@Override
	public void setShowCategory(boolean value) {
		if (data.has("ShowCategory")) {
			data.setValue("ShowCategory", value);
		} else {
			throw new RuntimeException("Cannot set value in field 'ShowCategory'." + "Field does not exist in '" + getCaption(true) + "'");
		}
	}

	@Override
	public boolean getNull_ShowCategory() {
		if (data.has("ShowCategory")) {
			return data.getNull("ShowCategory");
		}
		return true;
	}

	@Override
	public void setNull_ShowCategory() {
		data.setNull("ShowCategory");
	}

	/**
	 * An absent field reads as false, the same as a stored false.
	 */
	@Override
	public boolean getShowProject() {
		if (data.has("ShowProject")) {
			return data.booleanValue("ShowProject");
		}
		return false;
	}

	@Override
	public void setShowProject(boolean value) {
		if (data.has("ShowProject")) {
			data.setValue("ShowProject", value);
		} else {
			throw new RuntimeException("Cannot set value in field 'ShowProject'." + "Field does not exist in '" + getCaption(true) + "'");
		}
	}

	@Override
	public boolean getNull_ShowProject() {
		if (data.has("ShowProject")) {
			return data.getNull("ShowProject");
		}
		return true;
	}

	@Override
	public void setNull_ShowProject() {
		data.setNull("ShowProject");
	}

	/**
	 * An absent field reads as false, the same as a stored false.
	 */
	@Override
	public boolean getDisableTimeColumn() {
		if (data.has("DisableTimeColumn")) {
			return data.booleanValue("DisableTimeColumn");
		}
		return false;
	}

	@Override
	public void setDisableTimeColumn(boolean value) {
		if (data.has("DisableTimeColumn")) {
			data.setValue("DisableTimeColumn", value);
		} else {
			throw new RuntimeException("Cannot set value in field 'DisableTimeColumn'." + "Field does not exist in '" + getCaption(true) + "'");
		}
	}

	@Override
	public boolean getNull_DisableTimeColumn() {
		if (data.has("DisableTimeColumn")) {
			return data.getNull("DisableTimeColumn");
		}
		return true;
	}

	@Override
	public void setNull_DisableTimeColumn() {
		data.setNull("DisableTimeColumn");
	}

	/**
	 * An absent field reads as false, the same as a stored false.
	 */
	@Override
	public boolean getFilterFreeJobsOnlyReleased() {
		if (data.has("FilterFreeJobsOnlyReleased")) {
			return data.booleanValue("FilterFreeJobsOnlyReleased");
		}
		return false;
	}

	@Override
	public void setFilterFreeJobsOnlyReleased(boolean value) {
		if (data.has("FilterFreeJobsOnlyReleased")) {
			data.setValue("FilterFreeJobsOnlyReleased", value);
		} else {
			throw new RuntimeException("Cannot set value in field 'FilterFreeJobsOnlyReleased'." + "Field does not exist in '" + getCaption(true) + "'");
		}
	}

	@Override
	public boolean getNull_FilterFreeJobsOnlyReleased() {
		if (data.has("FilterFreeJobsOnlyReleased")) {
			return data.getNull("FilterFreeJobsOnlyReleased");
		}
		return true;
	}

	@Override
	public void setNull_FilterFreeJobsOnlyReleased() {
		data.setNull("FilterFreeJobsOnlyReleased");
	}

	/**
	 * An absent field reads as false, the same as a stored false.
	 */
	@Override
	public boolean getOnlySubOccupationsJob() {
		if (data.has("OnlySubOccupationsJob")) {
			return data.booleanValue("OnlySubOccupationsJob");
		}
		return false;
	}

	@Override
	public void setOnlySubOccupationsJob(boolean value) {
		if (data.has("OnlySubOccupationsJob")) {
			data.setValue("OnlySubOccupationsJob", value);
		} else {
			throw new RuntimeException("Cannot set value in field 'OnlySubOccupationsJob'." + "Field does not exist in '" + getCaption(true) + "'");
		}
	}

	@Override
	public boolean getNull_OnlySubOccupationsJob() {
		if (data.has("OnlySubOccupationsJob")) {
			return data.getNull("OnlySubOccupationsJob");
		}
		return true;
	}

	@Override
	public void setNull_OnlySubOccupationsJob() {
		data.setNull("OnlySubOccupationsJob");
	}

	@Override
	public String getNormalizeTimeMode() {
		if (data.has("NormalizeTimeMode")) {
			return data.stringValue("NormalizeTimeMode");
		}
		// An absent field reads as the text "1", so the default is a non-empty string a caller
		// cannot tell apart from a stored "1" without getNull_NormalizeTimeMode.
		return "1";
	}

	@Override
	public void setNormalizeTimeMode(String value) {
		if (data.has("NormalizeTimeMode")) {
			data.setValue("NormalizeTimeMode", value);
		} else {
			throw new RuntimeException("Cannot set value in field 'NormalizeTimeMode'." + "Field does not exist in '" + getCaption(true) + "'");
		}
	}

	@Override
	public boolean getNull_NormalizeTimeMode() {
		if (data.has("NormalizeTimeMode")) {
			return data.getNull("NormalizeTimeMode");
		}
		return true;
	}

	@Override
	public void setNull_NormalizeTimeMode() {
		data.setNull("NormalizeTimeMode");
	}

	@Override
	public boolean getOpenFreeJobRow() {
		if (data.has("OpenFreeJobRow")) {
			return data.booleanValue("OpenFreeJobRow");
		}
		// An absent OpenFreeJobRow reads as true, not false like most other flags.
		return true;
	}

	@Override
	public void setOpenFreeJobRow(boolean value) {
		if (data.has("OpenFreeJobRow")) {
			data.setValue("OpenFreeJobRow", value);
		} else {
			throw new RuntimeException("Cannot set value in field 'OpenFreeJobRow'." + "Field does not exist in '" + getCaption(true) + "'");
		}
	}

	@Override
	public boolean getNull_OpenFreeJobRow() {
		if (data.has("OpenFreeJobRow")) {
			return data.getNull("OpenFreeJobRow");
		}
		return true;
	}

	@Override
	public void setNull_OpenFreeJobRow() {
		data.setNull("OpenFreeJobRow");
	}

	/**
	 * An absent field reads as false, the same as a stored false.
	 */
	@Override
	public boolean getCheckDayPresentAndTrackedTime() {
		if (data.has("CheckDayPresentAndTrackedTime")) {
			return data.booleanValue("CheckDayPresentAndTrackedTime");
		}
		return false;
	}

	@Override
	public void setCheckDayPresentAndTrackedTime(boolean value) {
		if (data.has("CheckDayPresentAndTrackedTime")) {
			data.setValue("CheckDayPresentAndTrackedTime", value);
		} else {
			throw new RuntimeException("Cannot set value in field 'CheckDayPresentAndTrackedTime'." + "Field does not exist in '" + getCaption(true) + "'");
		}
	}

	@Override
	public boolean getNull_CheckDayPresentAndTrackedTime() {
		if (data.has("CheckDayPresentAndTrackedTime")) {
			return data.getNull("CheckDayPresentAndTrackedTime");
		}
		return true;
	}

	@Override
	public void setNull_CheckDayPresentAndTrackedTime() {
		data.setNull("CheckDayPresentAndTrackedTime");
	}

	/**
	 * An absent field reads as false, the same as a stored false.
	 */
	@Override
	public boolean getDayListRowClearValues() {
		if (data.has("DayListRowClearValues")) {
			return data.booleanValue("DayListRowClearValues");
		}
		return false;
	}

	@Override
	public void setDayListRowClearValues(boolean value) {
		if (data.has("DayListRowClearValues")) {
			data.setValue("DayListRowClearValues", value);
		} else {
			throw new RuntimeException("Cannot set value in field 'DayListRowClearValues'." + "Field does not exist in '" + getCaption(true) + "'");
		}
	}

	@Override
	public boolean getNull_DayListRowClearValues() {
		if (data.has("DayListRowClearValues")) {
			return data.getNull("DayListRowClearValues");
		}
		return true;
	}

	@Override
	public void setNull_DayListRowClearValues() {
		data.setNull("DayListRowClearValues");
	}

	/**
	 * An absent field reads as false, the same as a stored false.
	 */
	@Override
	public boolean getCheckLoadedTimes() {
		if (data.has("CheckLoadedTimes")) {
			return data.booleanValue("CheckLoadedTimes");
		}
		return false;
	}

	@Override
	public void setCheckLoadedTimes(boolean value) {
		if (data.has("CheckLoadedTimes")) {
			data.setValue("CheckLoadedTimes", value);
		} else {
			throw new RuntimeException("Cannot set value in field 'CheckLoadedTimes'." + "Field does not exist in '" + getCaption(true) + "'");
		}
	}

	@Override
	public boolean getNull_CheckLoadedTimes() {
		if (data.has("CheckLoadedTimes")) {
			return data.getNull("CheckLoadedTimes");
		}
		return true;
	}

	@Override
	public void setNull_CheckLoadedTimes() {
		data.setNull("CheckLoadedTimes");
	}

	/**
	 * The id has no field of its own; it is the entity name, so reading the id returns whatever
	 * setName last stored.
	 */
	@Override
	public String getId() {
		return getName();
	}

	/**
	 * Changing the id renames the entity, because the value goes through setName.
	 */
	public void setId(String value) {
		setName(value);
	}

	/**
	 * This flag has a getter only in this class; an absent field reads as false.
	 */
	@Override
	public boolean getWarnEmptyTimeFields() {
		if (data.has("WarnEmptyTimeFields")) {
			return data.booleanValue("WarnEmptyTimeFields");
		}
		return false;
	}

}
