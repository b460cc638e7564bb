package de.norvovex.tracking_2;

import com.infodesire.v20.locale.LocalizedString;

/**
 * The reasons the time tracker gives for the codes its checks answer when an entry is refused.
 */
public class TimeTrackerMessages {

	/** The reason for the code; a general one for a code without its own. */
	public static LocalizedString get( byte code ) {
		String text;
		// The codes are those the checks answer, e.g. 2 from the day check and 4, 5, 6 and 9 from
		// TimeRestrictions.
		switch( code ) {
			case 2: text = "Period is already closed, tracking of time is no longer permitted"; break;
			case 3: text = "Tracking in the future is not permitted"; break;
			case 4: text = "No permission to track time on this job"; break;
			case 5: text = "No permission to track this presence"; break;
			case 6: text = "The job does not exist"; break;
			case 9: text = "The job is closed on this day"; break;
			case 13: text = "No such entry"; break;
			case 17: text = "The datastore could not be read"; break;
			case 19: text = "No free time left on this day"; break;
			case 31: text = "Unknown mode of the entry"; break;
			case 35: text = "Tracked time exceeds the hours of the day"; break;
			case 41: text = "A present entry requires a note"; break;
			case 43: text = "The project is passive"; break;
			case 45: text = "The entry is already billed"; break;
			case 50: text = "The entry is already checked"; break;
			case 51: text = "The entry is marked to be billed"; break;
			// An unknown code still gets a message, with its number filled in for $0.
			default: return new LocalizedString( "TimeTracker", "Error $0", String.valueOf( code ) );
		}
		return new LocalizedString( "TimeTracker", text );
	}
}
