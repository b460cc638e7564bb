/*
 * Tests the invoice header actions of FrontendListener_InvoiceHeader against the test server.
 * Before any test runs, the system property bsm.invoicePath is set to a single temporary folder
 * that all tests share and where they read the files they expect. The property is cleared after
 * the last test. The job helper creates a project under the top project and a job in it. The
 * invoice helper bills 8 hours (800.0) of that job in one line. Tests fire actions through act, or
 * through workflow callbacks, and then inspect reloaded documents, dialogs, workflow starts and
 * files.
 */
package de.norvovex.views;

import static de.norvovex.views.ViewTests.act;
import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.document.template.Templates;
import com.infodesire.v20.document.template.impl.DocumentBasedTemplate;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.workflow.ContextData;
import com.infodesire.v20.workflow.WorkflowStarting;

import de.norvovex.modules.exportDaedalus.ExportDaedalusModule;
import de.norvovex.pmkernel.DocumentType;
import de.norvovex.pmkernel.InvoiceStatus;
import de.norvovex.projectile.TestServer;
import de.norvovex.workflow.workflows.InvoiceConfirmation;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FrontendListener_InvoiceHeaderTest {

	private static Path folder;

	@BeforeAll
	static void invoiceFolder() throws Exception {
		// The folder is created under target, resolved against the working directory. It is left
		// in place after the tests.
		folder = Files.createTempDirectory( Path.of( "target" ).toAbsolutePath(), "invoices" );
		System.setProperty( "bsm.invoicePath", folder.toString() );
	}

	@AfterAll
	static void noInvoiceFolder() {
		System.clearProperty( "bsm.invoicePath" );
	}

	/** An invoice of the project with one line billing 8 hours of the job. */
	private static Document invoice( Application application, String number, Document job ) throws Exception {
		// Every invoice starts as NO_INVOICE and shares the job's project, which the actions use
		// to find the job's time.
		Document invoice = saved( application, "InvoiceHeader", "Invoice", number, "InvoiceStatus", InvoiceStatus.NO_INVOICE.toString(),
			"Project", job.getValue( "Project" ) );
		// The line links to the job as Source and back to the invoice. It is added to InvoiceLines
		// before TestServer.save stores the header.
		invoice.collectionValue( "InvoiceLines" ).add( saved( application, "InvoiceLine", "Description", "Work", "Hours", 8.0,
			"AmountExternal", 800.0, "Source", job, "Invoice", invoice ).createDocumentLink() );
		// The invoice amount equals the single line's 800.0.
		invoice.setValue( "InvoiceAmount", new Value( 800.0 ) );
		TestServer.save( invoice );
		return invoice;
	}

	private static Document job( Application application ) throws Exception {
		Document project = saved( application, "Project", "ParentProject", TestServer.topProject( application ) );
		return saved( application, "Job", "Project", project );
	}

	/** Including (billing) an invoice sets it billed and marks the job's time it bills as billed by it. */
	@Test
	void includeBillsTheInvoiceAndItsTime() throws Exception {
		Application application = TestServer.application();
		Document job = job( application );
		// A time bit of the job with 8 assessable hours, the same hours the invoice line bills.
		Document timeBit = saved( application, DocumentType.TIME_BIT, "Job", job, "AssessableTime", 8.0 );
		Document invoice = invoice( application, "IH-1", job );
		act( invoice, "IncludeInvoice" );
		assertEquals( InvoiceStatus.BILLED.toString(), application.getDocument( invoice.createDocumentLink() ).stringValue( "InvoiceStatus" ) );
		assertEquals( invoice.getId(), application.getDocument( timeBit.createDocumentLink() ).documentLinkValue( "InvoiceHeader" ).getId() );
	}

	/** IncludeInvoiceWorkflow applies for the invoice once; rejection opens it again; approval bills it and its time. */
	@Test
	void theClearanceWorkflowAppliesForRejectsAndBillsTheInvoice() throws Exception {
		Application application = TestServer.application();
		Document job = job( application );
		Document timeBit = saved( application, DocumentType.TIME_BIT, "Job", job, "AssessableTime", 8.0 );
		Document invoice = invoice( application, "IH-10", job );
		// WorkflowStarting records each workflow start. The arguments of the last start are used
		// to build the context that the workflow callbacks below receive.
		WorkflowStarting starting = application.getComponentOfType( WorkflowStarting.class );
		act( invoice, "IncludeInvoiceWorkflow" );
		ContextData context = new ContextData( application, starting.getStarted().get( starting.getStarted().size() - 1 ).getArguments() );
		InvoiceConfirmation workflow = application.getComponentOfType( InvoiceConfirmation.class );
		// Stands in for the workflow's first step, which must mark the invoice as applied for.
		workflow.initActions( context, 1 );
		assertEquals( InvoiceStatus.APPLIED_FOR.toString(), TestServer.reloaded( application, invoice ).stringValue( "InvoiceStatus" ) );
		// The number of starts is taken before the second attempt, to prove that the second
		// attempt starts nothing and only shows one dialog.
		int started = starting.getStarted().size();
		assertEquals( 1, act( TestServer.reloaded( application, invoice ), "IncludeInvoiceWorkflow" ).getDialogs().size() );
		assertEquals( started, starting.getStarted().size() );

		// A rejection returns the invoice to NO_INVOICE. initActions must run again before
		// approval, which then bills the invoice and links the time bit to it.
		workflow.rejectionActions( context );
		assertEquals( InvoiceStatus.NO_INVOICE.toString(), TestServer.reloaded( application, invoice ).stringValue( "InvoiceStatus" ) );
		workflow.initActions( context, 1 );
		workflow.approvalActions( context );
		assertEquals( InvoiceStatus.BILLED.toString(), TestServer.reloaded( application, invoice ).stringValue( "InvoiceStatus" ) );
		assertEquals( invoice.getId(), TestServer.reloaded( application, timeBit ).documentLinkValue( "InvoiceHeader" ).getId() );
	}

	/** The reason given in the dialog of CancelInvoiceReason on a billed invoice, open in its view, is stored with the cancel. */
	@Test
	void aCancelKeepsItsReason() throws Exception {
		Application application = TestServer.application();
		Document invoice = invoice( application, "IH-R", job( application ) );
		// The invoice is made billed, with an empty cancel reason and an invoice date, before the
		// cancel is attempted.
		TestServer.setValues( invoice, "InvoiceStatus", InvoiceStatus.BILLED.toString(), "ReasonCancel", "", "InvoiceDate", new DateTime( 2026, 3, 2 ) );
		TestServer.save( invoice );
		View view = new View( invoice );
		// The view is shown so that the reason dialog opened from it becomes the application's
		// current view.
		application.showView( view );
		view.fireAction( "CancelInvoiceReason" );
		View dialog = application.getCurrentView();
		dialog.getDocument().setValue( "Reason", new Value( "wrong rate" ) );
		dialog.fireAction( "SetReason" );
		Document stored = TestServer.reloaded( application, invoice );
		assertEquals( InvoiceStatus.CANCELLED.toString(), stored.stringValue( "InvoiceStatus" ) );
		assertEquals( "wrong rate", stored.stringValue( "ReasonCancel" ) );
	}

	/** The time sheet lists the time the invoice's job lines bill in a file of the invoice folder. */
	@Test
	void timeSheetIsWritten() throws Exception {
		Application application = TestServer.application();
		Document job = job( application );
		// 6.5 hours with the description "Design review" is what the sheet must contain.
		saved( application, DocumentType.TIME_BIT, "Job", job, "AssessableTime", 6.5, "Description", "Design review" );
		Document invoice = invoice( application, "IH-2", job );
		act( invoice, "TimeSheet" );
		// The sheet is named from the invoice id and is read as ISO-8859-1.
		String text = Files.readString( folder.resolve( "TimeSheet_InvoiceHeader_" + invoice.getId() + ".rtf" ), StandardCharsets.ISO_8859_1 );
		assertTrue( text.contains( "Design review" ) && text.contains( "6.5" ), text );
	}

	/** A billed invoice doesn't become a delivery note: the user is warned and the status stays. */
	@Test
	void billedInvoiceKeepsItsStatus() throws Exception {
		Application application = TestServer.application();
		Document invoice = invoice( application, "IH-3", job( application ) );
		invoice.setValue( "InvoiceStatus", new Value( InvoiceStatus.BILLED.toString() ) );
		TestServer.save( invoice );
		// SetDeliveryState on a BILLED invoice must produce exactly one dialog and leave the
		// stored status unchanged.
		View view = act( invoice, "SetDeliveryState" );
		assertEquals( 1, view.getDialogs().size() );
		assertEquals( InvoiceStatus.BILLED.toString(), application.getDocument( invoice.createDocumentLink() ).stringValue( "InvoiceStatus" ) );
	}

	/** Cancelling a billed invoice sets it cancelled and frees the time it billed; a second cancel is refused while a counter invoice counters it. */
	@Test
	void cancelFreesTheTimeUnlessCountered() throws Exception {
		Application application = TestServer.application();
		Document job = job( application );
		Document timeBit = saved( application, DocumentType.TIME_BIT, "Job", job, "AssessableTime", 4.0 );
		Document invoice = invoice( application, "IH-4", job );
		// Billing the first invoice links the 4-hour time bit to it, so the cancel below has time
		// to free.
		act( invoice, "IncludeInvoice" );
		// The second invoice belongs to a different job and is billed before a counter invoice is
		// created for it.
		Document countered = invoice( application, "IH-5", job( application ) );
		countered.setValue( "InvoiceStatus", new Value( InvoiceStatus.BILLED.toString() ) );
		TestServer.save( countered );
		act( countered, "CreateCounterInvoice" );

		act( invoice, "CancelInvoice" );
		// The second cancel targets the countered invoice and is expected to be refused with one
		// dialog.
		View refused = act( countered, "CancelInvoice" );

		assertEquals( InvoiceStatus.CANCELLED.toString(), application.getDocument( invoice.createDocumentLink() ).stringValue( "InvoiceStatus" ) );
		assertTrue( application.getDocument( timeBit.createDocumentLink() ).getValue( "InvoiceHeader" ).isNull() );
		assertEquals( 1, refused.getDialogs().size() );
		assertEquals( InvoiceStatus.BILLED.toString(), application.getDocument( countered.createDocumentLink() ).stringValue( "InvoiceStatus" ) );
	}

	/**
	 * With the Daedalus export installed, cancelling a billed invoice of a project keeping assets
	 * reverses its asset change and exports the cancellation as a row of daedalus.csv.
	 */
	@Test
	@SuppressWarnings( "unchecked" )
	void cancellingExportsTheCancellationToDaedalus() throws Exception {
		Application application = TestServer.application();
		// Templates keeps its templates in a private static map named "templates". The test
		// registers an AssetChange template there through reflection. The finally block removes
		// that template and uninstalls the module, so later tests run without either.
		Field held = Templates.class.getDeclaredField( "templates" );
		held.setAccessible( true );
		Map<String, DocumentTemplate> templates = (Map<String, DocumentTemplate>) held.get( null );
		templates.put( "AssetChange", new DocumentBasedTemplate( new Document( application, "AssetChange" ), "Default", false ) );
		Server.getServer().installModule( "ExportDaedalus", new ExportDaedalusModule() );
		try {
			Document job = job( application );
			Document project = application.getDocument( job.documentLinkValue( "Project" ) );
			// An initial asset amount of 5000.0 makes the project one that keeps assets.
			// saveQuietly stores it before the invoice is billed.
			project.setValue( "InitialAssetAmount", new Value( 5000.0 ) );
			project.saveQuietly();
			Document invoice = invoice( application, "IH-D", job );
			act( invoice, "IncludeInvoice" );

			act( invoice, "CancelInvoice" );

			// The cancellation row is identified by the type, the document type and the invoice
			// id, separated by semicolons.
			assertTrue( Files.readString( folder.resolve( "daedalus.csv" ) ).contains( "INVOICEHEADER;InvoiceHeader;" + invoice.getId() + ";" ) );
		} finally {
			Server.getServer().installModule( "ExportDaedalus", null );
			templates.remove( "AssetChange" );
		}
	}

	/** Printing from the template designer writes the invoice with its lines and amount into the invoice folder. */
	@Test
	void printWritesTheInvoice() throws Exception {
		Application application = TestServer.application();
		act( invoice( application, "IH-6", job( application ) ), "PrintTemplate" );
		String text = Files.readString( folder.resolve( "Invoice_IH-6.rtf" ), StandardCharsets.ISO_8859_1 );
		// Besides the line row, a total row with two empty columns and 800.00 is expected.
		assertTrue( text.contains( "Work\\tab 8.00\\tab 800.00" ) && text.contains( "\\tab \\tab 800.00" ), text );
	}

	/** Performing the grouping dialog of an invoice prints the invoice. */
	@Test
	void theGroupingDialogPrintsTheInvoice() throws Exception {
		Application application = TestServer.application();
		act( invoice( application, "IH-12", job( application ) ), "PrintGroupingDialog" );
		// The grouping dialog is the last shown view. Firing Perform on it does the printing.
		application.getShownViews().get( application.getShownViews().size() - 1 ).fireAction( "Perform" );
		assertTrue( Files.readString( folder.resolve( "Invoice_IH-12.rtf" ), StandardCharsets.ISO_8859_1 ).contains( "Work\\tab 8.00" ) );
	}

	/** A line whose description holds a euro sign is printed, the sign written as RTF writes it. */
	@Test
	void printWritesTheEuroSign() throws Exception {
		Application application = TestServer.application();
		Document invoice = invoice( application, "IH-11", job( application ) );
		Document line = application.getDocument( invoice.collectionValue( "InvoiceLines" ).get( 0 ).documentLinkValue() );
		// The line description contains the euro sign, U+20AC.
		line.setValue( "Description", new Value( "Work 100 \u20ac" ) );
		TestServer.save( line );
		act( invoice, "PrintTemplate" );
		String text = Files.readString( folder.resolve( "Invoice_IH-11.rtf" ), StandardCharsets.ISO_8859_1 );
		assertTrue( text.contains( "Work 100 \\u8364?\\tab" ), text );
	}

	/** A maintenance invoice's line is split into one position a month of its period, the last taking the rounding. */
	@Test
	void maintenanceLineIsSplitByMonth() throws Exception {
		Application application = TestServer.application();
		Document invoice = invoice( application, "IH-7", job( application ) );
		// The period runs from 15 January to 10 March, which touches three months. Each month gets
		// a position dated the first of that month.
		invoice.setValue( "DateBegin", new Value( new DateTime( 2026, 1, 15 ) ) );
		invoice.setValue( "DateEnd", new Value( new DateTime( 2026, 3, 10 ) ) );
		TestServer.save( invoice );
		act( invoice, "SplitMaintenancePositions" );
		StringBuilder positions = new StringBuilder();
		for( Value link : application.getDocument( invoice.createDocumentLink() ).collectionValue( "InvoiceLines" ) ) {
			Document line = application.load( link.documentLinkValue() );
			positions.append( line.dateValue( "MaintenancePosMonth" ).getDateString() ).append( ' ' ).append( line.doubleValue( "AmountExternal" ) ).append( ';' );
		}
		// 800.0 / 3 = 266.666…, so the first two positions get 266.67 each. The last gets 800.0 −
		// 533.34 = 266.66, so the positions still add up to 800.0.
		assertEquals( "01.01.2026 266.67;01.02.2026 266.67;01.03.2026 266.66;", positions.toString() );
	}
}
