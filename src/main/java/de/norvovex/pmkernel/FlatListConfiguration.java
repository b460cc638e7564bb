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

	/**
	 * A type added twice is listed twice; nothing here removes duplicates.
	 */
	private final List<EntityType> order = new ArrayList<EntityType>();
	private boolean includeDeadlines = true;
	private boolean includeProjects = true;
	private Comparator<Entity> jobComparator;
	private Comparator<Entity> milestoneComparator;
	private Comparator<Entity> processComparator;
	private Comparator<Entity> projectComparator;

	public void addJobs() {
		order.add( EntityType.JOB );
	}

	/** Lists jobs, sorted by the comparator; null keeps the order found. */
	public void addJobs( Comparator<Entity> comparator ) {
		addJobs();
		// The comparator from the last call replaces any earlier one, even when it is null.
		jobComparator = comparator;
	}

	public void addMilestones() {
		order.add( EntityType.MILESTONE );
	}

	/** Lists milestones, sorted by the comparator; null keeps the order found. */
	public void addMilestones( Comparator<Entity> comparator ) {
		addMilestones();
		milestoneComparator = comparator;
	}

	public void addProcesses() {
		order.add( EntityType.PROCESS );
	}

	/** Lists processes, sorted by the comparator; null keeps the order found. */
	public void addProcesses( Comparator<Entity> comparator ) {
		addProcesses();
		processComparator = comparator;
	}

	public void addProjects() {
		order.add( EntityType.PROJECT );
	}

	/** Lists subprojects, sorted by the comparator; null keeps the order found. */
	public void addProjects( Comparator<Entity> comparator ) {
		addProjects();
		projectComparator = comparator;
	}

	/** Sorts the whole list; null keeps the order found. */
	public Comparator<Entity> getComparator() {
		// Always null, so this configuration never sorts the whole list.
		return null;
	}

	/**
	 * Always null: deadlines keep the order found.
	 */
	public Comparator<Entity> getDeadlineCompator() {
		return null;
	}

	public boolean getIncludeDeadlines() {
		return includeDeadlines;
	}

	/** Whether the project asked for its flat list heads it. */
	public boolean getIncludeRoot() {
		// Always true: the root can't be left out.
		return true;
	}

	public boolean getIncludeProjects() {
		return includeProjects;
	}

	/** The comparator the jobs were added with; null for none. */
	public Comparator<Entity> getJobComparator() {
		return jobComparator;
	}

	/** The comparator the milestones were added with; null for none. */
	public Comparator<Entity> getMilestoneComparator() {
		return milestoneComparator;
	}

	/** The entity types listed, in the order added. */
	public List<EntityType> getOrder() {
		// The list itself, not a copy: a caller's changes change the configuration.
		return order;
	}

	/** The comparator the processs were added with; null for none. */
	public Comparator<Entity> getProcessComparator() {
		return processComparator;
	}

	/** The comparator the projects were added with; null for none. */
	public Comparator<Entity> getProjectComparator() {
		return projectComparator;
	}

	/** Whether jobs are listed right after their process instead of on their own. */
	public boolean getShowJobsInsideProcesses() {
		// Fixed to false, whatever was added.
		return false;
	}

	/** Whether subprojects come before the entities of their parent. */
	public boolean getShowProjectAbove() {
		// Fixed to false: subprojects always follow their parent's entities.
		return false;
	}

	/** Whether each level is sorted by Gantt depth and begin date. */
	public boolean getSortDepth() {
		// Fixed to false: levels are never sorted by depth.
		return false;
	}

	public void setIncludeDeadlines( boolean includeDeadlines ) {
		this.includeDeadlines = includeDeadlines;
	}

	public void setIncludeProjects( boolean includeProjects ) {
		this.includeProjects = includeProjects;
	}
}
