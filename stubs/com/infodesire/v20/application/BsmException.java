// Stand-in for the host framework (com.infodesire), which can't be had: base of the host's exceptions.
package com.infodesire.v20.application;

public class BsmException extends Exception {

	public BsmException( String message ) {
		super( message );
	}

	public BsmException( String message, Throwable cause ) {
		super( message, cause );
	}
}
