package de.norvovex.tracking.access;

import com.infodesire.v20.access.acl.AccessControlKey;

/**
 * The rights of the time tracking over the time accounts. Classes using them implement this
 * interface.
 */
public interface TrackingAcl {

	/** Booking the time accounts of all employees, not only of those the user may write. */
	AccessControlKey ALLOW_GENERAL_TIME_ACCOUNT_BOOKING = new Key( "TrackingAcl:AllowGeneralTimeAccountBooking" );

	/** A right, named by its interface and name (as "TrackingAcl:name"). */
	final class Key implements AccessControlKey {

		/**
		 * Key compares by identity, so a right must be checked with its constant, such as
		 * ALLOW_GENERAL_TIME_ACCOUNT_BOOKING, not a new Key.
		 */
		private final String name;

		public Key( String name ) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
