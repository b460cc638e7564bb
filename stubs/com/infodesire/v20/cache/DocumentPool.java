// Stand-in for the host framework (com.infodesire), which can't be had: the cache of loaded documents
// of the clients. The stand-in caches none (each load reads the datastore), so nothing is to drop.
package com.infodesire.v20.cache;

import com.infodesire.v20.document.DocumentLink;

public final class DocumentPool {

	private static final DocumentPool INSTANCE = new DocumentPool();

	private DocumentPool() {
	}

	public static DocumentPool getInstance() {
		return INSTANCE;
	}

	/** Drops the client's cached copy of the document, so the next load reads the stored one. */
	public void uncache( String clientId, DocumentLink link ) {
	}
}
