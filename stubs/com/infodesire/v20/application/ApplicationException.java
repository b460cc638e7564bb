// Stand-in for the host framework (com.infodesire), which can't be had.
package com.infodesire.v20.application;

public class ApplicationException extends BsmException {

	public ApplicationException( String message ) {
		super( message );
	}

	public ApplicationException( String message, Throwable cause ) {
		super( message, cause );
	}
}
