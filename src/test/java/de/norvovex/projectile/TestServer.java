package de.norvovex.projectile;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.application.components.Component;
import com.infodesire.v20.application.components.impl.AbstractComponentRepository;

import java.util.Set;

/** Boots the server stand-in once for the tests. */
public final class TestServer {

	public static class EmptyRepository extends AbstractComponentRepository {
		@Override
		protected void addClasses( Set<Class<? extends Component>> classes ) {
			classes.add( ProjectileServerImpl.class );
		}
	}

	private TestServer() {
	}

	public static synchronized Application application() throws ReflectiveOperationException {
		if( Server.getServer() == null ) {
			Server.boot( EmptyRepository.class.getName() );
		}
		return Server.getServer().getApplication();
	}
}
