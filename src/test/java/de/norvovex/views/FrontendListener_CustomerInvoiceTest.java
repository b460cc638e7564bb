/*
 * Tests the customer invoice actions of FrontendListener_CustomerInvoice. Each test starts from
 * TestServer.application(), builds linked customer invoice, invoice header and invoice line
 * documents, and fires an action on them through act or a direct call. It then checks the
 * documents, the files written and the view the application showed last. The printing tests point
 * the "FolderInvoice" printing setting at JUnit's temporary folder so the files written there can
 * be read back.
 */
package de.norvovex.views;

import static de.norvovex.projectile.TestServer.links;
import static de.norvovex.views.ViewTests.act;
import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;

import de.norvovex.projectile.TestServer;

import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FrontendListener_CustomerInvoiceTest {

	/**
	 * JUnit gives each test its own empty folder, so a file left by one test can't satisfy another
	 * test's assertions.
	 */
	@TempDir
	Path folder;

	/**
	 * Builds an invoice header with one line of 4 hours and 400.0, whose description is "Design "
	 * plus the invoice's description, for example "Design R-1". The time sheet assertions match
	 * this text and these numbers.
	 */
	private static Document invoice( Application application, String description, String status, double total ) throws Exception {
		Document line = saved( application, "InvoiceLine", "Description", "Design " + description, "Hours", 4.0, "AmountExternal", 400.0 );
		Document invoice = saved( application, "InvoiceHeader", "Description", description, "InvoiceStatus", status, "InvoiceTotal", total );
		// The header is saved before its InvoiceLines are set and is then saved again through
		// TestServer.save, so that the stored header holds the link.
		invoice.setValue( "InvoiceLines", links( line ) );
		TestServer.save( invoice );
		return invoice;
	}

	/**
	 * The most recently shown view is the last element of the list. An empty list makes get throw
	 * IndexOutOfBoundsException.
	 */
	private static View lastShown( Application application ) {
		List<View> views = application.getShownViews();
		return views.get( views.size() - 1 );
	}

	@Test
	void newInvoicesFromTheCancelledOnesAreGatheredInANewCustomerInvoice() throws Exception {
		Application application = TestServer.application();
		Document cancelled = invoice( application, "R-1", "Cancelled", 100.0 );
		Document customerInvoice = saved( application, "CustomerInvoice", "Description", "All of May" );
		customerInvoice.setValue( "Invoices", links( cancelled ) );
		customerInvoice.save();

		// The action is expected to show a new customer invoice rather than change this one, so
		// the shown document must have a different id.
		act( customerInvoice, "NewFromCancelledInvoices" );

		Document copy = lastShown( application ).getDocument();
		assertNotEquals( customerInvoice.getId(), copy.getId() );
		// The copy's first invoice is a new header. It starts as "No Invoice" and links back to
		// the cancelled invoice through OriginalInvoice.
		Document newInvoice = application.getDocument( copy.collectionValue( "Invoices" ).get( 0 ).documentLinkValue() );
		assertEquals( "No Invoice", newInvoice.stringValue( "InvoiceStatus" ) );
		assertEquals( cancelled.createDocumentLink(), newInvoice.documentLinkValue( "OriginalInvoice" ) );
		// The invoice's line is copied as well, keeps its description and points to the new
		// invoice, not to the cancelled one.
		Document line = application.getDocument( newInvoice.collectionValue( "InvoiceLines" ).get( 0 ).documentLinkValue() );
		assertEquals( "Design R-1", line.stringValue( "Description" ) );
		assertEquals( newInvoice.createDocumentLink(), line.documentLinkValue( "Invoice" ) );
	}

	@Test
	void printingAndTheTimeSheetWriteTheInvoicesIntoTheInvoiceFolder() throws Exception {
		Application application = TestServer.application();
		ConfigDatastore.readConfigDocument( "PrintingSettings", "Default" ).setValue( "FolderInvoice", new Value( folder.toString() ) );
		Document customerInvoice = saved( application, "CustomerInvoice", "Description", "June" );
		customerInvoice.setValue( "Invoices", links( invoice( application, "R-7", "Billed", 120.0 ), invoice( application, "R-8", "Billed", 30.5 ) ) );
		customerInvoice.save();

		act( customerInvoice, "PrintCustomerInvoice" );
		// One row per invoice holds the description, a tab and the total with two decimals. The
		// last row holds a tab and the sum, 120.00 + 30.50 = 150.50.
		assertEquals( "CustomerInvoice June\nR-7\t120.00\nR-8\t30.50\n\t150.50\n",
			Files.readString( folder.resolve( "CustomerInvoice_June.txt" ) ) );

		// The time sheet first shows a dialog whose Display is RTF. Only firing performReport
		// writes the file.
		act( customerInvoice, "ReportTimeSheet" );
		View dialog = lastShown( application );
		assertEquals( "RTF", dialog.getDocument().stringValue( "Display" ) );
		dialog.fireAction( "performReport" );
		// The file is named after the first invoice, R-7, but its content also holds the line of
		// the second invoice, R-8.
		String sheet = Files.readString( folder.resolve( "TimeSheet_R-7.rtf" ) );
		assertTrue( sheet.startsWith( "{\\rtf1\\ansi Stundennachweis R-7\\par" ) );
		assertTrue( sheet.contains( "Design R-8\\tab 4.00\\tab 400.00\\par" ) );
	}

	@Test
	void theTimeSheetWithTrackedTimeClosesEachInvoiceWithItsHours() throws Exception {
		Application application = TestServer.application();
		ConfigDatastore.readConfigDocument( "PrintingSettings", "Default" ).setValue( "FolderInvoice", new Value( folder.toString() ) );
		Document customerInvoice = saved( application, "CustomerInvoice", "Description", "July" );
		customerInvoice.setValue( "Invoices", links( invoice( application, "R-9", "Billed", 120.0 ) ) );
		customerInvoice.save();
		View view = new View( application );
		view.setDocument( customerInvoice );

		// reportTimeSheet is called directly, with the view as the event source and the command
		// ReportTimeSheetAddTrackedTime. The dialog it shows is then performed with
		// performReportAddTrackedTime.
		new FrontendListener_CustomerInvoice().reportTimeSheet( new ActionEvent( view, 0, "ReportTimeSheetAddTrackedTime" ), view );
		lastShown( application ).fireAction( "performReportAddTrackedTime" );

		// After the line row the sheet ends with an "Erfasste Zeit" row carrying the line's 4.00
		// hours.
		assertTrue( Files.readString( folder.resolve( "TimeSheet_R-9.rtf" ) ).endsWith( "Design R-9\\tab 4.00\\tab 400.00\\par\nErfasste Zeit\\tab 4.00\\par\n}" ) );
	}

	@Test
	void theContactsOfferedAreTheCustomersUnblockedOnes() throws Exception {
		Application application = TestServer.application();
		Document anna = saved( application, "Contact", "Name", "Anna" );
		Document blocked = saved( application, "Contact", "Name", "Bert", "Blocked", true );
		Document customer = saved( application, "Customer", "Name", "Acme" );
		customer.setValue( "Contacts", links( anna, blocked ) );
		customer.save();
		// The invoice starts with the blocked contact selected, so the test can check that this
		// selection is dropped.
		Document customerInvoice = saved( application, "CustomerInvoice", "Customer", customer, "Contact", blocked );

		act( customerInvoice, "AfterViewCreation" );

		// The offered contacts are kept in a collection named "Contacts_Of_" plus the customer id.
		// Of Anna and Bert only Anna remains, and the blocked contact previously selected is
		// cleared.
		ValueList offered = application.getCollectionManager().getCollection( "Contacts_Of_" + customer.getId() );
		assertEquals( 1, offered.size() );
		assertEquals( anna.createDocumentLink(), offered.get( 0 ).documentLinkValue() );
		assertTrue( customerInvoice.getValue( "Contact" ).isNull() );
	}
}
