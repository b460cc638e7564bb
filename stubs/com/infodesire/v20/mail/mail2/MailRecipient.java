// Stand-in for the host framework (com.infodesire), which can't be had: the recipient of a mail.
package com.infodesire.v20.mail.mail2;

public interface MailRecipient {

	/** The user of the host the mail goes to; null for a recipient who is none. */
	default com.infodesire.v20.access.User getUser() {
		return null;
	}
}
