package de.norvovex.consolidator;

import com.infodesire.v20.application.Application;

import de.norvovex.pmkernel.cache.TimeTrackingCache;

import java.util.Date;

/**
 * The latest estimation of a job: when it was made and the time to completion it gave.
 */
public class LastEstimation {

	/**
	 * The Date is kept as given and returned as is, so a caller changing it later changes this
	 * estimation too.
	 */
	private final Date date;
	private final double timeToCompletion;

	public LastEstimation( Date date, double timeToCompletion ) {
		this.date = date;
		this.timeToCompletion = timeToCompletion;
	}

	public Date getDate() {
		return date;
	}

	/** The time to completion the estimation gave; from then on, the remaining time of the job. */
	public double getEstimatedRemainingTime( TimeTrackingCache cache, Application application ) {
		return timeToCompletion;
	}

	public double getTimeToCompletion() {
		return timeToCompletion;
	}
}
