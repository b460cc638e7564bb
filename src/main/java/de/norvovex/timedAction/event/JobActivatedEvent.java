package de.norvovex.timedAction.event;

/**
 * The event handed to the timed action manager when a job, or a project with its jobs, becomes
 * active; timed actions waiting for it run on the document.
 */
public class JobActivatedEvent {

}
