package de.norvovex.tracking_2.breaks.impl;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.common.constants.LogLevel;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.TimePeriod;
import com.infodesire.v20.util.TimePeriods;

import de.norvovex.tracking_2.TTType;
import de.norvovex.tracking_2.breaks.BreaksManager;
import de.norvovex.tracking_2.breaks.DayManager;

/**
 * Checks the breaks of a day against the configured rules: the gaps between the worked periods
 * (presences, or job times) that last at least the minimum break count as breaks, and together
 * they must reach the minutes due after the worked hours. Missing minutes are an error under a
 * strict check and only a warning otherwise.
 */
public class BreaksManagerImpl implements BreaksManager {

	private final StandardBreaksConfig config;
	public BreaksManagerImpl( StandardBreaksConfig config, Application application ) {
		this.config = config;
	}

	@Override
	public boolean validate( DateTime day, DayManager dayManager, Application application, String assessableTimeMode,
			boolean presence, boolean useIndustrialMinutes ) {
		TimePeriods worked = dayManager.getPeriods( presence ? TTType.PRESENCE : TTType.JOB );
		int required = config.getRequiredBreakMinutes( day, worked.getTimeInHours() );
		// When the worked hours require no break, the day passes without looking at gaps.
		if( required == 0 ) {
			return true;
		}
		long breaks = 0;
		// Gaps lie between neighbouring periods: 8:00-12:00 and 12:30-17:00 give one 30-minute
		// gap.
		for( int i = 1; i < worked.periodCount(); i++ ) {
			TimePeriod gap = new TimePeriod( worked.getPeriod( i - 1 ).getEnd(), worked.getPeriod( i ).getStart() );
			// A gap shorter than the minimum break counts for nothing, not even in part.
			if( gap.getMinutes() >= config.getMinimumBreakMinutes() ) {
				breaks += gap.getMinutes();
			}
		}
		if( breaks >= required ) {
			return true;
		}
		dayManager.addMessage( day, config.isStrict() ? LogLevel.ERROR : LogLevel.WARNING, new LocalizedString( "TimeTracker",
				"Breaks of $0 minutes are required, only $1 minutes taken", String.valueOf( required ), String.valueOf( breaks ) ) );
		// Under a strict check a shortfall fails the day; otherwise it only warns and passes.
		return !config.isStrict();
	}
}
