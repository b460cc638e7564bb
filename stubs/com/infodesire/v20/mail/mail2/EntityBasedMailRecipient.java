// Stand-in for the host framework (com.infodesire), which can't be had: a mail recipient given by a
// document (an employee, a contact).
package com.infodesire.v20.mail.mail2;

import com.infodesire.v20.document.DocumentLink;

public interface EntityBasedMailRecipient extends MailRecipient {

	DocumentLink getEntityLink();
}
