package de.norvovex.views;

import static de.norvovex.views.ViewTests.act;
import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class FrontendListener_ProtocolTest {

	/** The protocol takes over the meeting of its time entry, its goals from the entry's text. */
	@Test
	void theMeetingIsTakenFromTheTimeEntry() throws Exception {
		Application application = TestServer.application();
		// The time entry's Text1 is what becomes the protocol's Goals.
		Document meeting = saved( application, "TimeEntry", "Name", "Kick-off", "Location", "Room 4",
			"Text1", "Agree on scope", "Date", new Value( new DateTime( 2026, 5, 4 ) ) );
		Document protocol = saved( application, "Protocol", "TimeEntry", meeting );

		// The protocol copies the name, location, goals and date from its linked time entry.
		act( protocol, "TakeoverFromTimeEntry" );

		assertEquals( "Kick-off", protocol.stringValue( "Name" ) );
		assertEquals( "Room 4", protocol.stringValue( "Location" ) );
		assertEquals( "Agree on scope", protocol.stringValue( "Goals" ) );
		assertEquals( new DateTime( 2026, 5, 4 ), protocol.dateTimeValue( "Date" ) );
	}
}
