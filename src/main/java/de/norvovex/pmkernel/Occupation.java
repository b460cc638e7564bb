package de.norvovex.pmkernel;

/**
 * An occupation: the kind of work a job is done as.
 */
public interface Occupation {
}
