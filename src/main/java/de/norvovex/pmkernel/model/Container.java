package de.norvovex.pmkernel.model;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityList;

/**
 * An entity holding lists of others, told when the user adds or removes one.
 */
public interface Container {

	void notifyAdd( EntityList list, int pos, Entity entity );

	void notifyRemove( EntityList list, int pos, Entity entity );
}
