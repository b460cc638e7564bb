package de.norvovex.views;

import static de.norvovex.views.ViewTests.act;
import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.TestServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FrontendListener_ForeignInvoiceTest {

	/**
	 * JUnit gives each test a fresh directory, which takes the DATEV export file.
	 */
	@TempDir
	Path exportDirectory;

	/**
	 * Saves an invoice with description, No Invoice status and a total of 150.0. It links the
	 * given lines both ways: each line's Invoice, and the invoice's ForeignInvoiceLines.
	 */
	private static Document invoice( Application application, Document... lines ) throws Exception {
		Document invoice = saved( application, "ForeignInvoice", "Description", "Supplier 17", "InvoiceStatus", "No Invoice",
			"InvoiceTotal", 150.0, "BookingDate", new Value( (byte) 4 ) );
		ValueList links = new ValueList();
		for( Document line : lines ) {
			links.add( new Value( line.createDocumentLink() ) );
			line.setValue( "Invoice", new Value( invoice.createDocumentLink() ) );
			TestServer.save( line );
		}
		invoice.setValue( "ForeignInvoiceLines", links );
		TestServer.save( invoice );
		return invoice;
	}

	private static Document reloaded( Document document ) throws Exception {
		return document.getApplication().getDocument( document.createDocumentLink() );
	}

	@Test
	void includingBillsBooksMapsAndCountsTheHoursCancellingUndoesIt() throws Exception {
		Application application = TestServer.application();
		// Turns on DATEV export into the temporary directory. The finally sets UseDatev back to
		// false because the config document is shared between tests.
		ConfigDatastore.readConfigDocument( "Projectile", "Default" ).setValue( "UseDatev", new Value( true ) );
		ConfigDatastore.readConfigDocument( "Datev", "Default" ).setValue( "ExportDirectory", new Value( exportDirectory.toString() ) );
		try {
			Document project = saved( application, "Project", "Name", "Bridge" );
			Document cost = saved( application, "Cost", "Name", "Subcontract", "DatevCostAccount", "3100" );
			// The order line starts at 0 invoiced hours, so the 6 h and 2 h of both lines add up
			// to 8.0.
			Document orderLine = saved( application, "OrderLine", "InvoicedHours", 0.0 );
			// This anticipated invoice has the same project and cost as the lines, so including
			// the invoice sets its CashUp.
			Document anticipated = saved( application, "AnticipatedInvoice", "Project", project, "Cost", cost, "Amount", 140.0 );
			Document invoice = invoice( application,
				saved( application, "ForeignInvoiceLine", "Project", project, "Cost", cost, "AmountExternal", 100.0, "Hours", 6.0, "OrderLine", orderLine ),
				saved( application, "ForeignInvoiceLine", "Project", project, "Cost", cost, "AmountExternal", 50.0, "Hours", 2.0, "OrderLine", orderLine ) );

			act( invoice, "IncludeForeignInvoice" );

			assertEquals( "Billed", invoice.stringValue( "InvoiceStatus" ) );
			assertEquals( new DateTime().today(), invoice.dateValue( "BookingDate" ) );
			assertTrue( reloaded( anticipated ).booleanValue( "CashUp" ) );
			assertEquals( 8.0, reloaded( orderLine ).doubleValue( "InvoicedHours" ) );
			List<String> bookings = Files.readAllLines( exportDirectory.resolve( "EXTF_Buchungsstapel.csv" ) );
			// The whole invoice is exported as one row of 150,00 (100 + 50) marked S.
			assertEquals( 1, bookings.size() );
			assertTrue( bookings.get( 0 ).startsWith( "150,00;S;" ) );

			act( invoice, "CancelForeignInvoice" );

			assertEquals( "Cancelled", invoice.stringValue( "InvoiceStatus" ) );
			assertFalse( reloaded( anticipated ).booleanValue( "CashUp" ) );
			assertEquals( 0.0, reloaded( orderLine ).doubleValue( "InvoicedHours" ) );
			// Cancelling appends a second row with the same amount marked H.
			assertTrue( Files.readAllLines( exportDirectory.resolve( "EXTF_Buchungsstapel.csv" ) ).get( 1 ).startsWith( "150,00;H;" ) );
		} finally {
			ConfigDatastore.readConfigDocument( "Projectile", "Default" ).setValue( "UseDatev", new Value( false ) );
		}
	}

	@Test
	void anInvoiceIsOnlyIncludedSavedWithLinesAndDescription() throws Exception {
		Application application = TestServer.application();
		// empty has no lines. nameless has a line, but its Description is replaced below.
		Document empty = invoice( application );
		Document nameless = invoice( application, saved( application, "ForeignInvoiceLine", "AmountExternal", 10.0 ) );
		nameless.setValue( "Description", new Value( (byte) 0 ) );
		TestServer.save( nameless );

		// Neither invoice is included: the status of both stays No Invoice.
		assertEquals( 2, act( empty, "IncludeForeignInvoice" ).getDialogs().get( 0 ).getType() );
		assertEquals( "Description must not be empty", act( nameless, "IncludeForeignInvoice" ).getDialogs().get( 0 ).getMessage() );
		assertEquals( "No Invoice", empty.stringValue( "InvoiceStatus" ) );
		assertEquals( "No Invoice", nameless.stringValue( "InvoiceStatus" ) );
	}

	@Test
	void aNewInvoiceFromACancelledOneCopiesItsLinesAndLinksBack() throws Exception {
		Application application = TestServer.application();
		Document cancelled = invoice( application, saved( application, "ForeignInvoiceLine", "Description", "Steel", "AmountExternal", 80.0 ) );
		// Only a cancelled invoice is the source for NewFromCancelledForeignInvoice.
		cancelled.setValue( "InvoiceStatus", new Value( "Cancelled" ) );
		TestServer.save( cancelled );

		act( cancelled, "NewFromCancelledForeignInvoice" );

		List<View> views = application.getShownViews();
		// The new invoice is shown in the last opened view.
		Document copy = views.get( views.size() - 1 ).getDocument();
		assertEquals( cancelled.createDocumentLink(), copy.documentLinkValue( "OriginalInvoice" ) );
		assertEquals( "Supplier 17", copy.stringValue( "Description" ) );
		// The line is copied, not moved: a line linking the copy carries the original's
		// description.
		Query query = Query.create( false, "ForeignInvoiceLine" );
		query.add( Query.exp( "Invoice", "=", new Value( copy.createDocumentLink() ) ) );
		assertEquals( "Steel", application.performQuery( query ).getDocument( 0 ).stringValue( "Description" ) );
	}

	@Test
	void aBilledInvoiceIsNotDeletedAnOpenOneAfterYes() throws Exception {
		Application application = TestServer.application();
		Document billed = invoice( application );
		billed.setValue( "InvoiceStatus", new Value( "Billed" ) );
		TestServer.save( billed );
		Document open = invoice( application );

		// The billed invoice is not deleted. The open one first gets a dialog of type 4 and is
		// deleted only after DeleteInvoiceYes.
		act( billed, "DeleteForeignInvoice" );
		View asked = act( open, "DeleteForeignInvoice" );
		act( open, "DeleteInvoiceYes" );

		assertEquals( 1, billed.getState() );
		assertEquals( 4, asked.getDialogs().get( 0 ).getType() );
		assertEquals( 0, open.getState() );
	}

	@Test
	void theBookingDateIsChangedThroughItsDialog() throws Exception {
		Application application = TestServer.application();
		Document invoice = invoice( application );
		// A known starting date, so the stored date can only come from the dialog.
		invoice.setValue( "BookingDate", new Value( new DateTime( 2026, 1, 2 ) ) );
		TestServer.save( invoice );

		act( invoice, "AlterBookingDate" );
		List<View> views = application.getShownViews();
		View dateView = views.get( views.size() - 1 );
		dateView.getDocument().setValue( "Date", new Value( new DateTime( 2026, 3, 31 ) ) );
		// OK stores the dialog's date in BookingDate and closes the dialog.
		dateView.fireAction( "OK" );

		assertEquals( new DateTime( 2026, 3, 31 ), reloaded( invoice ).dateValue( "BookingDate" ) );
		assertTrue( dateView.isClosed() );
	}

	/** With the Budget field ForeignInvoiceLine, including a ticked free budget makes it a line of the invoice and links it. */
	@Test
	void anIncludedBudgetBecomesALineOfTheInvoice() throws Exception {
		Application application = TestServer.application();
		// A Budget prototype with a ForeignInvoiceLine link field. withTemplates uses it for this
		// block only.
		Document prototype = new Document( application, "Budget" );
		prototype.setValue( "ForeignInvoiceLine", new Value( Value.DOCUMENT_LINK ) );
		TestServer.withTemplates( () -> {
			Document project = saved( application, "Project", "Name", "Quay" );
			Document b1 = saved( application, "Budget", "Project", project, "Description", "B1", "BudgetIntern", 400.0 );
			// B2 already has a line, so only B1 is offered in Entries.
			saved( application, "Budget", "Project", project, "Description", "B2", "ForeignInvoiceLine", saved( application, "ForeignInvoiceLine" ) );
			Document invoice = invoice( application );
			invoice.setValue( "Project", new Value( project.createDocumentLink() ) );
			TestServer.save( invoice );

			act( invoice, "IncludeProjectBudgets" );
			View list = application.getCurrentView();
			assertEquals( TestServer.links( b1 ), list.getDocument().collectionValue( "Entries" ) );
			// Ticks B1 before confirming.
			list.getDocument().collectionValue( "Entries" ).setSelected( 0, true );
			list.fireAction( "IncludeProjectBudgets" );

			Document line = TestServer.linking( application, "ForeignInvoiceLine", "Invoice", invoice ).getDocument( 0 );
			assertEquals( "B1", line.stringValue( "Description" ) );
			// The budget's BudgetIntern of 400.0 becomes the line's AmountInternal.
			assertEquals( 400.0, line.doubleValue( "AmountInternal" ) );
			assertEquals( line.createDocumentLink(), reloaded( b1 ).documentLinkValue( "ForeignInvoiceLine" ) );
			return null;
		}, prototype );
	}
}
