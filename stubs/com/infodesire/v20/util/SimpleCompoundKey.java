// Stand-in for the host framework (com.infodesire), which can't be had: a key of several parts,
// equal to another when all parts are equal.
package com.infodesire.v20.util;

import java.util.Arrays;

public class SimpleCompoundKey {

	private final Object[] parts;

	public SimpleCompoundKey( Object... parts ) {
		this.parts = parts;
	}

	@Override
	public boolean equals( Object other ) {
		return other instanceof SimpleCompoundKey && Arrays.equals( parts, ( (SimpleCompoundKey) other ).parts );
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode( parts );
	}
}
