package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class BackendListener_ContractPositionTest {

	/**
	 * A price starting on 1 January of the year, stored through the datastore.
	 */
	private static void price( Application application, Document item, int year, double purchase, double selling ) {
		Document price = new Document( application, "Price" );
		price.setValue( "Item", item.createDocumentLink() );
		price.setValue( "PriceStart", new Value( new DateTime( year, 1, 1 ) ) );
		price.setValue( "PurchasePrice", new Value( purchase ) );
		price.setValue( "SellingPrice1", new Value( selling ) );
		application.getDefaultDatastore().store( price );
	}

	/** A position's amounts are its quantity at the item's prices when the contract begins; a net single amount decides the external one. */
	@Test
	void amountsFromTheItemsPricesAtTheContractsBegin() throws Exception {
		Application application = TestServer.application();
		Document item = new Document( application, "Item" );
		item.setValue( "Description", new Value( "Maintenance" ) );
		application.getDefaultDatastore().store( item );
		// The contract begins on 1 June 2023, so the 2020 prices apply and the 2024 ones don't
		// yet.
		price( application, item, 2020, 10, 20 );
		price( application, item, 2024, 12, 25 );
		Document contract = new Document( application, "Contract" );
		contract.setValue( "DateBegin", new Value( new DateTime( 2023, 6, 1 ) ) );
		application.getDefaultDatastore().store( contract );

		Document position = application.createDocument( "ContractPosition" );
		position.setValue( "Contract", contract.createDocumentLink() );
		position.setValue( "Amount", new Value( 3.0 ) );
		position.edit( "Item", new Value( item.createDocumentLink() ) );
		// External is quantity times selling price, 3 × 20 = 60; internal uses the purchase price,
		// 3 × 10 = 30.
		assertEquals( 60.0, position.doubleValue( "AmountExternal" ), 1e-9 );
		assertEquals( 30.0, position.doubleValue( "AmountInternal" ), 1e-9 );
		assertEquals( "Maintenance", position.stringValue( "Description" ) );

		// A net single amount replaces the selling price: 3 × 22 = 66.
		position.setValue( "SingleAmountNetto", new Value( 22.0 ) );
		position.save();
		assertEquals( 66.0, application.getDocument( position.createDocumentLink() ).doubleValue( "AmountExternal" ), 1e-9 );
	}

	/** A fractional quantity counts in full in the external amount from the net single amount. */
	@Test
	void fractionalQuantityCountsInFull() throws Exception {
		Application application = TestServer.application();
		Document position = application.createDocument( "ContractPosition" );
		position.setValue( "Amount", new Value( 2.5 ) );
		position.setValue( "SingleAmountNetto", new Value( 20.0 ) );
		position.save();
		// The quantity isn't rounded: 2.5 × 20 = 50.
		assertEquals( 50.0, application.getDocument( position.createDocumentLink() ).doubleValue( "AmountExternal" ), 1e-9 );
	}
}
