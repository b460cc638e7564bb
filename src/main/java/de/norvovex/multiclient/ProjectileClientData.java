package de.norvovex.multiclient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the Projectile component keeps for its client between requests: the calendars read per
 * branch (Filiale).
 */
public class ProjectileClientData {

	private final Map<String, Object> calendars = new ConcurrentHashMap<>();

	/** Forgets the branch's calendar, so that it is read anew from its changed documents. */
	public void clearCalendar( String filiale ) {
		calendars.remove( filiale );
	}
}
