package de.norvovex.tracking_2;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.util.DateTime;

import java.util.ArrayList;
import java.util.List;

/**
 * The colors of the time tracker's entries: each definition gives an entry kind (type, and
 * optionally a name) on a day type a time of day (Begin to End) and its colors (BGColor, Color).
 * A period is cut where definitions begin and end, and each piece takes the colors of the
 * definition it lies in.
 */
public class Colorization {

	private final TimeTrackerBase base;
	private final List<Document> definitions = new ArrayList<Document>();

	public Colorization( TimeTrackerBase base ) {
		this.base = base;
	}

	/** Adds a color definition; an unknown type or day type is refused. */
	public void addDefinition( Document definition ) throws ClassNotFoundException {
		// Unknown types are refused here, when the definition is added, not at colorize time.
		if( TTType.forName( definition.stringValue( "Type" ) ) == null ) {
			throw new ClassNotFoundException( "Invalid type: '" + definition.stringValue( "Type" ) + "'" );
		}
		if( !definition.getValue( "DayType" ).isNull() ) {
			// Called only for the exception it throws on an unknown day type.
			DayType.forName( definition.stringValue( "DayType" ) );
		}
		definitions.add( definition );
	}

	/**
	 * The pieces of the period, each with the colors of the definition it lies in. Pieces of no
	 * length are dropped unless allowEmpty is set; a running period stays whole.
	 */
	public DependentTimePeriod[] colorize( DependentTimePeriod period, Day day, boolean allowEmpty ) {
		List<DependentTimePeriod> pieces = new ArrayList<DependentTimePeriod>();
		pieces.add( new DependentTimePeriod( period ) );
		// Only closed periods with times are cut by time of day. A running or hours-only period
		// stays whole and takes only definitions without Begin.
		if( !period.isOpen() && !period.isHoursOnly() ) {
			for( Document definition : matching( period, day ) ) {
				List<DependentTimePeriod> next = new ArrayList<DependentTimePeriod>();
				// Each definition cuts all pieces left by the earlier ones, so where definitions
				// overlap the later one paints over the earlier.
				DateTime begin = atDay( day.getDay(), definition.stringValue( "Begin" ), false );
				// An empty End means the next midnight, the end of the day.
				DateTime end = atDay( day.getDay(), definition.stringValue( "End" ), true );
				for( DependentTimePeriod piece : pieces ) {
					next.addAll( split( piece, begin, end, definition ) );
				}
				pieces = next;
			}
		} else {
			for( Document definition : matching( period, day ) ) {
				if( definition.getValue( "Begin" ).isNull() ) {
					paint( pieces.get( 0 ), definition );
				}
			}
		}
		List<DependentTimePeriod> result = new ArrayList<DependentTimePeriod>();
		for( DependentTimePeriod piece : pieces ) {
			// Open and hours-only pieces are always kept, and empty pieces only with allowEmpty.
			if( allowEmpty || piece.isOpen() || piece.isHoursOnly() || piece.getEnd().after( piece.getStart() ) ) {
				result.add( piece );
			}
		}
		return result.toArray( new DependentTimePeriod[result.size()] );
	}

	private List<Document> matching( DependentTimePeriod period, Day day ) {
		List<Document> result = new ArrayList<Document>();
		for( Document definition : definitions ) {
			String item = definition.stringValue( "Item" );
			boolean dayMatches = true;
			if( !definition.getValue( "DayType" ).isNull() ) {
				try {
					// An unreadable day type is logged, and the definition then applies to every
					// day.
					dayMatches = day.isDayType( DayType.forName( definition.stringValue( "DayType" ) ) );
				} catch( ClassNotFoundException ex ) {
					base.getApplication().log( ex );
				}
			}
			if( dayMatches && TTType.forName( definition.stringValue( "Type" ) ) == period.getType()
					&& ( item == null || item.isEmpty() || item.equals( period.getName() ) ) ) {
				result.add( definition );
			}
		}
		return result;
	}

	/** The piece cut at begin and end of the definition; the part inside takes its colors. */
	private static List<DependentTimePeriod> split( DependentTimePeriod piece, DateTime begin, DateTime end, Document definition ) {
		List<DependentTimePeriod> result = new ArrayList<DependentTimePeriod>();
		DateTime start = piece.getStart();
		DateTime stop = piece.getEnd();
		// Pieces that only touch the definition's span at one point stay uncut.
		if( !start.before( end ) || !stop.after( begin ) ) {
			result.add( piece );
			return result;
		}
		if( start.before( begin ) ) {
			DependentTimePeriod before = new DependentTimePeriod( piece );
			before.setEnd( new DateTime( begin ) );
			result.add( before );
		}
		DependentTimePeriod inside = new DependentTimePeriod( piece );
		// For example, a piece from 08:00 to 17:00 against a definition from 12:00 to 13:00 gives
		// 08:00 to 12:00, then 12:00 to 13:00 painted, then 13:00 to 17:00.
		inside.set( start.before( begin ) ? new DateTime( begin ) : start, stop.after( end ) ? new DateTime( end ) : stop );
		paint( inside, definition );
		result.add( inside );
		if( stop.after( end ) ) {
			DependentTimePeriod after = new DependentTimePeriod( piece );
			after.setStart( new DateTime( end ) );
			result.add( after );
		}
		return result;
	}

	private static void paint( DependentTimePeriod piece, Document definition ) {
		// An empty color keeps the piece's earlier one, so a definition may set just one of the
		// two.
		if( !definition.getValue( "BGColor" ).isNull() ) {
			piece.setBGColor( definition.stringValue( "BGColor" ) );
		}
		if( !definition.getValue( "Color" ).isNull() ) {
			piece.setColor( definition.stringValue( "Color" ) );
		}
	}

	/** The time of day "HH:mm" on the day; no time is the start of the day, or its end with endOfDay. */
	private static DateTime atDay( DateTime day, String time, boolean endOfDay ) {
		DateTime result = new DateTime( day );
		result.setMidnight( false );
		if( time == null || time.isEmpty() ) {
			if( endOfDay ) {
				result.add( java.util.Calendar.DAY_OF_MONTH, 1 );
			}
			return result;
		}
		// Accepts "HH" or "HH:mm". For example, "18" gives 18:00 and "7:30" gives 07:30. A
		// non-number throws NumberFormatException.
		String[] parts = time.trim().split( ":" );
		result.set( java.util.Calendar.HOUR_OF_DAY, Integer.parseInt( parts[0] ) );
		result.set( java.util.Calendar.MINUTE, parts.length > 1 ? Integer.parseInt( parts[1] ) : 0 );
		return result;
	}
}
