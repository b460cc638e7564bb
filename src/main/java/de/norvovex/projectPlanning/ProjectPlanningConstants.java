package de.norvovex.projectPlanning;

/**
 * The constants of the project planning view. Classes using them implement this interface.
 */
public interface ProjectPlanningConstants {
}
