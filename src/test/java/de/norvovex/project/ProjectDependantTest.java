package de.norvovex.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.access.AccessManager;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class ProjectDependantTest {

	/**
	 * linked is read only when field is given, so both may be null.
	 */
	static Document saved( Application application, String type, String field, Document linked ) throws Exception {
		Document document = application.createDocument( type );
		if( field != null ) {
			document.setValue( field, new Value( linked.createDocumentLink() ) );
		}
		TestServer.save( document );
		return document;
	}

	/** A document of a project gets the project's manager and team groups as relatives and friends, and is saved. */
	@Test
	void createRightsGivesTheProjectsGroups() throws Exception {
		Application application = TestServer.application();
		Document project = saved( application, "Project", null, null );
		Document commission = saved( application, "ProjectNote", "Project", project );

		// true because rights were set and the document was saved.
		assertTrue( new DirectProjectDependant( commission ).createRights( true ) );

		Document stored = application.getDocument( commission.createDocumentLink() );
		AccessManager accessManager = application.getAccessManager();
		// The groups are looked up under client "0" by the project's id.
		assertEquals( accessManager.getGroupByName( "0", "ProjectManagers_" + project.getId() ).getId(),
			stored.getAccessRights().getRelatives() );
		assertEquals( accessManager.getGroupByName( "0", "ProjectTeam_" + project.getId() ).getId(),
			stored.getAccessRights().getFriends() );
		// A second call finds the rights already set and returns false.
		assertFalse( new DirectProjectDependant( stored ).createRights( true ) );
	}

	@Test
	void withoutProjectTheRightsStay() throws Exception {
		Application application = TestServer.application();
		Document job = saved( application, "Job", null, null );
		// The job has no project, so the planning reaches none.
		Document planning = saved( application, "JobPlanning", "Job", job );

		assertNull( new JobPlanning( planning ).getProject() );
		assertFalse( new JobPlanning( planning ).createRights( true ) );
		// Without a project, no rights are created.
		assertNull( planning.getAccessRights() );
		// The Offer field is empty, so no project is reached through it.
		assertNull( new LinkProjectDependant( planning, "Offer" ).getProject() );
	}

	@Test
	void projectIsReachedThroughTheLinkPath() throws Exception {
		Application application = TestServer.application();
		Document project = saved( application, "Project", null, null );
		Document milestone = saved( application, "Milestone", "Project", project );
		Document deadline = saved( application, "Deadline", "Milestone", milestone );

		assertEquals( project.getId(), new Deadline( deadline ).getProject().getDocument().getId() );

		// A link to a milestone that can't be loaded throws instead of returning null.
		deadline.setValue( "Milestone", new Value( new DocumentLink( "Milestone", "missing" ) ) );
		assertThrows( RuntimeException.class, () -> new Deadline( deadline ).getProject() );
	}

	/** A timing without project takes the top project of its first job's project and keeps it. */
	@Test
	void timingTakesTheTopProjectOfItsJob() throws Exception {
		Application application = TestServer.application();
		Document top = saved( application, "Project", null, null );
		Document sub = saved( application, "Project", "ParentProject", top );
		Document job = saved( application, "Job", "Project", sub );
		// The timing has no project field, only a job in JobA.
		Document timing = saved( application, "ProjectTiming", "JobA", job );

		assertEquals( top.getId(), new ProjectTiming( timing ).getProject().getDocument().getId() );
		// The top project found is also written into the timing's Project field.
		assertEquals( top.createDocumentLink(), timing.documentLinkValue( "Project" ) );
	}
}
