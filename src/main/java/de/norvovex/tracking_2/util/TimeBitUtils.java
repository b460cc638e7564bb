package de.norvovex.tracking_2.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;

/**
 * Logs the changes the time tracker makes to time bits.
 */
public class TimeBitUtils {

	/** Writes to the application's log which time bits the caller removed and which it stored. */
	public static void logTimeBitChange( Application application, CollectionDocument oldTimeBits,
			CollectionDocument newTimeBits, String caller ) {
		StringBuilder message = new StringBuilder( caller ).append( ": time bits changed" );
		append( message, " removed", oldTimeBits );
		append( message, " stored", newTimeBits );
		application.log( message.toString() );
	}

	private static void append( StringBuilder message, String what, CollectionDocument timeBits ) {
		// A null collection adds nothing, not even its label.
		if( timeBits == null ) {
			return;
		}
		message.append( what ).append( ':' );
		for( Document timeBit : timeBits ) {
			// Each time bit is written as day/hours, e.g. " 2024-03-04/2.5h".
			message.append( ' ' ).append( timeBit.stringValue( "Date" ) ).append( '/' ).append( timeBit.doubleValue( "Time" ) ).append( 'h' );
		}
	}
}
