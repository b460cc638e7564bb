package de.norvovex.pmkernel;

import java.util.Date;

/**
 * A day's presence or absence record of an employee.
 */
public interface WorkingTime extends Entity {

	/** The caption of the record, with includeType led by its type. */
	String getCaption( boolean includeType );

	/**
	 * The day the record is for.
	 */
	Date getDate();

	/** The booked hours. */
	double getDuration();

	/**
	 * How the duration counts: booked periods, a full day or half a day; stored as a number.
	 */
	WorkingTimeMode getMode();

	/** The note of the record, with its rest kept in an extended note. */
	String getNote();

	/** The presence or absence recorded (WorkingTimeType name). */
	String getPresence();

	/** The id of the workflow that applied for the absence; null if none. */
	String getWorkflowId();
}
