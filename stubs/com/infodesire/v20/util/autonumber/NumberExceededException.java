// Stand-in for the host framework (com.infodesire), which can't be had: an auto number beyond the
// highest its format holds.
package com.infodesire.v20.util.autonumber;

public class NumberExceededException extends AutoNumberException {

	public NumberExceededException( String message ) {
		super( message );
	}
}
