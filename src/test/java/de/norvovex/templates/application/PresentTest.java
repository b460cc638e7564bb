package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class PresentTest {

	/** A new presence is dated the day it was created and saves. */
	@Test
	void newPresenceIsDatedToday() throws Exception {
		Application application = TestServer.application();
		// Taken before creating; a run across midnight would fail, and the stored date carries no
		// time.
		DateTime today = new DateTime().dateOnly();
		Document present = application.createDocument( "Present" );
		present.save();
		assertEquals( today, application.getDocument( present.createDocumentLink() ).dateTimeValue( "Date" ) );
	}
}
