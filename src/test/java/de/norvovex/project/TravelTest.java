package de.norvovex.project;

import static de.norvovex.project.DriveTest.document;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class TravelTest {

	/** A travel's drives and receipts are those that link it, not another travel's. */
	@Test
	void aTravelHoldsTheDrivesAndReceiptsLinkingIt() throws Exception {
		Application application = TestServer.application();
		Document travel = document( application, "Travel" );
		Document other = document( application, "Travel" );
		Document drive = document( application, "Drive", "Travel", travel );
		// This drive links the other travel and must not be counted.
		document( application, "Drive", "Travel", other );
		document( application, "Receipt", "Travel", travel );
		// Both receipts link this travel, so both count.
		document( application, "Receipt", "Travel", travel );

		Travel travelUtil = new Travel( travel );
		assertEquals( 1, travelUtil.getDrives().size() );
		// The drive is matched by its link, not by identity.
		assertEquals( drive.createDocumentLink(), travelUtil.getDrives().get( 0 ).documentLinkValue() );
		assertEquals( 2, travelUtil.getReceipts().size() );
	}
}
