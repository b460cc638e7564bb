package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;

import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.TestServer;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class JobRightsTest {

	/** A saved planning or time comment of a job takes the access groups of the job's project; one without job keeps none. */
	@ParameterizedTest
	@ValueSource( strings = { "JobPlanning", "JobTimeComment" } )
	void jobDocumentTakesTheProjectsRights( String template ) throws Exception {
		Application application = TestServer.application();
		Document project = application.createDocument( "Project" );
		TestServer.save( project );
		Document job = application.createDocument( "Job" );
		job.setValue( "Project", project.createDocumentLink() );
		// The job is stored directly; only the saves of the planning documents are under test.
		application.getDefaultDatastore().store( job );
		Document planning = application.createDocument( template );
		planning.setValue( "Job", job.createDocumentLink() );
		TestServer.save( planning );
		Document bare = application.createDocument( template );
		// A document with no Job, to check it gets no rights.
		TestServer.save( bare );

		// Index 0 holds the relatives group and index 1 the friends group, as the assertions
		// compare them.
		Integer[] groups = application.getComponentOfType( Projectile.class ).getAccessIDs( project );
		Document stored = application.getDocument( planning.createDocumentLink() );
		assertEquals( groups[0], stored.getAccessRights().getRelatives() );
		assertEquals( groups[1], stored.getAccessRights().getFriends() );
		// Without a job the document stays without access rights.
		assertNull( application.getDocument( bare.createDocumentLink() ).getAccessRights() );
	}
}
