package de.norvovex.project.stateChange;

import com.infodesire.v20.log.MemoryLog;

/**
 * The outcome of changing a project's state: whether it went through (ok), and the messages of why
 * not.
 */
public class ProjectStateChangeReply {

	/**
	 * Starts true, so a reply nobody marks counts as a success.
	 */
	public boolean ok = true;

	private final MemoryLog log = new MemoryLog();

	public MemoryLog getLog() {
		return log;
	}
}
