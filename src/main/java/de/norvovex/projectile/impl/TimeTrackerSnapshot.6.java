package de.norvovex.projectile.impl;
import com.infodesire.v20.entity.base.AbstractSnapshotEntity;
import com.infodesire.v20.entity.base.SnapshotValue;

import de.norvovex.projectile.TimeTracker;

import java.util.Collection;

/*
 * Snapshot-backed getters, setters and null checks for time tracker settings: workflow charts,
 * sums, tickets, time limits, column and toolbar layout, and several boolean switches.
 */
public class TimeTrackerSnapshot
  extends AbstractSnapshotEntity
  implements TimeTracker {

  private SnapshotValue workflowChartGroup1;
  private SnapshotValue workflowChart1;

  private SnapshotValue workflowChartGroup2;
  private SnapshotValue workflowChart2;

  private SnapshotValue displayOverallSum;

  private SnapshotValue tickets;

  private SnapshotValue maxAssessableTime;

  private SnapshotValue addFromTo;

  private SnapshotValue holidayForEntireDayOnly;

  private SnapshotValue warnJobTimesOnBankHoliday;

  private SnapshotValue capAssessableToActualTime;

  private SnapshotValue orderOfColumns;

  private SnapshotValue toolbarActions;

  private SnapshotValue showUseJob;

  private SnapshotValue showPresence;

  private SnapshotValue roundToFullMinutes;

  private SnapshotValue roundEndOnly;

  private SnapshotValue maxActualTime;

  private SnapshotValue maxActualTimeExternalProject;

  private SnapshotValue maxActualTimeExternalEmployee;

  private SnapshotValue internalNoteExpanded;

  private SnapshotValue onlyOccupationsUsedInProject;

  private SnapshotValue standardLocation;

  private SnapshotValue maxOverTime;

  private SnapshotValue noTrackingOnHolidays;

  private SnapshotValue createJob_FromSubprojects;

  private SnapshotValue addPartField;

  private SnapshotValue enablePartField;

  private SnapshotValue displayPartField;

  private SnapshotValue automatedReleaseForCopiedJobs;

  private SnapshotValue protectCheckedTimes;

  private SnapshotValue shiftPeriods;

  private SnapshotValue removeTTConfirmBallotsBeforeTTRestrictionDate;

  private SnapshotValue oldGUIFreeJobs;

  public String getWorkflowChartGroup1() {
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
}
