package de.norvovex.modules.receiptOfGoods;

import static de.norvovex.projectile.TestServer.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;

import de.norvovex.pmkernel.InvoiceStatus;
import de.norvovex.pmkernel.ReceiptOfGoodsStatus;
import de.norvovex.project.InvoiceHeader;
import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

import java.util.List;

/** The module ReceiptOfGoods, installed in the test. */
class ReceiptOfGoodsTest {

	@Test
	void anInvoiceIsOfferedNoForeignInvoiceLineOfAReceiptOfGoods() throws Exception {
		Application application = TestServer.application();
		Document project = stored( application, "Project", "ParentProject", TestServer.topProject( application ) );
		// The second line is a child of the first through ParentLineForReceiptOfGoods. Without the
		// module both are offered; with it only the parent is.
		Document foreign = stored( application, "ForeignInvoiceHeader", "InvoiceStatus", InvoiceStatus.BILLED.toString() );
		Document plain = stored( application, "ForeignInvoiceLine", "Project", project, "Invoice", foreign, "CashUp", false,
			"ReceiptOfGoodsLines", new ValueList() );
		stored( application, "ForeignInvoiceLine", "Project", project, "Invoice", foreign, "CashUp", false, "ReceiptOfGoodsLines",
			new ValueList(), "ParentLineForReceiptOfGoods", plain );
		Document invoice = stored( application, "InvoiceHeader", "Project", project );
		assertEquals( 2, InvoiceHeader.showInvoiceableForeignInvoiceLines( invoice, false, true, true ).getDocumentCount() );
		Server.getServer().installModule( ReceiptOfGoodsModule.MODULE_NAME, new ReceiptOfGoodsModule() );
		try {
			CollectionDocument offered = InvoiceHeader.showInvoiceableForeignInvoiceLines( invoice, false, true, true );

			assertEquals( 1, offered.getDocumentCount() );
			assertEquals( plain.createDocumentLink(), offered.getDocumentLink( 0 ) );
		} finally {
			Server.getServer().installModule( ReceiptOfGoodsModule.MODULE_NAME, null );
		}
	}

	/** With the module, an invoice's "all costs" offer lists the receipt of goods lines of its project's included receipts, not of an open one. */
	@Test
	void anInvoiceOffersTheReceiptLinesOfItsProject() throws Exception {
		Application application = TestServer.application();
		Document project = stored( application, "Project", "ParentProject", TestServer.topProject( application ) );
		// Only lines of included receipts are offered, 300 and 200; the 100 line of the open
		// receipt below is left out.
		Document receipt = stored( application, "ReceiptOfGoodsHeader", "ReceiptOfGoodsStatus", ReceiptOfGoodsStatus.INCLUDED.toString() );
		Document first = stored( application, "ReceiptOfGoodsLine", "Project", project, "ReceiptOfGoods", receipt, "CashUp", false, "AmountInternal", 300.0 );
		Document second = stored( application, "ReceiptOfGoodsLine", "Project", project, "ReceiptOfGoods", receipt, "CashUp", false, "AmountInternal", 200.0 );
		stored( application, "ReceiptOfGoodsLine", "Project", project, "CashUp", false, "AmountInternal", 100.0, "ReceiptOfGoods",
			stored( application, "ReceiptOfGoodsHeader", "ReceiptOfGoodsStatus", ReceiptOfGoodsStatus.OPEN.toString() ) );
		Document invoice = stored( application, "InvoiceHeader", "Project", project, "InvoiceStatus", InvoiceStatus.NO_INVOICE.toString() );
		View view = new View( application );
		view.setDocument( invoice );
		Server.getServer().installModule( ReceiptOfGoodsModule.MODULE_NAME, new ReceiptOfGoodsModule() );
		try {
			view.fireAction( "IncludeAllCosts" );
		} finally {
			Server.getServer().installModule( ReceiptOfGoodsModule.MODULE_NAME, null );
		}

		// The offer is the last view shown by the action.
		List<View> shown = application.getShownViews();
		ValueList offered = shown.get( shown.size() - 1 ).getDocument().collectionValue( "Entries" );
		assertEquals( 2, offered.size() );
		assertTrue( offered.contains( new Value( first.createDocumentLink() ) ) );
		assertTrue( offered.contains( new Value( second.createDocumentLink() ) ) );
	}

	/** With the module, saving a supplier invoice line sets its difference: its net amount less that of the receipt lines it bills. */
	@Test
	void aForeignInvoiceLineKeepsItsDifferenceToTheGoodsReceived() throws Exception {
		Application application = TestServer.application();
		// The line bills receipt lines of 300 and 200, so 600 − 500 = 100.
		Document first = stored( application, "ReceiptOfGoodsLine", "AmountInternal", 300.0 );
		Document second = stored( application, "ReceiptOfGoodsLine", "AmountInternal", 200.0 );
		Document line = stored( application, "ForeignInvoiceLine", "Invoice", stored( application, "ForeignInvoice" ),
			"ReceiptOfGoodsLines", TestServer.links( first, second ) );
		// Set after storing, so the difference comes from this save with the module installed.
		line.setValue( "AmountInternal", new Value( 600.0 ) );
		Server.getServer().installModule( ReceiptOfGoodsModule.MODULE_NAME, new ReceiptOfGoodsModule() );
		try {
			line.save();
		} finally {
			Server.getServer().installModule( ReceiptOfGoodsModule.MODULE_NAME, null );
		}

		assertEquals( 100.0, TestServer.reloaded( application, line ).doubleValue( "Difference" ), 1e-9 );
	}

	/**
	 * With the module, a foreign invoice made from an order whose goods were received bills, on each
	 * line, the receipt line of its order line (both templates hold the order line, as the
	 * installation's do).
	 */
	@Test
	void aNewForeignInvoiceBillsTheReceiptsOfItsOrder() throws Exception {
		Application application = TestServer.application();
		// Both templates hold OrderLine, so the lines created from them keep the link to their
		// order line that the assertions look up.
		Document receiptLine = new Document( application, "ReceiptOfGoodsLine" );
		receiptLine.setValue( "OrderLine", new Value( Value.DOCUMENT_LINK ) );
		Document invoiceLine = new Document( application, "ForeignInvoiceLine" );
		invoiceLine.setValue( "OrderLine", new Value( Value.DOCUMENT_LINK ) );
		Document order = stored( application, "OrderHeader" );
		Document cables = stored( application, "OrderLine", "Order", order, "Description", "Cables", "AmountInternal", 300.0 );
		Document plugs = stored( application, "OrderLine", "Order", order, "Description", "Plugs", "AmountInternal", 200.0 );
		order.setValue( "OrderLines", TestServer.links( cables, plugs ) );
		View view = new View( application );
		view.setDocument( order );
		Server.getServer().installModule( ReceiptOfGoodsModule.MODULE_NAME, new ReceiptOfGoodsModule() );
		try {
			TestServer.withTemplates( () -> {
				// The receipt has to come first, so that each invoice line finds the receipt line
				// of its order line.
				view.fireAction( "CreateReceiptOfGoods" );
				view.fireAction( "CreateForeignInvoice" );
				return null;
			}, receiptLine, invoiceLine );
		} finally {
			Server.getServer().installModule( ReceiptOfGoodsModule.MODULE_NAME, null );
		}

		// Each order line has exactly one billing line, linked to that order line's receipt line.
		for( Document orderLine : new Document[] { cables, plugs } ) {
			CollectionDocument billing = TestServer.linking( application, "ForeignInvoiceLine", "OrderLine", orderLine );
			assertEquals( 1, billing.getDocumentCount() );
			assertEquals( TestServer.links( TestServer.linking( application, "ReceiptOfGoodsLine", "OrderLine", orderLine ).getDocument( 0 ) ),
				billing.getDocument( 0 ).collectionValue( "ReceiptOfGoodsLines" ) );
		}
	}
}
