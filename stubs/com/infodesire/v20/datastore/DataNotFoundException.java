// Stand-in for the host framework (com.infodesire), which can't be had: no document stored under a link.
package com.infodesire.v20.datastore;

public class DataNotFoundException extends DatastoreException {

	public DataNotFoundException( String message ) {
		super( message );
	}
}
