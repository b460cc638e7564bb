package de.norvovex.modules.hoai;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class HOAIStateUtilsTest {

	/** A HOAI project tree: top project, scope of service, work stage; the work stage is answered. */
	static Document workStage( Application application ) throws Exception {
		Document top = application.createDocument( "Project" );
		top.setValue( "TypeOfProject", "HOAI" );
		top.setValue( "Active", "Active" );
		TestServer.save( top );
		Document scope = child( application, top );
		return child( application, scope );
	}

	static Document child( Application application, Document parent ) throws Exception {
		Document child = application.createDocument( "Project" );
		child.setValue( "ParentProject", parent.createDocumentLink() );
		child.setValue( "TypeOfProject", "HOAI" );
		child.setValue( "Active", "Active" );
		TestServer.save( child );
		return child;
	}

	/** A state of the project at the level, billed by an invoice line with the amounts. */
	static void billedState( Application application, Document project, double level, double amount, double additional ) throws Exception {
		Document line = application.createDocument( "InvoiceLine" );
		line.setValue( "AmountExternal", amount );
		line.setValue( "AdditionalPerformed", additional );
		TestServer.save( line );
		Document state = application.createDocument( "State" );
		state.setValue( "Project", project.createDocumentLink() );
		state.setValue( "State", level );
		state.setValue( "Billed", true );
		state.setValue( "InvoiceLine", line.createDocumentLink() );
		TestServer.save( state );
		project.collectionValue( "States" ).add( state.createDocumentLink() );
		TestServer.save( project );
	}

	/** A raised performance level of a HOAI work stage records a state with its fee figures. */
	@Test
	void raisedLevelCreatesState() throws Exception {
		Application application = TestServer.application();
		Document project = workStage( application );
		project.setValue( "PerformanceLevel", 20 );
		project.setValue( "AdditionalCostsSum", 10000 );
		project.setValue( "FeeSurcharge1", 50000 );
		billedState( application, project, 20, 12000, 2000 );
		// Loaded before the level is raised, so it stands for the project as stored.
		Document old = application.load( project.createDocumentLink() );

		project.setValue( "PerformanceLevel", 40 );
		HOAIStateUtils.createState( application, old, project );

		assertEquals( 2, project.collectionValue( "States" ).size() );
		Document state = application.load( project.collectionValue( "States" ).get( 1 ).documentLinkValue() );
		assertEquals( 40, state.doubleValue( "State" ) );
		assertEquals( 20, state.doubleValue( "BilledPercent" ) );
		// 20 percent of the fee 50000 is 10000.
		assertEquals( 10000, state.doubleValue( "Performed" ) );
		// The additional amount performed comes from the billed invoice line.
		assertEquals( 2000, state.doubleValue( "AdditionalPerformed" ) );
		// The fee 50000 and the additional costs 10000 give 60000.
		assertEquals( 60000, state.doubleValue( "ProvidedPerformance" ) );
		assertEquals( 12000, state.doubleValue( "AlreadyInvoiced" ) );
		assertEquals( 20, state.doubleValue( "AlreadyInvoicedPercent" ) );
		assertEquals( 40, project.doubleValue( "PerformanceLevel" ) );
	}

	/** A level below the billed one, or any change on a passive project, is turned back with a dialog. */
	@Test
	void levelBelowBilledOrPassiveIsTurnedBack() throws Exception {
		Application application = TestServer.application();
		Document project = workStage( application );
		project.setValue( "PerformanceLevel", 50 );
		billedState( application, project, 50, 1000, 0 );
		Document old = application.load( project.createDocumentLink() );
		// A view is shown so the refusals have somewhere to put their dialogs; it is closed in
		// finally.
		View view = new View( application );
		application.showView( view );
		try {
			// A level of 30 is below the billed 50, so it goes back to 50 and no state is added.
			project.setValue( "PerformanceLevel", 30 );
			HOAIStateUtils.createState( application, old, project );
			assertEquals( 50, project.doubleValue( "PerformanceLevel" ) );
			assertEquals( 1, project.collectionValue( "States" ).size() );

			// On a passive project even a raise is turned back, making two dialogs in all.
			project.setValue( "Active", "Passive" );
			project.setValue( "PerformanceLevel", 80 );
			HOAIStateUtils.createState( application, old, project );
			assertEquals( 50, project.doubleValue( "PerformanceLevel" ) );
			assertEquals( 2, view.getDialogs().size() );
		} finally {
			view.close();
		}
	}

	/** Setting the newest state gives the project the level of its latest reported state. */
	@Test
	void newestStateSetsProjectLevel() throws Exception {
		Application application = TestServer.application();
		Document project = workStage( application );
		// The amounts are zero; only the level 30 of the state matters here.
		billedState( application, project, 30, 0, 0 );
		Document state = application.load( project.collectionValue( "States" ).get( 0 ).documentLinkValue() );
		HOAIStateUtils.setNewestState( application, state );
		assertEquals( 30, application.load( project.createDocumentLink() ).doubleValue( "PerformanceLevel" ) );
	}
}
