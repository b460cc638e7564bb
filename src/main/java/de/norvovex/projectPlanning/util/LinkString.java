package de.norvovex.projectPlanning.util;

import com.infodesire.v20.application.Application;

import java.text.ParseException;
import java.util.Objects;

/**
 * One timing as typed into the predecessor or successor field of the planning view: the number of
 * the related row, optionally followed by two letters telling which ends the timing links, the
 * source's then the target's ("S" start, "E" end, in the user's language). "12" links row 12 by the
 * default order, "12SS" start to start. Two links of the same text are equal.
 */
public class LinkString {

	private final Integer id;

	private final boolean hasType;

	private final boolean sourceIsB;

	private final boolean targetIsB;

	private final String start;

	private final String end;

	/** The link to the row of the id; with a type, sourceIsB and targetIsB say the ends are starts. */
	public LinkString( Integer id, boolean hasType, boolean sourceIsB, boolean targetIsB, Application application ) {
		this.id = id;
		this.hasType = hasType;
		this.sourceIsB = sourceIsB;
		this.targetIsB = targetIsB;
		// The type letters come from captions, so which letters are accepted depends on the user's
		// language.
		this.start = letter( application, "S" );
		this.end = letter( application, "E" );
	}

	/** The link the text names; throws ParseException when it is no row number with an optional type. */
	public LinkString( String text, Application application ) throws ParseException {
		this.start = letter( application, "S" );
		this.end = letter( application, "E" );
		// Surrounding blanks are trimmed; only leading digits form the row number.
		String trimmed = text.trim();
		int digits = 0;
		while( digits < trimmed.length() && Character.isDigit( trimmed.charAt( digits ) ) ) {
			digits++;
		}
		if( digits == 0 ) {
			throw new ParseException( "No row number in '" + text + "'", 0 );
		}
		// A digit run too long for int makes Integer.valueOf throw NumberFormatException, not
		// ParseException.
		this.id = Integer.valueOf( trimmed.substring( 0, digits ) );
		// Upper case, so "12ss" and "12SS" read alike.
		String type = trimmed.substring( digits ).toUpperCase();
		if( type.isEmpty() ) {
			this.hasType = false;
			this.sourceIsB = false;
			this.targetIsB = false;
		}
		else if( type.length() == 2 && isEnd( type.charAt( 0 ) ) && isEnd( type.charAt( 1 ) ) ) {
			this.hasType = true;
			// A letter other than the start letter reads as end.
			this.sourceIsB = type.startsWith( start );
			this.targetIsB = type.endsWith( start );
		}
		else {
			throw new ParseException( "Invalid timing type in '" + text + "'", digits );
		}
	}

	@Override
	public boolean equals( Object other ) {
		// Equality and hash use the text, so "12" and "12ES" differ even though both give the same
		// order.
		return other instanceof LinkString && toString().equals( other.toString() );
	}

	public boolean getHasType() {
		return hasType;
	}

	/** The number of the related row. */
	public Integer getId() {
		return id;
	}

	/** The project order of the timing: StartStart, StartEnd, EndStart or EndEnd. */
	public String getOrderString() {
		return ( sourceIsB ? "Start" : "End" ) + ( targetIsB ? "Start" : "End" );
	}

	@Override
	public int hashCode() {
		return Objects.hash( toString() );
	}

	@Override
	public String toString() {
		return id + ( hasType ? ( sourceIsB ? start : end ) + ( targetIsB ? start : end ) : "" );
	}

	private boolean isEnd( char c ) {
		return start.equals( String.valueOf( c ) ) || end.equals( String.valueOf( c ) );
	}

	/** The first letter of the caption, upper case. */
	private static String letter( Application application, String caption ) {
		// Only the first letter of each caption counts.
		return application.getCaption( "ProjectPlanning", caption ).substring( 0, 1 ).toUpperCase();
	}
}
