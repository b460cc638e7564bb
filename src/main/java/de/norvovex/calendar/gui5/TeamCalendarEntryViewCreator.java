package de.norvovex.calendar.gui5;

/**
 * Creates the view of a team calendar entry; the Entry template names it as its default view
 * ("java:" and the class name), so the host creates its views through it.
 */
public class TeamCalendarEntryViewCreator
{
}
