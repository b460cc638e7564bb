package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class PresentTest {

	/** A new presence is stamped with the time it was created and saves. */
	@Test
	void newPresenceIsStampedNow() throws Exception {
		Application application = TestServer.application();
		long before = System.currentTimeMillis();
		Document present = application.createDocument( "Present" );
		present.save();
		long stamped = application.getDocument( present.createDocumentLink() ).dateTimeValue( "Date" ).getDate().getTime();
		assertTrue( stamped >= before && stamped <= System.currentTimeMillis() );
	}
}
