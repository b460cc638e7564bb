package de.norvovex.projectile;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.Component;

/**
 * The central component of the project: views and listeners fetch it with
 * application.getComponentOfType( Projectile.class ).
 */
public interface Projectile extends Component {

	/** Number of user licences; 0 means the number of users is not checked. */
	int getAmountLicenses();

	/** Number of licensed top projects; 0 means the number is not checked. */
	int getAmountTopProjects();

	Application getApplication();

}
