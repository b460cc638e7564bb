package de.norvovex.conditions;

import com.infodesire.v20.application.components.ServerComponent;

/**
 * Condition: a project is still passive.
 */
public class ProjectStillPassive implements ServerComponent {
}
