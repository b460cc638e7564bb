package de.norvovex.projectile;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.ServerComponent;

/**
 * The central component as the server creates it at its start.
 */
public class ProjectileServerImpl extends ProjectileImpl implements ServerComponent {

	public ProjectileServerImpl( Application application ) {
		super( application );
	}

}
