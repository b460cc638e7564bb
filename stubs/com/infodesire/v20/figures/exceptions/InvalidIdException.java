// Stand-in for the host framework (com.infodesire), which can't be had: no figure is known under the
// names asked for.
package com.infodesire.v20.figures.exceptions;

public class InvalidIdException extends Exception {

	public InvalidIdException( String message ) {
		super( message );
	}
}
