package de.norvovex.tracking_2.breaks;

import com.infodesire.v20.common.constants.LogLevel;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.TimePeriods;

import de.norvovex.tracking_2.TTType;

/**
 * A day of the time tracker as the check of its breaks sees it: the time tracked per type, and
 * where its messages go.
 */
public interface DayManager {

	void addMessage( DateTime day, LogLevel type, LocalizedString message );

	/**
	 * The periods of the type tracked on the day; the break check reads the gaps between them.
	 */
	TimePeriods getPeriods( TTType type );
}
