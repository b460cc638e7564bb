package de.norvovex.pmkernel.model;

import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.CircleException;
import com.infodesire.v20.util.ComparableUtils;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DateUtils;
import com.infodesire.v20.util.MultiCache;
import com.infodesire.v20.util.SimpleCompoundComparable;
import com.infodesire.v20.util.collections.StrictHashMap;
import com.infodesire.v20.util.collections.StrictHashSet;
import com.infodesire.v20.util.collections.StrictMap;
import com.infodesire.v20.util.collections.StrictSet;
import com.infodesire.v20.util.time.PersonDayTime;

import de.norvovex.pmkernel.Budget;
import de.norvovex.pmkernel.Deadline;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityAddress;
import de.norvovex.pmkernel.EntityFactory;
import de.norvovex.pmkernel.EntityList;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.FlatListConfiguration;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.JobPlannings;
import de.norvovex.pmkernel.Milestone;
import de.norvovex.pmkernel.Process;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.ProjectPlanner;
import de.norvovex.pmkernel.ProjectPlanningStrategy;
import de.norvovex.pmkernel.ProjectPlannings;
import de.norvovex.pmkernel.State;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.cache.TimeTrackingCache;
import de.norvovex.pmkernel.calculation.PlanType;
import de.norvovex.pmkernel.calculation.Time;
import de.norvovex.pmkernel.data.ProjectData;
import de.norvovex.pmkernel.util.EntityUtils;
import de.norvovex.projectPlanning.CalculationProtocol;
import de.norvovex.projectile.Projectile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public abstract class ProjectModel extends ProjectData implements Container {
	
	/**
	 * Executed when an entity is added or edited by the user.
	 * @param list
	 * @param pos
	 * @param entity
	 */
	@Override
	public void notifyAdd( EntityList list, int pos, Entity entity ) {
	}
	
	/**
	 * Executed when an entity is removed by the user.
	 * @param list
	 * @param pos
	 * @param entity
	 */
	@Override
	public void notifyRemove( EntityList list, int pos, Entity entity ) {
	}

	/*
	 * Processes
	 */
	
	/**
	 * Find all processes in the project (direct children).
	 */
	@Override
	public EntityList<Process> findProcesses() {
		EntityList<Process> result = new EntityListImpl<Process>();
		Iterator<Job> iterator = getJobs().iterator();
		while (iterator.hasNext()) {
			Job job = iterator.next();
			Process process = job.getProcess(); 
			// A process shared by several jobs is added only once, checked by its entity address.
			if (process != null && EntityUtils.find(result, new EntityAddress(process)) == -1) {
				result.add(process);
			}
		}
		return result;
	}
	
    /**
     * Get processes linked with jobs
     * 
     * @return process list
     */
    @Override
	public EntityList<Process> getProcesses() {
    	EntityList<Process> processes = new EntityListImpl<Process>();
        EntityList<Job> jobs = getJobs();
        Iterator<Job> iterator = jobs.iterator();
        while (iterator.hasNext()) {
        	Job job = iterator.next();
            Process process = job.getProcess();
            EntityList<Job> newJobList = new EntityListImpl<Job>();
        	// Assumes every job has a process; a job without one throws here. A process shared by
        	// several jobs is added once per job, and its job list is rebuilt each time.
        	EntityList<Job> backLinks = process.getJobs();
        	Iterator<Job> it2 = backLinks.iterator();
        	while (it2.hasNext()) {
        		Job backLink = it2.next();
        		// Each back link is replaced by the instance from this project's job list, so both
        		// sides refer to the same job objects; a back link to a job not in this project is
        		// looked up with find and added as whatever find returns.
        		Job found = jobs.find(backLink.getId());
        		newJobList.add(found);
        	}
        	process.setJobs(newJobList);
            processes.add(process);
        }
        return processes;
    }

	/**
	 * Find all processes in the project (including in subprojects).
	 */
	@Override
	public EntityList<Process> findAllProcesses() {
		EntityList<Process> result = new EntityListImpl<Process>();
		findAllProcesses( result );
	    return result;
	}

	/**
	 * Implementiert durch Rekursion durch die Unterprojekte.
	 * @param result
	 */
	public void findAllProcesses( EntityList<Process> result ) {
		EntityList<Process> currentResult = findProcesses();
		result.addAll( currentResult );
		Iterator<Project> iterator = getSubprojects().iterator();
		while( iterator.hasNext() ) {
			// Every subproject is assumed to be a ProjectModel; any other Project type throws a
			// ClassCastException.
			ProjectModel subProject = (ProjectModel) iterator.next();
			subProject.findAllProcesses( result );
		}
	}


	/*
	 * Milestones
	 */
	
	/**
	 * Return all milestones of the project.
	 */
	@Override
	public EntityList<Milestone> findAllMilestones() {
      EntityList<Milestone> result = new EntityListImpl<Milestone>();
		findAllMilestones( result );
	    return result;
	}

	/**
	 * Implementiert durch Rekursion durch die Unterprojekte.
	 * @param result
	 */
	public void findAllMilestones( EntityList<Milestone> result ) {
		EntityList<Milestone> currentResult = getMilestones();
		result.addAll( currentResult );
		Iterator<Project> iterator = getSubprojects().iterator();
		while( iterator.hasNext() ) {
			ProjectModel subProject = (ProjectModel) iterator.next();
			subProject.findAllMilestones( result );
		}
	}


	/*
	 * Jobs
	 */
	
	/**
	 * Return all jobs (including child projects).
	 */
	@Override
	public EntityList<Job> findAllJobs() {
      EntityList<Job> result = new EntityListImpl<Job>();
		findAllJobs( result );
	    return result;
	}

	/**
	 * Implementiert durch Rekursion durch die Unterprojekte.
	 * @param result
	 */
	public void findAllJobs( EntityList<Job> result ) {
		// Results are appended depth first, this project before its subprojects; the caller's list
		// is only added to, never cleared.
		EntityList<Job> currentResult = getJobs();
		result.addAll( currentResult );
		Iterator<Project> iterator = getSubprojects().iterator();
		while( iterator.hasNext() ) {
			ProjectModel subProject = (ProjectModel) iterator.next();
			subProject.findAllJobs( result );
		}
	}


	/*
	 * Budgets
	 */
	
	/**
	 * Return all budgets for the project including child projects
	 */
	@Override
	public EntityList<Budget> findAllBudgets() {
      EntityList<Budget> result = new EntityListImpl<Budget>();
		findAllBudgets( result );
	    return result;
	}

	/**
	 * Implementiert durch Rekursion durch die Unterprojekte.
	 * @param result
	 */
	public void findAllBudgets( EntityList<Budget> result ) {
		EntityList<Budget> currentResult = getBudgets();
		result.addAll( currentResult );
		Iterator<Project> iterator = getSubprojects().iterator();
		while( iterator.hasNext() ) {
			ProjectModel subProject = (ProjectModel) iterator.next();
			subProject.findAllBudgets( result );
		}
	}

	
 /*
  * Flache Darstellungen
  */
	
	/**
	 * Erstellt eine flache Liste aller Entities dieses Projekts
	 * Enthält danach alle Projekte, Prozesse, Jobs, Meilensteine und Termine gemäß des übergebenen Configuration Objekts
	 * @return List
	 */
	@Override
	public List<Entity> flatten(FlatListConfiguration configuration) {
        List<Entity> result = new ArrayList<Entity>();
        if( configuration.getIncludeRoot() && configuration.getIncludeProjects() ) {
            result.add( this );
        }
        flattenImpl( configuration, result );
        Comparator<Entity> comparator = configuration.getComparator();
        if ( comparator != null ) {
        	Collections.sort(result, comparator);
        } 
        return result;
    }
	
	/**
	 * Implementiert durch Rekursion durch die Unterprojekte.
	 * Fügt der Liste result erkannte Entities hinzu.
	 * @param result
	 */
	public void flattenImpl( FlatListConfiguration configuration, List<Entity> result ) {
		List<EntityType> order = configuration.getOrder();
		List<Entity> totalResult = result;
		
		// With sortDepth, entities of this level are gathered in a fresh list and only moved into
		// totalResult after the depth sort further down; subprojects always write straight into
		// totalResult.
		if ( configuration.getSortDepth() ) {
			result = new ArrayList<Entity>();
		}
		
		// Subprojects go either before this level's entities (showProjectAbove) or after them,
		// never both; each subproject recurses with the same configuration.
		if ( order.contains(EntityType.PROJECT) && configuration.getShowProjectAbove() ) {
			List<Project> subs = getSubprojects();
            Comparator<Entity> projectComparator = configuration.getProjectComparator();
            if ( projectComparator != null ) {
            	// The copy keeps the sort from reordering the subproject list held by the project.
            	subs = new ArrayList<Project>(subs);	// sonst wird via Collections.sort() die eigentliche Liste sortiert...
            	Collections.sort(subs, projectComparator);
            }

			Iterator<Project> iterator = subs.iterator();
			while( iterator.hasNext() ) {
				Project sub = iterator.next();
				if ( configuration.getIncludeProjects() ) {
					totalResult.add( sub );
				}
				((ProjectModel)sub).flattenImpl( configuration, totalResult );
			}
		}
		
		boolean showJobsInsideProcess = configuration.getShowJobsInsideProcesses();
		// Jobs are nested under their process only when both process and job types are requested;
		// otherwise jobs are listed on their own in the JOB branch.
		showJobsInsideProcess = showJobsInsideProcess && order.contains(EntityType.PROCESS);
		showJobsInsideProcess = showJobsInsideProcess && order.contains(EntityType.JOB);

		Iterator<EntityType> it = order.iterator();
		while ( it.hasNext() ) {
			EntityType type = it.next();
			if ( type == EntityType.PROCESS ) {
				List<Process> subs = findProcesses();
	            Comparator<Entity> processComparator = configuration.getProcessComparator();
	            if ( processComparator != null ) {
	            	subs = new ArrayList<Process>(subs);	// sonst wird via Collections.sort() die eigentliche Liste sortiert...
	            	Collections.sort(subs, processComparator);
	            }
				for( Process sub : subs ) {
					result.add(sub);
					if ( showJobsInsideProcess ) {
						List<Job> jobs = sub.getJobs();
			            Comparator<Entity> jobComparator = configuration.getJobComparator();
			            if ( jobComparator != null ) {
			            	jobs = new ArrayList<Job>(jobs);	// sonst wird via Collections.sort() die eigentliche Liste sortiert...
			            	Collections.sort(jobs, jobComparator);
			            }
						result.addAll(jobs);		// Jobs in der Liste
					}
				}
			} 
			else if ( type == EntityType.JOB && ! showJobsInsideProcess ) {
		        SortedMap<Comparable,Job> jobsInProcessOrder = new TreeMap<Comparable,Job>();
		             // Jobs nach Prozessnummer und Position im Prozess sortiert ausgeben
				List<Job> subs = getJobs();
	            Comparator<Entity> jobComparator = configuration.getJobComparator();
	            if ( jobComparator != null ) {
	            	subs = new ArrayList<Job>(subs);	// sonst wird via Collections.sort() die eigentliche Liste sortiert...
	            	Collections.sort(subs, jobComparator);
	            }
			    for( Job sub : subs ) {
			        // The running map size is the last key part, so jobs with the same process
			        // number and id stay distinct and keep the order of the optionally sorted
			        // list; only process number and id decide the order first.
			        Comparable key = new SimpleCompoundComparable( 
			    			sub.getProcessNumber(), sub.getProcessId(), new Integer(jobsInProcessOrder.size()));
			        jobsInProcessOrder.put(key, sub);
			    }
				result.addAll(jobsInProcessOrder.values());		// Jobs in der Liste
			} 
			else if ( type == EntityType.MILESTONE ) {
				List<Milestone> subs = getMilestones();
	            Comparator<Entity> projectComparator = configuration.getMilestoneComparator();
	            if ( projectComparator != null ) {
	            	subs = new ArrayList<Milestone>(subs);	// sonst wird via Collections.sort() die eigentliche Liste sortiert...
	            	Collections.sort(subs, projectComparator);
	            }
				for( Milestone sub : subs ) {
					result.add(sub);
					if ( configuration.getIncludeDeadlines() ) {
						List<Deadline> deadlines = sub.getDeadlines();
			            Comparator<Entity> deadlineComparator = configuration.getDeadlineCompator();
			            if ( deadlineComparator != null ) {
			            	deadlines = new ArrayList<Deadline>(deadlines);	// sonst wird via Collections.sort() die eigentliche Liste sortiert...
			            	Collections.sort(deadlines, deadlineComparator);
			            }
						for( Deadline deadline : deadlines ) {
							result.add( deadline );
						}
					}
				}
			}
		}

		// Entities are ordered by Gantt depth, then begin date, then original position. A missing
		// date counts as the current moment, so such entities sort among those dated around now.
		if ( configuration.getSortDepth() ) {
			SortedMap<Comparable,Entity> sorted = new TreeMap<Comparable,Entity>();
			Map depthCache = new HashMap();
			for ( int i = 0; i < result.size(); ++ i ) {
	        	Entity sub = result.get(i);
	        	int ganttDepth = 0;
	        	java.util.Date date = null;
	        	try {
		        	if ( sub.getEntityType() == EntityType.PROCESS ) {
		        		ganttDepth = ((Process)sub).getGanttDepth(depthCache, null);
		        		date = ((Process)sub).getBeginDatePlanning(); 
		        	}
		        	else if ( sub.getEntityType() == EntityType.JOB ) {
		        		// Assumes every job in the list has a process; a job without one throws
		        		// here.
		        		ganttDepth = ((Job)sub).getProcess().getGanttDepth(depthCache,null);
		        		date = ((Job)sub).getBeginDatePlanning(); 
		        	}
		        	else if ( sub.getEntityType() == EntityType.MILESTONE ) {
		        		ganttDepth = ((Milestone)sub).getGanttDepth(depthCache, null);
		        		date = ((Milestone)sub).getDate(); 
		        	}
		        	else if ( sub.getEntityType() == EntityType.DEADLINE ) {
		        		ganttDepth = ((Deadline)sub).getMilestone().getGanttDepth(depthCache, null);
		        		date = ((Deadline)sub).getMilestoneDate(); 
		        	}
	        	} catch( CircleException ex ) {} // ignore
	        	if ( date == null ) {
	        		date = new Date();
	        	}
		        // The index i is the last key part, so entities with equal depth and date never
		        // collide in the TreeMap; without it a later entity would overwrite an earlier one
		        // and vanish from the output.
		        Comparable key = new SimpleCompoundComparable(new Integer(ganttDepth), date, new Integer(i) );
		        sorted.put(key, sub);
	        }
			totalResult.addAll(sorted.values());
		}

		if ( order.contains(EntityType.PROJECT) && ! configuration.getShowProjectAbove() ) {
			List<Project> subs = getSubprojects();
            Comparator<Entity> projectComparator = configuration.getProjectComparator();
            if ( projectComparator != null ) {
            	subs = new ArrayList<Project>(subs);	// sonst wird via Collections.sort() die eigentliche Liste sortiert...
            	Collections.sort(subs, projectComparator);
            }
			Iterator<Project> iterator = subs.iterator();
			while( iterator.hasNext() ) {
				Project sub = iterator.next();
				if ( configuration.getIncludeProjects() ) {
					totalResult.add( sub );
				}
				((ProjectModel)sub).flattenImpl( configuration, totalResult );
			}
		}
	}
	

	/**
	 * Berechnet die Planung aller Jobs und Meilensteine dieses Projekts inklusive der Unterprojekte
	 * und überträgt die Ergebnisse auf Jobs, Prozesse, Meilensteine und Projekte.
	 * @param projectile
	 * @param calculationDate
	 * @param strategy
	 * @param forward
	 * @param protocol
	 * @param usePassiveEmployees
	 * @param addOnlyActiveJobs
	 * @param removeClosedJobs
	 * @param workingDayHours
	 */
	@Override
	public void calculate( Projectile projectile, Date calculationDate, 
			ProjectPlanningStrategy strategy, boolean forward, CalculationProtocol protocol, 
			boolean usePassiveEmployees, boolean addOnlyActiveJobs, boolean removeClosedJobs, double workingDayHours ) {
		// Cross-linking must come first, so job.getProcess() and process.getJobs() below see the
		// same instances that get planned.
		linkJobsAndProcesses();
		StrictSet employees = new StrictHashSet();
		StrictSet plannableJobs = new StrictHashSet();
		StrictSet plannableMilestones = new StrictHashSet();
		StrictSet fixedMilestones = new StrictHashSet();
		StrictSet fixedJobs = new StrictHashSet();

		boolean considerTrackedTime = strategy.getConsiderTrackedTime();
		boolean closedJobsAsTracked = strategy.getClosedJobsAsTracked();
		
		List<Entity> flatList;
		FlatListConfiguration flatConfig;
		
		// sammle alle Entities dieses Projekts
        flatConfig = new FlatListConfiguration();
        flatConfig.addJobs();
        flatConfig.addMilestones();
        flatConfig.setIncludeDeadlines(false);
        flatConfig.addProjects();
        flatConfig.setIncludeProjects(false);
        flatList = this.flatten(flatConfig);

        // ermittle FixedJobs bzw. PlannableJobs und Employees
		Iterator<Entity> i = flatList.iterator();
		while ( i.hasNext() ) {
			Entity entity = i.next();
			if ( entity.getEntityType() == EntityType.JOB ) {
				Job job = (Job) entity;
				// Closed jobs are treated like fixed ones and are not replanned.
				if ( job.getFixed() || job.getClosed() != null ) {
					fixedJobs.add( job );
				} else {
					plannableJobs.add( job );
				}
				employees.add( job.getEmployee() );
			}
			else if ( entity.getEntityType() == EntityType.MILESTONE ) {
				Milestone milestone = (Milestone) entity;
				if ( milestone.getFixed() ) {
					fixedMilestones.add( milestone );
				} else {
					plannableMilestones.add( milestone );
				}
			}
		}
		
		
		// Lasse Projekt berechnen
		ProjectPlanner plan = new ProjectPlanner(workingDayHours);
		plan.setStrategy( strategy );
        Set processes = new HashSet();
		i = fixedJobs.iterator();
		while (i.hasNext()) {
			Job job = (Job) i.next();
			plan.addFixedJob(job);
			Process process = job.getProcess();
			// The process span is widened by each fixed job before planning, so the planner sees
			// the bounds set by fixed work.
			process.setStartTimepoint(DateUtils.getMin(job.getStartTimepoint(closedJobsAsTracked && job.getClosed()!=null), process.getStartTimepoint()));
			process.setEndTimepoint(DateUtils.getMax(job.getEndTimepoint(closedJobsAsTracked || considerTrackedTime), process.getEndTimepoint()));
			processes.add(process);
		}
		Map<Job,PersonDayTime> originalBeginDates = new HashMap<Job,PersonDayTime>();
		i = plannableJobs.iterator();
		while (i.hasNext()) {
			Job job = (Job)i.next();
			// The start before planning is kept, so it can be restored when past starts must stay
			// fixed.
			originalBeginDates.put(job, job.getStartTimepoint());
			// Planned time is reset to the estimate before planning, so earlier planning results
			// do not carry over.
			job.setPlannedTime(job.getEstimatedTime());
			plan.addPlannableJob(job);
			processes.add(job.getProcess());
		}
		i = plannableMilestones.iterator();
		while (i.hasNext()) {
			Milestone milestone = (Milestone) i.next();
			plan.addPlannableMilestone(milestone);
		}
		i = fixedMilestones.iterator();
		while (i.hasNext()) {
			Milestone milestone = (Milestone) i.next();
			plan.addFixedMilestone(milestone);
		}
		
		i = processes.iterator();
		while( i.hasNext() ) {
			Process process = (Process) i.next();
			boolean hasStart = false;
			boolean hasEnd = false;
			EntityList jobs = process.getJobs();
			// The loop stops as soon as both a begin and an end date have been seen; the two flags
			// are not used afterwards.
			for ( int k=0; (!hasStart || !hasEnd) && k<jobs.size(); ++k ) {
				Job job = (Job) jobs.getEntity(k);
				if ( job.getBeginDatePlanning() != null ) {
					hasStart = true;
				}
				if ( job.getEndDatePlanning() != null ) {
					hasEnd = true;
				}
			}
		}
		
		plan.calculatePlan(projectile, calculationDate, forward, new MultiCache(), protocol,
				ComputationCache.getInstance(EntityUtils.getApplication(this)), usePassiveEmployees, addOnlyActiveJobs, removeClosedJobs);
		
		// min/max in den Prozessen berücksichtigen
		StrictMap<Process,PersonDayTime> processMins = new StrictHashMap();
		StrictMap<Process,PersonDayTime> processMaxs = new StrictHashMap();
		ComputationCache computationCache = ComputationCache.getInstance(projectile.getApplication());
		i = plannableJobs.iterator();	// loop 1
		while (i.hasNext()) {
			Job job = (Job)i.next();
			Process process = job.getProcess();
			PersonDayTime jobStart = plan.getFirst( job, computationCache );
			PersonDayTime jobEnd = plan.getLast(job);
			// Only when both strategy flags are set does the job keep its pre-planning start for
			// the process minimum.
			if ( strategy.getNoPlanningInThePast() && strategy.getFixJobStartsInThePast() ) {
				jobStart = new PersonDayTime(originalBeginDates.get(job));
			}
			// A job the planner gave no start or end counts as lying at the calculation date, so
			// it still bounds its process.
			if ( jobStart == null ) {
				jobStart = new PersonDayTime(calculationDate,0);
			}
			if ( jobEnd == null ) {
				jobEnd = new PersonDayTime(calculationDate,0);
			}
			// The minimum takes in the job start and the running minimum; loop 2 then folds in
			// fixed jobs, likewise without the process's own bounds.
			processMins.put(process, (PersonDayTime) ComparableUtils.getMin( jobStart, processMins.get(process)));
			processMaxs.put(process, (PersonDayTime) ComparableUtils.getMax( jobEnd, processMaxs.get(process)));
		}
		i = fixedJobs.iterator();		// loop 2
		while (i.hasNext()) {
			Job job = (Job)i.next();
			Process process = job.getProcess();
			PersonDayTime jobStart = job.getStartTimepoint(closedJobsAsTracked && job.getClosed()!=null);
			PersonDayTime jobEnd = job.getEndTimepoint(closedJobsAsTracked || considerTrackedTime);
			processMins.put(process, (PersonDayTime) ComparableUtils.getMin( jobStart, processMins.get(process)));
			processMaxs.put(process, (PersonDayTime) ComparableUtils.getMax( jobEnd, processMaxs.get(process)));
		}
		
		// Only processes that have at least one job are given new bounds here.
		Set<Process> allProcesses = processMins.keySet();
		Iterator<Process> processIterator = allProcesses.iterator();	// loop 3
		while (processIterator.hasNext()){
			Process process = processIterator.next();
			process.setStartTimepoint(processMins.get(process));
		}
		allProcesses = processMaxs.keySet();
		processIterator = allProcesses.iterator();	// loop 4
		while (processIterator.hasNext()){
			Process process = processIterator.next();
			process.setEndTimepoint(processMaxs.get(process));
		}
		
		i = plannableJobs.iterator();
		while (i.hasNext()) {
			Job job = (Job)i.next();
			PersonDayTime jobStart = job.getStartTimepoint();
			PersonDayTime jobEnd = job.getEndTimepoint();
			double plannedTime = job.getPlannedTime();
	        job.setPlannedTime(plannedTime);
			JobPlannings jobPlannings = new JobPlannings(job,false);
			// Without job plannings the plan is kept as the job's ProjectPlanning records too.
			ProjectPlannings projectPlannings = job.getUseJobPlannings() ? null : new ProjectPlannings(job, false);
			// The plan is read day by day from start day to end day inclusive; only entries of
			// type Plan become job plannings.
			Iterator<Date> it = DateUtils.iterator(jobStart.getDay(),jobEnd.getDay());
			while (it.hasNext()) {
				Date day = it.next();
				Time time = plan.getTime( day, job );
				if ( time != null ) {
					if( time.getType() == PlanType.Plan ) {
						jobPlannings.addOnly(new DateTime(day), time.getTime(), null);
						if ( projectPlannings != null ) {
							projectPlannings.addOnly(new DateTime(day), time.getTime(), null);
						}
					}
				}
			}

			job.setJobPlannings(jobPlannings);
			if ( projectPlannings != null ) {
				job.setProjectPlannings(projectPlannings);
			}
			job.setStartTimepoint(jobStart);
			job.setEndTimepoint(jobEnd);
			if ( ! job.getUseJobPlannings() ) {
				// Without job plannings the planned time is set again, with false as the second
				// argument.
				job.setPlannedTime(plannedTime,false);
			}
		}
		i = plannableMilestones.iterator();
		while (i.hasNext()) {
			Milestone milestone = (Milestone)i.next();
			PersonDayTime milestoneDate = plan.getMilestoneDate(milestone);
			// A milestone the planner gave no date keeps its previous timepoint.
			if ( milestoneDate != null ) {
				milestone.setTimepoint(milestoneDate);
			}
		}
		
		{
			final FlatListConfiguration flatConfiguration = new FlatListConfiguration();
			flatConfiguration.addProjects();
			flatConfiguration.setIncludeProjects(true);
			// Each project, subprojects included, takes its span from the earliest start and
			// latest end of its processes and milestones; a project with none keeps its old
			// bounds.
			Iterator iterator = flatten(flatConfiguration).iterator();
			while ( iterator.hasNext() ) {
				Entity entity = (Entity) iterator.next();
				Project project = (Project) entity;
				PersonDayTime min = null;
				PersonDayTime max = null;
				
                flatConfig = new FlatListConfiguration();
                flatConfig.addProcesses();
                flatConfig.addMilestones();
                flatConfig.setIncludeDeadlines(false);
                flatConfig.addProjects();
                flatConfig.setIncludeProjects(false);
                flatList = project.flatten( flatConfig );
				Iterator it = flatList.iterator();
				while (it.hasNext()) {
					Entity activity = (Entity) it.next();
					if ( activity.getEntityType() == EntityType.PROCESS ) {
						Process process = (Process) activity;
						min = PersonDayTime.getMin( min, process.getStartTimepoint() );
						max = PersonDayTime.getMax( max, process.getEndTimepoint() );
					} else {
						Milestone milestone = (Milestone) activity;
						min = PersonDayTime.getMin( min, milestone.getTimepoint() );
						max = PersonDayTime.getMax( max, milestone.getTimepoint() );
					}
				}
				if ( min != null ) {
					project.setStartTimepoint(min);
				}
				if ( max != null ) {
					project.setEndTimepoint(max);
				}
			}
		}		
	}
	
    /**
     * Shared static configuration: jobs from this project and all subprojects, without the project
     * entities themselves.
     */
    private static FlatListConfiguration allJobsConfiguration = new FlatListConfiguration(); 
    
    static {
        allJobsConfiguration.addJobs();
        allJobsConfiguration.addProjects();
        allJobsConfiguration.setIncludeProjects(false);
    }
	
	@Override
	public Date findFirstTracking() {
		Date result = null;
		List<Entity> flat = flatten(allJobsConfiguration);
		for (Entity job : flat) {
			Date date = ((Job)job).findFirstTracking();
			// The result is replaced whenever it is still null, so a job without tracking can
			// reset an earlier date to null; after that the next job's date is taken as is.
			if (result==null || (result != null && date != null && date.before(result))) {
				result = date;
			}
		}
		return result;
	}
	@Override
	public Date findLastTracking() {
		Date result = null;
		List<Entity> flat = flatten(allJobsConfiguration);
		for (Entity job : flat) {
			Date date = ((Job)job).findLastTracking();
			if (result==null || (result != null && date != null && date.after(result))) {
				result = date;
			}
		}
		return result;
	}
	
	
	/*-------------------------------------------------------------------------------------------*/
	/* Methoden, um Daten zu berechnen, welche später im Board angezeigt werden */
	/*-------------------------------------------------------------------------------------------*/
	
	/**
	 * Ermittelt für ein Projekt rekursiv alle Jobs und Unterprojekte. 
	 * Berechnet daraus für jedes Projekt den aktuellen Fertigstellungsgrad gemäß der Formel gebuchte Zeit/(gebuchte Zeit + Restzeit)
	 * und legt einen neuen State-Eintrag für das zugehörige Projekt an
	 * @param factory
	 * @param timeTrackingCache
	 * @throws ApplicationException
	 * @throws DatastoreException
	 */
	@Override
	public void calculateAndAddProjectStates( EntityFactory factory, TimeTrackingCache timeTrackingCache ) 
			throws ApplicationException, DatastoreException {
		calculateStates( this, factory, timeTrackingCache );
	}
	
	/**
	 * Ermittelt die gebuchte Zeit und die Restzeit aller Jobs des Projekts.
	 * Unterprojekt werden rekursiv dazu addiert (d.h. unabhängig der Projekthirarchie wird die Gesamtzeit errechnet)
	 * Legt dann einen neuen State-Eintrag für das Projekt an.
	 * @param project
	 * @param factory
	 * @param timeTrackingCache
	 * @throws ApplicationException
	 * @throws DatastoreException
	 */
	private Result calculateStates( Project project, EntityFactory factory, TimeTrackingCache timeTrackingCache ) 
			throws ApplicationException, DatastoreException {
		// The sum covers this project's jobs plus every subproject's totals, so each level's state
		// includes all levels below it.
		Result result = new Result(0,0);
	
		DateTime now = new DateTime();
		now.setMidnight(true);
		Iterator<Job> iterator = project.getJobs().iterator();
		while (iterator.hasNext()) {
			Job job = iterator.next();
			// Tracked time is taken from the start of tracking up to midnight of the current day;
			// remaining time is taken from that moment on.
			double trackedTime  = job.findTrackedTime(null, now.getTime(), timeTrackingCache);
			double remainingTime = job.findRemainingTime(now.getTime(),timeTrackingCache);
			result.setTrackedTime( result.getTrackedTime() + trackedTime );
			result.setRemainingTime( result.getRemainingTime() + remainingTime );
		}

		Iterator<Project> subprojectIterator = project.getSubprojects().iterator();
		while (subprojectIterator.hasNext()) {
			Project subProject = subprojectIterator.next();
			result.add( calculateStates( subProject, factory, timeTrackingCache ) );
		}
		
		// Completion is tracked/(tracked+remaining)*100, e.g. 30 h tracked and 10 h remaining
		// gives 75. With no time at all it stays 0 instead of dividing by zero.
		double estimatedCompletion = 0;
		double trackedAndRest = result.getRemainingTime() + result.getTrackedTime();
		if (trackedAndRest>0) {
			estimatedCompletion = result.getTrackedTime()/trackedAndRest*100;
		}
		
		// Erzeugt einen State-Eintrag für das Projekt
		State state = (State) factory.create( EntityType.STATE );
		state.setProject(project);
		state.setState(estimatedCompletion);
		state.save();

		return result;
	}
	
	/**
	 * Hilfsdatentyp, um rekursiv über die Jobs und v.a. Unterprojekt summieren zu können
	 */
	private class Result {
		private double trackedTime;
		private double remainingTime;
		private Result( double trackedTime, double remainingTime ){
			this.trackedTime = trackedTime;
			this.remainingTime = remainingTime;
		}
		public void add(Result result) {
			trackedTime += result.getTrackedTime();
			remainingTime += result.getRemainingTime();
		}
		public double getTrackedTime() {
			return trackedTime;
		}
		public void setTrackedTime(double trackedTime) {
			this.trackedTime = trackedTime;
		}
		public double getRemainingTime() {
			return remainingTime;
		}
		public void setRemainingTime(double remainingTime) {
			this.remainingTime = remainingTime;
		}
	}
	
    /**
     * Links jobs and processes to cross reference to each other
     */
	@Override
	public void linkJobsAndProcesses() {
		//Synchronize processes and jobs
		getJobs();
		// Called for its side effect: it rebuilds each process's job list from this project's
		// jobs; the returned list is not used.
		getProcesses();//cross link
		//go through sub-projects
		List<Project> subprojects = getSubprojects();
	    Iterator<Project> it = subprojects.iterator();
	    while(it.hasNext()) {
	        Project subproject = (Project)it.next();
	        subproject.linkJobsAndProcesses();
	    }
	}

}
