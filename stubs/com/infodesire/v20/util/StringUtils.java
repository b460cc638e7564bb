// Stand-in for the host framework (com.infodesire), which can't be had: text helpers.
package com.infodesire.v20.util;

public final class StringUtils {

	private StringUtils() {
	}

	/** Whether the text is null or has no characters. */
	public static boolean isEmpty( String text ) {
		return text == null || text.isEmpty();
	}

	/** The number with the given count of decimals. */
	public static String printPrecision( double value, int decimals ) {
		return String.format( java.util.Locale.ROOT, "%." + decimals + "f", value );
	}

	/** The value with the decimals in the number format given; the unit is the host's, none here. */
	public static String printPrecision( double value, int decimals, String unit, java.text.NumberFormat format ) {
		java.text.NumberFormat copy = (java.text.NumberFormat) format.clone();
		copy.setMinimumFractionDigits( decimals );
		copy.setMaximumFractionDigits( decimals );
		return copy.format( value );
	}

	/** The text made a safe file name: every character but letters, digits, '.', '-' and '_' becomes '_'. */
	public static String purifyFileName( String name ) {
		return name == null ? "" : name.replaceAll( "[^\\p{L}\\p{N}._-]", "_" );
	}
}
