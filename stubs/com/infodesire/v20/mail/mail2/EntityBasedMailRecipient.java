// Stand-in for the host framework (com.infodesire), which can't be had: a recipient given by the
// document (an employee or person) it is reached through.
package com.infodesire.v20.mail.mail2;

import com.infodesire.v20.document.DocumentLink;

public interface EntityBasedMailRecipient extends MailRecipient {

	DocumentLink getEntityLink();
}
