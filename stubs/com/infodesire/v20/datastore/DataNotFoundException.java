// Stand-in for the host framework (com.infodesire), which can't be had: no document stored under a link.
package com.infodesire.v20.datastore;

public class DataNotFoundException extends DatastoreException {

	/** Nothing is stored under the link. */
	public DataNotFoundException( com.infodesire.v20.document.DocumentLink link ) {
		super( "No document " + link );
	}

	public DataNotFoundException( String message ) {
		super( message );
	}
}
