package de.norvovex.tracking_2.config;

import de.norvovex.projectile.TimeTracker;

/**
 * The component an application asks for the time tracker configuration that applies to its user.
 */
public interface TTConfigAdapter {

	TimeTracker getConfig();
}
