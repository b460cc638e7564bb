package de.norvovex.views;

import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

import java.util.List;

/** The generators of a customer's own prices: one new unsaved view per ticked entry. */
class CustomerwiseGeneratorTest {

	/** Runs the generator on a form whose Entries hold the links, the given ones ticked. */
	private static List<View> generate( Application application, String generator, DocumentLink customer,
		List<DocumentLink> entries, int... ticked ) throws Exception {
		// Counted before generating, so the returned sublist holds only the views the Generate
		// action adds, on the assumption that new views are appended at the end.
		int before = application.getShownViews().size();
		application.setData( "CurrentCustomer", customer );
		Document form = new Document( application, generator );
		ValueList list = form.collectionValue( "Entries" );
		entries.forEach( list::add );
		// Only ticked entries are generated from, so the indexes refer to positions in the entries
		// list as given.
		for( int index : ticked ) {
			list.setSelected( index, true );
		}
		View view = new View( application );
		view.setDocument( form );
		view.fireAction( "Generate" );
		List<View> shown = application.getShownViews();
		return shown.subList( before, shown.size() );
	}

	@Test
	void occupationPricesAreCopiedForTickedEntriesOnly() throws Exception {
		Application application = TestServer.application();
		DocumentLink customer = saved( application, "Customer", "Name", "ACME" ).createDocumentLink();
		Document priced = saved( application, "Occupation", "HourlyPrice", 90.0, "Description", "Consulting" );
		Document unpriced = saved( application, "Occupation", "Description", "Support" );
		// Left unticked below (index 2), so it must produce no view even though it has a price.
		Document skipped = saved( application, "Occupation", "HourlyPrice", 50.0 );

		List<View> views = generate( application, "CustomerwiseOccupationGenerator", customer,
			List.of( priced.createDocumentLink(), unpriced.createDocumentLink(), skipped.createDocumentLink() ), 0, 1 );

		// Indexes 0 and 1 are ticked and index 2 is not, so exactly two views are expected, in the
		// order of the entries.
		assertEquals( 2, views.size() );
		Document first = views.get( 0 ).getDocument();
		assertEquals( "CustomerwiseOccupation", first.getType() );
		assertEquals( customer, first.documentLinkValue( "Customer" ) );
		assertEquals( 90.0, first.doubleValue( "HourlyPrice" ) );
		assertEquals( "Consulting", first.stringValue( "Description" ) );
		// a price not set on the occupation stays unset, not 0
		assertTrue( views.get( 1 ).getDocument().getValue( "HourlyPrice" ).isNull() );
	}

	@Test
	void externalPriceTakesTheEmployeesPriceAndSkipsLostEmployees() throws Exception {
		Application application = TestServer.application();
		DocumentLink customer = saved( application, "Customer", "Name", "ACME" ).createDocumentLink();
		Document employee = saved( application, "Employee", "Employee", "architect.customerwise", "FirstName", "architect.customerwise", "Login", "architect.customerwise", "ExternalPrice", 120.0, "Function", "Architect" );
		// A link to an id that was never saved; the generator must skip it rather than fail.
		DocumentLink lost = new DocumentLink( "Employee", "no-such-id" );

		List<View> views = generate( application, "CustomerwiseExternalPriceGenerator", customer,
			List.of( employee.createDocumentLink(), lost ), 0, 1 );

		// Both entries are ticked, but the lost employee yields no view, so one view is left.
		assertEquals( 1, views.size() );
		Document price = views.get( 0 ).getDocument();
		assertEquals( "CustomerwiseExternalPrice", price.getType() );
		assertEquals( employee.createDocumentLink(), price.documentLinkValue( "Employee" ) );
		assertEquals( 120.0, price.doubleValue( "HourlyPrice" ) );
		assertEquals( "Architect", price.stringValue( "Function" ) );
	}

	@Test
	void resourceItemPricesAreCopied() throws Exception {
		Application application = TestServer.application();
		DocumentLink customer = saved( application, "Customer", "Name", "ACME" ).createDocumentLink();
		Document item = saved( application, "ResourceItem", "PriceExternal", 30.0, "PriceInternal", 20.0, "Note", "crane" );

		List<View> views = generate( application, "CustomerwiseResourceItemGenerator", customer,
			List.of( item.createDocumentLink() ), 0 );

		Document generated = views.get( 0 ).getDocument();
		assertEquals( "CustomerwiseResourceItem", generated.getType() );
		assertEquals( 30.0, generated.doubleValue( "PriceExternal" ) );
		assertEquals( 20.0, generated.doubleValue( "PriceInternal" ) );
		assertEquals( "crane", generated.stringValue( "Note" ) );
		assertEquals( customer, generated.documentLinkValue( "Customer" ) );
	}
}
