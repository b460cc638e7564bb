package de.norvovex.projectPlanning;

public interface ProjectPlanningConstants {
}
