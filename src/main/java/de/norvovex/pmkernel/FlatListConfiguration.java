package de.norvovex.pmkernel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * What a project's flat list holds and in which order: the entity types in the order they were
 * added, the project itself (root) and its subprojects, milestones' deadlines, jobs inside their
 * processes, and the comparators sorting each kind. By default the root and the subprojects are
 * taken, nothing is sorted and subprojects follow the entities of their parent.
 */
public class FlatListConfiguration {

	private final List<EntityType> order = new ArrayList<EntityType>();
	private boolean includeDeadlines = true;
	private boolean includeProjects = true;

	public void addJobs() {
		order.add( EntityType.JOB );
	}

	public void addMilestones() {
		order.add( EntityType.MILESTONE );
	}

	public void addProcesses() {
		order.add( EntityType.PROCESS );
	}

	public void addProjects() {
		order.add( EntityType.PROJECT );
	}

	/** Sorts the whole list; null keeps the order found. */
	public Comparator<Entity> getComparator() {
		return null;
	}

	public Comparator<Entity> getDeadlineCompator() {
		return null;
	}

	public boolean getIncludeDeadlines() {
		return includeDeadlines;
	}

	/** Whether the project asked for its flat list heads it. */
	public boolean getIncludeRoot() {
		return true;
	}

	public boolean getIncludeProjects() {
		return includeProjects;
	}

	public Comparator<Entity> getJobComparator() {
		return null;
	}

	public Comparator<Entity> getMilestoneComparator() {
		return null;
	}

	/** The entity types listed, in the order added. */
	public List<EntityType> getOrder() {
		return order;
	}

	public Comparator<Entity> getProcessComparator() {
		return null;
	}

	public Comparator<Entity> getProjectComparator() {
		return null;
	}

	/** Whether jobs are listed right after their process instead of on their own. */
	public boolean getShowJobsInsideProcesses() {
		return false;
	}

	/** Whether subprojects come before the entities of their parent. */
	public boolean getShowProjectAbove() {
		return false;
	}

	/** Whether each level is sorted by Gantt depth and begin date. */
	public boolean getSortDepth() {
		return false;
	}

	public void setIncludeDeadlines( boolean includeDeadlines ) {
		this.includeDeadlines = includeDeadlines;
	}

	public void setIncludeProjects( boolean includeProjects ) {
		this.includeProjects = includeProjects;
	}
}
