package de.norvovex.pmkernel;

/**
 * How a working time record counts its time; stored in the record's "Mode" field as a number.
 */
public enum WorkingTimeMode {

	/** The booked periods count (0). */
	PERIODS,
	/** A full working day (1). */
	FULL_DAY,
	/** Half a working day (2). */
	HALF_DAY;

	/** The mode stored as the number; null for an unknown number. */
	public static WorkingTimeMode fromInt( int mode ) {
		// The stored number is the ordinal, so constants may only be added at the end. Numbers 3
		// and -1 give null.
		return mode >= 0 && mode < values().length ? values()[mode] : null;
	}

	public static int toInt( WorkingTimeMode mode ) {
		// A null mode throws NullPointerException.
		return mode.ordinal();
	}
}
