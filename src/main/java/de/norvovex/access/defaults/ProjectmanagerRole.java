package de.norvovex.access.defaults;

import com.infodesire.v20.application.components.ServerComponent;

/**
 * The default access role of project managers, registered at the start.
 */
public class ProjectmanagerRole implements ServerComponent {
}
