package de.norvovex.pmkernel;

/**
 * Creates the entities of the planning kernel from the stored data.
 */
public interface EntityFactory {

	/** A new entity of the type, not stored yet. */
	Entity create( EntityType type );
}
