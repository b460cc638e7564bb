package de.norvovex.pmkernel;

import de.norvovex.pmkernel.cache.EntityCache;

import java.util.Map;

/**
 * An entity timings link to others (a process, a milestone): it may have to wait for the ones
 * before it and hold up the ones after it.
 */
public interface Linkable extends Entity {

	/** The most milestones not reached on a path from here on; the results are kept in the cache by entity. */
	int findNumberOfWaitingMilestones( Map cache );

	/** The timings to this one from the ones before it; the cache may be null. */
	EntityList<ProjectTiming> getIncomingTimings( EntityCache cache );

	/** The timings from this one to the ones after it; the cache may be null. */
	EntityList<ProjectTiming> getOutgoingTimings( EntityCache cache );
}
