// Stand-in for the host framework (com.infodesire), which can't be had: the sender and recipients of a mail.
package com.infodesire.v20.mail.mail2;

import java.util.List;

public interface MailEnvelope {

	void addRecipient( MailRecipient recipient );

	List<MailRecipient> getRecipients();
}
