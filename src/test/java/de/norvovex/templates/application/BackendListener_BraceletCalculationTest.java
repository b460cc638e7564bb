package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

/**
 * Tests of the bracelet calculation listener on save and on edit.
 */
class BackendListener_BraceletCalculationTest {

	/** A material line's value is its price per piece times the number, in all six columns, summed into the unit price. */
	@Test
	void materialValueIsPricePerPieceTimesNumber() throws Exception {
		Application application = TestServer.application();
		Document calculation = application.createDocument( "BraceletCalculation" );
		calculation.setValue( "UppLeath1Price", new Value( 12.0 ) );
		calculation.setValue( "UppLeath1PiecesF", new Value( 4.0 ) );
		calculation.setValue( "UppLeath1Number", new Value( 2.0 ) );
		calculation.save();
		Document stored = application.getDocument( calculation.createDocumentLink() );
		// A price of 12 for 4 pieces is 3 a piece; 3 × 2 = 6. The sixth column gets the same
		// value.
		assertEquals( 6.0, stored.doubleValue( "UppLeath1Value" ), 1e-9 );
		assertEquals( 6.0, stored.doubleValue( "UppLeath1Value6" ), 1e-9 );
	}

	/** A changed default sales price is passed on to the offer lines of the calculation that have the field. */
	@Test
	void salesPriceGoesToTheOfferLines() throws Exception {
		Application application = TestServer.application();
		Document calculation = application.createDocument( "BraceletCalculation" );
		calculation.save();
		Document line = application.createDocument( "OfferLine" );
		line.setValue( "Calculation", calculation.createDocumentLink() );
		line.setValue( "DefSalesPrice", new Value( 10.0 ) );
		// Stored directly, behind the offer line's own listener.
		application.getDefaultDatastore().store( line );

		// edit fires the listener that passes the price on to the linked offer lines.
		calculation.edit( "DefSalesPrice", new Value( 25.0 ) );

		assertEquals( 25.0, application.getDocument( line.createDocumentLink() ).doubleValue( "DefSalesPrice" ), 1e-9 );
	}

	/** The scaled sales price adds the scale surcharge to the sales price the user entered. */
	@Test
	void scaledPriceStartsFromTheEnteredSalesPrice() throws Exception {
		Application application = TestServer.application();
		Document calculation = application.createDocument( "BraceletCalculation" );
		calculation.setValue( "DefSalesPrice", new Value( 200.0 ) );
		calculation.setValue( "ScaleAdd", new Value( 10.0 ) );
		calculation.save();
		// 220 is 200 raised by 10 percent.
		assertEquals( 220.0, application.getDocument( calculation.createDocumentLink() ).doubleValue( "SalesPriceScale" ), 1e-9 );
	}
}
