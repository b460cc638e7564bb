package de.norvovex.consolidator;

import java.util.Date;

/**
 * The latest estimation of a job: when it was made and the time to completion it gave.
 */
public class LastEstimation {

	private final Date date;
	private final double timeToCompletion;

	public LastEstimation( Date date, double timeToCompletion ) {
		this.date = date;
		this.timeToCompletion = timeToCompletion;
	}

	public Date getDate() {
		return date;
	}

	public double getTimeToCompletion() {
		return timeToCompletion;
	}
}
