package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.workflow.WorkflowStarting;

import de.norvovex.pmkernel.ProjectActivity;
import de.norvovex.projectile.TestServer;

import java.util.List;

import org.junit.jupiter.api.Test;

class BackendListener_ProjectTest {

	/**
	 * A project with one saved employee as manager, not saved itself, so a missing manager cannot
	 * be why it is refused.
	 */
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
		// With no ProjectManagers and no ParentProject, the save is refused.
		assertThrows( DatastoreException.class, project::save );
		assertTrue( project.getValidity().getInvalidFields().containsKey( "ProjectManagers" ) );
	}

	/** The licence allows one top project: a second one is refused; a subproject of the first is saved without a manager of its own. */
	@Test
	void licenceRefusesASecondTopProject() throws Exception {
		Application application = TestServer.application();
		// This creates the one top project the licence allows.
		Document top = TestServer.topProject( application );
		Document second = managed( application );
		DatastoreException refused = assertThrows( DatastoreException.class, second::save );
		// The cause names the TopProjects limit, not a missing manager, since managed supplies
		// one.
		assertTrue( refused.getCause().getMessage().contains( "TopProjects" ), refused.getCause().getMessage() );

		Document sub = application.createDocument( "Project" );
		sub.setValue( "ParentProject", new Value( top.createDocumentLink() ) );
		// A subproject needs no manager of its own and does not count against the limit.
		sub.save();
		assertTrue( application.getDefaultDatastore().contains( sub.createDocumentLink() ) );
	}

	/** With UseOtherUnitResources, a member of another unit joining the team starts OtherUnitResources; one of the project's unit does not. */
	@Test
	void otherUnitMemberStartsOtherUnitResources() throws Exception {
		Application application = TestServer.application();
		Document unit = TestServer.stored( application, "Unit" );
		Document own = TestServer.stored( application, "Employee", "Unit", TestServer.links( unit ) );
		Document other = TestServer.stored( application, "Employee", "Unit", TestServer.links( TestServer.stored( application, "Unit" ) ) );
		Document project = application.createDocument( "Project" );
		TestServer.setValues( project, "ParentProject", TestServer.topProject( application ), "Unit", unit );
		// A property, not a field value, switches the other-unit check on.
		project.setProperty( "UseOtherUnitResources", true );
		// Saved once without a team, so only the team change below can start the workflow.
		project.save();
		WorkflowStarting starting = application.getComponentOfType( WorkflowStarting.class );
		// Starts accumulate in this list; only those after this count are examined.
		int before = starting.getStarted().size();
		project.setValue( "ProjectTeam", TestServer.links( own, other ) );
		project.save();
		List<WorkflowStarting.Start> started = starting.getStarted().subList( before, starting.getStarted().size() );
		assertEquals( 1, started.size() );
		assertEquals( "OtherUnitResources", started.get( 0 ).getConfig().getName() );
		// The start's employee argument is the member of the other unit.
		assertEquals( other.createDocumentLink(), started.get( 0 ).getArguments().get( "employee" ) );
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
		// EUR differs from the parent's CHF, so the save is refused and Currency is marked.
		sub.setValue( "Currency", new Value( "EUR" ) );
		assertThrows( DatastoreException.class, sub::save );
		assertTrue( sub.getValidity().getInvalidFields().containsKey( "Currency" ) );
	}
}
