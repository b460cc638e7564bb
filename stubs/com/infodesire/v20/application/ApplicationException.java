// Stand-in for the host framework (com.infodesire), which can't be had.
package com.infodesire.v20.application;

import com.infodesire.v20.locale.LocalizeableObject;

public class ApplicationException extends BsmException {

	/** The message in the host's language. */
	public ApplicationException( LocalizeableObject message ) {
		super( message.toString() );
	}

	public ApplicationException( String message ) {
		super( message );
	}

	/** The cause's message, with the cause. */
	public ApplicationException( Throwable cause ) {
		super( String.valueOf( cause.getMessage() ), cause );
	}

	public ApplicationException( String message, Throwable cause ) {
		super( message, cause );
	}
}
