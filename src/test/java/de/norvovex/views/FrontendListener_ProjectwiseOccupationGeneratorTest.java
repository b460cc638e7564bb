package de.norvovex.views;

import static de.norvovex.views.ViewTests.act;
import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

import java.util.List;

class FrontendListener_ProjectwiseOccupationGeneratorTest {

	/** Each selected occupation opens an editor of a projectwise occupation with its prices; unset prices stay unset. */
	@Test
	void selectedOccupationsOpenProjectwiseEditors() throws Exception {
		Application application = TestServer.application();
		Document project = saved( application, "Project", "Name", "Tower" );
		Document senior = saved( application, "Occupation", "Description", "Senior", "HourlyPrice", 120.0 );
		Document junior = saved( application, "Occupation", "Description", "Junior", "HourlyPrice", 80.0 );
		Document generator = application.createDocument( "ProjectwiseOccupationGenerator" );
		generator.collectionValue( "Entries" ).add( senior.createDocumentLink() );
		generator.collectionValue( "Entries" ).add( junior.createDocumentLink() );
		// Only Junior, at index 1, is selected, so exactly one editor opens.
		generator.collectionValue( "Entries" ).setSelected( 1, true );
		application.putData( "CurrentProject", project.createDocumentLink() );
		// The count from before the action proves that exactly one new view is shown.
		int shownBefore = application.getShownViews().size();

		act( generator, "Generate" );

		List<View> shown = application.getShownViews();
		assertEquals( shownBefore + 1, shown.size() );
		// The new editor is the last of the shown views.
		Document created = shown.get( shown.size() - 1 ).getDocument();
		assertEquals( "ProjectwiseOccupation", created.getType() );
		assertEquals( project.createDocumentLink(), created.documentLinkValue( "Project" ) );
		assertEquals( junior.createDocumentLink(), created.documentLinkValue( "Occupation" ) );
		// The hourly price is copied from the occupation: 80.0 for Junior.
		assertEquals( 80.0, created.doubleValue( "HourlyPrice" ), 1e-9 );
		// The occupation has no internal price, so HourlyPriceInternal stays unset rather than
		// being set to zero.
		assertTrue( created.getValue( "HourlyPriceInternal" ).isNull() );
		assertEquals( "Junior", created.stringValue( "Description" ) );
	}
}
