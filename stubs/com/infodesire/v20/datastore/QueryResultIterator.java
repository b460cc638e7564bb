// Stand-in for the host framework (com.infodesire), which can't be had: a query iterator that hands
// each found document to iterateImpl.
package com.infodesire.v20.datastore;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;

public abstract class QueryResultIterator implements QueryIterator {

	protected Application application;

	public QueryResultIterator( Application application, boolean copy ) {
		this.application = application;
	}

	@Override
	public boolean iterate( Document document, boolean copy ) {
		return iterateImpl( document );
	}

	/** Takes the found document; false stops the query. */
	public abstract boolean iterateImpl( Document document );
}
