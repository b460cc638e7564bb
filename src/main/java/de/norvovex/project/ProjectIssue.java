package de.norvovex.project;

/**
 * Project issues: the states their clearance workflow writes into "State".
 */
public class ProjectIssue {

	/** The states of an issue's clearance. */
	public enum State {
		/**
		 * Reordering these constants changes their ordinal() and compareTo() results.
		 */
		AppliedFor, Accepted, Denied
	}
}
