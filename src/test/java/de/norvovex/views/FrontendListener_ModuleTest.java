package de.norvovex.views;

import static de.norvovex.views.ViewTests.act;
import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.access.User;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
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
		// Deep sits only on the sub module, so it is listed only if the tree is descended; coming
		// after Open shows the module's own tasks are listed first.
		assertEquals( deep.createDocumentLink(), entries.get( 1 ).documentLinkValue() );
	}

	/** My open tasks are those the user's employee is entitled to, on the task or else on the module. */
	@Test
	void myOpenTasksAreTheUsersOwn() throws Exception {
		Application application = TestServer.application();
		Document me = saved( application, "Employee", "Login", "module.me", "Employee", "module.me", "Name", "Me" );
		Document other = saved( application, "Employee", "Login", "module.other", "Employee", "module.other", "Name", "Other" );
		Document mine = saved( application, "Task", "Completed", false );
		mine.collectionValue( "EmployeesEntitled" ).add( me.createDocumentLink() );
		mine.save();
		Document theirs = saved( application, "Task", "Completed", false );
		theirs.collectionValue( "EmployeesEntitled" ).add( other.createDocumentLink() );
		theirs.save();
		// The module has no entitled employees of its own, so only the entitlement on each task
		// decides here.
		Document module = application.createDocument( "Module" );
		module.collectionValue( "Tasks" ).add( mine.createDocumentLink() );
		module.collectionValue( "Tasks" ).add( theirs.createDocumentLink() );
		module.save();
		// The login carries only Login "module.me", the value held by the employee Me.
		Document login = new Document( application, "User" );
		login.setValue( "Login", new Value( "module.me" ) );

		// The action runs in an application bound to the login user, so "my" is resolved against
		// that user; the lambda cannot throw checked exceptions, so they are wrapped.
		new Application( application, new User( login ) ).handle( () -> {
			try {
				act( module, "ShowMyOpenTasks" );
			} catch( Exception ex ) {
				throw new IllegalStateException( ex );
			}
		} );

		ValueList entries = application.getCurrentView().getDocument().collectionValue( "Entries" );
		assertEquals( 1, entries.size() );
		assertEquals( mine.createDocumentLink(), entries.get( 0 ).documentLinkValue() );
	}

	/** An unsaved module refuses its commands and lists nothing. */
	@Test
	void anUnsavedModuleIsRefused() throws Exception {
		Application application = TestServer.application();
		// An unchanged count of shown views after the refused action shows no list was opened.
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
		// Of the three tasks only untested is both completed and not tested.
		for( Document task : new Document[] { untested, tested, open } ) {
			module.collectionValue( "Tasks" ).add( task.createDocumentLink() );
		}
		module.save();

		act( module, "ShowOpenTests" );
		ValueList entries = application.getCurrentView().getDocument().collectionValue( "Entries" );
		assertEquals( 1, entries.size() );
		assertEquals( untested.createDocumentLink(), entries.get( 0 ).documentLinkValue() );

		// AddNote on the saved module opens a Note whose Document link points back at the module.
		act( module, "AddNote" );
		Document note = application.getCurrentView().getDocument();
		assertEquals( "Note", note.getType() );
		assertEquals( module.createDocumentLink(), note.documentLinkValue( "Document" ) );
	}
}
