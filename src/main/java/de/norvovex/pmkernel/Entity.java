package de.norvovex.pmkernel;

/**
 * An object of the planning kernel: project, job, employee and the like.
 */
public interface Entity {
}
