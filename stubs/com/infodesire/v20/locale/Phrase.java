// Stand-in for the host framework (com.infodesire), which can't be had: the host's ready-made
// sentences, with the thing they speak of filled in.
package com.infodesire.v20.locale;

public final class Phrase {

	private Phrase() {
	}

	/** Adding the thing. */
	public static LocalizedString add( Object name ) {
		return new LocalizedString( "Phrase", "Add $0", String.valueOf( name ) );
	}

	/** The thing exists already. */
	public static LocalizedString alreadyExists( Object name ) {
		return new LocalizedString( "Phrase", "$0 exists already", String.valueOf( name ) );
	}

	/** The first thing belongs to the second. */
	public static LocalizedString belongsTo( Object name, Object owner ) {
		return new LocalizedString( "Phrase", "$0 belongs to $1", String.valueOf( name ), String.valueOf( owner ) );
	}

	/** Deleting the thing. */
	public static LocalizedString delete( Object name ) {
		return new LocalizedString( "Phrase", "Delete $0", String.valueOf( name ) );
	}

	/** An error while doing the thing. */
	public static LocalizedString errorWhilePerforming( Object name ) {
		return new LocalizedString( "Phrase", "Error while performing $0", String.valueOf( name ) );
	}

	/** The first thing is greater than the second. */
	public static LocalizedString greaterThan( Object name, Object other ) {
		return new LocalizedString( "Phrase", "$0 is greater than $1", String.valueOf( name ), String.valueOf( other ) );
	}

	/** The first thing is less than the second. */
	public static LocalizedString lessThan( Object name, Object other ) {
		return new LocalizedString( "Phrase", "$0 is less than $1", String.valueOf( name ), String.valueOf( other ) );
	}

	/** The thing goes beyond its limit by the amount. */
	public static LocalizedString limitExceededBy( Object name, Object amount ) {
		return new LocalizedString( "Phrase", "$0 exceeded by $1", String.valueOf( name ), String.valueOf( amount ) );
	}

	/** The thing can't be changed, for the reason. */
	public static LocalizedString cannotChangeReason( Object name, Object reason ) {
		return new LocalizedString( "Phrase", "$0 can't be changed: $1", String.valueOf( name ), String.valueOf( reason ) );
	}

	/** Asks whether the thing, which exists already, is to be overwritten. */
	public static LocalizedString existsOverwrite( Object name ) {
		return new LocalizedString( "Phrase", "$0 exists already. Overwrite?", String.valueOf( name ) );
	}

	/** The thing has to be switched on first. */
	public static LocalizedString mustBeEnabled( Object name ) {
		return new LocalizedString( "Phrase", "$0 must be enabled", String.valueOf( name ) );
	}

	/** The thing is not available. */
	public static LocalizedString notAvailable( Object name ) {
		return new LocalizedString( "Phrase", "$0 not available", String.valueOf( name ) );
	}

	/** The thing must be given. */
	public static LocalizedString mustNotBeEmpty( Object name ) {
		return new LocalizedString( "Phrase", "$0 must not be empty", String.valueOf( name ) );
	}

	/** The thing must be given; the number is the grammatical gender of its name, which the stand-in doesn't inflect. */
	public static LocalizedString mustNotBeEmpty( int gender, Object name ) {
		return mustNotBeEmpty( name );
	}

	/** The thing is not allowed. */
	public static LocalizedString notAllowed( Object name ) {
		return new LocalizedString( "Phrase", "$0 is not allowed", String.valueOf( name ) );
	}

	/** The thing was not found. */
	public static LocalizedString notFound( Object name ) {
		return new LocalizedString( "Phrase", "$0 not found", String.valueOf( name ) );
	}

	/** The thing, said of the other: "<name>: <of>". */
	public static LocalizedString of( Object name, Object of ) {
		return new LocalizedString( "Phrase", "$0: $1", String.valueOf( name ), String.valueOf( of ) );
	}

	/** Asks the user to enter the thing. */
	public static LocalizedString pleaseEnter( Object name ) {
		return new LocalizedString( "Phrase", "Please enter $0", String.valueOf( name ) );
	}

	/** Asks the user to select the thing. */
	public static LocalizedString pleaseSelect( Object name ) {
		return new LocalizedString( "Phrase", "Please select $0", String.valueOf( name ) );
	}

	/** Asks whether the thing shall really be deleted. */
	public static LocalizedString reallyDelete( Object name ) {
		return new LocalizedString( "Phrase", "Really delete $0?", String.valueOf( name ) );
	}

	/** The begin of the thing lies after its end. */
	public static LocalizedString wrongDateSpanOrder( Object name ) {
		return new LocalizedString( "Validity", "The begin of $0 lies after its end", String.valueOf( name ) );
	}
}
