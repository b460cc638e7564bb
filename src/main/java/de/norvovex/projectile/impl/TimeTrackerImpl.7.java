package de.norvovex.projectile.impl;
import com.infodesire.v20.entity.base.AbstractEntityImpl;
import de.norvovex.projectile.TimeTracker;

/**
 * Typed accessors for a time tracker record, all backed by the inherited data map. Every field
 * follows the same rules. A getter returns a fixed default when the key is absent from data. A
 * setter throws when the key is absent instead of adding it. getNull_ reports true for an absent
 * key. setNull_ writes without checking presence. Keep these four rules the same when adding a
 * field, because callers rely on absent meaning default and null.
 */
public class TimeTrackerImpl extends AbstractEntityImpl implements TimeTracker {

	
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
	

	
}
