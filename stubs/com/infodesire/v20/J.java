// Stand-in for the host framework (com.infodesire), which can't be had: small null-safe helpers.
package com.infodesire.v20;

import java.util.Objects;
import com.infodesire.v20.document.Value;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.StringTokenizer;

public final class J {

	private J() {
	}

	/** The text after the first occurrence of the mark; null when the mark is not in it. */
	public static String after( String text, String mark ) {
		int index = text == null ? -1 : text.indexOf( mark );
		return index < 0 ? null : text.substring( index + mark.length() );
	}

	/** The text after the first mark; the whole text without one. */
	public static String afterFirst( String text, String mark ) {
		int index = text.indexOf( mark );
		return index < 0 ? text : text.substring( index + mark.length() );
	}

	/** The text before the first mark; the whole text without one. */
	public static String beforeFirst( String text, String mark ) {
		int index = text.indexOf( mark );
		return index < 0 ? text : text.substring( 0, index );
	}

	/** The text before the last mark; the whole text without one. */
	public static String beforeLast( String text, String mark ) {
		int index = text.lastIndexOf( mark );
		return index < 0 ? text : text.substring( 0, index );
	}

	public static boolean equal( Object a, Object b ) {
		return Objects.equals( a, b );
	}

	/** Whether the text is null or has no characters. */
	public static boolean isEmpty( String text ) {
		return text == null || text.isEmpty();
	}

	/** Null, an empty text or a null value. */
	public static boolean isNull( Object object ) {
		return object == null || "".equals( object ) || object instanceof Value && ( (Value) object ).isNull();
	}

	public static boolean isNull( Value value ) {
		return value == null || value.isNull();
	}

	/** The values of the list; none of no list. */
	public static Iterable<Value> iterable( com.infodesire.v20.document.ValueList list ) {
		return list == null ? java.util.Collections.emptyList() : list;
	}

	/** The elements of the collection; none of no collection. */
	public static <T> Iterable<T> iterable( java.util.Collection<T> collection ) {
		return collection == null ? java.util.Collections.emptyList() : collection;
	}

	/** Whether the collection holds something. */
	public static boolean notEmpty( java.util.Collection<?> collection ) {
		return collection != null && !collection.isEmpty();
	}

	public static boolean notEmpty( String text ) {
		return text != null && !text.isEmpty();
	}

	public static boolean notNull( Object object ) {
		return object != null;
	}

	/** A value that is there and not empty. */
	public static boolean notNull( Value value ) {
		return value != null && !value.isNull();
	}

	/** The text without blanks around it; null stays null. */
	public static String trim( String text ) {
		return text == null ? null : text.trim();
	}

	/** The value rounded to the nearest multiple of the step (halves up); a step below 1 leaves it. */
	public static int roundInt( int value, int step ) {
		return step < 1 ? value : Math.round( (float) value / step ) * step;
	}

	/** The text, or the other when it is null or empty. */
	public static String onEmpty( String text, String other ) {
		return isEmpty( text ) ? other : text;
	}

	/** The object, or the other when it is null. */
	public static <T> T onNull( T object, T other ) {
		return object != null ? object : other;
	}

	/** The text, or "" for null. */
	public static String safe( String text ) {
		return text == null ? "" : text;
	}

	public static List<String> tokenize( String text, String delimiters ) {
		List<String> tokens = new ArrayList<>();
		for( StringTokenizer tokenizer = new StringTokenizer( text, delimiters ); tokenizer.hasMoreTokens(); ) {
			tokens.add( tokenizer.nextToken() );
		}
		return tokens;
	}
}
