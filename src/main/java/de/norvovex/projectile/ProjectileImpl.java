package de.norvovex.projectile;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.License;

/**
 * Implementation of the central component, bound to the application it serves.
 */
public class ProjectileImpl implements Projectile {

	private final Application application;

	public ProjectileImpl( Application application ) {
		this.application = application;
	}

	/** The component the application holds. */
	public static Projectile getInstance( Application application ) {
		return application.getComponentOfType( Projectile.class );
	}

	@Override
	public int getAmountLicenses() {
		return License.getUsers();
	}

	@Override
	public int getAmountTopProjects() {
		return License.getTopProjects();
	}

	@Override
	public Application getApplication() {
		return application;
	}

}
