package de.norvovex.conditions;

import com.infodesire.v20.application.components.ServerComponent;

/**
 * Condition: a project goes before the decision board.
 */
public class ProjectDecisionBoard implements ServerComponent {
}
