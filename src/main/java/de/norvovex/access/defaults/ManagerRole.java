package de.norvovex.access.defaults;

import com.infodesire.v20.application.components.ServerComponent;

/**
 * The default access role of managers, registered at the start.
 */
public class ManagerRole implements ServerComponent {
}
