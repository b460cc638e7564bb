package de.norvovex.templates.conditions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.cgi.ServletApplication;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class BackendListener_ConditionConfigTest {

	/** A user saving the condition config shown in the view is asked once a session to send it to the vendor. */
	@Test
	void hintIsShownOnceASession() throws Exception {
		Application server = TestServer.application();
		// A session with a user, kept across both saves, so that "once a session" can be seen.
		Application application = new ServletApplication( server, new User( new Document( server, "User" ) ) );
		Document config = application.createDocument( "ConditionConfig" );
		View view = new View( application );
		view.setDocument( config );
		application.showView( view );

		config.save();
		assertEquals( 1, view.getDialogs().size() );
		// A second save in the same session adds no dialog.
		config.save();
		assertEquals( 1, view.getDialogs().size() );
	}
}
