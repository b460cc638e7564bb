package de.norvovex.project;

import static de.norvovex.project.ProjectDependantTest.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class ConfirmationHeaderTest {

	/** A confirmation takes its project's groups, and gives its lines in the order of "ConfirmationLines". */
	@Test
	void rightsFromItsProjectAndLinesInOrder() throws Exception {
		Application application = TestServer.application();
		// the confirmation's listener sums its lines in the default currency's precision
		Document config = saved( application, "Config", "Currency", saved( application, "Currency", null, null ) );
		try {
		Document project = saved( application, "Project", "ParentProject", TestServer.topProject( application ) );
		Document header = saved( application, "ConfirmationHeader", "Project", project );
		Document first = saved( application, "ConfirmationLine", "Confirmation", header );
		Document second = saved( application, "ConfirmationLine", "Confirmation", header );
		// The links are added in reverse order of creation, so getLines must follow the list and
		// not creation order.
		header.collectionValue( "ConfirmationLines" ).add( new Value( second.createDocumentLink() ) );
		header.collectionValue( "ConfirmationLines" ).add( new Value( first.createDocumentLink() ) );

		TestServer.save( header );
		new ConfirmationHeader( header ).createRights( true );

		CollectionDocument lines = new ConfirmationHeader( application.getDocument( header.createDocumentLink() ) ).getLines();
		assertEquals( 2, lines.getDocumentCount() );
		assertEquals( second.getId(), lines.getDocument( 0 ).getId() );
		Integer[] groups = application.getComponentOfType( de.norvovex.projectile.Projectile.class ).getAccessIDs( project );
		// The header's "Relatives" group is the first of the project's access IDs.
		assertEquals( groups[0], application.getDocument( header.createDocumentLink() ).getAccessRights().getRelatives() );
		} finally {
			config.delete();
		}
	}
}
