// Stand-in for the host framework (com.infodesire), which can't be had: a field added to a document
// twice.
package com.infodesire.v20.document;

public class DuplicateValueException extends RuntimeException {

	public DuplicateValueException( String message ) {
		super( message );
	}
}
