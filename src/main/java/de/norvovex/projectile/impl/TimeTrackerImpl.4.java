package de.norvovex.projectile.impl;
import com.infodesire.v20.entity.base.AbstractEntityImpl;
import de.norvovex.projectile.TimeTracker;

import java.util.Collection;

/*
 * Accessors for the time tracker's settings: break and worktime limits, presence exclusions,
 * plausibility check, weekday breaks, job time configuration and job-creation flags. Each
 * getter reads its stored value or falls back to a default, and each setter writes an
 * existing value or throws.
 */
public class TimeTrackerImpl extends AbstractEntityImpl implements TimeTracker {




    @Override
    public boolean getNull_StopRunningJobsOnLeave() {
        // An absent field counts as null, so this returns true both when the field is missing and
        // when it holds no value. A missing field cannot be told apart from an empty one here.
        if( data.has( "StopRunningJobsOnLeave" ) ) {
            return data.getNull( "StopRunningJobsOnLeave" );
        }
        else {
            return true;
        }
    }


    @Override
    public void setNull_StopRunningJobsOnLeave() {
        // Unlike the typed setters, this does not check whether the field exists first, so a
        // missing field is handled however data.setNull handles it.
        data.setNull( "StopRunningJobsOnLeave" );
    }


    @Override
    public boolean getSuppressBreaks() {
        if( data.has( "SuppressBreaks" ) ) {
            return data.booleanValue( "SuppressBreaks" );
        }
        else {
            // The default applies only when the field is missing. A field that exists but holds
            // null is read through data.booleanValue, whose result is decided there.
            return false;
        }
    }


    @Override
    public void setSuppressBreaks( boolean value ) {
        // Writing is allowed only into a field the record already has. Missing fields are never
        // added on the fly, so a failed write leaves data unchanged.
        if( data.has( "SuppressBreaks" ) ) {
            data.setValue( "SuppressBreaks", value );
        }
        else {
            // The caption with true is put into the message so a failed write names the entity
            // whose record lacks the field.
            throw new RuntimeException( "Cannot set value in field 'SuppressBreaks'." +
                "Field does not exist in '" + getCaption( true ) + "'" );
        }
    }


    @Override
    public boolean getNull_SuppressBreaks() {
        // Returns true for a missing field as well as a null one, so a caller cannot use this to
        // tell whether the field can be written.
        if( data.has( "SuppressBreaks" ) ) {
            return data.getNull( "SuppressBreaks" );
        }
        else {
            return true;
        }
    }


    @Override
    public void setNull_SuppressBreaks() {
        // Clears the value without checking that the field exists, whereas setSuppressBreaks
        // throws in that case.
        data.setNull( "SuppressBreaks" );
    }


    @Override
    public boolean getNoWarningProjectTimes() {
        if( data.has( "NoWarningProjectTimes" ) ) {
            return data.booleanValue( "NoWarningProjectTimes" );
        }
        else {
            return false;
        }
    }


    @Override
    public void setNoWarningProjectTimes( boolean value ) {
        if( data.has( "NoWarningProjectTimes" ) ) {
            data.setValue( "NoWarningProjectTimes", value );
        }
        else {
            throw new RuntimeException( "Cannot set value in field 'NoWarningProjectTimes'." +
                "Field does not exist in '" + getCaption( true ) + "'" );
        }
    }


    @Override
    public boolean getNull_NoWarningProjectTimes() {
        if( data.has( "NoWarningProjectTimes" ) ) {
            return data.getNull( "NoWarningProjectTimes" );
        }
        else {
            return true;
        }
    }


    @Override
    public void setNull_NoWarningProjectTimes() {
        data.setNull( "NoWarningProjectTimes" );
    }


    @Override
    public double getMaximumAdvisedDailyWorktime() {
        if( data.has( "MaximumAdvisedDailyWorktime" ) ) {
            // A field that exists is read as a double and returned as stored, with no clamping to
            // the 0 to 24 range of the default.
            return data.doubleValue( "MaximumAdvisedDailyWorktime" );
        }
        else {
            // A missing field falls back to 24.0, which is the whole day if the unit is hours, so
            // the limit does not restrict anything.
            return 24.0;
        }
    }


    @Override
    public void setMaximumAdvisedDailyWorktime( double value ) {
        if( data.has( "MaximumAdvisedDailyWorktime" ) ) {
            // The value is stored as given: negative, zero or above 24 is not rejected here.
            data.setValue( "MaximumAdvisedDailyWorktime", value );
        }
        else {
            throw new RuntimeException( "Cannot set value in field 'MaximumAdvisedDailyWorktime'." +
                "Field does not exist in '" + getCaption( true ) + "'" );
        }
    }


    @Override
    public boolean getNull_MaximumAdvisedDailyWorktime() {
        if( data.has( "MaximumAdvisedDailyWorktime" ) ) {
            // Absent and null both report true, matching every other getNull_ accessor in this
            // class.
            return data.getNull( "MaximumAdvisedDailyWorktime" );
        }
        else {
            return true;
        }
    }


    @Override
    public void setNull_MaximumAdvisedDailyWorktime() {
        data.setNull( "MaximumAdvisedDailyWorktime" );
    }


    @Override
    public double getMaximumAdvisedDailyProjecttime() {
        if( data.has( "MaximumAdvisedDailyProjecttime" ) ) {
            return data.doubleValue( "MaximumAdvisedDailyProjecttime" );
        }
        else {
            // Same 24.0 fallback as the daily worktime limit, so a missing project time limit
            // never restricts anything either.
            return 24.0;
        }
    }


    @Override
    public void setMaximumAdvisedDailyProjecttime( double value ) {
        if( data.has( "MaximumAdvisedDailyProjecttime" ) ) {
            data.setValue( "MaximumAdvisedDailyProjecttime", value );
        }
        else {
            throw new RuntimeException( "Cannot set value in field 'MaximumAdvisedDailyProjecttime'." +
                "Field does not exist in '" + getCaption( true ) + "'" );
        }
    }


    @Override
    public boolean getNull_MaximumAdvisedDailyProjecttime() {
        if( data.has( "MaximumAdvisedDailyProjecttime" ) ) {
            return data.getNull( "MaximumAdvisedDailyProjecttime" );
        }
        else {
            return true;
        }
    }


    @Override
    public void setNull_MaximumAdvisedDailyProjecttime() {
        data.setNull( "MaximumAdvisedDailyProjecttime" );
    }


    @Override
    public double getMaximumAdvisedDailyTotaltime() {
        if( data.has( "MaximumAdvisedDailyTotaltime" ) ) {
            return data.doubleValue( "MaximumAdvisedDailyTotaltime" );
        }
        else {
            // Same 24.0 fallback as the other two daily limits. None of the three is compared
            // against another here.
            return 24.0;
        }
    }


    @Override
    public void setMaximumAdvisedDailyTotaltime( double value ) {
        if( data.has( "MaximumAdvisedDailyTotaltime" ) ) {
            data.setValue( "MaximumAdvisedDailyTotaltime", value );
        }
        else {
            throw new RuntimeException( "Cannot set value in field 'MaximumAdvisedDailyTotaltime'." +
                "Field does not exist in '" + getCaption( true ) + "'" );
        }
    }


    @Override
    public boolean getNull_MaximumAdvisedDailyTotaltime() {
        if( data.has( "MaximumAdvisedDailyTotaltime" ) ) {
            return data.getNull( "MaximumAdvisedDailyTotaltime" );
        }
        else {
            return true;
        }
    }


    @Override
    public void setNull_MaximumAdvisedDailyTotaltime() {
        data.setNull( "MaximumAdvisedDailyTotaltime" );
    }


    @Override
    public Collection getExcludePresenceFromTracking() {
        if( data.has( "ExcludePresenceFromTracking" ) ) {
            // Returns whatever collection the record holds. The element type is not fixed because
            // Collection is used raw.
            return data.collectionValue( "ExcludePresenceFromTracking" );
        }
        else {
            // The fallback is the shared DEFAULT_ constant, so every instance without this field
            // gets the same collection object.
            return DEFAULT_ExcludePresenceFromTracking;
        }
    }


    @Override
    public void setExcludePresenceFromTracking( Collection value ) {
        if( data.has( "ExcludePresenceFromTracking" ) ) {
            // The collection is handed to data.setValue as given, with no check for null or for
            // the types of its elements.
            data.setValue( "ExcludePresenceFromTracking", value );
        }
        else {
            throw new RuntimeException( "Cannot set value in field 'ExcludePresenceFromTracking'." +
                "Field does not exist in '" + getCaption( true ) + "'" );
        }
    }


    @Override
    public boolean getNull_ExcludePresenceFromTracking() {
        if( data.has( "ExcludePresenceFromTracking" ) ) {
            return data.getNull( "ExcludePresenceFromTracking" );
        }
        else {
            return true;
        }
    }


    @Override
    public void setNull_ExcludePresenceFromTracking() {
        data.setNull( "ExcludePresenceFromTracking" );
    }


    @Override
    public Collection getExcludePresenceFromTimeTracker() {
        if( data.has( "ExcludePresenceFromTimeTracker" ) ) {
            return data.collectionValue( "ExcludePresenceFromTimeTracker" );
        }
        else {
            // Falls back to the shared DEFAULT_ constant, like the tracking exclusion list.
            return DEFAULT_ExcludePresenceFromTimeTracker;
        }
    }


    @Override
    public void setExcludePresenceFromTimeTracker( Collection value ) {
        if( data.has( "ExcludePresenceFromTimeTracker" ) ) {
            data.setValue( "ExcludePresenceFromTimeTracker", value );
        }
        else {
            throw new RuntimeException( "Cannot set value in field 'ExcludePresenceFromTimeTracker'." +
                "Field does not exist in '" + getCaption( true ) + "'" );
        }
    }


    @Override
    public boolean getNull_ExcludePresenceFromTimeTracker() {
        if( data.has( "ExcludePresenceFromTimeTracker" ) ) {
            return data.getNull( "ExcludePresenceFromTimeTracker" );
        }
        else {
            return true;
        }
    }


    @Override
    public void setNull_ExcludePresenceFromTimeTracker() {
        data.setNull( "ExcludePresenceFromTimeTracker" );
    }


    @Override
    public String getCustomerPlausiCheck() {
        if( data.has( "CustomerPlausiCheck" ) ) {
            return data.stringValue( "CustomerPlausiCheck" );
        }
        else {
            // Only a missing field yields the DEFAULT_ constant. An existing field is returned
            // through data.stringValue, even when it holds null or an empty string.
            return DEFAULT_CustomerPlausiCheck;
        }
    }


    @Override
    public void setCustomerPlausiCheck( String value ) {
        if( data.has( "CustomerPlausiCheck" ) ) {
            // Any string, including null, is passed on to data.setValue unchecked. The field has
            // to exist already.
            data.setValue( "CustomerPlausiCheck", value );
        }
        else {
            throw new RuntimeException( "Cannot set value in field 'CustomerPlausiCheck'." +
                "Field does not exist in '" + getCaption( true ) + "'" );
        }
    }


    @Override
    public boolean getNull_CustomerPlausiCheck() {
        if( data.has( "CustomerPlausiCheck" ) ) {
            return data.getNull( "CustomerPlausiCheck" );
        }
        else {
            return true;
        }
    }


    @Override
    public void setNull_CustomerPlausiCheck() {
        data.setNull( "CustomerPlausiCheck" );
    }


    @Override
    public String getBreaksMonday() {
        if( data.has( "BreaksMonday" ) ) {
            return data.stringValue( "BreaksMonday" );
        }
        else {
            // Each weekday has its own field and its own DEFAULT_ constant, so changing the
            // default for one day leaves the other six alone.
            return DEFAULT_BreaksMonday;
        }
    }


    @Override
    public void setBreaksMonday( String value ) {
        if( data.has( "BreaksMonday" ) ) {
            // The breaks string is stored verbatim. Its format is not parsed or checked here.
            data.setValue( "BreaksMonday", value );
        }
        else {
            throw new RuntimeException( "Cannot set value in field 'BreaksMonday'." +
                "Field does not exist in '" + getCaption( true ) + "'" );
        }
    }


    @Override
    public boolean getNull_BreaksMonday() {
        if( data.has( "BreaksMonday" ) ) {
            return data.getNull( "BreaksMonday" );
        }
        else {
            return true;
        }
    }


    @Override
    public void setNull_BreaksMonday() {
        data.setNull( "BreaksMonday" );
    }


    @Override
    public String getBreaksTuesday() {
        if( data.has( "BreaksTuesday" ) ) {
            return data.stringValue( "BreaksTuesday" );
        }
        else {
            return DEFAULT_BreaksTuesday;
        }
    }


    @Override
    public void setBreaksTuesday( String value ) {
        if( data.has( "BreaksTuesday" ) ) {
            data.setValue( "BreaksTuesday", value );
        }
        else {
            throw new RuntimeException( "Cannot set value in field 'BreaksTuesday'." +
                "Field does not exist in '" + getCaption( true ) + "'" );
        }
    }


    @Override
    public boolean getNull_BreaksTuesday() {
        if( data.has( "BreaksTuesday" ) ) {
            return data.getNull( "BreaksTuesday" );
        }
        else {
            return true;
        }
    }


    @Override
    public void setNull_BreaksTuesday() {
        data.setNull( "BreaksTuesday" );
    }


    @Override
    public String getBreaksWednesday() {
        if( data.has( "BreaksWednesday" ) ) {
            return data.stringValue( "BreaksWednesday" );
        }
        else {
            return DEFAULT_BreaksWednesday;
        }
    }


    @Override
    public void setBreaksWednesday( String value ) {
        if( data.has( "BreaksWednesday" ) ) {
            data.setValue( "BreaksWednesday", value );
        }
        else {
            throw new RuntimeException( "Cannot set value in field 'BreaksWednesday'." +
                "Field does not exist in '" + getCaption( true ) + "'" );
        }
    }


    @Override
    public boolean getNull_BreaksWednesday() {
        if( data.has( "BreaksWednesday" ) ) {
            return data.getNull( "BreaksWednesday" );
        }
        else {
            return true;
        }
    }


    @Override
    public void setNull_BreaksWednesday() {
        data.setNull( "BreaksWednesday" );
    }


    @Override
    public String getBreaksThursday() {
        if( data.has( "BreaksThursday" ) ) {
            return data.stringValue( "BreaksThursday" );
        }
        else {
            return DEFAULT_BreaksThursday;
        }
    }


    @Override
    public void setBreaksThursday( String value ) {
        if( data.has( "BreaksThursday" ) ) {
            data.setValue( "BreaksThursday", value );
        }
        else {
            throw new RuntimeException( "Cannot set value in field 'BreaksThursday'." +
                "Field does not exist in '" + getCaption( true ) + "'" );
        }
    }


    @Override
    public boolean getNull_BreaksThursday() {
        if( data.has( "BreaksThursday" ) ) {
            return data.getNull( "BreaksThursday" );
        }
        else {
            return true;
        }
    }


    @Override
    public void setNull_BreaksThursday() {
        data.setNull( "BreaksThursday" );
    }


    @Override
    public String getBreaksFriday() {
        if( data.has( "BreaksFriday" ) ) {
            return data.stringValue( "BreaksFriday" );
        }
        else {
            return DEFAULT_BreaksFriday;
        }
    }


    @Override
    public void setBreaksFriday( String value ) {
        if( data.has( "BreaksFriday" ) ) {
            data.setValue( "BreaksFriday", value );
        }
        else {
            throw new RuntimeException( "Cannot set value in field 'BreaksFriday'." +
                "Field does not exist in '" + getCaption( true ) + "'" );
        }
    }


    @Override
    public boolean getNull_BreaksFriday() {
        if( data.has( "BreaksFriday" ) ) {
            return data.getNull( "BreaksFriday" );
        }
        else {
            return true;
        }
    }


    @Override
    public void setNull_BreaksFriday() {
        data.setNull( "BreaksFriday" );
    }


    @Override
    public String getBreaksSaturday() {
        if( data.has( "BreaksSaturday" ) ) {
            return data.stringValue( "BreaksSaturday" );
        }
        else {
            return DEFAULT_BreaksSaturday;
        }
    }


    @Override
    public void setBreaksSaturday( String value ) {
        if( data.has( "BreaksSaturday" ) ) {
            data.setValue( "BreaksSaturday", value );
        }
        else {
            throw new RuntimeException( "Cannot set value in field 'BreaksSaturday'." +
                "Field does not exist in '" + getCaption( true ) + "'" );
        }
    }


    @Override
    public boolean getNull_BreaksSaturday() {
        if( data.has( "BreaksSaturday" ) ) {
            return data.getNull( "BreaksSaturday" );
        }
        else {
            return true;
        }
    }


    @Override
    public void setNull_BreaksSaturday() {
        data.setNull( "BreaksSaturday" );
    }


    @Override
    public String getBreaksSunday() {
        if( data.has( "BreaksSunday" ) ) {
            return data.stringValue( "BreaksSunday" );
        }
        else {
            return DEFAULT_BreaksSunday;
        }
    }


    @Override
    public void setBreaksSunday( String value ) {
        if( data.has( "BreaksSunday" ) ) {
            data.setValue( "BreaksSunday", value );
        }
        else {
            throw new RuntimeException( "Cannot set value in field 'BreaksSunday'." +
                "Field does not exist in '" + getCaption( true ) + "'" );
        }
    }


    @Override
    public boolean getNull_BreaksSunday() {
        if( data.has( "BreaksSunday" ) ) {
            return data.getNull( "BreaksSunday" );
        }
        else {
            return true;
        }
    }


    @Override
    public void setNull_BreaksSunday() {
        data.setNull( "BreaksSunday" );
    }


    @Override
    public String getJobTimeConfig() {
        if( data.has( "JobTimeConfig" ) ) {
            return data.stringValue( "JobTimeConfig" );
        }
        else {
            // Falls back to the DEFAULT_ constant when the record has no such field.
            return DEFAULT_JobTimeConfig;
        }
    }


    @Override
    public void setJobTimeConfig( String value ) {
        if( data.has( "JobTimeConfig" ) ) {
            // The configuration string is stored without validation, so a malformed value is only
            // noticed wherever it is read.
            data.setValue( "JobTimeConfig", value );
        }
        else {
            throw new RuntimeException( "Cannot set value in field 'JobTimeConfig'." +
                "Field does not exist in '" + getCaption( true ) + "'" );
        }
    }


    @Override
    public boolean getNull_JobTimeConfig() {
        if( data.has( "JobTimeConfig" ) ) {
            return data.getNull( "JobTimeConfig" );
        }
        else {
            return true;
        }
    }


    @Override
    public void setNull_JobTimeConfig() {
        data.setNull( "JobTimeConfig" );
    }


    @Override
    public boolean getButton_Create() {
        if( data.has( "Button_Create" ) ) {
            return data.booleanValue( "Button_Create" );
        }
        else {
            // Defaults to true when the field is missing, so the create action stays enabled for
            // records that lack the field.
            return true;
        }
    }


    @Override
    public void setButton_Create( boolean value ) {
        if( data.has( "Button_Create" ) ) {
            data.setValue( "Button_Create", value );
        }
        else {
            throw new RuntimeException( "Cannot set value in field 'Button_Create'." +
                "Field does not exist in '" + getCaption( true ) + "'" );
        }
    }


    @Override
    public boolean getNull_Button_Create() {
        if( data.has( "Button_Create" ) ) {
            // A missing Button_Create reads as null here while getButton_Create reports true, so
            // these two accessors disagree on whether a value is present.
            return data.getNull( "Button_Create" );
        }
        else {
            return true;
        }
    }


    @Override
    public void setNull_Button_Create() {
        data.setNull( "Button_Create" );
    }


    @Override
    public boolean getCreateJob_ProjectRestriction() {
        if( data.has( "CreateJob_ProjectRestriction" ) ) {
            return data.booleanValue( "CreateJob_ProjectRestriction" );
        }
        else {
            // A missing field means the project restriction is on. These boolean defaults are not
            // all the same: some fall back to true, others to false.
            return true;
        }
    }


    @Override
    public void setCreateJob_ProjectRestriction( boolean value ) {
        if( data.has( "CreateJob_ProjectRestriction" ) ) {
            data.setValue( "CreateJob_ProjectRestriction", value );
        }
        else {
            throw new RuntimeException( "Cannot set value in field 'CreateJob_ProjectRestriction'." +
                "Field does not exist in '" + getCaption( true ) + "'" );
        }
    }


    @Override
    public boolean getNull_CreateJob_ProjectRestriction() {
        if( data.has( "CreateJob_ProjectRestriction" ) ) {
            // Null-check and value getter differ for a missing field: this says null while the
            // getter returns the true default.
            return data.getNull( "CreateJob_ProjectRestriction" );
        }
        else {
            return true;
        }
    }


    @Override
    public void setNull_CreateJob_ProjectRestriction() {
        data.setNull( "CreateJob_ProjectRestriction" );
    }


    @Override
    public boolean getCreateJob_DefaultOccupation() {
        if( data.has( "CreateJob_DefaultOccupation" ) ) {
            return data.booleanValue( "CreateJob_DefaultOccupation" );
        }
        else {
            // Defaults to true when missing, like the other CreateJob_ flags that enable a
            // behaviour.
            return true;
        }
    }


    @Override
    public void setCreateJob_DefaultOccupation( boolean value ) {
        if( data.has( "CreateJob_DefaultOccupation" ) ) {
            data.setValue( "CreateJob_DefaultOccupation", value );
        }
        else {
            throw new RuntimeException( "Cannot set value in field 'CreateJob_DefaultOccupation'." +
                "Field does not exist in '" + getCaption( true ) + "'" );
        }
    }


    @Override
    public boolean getNull_CreateJob_DefaultOccupation() {
        if( data.has( "CreateJob_DefaultOccupation" ) ) {
            return data.getNull( "CreateJob_DefaultOccupation" );
        }
        else {
            return true;
        }
    }


    @Override
    public void setNull_CreateJob_DefaultOccupation() {
        data.setNull( "CreateJob_DefaultOccupation" );
    }


    @Override
    public boolean getCreateJob_HideOccupation() {
        if( data.has( "CreateJob_HideOccupation" ) ) {
            return data.booleanValue( "CreateJob_HideOccupation" );
        }
        else {
            // Defaults to false when missing, so the occupation is not hidden unless the record
            // says so.
            return false;
        }
    }


    @Override
    public void setCreateJob_HideOccupation( boolean value ) {
        if( data.has( "CreateJob_HideOccupation" ) ) {
            data.setValue( "CreateJob_HideOccupation", value );
        }
        else {
            throw new RuntimeException( "Cannot set value in field 'CreateJob_HideOccupation'." +
                "Field does not exist in '" + getCaption( true ) + "'" );
        }
    }


    @Override
    public boolean getNull_CreateJob_HideOccupation() {
        if( data.has( "CreateJob_HideOccupation" ) ) {
            return data.getNull( "CreateJob_HideOccupation" );
        }
        else {
            return true;
        }
    }


    @Override
    public void setNull_CreateJob_HideOccupation() {
        data.setNull( "CreateJob_HideOccupation" );
    }


    @Override
    public boolean getCreateJob_OnlyOneJob() {
        if( data.has( "CreateJob_OnlyOneJob" ) ) {
            return data.booleanValue( "CreateJob_OnlyOneJob" );
        }
        else {
            // Defaults to true when missing, so the single-job rule applies for records without
            // the field.
            return true;
        }
    }


    @Override
    public void setCreateJob_OnlyOneJob( boolean value ) {
        if( data.has( "CreateJob_OnlyOneJob" ) ) {
            data.setValue( "CreateJob_OnlyOneJob", value );
        }
        else {
            throw new RuntimeException( "Cannot set value in field 'CreateJob_OnlyOneJob'." +
                "Field does not exist in '" + getCaption( true ) + "'" );
        }
    }


    @Override
    public boolean getNull_CreateJob_OnlyOneJob() {
        if( data.has( "CreateJob_OnlyOneJob" ) ) {
            return data.getNull( "CreateJob_OnlyOneJob" );
        }
        else {
            return true;
        }
    }


    @Override
    public void setNull_CreateJob_OnlyOneJob() {
        data.setNull( "CreateJob_OnlyOneJob" );
    }


    @Override
    public boolean getCreateJob_OnlyOneJobPerStructure() {
        if( data.has( "CreateJob_OnlyOneJobPerStructure" ) ) {
            return data.booleanValue( "CreateJob_OnlyOneJobPerStructure" );
        }
        else {
            // Defaults to true when missing, matching CreateJob_OnlyOneJob.
            return true;
        }
    }


    @Override
    public void setCreateJob_OnlyOneJobPerStructure( boolean value ) {
        if( data.has( "CreateJob_OnlyOneJobPerStructure" ) ) {
            data.setValue( "CreateJob_OnlyOneJobPerStructure", value );
        }
        else {
            throw new RuntimeException( "Cannot set value in field 'CreateJob_OnlyOneJobPerStructure'." +
                "Field does not exist in '" + getCaption( true ) + "'" );
        }
    }


    @Override
    public boolean getNull_CreateJob_OnlyOneJobPerStructure() {
        if( data.has( "CreateJob_OnlyOneJobPerStructure" ) ) {
            return data.getNull( "CreateJob_OnlyOneJobPerStructure" );
        }
        else {
            return true;
        }
    }


    @Override
    public void setNull_CreateJob_OnlyOneJobPerStructure() {
        data.setNull( "CreateJob_OnlyOneJobPerStructure" );
    }


    @Override
    public boolean getCreateJob_ShowAllFields() {
        if( data.has( "CreateJob_ShowAllFields" ) ) {
            return data.booleanValue( "CreateJob_ShowAllFields" );
        }
        else {
            // Defaults to false when missing, so the full field set is not shown unless it is
            // stored as true.
            return false;
        }
    }


    @Override
    public void setCreateJob_ShowAllFields( boolean value ) {
        if( data.has( "CreateJob_ShowAllFields" ) ) {
            data.setValue( "CreateJob_ShowAllFields", value );
        }
        else {
            throw new RuntimeException( "Cannot set value in field 'CreateJob_ShowAllFields'." +
                "Field does not exist in '" + getCaption( true ) + "'" );
        }
    }


    @Override
    public boolean getNull_CreateJob_ShowAllFields() {
        if( data.has( "CreateJob_ShowAllFields" ) ) {
            return data.getNull( "CreateJob_ShowAllFields" );
        }
        else {
            return true;
        }
    }


    @Override
    public void setNull_CreateJob_ShowAllFields() {
        data.setNull( "CreateJob_ShowAllFields" );
    }


    @Override
    public boolean getCreateJob_SubProjectsOnly() {
        if( data.has( "CreateJob_SubProjectsOnly" ) ) {
            return data.booleanValue( "CreateJob_SubProjectsOnly" );
        }
        else {
            // Defaults to false when missing, so sub-projects are not the only choice unless the
            // flag is stored.
            return false;
        }
    }


    @Override
    public void setCreateJob_SubProjectsOnly( boolean value ) {
        if( data.has( "CreateJob_SubProjectsOnly" ) ) {
            data.setValue( "CreateJob_SubProjectsOnly", value );
        }
        else {
            throw new RuntimeException( "Cannot set value in field 'CreateJob_SubProjectsOnly'." +
                "Field does not exist in '" + getCaption( true ) + "'" );
        }
    }


    @Override
    public boolean getNull_CreateJob_SubProjectsOnly() {
        if( data.has( "CreateJob_SubProjectsOnly" ) ) {
            return data.getNull( "CreateJob_SubProjectsOnly" );
        }
        else {
            return true;
        }
    }


    @Override
    public void setNull_CreateJob_SubProjectsOnly() {
        data.setNull( "CreateJob_SubProjectsOnly" );
    }


    @Override
    public boolean getCreateJob_ProjectCaptionIncludeTopProject() {
        if( data.has( "CreateJob_ProjectCaptionIncludeTopProject" ) ) {
            return data.booleanValue( "CreateJob_ProjectCaptionIncludeTopProject" );
        }
        else {
            // Defaults to false when missing, so the top project is left out of the caption unless
            // the flag is stored.
            return false;
        }
    }

}
