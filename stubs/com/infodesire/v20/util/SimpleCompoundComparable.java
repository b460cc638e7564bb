// Stand-in for the host framework (com.infodesire), which can't be had: a key of several parts,
// ordered by the first part, then the second, and so on; a null part comes first.
package com.infodesire.v20.util;

import java.util.Arrays;

public class SimpleCompoundComparable implements Comparable<SimpleCompoundComparable> {

	private final Comparable[] parts;

	public SimpleCompoundComparable( Comparable... parts ) {
		this.parts = parts;
	}

	@Override
	@SuppressWarnings( "unchecked" )
	public int compareTo( SimpleCompoundComparable other ) {
		for( int i = 0; i < Math.min( parts.length, other.parts.length ); i++ ) {
			Comparable a = parts[i];
			Comparable b = other.parts[i];
			int result = a == null ? ( b == null ? 0 : -1 ) : b == null ? 1 : a.compareTo( b );
			if( result != 0 ) {
				return result;
			}
		}
		return Integer.compare( parts.length, other.parts.length );
	}

	/** The part at the index. */
	public Comparable get( int index ) {
		return parts[index];
	}

	@Override
	public boolean equals( Object other ) {
		return other instanceof SimpleCompoundComparable && Arrays.equals( parts, ( (SimpleCompoundComparable) other ).parts );
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode( parts );
	}
}
