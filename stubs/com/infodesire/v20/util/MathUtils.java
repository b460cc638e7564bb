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
}
