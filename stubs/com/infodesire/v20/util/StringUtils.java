// Stand-in for the host framework (com.infodesire), which can't be had: text helpers.
package com.infodesire.v20.util;

public final class StringUtils {

	private StringUtils() {
	}

	/** The text after the first occurrence of the mark; null when the mark is not in it. */
	public static String after( String text, String mark ) {
		int index = text == null ? -1 : text.indexOf( mark );
		return index < 0 ? null : text.substring( index + mark.length() );
	}

	/** The text after the first mark; "" when the text holds none. */
	public static String afterFirst( String text, String mark ) {
		int index = text.indexOf( mark );
		return index < 0 ? "" : text.substring( index + mark.length() );
	}

	/** The text before the first occurrence of the mark; null when the mark is not in it. */
	public static String before( String text, String mark ) {
		int index = text == null ? -1 : text.indexOf( mark );
		return index < 0 ? null : text.substring( 0, index );
	}

	/** The text before the first mark; the whole text when it holds none. */
	public static String beforeFirst( String text, String mark ) {
		return com.infodesire.v20.J.beforeFirst( text, mark );
	}

	/** The text with every occurrence of what replaced by with; null stays null. */
	public static String change( String what, String with, String text ) {
		return text == null ? null : text.replace( what, with );
	}

	/**
	 * The order of the texts: with nullFirst a null text comes before any other (else after), with
	 * trim the blanks around them don't count, with ignoreCase neither does case, with numbers a run
	 * of digits is compared by its value ("2" before "10"); the collator, when given, compares the
	 * rest, else their characters do.
	 */
	public static int compare( String a, String b, boolean nullFirst, boolean trim, boolean ignoreCase, boolean numbers,
			java.text.Collator collator ) {
		if( a == null || b == null ) {
			return a == b ? 0 : ( a == null ) == nullFirst ? -1 : 1;
		}
		if( trim ) {
			a = a.trim();
			b = b.trim();
		}
		if( ignoreCase ) {
			a = a.toLowerCase();
			b = b.toLowerCase();
		}
		java.util.regex.Pattern part = java.util.regex.Pattern.compile( numbers ? "\\d+|\\D+" : ".+", java.util.regex.Pattern.DOTALL );
		java.util.regex.Matcher partsA = part.matcher( a );
		java.util.regex.Matcher partsB = part.matcher( b );
		while( partsA.find() ) {
			if( !partsB.find() ) {
				return 1;
			}
			String partA = partsA.group();
			String partB = partsB.group();
			int order;
			if( numbers && Character.isDigit( partA.charAt( 0 ) ) && Character.isDigit( partB.charAt( 0 ) ) ) {
				order = new java.math.BigInteger( partA ).compareTo( new java.math.BigInteger( partB ) );
			} else {
				order = collator != null ? collator.compare( partA, partB ) : partA.compareTo( partB );
			}
			if( order != 0 ) {
				return order;
			}
		}
		return partsB.find() ? -1 : 0;
	}

	/**
	 * Whether the texts are equal; with nullIsEmpty a null text equals an empty one, with trim the
	 * blanks around them don't count, with ignoreCase neither does case.
	 */
	public static boolean equal( String a, String b, boolean nullIsEmpty, boolean trim, boolean ignoreCase ) {
		if( nullIsEmpty ) {
			a = a == null ? "" : a;
			b = b == null ? "" : b;
		}
		if( a == null || b == null ) {
			return a == b;
		}
		if( trim ) {
			a = a.trim();
			b = b.trim();
		}
		return ignoreCase ? a.equalsIgnoreCase( b ) : a.equals( b );
	}

	/** The hours as "h:mm" (classic) or as decimal hours with the decimals (industrial). */
	public static String formatDuration( double hours, int decimals, DurationDisplayStyle style ) {
		return style == DurationDisplayStyle.INDUSTRIAL ? printPrecision( hours, decimals ) : new Duration( 24.0, hours ).hoursString();
	}

	/** As formatDuration( hours, decimals, style ), decimal hours written in the number format. */
	public static String formatDuration( double hours, int decimals, DurationDisplayStyle style, java.text.NumberFormat format ) {
		return style == DurationDisplayStyle.INDUSTRIAL && format != null ? printPrecision( hours, decimals, null, format )
			: formatDuration( hours, decimals, style );
	}

	/** The capital letters of the text ("JohnSmith" gives "JS"). */
	public static String initials( String text ) {
		return initials( text, 0 );
	}

	/** The capital letters of the text, each with up to the count of small letters following it ("JoSm" for 1). */
	public static String initials( String text, int smallLetters ) {
		StringBuilder initials = new StringBuilder();
		for( int i = 0; text != null && i < text.length(); i++ ) {
			if( Character.isUpperCase( text.charAt( i ) ) ) {
				initials.append( text.charAt( i ) );
				for( int k = 1; k <= smallLetters && i + k < text.length() && Character.isLowerCase( text.charAt( i + k ) ); k++ ) {
					initials.append( text.charAt( i + k ) );
				}
			}
		}
		return initials.toString();
	}

	/** Whether the text is null or has no characters. */
	public static boolean isEmpty( String text ) {
		return text == null || text.isEmpty();
	}

	/** Whether the text has characters. */
	public static boolean isNotEmpty( String text ) {
		return !isEmpty( text );
	}

	/** The number with the given count of decimals. */
	public static String printPrecision( double value, int decimals ) {
		return String.format( java.util.Locale.ROOT, "%." + decimals + "f", value );
	}

	/** The value with the decimals in the number format given. */
	public static String printPrecision( double value, int decimals, java.text.NumberFormat format ) {
		return printPrecision( value, decimals, null, format );
	}

	/** The value with the decimals in the number format given; the unit is the host's, none here. */
	public static String printPrecision( double value, int decimals, String unit, java.text.NumberFormat format ) {
		java.text.NumberFormat copy = (java.text.NumberFormat) format.clone();
		copy.setMinimumFractionDigits( decimals );
		copy.setMaximumFractionDigits( decimals );
		return copy.format( value );
	}

	/** The text the number of times one after the other. */
	public static String repeat( String text, int times ) {
		return text.repeat( Math.max( times, 0 ) );
	}

	/** The text with every occurrence of what replaced by with; null stays null. */
	public static String replace( String text, String what, String with ) {
		return change( what, with, text );
	}

	/** The text made a safe file name: every character but letters, digits, '.', '-' and '_' becomes '_'. */
	public static String purifyFileName( String name ) {
		return name == null ? "" : name.replaceAll( "[^\\p{L}\\p{N}._-]", "_" );
	}

	/** The text without any of the characters. */
	public static String trimAll( String text, String characters ) {
		return text == null ? null : text.replaceAll( "[" + java.util.regex.Pattern.quote( characters ) + "]", "" );
	}

	/** The number written with at least the given count of digits, padded with leading zeros. */
	public static String writeDigits( int number, int digits ) {
		return String.format( "%0" + digits + "d", number );
	}
}
