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

/*
 * Typed view over the generic record in data: each field keeps the same four-part pattern of
 * getter, setter, getNull_ and setNull_. Getters never fail on a record that lacks the field and
 * fall back to a default, while setters throw for an absent field, so reading and writing the same
 * field name can behave differently on the same record.
 */


    /**
     * Like every setter in this class, it writes only when the record declares the field and
     * otherwise throws a RuntimeException that names the entity through getCaption(true). A caller
     * that may hold a record without this field should test getNull_ or catch the exception.
     */
    @Override
    public void setOccupations(boolean value) {
        if ( data.has("Occupations") ) {
            data.setValue("Occupations", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'Occupations'."
                + "Field does not exist in '" + getCaption( true ) + "'");
        }
    }

    /**
     * This returns true both when Occupations is stored as null and when the record has no such
     * field.
     */
    @Override
    public boolean getNull_Occupations() {
        if ( data.has( "Occupations" ) ) {
            return (data.getNull("Occupations"));
        } else {
            return true;
        }
    }

    @Override
    public void setNull_Occupations() {
        data.setNull("Occupations");
    }


    /**
     * A missing field reads as false, the same answer as a stored false. Use
     * getNull_AllSubOccupations to tell the two apart.
     */
    @Override
    public boolean getAllSubOccupations() {
        if ( data.has( "AllSubOccupations" ) ) {
            return (data.booleanValue("AllSubOccupations"));
        } else {
            return false;
        }
    }

    @Override
    public void setAllSubOccupations(boolean value) {
        if ( data.has("AllSubOccupations") ) {
            data.setValue("AllSubOccupations", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'AllSubOccupations'."
                + "Field does not exist in '" + getCaption( true ) + "'");
        }
    }

    @Override
    public boolean getNull_AllSubOccupations() {
        if ( data.has( "AllSubOccupations" ) ) {
            return (data.getNull("AllSubOccupations"));
        } else {
            return true;
        }
    }

    @Override
    public void setNull_AllSubOccupations() {
        data.setNull("AllSubOccupations");
    }


    /**
     * The Startup…Expanded getters all read a missing field as false.
     */
    @Override
    public boolean getStartupOccupationExpanded() {
        if ( data.has( "StartupOccupationExpanded" ) ) {
            return (data.booleanValue("StartupOccupationExpanded"));
        } else {
            return false;
        }
    }

    @Override
    public void setStartupOccupationExpanded(boolean value) {
        if ( data.has("StartupOccupationExpanded") ) {
            data.setValue("StartupOccupationExpanded", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'StartupOccupationExpanded'."
                + "Field does not exist in '" + getCaption( true ) + "'");
        }
    }

    @Override
    public boolean getNull_StartupOccupationExpanded() {
        if ( data.has( "StartupOccupationExpanded" ) ) {
            return (data.getNull("StartupOccupationExpanded"));
        } else {
            return true;
        }
    }

    @Override
    public void setNull_StartupOccupationExpanded() {
        data.setNull("StartupOccupationExpanded");
    }


    /**
     * A missing field yields DEFAULT_ShowOccupationIf. A field that exists but holds null is
     * returned as data.stringValue gives it, and is not replaced by the default here.
     */
    @Override
    public String getShowOccupationIf() {
        if ( data.has( "ShowOccupationIf" ) ) {
            return (data.stringValue("ShowOccupationIf"));
        } else {
            return DEFAULT_ShowOccupationIf;
        }
    }

    @Override
    public void setShowOccupationIf(String value) {
        if ( data.has("ShowOccupationIf") ) {
            data.setValue("ShowOccupationIf", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'ShowOccupationIf'."
                + "Field does not exist in '" + getCaption( true ) + "'");
        }
    }

    @Override
    public boolean getNull_ShowOccupationIf() {
        if ( data.has( "ShowOccupationIf" ) ) {
            return (data.getNull("ShowOccupationIf"));
        } else {
            return true;
        }
    }

    @Override
    public void setNull_ShowOccupationIf() {
        data.setNull("ShowOccupationIf");
    }


    @Override
    public boolean getLocationOnTimeEntries() {
        // A missing field reads as false.
        if ( data.has( "LocationOnTimeEntries" ) ) {
            return (data.booleanValue("LocationOnTimeEntries"));
        } else {
            return false;
        }
    }

    @Override
    public void setLocationOnTimeEntries(boolean value) {
        if ( data.has("LocationOnTimeEntries") ) {
            data.setValue("LocationOnTimeEntries", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'LocationOnTimeEntries'."
                + "Field does not exist in '" + getCaption( true ) + "'");
        }
    }

    @Override
    public boolean getNull_LocationOnTimeEntries() {
        if ( data.has( "LocationOnTimeEntries" ) ) {
            return (data.getNull("LocationOnTimeEntries"));
        } else {
            return true;
        }
    }

    @Override
    public void setNull_LocationOnTimeEntries() {
        data.setNull("LocationOnTimeEntries");
    }


    @Override
    public boolean getStartupLocationExpanded() {
        if ( data.has( "StartupLocationExpanded" ) ) {
            return (data.booleanValue("StartupLocationExpanded"));
        } else {
            return false;
        }
    }

    @Override
    public void setStartupLocationExpanded(boolean value) {
        if ( data.has("StartupLocationExpanded") ) {
            data.setValue("StartupLocationExpanded", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'StartupLocationExpanded'."
                + "Field does not exist in '" + getCaption( true ) + "'");
        }
    }

    @Override
    public boolean getNull_StartupLocationExpanded() {
        if ( data.has( "StartupLocationExpanded" ) ) {
            return (data.getNull("StartupLocationExpanded"));
        } else {
            return true;
        }
    }

    @Override
    public void setNull_StartupLocationExpanded() {
        data.setNull("StartupLocationExpanded");
    }


    /**
     * A missing field yields DEFAULT_ShowLocationIf. A present field is returned through
     * data.stringValue unchanged.
     */
    @Override
    public String getShowLocationIf() {
        if ( data.has( "ShowLocationIf" ) ) {
            return (data.stringValue("ShowLocationIf"));
        } else {
            return DEFAULT_ShowLocationIf;
        }
    }

    @Override
    public void setShowLocationIf(String value) {
        if ( data.has("ShowLocationIf") ) {
            data.setValue("ShowLocationIf", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'ShowLocationIf'."
                + "Field does not exist in '" + getCaption( true ) + "'");
        }
    }

    @Override
    public boolean getNull_ShowLocationIf() {
        if ( data.has( "ShowLocationIf" ) ) {
            return (data.getNull("ShowLocationIf"));
        } else {
            return true;
        }
    }

    @Override
    public void setNull_ShowLocationIf() {
        data.setNull("ShowLocationIf");
    }


    @Override
    public boolean getExtraContract() {
        // A missing field reads as false.
        if ( data.has( "ExtraContract" ) ) {
            return (data.booleanValue("ExtraContract"));
        } else {
            return false;
        }
    }

    @Override
    public void setExtraContract(boolean value) {
        if ( data.has("ExtraContract") ) {
            data.setValue("ExtraContract", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'ExtraContract'."
                + "Field does not exist in '" + getCaption( true ) + "'");
        }
    }

    @Override
    public boolean getNull_ExtraContract() {
        if ( data.has( "ExtraContract" ) ) {
            return (data.getNull("ExtraContract"));
        } else {
            return true;
        }
    }

    @Override
    public void setNull_ExtraContract() {
        data.setNull("ExtraContract");
    }


    @Override
    public boolean getStartupContractExpanded() {
        if ( data.has( "StartupContractExpanded" ) ) {
            return (data.booleanValue("StartupContractExpanded"));
        } else {
            return false;
        }
    }

    @Override
    public void setStartupContractExpanded(boolean value) {
        if ( data.has("StartupContractExpanded") ) {
            data.setValue("StartupContractExpanded", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'StartupContractExpanded'."
                + "Field does not exist in '" + getCaption( true ) + "'");
        }
    }

    @Override
    public boolean getNull_StartupContractExpanded() {
        if ( data.has( "StartupContractExpanded" ) ) {
            return (data.getNull("StartupContractExpanded"));
        } else {
            return true;
        }
    }

    @Override
    public void setNull_StartupContractExpanded() {
        data.setNull("StartupContractExpanded");
    }


    /**
     * A missing field yields DEFAULT_ShowContractIf. Only absence of the field triggers the
     * fallback, and a stored value is never replaced.
     */
    @Override
    public String getShowContractIf() {
        if ( data.has( "ShowContractIf" ) ) {
            return (data.stringValue("ShowContractIf"));
        } else {
            return DEFAULT_ShowContractIf;
        }
    }

    @Override
    public void setShowContractIf(String value) {
        if ( data.has("ShowContractIf") ) {
            data.setValue("ShowContractIf", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'ShowContractIf'."
                + "Field does not exist in '" + getCaption( true ) + "'");
        }
    }

    @Override
    public boolean getNull_ShowContractIf() {
        if ( data.has( "ShowContractIf" ) ) {
            return (data.getNull("ShowContractIf"));
        } else {
            return true;
        }
    }

    @Override
    public void setNull_ShowContractIf() {
        data.setNull("ShowContractIf");
    }


    @Override
    public boolean getCostUnits() {
        // A missing field reads as false.
        if ( data.has( "CostUnits" ) ) {
            return (data.booleanValue("CostUnits"));
        } else {
            return false;
        }
    }

    @Override
    public void setCostUnits(boolean value) {
        if ( data.has("CostUnits") ) {
            data.setValue("CostUnits", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'CostUnits'."
                + "Field does not exist in '" + getCaption( true ) + "'");
        }
    }

    @Override
    public boolean getNull_CostUnits() {
        if ( data.has( "CostUnits" ) ) {
            return (data.getNull("CostUnits"));
        } else {
            return true;
        }
    }

    @Override
    public void setNull_CostUnits() {
        data.setNull("CostUnits");
    }


    @Override
    public boolean getStartupCostUnitExpanded() {
        if ( data.has( "StartupCostUnitExpanded" ) ) {
            return (data.booleanValue("StartupCostUnitExpanded"));
        } else {
            return false;
        }
    }

    @Override
    public void setStartupCostUnitExpanded(boolean value) {
        if ( data.has("StartupCostUnitExpanded") ) {
            data.setValue("StartupCostUnitExpanded", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'StartupCostUnitExpanded'."
                + "Field does not exist in '" + getCaption( true ) + "'");
        }
    }

    @Override
    public boolean getNull_StartupCostUnitExpanded() {
        if ( data.has( "StartupCostUnitExpanded" ) ) {
            return (data.getNull("StartupCostUnitExpanded"));
        } else {
            return true;
        }
    }

    @Override
    public void setNull_StartupCostUnitExpanded() {
        data.setNull("StartupCostUnitExpanded");
    }


    /**
     * A missing field yields DEFAULT_ShowCostUnitIf. This follows the same absence-only fallback
     * as the other Show…If fields.
     */
    @Override
    public String getShowCostUnitIf() {
        if ( data.has( "ShowCostUnitIf" ) ) {
            return (data.stringValue("ShowCostUnitIf"));
        } else {
            return DEFAULT_ShowCostUnitIf;
        }
    }

    @Override
    public void setShowCostUnitIf(String value) {
        if ( data.has("ShowCostUnitIf") ) {
            data.setValue("ShowCostUnitIf", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'ShowCostUnitIf'."
                + "Field does not exist in '" + getCaption( true ) + "'");
        }
    }

    @Override
    public boolean getNull_ShowCostUnitIf() {
        if ( data.has( "ShowCostUnitIf" ) ) {
            return (data.getNull("ShowCostUnitIf"));
        } else {
            return true;
        }
    }

    @Override
    public void setNull_ShowCostUnitIf() {
        data.setNull("ShowCostUnitIf");
    }


    @Override
    public boolean getShowInternalNoteField() {
        // A missing field reads as false.
        if ( data.has( "ShowInternalNoteField" ) ) {
            return (data.booleanValue("ShowInternalNoteField"));
        } else {
            return false;
        }
    }

    @Override
    public void setShowInternalNoteField(boolean value) {
        if ( data.has("ShowInternalNoteField") ) {
            data.setValue("ShowInternalNoteField", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'ShowInternalNoteField'."
                + "Field does not exist in '" + getCaption( true ) + "'");
        }
    }

    @Override
    public boolean getNull_ShowInternalNoteField() {
        if ( data.has( "ShowInternalNoteField" ) ) {
            return (data.getNull("ShowInternalNoteField"));
        } else {
            return true;
        }
    }

    @Override
    public void setNull_ShowInternalNoteField() {
        data.setNull("ShowInternalNoteField");
    }


    /**
     * A missing field yields DEFAULT_InternalNoteFormat.
     */
    @Override
    public String getInternalNoteFormat() {
        if ( data.has( "InternalNoteFormat" ) ) {
            return (data.stringValue("InternalNoteFormat"));
        } else {
            return DEFAULT_InternalNoteFormat;
        }
    }

    @Override
    public void setInternalNoteFormat(String value) {
        if ( data.has("InternalNoteFormat") ) {
            data.setValue("InternalNoteFormat", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'InternalNoteFormat'."
                + "Field does not exist in '" + getCaption( true ) + "'");
        }
    }

    @Override
    public boolean getNull_InternalNoteFormat() {
        if ( data.has( "InternalNoteFormat" ) ) {
            return (data.getNull("InternalNoteFormat"));
        } else {
            return true;
        }
    }

    @Override
    public void setNull_InternalNoteFormat() {
        data.setNull("InternalNoteFormat");
    }


    /**
     * The minimum is kept and returned as a String. Nothing here parses it or checks it against
     * InternalNoteMax.
     */
    @Override
    public String getInternalNoteMin() {
        if ( data.has( "InternalNoteMin" ) ) {
            return (data.stringValue("InternalNoteMin"));
        } else {
            return DEFAULT_InternalNoteMin;
        }
    }

    /**
     * The value is stored as given. No numeric parsing or comparison with InternalNoteMax happens
     * here.
     */
    @Override
    public void setInternalNoteMin(String value) {
        if ( data.has("InternalNoteMin") ) {
            data.setValue("InternalNoteMin", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'InternalNoteMin'."
                + "Field does not exist in '" + getCaption( true ) + "'");
        }
    }

    @Override
    public boolean getNull_InternalNoteMin() {
        if ( data.has( "InternalNoteMin" ) ) {
            return (data.getNull("InternalNoteMin"));
        } else {
            return true;
        }
    }

    @Override
    public void setNull_InternalNoteMin() {
        data.setNull("InternalNoteMin");
    }


    /**
     * The maximum is a String, just like the minimum. No ordering between min and max is enforced
     * in this class.
     */
    @Override
    public String getInternalNoteMax() {
        if ( data.has( "InternalNoteMax" ) ) {
            return (data.stringValue("InternalNoteMax"));
        } else {
            return DEFAULT_InternalNoteMax;
        }
    }

    /**
     * The value is stored as given. A max below the min is not rejected here.
     */
    @Override
    public void setInternalNoteMax(String value) {
        if ( data.has("InternalNoteMax") ) {
            data.setValue("InternalNoteMax", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'InternalNoteMax'."
                + "Field does not exist in '" + getCaption( true ) + "'");
        }
    }

    @Override
    public boolean getNull_InternalNoteMax() {
        if ( data.has( "InternalNoteMax" ) ) {
            return (data.getNull("InternalNoteMax"));
        } else {
            return true;
        }
    }

    @Override
    public void setNull_InternalNoteMax() {
        data.setNull("InternalNoteMax");
    }


    /**
     * Despite the name, this field is read as a String through stringValue, not as a Collection. A
     * missing field yields DEFAULT_InternalNoteCollection.
     */
    @Override
    public String getInternalNoteCollection() {
        if ( data.has( "InternalNoteCollection" ) ) {
            return (data.stringValue("InternalNoteCollection"));
        } else {
            return DEFAULT_InternalNoteCollection;
        }
    }

    @Override
    public void setInternalNoteCollection(String value) {
        if ( data.has("InternalNoteCollection") ) {
            data.setValue("InternalNoteCollection", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'InternalNoteCollection'."
                + "Field does not exist in '" + getCaption( true ) + "'");
        }
    }

    @Override
    public boolean getNull_InternalNoteCollection() {
        if ( data.has( "InternalNoteCollection" ) ) {
            return (data.getNull("InternalNoteCollection"));
        } else {
            return true;
        }
    }

    @Override
    public void setNull_InternalNoteCollection() {
        data.setNull("InternalNoteCollection");
    }


    /**
     * The field InternalNoteNull is an ordinary boolean field. It is separate from
     * getNull_InternalNoteNull below, which asks whether that boolean itself is null.
     */
    @Override
    public boolean getInternalNoteNull() {
        if ( data.has( "InternalNoteNull" ) ) {
            return (data.booleanValue("InternalNoteNull"));
        } else {
            return false;
        }
    }

    @Override
    public void setInternalNoteNull(boolean value) {
        if ( data.has("InternalNoteNull") ) {
            data.setValue("InternalNoteNull", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'InternalNoteNull'."
                + "Field does not exist in '" + getCaption( true ) + "'");
        }
    }

    /**
     * This reports whether the InternalNoteNull field is null or absent. It does not report the
     * field's stored boolean value.
     */
    @Override
    public boolean getNull_InternalNoteNull() {
        if ( data.has( "InternalNoteNull" ) ) {
            return (data.getNull("InternalNoteNull"));
        } else {
            return true;
        }
    }

    @Override
    public void setNull_InternalNoteNull() {
        data.setNull("InternalNoteNull");
    }


    /**
     * A missing field reads as false, so the combined behaviour is off unless the record stores
     * true.
     */
    @Override
    public boolean getIndependentStateAndTimeToCompletion() {
        if ( data.has( "IndependentStateAndTimeToCompletion" ) ) {
            return (data.booleanValue("IndependentStateAndTimeToCompletion"));
        } else {
            return false;
        }
    }

    @Override
    public void setIndependentStateAndTimeToCompletion(boolean value) {
        if ( data.has("IndependentStateAndTimeToCompletion") ) {
            data.setValue("IndependentStateAndTimeToCompletion", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'IndependentStateAndTimeToCompletion'."
                + "Field does not exist in '" + getCaption( true ) + "'");
        }
    }

    @Override
    public boolean getNull_IndependentStateAndTimeToCompletion() {
        if ( data.has( "IndependentStateAndTimeToCompletion" ) ) {
            return (data.getNull("IndependentStateAndTimeToCompletion"));
        } else {
            return true;
        }
    }

    @Override
    public void setNull_IndependentStateAndTimeToCompletion() {
        data.setNull("IndependentStateAndTimeToCompletion");
    }


    /**
     * A missing field reads as false.
     */
    @Override
    public boolean getShowCopyButton() {
        if ( data.has( "ShowCopyButton" ) ) {
            return (data.booleanValue("ShowCopyButton"));
        } else {
            return false;
        }
    }

    @Override
    public void setShowCopyButton(boolean value) {
        if ( data.has("ShowCopyButton") ) {
            data.setValue("ShowCopyButton", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'ShowCopyButton'."
                + "Field does not exist in '" + getCaption( true ) + "'");
        }
    }

    @Override
    public boolean getNull_ShowCopyButton() {
        if ( data.has( "ShowCopyButton" ) ) {
            return (data.getNull("ShowCopyButton"));
        } else {
            return true;
        }
    }

    @Override
    public void setNull_ShowCopyButton() {
        data.setNull("ShowCopyButton");
    }


    /**
     * This is the one boolean here whose fallback is true, not false, so the button counts as on
     * when the record has no Button_NewChart field. Someone copying the boolean pattern from a
     * neighbouring field would silently flip it to off.
     */
    @Override
    public boolean getButton_NewChart() {
        if ( data.has( "Button_NewChart" ) ) {
            return (data.booleanValue("Button_NewChart"));
        } else {
            return true;
        }
    }

    @Override
    public void setButton_NewChart(boolean value) {
        if ( data.has("Button_NewChart") ) {
            data.setValue("Button_NewChart", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'Button_NewChart'."
                + "Field does not exist in '" + getCaption( true ) + "'");
        }
    }

    /**
     * Like every getNull_ method here, an absent field reports true, so callers cannot tell "field
     * missing" from "field present but null" through this method alone.
     */
    @Override
    public boolean getNull_Button_NewChart() {
        if ( data.has( "Button_NewChart" ) ) {
            return (data.getNull("Button_NewChart"));
        } else {
            return true;
        }
    }

    /**
     * Unlike the setter, the setNull_ methods call data.setNull without checking data.has first.
     * Their result for an absent field is whatever data.setNull does, and not the RuntimeException
     * the setters throw.
     */
    @Override
    public void setNull_Button_NewChart() {
        data.setNull("Button_NewChart");
    }


    /**
     * When the field is absent, the DEFAULT_Charts object itself is returned and no copy is made
     * here. Changes a caller makes to the returned collection act on that shared default.
     */
    @Override
    public Collection getCharts() {
        if ( data.has( "Charts" ) ) {
            return (data.collectionValue("Charts"));
        } else {
            return DEFAULT_Charts;
        }
    }

    /**
     * The collection passed in goes to data.setValue as is. This method makes no copy of it.
     */
    @Override
    public void setCharts(Collection value) {
        if ( data.has("Charts") ) {
            data.setValue("Charts", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'Charts'."
                + "Field does not exist in '" + getCaption( true ) + "'");
        }
    }

    @Override
    public boolean getNull_Charts() {
        if ( data.has( "Charts" ) ) {
            return (data.getNull("Charts"));
        } else {
            return true;
        }
    }

    @Override
    public void setNull_Charts() {
        data.setNull("Charts");
    }


    /**
     * A missing field yields DEFAULT_Chart. The value is a String, while Charts above is a
     * Collection.
     */
    @Override
    public String getChart() {
        if ( data.has( "Chart" ) ) {
            return (data.stringValue("Chart"));
        } else {
            return DEFAULT_Chart;
        }
    }

    @Override
    public void setChart(String value) {
        if ( data.has("Chart") ) {
            data.setValue("Chart", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'Chart'."
                + "Field does not exist in '" + getCaption( true ) + "'");
        }
    }

    @Override
    public boolean getNull_Chart() {
        if ( data.has( "Chart" ) ) {
            return (data.getNull("Chart"));
        } else {
            return true;
        }
    }

    @Override
    public void setNull_Chart() {
        data.setNull("Chart");
    }


    /**
     * A missing field reads as false.
     */
    @Override
    public boolean getShowYesterday_ChartsEnd() {
        if ( data.has( "ShowYesterday_ChartsEnd" ) ) {
            return (data.booleanValue("ShowYesterday_ChartsEnd"));
        } else {
            return false;
        }
    }

    @Override
    public void setShowYesterday_ChartsEnd(boolean value) {
        if ( data.has("ShowYesterday_ChartsEnd") ) {
            data.setValue("ShowYesterday_ChartsEnd", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'ShowYesterday_ChartsEnd'."
                + "Field does not exist in '" + getCaption( true ) + "'");
        }
    }

    @Override
    public boolean getNull_ShowYesterday_ChartsEnd() {
        if ( data.has( "ShowYesterday_ChartsEnd" ) ) {
            return (data.getNull("ShowYesterday_ChartsEnd"));
        } else {
            return true;
        }
    }

    @Override
    public void setNull_ShowYesterday_ChartsEnd() {
        data.setNull("ShowYesterday_ChartsEnd");
    }


    /**
     * The same rule as for Charts applies: on an absent field, DEFAULT_JobListOrder is handed out
     * directly. This method does not copy it.
     */
    @Override
    public Collection getJobListOrder() {
        if ( data.has( "JobListOrder" ) ) {
            return (data.collectionValue("JobListOrder"));
        } else {
            return DEFAULT_JobListOrder;
        }
    }

    /**
     * The collection is handed to data.setValue unchanged. This method does not copy it.
     */
    @Override
    public void setJobListOrder(Collection value) {
        if ( data.has("JobListOrder") ) {
            data.setValue("JobListOrder", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'JobListOrder'."
                + "Field does not exist in '" + getCaption( true ) + "'");
        }
    }

    @Override
    public boolean getNull_JobListOrder() {
        if ( data.has( "JobListOrder" ) ) {
            return (data.getNull("JobListOrder"));
        } else {
            return true;
        }
    }

    @Override
    public void setNull_JobListOrder() {
        data.setNull("JobListOrder");
    }


    /**
     * The fallback is the literal "DueTime_ASC", written here rather than taken from a DEFAULT_
     * constant like the other string fields. Changing the interface constants leaves this default
     * as it is.
     */
    @Override
    public String getDefaultSortingJobListView() {
        if ( data.has( "DefaultSortingJobListView" ) ) {
            return (data.stringValue("DefaultSortingJobListView"));
        } else {
            return "DueTime_ASC";
        }
    }

    /**
     * A value of null or any other string is stored as given. Only the read path falls back to
     * "DueTime_ASC", and only when the field is absent.
     */
    @Override
    public void setDefaultSortingJobListView(String value) {
        if ( data.has("DefaultSortingJobListView") ) {
            data.setValue("DefaultSortingJobListView", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'DefaultSortingJobListView'."
                + "Field does not exist in '" + getCaption( true ) + "'");
        }
    }

    @Override
    public boolean getNull_DefaultSortingJobListView() {
        if ( data.has( "DefaultSortingJobListView" ) ) {
            return (data.getNull("DefaultSortingJobListView"));
        } else {
            return true;
        }
    }

    @Override
    public void setNull_DefaultSortingJobListView() {
        data.setNull("DefaultSortingJobListView");
    }


    /**
     * A missing field reads as false.
     */
    @Override
    public boolean getProjectNamesFirst() {
        if ( data.has( "ProjectNamesFirst" ) ) {
            return (data.booleanValue("ProjectNamesFirst"));
        } else {
            return false;
        }
    }

    @Override
    public void setProjectNamesFirst(boolean value) {
        if ( data.has("ProjectNamesFirst") ) {
            data.setValue("ProjectNamesFirst", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'ProjectNamesFirst'."
                + "Field does not exist in '" + getCaption( true ) + "'");
        }
    }

    @Override
    public boolean getNull_ProjectNamesFirst() {
        if ( data.has( "ProjectNamesFirst" ) ) {
            return (data.getNull("ProjectNamesFirst"));
        } else {
            return true;
        }
    }

    @Override
    public void setNull_ProjectNamesFirst() {
        data.setNull("ProjectNamesFirst");
    }

/*
 * Accessors for the time tracker settings. Each property reads its value from the data map,
 * falls back to a default when the field is absent, and throws when a setter is called on a
 * missing field. Companion null-check and reset methods are included.
 */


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

/*
 * Accessors for the time tracker's settings: break and worktime limits, presence exclusions,
 * plausibility check, weekday breaks, job time configuration and job-creation flags. Each
 * getter reads its stored value or falls back to a default, and each setter writes an
 * existing value or throws.
 */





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

/*
 * Accessors for time tracker settings: each getter reads a stored value with a default, each
 * setter writes it or throws when the field is missing, and each null-check and null-setter
 * handles the unset state.
 */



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

/*
 * Typed accessors for a time tracker record, all backed by the inherited data map. Every field
 * follows the same rules. A getter returns a fixed default when the key is absent from data. A
 * setter throws when the key is absent instead of adding it. getNull_ reports true for an absent
 * key. setNull_ writes without checking presence. Keep these four rules the same when adding a
 * field, because callers rely on absent meaning default and null.
 */


	
	/**
	 * Only the null check and null setter for RoundToFullMinutes appear in this class; there is no
	 * value getter or setter for it alongside them.
	 */
	@Override
	public boolean getNull_RoundToFullMinutes() {
		if( data.has( "RoundToFullMinutes" ) ) {
			// When the key is present, the result comes from data.getNull, so a present key can
			// still report null.
			return data.getNull( "RoundToFullMinutes" );
		} else {
			// An absent key counts as null here. A caller checking getNull_ first therefore never
			// reads a field this record does not carry.
			return true;
		}
	}
	
	@Override
	public void setNull_RoundToFullMinutes() {
		// Unlike the setters, there is no has() check before this write. Whether clearing an
		// absent key adds it, ignores it or fails depends on data.setNull.
		data.setNull( "RoundToFullMinutes" );
	}
	
	
	
	@Override
	public boolean getRoundEndOnly() {
		// The has() guard keeps booleanValue from being called for a key this record does not
		// carry.
		if( data.has( "RoundEndOnly" ) ) {
			return data.booleanValue( "RoundEndOnly" );
		} else {
			// An absent key reads as false. A stored false looks the same, so use
			// getNull_RoundEndOnly to tell them apart.
			return false;
		}
	}
	
	@Override
	public void setRoundEndOnly( boolean RoundEndOnly ) {
		if( data.has( "RoundEndOnly" ) ) {
			data.setValue( "RoundEndOnly", RoundEndOnly );
		} else {
			// The setter refuses to create a key that the record's data lacks. The caption in the
			// message names which record was missing the field, so a caller must handle this
			// RuntimeException or check getNull_ and presence first.
			throw new RuntimeException( "Cannot set value in field 'RoundEndOnly'." +
			"Field does not exist in '" + getCaption(true) + "'" );
		}
	}
	
	@Override
	public boolean getNull_RoundEndOnly() {
		if( data.has( "RoundEndOnly" ) ) {
			return data.getNull( "RoundEndOnly" );
		} else {
			return true;
		}
	}
	
	@Override
	public void setNull_RoundEndOnly() {
		data.setNull( "RoundEndOnly" );
	}
	

	
	
	@Override
	public double getMaxActualTime() {
		if( data.has( "MaxActualTime" ) ) {
			// The has() guard keeps doubleValue from being called for an absent key. The fallback
			// below supplies the value instead.
			return data.doubleValue( "MaxActualTime" );
		} else {
			// A missing key and a stored 0.0 both read as 0.0. Use getNull_MaxActualTime to tell
			// "no limit configured" apart from an explicit zero.
			return 0.0;
		}
	}
	
	@Override
	public void setMaxActualTime( double MaxActualTime ) {
		if( data.has( "MaxActualTime" ) ) {
			// The double is boxed and passed to the same generic setValue used for every field
			// type.
			data.setValue( "MaxActualTime", MaxActualTime );
		} else {
			throw new RuntimeException( "Cannot set value in field 'MaxActualTime'." +
			"Field does not exist in '" + getCaption(true) + "'" );
		}
	}
	
	@Override
	public boolean getNull_MaxActualTime() {
		if( data.has( "MaxActualTime" ) ) {
			return data.getNull( "MaxActualTime" );
		} else {
			return true;
		}
	}
	
	@Override
	public void setNull_MaxActualTime() {
		data.setNull( "MaxActualTime" );
	}
	

	
	
	@Override
	public double getMaxActualTimeExternalProject() {
		if( data.has( "MaxActualTimeExternalProject" ) ) {
			return data.doubleValue( "MaxActualTimeExternalProject" );
		} else {
			// As with MaxActualTime, 0.0 is returned both when the key is absent and when zero is
			// stored. Check getNull_MaxActualTimeExternalProject to distinguish the two.
			return 0.0;
		}
	}
	
	@Override
	public void setMaxActualTimeExternalProject( double MaxActualTimeExternalProject ) {
		if( data.has( "MaxActualTimeExternalProject" ) ) {
			data.setValue( "MaxActualTimeExternalProject", MaxActualTimeExternalProject );
		} else {
			throw new RuntimeException( "Cannot set value in field 'MaxActualTimeExternalProject'." +
			"Field does not exist in '" + getCaption(true) + "'" );
		}
	}
	
	@Override
	public boolean getNull_MaxActualTimeExternalProject() {
		if( data.has( "MaxActualTimeExternalProject" ) ) {
			return data.getNull( "MaxActualTimeExternalProject" );
		} else {
			return true;
		}
	}
	
	@Override
	public void setNull_MaxActualTimeExternalProject() {
		data.setNull( "MaxActualTimeExternalProject" );
	}
	

	
	
	@Override
	public double getMaxActualTimeExternalEmployee() {
		if( data.has( "MaxActualTimeExternalEmployee" ) ) {
			return data.doubleValue( "MaxActualTimeExternalEmployee" );
		} else {
			// 0.0 is returned both when the key is absent and when zero is stored. Check
			// getNull_MaxActualTimeExternalEmployee to distinguish the two.
			return 0.0;
		}
	}
	
	@Override
	public void setMaxActualTimeExternalEmployee( double MaxActualTimeExternalEmployee ) {
		if( data.has( "MaxActualTimeExternalEmployee" ) ) {
			data.setValue( "MaxActualTimeExternalEmployee", MaxActualTimeExternalEmployee );
		} else {
			throw new RuntimeException( "Cannot set value in field 'MaxActualTimeExternalEmployee'." +
			"Field does not exist in '" + getCaption(true) + "'" );
		}
	}
	
	@Override
	public boolean getNull_MaxActualTimeExternalEmployee() {
		if( data.has( "MaxActualTimeExternalEmployee" ) ) {
			return data.getNull( "MaxActualTimeExternalEmployee" );
		} else {
			return true;
		}
	}
	
	@Override
	public void setNull_MaxActualTimeExternalEmployee() {
		data.setNull( "MaxActualTimeExternalEmployee" );
	}
	

	
	
	@Override
	public boolean getInternalNoteExpanded() {
		if( data.has( "InternalNoteExpanded" ) ) {
			// When the key is present, the stored value wins, so an explicit false overrides the
			// true default.
			return data.booleanValue( "InternalNoteExpanded" );
		} else {
			// The default is true here, unlike every other boolean field in this class, which
			// defaults to false. A record without this key reads as expanded.
			return true;
		}
	}
	
	@Override
	public void setInternalNoteExpanded( boolean InternalNoteExpanded ) {
		if( data.has( "InternalNoteExpanded" ) ) {
			data.setValue( "InternalNoteExpanded", InternalNoteExpanded );
		} else {
			throw new RuntimeException( "Cannot set value in field 'InternalNoteExpanded'." +
			"Field does not exist in '" + getCaption(true) + "'" );
		}
	}
	
	@Override
	public boolean getNull_InternalNoteExpanded() {
		if( data.has( "InternalNoteExpanded" ) ) {
			// A present key can still be null. In that case the getter above returns whatever
			// booleanValue yields for a null entry, not the true default.
			return data.getNull( "InternalNoteExpanded" );
		} else {
			return true;
		}
	}
	
	@Override
	public void setNull_InternalNoteExpanded() {
		data.setNull( "InternalNoteExpanded" );
	}
	

	
	
	// Field OnlyOccupationsUsedInProject: nur Berufe verwenden, die im Projekt verwendet werden
	@Override
	public boolean getOnlyOccupationsUsedInProject() {
		if( data.has( "OnlyOccupationsUsedInProject" ) ) {
			return data.booleanValue( "OnlyOccupationsUsedInProject" );
		} else {
			// An absent key reads as false, which means occupations are not limited to those used
			// in the project.
			return false;
		}
	}
	
	@Override
	public void setOnlyOccupationsUsedInProject( boolean OnlyOccupationsUsedInProject ) {
		if( data.has( "OnlyOccupationsUsedInProject" ) ) {
			data.setValue( "OnlyOccupationsUsedInProject", OnlyOccupationsUsedInProject );
		} else {
			throw new RuntimeException( "Cannot set value in field 'OnlyOccupationsUsedInProject'." +
			"Field does not exist in '" + getCaption(true) + "'" );
		}
	}
	
	@Override
	public boolean getNull_OnlyOccupationsUsedInProject() {
		if( data.has( "OnlyOccupationsUsedInProject" ) ) {
			return data.getNull( "OnlyOccupationsUsedInProject" );
		} else {
			return true;
		}
	}
	
	@Override
	public void setNull_OnlyOccupationsUsedInProject() {
		data.setNull( "OnlyOccupationsUsedInProject" );
	}
	

	
	
	// Field StandardLocation: Arbeitsort
	@Override
	public String getStandardLocation() {
		if( data.has( "StandardLocation" ) ) {
			// stringValue is only reached for a present key. Whatever it returns for a stored null
			// is passed straight through.
			return data.stringValue( "StandardLocation" );
		} else {
			// An absent key yields the DEFAULT_StandardLocation constant rather than null or an
			// empty string. Code that compares against that constant cannot tell a missing field
			// from one holding the default text.
			return DEFAULT_StandardLocation;
		}
	}
	
	@Override
	public void setStandardLocation( String StandardLocation ) {
		if( data.has( "StandardLocation" ) ) {
			// The value goes through unchecked, so null or empty text is stored exactly as given.
			data.setValue( "StandardLocation", StandardLocation );
		} else {
			throw new RuntimeException( "Cannot set value in field 'StandardLocation'." +
			"Field does not exist in '" + getCaption(true) + "'" );
		}
	}
	
	@Override
	public boolean getNull_StandardLocation() {
		if( data.has( "StandardLocation" ) ) {
			return data.getNull( "StandardLocation" );
		} else {
			return true;
		}
	}
	
	@Override
	public void setNull_StandardLocation() {
		data.setNull( "StandardLocation" );
	}
	

	
	
	// Field MaxOverTime: Maximale Uberstunden
	@Override
	public double getMaxOverTime() {
		if( data.has( "MaxOverTime" ) ) {
			return data.doubleValue( "MaxOverTime" );
		} else {
			// 0.0 is returned both when the key is absent and when zero is stored. Check
			// getNull_MaxOverTime to distinguish the two.
			return 0.0;
		}
	}
	
	@Override
	public void setMaxOverTime( double MaxOverTime ) {
		if( data.has( "MaxOverTime" ) ) {
			data.setValue( "MaxOverTime", MaxOverTime );
		} else {
			throw new RuntimeException( "Cannot set value in field 'MaxOverTime'." +
			"Field does not exist in '" + getCaption(true) + "'" );
		}
	}
	
	@Override
	public boolean getNull_MaxOverTime() {
		if( data.has( "MaxOverTime" ) ) {
			return data.getNull( "MaxOverTime" );
		} else {
			return true;
		}
	}
	
	@Override
	public void setNull_MaxOverTime() {
		data.setNull( "MaxOverTime" );
	}
	

	
	
	// Field NoTrackingOnHolidays: nicht an Feiertagen
	@Override
	public boolean getNoTrackingOnHolidays() {
		if( data.has( "NoTrackingOnHolidays" ) ) {
			return data.booleanValue( "NoTrackingOnHolidays" );
		} else {
			// An absent key reads as false, so tracking on holidays is not blocked unless the
			// field is present and set.
			return false;
		}
	}
	
	@Override
	public void setNoTrackingOnHolidays( boolean NoTrackingOnHolidays ) {
		if( data.has( "NoTrackingOnHolidays" ) ) {
			data.setValue( "NoTrackingOnHolidays", NoTrackingOnHolidays );
		} else {
			throw new RuntimeException( "Cannot set value in field 'NoTrackingOnHolidays'." +
			"Field does not exist in '" + getCaption(true) + "'" );
		}
	}
	
	@Override
	public boolean getNull_NoTrackingOnHolidays() {
		if( data.has( "NoTrackingOnHolidays" ) ) {
			return data.getNull( "NoTrackingOnHolidays" );
		} else {
			return true;
		}
	}
	
	@Override
	public void setNull_NoTrackingOnHolidays() {
		data.setNull( "NoTrackingOnHolidays" );
	}
	

	
	
	// Field CreateJob_FromSubprojects: Für Unterprojekte einen Job anlegen
	@Override
	public boolean getCreateJob_FromSubprojects() {
		if( data.has( "CreateJob_FromSubprojects" ) ) {
			return data.booleanValue( "CreateJob_FromSubprojects" );
		} else {
			// An absent key reads as false, so no job is created for subprojects by default.
			return false;
		}
	}
	
	@Override
	public void setCreateJob_FromSubprojects( boolean CreateJob_FromSubprojects ) {
		if( data.has( "CreateJob_FromSubprojects" ) ) {
			data.setValue( "CreateJob_FromSubprojects", CreateJob_FromSubprojects );
		} else {
			throw new RuntimeException( "Cannot set value in field 'CreateJob_FromSubprojects'." +
			"Field does not exist in '" + getCaption(true) + "'" );
		}
	}
	
	@Override
	public boolean getNull_CreateJob_FromSubprojects() {
		if( data.has( "CreateJob_FromSubprojects" ) ) {
			return data.getNull( "CreateJob_FromSubprojects" );
		} else {
			return true;
		}
	}
	
	@Override
	public void setNull_CreateJob_FromSubprojects() {
		data.setNull( "CreateJob_FromSubprojects" );
	}
	

	
	
	@Override
	public boolean getAddPartField() {
		if( data.has( "AddPartField" ) ) {
			return data.booleanValue( "AddPartField" );
		} else {
			return false;
		}
	}
	
	@Override
	public void setAddPartField( boolean AddPartField ) {
		if( data.has( "AddPartField" ) ) {
			data.setValue( "AddPartField", AddPartField );
		} else {
			throw new RuntimeException( "Cannot set value in field 'AddPartField'." +
			"Field does not exist in '" + getCaption(true) + "'" );
		}
	}
	
	@Override
	public boolean getNull_AddPartField() {
		if( data.has( "AddPartField" ) ) {
			return data.getNull( "AddPartField" );
		} else {
			return true;
		}
	}
	
	@Override
	public void setNull_AddPartField() {
		data.setNull( "AddPartField" );
	}
	

	
	
	@Override
	public boolean getEnablePartField() {
		if( data.has( "EnablePartField" ) ) {
			return data.booleanValue( "EnablePartField" );
		} else {
			return false;
		}
	}
	
	@Override
	public void setEnablePartField( boolean EnablePartField ) {
		if( data.has( "EnablePartField" ) ) {
			data.setValue( "EnablePartField", EnablePartField );
		} else {
			throw new RuntimeException( "Cannot set value in field 'EnablePartField'." +
			"Field does not exist in '" + getCaption(true) + "'" );
		}
	}
	
	@Override
	public boolean getNull_EnablePartField() {
		if( data.has( "EnablePartField" ) ) {
			return data.getNull( "EnablePartField" );
		} else {
			return true;
		}
	}
	
	@Override
	public void setNull_EnablePartField() {
		data.setNull( "EnablePartField" );
	}
	

	
	
	@Override
	public boolean getDisplayPartField() {
		if( data.has( "DisplayPartField" ) ) {
			return data.booleanValue( "DisplayPartField" );
		} else {
			return false;
		}
	}
	
	@Override
	public void setDisplayPartField( boolean DisplayPartField ) {
		if( data.has( "DisplayPartField" ) ) {
			data.setValue( "DisplayPartField", DisplayPartField );
		} else {
			throw new RuntimeException( "Cannot set value in field 'DisplayPartField'." +
			"Field does not exist in '" + getCaption(true) + "'" );
		}
	}
	
	@Override
	public boolean getNull_DisplayPartField() {
		if( data.has( "DisplayPartField" ) ) {
			return data.getNull( "DisplayPartField" );
		} else {
			return true;
		}
	}
	
	@Override
	public void setNull_DisplayPartField() {
		data.setNull( "DisplayPartField" );
	}
	

	
	
	@Override
	public boolean getAutomatedReleaseForCopiedJobs() {
		if( data.has( "AutomatedReleaseForCopiedJobs" ) ) {
			return data.booleanValue( "AutomatedReleaseForCopiedJobs" );
		} else {
			return false;
		}
	}
	
	@Override
	public void setAutomatedReleaseForCopiedJobs( boolean AutomatedReleaseForCopiedJobs ) {
		if( data.has( "AutomatedReleaseForCopiedJobs" ) ) {
			data.setValue( "AutomatedReleaseForCopiedJobs", AutomatedReleaseForCopiedJobs );
		} else {
			throw new RuntimeException( "Cannot set value in field 'AutomatedReleaseForCopiedJobs'." +
			"Field does not exist in '" + getCaption(true) + "'" );
		}
	}
	
	@Override
	public boolean getNull_AutomatedReleaseForCopiedJobs() {
		if( data.has( "AutomatedReleaseForCopiedJobs" ) ) {
			return data.getNull( "AutomatedReleaseForCopiedJobs" );
		} else {
			return true;
		}
	}
	
	@Override
	public void setNull_AutomatedReleaseForCopiedJobs() {
		data.setNull( "AutomatedReleaseForCopiedJobs" );
	}
	

	
	
	@Override
	public boolean getProtectCheckedTimes() {
		if( data.has( "ProtectCheckedTimes" ) ) {
			return data.booleanValue( "ProtectCheckedTimes" );
		} else {
			// An absent key reads as false, so checked times are not protected unless the field is
			// stored as true.
			return false;
		}
	}
	
	@Override
	public void setProtectCheckedTimes( boolean ProtectCheckedTimes ) {
		if( data.has( "ProtectCheckedTimes" ) ) {
			data.setValue( "ProtectCheckedTimes", ProtectCheckedTimes );
		} else {
			throw new RuntimeException( "Cannot set value in field 'ProtectCheckedTimes'." +
			"Field does not exist in '" + getCaption(true) + "'" );
		}
	}
	
	@Override
	public boolean getNull_ProtectCheckedTimes() {
		if( data.has( "ProtectCheckedTimes" ) ) {
			return data.getNull( "ProtectCheckedTimes" );
		} else {
			return true;
		}
	}
	
	@Override
	public void setNull_ProtectCheckedTimes() {
		data.setNull( "ProtectCheckedTimes" );
	}
	

	
	
	@Override
	public boolean getShiftPeriods() {
		if( data.has( "ShiftPeriods" ) ) {
			return data.booleanValue( "ShiftPeriods" );
		} else {
			return false;
		}
	}
	
	@Override
	public void setShiftPeriods( boolean ShiftPeriods ) {
		if( data.has( "ShiftPeriods" ) ) {
			data.setValue( "ShiftPeriods", ShiftPeriods );
		} else {
			throw new RuntimeException( "Cannot set value in field 'ShiftPeriods'." +
			"Field does not exist in '" + getCaption(true) + "'" );
		}
	}
	
	@Override
	public boolean getNull_ShiftPeriods() {
		if( data.has( "ShiftPeriods" ) ) {
			return data.getNull( "ShiftPeriods" );
		} else {
			return true;
		}
	}
	
	@Override
	public void setNull_ShiftPeriods() {
		data.setNull( "ShiftPeriods" );
	}
	

	
	
	@Override
	public boolean getRemoveTTConfirmBallotsBeforeTTRestrictionDate() {
		if( data.has( "RemoveTTConfirmBallotsBeforeTTRestrictionDate" ) ) {
			return data.booleanValue( "RemoveTTConfirmBallotsBeforeTTRestrictionDate" );
		} else {
			// An absent key reads as false. The removal this flag governs only applies when the
			// field is present and true.
			return false;
		}
	}
	
	@Override
	public void setRemoveTTConfirmBallotsBeforeTTRestrictionDate( boolean RemoveTTConfirmBallotsBeforeTTRestrictionDate ) {
		if( data.has( "RemoveTTConfirmBallotsBeforeTTRestrictionDate" ) ) {
			data.setValue( "RemoveTTConfirmBallotsBeforeTTRestrictionDate", RemoveTTConfirmBallotsBeforeTTRestrictionDate );
		} else {
			throw new RuntimeException( "Cannot set value in field 'RemoveTTConfirmBallotsBeforeTTRestrictionDate'." +
			"Field does not exist in '" + getCaption(true) + "'" );
		}
	}
	
	@Override
	public boolean getNull_RemoveTTConfirmBallotsBeforeTTRestrictionDate() {
		if( data.has( "RemoveTTConfirmBallotsBeforeTTRestrictionDate" ) ) {
			return data.getNull( "RemoveTTConfirmBallotsBeforeTTRestrictionDate" );
		} else {
			return true;
		}
	}
	
	@Override
	public void setNull_RemoveTTConfirmBallotsBeforeTTRestrictionDate() {
		data.setNull( "RemoveTTConfirmBallotsBeforeTTRestrictionDate" );
	}
	

	
	
	@Override
	public boolean getOldGUIFreeJobs() {
		if( data.has( "OldGUIFreeJobs" ) ) {
			return data.booleanValue( "OldGUIFreeJobs" );
		} else {
			return false;
		}
	}
	
	@Override
	public void setOldGUIFreeJobs( boolean OldGUIFreeJobs ) {
		if( data.has( "OldGUIFreeJobs" ) ) {
			data.setValue( "OldGUIFreeJobs", OldGUIFreeJobs );
		} else {
			throw new RuntimeException( "Cannot set value in field 'OldGUIFreeJobs'." +
			"Field does not exist in '" + getCaption(true) + "'" );
		}
	}
	
	@Override
	public boolean getNull_OldGUIFreeJobs() {
		if( data.has( "OldGUIFreeJobs" ) ) {
			return data.getNull( "OldGUIFreeJobs" );
		} else {
			return true;
		}
	}
	
	@Override
	public void setNull_OldGUIFreeJobs() {
		data.setNull( "OldGUIFreeJobs" );
	}
	

	
	
	@Override
	public boolean getDebugAssessableTime() {
		if( data.has( "DebugAssessableTime" ) ) {
			return data.booleanValue( "DebugAssessableTime" );
		} else {
			return false;
		}
	}
	
	@Override
	public void setDebugAssessableTime( boolean DebugAssessableTime ) {
		if( data.has( "DebugAssessableTime" ) ) {
			data.setValue( "DebugAssessableTime", DebugAssessableTime );
		} else {
			throw new RuntimeException( "Cannot set value in field 'DebugAssessableTime'." +
			"Field does not exist in '" + getCaption(true) + "'" );
		}
	}
	
	@Override
	public boolean getNull_DebugAssessableTime() {
		if( data.has( "DebugAssessableTime" ) ) {
			return data.getNull( "DebugAssessableTime" );
		} else {
			return true;
		}
	}
	
	@Override
	public void setNull_DebugAssessableTime() {
		data.setNull( "DebugAssessableTime" );
	}
	

	
	
	// Field PresetActiveJobs: zeige nur aktive Jobs vor
	@Override
	public boolean getPresetActiveJobs() {
		if( data.has( "PresetActiveJobs" ) ) {
			return data.booleanValue( "PresetActiveJobs" );
		} else {
			// An absent key reads as false, so job presets are not limited to active jobs by
			// default.
			return false;
		}
	}
	
	@Override
	public void setPresetActiveJobs( boolean PresetActiveJobs ) {
		if( data.has( "PresetActiveJobs" ) ) {
			data.setValue( "PresetActiveJobs", PresetActiveJobs );
		} else {
			throw new RuntimeException( "Cannot set value in field 'PresetActiveJobs'." +
			"Field does not exist in '" + getCaption(true) + "'" );
		}
	}
	
	@Override
	public boolean getNull_PresetActiveJobs() {
		if( data.has( "PresetActiveJobs" ) ) {
			return data.getNull( "PresetActiveJobs" );
		} else {
			return true;
		}
	}
	
	@Override
	public void setNull_PresetActiveJobs() {
		data.setNull( "PresetActiveJobs" );
	}
	

	
	
	@Override
	public boolean getExpandCalendar() {
		if( data.has( "ExpandCalendar" ) ) {
			return data.booleanValue( "ExpandCalendar" );
		} else {
			return false;
		}
	}
	
	@Override
	public void setExpandCalendar( boolean ExpandCalendar ) {
		if( data.has( "ExpandCalendar" ) ) {
			data.setValue( "ExpandCalendar", ExpandCalendar );
		} else {
			throw new RuntimeException( "Cannot set value in field 'ExpandCalendar'." +
			"Field does not exist in '" + getCaption(true) + "'" );
		}
	}
	
	@Override
	public boolean getNull_ExpandCalendar() {
		if( data.has( "ExpandCalendar" ) ) {
			return data.getNull( "ExpandCalendar" );
		} else {
			return true;
		}
	}
	
	@Override
	public void setNull_ExpandCalendar() {
		data.setNull( "ExpandCalendar" );
	}
	

	
	
	@Override
	public double getRoundingTolerance() {
		if( data.has( "RoundingTolerance" ) ) {
			return data.doubleValue( "RoundingTolerance" );
		} else {
			// 0.0 is returned both when the key is absent and when zero is stored. Check
			// getNull_RoundingTolerance before treating zero as a real tolerance.
			return 0.0;
		}
	}
	
	@Override
	public void setRoundingTolerance( double RoundingTolerance ) {
		if( data.has( "RoundingTolerance" ) ) {
			data.setValue( "RoundingTolerance", RoundingTolerance );
		} else {
			throw new RuntimeException( "Cannot set value in field 'RoundingTolerance'." +
			"Field does not exist in '" + getCaption(true) + "'" );
		}
	}
	
	@Override
	public boolean getNull_RoundingTolerance() {
		if( data.has( "RoundingTolerance" ) ) {
			return data.getNull( "RoundingTolerance" );
		} else {
			return true;
		}
	}
	
	@Override
	public void setNull_RoundingTolerance() {
		data.setNull( "RoundingTolerance" );
	}
	

	
	
	@Override
	public boolean getShowRestrictionDate() {
		if( data.has( "ShowRestrictionDate" ) ) {
			return data.booleanValue( "ShowRestrictionDate" );
		} else {
			return false;
		}
	}
	
	@Override
	public void setShowRestrictionDate( boolean ShowRestrictionDate ) {
		if( data.has( "ShowRestrictionDate" ) ) {
			data.setValue( "ShowRestrictionDate", ShowRestrictionDate );
		} else {
			throw new RuntimeException( "Cannot set value in field 'ShowRestrictionDate'." +
			"Field does not exist in '" + getCaption(true) + "'" );
		}
	}
	
	@Override
	public boolean getNull_ShowRestrictionDate() {
		if( data.has( "ShowRestrictionDate" ) ) {
			return data.getNull( "ShowRestrictionDate" );
		} else {
			return true;
		}
	}
	
	@Override
	public void setNull_ShowRestrictionDate() {
		data.setNull( "ShowRestrictionDate" );
	}
	

	
	
	@Override
	public boolean getShowRestrictionBegin() {
		if( data.has( "ShowRestrictionBegin" ) ) {
			return data.booleanValue( "ShowRestrictionBegin" );
		} else {
			return false;
		}
	}
	
	@Override
	public void setShowRestrictionBegin( boolean ShowRestrictionBegin ) {
		if( data.has( "ShowRestrictionBegin" ) ) {
			data.setValue( "ShowRestrictionBegin", ShowRestrictionBegin );
		} else {
			throw new RuntimeException( "Cannot set value in field 'ShowRestrictionBegin'." +
			"Field does not exist in '" + getCaption(true) + "'" );
		}
	}
	
	@Override
	public boolean getNull_ShowRestrictionBegin() {
		if( data.has( "ShowRestrictionBegin" ) ) {
			return data.getNull( "ShowRestrictionBegin" );
		} else {
			return true;
		}
	}
	
	@Override
	public void setNull_ShowRestrictionBegin() {
		data.setNull( "ShowRestrictionBegin" );
	}
	

	
	
	@Override
	public boolean getTrackPercentDayPlan() {
		if( data.has( "TrackPercentDayPlan" ) ) {
			return data.booleanValue( "TrackPercentDayPlan" );
		} else {
			return false;
		}
	}
	
	@Override
	public void setTrackPercentDayPlan( boolean TrackPercentDayPlan ) {
		if( data.has( "TrackPercentDayPlan" ) ) {
			data.setValue( "TrackPercentDayPlan", TrackPercentDayPlan );
		} else {
			throw new RuntimeException( "Cannot set value in field 'TrackPercentDayPlan'." +
			"Field does not exist in '" + getCaption(true) + "'" );
		}
	}
	
	@Override
	public boolean getNull_TrackPercentDayPlan() {
		if( data.has( "TrackPercentDayPlan" ) ) {
			return data.getNull( "TrackPercentDayPlan" );
		} else {
			return true;
		}
	}
	
	@Override
	public void setNull_TrackPercentDayPlan() {
		data.setNull( "TrackPercentDayPlan" );
	}
	

	
	
	@Override
	public boolean getOnlyOneJobTimePerDay() {
		// Same pattern as the other flags: the has() guard is checked first, and an absent key
		// reads as false.
		if( data.has( "OnlyOneJobTimePerDay" ) ) {
			return data.booleanValue( "OnlyOneJobTimePerDay" );
		} else {
			return false;
		}
	}
	
	@Override
	public void setOnlyOneJobTimePerDay( boolean OnlyOneJobTimePerDay ) {
		if( data.has( "OnlyOneJobTimePerDay" ) ) {
			// Like every setter here, this throws instead of adding the key when the record lacks
			// it.
			data.setValue( "OnlyOneJobTimePerDay", OnlyOneJobTimePerDay );
		} else {
			throw new RuntimeException( "Cannot set value in field 'OnlyOneJobTimePerDay'." +
			"Field does not exist in '" + getCaption(true) + "'" );
		}
	}

/*
 * Accessors for the time tracker's settings, each reading or writing a named data entry
 * and offering a null check. The id accessors delegate to the name.
 */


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
