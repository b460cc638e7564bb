package de.norvovex.pmkernel.model;

import com.infodesire.v20.document.CircleException;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.GanttRelevantEntities;
import de.norvovex.pmkernel.Process;
import de.norvovex.pmkernel.ProjectTiming;

import java.util.Map;

/**
 * The layout of entities in a Gantt chart along their timings.
 */
public class GanttModel {

	/** Marks an entity in the cache while its depth is worked out, to find circles. */
	private static final Integer PENDING = -1;

	/**
	 * The depth of the entity: 0 without predecessors, else one more than its deepest predecessor
	 * (the source of an incoming timing of a process), counting with relevant entities only those
	 * among them. Depths are kept in the cache by entity; a timing chain leading back to the
	 * entity throws a CircleException.
	 */
	public int getDepth( Entity entity, Map cache, GanttRelevantEntities relevantEntities ) throws CircleException {
		Integer depth = (Integer) cache.get( entity );
		if( PENDING.equals( depth ) ) {
			throw new CircleException( "Timings lead back to " + entity );
		}
		if( depth != null ) {
			return depth;
		}
		cache.put( entity, PENDING );
		int result = 0;
		if( entity instanceof Process ) {
			for( ProjectTiming timing : ( (Process) entity ).getIncomingTimings( null ) ) {
				Entity predecessor = timing.getSource();
				if( relevantEntities == null || relevantEntities.contains( predecessor ) ) {
					result = Math.max( result, getDepth( predecessor, cache, relevantEntities ) + 1 );
				}
			}
		}
		cache.put( entity, result );
		return result;
	}
}
