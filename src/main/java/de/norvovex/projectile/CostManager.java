package de.norvovex.projectile;

import com.infodesire.v20.application.components.ServerComponent;

/**
 * Manages the cost types; registered at the start.
 */
public class CostManager implements ServerComponent {
}
