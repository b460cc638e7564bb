package de.norvovex.consolidator;

import com.infodesire.v20.datastore.Transaction;

/**
 * Consolidation of tracked time, which a transaction may switch off while it works on many
 * trackings at once (the project planner does so while it plans).
 */
public final class TimeTrackingConsolidator {

	private TimeTrackingConsolidator() {
	}

	/** Switches consolidation on or off for the transaction. */
	public static void setActive( boolean active, Transaction transaction ) {
		// The flag is stored under this class and the key "Active"; code reading it must use the
		// same pair.
		transaction.put( TimeTrackingConsolidator.class, "Active", Boolean.valueOf( active ) );
	}
}
