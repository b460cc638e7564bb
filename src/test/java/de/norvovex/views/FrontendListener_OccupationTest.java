package de.norvovex.views;

import static de.norvovex.views.ViewTests.act;
import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class FrontendListener_OccupationTest {

	/**
	 * One detail per price, dated on successive January days and linked back to the header; two
	 * prices give details on 1 and 2 January.
	 */
	private static Document header( Application application, double... prices ) throws Exception {
		Document header = saved( application, "JobPriceHeader", "Name", "Prices" );
		for( int i = 0; i < prices.length; i++ ) {
			Document detail = saved( application, "JobPriceDetail", "Price", prices[i], "JobPriceHeader", header,
				"Date", new Value( new DateTime( 2026, 1, i + 1 ) ) );
			header.collectionValue( "JobPriceDetails" ).add( detail.createDocumentLink() );
		}
		header.save();
		return header;
	}

	/** The copy of an occupation gets its own price headers with copies of their details, all shown in one list. */
	@Test
	void aCopyGetsItsOwnPrices() throws Exception {
		Application application = TestServer.application();
		Document external = header( application, 100.0, 120.0 );
		Document internal = header( application, 60.0 );
		Document occupation = saved( application, "Occupation", "Description", "Senior", "JobPriceExternal", external,
			"JobPriceInternal", internal );

		act( occupation, "CreateCopyOccupationWithNewDocuments" );

		CollectionDocument shown = (CollectionDocument) application.getCurrentView().getDocument();
		// Two header copies, three detail copies and the occupation copy make six, the occupation
		// last at index 5.
		assertEquals( 6, shown.getDocumentCount() );
		Document copy = shown.getDocument( 5 );
		assertEquals( "Senior", copy.stringValue( "Description" ) );
		Document copiedExternal = copy.followLink( "JobPriceExternal" );
		assertNotEquals( external.getId(), copiedExternal.getId() );
		ValueList details = copiedExternal.collectionValue( "JobPriceDetails" );
		assertEquals( 2, details.size() );
		// The second copied detail holds 120.0, so the copies keep the order of the original
		// details.
		Document detail = application.getDocument( details.get( 1 ).documentLinkValue() );
		assertEquals( 120.0, detail.doubleValue( "Price" ), 1e-9 );
		assertEquals( copiedExternal.createDocumentLink(), detail.documentLinkValue( "JobPriceHeader" ) );
		// The original header keeps its two details, so copying did not take them from it.
		assertEquals( 2, external.collectionValue( "JobPriceDetails" ).size() );
	}
}
