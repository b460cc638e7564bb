package de.norvovex.views;

import static de.norvovex.views.ViewTests.act;
import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.ValueList;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class FrontendListener_ModuleTest {

	/** The open tasks of a module and its submodules are listed depth first; completed ones are left out. */
	@Test
	void openTasksOfTheModuleTreeAreListed() throws Exception {
		Application application = TestServer.application();
		Document open = saved( application, "Task", "Name", "Open", "Completed", false );
		Document done = saved( application, "Task", "Name", "Done", "Completed", true );
		Document deep = saved( application, "Task", "Name", "Deep", "Completed", false );
		Document sub = application.createDocument( "Module" );
		sub.collectionValue( "Tasks" ).add( deep.createDocumentLink() );
		sub.save();
		Document module = application.createDocument( "Module" );
		module.collectionValue( "Tasks" ).add( open.createDocumentLink() );
		module.collectionValue( "Tasks" ).add( done.createDocumentLink() );
		module.collectionValue( "SubModules" ).add( sub.createDocumentLink() );
		module.save();

		act( module, "ShowOpenTasksRecursive" );

		ValueList entries = application.getCurrentView().getDocument().collectionValue( "Entries" );
		assertEquals( 2, entries.size() );
		assertEquals( open.createDocumentLink(), entries.get( 0 ).documentLinkValue() );
		assertEquals( deep.createDocumentLink(), entries.get( 1 ).documentLinkValue() );
	}

	/** An unsaved module refuses its commands and lists nothing. */
	@Test
	void anUnsavedModuleIsRefused() throws Exception {
		Application application = TestServer.application();
		int shown = application.getShownViews().size();

		assertEquals( 1, act( application.createDocument( "Module" ), "AddNote" ).getDialogs().size() );
		assertEquals( shown, application.getShownViews().size() );
	}

	/** Open tests are the completed, untested tasks; a note is linked back to the saved module. */
	@Test
	void openTestsAndNotes() throws Exception {
		Application application = TestServer.application();
		Document untested = saved( application, "Task", "Completed", true, "Tested", false );
		Document tested = saved( application, "Task", "Completed", true, "Tested", true );
		Document open = saved( application, "Task", "Completed", false );
		Document module = application.createDocument( "Module" );
		for( Document task : new Document[] { untested, tested, open } ) {
			module.collectionValue( "Tasks" ).add( task.createDocumentLink() );
		}
		module.save();

		act( module, "ShowOpenTests" );
		ValueList entries = application.getCurrentView().getDocument().collectionValue( "Entries" );
		assertEquals( 1, entries.size() );
		assertEquals( untested.createDocumentLink(), entries.get( 0 ).documentLinkValue() );

		act( module, "AddNote" );
		Document note = application.getCurrentView().getDocument();
		assertEquals( "Note", note.getType() );
		assertEquals( module.createDocumentLink(), note.documentLinkValue( "Document" ) );
	}
}
