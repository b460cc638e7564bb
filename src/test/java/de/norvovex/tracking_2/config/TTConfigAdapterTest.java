package de.norvovex.tracking_2.config;

import static org.junit.jupiter.api.Assertions.*;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class TTConfigAdapterTest {

	/** The stored "Default" record is the configuration; without one the defaults hold. */
	@Test
	void configIsTheStoredDefaultRecord() throws Exception {
		Application application = TestServer.application();
		TTConfigAdapter adapter = new TTConfigAdapter( application );
		assertTrue( adapter.getConfig().getUseFeature() );
		assertEquals( "scripts/TimeTrackerConfiguration.js", adapter.getConfig().getConfigurationScript() );

		Document document = application.createDocument( "TimeTrackerConfig" );
		document.setValue( "Name", new Value( "Default" ) );
		document.setValue( "UseFeature", new Value( false ) );
		document.setValue( "AllowFutureTracking", new Value( true ) );
		document.save();

		assertFalse( adapter.getConfig().getUseFeature() );
		assertTrue( adapter.getConfig().getAllowFutureTracking() );
	}
}
