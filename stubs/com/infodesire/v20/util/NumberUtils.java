// Stand-in for the host framework (com.infodesire), which can't be had: helpers for numbers.
package com.infodesire.v20.util;

public final class NumberUtils {

	private NumberUtils() {
	}

	/** The whole number the text holds, written without grouping. */
	public static String formatInt( String number ) {
		return Long.toString( Long.parseLong( number.trim() ) );
	}
}
