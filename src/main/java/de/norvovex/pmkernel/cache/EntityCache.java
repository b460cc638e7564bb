package de.norvovex.pmkernel.cache;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityAddress;

import java.util.HashMap;
import java.util.Map;

/**
 * The entities loaded for one computation, kept by their address so each is loaded once.
 */
public class EntityCache {

	private final Map<EntityAddress, Entity> entities = new HashMap<>();

	/** The entity kept at the address; null when none was put. */
	public Entity get( EntityAddress address ) {
		return entities.get( address );
	}

	public void put( Entity entity ) {
		entities.put( entity.getEntityAddress(), entity );
	}
}
