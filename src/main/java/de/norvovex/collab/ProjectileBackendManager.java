package de.norvovex.collab;

import com.infodesire.v20.application.components.ServerComponent;

/**
 * Manages the backends of the collaboration interface; registered at the start.
 */
public class ProjectileBackendManager implements ServerComponent {
}
