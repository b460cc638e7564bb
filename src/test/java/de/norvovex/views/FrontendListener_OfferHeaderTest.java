/*
 * Tests the offer header actions of FrontendListener_OfferHeader. Before each test,
 * bsm.invoicePath is set to that test's temporary folder and a Config with a currency of precision
 * 2 is saved. After each test the property is cleared and the Config is deleted. The offer helper
 * gives every offer its own project under the top project, 19 % value-added tax and one
 * "Consulting" line of 120.0. Tests fire offer actions and workflow callbacks, then check the
 * offer's status, dialogs, derived documents, collections and the files written to the folder.
 */
package de.norvovex.views;

import static de.norvovex.views.ViewTests.act;
import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.util.FilesetView;
import com.infodesire.v20.workflow.ContextData;
import com.infodesire.v20.workflow.WorkflowStarting;

import de.norvovex.pmkernel.OfferStatus;
import de.norvovex.pmkernel.ProjectActivity;
import de.norvovex.project.printing.PrintOutUtils;
import de.norvovex.projectile.TestServer;
import de.norvovex.workflow.workflows.OfferConfirmation;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FrontendListener_OfferHeaderTest {

	@TempDir
	Path folder;

	private Document config;

	@BeforeEach
	void currencyAndFolder() throws Exception {
		System.setProperty( "bsm.invoicePath", folder.toString() );
		Application application = TestServer.application();
		// The currency's precision of 2 is saved as a double.
		config = saved( application, "Config", "Currency", saved( application, "Currency", "Precision", 2.0 ) );
	}

	@AfterEach
	void noCurrencyNorFolder() throws Exception {
		System.clearProperty( "bsm.invoicePath" );
		config.delete();
	}

	private static Document offer( Application application, String number, String status ) throws Exception {
		Document project = saved( application, "Project", "ParentProject", TestServer.topProject( application ) );
		Document offer = saved( application, "OfferHeader", "Project", project, "Offer", number, "OfferStatus", status,
			"ValueAddedTax", saved( application, "ValueAddedTax", "TaxAmount", 19.0 ) );
		Document line = saved( application, "OfferLine", "Offer", offer, "Description", "Consulting", "AmountExternal", 120.0 );
		// The line links to the offer through Offer, and the offer lists the line in OfferLines,
		// so both directions hold before the save.
		offer.collectionValue( "OfferLines" ).add( new Value( line.createDocumentLink() ) );
		TestServer.save( offer );
		return offer;
	}

	/** With the installation's printing settings (the office on, no template folder) an offer of two lines prints both. */
	@Test
	void printWritesTheOfferWithItsLinesAndOffersTheFile() throws Exception {
		Application application = TestServer.application();
		Document offer = offer( application, "A-4711", "No Offer" );
		// A second line, "Training" at 80.0, so that the printout must show both lines.
		Document line = saved( application, "OfferLine", "Offer", offer, "Description", "Training", "AmountExternal", 80.0 );
		offer.collectionValue( "OfferLines" ).add( new Value( line.createDocumentLink() ) );
		TestServer.save( offer );

		act( offer, "Print" );

		// Only files starting with the offer number are counted. Exactly one must exist.
		File[] printed = folder.toFile().listFiles( ( dir, name ) -> name.startsWith( "Offer_A-4711" ) );
		assertEquals( 1, printed.length );
		String text = Files.readString( printed[0].toPath() );
		assertTrue( text.contains( "Consulting\t120" ) && text.contains( "Training\t80" ) );
		List<View> views = application.getShownViews();
		// After printing, the last shown view is a FilesetView holding the printed file.
		assertTrue( views.get( views.size() - 1 ) instanceof FilesetView );
	}

	/** The offer's invoices net amount is the sum of its billed invoices, cents included. */
	@Test
	void theInvoicesNetAmountKeepsTheCents() throws Exception {
		Application application = TestServer.application();
		Document offer = offer( application, "A-4712", "No Offer" );
		Document invoice = saved( application, "InvoiceHeader", "InvoiceStatus", "Billed", "InvoiceAmount", 100.5 );
		offer.collectionValue( "Invoices" ).add( new Value( invoice.createDocumentLink() ) );
		// The net amount is zeroed first, so the 100.5 checked below can only come from
		// BeforeViewCreation adding up the billed invoice.
		offer.setValue( "InvoicesNetAmount", new Value( 0.0 ) );
		TestServer.save( offer );

		act( offer, "BeforeViewCreation" );

		assertEquals( 100.5, offer.doubleValue( "InvoicesNetAmount" ) );
	}

	/** NewCollaborationDuty shows a new collaboration duty of the offer's project. */
	@Test
	void newCollaborationDutyShowsACollaborationDuty() throws Exception {
		Application application = TestServer.application();
		Document offer = offer( application, "A-4716", "No Offer" );

		// The action name starts with a lower-case letter. The new duty is the document of the
		// application's current view after the action.
		Document duty = act( offer, "newCollaborationDuty" ).getApplication().getCurrentView().getDocument();

		assertEquals( "CollaborationDuty", duty.getType() );
		assertEquals( offer.documentLinkValue( "Project" ), duty.documentLinkValue( "Project" ) );
	}

	@Test
	void aDraftIsCancelledOnlyWhileOpenAndResetOnlyWhenCancelled() throws Exception {
		Application application = TestServer.application();
		Document offer = offer( application, "A-4712", "No Offer" );

		// The first cancel moves "No Offer" to "Cancelled Draft". The second finds the draft
		// already cancelled, shows one dialog and leaves the status as it is.
		act( offer, "CancelOfferDraft" );
		View again = act( offer, "CancelOfferDraft" );
		assertEquals( "Cancelled Draft", offer.stringValue( "OfferStatus" ) );
		assertEquals( 1, again.getDialogs().size() );

		// A reset returns the offer to "No Offer". A second reset, on an offer that is no longer
		// cancelled, shows one dialog.
		act( offer, "ResetCancelOfferDraft" );
		assertEquals( "No Offer", offer.stringValue( "OfferStatus" ) );
		assertEquals( 1, act( offer, "ResetCancelOfferDraft" ).getDialogs().size() );
	}

	@Test
	void onlyBilledOffersMayBeCancelled() throws Exception {
		Application application = TestServer.application();
		Document open = offer( application, "A-4713", "No Offer" );
		Document accepted = offer( application, "A-4714", "Accepted" );

		// The open offer gets one dialog. The accepted offer is only required to show no dialog
		// whose message contains "Only billed".
		assertEquals( 1, act( open, "CancelOffer" ).getDialogs().size() );
		assertEquals( 0, act( accepted, "CancelOffer" ).getDialogs().stream()
			.filter( dialog -> String.valueOf( dialog.getMessage() ).contains( "Only billed" ) ).count() );
	}

	/** An included offer is offered to its project's invoice, invoiced with its lines and not deleted. */
	@Test
	void anIncludedOfferIsInvoicedAndNotDeleted() throws Exception {
		Application application = TestServer.application();
		Document offer = offer( application, "A-4716", "No Offer" );
		Document line = saved( application, "OfferLine", "Offer", offer, "Description", "Build", "AmountExternal", 300.0 );
		offer.collectionValue( "OfferLines" ).add( new Value( line.createDocumentLink() ) );
		TestServer.save( offer );

		act( offer, "IncludeOffer" );
		assertEquals( "Offer Included", TestServer.reloaded( application, offer ).stringValue( "OfferStatus" ) );
		Document project = offer.followLink( "Project", false );
		// Opening a new invoice view of the project fills a collection whose name is "Offers_Of_"
		// joined with the project document's string form. The included offer must be in it.
		act( saved( application, "InvoiceHeader", "Project", project ), "AfterViewCreation" );
		assertTrue( application.getCollectionManager().getCollection( "Offers_Of_" + project ).contains( new Value( offer.createDocumentLink() ) ) );
		act( offer, "NewInvoiceFromOffer" );
		Document invoice = TestServer.linking( application, "InvoiceHeader", "Offer", offer ).get( 0 );
		// The invoice made from the offer gets one line per offer line, "Consulting" and "Build",
		// so the count is 2.
		assertEquals( 2, TestServer.linking( application, "InvoiceLine", "Invoice", invoice ).getDocumentCount() );
		// Deleting is not confirmed through a "Really" dialog, as the included offer is not
		// deleted.
		assertTrue( act( offer, "DeleteOffer" ).getDialogs().stream().noneMatch( dialog -> String.valueOf( dialog.getMessage() ).contains( "Really" ) ) );
	}

	/** The reason given in the dialog of CancelWithReason, and of LoseOfferReason, is stored with the new status. */
	@Test
	void aCancelOrLossKeepsItsReason() throws Exception {
		Application application = TestServer.application();
		// One loop serves both actions, each run on a fresh offer with status "Accepted".
		for( String action : new String[] { "CancelWithReason", "LoseOfferReason" } ) {
			Document offer = offer( application, "A-" + action, "Accepted" );
			// The reason fields are emptied and Lost is set before the dialog opens.
			TestServer.setValues( offer, "CancelReason", "", "LostReason", "", "LostReasonText", "", "Lost", new Value( (byte) 4 ) );
			TestServer.save( offer );
			View view = new View( offer );
			application.showView( view );
			view.fireAction( action );
			View dialog = application.getCurrentView();
			// The dialog's document gets all three reason fields filled, so the same values fit
			// whichever action opened it.
			TestServer.setValues( dialog.getDocument(), "CancelReason", "budget cut", "LostReason", "price", "LostReasonText", "budget cut" );
			dialog.fireAction( "SetReason" );
			Document stored = TestServer.reloaded( application, offer );
			// A cancel action must lead to "Cancelled" with the text in CancelReason, and a loss
			// to "Lost" with the text in LostReasonText.
			assertEquals( action.startsWith( "Cancel" ) ? "Cancelled" : "Lost", stored.stringValue( "OfferStatus" ) );
			assertEquals( "budget cut", stored.stringValue( action.startsWith( "Cancel" ) ? "CancelReason" : "LostReasonText" ) );
		}
	}

	/** The confirmation made of an offer lists the lines linked to it and sums them. */
	@Test
	void aNewConfirmationListsItsLines() throws Exception {
		Application application = TestServer.application();
		Document project = saved( application, "Project", "ParentProject", TestServer.topProject( application ) );
		// Built without the helper, so that the confirmation holds exactly the two lines below,
		// 400.0 + 100.0 = 500.0.
		Document offer = saved( application, "OfferHeader", "Offer", "Q", "OfferStatus", "No Offer", "Project", project );
		for( Object[] line : new Object[][] { { "Plan", 400.0 }, { "Permit", 100.0 } } ) {
			offer.collectionValue( "OfferLines" ).add( new Value( saved( application, "OfferLine", "Offer", offer, "Description", line[0],
				"AmountExternal", line[1] ).createDocumentLink() ) );
		}
		TestServer.save( offer );

		act( offer, "NewConfirmation" );
		// The confirmation is found as the ConfirmationHeader that links to the offer's project.
		Document confirmation = TestServer.reloaded( application, TestServer.linking( application, "ConfirmationHeader", "Project", project ).get( 0 ) );
		assertEquals( 2, confirmation.collectionValue( "ConfirmationLines" ).size() );
		assertEquals( 500.0, confirmation.doubleValue( "Amount" ) );
	}

	@Test
	void theCsvLetterSourceHasARowForEachLine() throws Exception {
		Application application = TestServer.application();
		Document offer = offer( application, "A-4715", "No Offer" );

		act( offer, "PrintCSV" );

		// A header row plus one row for the offer's single line gives 2 rows. The data row starts
		// with the quoted offer number.
		List<String> rows = Files.readAllLines( folder.resolve( "PrintCSV_A-4715.csv" ) );
		assertEquals( 2, rows.size() );
		assertTrue( rows.get( 1 ).startsWith( "\"A-4715\"" ) && rows.get( 1 ).contains( "\"Consulting\"" ) );
	}

	/** The grouping chosen in the grouping dialog of an offer reaches the offer's template. */
	@Test
	void theGroupingChosenInTheDialogIsPrinted() throws Exception {
		Application application = TestServer.application();
		Document offer = offer( application, "A-4717", "No Offer" );
		// A template consisting only of "$grouping" makes the printed file equal to the grouping
		// chosen in the dialog.
		Path template = Files.writeString( Files.createDirectory( folder.resolve( "templates" ) ).resolve( "Offer.txt" ), "$grouping" );
		View view = new View( application );
		view.setDocument( offer );

		PrintOutUtils.showGroupingSelection( offer, view, false, template.toFile() );
		// The grouping dialog is the last shown view. Its Grouping value is set before Perform
		// prints.
		View dialog = application.getShownViews().get( application.getShownViews().size() - 1 );
		dialog.getDocument().setValue( "Grouping", new Value( "Project" ) );
		dialog.fireAction( "Perform" );

		assertEquals( "Project", Files.readString( folder.resolve( "Offer_A-4717.txt" ) ) );
	}

	/** IncludeOfferWorkflow puts the offer into clearing once; rejection rejects it; approved, IncludeOffer includes it and opens its project. */
	@Test
	void theClearanceWorkflowAppliesForApprovesAndRejectsTheOffer() throws Exception {
		Application application = TestServer.application();
		Document offer = offer( application, "A-4716", "No Offer" );
		WorkflowStarting starting = application.getComponentOfType( WorkflowStarting.class );
		act( offer, "IncludeOfferWorkflow" );
		// The context is built from the arguments of the most recent workflow start recorded by
		// WorkflowStarting.
		ContextData context = new ContextData( application, starting.getStarted().get( starting.getStarted().size() - 1 ).getArguments() );
		OfferConfirmation workflow = application.getComponentOfType( OfferConfirmation.class );
		workflow.initActions( context, 1 );
		assertEquals( "Applied for", TestServer.reloaded( application, offer ).stringValue( "OfferStatus" ) );
		// The number of starts is taken before the second attempt, to prove that the second
		// attempt starts no workflow.
		int started = starting.getStarted().size();
		// While the offer is being cleared, a second IncludeOfferWorkflow shows a dialog saying
		// so.
		assertTrue( act( TestServer.reloaded( application, offer ), "IncludeOfferWorkflow" ).getDialogs().get( 0 ).getMessage().contains( "being cleared" ) );
		assertEquals( started, starting.getStarted().size() );

		// A rejection moves the offer to "Offer Rejected". initActions runs again before approval
		// sets it to "Approved".
		workflow.rejectionActions( context );
		assertEquals( "Offer Rejected", TestServer.reloaded( application, offer ).stringValue( "OfferStatus" ) );
		workflow.initActions( context, 1 );
		workflow.approvalActions( context );
		assertEquals( "Approved", TestServer.reloaded( application, offer ).stringValue( "OfferStatus" ) );
		// Only after approval does IncludeOffer set the offer to INCLUDED and the project's Active
		// to OPEN.
		act( TestServer.reloaded( application, offer ), "IncludeOffer" );
		assertEquals( OfferStatus.INCLUDED.getName(), TestServer.reloaded( application, offer ).stringValue( "OfferStatus" ) );
		assertEquals( ProjectActivity.OPEN.toString(), TestServer.reloaded( application, offer ).followLink( "Project", false ).stringValue( "Active" ) );
	}
}
