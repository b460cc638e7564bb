package de.norvovex.pmkernel;

/**
 * An organisational unit employees belong to.
 */
public interface Unit extends Entity {
}
