package de.norvovex.workflow.workflows;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.workflow.ContextData;

import de.norvovex.projectile.TestServer;

import java.util.Map;

import org.junit.jupiter.api.Test;

class TravelConfirmationTest {

	/**
	 * Reads the status through the application by the document's link, not from the test's own
	 * document object, so the assertion sees what the workflow stored.
	 */
	static String checked( Application application, Document document ) throws Exception {
		return application.getDocument( document.createDocumentLink() ).stringValue( "TravelChecked" );
	}

	/** Applying puts the travel and its header into checking; approval confirms travel and header. */
	@Test
	void approvalConfirmsTheTravelAndItsHeader() throws Exception {
		Application application = TestServer.application();
		TravelConfirmation workflow = application.getComponentOfType( TravelConfirmation.class );
		Document header = application.createDocument( "TravelHeader" );
		// The header is saved before the travel links to it, so the travel's "TravelHeader" link
		// names a stored document.
		header.save();
		Document travel = application.createDocument( "Travel" );
		travel.setValue( "TravelHeader", new Value( header.createDocumentLink() ) );
		travel.save();
		Map<String, Object> args = Map.of( ProjectileWorkflowStandards.TRAVEL_LINK_VAR, travel.createDocumentLink() );
		ContextData context = new ContextData( application, args );

		workflow.initActions( context, 1 );
		assertEquals( "Checking", checked( application, travel ) );
		assertEquals( "Checking", checked( application, header ) );
		// The same arguments as the context, so the check finds the workflow started for this
		// travel.
		assertTrue( workflow.hasStarted( application, args ) );

		workflow.approvalActions( context );
		assertEquals( "Checked and confirmed", checked( application, travel ) );
		assertEquals( "Checked and confirmed", checked( application, header ) );
	}

	/** A rejected travel may be submitted again. */
	@Test
	void aRejectedTravelMayBeSubmittedAgain() throws Exception {
		Application application = TestServer.application();
		TravelConfirmation workflow = application.getComponentOfType( TravelConfirmation.class );
		// This travel has no header, so rejection is checked on a travel alone.
		Document travel = application.createDocument( "Travel" );
		travel.save();
		DocumentLink link = travel.createDocumentLink();
		ContextData context = new ContextData( application, Map.of( ProjectileWorkflowStandards.TRAVEL_LINK_VAR, link ) );
		workflow.initActions( context, 1 );
		workflow.rejectionActions( context );
		assertEquals( "Checked but rejected", checked( application, travel ) );
		// After a rejection the workflow no longer counts as started, which is what lets the
		// travel be submitted again.
		assertFalse( workflow.hasStarted( application, Map.of( ProjectileWorkflowStandards.TRAVEL_LINK_VAR, link ) ) );
	}
}
