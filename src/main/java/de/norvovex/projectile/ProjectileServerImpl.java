package de.norvovex.projectile;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.ServerComponent;

import org.picocontainer.Startable;

/**
 * The central component as the server creates it at its start. Once the server's components are
 * up it brings the stored data to the current layout (AutoUpdate).
 */
public class ProjectileServerImpl extends ProjectileImpl implements ServerComponent, Startable {

	public ProjectileServerImpl( Application application ) {
		super( application );
	}

	/**
	 * A failed update is logged; the server still starts.
	 */
	@Override
	public void start() {
		// Every exception is caught so that a failing update cannot stop the server from starting.
		try {
			new AutoUpdate( getApplication(), this ).autoUpdate();
		} catch( Exception ex ) {
			getApplication().log( ex );
		}
	}

	@Override
	public void stop() {
	}

}
