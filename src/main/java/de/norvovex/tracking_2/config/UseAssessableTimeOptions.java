package de.norvovex.tracking_2.config;

/**
 * Whether the time tracker uses assessable times: not at all, used and shown, or used but hidden.
 */
public final class UseAssessableTimeOptions {

	private final String name;

	private UseAssessableTimeOptions( String name ) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	public static final UseAssessableTimeOptions	NONE			= new UseAssessableTimeOptions( "NONE" );
	public static final UseAssessableTimeOptions	USE_AND_SHOW	= new UseAssessableTimeOptions( "USE_AND_SHOW" );
	public static final UseAssessableTimeOptions	USE_BUT_HIDE	= new UseAssessableTimeOptions( "USE_BUT_HIDE" );
	/**
	 * An alias of USE_AND_SHOW, not a value of its own: it is left out of VALS and its name is
	 * "USE_AND_SHOW".
	 */
	public static final UseAssessableTimeOptions	DEFAULT			= USE_AND_SHOW;

	private static final UseAssessableTimeOptions[] VALS = { NONE, USE_AND_SHOW, USE_BUT_HIDE };

	/**
	 * The match is exact and case-sensitive. forName("DEFAULT"), null or any unknown name throws.
	 */
	public static UseAssessableTimeOptions forName( String name ) throws ClassNotFoundException {
		for( UseAssessableTimeOptions option : VALS ) {
			if( option.name.equals( name ) ) {
				return option;
			}
		}
		throw new ClassNotFoundException( "Invalid option for assessable time: '" + name + "'" );
	}
}
