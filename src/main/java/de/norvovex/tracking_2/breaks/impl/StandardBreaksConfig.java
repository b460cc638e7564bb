package de.norvovex.tracking_2.breaks.impl;

import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.TimeTracker;

import java.util.Calendar;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The breaks the time tracker's configuration requires on each weekday (BreaksMonday ...): a list
 * "hours=minutes;..." of worked hours after which the minutes of break are due, e.g. "6=30;9=45".
 * Only breaks of at least MinimumBreakMinutes count; with StrictBreaksCheck missing breaks are
 * errors.
 */
public class StandardBreaksConfig {

	private final TimeTracker config;

	public StandardBreaksConfig( TimeTracker config ) {
		this.config = config;
	}

	/** The minutes of break due on the day after the hours worked. */
	public int getRequiredBreakMinutes( DateTime day, double hours ) {
		// With no rule exceeded, or no rules for the day, no break is due and 0 is returned.
		int required = 0;
		for( java.util.Map.Entry<Double, Integer> rule : getRules( day ).entrySet() ) {
			// The rules come in ascending order of hours, so the last one exceeded wins, and the
			// hours must be strictly more. With "6=30;9=45": 6 h gives 0, 7 h gives 30, 9 h gives
			// 30 and 9.5 h gives 45.
			if( hours > rule.getKey() ) {
				required = rule.getValue();
			}
		}
		return required;
	}

	/**
	 * Parses the rule list of the day's weekday into worked hours mapped to minutes of break.
	 */
	private SortedMap<Double, Integer> getRules( DateTime day ) {
		String rules;
		switch( day.get( Calendar.DAY_OF_WEEK ) ) {
			case Calendar.MONDAY: rules = config.getBreaksMonday(); break;
			case Calendar.TUESDAY: rules = config.getBreaksTuesday(); break;
			case Calendar.WEDNESDAY: rules = config.getBreaksWednesday(); break;
			case Calendar.THURSDAY: rules = config.getBreaksThursday(); break;
			case Calendar.FRIDAY: rules = config.getBreaksFriday(); break;
			case Calendar.SATURDAY: rules = config.getBreaksSaturday(); break;
			// Sunday, and any value outside Monday to Saturday.
			default: rules = config.getBreaksSunday();
		}
		SortedMap<Double, Integer> result = new TreeMap<Double, Integer>();
		// No configured list means an empty map, so no break is ever required that day.
		if( rules != null ) {
			for( String rule : rules.split( ";" ) ) {
				String[] parts = rule.split( "=" );
				// Parts without exactly one "=" are skipped, such as an empty part between two
				// ";". A part that is not a number throws NumberFormatException to the caller.
				if( parts.length == 2 ) {
					// A decimal comma is accepted in the hours, so "7,5=30" means 7.5 hours.
					// Repeated hours keep the last minutes.
					result.put( Double.valueOf( parts[0].trim().replace( ',', '.' ) ), Integer.valueOf( parts[1].trim() ) );
				}
			}
		}
		return result;
	}

	public int getMinimumBreakMinutes() {
		return config.getMinimumBreakMinutes();
	}

	public boolean isStrict() {
		return config.getStrictBreaksCheck();
	}
}
