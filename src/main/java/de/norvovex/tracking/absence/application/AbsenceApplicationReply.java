package de.norvovex.tracking.absence.application;

import com.infodesire.v20.common.constants.LogLevel;
import com.infodesire.v20.locale.LocalizeableObject;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.util.DownloadableFileset;

/**
 * The answer of a step of an absence application or removal: whether it may go on, a message for
 * the user, whether a workflow has to confirm it, a printed absence sheet, and the log of the
 * checks.
 */
public class AbsenceApplicationReply {

	/**
	 * A reply lets the step go on until a check sets ok to false.
	 */
	public boolean ok = true;
	public LocalizedString message;
	public boolean workflow;
	public DownloadableFileset fileset;
	private MemoryLog log;

	/** The log of the checks; null while nothing was logged. */
	public MemoryLog getLog() {
		return log;
	}

	/** The log of the checks, started when create is set and none is there. */
	public MemoryLog getLog( boolean create ) {
		if( log == null && create ) {
			log = new MemoryLog();
		}
		return log;
	}

	/**
	 * Starts the log on first use.
	 */
	public void log( LogLevel level, LocalizeableObject message ) {
		getLog( true ).log( level, message );
	}

	/** Logs the failure with its message. */
	public void log( LogLevel level, Throwable failure ) {
		// A failure without a message logs the text "null".
		getLog( true ).log( level, new LocalizedString( null, String.valueOf( failure.getMessage() ) ) );
	}
}
