package de.norvovex.entity.entities;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class JobsTest {

	/** A new job's description starts as its project's description; without a project it is empty. */
	@Test
	void defaultDescriptionIsTheProjects() throws Exception {
		Application application = TestServer.application();
		// The project is only created, not saved; the description is read from the document
		// itself.
		Document project = application.createDocument( "Project" );
		project.setValue( "Description", new Value( "Bridge survey" ) );
		Document employee = application.createDocument( "Employee" );

		assertEquals( "Bridge survey", Jobs.createDefaultJobDescription( project, employee ) );
		// Without a project the description is the empty string, not null.
		assertEquals( "", Jobs.createDefaultJobDescription( null, employee ) );
	}
}
