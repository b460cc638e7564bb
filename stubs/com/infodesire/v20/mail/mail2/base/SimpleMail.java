// Stand-in for the host framework (com.infodesire), which can't be had: a mail of a subject and parts
// to the recipients of its envelope.
package com.infodesire.v20.mail.mail2.base;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.mail.mail2.Mail;
import com.infodesire.v20.mail.mail2.MailEnvelope;
import com.infodesire.v20.mail.mail2.MailRecipient;
import com.infodesire.v20.mail.mail2.persistency.PersistentMail;

import java.util.ArrayList;
import java.util.List;

public class SimpleMail implements Mail {

	private final Application application;
	private final MailEnvelope envelope;
	private final String subject;
	private final byte type;
	private final List<SimpleMailPart> parts = new ArrayList<>();

	public SimpleMail( Application application, MailEnvelope envelope, String subject, byte type ) {
		this.application = application;
		this.envelope = envelope;
		this.subject = subject;
		this.type = type;
	}

	@Override
	public void addPart( SimpleMailPart part ) {
		parts.add( part );
	}

	/** The text parts make the text, one a line; the link parts its references. */
	@Override
	public PersistentMail toPersistentMail() {
		PersistentMail mail = PersistentMail.createNew( application, type, "OUTBOX" );
		mail.setSubject( subject );
		StringBuilder text = new StringBuilder();
		for( SimpleMailPart part : parts ) {
			if( part.getLink() != null ) {
				mail.addReference( part.getLink() );
			} else {
				text.append( text.length() > 0 ? "\n" : "" ).append( part.getText() );
			}
		}
		mail.setText( text.toString() );
		if( envelope != null ) {
			for( MailRecipient recipient : envelope.getRecipients() ) {
				mail.addRecipient( recipient );
			}
		}
		return mail;
	}
}
