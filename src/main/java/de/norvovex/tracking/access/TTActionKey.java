package de.norvovex.tracking.access;

import com.infodesire.v20.access.acl.AccessControlKey;

import java.util.Objects;

/**
 * The right to an action of the time tracker (Come, Leave, ComeAndGo); keys of the same name are the same right.
 */
public class TTActionKey implements AccessControlKey {

	private final String name;

	public TTActionKey( String name ) {
		this.name = name;
	}

	@Override
	public boolean equals( Object other ) {
		// Equality by name only, so a key built anew finds the same right in hash lookups. Two
		// null names are equal.
		return other instanceof TTActionKey && Objects.equals( name, ((TTActionKey) other).name );
	}

	@Override
	public int hashCode() {
		return Objects.hashCode( name );
	}

	@Override
	public String toString() {
		return "TTActionKey:" + name;
	}
}
