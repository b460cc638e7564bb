package de.norvovex.views;

import static de.norvovex.views.ViewTests.act;
import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class FrontendListener_PaymentPlanTest {

	/** Closing toggles the plan's closed flag and stores it. */
	@Test
	void closingTogglesAndStores() throws Exception {
		Application application = TestServer.application();
		// The plan starts open, so the first call closes it.
		Document plan = saved( application, "PaymentPlan", "PaymentPlanClosed", false );

		act( plan, "ClosePaymentPlan" );
		assertTrue( application.getDocument( plan.createDocumentLink() ).booleanValue( "PaymentPlanClosed" ) );

		// A second call reopens the plan, which proves the action toggles the flag rather than
		// always setting it.
		act( plan, "ClosePaymentPlan" );
		assertFalse( application.getDocument( plan.createDocumentLink() ).booleanValue( "PaymentPlanClosed" ) );
	}
}
