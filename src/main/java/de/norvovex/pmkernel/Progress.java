package de.norvovex.pmkernel;

/**
 * How far a job or a process has got on a day: its state (percent done) and the hours it still
 * needs; either may be unknown (null).
 */
public interface Progress {

	/** Adds the other progress: its state weighted (the other's share of the whole), its hours as they are. */
	void accumulate( Progress other, double weight );

	Double getState();

	Double getTimeToCompletion();
}
