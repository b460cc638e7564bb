package de.norvovex.pmkernel;

/**
 * An occupation (kind of work, with its prices) a job is done in.
 */
public interface Occupation extends Entity {
}
