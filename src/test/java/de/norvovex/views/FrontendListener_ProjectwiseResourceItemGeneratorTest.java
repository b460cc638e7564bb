package de.norvovex.views;

import static de.norvovex.views.ViewTests.act;
import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class FrontendListener_ProjectwiseResourceItemGeneratorTest {

	/** Each selected resource item opens a projectwise item of the current project with its prices. */
	@Test
	void selectedItemsOpenProjectwiseItems() throws Exception {
		Application application = TestServer.application();
		Document project = saved( application, "Project", "Name", "Tower" );
		Document crane = saved( application, "ResourceItem", "Description", "Crane", "PriceExternal", 500.0, "PriceInternal", 300.0 );
		Document truck = saved( application, "ResourceItem", "Description", "Truck", "PriceExternal", 200.0, "PriceInternal", 150.0 );
		Document generator = application.createDocument( "ProjectwiseResourceItemGenerator" );
		generator.collectionValue( "Entries" ).add( crane.createDocumentLink() );
		generator.collectionValue( "Entries" ).add( truck.createDocumentLink() );
		// Index 0 selects the crane; the truck's different prices would show if the wrong entry
		// were used.
		generator.collectionValue( "Entries" ).setSelected( 0, true );
		application.putData( "CurrentProject", project.createDocumentLink() );
		// The count from before the action proves that exactly one new view is opened.
		int shown = application.getShownViews().size();

		act( generator, "Generate" );

		assertEquals( shown + 1, application.getShownViews().size() );
		Document item = application.getCurrentView().getDocument();
		assertEquals( "ProjectwiseResourceItem", item.getType() );
		assertEquals( project.createDocumentLink(), item.documentLinkValue( "Project" ) );
		assertEquals( crane.createDocumentLink(), item.documentLinkValue( "ResourceItem" ) );
		// Both prices carry over unchanged from the crane: 500.0 external and 300.0 internal.
		assertEquals( 500.0, item.doubleValue( "PriceExternal" ), 1e-9 );
		assertEquals( 300.0, item.doubleValue( "PriceInternal" ), 1e-9 );
		assertEquals( "Crane", item.stringValue( "Description" ) );
	}
}
