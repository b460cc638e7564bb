package de.norvovex.pmkernel.util;

import com.infodesire.v20.application.Application;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityAddress;
import de.norvovex.pmkernel.EntityList;
import de.norvovex.pmkernel.document.DocumentBasedEntity;

/**
 * Helpers for the entities of the planning kernel.
 */
public class EntityUtils {

	/** The index of the entity of the address in the list; -1 if it holds none. */
	public static int find( EntityList<? extends Entity> list, EntityAddress address ) {
		for( int i = 0; i < list.size(); i++ ) {
			// Only the first entity with an equal address is found.
			if( list.get( i ).getEntityAddress().equals( address ) ) {
				return i;
			}
		}
		return -1;
	}

	/** The application the entity's document belongs to. */
	public static Application getApplication( Entity entity ) {
		// Any entity that is not a DocumentBasedEntity throws a ClassCastException here.
		return ( (DocumentBasedEntity) entity ).getDocument().getApplication();
	}
}
