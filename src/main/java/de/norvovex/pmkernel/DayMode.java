package de.norvovex.pmkernel;

/**
 * How a day of a calendar counts: a working day, half a holiday or a whole one.
 */
public enum DayMode {

	/**
	 * A normal day; all its planned hours count.
	 */
	WORKING_DAY,

	/** A holiday of half a day (its Mode 2): half the day is worked. */
	HALF_HOLIDAY,

	/**
	 * A whole holiday: none of the day is worked.
	 */
	HOLIDAY
}
