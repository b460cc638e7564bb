// Stand-in for the host framework (com.infodesire), which can't be had: the mails a timed action
// collects during its run; the host sends them after the run.
package com.infodesire.v20.timedaction;

import com.infodesire.v20.mail.mail2.MailRecipient;

import java.util.ArrayList;
import java.util.List;

public class CollectedMails {

	/** One collected mail. */
	public static class Mail {
		public final MailRecipient recipient;
		public final String subject;
		public final String shortText;
		public final String text;

		Mail( MailRecipient recipient, String subject, String shortText, String text ) {
			this.recipient = recipient;
			this.subject = subject;
			this.shortText = shortText;
			this.text = text;
		}
	}

	private final List<Mail> mails = new ArrayList<>();

	public void add( MailRecipient recipient, String subject, String shortText, String text ) {
		mails.add( new Mail( recipient, subject, shortText, text ) );
	}

	public List<Mail> getMails() {
		return mails;
	}
}
