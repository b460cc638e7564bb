// Stand-in for the host framework (com.infodesire), which can't be had: what a query hands its found
// documents to, one by one.
package com.infodesire.v20.datastore;

import com.infodesire.v20.document.Document;

public interface QueryIterator {

	/** Takes the found document (copy: the iterator may keep it); false stops the query. */
	boolean iterate( Document document, boolean copy );
}
