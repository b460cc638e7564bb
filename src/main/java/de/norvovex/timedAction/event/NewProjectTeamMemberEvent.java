package de.norvovex.timedAction.event;

/**
 * The event handed to the timed action manager when employees join a project's team; the event
 * document holds the Project and the new Employees.
 */
public class NewProjectTeamMemberEvent {

}
