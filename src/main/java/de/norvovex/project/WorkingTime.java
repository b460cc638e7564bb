package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.util.DateTime;

import de.norvovex.tracking_2.DependentTimePeriod;
import de.norvovex.tracking_2.TTType;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One presence of an employee on a day ("WorkingTime": Employee, Date, Presence, Mode, Duration,
 * Times, Note, InternalNote, SubType, PlanPercents) read as the time tracker's entries. Times holds
 * the periods from-to ("08:00-12:00") joined by ",", then the hours-only entries, each after a ";",
 * then ">" and the index of each period of no length. Mode 1 and 2 (whole, half day) hold one
 * entry of Duration hours. Notes are joined by line breaks, one a period and one for all hours-only
 * entries, each with its own breaks written "\n"; a note too long for its column goes on in the
 * linked FurtherNote (FurtherInternalNote).
 */
public class WorkingTime {

	/**
	 * Hour of one or two digits, minutes of two. time() calls find() once for each value, so two
	 * calls on one matcher read the from and then the to of a period.
	 */
	private static final Pattern TIME = Pattern.compile( "(\\d{1,2}):(\\d{2})" );

	private final Document workingTime;

	private final List<String> fixed = new ArrayList<>();

	private final List<Double> unfixed = new ArrayList<>();

	public WorkingTime( Document workingTime ) {
		this.workingTime = workingTime;
		String times = workingTime.stringValue( "Times" );
		// Only mode 0 fills the lists; a whole or half day reads Duration instead. The part after
		// ">" holds indices of empty periods, so it is cut off before it could be read as hours.
		if( workingTime.intValue( "Mode" ) == 0 && times != null && !times.isEmpty() ) {
			int marks = times.indexOf( '>' );
			for( String part : ( marks < 0 ? times : times.substring( 0, marks ) ).split( ";" ) ) {
				// A part with ":" holds the comma-joined periods. Any other non-blank part is
				// hours, and Double.valueOf throws NumberFormatException where it is not a number.
				if( part.contains( ":" ) ) {
					for( String period : part.split( "," ) ) {
						fixed.add( period );
					}
				} else if( !part.trim().isEmpty() ) {
					unfixed.add( Double.valueOf( part.trim() ) );
				}
			}
		}
	}

	/** Gives the working time the access rights of its employee; saved when asked. */
	public static void createRights( Document workingTime, boolean save ) throws DatastoreException, ApplicationException {
		DocumentLink employee = workingTime.documentLinkValue( "Employee" );
		if( employee == null ) {
			return;
		}
		// The employee is read with its link's access control switched off.
		employee.setAccessControl( false );
		try {
			workingTime.setAccessRights( workingTime.getApplication().getDocument( employee ).getAccessRights() );
		} catch( AccessException ex ) {
			// Wrapped so callers deal only with the declared exceptions.
			throw new ApplicationException( ex.getMessage() );
		}
		if( save ) {
			workingTime.save( true );
		}
	}

	/**
	 * The index'th entry: the periods from-to first, then the hours-only entries (the note of all
	 * of them on the first); for a whole or half day its one entry.
	 */
	public DependentTimePeriod getDependentPeriod( int index ) {
		DateTime day = workingTime.dateTimeValue( "Date" ).dateOnly();
		byte mode = (byte) workingTime.intValue( "Mode" );
		List<String> notes = split( getNote() );
		List<String> internalNotes = split( getInternalNote() );
		// The -1 keeps empty trailing entries, so plans[index] stays the plan of the index'th
		// entry.
		String[] plans = workingTime.stringValue( "PlanPercents" ) == null ? new String[0] : workingTime.stringValue( "PlanPercents" ).split( ";", -1 );
		DateTime start = null;
		DateTime end = null;
		Double hours = null;
		// A whole or half day takes note 0. The first hours-only entry takes the shared note at
		// fixed.size(), and later ones take -1, which gives none.
		int noteIndex = index;
		if( mode != 0 ) {
			hours = workingTime.doubleValue( "Duration" );
			noteIndex = 0;
		} else if( index < fixed.size() ) {
			Matcher matcher = TIME.matcher( fixed.get( index ) );
			start = time( day, matcher );
			end = time( day, matcher );
			// An end before the start ends the period at midnight of the next day: "22:00-02:00"
			// becomes 22:00 to 24:00.
			if( end.before( start ) ) {
				end = new DateTime( day );
				end.add( java.util.Calendar.DAY_OF_MONTH, 1 );
			}
		} else {
			hours = unfixed.get( index - fixed.size() );
			noteIndex = index == fixed.size() ? fixed.size() : -1;
		}
		String plan = index < plans.length ? plans[index] : "";
		DependentTimePeriod period = new DependentTimePeriod( day, start, end, hours, TTType.PRESENCE,
			workingTime.stringValue( "Presence" ), at( notes, noteIndex ), at( internalNotes, noteIndex ), null, null, null,
			null, null, null, null, null, null, null, null, null, null, null, plan.isEmpty() ? null : Double.valueOf( plan.replace( ',', '.' ) ),
			mode, null, null, false, null );
		if( workingTime.has( "SubType" ) && !workingTime.getValue( "SubType" ).isNull() ) {
			period.setSubType( workingTime.stringValue( "SubType" ) );
		}
		return period;
	}

	/** The internal note as stored, with the rest kept in the linked FurtherInternalNote. */
	public String getInternalNote() {
		return note( "InternalNote", "FurtherInternalNote" );
	}

	/** The note as stored, with the rest kept in the linked FurtherNote. */
	public String getNote() {
		return note( "Note", "FurtherNote" );
	}

	/** The note of the index'th entry (see getDependentPeriod); null if none. */
	public String getNote( int index ) {
		// Same note index as in getDependentPeriod.
		return at( split( getNote() ), workingTime.intValue( "Mode" ) != 0 ? 0 : index <= fixed.size() ? index : -1 );
	}

	public int getPeriodCount() {
		return workingTime.intValue( "Mode" ) != 0 ? 1 : fixed.size() + unfixed.size();
	}

	private static String at( List<String> notes, int index ) {
		// An empty note counts as none.
		return index < 0 || index >= notes.size() || notes.get( index ).isEmpty() ? null : notes.get( index );
	}

	private String note( String field, String further ) {
		// A null note starts as "", so the rest from the further document can be appended. A read
		// error is logged and the note returned without its rest.
		String note = workingTime.getValue( field ).isNull() ? "" : workingTime.stringValue( field );
		DocumentLink link = workingTime.has( further ) ? workingTime.documentLinkValue( further ) : null;
		if( link != null ) {
			Application application = workingTime.getApplication();
			link.setAccessControl( false );
			try {
				Document rest = application.getDocument( link );
				note += rest.stringValue( "Note" );
			} catch( DatastoreException | AccessException ex ) {
				application.log( ex );
			}
		}
		return note;
	}

	/** The notes joined by line breaks, each with its "\n" and "\\" read back. */
	private static List<String> split( String joined ) {
		List<String> notes = new ArrayList<>();
		// The -1 keeps empty trailing notes, so positions still match entries.
		for( String escaped : joined.split( "\n", -1 ) ) {
			StringBuilder note = new StringBuilder();
			for( int i = 0; i < escaped.length(); i++ ) {
				char c = escaped.charAt( i );
				// After a backslash, "n" becomes a line break and any other character is taken as
				// itself, so "\\" gives one backslash. A backslash at the end is kept.
				if( c == '\\' && i + 1 < escaped.length() ) {
					char next = escaped.charAt( ++i );
					note.append( next == 'n' ? '\n' : next );
				} else {
					note.append( c );
				}
			}
			notes.add( note.toString() );
		}
		return notes;
	}

	private static DateTime time( DateTime day, Matcher matcher ) {
		// Each period needs two h:mm values; without a match, group() throws
		// IllegalStateException.
		matcher.find();
		DateTime time = new DateTime( day );
		time.set( java.util.Calendar.HOUR_OF_DAY, Integer.parseInt( matcher.group( 1 ) ) );
		time.set( java.util.Calendar.MINUTE, Integer.parseInt( matcher.group( 2 ) ) );
		return time;
	}
}
