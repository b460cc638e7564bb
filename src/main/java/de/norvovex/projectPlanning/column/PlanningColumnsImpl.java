package de.norvovex.projectPlanning.column;

import com.infodesire.v20.application.components.ServerComponent;

/**
 * The columns of the project planning grid; registered at the start.
 */
public class PlanningColumnsImpl implements ServerComponent {
}
