// Stand-in for the host framework (com.infodesire), which can't be had: helpers on collections.
package com.infodesire.v20.util;

import java.util.Collection;

public final class CollectionUtils {

	private CollectionUtils() {
	}

	/** Adds the elements the iterator gives to the collection; answers the collection. */
	public static <T> Collection<T> add( Collection<T> collection, java.util.Iterator<? extends T> elements ) {
		elements.forEachRemaining( collection::add );
		return collection;
	}

	/** The entries the regular expression matches whole, in their order, in a new collection. */
	public static Collection<String> getEntriesMatching( Collection<String> entries, String regex ) {
		Collection<String> matching = new java.util.ArrayList<>();
		for( String entry : entries ) {
			if( entry.matches( regex ) ) {
				matching.add( entry );
			}
		}
		return matching;
	}

	/** The elements of the first collection the second does not hold, in their order, in a new collection. */
	public static <T> Collection<T> subtract( Collection<? extends T> elements, Collection<?> removed ) {
		Collection<T> rest = new java.util.ArrayList<>();
		for( T element : elements ) {
			if( !removed.contains( element ) ) {
				rest.add( element );
			}
		}
		return rest;
	}

	/** The sum of the numbers; a missing one counts 0. */
	public static double sumDouble( Collection<Double> numbers ) {
		double sum = 0;
		for( Double number : numbers ) {
			sum += number == null ? 0 : number;
		}
		return sum;
	}

	/** The elements as text, joined by the separator. */
	public static String toString( Collection<?> elements, String separator ) {
		StringBuilder text = new StringBuilder();
		for( Object element : elements ) {
			if( text.length() > 0 ) {
				text.append( separator );
			}
			text.append( element );
		}
		return text.toString();
	}
}
