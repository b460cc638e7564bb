package de.norvovex.pmkernel;

/**
 * How a capacity chart shows the load of employees: as a share of their working time, in hours or
 * in person days. The DisplayCapacity field holds the unit ("%", "h", "Pd").
 */
public enum CapacityDisplayMode {

	PERCENT( "%" ), HOURS( "h" ), PERSON_DAYS( "Pd" );

	private final String unit;

	CapacityDisplayMode( String unit ) {
		this.unit = unit;
	}

	/** The mode of the unit; an unknown unit is refused. */
	public static CapacityDisplayMode forName( String unit ) {
		for( CapacityDisplayMode mode : values() ) {
			// The match is exact and case-sensitive, so "pd" or a null unit is refused.
			if( mode.unit.equals( unit ) ) {
				return mode;
			}
		}
		throw new IllegalArgumentException( "No capacity display mode " + unit );
	}
}
