package de.norvovex.tracking_2;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.TimePeriod;

/**
 * A period the day list makes up for a time input that gave only a duration: its start and end
 * as typed, the new time to show, and the period worked out.
 */
public class AutoPeriod {

	DateTime startTime;
	DateTime endTime;
	Value newTime;
	/**
	 * The package can set this directly; it stays null until then.
	 */
	TimePeriod period;

	public AutoPeriod( DateTime startTime, DateTime endTime, Value newTime ) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.newTime = newTime;
	}

	public DateTime getEndTime() {
		return endTime;
	}

	public Value getNewTime() {
		return newTime;
	}

	public TimePeriod getPeriod() {
		return period;
	}

	public DateTime getStartTime() {
		return startTime;
	}
}
