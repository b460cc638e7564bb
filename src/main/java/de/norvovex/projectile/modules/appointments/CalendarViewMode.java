package de.norvovex.projectile.modules.appointments;

import com.infodesire.v20.application.components.ServerComponent;

/**
 * The view modes of the appointment calendar; registered at the start.
 */
public class CalendarViewMode implements ServerComponent {
}
