package de.norvovex.tracking_2;

import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.TimePeriod;
import com.infodesire.v20.util.TimePeriods;

/**
 * The entries of a time tracker's day: timed and hours-only periods on jobs, presences and custom
 * entries, counted by index in the day's order.
 */
public abstract class DependentTimePeriods {

	/**
	 * Adds an entry: on the period (its time of day), or for time hours without a period. Answers 0,
	 * or the code of the reason it was refused.
	 */
	public abstract byte add( TTType type, String name, String note, String internalNote, Value assessableTime,
			Value normalizedTime, TimePeriod period, Double time, DocumentLink customer, DocumentLink occupation,
			String location, DocumentLink contract, DocumentLink costUnit, DocumentLink ticket, byte mode,
			boolean useAccess, String subType, Double industrialHours, String networkSection, String travelType,
			String travelResource, String clearance, Integer kilometers, Double partPercent, Double planPercent,
			String diamantExportState, boolean checked );

	/** The entry at the index; splitMode tells whether split tables give start and end as two entries. */
	public abstract DependentTimePeriod getPeriod( int index, int splitMode, boolean fixed, boolean unfixed );

	/** The index of the entry; -1 if the day does not hold it. */
	public abstract int getPeriodIndex( DependentTimePeriod period );

	/** The time of the entries of the type. */
	public abstract TimePeriods getPeriods( TTType type );

	/** The time of the entries of the type and name. */
	public abstract TimePeriods getPeriods( TTType type, String name );

	/**
	 * Takes an index in the day's order, as getPeriodIndex answers it; its -1 for an entry the day
	 * does not hold is no valid index.
	 */
	public abstract void remove( int index );
}
