package de.norvovex.multiclient;

import com.infodesire.v20.util.DateTime;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the Projectile component keeps for its client between requests: the calendars read per
 * branch (Filiale) and the lock dates of the effort shares' months.
 */
public class ProjectileClientData {

	/**
	 * ConcurrentHashMap lets requests of the client use these at the same time. It refuses null
	 * keys and values.
	 */
	private final Map<String, Object> calendars = new ConcurrentHashMap<>();
	private final Map<DateTime, DateTime> effortSharesLockedAfter = new ConcurrentHashMap<>();

	/** Forgets the branch's calendar, so that it is read anew from its changed documents. */
	public void clearCalendar( String filiale ) {
		calendars.remove( filiale );
	}

	/** The day after which effort shares of the month (its first day) are locked, as set; null when not yet set. */
	public DateTime getEffortSharesLockedAfterDate( DateTime month ) {
		return effortSharesLockedAfter.get( month );
	}

	public void setEffortSharesLockedAfterDate( DateTime month, DateTime lockedAfter ) {
		// lockedAfter must not be null, since the map refuses it. The month key is the month's
		// first day, as the getter expects.
		effortSharesLockedAfter.put( month, lockedAfter );
	}
}
