package de.norvovex.workflow.constants;

import com.infodesire.v20.application.components.ServerComponent;

/**
 * The meta groups of workflow voters; registered at the start.
 */
public class MetaGroup implements ServerComponent {
}
