package de.norvovex.pmkernel.calculation;

/**
 * Hours of a job on one day, with the kind of hours they are.
 */
public class Time {

	/**
	 * Hours, not milliseconds. Final, so a change means a new Time through Day.put.
	 */
	private final double time;
	private final PlanType type;

	public Time( double time, PlanType type ) {
		this.time = time;
		this.type = type;
	}

	public double getTime() {
		return time;
	}

	public PlanType getType() {
		return type;
	}
}
