package de.norvovex.pmkernel;

/**
 * An employee of the planning kernel.
 */
public interface Employee extends Entity {

	String getId();
}
