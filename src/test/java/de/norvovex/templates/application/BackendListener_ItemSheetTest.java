package de.norvovex.templates.application;

import static de.norvovex.templates.application.BackendListener_DriveTest.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class BackendListener_ItemSheetTest {

	/** An item sheet takes its item's cost and selling price and totals price and numbers; once billed its total stays; deleted, its stock changes let go of it. */
	@Test
	void itemSheetPricesItsItems() throws Exception {
		Application application = TestServer.application();
		Document cost = stored( application, "Cost", "Cost", "Material" );
		Document item = stored( application, "Item", "SellingPrice", new Value( 12.5 ), "Cost", cost );
		Document sheet = application.createDocument( "ItemSheet" );
		// A new sheet is dated at once and starts with a selling price of 0 until an item is
		// chosen.
		assertNotNull( sheet.dateTimeValue( "Date" ) );
		assertEquals( 0.0, sheet.doubleValue( "SellingPrice" ), 1e-9 );
		// Choosing the item through edit fills Cost from the item.
		sheet.edit( "Item", new Value( item.createDocumentLink() ) );
		assertEquals( cost.createDocumentLink(), sheet.documentLinkValue( "Cost" ) );
		sheet.setValue( "Project", stored( application, "Project" ).createDocumentLink() );
		sheet.setValue( "Number", new Value( 4.0 ) );
		sheet.setValue( "Number2", new Value( 2.0 ) );
		sheet.save();
		Document saved = application.getDocument( sheet.createDocumentLink() );
		assertEquals( 12.5, saved.doubleValue( "SellingPrice" ), 1e-9 );
		// The selling price 12.5 × Number 4 × Number2 2 = 100.
		assertEquals( 100.0, saved.doubleValue( "AmountTotal" ), 1e-9 );

		sheet.setValue( "CashUp", new Value( true ) );
		// Once CashUp is set, Number 5 would make the total 125, so the billed total of 100 must
		// refuse it.
		sheet.setValue( "Number", new Value( 5.0 ) );
		assertThrows( DatastoreException.class, sheet::save );
		assertTrue( sheet.getValidity().getInvalidFields().containsKey( "AmountTotal" ) );

		Document change = stored( application, "ChangeInStock", "Position", sheet, "Quantity", new Value( 3.0 ) );
		// Back at 4, the sheet matches its billed total again before it is deleted.
		sheet.setValue( "Number", new Value( 4.0 ) );
		sheet.delete();
		assertTrue( application.getDocument( change.createDocumentLink() ).getValue( "Position" ).isNull() );
	}
}
