package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.document.DocumentLink;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class PeriodCostsTest {

	/** A new period cost begins today with the tax valid now; its amount is shared out over its positions by percentage. */
	@Test
	void amountIsSharedOutByPercentage() throws Exception {
		Application application = TestServer.application();
		DocumentLink tax = TaxedDocumentsTest.configuredTax( application, "XO" );
		DateTime today = new DateTime().dateOnly();
		Document costs = application.createDocument( "PeriodCosts" );
		assertEquals( today, costs.dateTimeValue( "DateBegin" ) );
		assertEquals( tax, costs.documentLinkValue( "ValueAddedTax" ) );
		// The positions are stored directly and listed on the costs before any amount is set.
		Document quarter = position( application, costs, 25.0 );
		Document rest = position( application, costs, 75.0 );
		costs.setValue( "Amount", 1200.0 );
		// 25 and 75 percent of 1200 give 300 and 900; the event stores the positions and the
		// costs, so all three are read back from the store.
		application.fireTemplateEvent( costs, "OnChange_Amount" );
		assertEquals( 300.0, application.getDocument( quarter.createDocumentLink() ).doubleValue( "AmountPart" ) );
		assertEquals( 900.0, application.getDocument( rest.createDocumentLink() ).doubleValue( "AmountPart" ) );
		assertEquals( 1200.0, application.getDocument( costs.createDocumentLink() ).doubleValue( "Amount" ) );
	}

	private static Document position( Application application, Document costs, double percent ) {
		Document position = new Document( application, "PeriodCostPosition" );
		position.setValue( "PeriodCost", costs.createDocumentLink() );
		position.setValue( "PercentPart", percent );
		application.getDefaultDatastore().store( position );
		costs.collectionValue( "PeriodCostPositions" ).add( position.createDocumentLink() );
		return position;
	}
}
