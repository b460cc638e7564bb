// Stand-in for the host framework (com.infodesire), which can't be had: a recipient by mail address.
package com.infodesire.v20.mail.mail2.recipient;

import com.infodesire.v20.mail.mail2.MailRecipient;

public class EMailRecipient implements MailRecipient {

	private final String address;

	public EMailRecipient( String address ) {
		this.address = address;
	}

	/** The address, as the mail keeps its recipients. */
	@Override
	public String toString() {
		return address;
	}
}
