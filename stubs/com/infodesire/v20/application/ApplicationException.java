// Stand-in for the host framework (com.infodesire), which can't be had.
package com.infodesire.v20.application;

import com.infodesire.v20.locale.LocalizeableObject;

public class ApplicationException extends BsmException {

	/** The message as given in the user's language; null when given as text. */
	private LocalizeableObject localizedMessage;

	/** The message in the host's language. */
	public ApplicationException( LocalizeableObject message ) {
		super( message.toString() );
		this.localizedMessage = message;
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

	/** The message in the user's language, as the application translates it; a text message as it is. */
	public String getLocalizedMessage( Application application ) {
		return localizedMessage != null ? localizedMessage.toString( application ) : getMessage();
	}
}
