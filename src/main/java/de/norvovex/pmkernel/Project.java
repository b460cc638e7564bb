package de.norvovex.pmkernel;

import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;

import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.time.PersonDayTime;

import de.norvovex.pmkernel.cache.EntityCache;
import de.norvovex.pmkernel.cache.TimeTrackingCache;
import de.norvovex.money.Currency;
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

	/**
	 * A link to the project, the form in which documents refer to it.
	 */
	DocumentLink createLink();

	/** The project stored under the id; null if there is none. */
	Entity find( String id );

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

	/** The share of its first day passed when the project starts. */
	double getBeginTime();

	/**
	 * The budgets of this project only; findAllBudgets adds those of the projects below.
	 */
	EntityList<Budget> getBudgets();

	/** The currency the project's amounts are in; null for the installation's. */
	Currency getCurrency();

	/** The customer the project is done for; null without one. */
	Customer getCustomer();

	/**
	 * The project's description; setDescription stores it as given.
	 */
	String getDescription();

	/** The share of its last day passed when the project ends. */
	double getEndTime();

	/** Where the project ends: its last day and the share of it passed then; null when unset. */
	PersonDayTime getEndTimepoint();

	/**
	 * Whether the project is external; setExternal takes null to clear the value.
	 */
	boolean getExternal();

	/** Whether the project keeps its dates when it is planned. */
	boolean getFixed();

	/** The jobs of the project. */
	EntityList<Job> getJobs();

	/** The jobs of the project (its Job documents); with a cache those built before are reused. */
	EntityList<Job> getJobs( EntityCache cache );

	EntityList<Milestone> getMilestones();

	/**
	 * The project's number as stored.
	 */
	String getNumber();

	/** The superordinate project, or null for a project at the top. */
	Project getParentProject();

	/** Whether the project may not be planned by a calculation. */
	boolean getPreventProjectPlanning();

	/**
	 * The priority as a plain string, as setPriority stores it.
	 */
	String getPriority();

	/** The project's probability, as stored. */
	Value getProbability();

	/** The processes of the project's jobs, each holding the project's instances of its jobs. */
	EntityList<Process> getProcesses();

	/** The first planned day; null when unset. */
	Date getProjectBeginDatePlanning();

	/** The last planned day; null when unset. */
	Date getProjectEndDatePlanning();

	/** The project's managers that can be read. */
	EntityList<Employee> getProjectManagers();

	/** The members of the project's team that can be read. */
	EntityList<Employee> getProjectTeam();

	/** Where the project starts: its first day and the share of it passed then; null when unset. */
	PersonDayTime getStartTimepoint();

	/** The projects directly below this one. */
	List<Project> getSubprojects();

	/** The root of the hierarchy the project belongs to; the project itself at the top. */
	Project getTopProject();

	/** The unit the project belongs to; null without one. */
	Unit getUnit();

	/** Makes the processes of the project and its subprojects hold the same job instances as the projects. */
	void linkJobsAndProcesses();

	/**
	 * Stores the project; access and datastore failures are thrown to the caller.
	 */
	void save() throws ApplicationException, DatastoreException;

	void setDescription( String description );

	/** Where the project ends, as planned. */
	void setEndTimepoint( PersonDayTime endTimepoint );

	/** Whether the project is external; null clears it. */
	void setExternal( Boolean external );

	/** Whether the project keeps its dates when it is planned; null clears it. */
	void setFixed( Boolean fixed );

	/** Puts the project below the parent; null puts it at the top. */
	void setParentProject( Project parentProject );

	/**
	 * Stored as given; no check against a list of priorities is made here.
	 */
	void setPriority( String priority );

	/** Sets the first planned day; null clears it. */
	void setProjectBeginDatePlanning( Date day );

	/** Sets the last planned day; null clears it. */
	void setProjectEndDatePlanning( Date day );

	/** Where the project starts, as planned. */
	void setStartTimepoint( PersonDayTime startTimepoint );

	/** The root of the hierarchy the project belongs to. */
	void setTopProject( Project topProject );

	/** Links the unit the project belongs to; null removes the link. */
	void setUnit( Unit unit );
}
