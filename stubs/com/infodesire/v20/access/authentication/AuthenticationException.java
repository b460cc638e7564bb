// Stand-in for the host framework (com.infodesire), which can't be had: a login refused.
package com.infodesire.v20.access.authentication;

import com.infodesire.v20.locale.LocalizeableObject;

public class AuthenticationException extends Exception {

	private final LocalizeableObject messageObject;

	public AuthenticationException( LocalizeableObject messageObject ) {
		super( messageObject == null ? null : messageObject.toString() );
		this.messageObject = messageObject;
	}

	public LocalizeableObject getMessageObject() {
		return messageObject;
	}
}
