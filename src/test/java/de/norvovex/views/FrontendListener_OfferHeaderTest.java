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

import de.norvovex.projectile.TestServer;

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
		offer.collectionValue( "OfferLines" ).add( new Value( line.createDocumentLink() ) );
		TestServer.save( offer );
		return offer;
	}

	/** With the installation's printing settings (the office on, no template folder) an offer of two lines prints both. */
	@Test
	void printWritesTheOfferWithItsLinesAndOffersTheFile() throws Exception {
		Application application = TestServer.application();
		Document offer = offer( application, "A-4711", "No Offer" );
		Document line = saved( application, "OfferLine", "Offer", offer, "Description", "Training", "AmountExternal", 80.0 );
		offer.collectionValue( "OfferLines" ).add( new Value( line.createDocumentLink() ) );
		TestServer.save( offer );

		act( offer, "Print" );

		File[] printed = folder.toFile().listFiles( ( dir, name ) -> name.startsWith( "Offer_A-4711" ) );
		assertEquals( 1, printed.length );
		String text = Files.readString( printed[0].toPath() );
		assertTrue( text.contains( "Consulting\t120" ) && text.contains( "Training\t80" ) );
		List<View> views = application.getShownViews();
		assertTrue( views.get( views.size() - 1 ) instanceof FilesetView );
	}

	/** NewCollaborationDuty shows a new collaboration duty of the offer's project. */
	@Test
	void newCollaborationDutyShowsACollaborationDuty() throws Exception {
		Application application = TestServer.application();
		Document offer = offer( application, "A-4716", "No Offer" );

		Document duty = act( offer, "newCollaborationDuty" ).getApplication().getCurrentView().getDocument();

		assertEquals( "CollaborationDuty", duty.getType() );
		assertEquals( offer.documentLinkValue( "Project" ), duty.documentLinkValue( "Project" ) );
	}

	@Test
	void aDraftIsCancelledOnlyWhileOpenAndResetOnlyWhenCancelled() throws Exception {
		Application application = TestServer.application();
		Document offer = offer( application, "A-4712", "No Offer" );

		act( offer, "CancelOfferDraft" );
		View again = act( offer, "CancelOfferDraft" );
		assertEquals( "Cancelled Draft", offer.stringValue( "OfferStatus" ) );
		assertEquals( 1, again.getDialogs().size() );

		act( offer, "ResetCancelOfferDraft" );
		assertEquals( "No Offer", offer.stringValue( "OfferStatus" ) );
		assertEquals( 1, act( offer, "ResetCancelOfferDraft" ).getDialogs().size() );
	}

	@Test
	void onlyBilledOffersMayBeCancelled() throws Exception {
		Application application = TestServer.application();
		Document open = offer( application, "A-4713", "No Offer" );
		Document accepted = offer( application, "A-4714", "Accepted" );

		assertEquals( 1, act( open, "CancelOffer" ).getDialogs().size() );
		assertEquals( 0, act( accepted, "CancelOffer" ).getDialogs().stream()
			.filter( dialog -> String.valueOf( dialog.getMessage() ).contains( "Only billed" ) ).count() );
	}

	@Test
	void theCsvLetterSourceHasARowForEachLine() throws Exception {
		Application application = TestServer.application();
		Document offer = offer( application, "A-4715", "No Offer" );

		act( offer, "PrintCSV" );

		List<String> rows = Files.readAllLines( folder.resolve( "PrintCSV_A-4715.csv" ) );
		assertEquals( 2, rows.size() );
		assertTrue( rows.get( 1 ).startsWith( "\"A-4715\"" ) && rows.get( 1 ).contains( "\"Consulting\"" ) );
	}
}
