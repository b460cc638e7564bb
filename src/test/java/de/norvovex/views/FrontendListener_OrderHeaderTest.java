package de.norvovex.views;

import static de.norvovex.views.ViewTests.act;
import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;

import de.norvovex.modules.warehouseManagement.WarehouseManagementModule;
import de.norvovex.projectile.TestServer;

import java.util.List;

import org.junit.jupiter.api.Test;

class FrontendListener_OrderHeaderTest {

	/**
	 * Builds an order holding exactly one line of 40 items of S-1, described as "Screws".
	 */
	private static Document order( Application application, Object... values ) throws Exception {
		Document order = saved( application, "OrderHeader", values );
		Document line = saved( application, "OrderLine", "Order", order, "Description", "Screws", "NumberItemDbl", 40.0,
			"Item", saved( application, "Item", "Item", "S-1" ) );
		// Adds the link only if saving the line did not already put it into OrderLines, so the
		// order never lists it twice.
		if( order.collectionValue( "OrderLines" ).size() == 0 ) {
			ValueList lines = new ValueList();
			lines.add( new Value( line.createDocumentLink() ) );
			order.setValue( "OrderLines", lines );
			order.save();
		}
		return order;
	}

	@Test
	void anOpenOrderIsIncludedThenCancelledButNotTheOtherWayRound() throws Exception {
		Application application = TestServer.application();
		Document order = order( application, "OrderStatus", "Open" );
		// An open order without lines, used to show that including it is refused.
		Document empty = saved( application, "OrderHeader", "OrderStatus", "Open" );

		// The order of these steps matters: cancelling before including is refused, a second
		// include is refused, and only then does cancelling succeed.
		View notYet = act( order, "CancelOrder" );
		act( order, "IncludeOrder" );
		View again = act( order, "IncludeOrder" );
		act( order, "CancelOrder" );
		// Including an order without lines must produce a dialog and leave it Open.
		View noLines = act( empty, "IncludeOrder" );

		assertEquals( application.getCaption( "Error", "Order has not yet been included" ), notYet.getDialog().getMessage() );
		assertEquals( application.getCaption( "Error", "Order has already been included" ), again.getDialog().getMessage() );
		assertEquals( "Cancelled", order.stringValue( "OrderStatus" ) );
		assertEquals( "Open", empty.stringValue( "OrderStatus" ) );
		assertEquals( 1, noLines.getDialogs().size() );
	}

	/** With the warehouse module, including an order books its items into the batch picked, cancelling it books them out. */
	@Test
	void includingAndCancellingAnOrderBookItsItemsIntoAndOutOfTheBatchPicked() throws Exception {
		Application application = TestServer.application();
		Document order = order( application, "OrderStatus", "Open" );
		// A second line of 2 items of S-2 is added, so both lines are booked.
		order.collectionValue( "OrderLines" ).add( new Value( saved( application, "OrderLine", "Order", order, "NumberItemDbl", 2.0,
			"Item", saved( application, "Item", "Item", "S-2" ) ).createDocumentLink() ) );
		order.save();
		Document batch = saved( application, "Batch", "Stock", 10.0 );
		// The module is installed only inside the try, and the finally removes it again so later
		// tests run without it.
		Server.getServer().installModule( WarehouseManagementModule.MODULE_NAME, new WarehouseManagementModule() );
		try {
			for( String command : new String[] { "IncludeOrder", "CancelOrder" } ) {
				act( order, command );
				// The newest shown view is the batch dialog that the command opened.
				View view = application.getShownViews().get( application.getShownViews().size() - 1 );
				view.getDocument().setValue( "Batch", new Value( batch.createDocumentLink() ) );
				view.fireAction( "OK" );
				// After including, the stock is 10 + 40 + 2 = 52; cancelling books both lines out
				// again, back to 10.
				assertEquals( command.equals( "IncludeOrder" ) ? 52.0 : 10.0, TestServer.reloaded( application, batch ).doubleValue( "Stock" ), 1e-9 );
			}
		} finally {
			Server.getServer().installModule( WarehouseManagementModule.MODULE_NAME, null );
		}
		// There are four stock changes: each of the two lines is booked in once and out once.
		assertEquals( 4, TestServer.linking( application, "ChangeInStock", "Batch", batch ).getDocumentCount() );
		assertEquals( "Cancelled", order.stringValue( "OrderStatus" ) );
	}

	@Test
	void aReceiptOfGoodsTakesTheOrdersLinesAndIncludesTheOrder() throws Exception {
		Application application = TestServer.application();
		Document order = order( application, "OrderStatus", "Open", "Description", "Hardware" );

		act( order, "CreateReceiptOfGoods" );

		List<View> views = application.getShownViews();
		Document receipt = views.get( views.size() - 1 ).getDocument();
		assertEquals( "ReceiptOfGoodsHeader", receipt.getType() );
		assertEquals( order.createDocumentLink(), receipt.documentLinkValue( "OriginalOrder" ) );
		// Finds the receipt's lines by their link to the receipt; the first one must be the Screws
		// line copied from the order.
		Query query = Query.create( false, "ReceiptOfGoodsLine" );
		query.add( Query.exp( "ReceiptOfGoods", "=", new Value( receipt.createDocumentLink() ) ) );
		assertEquals( "Screws", application.performQuery( query ).getDocument( 0 ).stringValue( "Description" ) );
		assertEquals( "Included", order.stringValue( "OrderStatus" ) );
	}

	@Test
	void onlyAnIncludedOrderIsResetToOpen() throws Exception {
		Application application = TestServer.application();
		Document included = order( application, "OrderStatus", "Included" );
		Document open = order( application, "OrderStatus", "Open" );

		act( included, "AdjustOrder" );
		// An open order is refused with a warning and stays open.
		View refused = act( open, "AdjustOrder" );

		assertEquals( "Open", included.stringValue( "OrderStatus" ) );
		assertEquals( application.getCaption( "Warning", "Only included order headers may be reset." ),
			refused.getDialog().getMessage() );
		// The reset order is shown after the action.
		assertTrue( application.getShownViews().stream().anyMatch( v -> v.getDocument() == included ) );
	}

	/** The order made anew of a cancelled one lists the lines linked to it and sums them. */
	@Test
	void aNewOrderFromACancelledOneListsItsLines() throws Exception {
		Application application = TestServer.application();
		Document cancelled = saved( application, "OrderHeader", "OrderStatus", "Cancelled" );
		// The two lines sum to 200 + 45 = 245, which the new order's total must match.
		for( Object[] line : new Object[][] { { "Pipe", 200.0 }, { "Valve", 45.0 } } ) {
			cancelled.collectionValue( "OrderLines" ).add( new Value( saved( application, "OrderLine", "Order", cancelled, "Description", line[0],
				"AmountExternal", line[1] ).createDocumentLink() ) );
		}
		cancelled.save();

		act( cancelled, "NewFromCancelledOrder" );
		// The new order is found through its OriginalOrder link and reloaded, so stored values are
		// what gets checked.
		Document order = TestServer.reloaded( application, TestServer.linking( application, "OrderHeader", "OriginalOrder", cancelled ).get( 0 ) );
		assertEquals( 2, order.collectionValue( "OrderLines" ).size() );
		assertEquals( 245.0, order.doubleValue( "OrderTotal" ) );
	}
}
