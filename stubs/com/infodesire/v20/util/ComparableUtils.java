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

	/** The greater of the two; a null one counts as none. */
	public static <T extends Comparable<? super T>> T getMax( T a, T b ) {
		return DateUtils.getMax( a, b );
	}

	/** The greatest of the three; a null one counts as none. */
	public static <T extends Comparable<? super T>> T getMax( T a, T b, T c ) {
		return getMax( getMax( a, b ), c );
	}

	/** The lesser of the two; a null one counts as none. */
	public static <T extends Comparable<? super T>> T getMin( T a, T b ) {
		return DateUtils.getMin( a, b );
	}

	/** The least of the three; a null one counts as none. */
	public static <T extends Comparable<? super T>> T getMin( T a, T b, T c ) {
		return getMin( getMin( a, b ), c );
	}
}
