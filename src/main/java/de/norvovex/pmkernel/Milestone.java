package de.norvovex.pmkernel;

import com.infodesire.v20.util.TimePeriod;

import java.util.Date;
import java.util.Map;

/**
 * A milestone of a project: a point in time that timings link to.
 */
public interface Milestone extends Linkable {

	/** The earliest date the milestone can be reached, not before the limit; kept in the cache. */
	Date findEarliest( Date limit, Map<Entity, TimePeriod> cache, boolean ignoreEmployeeRestrictions, boolean ignoreBuffers );

	/** Whether the milestone has been reached. */
	boolean findMilestoneReached();
}
