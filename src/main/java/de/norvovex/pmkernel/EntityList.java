package de.norvovex.pmkernel;

import java.util.List;

/**
 * An ordered list of entities of the planning kernel.
 */
public interface EntityList<T> extends List<T> {

	/** The entity at the index. */
	T getEntity( int index );
}
