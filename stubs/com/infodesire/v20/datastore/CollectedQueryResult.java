// Stand-in for the host framework (com.infodesire), which can't be had: a query iterator that collects
// the found documents into a list document.
package com.infodesire.v20.datastore;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;

public class CollectedQueryResult implements QueryIterator {

	private final CollectionDocument data;

	public CollectedQueryResult( Application application ) {
		data = new CollectionDocument( application );
	}

	public CollectionDocument getData() {
		return data;
	}

	@Override
	public boolean iterate( Document document, boolean copy ) {
		data.addDocument( document );
		return true;
	}
}
