package de.norvovex.projectPlanning;

/**
 * Which timings the gantt part of the planning view marks in colour, both ends of a timing in the
 * same colour.
 */
public enum TimingColorMode {

	/** No timing is coloured. */
	NONE,

	/** Every timing is coloured. */
	ALL,

	/** Timings from or to a job or process are coloured. */
	JOB_LINKS,

	/** Timings from or to a milestone are coloured. */
	MILESTONE_LINKS
}
