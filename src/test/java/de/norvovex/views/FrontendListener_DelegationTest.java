package de.norvovex.views;

import static de.norvovex.views.ViewTests.act;
import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class FrontendListener_DelegationTest {

	@Test
	void aStoredDelegationLosesItsDeleteActionWhenDelegationsAreProtected() throws Exception {
		Application application = TestServer.application();
		Document settings = ConfigDatastore.readConfigDocument( "Projectile", "Default" );
		Document stored = saved( application, "Delegation", "Name", "holiday" );
		// ProtectDelegation is set on the shared config, so the finally block switches it off even
		// when an assertion fails.
		try {
			settings.setValue( "ProtectDelegation", new Value( true ) );
			act( stored, "BeforeViewCreation" );
			Document fresh = application.createDocument( "Delegation" );
			act( fresh, "BeforeViewCreation" );

			// Only the stored delegation gets ShowDelete "0". The unsaved one gets no property at
			// all.
			assertEquals( "0", stored.getProperty( "ShowDelete" ).stringValue() );
			assertNull( fresh.getProperty( "ShowDelete" ) );
		} finally {
			settings.setValue( "ProtectDelegation", new Value( false ) );
		}
		// With protection off, a stored delegation also keeps no ShowDelete property.
		Document unprotected = saved( application, "Delegation", "Name", "trip" );
		act( unprotected, "BeforeViewCreation" );
		assertNull( unprotected.getProperty( "ShowDelete" ) );
	}
}
