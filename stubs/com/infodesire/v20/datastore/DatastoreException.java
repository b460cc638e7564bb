// Stand-in for the host framework (com.infodesire), which can't be had.
package com.infodesire.v20.datastore;

public class DatastoreException extends com.infodesire.v20.application.BsmException {

	public DatastoreException( String message ) {
		super( message );
	}

	public DatastoreException( com.infodesire.v20.locale.LocalizedString message ) {
		super( message.toString() );
	}

	public DatastoreException( String message, Throwable cause ) {
		super( message, cause );
	}

	public DatastoreException( Throwable cause ) {
		super( cause.getMessage(), cause );
	}
}
