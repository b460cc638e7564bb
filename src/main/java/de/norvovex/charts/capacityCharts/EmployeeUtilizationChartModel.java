package de.norvovex.charts.capacityCharts;

import com.infodesire.v20.util.DateList;
import com.infodesire.v20.util.DateListImpl;
import com.infodesire.v20.util.DateUtils;
import com.infodesire.v20.util.time.PersonDayTime;

import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.ProjectActivity;
import de.norvovex.pmkernel.TimeAccountingSystem;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.projectile.Projectile;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class EmployeeUtilizationChartModel
{

	private Map<Employee,Map<Project,DateListImpl<Double>>> employees =
		new HashMap<>();

	private Date start;
	private Date end;


	public EmployeeUtilizationChartModel(
		Date start,
		Date end )
	{
		this.start = start;
		this.end = end;
	}



	public void addEmployee(
		Projectile projectile,
		Employee employee,
		Set<Job> allJobs,
		TimeAccountingSystem timeAccountingSystem,
		ComputationCache computationCache,
		boolean takeEmployeesWithoutJob )
	{
		// get a set of relevant project activities
		Set<String> relevantStates = new HashSet<>();
		relevantStates.add( ProjectActivity.PASSIVE.toString());
		relevantStates.add( ProjectActivity.OPEN.toString());
		relevantStates.add( ProjectActivity.ADVANCE.toString());
		relevantStates.add( ProjectActivity.ACTIVE.toString());


		// get employee's planned working times
		DateList<Double> plannedWorkingTimes =
			employee.findPlannedWorkingTimes(
				projectile,
				start,
				end,
				computationCache,
				Employee.FindContract.ONLY_SUITABLE );

		// get jobs and activities for that employee
		Map<Project,DateListImpl<Double>> projects = new HashMap<>();
		// Registered before the loop, so an employee without matching jobs still has an empty
		// project map and the getters below do not fail on it.
		employees.put( employee, projects );
		for( Job job : allJobs )
		{
			// skip jobs outside the time window
			if( job.getBeginDatePlanning().after( end ) ||
				job.getEndDatePlanning().before( start ))
			{
				continue;
			}

			// if job is in relevant activities, add it
			Project project = job.getProject();
			if( project == null )
			{
				continue;
			}
			String projectActivity = project.getActive();
			if( relevantStates.contains( projectActivity ))
			{
				// mind that a project may contain multiple jobs
				DateListImpl<Double> dayLoads =
					new DateListImpl<>( start, end );
				if( projects.containsKey( project ))
				{
					dayLoads = projects.get( project );
				}

				// determine days when project works overlapping with window
				Date jobStart = DateUtils.getMax(
					start, job.getBeginDatePlanning());
				Date jobEnd = DateUtils.getMin(
					end, job.getEndDatePlanning());
				for( Date date : DateUtils.dates( jobStart, jobEnd ))
				{
					// store capacity load
					double time =
						job.getPlannedTime(
							projectile,
							new PersonDayTime( date, 0d ),
							new PersonDayTime( date, 1d ),
							computationCache,
							true );

					// if employee not available, don't count load
					Double plannedWorkingTime =
						plannedWorkingTimes.get( date );
					// Days with no or near-zero working time are skipped so the division cannot
					// blow up on absences or days off.
					if( plannedWorkingTime != null &&
						plannedWorkingTime > 0.0001 )
					{
						// Load is the share of the day's planned working time, e.g. 4 planned
						// hours on the job against 8 working hours gives 0.5.
						double load = time / plannedWorkingTime;
						if( dayLoads.containsKey( date ))
						{
							// Several jobs of one project add up on the same day, so the project's
							// load can exceed 1.
							load += dayLoads.get( date );
						}
						dayLoads.put( date, load );
					}
				}

				// only add projects with loads
				if( dayLoads.size() > 0 )
				{
					projects.put( project, dayLoads );
				}
			}
		}
	}


	public Set<Project> getDisplayedProjects(
		Employee employee )
	{
		// Expects addEmployee to have been called for this employee first; otherwise the map
		// lookup returns null.
		return employees.get( employee ).keySet();
	}


	public Double getLoad(
		Employee employee,
		Project project,
		Date date )
	{
		// Returns null if the project has no load for this employee or no value on that day; an
		// unknown project causes an exception instead.
		return employees
			.get( employee )
			.get( project )
			.get( date );
	}


	public double getLoad(
		Employee employee,
		Date date )
	{
		double result = 0;

		Map<Project,DateListImpl<Double>> projects =
			employees.get( employee );

		// Sums all project loads for the day; days without a value count as zero.
		for( DateListImpl<Double> project : projects.values() )
		{
			Double dayLoad = project.get( date );
			if( dayLoad != null )
			{
				result += dayLoad.doubleValue();
			}
		}

		return result;
	}

}
