package de.norvovex.views;

import static de.norvovex.views.ViewTests.act;
import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class FrontendListener_OrderLineTest {

	/** Choosing a budget for an order line takes over its item, amount, internal budget and description. */
	@Test
	void choosingABudgetFillsTheLine() throws Exception {
		Application application = TestServer.application();
		Document item = saved( application, "Item", "Name", "Cable" );
		Document budget = saved( application, "Budget", "Item", item, "Amount", 12.0, "BudgetIntern", 480.0, "Description", "Cabling" );
		Document line = saved( application, "OrderLine", "Budget", budget, "Description", "Old" );

		act( line, "onConfirm_Budget" );

		assertEquals( item.createDocumentLink(), line.documentLinkValue( "Item" ) );
		assertEquals( 12.0, line.doubleValue( "NumberItemDbl" ), 1e-9 );
		assertEquals( 480.0, line.doubleValue( "AmountInternal" ), 1e-9 );
		assertEquals( "Cabling", line.stringValue( "Description" ) );
	}
}
