package de.norvovex.pmkernel;

import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;

import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.util.time.PersonDayTime;

import de.norvovex.pmkernel.cache.EntityCache;
import de.norvovex.pmkernel.cache.TimeTrackingCache;
import de.norvovex.projectPlanning.CalculationProtocol;
import de.norvovex.projectile.Projectile;

import java.util.Date;
import java.util.List;

/**
 * A project of the planning kernel, placed in the project hierarchy.
 */
public interface Project extends Entity {

	/**
	 * Plans the jobs and milestones of the project and its subprojects from the date and puts the
	 * results on jobs, processes, milestones and projects.
	 */
	void calculate( Projectile projectile, Date calculationDate, ProjectPlanningStrategy strategy, boolean forward,
			CalculationProtocol protocol, boolean usePassiveEmployees, boolean addOnlyActiveJobs, boolean removeClosedJobs,
			double workingDayHours );

	/** Stores a state (share done) for the project and each subproject. */
	void calculateAndAddProjectStates( EntityFactory factory, TimeTrackingCache timeTrackingCache )
			throws ApplicationException, DatastoreException;

	DocumentLink createLink();

	/** The budgets of the project and of all projects below it. */
	EntityList<Budget> findAllBudgets();

	/** The jobs of the project and of all projects below it. */
	EntityList<Job> findAllJobs();

	/** The milestones of the project and of all projects below it. */
	EntityList<Milestone> findAllMilestones();

	/** The processes of the project and of all projects below it. */
	EntityList<Process> findAllProcesses();

	/** The first day tracked on a job of the project or a project below it. */
	Date findFirstTracking();

	/** The last day tracked on a job of the project or a project below it. */
	Date findLastTracking();

	/** The processes of the project's own jobs. */
	EntityList<Process> findProcesses();

	/** The entities of the project as one list, as the configuration says. */
	List<Entity> flatten( FlatListConfiguration configuration );

	/** The activity state, a ProjectActivity name. */
	String getActive();

	EntityList<Budget> getBudgets();

	/** The customer the project is done for; null without one. */
	Customer getCustomer();

	/** The jobs of the project. */
	EntityList<Job> getJobs();

	/** The jobs of the project (its Job documents); with a cache those built before are reused. */
	EntityList<Job> getJobs( EntityCache cache );

	EntityList<Milestone> getMilestones();

	/** The superordinate project, or null for a project at the top. */
	Project getParentProject();

	/** The processes of the project's jobs, each holding the project's instances of its jobs. */
	EntityList<Process> getProcesses();

	/** The projects directly below this one. */
	List<Project> getSubprojects();

	/** The root of the hierarchy the project belongs to; the project itself at the top. */
	Project getTopProject();

	/** Makes the processes of the project and its subprojects hold the same job instances as the projects. */
	void linkJobsAndProcesses();

	void save() throws ApplicationException, DatastoreException;

	/** Where the project ends, as planned. */
	void setEndTimepoint( PersonDayTime endTimepoint );

	/** Where the project starts, as planned. */
	void setStartTimepoint( PersonDayTime startTimepoint );

	/** The root of the hierarchy the project belongs to. */
	void setTopProject( Project topProject );
}
