// Stand-in for the host framework (com.infodesire), which can't be had: a document as a datastore
// loaded it.
package com.infodesire.v20.access;

import com.infodesire.v20.document.Document;

public class LoadedDocument {

	private final Document document;

	public LoadedDocument( Document document ) {
		this.document = document;
	}

	public Document getDocument() {
		return document;
	}
}
