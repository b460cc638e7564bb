package de.norvovex.pmkernel;

/**
 * Whether a job is on standby; a job stores it by name in its StandbyMode field.
 */
public enum StandbyMode {

	/** The job is worked on as planned. */
	NONE,

	/** The job is on standby: it is left out of pricing. */
	STANDBY
}
