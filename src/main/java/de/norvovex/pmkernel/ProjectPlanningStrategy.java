package de.norvovex.pmkernel;

import java.util.Collection;

/**
 * The rules the project planner follows: priorities, capacity consumption and limits per day.
 */
public interface ProjectPlanningStrategy {

	/**
	 * Modes are added to those already held; call clearPriorityModes first to replace them.
	 */
	void addPriorityMode(PriorityMode priorityMode);

	void clearPriorityModes();

	boolean getApplyEmployeeRestrictions();

	boolean getClosedJobsAsTracked();

	boolean getConsiderTrackedTime();

	ConsumptionMode getConsumptionMode();

	double getCooperativeDecreaseFactor();

	boolean getFixJobStartsInThePast();

	/**
	 * Together with getMinHoursPerJob, one of the limits per day the planner keeps.
	 */
	int getMaxJobsPerDay();

	double getMinHoursPerJob();

	boolean getNoPlanningInThePast();

	Collection<PriorityMode> getPriorityModes();

	void setApplyEmployeeRestrictions(boolean applyEmployeeRestrictions);

}
