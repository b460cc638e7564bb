// Stand-in for the host framework (com.infodesire), which can't be had: looks a single document up
// by a query.
package com.infodesire.v20.datastore;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.CollectionDocument;

public class Find {

	/** The link to the first document the query finds; null when it finds none. */
	public static com.infodesire.v20.document.DocumentLink findFirst( Application application, Query query ) {
		CollectionDocument found = application.performQuery( query );
		return found.getDocumentCount() == 0 ? null : found.getDocument( 0 ).createDocumentLink();
	}
}
