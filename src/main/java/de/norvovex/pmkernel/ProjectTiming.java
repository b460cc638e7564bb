package de.norvovex.pmkernel;

import com.infodesire.v20.util.time.PersonDayTime;

import java.util.Date;

/**
 * A timing between two processes or milestones: the target may start or end only after the source
 * has started or ended (the project order: StartStart, StartEnd, EndStart, EndEnd), at least the
 * minimum buffer later.
 */
public interface ProjectTiming {

	/** The date moved by the minimum buffer: forward later, else earlier; null stays null. */
	Date applyMinBufferTime( Date date, boolean forward );

	/** As above for a point in time, keeping the share of its day. */
	PersonDayTime applyMinBufferTime( PersonDayTime time, boolean forward );

	String getProjectOrder();

	Linkable getSource();

	Linkable getTarget();

	/** Whether the timing lacks its source or its target, so it holds nothing back. */
	boolean isEmpty();
}
