package de.norvovex.pmkernel;

/**
 * A budget of a project.
 */
public interface Budget extends Entity {
}
