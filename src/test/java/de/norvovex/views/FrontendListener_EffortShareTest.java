package de.norvovex.views;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;

import de.norvovex.project.EffortShare;
import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class FrontendListener_EffortShareTest {

	@Test
	void resettingTheStateStoresTheShareOpenAgain() throws Exception {
		Application application = TestServer.application();
		// The share is stored closed so that the reset has a state to change.
		Document share = ViewTests.saved( application, "EffortShare", "EffortState", "closed" );

		ViewTests.act( share, "resetState" );

		// Reloading through the link checks the stored state, not the document in memory.
		assertEquals( EffortShare.OPEN, application.load( share.createDocumentLink() ).stringValue( "EffortState" ) );
	}
}
