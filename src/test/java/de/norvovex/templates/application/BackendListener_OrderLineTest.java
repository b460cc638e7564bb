package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class BackendListener_OrderLineTest {

	/**
	 * Saving a changed order line gives it its commission (per hour times hours) and what is left of
	 * its budget after the supplier invoice lines booked on it.
	 */
	@Test
	void updateComputesCommissionAndRestBudget() throws Exception {
		Application application = TestServer.application();
		Document line = application.createDocument( "OrderLine" );
		line.setValue( "AmountInternal", new Value( 1000.0 ) );
		line.setValue( "Hours", new Value( 8.0 ) );
		// Both sums start at 0, so the values asserted below come from the update.
		line.setValue( "CommissionSum", new Value( 0.0 ) );
		line.setValue( "RestBudget", new Value( 0.0 ) );
		TestServer.save( line );
		Document invoiced = application.createDocument( "ForeignInvoiceLine" );
		invoiced.setValue( "OrderLine", new Value( line.createDocumentLink() ) );
		invoiced.setValue( "AmountInternal", new Value( 350.0 ) );
		invoiced.saveQuietly();

		// This change triggers the update, after the invoice line of 350 exists.
		line.setValue( "CommissionHours", new Value( 5.0 ) );
		TestServer.save( line );

		Document stored = application.getDocument( line.createDocumentLink() );
		// Commission 5 per hour × 8 hours = 40; budget 1000 − 350 invoiced = 650.
		assertEquals( 40.0, stored.doubleValue( "CommissionSum" ), 1e-9 );
		assertEquals( 650.0, stored.doubleValue( "RestBudget" ), 1e-9 );
	}
}
