package de.norvovex.projectile;

/**
 * Switches that turn a feature off in a running installation when it misbehaves.
 */
public class EmergencyFlags {

	/**
	 * The project planning table then keeps the stored timings of a project while it is edited and
	 * offers to save them again when a save has dropped all of them.
	 */
	public static boolean activateGui4ProjectPlanningTimingBackup = false;

	/** Figures then query the datastore directly instead of the periodic project data loader. */
	public static boolean deactivatePeriodicProjectDataLoader = false;

}
