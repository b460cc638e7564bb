package de.norvovex.pmkernel;

import java.util.Date;

/**
 * A day's presence or absence record of an employee.
 */
public interface WorkingTime extends Entity {

	Date getDate();

	/** The booked hours. */
	double getDuration();

	WorkingTimeMode getMode();
}
