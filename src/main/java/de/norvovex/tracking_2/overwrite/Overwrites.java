package de.norvovex.tracking_2.overwrite;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.common.constants.LogLevel;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.TimePeriod;

import de.norvovex.tracking_2.DependentTimePeriod;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The tracked time that new entries took over from existing ones, collected until the user
 * confirms saving them.
 */
public class Overwrites {

	/**
	 * Parallel to entries: entry i names the period that took piece i. Both only grow together in
	 * overwrite.
	 */
	private final List<TimePeriod> overwritten = new ArrayList<TimePeriod>();
	private final List<String> entries = new ArrayList<String>();

	/** A warning a piece of time overwritten, naming the entry that took it. */
	public MemoryLog createLog( Application application ) {
		MemoryLog log = new MemoryLog( application );
		for( int i = 0; i < overwritten.size(); i++ ) {
			log.log( LogLevel.WARNING, new LocalizedString( "TimeTracker", "$0 overwrites $1", entries.get( i ),
					overwritten.get( i ).toString() ) );
		}
		return log;
	}

	/**
	 * The live list. Adding or removing here would make createLog pair pieces with the wrong
	 * entries.
	 */
	public List<TimePeriod> getOverwritten() {
		return overwritten;
	}

	/** Records the pieces of time the period took over on the day. */
	public void overwrite( DateTime day, DependentTimePeriod period, Set<TimePeriod> pieces ) {
		// Each piece gets its own entry, so two pieces make two warnings. An empty set records
		// nothing.
		for( TimePeriod piece : pieces ) {
			overwritten.add( piece );
			entries.add( day.getDateString() + " " + period.getName() );
		}
	}

	/** The number of pieces of time overwritten. */
	public int size() {
		return overwritten.size();
	}
}
