package de.norvovex.pmkernel;

/**
 * A customer of the planning kernel, the one a project is done for.
 */
public interface Customer extends Entity {
}
