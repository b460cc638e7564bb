package de.norvovex.projectPlanning.access;

public class ProjectPlanningChartKey {
}
