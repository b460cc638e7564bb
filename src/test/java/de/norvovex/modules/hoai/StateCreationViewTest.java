package de.norvovex.modules.hoai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class StateCreationViewTest {

	/** Opens the starter, picks the top project of a new HOAI tree and confirms; answers the state view. */
	static StateCreationView open( Application application, Document stage ) throws Exception {
		StateCreationViewStarter starter = new StateCreationViewStarter( application );
		application.show( starter );
		ValueList projects = new ValueList();
		// The top project is two levels up from the stage: the stage's parent's parent.
		projects.add( application.load( stage.documentLinkValue( "ParentProject" ) ).documentLinkValue( "ParentProject" ) );
		starter.getDocument().setValue( "Projects", projects );
		application.performViewAction( starter, "actionEvent:Confirm" );
		// Confirming closes the starter and leaves the state view as the current view.
		assertTrue( starter.isClosed() );
		return assertInstanceOf( StateCreationView.class, application.getCurrentView() );
	}

	/** The row of the project in the view's list of states. */
	static Document row( Application application, View view, Document project ) throws Exception {
		for( Value link : view.getDocument().collectionValue( "States" ) ) {
			Document row = application.load( link.documentLinkValue() );
			if( row.documentLinkValue( "Project" ).equals( project.createDocumentLink() ) ) {
				return row;
			}
		}
		throw new AssertionError( "no row for " + project );
	}

	/** From the starter's picked top project, the state view lists its sub projects; applying a row records the state. */
	@Test
	void appliedRowRecordsState() throws Exception {
		Application application = TestServer.application();
		Document stage = HOAIStateUtilsTest.workStage( application );
		stage.setValue( "FeeSurcharge1", 20000 );
		TestServer.save( stage );
		StateCreationView view = open( application, stage );
		try {
			// One row each for the scope of service and the stage, the sub projects of the top.
			assertEquals( 2, view.getDocument().collectionValue( "States" ).size() );
			Document row = row( application, view, stage );
			row.setValue( "State", 30 );
			row.setValue( "Note", "Design done" );
			application.performViewAction( view, "actionEvent:Apply" );

			Document project = application.load( stage.createDocumentLink() );
			assertEquals( 1, project.collectionValue( "States" ).size() );
			Document state = application.load( project.collectionValue( "States" ).get( 0 ).documentLinkValue() );
			assertEquals( 30, state.doubleValue( "State" ) );
			assertEquals( "Design done", state.stringValue( "Note" ) );
			assertTrue( row.booleanValue( "Saved" ) );
			// 30 percent of the fee 20000 is 6000.
			assertEquals( 6000, row.doubleValue( "FeePerformed" ) );
			assertEquals( 30, row.doubleValue( "NewestState" ) );
		} finally {
			view.close();
		}
	}

	/** A level out of range or below the billed level is refused and logged; no state is recorded. */
	@Test
	void invalidLevelsAreRefused() throws Exception {
		Application application = TestServer.application();
		Document stage = HOAIStateUtilsTest.workStage( application );
		HOAIStateUtilsTest.billedState( application, stage, 50, 0, 0 );
		StateCreationView view = open( application, stage );
		try {
			Document row = row( application, view, stage );
			// 120 is out of range and is refused.
			row.setValue( "State", 120 );
			application.performViewAction( view, "actionEvent:Apply" );
			// 40 is below the billed level 50 and is refused.
			row.setValue( "State", 40 );
			application.performViewAction( view, "actionEvent:Apply" );

			// Only the billed state remains, and each refusal leaves one dialog.
			assertEquals( 1, application.load( stage.createDocumentLink() ).collectionValue( "States" ).size() );
			assertEquals( 2, view.getDialogs().size() );
			assertTrue( view.getDialogs().get( 1 ).getMessage().contains( "lower than the highest billed" ) );
		} finally {
			view.close();
		}
	}
}
