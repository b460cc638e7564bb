package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.TestServer;

import java.util.Set;

import org.junit.jupiter.api.Test;

class OrderHeaderTest {

	/** A new order is open and dated today; saved it sums its lines and stands among its project's orders until deleted. */
	@Test
	void orderSumsItsLinesAndJoinsItsProject() throws Exception {
		Application application = TestServer.application();
		Document project = application.createDocument( "Project" );
		project.setValue( "ParentProject", TestServer.topProject( application ).createDocumentLink() );
		application.getDefaultDatastore().store( project );
		// Only the date part is compared; a run across midnight would fail.
		DateTime today = new DateTime().dateOnly();
		Document order = application.createDocument( "OrderHeader" );
		assertEquals( "Open", order.stringValue( "OrderStatus" ) );
		assertEquals( today, order.dateTimeValue( "OrderDate" ) );
		order.setValue( "Project", project.createDocumentLink() );
		// Amount sums the internal values, total the external ones: 100.1 + 200.2 = 300.3, 150.2 +
		// 250.1 = 400.3, and cost 20 + 5 = 25.
		line( application, order, 100.1, 150.2, 20.0 );
		line( application, order, 200.2, 250.1, 5.0 );
		TestServer.save( order );
		Document stored = application.getDocument( order.createDocumentLink() );
		// These doubles are compared without tolerance, so the sums must come out exactly as
		// written.
		assertEquals( 300.3, stored.doubleValue( "OrderAmount" ) );
		assertEquals( 400.3, stored.doubleValue( "OrderTotal" ) );
		assertEquals( 25.0, stored.doubleValue( "CostTracked" ) );
		Value link = new Value( order.createDocumentLink() );
		assertTrue( application.getDocument( project.createDocumentLink() ).collectionValue( "Orders" ).contains( link ) );
		order.delete();
		assertFalse( application.getDocument( project.createDocumentLink() ).collectionValue( "Orders" ).contains( link ) );
	}

	/** A begin without an end is refused. */
	@Test
	void beginNeedsAnEnd() throws Exception {
		Application application = TestServer.application();
		Document order = application.createDocument( "OrderHeader" );
		order.setValue( "DateBegin", new DateTime( 2026, 1, 1 ) );
		assertThrows( DatastoreException.class, order::save );
		// Only DateBegin is flagged, not the empty end.
		assertEquals( Set.of( "DateBegin" ), order.getValidity().getInvalidFields().keySet() );
	}

	/**
	 * Stores a line directly, without its save events, and links it into the order before the
	 * order is saved.
	 */
	private static void line( Application application, Document order, double internal, double external, double cost ) {
		Document line = new Document( application, "OrderLine" );
		line.setValue( "AmountInternal", internal );
		line.setValue( "AmountExternal", external );
		line.setValue( "CostTracked", cost );
		application.getDefaultDatastore().store( line );
		order.collectionValue( "OrderLines" ).add( line.createDocumentLink() );
	}
}
