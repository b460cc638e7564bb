package de.norvovex.projectile.impl;
import com.infodesire.v20.entity.base.AbstractEntityImpl;
import de.norvovex.projectile.TimeTracker;

/**
 * Accessors for the time tracker settings. Each property reads its value from the data map,
 * falls back to a default when the field is absent, and throws when a setter is called on a
 * missing field. Companion null-check and reset methods are included.
 */
public class TimeTrackerImpl extends AbstractEntityImpl implements TimeTracker {

	/**
	 * Defaults to true when the field is absent, so an absent field and an explicit true read the
	 * same here.
	 */
	@Override
	public boolean getWithProjectNames( ) {

		// The presence check runs before the read so the data map is never asked for a key it does
		// not hold.
		if  ( data.has("WithProjectNames") ) { 
			return data.booleanValue( "WithProjectNames" );
		} else {
			return true;
		}

	}

	/**
	 * Only writes to a field already in the data map. An absent field raises a RuntimeException
	 * whose message names the entity by its caption, so the setter never adds new fields.
	 */
	@Override
	public void setWithProjectNames( boolean value ) {

		if ( data.has( "WithProjectNames" ) ) {
			data.setValue( "WithProjectNames", value );
		} else {
			throw new RuntimeException( "Cannot set value in field 'WithProjectNames'."
				+ "Field does not exist in '"+getCaption(true)+"'");
		}

	}

	/**
	 * Reports true when the field is absent, so callers cannot tell an absent field from a stored
	 * null. Note that the getter still returns true in that case, not false.
	 */
	@Override
	public boolean getNull_WithProjectNames( ) {

		if ( data.has( "WithProjectNames" ) ) {
			return data.getNull( "WithProjectNames" );
		} else {
			return true;
		}

	}

	/**
	 * Unlike the setter, this reset does not check whether the field exists first, so what happens
	 * on a missing field is left to the data map.
	 */
	@Override
	public void setNull_WithProjectNames( ) {

		data.setNull( "WithProjectNames" );

	}

	/**
	 * Defaults to false when the field is absent.
	 */
	@Override
	public boolean getUseNameOfTopProject( ) {

		if  ( data.has("UseNameOfTopProject") ) { 
			return data.booleanValue( "UseNameOfTopProject" );
		} else {
			return false;
		}

	}

	@Override
	public void setUseNameOfTopProject( boolean value ) {

		if ( data.has( "UseNameOfTopProject" ) ) {
			data.setValue( "UseNameOfTopProject", value );
		} else {
			throw new RuntimeException( "Cannot set value in field 'UseNameOfTopProject'."
				+ "Field does not exist in '"+getCaption(true)+"'");
		}

	}

	/**
	 * Returns true for an absent field, matching the other null checks in this class.
	 */
	@Override
	public boolean getNull_UseNameOfTopProject( ) {

		if ( data.has( "UseNameOfTopProject" ) ) {
			return data.getNull( "UseNameOfTopProject" );
		} else {
			return true;
		}

	}

	/**
	 * Resets the value without a presence check, unlike the setter.
	 */
	@Override
	public void setNull_UseNameOfTopProject( ) {

		data.setNull( "UseNameOfTopProject" );

	}

	/**
	 * Defaults to false when the field is absent.
	 */
	@Override
	public boolean getUseProjectAndTopProject( ) {

		if  ( data.has("UseProjectAndTopProject") ) { 
			return data.booleanValue( "UseProjectAndTopProject" );
		} else {
			return false;
		}

	}

	@Override
	public void setUseProjectAndTopProject( boolean value ) {

		if ( data.has( "UseProjectAndTopProject" ) ) {
			data.setValue( "UseProjectAndTopProject", value );
		} else {
			throw new RuntimeException( "Cannot set value in field 'UseProjectAndTopProject'."
				+ "Field does not exist in '"+getCaption(true)+"'");
		}

	}

	@Override
	public boolean getNull_UseProjectAndTopProject( ) {

		if ( data.has( "UseProjectAndTopProject" ) ) {
			return data.getNull( "UseProjectAndTopProject" );
		} else {
			return true;
		}

	}

	@Override
	public void setNull_UseProjectAndTopProject( ) {

		data.setNull( "UseProjectAndTopProject" );

	}

	/**
	 * Defaults to true when the field is absent, one of the few flags here whose absent value is
	 * true.
	 */
	@Override
	public boolean getJobDescriptionWithoutEmployee( ) {

		if  ( data.has("JobDescriptionWithoutEmployee") ) { 
			return data.booleanValue( "JobDescriptionWithoutEmployee" );
		} else {
			return true;
		}

	}

	@Override
	public void setJobDescriptionWithoutEmployee( boolean value ) {

		if ( data.has( "JobDescriptionWithoutEmployee" ) ) {
			data.setValue( "JobDescriptionWithoutEmployee", value );
		} else {
			throw new RuntimeException( "Cannot set value in field 'JobDescriptionWithoutEmployee'."
				+ "Field does not exist in '"+getCaption(true)+"'");
		}

	}

	@Override
	public boolean getNull_JobDescriptionWithoutEmployee( ) {

		if ( data.has( "JobDescriptionWithoutEmployee" ) ) {
			return data.getNull( "JobDescriptionWithoutEmployee" );
		} else {
			return true;
		}

	}

	@Override
	public void setNull_JobDescriptionWithoutEmployee( ) {

		data.setNull( "JobDescriptionWithoutEmployee" );

	}

	/**
	 * Defaults to false when the field is absent.
	 */
	@Override
	public boolean getJobDescriptionWithoutNumbers( ) {

		if  ( data.has("JobDescriptionWithoutNumbers") ) { 
			return data.booleanValue( "JobDescriptionWithoutNumbers" );
		} else {
			return false;
		}

	}

	@Override
	public void setJobDescriptionWithoutNumbers( boolean value ) {

		if ( data.has( "JobDescriptionWithoutNumbers" ) ) {
			data.setValue( "JobDescriptionWithoutNumbers", value );
		} else {
			throw new RuntimeException( "Cannot set value in field 'JobDescriptionWithoutNumbers'."
				+ "Field does not exist in '"+getCaption(true)+"'");
		}

	}

	@Override
	public boolean getNull_JobDescriptionWithoutNumbers( ) {

		if ( data.has( "JobDescriptionWithoutNumbers" ) ) {
			return data.getNull( "JobDescriptionWithoutNumbers" );
		} else {
			return true;
		}

	}

	@Override
	public void setNull_JobDescriptionWithoutNumbers( ) {

		data.setNull( "JobDescriptionWithoutNumbers" );

	}

	/**
	 * Defaults to false when the field is absent.
	 */
	@Override
	public boolean getJobDescriptionWithoutDescription( ) {

		if  ( data.has("JobDescriptionWithoutDescription") ) { 
			return data.booleanValue( "JobDescriptionWithoutDescription" );
		} else {
			return false;
		}

	}

	@Override
	public void setJobDescriptionWithoutDescription( boolean value ) {

		if ( data.has( "JobDescriptionWithoutDescription" ) ) {
			data.setValue( "JobDescriptionWithoutDescription", value );
		} else {
			throw new RuntimeException( "Cannot set value in field 'JobDescriptionWithoutDescription'."
				+ "Field does not exist in '"+getCaption(true)+"'");
		}

	}

	@Override
	public boolean getNull_JobDescriptionWithoutDescription( ) {

		if ( data.has( "JobDescriptionWithoutDescription" ) ) {
			return data.getNull( "JobDescriptionWithoutDescription" );
		} else {
			return true;
		}

	}

	@Override
	public void setNull_JobDescriptionWithoutDescription( ) {

		data.setNull( "JobDescriptionWithoutDescription" );

	}

	/**
	 * Defaults to false when the field is absent.
	 */
	@Override
	public boolean getProjectDescriptionWithoutNumber( ) {

		if  ( data.has("ProjectDescriptionWithoutNumber") ) { 
			return data.booleanValue( "ProjectDescriptionWithoutNumber" );
		} else {
			return false;
		}

	}

	@Override
	public void setProjectDescriptionWithoutNumber( boolean value ) {

		if ( data.has( "ProjectDescriptionWithoutNumber" ) ) {
			data.setValue( "ProjectDescriptionWithoutNumber", value );
		} else {
			throw new RuntimeException( "Cannot set value in field 'ProjectDescriptionWithoutNumber'."
				+ "Field does not exist in '"+getCaption(true)+"'");
		}

	}

	@Override
	public boolean getNull_ProjectDescriptionWithoutNumber( ) {

		if ( data.has( "ProjectDescriptionWithoutNumber" ) ) {
			return data.getNull( "ProjectDescriptionWithoutNumber" );
		} else {
			return true;
		}

	}

	@Override
	public void setNull_ProjectDescriptionWithoutNumber( ) {

		data.setNull( "ProjectDescriptionWithoutNumber" );

	}

	/**
	 * Falls back to 150 when the field is absent. A stored value is returned as is, with no range
	 * check, so zero or negative values pass through unchanged.
	 */
	@Override
	public int getMaxDescriptionLength( ) {

		if  ( data.has("MaxDescriptionLength") ) { 
			return data.intValue( "MaxDescriptionLength" );
		} else {
			return 150;
		}

	}

	/**
	 * Accepts any int without range checking, and throws only when the field is absent.
	 */
	@Override
	public void setMaxDescriptionLength( int value ) {

		if ( data.has( "MaxDescriptionLength" ) ) {
			data.setValue( "MaxDescriptionLength", value );
		} else {
			throw new RuntimeException( "Cannot set value in field 'MaxDescriptionLength'."
				+ "Field does not exist in '"+getCaption(true)+"'");
		}

	}

	@Override
	public boolean getNull_MaxDescriptionLength( ) {

		if ( data.has( "MaxDescriptionLength" ) ) {
			return data.getNull( "MaxDescriptionLength" );
		} else {
			return true;
		}

	}

	@Override
	public void setNull_MaxDescriptionLength( ) {

		data.setNull( "MaxDescriptionLength" );

	}

	/**
	 * The fallback is the interface constant DEFAULT_JobDescriptionConfig, not a null, so callers
	 * get that constant for an absent field.
	 */
	@Override
	public String getJobDescriptionConfig( ) {

		if  ( data.has("JobDescriptionConfig") ) { 
			return data.stringValue( "JobDescriptionConfig" );
		} else {
			return DEFAULT_JobDescriptionConfig;
		}

	}

	/**
	 * The value is passed through as given, so a null argument is handed to the data map
	 * unchanged.
	 */
	@Override
	public void setJobDescriptionConfig( String value ) {

		if ( data.has( "JobDescriptionConfig" ) ) {
			data.setValue( "JobDescriptionConfig", value );
		} else {
			throw new RuntimeException( "Cannot set value in field 'JobDescriptionConfig'."
				+ "Field does not exist in '"+getCaption(true)+"'");
		}

	}

	@Override
	public boolean getNull_JobDescriptionConfig( ) {

		if ( data.has( "JobDescriptionConfig" ) ) {
			return data.getNull( "JobDescriptionConfig" );
		} else {
			return true;
		}

	}

	@Override
	public void setNull_JobDescriptionConfig( ) {

		data.setNull( "JobDescriptionConfig" );

	}

	/**
	 * Defaults to false when the field is absent.
	 */
	@Override
	public boolean getFilter_WithSubProjects( ) {

		if  ( data.has("Filter_WithSubProjects") ) { 
			return data.booleanValue( "Filter_WithSubProjects" );
		} else {
			return false;
		}

	}

	@Override
	public void setFilter_WithSubProjects( boolean value ) {

		if ( data.has( "Filter_WithSubProjects" ) ) {
			data.setValue( "Filter_WithSubProjects", value );
		} else {
			throw new RuntimeException( "Cannot set value in field 'Filter_WithSubProjects'."
				+ "Field does not exist in '"+getCaption(true)+"'");
		}

	}

	@Override
	public boolean getNull_Filter_WithSubProjects( ) {

		if ( data.has( "Filter_WithSubProjects" ) ) {
			return data.getNull( "Filter_WithSubProjects" );
		} else {
			return true;
		}

	}

	@Override
	public void setNull_Filter_WithSubProjects( ) {

		data.setNull( "Filter_WithSubProjects" );

	}

	/**
	 * Defaults to true when the field is absent.
	 */
	@Override
	public boolean getFilter_FilterCustomers( ) {

		if  ( data.has("Filter_FilterCustomers") ) { 
			return data.booleanValue( "Filter_FilterCustomers" );
		} else {
			return true;
		}

	}

	@Override
	public void setFilter_FilterCustomers( boolean value ) {

		if ( data.has( "Filter_FilterCustomers" ) ) {
			data.setValue( "Filter_FilterCustomers", value );
		} else {
			throw new RuntimeException( "Cannot set value in field 'Filter_FilterCustomers'."
				+ "Field does not exist in '"+getCaption(true)+"'");
		}

	}

	@Override
	public boolean getNull_Filter_FilterCustomers( ) {

		if ( data.has( "Filter_FilterCustomers" ) ) {
			return data.getNull( "Filter_FilterCustomers" );
		} else {
			return true;
		}

	}

	@Override
	public void setNull_Filter_FilterCustomers( ) {

		data.setNull( "Filter_FilterCustomers" );

	}

	/**
	 * Defaults to false when the field is absent. Its sibling Filter_Project_Hierarchy1 is a
	 * String field, not a flag.
	 */
	@Override
	public boolean getFilter_Project_Hierarchy2( ) {

		if  ( data.has("Filter_Project_Hierarchy2") ) { 
			return data.booleanValue( "Filter_Project_Hierarchy2" );
		} else {
			return false;
		}

	}

	@Override
	public void setFilter_Project_Hierarchy2( boolean value ) {

		if ( data.has( "Filter_Project_Hierarchy2" ) ) {
			data.setValue( "Filter_Project_Hierarchy2", value );
		} else {
			throw new RuntimeException( "Cannot set value in field 'Filter_Project_Hierarchy2'."
				+ "Field does not exist in '"+getCaption(true)+"'");
		}

	}

	@Override
	public boolean getNull_Filter_Project_Hierarchy2( ) {

		if ( data.has( "Filter_Project_Hierarchy2" ) ) {
			return data.getNull( "Filter_Project_Hierarchy2" );
		} else {
			return true;
		}

	}

	@Override
	public void setNull_Filter_Project_Hierarchy2( ) {

		data.setNull( "Filter_Project_Hierarchy2" );

	}

	/**
	 * The fallback is the interface constant DEFAULT_Filter_Project_Hierarchy1 when the field is
	 * absent.
	 */
	@Override
	public String getFilter_Project_Hierarchy1( ) {

		if  ( data.has("Filter_Project_Hierarchy1") ) { 
			return data.stringValue( "Filter_Project_Hierarchy1" );
		} else {
			return DEFAULT_Filter_Project_Hierarchy1;
		}

	}

	@Override
	public void setFilter_Project_Hierarchy1( String value ) {

		if ( data.has( "Filter_Project_Hierarchy1" ) ) {
			data.setValue( "Filter_Project_Hierarchy1", value );
		} else {
			throw new RuntimeException( "Cannot set value in field 'Filter_Project_Hierarchy1'."
				+ "Field does not exist in '"+getCaption(true)+"'");
		}

	}

	@Override
	public boolean getNull_Filter_Project_Hierarchy1( ) {

		if ( data.has( "Filter_Project_Hierarchy1" ) ) {
			return data.getNull( "Filter_Project_Hierarchy1" );
		} else {
			return true;
		}

	}

	@Override
	public void setNull_Filter_Project_Hierarchy1( ) {

		data.setNull( "Filter_Project_Hierarchy1" );

	}

	/**
	 * Defaults to false when the field is absent.
	 */
	@Override
	public boolean getFilter_FilterRelease( ) {

		if  ( data.has("Filter_FilterRelease") ) { 
			return data.booleanValue( "Filter_FilterRelease" );
		} else {
			return false;
		}

	}

	@Override
	public void setFilter_FilterRelease( boolean value ) {

		if ( data.has( "Filter_FilterRelease" ) ) {
			data.setValue( "Filter_FilterRelease", value );
		} else {
			throw new RuntimeException( "Cannot set value in field 'Filter_FilterRelease'."
				+ "Field does not exist in '"+getCaption(true)+"'");
		}

	}

	@Override
	public boolean getNull_Filter_FilterRelease( ) {

		if ( data.has( "Filter_FilterRelease" ) ) {
			return data.getNull( "Filter_FilterRelease" );
		} else {
			return true;
		}

	}

	@Override
	public void setNull_Filter_FilterRelease( ) {

		data.setNull( "Filter_FilterRelease" );

	}

	/**
	 * Defaults to false when the field is absent.
	 */
	@Override
	public boolean getShowNoteFirst( ) {

		if  ( data.has("ShowNoteFirst") ) { 
			return data.booleanValue( "ShowNoteFirst" );
		} else {
			return false;
		}

	}

	@Override
	public void setShowNoteFirst( boolean value ) {

		if ( data.has( "ShowNoteFirst" ) ) {
			data.setValue( "ShowNoteFirst", value );
		} else {
			throw new RuntimeException( "Cannot set value in field 'ShowNoteFirst'."
				+ "Field does not exist in '"+getCaption(true)+"'");
		}

	}

	@Override
	public boolean getNull_ShowNoteFirst( ) {

		if ( data.has( "ShowNoteFirst" ) ) {
			return data.getNull( "ShowNoteFirst" );
		} else {
			return true;
		}

	}

	@Override
	public void setNull_ShowNoteFirst( ) {

		data.setNull( "ShowNoteFirst" );

	}

	/**
	 * Defaults to false when the field is absent.
	 */
	@Override
	public boolean getShowInternalNoteFirst( ) {

		if  ( data.has("ShowInternalNoteFirst") ) { 
			return data.booleanValue( "ShowInternalNoteFirst" );
		} else {
			return false;
		}

	}

	@Override
	public void setShowInternalNoteFirst( boolean value ) {

		if ( data.has( "ShowInternalNoteFirst" ) ) {
			data.setValue( "ShowInternalNoteFirst", value );
		} else {
			throw new RuntimeException( "Cannot set value in field 'ShowInternalNoteFirst'."
				+ "Field does not exist in '"+getCaption(true)+"'");
		}

	}

	@Override
	public boolean getNull_ShowInternalNoteFirst( ) {

		if ( data.has( "ShowInternalNoteFirst" ) ) {
			return data.getNull( "ShowInternalNoteFirst" );
		} else {
			return true;
		}

	}

	@Override
	public void setNull_ShowInternalNoteFirst( ) {

		data.setNull( "ShowInternalNoteFirst" );

	}

	/**
	 * Falls back to 5 when the field is absent. The stored value is returned unchecked.
	 */
	@Override
	public int getNewFieldCount( ) {

		if  ( data.has("NewFieldCount") ) { 
			return data.intValue( "NewFieldCount" );
		} else {
			return 5;
		}

	}

	@Override
	public void setNewFieldCount( int value ) {

		if ( data.has( "NewFieldCount" ) ) {
			data.setValue( "NewFieldCount", value );
		} else {
			throw new RuntimeException( "Cannot set value in field 'NewFieldCount'."
				+ "Field does not exist in '"+getCaption(true)+"'");
		}

	}

	@Override
	public boolean getNull_NewFieldCount( ) {

		if ( data.has( "NewFieldCount" ) ) {
			return data.getNull( "NewFieldCount" );
		} else {
			return true;
		}

	}

	@Override
	public void setNull_NewFieldCount( ) {

		data.setNull( "NewFieldCount" );

	}

	/**
	 * Falls back to 5 when the field is absent, the same as NewFieldCount. Each getter keeps its
	 * own literal, so changing one default does not change the other.
	 */
	@Override
	public int getAddNewFieldCount( ) {

		if  ( data.has("AddNewFieldCount") ) { 
			return data.intValue( "AddNewFieldCount" );
		} else {
			return 5;
		}

	}

	@Override
	public void setAddNewFieldCount( int value ) {

		if ( data.has( "AddNewFieldCount" ) ) {
			data.setValue( "AddNewFieldCount", value );
		} else {
			throw new RuntimeException( "Cannot set value in field 'AddNewFieldCount'."
				+ "Field does not exist in '"+getCaption(true)+"'");
		}

	}

	@Override
	public boolean getNull_AddNewFieldCount( ) {

		if ( data.has( "AddNewFieldCount" ) ) {
			return data.getNull( "AddNewFieldCount" );
		} else {
			return true;
		}

	}

	@Override
	public void setNull_AddNewFieldCount( ) {

		data.setNull( "AddNewFieldCount" );

	}

	/**
	 * Falls back to 0 when the field is absent. An absent field therefore reads the same as a
	 * stored 0, and only getNull_DurationFormat tells them apart.
	 */
	@Override
	public int getDurationFormat( ) {

		if  ( data.has("DurationFormat") ) { 
			return data.intValue( "DurationFormat" );
		} else {
			return 0;
		}

	}

	@Override
	public void setDurationFormat( int value ) {

		if ( data.has( "DurationFormat" ) ) {
			data.setValue( "DurationFormat", value );
		} else {
			throw new RuntimeException( "Cannot set value in field 'DurationFormat'."
				+ "Field does not exist in '"+getCaption(true)+"'");
		}

	}

	@Override
	public boolean getNull_DurationFormat( ) {

		if ( data.has( "DurationFormat" ) ) {
			return data.getNull( "DurationFormat" );
		} else {
			return true;
		}

	}

	@Override
	public void setNull_DurationFormat( ) {

		data.setNull( "DurationFormat" );

	}

	/**
	 * Falls back to 0 when the field is absent, so an absent field reads the same as a stored 0.
	 */
	@Override
	public int getDurationFormatTimeToCompletion( ) {

		if  ( data.has("DurationFormatTimeToCompletion") ) { 
			return data.intValue( "DurationFormatTimeToCompletion" );
		} else {
			return 0;
		}

	}

	@Override
	public void setDurationFormatTimeToCompletion( int value ) {

		if ( data.has( "DurationFormatTimeToCompletion" ) ) {
			data.setValue( "DurationFormatTimeToCompletion", value );
		} else {
			throw new RuntimeException( "Cannot set value in field 'DurationFormatTimeToCompletion'."
				+ "Field does not exist in '"+getCaption(true)+"'");
		}

	}

	@Override
	public boolean getNull_DurationFormatTimeToCompletion( ) {

		if ( data.has( "DurationFormatTimeToCompletion" ) ) {
			return data.getNull( "DurationFormatTimeToCompletion" );
		} else {
			return true;
		}

	}

	@Override
	public void setNull_DurationFormatTimeToCompletion( ) {

		data.setNull( "DurationFormatTimeToCompletion" );

	}

	/**
	 * Falls back to the literal "SELECTED_DAYS" when the field is absent. Any stored string is
	 * returned without checking it against known period names.
	 */
	@Override
	public String getDefaultTimeTrackerPeriod( ) {

		if  ( data.has("DefaultTimeTrackerPeriod") ) { 
			return data.stringValue( "DefaultTimeTrackerPeriod" );
		} else {
			return "SELECTED_DAYS";
		}

	}

	@Override
	public void setDefaultTimeTrackerPeriod( String value ) {

		if ( data.has( "DefaultTimeTrackerPeriod" ) ) {
			data.setValue( "DefaultTimeTrackerPeriod", value );
		} else {
			throw new RuntimeException( "Cannot set value in field 'DefaultTimeTrackerPeriod'."
				+ "Field does not exist in '"+getCaption(true)+"'");
		}

	}

	@Override
	public boolean getNull_DefaultTimeTrackerPeriod( ) {

		if ( data.has( "DefaultTimeTrackerPeriod" ) ) {
			return data.getNull( "DefaultTimeTrackerPeriod" );
		} else {
			return true;
		}

	}

	@Override
	public void setNull_DefaultTimeTrackerPeriod( ) {

		data.setNull( "DefaultTimeTrackerPeriod" );

	}

	/**
	 * Defaults to false when the field is absent.
	 */
	@Override
	public boolean getWarnOnOverwrite( ) {

		if  ( data.has("WarnOnOverwrite") ) { 
			return data.booleanValue( "WarnOnOverwrite" );
		} else {
			return false;
		}

	}

	@Override
	public void setWarnOnOverwrite( boolean value ) {

		if ( data.has( "WarnOnOverwrite" ) ) {
			data.setValue( "WarnOnOverwrite", value );
		} else {
			throw new RuntimeException( "Cannot set value in field 'WarnOnOverwrite'."
				+ "Field does not exist in '"+getCaption(true)+"'");
		}

	}

	@Override
	public boolean getNull_WarnOnOverwrite( ) {

		if ( data.has( "WarnOnOverwrite" ) ) {
			return data.getNull( "WarnOnOverwrite" );
		} else {
			return true;
		}

	}

	@Override
	public void setNull_WarnOnOverwrite( ) {

		data.setNull( "WarnOnOverwrite" );

	}

	/**
	 * Defaults to false when the field is absent.
	 */
	@Override
	public boolean getIgnoreProjectTimings( ) {

		if  ( data.has("IgnoreProjectTimings") ) { 
			return data.booleanValue( "IgnoreProjectTimings" );
		} else {
			return false;
		}

	}

	@Override
	public void setIgnoreProjectTimings( boolean value ) {

		if ( data.has( "IgnoreProjectTimings" ) ) {
			data.setValue( "IgnoreProjectTimings", value );
		} else {
			throw new RuntimeException( "Cannot set value in field 'IgnoreProjectTimings'."
				+ "Field does not exist in '"+getCaption(true)+"'");
		}

	}

	@Override
	public boolean getNull_IgnoreProjectTimings( ) {

		if ( data.has( "IgnoreProjectTimings" ) ) {
			return data.getNull( "IgnoreProjectTimings" );
		} else {
			return true;
		}

	}

	@Override
	public void setNull_IgnoreProjectTimings( ) {

		data.setNull( "IgnoreProjectTimings" );

	}

	/**
	 * Defaults to true when the field is absent.
	 */
	@Override
	public boolean getAllowChangeJobs( ) {

		if  ( data.has("AllowChangeJobs") ) { 
			return data.booleanValue( "AllowChangeJobs" );
		} else {
			return true;
		}

	}

	@Override
	public void setAllowChangeJobs( boolean value ) {

		if ( data.has( "AllowChangeJobs" ) ) {
			data.setValue( "AllowChangeJobs", value );
		} else {
			throw new RuntimeException( "Cannot set value in field 'AllowChangeJobs'."
				+ "Field does not exist in '"+getCaption(true)+"'");
		}

	}

	@Override
	public boolean getNull_AllowChangeJobs( ) {

		if ( data.has( "AllowChangeJobs" ) ) {
			return data.getNull( "AllowChangeJobs" );
		} else {
			return true;
		}

	}

	@Override
	public void setNull_AllowChangeJobs( ) {

		data.setNull( "AllowChangeJobs" );

	}

	/**
	 * Defaults to false when the field is absent.
	 */
	@Override
	public boolean getAllowFutureTracking( ) {

		if  ( data.has("AllowFutureTracking") ) { 
			return data.booleanValue( "AllowFutureTracking" );
		} else {
			return false;
		}

	}

	@Override
	public void setAllowFutureTracking( boolean value ) {

		if ( data.has( "AllowFutureTracking" ) ) {
			data.setValue( "AllowFutureTracking", value );
		} else {
			throw new RuntimeException( "Cannot set value in field 'AllowFutureTracking'."
				+ "Field does not exist in '"+getCaption(true)+"'");
		}

	}

	@Override
	public boolean getNull_AllowFutureTracking( ) {

		if ( data.has( "AllowFutureTracking" ) ) {
			return data.getNull( "AllowFutureTracking" );
		} else {
			return true;
		}

	}

	@Override
	public void setNull_AllowFutureTracking( ) {

		data.setNull( "AllowFutureTracking" );

	}

	/**
	 * Defaults to true when the field is absent.
	 */
	@Override
	public boolean getStopRunningJobsOnLeave( ) {

		if  ( data.has("StopRunningJobsOnLeave") ) { 
			return data.booleanValue( "StopRunningJobsOnLeave" );
		} else {
			return true;
		}

	}

	/**
	 * Throws when the field is absent, in the same way as every other setter here.
	 */
	@Override
	public void setStopRunningJobsOnLeave( boolean value ) {

		if ( data.has( "StopRunningJobsOnLeave" ) ) {
			data.setValue( "StopRunningJobsOnLeave", value );
		} else {
			throw new RuntimeException( "Cannot set value in field 'StopRunningJobsOnLeave'."
				+ "Field does not exist in '"+getCaption(true)+"'");
		}

	}

}
