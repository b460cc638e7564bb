package de.norvovex.views;

import static de.norvovex.views.ViewTests.act;
import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.cgi.ServletApplication;
import com.infodesire.v20.gui.multiselect.IncludeTarget;
import com.infodesire.v20.gui.multiselect.StaticCollectionMultiSelect;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class FrontendListener_ProtocolEntryTest {

	/** The selector offers the issues of the protocol's project; picked ones, each once, become related issues. */
	@Test
	void issuesOfTheProjectArePickedOnce() throws Exception {
		Application server = TestServer.application();
		ServletApplication application = new ServletApplication( server, new User( new Document( server, "User" ) ) );
		Document project = saved( application, "Project", "Name", "p" );
		Document issue = saved( application, "ProjectIssue", "Name", "leak", "Project", project );
		// An issue of another project exists so that the test can check it is not offered.
		saved( application, "ProjectIssue", "Name", "elsewhere", "Project", saved( application, "Project", "Name", "q" ) );
		Document protocol = saved( application, "Protocol", "Project", project );
		Document entry = saved( application, "ProtocolEntry", "Protocol", protocol );

		// The returned view is the entry's own view; the selector opens as the current view.
		View view = act( entry, "FindRelatedIssues" );

		View selector = application.getCurrentView();
		ValueList offered = ( (StaticCollectionMultiSelect) selector.getData( "MultiSelect" ) ).getItems();
		assertEquals( 1, offered.size() );
		assertEquals( issue.createDocumentLink(), offered.get( 0 ).documentLinkValue() );
		// The include target writes the picked issues into the entry's RelatedIssues.
		IncludeTarget target = (IncludeTarget) selector.getData( "IncludeTarget" );
		// The issue is included twice, first in the offered list and then on its own, and must
		// still appear only once.
		target.include( offered );
		target.include( new Value( issue.createDocumentLink() ) );
		assertEquals( 1, entry.collectionValue( "RelatedIssues" ).size() );
		// The entry's own view ends up with exactly one dialog.
		assertEquals( 1, view.getDialogs().size() );
	}
}
