package de.norvovex.pmkernel.cache;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityAddress;

import java.util.HashMap;
import java.util.Map;

/**
 * Entities already built for one computation, by address, so each is built once.
 */
public class EntityCache {

	/**
	 * Keyed by EntityAddress, so its equals and hashCode decide what counts as the same entity.
	 */
	private final Map<EntityAddress, Entity> entities = new HashMap<>();

	/** The entity kept under the address; null if there is none. */
	public Entity get( EntityAddress address ) {
		return entities.get( address );
	}

	public void put( Entity entity ) {
		// A second entity at the same address replaces the first.
		entities.put( entity.getEntityAddress(), entity );
	}
}
