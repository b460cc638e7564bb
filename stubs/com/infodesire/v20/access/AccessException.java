// Stand-in for the host framework (com.infodesire), which can't be had: access refused.
package com.infodesire.v20.access;

public class AccessException extends com.infodesire.v20.application.BsmException {

	public AccessException( String message ) {
		super( message );
	}
}
