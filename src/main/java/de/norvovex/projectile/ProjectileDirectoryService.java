package de.norvovex.projectile;

import com.infodesire.v20.access.DirectoryService;
import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;

/**
 * The users of the employees, as the host's directory service keeps them.
 */
public class ProjectileDirectoryService {

	private ProjectileDirectoryService() {
	}

	/** The user of the employee; null when the employee has none. */
	public static User getUserIdForEmployee( Document employee ) {
		Application application = employee.getApplication();
		return application.getComponentOfType( DirectoryService.class ).getUser( application.getClientId(), employee );
	}
}
