// Stand-in for the host framework (com.infodesire), which can't be had: comparing values that may be
// null.
package com.infodesire.v20.util;

public final class ComparableUtils {

	private ComparableUtils() {
	}

	/** Below, at or above 0 as a lies before, with or after b; null lies before all. */
	@SuppressWarnings( "unchecked" )
	public static int compare( Comparable a, Comparable b ) {
		return a == null ? ( b == null ? 0 : -1 ) : b == null ? 1 : a.compareTo( b );
	}

	/** The greatest of the values; null ones count as none, so null only when all are null. */
	@SafeVarargs
	@SuppressWarnings( "unchecked" )
	public static <T extends Comparable> T getMax( T... values ) {
		T result = null;
		for( T value : values ) {
			if( value != null && ( result == null || value.compareTo( result ) > 0 ) ) {
				result = value;
			}
		}
		return result;
	}

	/** The least of the values; null ones count as none, so null only when all are null. */
	@SafeVarargs
	@SuppressWarnings( "unchecked" )
	public static <T extends Comparable> T getMin( T... values ) {
		T result = null;
		for( T value : values ) {
			if( value != null && ( result == null || value.compareTo( result ) < 0 ) ) {
				result = value;
			}
		}
		return result;
	}
}
