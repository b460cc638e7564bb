package de.norvovex.charts.capacityCharts;

import com.infodesire.v20.document.ValueList;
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

public class ProjectUtilizationChartModel
{

	private boolean topProjectsOnly;

	private Map<Employee,Map<Project,DateListImpl<Double>>> employees =
		new HashMap<>();

	private Date start;
	private Date end;


	public ProjectUtilizationChartModel(
		Date start,
		Date end,
		boolean topProjectsOnly )
	{
		this.start = start;
		this.end = end;
		this.topProjectsOnly = topProjectsOnly;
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

		// add further relevant states, including those from configuration
		relevantStates.add( ProjectActivity.BEING_PLANNED.toString());
		relevantStates.add( ProjectActivity.RESOURCE_CLEARANCE.toString());
		// Further states come from the settings, so the projects shown depend on configuration and
		// may be more than in the employee chart.
		ValueList list =
			projectile.getSettings().
				getActivitiesRelevantForProjectUtilization();
		for( int i = 0; i < list.size(); i++ )
		{
			relevantStates.add( list.get( i ).stringValue());
		}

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
		// Registered before the loop so that the getters find an empty map for employees without
		// jobs.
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

			if( topProjectsOnly )
			{
				// Jobs are grouped by their top project, so loads of all subprojects add up under
				// one entry and the activity check uses the top project's state.
				project = project.getTopProject();
			}
			// Checked again because the top project lookup may yield null.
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
					// Days with no or near-zero working time are skipped to avoid dividing by
					// almost nothing.
					if( plannedWorkingTime != null &&
						plannedWorkingTime > 0.0001 )
					{
						// Load is planned job time divided by the day's working time, e.g. 2 of 8
						// hours gives 0.25; jobs of one project, or of subprojects under one top
						// project, add up.
						double load = time / plannedWorkingTime;
						if( dayLoads.containsKey( date ))
						{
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
		// addEmployee must have run for this employee, or the lookup returns null.
		return employees.get( employee ).keySet();
	}


	public Double getLoad(
		Employee employee,
		Project project,
		Date date )
	{
		// Null when no load was stored for that day; a project not listed for the employee causes
		// an exception.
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

	/**
	 * @return the start
	 */
	public Date getStart()
	{
		return start;
	}

	/**
	 * @param start the start to set
	 */
	public void setStart( Date start )
	{
		// Only affects employees added after this call; loads already computed keep their old
		// window.
		this.start = start;
	}

	/**
	 * @return the end
	 */
	public Date getEnd()
	{
		return end;
	}

	/**
	 * @param end the end to set
	 */
	public void setEnd( Date end )
	{
		this.end = end;
	}

}
