package de.norvovex.projectile;

/**
 * Switches that turn a feature off in a running installation when it misbehaves.
 */
public class EmergencyFlags {

	/**
	 * The project planning grid then keeps the stored timings when it saves, and offers to restore
	 * them when none is left afterwards.
	 */
	public static boolean activateGui4ProjectPlanningTimingBackup = false;

	/** Figures then query the datastore directly instead of the periodic project data loader. */
	public static boolean deactivatePeriodicProjectDataLoader = false;

}
