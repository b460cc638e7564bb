// Stand-in for the host framework (com.infodesire), which can't be had: the pool that tells a
// client's open views which stored documents changed; the stand-in keeps the last change of each.
package com.infodesire.v20.application;

import com.infodesire.v20.datastore.Datastore;
import com.infodesire.v20.datastore.PersistenceAction;
import com.infodesire.v20.document.DocumentLink;

import java.util.HashMap;
import java.util.Map;

public class DocumentPool {

	private final Map<String, Map<DocumentLink, PersistenceAction>> changes = new HashMap<>();

	/** Tells the client's views that the document of the datastore was changed so. */
	public synchronized void put( String clientId, DocumentLink link, Datastore datastore, PersistenceAction action ) {
		changes.computeIfAbsent( clientId, client -> new HashMap<>() ).put( link, action );
	}
}
