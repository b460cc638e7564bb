// Stand-in for the host framework (com.infodesire), which can't be had: the right to see an intro
// (start page) type, named by its key.
package com.infodesire.v20.intro.access;

import com.infodesire.v20.access.acl.AccessControlKey;

import java.util.Objects;

public class IntroTypeKey implements AccessControlKey {

	private final String key;

	public IntroTypeKey( String key ) {
		this.key = key;
	}

	@Override
	public boolean equals( Object other ) {
		return other instanceof IntroTypeKey && Objects.equals( key, ( (IntroTypeKey) other ).key );
	}

	@Override
	public int hashCode() {
		return Objects.hashCode( key );
	}
}
