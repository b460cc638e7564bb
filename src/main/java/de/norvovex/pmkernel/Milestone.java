package de.norvovex.pmkernel;

import com.infodesire.v20.document.CircleException;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.util.TimePeriod;
import com.infodesire.v20.util.time.PersonDayTime;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A milestone of a project: a point in time that timings link to.
 */
public interface Milestone extends Linkable {

	DocumentLink createLink();

	/** The earliest date the milestone can be reached, not before the limit; kept in the cache. */
	Date findEarliest( Date limit, Map<Entity, TimePeriod> cache, boolean ignoreEmployeeRestrictions, boolean ignoreBuffers );

	/** Whether the milestone has been reached. */
	boolean findMilestoneReached();

	/** The day of the milestone. */
	Date getDate();

	List<Deadline> getDeadlines();

	String getDescription();

	/** The employee responsible for the milestone; null without one. */
	Employee getEmployee();

	/** Whether the milestone stays where it is when the project is planned. */
	boolean getFixed();

	/** The most timings on a path to the milestone; the results are kept in the cache by entity. */
	int getGanttDepth( Map cache, GanttRelevantEntities relevantEntities ) throws CircleException;

	String getNumber();

	Project getProject();

	/** Where the milestone lies: its day and the share of it passed. */
	PersonDayTime getTimepoint();

	/** Sets the milestone's day; null clears it. */
	void setDate( Date date );

	void setDescription( String description );

	/** Sets the responsible employee; null removes it. */
	void setEmployee( Employee employee );

	/** Whether the milestone stays where it is when the project is planned. */
	void setFixed( Boolean fixed );

	/** Links the project the milestone belongs to; null removes the link. */
	void setProject( Project project );

	/**
	 * Counterpart of getTimepoint: sets the milestone's day and the share of it passed.
	 */
	void setTimepoint( PersonDayTime timepoint );
}
