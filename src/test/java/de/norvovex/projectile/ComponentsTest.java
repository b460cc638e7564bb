package de.norvovex.projectile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.application.components.Component;
import com.infodesire.v20.document.Value;

import de.norvovex.workflow.constants.ProjectileWorkflow;

import java.util.Set;

import org.junit.jupiter.api.Test;

class ComponentsTest {

	/** The start creates every registered component, and each is reachable by its type. */
	@Test
	void registeredComponentsAreCreatedAndReachable() throws Exception {
		Application application = TestServer.application();
		Set<Class<? extends Component>> registered = new ProjectileServerComponents().getClasses();
		for( Class<? extends Component> type : registered ) {
			// The type name as message names the component that is missing.
			assertNotNull( application.getComponentOfType( type ), type.getName() );
		}
		// Same size: the server runs no component beyond the registered set.
		assertEquals( registered.size(), Server.getServer().getComponents().size() );
		// The workflow collection must hold TimetrackingConfirmation once the start is done.
		assertTrue( Server.getServerCollectionManager().getCollection( null, ProjectileWorkflow.NAME )
			.contains( new Value( "TimetrackingConfirmation" ) ) );
	}

	/** The licence figures come from the host's licence: the checks stay in force at one. */
	@Test
	void licenceFiguresAreOne() throws Exception {
		Projectile projectile = TestServer.application().getComponentOfType( Projectile.class );
		assertEquals( 1, projectile.getAmountLicenses() );
		assertEquals( 1, projectile.getAmountTopProjects() );
	}
}
