// Stand-in for the host framework (com.infodesire), which can't be had: reading or writing failed.
package com.infodesire.v20.util;

public class BaseIOException extends BaseException {

	public BaseIOException( Throwable cause ) {
		super( cause );
	}
}
