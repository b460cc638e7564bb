package de.norvovex.project;

/**
 * Marks project dependants whose empty project link means "no project" rather than a broken link.
 */
public interface MaybeProjectIndependent {
}
