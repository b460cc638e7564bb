package de.norvovex.views;

import static de.norvovex.views.ViewTests.act;
import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;

import de.norvovex.modules.warehouseManagement.createChangeInStock.CreateChangeInStockView;
import de.norvovex.projectile.TestServer;

import java.util.List;

import org.junit.jupiter.api.Test;

class FrontendListener_OrderHeaderTest {

	private static Document order( Application application, Object... values ) throws Exception {
		Document order = saved( application, "OrderHeader", values );
		Document line = saved( application, "OrderLine", "Order", order, "Description", "Screws", "NumberItemDbl", 40.0,
			"Item", saved( application, "Item", "Item", "S-1" ) );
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
		Document empty = saved( application, "OrderHeader", "OrderStatus", "Open" );

		View notYet = act( order, "CancelOrder" );
		act( order, "IncludeOrder" );
		View again = act( order, "IncludeOrder" );
		act( order, "CancelOrder" );
		View noLines = act( empty, "IncludeOrder" );

		assertEquals( application.getCaption( "Error", "Order has not yet been included" ), notYet.getDialog().getMessage() );
		assertEquals( application.getCaption( "Error", "Order has already been included" ), again.getDialog().getMessage() );
		assertEquals( "Cancelled", order.stringValue( "OrderStatus" ) );
		assertEquals( "Open", empty.stringValue( "OrderStatus" ) );
		assertEquals( 1, noLines.getDialogs().size() );
	}

	@Test
	void theStockChangeOfAnIncludedOrderBooksItsItemsIntoTheBatchPickedThenIncludesIt() throws Exception {
		Application application = TestServer.application();
		Document order = order( application, "OrderStatus", "Open" );
		Document batch = saved( application, "Batch", "Stock", 10.0 );

		CreateChangeInStockView view = new CreateChangeInStockView( application, order, "includeAfterCISCreation", true );
		view.show();
		view.getDocument().setValue( "Batch", new Value( batch.createDocumentLink() ) );
		view.fireAction( "OK" );

		Query query = Query.create( false, "ChangeInStock" );
		query.add( Query.exp( "Batch", "=", new Value( batch.createDocumentLink() ) ) );
		CollectionDocument changes = application.performQuery( query );
		assertEquals( 1, changes.getDocumentCount() );
		assertEquals( 40.0, changes.getDocument( 0 ).doubleValue( "Quantity" ) );
		assertEquals( "Included", order.stringValue( "OrderStatus" ) );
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
		View refused = act( open, "AdjustOrder" );

		assertEquals( "Open", included.stringValue( "OrderStatus" ) );
		assertEquals( application.getCaption( "Warning", "Only included order headers may be reset." ),
			refused.getDialog().getMessage() );
		assertTrue( application.getShownViews().stream().anyMatch( v -> v.getDocument() == included ) );
	}
}
