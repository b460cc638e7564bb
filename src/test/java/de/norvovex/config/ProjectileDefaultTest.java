package de.norvovex.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

/**
 * Checks that the settings follow the Projectile/Default configuration.
 */
class ProjectileDefaultTest {

	/** The central component answers the settings of the "Projectile"/"Default" configuration. */
	@Test
	void settingsComeFromTheConfiguration() throws Exception {
		Application application = TestServer.application();
		ProjectileDefault settings = application.getComponentOfType( Projectile.class ).getSettings();
		Document config = ConfigDatastore.readConfigDocument( "Projectile", "Default" );
		// 3 is the value before any change.
		assertEquals( 3, settings.getMaxJobsPerDay() );
		config.setValue( "MaxJobsPerDay", new Value( 5 ) );
		config.setValue( "AllowSeveralOffers", new Value( true ) );
		// Changes to the configuration reach the settings only on reload.
		settings.reload();
		try {
			assertEquals( 5, settings.getMaxJobsPerDay() );
			assertTrue( settings.getAllowSeveralOffers() );
			// A key removed from the configuration keeps the value loaded before.
			config.removeValue( "AllowSeveralOffers" );
			settings.reload();
			assertTrue( settings.getAllowSeveralOffers() );
		} finally {
			config.removeValue( "MaxJobsPerDay" );
			// Set to false rather than removed, because a removed key would keep true.
			config.setValue( "AllowSeveralOffers", new Value( false ) );
			settings.reload();
		}
	}
}
