// Stand-in for the host framework (com.infodesire), which can't be had: a mail's sender and recipients.
package com.infodesire.v20.mail.mail2.base;

import com.infodesire.v20.mail.mail2.MailEnvelope;
import com.infodesire.v20.mail.mail2.MailRecipient;

import java.util.ArrayList;
import java.util.List;

public class SimpleMailEnvelope implements MailEnvelope {

	private final List<MailRecipient> recipients = new ArrayList<>();

	public SimpleMailEnvelope( MailRecipient sender ) {
	}

	@Override
	public void addRecipient( MailRecipient recipient ) {
		recipients.add( recipient );
	}

	@Override
	public List<MailRecipient> getRecipients() {
		return recipients;
	}
}
