package de.norvovex.pmkernel;

import java.util.Date;

/**
 * An employment contract: its period, its share of the full working time and the planned hours by
 * weekday.
 */
public interface EmployeeContract extends Entity {

	/** The first day of the contract; null when open. */
	Date getBegin();

	/** The last day of the contract; null when open. */
	Date getEnd();

	/** Whether the contract plans hours weekday by weekday. */
	boolean getHasWeekdayCapacities();

	/** The planned hours of the weekday (java.util.Calendar.MONDAY ... SUNDAY). */
	double getWeekdayCapacity( int dayOfWeek );

	/** The share of the full working time, in percent. */
	double getWorkTime();
}
