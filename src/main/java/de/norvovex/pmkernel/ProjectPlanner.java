package de.norvovex.pmkernel;

import com.infodesire.v20.J;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.BsmVersion;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.caching.Precaching;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.format.MappedFormats;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.log.Log;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.profiler.Marker;
import com.infodesire.v20.report.ReportColumn;
import com.infodesire.v20.report.ReportDefinition;
import com.infodesire.v20.report.base.ShowSums;
import com.infodesire.v20.report.simple.SimpleReport;
import com.infodesire.v20.util.CollectionUtils;
import com.infodesire.v20.util.ComparableUtils;
import com.infodesire.v20.util.DateList;
import com.infodesire.v20.util.DateListImpl;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DateUtils;
import com.infodesire.v20.util.HtmlUtils;
import com.infodesire.v20.util.MathUtils;
import com.infodesire.v20.util.MultiCache;
import com.infodesire.v20.util.collections.StrictHashMap;
import com.infodesire.v20.util.collections.StrictMap;
import com.infodesire.v20.util.time.PersonDayTime;
import com.infodesire.v20.util.time.PureDate;

import de.norvovex.consolidator.LastEstimation;
import de.norvovex.consolidator.TimeTrackingConsolidator;
import de.norvovex.entity.adapter.legacy.Legacy;
import de.norvovex.entity.entities.EmployeeLink;
import de.norvovex.entity.entities.EmployeeSnapshot;
import de.norvovex.entity.entities.Employees;
import de.norvovex.entity.entities.UnitLink;
import de.norvovex.entity.entities.UnitSnapshot;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.cache.EntityCache;
import de.norvovex.pmkernel.cache.TimeTrackingCache;
import de.norvovex.pmkernel.calculation.Day;
import de.norvovex.pmkernel.calculation.Plan;
import de.norvovex.pmkernel.calculation.PlanType;
import de.norvovex.pmkernel.calculation.Time;
import de.norvovex.pmkernel.computation.PPLogMessage;
import de.norvovex.pmkernel.document.EmployeeDocument;
import de.norvovex.pmkernel.util.JobUtils;
import de.norvovex.projectPlanning.CalculationProtocol;
import de.norvovex.projectPlanning.CalculationProtocol.Status;
import de.norvovex.projectPlanning.PlanViewConfiguration;
import de.norvovex.projectWorkflow.ProjectWorkflowConfig;
import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.ProjectileImpl;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * Plans jobs and milestones day by day, forward or backward from a start point,
 * respecting fixed jobs, timings between processes and milestones, and the
 * working times and absences of the employees involved.
 */
public class ProjectPlanner {

	/**
	 * Shared by all planners, and setDevMode also switches it for DayPlan.
	 */
	private static boolean devMode = false;
	
	/**
	 * Threshold below which hours count as zero throughout planning.
	 */
	private static double NULL_LIMIT = 1.e-6;
	private static int LOOKAHEAD = 100;
	
	private static Logger logger = Logger.getLogger( "bsm.application.Application" );
	
	private static DateFormat logDateFormat = new SimpleDateFormat( "dd.MM.yyyy (EE)" );
	private static NumberFormat logNumberFormat = new DecimalFormat( "#0.00");
	
	private Map<String,Integer> jobProbabilities = new HashMap<String,Integer>();
	private List<Job> fixedJobs;
	private List<Job> plannableJobs;
	private Set<Job> nullJobs;
	private List<Milestone> plannableMilestones;
	private List<Milestone> fixedMilestones;
	private Plan plan;
	private StrictMap<Entity,PersonDayTime> started;
	private StrictMap<Entity,PersonDayTime> finished;
	private double workingDayHours;
	public boolean closedJobsAsTracked;
	
	private boolean considerTrackedTime;

	private Long startMillis;
	private int logIndex = 1;
	
	private ProjectPlanningStrategy strategy;
	

	/**
	 * workingDayHours converts hours to fractions of a day for start and end points.
	 */
	public ProjectPlanner( double workingDayHours ) {
		jobProbabilities = new HashMap<String, Integer>();
		fixedJobs = new ArrayList<Job>();
		plannableJobs = new ArrayList<Job>();
		nullJobs = new HashSet<Job>();
		plannableMilestones = new ArrayList<Milestone>();
		fixedMilestones = new ArrayList<Milestone>();
		plan = new Plan();
		started = (StrictMap) new StrictHashMap();
		finished = (StrictMap) new StrictHashMap();
		this.workingDayHours = workingDayHours;
	}

	public void addFixedJob( Job job ) {
		fixedJobs.add( job );
	}

	public void addPlannableJob( Job job ) {
		plannableJobs.add( job );
	}

	public void addPlannableMilestone( Milestone milestone ) {
		plannableMilestones.add( milestone );
	}

	public void addFixedMilestone( Milestone milestone ) {
		fixedMilestones.add( milestone );
	}
	
	public void calculatePlan(
			Projectile projectile, 
			Date startPoint, 
			boolean forward, 
			MultiCache cache, 
			CalculationProtocol protocol, 
			ComputationCache computationCache, 
			boolean usePassiveEmployees,
			boolean addOnlyActiveJobs, 
			boolean removeClosedJobs
	) {
		DayPlan dayPlan = new DayPlan();
        dayPlan.setStrategy( strategy );
		Application application = projectile.getApplication();
        // Consolidation of tracked time is off while planning and turned back on at the end of
        // this method.
        TimeTrackingConsolidator.setActive( false, application.currentTransaction() );
		Marker markerBeforeLoop = application.createMarker( "Before Loop" );
		markerBeforeLoop.enter();
		this.considerTrackedTime = strategy.getConsiderTrackedTime();
		this.closedJobsAsTracked = strategy.getClosedJobsAsTracked();
        boolean develop = BsmVersion.getDevelop();
		
		// Planning in the past disallowed
		boolean noPlanningInThePast = strategy.getNoPlanningInThePast();

        Set<Job> unchainedJobs = new HashSet<Job>();
		nullJobs.clear();
        
        EntityCache entityCache = computationCache.getEntityCache();
        // Jobs linked by timings but with an estimate below NULL_LIMIT are planned as zero-length
        // null jobs, not as hour-consuming jobs.
        for( Iterator<Job> i = plannableJobs.iterator(); i.hasNext(); ) {
        	Job job = i.next();
        	Process process = job.getProcess();
        	if( process.getIncomingTimings( entityCache ).size() != 0 || process.getOutgoingTimings( entityCache ).size() != 0 ) {
        		// Linked job without estimated time
        		if( job.getEstimatedTime() < NULL_LIMIT ) {
        			nullJobs.add( job );
        		}
        	}
        }
        for( Iterator<Job> i = unchainedJobs.iterator(); i.hasNext(); ) {
        	Job job = i.next();
        	plannableJobs.remove( job );
        	fixedJobs.add( job );
        }
        for( Iterator<Job> i = nullJobs.iterator(); i.hasNext(); ) {
        	Job job = i.next();
        	plannableJobs.remove( job );
        }
        
        // Milestones without timings are fixed
        Set<Milestone> unchainedMilestones = new HashSet<Milestone>();
        // A milestone with no timings has nothing to move it, so it stays at its own timepoint as
        // a fixed milestone.
        for( Iterator<Milestone> i = plannableMilestones.iterator(); i.hasNext(); ) {
        	Milestone milestone = i.next();
        	if( milestone.getIncomingTimings( entityCache ).size() == 0 && milestone.getOutgoingTimings( entityCache ).size() == 0 ) {
        		unchainedMilestones.add( milestone );
        	}
        }
        for( Iterator<Milestone> i = unchainedMilestones.iterator(); i.hasNext(); ) {
        	Milestone milestone = i.next();
        	plannableMilestones.remove( milestone );
        	fixedMilestones.add( milestone );
        }

        PersonDayTime startTime = new PersonDayTime( startPoint, 0 );
		// the earliest and latest dates (used to search for absences and planned working times
		PersonDayTime earliestStart = startTime;
		PersonDayTime latestEnd = startTime;
				
		// reduce the fixed jobs to the ones that must be planned
		List<Job> filtered = new ArrayList<Job>();
		
		// Init
		plan.clear();
		started.clear();
		finished.clear();

		// Set all fixed milestones as started
		for( Iterator<Milestone> i = fixedMilestones.iterator(); i.hasNext(); ) {
			Milestone milestone = i.next();
			started.put( milestone, milestone.getTimepoint() );
		}
		
		Set<Employee> employees = new HashSet<Employee>();
		// Calculate the remaining times
		double totalPlannableRemainingTime = 0;
		for( Iterator i = plannableJobs.iterator(); i.hasNext(); ) {
			Job job = (Job)i.next();
			employees.add( job.getEmployee() );
		}

		if (this.strategy.getApplyEmployeeRestrictions()) {
			fixOtherEmployeeJobs(application, employees, addOnlyActiveJobs, removeClosedJobs, projectile.getSettings().getuseAbstractEmployeesUnlimited());
		}
		// Fixed jobs that lie entirely before the start point (forward) or after it (backward) are
		// dropped. The others widen the earliest/latest window used to load absences and working
		// times.
		for( Job job: fixedJobs ) {
			PersonDayTime fixedStart = computationCache.getStartTimepoint( job, closedJobsAsTracked && job.getClosed() != null);
			PersonDayTime fixedEnd = job.getEndTimepoint(considerTrackedTime || closedJobsAsTracked);
			// only the jobs that end after the current starting point are planned
			if( (forward && fixedEnd.before( startTime ) ) || (!forward && fixedStart.after( startTime ) ) ) {
				// no more planning for this job
			}
			else {
				earliestStart = (PersonDayTime)ComparableUtils.getMin( earliestStart, fixedStart );
				latestEnd = (PersonDayTime)ComparableUtils.getMax( latestEnd, fixedEnd );
				filtered.add( job );
			}
		}
		// The filtered list replaces fixedJobs, so fixed jobs outside the window are ignored when
		// getFirst and getLast look them up.
		fixedJobs = filtered;
		
		PureDate today = new PureDate( application.getLocalTime().today() );
	
		TimeTrackingCache timeTrackingCache = TimeTrackingCache.NO_CACHE;	
		
		// Zuerst alle Jobs aussortieren, die ein positives EstimatedTime haben, um null-Jobs richtig beachten zu koennen
		Map<Job,Double> remainingTimes = new HashMap<Job,Double>();
		// Jobs with no remaining time are treated as null jobs so their timing successors can
		// still resolve. Only positive times add to the total that keeps the day loop running.
		for( Iterator<Job> i = plannableJobs.iterator(); i.hasNext(); ) {
			Job job = i.next();
			double remainingTime;
			if( considerTrackedTime ) {
				// Forward planning with tracked time subtracts what was already tracked before the
				// start point. Backward planning uses the full estimate.
				remainingTime = forward ? job.findRemainingTime( startPoint, TimeTrackingCache.NO_CACHE ) : job.getEstimatedTime();
			}
			else {
				remainingTime = job.getEstimatedTime();
			}
			if( remainingTime <= 0.0 ) {
				// Sonderbehandlung fuer null-Jobs - die muessen wir spaeter beruecksichtigen
				nullJobs.add( job );
			}
			else {
				remainingTimes.put( job, new Double( remainingTime ) );
				totalPlannableRemainingTime += remainingTime;
				employees.add( job.getEmployee() );
				
				// Clear start and end date 
				job.setBeginDatePlanning(null);
				job.setEndDatePlanning(null);
			}
		}
		

		// Null jobs are removed from plannableJobs after the loop, not while iterating it, to
		// avoid changing the list under its iterator.
		for( Iterator<Job> i = nullJobs.iterator(); i.hasNext(); ) {
			Job job = i.next();
			plannableJobs.remove( job );
		}

		for( Iterator<Job> n = nullJobs.iterator(); n.hasNext(); ) {
			Job job = n.next();
			// Null jobs get a remaining time of 0, so lookups in remainingTimes never return null
			// for them.
			remainingTimes.put( job, new Double( 0 ));
			employees.add( job.getEmployee() );
			
			// Clear start and end date 
			job.setBeginDatePlanning(null);
			job.setEndDatePlanning(null);
		}

		// unit recognizing
		UnitReps unitReps = new UnitReps();
		// Records which employees represent a unit and which members the unit has. A member that
		// cannot be loaded is silently left out.
		for (Employee part_employee: employees) {
			EmployeeSnapshot part_employee_snapshot = Employees.createSnapshot ((EmployeeDocument) part_employee);
			
			// ...represents unit
			if (part_employee_snapshot.representsUnit()) {
				UnitLink part_reprUnit = part_employee_snapshot.getRepresentedUnit ();
				UnitSnapshot part_representedUnit = part_reprUnit.snapshot( application );
				unitReps.representsUnit( part_employee, part_representedUnit );
				
				// ...assign unit members
				for (EmployeeLink part_linked_employee : part_representedUnit.getMembers () ) {
					try {
						Document d = Legacy.load( application, part_linked_employee );
						unitReps.addAsMember( part_representedUnit, new EmployeeDocument( d ) );
					} catch (DataNotFoundException e) {
					}
				}
			}
		}
		
		
		for( Iterator<Employee> i = employees.iterator(); i.hasNext(); ) {
			Employee employee = i.next();
			
			// Absences are only loaded when employee restrictions apply. A representative uses the
			// absences of all its members.
			if (this.strategy.getApplyEmployeeRestrictions()) {
				// handle units
				UnitSnapshot representedUnit_ = unitReps.getRepresentedUnit( employee );
				if (representedUnit_ != null)
					for (Employee member : unitReps.getUnitMembers( representedUnit_ ))
						calculateAbsences (member, cache, earliestStart, latestEnd);
				else
				// no unit
					calculateAbsences (employee, cache, earliestStart, latestEnd);
			}	
					
			// Working times are cached per employee under "findPlannedWorkingTimes". A
			// representative's entry holds the sum of its members' daily hours.
			DateList<Double> dailyPlannedWorkingTimes = (DateList<Double>)cache.get( "findPlannedWorkingTimes", employee );
			if( dailyPlannedWorkingTimes == null ) {
				dailyPlannedWorkingTimes  = new DateListImpl<Double>();
				
				// handle units
				UnitSnapshot representedUnit = unitReps.getRepresentedUnit( employee );
				if (representedUnit != null)
					for (Employee member : unitReps.getUnitMembers( representedUnit )) {
						DateList<Double> current_ = findWorkingTimes (member,
								strategy.getApplyEmployeeRestrictions(),
								projectile,
								earliestStart, latestEnd, computationCache, usePassiveEmployees, forward);
						mergeTo( current_, dailyPlannedWorkingTimes );
					}
				else
				// no unit
					dailyPlannedWorkingTimes = findWorkingTimes (employee,						
							strategy.getApplyEmployeeRestrictions(),
							projectile,							
							earliestStart, latestEnd, computationCache, usePassiveEmployees, forward);

				cache.put( "findPlannedWorkingTimes", employee, dailyPlannedWorkingTimes );
			}
		}
		markerBeforeLoop.leave();
		
		MemoryLog log = null;
		if( protocol != null ) {
			initLogReport( protocol );
			log = protocol.getLog();
		}
		
		// Milestones still to plan
		int remainingPlannableMilestones = this.plannableMilestones.size();
		
		// Now we plan day by day
		Iterator dateIterator = DateUtils.iterator(startPoint, null, Calendar.DATE, forward ? 1 : -1 );
		
		Marker loopOverDays = application.createMarker( "Loop over days" );
		Marker loopOverEmployees = application.createMarker( "Loop over employees" );
		Marker beforeLoopOverEmployees = application.createMarker( "Before loop over employees" );
		Marker afterLoopOverEmployees = application.createMarker( "After loop over employees" );

		for( Iterator<Job> i = plannableJobs.iterator(); i.hasNext(); ) {
			Job job = i.next();
			logReport( protocol, null, job.getProject(), job.getEmployee(), job, null, remainingTimes.get( job ), Status.Init, "Plannable job with remaining time" );
		}
		for( Iterator<Milestone> i = plannableMilestones.iterator(); i.hasNext(); ) {
			Milestone milestone = i.next();
			logReport( protocol, null, milestone.getProject(), null, null, milestone, null, Status.Init, "Plannable milestone" );
		}
		for( Iterator<Job> i = fixedJobs.iterator(); i.hasNext(); ) {
			Job job = i.next();
			logReport( protocol, null, job.getProject(), job.getEmployee(), job, null, null, Status.Init, "Fixed job" );
		}
		for( Iterator<Milestone> i = fixedMilestones.iterator(); i.hasNext(); ) {
			Milestone milestone = i.next();
			logReport( protocol, null, milestone.getProject(), null, null, milestone, null, Status.Init, "Fixed milestone" );
		}
		for( Iterator i = employees.iterator(); i.hasNext(); ) {
			Employee employee = (Employee)i.next();
			logReport( protocol, null, null, employee, null, null, null, Status.Init, "Employee involved" );
		}

		
		// The day loop runs until all plannable hours and all plannable milestones are placed. The
		// date iterator has no end date, so the date limits at the bottom of the loop stop it
		// otherwise.
		while( dateIterator.hasNext() && ( totalPlannableRemainingTime > NULL_LIMIT || remainingPlannableMilestones > 0 ) ) {
			loopOverDays.enter();
			beforeLoopOverEmployees.enter();
			// Get the date to plan and log
			Date date = (Date)dateIterator.next();
			
			logReport( protocol, date, (Project)null, null, null, null, Double.valueOf( totalPlannableRemainingTime ), Status.StartDay, "Remaining plannable time of all jobs" );
			logReport( protocol, date, (Project)null, null, null, null, Double.valueOf( remainingPlannableMilestones ), Status.StartDay, "Remaining plannable milestones" );
			
			// Are we planning in the past?
			boolean isPast = new PureDate( date ).before( today );

			
			if( log != null ) {
				if( develop ) {
					PPLogMessage ppMessage = new PPLogMessage( date );
					log.log( ppMessage );
				}
				else {
					log.log( 
							Log.INFO,
							new LocalizedString( 
									"ProjectPlanning", 
									"$0 ---------------------------------", 
									logDateFormat.format( date )
							) 
					);
				}
			}
			
			if( devMode ) {
				logger.fatal( "" );
				logger.fatal( ">> " + logDateFormat.format( date ) );
				logger.fatal( "totalPlannableRemainingTime (>0): " + totalPlannableRemainingTime );
				logger.fatal( "remainingPlannableMilestones (>0): " + remainingPlannableMilestones );
				logger.fatal( ">> " + logDateFormat.format( date ) );
			}

			// The dayplan for the current date as start
			Day day = plan.getDayPlan( date, true );
			Map<Employee,Double> remainingForPlannableJobsByEmployee = new HashMap<Employee,Double>();
			
			// Time left for plannable jobs per employee
			beforeLoopOverEmployees.leave();
			for( Iterator i = employees.iterator(); i.hasNext(); ) {
				loopOverEmployees.enter();
				Employee employee = (Employee)i.next();			
				boolean isStillInvolved = isStillInvolved( employee, remainingTimes );						

				// Totalize the time of the fixed jobs
				double allFixedJobsTime = 0;

				// planned working hours for this date
				DateListImpl<Double> dailyPlannedWorkingTimes = (DateListImpl<Double>)cache.get( "findPlannedWorkingTimes", employee );
				// The cached working times cover only the first window. They are extended on
				// demand as the day loop moves past either edge.
				expand( employee, dailyPlannedWorkingTimes, date, projectile, forward, usePassiveEmployees, computationCache, cache, unitReps );

				double plannedWorkingTimeDay = 0;
				if( dailyPlannedWorkingTimes.containsKey(date) ) {
					plannedWorkingTimeDay = ((Double)dailyPlannedWorkingTimes.get(date)).doubleValue();
				}

				// absence hours for this date
				double absenceTime = 0;
				if (strategy.getApplyEmployeeRestrictions()) {					
					// handle representatives
					UnitSnapshot representedUnit_ = unitReps.getRepresentedUnit( employee );
					if (representedUnit_ != null)
					{
						for (Employee member : unitReps.getUnitMembers( representedUnit_ )) {
							DateList<WorkingTime> absences = (DateList<WorkingTime>) cache
									.get( "findAbsences", member);
							WorkingTime absence = (WorkingTime)absences.get( date );				
							if( absence != null )
								absenceTime += absence.getDuration();
						}
					}
					else
					{
						// no unit
						DateList<WorkingTime> absences = (DateList<WorkingTime>) cache
								.get( "findAbsences", employee);
						WorkingTime absence = (WorkingTime)absences.get( date );		
						if( absence != null )
							absenceTime = absence.getDuration();					
					}				
				}
				// real working hours for this date
				double effectiveWorkingTimeDay = plannedWorkingTimeDay - absenceTime;
				if( isStillInvolved ) {
					logReport( protocol, date, (Project)null, employee, null, null, effectiveWorkingTimeDay, Status.WorkTime, "Employee Plan-Absence=" + niceHours(plannedWorkingTimeDay) + "-" + niceHours(absenceTime) );
				}
				if( develop && log != null ) {
					LocalizedString message = new LocalizedString( "ProjectPlanning", "presence (A) - absence (B) = plannable (C)" );
					PPLogMessage ppMessage = new PPLogMessage( message, date, employee, null, plannedWorkingTimeDay, absenceTime, effectiveWorkingTimeDay );
					log.log( ppMessage );
				}
				// try the fixed jobs
				for( Iterator<Job> j = fixedJobs.iterator(); j.hasNext(); ) {
					Job job = (Job)j.next();

					// Determine if this job is relevant
					// Case 1: it is a job of the current employee						
					boolean jobOfEmployee = job.getEmployee().equals( employee );		
					boolean jobOfUnit = false;
					boolean jobOfMember = false;

					// compute first and last date
					Date fixedJobStart = computationCache.getStartTimepoint( job, closedJobsAsTracked && job.getClosed() != null).getDay();
					Date fixedJobEnd = job.getEndTimepoint( considerTrackedTime || closedJobsAsTracked ).getDay();

					int unitSize = 0;
					// Case 2: The job is a job of an employee represented by the selected
					// "employee"
					if (!jobOfEmployee) {
						// is the job employee the representative?
						UnitSnapshot representedUnit_ = unitReps.getRepresentedUnit (job.getEmployee ());
						if (representedUnit_ != null)
							if (unitReps.getUnitMembers( representedUnit_ ).contains (employee))
							 {
								unitSize = representedUnit_.getMembers ().size ();
								jobOfUnit = true;
							}

						if (!jobOfUnit) {
							// is the selected employee the representative
							representedUnit_ = unitReps.getRepresentedUnit (employee);
							if (representedUnit_ != null)
								if ( unitReps.getUnitMembers( representedUnit_ ).contains (job.getEmployee()))
									jobOfMember = true;		
						}
					}

					// only handle employees job
					if( (jobOfEmployee || jobOfUnit ||  jobOfMember) && forward ) {
						if( date.compareTo(fixedJobStart) >= 0 && date.compareTo( fixedJobEnd ) <= 0 ) {
							// planned according to the allocated time of this day
							double jobTime = 0;

							jobTime = job.getPlannedTime(projectile,
									date, date,
									computationCache,
									strategy.getApplyEmployeeRestrictions(), false );

							// handle representative...divide it by unit-size
							if (jobOfUnit)
								jobTime = jobTime * (1 / (double) unitSize); 

							// The full hours go into the day plan as Fixed. Only the deduction
							// from capacity below is weighted by probability.
							day.put( job, round( jobTime, 6 ), PlanType.Fixed);

							// consider job probability
							if( jobProbabilities.containsKey(job.getId()) ) {
								// The probability is a percentage. An 8 h fixed job with 50 uses
								// only 8 * 50 / 100 = 4 h of the employee's capacity.
								allFixedJobsTime += jobTime * ((Integer)jobProbabilities.get(job.getId())).intValue() / 100.0;
							}
							else {
								// Fully considered
								allFixedJobsTime += jobTime;
							}
						}
					}
				}
				// Compute the rest time after fixed slots without this job
				double remainingForPlannableJobs = effectiveWorkingTimeDay - allFixedJobsTime; 
				// Small or negative leftovers count as no capacity, so a day overbooked by fixed
				// jobs never gives negative time.
				if( remainingForPlannableJobs <= NULL_LIMIT ) {
					remainingForPlannableJobs = 0;
				}
				if( isStillInvolved ) {
					logReport( protocol, date, (Project)null, employee, null, null, allFixedJobsTime, Status.FixedTime, "Employee works on fixed jobs. Remaining for calulation: " + niceHours(remainingForPlannableJobs) );
				}
				remainingForPlannableJobsByEmployee.put( employee, new Double( remainingForPlannableJobs ) );
				loopOverEmployees.leave();
			}
			afterLoopOverEmployees.enter();
			
			// Jobs and milestones to try on this day
			Set<Job> currentPlannableJobs = new HashSet<Job>();
			currentPlannableJobs.addAll( plannableJobs );
			Set<Milestone> currentPlannableMilestones = new HashSet<Milestone>();
			currentPlannableMilestones.addAll( plannableMilestones );
			Set<Job> currentNullJobs = new HashSet<Job>();
			currentNullJobs.addAll( nullJobs );
			
			// Total available here
			double remainingForAllPlannableJobs = CollectionUtils.sumDouble( remainingForPlannableJobsByEmployee.values() );
			if( devMode ) {
				logger.fatal( "RemainingForAllPlannableJobs: " + remainingForAllPlannableJobs + " h" );
			}
			// Try to plan jobs while there is still time left
			while( 
				( currentPlannableJobs.size() > 0 && remainingForAllPlannableJobs > NULL_LIMIT ) || 
				currentNullJobs.size() > 0 || 
				currentPlannableMilestones.size() > 0
			) {
				// Prepare storing waiting jobs
				Map<Entity,Set> waitingStart = new HashMap<Entity,Set>();
				Map<Entity,Set> waitingEnd = new HashMap<Entity,Set>();
				
				Iterator employeeLoopIterator = employees.iterator();
				while( employeeLoopIterator.hasNext() ) {
					Employee employee = (Employee)employeeLoopIterator.next();
										
					// Prepare list for remaining job times
					Map<Job,Double> dayPlannableJobs = new HashMap<Job,Double>();
					// Prepare list for job start times
					Map<Job,Double> jobStartTimes = new HashMap<Job,Double>();
					
					// Time left for this employee on this day
					double remainingForPlannableJobs = remainingForPlannableJobsByEmployee.get( employee ).doubleValue();
				
					// Only go on if there is still time to plan
					Iterator plannableJobIterator = currentPlannableJobs.iterator();
					while( remainingForPlannableJobs > NULL_LIMIT && plannableJobIterator.hasNext() ) {
						Job plannableJob = (Job)plannableJobIterator.next();
						if( plannableJob.getEmployee().equals( employee ) ) {
							Set<Entity> awaitStart = new HashSet<Entity>();
							Set<Entity> awaitEnd = new HashSet<Entity>();
							// Should we take care of tracked time

							double trackedTime = 0;
								
							if( considerTrackedTime  ) {
								trackedTime = plannableJob.findTrackedTime( date, date, TimeTrackingCache.NO_CACHE );
							}
							
							// Is this job runnable?
							PersonDayTime time = getStartTime( plannableJob, date, awaitStart, awaitEnd, forward, considerTrackedTime, computationCache, trackedTime );
							if( time != null ) {
								// A start fraction of 1 going forward, or 0 going backward, means
								// the job could only begin at the edge of the working day. Nothing
								// can be planned for it today, so it is not offered to the day
								// plan.
								if( (forward && MathUtils.equal( time.getPersonTime(), 1., 1.e-6 )) || (!forward && MathUtils.equal( time.getPersonTime(), 0., 1.e-6 )) ) {
									// Job starts at end of workingday
								}
								else {
									// skip jobs without remaining time
									double remainingTime = remainingTimes.get( plannableJob ).doubleValue();
									if( remainingTime > NULL_LIMIT ) {
										dayPlannableJobs.put( plannableJob, new Double( remainingTime ) );
										jobStartTimes.put( plannableJob, time.getPersonTime() );
									}
								}
							}
							else {
								if( awaitStart.size() > 0 ) {
									waitingStart.put( plannableJob, awaitStart );
								}
								if( awaitEnd.size() > 0 ) {
									waitingEnd.put( plannableJob, awaitEnd );
								}
							}
						}
					}

					// Plan all jobs without remaining time for this employee
					// (marks them as started and finished)
					Iterator nullJobIterator = currentNullJobs.iterator();
					while( nullJobIterator.hasNext() ) {
						Job nullJob = (Job)nullJobIterator.next();
						// A null job is taken only once per direction. Forward it is skipped once
						// finished, backward once started.
						if( nullJob.getEmployee().equals( employee ) && (!forward || !finished.containsKey(nullJob)) && (forward || !started.containsKey(nullJob)) ) {
							Set<Entity> awaitStart = new HashSet<Entity>();
							Set<Entity> awaitEnd = new HashSet<Entity>();
							// Should we take care of tracked time
							double trackedTime = 0;
							if( considerTrackedTime ) {
								trackedTime = nullJob.findTrackedTime( date, date, TimeTrackingCache.NO_CACHE );
							}
							// Is this job runnable?
							PersonDayTime time = getStartTime( nullJob, date, awaitStart, awaitEnd, forward, considerTrackedTime, computationCache, trackedTime );
							if( time != null ) {
								dayPlannableJobs.put( nullJob, new Double( 0 ) );
								jobStartTimes.put( nullJob, time.getPersonTime() );
								// A null job takes no time, so its end (forward) or start
								// (backward) is set to the same point. The other side is only
								// filled if not yet set.
								if( forward ) {
									finished.put( nullJob, time );
								}
								else {
									started.put( nullJob, time );
								}
								if( forward ) {
									if( !started.containsKey( nullJob ) ) {
										started.put( nullJob, time );
									}
								}
								else {
									if( !finished.containsKey( nullJob ) ) {
										finished.put( nullJob, time );
									}
								}
							}
							else {
								if( awaitStart.size() > 0 ) {
									waitingStart.put( nullJob, awaitStart );
								}
								if( awaitEnd.size() > 0 ) {
									waitingEnd.put( nullJob, awaitEnd );
								}
							}
						}
					}
			
					// Now plan the jobs for this employee on this day

					// The times per jobs and task type - will be filled here
					Map<Job,Time> dailyTimes = new HashMap<Job,Time>();
					
					// The jobs in the actual order
					List<Job> jobsOrdered = new ArrayList<Job>();
					
					// Plan the tracked time before - only per jobs available
					if( forward && considerTrackedTime ) {
						// Going forward, tracked hours replace planning for that job on that day.
						// In the past a job with nothing tracked gets 0, so past days show only
						// what was actually done.
						for( Job job: new ArrayList<Job>( dayPlannableJobs.keySet() ) ) {
							double time = job.findTrackedTime( date, date, TimeTrackingCache.NO_CACHE );
							
							// In the past only the tracked time is used
							if( time <= NULL_LIMIT &&  isPast ) {
								time = 0;
							}
							if( time > NULL_LIMIT || isPast ) {
								// Remove job from "toPlan list"
								dayPlannableJobs.remove( job );
								// Use tracked time what was really done on this day
								dailyTimes.put( job, new Time( time, PlanType.Tracked ));
								// Keep the job for the results
								jobsOrdered.add( job );
								if( time > NULL_LIMIT ) {
									logReport( protocol, date, job.getProject(), employee, job, null, time, Status.Tracked, "Tracked time for this day" );
								}
							}
						}
					}
		
					// Now plan the rest as usual
					
					SortedMap<Job,Double> dayPlannningResult = new TreeMap<Job,Double>();
					
					
					// in future or plan only if noPlanningInThePast=false
					if( !isPast || !noPlanningInThePast ) { 
						
						// Perhaps no job is left to plan
						dayPlannningResult = dayPlan.plan( 
								dayPlannableJobs, 
								jobStartTimes,
								remainingForPlannableJobs,
								computationCache,
								forward,
								workingDayHours );
					}

					// Transform results into Time objects
					for( Map.Entry<Job,Double> entry: dayPlannningResult.entrySet() ) {						
						dailyTimes.put( entry.getKey(), new Time( entry.getValue() , PlanType.Plan ));
					}
		
					// Das Object <jobsordered> wird mit der Plananordnung gefuellt
					jobsOrdered.addAll( dayPlannningResult.keySet() );
					
					// Action per job
					for( Iterator j = jobsOrdered.iterator(); j.hasNext(); ) {
						Job plannableJob = (Job) j.next();
						// list may contain jobs of an other employee
						if( !plannableJob.getEmployee().equals( employee ))
							continue;
						
						// remaining time of the job
						double remainingTime = remainingTimes.get( plannableJob ).doubleValue();
						// get time calculated above
						// used to clearly seperate the times to plan and to report
						
						Time time = dailyTimes.get( plannableJob );
						
						// in case a job was scheduled on this day the job is eventually completed
						// Attention: There may be jobs with no time because all the allocated time has bin used by previous day
						double jobTime = 0;
						if( time != null ) {
							jobTime = time.getTime();

							// Fractions of the working day. With 8 working-day hours and 6 hours
							// still free, work so far fills (8-6)/8 = 0.25 of the day, so the job
							// starts at 0.25 unless its own start time is later.
							double forwardStartTime = (workingDayHours - remainingForPlannableJobs) / workingDayHours;
							// The delay is how far the job's own earliest start lies after the
							// point the day is filled to. It is added to the end fraction below,
							// so gaps caused by timings are preserved.
							double forwardDelay = jobStartTimes.get( plannableJob ).doubleValue() - forwardStartTime;
							// Negative value?
							if( forwardDelay < 0 ) {
								forwardDelay = 0;
							}
							forwardStartTime = Math.max( jobStartTimes.get( plannableJob ).doubleValue(), forwardStartTime );
							
							// Backward mode measures from the end of the day. With 6 of 8 hours
							// left, the start point is 6/8 = 0.75, and the job may not begin after
							// its own start time.
							double backwardStartTime = remainingForPlannableJobs / workingDayHours;
							double backwardDelay = backwardStartTime - jobStartTimes.get( plannableJob ).doubleValue();
							// Negative value
							if( backwardDelay < 0 ) {
								backwardDelay = 0;
							}
							backwardStartTime = Math.min( jobStartTimes.get( plannableJob ).doubleValue(), backwardStartTime );

							// Consider last estimation for this date
							boolean estimated = false;
							// Forward gilt nicht wenn keine tracked time available
							if( forward && considerTrackedTime ) {
								LastEstimation lastEstimation = plannableJob.findLastEstimation( date, TimeTrackingCache.NO_CACHE );
								// A remaining-time estimate entered on this exact date replaces
								// the computed remaining time. The difference is taken out of the
								// day's and the total budgets instead of the planned hours.
								if( lastEstimation != null && lastEstimation.getDate().equals( date ) ) {
									// Here the job is eventually finished
									double remainingTimeBefore = remainingTime; 
									remainingTime = lastEstimation.getEstimatedRemainingTime( TimeTrackingCache.NO_CACHE, application );
									double diff = remainingTimeBefore - remainingTime;
									logReport( protocol, date, plannableJob.getProject(), employee, plannableJob, null, remainingTime, Status.Estimation, "Difference to last estimation: " + niceHours( diff ) );
									// deduct the difference between remaining time before and now from the remaining time for this employee
									remainingForPlannableJobs -= diff;
									remainingForAllPlannableJobs -= diff;
									totalPlannableRemainingTime -= diff;
									estimated = true;
								}
							}
							// Without an estimate the job's remaining time is reduced by the
							// planned hours, never below zero. The total is reduced by the amount
							// actually consumed, so it cannot go negative.
							if( !estimated ) {
								// The remaining time never becomes negative
								if( jobTime > remainingTime ) {
									totalPlannableRemainingTime -= remainingTime;
									remainingTime = 0;
								}
								else {
									remainingTime -= jobTime;
									totalPlannableRemainingTime -= jobTime;
								}
								// Move the duration
								remainingForPlannableJobs -= jobTime;
								remainingForAllPlannableJobs -= jobTime;
							}
							
							// The end fraction comes from the hours left after this job. With
							// 8-hour days, 2 hours left and no delay, the end is (8-2)/8 = 0.75.
							double forwardEndTime = (workingDayHours - remainingForPlannableJobs) / workingDayHours + forwardDelay;
							double backwardEndTime = remainingForPlannableJobs / workingDayHours - backwardDelay;

                            // This sets the planned time. Planned time does not contain any tracking information.
							day.put( plannableJob, round( jobTime, 6 ), time.getType() );
							if( isPast && noPlanningInThePast ) {
								logReport( protocol, date, plannableJob.getProject(), employee, plannableJob, null, 0.0, Status.NoPastPlanning, "Remaining: " + niceHours( remainingTime ) );
							}
							else {
								logReport( protocol, date, plannableJob.getProject(), employee, plannableJob, null, jobTime, Status.Plan, "Remaining: "  + niceHours( remainingTime ) );
							}
							remainingTimes.put( plannableJob, new Double( remainingTime ) );
							if( log != null && jobTime > NULL_LIMIT ) {
								if( develop ) {
									LocalizedString message = new LocalizedString( "ProjectPlanning", "planned (A), remaining (B)" );
									PPLogMessage ppMessage = new PPLogMessage( message, date, employee, plannableJob, jobTime, remainingTime, "" ); 
									log.log( ppMessage );
								}
								else {
									log.log( 
								   Log.INFO, 
								   new LocalizedString( 
									   "ProjectPlanning", 
									   "planned job (total - day = remaining) $0 - $1 = $2 at $3 for: $4 ($5)", 
									   logNumberFormat.format( remainingTime + jobTime ), 
									   logNumberFormat.format( jobTime ), 
									   logNumberFormat.format( remainingTime ), 
									   logDateFormat.format( date ), 
									   plannableJob.getCaption( false ),
									   employee.getCaption( false )
								   ) 
								   );
								}
							}
							if( devMode ) {
								logger.fatal( "Planned job " + plannableJob + " -> " + jobTime + "h (remaining " + remainingTime + "h)" );
							}
							// The end (forward) or start (backward) is only recorded when the
							// remaining time falls under NULL_LIMIT. Successors waiting on this
							// entry only become runnable then.
							if( remainingTime < NULL_LIMIT ) {
								// The job is finished
								if( forward ) {
									finished.put( plannableJob, new PersonDayTime( date, forwardEndTime ) );
								}
								else {
									started.put( plannableJob, new PersonDayTime( date, backwardEndTime ) );
								}
							}
							// The first day with real hours fixes the start (forward) or end
							// (backward). Later days never overwrite it.
							if( jobTime > NULL_LIMIT ) {
								// The job was started
								if( forward ) {
									if( !started.containsKey( plannableJob ) ) {
										started.put( plannableJob, new PersonDayTime( date, forwardStartTime ) );
									}
								}
								else {
									if( !finished.containsKey( plannableJob ) ) {
										finished.put( plannableJob, new PersonDayTime( date, backwardStartTime ) );
									}
								}
							}
						}
					}
					remainingForPlannableJobsByEmployee.put( employee, new Double( remainingForPlannableJobs ) );
				}

				// Plan milestones 
				Iterator milestoneIterator = currentPlannableMilestones.iterator();
				while( milestoneIterator.hasNext() ) {
					Milestone milestone = (Milestone)milestoneIterator.next();
					// A milestone has no duration. One reachable point marks it as both started
					// and finished, and it is no longer counted as pending.
					if( !started.containsKey( milestone ) ) {
						Set<Entity> awaitStart = new HashSet<Entity>();
						Set<Entity> awaitEnd = new HashSet<Entity>();
						// Is this milestone reachable?
						PersonDayTime time = getStartTime( milestone, date, awaitStart, awaitEnd, forward, considerTrackedTime, computationCache, 0 );
						if( time != null ) {
							started.put( milestone, time );
							finished.put( milestone, time );
							remainingPlannableMilestones--;
							if( devMode ) {
								logger.fatal( "Planned milestone " + milestone );
							}
							// A milestone placed later in the pass must not be retried by the wait
							// lists.
							waitingStart.remove( milestone );
							waitingEnd.remove( milestone );
						}
						else {
							if( awaitStart.size() > 0 ) {
								waitingStart.put( milestone, awaitStart );
							}
							if( awaitEnd.size() > 0 ) {
								waitingEnd.put( milestone, awaitEnd );
							}
						}
					}
				}
				
				// GIVE THESE JOBS A CHANCE
				// If everything a waiting entity depends on has started or finished, try it again
				currentPlannableJobs.clear();
				currentPlannableMilestones.clear();
				currentNullJobs.clear();
				// First, use the jobs waiting for start
				for( Iterator i = waitingStart.keySet().iterator(); i.hasNext(); ) {
					Entity entity = (Entity)i.next();
					Set awaitStart = (Set)waitingStart.get( entity );
					boolean allStarted = true;
					for( Iterator k = awaitStart.iterator(); k.hasNext(); ) {
						Entity startable = (Entity)k.next();
						if( !started.containsKey( startable ) ) {
							allStarted = false;
							break;
						}
					}
					if( allStarted ) {
						// Job may now be runnable
						if( entity.getEntityType() == EntityType.JOB ) {
							if( nullJobs.contains( entity ) ) {
								currentNullJobs.add( (Job)entity);
							}
							else {
								currentPlannableJobs.add( (Job)entity);
							}
						}
						else {
							currentPlannableMilestones.add( (Milestone)entity);
						}
					}
				}
				// Now use the jobs waiting for end
				for( Iterator i = waitingEnd.keySet().iterator(); i.hasNext(); ) {
					Entity entity = (Entity)i.next();
					Set awaitEnd = (Set)waitingEnd.get( entity );
					boolean allEnded = true;
					for( Iterator k = awaitEnd.iterator(); k.hasNext(); ) {
						Entity endable = (Entity)k.next();
						if( !finished.containsKey( endable ) ) {
							allEnded = false;
							break;
						}
					}
					if( allEnded ) {
						// Job may now be runnable
						if( entity.getEntityType() == EntityType.JOB ) {
							if( nullJobs.contains( entity ) ) {
								currentNullJobs.add( (Job)entity);
							}
							else {
								currentPlannableJobs.add( (Job)entity);
							}
						}
						else {
							currentPlannableMilestones.add( (Milestone)entity);
						}
					}
				}
			}
		
			// Stops planning more than ten years ahead of now, or backward before 1990. A job that
			// never becomes runnable would otherwise keep the loop running forever. Any exception
			// in this check is ignored, and the loop then continues.
			try {
				DateTime tenYears = new DateTime();
				tenYears.add( Calendar.YEAR, 10 );
				if( (forward && date.after( tenYears.getTime() )) || (!forward && date.before( new DateTime( "1.1.1990", true ).getTime() )) ) {
					// no planning beyond these limits
					break;
				}
			} catch (Exception eParse) {
			}
			afterLoopOverEmployees.leave();
			loopOverDays.leave();
		}
		
		//
		// Correction of last and first datetime of all jobs where tracked time exists
		//
		if( considerTrackedTime ) {
			// With tracked time, a job's span is widened to cover its first and last tracking
			// dates, even if the plan itself placed it later or earlier.
			for( Iterator i = plannableJobs.iterator(); i.hasNext(); ) {
				Job job = (Job)i.next();
				PersonDayTime start = (PersonDayTime)started.get( job );
				PersonDayTime end = (PersonDayTime)finished.get( job );
				Date firstDate = job.findFirstTracking();
				Date lastDate = job.findLastTracking();
				if( firstDate != null ) {
					PersonDayTime first = new PersonDayTime( firstDate, forward ? 0 : 1 );
					if( start == null ) start = first;
					else if( first.before( start ) ) start = first;
					started.put( job, start );
				}
				if( lastDate != null ) {
					PersonDayTime last = new PersonDayTime( lastDate, forward ? 1 : 0 );
					if( end == null ) end = last;
					else if( last.after( end ) ) end = last;
					finished.put( job, end );
				}
			}
		}
        TimeTrackingConsolidator.setActive( true, application.currentTransaction() );
	}
	
	/**
	 * True while the employee still has a plannable job with remaining time above NULL_LIMIT. It
	 * only decides whether per-employee rows are written to the report.
	 */
	private boolean isStillInvolved( Employee employee, Map<Job,Double> remainingTimes ) {
		for(Map.Entry<Job, Double> entry: remainingTimes.entrySet()) {
			Job job = entry.getKey();
			if( plannableJobs.contains( job ) ) {
				// remaining time > 0 -> must still be planned 
				if( job.getEmployee().equals( employee ) && entry.getValue().doubleValue() > NULL_LIMIT ) {
					return true;
				}
			}
		}
		return false;
	}
	
	private DecimalFormat hoursFormat;
	/**
	 * The formatter is created on first use and kept for this planner.
	 */
	private String niceHours( double hours ) {
		if( hoursFormat == null ) {
			hoursFormat = new DecimalFormat( "0.00" );
		}
		return hoursFormat.format( hours ) + " h";
	}
	
	private void initLogReport( CalculationProtocol protocol ) {
		if( protocol != null && protocol.getLogReport() != null ) {
			SimpleReport logReport = protocol.getLogReport();
			logReport.addColumn( "Index",     (byte) 1 );
			logReport.addColumn( "Millis",    (byte) 1 );
			logReport.addColumn( "Date",      (byte) 4 );
			logReport.addColumn( "Project",   (byte) 8 );
			logReport.addColumn( "Employee",  (byte) 8 );
			logReport.addColumn( "Job",       (byte) 8 );
			logReport.addColumn( "Milestone", (byte) 8 );
			logReport.addColumn( "Number",    (byte) 2 );
			logReport.addColumn( "Status",    (byte) 0 );
			logReport.addColumn( "Message",   (byte) 0 );
			
			ReportDefinition reportDefinition = logReport.getReportDefinition();
			reportDefinition.setShowTotals( ShowSums.NONE );
			ReportColumn statusColumn = reportDefinition.get( "Status" );
			MappedFormats statusColors = new MappedFormats();
			for( Status status: CalculationProtocol.Status.values() ) {
				if( status.getColor() != null ) {
					statusColors.map( status.name(), HtmlUtils.parseColor( status.getColor() ) );
				}
			}
			statusColumn.setValueBasedFormats( statusColors );
			ReportColumn dateColumn = reportDefinition.get( "Date" );
			dateColumn.setNumberFormat( "EE dd.MM.yyyy" );
			ReportColumn numberColumn = reportDefinition.get( "Number" );
			numberColumn.setCaption( "h / pc" );
		}
	}
	
	private void logReport( CalculationProtocol protocol, Date date, Project project, Employee employee, Job job, Milestone milestone, Double number, Status status, String message ) {
		logReport( protocol, date, project == null ? null : project.createLink(), 
				employee == null ? null : employee.createLink(), 
				job == null ? null : job.createLink(), 
				milestone == null ? null : milestone.createLink(), 
				number, status, message );
	}
	
	/**
	 * Millis counts from the first row this planner wrote, not from the start of the calculation.
	 * The index increases with every row.
	 */
	private void logReport( CalculationProtocol protocol, Date date, DocumentLink project, DocumentLink employee, DocumentLink job, DocumentLink milestone, Double number, Status status, String message ) {
		if( protocol != null && protocol.getLogReport() != null ) {
			long now = System.currentTimeMillis();
			if( startMillis == null ) {
				startMillis = now;
			}
			long millis = now - startMillis;
			protocol.getLogReport().addValues( new Object[] {
					logIndex++,
					millis,
					date,
					project,
					employee,
					job,
					milestone,
					number,
					status,
					message
			});
		}
	}
	
	/**
	 * Extends an employee's cached working times, and absences if restrictions apply, by LOOKAHEAD
	 * + 1 days beyond the edge the date has crossed. For example, a list ending on day D gains D+1
	 * through D+101.
	 */
	private void expand( 
			Employee employee, 
			DateList<Double> dailyPlannedWorkingTimes, 
			Date date, 
			Projectile projectile, 
			boolean forward, 
			boolean usePassiveEmployees, 
			ComputationCache computationCache,
			MultiCache cache,
			UnitReps unitReps) {
		// expand the planned working time cache
		if( date.after( dailyPlannedWorkingTimes.getEnd() ) || date.before( dailyPlannedWorkingTimes.getStart() ) ) {	
			
			DateTime expandStart = null;
			DateTime expandEnd = null;
			
			if( date.after( dailyPlannedWorkingTimes.getEnd() ) ) {
				// forward expansion
				expandStart = new DateTime( dailyPlannedWorkingTimes.getEnd() );
				expandEnd = new DateTime( dailyPlannedWorkingTimes.getEnd() );
				expandStart.add( Calendar.DATE, 1 );
				expandEnd.add( Calendar.DATE, LOOKAHEAD + 1 );
			}
			else {
				// backward expansion
				expandStart = new DateTime( dailyPlannedWorkingTimes.getStart() );
				expandEnd = new DateTime( dailyPlannedWorkingTimes.getStart() );
				expandEnd.add( Calendar.DATE, -1 );
				expandStart.add( Calendar.DATE, -(LOOKAHEAD + 1 ) );
			}
			
			// expanded times to add
			PersonDayTime startDay = new PersonDayTime( expandStart, 0 );
			PersonDayTime endDay = new PersonDayTime( expandEnd, 1 );
			
			UnitSnapshot representedUnit = unitReps.getRepresentedUnit( employee );
			// A representative's list is extended with the sum of its members' times. Other
			// employees get their own times added.
			if (representedUnit != null)
			{
				for (Employee member : unitReps.getUnitMembers( representedUnit )) {
				DateList<Double> current_ = findWorkingTimes (member,
						strategy.getApplyEmployeeRestrictions(),
						projectile,
						startDay, endDay, computationCache, usePassiveEmployees, forward);
					mergeTo( current_, dailyPlannedWorkingTimes );
				}
			}
			else {
				// no unit
				// add them
				DateList<Double> expanded = findWorkingTimes (employee,						
						strategy.getApplyEmployeeRestrictions(),
						projectile,
						startDay, endDay, computationCache, usePassiveEmployees, forward);
				dailyPlannedWorkingTimes.addAll( expanded );
			}
					
			// now add the absences for the expanded period
			if (strategy.getApplyEmployeeRestrictions()) {
			
				if (representedUnit != null)
				{
					for (Employee member : unitReps.getUnitMembers( representedUnit )) {
						DateList<WorkingTime> expanded = member.findAbsences( expandStart.getTime(), expandEnd.getTime() );
						DateList<WorkingTime> absences = (DateList<WorkingTime>)cache.get( "findAbsences", member );
						absences.addAll( expanded );										
					}
				}
				else {
				// no unit
					DateList<WorkingTime> expanded = employee.findAbsences( expandStart.getTime(), expandEnd.getTime() );	
					DateList<WorkingTime> absences = (DateList<WorkingTime>)cache.get( "findAbsences", employee );
					absences.addAll( expanded );
				}
			}
		}
	}
	
	private DateList<Double> findWorkingTimes (
			Employee employee, 
			boolean applyEmployeeRestrictions,
			Projectile projectile,
			PersonDayTime earliestStart, 
			PersonDayTime latestEnd, 
			ComputationCache computationCache,
			boolean usePassiveEmployees,
			boolean forward) {
			
		return applyEmployeeRestrictions ?		
				employee.findPlannedWorkingTimes(projectile,
						getDate(earliestStart), getDate(latestEnd),
						computationCache, usePassiveEmployees, true,
						forward ? 
								Employee.FindContract.LAST_BEFORE : Employee.FindContract.FIRST_AFTER
						)
					: employee.getCalendar().findPlannedWorkingTimes(projectile, getDate(earliestStart), getDate(latestEnd)
				); 
	}
	
	/**
	 * Adds the source hours to the target per date. A date missing in the target takes the source
	 * value. Example: 4 h + 3 h on one date gives 7 h. A null source changes nothing.
	 */
	private static void mergeTo( DateList<Double> source, DateList<Double> target ) {
		if( source != null ) {
			for( Iterator i = source.keySet().iterator(); i.hasNext(); ) {
				Date date = (Date)i.next();
				Double sourceValue = (Double)source.get( date );
				if( target.containsKey( date ) ) {
					target.put( date, ((Double)target.get( date )) 
							+ sourceValue );
				}
				else {
					target.put( date, sourceValue );
				}
			}
		}
	}
	
	/**
	 * Loads absences only once per employee. Later calls reuse the cached list even for a wider
	 * window, and expand() extends it.
	 */
	private void calculateAbsences( Employee employee, MultiCache cache, PersonDayTime earliestStart, PersonDayTime latestEnd ) {
		DateList absences = (DateList)cache.get( "findAbsences", employee );
		if( absences == null ) {
			absences = employee.findAbsences( getDate(earliestStart), getDate(latestEnd) );
			cache.put( "findAbsences", employee, absences );
		}
	}

	private Date getDate( PersonDayTime personDayTime ) {
		return personDayTime == null ? null : personDayTime.getDay();
	}
	
	public double getPlan( Date date, Job job ) {
		Time time = getTime( date, job );
		return time == null ? 0 : time.getTime();
	}
	
	public Time getTime( Date date, Job job ) {
		Day day = plan.getDayPlan( date, false );
		if( day != null ) {
			return day.getTime( job );
		}
		return null;
	}
	
	/**
	 * Null jobs and plannable jobs return the start recorded during planning, which may be null if
	 * never placed. Fixed jobs return their stored start.
	 */
	public PersonDayTime getFirst( Job job, ComputationCache computationCache ) {
		if( nullJobs.contains( job ) ) {
			return (PersonDayTime)started.get( job );
		}
		else if( fixedJobs.contains( job ) ) {
			return computationCache.getStartTimepoint( job, closedJobsAsTracked && job.getClosed() != null );
		}
		else {
			return (PersonDayTime)started.get( job );
		}
	}
	
	/**
	 * Same rule as getFirst, using the recorded or stored end.
	 */
	public PersonDayTime getLast( Job job ) {
		if( nullJobs.contains( job ) ) {
			return (PersonDayTime)finished.get( job );
		}
		else if( fixedJobs.contains( job ) ) {
			return job.getEndTimepoint( considerTrackedTime || closedJobsAsTracked );
		}
		else {
			return (PersonDayTime)finished.get( job );
		}
	}
	
	/**
	 * Milestones are stored in started only; for them the start equals the date.
	 */
	public PersonDayTime getMilestoneDate( Milestone milestone ) {
		return (PersonDayTime)started.get( milestone );
	}
	
	/**
	 * Rounds to the given number of decimals, for example 1.23456789 at 6 gives 1.234568.
	 */
	private static double round( double value, int precision ) {
		double rounded = value * Math.pow( 10, precision );
		rounded = Math.round( rounded );
		return rounded / Math.pow( 10, precision );
	}
	
	/**
	 * Decides whether an entity can run on the given date. It returns the point in the day where
	 * it may start, or null if it cannot run yet. When a predecessor still has no date, the
	 * predecessor is added to awaitStart or awaitEnd so the caller can retry once that date
	 * exists. In backward mode the "predecessors" are the timing targets, and times are compared
	 * with min instead of max.
	 */
	private PersonDayTime getStartTime( Entity entity, Date date, Set<Entity> awaitStart, Set<Entity> awaitEnd, boolean forward, boolean considerTrackedTime, ComputationCache computationCache, double trackedTime ) {
		// Once an entity has started, it may continue from the very beginning of the day (forward)
		// or the very end (backward), whatever its timings say.
		if( started.containsKey( entity ) ) {
			return new PersonDayTime( date, forward ? 0 : 1 );
		}
		else {
			// Tracked time on this date proves the job was already running, so timings are not
			// checked.
			if( considerTrackedTime && trackedTime > NULL_LIMIT ) {
				// A job must have started if time was tracked on the current date
				// Plan it as soon as possible
				return new PersonDayTime( date, forward ? 0 : 1 );
			}
			else {
				PersonDayTime startTime = null;
				EntityList<ProjectTiming> timings = null;
				if( entity.getEntityType() == EntityType.JOB ) {
					if( forward ) {
						timings = ((Job)entity).getProcess().getIncomingTimings( null );
					}
					else {
						timings = ((Job)entity).getProcess().getOutgoingTimings( null );
					}
				}
				else {
					if( forward ) {
						timings = ((Milestone)entity).getIncomingTimings( null );
					}
					else {
						timings = ((Milestone)entity).getOutgoingTimings( null );
					}
				}
				// ok turns false as soon as a dated predecessor lies beyond the current date. The
				// loop then stops, because the entity cannot run today.
				boolean ok = true;
				for( Iterator<ProjectTiming> i = timings.iterator(); ok && i.hasNext(); ) {
					ProjectTiming timing = i.next();
					// Empty timings carry no constraint and are ignored.
					if( !timing.isEmpty() ) {
						
						Entity predecessor = forward ? timing.getSource() : timing.getTarget();
						String projectOrder = timing.getProjectOrder();
						PersonDayTime predecessorTime = null;
						boolean noDate = false;
						if( predecessor.getEntityType() == EntityType.MILESTONE ) {
							Milestone milestone = (Milestone)predecessor;
							if( plannableMilestones.contains( milestone ) ) {
								predecessorTime = (PersonDayTime)started.get( milestone );
							}
							else {
								predecessorTime = milestone.getTimepoint();
							}
						}
						else {
							Process process = (Process)predecessor;
							// A process predecessor stands for all its jobs. The extreme date over
							// them is taken, max forward and min backward, so every job of the
							// process must meet the constraint.
							for( Job job: process.getJobs() ) {
								// Jobs still being planned only have the dates recorded during
								// this run. Fixed jobs use their stored start and end timepoints.
								if( plannableJobs.contains( job ) || nullJobs.contains( job ) ) {
									// this predecessor is still being planned
									if( forward ) {
										// forward
										if( projectOrder.equals( "StartStart" ) ) {
											// current startstart
											PersonDayTime startedDate = (PersonDayTime)started.get( job );
											predecessorTime = (PersonDayTime)ComparableUtils.getMax( predecessorTime, startedDate );
											// One undated job makes the whole process predecessor
											// unresolved, even if other jobs already gave a date.
											if( startedDate == null ) {
												noDate = true;
											}
										}
										else if( projectOrder.equals( "EndStart" ) ) {
											// current endstart
											PersonDayTime finishedDate = (PersonDayTime)finished.get( job );
											predecessorTime = (PersonDayTime)ComparableUtils.getMax( predecessorTime, finishedDate );
											if( finishedDate == null ) {
												noDate = true;
											}
										}
									}
									else {
										// backward
										if( projectOrder.equals( "StartStart" ) ) {
											// current startstart
											PersonDayTime finishedDate = (PersonDayTime)finished.get( job );
											predecessorTime = (PersonDayTime)ComparableUtils.getMin( predecessorTime, finishedDate );
											if( finishedDate == null ) {
												noDate = true;
											}
										}
										else if( projectOrder.equals( "EndStart" ) ) {
											// current endstart
											PersonDayTime startedDate = (PersonDayTime)started.get( job );
											predecessorTime = (PersonDayTime)ComparableUtils.getMin( predecessorTime, startedDate );
											if( startedDate == null ) {
												noDate = true;
											}
										}
									}
								}
								else {
									// this predecessor is fixed
									if( forward ) {
										// forward
										if( projectOrder.equals( "StartStart" ) ) {
											// current startstart
											predecessorTime = (PersonDayTime)ComparableUtils.getMax( 
													predecessorTime, 
													computationCache.getStartTimepoint( job, closedJobsAsTracked && job.getClosed() != null ) 
											);
										}
										if( projectOrder.equals( "EndStart" ) ) {
											// current endstart
											predecessorTime = (PersonDayTime)ComparableUtils.getMax( 
													predecessorTime, 
													job.getEndTimepoint( closedJobsAsTracked || considerTrackedTime ) 
											);
										}
									}
									else {
										// backward
										if( projectOrder.equals( "StartStart" ) ) {
											// current startstart
											predecessorTime = (PersonDayTime)ComparableUtils.getMin( 
													predecessorTime, 
													job.getEndTimepoint( closedJobsAsTracked || considerTrackedTime ) 
											);
										}
										if( projectOrder.equals( "EndStart" ) ) {
											// current endstart
											predecessorTime = (PersonDayTime)ComparableUtils.getMin( 
													predecessorTime, 
													computationCache.getStartTimepoint( job, closedJobsAsTracked && job.getClosed() != null ) 
											);
										}
									}
								}
							}
						}
						// Unresolved predecessor. For StartStart the entity waits for a start
						// going forward and for an end going backward; EndStart is the reverse.
						// For a process, every job of the process is added to the wait set.
						if( predecessorTime == null || noDate ) {
							if( projectOrder.equals( "StartStart" ) ) {
								Set<Entity> await = forward ? awaitStart : awaitEnd;
								if( predecessor.getEntityType() == EntityType.PROCESS ) {
									for( Iterator processJobIterator = ((Process)predecessor).getJobs().iterator(); processJobIterator.hasNext(); ) {
										Entity job = (Job)processJobIterator.next();
										await.add( job );
									}
								}
								else {
									await.add( predecessor );
								}
							}
							else if( projectOrder.equals( "EndStart" ) ) {
								Set<Entity> await = forward ? awaitEnd : awaitStart;
								if( predecessor.getEntityType() == EntityType.PROCESS ) {
									for( Iterator processJobIterator = ((Process)predecessor).getJobs().iterator(); processJobIterator.hasNext(); ) {
										Entity job = (Job)processJobIterator.next();
										await.add( job );
									}
								}
								else {
									await.add( predecessor );
								}
							}
							if( devMode ) {
								logger.fatal( "" + entity + " is not runnable at '" + date + "' because one of its predecessors in timing '" + timing + "' has not yet started or finished" );
							}
						}
						else {
							// The timing's minimum buffer shifts the predecessor time before it is
							// compared with the date.
							predecessorTime = timing.applyMinBufferTime( predecessorTime, forward );
							
							if( forward && date.before( predecessorTime.getDay() ) ) {
								// Predecessor will only finish in the future
								ok = false;
								if( devMode ) {
									logger.fatal( "" + entity + " is not runnable at '" + date + "' because one of its predecessors in timing '" + timing + "' will only be finished at '" + predecessorTime + "'" );
								}
							}
							else if( !forward && date.after( predecessorTime.getDay() ) ) {
								// Successor will only be started at an earlier date
								ok = false;
								if( devMode ) {
									logger.fatal( "" + entity + " is not runnable at '" + date + "' because one of its successors in timing '" + timing + "' will only be started at '" + predecessorTime + "'" );
								}
							}
							
							if( forward ) {
								startTime = (PersonDayTime)ComparableUtils.getMax( startTime, predecessorTime );
							}
							else {
								startTime = (PersonDayTime)ComparableUtils.getMin( startTime, predecessorTime );
							}
						}
					}
				}
				// Runnable only if no predecessor blocked it and nothing has to be awaited. An
				// entity without timings is always runnable here.
				if( ok && awaitStart.size() + awaitEnd.size() <= 0 ) {
					// This job is runnable
					if( devMode ) {
						if( timings.size() == 0 ) {
							logger.fatal( "" + entity + " is runnable at '" + date + "'. Reason: no timings." );
						}
						else {
							logger.fatal( "" + entity + " is runnable at '" + date + "'. Reason: all " + timings.size() + " timings are resolved:" + timings );
						}
					}
					// No timing gave a time, so the start is the beginning of the day forward and
					// the end of the day backward.
					if( startTime == null ) {
						startTime = new PersonDayTime( date, forward ? 0 : 1 );
					}
					
					// Distribution of tracked time / planned time in one day -> always on same day
					if( forward && startTime.getDay().before( date ) ) {
						startTime = new PersonDayTime( date, 0 );
					}
					if( !forward && startTime.getDay().after( date ) ) {
						startTime = new PersonDayTime( date, 1 );
					}
					
					return startTime;
				}
				else {
					return null;
				}
			}
		}
	}

	public ProjectPlanningStrategy getStrategy() {
		return strategy;
	}

	public void setStrategy( ProjectPlanningStrategy strategy ) {
		this.strategy = strategy;
	}

	public static boolean getDevMode() {
		return devMode;
	}

	public static void setDevMode( boolean mode ) {
		devMode = mode;
        DayPlan.setDevMode( mode );
	}

    /**
     * Maps representatives to their unit and units to the members collected for them.
     */
    private class UnitReps {
    	
    	private Map<Employee, UnitSnapshot> representsUnit 
    		= new HashMap<Employee, UnitSnapshot>();
    	
    	private Map<UnitSnapshot, List<Employee>> units 
			= new HashMap<UnitSnapshot, List<Employee>>();
    
    	public void representsUnit (Employee employee, UnitSnapshot unit) {
    		representsUnit 
    			.put(employee, unit);
    		if (! units.containsKey (unit))
    			units.put (unit, new ArrayList<Employee> ());
    	}
    	public List<Employee> getUnitMembers (UnitSnapshot unit) {
    		return units.get (unit);
    	}
    	public UnitSnapshot getRepresentedUnit (Employee employee) {
    		return representsUnit.get (employee);
    	}    	
    	/**
    	 * The unit must first be registered through representsUnit, otherwise there is no member
    	 * list to add to.
    	 */
    	public void addAsMember (UnitSnapshot representedUnit, Employee employee) {
    		units.get (representedUnit).add (employee);
    	}
    }   	
    	
    /**
     * Adds every job of the given employees, their units' representatives and their represented
     * units' members as fixed jobs, so that other work takes up capacity. The employees collection
     * passed in is extended with those people.
     */
    private void fixOtherEmployeeJobs (Application application, Collection<Employee> employees, boolean addOnlyActiveJobs, boolean removeClosedJobs, boolean abstractEmployeesUnlimited) {
    	// include unit jobs
    	Collection<Employee> _employees = new ArrayList<Employee> ();
    	for (Employee employee : employees) {
			EmployeeSnapshot es = Employees.createSnapshot ((EmployeeDocument) employee);
			
			// search all units where this employees is a member
			for (UnitLink unitLinked : es.getUnits ()) {
				UnitSnapshot unitSnapshot = unitLinked.snapshot( application );
				
				if (unitSnapshot != null) {
					EmployeeLink representative =  unitSnapshot.getRepresentingEmployee ();
					
					if (representative != null)
						try {
							_employees.add (Legacy.create (representative, application));
						} catch (DataNotFoundException e) {
						}
				}
			}
						
			// search for representing-units
			UnitLink representativeOf = es.getRepresentedUnit ();
			
			if (representativeOf != null) {
				UnitSnapshot unitSnapshot = representativeOf.snapshot( application );
					
				if (unitSnapshot != null)
					// search for unit-members
					for (EmployeeLink linked : unitSnapshot.getMembers ())
						try {
							_employees.add (Legacy.create (linked, application));
						} catch (DataNotFoundException e) {
						}	
			}
		}
    	
		// get ready-states
		ProjectWorkflowConfig projectWorkflowConfig = (ProjectWorkflowConfig) application.getComponentOfType( ProjectWorkflowConfig.class );
		final Collection acceptedStates = projectWorkflowConfig.getActiveStates ();
		final Collection closedStates = projectWorkflowConfig.getClosedStates ();
		final Collection passiveStates = projectWorkflowConfig.getPassiveStates();
		final Collection designStates = projectWorkflowConfig.getDesignStates();
		Projectile projectile = ProjectileImpl.getInstance( application );
		

		Document projectPlanningConfig = projectile.getCustomization( "ProjectPlanning" );
		boolean useProjectProbabilityForPlanning = false;
		if( projectPlanningConfig != null ) {
			if( projectPlanningConfig.hasValue( "UseProjectProbabilityForPlanning" ) ) {
				useProjectProbabilityForPlanning = projectPlanningConfig.booleanValue( "UseProjectProbabilityForPlanning" );
			}
		}
		employees.addAll (_employees); 
		
		for (Employee employee : employees)
		{	
			// Abstract employees count as having unlimited capacity when so configured, so their
			// other jobs are not loaded.
			if( Employees.isAbstract( employee.getStatus() ) && abstractEmployeesUnlimited ) {
				continue;
			}
			Set jobs = employee.getJobs();
			for( Iterator i = jobs.iterator(); i.hasNext(); ) {
				Job job = (Job)i.next();
				Value active = JobUtils.getProjectState( application, job);
				boolean add = true;
				// addOnlyActiveJobs keeps only jobs whose project state is active.
				// removeClosedJobs is checked only if that first test did not already drop the
				// job.
				if (addOnlyActiveJobs || removeClosedJobs)
				{
					if (addOnlyActiveJobs && !acceptedStates.contains (active))
						add = false;
					else 
						// removeClosedJobs
						if (removeClosedJobs && closedStates.contains (active))
							add = false;
				}
				// Jobs already plannable or fixed are not added twice.
				if( !plannableJobs.contains( job ) && !fixedJobs.contains( job ) && add ) {
					if( useProjectProbabilityForPlanning ) {
						Value probability = JobUtils.getProjectProbability( application, job );
						// A probability is recorded only for passive or design projects. All other
						// jobs count fully against capacity.
						if (J.notNull( probability )) { // no probability -> fully considered
							if( passiveStates.contains( active ) || designStates.contains( active ) ) {
								jobProbabilities.put( job.getId(), probability.intValue() );
							}
						}
					}				
					fixedJobs.add( job );					
				}
			}
		}
	}
    
    /**
     * Sets up field precaching for the project and job values the planner reads, then runs the
     * project calculation. The debug level is restored afterwards.
     */
    static public void calulateImpl (Application application, Project project, PlanViewConfiguration configuration, boolean applyEmployeeRestrictions, boolean usePassiveEmployees, boolean addOnlyActiveJobs, boolean removeClosedJobs, Date startPoint, boolean forward, double workingHoursDay, CalculationProtocol protocol)
    {
    	Marker calculateImpl = application.createMarker("CalculateImpl");
    	Marker calculateImplBefore = application.createMarker("CalculateImpl Before");
    	Marker calculateImplWhile = application.createMarker("CalculateImpl While");
    	Marker calculateImplAfter = application.createMarker("CalculateImpl After");
    	
    	calculateImpl.enter();
    	calculateImplBefore.enter();

    	int debug = application.debug();

    	((ProjectPlanningStrategy)configuration).setApplyEmployeeRestrictions (applyEmployeeRestrictions);

    	Projectile projectile = ProjectileImpl.getInstance( application );    	
    	Precaching precaching = application.currentTransaction().getPrecaching(true);
    	precaching.registerFieldForCaching("Project", "Active");
    	precaching.registerFieldForCaching("Project", "Probability");
    	precaching.registerFieldForCaching("Job", "Closed");
    	precaching.registerFieldForCaching("Job", "Fixed");
    	precaching.registerFieldForCaching("Job", "BeginDatePlanning");
    	precaching.registerFieldForCaching("Job", "BeginTime");
    	precaching.registerFieldForCaching("Job", "EndDatePlanning");
    	precaching.registerFieldForCaching("Job", "EndTime");
    	precaching.registerFieldForCaching("Job", "EstimatedTime");
    	// Precaching is started unless the system property "precaching" is set to a value other
    	// than "1".
    	if (System.getProperty("precaching", "1").equals("1"))
    		precaching.start(application, application.getDefaultDatastore().getName());
    	
    	calculateImplBefore.leave();
    	calculateImplWhile.enter();
    	project.calculate (
    			projectile, startPoint,
    			(ProjectPlanningStrategy) configuration,
    			forward ,
    			protocol, 
    			usePassiveEmployees, 
    			addOnlyActiveJobs, 
    			removeClosedJobs,
    			workingHoursDay);
    	calculateImplWhile.leave();
    	calculateImplAfter.enter();
    	application.setDebug (debug);
		calculateImplAfter.leave();
    	calculateImpl.leave();
    }
}
