package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class PriceTest {

	/** Choosing an item copies its purchase and selling price into the price. */
	@Test
	void itemPricesAreCopied() throws Exception {
		Application application = TestServer.application();
		Document item = application.createDocument( "Item" );
		item.setValue( "PurchasePrice", new Value( 4.5 ) );
		item.setValue( "SellingPrice", new Value( 7.25 ) );
		item.save();
		Document price = application.createDocument( "Price" );
		price.setValue( "Item", new Value( item.createDocumentLink() ) );
		application.fireTemplateEvent( price, "OnChange_Item" );
		assertEquals( 4.5, price.doubleValue( "PurchasePrice" ) );
		// The item's selling price goes into SellingPrice1.
		assertEquals( 7.25, price.doubleValue( "SellingPrice1" ) );
	}

	/** A second price of the same item and start date is refused; another date and the price itself pass. */
	@Test
	void secondPriceOnTheSameDateIsRefused() throws Exception {
		Application application = TestServer.application();
		Document item = application.createDocument( "Item" );
		item.save();
		Document first = price( application, item, new DateTime( 2026, 3, 1 ) );
		first.save();
		// Saving the first price again must not count it as its own duplicate.
		first.save();
		// Same item and same start date are refused.
		assertThrows( DatastoreException.class, () -> price( application, item, new DateTime( 2026, 3, 1 ) ).save() );
		price( application, item, new DateTime( 2026, 4, 1 ) ).save();
	}

	/**
	 * Builds an unsaved price for the item starting on the given date.
	 */
	private static Document price( Application application, Document item, DateTime start ) throws Exception {
		Document price = application.createDocument( "Price" );
		price.setValue( "Item", new Value( item.createDocumentLink() ) );
		price.setValue( "PriceStart", new Value( start ) );
		return price;
	}
}
