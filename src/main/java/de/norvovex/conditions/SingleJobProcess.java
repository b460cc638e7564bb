package de.norvovex.conditions;

import com.infodesire.v20.application.components.ServerComponent;

/**
 * Condition: a process holds a single job.
 */
public class SingleJobProcess implements ServerComponent {
}
