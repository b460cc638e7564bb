// Stand-in for the host framework (com.infodesire), which can't be had: the host's checked exception.
package com.infodesire.v20.util;

public class BaseException extends Exception {

	public BaseException( Throwable cause ) {
		super( cause );
	}
}
