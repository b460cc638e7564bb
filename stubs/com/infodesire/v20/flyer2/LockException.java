// Stand-in for the host framework (com.infodesire), which can't be had: a file is locked by
// another user or program.
package com.infodesire.v20.flyer2;

public class LockException extends Exception {

	public LockException( String message ) {
		super( message );
	}
}
