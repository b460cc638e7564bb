package de.norvovex.pmkernel;

/**
 * The progress of a job or process: its state, the share done (0.6 for 60 %), and its time to
 * completion in hours; each null when not given.
 */
public interface Progress {

	/**
	 * Adds the other progress: its state weighted by the weight, its time to completion as it is.
	 */
	void accumulate( Progress progress, double weight );

	/**
	 * The share done, e.g. 0.6; null when not given.
	 */
	Double getState();

	/**
	 * Hours left until done; null when not given.
	 */
	Double getTimeToCompletion();
}
