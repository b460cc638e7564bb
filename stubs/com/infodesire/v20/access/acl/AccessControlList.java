// Stand-in for the host framework (com.infodesire), which can't be had: the rights granted to the
// user. This installation's list holds no entries, so every right is at the default asked with.
package com.infodesire.v20.access.acl;

public class AccessControlList {

	/** Whether the right is granted; the default when the list holds no entry for it. */
	public boolean enabled( AccessControlKey key, boolean defaultValue ) {
		return enabledOrNull( key, defaultValue );
	}

	/** Whether the right is granted; the default when the list holds no entry for it. */
	public boolean enabledOrNull( AccessControlKey key, boolean defaultValue ) {
		return defaultValue;
	}

	/** Removes the entry of the right; the list holds none, so the right stays at its default. */
	public void remove( AccessControlKey key ) {
	}
}
