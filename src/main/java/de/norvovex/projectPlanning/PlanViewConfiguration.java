package de.norvovex.projectPlanning;

/**
 * The settings of a project planning view; the one handed to the planner is its strategy as well.
 */
public interface PlanViewConfiguration {
}
