// Stand-in for the host framework (com.infodesire), which can't be had: the server's named value
// collections (lists of choices), kept in memory by name.
package com.infodesire.v20.application;

import com.infodesire.v20.document.ValueList;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServerCollectionManager {

	private final Map<String, ValueList> collections = new ConcurrentHashMap<>();

	/** The collection of the name; the stand-in keeps one for all clients. */
	public ValueList getCollection( String clientId, String name ) {
		return collections.computeIfAbsent( name, key -> new ValueList() );
	}

	public void register( String name, ValueList collection ) {
		collections.put( name, collection );
	}
}
