// Stand-in for the host framework (com.infodesire), which can't be had: helpers for plain objects.
package com.infodesire.v20.util;

public final class ObjectUtils {

	private ObjectUtils() {
	}

	/** Whether the two are equal; two nulls are when nullsEqual is set, a null and an object never are. */
	public static boolean equal( Object a, Object b, boolean nullsEqual ) {
		if( a == null || b == null ) {
			return a == b && nullsEqual;
		}
		return a.equals( b );
	}
}
