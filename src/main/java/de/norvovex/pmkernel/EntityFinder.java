package de.norvovex.pmkernel;

/**
 * Finds stored entities by their address.
 */
public interface EntityFinder {

	/** The entity at the address; null if there is none. */
	Entity find( EntityAddress address );
}
