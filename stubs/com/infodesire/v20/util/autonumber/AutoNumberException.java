// Stand-in for the host framework (com.infodesire), which can't be had: an auto number that can't
// be given.
package com.infodesire.v20.util.autonumber;

public class AutoNumberException extends com.infodesire.v20.application.BsmException {

	public AutoNumberException( String message ) {
		super( message );
	}
}
