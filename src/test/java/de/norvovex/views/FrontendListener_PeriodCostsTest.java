package de.norvovex.views;

import static de.norvovex.views.ViewTests.act;
import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;

import de.norvovex.pmkernel.ExportedDocumentStatus;
import de.norvovex.projectile.TestServer;
import de.norvovex.util.SplitPeriodCostView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FrontendListener_PeriodCostsTest {

	/**
	 * Each test gets its own export directory, so the booking file holds only this test's lines.
	 */
	@TempDir
	Path exportDirectory;

	/**
	 * Creates a period cost of 1000 with the given status and the given number of linked
	 * positions.
	 */
	private static Document periodCost( Application application, String status, int positions ) throws Exception {
		Document cost = saved( application, "PeriodCosts", "Description", "Rent", "Amount", 1000.0, "Status", status );
		for( int i = 0; i < positions; i++ ) {
			Document position = saved( application, "PeriodCostPosition", "PeriodCost", cost, "Description", "Part " + i );
			cost.collectionValue( "PeriodCostPositions" ).add( position.createDocumentLink() );
		}
		cost.save();
		return cost;
	}

	/** The automatic distribution gives the positions equal shares summing to 100 percent and the whole amount. */
	@Test
	void theDistributionSplitsTheAmountEvenly() throws Exception {
		Application application = TestServer.application();
		Document cost = periodCost( application, ExportedDocumentStatus.NOT_INCLUDED.toString(), 3 );

		act( cost, "AutomaticDistributionPercentage" );
		// The action must open the split view; Distribute is fired on that view.
		View split = assertInstanceOf( SplitPeriodCostView.class, application.getCurrentView() );
		split.fireAction( "Distribute" );

		double percent = 0;
		double amount = 0;
		for( int i = 0; i < 3; i++ ) {
			Document position = application.getDocument( cost.collectionValue( "PeriodCostPositions" ).get( i ).documentLinkValue() );
			percent += position.doubleValue( "PercentPart" );
			amount += position.doubleValue( "AmountPart" );
		}
		// The shares are rounded, with the first at 33.33, yet they still sum to exactly 100, so
		// the rounding remainder lands on another position.
		assertEquals( 100.0, percent, 1e-9 );
		assertEquals( 1000.0, amount, 1e-6 );
		assertEquals( 33.33, application.getDocument( cost.collectionValue( "PeriodCostPositions" ).get( 0 ).documentLinkValue() )
			.doubleValue( "PercentPart" ), 1e-9 );
	}

	/** A new period cost copied from another keeps its total. */
	@Test
	void theCopyKeepsTheTotal() throws Exception {
		Application application = TestServer.application();
		Document cost = saved( application, "PeriodCosts", "Description", "Rent", "Amount", 1000.0, "Total", 1190.0 );

		act( cost, "NewPeriodCost" );

		Document copy = application.getCurrentView().getDocument();
		assertEquals( 1190.0, TestServer.reloaded( application, copy ).doubleValue( "Total" ) );
	}

	/** An included period cost is not distributed again. */
	@Test
	void anIncludedCostIsNotChanged() throws Exception {
		Application application = TestServer.application();
		Document cost = periodCost( application, ExportedDocumentStatus.INCLUDED.toString(), 1 );
		// The count of shown views is taken beforehand to prove the refused action opens no view.
		int shown = application.getShownViews().size();

		View view = act( cost, "AutomaticDistributionPercentage" );

		assertEquals( "Included or cancelled documents may not be modified", view.getDialogs().get( 0 ).getMessage() );
		assertEquals( shown, application.getShownViews().size() );
	}

	/** A cost on two positions of two cost accounts books each position's sum under the cost's receipt, and cancels them. */
	@Test
	void theDatevBookingsHoldThePositionsSums() throws Exception {
		Application application = TestServer.application();
		// Datev is turned on only for this test; the finally turns it off again.
		ConfigDatastore.readConfigDocument( "Projectile", "Default" ).setValue( "UseDatev", new Value( true ) );
		ConfigDatastore.readConfigDocument( "Datev", "Default" ).setValue( "ExportDirectory", new Value( exportDirectory.toString() ) );
		try {
			Document cost = saved( application, "PeriodCosts", "Description", "Lease", "Amount", 900.0, "AmountTotal", 900.0,
				"CounterAccount", "1200", "Status", ExportedDocumentStatus.NOT_INCLUDED.toString() );
			// The parts sum to 600 + 300 = 900, the full amount. Dividing by 9 gives their
			// percentages of 900, 66.67 and 33.33.
			double[] parts = { 600.0, 300.0 };
			for( int i = 0; i < 2; i++ ) {
				// Each position has an empty tax link and its own cost account, 4200 and 4201.
				Document position = saved( application, "PeriodCostPosition", "PeriodCost", cost, "PercentPart", parts[i] / 9,
					"AmountPart", parts[i], "ValueAddedTax", new Value( Value.DOCUMENT_LINK ), "Cost", saved( application, "Cost", "DatevCostAccount", "420" + i ) );
				cost.collectionValue( "PeriodCostPositions" ).add( position.createDocumentLink() );
			}
			cost.save();

			act( cost, "BookToDatev" );
			// Booking and then cancelling writes 2 + 2 lines into the same file.
			act( cost, "CancelToDatev" );

			List<String> bookings = Files.readAllLines( exportDirectory.resolve( "EXTF_Buchungsstapel.csv" ) );
			assertEquals( 4, bookings.size() );
			double booked = 0;
			for( String booking : bookings ) {
				String[] fields = booking.split( ";" );
				assertEquals( "PeriodCosts-" + cost.getId(), fields[3] );
				// The amounts use a decimal comma; only lines marked S are summed, and those must
				// come to the full 900.
				booked += Double.parseDouble( fields[0].replace( ',', '.' ) ) * ( "S".equals( fields[1] ) ? 1 : 0 );
			}
			assertEquals( 900.0, booked, 1e-9 );
			// The cancellation of the first booking equals it apart from the S/H mark.
			assertEquals( bookings.get( 0 ).replace( ";S;", ";H;" ), bookings.get( 2 ).replace( ";S;", ";H;" ) );
		} finally {
			ConfigDatastore.readConfigDocument( "Projectile", "Default" ).setValue( "UseDatev", new Value( false ) );
		}
	}
}
