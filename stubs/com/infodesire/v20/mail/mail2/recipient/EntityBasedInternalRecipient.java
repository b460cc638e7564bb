// Stand-in for the host framework (com.infodesire), which can't be had: an internal mail recipient,
// the user of an employee document.
package com.infodesire.v20.mail.mail2.recipient;

import com.infodesire.v20.access.AccessManager;
import com.infodesire.v20.access.DirectoryService;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.mail.mail2.MailRecipient;

public class EntityBasedInternalRecipient implements com.infodesire.v20.mail.mail2.EntityBasedMailRecipient {

	private final DocumentLink employee;

	public EntityBasedInternalRecipient( String clientId, DirectoryService directoryService, AccessManager accessManager,
		DocumentLink employee ) {
		this.employee = employee;
	}

	@Override
	public DocumentLink getEntityLink() {
		return employee;
	}

	/** The employee, as the mail keeps its recipients. */
	@Override
	public String toString() {
		return employee.toString();
	}
}
