package de.norvovex.tracking_2.breaks;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.util.DateTime;

/**
 * Checks that a day holds the breaks its worked time requires.
 */
public interface BreaksManager {

	/**
	 * Whether the breaks of the day suffice: between the presences (presence set) or between the
	 * job times. Missing breaks are reported to the day.
	 */
	boolean validate( DateTime day, DayManager dayManager, Application application, String assessableTimeMode,
			boolean presence, boolean useIndustrialMinutes );
}
