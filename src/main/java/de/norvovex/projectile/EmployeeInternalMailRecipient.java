package de.norvovex.projectile;

import com.infodesire.v20.access.AccessManager;
import com.infodesire.v20.access.DirectoryService;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.mail.mail2.MailRecipient;

/**
 * An employee as recipient of an internal mail, delivered to the employee's user in the client.
 */
public class EmployeeInternalMailRecipient implements MailRecipient {

	private final String clientId;
	private final DocumentLink employee;

	public EmployeeInternalMailRecipient( String clientId, DirectoryService directoryService, AccessManager accessManager, DocumentLink employee ) {
		this.clientId = clientId;
		this.employee = employee;
	}

	@Override
	public String toString() {
		// The prefix "internal:" keeps this apart from the external recipient of the same client
		// and employee, whose text starts "email:".
		return "internal:" + clientId + ":" + employee;
	}
}
