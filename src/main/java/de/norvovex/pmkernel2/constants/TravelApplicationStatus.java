package de.norvovex.pmkernel2.constants;

/**
 * Check state of a travel application, stored by name like the travel's own check state
 * (TravelStatus): unchecked or rejected.
 */
public enum TravelApplicationStatus {

	UNCHECKED( "Unchecked" ),
	CHECKED_BUT_REJECTED( "Checked but rejected" );

	/** The state of an application nobody has checked yet. */
	public static final TravelApplicationStatus DEFAULT = UNCHECKED;

	private final String name;

	TravelApplicationStatus( String name ) {
		this.name = name;
	}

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
