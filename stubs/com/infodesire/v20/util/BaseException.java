// Stand-in for the host framework (com.infodesire), which can't be had: the host's base exception,
// unchecked (callers both catch it where nothing declares it and leave it out of their throws).
package com.infodesire.v20.util;

public class BaseException extends RuntimeException {

	public BaseException( Throwable cause ) {
		super( cause );
	}
}
