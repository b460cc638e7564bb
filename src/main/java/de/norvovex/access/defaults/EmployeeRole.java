package de.norvovex.access.defaults;

import com.infodesire.v20.access.AccessManager;
import com.infodesire.v20.access.Group;
import com.infodesire.v20.access.persistence.RoleLink;
import com.infodesire.v20.application.components.ServerComponent;

/**
 * The default access role of employees, registered at the start. Its group is the client's group
 * named "Employee" (a guessed name, after the role).
 */
public class EmployeeRole implements ServerComponent {

	/** The group of the role, guessed after the role's name. */
	private static final String GROUP_NAME = "Employee";

	/** The client's group of the role; null while the client has none. */
	public Group getGroup( String clientId ) {
		// Looked up per client and by this fixed name only, so a client whose group is named
		// otherwise gets null.
		return AccessManager.getInstance().getGroupByName( clientId, GROUP_NAME );
	}

	/** The reference to the client's group of the role. */
	public RoleLink getRoleLink( String clientId ) {
		// The link is built from whatever getGroup answers, including null when the client has no
		// such group.
		return new RoleLink( getGroup( clientId ) );
	}
}
