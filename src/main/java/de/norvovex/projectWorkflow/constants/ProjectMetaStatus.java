package de.norvovex.projectWorkflow.constants;

import com.infodesire.v20.application.components.ServerComponent;

/**
 * The meta states of the project workflow; registered at the start.
 */
public class ProjectMetaStatus implements ServerComponent {
}
