// Stand-in for the host framework (com.infodesire), which can't be had: the documents a transaction
// works on before they are stored, by link.
package com.infodesire.v20.application;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;

import java.util.HashMap;
import java.util.Map;

public class WorkContext {

	private final Map<DocumentLink, Document> documents = new HashMap<>();

	/** The document of the link as the transaction holds it; null when it holds none. */
	public Document getContextDocument( DocumentLink link ) {
		return documents.get( link );
	}
}
