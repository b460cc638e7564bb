package de.norvovex.projectPlanning;

public class ProjectPlanningCaptions {
}
