package de.norvovex.templates.application;

import static de.norvovex.projectile.TestServer.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class BackendListener_ReceiptTest {

	/**
	 * Food documents whose Receipt field links this receipt.
	 */
	private static CollectionDocument breakfasts( Application application, Document receipt ) {
		return TestServer.linking( application, "Food", "Receipt", receipt );
	}

	/** A saved hotel receipt of a travel puts its hotel breakfast into the travel; another cost takes it out. */
	@Test
	void hotelReceiptInsertsTheBreakfast() throws Exception {
		Application application = TestServer.application();
		Document hotel = stored( application, "Cost", "Cost", new Value( "Hotel" ) );
		ValueList hotelCosts = new ValueList();
		hotelCosts.add( hotel.createDocumentLink() );
		// Marks the Hotel cost as a hotel travel cost in the ClientSettings config.
		ConfigDatastore.readConfigDocument( "ClientSettings", "Default" ).setValue( "TravelCostHotel", hotelCosts );
		Document config = application.performQuery( Query.create( false, "Config" ) ).getDocument( 0 );
		// The amount the inserted breakfast must carry.
		config.setValue( "BreakfastHotel", new Value( 4.8 ) );
		config.save();
		Document travel = stored( application, "Travel", "TimeBegin", new Value( new DateTime( 2026, 3, 2 ) ) );

		Document receipt = application.createDocument( "Receipt" );
		receipt.setValue( "Travel", travel.createDocumentLink() );
		receipt.setValue( "Cost", hotel.createDocumentLink() );
		// The receipt's date, 3 March, lies after the travel's begin on 2 March.
		receipt.setValue( "Date", new DateTime( 2026, 3, 3 ) );
		receipt.save();
		CollectionDocument foods = breakfasts( application, receipt );
		assertEquals( 1, foods.getDocumentCount() );
		assertEquals( "BreakfastHotel", foods.getDocument( 0 ).stringValue( "FoodCost" ) );
		assertEquals( travel.createDocumentLink(), foods.getDocument( 0 ).documentLinkValue( "Travel" ) );
		assertEquals( 4.8, foods.getDocument( 0 ).doubleValue( "Amount" ), 1e-9 );

		// Switching to a cost that is not a hotel cost must remove the breakfast again.
		receipt.setValue( "Cost", stored( application, "Cost", "Cost", new Value( "Taxi" ) ).createDocumentLink() );
		receipt.save();
		assertEquals( 0, breakfasts( application, receipt ).getDocumentCount() );
	}

	/** Choosing the cost type of restaurant tickets books the receipt on the project for restaurant tickets. */
	@Test
	void restaurantTicketGoesToItsProject() throws Exception {
		Application application = TestServer.application();
		Document ticket = stored( application, "Cost", "Cost", new Value( "Ticket" ) );
		Document project = TestServer.topProject( application );
		Document config = ConfigDatastore.readConfigDocument( "Projectile", "Default" );
		config.setValue( "CostTypeForRestaurantTickets", ticket.createDocumentLink() );
		config.setValue( "ProjectForRestaurantTickets", project.createDocumentLink() );
		// Settings are reloaded so the changed config takes effect.
		application.getComponentOfType( Projectile.class ).getSettings().reload();
		try {
			Document receipt = application.createDocument( "Receipt" );
			// edit runs the Cost change handling, which sets Project.
			receipt.edit( "Cost", new Value( ticket.createDocumentLink() ) );
			assertEquals( project.createDocumentLink(), receipt.documentLinkValue( "Project" ) );
		} finally {
			config.setValue( "CostTypeForRestaurantTickets", new Value() );
			config.setValue( "ProjectForRestaurantTickets", new Value() );
			application.getComponentOfType( Projectile.class ).getSettings().reload();
		}
	}

	/** In the Realtech version for Spain a billable receipt takes the DATEV account of the configured cost type, elsewhere that of its cost. */
	@Test
	void spainTakesTheDatevAccountOfTheConfiguredCost() throws Exception {
		Application application = TestServer.application();
		// The two accounts differ so the assertions show which cost supplied the account.
		Document own = stored( application, "Cost", "DatevCostAccount", new Value( "4650" ) );
		Document configured = stored( application, "Cost", "DatevCostAccount", new Value( "8400" ) );
		Document settings = ConfigDatastore.readConfigDocument( "Projectile", "Default" );
		settings.setValue( "RealtechVersion", new Value( true ) );
		settings.setValue( "CostTypeForDatevCostAccount", configured.createDocumentLink() );
		application.getComponentOfType( Projectile.class ).getSettings().reload();
		Document config = application.performQuery( Query.create( false, "Config" ) ).getDocument( 0 );
		try {
			Document receipt = application.createDocument( "Receipt" );
			receipt.setValue( "ToBeBilled", new Value( true ) );
			receipt.setValue( "DatevCostAccount", new Value( "" ) );
			receipt.edit( "Cost", new Value( own.createDocumentLink() ) );
			// Without a country the receipt takes the account of its own cost.
			assertEquals( "4650", receipt.stringValue( "DatevCostAccount" ) );
			// Only the country changes between the two edits; the cost stays the same.
			config.setValue( "Country", new Value( "ES" ) );
			config.save();
			receipt.edit( "Cost", new Value( own.createDocumentLink() ) );
			assertEquals( "8400", receipt.stringValue( "DatevCostAccount" ) );
		} finally {
			config.setValue( "Country", new Value() );
			config.save();
			settings.setValue( "RealtechVersion", new Value( false ) );
			settings.setValue( "CostTypeForDatevCostAccount", new Value() );
			application.getComponentOfType( Projectile.class ).getSettings().reload();
		}
	}
}
