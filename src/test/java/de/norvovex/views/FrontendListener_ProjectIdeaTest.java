package de.norvovex.views;

import static de.norvovex.views.ViewTests.act;
import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class FrontendListener_ProjectIdeaTest {

	/** An idea opens a new, unsaved project named after it, with its customer and figures. */
	@Test
	void anIdeaBecomesAProject() throws Exception {
		Application application = TestServer.application();
		Document customer = saved( application, "Customer", "Name", "Acme" );
		Document idea = saved( application, "ProjectIdea", "Name", "Alpha", "Description", "Pilot", "Customer", customer,
			"Probability", 40.0 );

		// CreateProject opens the new project as the current view.
		act( idea, "CreateProject" );

		Document project = application.getCurrentView().getDocument();
		assertEquals( "Project", project.getType() );
		// Name and description are joined with one space: "Alpha" and "Pilot" give "Alpha Pilot".
		assertEquals( "Alpha Pilot", project.stringValue( "Description" ) );
		assertEquals( customer.createDocumentLink(), project.documentLinkValue( "Customer" ) );
		assertEquals( 40.0, project.doubleValue( "Probability" ), 1e-9 );
		// No id means the project is opened but not yet saved.
		assertNull( project.getId() );
	}
}
