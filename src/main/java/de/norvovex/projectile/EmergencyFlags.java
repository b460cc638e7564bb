package de.norvovex.projectile;

/**
 * Switches that turn a feature off in a running installation when it misbehaves.
 */
public class EmergencyFlags {

	/** Figures then query the datastore directly instead of the periodic project data loader. */
	public static boolean deactivatePeriodicProjectDataLoader = false;

}
