package de.norvovex.conditions;

import com.infodesire.v20.application.components.ServerComponent;

/**
 * Condition: a position is a job or a man position.
 */
public class JobOrManPosition implements ServerComponent {
}
