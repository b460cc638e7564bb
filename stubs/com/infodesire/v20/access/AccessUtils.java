// Stand-in for the host framework (com.infodesire), which can't be had: helpers on the access manager.
package com.infodesire.v20.access;

public final class AccessUtils {

	private AccessUtils() {
	}

	/** The client's group of the name, created when it is missing. */
	public static Group assureGroup( AccessManager accessManager, String clientId, String name ) {
		synchronized( accessManager ) {
			Group group = accessManager.getGroupByName( clientId, name );
			return group != null ? group : accessManager.addGroup( clientId, name );
		}
	}
}
