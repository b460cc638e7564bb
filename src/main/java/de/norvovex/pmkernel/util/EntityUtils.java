package de.norvovex.pmkernel.util;

import com.infodesire.v20.application.Application;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.document.DocumentBasedEntity;

/**
 * Helpers for the entities of the planning kernel.
 */
public class EntityUtils {

	/** The application the entity's document belongs to. */
	public static Application getApplication( Entity entity ) {
		return ( (DocumentBasedEntity) entity ).getDocument().getApplication();
	}
}
