package de.norvovex.pmkernel2.constants;

/**
 * Check state of a travel, stored by name in its TravelChecked field: unchecked, in checking,
 * checked by finance, confirmed or rejected.
 */
public enum TravelStatus {

	/**
	 * The names are what TravelChecked stores; renaming one leaves stored travels unreadable by
	 * forName.
	 */
	UNCHECKED( "Unchecked" ),
	CHECKING( "Checking" ),
	BEING_CHECKED_BY_FINANCE( "Being checked by finance" ),
	CHECKED_AND_CONFIRMED( "Checked and confirmed" ),
	CHECKED_BUT_REJECTED( "Checked but rejected" );

	/** The state of a travel nobody has checked yet. */
	public static final TravelStatus DEFAULT = UNCHECKED;

	private final String name;

	TravelStatus( String name ) {
		this.name = name;
	}

	/**
	 * Exact match on the stored name; a null or unknown name throws.
	 */
	public static TravelStatus forName( String name ) throws ClassNotFoundException {
		for( TravelStatus status : values() ) {
			if( status.name.equals( name ) ) {
				return status;
			}
		}
		throw new ClassNotFoundException( "Invalid travel status name: '" + name + "'" );
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
