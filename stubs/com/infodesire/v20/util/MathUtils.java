// Stand-in for the host framework (com.infodesire), which can't be had: arithmetic without binary rounding slips.
package com.infodesire.v20.util;

import java.math.BigDecimal;

public class MathUtils {

	public static double add( double a, double b ) {
		return BigDecimal.valueOf( a ).add( BigDecimal.valueOf( b ) ).doubleValue();
	}

	/** Whether the two numbers differ by no more than the tolerance. */
	public static boolean equal( double a, double b, double tolerance ) {
		return Math.abs( a - b ) <= tolerance;
	}

	/**
	 * Whether the two numbers differ by no more than the tolerance; with nullIsZero a missing number
	 * counts as 0, else it equals only another missing one.
	 */
	public static boolean equal( Double a, Double b, boolean nullIsZero, double tolerance ) {
		if( a == null || b == null ) {
			return nullIsZero ? equal( a == null ? 0 : a, b == null ? 0 : b, tolerance ) : a == b;
		}
		return equal( a.doubleValue(), b.doubleValue(), tolerance );
	}

	/** Whether a is greater than b by more than the tolerance. */
	public static boolean greater( double a, double b, double tolerance ) {
		return a - b > tolerance;
	}
}
