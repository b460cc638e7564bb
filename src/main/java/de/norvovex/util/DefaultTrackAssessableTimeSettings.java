package de.norvovex.util;

import com.infodesire.v20.application.components.ServerComponent;

/**
 * Default settings for tracking assessable time.
 */
public class DefaultTrackAssessableTimeSettings implements ServerComponent {
}
