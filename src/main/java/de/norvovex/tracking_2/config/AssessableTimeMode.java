package de.norvovex.tracking_2.config;

/**
 * Which tracked times are assessable: none, all, or those of external jobs or external projects.
 */
public final class AssessableTimeMode {

	private final String name;

	private AssessableTimeMode( String name ) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	public static final AssessableTimeMode	NONE				= new AssessableTimeMode( "NONE" );
	public static final AssessableTimeMode	ALL					= new AssessableTimeMode( "ALL" );
	public static final AssessableTimeMode	EXTERNAL_JOB		= new AssessableTimeMode( "EXTERNAL_JOB" );
	public static final AssessableTimeMode	EXTERNAL_PROJECT	= new AssessableTimeMode( "EXTERNAL_PROJECT" );

	/**
	 * The values forName knows; a new constant must be added here as well.
	 */
	private static final AssessableTimeMode[] VALS = { NONE, ALL, EXTERNAL_JOB, EXTERNAL_PROJECT };

	/**
	 * The match against the name toString() returns is exact and case-sensitive. A null or unknown
	 * name throws.
	 */
	public static AssessableTimeMode forName( String name ) throws ClassNotFoundException {
		for( AssessableTimeMode mode : VALS ) {
			if( mode.name.equals( name ) ) {
				return mode;
			}
		}
		throw new ClassNotFoundException( "Invalid assessable time mode: '" + name + "'" );
	}
}
