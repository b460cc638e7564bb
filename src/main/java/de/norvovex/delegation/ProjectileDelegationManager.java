package de.norvovex.delegation;

import com.infodesire.v20.application.components.ServerComponent;

/**
 * Manages the delegations of employees; registered at the start.
 */
public class ProjectileDelegationManager implements ServerComponent {
}
