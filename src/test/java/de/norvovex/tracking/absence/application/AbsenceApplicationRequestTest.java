package de.norvovex.tracking.absence.application;

import static org.junit.jupiter.api.Assertions.*;

import com.infodesire.v20.gui.View;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class AbsenceApplicationRequestTest {

	/** The request waits in the view while the user confirms; a later one takes its place. */
	@Test
	void requestIsParkedInTheView() throws Exception {
		View view = new View( TestServer.application() );
		// A view never given a request answers null.
		assertNull( AbsenceApplicationRequest.fromView( view ) );

		AbsenceApplicationRequest first = new AbsenceApplicationRequest();
		first.intoView( view );
		AbsenceApplicationRequest second = new AbsenceApplicationRequest();
		second.intoView( view );

		// The second request replaces the first.
		assertSame( second, AbsenceApplicationRequest.fromView( view ) );
		// A new request is no mandatory leave.
		assertFalse( second.mandatoryLeave );
	}
}
