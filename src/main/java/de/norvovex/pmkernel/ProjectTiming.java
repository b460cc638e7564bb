package de.norvovex.pmkernel;

import java.util.Date;

/**
 * A timing between two linkables: the target may start or end only after the source has started
 * or ended (ProjectOrder StartStart, StartEnd, EndStart, EndEnd), with a buffer of days between.
 */
public interface ProjectTiming {

	/** The day moved by the buffer: later going forward, earlier going back; null stays null. */
	Date applyMinBufferTime( Date date, boolean forward );

	String getProjectOrder();

	Linkable getSource();

	Linkable getTarget();
}
