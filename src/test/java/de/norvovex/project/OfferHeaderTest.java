/*
 * Tests how an offer sums its lines when saved, and how it is confirmed or grouped into positions
 * by project. Lines are saved first, linked into the offer's OfferLines, and the offer is saved
 * again, which is when the sums are expected to be there.
 */
package de.norvovex.project;

import static de.norvovex.figures.FigureTests.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;

import de.norvovex.pmkernel.OfferStatus;
import de.norvovex.projectile.TestServer;

import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

class OfferHeaderTest {

	/**
	 * Saving an offer sums its lines, each rounded to the currency, with its VAT; confirming it makes
	 * a confirmation of its project with a copy of each line and marks the offer included.
	 */
	@Test
	void offerSumsItsLinesAndIsConfirmedWithThem() throws Exception {
		Application application = TestServer.application();
		// A config with a currency of precision 2 makes line amounts round to two places; the
		// finally block deletes it so no other test sees it.
		Document config = save( application, "Config", "Currency", save( application, "Currency", "Precision", 2.0 ) );
		try {
			Document project = save( application, "Project", "ParentProject", TestServer.topProject( application ) );
			Document offer = save( application, "OfferHeader", "Project", project,
				"ValueAddedTax", save( application, "ValueAddedTax", "TaxAmount", 19.0 ) );
			// 100.004 rounds to 100.00, so the lines sum to 150 while each line keeps its exact
			// amount.
			for( double amount : new double[] { 100.004, 50.0 } ) {
				Document line = save( application, "OfferLine", "Offer", offer, "Description", "Work " + amount,
					"AmountExternal", amount, "AmountInternal", amount / 2, "Hours", amount / 10 );
				offer.collectionValue( "OfferLines" ).add( new Value( line.createDocumentLink() ) );
			}
			TestServer.save( offer );
			assertEquals( 150.0, offer.doubleValue( "Amount" ), 1e-9 );
			// Worked: 150 plus 19 percent VAT is 178.5.
			assertEquals( 178.5, offer.doubleValue( "OfferTotal" ), 1e-9 );

			Document confirmation = OfferHeader.createConfirmation( offer, OfferStatus.INCLUDED.getName() );

			assertEquals( project.createDocumentLink(), confirmation.documentLinkValue( "Project" ) );
			Query query = Query.create( false, "ConfirmationLine" );
			query.add( Query.exp( "Confirmation", "=", new Value( confirmation.createDocumentLink() ) ) );
			CollectionDocument lines = application.perform( query );
			assertEquals( 2, lines.getDocumentCount() );
			// The confirmation's lines keep the unrounded amounts, 100.004 and 50, which sum to
			// 150.004.
			assertEquals( 150.004, lines.get( 0 ).doubleValue( "AmountExternal" ) + lines.get( 1 ).doubleValue( "AmountExternal" ), 1e-9 );
			// The offer is read again to see the status the confirmation stored.
			assertEquals( "Offer Included", application.getDocument( offer.createDocumentLink() ).stringValue( "OfferStatus" ) );
		} finally {
			config.delete();
		}
	}

	/** Offers saved without a project store and sum their lines: the listener updates no project. */
	@Test
	void offersWithoutProjectSaveAndSum() throws Exception {
		Application application = TestServer.application();
		for( double amount : new double[] { 100.0, 40.0 } ) {
			Document offer = save( application, "OfferHeader" );
			Document line = save( application, "OfferLine", "Offer", offer, "AmountExternal", amount );
			offer.collectionValue( "OfferLines" ).add( new Value( line.createDocumentLink() ) );
			TestServer.save( offer );
			// Read back from the datastore, each offer holds only its own line's amount.
			assertEquals( amount, TestServer.reloaded( application, offer ).doubleValue( "Amount" ), 1e-9 );
		}
	}

	/** Two lines of one project with the same description both stay in the project's positions, and their prices add up. */
	@Test
	void linesOfOneProjectWithTheSameDescriptionAreBothPositions() throws Exception {
		Application application = TestServer.application();
		Document project = save( application, "Project", "ParentProject", TestServer.topProject( application ) );
		Document job = save( application, "Job", "Project", project );
		Document offer = save( application, "OfferHeader", "Project", project );
		for( double amount : new double[] { 100.0, 50.0 } ) {
			// Both lines share the job as source and the description Work.
			Document line = save( application, "OfferLine", "Offer", offer, "Source", job, "Description", "Work", "AmountExternal", amount );
			offer.collectionValue( "OfferLines" ).add( new Value( line.createDocumentLink() ) );
		}

		TreeMap[] groups = OfferHeader.groupPositionByProjects( offer, application );

		String projectKey = project.stringValue( "Project" ) + " " + new Value( new DocumentLink( project ) ).stringValue();
		assertEquals( 150.0, ( (Value) groups[1].get( projectKey ) ).doubleValue(), 1e-9 );
		// Worked: 100 and 50 sum to 150, and both stay as two positions.
		assertEquals( 2, ( (Map) groups[2].get( projectKey ) ).size() );
	}
}
