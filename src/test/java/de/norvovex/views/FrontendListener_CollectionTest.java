package de.norvovex.views;

import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.DeleteSelectionDialog;
import com.infodesire.v20.gui.View;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/** The list views: deleting a selection, handing project and customer changes down, reports, events, exports. */
class FrontendListener_CollectionTest {

	/** A shown list view of the documents. */
	private static View list( Application application, Document... documents ) {
		// The entries are links to the documents in the order given, so an entry index matches the
		// argument position.
		Document list = new Document( application, "Collection" );
		for( Document document : documents ) {
			list.collectionValue( "Entries" ).add( document.createDocumentLink() );
		}
		// The view is shown so that the actions fired on it, and the dialogs they open, become the
		// application's current view.
		View view = new View( application );
		view.setDocument( list );
		application.showView( view );
		return view;
	}

	/**
	 * Looks the document up again by its link, so assertions read what the actions stored instead
	 * of the object the test holds.
	 */
	private static Document reloaded( Document document ) throws Exception {
		return document.getApplication().getDocument( document.createDocumentLink() );
	}

	@Test
	void theSelectedEntriesAreDeletedOnceConfirmed() throws Exception {
		Application application = TestServer.application();
		Document keep = saved( application, "Note", "Name", "keep" );
		Document drop = saved( application, "Note", "Name", "drop" );
		View view = list( application, keep, drop );
		// Index 1 is drop, the second document handed to list.
		view.getDocument().collectionValue( "Entries" ).setSelected( 1, true );

		view.fireAction( "DeleteSelected" );
		DeleteSelectionDialog dialog = (DeleteSelectionDialog) application.getCurrentView();
		// Before OK nothing is deleted yet: the selected note is still stored.
		assertTrue( application.getDefaultDatastore().contains( drop.createDocumentLink() ) );
		dialog.fireAction( "OK" );

		assertFalse( application.getDefaultDatastore().contains( drop.createDocumentLink() ) );
		assertTrue( application.getDefaultDatastore().contains( keep.createDocumentLink() ) );
		// The list itself loses the deleted link too, leaving only keep.
		assertEquals( List.of( new Value( keep.createDocumentLink() ) ), toList( view.getDocument().collectionValue( "Entries" ) ) );
	}

	/**
	 * Collects the values into a List so they can be compared with List.of by equals.
	 */
	private static List<Value> toList( ValueList values ) {
		List<Value> list = new java.util.ArrayList<>();
		values.forEach( list::add );
		return list;
	}

	@Test
	void projectChangesAreHandedDownTheTree() throws Exception {
		Application application = TestServer.application();
		Document customer = saved( application, "Customer", "Name", "New" );
		Document subJob = saved( application, "Job", "External", false );
		Document project = saved( application, "Project", "Customer", customer, "External", true, "Currency", "CHF" );
		Document child = saved( application, "Project", "Name", "child", "ParentProject", project );
		Document grandchild = saved( application, "Project", "Name", "grandchild", "ParentProject", child );
		// The tree is project, then child, then grandchild, with subJob under child; children are
		// linked in after both ends are saved.
		child.collectionValue( "Subprojects" ).add( grandchild.createDocumentLink() );
		child.collectionValue( "Jobs" ).add( subJob.createDocumentLink() );
		TestServer.save( child );
		project.collectionValue( "Subprojects" ).add( child.createDocumentLink() );
		TestServer.save( project );
		View view = list( application, project );
		// Each hand-down action reads its projects from application data stored under
		// ProjectChanged plus the field name.
		for( String change : new String[] { "Customer", "External", "Currency" } ) {
			application.setData( "ProjectChanged" + change, new CollectionDocument( application, List.of( project ) ) );
		}

		// The currency first: a subproject saved with another currency than its parent is refused.
		view.fireAction( "SubprojectsInheritCurrency" );
		view.fireAction( "SubprojectsInheritCustomer" );
		view.fireAction( "SubprojectsInheritExternal" );

		// The grandchild sits two levels down, so the customer must be handed past the direct
		// child.
		assertEquals( customer.createDocumentLink(), reloaded( grandchild ).documentLinkValue( "Customer" ) );
		// subJob was saved with External false and must take the project's true.
		assertTrue( reloaded( subJob ).booleanValue( "External" ) );
		assertEquals( "CHF", reloaded( grandchild ).stringValue( "Currency" ) );
		// The customer action removes its data entry once handled.
		assertNull( application.getData( "ProjectChangedCustomer" ) );
	}

	@Test
	void contactsTakeTheCustomersAddressUnlessTheyKeepTheirOwn() throws Exception {
		Application application = TestServer.application();
		Document follows = saved( application, "Contact", "City", "Old" );
		// UseCustomerAddress false marks a contact that keeps its own address; follows leaves it
		// unset and takes the customer's.
		Document own = saved( application, "Contact", "City", "Own", "UseCustomerAddress", false );
		Document customer = saved( application, "Customer", "City", "Bern", "PostalCode", "3000" );
		customer.collectionValue( "Contacts" ).add( follows.createDocumentLink() );
		customer.collectionValue( "Contacts" ).add( own.createDocumentLink() );
		TestServer.save( customer );
		application.setData( "CustomerChangedAddress", new CollectionDocument( application, List.of( customer ) ) );

		list( application, customer ).fireAction( "ContactsInheritAddress" );

		assertEquals( "Bern", reloaded( follows ).stringValue( "City" ) );
		assertEquals( "3000", reloaded( follows ).stringValue( "PostalCode" ) );
		assertEquals( "Own", reloaded( own ).stringValue( "City" ) );
	}

	@Test
	void aReportListsTheEntriesOfItsTemplate() throws Exception {
		Application application = TestServer.application();
		Document first = saved( application, "Offer", "Name", "A" );
		Document second = saved( application, "Offer", "Name", "B" );
		saved( application, "ReportDefinition", "Name", "Offers", "DocumentType", "Offer" );
		// A Note sits between the two offers; the report keeps only entries of the definition's
		// DocumentType, in list order.
		View view = list( application, first, saved( application, "Note", "Name", "other" ), second );

		view.fireAction( "PerformReport_Offers" );

		Document report = application.getCurrentView().getDocument();
		assertEquals( "Report", report.getType() );
		assertEquals( List.of( new Value( "A" ), new Value( "B" ) ), toList( report.collectionValue( "Lines" ) ) );
	}

	@Test
	void theEventsOfTheListedProjectsAreShown() throws Exception {
		Application application = TestServer.application();
		Document project = saved( application, "Project", "Name", "Logged" );
		Document event = saved( application, "Event", "Project", project );
		// An event without a project link must not be listed.
		saved( application, "Event", "Name", "elsewhere" );

		list( application, project ).fireAction( "ShowEvents" );

		CollectionDocument events = (CollectionDocument) application.getCurrentView().getDocument();
		assertEquals( 1, events.getDocumentCount() );
		assertEquals( event.getId(), events.getDocument( 0 ).getId() );
	}

	@Test
	void customersAreExportedForSkyrix() throws Exception {
		Application application = TestServer.application();
		Path folder = Files.createTempDirectory( Path.of( "target" ).toAbsolutePath(), "skyrix" );
		// The export folder is taken from bsm.invoicePath; the property is cleared in finally so
		// later tests do not write here.
		System.setProperty( "bsm.invoicePath", folder.toString() );
		try {
			Document customer = saved( application, "Customer", "Name", "ACME \"Ltd\"", "City", "Basel" );

			list( application, customer ).fireAction( "Skyrix_CustomerExport" );

			List<String> lines = Files.readAllLines( folder.resolve( "Skyrix_Customers.csv" ), StandardCharsets.UTF_8 );
			assertEquals( "Name;Address;PostalCode;City;Country;PhoneNumber;FaxNumber;Email", lines.get( 0 ) );
			// Every field is quoted, empty ones as a bare pair of quotes, and an inner quote is
			// doubled: ACME "Ltd" becomes "ACME ""Ltd""".
			assertEquals( "\"ACME \"\"Ltd\"\"\";\"\";\"\";\"Basel\";\"\";\"\";\"\";\"\"", lines.get( 1 ) );
		} finally {
			System.clearProperty( "bsm.invoicePath" );
		}
	}
}
