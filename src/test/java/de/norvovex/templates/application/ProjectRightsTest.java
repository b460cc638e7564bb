package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;

import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class ProjectRightsTest {

	private static Document storedProject( Application application ) throws Exception {
		Document project = application.createDocument( "Project" );
		application.getDefaultDatastore().store( project );
		return project;
	}

	private static void assertRightsOf( Application application, Document project, Document document ) throws Exception {
		Integer[] groups = application.getComponentOfType( Projectile.class ).getAccessIDs( project );
		Document stored = application.getDocument( document.createDocumentLink() );
		assertEquals( groups[0], stored.getAccessRights().getRelatives() );
		assertEquals( groups[1], stored.getAccessRights().getFriends() );
	}

	/** A commission is stored with its project's manager and team groups as relatives and friends. */
	@Test
	void commissionTakesItsProjectsRights() throws Exception {
		Application application = TestServer.application();
		Document project = storedProject( application );
		Document commission = application.createDocument( "Commission" );
		commission.setValue( "Project", project.createDocumentLink() );
		commission.save();
		assertRightsOf( application, project, commission );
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
		assertNull( application.getDocument( loose.createDocumentLink() ).getAccessRights() );
	}
}
