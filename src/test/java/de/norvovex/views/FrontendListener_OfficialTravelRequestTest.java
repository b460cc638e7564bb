package de.norvovex.views;

import static de.norvovex.views.ViewTests.act;
import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class FrontendListener_OfficialTravelRequestTest {

	/** Resetting puts a checked travel back to unchecked and stores it. */
	@Test
	void resettingStoresTheTravelUnchecked() throws Exception {
		Application application = TestServer.application();
		Document travel = saved( application, "OfficialTravelRequest", "TravelChecked", "Checking" );

		// Only the stored state is asserted, so a reset that never saves would fail here.
		act( travel, "ResetCheckStatus" );

		// Reading through a fresh link checks the datastore, not the in-memory document.
		assertEquals( "Unchecked", application.getDocument( travel.createDocumentLink() ).stringValue( "TravelChecked" ) );
	}
}
