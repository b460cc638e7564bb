package de.norvovex.pmkernel2.constants;

/**
 * Check state of a travel application, stored by name with the travel's own check states
 * (TravelStatus): unchecked, in checking, checked by finance, confirmed or rejected.
 */
public enum TravelApplicationStatus {

	/**
	 * The names equal those of TravelStatus, so both enums read the same stored strings.
	 */
	UNCHECKED( "Unchecked" ),
	CHECKING( "Checking" ),
	BEING_CHECKED_BY_FINANCE( "Being checked by finance" ),
	CHECKED_AND_CONFIRMED( "Checked and confirmed" ),
	CHECKED_BUT_REJECTED( "Checked but rejected" );

	/** The state of an application nobody has checked yet. */
	public static final TravelApplicationStatus DEFAULT = UNCHECKED;

	private final String name;

	TravelApplicationStatus( String name ) {
		this.name = name;
	}

	/**
	 * Matches the stored name exactly, case included; an unknown or null name throws
	 * ClassNotFoundException.
	 */
	public static TravelApplicationStatus forName( String name ) throws ClassNotFoundException {
		for( TravelApplicationStatus status : values() ) {
			if( status.name.equals( name ) ) {
				return status;
			}
		}
		throw new ClassNotFoundException( "Invalid travel application status name: '" + name + "'" );
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
