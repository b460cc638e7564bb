package de.norvovex.calendar.gui5;

import com.infodesire.v20.application.components.ServerComponent;

/**
 * Manages the team calendar views; registered at the start.
 */
public class TeamCalendarManager implements ServerComponent {
}
