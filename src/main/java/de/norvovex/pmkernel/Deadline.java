package de.norvovex.pmkernel;

import java.util.Date;

/**
 * A deadline set for a milestone.
 */
public interface Deadline extends Entity {

	/**
	 * The milestone this deadline is set for.
	 */
	Milestone getMilestone();

	/** The date of the deadline's milestone. */
	Date getMilestoneDate();
}
