// Stand-in for the host framework (com.infodesire), which can't be had: storing a file would pass the
// archive's quota.
package com.infodesire.v20.flyer2;

public class QuotaException extends Exception {

	public QuotaException( String message ) {
		super( message );
	}
}
