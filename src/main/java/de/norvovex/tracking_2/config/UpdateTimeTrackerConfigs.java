package de.norvovex.tracking_2.config;

import com.infodesire.v20.application.components.ServerComponent;

/**
 * Keeps the time tracker configurations up to date; registered at the start.
 */
public class UpdateTimeTrackerConfigs implements ServerComponent {
}
