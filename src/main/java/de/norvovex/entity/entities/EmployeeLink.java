package de.norvovex.entity.entities;

import com.infodesire.v20.document.DocumentLink;

/**
 * A link to an employee document.
 */
public class EmployeeLink {

	/**
	 * Only carries the link; nothing here loads or checks the employee.
	 */
	private final DocumentLink link;

	public EmployeeLink( DocumentLink link ) {
		this.link = link;
	}

	public DocumentLink getDocumentLink() {
		return link;
	}
}
