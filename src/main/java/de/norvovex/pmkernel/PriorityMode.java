package de.norvovex.pmkernel;

/**
 * Order in which the planner serves competing jobs. Stored in the configuration by its name.
 */
public enum PriorityMode {

	/** Jobs whose work has advanced further come first. */
	MORE_ADVANCED_FIRST;

	/**
	 * Matches the constant name exactly, case included; null or an unknown name throws the checked
	 * exception.
	 */
	public static PriorityMode forName( String name ) throws ClassNotFoundException {
		for( PriorityMode mode : values() ) {
			if( mode.name().equals( name ) ) {
				return mode;
			}
		}
		throw new ClassNotFoundException( "Invalid priority mode name: '" + name + "'" );
	}
}
