package de.norvovex.project;

import static de.norvovex.project.ProjectDependantTest.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class CreditNoteHeaderTest {

	/** A credit note header takes its project's groups from its own "Project", not through an invoice. */
	@Test
	void createRightsUsesItsOwnProject() throws Exception {
		Application application = TestServer.application();
		Document project = saved( application, "Project", "ParentProject", TestServer.topProject( application ) );
		Document header = saved( application, "CreditNoteHeader", "Project", project );

		// The header links the project directly and no invoice exists, so the groups can only come
		// from its own "Project".
		new CreditNoteHeader( header ).createRights( true );

		Integer[] groups = application.getComponentOfType( de.norvovex.projectile.Projectile.class ).getAccessIDs( project );
		assertEquals( groups[0], application.getDocument( header.createDocumentLink() ).getAccessRights().getRelatives() );
	}
}
