package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.pmkernel.ProjectActivity;
import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class BackendListener_ProjectTest {

	private static Document managed( Application application ) {
		Document manager = application.createDocument( "Employee" );
		manager.saveQuietly();
		Document project = application.createDocument( "Project" );
		project.collectionValue( "ProjectManagers" ).add( new Value( manager.createDocumentLink() ) );
		return project;
	}

	/** A new top project starts passive with the middle priority; saved without a manager it is refused. */
	@Test
	void topProjectNeedsAManager() throws Exception {
		Application application = TestServer.application();
		Document project = application.createDocument( "Project" );
		assertEquals( ProjectActivity.PASSIVE.toString(), project.stringValue( "Active" ) );
		assertEquals( "Priority:3", project.stringValue( "Priority" ) );
		assertThrows( DatastoreException.class, project::save );
		assertTrue( project.getValidity().getInvalidFields().containsKey( "ProjectManagers" ) );
	}

	/** The licence allows one top project: a second one is refused; a subproject of the first is saved without a manager of its own. */
	@Test
	void licenceRefusesASecondTopProject() throws Exception {
		Application application = TestServer.application();
		Document top = TestServer.topProject( application );
		Document second = managed( application );
		DatastoreException refused = assertThrows( DatastoreException.class, second::save );
		assertTrue( refused.getCause().getMessage().contains( "TopProjects" ), refused.getCause().getMessage() );

		Document sub = application.createDocument( "Project" );
		sub.setValue( "ParentProject", new Value( top.createDocumentLink() ) );
		sub.save();
		assertTrue( application.getDefaultDatastore().contains( sub.createDocumentLink() ) );
	}

	/** A subproject keeps its parent's currency; another one is refused. */
	@Test
	void subprojectTakesTheParentsCurrency() throws Exception {
		Application application = TestServer.application();
		Document top = TestServer.topProject( application );
		top.setValue( "Currency", new Value( "CHF" ) );
		top.saveQuietly();
		Document sub = application.createDocument( "Project" );
		sub.setValue( "ParentProject", new Value( top.createDocumentLink() ) );
		sub.setValue( "Currency", new Value( "EUR" ) );
		assertThrows( DatastoreException.class, sub::save );
		assertTrue( sub.getValidity().getInvalidFields().containsKey( "Currency" ) );
	}
}
