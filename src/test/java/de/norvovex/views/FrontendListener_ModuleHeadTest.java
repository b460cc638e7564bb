package de.norvovex.views;

import static de.norvovex.views.ViewTests.act;
import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class FrontendListener_ModuleHeadTest {

	/** Duplicating copies the module and its sub modules, each copy under the copy of its parent. */
	@Test
	void aDuplicateCopiesTheTree() throws Exception {
		Application application = TestServer.application();
		Document head = saved( application, "ModuleHead", "Name", "Billing" );
		Document sub = saved( application, "ModuleHead", "Name", "Dunning", "Parent", head );
		// Both directions are set: Parent on the sub module and SubModules on the head.
		head.collectionValue( "SubModules" ).add( sub.createDocumentLink() );
		TestServer.save( head );

		act( head, "DuplicateModule" );

		Document copy = application.getCurrentView().getDocument();
		assertNotEquals( head.getId(), copy.getId() );
		assertEquals( "Billing", copy.stringValue( "Name" ) );
		Query query = Query.create( false, "ModuleHead" );
		query.add( Query.exp( "Parent", "=", new Value( copy.createDocumentLink() ) ) );
		// The sub module's copy is found by its Parent link to the head's copy, so it was placed
		// under the copy and not left under the original head.
		Document subCopy = application.performQuery( query ).getDocument( 0 );
		assertEquals( "Dunning", subCopy.stringValue( "Name" ) );
	}

	/** The open designs are the tickets in design state of the module and its sub modules; an unsaved module is refused. */
	@Test
	void openDesignsOfTheTree() throws Exception {
		Application application = TestServer.application();
		Document design = saved( application, "Ticket", "Status", "15" );
		Document task = saved( application, "Ticket", "Status", "02" );
		Document sub = application.createDocument( "ModuleHead" );
		// The ticket expected in the list sits only on the sub module, so it is found only if the
		// listing descends into SubModules.
		sub.collectionValue( "Tickets" ).add( design.createDocumentLink() );
		TestServer.save( sub );
		Document head = application.createDocument( "ModuleHead" );
		head.collectionValue( "Tickets" ).add( task.createDocumentLink() );
		head.collectionValue( "SubModules" ).add( sub.createDocumentLink() );
		// The head is still unsaved here, so the action answers with a dialog instead of a list;
		// it is saved only afterwards.
		assertEquals( "Please save the document first", act( head, "ShowOpenDesignsRecursive" ).getDialogs().get( 0 ).getMessage() );
		TestServer.save( head );

		act( head, "ShowOpenDesignsRecursive" );

		ValueList entries = application.getCurrentView().getDocument().collectionValue( "Entries" );
		assertEquals( 1, entries.size() );
		assertEquals( design.createDocumentLink(), entries.get( 0 ).documentLinkValue() );
	}

	/** Navigating shows the module's projects beside the view, to take jobs from. */
	@Test
	void navigatingShowsTheProjects() throws Exception {
		Application application = TestServer.application();
		Document project = saved( application, "Project", "Name", "Tower" );
		Document head = saved( application, "ModuleHead", "Projects", new Value( new ValueList() ) );
		// The project is added after saving and the head is not saved again, yet it must be
		// listed.
		head.collectionValue( "Projects" ).add( project.createDocumentLink() );

		act( head, "NavigateJobs" );

		ValueList shown = application.getCurrentView().getDocument().collectionValue( "Entries" );
		assertEquals( 1, shown.size() );
		assertEquals( project.createDocumentLink(), shown.get( 0 ).documentLinkValue() );
	}
}
