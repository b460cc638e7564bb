package de.norvovex.pmkernel.model;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityList;

import java.util.ArrayList;

/**
 * Entity list kept in memory.
 */
public class EntityListImpl<T> extends ArrayList<T> implements EntityList<T> {

	@Override
	public T find( String id ) {
		for( T entity : this ) {
			// A null id finds nothing and the first match wins. Every element must be an Entity,
			// or the cast throws.
			if( id != null && id.equals( ( (Entity) entity ).getId() ) ) {
				return entity;
			}
		}
		return null;
	}

	@Override
	public T getEntity( int index ) {
		return get( index );
	}
}
