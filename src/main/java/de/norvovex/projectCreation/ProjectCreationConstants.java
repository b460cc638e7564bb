package de.norvovex.projectCreation;

/**
 * Shared constants of project creation; the creator implements it so its parts can name them
 * without a prefix.
 */
public interface ProjectCreationConstants {
}
