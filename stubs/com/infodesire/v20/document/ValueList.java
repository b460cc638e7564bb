// Stand-in for the host framework (com.infodesire), which can't be had: an ordered list of values.
package com.infodesire.v20.document;

import com.infodesire.v20.application.Application;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class ValueList implements Iterable<Value>, Serializable {

	private final List<Value> values = new ArrayList<>();
	private final Set<Integer> selected = new TreeSet<>();

	public ValueList() {
	}

	public ValueList( Application application ) {
	}

	/** A list of the values of the collection (values, any other object as its text). */
	public ValueList( java.util.Collection<?> values ) {
		for( Object value : values ) {
			this.values.add( value instanceof Value ? (Value) value : new Value( String.valueOf( value ) ) );
		}
	}

	public ValueList( ValueList other ) {
		for( Value value : other ) {
			values.add( new Value( value ) );
		}
	}

	public void add( Value value ) {
		values.add( value );
	}

	/** Puts the value at the index; those from there on move one back. */
	public void add( int index, Value value ) {
		values.add( index, value );
	}

	/** Adds a text. */
	public void add( String text ) {
		add( new Value( text ) );
	}

	/** Adds the value; with mode 1 only when it is not in the list yet, as add( ValueList, copy, mode ). */
	public void add( Value value, byte flag ) {
		if( flag != 1 || !contains( value ) ) {
			add( value );
		}
	}

	public void add( DocumentLink link ) {
		values.add( new Value( link ) );
	}

	/** Adds a link to the document. */
	public void add( com.infodesire.v20.document.Document document ) {
		add( document.createDocumentLink() );
	}

	/** Adds the values of the other list. */
	public void add( ValueList other, boolean copy ) {
		add( other, copy, (byte) 0 );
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

	/** Adds the values, in their order. */
	public void addAll( java.util.Collection<Value> others ) {
		for( Value value : others ) {
			add( value );
		}
	}

	/** Adds the values of the other list. */
	public void addAll( ValueList other ) {
		add( other, false );
	}

	public Value get( int index ) {
		return values.get( index );
	}

	/** The index of the value in the list; -1 when it is not in it. */
	public int getIndex( Value value ) {
		for( int i = 0; i < size(); i++ ) {
			if( get( i ).equals( value ) ) {
				return i;
			}
		}
		return -1;
	}

	public DocumentLink getDocumentLink( int index ) {
		return values.get( index ).documentLinkValue();
	}

	/** The user ticks or unticks the entry in the view's list. */
	/** Ticks all entries, or none. */
	public void selectAll( boolean on ) {
		for( int i = 0; i < size(); i++ ) {
			setSelected( i, on );
		}
	}

	public void setSelected( int index, boolean on ) {
		if( on ) {
			selected.add( index );
		} else {
			selected.remove( index );
		}
	}

	/** Sorts the entries by what the user sees: a link by its document's name, else the value. */
	/** Sorts the values by their natural order. */
	public void sort() {
		values.sort( null );
	}

	public void sort( Application application ) {
		values.sort( Comparator.comparing( value -> caption( application, value ) ) );
	}

	/** Sorts the links by the order of their documents; values that are no links keep their places among each other. */
	public void sort( Comparator<Document> comparator ) {
		values.sort( ( one, other ) -> {
			Document first = document( one );
			Document second = document( other );
			return first == null || second == null ? 0 : comparator.compare( first, second );
		} );
	}

	/**
	 * Sorts the values by the comparator of values (declared by a type variable, so that it stands
	 * beside sort( Comparator<Document> )).
	 */
	public <C extends Object & Comparator<Value>> void sort( C comparator ) {
		values.sort( comparator );
	}

	private static Document document( Value value ) {
		try {
			return value.documentLinkValue() == null ? null : value.documentLinkValue().getDocument();
		} catch( Exception ex ) {
			return null;
		}
	}

	private static String caption( Application application, Value value ) {
		DocumentLink link = value.documentLinkValue();
		if( link == null ) {
			return value.stringValue();
		}
		try {
			return application.getDocument( link ).getDisplayName();
		} catch( Exception ex ) {
			return link.toString();
		}
	}

	/** The values, as a list of their own. */
	public List<Value> toList() {
		return new ArrayList<>( values );
	}

	/** The values, as a vector. */
	public java.util.Vector<Value> asVector() {
		return new java.util.Vector<>( values );
	}

	/** The entries the user ticked. */
	public ValueList getSelected() {
		ValueList ticked = new ValueList();
		for( int index : selected ) {
			ticked.add( values.get( index ) );
		}
		return ticked;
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

	/** Whether every value of the other list is in this list. */
	public boolean containsAll( ValueList other ) {
		return values.containsAll( other.values );
	}

	/** Whether the lists share a value. */
	public boolean containsAny( ValueList other ) {
		for( Value value : other ) {
			if( values.contains( value ) ) {
				return true;
			}
		}
		return false;
	}

	/** The index of the value in the list, -1 when it is not in it. */
	public int find( Value value ) {
		return values.indexOf( value );
	}

	/** An empty list counts as no value. */
	public boolean isNull() {
		return values.isEmpty();
	}

	/** Whether the user ticked the entry in the view's list. */
	public boolean isSelected( int index ) {
		return selected.contains( index );
	}

	public Value remove( int index ) {
		return values.remove( index );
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
