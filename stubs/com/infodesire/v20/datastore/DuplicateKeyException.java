// Stand-in for the host framework (com.infodesire), which can't be had.
package com.infodesire.v20.datastore;

/** A document could not be stored because another holds the same key. */
public class DuplicateKeyException extends DatastoreException {

	public DuplicateKeyException( String message ) {
		super( message );
	}
}
