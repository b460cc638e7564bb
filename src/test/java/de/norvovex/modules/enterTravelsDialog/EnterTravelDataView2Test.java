package de.norvovex.modules.enterTravelsDialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

/** Entering several travels with their receipts at once. */
class EnterTravelDataView2Test {

	/** Only the travels and receipts entered are saved, the receipts linked to their travel. */
	@Test
	void theEnteredTravelsAreSavedWithTheirReceipts() throws Exception {
		Application application = TestServer.application();
		// Two travel lines and two receipts to start with. The module is installed before the view
		// is made.
		Document config = new Document( application, "Module" );
		config.setValue( "UsedSubDocuments", new Value( "Receipt" ) );
		config.setValue( "InitialLines", new Value( 2 ) );
		config.setValue( "InitialReceipts", new Value( 2 ) );
		Server.getServer().installModule( "EnterTravels", new EnterTravelsDialog( new DocumentBasedEnterTravelsConfig( config ) ) );
		EnterTravelDataView2 view = new EnterTravelDataView2( application, false );

		// Only the first travel and the first receipt are filled; their empty second lines must
		// not be saved.
		Document travel = view.getDocument().collectionValue( "Travel" ).get( 0 ).documentLinkValue().checkDocument();
		travel.setValue( "Description", new Value( "Fair in Hanover" ) );
		travel.setValue( "TimeBegin", new Value( new DateTime( 2002, 4, 8 ) ) );
		travel.setValue( "TimeEnd", new Value( new DateTime( 2002, 4, 10 ) ) );
		Document receipt = view.getDocument().collectionValue( "Receipt" ).get( 0 ).documentLinkValue().checkDocument();
		receipt.setValue( "Description", new Value( "Hotel in Hanover" ) );
		view.fireAction( "Save" );

		Query travels = Query.create( false, "Travel" );
		travels.add( "Description", "=", new Value( "Fair in Hanover" ) );
		CollectionDocument saved = application.performQuery( travels );
		assertEquals( 1, saved.getDocumentCount() );
		Query receipts = Query.create( false, "Receipt" );
		// The receipt is found through its link to the saved travel.
		receipts.add( "Travel", "=", new Value( saved.getDocument( 0 ).createDocumentLink() ) );
		CollectionDocument savedReceipts = application.performQuery( receipts );
		assertEquals( 1, savedReceipts.getDocumentCount() );
		assertEquals( "Hotel in Hanover", savedReceipts.getDocument( 0 ).stringValue( "Description" ) );
	}

	/** Project parts of a travel over 100 percent are refused: nothing is saved and the view shows why. */
	@Test
	void projectPartsOverAHundredPercentSaveNothing() throws Exception {
		Application application = TestServer.application();
		Document config = new Document( application, "Module" );
		// One travel line with two project parts.
		config.setValue( "UsedSubDocuments", new Value( "TravelProjectPart" ) );
		config.setValue( "InitialLines", new Value( 1 ) );
		config.setValue( "InitialTravelProjectParts", new Value( 2 ) );
		Server.getServer().installModule( "EnterTravels", new EnterTravelsDialog( new DocumentBasedEnterTravelsConfig( config ) ) );
		EnterTravelDataView2 view = new EnterTravelDataView2( application, false );

		Document travel = view.getDocument().collectionValue( "Travel" ).get( 0 ).documentLinkValue().checkDocument();
		travel.setValue( "Description", new Value( "Two projects in Kiel" ) );
		// The first part gets 60 percent and the second 50, 110 in all.
		double percentage = 60;
		for( Value part : view.getDocument().collectionValue( "TravelProjectPart" ) ) {
			Document partDocument = part.documentLinkValue().checkDocument();
			partDocument.setValue( "Project", new Value( TestServer.topProject( application ).createDocumentLink() ) );
			partDocument.setValue( "Percentage", new Value( percentage ) );
			percentage = 50;
		}
		view.fireAction( "Save" );

		Query travels = Query.create( false, "Travel" );
		travels.add( "Description", "=", new Value( "Two projects in Kiel" ) );
		// No travel is saved, and the view has a log of the refusal.
		assertEquals( 0, application.performQuery( travels ).getDocumentCount() );
		assertTrue( view.hasLog() );
	}
}
