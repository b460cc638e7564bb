// Stand-in for the host framework (com.infodesire), which can't be had: an external mail recipient,
// the mail address of a person document.
package com.infodesire.v20.mail.mail2.recipient;

import com.infodesire.v20.access.DirectoryService;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.mail.mail2.MailRecipient;

public class EntityBasedExternalRecipient implements com.infodesire.v20.mail.mail2.EntityBasedMailRecipient {

	private final DocumentLink person;

	public EntityBasedExternalRecipient( DirectoryService directoryService, String clientId, DocumentLink person ) {
		this.person = person;
	}

	@Override
	public DocumentLink getEntityLink() {
		return person;
	}

	/** The person, as the mail keeps its recipients. */
	@Override
	public String toString() {
		return person.toString();
	}
}
