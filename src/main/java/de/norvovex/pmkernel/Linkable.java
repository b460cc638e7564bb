package de.norvovex.pmkernel;

import java.util.Map;

/**
 * An entity that timings link to others: a process or a milestone.
 */
public interface Linkable extends Entity {

	/**
	 * The most milestones met on a way from this entity along its outgoing timings; the results
	 * are kept in the cache by entity.
	 */
	int findNumberOfWaitingMilestones( Map cache );
}
