package de.norvovex.pmkernel;

import com.infodesire.v20.util.time.PersonDayTime;

import java.util.Date;

/**
 * A timing between two processes or milestones: the target may start or end only after the source
 * has started or ended (the project order: StartStart, StartEnd, EndStart, EndEnd), at least the
 * minimum buffer later.
 */
public interface ProjectTiming extends Entity {

	/** The date moved by the minimum buffer: forward later, else earlier; null stays null. */
	Date applyMinBufferTime( Date date, boolean forward );

	/** As above for a point in time, keeping the share of its day. */
	PersonDayTime applyMinBufferTime( PersonDayTime time, boolean forward );

	/** The days of a week the buffers count (5: weekdays only). */
	int getDaysPerWeek();

	/** The most days between source and target. */
	int getMaxTime();

	/** The least days between source and target, the minimum buffer. */
	int getMinTime();

	String getNote();

	/** The project the timing is kept with. */
	Project getProject();

	/**
	 * One of StartStart, StartEnd, EndStart, EndEnd: which end of the source holds back which end
	 * of the target.
	 */
	String getProjectOrder();

	/**
	 * The process or milestone that must start or end first; without it the timing is empty.
	 */
	Linkable getSource();

	/**
	 * The process or milestone held back by the source; without it the timing is empty.
	 */
	Linkable getTarget();

	/** Whether the timing lacks its source or its target, so it holds nothing back. */
	boolean isEmpty();

	/** Sets the days of a week the buffers count; null clears it. */
	void setDaysPerWeek( Integer daysPerWeek );

	/** Sets the most days between source and target; null clears it. */
	void setMaxTime( Integer maxTime );

	/** Sets the least days between source and target; null clears it. */
	void setMinTime( Integer minTime );

	void setNote( String note );

	void setProject( Project project );

	/**
	 * Expects one of the four order names listed for getProjectOrder.
	 */
	void setProjectOrder( String projectOrder );

	void setSource( Linkable source );

	void setTarget( Linkable target );
}
