// Stand-in for the host framework (com.infodesire), which can't be had: an auto number's format
// that can't be read.
package com.infodesire.v20.util.autonumber;

public class FormatException extends Exception {

	public FormatException( String message ) {
		super( message );
	}
}
