package de.norvovex.pmkernel.model;

import de.norvovex.pmkernel.EntityList;

import java.util.ArrayList;

/**
 * Entity list kept in memory.
 */
public class EntityListImpl<T> extends ArrayList<T> implements EntityList<T> {

	@Override
	public T getEntity( int index ) {
		return get( index );
	}
}
