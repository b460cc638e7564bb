// Stand-in for the host framework (com.infodesire), which can't be had: the application's named
// value collections, the choices a field of a view offers, kept in memory by name.
package com.infodesire.v20.datastore;

import com.infodesire.v20.document.ValueList;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CollectionManager {

	private final Map<String, ValueList> collections = new ConcurrentHashMap<>();

	/** The collection of the name; null when none was set. */
	public ValueList get( String name ) {
		return collections.get( name );
	}

	/** Whether a collection of the name was set. */
	public boolean has( String name ) {
		return collections.containsKey( name );
	}

	/** The collection of the name; an unknown name gets a new empty one. */
	public ValueList getCollection( String name ) {
		return collections.computeIfAbsent( name, key -> new ValueList() );
	}

	public void put( String name, ValueList collection ) {
		setCollection( name, collection );
	}

	/** Drops the collection of the name. */
	public void remove( String name ) {
		collections.remove( name );
	}

	public void setCollection( String name, ValueList collection ) {
		collections.put( name, collection );
	}
}
