package de.norvovex.pmkernel;

/**
 * Creates the entities of the planning kernel from the stored data.
 */
public interface EntityFactory {
}
