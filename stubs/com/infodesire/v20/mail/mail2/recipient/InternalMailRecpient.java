// Stand-in for the host framework (com.infodesire), which can't be had: a recipient by its user of
// the host, reached in the application's inbox.
package com.infodesire.v20.mail.mail2.recipient;

import com.infodesire.v20.access.AccessManager;
import com.infodesire.v20.access.User;
import com.infodesire.v20.mail.mail2.MailRecipient;

public class InternalMailRecpient implements MailRecipient {

	private final User user;

	public InternalMailRecpient( AccessManager accessManager, User user ) {
		this.user = user;
	}

	@Override
	public User getUser() {
		return user;
	}

	/** The user's login, as the mail keeps its recipients. */
	@Override
	public String toString() {
		return user == null ? "" : user.getLogin();
	}
}
