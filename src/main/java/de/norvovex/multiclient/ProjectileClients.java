package de.norvovex.multiclient;

import com.infodesire.v20.application.components.ServerComponent;

/**
 * The clients (mandators) of the installation; registered at the start.
 */
public class ProjectileClients implements ServerComponent {
}
