package de.norvovex.tracking_2;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.log.LogMessage;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.SimpleCompoundKey;

import de.norvovex.pmkernel.EntityFinder;

import java.text.Format;
import java.text.NumberFormat;
import java.util.Set;

/**
 * The day list as the storing of typed entries sees it: the values typed per day and entry, the
 * settings of the input, and where messages go.
 */
public interface TimeTrackerDayListViewAdapter {

	void addLogMessage( LogMessage message, boolean flag, boolean modal );

	int getAddNewJobsCount();

	Set<SimpleCompoundKey> getBilledTimeTrackings();

	EntityFinder getEntityFinder();

	boolean getImprovedView();

	Format getInternalNoteFormat();

	String getInternalNoteFormatString();

	Comparable<?> getInternalNoteMax();

	Comparable<?> getInternalNoteMin();

	boolean getInternalNoteNull();

	String getInternalName( String what );

	String getJobId( String what );

	String getManualDateTimeString( DateTime dateTime );

	int getNewFieldCount( int day );

	boolean getPresetDuration();

	boolean getPresetLocation();

	boolean getPresetOccupation();

	boolean getRemainingTimeInput();

	boolean getUpdateOccupation();

	NumberFormat getUserNumberFormat();

	/**
	 * Values are addressed by field name, day index and entry index, the same way as in hasValue
	 * and setValue.
	 */
	Value getValue( String field, int dayIndex, int entryIndex );

	boolean hasValue( String field, int dayIndex, int entryIndex );

	boolean isJob( String name );

	void removeLog();

	void setRemainingTimeInput( boolean flag );

	void setValue( String field, int dayIndex, int entryIndex, Value value );

	/**
	 * Errors go out with or without a group; warnings and whole logs have their own methods.
	 */
	void showError( String message );

	void showError( String group, String message );

	void showLog( MemoryLog log );

	void showWarning( String message );
}
