// Stand-in for the host framework (com.infodesire), which can't be had: a mail of parts.
package com.infodesire.v20.mail.mail2;

import com.infodesire.v20.mail.mail2.base.SimpleMailPart;
import com.infodesire.v20.mail.mail2.persistency.PersistentMail;

public interface Mail {

	void addPart( SimpleMailPart part );

	/** The mail as it is kept in a folder of the datastore. */
	PersistentMail toPersistentMail();
}
