// Stand-in for the host framework (com.infodesire), which can't be had: the reference to a role, a
// group whose "Group" document the rights datastore keeps under the group's id.
package com.infodesire.v20.access.persistence;

import com.infodesire.v20.access.Group;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.DocumentLink;

public class RoleLink {

	private final Group group;

	public RoleLink( Group group ) {
		this.group = group;
	}

	/** The link to the group's document in the rights datastore. */
	public DocumentLink getDocumentLink( Application application ) {
		return new DocumentLink( "Rights", "Group", String.valueOf( group.getId() ) );
	}
}
