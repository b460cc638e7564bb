package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class PaymentPlanTest {

	/** Closing a payment plan bills its amount to the contract's project once. */
	@Test
	void closingBillsThePlanOnce() throws Exception {
		Application application = TestServer.application();
		Document contract = contract( application );
		Document plan = plan( application, contract, 500.0 );
		// BillAmount is what gets billed: 450, not the planned 500.
		plan.setValue( "BillAmount", 450.0 );
		plan.save();
		// An open plan has no invoice yet.
		assertTrue( application.getDocument( plan.createDocumentLink() ).getValue( "InvoiceHeader" ).isNull() );

		plan.setValue( "PaymentPlanClosed", true );
		plan.save();
		Document invoice = application.getDocument( plan.createDocumentLink() ).followLink( "InvoiceHeader" );
		// The invoice is made out to the contract's project.
		assertEquals( contract.getValue( "Project" ), invoice.getValue( "Project" ) );
		Document line = application.getDocument( invoice.collectionValue( "InvoiceLines" ).get( 0 ).documentLinkValue() );
		assertEquals( 450.0, line.doubleValue( "AmountExternal" ) );

		// Saving the closed plan again keeps the same invoice instead of billing it twice.
		plan.save();
		assertEquals( invoice.createDocumentLink(), application.getDocument( plan.createDocumentLink() ).documentLinkValue( "InvoiceHeader" ) );
	}

	/** A plan inserted closed gets its invoice stored right away. */
	@Test
	void planInsertedClosedIsBilled() throws Exception {
		Application application = TestServer.application();
		Document plan = plan( application, contract( application ), 300.0 );
		plan.setValue( "PaymentPlanClosed", true );
		plan.save();
		assertTrue( application.getDocument( plan.createDocumentLink() ).hasValue( "InvoiceHeader" ) );
	}

	/** The contract's invoice volume is the sum of its plans' invoice amounts. */
	@Test
	void contractVolumeSumsThePlans() throws Exception {
		Application application = TestServer.application();
		Document contract = contract( application );
		plan( application, contract, 100.0 ).save();
		Document second = plan( application, contract, 250.0 );
		second.save();
		// The volume follows the changed amount: 100 + 200 = 300, not 350.
		second.setValue( "InvoiceAmount", 200.0 );
		second.save();
		assertEquals( 300.0, application.getDocument( contract.createDocumentLink() ).doubleValue( "InvoiceVolume" ) );
	}

	/**
	 * Project and contract are stored directly, without their save events.
	 */
	private static Document contract( Application application ) throws Exception {
		Document project = application.createDocument( "Project" );
		application.getDefaultDatastore().store( project );
		Document contract = application.createDocument( "Contract" );
		contract.setValue( "Project", project.createDocumentLink() );
		application.getDefaultDatastore().store( contract );
		return contract;
	}

	/**
	 * Builds an open plan that is not stored yet, so each test decides when its save events run.
	 */
	private static Document plan( Application application, Document contract, double amount ) throws Exception {
		Document plan = application.createDocument( "PaymentPlan" );
		plan.setValue( "Contract", contract.createDocumentLink() );
		plan.setValue( "InvoiceAmount", amount );
		plan.setValue( "PaymentPlanClosed", false );
		return plan;
	}
}
