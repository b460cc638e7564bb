package de.norvovex.tracking_2;

/**
 * Answers the time restrictions whether the employee may track presences.
 */
public interface PresenceAccessProvider {

	/**
	 * Answers for one presence, where getPresenceAccess answers for presences as a whole.
	 */
	boolean checkAllowTrackingOfPresence( String presence );

	int getPresenceAccess();
}
