package de.norvovex.views;

import static de.norvovex.views.ViewTests.act;
import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;

import de.norvovex.pmkernel.InvoiceStatus;
import de.norvovex.projectile.TestServer;

import java.util.List;

import org.junit.jupiter.api.Test;

class IncludeResourcesTest {

	/** Of the two resources the invoice's include offers, the one ticked in the shown list becomes its line. */
	@Test
	void theTickedResourceBecomesALine() throws Exception {
		Application application = TestServer.application();
		// The project sits under the top project.
		Document project = saved( application, "Project", "ParentProject", TestServer.topProject( application ) );
		Document first = saved( application, "ResourceItem", "Name", "Crane" );
		Document second = saved( application, "ResourceItem", "Name", "Truck" );
		saved( application, "Job", "Project", project, "ResourceItem", first );
		saved( application, "Job", "Project", project, "ResourceItem", second );
		// The invoice starts with status NO_INVOICE.
		Document invoice = saved( application, "InvoiceHeader", "Project", project, "InvoiceStatus", InvoiceStatus.NO_INVOICE.toString() );

		act( invoice, "IncludeResources" );
		List<View> shown = application.getShownViews();
		// The list of resources opened by the action is the last shown view.
		View offered = shown.get( shown.size() - 1 );
		ValueList entries = offered.getDocument().collectionValue( "Entries" );
		assertEquals( 2, entries.size() );
		// The entry is looked up by its link, so the test does not depend on the order of the two
		// entries. Only "Truck" is ticked.
		entries.setSelected( entries.getIndex( new Value( second.createDocumentLink() ) ), true );
		offered.fireAction( "IncludeResources" );

		Query query = Query.create( false, "InvoiceLine" );
		query.add( Query.exp( "Invoice", "=", new Value( invoice.createDocumentLink() ) ) );
		CollectionDocument lines = application.perform( query );
		// Exactly one line, whose Source is the ticked resource. The unticked one gets none.
		assertEquals( 1, lines.getDocumentCount() );
		assertEquals( second.createDocumentLink(), lines.get( 0 ).documentLinkValue( "Source" ) );
	}
}
