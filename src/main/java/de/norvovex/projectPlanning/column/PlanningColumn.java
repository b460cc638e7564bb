package de.norvovex.projectPlanning.column;

public class PlanningColumn {
}
