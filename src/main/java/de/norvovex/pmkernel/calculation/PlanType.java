package de.norvovex.pmkernel.calculation;

/**
 * Where hours of a day plan come from: a fixed job's allocation, planning, or tracked time.
 */
public enum PlanType {
	/**
	 * Time carries one of these with its hours; Day.put sets it.
	 */
	Fixed, Plan, Tracked
}
