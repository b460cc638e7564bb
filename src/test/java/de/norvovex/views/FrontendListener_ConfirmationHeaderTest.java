/*
 * Tests the confirmation-header actions as run through views: cancelling, including, changing the
 * order number, offering jobs, refusing changes to included confirmations, printing and deleting.
 * Each test builds documents in the shared test application with saved and the local confirmation
 * helper. It then fires an action with act, answers or reads the resulting dialog, and checks the
 * stored documents. A Currency config is saved before every test and deleted after it. Server-wide
 * changes, such as the HOAI module and the invoice print folder, are undone in finally blocks.
 */
package de.norvovex.views;

import static de.norvovex.views.ViewTests.act;
import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;

import de.norvovex.project.printing.PrintOutUtils;
import de.norvovex.projectile.TestServer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FrontendListener_ConfirmationHeaderTest {

	/**
	 * Fresh folder per test, used as the invoice print folder so the printing test can read the
	 * written files.
	 */
	@TempDir
	Path folder;

	/**
	 * Kept so the matching after-each method can delete the config this test created.
	 */
	private Document config;

	@BeforeEach
	void euro() throws Exception {
		Application application = TestServer.application();
		// The inner saved call runs first, so the Currency document exists before the Config
		// document that links it is saved.
		config = saved( application, "Config", "Currency", saved( application, "Currency", "PrintConstant", "EUR" ) );
	}

	@AfterEach
	void noEuro() throws Exception {
		config.delete();
	}

	/**
	 * Saves a header from alternating field names and values, then saves one ConfirmationLine
	 * (Design, 300.0) pointing back at it, so every header built here has exactly one line worth
	 * 300.
	 */
	private static Document confirmation( Application application, Object... values ) throws Exception {
		Document confirmation = saved( application, "ConfirmationHeader", values );
		Document line = saved( application, "ConfirmationLine", "Confirmation", confirmation, "Description", "Design",
			"AmountExternal", 300.0 );
		// Links the line by hand only if saving it did not already fill the header's collection;
		// adding it unconditionally could list the same line twice.
		if( confirmation.collectionValue( "ConfirmationLines" ).size() == 0 ) {
			ValueList lines = new ValueList();
			lines.add( new Value( line.createDocumentLink() ) );
			confirmation.setValue( "ConfirmationLines", lines );
			confirmation.save();
		}
		return confirmation;
	}

	@Test
	void cancellingAnIncludedConfirmationCancelsItOnceAndFreesItsOffer() throws Exception {
		Application application = TestServer.application();
		Document offer = application.createDocument( "OfferHeader" );
		offer.setValue( "CommissionedDate", new Value( "2026-01-05" ) );
		offer.saveQuietly();
		Document confirmation = confirmation( application, "ConfirmationStatus", "Billed", "OriginalOffer", offer,
			"CommissionDate", "2026-01-05" );

		// The first cancel does the work. The second must only warn, which proves the status and
		// offer are changed once.
		act( confirmation, "CancelConfirmation" );
		View again = act( confirmation, "CancelConfirmation" );

		assertEquals( "Cancelled", confirmation.stringValue( "ConfirmationStatus" ) );
		// Re-reads the offer through its link, so the check sees the stored commissioned date,
		// cleared by the cancel, and not the stale local copy.
		assertEquals( "", application.getDocument( offer.createDocumentLink() ).stringValue( "CommissionedDate" ) );
		assertEquals( application.getCaption( "Warning", "The confirmation header has already been cancelled" ),
			again.getDialog().getMessage() );
	}

	@Test
	void anOpenConfirmationIsNotCancelledAndItsOfferStaysCommissioned() throws Exception {
		Application application = TestServer.application();
		Document offer = application.createDocument( "OfferHeader" );
		offer.setValue( "CommissionedDate", new Value( "2026-01-05" ) );
		offer.saveQuietly();
		Document confirmation = confirmation( application, "ConfirmationStatus", "No Confirmation", "OriginalOffer", offer,
			"CommissionDate", "2026-01-05" );

		// "No Confirmation" is treated as an open status here, so cancelling is refused and the
		// offer keeps its date.
		View view = act( confirmation, "CancelConfirmation" );

		assertEquals( application.getCaption( "Warning", "Only included confirmation headers may be cancelled" ),
			view.getDialog().getMessage() );
		assertEquals( "2026-01-05", application.getDocument( offer.createDocumentLink() ).stringValue( "CommissionedDate" ) );
	}

	@Test
	void includingTheConfirmationOfAFlatRateScopeWithHOAIAsksForTheBilledSumCountingItOnce() throws Exception {
		Application application = TestServer.application();
		// The module is installed only for this test; passing null in the finally block removes it
		// again even when an assertion fails.
		Server.getServer().installModule( "HOAI", "HOAI" );
		try {
			Document hoai = TestServer.stored( application, "Project", "TypeOfProject", "HOAI" );
			// A flat-rate scope under a HOAI-type project, starting with a fee of 10000.0.
			Document scope = TestServer.stored( application, "Project", "ParentProject", hoai, "FlatRateFee", true,
				"FeeCalculationAmount", 10000.0 );
			Document confirmation = confirmation( application, "ConfirmationStatus", "No Confirmation", "Project", scope );

			View view = act( confirmation, "IncludeConfirmation" );
			view.answer( "Yes" );

			assertEquals( "Billed", confirmation.stringValue( "ConfirmationStatus" ) );
			// After Yes, the fee becomes 300.0, the one line's amount. It is neither added to the
			// 10000 nor doubled, which is what counting it once means.
			assertEquals( 300.0, TestServer.reloaded( application, scope ).doubleValue( "FeeCalculationAmount" ) );
		} finally {
			Server.getServer().installModule( "HOAI", null );
		}
	}

	@Test
	void theOrderNumberEnteredGoesToTheConfirmationAndItsProject() throws Exception {
		Application application = TestServer.application();
		Document manager = application.createDocument( "Employee" );
		manager.saveQuietly();
		Document project = application.createDocument( "Project" );
		// The project gets a manager and a parent before saving, so the order-number action has a
		// complete project to write to.
		project.collectionValue( "ProjectManagers" ).add( new Value( manager.createDocumentLink() ) );
		project.setValue( "ParentProject", new Value( TestServer.topProject( application ).createDocumentLink() ) );
		project.saveQuietly();
		Document confirmation = confirmation( application, "ConfirmationStatus", "No Confirmation", "Project", project );

		View view = act( confirmation, "ChangeOrderNumber" );
		// The entered text must land on both the header and its project, checked on a reloaded
		// project.
		view.enter( "PO-17" );

		assertEquals( "PO-17", confirmation.stringValue( "OrderNumber" ) );
		assertEquals( "PO-17", application.getDocument( project.createDocumentLink() ).stringValue( "OrderNumber" ) );
	}

	@Test
	void theJobsOfTheProjectAreOfferedForAnOpenConfirmationToInclude() throws Exception {
		Application application = TestServer.application();
		Document project = saved( application, "Project", "ParentProject", TestServer.topProject( application ) );
		Document employee = application.createDocument( "Employee" );
		employee.saveQuietly();
		Document job = saved( application, "Job", "Project", project, "Employee", employee, "Description", "Design" );
		Document confirmation = confirmation( application, "ConfirmationStatus", "No Confirmation", "Project", project );

		View view = act( confirmation, "IncludeJobs" );

		// IncludeJobs switches the application's current view to an AddConfirmation collection.
		// Its first link must be the project's only job, and the confirmation's view is parked
		// under CurrentConfirmation.
		Document offered = application.getCurrentView().getDocument();
		assertEquals( "AddConfirmation", offered.getType() );
		assertEquals( job.createDocumentLink(), ( (CollectionDocument) offered ).getDocumentLink( 0 ) );
		assertEquals( view, application.getData( "CurrentConfirmation" ) );
	}

	@Test
	void anIncludedConfirmationTakesNoDiscountAndNothingToInclude() throws Exception {
		Application application = TestServer.application();
		Document confirmation = confirmation( application, "ConfirmationStatus", "Billed" );

		// Both actions are refused on a billed header, each with its own warning caption.
		View discount = act( confirmation, "AddTradeDiscountPositionConfirmation" );
		View include = act( confirmation, "IncludeItems" );

		assertEquals( application.getCaption( "Warning", "Included or cancelled confirmations may not be modified" ),
			discount.getDialog().getMessage() );
		assertEquals( application.getCaption( "Warning", "Included or cancelled documents may not be modified" ),
			include.getDialog().getMessage() );
	}

	/** A confirmation prints with its lines, with its sum only, or with its lines from the grouping dialog. */
	@Test
	void printingWritesTheConfirmationWithItsLinesOrItsSumOnly() throws Exception {
		Application application = TestServer.application();
		// The settings document is changed in place; the old folder value is saved first and put
		// back in finally.
		Document settings = ConfigDatastore.readConfigDocument( "PrintingSettings", "Default" );
		Value invoices = settings.getValue( "FolderInvoice" );
		settings.setValue( "FolderInvoice", new Value( folder.toString() ) );
		try {
			Document confirmation = confirmation( application, "Confirmation", "AB-3", "Amount", 300.0 );

			// Each print writes Confirmation_AB-3.txt, named from the Confirmation field, and each
			// run overwrites the previous file. The line appears as "Design", a tab, then 300.
			act( confirmation, "PrintConfirmation" );
			assertTrue( Files.readString( folder.resolve( "Confirmation_AB-3.txt" ) ).contains( "Design\t300" ) );
			// The sum-only print keeps the amount but drops the line description.
			act( confirmation, "PrintConfirmationSum" );
			String sum = Files.readString( folder.resolve( "Confirmation_AB-3.txt" ) );
			assertFalse( sum.contains( "Design" ) );
			assertTrue( sum.contains( "300" ) );
			// An action named with an empty string only supplies a view. The grouping dialog then
			// opens on it, and Perform is fired on the last shown view, which is that dialog.
			PrintOutUtils.showGroupingSelection( confirmation, act( confirmation, "" ), false, null );
			application.getShownViews().get( application.getShownViews().size() - 1 ).fireAction( "Perform" );
			assertTrue( Files.readString( folder.resolve( "Confirmation_AB-3.txt" ) ).contains( "Design\t300" ) );
		} finally {
			settings.setValue( "FolderInvoice", invoices );
		}
	}

	@Test
	void theTypeListenerDeletesAnOpenConfirmationWithItsLinesAfterYesButNotAnIncludedOne() throws Exception {
		Application application = TestServer.application();
		Document open = confirmation( application, "ConfirmationStatus", "No Confirmation" );
		Document billed = confirmation( application, "ConfirmationStatus", "Billed" );
		Value line = open.collectionValue( "ConfirmationLines" ).get( 0 );

		// Views are built directly with the type's action listener, so deletion is tested through
		// that listener and not through act.
		View asked = new View( open );
		asked.setActionListener( new ActionListener_ConfirmationHeader() );
		asked.fireAction( "DeleteConfirmation" );
		asked.answer( "Yes" );
		View refused = new View( billed );
		refused.setActionListener( new ActionListener_ConfirmationHeader() );
		refused.fireAction( "DeleteConfirmation" );

		// The open header ends in state 0 and its line can no longer be loaded. The billed header
		// keeps state 1, and its dialog has no answer options, so no delete question was asked.
		assertEquals( 0, open.getState() );
		assertThrows( DataNotFoundException.class, () -> application.getDocument( line.documentLinkValue() ) );
		assertEquals( null, refused.getDialog().getOptions() );
		assertEquals( 1, billed.getState() );
	}
}
