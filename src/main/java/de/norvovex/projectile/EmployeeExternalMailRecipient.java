package de.norvovex.projectile;

import com.infodesire.v20.access.DirectoryService;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.mail.mail2.MailRecipient;

/**
 * An employee as recipient of an e-mail, sent to the address stored with the employee.
 */
public class EmployeeExternalMailRecipient implements MailRecipient {

	private final String clientId;
	private final DocumentLink employee;

	public EmployeeExternalMailRecipient( DirectoryService directoryService, String clientId, DocumentLink employee ) {
		this.clientId = clientId;
		this.employee = employee;
	}

	@Override
	public String toString() {
		// The prefix "email:" keeps this apart from the internal recipient of the same client and
		// employee, whose text starts "internal:".
		return "email:" + clientId + ":" + employee;
	}
}
