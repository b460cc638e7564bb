package de.norvovex.views;

import static de.norvovex.views.ViewTests.act;
import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class FrontendListener_DirectCostTest {

	/**
	 * The job choices are named by the "Collection" field property of Job.
	 */
	private static String jobCollection( Document directCost ) {
		return directCost.getFieldProperties( "Job" ).get( "Collection" ).stringValue();
	}

	@Test
	void theJobChoicesAreThoseOfTheChosenProject() throws Exception {
		Application application = TestServer.application();
		Document project = saved( application, "Project", "Name", "House" );
		Document design = saved( application, "Job", "Name", "Design", "Project", project );
		Document build = saved( application, "Job", "Name", "Build", "Project", project );
		// This job belongs to no project. It is preset as Job to show that a choice outside the
		// project is cleared.
		Document elsewhere = saved( application, "Job", "Name", "Elsewhere" );
		Document directCost = application.createDocument( "DirectCost" );
		directCost.setValue( "Project", new Value( project.createDocumentLink() ) );
		directCost.setValue( "Job", new Value( elsewhere.createDocumentLink() ) );

		View view = act( directCost, "OnConfirm_Project" );

		ValueList jobs = application.getCollectionManager().getCollection( jobCollection( directCost ) );
		assertEquals( 2, jobs.size() );
		// The expected order is Build then Design, the reverse of the order in which they were
		// created.
		assertEquals( build.createDocumentLink(), jobs.get( 0 ).documentLinkValue() );
		assertEquals( design.createDocumentLink(), jobs.get( 1 ).documentLinkValue() );
		assertTrue( directCost.getValue( "Job" ).isNull() );
		// Confirming the project redisplays the view exactly once.
		assertEquals( 1, view.getRedisplays() );
	}

	@Test
	void withoutAProjectNoJobIsOffered() throws Exception {
		Application application = TestServer.application();
		Document job = saved( application, "Job", "Name", "Any" );
		Document directCost = application.createDocument( "DirectCost" );
		directCost.setValue( "Job", new Value( job.createDocumentLink() ) );

		act( directCost, "AfterViewCreation" );

		// Without a project, the field points at the collection "EmptyJobs".
		assertEquals( "EmptyJobs", jobCollection( directCost ) );
		assertTrue( directCost.getValue( "Job" ).isNull() );
	}

	@Test
	void deletingAsksFirstAndRefusesUnsavedCosts() throws Exception {
		Application application = TestServer.application();
		Document unsaved = application.createDocument( "DirectCost" );
		View refused = act( unsaved, "DeleteDirectCost" );
		// An unsaved cost is refused with a type 1 dialog.
		assertEquals( 1, refused.getDialogs().get( 0 ).getType() );

		Document directCost = saved( application, "DirectCost", "Name", "Taxi" );
		View view = act( directCost, "DeleteDirectCost" );
		// A saved cost gets a question whose answer fires DeleteDocument. Nothing is deleted
		// before the answer.
		assertEquals( "actionEvent:DeleteDocument", view.getDialogs().get( 0 ).getAction() );
		assertTrue( application.getDefaultDatastore().contains( directCost.createDocumentLink() ) );

		view.answer( "Yes" );

		assertFalse( application.getDefaultDatastore().contains( directCost.createDocumentLink() ) );
		assertTrue( view.isClosed() );
	}
}
