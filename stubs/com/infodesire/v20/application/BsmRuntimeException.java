// Stand-in for the host framework (com.infodesire), which can't be had: an unchecked error that says
// what was being done when its cause was thrown.
package com.infodesire.v20.application;

import com.infodesire.v20.locale.LocalizeableObject;

public class BsmRuntimeException extends RuntimeException {

	public BsmRuntimeException( Throwable cause, LocalizeableObject message ) {
		super( String.valueOf( message ), cause );
	}
}
