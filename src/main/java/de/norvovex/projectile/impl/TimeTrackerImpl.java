package de.norvovex.projectile.impl;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.entity.EntityRealm;
import com.infodesire.v20.entity.base.AbstractEntityImpl;
import com.infodesire.v20.entity.base.AbstractEntityRealm;
import com.infodesire.v20.entity.base.DocumentNamedDataSupport;
import com.infodesire.v20.entity.base.NamedDataSupport;
import com.infodesire.v20.entity.base.SimpleNamedDataSupport;

import de.norvovex.projectile.ProjectileConfigRealmType;
import de.norvovex.projectile.TimeTracker;

import java.util.Collection;

/**
 * Entity wrapper for a time tracker configuration. Every property lives in the shared data store
 * under a string key that matches the property name. Renaming a key breaks reading of data already
 * stored under the old name. Optional fields are guarded by data.has, so one class can serve
 * records whose schema lacks some fields.
 */
public class TimeTrackerImpl
    extends AbstractEntityImpl
    implements TimeTracker
{
    private static final long serialVersionUID = 1L;

    /**
     * Wraps existing named data as it is, keyed by the "Name" field used as this entity's naming
     * property.
     */
    public TimeTrackerImpl(
        EntityRealm realm,
        NamedDataSupport data ) {
        super(
            realm,
            ProjectileConfigRealmType.TIME_TRACKER,
            data,
            "Name"
            );
    }

    /**
     * Adapts a document into named data. The cast means the realm passed in must be an
     * AbstractEntityRealm, or a ClassCastException is thrown before the super constructor runs.
     */
    public TimeTrackerImpl(
        EntityRealm realm,
        Document document ) {
        super(
            realm,
            ProjectileConfigRealmType.TIME_TRACKER,
            new DocumentNamedDataSupport( (AbstractEntityRealm)realm, document ),
            "Name"
            );
    }

    /**
     * Starts with empty in-memory data, so all optional fields fall back to their defaults until
     * they are set.
     */
    public TimeTrackerImpl(
        EntityRealm realm ) {
        super(
            realm,
            ProjectileConfigRealmType.TIME_TRACKER,
            new SimpleNamedDataSupport(),
            "Name"
            );
    }

    /**
     * Reuses the other entity's data object rather than copying it. Both entities then read and
     * write the same values.
     */
    public TimeTrackerImpl(
        EntityRealm realm,
        AbstractEntityImpl entity ) {
        super(
            realm,
            ProjectileConfigRealmType.TIME_TRACKER,
            entity.getData(),
            "Name"
            );
    }

    /**
     * Both arguments must be TimeTrackerImpl instances. Any other TimeTracker implementation fails
     * the cast with a ClassCastException.
     */
    public TimeTrackerImpl(
        TimeTracker master,
        TimeTracker child ) {
        super(
            (TimeTrackerImpl)master,
            (TimeTrackerImpl)child
            );
    }

    @Override
    public String getName() {
        // Name, Role, UseFeature and ConfigurationScript are read without a has check, so these
        // fields are treated as always present in the schema.
        return data.stringValue("Name");
    }

    /**
     * Sets the name
     * @param value the name
     */
    @Override
    public void setName(String value) {
        // Unguarded write. Unlike the optional fields below, no existence check is made.
        data.setValue(
            "Name",
            value
            );
    }

    @Override
    public boolean getNull_Name() {
        // Reports the store's null flag directly, with no fallback for a missing field.
        return data.getNull(
            "Name"
            );
    }

    /**
     * sets the value to "null"
     */
    @Override
    public void setNull_Name() {
        data.setNull(
            "Name"
            );
    }

	@Override
	public String getRole() {
		return data.stringValue("Role");
	}

	@Override
	public void setRole(String value) {
        data.setValue(
            "Role",
            value
            );
	}

    @Override
    public boolean getNull_Role() {
        return data.getNull(
            "Role"
            );
    }

    @Override
    public void setNull_Role() {
        data.setNull(
            "Role"
            );
    }

	@Override
	public boolean getUseFeature() {
		// Read straight from the store with no false default. An unset value is left to
		// booleanValue to handle.
		return data.booleanValue("UseFeature");
	}

	@Override
	public void setUseFeature(boolean value) {
        data.setValue(
            "UseFeature",
            value
            );
	}

    @Override
    public boolean getNull_UseFeature() {
        return data.getNull(
            "UseFeature"
            );
    }

    @Override
    public void setNull_UseFeature() {
        data.setNull(
            "UseFeature"
            );
    }

	@Override
	public String getConfigurationScript() {
		// The script is kept and returned as plain text. Nothing here parses or runs it.
		return data.stringValue("ConfigurationScript");
	}

	@Override
	public void setConfigurationScript(String value) {
        data.setValue(
            "ConfigurationScript",
            value
            );
	}

    @Override
    public boolean getNull_ConfigurationScript() {
        return data.getNull(
            "ConfigurationScript"
            );
    }

    @Override
    public void setNull_ConfigurationScript() {
        data.setNull(
            "ConfigurationScript"
            );
    }

    @Override
    public String getProjectManagerTrackingAccess() {
        // The has check comes before stringValue so that a record whose schema lacks the field
        // yields the default instead of going to the store for an unknown key.
        if (data.has("ProjectManagerTrackingAccess")) {
            return data.stringValue(
                "ProjectManagerTrackingAccess"
                );
        } else {
            // A record without this field reads as this fixed string instead of null. The getNull_
            // partner still reports true in that case, so callers see the default value together
            // with a null flag.
            return "8,7,4";
        }
    }

    @Override
    public void setProjectManagerTrackingAccess(
        String value)
    {
        // Writes are accepted only when the record's schema carries the field. Unlike the getter,
        // there is no silent fallback: a missing field throws, so a caller cannot believe it
        // stored a value that would never be persisted.
        if (data.has("ProjectManagerTrackingAccess")) {
            data.setValue(
                "ProjectManagerTrackingAccess",
                value
                );
        } else {
            // The caption is built with getCaption(true) so the message names the affected record.
            // Any caller that sets optional fields on records of mixed schemas must expect this
            // unchecked exception.
            throw new RuntimeException(
                "Cannot set value in field 'ProjectManagerTrackingAccess'."+
                "Field does not exist in '"+getCaption(true)+"'"
                );
        }
    }

    @Override
    public boolean getNull_ProjectManagerTrackingAccess() {
        // A field missing from the schema counts as null here. This keeps getNull_ consistent with
        // "no stored value", even while the getter hands back a default.
        if (data.has("ProjectManagerTrackingAccess")) {
            return data.getNull(
                "ProjectManagerTrackingAccess"
                );
        } else {
            return true;
        }
    }

    @Override
    public void setNull_ProjectManagerTrackingAccess() {
        // There is no has check here, so this call goes straight to the data store even for a
        // field the schema may lack. How that is handled is left to the store's setNull.
        data.setNull(
            "ProjectManagerTrackingAccess"
            );
    }

    @Override
    public String getUnitManagerTrackingAccess() {
        if (data.has("UnitManagerTrackingAccess")) {
            return data.stringValue(
                "UnitManagerTrackingAccess"
                );
        } else {
            // Same fixed fallback as the project manager field. The two defaults are separate
            // literals, so changing one does not change the other.
            return "8,7,4";
        }
    }

    @Override
    public void setUnitManagerTrackingAccess(
        String value)
    {
        // As with the other optional fields, the setter refuses to write when the schema lacks the
        // field, and throws instead.
        if (data.has("UnitManagerTrackingAccess")) {
            data.setValue(
                "UnitManagerTrackingAccess",
                value
                );
        } else {
            throw new RuntimeException(
                "Cannot set value in field 'UnitManagerTrackingAccess'."+
                "Field does not exist in '"+getCaption(true)+"'"
                );
        }
    }

    @Override
    public boolean getNull_UnitManagerTrackingAccess() {
        // A missing field reports null, matching the fixed fallback returned by the getter.
        if (data.has("UnitManagerTrackingAccess")) {
            return data.getNull(
                "UnitManagerTrackingAccess"
                );
        } else {
            return true;
        }
    }

    @Override
    public void setNull_UnitManagerTrackingAccess() {
        data.setNull(
            "UnitManagerTrackingAccess"
            );
    }

    @Override
    public Collection getGeneralGroupTrackingAccess() {
        if (data.has("GeneralGroupTrackingAccess")) {
            return data.collectionValue(
                "GeneralGroupTrackingAccess"
                );
        } else {
            // The fallback is the shared DEFAULT_ constant, not a new collection per call. Every
            // record without this field returns the same instance, so callers must not modify the
            // returned collection in place.
            return DEFAULT_GeneralGroupTrackingAccess;
        }
    }

    /**
     * sets the collection value
     * @param value the new value
     */
    @Override
    public void setGeneralGroupTrackingAccess(
        Collection value)
    {
        // Collection values are passed to the store exactly as given. Whether the store keeps the
        // caller's instance is up to setValue.
        if (data.has("GeneralGroupTrackingAccess")) {
            data.setValue(
                "GeneralGroupTrackingAccess",
                value
                );
        } else {
            throw new RuntimeException(
                "Cannot set value in field 'GeneralGroupTrackingAccess'."+
                "Field does not exist in '"+getCaption(true)+"'"
                );
        }
    }

    @Override
    public boolean getNull_GeneralGroupTrackingAccess() {
        // Collection fields follow the same rule: a missing field counts as null while the getter
        // returns the default instance.
        if (data.has("GeneralGroupTrackingAccess")) {
            return data.getNull(
                "GeneralGroupTrackingAccess"
                );
        } else {
            return true;
        }
    }

    /**
     * sets the value to "null"
     */
    @Override
    public void setNull_GeneralGroupTrackingAccess() {
        data.setNull(
            "GeneralGroupTrackingAccess"
            );
    }

    @Override
    public Collection getGroupTrackingAccess() {
        if (data.has("GroupTrackingAccess")) {
            return data.collectionValue(
                "GroupTrackingAccess"
                );
        } else {
            // Records missing the field share this one DEFAULT_ instance, so the same caution
            // against in-place changes applies.
            return DEFAULT_GroupTrackingAccess;
        }
    }

    /**
     * sets the collection value
     * @param value the new value
     */
    @Override
    public void setGroupTrackingAccess(
        Collection value)
    {
        if (data.has("GroupTrackingAccess")) {
            data.setValue(
                "GroupTrackingAccess",
                value
                );
        } else {
            throw new RuntimeException(
                "Cannot set value in field 'GroupTrackingAccess'."+
                "Field does not exist in '"+getCaption(true)+"'"
                );
        }
    }

    @Override
    public boolean getNull_GroupTrackingAccess() {
        if (data.has("GroupTrackingAccess")) {
            return data.getNull(
                "GroupTrackingAccess"
                );
        } else {
            return true;
        }
    }

    /**
     * sets the value to "null"
     */
    @Override
    public void setNull_GroupTrackingAccess() {
        data.setNull(
            "GroupTrackingAccess"
            );
    }

    @Override
    public Collection getGeneralGroupTrackingResourceAccess() {
        if (data.has("GeneralGroupTrackingResourceAccess")) {
            return data.collectionValue(
                "GeneralGroupTrackingResourceAccess"
                );
        } else {
            // Records missing the field share this one DEFAULT_ instance, so the same caution
            // against in-place changes applies.
            return DEFAULT_GeneralGroupTrackingResourceAccess;
        }
    }

    /**
     * sets the collection value
     * @param value the new value
     */
    @Override
    public void setGeneralGroupTrackingResourceAccess(
        Collection value)
    {
        if (data.has("GeneralGroupTrackingResourceAccess")) {
            data.setValue(
                "GeneralGroupTrackingResourceAccess",
                value
                );
        } else {
            throw new RuntimeException(
                "Cannot set value in field 'GeneralGroupTrackingResourceAccess'."+
                "Field does not exist in '"+getCaption(true)+"'"
                );
        }
    }

    @Override
    public boolean getNull_GeneralGroupTrackingResourceAccess() {
        if (data.has("GeneralGroupTrackingResourceAccess")) {
            return data.getNull(
                "GeneralGroupTrackingResourceAccess"
                );
        } else {
            return true;
        }
    }

    /**
     * sets the value to "null"
     */
    @Override
    public void setNull_GeneralGroupTrackingResourceAccess() {
        data.setNull(
            "GeneralGroupTrackingResourceAccess"
            );
    }

    @Override
    public boolean getOverlapping() {
        // Boolean options missing from the schema read as false. Together with getNull_ returning
        // true, absent and explicitly false can only be told apart through getNull_.
        if (data.has("Overlapping")) {
            return data.booleanValue(
                "Overlapping"
                );
        } else {
            // False is the fallback for every optional flag in this class, which keeps absent
            // flags switched off.
            return false;
        }
    }

    /**
     * sets the boolean value
     * @param value the new value
     */
    @Override
    public void setOverlapping(
        boolean value)
    {
        // A boolean passed in is never dropped silently. It is written, or the call throws when
        // the field does not exist.
        if (data.has("Overlapping")) {
            data.setValue(
                "Overlapping",
                value
                );
        } else {
            throw new RuntimeException(
                "Cannot set value in field 'Overlapping'."+
                "Field does not exist in '"+getCaption(true)+"'"
                );
        }
    }

    @Override
    public boolean getNull_Overlapping() {
        if (data.has("Overlapping")) {
            return data.getNull(
                "Overlapping"
                );
        } else {
            return true;
        }
    }

    /**
     * sets the value to "null"
     */
    @Override
    public void setNull_Overlapping() {
        data.setNull(
            "Overlapping"
            );
    }

    @Override
    public boolean getOverlappingStandby() {
        if (data.has("OverlappingStandby")) {
            return data.booleanValue(
                "OverlappingStandby"
                );
        } else {
            return false;
        }
    }

    /**
     * sets the boolean value
     * @param value the new value
     */
    @Override
    public void setOverlappingStandby(
        boolean value)
    {
        if (data.has("OverlappingStandby")) {
            data.setValue(
                "OverlappingStandby",
                value
                );
        } else {
            throw new RuntimeException(
                "Cannot set value in field 'OverlappingStandby'."+
                "Field does not exist in '"+getCaption(true)+"'"
                );
        }
    }

    @Override
    public boolean getNull_OverlappingStandby() {
        if (data.has("OverlappingStandby")) {
            return data.getNull(
                "OverlappingStandby"
                );
        } else {
            return true;
        }
    }

    /**
     * sets the value to "null"
     */
    @Override
    public void setNull_OverlappingStandby() {
        data.setNull(
            "OverlappingStandby"
            );
    }

    @Override
    public boolean getJobTimesOverlap() {
        if (data.has("JobTimesOverlap")) {
            return data.booleanValue(
                "JobTimesOverlap"
                );
        } else {
            return false;
        }
    }

    @Override
    public void setJobTimesOverlap(
        boolean value)
    {
        if (data.has("JobTimesOverlap")) {
            data.setValue(
                "JobTimesOverlap",
                value
                );
        } else {
            throw new RuntimeException(
                "Cannot set value in field 'JobTimesOverlap'."+
                "Field does not exist in '"+getCaption(true)+"'"
                );
        }
    }

    @Override
    public boolean getNull_JobTimesOverlap() {
        if (data.has("JobTimesOverlap")) {
            return data.getNull(
                "JobTimesOverlap"
                );
        } else {
            return true;
        }
    }

    @Override
    public void setNull_JobTimesOverlap() {
        data.setNull(
            "JobTimesOverlap"
            );
    }

    @Override
    public String getUseAssessableTime() {
        if (data.has("UseAssessableTime")) {
            return data.stringValue(
                "UseAssessableTime"
                );
        } else {
            // The default comes from the DEFAULT_ constant, so every record missing the field
            // shares that one value.
            return DEFAULT_UseAssessableTime;
        }
    }

    @Override
    public void setUseAssessableTime(
        String value)
    {
        // The string is written as given. No check against allowed values is made here.
        if (data.has("UseAssessableTime")) {
            data.setValue(
                "UseAssessableTime",
                value
                );
        } else {
            throw new RuntimeException(
                "Cannot set value in field 'UseAssessableTime'."+
                "Field does not exist in '"+getCaption(true)+"'"
                );
        }
    }

    @Override
    public boolean getNull_UseAssessableTime() {
        if (data.has("UseAssessableTime")) {
            return data.getNull(
                "UseAssessableTime"
                );
        } else {
            return true;
        }
    }

    @Override
    public void setNull_UseAssessableTime() {
        data.setNull(
            "UseAssessableTime"
            );
    }

    @Override
    public String getAssessableTimeMode() {
        if (data.has("AssessableTimeMode")) {
            return data.stringValue(
                "AssessableTimeMode"
                );
        } else {
            // The default comes from the DEFAULT_ constant, so every record missing the field
            // shares that one value.
            return DEFAULT_AssessableTimeMode;
        }
    }

    @Override
    public void setAssessableTimeMode(
        String value)
    {
        if (data.has("AssessableTimeMode")) {
            data.setValue(
                "AssessableTimeMode",
                value
                );
        } else {
            throw new RuntimeException(
                "Cannot set value in field 'AssessableTimeMode'."+
                "Field does not exist in '"+getCaption(true)+"'"
                );
        }
    }

    @Override
    public boolean getNull_AssessableTimeMode() {
        if (data.has("AssessableTimeMode")) {
            return data.getNull(
                "AssessableTimeMode"
                );
        } else {
            return true;
        }
    }

    @Override
    public void setNull_AssessableTimeMode() {
        data.setNull(
            "AssessableTimeMode"
            );
    }

    @Override
    public boolean getButton_ShowAll() {
        // The button flags share the boolean pattern: false when absent, and writes allowed only
        // when the field exists.
        if (data.has("Button_ShowAll")) {
            return data.booleanValue(
                "Button_ShowAll"
                );
        } else {
            return false;
        }
    }

    @Override
    public void setButton_ShowAll(
        boolean value)
    {
        if (data.has("Button_ShowAll")) {
            data.setValue(
                "Button_ShowAll",
                value
                );
        } else {
            throw new RuntimeException(
                "Cannot set value in field 'Button_ShowAll'."+
                "Field does not exist in '"+getCaption(true)+"'"
                );
        }
    }

    @Override
    public boolean getNull_Button_ShowAll() {
        if (data.has("Button_ShowAll")) {
            return data.getNull(
                "Button_ShowAll"
                );
        } else {
            return true;
        }
    }

    @Override
    public void setNull_Button_ShowAll() {
        data.setNull(
            "Button_ShowAll"
            );
    }

    @Override
    public boolean getButton_Close() {
        if (data.has("Button_Close")) {
            return data.booleanValue(
                "Button_Close"
                );
        } else {
            return false;
        }
    }

    @Override
    public void setButton_Close(
        boolean value)
    {
        if (data.has("Button_Close")) {
            data.setValue(
                "Button_Close",
                value
                );
        } else {
            throw new RuntimeException(
                "Cannot set value in field 'Button_Close'."+
                "Field does not exist in '"+getCaption(true)+"'"
                );
        }
    }

    @Override
    public boolean getNull_Button_Close() {
        if (data.has("Button_Close")) {
            return data.getNull(
                "Button_Close"
                );
        } else {
            return true;
        }
    }

    @Override
    public void setNull_Button_Close() {
        data.setNull(
            "Button_Close"
            );
    }

    @Override
    public boolean getButton_ShowFreeJobs() {
        if (data.has("Button_ShowFreeJobs")) {
            return data.booleanValue(
                "Button_ShowFreeJobs"
                );
        } else {
            return false;
        }
    }

    @Override
    public void setButton_ShowFreeJobs(
        boolean value)
    {
        if (data.has("Button_ShowFreeJobs")) {
            data.setValue(
                "Button_ShowFreeJobs",
                value
                );
        } else {
            throw new RuntimeException(
                "Cannot set value in field 'Button_ShowFreeJobs'."+
                "Field does not exist in '"+getCaption(true)+"'"
                );
        }
    }

    @Override
    public boolean getNull_Button_ShowFreeJobs() {
        if (data.has("Button_ShowFreeJobs")) {
            return data.getNull(
                "Button_ShowFreeJobs"
                );
        } else {
            return true;
        }
    }

    @Override
    public void setNull_Button_ShowFreeJobs() {
        data.setNull(
            "Button_ShowFreeJobs"
            );
    }

    @Override
    public boolean getButton_DuplicateFreeJob() {
        if (data.has("Button_DuplicateFreeJob")) {
            return data.booleanValue(
                "Button_DuplicateFreeJob"
                );
        } else {
            return false;
        }
    }

    @Override
    public void setButton_DuplicateFreeJob(
        boolean value)
    {
        if (data.has("Button_DuplicateFreeJob")) {
            data.setValue(
                "Button_DuplicateFreeJob",
                value
                );
        } else {
            throw new RuntimeException(
                "Cannot set value in field 'Button_DuplicateFreeJob'."+
                "Field does not exist in '"+getCaption(true)+"'"
                );
        }
    }

    @Override
    public boolean getNull_Button_DuplicateFreeJob() {
        if (data.has("Button_DuplicateFreeJob")) {
            return data.getNull(
                "Button_DuplicateFreeJob"
                );
        } else {
            return true;
        }
    }

    @Override
    public void setNull_Button_DuplicateFreeJob() {
        data.setNull(
            "Button_DuplicateFreeJob"
            );
    }

    @Override
    public boolean getButton_DirectlyCopyFreeJob() {
        if (data.has("Button_DirectlyCopyFreeJob")) {
            return data.booleanValue(
                "Button_DirectlyCopyFreeJob"
                );
        } else {
            return false;
        }
    }

    @Override
    public void setButton_DirectlyCopyFreeJob(
        boolean value)
    {
        if (data.has("Button_DirectlyCopyFreeJob")) {
            data.setValue(
                "Button_DirectlyCopyFreeJob",
                value
                );
        } else {
            throw new RuntimeException(
                "Cannot set value in field 'Button_DirectlyCopyFreeJob'."+
                "Field does not exist in '"+getCaption(true)+"'"
                );
        }
    }

    @Override
    public boolean getNull_Button_DirectlyCopyFreeJob() {
        if (data.has("Button_DirectlyCopyFreeJob")) {
            return data.getNull(
                "Button_DirectlyCopyFreeJob"
                );
        } else {
            return true;
        }
    }

    @Override
    public void setNull_Button_DirectlyCopyFreeJob() {
        data.setNull(
            "Button_DirectlyCopyFreeJob"
            );
    }

    @Override
    public boolean getHideFilter() {
        if (data.has("HideFilter")) {
            return data.booleanValue(
                "HideFilter"
                );
        } else {
            return false;
        }
    }

    /**
     * sets the boolean value
     * @param value the new value
     */
    @Override
    public void setHideFilter(
        boolean value)
    {
        if (data.has("HideFilter")) {
            data.setValue(
                "HideFilter",
                value
                );
        } else {
            throw new RuntimeException(
                "Cannot set value in field 'HideFilter'."+
                "Field does not exist in '"+getCaption(true)+"'"
                );
        }
    }

    @Override
    public boolean getNull_HideFilter() {
        if (data.has("HideFilter")) {
            return data.getNull(
                "HideFilter"
                );
        } else {
            return true;
        }
    }

    /**
     * sets the value to "null"
     */
    @Override
    public void setNull_HideFilter() {
        data.setNull(
            "HideFilter"
            );
    }

    @Override
    public boolean getHideDaySelection() {
        if (data.has("HideDaySelection")) {
            return data.booleanValue(
                "HideDaySelection"
                );
        } else {
            return false;
        }
    }

    /**
     * sets the boolean value
     * @param value the new value
     */
    @Override
    public void setHideDaySelection(
        boolean value)
    {
        if (data.has("HideDaySelection")) {
            data.setValue(
                "HideDaySelection",
                value
                );
        } else {
            throw new RuntimeException(
                "Cannot set value in field 'HideDaySelection'."+
                "Field does not exist in '"+getCaption(true)+"'"
                );
        }
    }

    @Override
    public boolean getNull_HideDaySelection() {
        if (data.has("HideDaySelection")) {
            return data.getNull(
                "HideDaySelection"
                );
        } else {
            return true;
        }
    }

    /**
     * sets the value to "null"
     */
    @Override
    public void setNull_HideDaySelection() {
        data.setNull(
            "HideDaySelection"
            );
    }

    @Override
    public boolean getScrollWeeks() {
        if (data.has("ScrollWeeks")) {
            return data.booleanValue(
                "ScrollWeeks"
                );
        } else {
            return false;
        }
    }

    /**
     * sets the boolean value
     * @param value the new value
     */
    @Override
    public void setScrollWeeks(
        boolean value)
    {
        if (data.has("ScrollWeeks")) {
            data.setValue(
                "ScrollWeeks",
                value
                );
        } else {
            throw new RuntimeException(
                "Cannot set value in field 'ScrollWeeks'."+
                "Field does not exist in '"+getCaption(true)+"'"
                );
        }
    }

    @Override
    public boolean getNull_ScrollWeeks() {
        if (data.has("ScrollWeeks")) {
            return data.getNull(
                "ScrollWeeks"
                );
        } else {
            return true;
        }
    }

    /**
     * sets the value to "null"
     */
    @Override
    public void setNull_ScrollWeeks() {
        data.setNull(
            "ScrollWeeks"
            );
    }

    @Override
    public boolean getHideDayList() {
        if (data.has("HideDayList")) {
            return data.booleanValue(
                "HideDayList"
                );
        } else {
            return false;
        }
    }

    /**
     * sets the boolean value
     * @param value the new value
     */
    @Override
    public void setHideDayList(
        boolean value)
    {
        if (data.has("HideDayList")) {
            data.setValue(
                "HideDayList",
                value
                );
        } else {
            throw new RuntimeException(
                "Cannot set value in field 'HideDayList'."+
                "Field does not exist in '"+getCaption(true)+"'"
                );
        }
    }

    @Override
    public boolean getNull_HideDayList() {
        if (data.has("HideDayList")) {
            return data.getNull(
                "HideDayList"
                );
        } else {
            return true;
        }
    }

    /**
     * sets the value to "null"
     */
    @Override
    public void setNull_HideDayList() {
        data.setNull(
            "HideDayList"
            );
    }

    @Override
    public boolean getHideJobList() {
        if (data.has("HideJobList")) {
            return data.booleanValue(
                "HideJobList"
                );
        } else {
            return false;
        }
    }

    /**
     * sets the boolean value
     * @param value the new value
     */
    @Override
    public void setHideJobList(
        boolean value)
    {
        if (data.has("HideJobList")) {
            data.setValue(
                "HideJobList",
                value
                );
        } else {
            throw new RuntimeException(
                "Cannot set value in field 'HideJobList'."+
                "Field does not exist in '"+getCaption(true)+"'"
                );
        }
    }

    @Override
    public boolean getNull_HideJobList() {
        if (data.has("HideJobList")) {
            return data.getNull(
                "HideJobList"
                );
        } else {
            return true;
        }
    }

    /**
     * sets the value to "null"
     */
    @Override
    public void setNull_HideJobList() {
        data.setNull(
            "HideJobList"
            );
    }

    @Override
    public boolean getCustomerwiseTimeEntries() {
        if (data.has("CustomerwiseTimeEntries")) {
            return data.booleanValue(
                "CustomerwiseTimeEntries"
                );
        } else {
            return false;
        }
    }

    /**
     * sets the boolean value
     * @param value the new value
     */
    @Override
    public void setCustomerwiseTimeEntries(
        boolean value)
    {
        if (data.has("CustomerwiseTimeEntries")) {
            data.setValue(
                "CustomerwiseTimeEntries",
                value
                );
        } else {
            throw new RuntimeException(
                "Cannot set value in field 'CustomerwiseTimeEntries'."+
                "Field does not exist in '"+getCaption(true)+"'"
                );
        }
    }

    @Override
    public boolean getNull_CustomerwiseTimeEntries() {
        if (data.has("CustomerwiseTimeEntries")) {
            return data.getNull(
                "CustomerwiseTimeEntries"
                );
        } else {
            return true;
        }
    }

    /**
     * sets the value to "null"
     */
    @Override
    public void setNull_CustomerwiseTimeEntries() {
        data.setNull(
            "CustomerwiseTimeEntries"
            );
    }

    @Override
    public boolean getStartupCustomerExpanded() {
        if (data.has("StartupCustomerExpanded")) {
            return data.booleanValue(
                "StartupCustomerExpanded"
                );
        } else {
            return false;
        }
    }

    /**
     * sets the boolean value
     * @param value the new value
     */
    @Override
    public void setStartupCustomerExpanded(
        boolean value)
    {
        if (data.has("StartupCustomerExpanded")) {
            data.setValue(
                "StartupCustomerExpanded",
                value
                );
        } else {
            throw new RuntimeException(
                "Cannot set value in field 'StartupCustomerExpanded'."+
                "Field does not exist in '"+getCaption(true)+"'"
                );
        }
    }

    @Override
    public boolean getNull_StartupCustomerExpanded() {
        if (data.has("StartupCustomerExpanded")) {
            return data.getNull(
                "StartupCustomerExpanded"
                );
        } else {
            return true;
        }
    }

    /**
     * sets the value to "null"
     */
    @Override
    public void setNull_StartupCustomerExpanded() {
        data.setNull(
            "StartupCustomerExpanded"
            );
    }

    @Override
    public String getShowCustomerIf() {
        if (data.has("ShowCustomerIf")) {
            return data.stringValue(
                "ShowCustomerIf"
                );
        } else {
            // The default comes from the DEFAULT_ constant, so every record missing the field
            // shares that one value.
            return DEFAULT_ShowCustomerIf;
        }
    }

    @Override
    public void setShowCustomerIf(
        String value)
    {
        if (data.has("ShowCustomerIf")) {
            data.setValue(
                "ShowCustomerIf",
                value
                );
        } else {
            throw new RuntimeException(
                "Cannot set value in field 'ShowCustomerIf'."+
                "Field does not exist in '"+getCaption(true)+"'"
                );
        }
    }

    @Override
    public boolean getNull_ShowCustomerIf() {
        if (data.has("ShowCustomerIf")) {
            return data.getNull(
                "ShowCustomerIf"
                );
        } else {
            return true;
        }
    }

    @Override
    public void setNull_ShowCustomerIf() {
        data.setNull(
            "ShowCustomerIf"
            );
    }

    /**
     * This flag has only a guarded getter here. An absent field reads as false, like the other
     * flags.
     */
    @Override
    public boolean getOccupations() {
        if (data.has("Occupations")) {
            return data.booleanValue(
                "Occupations"
                );
        } else {
            return false;
        }
    }

}
