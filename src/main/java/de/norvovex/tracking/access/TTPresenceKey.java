package de.norvovex.tracking.access;

import com.infodesire.v20.access.acl.AccessControlKey;

import java.util.Objects;

/**
 * The right to tracking a presence (by its name) in the time tracker; keys of the same name are the same right.
 */
public class TTPresenceKey implements AccessControlKey {

	private final String name;

	public TTPresenceKey( String name ) {
		this.name = name;
	}

	@Override
	public boolean equals( Object other ) {
		// Equality by name only, so a key built anew finds the same right in hash lookups. Two
		// null names are equal.
		return other instanceof TTPresenceKey && Objects.equals( name, ((TTPresenceKey) other).name );
	}

	@Override
	public int hashCode() {
		return Objects.hashCode( name );
	}

	@Override
	public String toString() {
		return "TTPresenceKey:" + name;
	}
}
