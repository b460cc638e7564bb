package de.norvovex.projectile.impl;
import com.infodesire.v20.entity.base.AbstractSnapshotEntity;
import com.infodesire.v20.entity.base.SnapshotValue;

import de.norvovex.projectile.TimeTracker;

import java.util.Collection;

/*
 * Snapshot-backed implementation of TimeTracker. Each setting has a getter that falls back to
 * its default when unset, a setter, and a null check and reset.
 */
public class TimeTrackerSnapshot extends AbstractSnapshotEntity implements TimeTracker {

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

  @Override
  public boolean getNull_InternalNoteNull() {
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

  public boolean getAllowChangeJobs() {

    if ( getNull_AllowChangeJobs() ) {
      return true;
    }

    return allowChangeJobs.booleanValue();

  }

}
