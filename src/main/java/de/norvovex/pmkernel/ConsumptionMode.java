package de.norvovex.pmkernel;

/**
 * How the planner consumes an employee's free capacity. Stored in the configuration by its name.
 */
public enum ConsumptionMode {

	/** A job takes all the free capacity it can use. */
	GREEDY;

	/**
	 * Matches the exact constant name, case-sensitive; an unknown or null name throws
	 * ClassNotFoundException.
	 */
	public static ConsumptionMode forName( String name ) throws ClassNotFoundException {
		for( ConsumptionMode mode : values() ) {
			if( mode.name().equals( name ) ) {
				return mode;
			}
		}
		throw new ClassNotFoundException( "Invalid consumption mode name: '" + name + "'" );
	}
}
