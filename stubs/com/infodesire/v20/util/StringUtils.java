// Stand-in for the host framework (com.infodesire), which can't be had: text helpers.
package com.infodesire.v20.util;

public final class StringUtils {

	private StringUtils() {
	}

	/** The text made a safe file name: every character but letters, digits, '.', '-' and '_' becomes '_'. */
	public static String purifyFileName( String name ) {
		return name == null ? "" : name.replaceAll( "[^\\p{L}\\p{N}._-]", "_" );
	}
}
