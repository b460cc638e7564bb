package de.norvovex.projectPlanning.column;

public class PlanningColumns {
}
