// Stand-in for the host framework (com.infodesire), which can't be had: base of the host's exceptions.
// Unchecked: the project's code both catches them around calls and lets them pass calls undeclared.
package com.infodesire.v20.application;

public class BsmException extends RuntimeException {

	public BsmException( String message ) {
		super( message );
	}

	public BsmException( String message, Throwable cause ) {
		super( message, cause );
	}
}
