package de.norvovex.workflow.workflows;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.workflow.ContextData;

import de.norvovex.projectile.TestServer;

import java.util.Map;

import org.junit.jupiter.api.Test;

class ConfirmationWorkflowTest {

	/**
	 * The status is read from the stored document, not from the copy in the test.
	 */
	static String status( Application application, Document confirmation ) throws Exception {
		return application.getDocument( confirmation.createDocumentLink() ).stringValue( "ConfirmationStatus" );
	}

	/** Applying marks the confirmation applied for, which counts as started; approval bills it. */
	@Test
	void approvalBillsTheConfirmation() throws Exception {
		Application application = TestServer.application();
		ConfirmationWorkflow workflow = application.getComponentOfType( ConfirmationWorkflow.class );
		Document confirmation = application.createDocument( "ConfirmationHeader" );
		confirmation.save();
		// The workflow finds the confirmation only through this link variable.
		Map<String, Object> args = Map.of( ProjectileWorkflowStandards.CONFIRMATION_LINK_VAR, confirmation.createDocumentLink() );
		ContextData context = new ContextData( application, args );

		// With no status set, the confirmation does not count as started.
		assertFalse( workflow.hasStarted( application, args ) );
		// Step 1 sets "Applied for", which counts as started. After billing, the confirmation no
		// longer counts as started.
		workflow.initActions( context, 1 );
		assertEquals( "Applied for", status( application, confirmation ) );
		assertTrue( workflow.hasStarted( application, args ) );
		workflow.approvalActions( context );
		assertEquals( "Billed", status( application, confirmation ) );
		assertFalse( workflow.hasStarted( application, args ) );
	}

	/** Rejection marks the confirmation rejected; only the first action starts it. */
	@Test
	void rejectionRejectsTheConfirmation() throws Exception {
		Application application = TestServer.application();
		ConfirmationWorkflow workflow = application.getComponentOfType( ConfirmationWorkflow.class );
		Document confirmation = application.createDocument( "ConfirmationHeader" );
		confirmation.save();
		ContextData context = new ContextData( application, Map.of( ProjectileWorkflowStandards.CONFIRMATION_LINK_VAR, confirmation.createDocumentLink() ) );
		// Step 2 leaves the status empty. Only step 1 sets it.
		workflow.initActions( context, 2 );
		assertTrue( application.getDocument( confirmation.createDocumentLink() ).getValue( "ConfirmationStatus" ).isNull() );
		workflow.initActions( context, 1 );
		workflow.rejectionActions( context );
		assertEquals( "Confirmation Rejected", status( application, confirmation ) );
	}
}
