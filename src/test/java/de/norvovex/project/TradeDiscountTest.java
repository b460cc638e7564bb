package de.norvovex.project;

import static de.norvovex.project.DriveTest.document;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.SimpleInputDialog;
import com.infodesire.v20.gui.View;

import de.norvovex.projectile.CostManager;
import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class TradeDiscountTest {

	/**
	 * Fired in the invoice's open view, the dialog offers the discount of the net amount; confirmed,
	 * it adds a negative position and recomputes the invoice's amounts.
	 */
	@Test
	void tradeDiscountBecomesAPosition() throws Exception {
		Application application = TestServer.application();
		Query query = Query.create( false, "Cost" );
		query.add( Query.exp( "Cost", "=", new Value( "Projektkosten" ) ) );
		CollectionDocument costs = application.performQuery( query );
		// A stored cost named Projektkosten is reused when present. The position's Cost is later
		// compared with CostManager's project cost.
		Document cost = costs.getDocumentCount() > 0 ? costs.getDocument( 0 ) : document( application, "Cost", "Cost", "Projektkosten" );
		Document project = document( application, "Project", "Customer", document( application, "Customer" ), "External", "true" );
		Document invoice = document( application, "InvoiceHeader", "Project", project, "ValueAddedTax",
			document( application, "ValueAddedTax", "TaxAmount", 19 ), "InvoiceAmount", 1000, "TradeDiscount", 3 );
		Document line = document( application, "InvoiceLine", "Invoice", invoice, "AmountExternal", 1000 );
		invoice.collectionValue( "InvoiceLines" ).add( line.createDocumentLink() );
		TestServer.save( invoice );

		application.show( invoice );
		// Fired in the open invoice view; the dialog it opens becomes the current view.
		application.getCurrentView().fireAction( "AddTradeDiscountPosition" );
		View dialog = application.getCurrentView();
		assertTrue( dialog instanceof SimpleInputDialog );
		assertEquals( 30, dialog.getDocument().doubleValue( "TradeDiscountAmount" ), 1e-9 );
		// 5 % replaces the offered 3 %: the position is -50, the net is 950, and the total is 950
		// × 1.19 = 1130.5.
		dialog.getDocument().setValue( "TradeDiscountPercent", new Value( 5.0 ) );
		dialog.fireAction( "OK" );

		Document stored = application.getDocument( invoice.createDocumentLink() );
		assertEquals( 950, stored.doubleValue( "InvoiceAmount" ), 1e-9 );
		assertEquals( 1130.5, stored.doubleValue( "InvoiceTotal" ), 1e-9 );
		assertEquals( 5, stored.doubleValue( "TradeDiscount" ), 1e-9 );
		// The discount position follows the existing line, at index 1.
		Document position = application.getDocument( stored.collectionValue( "InvoiceLines" ).getDocumentLink( 1 ) );
		assertEquals( -50, position.doubleValue( "AmountExternal" ), 1e-9 );
		assertEquals( "5.00 % trade discount", position.stringValue( "Description" ) );
		assertEquals( CostManager.getInstance().getProjectCost( application ), position.documentLinkValue( "Cost" ) );
		assertTrue( dialog.isClosed() );
	}

	/** A rebate of no percentage is refused with a message, and nothing is added. */
	@Test
	void aRebateNeedsAPercentage() throws Exception {
		Application application = TestServer.application();
		Document invoice = document( application, "InvoiceHeader", "InvoiceAmount", 1000 );

		// No percentage is entered before OK.
		InvoiceHeader.createTradeDiscountPosition( invoice, true );
		View dialog = application.getCurrentView();
		dialog.fireAction( "OK" );

		// The refusal is one dialog opened on the input dialog, and the invoice keeps no lines.
		assertEquals( 1, dialog.getDialogs().size() );
		assertTrue( application.getDocument( invoice.createDocumentLink() ).collectionValue( "InvoiceLines" ).isEmpty() );
	}
}
