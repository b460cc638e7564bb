// Stand-in for the host framework (com.infodesire), which can't be had: an ordered list of values.
package com.infodesire.v20.document;

import com.infodesire.v20.application.Application;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ValueList implements Iterable<Value>, Serializable {

	private final List<Value> values = new ArrayList<>();

	public ValueList() {
	}

	public ValueList( Application application ) {
	}

	public ValueList( ValueList other ) {
		for( Value value : other ) {
			values.add( new Value( value ) );
		}
	}

	public void add( Value value ) {
		values.add( value );
	}

	public void add( DocumentLink link ) {
		values.add( new Value( link ) );
	}

	/**
	 * Adds the values of the other list; with mode 1 only those not in this list yet. The stand-in
	 * always adds copies, so the copy flag changes nothing.
	 */
	public void add( ValueList other, boolean copy, byte mode ) {
		for( Value value : other ) {
			if( mode != 1 || !contains( value ) ) {
				values.add( new Value( value ) );
			}
		}
	}

	public Value get( int index ) {
		return values.get( index );
	}

	public DocumentLink getDocumentLink( int index ) {
		return values.get( index ).documentLinkValue();
	}

	public int size() {
		return values.size();
	}

	public boolean isEmpty() {
		return values.isEmpty();
	}

	public boolean contains( Value value ) {
		return values.contains( value );
	}

	public boolean remove( Value value ) {
		return values.remove( value );
	}

	public void clear() {
		values.clear();
	}

	@Override
	public Iterator<Value> iterator() {
		return values.iterator();
	}

	@Override
	public boolean equals( Object other ) {
		return other instanceof ValueList && values.equals( ( (ValueList) other ).values );
	}

	@Override
	public int hashCode() {
		return values.hashCode();
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
