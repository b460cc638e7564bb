package de.norvovex.pmkernel.model;

import com.infodesire.v20.document.CircleException;

import de.norvovex.pmkernel.EntityList;
import de.norvovex.pmkernel.GanttRelevantEntities;
import de.norvovex.pmkernel.Linkable;
import de.norvovex.pmkernel.ProjectTiming;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The layout of a gantt chart: how deep a linkable stands behind the ones before it.
 */
public class GanttModel {

	/**
	 * The number of shown linkables on the longest chain of timings before this one (0 for none);
	 * the results are kept in the cache by linkable. Without relevant entities all count. A chain
	 * leading back to itself throws.
	 */
	public int getDepth( Linkable linkable, Map cache, GanttRelevantEntities relevantEntities ) throws CircleException {
		return depth( linkable, cache, relevantEntities, new HashSet<Linkable>() );
	}

	private int depth( Linkable linkable, Map cache, GanttRelevantEntities relevantEntities, Set<Linkable> path ) throws CircleException {
		// A cached linkable is answered before the path check, so it is never walked again. The
		// cache must map linkables to Integer.
		Integer known = (Integer) cache.get( linkable );
		if( known != null ) {
			return known;
		}
		// The path holds the linkables on the chain being walked. Meeting one of them again means
		// the timings form a circle.
		if( !path.add( linkable ) ) {
			throw new CircleException( "Timings lead back to " + linkable.getEntityAddress().format() );
		}
		int depth = 0;
		EntityList<ProjectTiming> incoming = linkable.getIncomingTimings( null );
		for( int i = 0; i < incoming.size(); i++ ) {
			Linkable predecessor = incoming.getEntity( i ).getSource();
			int below = depth( predecessor, cache, relevantEntities, path );
			// A predecessor that is not relevant adds no level, but its own predecessors still
			// count. For A after B after C with B not shown, A gets 1.
			depth = Math.max( depth, relevantEntities == null || relevantEntities.isRelevant( predecessor ) ? below + 1 : below );
		}
		// Removed on the way back, so a linkable reached along two separate chains is not taken
		// for a circle.
		path.remove( linkable );
		cache.put( linkable, depth );
		return depth;
	}
}
