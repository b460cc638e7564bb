// Stand-in for the host framework (com.infodesire), which can't be had: a chain of links that leads
// back to where it started.
package com.infodesire.v20.document;

import com.infodesire.v20.datastore.DatastoreException;

public class CircleException extends DatastoreException {

	public CircleException( String message ) {
		super( message );
	}
}
