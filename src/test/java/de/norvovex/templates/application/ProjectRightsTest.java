package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class ProjectRightsTest {

	/**
	 * Stored so that access IDs can be taken for it and documents can link to it.
	 */
	private static Document storedProject( Application application ) throws Exception {
		Document project = application.createDocument( "Project" );
		application.getDefaultDatastore().store( project );
		return project;
	}

	/**
	 * groups[0] must be the relatives and groups[1] the friends. The stored copy is read, so
	 * rights set during save are what is checked.
	 */
	private static void assertRightsOf( Application application, Document project, Document document ) throws Exception {
		Integer[] groups = application.getComponentOfType( Projectile.class ).getAccessIDs( project );
		Document stored = application.getDocument( document.createDocumentLink() );
		assertEquals( groups[0], stored.getAccessRights().getRelatives() );
		assertEquals( groups[1], stored.getAccessRights().getFriends() );
	}

	/** A commission or asset change is stored with its project's manager and team groups as relatives and friends. */
	@ParameterizedTest
	@ValueSource( strings = { "Commission", "AssetChange" } )
	void documentTakesItsProjectsRights( String template ) throws Exception {
		Application application = TestServer.application();
		Document project = storedProject( application );
		Document document = application.createDocument( template );
		document.setValue( "Project", project.createDocumentLink() );
		document.save();
		assertRightsOf( application, project, document );
	}

	/** A comment on a project state history takes the rights of that history's project; others none. */
	@Test
	void commentTakesTheRightsOfItsHistorysProject() throws Exception {
		Application application = TestServer.application();
		Document project = storedProject( application );
		Document history = application.createDocument( "ProjectStateHistory" );
		history.setValue( "Project", project.createDocumentLink() );
		application.getDefaultDatastore().store( history );
		Document comment = application.createDocument( "CommentHistory" );
		comment.setValue( "ProjectStateHistory", history.createDocumentLink() );
		comment.save();
		assertRightsOf( application, project, comment );

		Document loose = application.createDocument( "CommentHistory" );
		loose.save();
		// Without a project state history there is no project to take rights from, so none are
		// stored.
		assertNull( application.getDocument( loose.createDocumentLink() ).getAccessRights() );
	}

	/** A baseline takes the rights of the project it was taken from; a valid flag belongs to the topmost plan only. */
	@Test
	void baselineTakesItsProjectsRights() throws Exception {
		Application application = TestServer.application();
		Document project = storedProject( application );
		Document baseline = application.createDocument( "Baseline" );
		baseline.setValue( "Project", project.createDocumentLink() );
		// Rights come from the Project link.
		baseline.save();
		assertRightsOf( application, project, baseline );

		// With a parent project set, the baseline is no longer topmost, so the valid flag is
		// refused.
		baseline.setValue( "ParentProject", project.createDocumentLink() );
		baseline.setValue( "ValidPlanProject", new Value( true ) );
		// The failed save must mark ValidPlanProject among its fields.
		assertThrows( DatastoreException.class, baseline::save );
		assertTrue( baseline.getValidity().getInvalidFields().containsKey( "ValidPlanProject" ) );
	}
}
