package de.norvovex.modules.projectStateHistory;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.application.WebBasedApplication;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;

import de.norvovex.pmkernel.ProjectActivity;
import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

/** The module ProjectStateHistory, installed in the test. */
class ProjectStateHistoryTest {

	/** The installation's project template, keeping a state history. */
	private static Document template( Application application ) {
		// Templates made from this carry the history collection and link fields, so the new
		// project has them to fill.
		Document template = new Document( application, "Project" );
		template.setValue( "StateHistoryEntries", new Value( new ValueList() ) );
		template.setValue( "MostRecentProjectStateHistory", new Value( Value.DOCUMENT_LINK ) );
		return template;
	}

	/**
	 * With the module, a new project saved from its open form in a user's session is reloaded into
	 * the form, which shows its one state history entry, its most recent.
	 */
	@Test
	void aNewProjectSavedFromItsFormShowsItsStateHistory() throws Exception {
		Application application = TestServer.application();
		Document top = TestServer.topProject( application );
		Document user = new Document( application, "User" );
		user.setValue( "Login", "state.history" );
		// The form has to be shown in a user's session for the saved project to be reloaded into
		// it.
		Application session = new WebBasedApplication( application, new User( user ) );
		// An array, so the lambda can hand the form out for the assertions after the session ends.
		View[] form = new View[1];
		Server.getServer().installModule( ProjectStateHistoryModule.MODULE_NAME, new ProjectStateHistoryModule() );
		try {
			TestServer.withTemplates( () -> {
				session.handle( () -> {
					try {
						Document project = session.createDocument( "Project" );
						project.setValue( "ParentProject", new Value( top.createDocumentLink() ) );
						// Shown before saving, so the form first holds the unsaved project and
						// only the reload puts the stored one in it.
						session.show( project );
						form[0] = session.getCurrentView();
						project.save();
					} catch( Exception ex ) {
						// The lambda cannot throw checked exceptions, so any failure is wrapped to
						// end the test.
						throw new IllegalStateException( ex );
					}
				} );
				return null;
			}, template( application ) );
		} finally {
			// Removed in finally, because installation is server-wide.
			Server.getServer().installModule( ProjectStateHistoryModule.MODULE_NAME, null );
		}

		Document shown = form[0].getDocument();
		CollectionDocument histories = TestServer.linking( application, "ProjectStateHistory", "Project", shown );
		assertEquals( 1, histories.getDocumentCount() );
		assertEquals( TestServer.links( histories.getDocument( 0 ) ), shown.collectionValue( "StateHistoryEntries" ) );
		assertEquals( histories.getDocumentLink( 0 ), shown.documentLinkValue( "MostRecentProjectStateHistory" ) );
	}

	/** A stored project whose state changes gets a second entry of its new state, the most recent. */
	@Test
	void aChangedStateIsAddedToTheHistory() throws Exception {
		Application application = TestServer.application();
		Document top = TestServer.topProject( application );
		TestServer.withTemplates( () -> {
			Document project = application.createDocument( "Project" );
			project.setValue( "ParentProject", new Value( top.createDocumentLink() ) );
			project.save();
			// The first save makes one entry; changing the state and saving again must add a
			// second, which becomes the most recent.
			project.setValue( "Active", new Value( ProjectActivity.ACTIVE.toString() ) );
			project.save();

			Document stored = TestServer.reloaded( application, project );
			assertEquals( 2, stored.collectionValue( "StateHistoryEntries" ).size() );
			assertEquals( ProjectActivity.ACTIVE.toString(), stored.followLink( "MostRecentProjectStateHistory" ).stringValue( "State" ) );
			return null;
		}, template( application ) );
	}
}
