// Stand-in for the host framework (com.infodesire), which can't be had: documents handed to a
// report.
package com.infodesire.v20.document.base;

import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;

import java.util.List;

public class DocumentList {

	private final CollectionDocument documents;

	public DocumentList( CollectionDocument documents ) {
		this.documents = documents;
	}

	public List<Document> getDocuments() {
		return documents.getDocuments();
	}
}
