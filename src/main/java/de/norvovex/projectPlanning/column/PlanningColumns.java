package de.norvovex.projectPlanning.column;

/**
 * The field columns the planning's ProjectPlanningColumn documents describe, by their fields.
 */
public interface PlanningColumns {

	/** The column of the field; null when no document describes one. */
	PlanningColumn getColumn( String field );
}
