package de.norvovex.projectPlanning.access;

public class ProjectPlanningProjectChartKey {
}
