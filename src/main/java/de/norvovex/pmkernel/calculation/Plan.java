package de.norvovex.pmkernel.calculation;

import com.infodesire.v20.util.time.PureDate;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The day plans of a planning run, one a calendar day.
 */
public class Plan {

	private final Map<PureDate, Day> days = new HashMap<PureDate, Day>();

	/**
	 * Drops every day. Day objects handed out before stay usable but are no longer reached from
	 * the plan.
	 */
	public void clear() {
		days.clear();
	}

	/** The plan of the date's day; with create a missing one is made, else null answers it. */
	public Day getDayPlan( Date date, boolean create ) {
		PureDate day = new PureDate( date );
		Day result = days.get( day );
		// Without create a missing day is not added, so reading never grows the plan.
		if( result == null && create ) {
			result = new Day();
			days.put( day, result );
		}
		return result;
	}
}
