package de.norvovex.projectile.impl;
import com.infodesire.v20.entity.base.AbstractEntityImpl;
import de.norvovex.projectile.TimeTracker;

import java.util.Collection;

// Getters, setters and null-checks for the time tracker's configuration fields, each read
// from the entity data with a default value when the field is absent.
public class TimeTrackerImpl extends AbstractEntityImpl implements TimeTracker {

	/**
	 * Returns false when the entity has no such field, so a missing field and a stored false look
	 * the same here. Callers that must tell an unset value from false should check
	 * getNull_CreateJob_InTimeTracker_AccessControl() first, because this getter does not consult
	 * it.
	 */
	public boolean getCreateJob_InTimeTracker_AccessControl() {
		if ( data.has( "CreateJob_InTimeTracker_AccessControl" ) ) {
			return data.booleanValue( "CreateJob_InTimeTracker_AccessControl" );
		}
		else {
			return false;
		}
	}
	
	/**
	 * Setters only write to fields that already exist in the entity data. They never add a field.
	 * An absent field makes the setter throw a RuntimeException naming the entity caption, while
	 * the matching getter falls back to its default. So a value that reads fine can still fail to
	 * write.
	 */
	public void setCreateJob_InTimeTracker_AccessControl( boolean value ) {
		if ( data.has( "CreateJob_InTimeTracker_AccessControl" ) ) {
			data.setValue( "CreateJob_InTimeTracker_AccessControl", value );
		}
		else {
			// getCaption(true) is evaluated only on this failure path, to name the entity in the
			// message.
			throw new RuntimeException( "Cannot set value in field 'CreateJob_InTimeTracker_AccessControl'." +
			                            "Field does not exist in '" + getCaption( true ) + "'" );
		}
	}
	
	/**
	 * Reports true when the field is absent, so "absent" and "explicitly null" give the same
	 * answer. The field's own getter still returns its default in both of those cases when the
	 * field is absent.
	 */
	public boolean getNull_CreateJob_InTimeTracker_AccessControl() {
		if ( data.has( "CreateJob_InTimeTracker_AccessControl" ) ) {
			return data.getNull( "CreateJob_InTimeTracker_AccessControl" );
		}
		else {
			return true;
		}
	}
	
	/**
	 * Unlike the setter, this does not check has() first. It passes the field name straight to
	 * data.setNull, so what happens for an absent field is whatever data.setNull does.
	 */
	public void setNull_CreateJob_InTimeTracker_AccessControl() {
		data.setNull( "CreateJob_InTimeTracker_AccessControl" );
	}
	
	
	/**
	 * When the field is absent, this returns the DEFAULT_ExcludePresenceFromFlexTime constant
	 * itself, not a new collection. Every entity without the field therefore hands out the same
	 * instance.
	 */
	@SuppressWarnings("rawtypes")
	public Collection getExcludePresenceFromFlexTime() {
		if ( data.has( "ExcludePresenceFromFlexTime" ) ) {
			return data.collectionValue( "ExcludePresenceFromFlexTime" );
		}
		else {
			return DEFAULT_ExcludePresenceFromFlexTime;
		}
	}
	
	/**
	 * Stores the given collection reference through data.setValue. The existence rule is the same
	 * as for the other setters.
	 */
	public void setExcludePresenceFromFlexTime( @SuppressWarnings("rawtypes") Collection value ) {
		if ( data.has( "ExcludePresenceFromFlexTime" ) ) {
			data.setValue( "ExcludePresenceFromFlexTime", value );
		}
		else {
			throw new RuntimeException( "Cannot set value in field 'ExcludePresenceFromFlexTime'." +
			                            "Field does not exist in '" + getCaption( true ) + "'" );
		}
	}
	
	public boolean getNull_ExcludePresenceFromFlexTime() {
		if ( data.has( "ExcludePresenceFromFlexTime" ) ) {
			return data.getNull( "ExcludePresenceFromFlexTime" );
		}
		else {
			return true;
		}
	}
	
	public void setNull_ExcludePresenceFromFlexTime() {
		data.setNull( "ExcludePresenceFromFlexTime" );
	}
	
	
	public boolean getShowFavoriteSelector() {
		if ( data.has( "ShowFavoriteSelector" ) ) {
			return data.booleanValue( "ShowFavoriteSelector" );
		}
		else {
			return false;
		}
	}
	
	public void setShowFavoriteSelector( boolean value ) {
		if ( data.has( "ShowFavoriteSelector" ) ) {
			data.setValue( "ShowFavoriteSelector", value );
		}
		else {
			throw new RuntimeException( "Cannot set value in field 'ShowFavoriteSelector'." +
			                            "Field does not exist in '" + getCaption( true ) + "'" );
		}
	}
	
	public boolean getNull_ShowFavoriteSelector() {
		if ( data.has( "ShowFavoriteSelector" ) ) {
			return data.getNull( "ShowFavoriteSelector" );
		}
		else {
			return true;
		}
	}
	
	public void setNull_ShowFavoriteSelector() {
		data.setNull( "ShowFavoriteSelector" );
	}
	
	
	/**
	 * When the field is absent, this returns the shared DEFAULT_TicketStatusJob constant, the same
	 * instance for every entity lacking the field.
	 */
	@SuppressWarnings("rawtypes")
	public Collection getTicketStatusJob() {
		if ( data.has( "TicketStatusJob" ) ) {
			return data.collectionValue( "TicketStatusJob" );
		}
		else {
			return DEFAULT_TicketStatusJob;
		}
	}
	
	public void setTicketStatusJob( @SuppressWarnings("rawtypes") Collection value ) {
		if ( data.has( "TicketStatusJob" ) ) {
			data.setValue( "TicketStatusJob", value );
		}
		else {
			throw new RuntimeException( "Cannot set value in field 'TicketStatusJob'." +
			                            "Field does not exist in '" + getCaption( true ) + "'" );
		}
	}
	
	public boolean getNull_TicketStatusJob() {
		if ( data.has( "TicketStatusJob" ) ) {
			return data.getNull( "TicketStatusJob" );
		}
		else {
			return true;
		}
	}
	
	public void setNull_TicketStatusJob() {
		data.setNull( "TicketStatusJob" );
	}
	
	
	public boolean getCombineFreeJobsToProcess() {
		if ( data.has( "CombineFreeJobsToProcess" ) ) {
			return data.booleanValue( "CombineFreeJobsToProcess" );
		}
		else {
			return false;
		}
	}
	
	public void setCombineFreeJobsToProcess( boolean value ) {
		if ( data.has( "CombineFreeJobsToProcess" ) ) {
			data.setValue( "CombineFreeJobsToProcess", value );
		}
		else {
			throw new RuntimeException( "Cannot set value in field 'CombineFreeJobsToProcess'." +
			                            "Field does not exist in '" + getCaption( true ) + "'" );
		}
	}
	
	public boolean getNull_CombineFreeJobsToProcess() {
		if ( data.has( "CombineFreeJobsToProcess" ) ) {
			return data.getNull( "CombineFreeJobsToProcess" );
		}
		else {
			return true;
		}
	}
	
	public void setNull_CombineFreeJobsToProcess() {
		data.setNull( "CombineFreeJobsToProcess" );
	}
	
	
	public boolean getAllowTrackingOnFreeJobs() {
		if ( data.has( "AllowTrackingOnFreeJobs" ) ) {
			return data.booleanValue( "AllowTrackingOnFreeJobs" );
		}
		else {
			return false;
		}
	}
	
	public void setAllowTrackingOnFreeJobs( boolean value ) {
		if ( data.has( "AllowTrackingOnFreeJobs" ) ) {
			data.setValue( "AllowTrackingOnFreeJobs", value );
		}
		else {
			throw new RuntimeException( "Cannot set value in field 'AllowTrackingOnFreeJobs'." +
			                            "Field does not exist in '" + getCaption( true ) + "'" );
		}
	}
	
	public boolean getNull_AllowTrackingOnFreeJobs() {
		if ( data.has( "AllowTrackingOnFreeJobs" ) ) {
			return data.getNull( "AllowTrackingOnFreeJobs" );
		}
		else {
			return true;
		}
	}
	
	public void setNull_AllowTrackingOnFreeJobs() {
		data.setNull( "AllowTrackingOnFreeJobs" );
	}
	
	
	public boolean getFilterCustomerAssessableTime() {
		if ( data.has( "FilterCustomerAssessableTime" ) ) {
			return data.booleanValue( "FilterCustomerAssessableTime" );
		}
		else {
			return false;
		}
	}
	
	public void setFilterCustomerAssessableTime( boolean value ) {
		if ( data.has( "FilterCustomerAssessableTime" ) ) {
			data.setValue( "FilterCustomerAssessableTime", value );
		}
		else {
			throw new RuntimeException( "Cannot set value in field 'FilterCustomerAssessableTime'." +
			                            "Field does not exist in '" + getCaption( true ) + "'" );
		}
	}
	
	public boolean getNull_FilterCustomerAssessableTime() {
		if ( data.has( "FilterCustomerAssessableTime" ) ) {
			return data.getNull( "FilterCustomerAssessableTime" );
		}
		else {
			return true;
		}
	}
	
	public void setNull_FilterCustomerAssessableTime() {
		data.setNull( "FilterCustomerAssessableTime" );
	}
	
	
	/**
	 * The default width is 300 when the field is absent. This is half of the 600 used for
	 * getJobDropWidth(), so the two defaults differ if either field is missing.
	 */
	public int getJobBoxWidth() {
		if ( data.has( "JobBoxWidth" ) ) {
			return data.intValue( "JobBoxWidth" );
		}
		else {
			return 300;
		}
	}
	
	public void setJobBoxWidth( int value ) {
		if ( data.has( "JobBoxWidth" ) ) {
			data.setValue( "JobBoxWidth", value );
		}
		else {
			throw new RuntimeException( "Cannot set value in field 'JobBoxWidth'." +
			                            "Field does not exist in '" + getCaption( true ) + "'" );
		}
	}
	
	public boolean getNull_JobBoxWidth() {
		if ( data.has( "JobBoxWidth" ) ) {
			return data.getNull( "JobBoxWidth" );
		}
		else {
			return true;
		}
	}
	
	public void setNull_JobBoxWidth() {
		data.setNull( "JobBoxWidth" );
	}
	
	
	/**
	 * The default is 600 when the field is absent. See getJobBoxWidth() for the paired default of
	 * 300.
	 */
	public int getJobDropWidth() {
		if ( data.has( "JobDropWidth" ) ) {
			return data.intValue( "JobDropWidth" );
		}
		else {
			return 600;
		}
	}
	
	public void setJobDropWidth( int value ) {
		if ( data.has( "JobDropWidth" ) ) {
			data.setValue( "JobDropWidth", value );
		}
		else {
			throw new RuntimeException( "Cannot set value in field 'JobDropWidth'." +
			                            "Field does not exist in '" + getCaption( true ) + "'" );
		}
	}
	
	public boolean getNull_JobDropWidth() {
		if ( data.has( "JobDropWidth" ) ) {
			return data.getNull( "JobDropWidth" );
		}
		else {
			return true;
		}
	}
	
	public void setNull_JobDropWidth() {
		data.setNull( "JobDropWidth" );
	}
	
	
	/**
	 * The default is 0 when the field is absent. Code reading this value cannot tell a stored 0
	 * from a missing field without getNull_DayListHeight().
	 */
	public int getDayListHeight() {
		if ( data.has( "DayListHeight" ) ) {
			return data.intValue( "DayListHeight" );
		}
		else {
			return 0;
		}
	}
	
	public void setDayListHeight( int value ) {
		if ( data.has( "DayListHeight" ) ) {
			data.setValue( "DayListHeight", value );
		}
		else {
			throw new RuntimeException( "Cannot set value in field 'DayListHeight'." +
			                            "Field does not exist in '" + getCaption( true ) + "'" );
		}
	}
	
	public boolean getNull_DayListHeight() {
		if ( data.has( "DayListHeight" ) ) {
			return data.getNull( "DayListHeight" );
		}
		else {
			return true;
		}
	}
	
	public void setNull_DayListHeight() {
		data.setNull( "DayListHeight" );
	}
	
	
	public boolean getPresentEntryRequiresNote() {
		if ( data.has( "PresentEntryRequiresNote" ) ) {
			return data.booleanValue( "PresentEntryRequiresNote" );
		}
		else {
			return false;
		}
	}
	
	public void setPresentEntryRequiresNote( boolean value ) {
		if ( data.has( "PresentEntryRequiresNote" ) ) {
			data.setValue( "PresentEntryRequiresNote", value );
		}
		else {
			throw new RuntimeException( "Cannot set value in field 'PresentEntryRequiresNote'." +
			                            "Field does not exist in '" + getCaption( true ) + "'" );
		}
	}
	
	public boolean getNull_PresentEntryRequiresNote() {
		if ( data.has( "PresentEntryRequiresNote" ) ) {
			return data.getNull( "PresentEntryRequiresNote" );
		}
		else {
			return true;
		}
	}
	
	public void setNull_PresentEntryRequiresNote() {
		data.setNull( "PresentEntryRequiresNote" );
	}
	
	
	/**
	 * When the field is absent, this returns the four-character string "null", not a Java null
	 * reference. A check such as value == null does not detect a missing field; compare with
	 * getNull_WorkflowChartGroup1() instead.
	 */
	public String getWorkflowChartGroup1() {
		if ( data.has( "WorkflowChartGroup1" ) ) {
			return data.stringValue( "WorkflowChartGroup1" );
		}
		else {
			return "null";
		}
	}
	
	public void setWorkflowChartGroup1( String value ) {
		if ( data.has( "WorkflowChartGroup1" ) ) {
			data.setValue( "WorkflowChartGroup1", value );
		}
		else {
			throw new RuntimeException( "Cannot set value in field 'WorkflowChartGroup1'." +
			                            "Field does not exist in '" + getCaption( true ) + "'" );
		}
	}
	
	public boolean getNull_WorkflowChartGroup1() {
		if ( data.has( "WorkflowChartGroup1" ) ) {
			return data.getNull( "WorkflowChartGroup1" );
		}
		else {
			return true;
		}
	}
	
	public void setNull_WorkflowChartGroup1() {
		data.setNull( "WorkflowChartGroup1" );
	}
	
	
	/**
	 * Like getWorkflowChartGroup1(), this returns the literal string "null" for an absent field,
	 * not a null reference.
	 */
	public String getWorkflowChart1() {
		if ( data.has( "WorkflowChart1" ) ) {
			return data.stringValue( "WorkflowChart1" );
		}
		else {
			return "null";
		}
	}
	
	public void setWorkflowChart1( String value ) {
		if ( data.has( "WorkflowChart1" ) ) {
			data.setValue( "WorkflowChart1", value );
		}
		else {
			throw new RuntimeException( "Cannot set value in field 'WorkflowChart1'." +
			                            "Field does not exist in '" + getCaption( true ) + "'" );
		}
	}
	
	public boolean getNull_WorkflowChart1() {
		if ( data.has( "WorkflowChart1" ) ) {
			return data.getNull( "WorkflowChart1" );
		}
		else {
			return true;
		}
	}
	
	public void setNull_WorkflowChart1() {
		data.setNull( "WorkflowChart1" );
	}
	
	
	/**
	 * Like the other workflow chart getters, this returns the literal string "null" when the field
	 * is absent.
	 */
	public String getWorkflowChartGroup2() {
		if ( data.has( "WorkflowChartGroup2" ) ) {
			return data.stringValue( "WorkflowChartGroup2" );
		}
		else {
			return "null";
		}
	}
	
	public void setWorkflowChartGroup2( String value ) {
		if ( data.has( "WorkflowChartGroup2" ) ) {
			data.setValue( "WorkflowChartGroup2", value );
		}
		else {
			throw new RuntimeException( "Cannot set value in field 'WorkflowChartGroup2'." +
			                            "Field does not exist in '" + getCaption( true ) + "'" );
		}
	}
	
	public boolean getNull_WorkflowChartGroup2() {
		if ( data.has( "WorkflowChartGroup2" ) ) {
			return data.getNull( "WorkflowChartGroup2" );
		}
		else {
			return true;
		}
	}
	
	public void setNull_WorkflowChartGroup2() {
		data.setNull( "WorkflowChartGroup2" );
	}
	
	
	/**
	 * This returns the literal string "null" when the field is absent, matching the other three
	 * workflow chart getters.
	 */
	public String getWorkflowChart2() {
		if ( data.has( "WorkflowChart2" ) ) {
			return data.stringValue( "WorkflowChart2" );
		}
		else {
			return "null";
		}
	}
	
	public void setWorkflowChart2( String value ) {
		if ( data.has( "WorkflowChart2" ) ) {
			data.setValue( "WorkflowChart2", value );
		}
		else {
			throw new RuntimeException( "Cannot set value in field 'WorkflowChart2'." +
			                            "Field does not exist in '" + getCaption( true ) + "'" );
		}
	}
	
	public boolean getNull_WorkflowChart2() {
		if ( data.has( "WorkflowChart2" ) ) {
			return data.getNull( "WorkflowChart2" );
		}
		else {
			return true;
		}
	}
	
	public void setNull_WorkflowChart2() {
		data.setNull( "WorkflowChart2" );
	}
	
	
	public boolean getDisplayOverallSum() {
		if ( data.has( "DisplayOverallSum" ) ) {
			return data.booleanValue( "DisplayOverallSum" );
		}
		else {
			return false;
		}
	}
	
	public void setDisplayOverallSum( boolean value ) {
		if ( data.has( "DisplayOverallSum" ) ) {
			data.setValue( "DisplayOverallSum", value );
		}
		else {
			throw new RuntimeException( "Cannot set value in field 'DisplayOverallSum'." +
			                            "Field does not exist in '" + getCaption( true ) + "'" );
		}
	}
	
	public boolean getNull_DisplayOverallSum() {
		if ( data.has( "DisplayOverallSum" ) ) {
			return data.getNull( "DisplayOverallSum" );
		}
		else {
			return true;
		}
	}
	
	public void setNull_DisplayOverallSum() {
		data.setNull( "DisplayOverallSum" );
	}
	
	
	public boolean getTickets() {
		if ( data.has( "Tickets" ) ) {
			return data.booleanValue( "Tickets" );
		}
		else {
			return false;
		}
	}
	
	public void setTickets( boolean value ) {
		if ( data.has( "Tickets" ) ) {
			data.setValue( "Tickets", value );
		}
		else {
			throw new RuntimeException( "Cannot set value in field 'Tickets'." +
			                            "Field does not exist in '" + getCaption( true ) + "'" );
		}
	}
	
	public boolean getNull_Tickets() {
		if ( data.has( "Tickets" ) ) {
			return data.getNull( "Tickets" );
		}
		else {
			return true;
		}
	}
	
	public void setNull_Tickets() {
		data.setNull( "Tickets" );
	}
	
	
	/**
	 * The default is 0.0 when the field is absent. A stored 0.0 and a missing field give the same
	 * result here.
	 */
	public double getMaxAssessableTime() {
		if ( data.has( "MaxAssessableTime" ) ) {
			return data.doubleValue( "MaxAssessableTime" );
		}
		else {
			return 0.0;
		}
	}
	
	public void setMaxAssessableTime( double value ) {
		if ( data.has( "MaxAssessableTime" ) ) {
			data.setValue( "MaxAssessableTime", value );
		}
		else {
			throw new RuntimeException( "Cannot set value in field 'MaxAssessableTime'." +
			                            "Field does not exist in '" + getCaption( true ) + "'" );
		}
	}
	
	public boolean getNull_MaxAssessableTime() {
		if ( data.has( "MaxAssessableTime" ) ) {
			return data.getNull( "MaxAssessableTime" );
		}
		else {
			return true;
		}
	}
	
	public void setNull_MaxAssessableTime() {
		data.setNull( "MaxAssessableTime" );
	}
	
	
	/**
	 * This is the only boolean getter in this class whose default is true. A missing AddFromTo
	 * field therefore behaves as enabled, while every other missing flag here reads as false.
	 */
	public boolean getAddFromTo() {
		if ( data.has( "AddFromTo" ) ) {
			return data.booleanValue( "AddFromTo" );
		}
		else {
			return true;
		}
	}
	
	public void setAddFromTo( boolean value ) {
		if ( data.has( "AddFromTo" ) ) {
			data.setValue( "AddFromTo", value );
		}
		else {
			throw new RuntimeException( "Cannot set value in field 'AddFromTo'." +
			                            "Field does not exist in '" + getCaption( true ) + "'" );
		}
	}
	
	public boolean getNull_AddFromTo() {
		if ( data.has( "AddFromTo" ) ) {
			return data.getNull( "AddFromTo" );
		}
		else {
			return true;
		}
	}
	
	public void setNull_AddFromTo() {
		data.setNull( "AddFromTo" );
	}
	
	
	public boolean getHolidayForEntireDayOnly() {
		if ( data.has( "HolidayForEntireDayOnly" ) ) {
			return data.booleanValue( "HolidayForEntireDayOnly" );
		}
		else {
			return false;
		}
	}
	
	public void setHolidayForEntireDayOnly( boolean value ) {
		if ( data.has( "HolidayForEntireDayOnly" ) ) {
			data.setValue( "HolidayForEntireDayOnly", value );
		}
		else {
			throw new RuntimeException( "Cannot set value in field 'HolidayForEntireDayOnly'." +
			                            "Field does not exist in '" + getCaption( true ) + "'" );
		}
	}
	
	public boolean getNull_HolidayForEntireDayOnly() {
		if ( data.has( "HolidayForEntireDayOnly" ) ) {
			return data.getNull( "HolidayForEntireDayOnly" );
		}
		else {
			return true;
		}
	}
	
	public void setNull_HolidayForEntireDayOnly() {
		data.setNull( "HolidayForEntireDayOnly" );
	}
	
	
	public boolean getWarnJobTimesOnBankHoliday() {
		if ( data.has( "WarnJobTimesOnBankHoliday" ) ) {
			return data.booleanValue( "WarnJobTimesOnBankHoliday" );
		}
		else {
			return false;
		}
	}
	
	public void setWarnJobTimesOnBankHoliday( boolean value ) {
		if ( data.has( "WarnJobTimesOnBankHoliday" ) ) {
			data.setValue( "WarnJobTimesOnBankHoliday", value );
		}
		else {
			throw new RuntimeException( "Cannot set value in field 'WarnJobTimesOnBankHoliday'." +
			                            "Field does not exist in '" + getCaption( true ) + "'" );
		}
	}
	
	public boolean getNull_WarnJobTimesOnBankHoliday() {
		if ( data.has( "WarnJobTimesOnBankHoliday" ) ) {
			return data.getNull( "WarnJobTimesOnBankHoliday" );
		}
		else {
			return true;
		}
	}
	
	public void setNull_WarnJobTimesOnBankHoliday() {
		data.setNull( "WarnJobTimesOnBankHoliday" );
	}
	
	
	public boolean getCapAssessableToActualTime() {
		if ( data.has( "CapAssessableToActualTime" ) ) {
			return data.booleanValue( "CapAssessableToActualTime" );
		}
		else {
			return false;
		}
	}
	
	public void setCapAssessableToActualTime( boolean value ) {
		if ( data.has( "CapAssessableToActualTime" ) ) {
			data.setValue( "CapAssessableToActualTime", value );
		}
		else {
			throw new RuntimeException( "Cannot set value in field 'CapAssessableToActualTime'." +
			                            "Field does not exist in '" + getCaption( true ) + "'" );
		}
	}
	
	public boolean getNull_CapAssessableToActualTime() {
		if ( data.has( "CapAssessableToActualTime" ) ) {
			return data.getNull( "CapAssessableToActualTime" );
		}
		else {
			return true;
		}
	}
	
	public void setNull_CapAssessableToActualTime() {
		data.setNull( "CapAssessableToActualTime" );
	}
	
	
	/**
	 * When the field is absent, this returns the shared DEFAULT_OrderOfColumns constant, the same
	 * instance for every entity without the field.
	 */
	@SuppressWarnings("rawtypes")
	public Collection getOrderOfColumns() {
		if ( data.has( "OrderOfColumns" ) ) {
			return data.collectionValue( "OrderOfColumns" );
		}
		else {
			return DEFAULT_OrderOfColumns;
		}
	}
	
	public void setOrderOfColumns( @SuppressWarnings("rawtypes") Collection value ) {
		if ( data.has( "OrderOfColumns" ) ) {
			data.setValue( "OrderOfColumns", value );
		}
		else {
			throw new RuntimeException( "Cannot set value in field 'OrderOfColumns'." +
			                            "Field does not exist in '" + getCaption( true ) + "'" );
		}
	}
	
	public boolean getNull_OrderOfColumns() {
		if ( data.has( "OrderOfColumns" ) ) {
			return data.getNull( "OrderOfColumns" );
		}
		else {
			return true;
		}
	}
	
	public void setNull_OrderOfColumns() {
		data.setNull( "OrderOfColumns" );
	}
	
	
	/**
	 * When the field is absent, this returns the shared DEFAULT_ToolbarActions constant, the same
	 * instance for every entity without the field.
	 */
	@SuppressWarnings("rawtypes")
	public Collection getToolbarActions() {
		if ( data.has( "ToolbarActions" ) ) {
			return data.collectionValue( "ToolbarActions" );
		}
		else {
			return DEFAULT_ToolbarActions;
		}
	}
	
	public void setToolbarActions( @SuppressWarnings("rawtypes") Collection value ) {
		if ( data.has( "ToolbarActions" ) ) {
			data.setValue( "ToolbarActions", value );
		}
		else {
			throw new RuntimeException( "Cannot set value in field 'ToolbarActions'." +
			                            "Field does not exist in '" + getCaption( true ) + "'" );
		}
	}
	
	public boolean getNull_ToolbarActions() {
		if ( data.has( "ToolbarActions" ) ) {
			return data.getNull( "ToolbarActions" );
		}
		else {
			return true;
		}
	}
	
	public void setNull_ToolbarActions() {
		data.setNull( "ToolbarActions" );
	}
	
	
	public boolean getShowUseJob() {
		if ( data.has( "ShowUseJob" ) ) {
			return data.booleanValue( "ShowUseJob" );
		}
		else {
			return false;
		}
	}
	
	public void setShowUseJob( boolean value ) {
		if ( data.has( "ShowUseJob" ) ) {
			data.setValue( "ShowUseJob", value );
		}
		else {
			throw new RuntimeException( "Cannot set value in field 'ShowUseJob'." +
			                            "Field does not exist in '" + getCaption( true ) + "'" );
		}
	}
	
	public boolean getNull_ShowUseJob() {
		if ( data.has( "ShowUseJob" ) ) {
			return data.getNull( "ShowUseJob" );
		}
		else {
			return true;
		}
	}
	
	public void setNull_ShowUseJob() {
		data.setNull( "ShowUseJob" );
	}
	
	
	public boolean getShowPresence() {
		if ( data.has( "ShowPresence" ) ) {
			return data.booleanValue( "ShowPresence" );
		}
		else {
			return false;
		}
	}
	
	public void setShowPresence( boolean value ) {
		if ( data.has( "ShowPresence" ) ) {
			data.setValue( "ShowPresence", value );
		}
		else {
			throw new RuntimeException( "Cannot set value in field 'ShowPresence'." +
			                            "Field does not exist in '" + getCaption( true ) + "'" );
		}
	}
	
	public boolean getNull_ShowPresence() {
		if ( data.has( "ShowPresence" ) ) {
			return data.getNull( "ShowPresence" );
		}
		else {
			return true;
		}
	}
	
	public void setNull_ShowPresence() {
		data.setNull( "ShowPresence" );
	}
	
	
	/**
	 * The default is 0 when the field is absent. The value is read as an int, so any stored
	 * fractional value is taken as whatever data.intValue yields.
	 */
	public int getRoundToFullMinutes() {
		if ( data.has( "RoundToFullMinutes" ) ) {
			return data.intValue( "RoundToFullMinutes" );
		}
		else {
			return 0;
		}
	}
	
	/**
	 * Follows the same rule as the other setters: it writes only when the field already exists and
	 * otherwise throws a RuntimeException that names the entity caption.
	 */
	public void setRoundToFullMinutes( int value ) {
		if ( data.has( "RoundToFullMinutes" ) ) {
			data.setValue( "RoundToFullMinutes", value );
		}
		else {
			throw new RuntimeException( "Cannot set value in field 'RoundToFullMinutes'." +
			                            "Field does not exist in '" + getCaption( true ) + "'" );
		}
	}
	
	
}
