package de.norvovex.pmkernel.model;

import com.infodesire.v20.util.DateList;

import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.WorkingTime;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.projectile.Projectile;

import java.util.Date;
import java.util.function.Predicate;

/**
 * Tells which days between an employee's working times still join them into one period: days
 * with a working time of the list and days the employee is not planned to work (free days,
 * holidays).
 */
public class IncludeWorkingTimes implements Predicate<Date> {

	private final Projectile projectile;

	private final Employee employee;

	private final DateList<WorkingTime> workingTimes;

	private final ComputationCache cache;

	public IncludeWorkingTimes( Projectile projectile, Employee employee, DateList<WorkingTime> workingTimes, ComputationCache cache ) {
		this.projectile = projectile;
		this.employee = employee;
		this.workingTimes = workingTimes;
		this.cache = cache;
	}

	@Override
	public boolean test( Date day ) {
		// Holidays are considered and absences are not, so an absence on a day with planned time
		// breaks the period. A day with no contract under ONLY_SUITABLE plans 0 and joins.
		return workingTimes.containsKey( day )
			|| employee.findPlannedWorkingTime( projectile, day, cache, true, false, Employee.FindContract.ONLY_SUITABLE, null ) <= 0;
	}
}
