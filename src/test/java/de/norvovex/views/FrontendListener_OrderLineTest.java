package de.norvovex.views;

import static de.norvovex.views.ViewTests.act;
import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.document.Document;

import de.norvovex.modules.receiptOfGoods.ReceiptOfGoodsModule;
import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class FrontendListener_OrderLineTest {

	/** Choosing a budget for an order line takes over its item, amount, internal budget and description. */
	@Test
	void choosingABudgetFillsTheLine() throws Exception {
		Application application = TestServer.application();
		Document item = saved( application, "Item", "Name", "Cable" );
		Document budget = saved( application, "Budget", "Item", item, "Amount", 12.0, "BudgetIntern", 480.0, "Description", "Cabling" );
		// The description "Old" must be replaced by the budget's own description.
		Document line = saved( application, "OrderLine", "Budget", budget, "Description", "Old" );

		act( line, "onConfirm_Budget" );

		assertEquals( item.createDocumentLink(), line.documentLinkValue( "Item" ) );
		assertEquals( 12.0, line.doubleValue( "NumberItemDbl" ), 1e-9 );
		assertEquals( 480.0, line.doubleValue( "AmountInternal" ), 1e-9 );
		assertEquals( "Cabling", line.stringValue( "Description" ) );
	}

	/**
	 * With the receipt of goods module, an order line's view shows the hours of its job still to
	 * order: the job's estimated time less the hours of the job's lines on open orders; a line is
	 * priced at the job's internal hourly price, not its external one.
	 */
	@Test
	void theViewShowsTheJobsHoursLeftToOrder() throws Exception {
		Application application = TestServer.application();
		Document project = saved( application, "Project", "ParentProject", TestServer.topProject( application ) );
		// The internal price of 45 differs from the external price of 90, so the stored price
		// shows which one the line took.
		Document job = saved( application, "Job", "Project", project, "EstimatedTime", 10.0, "InternalPrice", 45.0, "ExternalPrice", 90.0,
			"Employee", saved( application, "Employee", "Name", "Orderer", "Employee", "or.der", "FirstName", "or.der", "Login", "or.der" ) );
		Document order = saved( application, "OrderHeader", "OrderStatus", "Open", "Project", project );
		// The module is active only within the try; the finally removes it so other tests are
		// unaffected.
		Server.getServer().installModule( ReceiptOfGoodsModule.MODULE_NAME, new ReceiptOfGoodsModule() );
		try {
			Document line = saved( application, "OrderLine", "Order", order, "Project", project, "Job", job, "Hours", 4.0, "Position", 1.0 );
			// Both lines sit on the open order, together 4 + 3 = 7 hours of the job's 10 estimated
			// hours.
			saved( application, "OrderLine", "Order", order, "Project", project, "Job", job, "Hours", 3.0, "Position", 2.0 );

			act( line, "afterViewCreation" );

			// The remaining hours are 10 − 7 = 3.
			assertEquals( 3.0, line.doubleValue( "RemainingHours" ), 1e-9 );
			// The value is reloaded so that the stored price is checked: 45, the internal price.
			assertEquals( 45.0, TestServer.reloaded( application, line ).doubleValue( "Price" ), 1e-9 );
		} finally {
			Server.getServer().installModule( ReceiptOfGoodsModule.MODULE_NAME, null );
		}
	}
}
