// Stand-in for the host framework (com.infodesire), which can't be had: documents handed to a
// report.
package com.infodesire.v20.document.base;

import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;

import java.util.List;

public class DocumentList {

	private CollectionDocument documents;

	/** An empty list, filled with add. */
	public DocumentList() {
	}

	public DocumentList( CollectionDocument documents ) {
		this.documents = documents;
	}

	public void add( Document document ) {
		if( documents == null ) {
			documents = new CollectionDocument( document.getApplication() );
		}
		documents.addDocument( document );
	}

	public List<Document> getDocuments() {
		return documents.getDocuments();
	}
}
