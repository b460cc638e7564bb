package de.norvovex.area.project;

import com.infodesire.v20.application.components.ServerComponent;

/**
 * The charts of the project area, registered at the start.
 */
public class ProjectAreaCharts implements ServerComponent {
}
