package de.norvovex.views;

import static de.norvovex.projectile.TestServer.links;
import static de.norvovex.views.ViewTests.act;
import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.cgi.ServletApplication;

import de.norvovex.modules.productManagement.EnterTicketsView;
import de.norvovex.projectile.TestServer;
import de.norvovex.views.occupation.EditDocumentwiseOccupationsView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class FrontendListener_CustomerTest {

	private static View shown( Application application ) {
		List<View> views = application.getShownViews();
		return views.get( views.size() - 1 );
	}

	@Test
	void theCustomerIsExportedIntoTheDownloadFolder() throws Exception {
		Application server = TestServer.application();
		// The export runs through a ServletApplication for a bare user document.
		Application application = new ServletApplication( server, new User( new Document( server, "User" ) ) );
		Document customer = saved( application, "Customer", "Customer1", "Export Ltd", "City", "Bonn" );
		// The file goes to "charts" under the working directory, not a temp folder, so the finally
		// block removes it. The folder is removed too, which only succeeds when it is empty. The
		// space in "Export Ltd" becomes an underscore in the file name.
		Path file = Path.of( "charts", "Customer_Export_Ltd.csv" ).toAbsolutePath();
		try {
			act( customer, "Export" );

			List<String> lines = Files.readAllLines( file, StandardCharsets.UTF_8 );
			assertEquals( "Customer1;Debtor;Address;PostalCode;City;Country;PhoneNumber", lines.get( 0 ) );
			// Empty fields keep their separators: seven columns give six semicolons.
			assertEquals( "Export Ltd;;;;Bonn;;", lines.get( 1 ) );
		} finally {
			Files.deleteIfExists( file );
			file.getParent().toFile().delete();
		}
	}

	@Test
	void theSapRecordIsWrittenOnceUntilTakenUp() throws Exception {
		Application application = TestServer.application();
		// The SAP folder is taken from a system property. It is cleared in the finally block so
		// later tests don't write there.
		Path folder = Files.createTempDirectory( Path.of( "target" ).toAbsolutePath(), "sap" );
		System.setProperty( "bsm.sapExportPath", folder.toString() );
		try {
			Document customer = saved( application, "Customer", "Customer1", "Sap Ltd", "Debtor", "4711" );

			View view = act( customer, "ExportToSAP" );
			// The record is UPDATE, the id, the debtor and the name, followed by four empty
			// fields.
			assertEquals( "UPDATE;" + customer.getId() + ";4711;Sap Ltd;;;;", Files.readString( folder.resolve( "Customer_" + customer.getId() + ".txt" ) ).trim() );

			// The first file is still in the folder, so a second export is refused as pending.
			view = act( customer, "ExportToSAP" );
			assertTrue( view.getDialogs().get( 0 ).getMessage().contains( "pending last export" ) );

			// A customer with the same name but another debtor is reported as a duplicate, and no
			// file is written for it.
			Document twin = saved( application, "Customer", "Customer1", "Sap Ltd", "Debtor", "4712" );
			view = act( twin, "ExportToSAP" );
			assertTrue( view.getDialogs().get( 0 ).getMessage().contains( "duplicates" ) );
			assertFalse( Files.exists( folder.resolve( "Customer_" + twin.getId() + ".txt" ) ) );
		} finally {
			System.clearProperty( "bsm.sapExportPath" );
		}
	}

	/**
	 * The hierarchy has three levels and only the lowest has a contact, so this test passes only
	 * if blocking recurses through sub-customers of sub-customers.
	 */
	@Test
	void blockingBlocksTheContactsOfAllSubCustomers() throws Exception {
		Application application = TestServer.application();
		Document deepContact = saved( application, "Contact", "Name", "Deep", "Blocked", false );
		Document deep = saved( application, "Customer", "Customer1", "Deep", "Blocked", false );
		deep.setValue( "Contacts", links( deepContact ) );
		TestServer.save( deep );
		Document sub = saved( application, "Customer", "Customer1", "Sub", "Blocked", false );
		sub.setValue( "SubCustomers", links( deep ) );
		TestServer.save( sub );
		Document top = saved( application, "Customer", "Customer1", "Top", "Blocked", false );
		top.setValue( "SubCustomers", links( sub ) );
		TestServer.save( top );

		act( top, "ToggleSubdocuments" );

		// Both documents are loaded again so that the stored values are checked.
		assertTrue( application.load( top.createDocumentLink() ).booleanValue( "Blocked" ) );
		assertTrue( application.load( deepContact.createDocumentLink() ).booleanValue( "Blocked" ) );
	}

	@Test
	void unblockingUnblocksTheContacts() throws Exception {
		Application application = TestServer.application();
		Document contact = saved( application, "Contact", "Name", "Held", "Blocked", true );
		Document customer = saved( application, "Customer", "Customer1", "Held", "Blocked", true );
		customer.setValue( "Contacts", links( contact ) );
		TestServer.save( customer );

		// The same action unblocks when the customer is already blocked, and it carries the
		// contacts along.
		act( customer, "ToggleSubdocuments" );

		assertFalse( application.load( customer.createDocumentLink() ).booleanValue( "Blocked" ) );
		assertFalse( application.load( contact.createDocumentLink() ).booleanValue( "Blocked" ) );
	}

	@Test
	void theOccupationsAreEditedInTheCustomersMode() throws Exception {
		Application application = TestServer.application();
		Document customer = saved( application, "Customer", "Customer1", "Priced" );

		act( customer, "EditCustomerwiseOccupations" );

		View view = shown( application );
		assertTrue( view instanceof EditDocumentwiseOccupationsView );
		// Which occupation mode the view is in shows only in which field its document has.
		assertTrue( view.getDocument().has( "CustomerwiseOccupation" ) );
		assertFalse( view.getDocument().has( "ProjectwiseOccupation" ) );
	}

	@Test
	void theContactsTicketsAndInvoicesListedAreOnlyTheCustomers() throws Exception {
		// Each kind of document is also created for another customer, so a count of exactly 1
		// proves the lists are filtered.
		Application application = TestServer.application();
		Document customer = saved( application, "Customer", "Customer1", "Listed" );
		Document other = saved( application, "Customer", "Customer1", "Other" );
		Document contact = saved( application, "Contact", "Name", "Mine", "Customer", customer );
		saved( application, "Contact", "Name", "Theirs", "Customer", other );
		Document ticket = saved( application, "Ticket", "Customer", customer );
		saved( application, "Ticket", "Customer", other );
		Document invoice = saved( application, "CustomerInvoice", "Customer", customer );
		saved( application, "CustomerInvoice", "Customer", other );

		act( customer, "ShowContactManager" );
		CollectionDocument contacts = (CollectionDocument) shown( application ).getDocument();
		assertEquals( 1, contacts.getDocumentCount() );
		assertEquals( contact.getId(), contacts.getDocument( 0 ).getId() );

		act( customer, "TicketQuickEdit" );
		View tickets = shown( application );
		assertTrue( tickets instanceof EnterTicketsView );
		assertEquals( ticket.getId(), ( (CollectionDocument) tickets.getDocument() ).getDocument( 0 ).getId() );
		assertEquals( 1, ( (CollectionDocument) tickets.getDocument() ).getDocumentCount() );

		act( customer, "ShowCustomerInvoices" );
		CollectionDocument invoices = (CollectionDocument) shown( application ).getDocument();
		assertEquals( 1, invoices.getDocumentCount() );
		assertEquals( invoice.getId(), invoices.getDocument( 0 ).getId() );
	}
}
