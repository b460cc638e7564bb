package de.norvovex.pmkernel;

import java.util.List;

/**
 * An ordered list of entities of the planning kernel.
 */
public interface EntityList<T> extends List<T> {

	/** The entity at the index. */
	/** The entity of the id; null if the list holds none. */
	T find( String id );

	T getEntity( int index );
}
